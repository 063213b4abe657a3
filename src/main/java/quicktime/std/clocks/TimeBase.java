/*
 * Wraps a toolbox time base, either a new one or the one stored inside a TimeRecord. A base read
 * from a record keeps the record as owner, so the record stays reachable while that TimeBase is
 * used.
 */
package quicktime.std.clocks;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * A clock that times are measured against.
 */
public final class TimeBase extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(TimeBase.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int NewTimeBase();

  public TimeBase() { super(NewTimeBase(), null); }

  private TimeBase(int id, Object owner) { super(id, owner); }

  /**
   * The base is held in the record's last 4 bytes, which convertTime writes; a record never
   * converted has none, and gives null.
   */
  public static TimeBase fromTimeRecord(TimeRecord r) {
    int base = r.getIntAt(12);
    // Address 0 means the record holds no base, so it maps to null instead of a wrapper around
    // nothing.
    return base == 0 ? null : new TimeBase(base, r);
  }
}
