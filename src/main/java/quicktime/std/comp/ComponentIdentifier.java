/*
 * Finds registered components that match a ComponentDescription and reads back a found component's
 * description, name and information string. find walks the matches one at a time: pass null to get
 * the first, then pass the last result to get the next, until null comes back. getInfo fills a new
 * ComponentDescription through native handles, and toString caches that result in a field.
 */
package quicktime.std.comp;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;
import quicktime.util.StringHandle;
import quicktime.util.UtilException;

public class ComponentIdentifier extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(ComponentIdentifier.class);
  }

  public static
  final ComponentIdentifier find(ComponentDescription cd) throws QTException {
    return find(null, cd);
  }

  /**
   * FindNextComponent searches after cur's id, or from the start when 0 is passed; a native result
   * of 0 means there are no more matches. Example loop: c = find(cd); while (c != null) c =
   * find(c, cd).
   */
  public static
  final ComponentIdentifier find(ComponentIdentifier cur, ComponentDescription cd) throws QTException {
    int next = 0;
    if (cur == null) next = FindNextComponent(0, cd.getBytes());
    else next = FindNextComponent(ID(cur), cd.getBytes());

    if (next == 0) return null;

    return new ComponentIdentifier(next);
  }

  /**
   * Wraps a native handle id as a StringHandle so that getInfo can read a Pascal-format string out
   * of it.
   */
  static final class SH extends StringHandle {
    SH(int id, Object owner, int type) { super(id, owner, type); }
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int  FindNextComponent(int cdID, byte[] matchingCd);
  private static native short  GetComponentInfo(int cID, byte[] theDesc, int nameOfComponent/*Handle*/,
                                          int infoOfComponent/*Handle*/, int iconOfComponent/*Handle*/);
  private static native int  NewHandle(int size);
  private static native int  GetHandleSize(int testH);
  private static native void DisposeHandle(int testH);
  
  private ComponentDescription info; // for toString()

  private ComponentIdentifier(int id) throws QTException {
    this(id, null);
  }

  protected ComponentIdentifier(int id, Object owner) {
    super(id,owner);
  }

  public final ComponentDescription getInfo() throws StdQTException {
    ComponentDescription cd = new ComponentDescription();
    // Two 4-byte handles receive the name and the info string; 0 is passed for the icon handle, so
    // no icon is requested.
    int  nameH = NewHandle(4);
    int  infoH= NewHandle(4);
    short error = GetComponentInfo(_ID(), cd.getBytes(), nameH, infoH, 0);
    // On a nonzero error both handles are released here, before checkError throws.
    if (error != 0) {
      DisposeHandle(nameH);
      DisposeHandle(infoH);
    }
    StdQTException.checkError(error);

    // An empty name handle is disposed directly; a non-empty one is handed to an SH and converted,
    // and any UtilException is rethrown as a StdQTException with the same code.
    if (0<GetHandleSize(nameH)) {
    StringHandle strH = new SH(nameH, null, StringHandle.kPascalStringFormat);
    try {cd.name = strH.toJavaString();}
    catch (UtilException e) {throw new StdQTException(e.errorCode());}
    } else DisposeHandle(nameH);

    if (0<GetHandleSize(infoH)) {
      StringHandle strH = new SH(infoH, null, StringHandle.kPascalStringFormat);
      try {cd.info = strH.toJavaString();}
      catch (UtilException e) {throw new StdQTException(e.errorCode());}
    } else DisposeHandle(infoH);

    return cd;
  }

  /**
   * getInfo is called only on first use. If it throws, info stays null, the bracketed part is left
   * off, and the next call tries again.
   */
  public String toString() { 
    String s = super.toString();
    try {if (info == null) info = getInfo();
         s += "[type="+QTUtils.fromOSType(info.getType())+
                  ",subType="+QTUtils.fromOSType(info.getSubType())+"]";
    } catch (QTException excp) {}

    return s;
  }
  
}
