/*
 * Carries either a toolbox error code with a message built from it, or a Java-side message with
 * code 0; the checkError methods throw only for non-zero codes, so the two cases never overlap.
 */
package quicktime;

/**
 * The base of every error the toolbox reports; it carries the toolbox's own error code.
 */
public class QTException extends Exception {
  private final int errorCode;

  public QTException(int errorCode) {
    super("toolbox error " + errorCode);
    this.errorCode = errorCode;
  }

  /**
   * For errors found on the Java side that have no toolbox code; errorCode() is 0.
   */
  public QTException(String message) {
    super(message);
    errorCode = 0;
  }

  public final int errorCode() { return errorCode; }
}
