/*
 * Holds the single lock that guards the toolbox's current port across threads.
 */
package quicktime.jdirect;

/**
 * The toolbox keeps one current port; every call that sets it holds globalsLock.
 */
public final class QTNative {
  public static final Object globalsLock = new Object();

  private QTNative() {}
}
