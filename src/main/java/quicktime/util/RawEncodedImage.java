/*
 * Native memory block usable as compression output; it allocates size bytes, zeroed when clear is
 * true.
 */
package quicktime.util;

import quicktime.QTException;

/**
 * Compressed image data in native memory.
 */
public class RawEncodedImage extends QTPointerRef implements EncodedImage {
  public RawEncodedImage(int size, boolean clear) throws QTException {
    super(size, clear);
  }
}
