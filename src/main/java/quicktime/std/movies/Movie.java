/*
 * Wraps a toolbox movie. The public constructor makes a new empty one with flags 0; the
 * package-private one wraps an existing address together with the owner that keeps it valid.
 */
package quicktime.std.movies;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;

/**
 * A movie, shown in the port that is current when it is made until a controller moves it.
 */
public final class Movie extends QTObject implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(Movie.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native int NewMovie(int flags);

  /**
   * An empty movie.
   */
  public Movie() { super(NewMovie(0), null); }

  Movie(int id, Object owner) { super(id, owner); }
}
