/*
 * Wraps a native memory block by its address and reads or writes fixed-width values at byte
 * offsets through two native copy routines. Each typed accessor allocates a small heap ByteBuffer
 * in the machine's native byte order. It copies bytes between that buffer and the block, then
 * decodes or encodes the value, so values match the layout other native code sees in memory. The
 * allocating constructor must succeed before any accessor runs, because every copy uses the
 * address returned by _ID().
 */
package quicktime.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * A block of native memory of a known size. Values are read and written in the machine's byte
 * order, as the toolbox lays them out.
 */
public class QTPointerRef extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    // Linking runs once, at class load, and only when QTSession.isCurrentOS(2) is true; on other
    // platforms this block links nothing.
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(QTPointerRef.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int NewPtr(int size);
  /**
   * The constructor treats a returned address of 0 as allocation failure.
   */
  private static native int NewPtrClear(int size);
  private static native void copyPointerToArray(int ptr, int offset, byte[] dst, int dstOffset, int length);
  private static native void copyArrayToPointer(byte[] src, int srcOffset, int ptr, int offset, int length);

  /**
   * Wraps size bytes at ptr; the stand-in's memory keeps the size itself, so it is not stored.
   */
  public QTPointerRef(int ptr, int size, Object owner) {
    // The address becomes this object's ID, which every accessor reads back through _ID(); size is
    // accepted but not kept here.
    super(ptr, owner);
  }

  /**
   * Allocates a new block; a cleared one starts as zeros.
   */
  public QTPointerRef(int size, boolean clear) throws QTException {
    // The allocation has to happen inside the this(...) call, since Java requires the delegating
    // call to come first, so the failure check can only follow it.
    this(clear ? NewPtrClear(size) : NewPtr(size), size, null);
    // A zero address means nothing was allocated, so error -108 is thrown before the object can be
    // used.
    if (_ID() == 0) throw new UtilException(-108); // memFullErr
  }

  /**
   * Copies length bytes from offset in the block into dst starting at dstOffset; every typed
   * getter goes through here.
   */
  public final void getBytesAt(int offset, int length, byte[] dst, int dstOffset) {
    copyPointerToArray(_ID(), offset, dst, dstOffset, length);
  }

  public final byte getByteAt(int offset) { return read(offset, 1).get(); }

  public final short getShortAt(int offset) { return read(offset, 2).getShort(); }

  /**
   * For example, a block holding bytes 01 00 00 00 at the offset returns 1 on a little-endian
   * machine and 16777216 on a big-endian one.
   */
  public final int getIntAt(int offset) { return read(offset, 4).getInt(); }

  public final void setIntAt(int offset, int value) { write(offset, buffer(4).putInt(value)); }

  public final long getLongAt(int offset) { return read(offset, 8).getLong(); }

  public final void setLongAt(int offset, long value) { write(offset, buffer(8).putLong(value)); }

  /**
   * The buffer comes back at position 0, so the caller's single relative get decodes the whole
   * value.
   */
  private ByteBuffer read(int offset, int length) {
    ByteBuffer b = buffer(length);
    getBytesAt(offset, length, b.array(), 0);
    return b;
  }

  private void write(int offset, ByteBuffer b) {
    // Writes from index 0 for the buffer's full capacity, ignoring position, because putInt and
    // putLong leave the position at the end.
    copyArrayToPointer(b.array(), 0, _ID(), offset, b.capacity());
  }

  private static ByteBuffer buffer(int length) {
    // A heap buffer is needed because read and write use array(); native order makes decoding
    // agree with how the machine stores the value.
    return ByteBuffer.allocate(length).order(ByteOrder.nativeOrder());
  }
}
