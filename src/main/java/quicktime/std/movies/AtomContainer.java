/*
 * Wraps a new, empty atom container handle from QTNewAtomContainer, marked to dispose when done
 * and held with no owner. Its contents can be copied out as bytes through QTHandle.getBytes.
 */
package quicktime.std.movies;

import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.QTHandle;

/**
 * A container of atoms, such as parameters and their values.
 */
public final class AtomContainer extends QTHandle implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(AtomContainer.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int QTNewAtomContainer();

  /**
   * An empty container.
   */
  public AtomContainer() { super(QTNewAtomContainer(), null, true); }
}
