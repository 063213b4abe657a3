/*
 * Holds a zeroed byte array of fixed size; getBytes returns the array itself, so writes through it
 * change this image.
 */
package quicktime.util;

/**
 * Compressed image data in a Java byte array.
 */
public class ByteEncodedImage implements EncodedImage {
  private final byte[] bytes;

  public ByteEncodedImage(int size) { bytes = new byte[size]; }

  public byte[] getBytes() { return bytes; }
}
