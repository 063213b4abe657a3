/*
 * Opens the default standard compression component with the image subtype and wraps its address
 * with no owner. The static block loads the library before OpenDefaultComponent runs, and the
 * returned address is not checked.
 */
package quicktime.std.qtcomponents;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * The standard image compression dialog, which also makes GWorlds for the settings it holds.
 */
public final class ImageCompressionDialog extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(ImageCompressionDialog.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int OpenDefaultComponent(int componentType, int componentSubType);

  private static final int kStandardCompressionType = 0x73636469; // 'scdi'
  private static final int kStandardCompressionSubType = 0x696d6167; // 'imag'

  public ImageCompressionDialog() {
    super(OpenDefaultComponent(kStandardCompressionType, kStandardCompressionSubType), null);
  }
}
