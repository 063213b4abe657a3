/*
 * Opens the default importer component for a subtype. It imports into whatever port is current at
 * construction, so that port has to be set first, holding QTNative.globalsLock when threads share
 * the toolbox.
 */
package quicktime.std.image;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * Imports images of one format, given by its subtype, into the port that is current when it is made.
 */
public final class GraphicsImporter extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(GraphicsImporter.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int OpenDefaultComponent(int componentType, int componentSubType);

  private static final int kGraphicsImporterType = 0x67726970; // 'grip'

  public GraphicsImporter(int subType) { super(OpenDefaultComponent(kGraphicsImporterType, subType), null); }
}
