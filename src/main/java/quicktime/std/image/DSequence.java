/*
 * Starts a decompression sequence for images of one description, drawing into a port. The
 * constructor must pass the new sequence's address to super before anything else runs, so the
 * static helper begin makes the native call, checks it and returns that address.
 */
package quicktime.std.image;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDGraphics;
import quicktime.std.StdQTException;

/**
 * A decompression sequence, with an image buffer and a screen buffer the size of its images.
 */
public final class DSequence extends CDSequence implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(DSequence.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native short DecompressSequenceBegin(int[] seq, int desc, int port);

  public DSequence(ImageDescription desc, QDGraphics port) throws QTException {
    super(begin(desc, port));
  }

  private static int begin(ImageDescription desc, QDGraphics port) throws StdQTException {
    // The one-element array is the out parameter that receives the sequence the toolbox creates.
    int[] seq = new int[1];
    // A non-zero code throws before super runs, so no DSequence exists for a failed start.
    StdQTException.checkError(DecompressSequenceBegin(seq, QTObject.ID(desc), QTObject.ID(port)));
    return seq[0];
  }
}
