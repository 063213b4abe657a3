/*
 * Allocates 24 zeroed bytes, 4 for each of the six fields.
 */
package quicktime.std.image;

import quicktime.util.QTByteObject;

/**
 * Six 32-bit fields: data rate, data overrun, frame duration, key frame rate, and the minimum
 * spatial and temporal qualities.
 */
public final class DataRateParams extends QTByteObject {
  public DataRateParams() { super(4 * 6); }
}
