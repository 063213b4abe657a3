/*
 * The error raised by checkError, which the std wrappers call on the result codes of native calls.
 */
package quicktime.std;

import quicktime.QTException;

public class StdQTException extends QTException {
  public StdQTException(int errorCode) { super(errorCode); }

  /**
   * Throws for any non-zero toolbox result.
   */
  public static void checkError(int error) throws StdQTException {
    if (error != 0) throw new StdQTException(error);
  }
}
