/*
 * The error type for drawing calls; checkError turns any non-zero result into one.
 */
package quicktime.qd;

import quicktime.QTException;

public class QDException extends QTException {
  public QDException(int errorCode) { super(errorCode); }

  public static void checkError(int error) throws QDException {
    if (error != 0) throw new QDException(error);
  }
}
