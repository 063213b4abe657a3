/*
 * Base of the sequence wrappers; mImageDescription is package-private for the image classes to
 * fill, and getDescription returns null until one does.
 */
package quicktime.std.image;

import quicktime.QTObject;

/**
 * What compression and decompression sequences share: the description of their images.
 */
public class CDSequence extends QTObject {
  ImageDescription mImageDescription;

  CDSequence(int id) { super(id, null); }

  public ImageDescription getDescription() { return mImageDescription; }
}
