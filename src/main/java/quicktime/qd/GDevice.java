/*
 * Wraps a toolbox graphics device; the only constructor is private, so instances come only from
 * this class.
 */
package quicktime.qd;

import quicktime.QTObject;

/**
 * Passed to the toolbox by its address; null means the default.
 */
public final class GDevice extends QTObject {
  private GDevice(int id, Object owner) { super(id, owner); }
}
