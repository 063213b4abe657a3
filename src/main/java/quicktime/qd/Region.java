/*
 * Wraps a new, empty toolbox region that NewRgn returns, held with no owner. The static block's
 * call to isCurrentOS makes sure the library is loaded before NewRgn runs.
 */
package quicktime.qd;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * An area of a port; the port calls fill it or draw through it.
 */
public final class Region extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(Region.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int NewRgn();

  /**
   * An empty region.
   */
  public Region() { super(NewRgn(), null); }
}
