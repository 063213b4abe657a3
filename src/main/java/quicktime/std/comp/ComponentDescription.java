/*
 * Holds a 20-byte native component description as five ints: type, subtype, manufacturer, flags
 * and mask at offsets 0, 4, 8, 12 and 16. It also carries a name and an information string, which
 * ComponentIdentifier.getInfo fills in. count hands the raw bytes to a native counter. Custom
 * serialization writes the five ints in big-endian order and turns them back into native order on
 * read, so the stream does not depend on the machine's byte order; name and info are not written.
 */
package quicktime.std.comp;

import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

public class ComponentDescription extends QTByteObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(ComponentDescription.class);
  }
 
 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int  CountComponents(byte[] cd);

  private static native int getIntFromArray(byte[] bits, int offset);
  private static native void setIntInArray(byte[] bits, int offset, int val);

  private final static int kNativeSize = 4 * 5;

  /**
   * Package-visible and set only by ComponentIdentifier.getInfo; it stays null for descriptions
   * built with these constructors, and toString then leaves it out.
   */
  String name;
  String info;
  
  static final long serialVersionUID = 1680706231499437269L;

  public ComponentDescription() { super(kNativeSize); }

  public ComponentDescription(int cType) {
    this();
    setType(cType);
  }

  public ComponentDescription(int cType, int cSub, int cMan, int cFlags, int cMask) {
    this();
    setType(cType);
    setSubType(cSub);
    setManufacturer(cMan);
    setFlags(cFlags);
    setMask(cMask);
  }

  /**
   * Replaces bytes with a fresh array, reads 20 bytes and flips each 4-byte group from big-endian
   * to native order; name and info stay null because writeObject never stores them.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException {
    bytes = new byte[kNativeSize];
    byte[] streamBytes=new byte[kNativeSize];
	in.read(streamBytes);
    for (int i=0; i<kNativeSize; i+=4) {
      int val = EndianOrder.flipBigEndianToNative32(getIntFromArray(streamBytes, i));
      setIntInArray(bytes, i, val);
    }
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    byte[] streamBytes=new byte[kNativeSize];
    // i steps by 4 over 0, 4, 8, 12 and 16, so exactly five ints are flipped.
    for (int i=0; i<kNativeSize; i+=4) {
      int val = EndianOrder.flipNativeToBigEndian32(getIntFromArray(bytes, i));
      setIntInArray(streamBytes, i, val);
    }
	out.write(streamBytes);
  }

  private ComponentDescription(byte[] b) { super(b); }

  public int     getType() { return getIntAt(0); }
  public void    setType(int t) { setIntAt(0, t); }
  public int     getSubType() { return getIntAt(4); }
  public void    setSubType(int t) { setIntAt(4, t); }
  public int     getManufacturer() { return getIntAt(8); }
  public void    setManufacturer(int t) { setIntAt(8, t); }
  public int     getFlags() { return getIntAt(12); }
  public void    setFlags(int t) { setIntAt(12, t); }
  public int     getMask() { return getIntAt(16); }
  public void    setMask(int t) { setIntAt(16, t); }

  public int count() {
    return CountComponents(bytes);
  }

  public String getName() { return name; }

  public String getInformationString() { return info; }
  
  /**
   * The mask is left out; name and info each add a comma-led field only when they are non-null,
   * for example "[type=...,flags=0,name=X]".
   */
  public String toString() {
    String result = "";
    if (null!=name) result+=",name="+name;
    if (null!=info) result+=",info="+info;
    return super.toString() + "[type=" + QTUtils.fromOSType(getType()) +
                               ",subType=" + QTUtils.fromOSType(getSubType()) +
                               ",manufacturer=" + QTUtils.fromOSType(getManufacturer()) +
                               ",flags=" + getFlags() + result +"]";
  }

  /**
   * The clone is built from the byte array alone, so name and info are not carried over to it.
   */
  public Object clone() {
    return new ComponentDescription(bytes);
  }
}
