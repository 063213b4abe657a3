/*
 * Static helpers for toolbox values: widening a byte as unsigned, and unpacking a four-character
 * code.
 */
package quicktime.util;

public final class QTUtils {
  private QTUtils() {}

  public static int UByte2Int(byte b) { return b & 0xFF; }

  /**
   * The four characters of a four-character code, its high byte first.
   */
  public static String fromOSType(int osType) {
    char[] c = new char[4];
    // Shifts of 24, 16, 8 and 0 take the bytes from most to least significant, and each byte
    // becomes one char from 0 to 255.
    for (int i = 0; i < 4; i++) c[i] = (char) ((osType >>> (24 - 8 * i)) & 0xFF);
    return new String(c);
  }
}
