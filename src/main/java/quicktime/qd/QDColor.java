/*
 * Converts colours between float channels and the toolbox's 6-byte form. getRGBColor scales each
 * channel to 0..65535 and packs the three; fromArray reads three shorts back and scales them to
 * 0..1.
 */
package quicktime.qd;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A colour of three channels from 0 to 1. The toolbox form is three unsigned shorts, red, green
 * and blue, in the machine's byte order.
 */
public final class QDColor {
  private final float red, green, blue;

  public QDColor(float red, float green, float blue) {
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  public float getRed() { return red; }

  public float getGreen() { return green; }

  public float getBlue() { return blue; }

  public byte[] getRGBColor() {
    ByteBuffer b = ByteBuffer.allocate(6).order(ByteOrder.nativeOrder());
    b.putShort(channel(red)).putShort(channel(green)).putShort(channel(blue));
    return b.array();
  }

  public static QDColor fromArray(byte[] rgb, int size) {
    // Only the first size bytes are readable; size below 6 makes getShort throw
    // BufferUnderflowException.
    ByteBuffer b = ByteBuffer.wrap(rgb, 0, size).order(ByteOrder.nativeOrder());
    return new QDColor(value(b.getShort()), value(b.getShort()), value(b.getShort()));
  }

  /**
   * Rounds value times 65535: 0.5 gives 32767.5, rounded to 32768 (0x8000), which the cast stores
   * as a negative short with the same bits.
   */
  private static short channel(float value) { return (short) Math.round(value * 0xFFFF); }

  /**
   * Masking reads the short as unsigned, so 0x8000 gives 32768/65535, about 0.5.
   */
  private static float value(short channel) { return (channel & 0xFFFF) / (float) 0xFFFF; }
}
