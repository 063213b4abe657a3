/*
 * Wraps a toolbox handle and copies its data out. getBytes reads the size and then copies that
 * many bytes, so the array matches the handle only at the moment of the call; later changes to the
 * handle do not reach it.
 */
package quicktime.util;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * A toolbox handle: the address of a master pointer to data that may move and grow.
 */
public class QTHandle extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(QTHandle.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int GetHandleSize(int h);
  private static native void copyHandleToArray(int h, byte[] dst, int length);

  /**
   * The stand-in toolbox never reclaims memory, so whether the handle is disposed when done
   * changes nothing here.
   */
  public QTHandle(int hdl, Object owner, boolean disposeWhenDone) {
    super(hdl, owner);
  }

  /**
   * A copy of the handle's data as it is now.
   */
  public byte[] getBytes() {
    // The size and the copy are two separate native calls; the array is sized from the first, and
    // the copy writes exactly that many bytes.
    byte[] b = new byte[GetHandleSize(_ID())];
    copyHandleToArray(_ID(), b, b.length);
    return b;
  }
}
