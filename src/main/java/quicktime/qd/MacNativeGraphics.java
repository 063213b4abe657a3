/*
 * Pairs a surface lock with its drawable; the package-private fields let qd classes read the port
 * under that lock.
 */
package quicktime.qd;

/**
 * A host window's drawing surface: dsi is locked while nd gives its port.
 */
public final class MacNativeGraphics {
  final DrawingSurfaceInfo dsi;
  final NativeDrawable nd;

  public MacNativeGraphics(DrawingSurfaceInfo dsi, NativeDrawable nd) {
    this.dsi = dsi;
    this.nd = nd;
  }
}
