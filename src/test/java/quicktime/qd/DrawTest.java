/*
 * JUnit tests for drawing into a 20 by 20 offscreen QDGraphics whose foreground is set to red
 * before each test; results are checked by reading pixels back with getCPixel. A fresh port reads
 * black and has a white background colour, so black in an assertion means a pixel was left
 * untouched. The helpers compare colours within one 8-bit step and take coordinates as flat h,v
 * pairs.
 */
package quicktime.qd;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import quicktime.QTObject;

public class DrawTest {
  static final QDColor RED = new QDColor(1, 0, 0), WHITE = new QDColor(1, 1, 1), BLACK = new QDColor(0, 0, 0);
  QDGraphics g;

  @Before
  public void port() throws Exception {
    // QDRect takes x, y, width and height, so this port spans 0 to 19 on both axes.
    g = new QDGraphics(new QDRect(0, 0, 20, 20));
    g.setForeColor(RED);
  }

  static void assertColor(QDColor expected, QDColor actual) {
    // Each channel is compared within 1/255, one step of an 8-bit channel, so a value such as 0.25
    // still passes after a round trip through the port.
    assertEquals(expected.getRed(), actual.getRed(), 1 / 255f);
    assertEquals(expected.getGreen(), actual.getGreen(), 1 / 255f);
    assertEquals(expected.getBlue(), actual.getBlue(), 1 / 255f);
  }

  void assertPixels(QDColor expected, int... hv) throws Exception {
    // hv holds pairs: hv[i] is horizontal and hv[i+1] vertical; an odd count would throw
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < hv.length; i += 2) assertColor(expected, g.getCPixel(hv[i], hv[i + 1]));
  }

  @Test
  public void coloursAndPixelsReadBack() throws Exception {
    QDColor mauve = new QDColor(0.5f, 0.25f, 1);
    g.setBackColor(mauve);
    assertColor(mauve, g.getBackColor());
    assertColor(RED, g.getForeColor());
    assertColor(WHITE, new QDGraphics(new QDRect(0, 0, 1, 1)).getBackColor());
    g.setCPixel(3, 4, mauve);
    assertPixels(mauve, 3, 4);
    assertPixels(BLACK, 4, 3);
  }

  @Test
  public void rectsDrawOnlyInsideTheClip() throws Exception {
    // The clip covers 5 to 14 on both axes, and a null rect paints the whole port, so only that
    // square turns red.
    g.clipRect(new QDRect(5, 5, 10, 10));
    g.paintRect(null);
    assertPixels(RED, 5, 5, 14, 14);
    assertPixels(BLACK, 4, 4, 15, 15);
    // Erasing 0 to 7 overlaps the clip only from 5 to 7, so 8,8 stays red.
    g.eraseRect(new QDRect(0, 0, 8, 8));
    assertPixels(WHITE, 5, 5, 7, 7);
    assertPixels(RED, 8, 8);
    // clipRect() with no argument clears the clip, so the whole port is erased white and then
    // framed: the 1-pixel border is red and the inside white.
    g.clipRect();
    g.eraseRect(null);
    g.frameRect(null);
    assertPixels(RED, 0, 0, 19, 10, 10, 19);
    assertPixels(WHITE, 1, 1, 18, 18);
  }

  @Test
  public void penSizeIsTheFrameWidth() throws Exception {
    // Width 3 and height 2, so the frame over 2 to 11 strokes columns 2 to 4 and 9 to 11 and rows
    // 2 to 3 and 10 to 11; column 5 at row 6 and row 4 are inside.
    g.penSize(3, 2);
    g.frameRect(new QDRect(2, 2, 10, 10));
    assertPixels(RED, 4, 6, 5, 3, 9, 6, 5, 10);
    assertPixels(BLACK, 5, 6, 8, 4, 5, 9);
    g.penNormal();
    // After penNormal the pen is 1 pixel, so at row 15 only column 14 of the 14 to 17 rect is
    // stroked.
    g.frameRect(new QDRect(14, 14, 4, 4));
    assertPixels(RED, 14, 15);
    assertPixels(BLACK, 15, 15);
  }

  @Test
  public void regionsFromOneClipAreSeenByTheOthers() throws Exception {
    g.clipRect(new QDRect(0, 0, 5, 5));
    // The clip is captured as a Region, then still used for painting, erasing and framing after
    // the clip is cleared.
    Region corner = g.getClip();
    g.clipRect();
    g.paintRgn(corner);
    assertPixels(RED, 0, 0, 4, 4);
    assertPixels(BLACK, 5, 5);
    g.eraseRgn(corner);
    g.frameRgn(corner);
    assertPixels(RED, 0, 4);
    assertPixels(WHITE, 1, 1);

    // With the clip set back to the corner region, getVisClipRgn gives a region limited to it, so
    // painting that region reddens 1,1 but leaves 6,6 black.
    g.setClip(corner);
    g.eraseRect(null);
    assertPixels(WHITE, 0, 4);
    assertPixels(BLACK, 6, 6);
    Region visible = g.getVisClipRgn();
    g.clipRect();
    g.paintRgn(visible);
    assertPixels(RED, 1, 1);
    assertPixels(BLACK, 6, 6);
  }

  @Test
  public void penMovesWithLinesAndText() throws Exception {
    // The pen starts at 0,0; moveTo and lineTo set absolute positions, while move and line add
    // offsets, as in 5+1, 6-2 giving 6,4.
    assertPen(0, 0);
    g.moveTo(5, 6);
    assertPen(5, 6);
    g.move(1, -2);
    assertPen(6, 4);
    g.lineTo(10, 12);
    assertPen(10, 12);
    g.line(-3, 1);
    assertPen(7, 13);
    // Each character advances half the default 12-point size, so 'x' moves 6 (7 to 13), three
    // characters of "hello" move 18 (to 31), and "ab" scaled 1.5 moves 2×6×1.5 = 18 (to 49).
    g.drawChar('x');
    assertPen(13, 13);
    g.drawText("hello", 1, 3);
    assertPen(31, 13);
    g.drawTextScaled(2, "ab", 1.5f, 1);
    assertPen(49, 13);
    assertPixels(BLACK, 7, 13, 10, 12);
  }

  void assertPen(int h, int v) {
    // The pen location is read straight from the port's memory as native-order shorts: vertical at
    // byte 48, horizontal at byte 50.
    assertEquals(v, g.getShortAt(48));
    assertEquals(h, g.getShortAt(50));
  }

  @Test
  public void shapesAreAcceptedWithNullBoundsAndDrawNoPixels() throws Exception {
    Polygon poly = new Polygon();
    g.frameArc(null, 0, 90); g.paintArc(null, 0, 90); g.eraseArc(null, 0, 90); g.invertArc(null, 0, 90);
    g.frameRoundRect(null, 4, 4); g.paintRoundRect(null, 4, 4); g.eraseRoundRect(null, 4, 4); g.invertRoundRect(null, 4, 4);
    g.frameOval(null); g.paintOval(null); g.eraseOval(null); g.invertOval(new QDRect(1, 1, 5, 5));
    g.framePoly(poly); g.paintPoly(poly); g.erasePoly(poly); g.invertPoly(poly);
    assertPixels(BLACK, 0, 0, 10, 10);
  }

  @Test
  public void textSettingsAreThePortsOwnFields() {
    assertEquals(12, g.getTextSize());
    assertEquals(1, g.getTextMode());
    g.textFont(3);
    g.textFace(0x81);
    g.textMode(2);
    g.textSize(20);
    assertEquals(3, g.getTextFont());
    // 0x81 has its high bit set and would read as -127 if signed, so expecting 129 shows the face
    // is read unsigned.
    assertEquals("read unsigned", 0x81, g.getTextFace());
    assertEquals(2, g.getTextMode());
    assertEquals(20, g.getTextSize());
  }

  @Test
  public void textIsMeasuredAtHalfTheSizeAChar() {
    g.textSize(16);
    // At size 16 a character is 8 wide: "hello" is 5×8 = 40, and "abcd" scaled by 2 is 4×8×2 = 64.
    assertEquals(8, g.charWidth('w'));
    assertEquals(40, g.textWidth("hello", 0, 5));
    assertEquals(64, g.measureScaledText(4, "abcd", 2, 1));
    g.textSize(200);
    // At size 200 a character is 100 wide; 1.257 is cut to 1.25 before multiplying, so the result
    // is 125 rather than 125.7.
    assertEquals("in hundredths: 1.257 is 125/100", 125, g.measureScaledText(1, "a", 1.257f, 1));
  }

  @Test
  public void beginDrawMakesThisPortCurrentForTheDrawer() throws Exception {
    g.beginDraw(new QDDrawer() {
      public void draw(QDGraphics current) throws quicktime.QTException {
        // Inside the drawer, g is the current port, and painting through current lands in g's
        // pixels.
        assertEquals(QTObject.ID(g), QTObject.ID(QDGraphics.getPort()));
        current.paintRect(new QDRect(0, 0, 2, 2));
      }
    });
    assertPixels(RED, 1, 1);
  }
}
