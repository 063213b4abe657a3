/*
 * Reverses the four bytes only on little-endian machines; the swap is its own inverse, so both
 * directions share one path.
 */
package quicktime.util;

import java.nio.ByteOrder;

/**
 * Converts 32-bit values between big-endian and this machine's byte order.
 */
public final class EndianOrder {
  private static final boolean bigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

  private EndianOrder() {}

  public static int flipBigEndianToNative32(int value) {
    // On a little-endian machine 0x11223344 becomes 0x44332211.
    return bigEndian ? value : Integer.reverseBytes(value);
  }

  public static int flipNativeToBigEndian32(int value) {
    return flipBigEndianToNative32(value);
  }
}
