package quicktime.util;

/**
 * Compressed image data, held in a Java array or in native memory.
 */
public interface EncodedImage {
}
