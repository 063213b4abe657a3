/*
 * Text kept in a handle together with a format type; toJavaString uses the type to choose between
 * a length-prefixed Pascal string and raw bytes.
 */
package quicktime.util;

/**
 * A handle that holds text; its type says how.
 */
public class StringHandle extends QTHandle {
  /**
   * A length byte followed by that many characters.
   */
  public static final int kPascalStringFormat = 2;

  private final int type;

  public StringHandle(int hdl, Object owner, int type) {
    super(hdl, owner, true);
    this.type = type;
  }

  /**
   * A Pascal string whose length byte runs past the data is -50; any other type is read as plain
   * text filling the handle.
   */
  public String toJavaString() throws UtilException {
    byte[] b = getBytes();
    if (type != kPascalStringFormat) return new String(b);
    // The length byte is read unsigned (0 to 255) and must be less than the array length: bytes
    // {3,'a','b','c'} give "abc", while {4,'a','b','c'} fail.
    if (b.length == 0 || QTUtils.UByte2Int(b[0]) >= b.length) throw new UtilException(-50);
    return new String(b, 1, QTUtils.UByte2Int(b[0]));
  }
}
