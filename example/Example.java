/*
 * Runs each area of the library once and prints what comes back: time arithmetic, a component
 * search, drawing into an offscreen port, compressing that port, a curve path, two movies under
 * one controller, and a parameter dialog. The 64 by 48 port g is shared by the later steps, so the
 * pixels painted into it are what the compression step encodes, and the controller shows the added
 * movie in it. Any toolbox failure ends main with its exception.
 */
import quicktime.qd.QDColor;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.qd.WinNativeGraphics;
import quicktime.std.clocks.TimeBase;
import quicktime.std.clocks.TimeRecord;
import quicktime.std.comp.ComponentDescription;
import quicktime.std.comp.ComponentIdentifier;
import quicktime.std.image.CSequence;
import quicktime.std.image.CompressedFrameInfo;
import quicktime.std.image.Curve;
import quicktime.std.image.CurvePath;
import quicktime.std.image.DSequence;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MultiMovieController;
import quicktime.std.movies.ParameterDialog;
import quicktime.util.IntEncodedImage;

/**
 * Calls each area of the library once on values it makes and prints what comes back.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    TimeRecord time = new TimeRecord(600, 1200);
    TimeRecord other = new TimeRecord(1000, 500);
    time.addTime(other);
    time.convertTimeScale(1000);
    time.convertTime(new TimeBase());
    System.out.println("time: " + time + ", added to " + other + ", base " + time.getTimeBase());

    ComponentIdentifier compressor = ComponentIdentifier.find(new ComponentDescription(0x696d636f)); // 'imco'
    System.out.println("components: " + new ComponentDescription().count() + ", first compressor "
                       + compressor + " " + compressor.getInfo());

    QDGraphics g = new QDGraphics(new QDRect(0, 0, 64, 48));
    System.out.println("ports: screen " + QDGraphics.getPort() + ", offscreen " + g + ", window "
                       + QDGraphics.fromNativeGraphics(new WinNativeGraphics(1)));

    // The foreground is orange (red 1, green 0.5, blue 0), and the clip set next limits painting
    // to the left 32 of the port's 64 columns.
    g.setForeColor(new QDColor(1, 0.5f, 0));
    g.clipRect(new QDRect(0, 0, 32, 48));
    g.paintRect(null);
    g.textSize(18);
    // Point (10,10) lies inside the clip, which spans x 0 to 32; point (40,10) lies outside it, so
    // comparing the two colours shows whether the clip held.
    QDColor in = g.getCPixel(10, 10), out = g.getCPixel(40, 10);
    System.out.println("drawing: inside the clip " + in.getRed() + "," + in.getGreen() + "," + in.getBlue()
                       + ", outside " + out.getRed() + "," + out.getGreen() + "," + out.getBlue()
                       + "; \"hello\" is " + g.textWidth("hello", 0, 5) + " wide");

    QDRect frame = new QDRect(0, 0, 64, 48);
    CSequence seq = new CSequence(g, frame, 0x72617720, null, 512, 512, 0, 32); // 'raw '
    // The byte count is rounded up to whole ints, so the buffer can hold the largest frame.
    IntEncodedImage encoded = new IntEncodedImage(seq.getMaxCompressionSize(g));
    // The same unchanged port is compressed twice into one buffer, so the second similarity can be
    // compared with the first.
    CompressedFrameInfo first = seq.compressFrame(g, frame, 0, encoded), second = seq.compressFrame(g, frame, 0, encoded);
    System.out.println("compression: " + first.getDataSize() + " bytes a frame, similarity " + first.getSimilarity()
                       + " then " + second.getSimilarity() + ", first pixel " + Integer.toHexString(encoded.getInts()[0])
                       + "; decompressing into " + QDGraphics.fromDSequenceImage(new DSequence(seq.getDescription(), g)));
  
    CurvePath path = new CurvePath(new Curve());
    path.insertPoint(new QDPoint(10, 20), 0, 0, false);
    path.insertPoint(new QDPoint(30, 40), 1, 0, true);
    // The byte length is divided by 8, the size of one point in the form QDPoint.getGXPoint
    // writes.
    System.out.println("curves: a path of " + path.getBytes().length / 8 + " points");
  
    Movie movie = new Movie(), next = new Movie();
    MultiMovieController controller = new MultiMovieController(movie);
    controller.addMovie(next, g, new QDPoint(0, 0));
    controller.movieChanged(next);
    System.out.println("movies: controlling " + controller.getIndMovie(1) + " (the one added) in "
                       + QDGraphics.fromMovieController(controller));
  
    System.out.println("parameter dialog: results in " + ParameterDialog.showParameterDialog(new AtomContainer(), 0));
  }
}
