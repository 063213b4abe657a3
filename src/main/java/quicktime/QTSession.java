/*
 * Loads the native library in its static initializer, so the first call to isCurrentOS triggers
 * the load, and reports the Mac OS family from the os.name property.
 */
package quicktime;

/**
 * Loads the native toolbox. Every class with native methods asks isCurrentOS in its own
 * initializer, so the library is loaded before any of them runs.
 */
public final class QTSession {
  static {
    System.loadLibrary("toolbox");
  }

  private QTSession() {}

  /**
   * 1 is Mac OS X; 2 is the earlier Mac OS, where native methods are linked through
   * JDirectLinker.
   */
  public static boolean isCurrentOS(int os) {
    String name = System.getProperty("os.name");
    if (os == 1) return name.startsWith("Mac OS X");
    // Mac OS X names also start with "Mac OS", so they are excluded; any os other than 1 or 2
    // gives false.
    return os == 2 && name.startsWith("Mac OS") && !name.startsWith("Mac OS X");
  }
}
