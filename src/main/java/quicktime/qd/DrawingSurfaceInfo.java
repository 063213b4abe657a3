/*
 * Callers must pair every lock with an unlock around reading the surface's port.
 */
package quicktime.qd;

/**
 * The host's lock on a drawing surface, held while its port is read.
 */
public interface DrawingSurfaceInfo {
  void lock();

  void unlock();
}
