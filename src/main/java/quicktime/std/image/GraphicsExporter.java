/*
 * Opens the default exporter component for a subtype and lets a port be set as its input. A new
 * exporter has no input, so setInputGWorld has to run before anything is exported.
 */
package quicktime.std.image;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDGraphics;
import quicktime.std.StdQTException;

/**
 * Exports images to one format, given by its subtype; it has no input until one is set.
 */
public final class GraphicsExporter extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(GraphicsExporter.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int OpenDefaultComponent(int componentType, int componentSubType);
  private static native int GraphicsExportSetInputGWorld(int ge, int gw);

  private static final int kGraphicsExporterType = 0x67726578; // 'grex'

  public GraphicsExporter(int subType) { super(OpenDefaultComponent(kGraphicsExporterType, subType), null); }

  public void setInputGWorld(QDGraphics gw) throws StdQTException {
    // A null port passes address 0; a non-zero toolbox result throws StdQTException.
    StdQTException.checkError(GraphicsExportSetInputGWorld(_ID(), QTObject.ID(gw)));
  }
}
