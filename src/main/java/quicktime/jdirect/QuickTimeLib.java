package quicktime.jdirect;

/**
 * Marks the classes whose native methods are in the toolbox library.
 */
public interface QuickTimeLib {
}
