/*
 * Holds a window handle, which qd classes read through the package-private field.
 */
package quicktime.qd;

/**
 * A native window, known by its window handle.
 */
public final class WinNativeGraphics {
  final int hWnd;

  public WinNativeGraphics(int hWnd) { this.hWnd = hWnd; }
}
