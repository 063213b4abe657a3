/*
 * Wraps a 16-byte native time record: a 64-bit value at offset 0 and a 32-bit scale at offset 8,
 * both read and written through the pointer accessors. The conversion and arithmetic methods pass
 * this record's id to native routines and return nothing, so any result stays in this record's
 * native memory. getTimeBase asks TimeBase to work out the base from this record.
 */
package quicktime.std.clocks;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.QTPointerRef;

public class TimeRecord extends QTPointerRef implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(TimeRecord.class);
  }
 
 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native void ConvertTime(int time, int base);
  private static native void ConvertTimeScale(int time, int scale);
  private static native void AddTime(int src, int dst);
  private static native void SubtractTime(int src, int dst);

  /**
   * Bytes 12 to 15 belong to the allocation, but no accessor here reads or writes them.
   */
  private static final int kNativeSize = 16;

  public TimeRecord() throws QTException{
    super(kNativeSize, true);
  }

  /**
   * The arguments come in the order scale, then value, which is the reverse of the field layout;
   * TimeRecord(600, 1200) stores value 1200 and scale 600.
   */
  public TimeRecord(int timeScale, long time) throws QTException {
    super(kNativeSize, true);
    setValue(time);
    setScale(timeScale);
  }

  protected TimeRecord(int id, Object  owner) {
    super(id, kNativeSize, owner);
  }

  public final long getValue() { return getLongAt(0); }

  public final int getScale() { return getIntAt(8); }

  public final void setValue(long value) { setLongAt(0, value); }

  public final void setScale(int scale) { setIntAt(8, scale); }

  public final void convertTime(TimeBase newBase) { ConvertTime(_ID(), QTObject.ID(newBase)); }

  public final void convertTimeScale(int newScale) { ConvertTimeScale(_ID(), newScale); }

  public final void addTime(TimeRecord t2) {
    AddTime(_ID(), QTObject.ID(t2));
  }

  public final void subtractTime(TimeRecord t2) {
    SubtractTime(_ID(), QTObject.ID(t2));
  }

  public final TimeBase getTimeBase() { return TimeBase.fromTimeRecord(this); }

  public String toString() {
    return super.toString()+"[value="+getValue()+",scale="+getScale()+"]";
  }

  
}
