/*
 * JUnit tests for where QDGraphics ports come from: each constructor and from* factory, the
 * current port, and ports tied to movies, importers, grabbers, exporters, window handles and
 * locked host surfaces. assertOffscreen checks both rectangles, the offscreen flag, a non-zero
 * pixmap and the end of toString. One test runs this class's main in a child JVM, so the starting
 * current port is observed before anything in that process could make another port current.
 */
package quicktime.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import quicktime.QTObject;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.image.GraphicsImporter;
import quicktime.std.image.ImageDescription;
import quicktime.std.movies.Movie;
import quicktime.std.qtcomponents.ImageCompressionDialog;
import quicktime.std.sg.SequenceGrabber;

public class PortTest {
  static final int PICT = 0x50494354;
  /**
   * x 10, y 20, width 30, height 40.
   */
  static final QDRect BOUNDS = new QDRect(10, 20, 30, 40);

  static void assertOffscreen(QDRect bounds, QDGraphics g) {
    assertEquals(bounds.toString(), g.getPortRect().toString());
    assertEquals(bounds.toString(), g.getBounds().toString());
    assertTrue(g.isOffscreen());
    assertNotEquals(0, QTObject.ID(g.getPixMap()));
    assertTrue(g.toString().endsWith("[PortRect=" + bounds + ",isOffscreen=true]"));
  }

  @Test
  public void eachConstructorMakesAnOffscreenGWorld() throws Exception {
    assertOffscreen(BOUNDS, new QDGraphics(BOUNDS));
    assertOffscreen(BOUNDS, new QDGraphics(8, BOUNDS));
    assertOffscreen(BOUNDS, new QDGraphics(32, BOUNDS, 0));
    assertOffscreen(BOUNDS, new QDGraphics(16, BOUNDS, null, null, 0));
    assertOffscreen(BOUNDS, new QDGraphics(new ImageCompressionDialog(), BOUNDS, 32));

    ImageDescription d = new ImageDescription(QDGraphics.kDefaultPixelFormat);
    // Width 64 and height 48 are packed as two native-order shorts into one int at byte 32 of the
    // description; the port built from it is 64 by 48 at the origin.
    d.setIntAt(32, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) 64).putShort((short) 48).getInt(0));
    assertOffscreen(new QDRect(0, 0, 64, 48), new QDGraphics(d, 0));
  }

  @Test
  public void pixelSizeOfADepthAndOfTheDefaultFormat() throws Exception {
    assertEquals(8, QDGraphics.getPixelSize(8));
    // A plain depth such as 8 maps to itself, and kDefaultPixelFormat maps to 32 bits per pixel.
    assertEquals(32, QDGraphics.getPixelSize(QDGraphics.kDefaultPixelFormat));
  }

  @Test
  public void compressionDialogWithoutBoundsIsParamErr() throws Exception {
    try {
      // A compression dialog with a null bounds rect fails with a StdQTException carrying error
      // -50.
      new QDGraphics(new ImageCompressionDialog(), null, 32);
      fail();
    } catch (StdQTException e) {
      assertEquals(-50, e.errorCode());
    }
  }

  /**
   * Entry point for the child JVM: it prints only the current port's toString to stdout, so the
   * parent can take the whole output as that one value.
   */
  public static void main(String[] args) {
    System.out.print(QDGraphics.getPort());
  }

  @Test
  public void getPortWrapsTheCurrentPortWhichStartsAsTheScreen() throws Exception {
    // Starts a separate java with the same library path and classpath, so the native library loads
    // in the child the same way.
    Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djava.library.path=" + System.getProperty("java.library.path"),
        "-cp", System.getProperty("java.class.path"), PortTest.class.getName()).start();
    // The \A delimiter makes the Scanner return everything up to end of stream as one token, so
    // this waits until the child closes stdout.
    String screen = new java.util.Scanner(start.getInputStream()).useDelimiter("\\A").next();
    // In a fresh process the current port is the 640 by 480 onscreen port.
    assertTrue(screen, screen.endsWith("[PortRect=" + new QDRect(0, 0, 640, 480) + ",isOffscreen=false]"));

    final QDGraphics g = new QDGraphics(BOUNDS);
    g.beginDraw(new QDDrawer() {
      public void draw(QDGraphics current) {
        assertEquals(QTObject.ID(g), QTObject.ID(QDGraphics.getPort()));
      }
    });
  }

  @Test
  public void moviesImportersAndGrabbersKeepThePortCurrentWhenMade() throws Exception {
    final QDGraphics g = new QDGraphics(BOUNDS);
    // An array lets the anonymous drawer pass objects out, since a captured local must be
    // effectively final.
    final Object[] made = new Object[3];
    g.beginDraw(new QDDrawer() {
      public void draw(QDGraphics current) {
        made[0] = new Movie();
        made[1] = new GraphicsImporter(PICT);
        made[2] = new SequenceGrabber();
      }
    });
    // Each object was made while g was current, and each reports g's ID as its port.
    assertEquals(QTObject.ID(g), QTObject.ID(QDGraphics.fromMovie((Movie) made[0])));
    assertEquals(QTObject.ID(g), QTObject.ID(QDGraphics.fromGraphicsImporter((GraphicsImporter) made[1])));
    assertEquals(QTObject.ID(g), QTObject.ID(QDGraphics.fromSequenceGrabber((SequenceGrabber) made[2])));
  }

  @Test
  public void exporterGivesScratchUntilItHasAnInput() throws Exception {
    GraphicsExporter exporter = new GraphicsExporter(PICT);
    // An exporter with no input yields null; after setInputGWorld it yields a wrapper with g's ID,
    // still offscreen with the same bounds.
    assertNull(QDGraphics.fromGraphicsExporter(exporter));
    QDGraphics g = new QDGraphics(BOUNDS);
    exporter.setInputGWorld(g);
    QDGraphics input = QDGraphics.fromGraphicsExporter(exporter);
    assertEquals(QTObject.ID(g), QTObject.ID(input));
    assertOffscreen(BOUNDS, input);
  }

  @Test
  public void eachWindowHandleHasItsOwnWindowPort() throws Exception {
    QDGraphics one = QDGraphics.fromNativeGraphics(new WinNativeGraphics(7));
    assertFalse(one.isOffscreen());
    // The same window handle gives back the same port ID and a different handle a different one;
    // handle 0 is rejected with "invalid HWnd".
    assertEquals(QTObject.ID(one), QTObject.ID(QDGraphics.fromNativeGraphics(new WinNativeGraphics(7))));
    assertNotEquals(QTObject.ID(one), QTObject.ID(QDGraphics.fromNativeGraphics(new WinNativeGraphics(8))));
    try {
      QDGraphics.fromNativeGraphics(new WinNativeGraphics(0));
      fail();
    } catch (NativeGraphicsException e) {
      assertEquals("invalid HWnd", e.getMessage());
    }
  }

  /**
   * Stub that is both lock provider and port source; getPort asserts that exactly one lock is
   * held, so the code under test must lock before asking and unlock afterwards.
   */
  static class Surface implements DrawingSurfaceInfo, NativeDrawable {
    final int port;
    int locks;

    Surface(int port) { this.port = port; }

    public void lock() { locks++; }

    public void unlock() { locks--; }

    public int getPort() {
      assertEquals(1, locks);
      return port;
    }
  }

  @Test
  public void hostSurfaceIsLockedForItsPortAndAlwaysUnlocked() throws Exception {
    QDGraphics g = new QDGraphics(BOUNDS);
    Surface surface = new Surface(QTObject.ID(g));
    // The surface reports g's ID, so the result is g's offscreen port, and a lock count back at 0
    // shows it was unlocked.
    assertOffscreen(BOUNDS, QDGraphics.fromNativeGraphics(new MacNativeGraphics(surface, surface)));
    assertEquals(0, surface.locks);

    // A zero port gives "invalid Port", and a lock count still back at 0 shows the unlock also
    // happens on failure.
    Surface none = new Surface(0);
    try {
      QDGraphics.fromNativeGraphics(new MacNativeGraphics(none, none));
      fail();
    } catch (NativeGraphicsException e) {
      assertEquals("invalid Port", e.getMessage());
    }
    assertEquals(0, none.locks);
  }

  @Test
  public void thumbnailIsAPictureFramedToFitItsSource() throws Exception {
    // The thumbnail's picture bytes are read as native-order shorts at byte offsets 0, 6 and 8.
    ByteBuffer pict = ByteBuffer.wrap(new QDGraphics(BOUNDS).makeThumbnail(new QDRect(0, 0, 160, 40), 32).getBytes())
        .order(ByteOrder.nativeOrder());
    assertEquals(10, pict.getShort(0));
    assertEquals(20, pict.getShort(6));
    assertEquals(80, pict.getShort(8));
  }
}
