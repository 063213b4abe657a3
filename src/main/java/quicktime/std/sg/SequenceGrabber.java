/*
 * Opens the default sequence grabber component, subtype 0, and wraps its address. Grabbed images
 * go to the port current at construction, so that port has to be set first, holding
 * QTNative.globalsLock when threads share the toolbox.
 */
package quicktime.std.sg;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * Grabs sequences of images into the port that is current when it is made.
 */
public final class SequenceGrabber extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(SequenceGrabber.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int OpenDefaultComponent(int componentType, int componentSubType);

  private static final int kSeqGrabComponentType = 0x62617267; // 'barg'

  public SequenceGrabber() { super(OpenDefaultComponent(kSeqGrabComponentType, 0), null); }
}
