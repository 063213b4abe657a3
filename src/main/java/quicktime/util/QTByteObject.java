/*
 * Holds a toolbox structure as bytes and reads or writes 32-bit fields at byte offsets. Each
 * access wraps the same array anew in native order, so writes land in the array that getBytes
 * returns.
 */
package quicktime.util;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A toolbox structure held in a Java byte array, in the machine's byte order. The array is
 * transient: a serializable subclass writes it in its own, portable form.
 */
public class QTByteObject implements Serializable {
  protected transient byte[] bytes;

  public QTByteObject(int size) { bytes = new byte[size]; }

  /**
   * Takes a copy of b, so the new object does not share it.
   */
  public QTByteObject(byte[] b) { bytes = (byte[]) b.clone(); }

  public final byte[] getBytes() { return bytes; }

  /**
   * The offset must leave 4 bytes in the array, or the buffer throws IndexOutOfBoundsException.
   */
  public final int getIntAt(int offset) { return wrap().getInt(offset); }

  public final void setIntAt(int offset, int value) { wrap().putInt(offset, value); }

  private ByteBuffer wrap() { return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()); }
}
