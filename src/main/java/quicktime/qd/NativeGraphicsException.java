/*
 * Raised for graphics failures found on the Java side, so its errorCode() is always 0.
 */
package quicktime.qd;

import quicktime.QTException;

public class NativeGraphicsException extends QTException {
  public NativeGraphicsException(String message) { super(message); }
}
