/*
 * The interface through which qd classes read a host surface's toolbox port address.
 */
package quicktime.qd;

/**
 * The host's drawing surface, which gives its toolbox port; 0 when it has none.
 */
public interface NativeDrawable {
  int getPort();
}
