/*
 * JUnit tests for TimeRecord: the value and scale sit in the record's native memory, and
 * conversions rescale the value by the ratio of scales, truncating. addTime and subtractTime
 * change the argument rather than the receiver, after bringing the receiver's time into the
 * argument's scale.
 */
package quicktime.std.clocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeRecordTest {
  @Test
  public void valueAndScaleLiveInTheNativeRecord() throws Exception {
    // The value is a 64-bit field at byte 0 and the scale a 32-bit int at byte 8; 1<<40 needs more
    // than 32 bits, so this checks the full long is kept.
    TimeRecord t = new TimeRecord(600, 1L << 40);
    assertEquals(1L << 40, t.getLongAt(0));
    assertEquals(600, t.getIntAt(8));
    assertEquals(0, new TimeRecord().getValue());
    assertTrue(t.toString().endsWith("[value=" + (1L << 40) + ",scale=600]"));
  }

  @Test
  public void convertTimeScaleRescalesValueAndScaleTogether() throws Exception {
    TimeRecord t = new TimeRecord(600, 600);
    // 600 at scale 600 is one unit, which is 1000 at scale 1000.
    t.convertTimeScale(1000);
    assertEquals(1000, t.getValue());
    assertEquals(1000, t.getScale());
    TimeRecord third = new TimeRecord(3, 2);
    // 2 at scale 3 becomes 2×2/3 = 1.33, truncated to 1.
    third.convertTimeScale(2);
    assertEquals("truncates", 1, third.getValue());
    TimeRecord big = new TimeRecord(1000, 1L << 62);
    // Multiplying 1<<62 by 500 before dividing by 1000 would overflow a long; expecting 1<<61
    // requires the rescale to avoid that.
    big.convertTimeScale(500);
    assertEquals("the product does not overflow", 1L << 61, big.getValue());
  }

  @Test
  public void addTimeChangesTheArgumentByThisRecordInItsScale() throws Exception {
    TimeRecord half = new TimeRecord(600, 300);
    TimeRecord two = new TimeRecord(1000, 2000);
    // half is 300/600 = 0.5, which is 500 at scale 1000; added to two's 2000 this gives 2500, and
    // half keeps 300.
    half.addTime(two);
    assertEquals(2500, two.getValue());
    assertEquals(1000, two.getScale());
    assertEquals(300, half.getValue());
  }

  @Test
  public void subtractTimeChangesTheArgumentByThisRecordInItsScale() throws Exception {
    TimeRecord half = new TimeRecord(600, 300);
    TimeRecord two = new TimeRecord(1000, 2000);
    // The same 500 is taken from 2000, leaving 1500.
    half.subtractTime(two);
    assertEquals(1500, two.getValue());
    assertEquals(300, half.getValue());
  }

  @Test
  public void convertTimeHandsBackTheBase() throws Exception {
    TimeRecord t = new TimeRecord(600, 1200);
    // A new record has no base; convertTime records the base and, here, leaves value and scale as
    // they were.
    assertNull(t.getTimeBase());
    TimeBase base = new TimeBase();
    t.convertTime(base);
    assertEquals(TimeBase.ID(base), TimeBase.ID(t.getTimeBase()));
    assertEquals(1200, t.getValue());
    assertEquals(600, t.getScale());
  }
}
