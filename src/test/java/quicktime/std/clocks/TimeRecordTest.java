package quicktime.std.clocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeRecordTest {
  @Test
  public void valueAndScaleLiveInTheNativeRecord() throws Exception {
    TimeRecord t = new TimeRecord(600, 1L << 40);
    assertEquals(1L << 40, t.getLongAt(0));
    assertEquals(600, t.getIntAt(8));
    assertEquals(0, new TimeRecord().getValue());
    assertTrue(t.toString().endsWith("[value=" + (1L << 40) + ",scale=600]"));
  }
}
