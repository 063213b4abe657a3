/*
 * Runs a native image-compression sequence over frames drawn in a QDGraphics. The constructor
 * calls begin before the superclass constructor. begin starts the native sequence, hands its id to
 * CDSequence and leaves the filled ImageDescription in a per-thread slot, where the constructor
 * picks it up. Each call that reads pixels (begin, the three typed compressFrame forms,
 * getMaxCompressionSize and setPrev) holds QTNative.globalsLock while it makes src the current
 * graphics world and calls native code with src's pixmap; on the platform matched by
 * isCurrentOS(1) it then restores the saved world. Native status codes are checked after the lock
 * is released, and a nonzero code becomes a StdQTException.
 */
package quicktime.std.image;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.ColorTable;
import quicktime.qd.QDException;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.util.ByteEncodedImage;
import quicktime.util.EncodedImage;
import quicktime.util.IntEncodedImage;
import quicktime.util.RawEncodedImage;

public final class CSequence extends CDSequence implements QuickTimeLib {

  // link the native methods through JDirect where the platform requires it
  static {
    if (QTSession.isCurrentOS(2)) JDirectLinker.linkNativeMethods(CSequence.class);
  }

 // ============================================================
 // ***** JNI **************************************************
 // ============================================================

  private static native short  CompressSequenceBegin(int[] cseq, int src, int mask, byte[] srcRect,
                                                byte[] matrix, short flags, int cType,
                                                int compressor, int spatialQuality,
                                                int temporalQuality, int dataRate,
                                                int colorTable, short depth,
                                                int descOut);

  private static native short  CompressSequenceFrame(int cseq, int src, byte[] srcRect,
                                               short flags, byte[] out,
                                               int[] size, byte[] desc,
                                               int mask);

  private static native short  CompressSequenceFrame(int cseq, int src, byte[] srcRect,
                                               short flags, int[] out,
                                               int[] size, byte[] desc,
                                               int mask);

  private static native short  CompressSequenceFrame(int cseq, int src, byte[] srcRect,
                                               short flags, int out,
                                               int[] size, byte[] desc,
                                               int mask);

  private static native short  GetCSequenceMaxCompressionSize(int cseq, int src, int[] size);

  private static native short  SetCSequenceQuality(int cseq, int spatialQuality, int temporalQuality);

  private static native short  SetCSequenceKeyFrameRate(int cseq, int keyFrameRate);

  private static native short  GetCSequenceKeyFrameRate(int cseq, int[] keyFrameRate);

  private static native short  SetCSequenceFrameNumber(int cseq, int frame);

  private static native short  GetCSequenceFrameNumber(int cseq, int[] frame);

  private static native short  SetCSequencePrev(int cseq, int src, byte[] srcRect);

  private static native short  SetCSequenceDataRateParams(int cseq, byte[] p);

  private static native short  GetCSequenceDataRateParams(int cseq, byte[] p);

  private static native short  SetCSequencePreferredPacketSize(int cseq, int rate);

  private static native void SetGWorld(int a, int b);

  private static native void GetGWorld(int[] a, int[] b);

  /**
   * One-element output arrays for GetGWorld, shared by every instance; they are only touched
   * inside synchronized(QTNative.globalsLock), so one thread's save and matching restore cannot
   * interleave with another's.
   */
  private final static int[] savedPort = new int[1];
  private final static int[] savedDevice = new int[1];
  /**
   * Carries the description created in begin to the constructor. begin runs as the argument to
   * super(), before any instance field can be set; one per thread, so that sequences begun at once
   * on two threads each get their own.
   */
  private static final ThreadLocal<ImageDescription> description = new ThreadLocal<ImageDescription>();

  /**
   * Calls the full constructor with csFlags 0 and no color table.
   */
  public CSequence(QDGraphics src, QDRect srcRect, int codecType,
                   CodecComponent codec, int spatialQuality, int temporalQuality,
                   int dataRate, int depth) throws QTException {

    this(src, srcRect, 0, codecType, codec, spatialQuality, temporalQuality,
         dataRate, null, depth);
  }


  public CSequence(QDGraphics src, QDRect srcRect, int csFlags, int codecType,
                   CodecComponent codec, int spatialQuality, int temporalQuality,
                   int dataRate, ColorTable colorTable, int depth) throws QTException {

    // begin has to run as the argument to super because the superclass takes the native sequence
    // id; if the sequence cannot be started, it throws before any instance state exists.
    super(begin(src,
                srcRect,
                csFlags,
                codecType,
                codec,
                spatialQuality,
                temporalQuality,
                dataRate,
                colorTable,
                depth));
    // Reads the description that begin stored on this same thread.
    mImageDescription =description.get();
  }

  private static final int begin(QDGraphics src, QDRect srcRect, int csFlags, int codecType,
                                 CodecComponent codec, int spatialQuality, int temporalQuality,
                                 int dataRate, ColorTable colorTable, int depth) throws QTException {
    short error;
    int mask=0;
    int[] out = new int[1];
    // src is checked first because both SetGWorld and getPixMap need it; error -50 is thrown
    // before the lock is taken.
    if  (src == null) throw new QTException(-50);
    synchronized(QTNative.globalsLock) {
      // Saves the current port and device so the world can be put back after the native call on
      // the isCurrentOS(1) platform.
      if  (QTSession.isCurrentOS(1)) GetGWorld(savedPort, savedDevice);
      SetGWorld(QTObject.ID(src), 0);
      // A new ImageDescription(0) is stored before the call so that its id can be passed as the
      // output description the native begin writes into.
      description.set(new ImageDescription(0));
      error =
      CompressSequenceBegin(out,
                            QTObject.ID(src.getPixMap()),
                            mask,
                            srcRect.getRect(),
                            null, (short)csFlags,
                            codecType,
                            QTObject.ID(codec),
                            spatialQuality,
                            temporalQuality,
                            dataRate,
                            QTObject.ID(colorTable),
                            (short)depth,
                            QTObject.ID(description.get()));
      if  (QTSession.isCurrentOS(1)) SetGWorld(savedPort[0], savedDevice[0]);
    }
    // Checked after the world is restored and the lock released; on success, out[0] holds the new
    // sequence id that is handed to super.
    StdQTException.checkError(error);
    return out[0];
  }

  private void setFlushProc(Object proc, int arg) {
  }

  /**
   * Chooses the overload by the runtime class of imgDesc, testing RawEncodedImage, then
   * IntEncodedImage, then ByteEncodedImage; any other type, including null, raises error -50
   * without calling native code.
   */
  public CompressedFrameInfo compressFrame(QDGraphics src, QDRect srcRect, int codecFlags,
                                            EncodedImage imgDesc) throws StdQTException, QDException {
    if (imgDesc instanceof RawEncodedImage)
      return compressFrame(src, srcRect, codecFlags, (RawEncodedImage)imgDesc);
    else if (imgDesc instanceof IntEncodedImage)
      return compressFrame(src, srcRect, codecFlags, (IntEncodedImage)imgDesc);
    else if (imgDesc instanceof ByteEncodedImage)
      return compressFrame(src, srcRect, codecFlags, (ByteEncodedImage)imgDesc);
    else throw new StdQTException(-50);
  }

  /**
   * The compressed frame is written into imgDesc's int array. The native side reports the size in
   * imgDescSize[0] and a similarity byte, and the two are returned together in a
   * CompressedFrameInfo. srcRect must not be null, because getRect is called on it.
   */
  public CompressedFrameInfo compressFrame(QDGraphics src, QDRect srcRect, int codecFlags, IntEncodedImage imgDesc) throws StdQTException {
    int[] imgDescSize = new int[1];
    byte[] similarity = new byte[1];
    short error;
    int mask=0;
    if (src == null) throw new StdQTException(-50);
    synchronized(QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1)) GetGWorld(savedPort, savedDevice);
      SetGWorld(QTObject.ID(src), 0);
      error =
      CompressSequenceFrame(_ID(),
                            QTObject.ID(src.getPixMap()),
                            srcRect.getRect(), (short)codecFlags,
                            imgDesc.getInts(),
                            imgDescSize,
                            similarity,
                            mask);
      if (QTSession.isCurrentOS(1)) SetGWorld(savedPort[0], savedDevice[0]);
    }
    StdQTException.checkError(error);
    return new CompressedFrameInfo(imgDescSize[0], similarity[0]);
  }

  /**
   * Same steps as the int form, except that the output buffer is imgDesc's byte array.
   */
  public CompressedFrameInfo compressFrame(QDGraphics src, QDRect srcRect, int codecFlags, ByteEncodedImage imgDesc) throws StdQTException {
    int[] imgDescSize = new int[1];
    byte[] similarity = new byte[1];
    short error;
    int mask=0;
    if (src == null) throw new StdQTException(-50);
    synchronized(QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1)) GetGWorld(savedPort, savedDevice);
      SetGWorld(QTObject.ID(src), 0);
      error =
      CompressSequenceFrame(_ID(),
                            QTObject.ID(src.getPixMap()),
                            srcRect.getRect(), (short)codecFlags,
                            imgDesc.getBytes(),
                            imgDescSize,
                            similarity,
                            mask);
      if (QTSession.isCurrentOS(1)) SetGWorld(savedPort[0], savedDevice[0]);
    }
    StdQTException.checkError(error);
    return new CompressedFrameInfo(imgDescSize[0], similarity[0]);
  }

  /**
   * Unlike the array forms, this passes imgDesc's native id, so the compressed data goes to the
   * memory that object refers to.
   */
  public CompressedFrameInfo compressFrame(QDGraphics src, QDRect srcRect, int codecFlags, RawEncodedImage imgDesc) throws StdQTException {
    int[] imgDescSize = new int[1];
    byte[] similarity = new byte[1];
    short error;
    int mask=0;
    if (src == null) throw new StdQTException(-50);
    synchronized(QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1)) GetGWorld(savedPort, savedDevice);
      SetGWorld(QTObject.ID(src), 0);
      error =
      CompressSequenceFrame(_ID(),
                            QTObject.ID(src.getPixMap()),
                            srcRect.getRect(),
                            (short)codecFlags,
                            QTObject.ID(imgDesc),
                            imgDescSize,
                            similarity,
                            mask);
      if (QTSession.isCurrentOS(1)) SetGWorld(savedPort[0], savedDevice[0]);
    }
    StdQTException.checkError(error);
    return new CompressedFrameInfo(imgDescSize[0], similarity[0]);
  }

  /**
   * Asks the sequence for the largest compressed size of a frame from src's pixmap, switching the
   * world the same way compressFrame does.
   */
  public int getMaxCompressionSize(QDGraphics src) throws StdQTException {
    int[] maxSize = new int[1];
    short error;
    if (src == null) throw new StdQTException(-50);
    synchronized(QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1)) GetGWorld(savedPort, savedDevice);
      SetGWorld(QTObject.ID(src), 0);
      error = GetCSequenceMaxCompressionSize(_ID(), QTObject.ID(src.getPixMap()), maxSize);
      if (QTSession.isCurrentOS(1)) SetGWorld(savedPort[0], savedDevice[0]);
    }
    StdQTException.checkError(error);
    return maxSize[0];
  }

  /**
   * Both qualities are passed through as given, with no range check on this side.
   */
  public void setQuality(int spatialQuality, int temporalQuality) throws StdQTException {
    StdQTException.checkError(SetCSequenceQuality(_ID(), spatialQuality, temporalQuality));
  }

  public void setKeyFrameRate(int keyFrameRate) throws StdQTException {
    StdQTException.checkError(SetCSequenceKeyFrameRate(_ID(), keyFrameRate));
  }

  /**
   * The native getter fills a one-element array, and the value is returned only after checkError
   * finds no error.
   */
  public int getKeyFrameRate() throws StdQTException {
    int[] keyFrameRate = new int[1];
    StdQTException.checkError(GetCSequenceKeyFrameRate(_ID(), keyFrameRate));
    return keyFrameRate[0];
  }

  public void setFrameNumber(int frame) throws StdQTException {
    StdQTException.checkError(SetCSequenceFrameNumber(_ID(), frame));
  }

  public int getFrameNumber() throws StdQTException {
    int[] frameNumber = new int[1];
    StdQTException.checkError(GetCSequenceFrameNumber(_ID(), frameNumber));
    return frameNumber[0];
  }

  /**
   * srcRect may be null here; in that case null is passed in place of the rectangle bytes.
   */
  public void setPrev(QDGraphics src, QDRect srcRect) throws StdQTException {
    short error;
    if (src == null) throw new StdQTException(-50);
    synchronized(QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1)) GetGWorld(savedPort, savedDevice);
      SetGWorld(QTObject.ID(src), 0);
      error = SetCSequencePrev(_ID(), QTObject.ID(src.getPixMap()), srcRect!=null?srcRect.getRect():null);
      if (QTSession.isCurrentOS(1)) SetGWorld(savedPort[0], savedDevice[0]);
    }
    StdQTException.checkError(error);
  }

  /**
   * Builds the graphics object from this sequence through QDGraphics.fromCSequence.
   */
  public QDGraphics prevBuffer() throws StdQTException { return QDGraphics.fromCSequence(this); }

  public void setDataRateParams(DataRateParams p) throws StdQTException {
    StdQTException.checkError(SetCSequenceDataRateParams(_ID(), p.getBytes()));
  }

  /**
   * A fresh DataRateParams is passed by its byte array, which the native call fills in place
   * before the object is returned.
   */
  public DataRateParams getDataRateParams() throws StdQTException {
    DataRateParams p = new DataRateParams();
    StdQTException.checkError(GetCSequenceDataRateParams(_ID(), p.getBytes()));
    return p;
  }

  public void setPreferredPacketSize(int p) throws StdQTException {
    StdQTException.checkError(SetCSequencePreferredPacketSize(_ID(), p));
  }

}
