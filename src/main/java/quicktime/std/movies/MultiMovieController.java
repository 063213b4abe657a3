package quicktime.std.movies;

import java.util.Vector;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;

/**
<br>
MultiMovieController extends the basic MovieController with multi-movie support.  
Instead of controlling a single movie, this type can control any number of movies simultaneously.
*/
public final class MultiMovieController extends MovieController implements QuickTimeLib
{

	// internal vector to track all movies
	private Vector movies = new Vector(4,2);

// constructor

	/**
	Creates a MultiMovieController for the given movie with no control flags.
	@param controlledMovie the initial movie to control.
	*/
    public MultiMovieController(Movie controlledMovie) throws QTException
    {
        this(controlledMovie, 0);
    }

	/**
	Creates a MultiMovieController for the given movie.
	@param controlledMovie the initial movie to control.
	@param flags a 32-bit integer of control flags
	*/
	public MultiMovieController(Movie controlledMovie, int flags)
	throws QTException
	{
		super(controlledMovie, flags);
		// The list mirrors the native controller on the Java side, and this first entry is the one
		// removeMovie later drops by index 0.
		movies.addElement(controlledMovie);
	}

	/**
	Creates and initializes a new multi-movie controller for the first specified movie. 
	All of the other movie controller parameters are the same as those described in 
	the call to NewMovieController. 
	@param flags a 32-bit integer of control flags
	@param m the movie which the movie controller will operate on
	@param dst the graphics port for the movie
	@param displayPoint the upper left coordinates of the movie
	*/
	public MultiMovieController(int flags, Movie m,
															QDGraphics dst, QDPoint displayPoint)
	throws QTException
	{
		super(flags, m, dst, displayPoint);
		movies.addElement(m);
	}

// native methods

	static { 
		// native methods are linked explicitly on OS 2 only
		if (QTSession.isCurrentOS(2)) { 
			JDirectLinker.linkNativeMethods(MultiMovieController.class);
		}
	}
  
	/**
	Lets the component know the contents of the controlled movie have changed.
	@param m the affected Movie.
	@exception StdQTException the call fails.
	*/
	public final void movieChanged(Movie m) throws StdQTException
	{
		// The native result code is passed to checkError, so a failure surfaces as StdQTException.
		StdQTException.checkError(MCMovieChanged(_ID(), QTObject.ID(m)));
	}

	/**
	Sets the movie associated with this MovieController and ensures an 
	appropriate event handler exists in the event task chain.  
	If a movie was already set using a prior call to either SetMovie 
	or NewMovieController, then that movie will be automatically removed prior 
	to attaching the new one.  
	@param m the new Movie which the movie controller will operate on
	@param dst pointer to the grafPort for the movie
	@param displayPoint pointer to a QDPoint struct containing the upper left coordinates of the movie
	@exception StdQTException m is not null and dst is null, or the call fails.
	*/
	public final void setMovie(Movie m, QDGraphics dst, QDPoint displayPoint)
	throws StdQTException
	{
		if (m != null && dst == null) {
			throw new StdQTException(-50); // paramErr
		}
		StdQTException.checkError(MCRemoveMovie(_ID()));
		if (!movies.isEmpty()) movies.removeElementAt(0);
		addMovie(m, dst, displayPoint);
		// A null movie clears the whole list. Otherwise the movie is appended and the other entries
		// are kept, duplicates included.
		if (m == null) movies.removeAllElements();
	}

	/**
	Adds a movie to those this MovieController controls and ensures an 
	appropriate event handler exists in the event task chain.  
	The movies already controlled stay attached.  
	@param m the new Movie which the movie controller will operate on
	@param dst pointer to the grafPort for the movie
	@param displayPoint pointer to a QDPoint struct containing the upper left coordinates of the movie
	@exception StdQTException m is not null and dst is null, or the call fails.
	*/
	public final void addMovie(Movie m, QDGraphics dst, QDPoint displayPoint)
	throws StdQTException
	{
		if (m != null && dst == null) {
			throw new StdQTException(-50); // paramErr
		}
		StdQTException.checkError(MCSetMovie(_ID(), QTObject.ID(m), QTObject.ID(dst), 
												 displayPoint.getPoint()));
		if (m != null) movies.addElement(m);
	}

	/**
	Gets the Nth movie associated with this MovieController. 
	@param movieIndex which index to get.
	@exception StdQTException <i>movieIndex</i> is invalid.
	@return the requested Movie.
	*/
	public final Movie getIndMovie(int movieIndex) throws QTException
	{
		// The index is narrowed to short, so values outside that range wrap; for example, 65536
		// becomes 0. The result is a movie ID, so the error code comes from GetMoviesError.
		int mid = MCGetIndMovie(_ID(), (short) movieIndex);
		StdQTException.checkError(GetMoviesError());
		// Each call wraps the returned ID in a new Movie object.
		return new Movie(mid, this);
	}

	/**
	Removes all movies from the controller's control.
	@exception StdQTException something's wrong.
	*/
	public final void removeAllMovies() throws StdQTException
	{
		// The list is cleared only after the native call succeeds, because checkError throws
		// first.
		StdQTException.checkError(MCRemoveAllMovies(_ID()));
		movies.removeAllElements();
	}

	/**
	Removes a single movie from the controller's control.
	@exception StdQTException something's wrong.
	*/
	public final void removeAMovie(Movie m)
		throws StdQTException
	{
		StdQTException.checkError(MCRemoveAMovie(_ID(), QTObject.ID(m)));
		// removeElement drops only the first equal entry and leaves the list unchanged if m is
		// absent.
		movies.removeElement(m);
	}

	/**
	Removes the movie, which was attached earlier via a call to MCSetMovie or 
	NewMovieController, from the movie controller's control.
	@exception StdQTException something's wrong.
	*/
	public final void removeMovie() throws StdQTException
	{
		super.removeMovie();
		// The first entry is the movie the native call removed; an empty list has none to drop.
		if (!movies.isEmpty()) movies.removeElementAt(0);
	}

  // movieController messages
  private static native int MCMovieChanged(int mc, int movie);
  private static native int MCRemoveMovie(int mc);
  private static native int MCSetMovie(int mc, int movie, 
                                       int aWindow, int displayPoint);

  // multi movie controller messages
  private static native int MCGetIndMovie(int mc, short index);
  private static native int MCRemoveAllMovies(int mc);
  private static native int MCRemoveAMovie(int mc, int movie);
	private static native short GetMoviesError();
    
}
