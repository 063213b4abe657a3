/*
 * Wraps a native path handle built for a given Curve and adds points to it. allocate runs before
 * the superclass constructor; it asks native code to make the path for the curve and passes the
 * handle on. The curve is kept because each insertPoint needs the curve's id alongside the path's.
 */
package quicktime.std.image;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;
import quicktime.util.QTHandle;

public final class CurvePath extends QTHandle implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(CurvePath.class);
  }


 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

    private static native int  CurveNewPath(int c, int[] pth);

    private static native int CurveInsertPointIntoPath(int axis, byte[] p, int pth, int idx, int smoothType, byte tension);


  /**
   * A nonzero status from CurveNewPath throws before super is called, so no CurvePath exists
   * without a path.
   */
  private static final int allocate(Curve c) throws StdQTException {
    int[] path = new int[1];
    StdQTException.checkError(CurveNewPath(QTObject.ID(c), path));
    return path[0];
  }

  private Curve curve;

  public CurvePath(Curve curve) throws StdQTException {
    super(allocate(curve), null, false);
    this.curve = curve;
  }

  public void insertPoint(QDPoint p, int idx, int smoothType, boolean tension) throws StdQTException {
    // A tension of true is sent as byte 1 and false as 0, and the point is sent in its GX form.
    StdQTException.checkError(CurveInsertPointIntoPath(QTObject.ID(curve), p.getGXPoint(), _ID(), idx, smoothType, tension?(byte)1:0));
  }
}
