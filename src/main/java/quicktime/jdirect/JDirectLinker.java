/*
 * Linking reduces to calling QTSession.isCurrentOS, whose first call runs QTSession's static
 * initializer and so the library load.
 */
package quicktime.jdirect;

import quicktime.QTSession;

/**
 * Links the native methods of a class. The toolbox library is loaded by QTSession, so linking
 * only makes sure that load has happened.
 */
public final class JDirectLinker {
  private JDirectLinker() {}

  public static void linkNativeMethods(Class c) {
    QTSession.isCurrentOS(2);
  }
}
