/*
 * (size + 3) / 4 rounds up, so a size of 10 bytes gives 3 ints.
 */
package quicktime.util;

/**
 * Compressed image data in a Java int array.
 */
public class IntEncodedImage implements EncodedImage {
  private final int[] ints;

  /**
   * size is in bytes.
   */
  public IntEncodedImage(int size) { ints = new int[(size + 3) / 4]; }

  public int[] getInts() { return ints; }
}
