package quicktime.std.movies;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;

/**
Shows the standard parameter dialog for a set of component parameters
without directly manipulating dialog items.
*/
public final class ParameterDialog implements QuickTimeLib 
{

  static { 
    // native methods are linked explicitly on OS 2 only
    if (QTSession.isCurrentOS(2)) { 
      JDirectLinker.linkNativeMethods(ParameterDialog.class);
    }
  }
    
  /**
	Shows a standard parameter dialog for the given parameter description
	and returns the resulting parameter values.
	@param atomContainer the parameter description
	@param flags the dialog creation flags
	@return an AtomContainer holding the results
	*/
  public static AtomContainer showParameterDialog(AtomContainer atomContainer,
  	                                                  int flags)
  	throws QTException
  {
    int[] dialogRef = new int[1];
  	int err;
    short reply = 0;
    AtomContainer results = new AtomContainer();

		// The lock serialises use of the shared savedPort and savedDevice arrays and the current
		// graphics world.
		synchronized(QTNative.globalsLock) {
			// On OS 1 the graphics world is saved so that both paths below can restore it.
			if (QTSession.isCurrentOS(1)) GetGWorld(savedPort,savedDevice);
			err = QTCreateStandardParameterDialog(QTObject.ID(atomContainer),
																						QTObject.ID(results),
                                            flags,
																						dialogRef);
			if (err == 0) {
				reply = QTIsStandardParameterDialogEvent(null,dialogRef[0]);
				// The dialog is always dismissed before its reply is checked.
				QTDismissStandardParameterDialog(dialogRef[0]);
				if (QTSession.isCurrentOS(1)) SetGWorld(savedPort[0],savedDevice[0]);
	    } else {
				// The graphics world is restored before throwing, so a failed creation leaves it
				// as found.
				if (QTSession.isCurrentOS(1)) SetGWorld(savedPort[0],savedDevice[0]);
				StdQTException.checkError(err);
	    }
			if (reply == -8986) reply = 0; // not treated as an error
		}
    // The reply is checked outside the lock, and results are returned only when it is zero.
    StdQTException.checkError(reply);
    return results;
  }

// private methods

  private ParameterDialog() {} // prevent instantiation

// native methods

	private static native short QTCreateStandardParameterDialog(int c, int u, int flags, int[] dialogRef);
 	private static native short QTIsStandardParameterDialogEvent(byte[] event,int dialogRef);
	private static native short QTDismissStandardParameterDialog(int dialogRef);
  
  private final static int[] savedPort = new int[1],savedDevice = new int[1];
	private static native void SetGWorld(int ptr, int dev);
	private static native void GetGWorld(int[] ptr, int[] dev);
  
}
