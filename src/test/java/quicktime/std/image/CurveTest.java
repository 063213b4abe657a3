/*
 * JUnit tests for CurvePath.insertPoint, which adds points to a path built on a Curve. The path
 * keeps its points as packed 16.16 fixed-point x,y pairs in native order.
 */
package quicktime.std.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;

public class CurveTest {
  @Test
  public void pointsGoInAtTheFrontMiddleAndEnd() throws Exception {
    CurvePath path = new CurvePath(new Curve());
    assertEquals(0, path.getBytes().length);
    // The index is where the point goes among the existing points: inserting at 0, 1, 1 and then 0
    // gives the order (0,7), (1,2), (3,4), (5,-6).
    path.insertPoint(new QDPoint(1, 2), 0, 0, false);
    path.insertPoint(new QDPoint(5, -6), 1, 0, true);
    path.insertPoint(new QDPoint(3, 4), 1, 0, false);
    path.insertPoint(new QDPoint(0, 7), 0, 0, false);
    ByteBuffer points = ByteBuffer.wrap(path.getBytes()).order(ByteOrder.nativeOrder());
    int[] xy = {0, 7, 1, 2, 3, 4, 5, -6};
    assertEquals(xy.length * 4, points.capacity());
    // Shifting -6 left by 16 keeps the sign, matching a negative fixed-point value.
    for (int i = 0; i < xy.length; i++) assertEquals("16.16 fixed", xy[i] << 16, points.getInt());
  }

  @Test
  public void indexPastTheEndIsParamErr() throws Exception {
    CurvePath path = new CurvePath(new Curve());
    path.insertPoint(new QDPoint(1, 2), 0, 0, false);
    try {
      // With one point the valid indexes are 0 and 1, so 2 is past the end and fails with -50.
      path.insertPoint(new QDPoint(3, 4), 2, 0, false);
      fail();
    } catch (StdQTException e) {
      assertEquals(-50, e.errorCode());
    }
  }
}
