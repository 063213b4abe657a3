/*
 * The result of compressing one frame: the byte size of its data and a similarity score kept as a
 * raw byte.
 */
package quicktime.std.image;

import quicktime.util.QTUtils;

public final class CompressedFrameInfo {
  private final int dataSize;
  private final byte similarity;

  CompressedFrameInfo(int dataSize, byte similarity) {
    this.dataSize = dataSize;
    this.similarity = similarity;
  }

  public int getDataSize() { return dataSize; }

  /**
   * 255 when the frame is the same as the previous one, down to 0, also for a key frame.
   */
  public int getSimilarity() { return QTUtils.UByte2Int(similarity); }
}
