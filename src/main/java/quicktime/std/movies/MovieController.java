/*
 * Wraps a toolbox movie controller, made either directly on a movie or empty and then attached to
 * a movie at a point in a port. The second constructor needs the controller's own address for
 * MCSetMovie, so that call follows super.
 */
package quicktime.std.movies;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;

/**
 * Controls a movie; it draws in the port that is current when it is made, or in the one given.
 */
public class MovieController extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(MovieController.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int NewMovieController(int movie, int flags);
  private static native int MCSetMovie(int mc, int movie, int aWindow, int displayPoint);
  private static native int MCRemoveMovie(int mc);

  public MovieController(Movie m, int flags) {
    // A null movie passes address 0; the returned address is not checked.
    super(NewMovieController(QTObject.ID(m), flags), null);
  }

  /**
   * The controller is made with no movie, then set to control m in dst at displayPoint.
   */
  public MovieController(int flags, Movie m, QDGraphics dst, QDPoint displayPoint) throws StdQTException {
    super(NewMovieController(0, flags), null);
    // displayPoint is packed with v in the high half; a null displayPoint throws
    // NullPointerException, while a null m or dst passes 0. A non-zero result throws
    // StdQTException.
    StdQTException.checkError(MCSetMovie(_ID(), QTObject.ID(m), QTObject.ID(dst), displayPoint.getPoint()));
  }

  /**
   * Removes the first movie the controller controls.
   */
  public void removeMovie() throws StdQTException {
    // A non-zero result throws StdQTException.
    StdQTException.checkError(MCRemoveMovie(_ID()));
  }
}
