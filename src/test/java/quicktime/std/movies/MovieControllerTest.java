/*
 * JUnit tests for MultiMovieController: which movies it holds by index, which port it draws into,
 * and the -50 errors for a bad index, a missing port or an uncontrolled movie. assertMovies checks
 * each index against the expected movie and then requires the next index to fail, which also fixes
 * the count.
 */
package quicktime.std.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.qd.QDDrawer;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;

public class MovieControllerTest {
  static final QDPoint AT = new QDPoint(0, 0);

  static void assertMovies(MultiMovieController mc, Movie... movies) throws Exception {
    for (int i = 0; i < movies.length; i++) assertEquals(QTObject.ID(movies[i]), QTObject.ID(mc.getIndMovie(i)));
    assertParamErr(mc, movies.length);
  }

  static void assertParamErr(MultiMovieController mc, int index) throws Exception {
    try {
      mc.getIndMovie(index);
      fail();
    } catch (StdQTException e) {
      assertEquals(-50, e.errorCode());
    }
  }

  @Test
  public void eachConstructorControlsItsMovieInItsPort() throws Exception {
    final QDGraphics g = new QDGraphics(new QDRect(0, 0, 8, 8)), window = new QDGraphics(new QDRect(0, 0, 4, 4));
    final Movie m = new Movie();
    final MultiMovieController[] made = new MultiMovieController[3];
    // The first two constructors take the current port, so they run inside beginDraw with g
    // current; the third is given window explicitly.
    g.beginDraw(new QDDrawer() {
      public void draw(QDGraphics current) throws QTException {
        made[0] = new MultiMovieController(m);
        made[1] = new MultiMovieController(m, 1);
        made[2] = new MultiMovieController(0, m, window, AT);
      }
    });
    for (MultiMovieController mc : made) assertMovies(mc, m);
    assertEquals(QTObject.ID(g), QTObject.ID(QDGraphics.fromMovieController(made[0])));
    assertEquals(QTObject.ID(g), QTObject.ID(QDGraphics.fromMovieController(made[1])));
    assertEquals(QTObject.ID(window), QTObject.ID(QDGraphics.fromMovieController(made[2])));
  }

  @Test
  public void addingKeepsTheMoviesAndSettingDetachesTheFirst() throws Exception {
    QDGraphics g = new QDGraphics(new QDRect(0, 0, 8, 8));
    Movie first = new Movie(), second = new Movie(), third = new Movie();
    MultiMovieController mc = new MultiMovieController(first);
    mc.addMovie(second, g, AT);
    assertMovies(mc, first, second);
    // setMovie drops the first movie and appends the new one, so first, second becomes second,
    // third.
    mc.setMovie(third, g, AT);
    assertMovies(mc, second, third);
    assertEquals(QTObject.ID(g), QTObject.ID(QDGraphics.fromMovieController(mc)));
    try {
      // A null port fails, and the check after it shows the movies are left unchanged.
      mc.setMovie(first, null, AT);
      fail();
    } catch (StdQTException e) {
      assertEquals(-50, e.errorCode());
    }
    assertMovies(mc, second, third);
  }

  @Test
  public void movieChangedIsParamErrForAMovieNotControlled() throws Exception {
    Movie m = new Movie();
    MultiMovieController mc = new MultiMovieController(m);
    // A controlled movie is accepted; any other movie gives -50.
    mc.movieChanged(m);
    try {
      mc.movieChanged(new Movie());
      fail();
    } catch (StdQTException e) {
      assertEquals(-50, e.errorCode());
    }
  }

  @Test
  public void removingLeavesNoMovie() throws Exception {
    Movie m = new Movie();
    MultiMovieController mc = new MultiMovieController(m);
    // Each of the three removal calls leaves the controller with no movie, so index 0 fails.
    mc.removeAMovie(m);
    assertMovies(mc);
    mc = new MultiMovieController(m);
    mc.removeMovie();
    assertMovies(mc);
    mc = new MultiMovieController(m);
    mc.removeAllMovies();
    assertMovies(mc);
  }
}
