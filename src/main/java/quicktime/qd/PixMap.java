/*
 * Gives the pixel map of a port. fromQDGraphics asks the toolbox for the port's PixMap and keeps
 * the port as owner, so the port stays reachable while the PixMap, whose address comes from it, is
 * in use.
 */
package quicktime.qd;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * The pixels of a port.
 */
public final class PixMap extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(PixMap.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int GetGWorldPixMap(int g);

  private PixMap(int id, Object owner) { super(id, owner); }

  public static PixMap fromQDGraphics(QDGraphics g) {
    // A null port passes address 0, and the returned address is wrapped without a check.
    return new PixMap(GetGWorldPixMap(QTObject.ID(g)), g);
  }
}
