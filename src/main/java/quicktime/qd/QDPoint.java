/*
 * Holds an integer point and packs it into the toolbox's two point forms.
 */
package quicktime.qd;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class QDPoint {
  private final int x, y;

  public QDPoint(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /**
   * The toolbox point packed in an int: v in the high half, h in the low half.
   */
  public int getPoint() { return y << 16 | x & 0xFFFF; }

  /**
   * The point as two 16.16 fixed values, x then y.
   */
  public byte[] getGXPoint() {
    // Shifting left 16 makes a 16.16 value with no fraction: 10 gives 0x000A0000.
    return ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(x << 16).putInt(y << 16).array();
  }
}
