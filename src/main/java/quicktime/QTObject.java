/*
 * Base of every native wrapper: subclasses pass an address and an optional owner, read it back
 * with _ID, and pass other wrappers to native calls through ID.
 */
package quicktime;

/**
 * Wraps the native address of a toolbox object. The owner is the object the address was taken
 * from; holding it keeps that object, and so the address, alive while this wrapper is in use.
 */
public class QTObject {
  private final int id;
  /**
   * Null when no other object has to stay alive for the address to stay valid.
   */
  private final Object owner;

  protected QTObject(int id, Object owner) {
    this.id = id;
    this.owner = owner;
  }

  protected final int _ID() { return id; }

  /**
   * The native address of obj, or 0 for null, which the toolbox takes as "none".
   */
  public static int ID(QTObject obj) { return obj == null ? 0 : obj.id; }

  public String toString() { return getClass().getName() + "[id=" + id + "]"; }
}
