/*
 * Allocates an 86-byte native description and fills only the size and codec type fields, leaving
 * the rest for the toolbox.
 */
package quicktime.std.image;

import quicktime.QTException;
import quicktime.util.QTPointerRef;

/**
 * Describes an image: its size in bytes at offset 0, codec type at 4, qualities at 24 and 28,
 * width and height (shorts) at 32 and 34, depth (short) at 82; 86 bytes in all.
 */
public final class ImageDescription extends QTPointerRef {
  private static final int kNativeSize = 86;

  /**
   * A description of pixels in the given format, which stands as its codec type; the toolbox
   * fills in the rest.
   */
  public ImageDescription(int format) throws QTException {
    super(kNativeSize, true);
    // The first field holds the structure's own size, 86.
    setIntAt(0, kNativeSize);
    setIntAt(4, format);
  }
}
