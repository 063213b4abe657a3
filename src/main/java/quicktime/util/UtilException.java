/*
 * Checked error for the util package that carries a toolbox error code through to QTException.
 */
package quicktime.util;

import quicktime.QTException;

public class UtilException extends QTException {
  public UtilException(int errorCode) { super(errorCode); }
}
