/*
 * Stores a rectangle as origin and size and converts it to and from the toolbox's edge form.
 */
package quicktime.qd;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A rectangle. The toolbox form is four shorts, top, left, bottom and right, in the machine's
 * byte order.
 */
public final class QDRect {
  private final int x, y, width, height;

  public QDRect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public byte[] getRect() {
    ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
    // Edges come from origin plus size, cast to short: (0,0,64,48) writes top 0, left 0, bottom
    // 48, right 64.
    b.putShort((short) y).putShort((short) x).putShort((short) (y + height)).putShort((short) (x + width));
    return b.array();
  }

  public static QDRect fromArray(byte[] rect, int size) {
    ByteBuffer b = ByteBuffer.wrap(rect, 0, size).order(ByteOrder.nativeOrder());
    short top = b.getShort(), left = b.getShort(), bottom = b.getShort(), right = b.getShort();
    // Size is recovered as right minus left and bottom minus top, so getRect followed by fromArray
    // gives back the same rectangle while every edge fits in a short.
    return new QDRect(left, top, right - left, bottom - top);
  }

  public String toString() {
    return "QDRect[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
  }
}
