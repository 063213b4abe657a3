/*
 * Makes a thumbnail picture of a port's pixels. An empty handle is allocated first, and the
 * toolbox then fills it from the port's PixMap. The static block always calls
 * QTSession.isCurrentOS, so the library is loaded before any native method runs on either
 * platform.
 */
package quicktime.qd;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTHandle;

/**
 * A picture handle.
 */
public final class Pict extends QTHandle implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(Pict.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int NewHandle(int size);
  private static native short MakeThumbnailFromPixMap(int src, byte[] srcRect, short colorDepth,
                                                      int thumbnail, int progressProc);

  private Pict(int id, Object owner) { super(id, owner, true); }

  /**
   * A null bounds takes the whole of the port's pixels. No progress procedure is passed.
   */
  static Pict thumbnailFromQDGraphics(QDGraphics qd, QDRect bounds, int colorDepth) throws QTException {
    // A zero-size handle comes first because MakeThumbnailFromPixMap writes into a handle it is
    // given rather than returning one.
    Pict thumbnail = new Pict(NewHandle(0), null);
    // A non-zero result throws StdQTException before the thumbnail is returned; a null port PixMap
    // passes address 0.
    StdQTException.checkError(MakeThumbnailFromPixMap(QTObject.ID(qd.getPixMap()),
                                                      bounds != null ? bounds.getRect() : null,
                                                      (short) colorDepth, thumbnail._ID(), 0));
    return thumbnail;
  }
}
