/*
 * A component identifier whose only constructor is private, so instances come only from this
 * class.
 */
package quicktime.std.image;

import quicktime.std.comp.ComponentIdentifier;

/**
 * A compressor or decompressor; null asks for any that handles the codec type.
 */
public final class CodecComponent extends ComponentIdentifier {
  private CodecComponent(int id, Object owner) { super(id, owner); }
}
