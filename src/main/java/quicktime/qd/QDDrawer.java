/*
 * The callback's draw may throw QTException, which propagates to whoever runs it.
 */
package quicktime.qd;

import quicktime.QTException;

/**
 * Draws into a QDGraphics while QDGraphics.beginDraw has made it the current port.
 */
public interface QDDrawer {
  void draw(QDGraphics g) throws QTException;
}
