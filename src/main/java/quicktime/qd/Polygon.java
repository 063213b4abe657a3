/*
 * Wraps a toolbox polygon handle. OpenPoly starts recording and returns the handle, and ClosePoly
 * ends the recording; calling them back to back yields a polygon with no lines.
 */
package quicktime.qd;

import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.QTHandle;

public final class Polygon extends QTHandle implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(Polygon.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int OpenPoly();
  private static native void ClosePoly();

  /**
   * An empty polygon: it is closed before any line is recorded into it.
   */
  public Polygon() {
    super(OpenPoly(), null, true);
    // ClosePoly takes no argument and ends whichever polygon is open, so it has to follow OpenPoly
    // directly.
    ClosePoly();
  }
}
