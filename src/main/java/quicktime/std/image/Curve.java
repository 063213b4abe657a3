/*
 * Opens the default component of the curve utilities type, with subtype 0, and wraps its address
 * with no owner. The static block loads the library before OpenDefaultComponent runs.
 */
package quicktime.std.image;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * The curve utilities, on which paths of points are made.
 */
public final class Curve extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(Curve.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int OpenDefaultComponent(int componentType, int componentSubType);

  private static final int kCurveUtilsType = 0x63757276; // 'curv'

  /**
   * The address the toolbox returns is wrapped without a check.
   */
  public Curve() { super(OpenDefaultComponent(kCurveUtilsType, 0), null); }
}
