/*
 * JUnit tests for CSequence compression with the raw codec over a 4 by 2 source that has red at
 * 0,0 and blue at 3,1. Frames are compressed into three kinds of EncodedImage output. The tests
 * check the sequence's description, similarity ratings, key frames, settings and previous-frame
 * buffer. One test begins sequences on four threads at once to show that each gets a description
 * of its own width.
 */
package quicktime.std.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.qd.QDColor;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.util.ByteEncodedImage;
import quicktime.util.EncodedImage;
import quicktime.util.IntEncodedImage;
import quicktime.util.RawEncodedImage;

public class CompressTest {
  static final int RAW = 0x72617720;
  /**
   * x 0, y 0, width 4, height 2: 8 pixels, or 32 bytes at 32 bits each.
   */
  static final QDRect RECT = new QDRect(0, 0, 4, 2);
  static final QDColor RED = new QDColor(1, 0, 0);
  QDGraphics src;
  CSequence seq;

  @Before
  public void begin() throws Exception {
    src = new QDGraphics(RECT);
    src.setCPixel(0, 0, RED);
    src.setCPixel(3, 1, new QDColor(0, 0, 1));
    seq = new CSequence(src, RECT, RAW, null, 512, 256, 0, 32);
  }

  @Test
  public void beginFillsTheDescription() throws Exception {
    for (CSequence s : new CSequence[] {seq, new CSequence(src, RECT, 0, RAW, null, 512, 256, 0, null, 32)}) {
      ImageDescription d = s.getDescription();
      // The description holds the codec type at byte 4, and the width and height as shorts at
      // bytes 32 and 34.
      assertEquals(RAW, d.getIntAt(4));
      assertEquals(4, d.getShortAt(32));
      assertEquals(2, d.getShortAt(34));
    }
  }

  @Test
  public void sequencesBegunOnSeveralThreadsAtOnceGetTheirOwnDescriptions() throws Exception {
    final AtomicInteger wrong = new AtomicInteger();
    Thread[] threads = new Thread[4];
    for (int t = 0; t < threads.length; t++) {
      final int width = t + 1;
      final QDRect rect = new QDRect(0, 0, width, 1);
      final QDGraphics g = new QDGraphics(rect);
      // Each thread uses a different width, so a description shared between threads would show up
      // as a wrong width at byte 32.
      threads[t] = new Thread(() -> {
        try {
          for (int i = 0; i < 10000; i++)
            if (new CSequence(g, rect, RAW, null, 512, 256, 0, 32).getDescription().getShortAt(32) != width)
              wrong.incrementAndGet();
        } catch (QTException e) {
          // An exception counts as wrong too, because a failed assertion on another thread would
          // not fail the test.
          wrong.incrementAndGet();
        }
      });
      threads[t].start();
    }
    // Joining every thread first makes sure all 4×10000 sequences are counted before the check.
    for (Thread t : threads) t.join();
    assertEquals(0, wrong.get());
  }

  @Test
  public void beginFailsWithoutSourceOrCodec() throws Exception {
    try {
      new CSequence(null, RECT, RAW, null, 512, 256, 0, 32);
      fail();
    } catch (QTException e) {
      assertEquals(-50, e.errorCode());
    }
    try {
      // An unsupported codec fails with error -8961 rather than -50.
      new CSequence(src, RECT, 0x6a706567, null, 512, 256, 0, 32); // 'jpeg'
      fail();
    } catch (QTException e) {
      assertEquals(-8961, e.errorCode());
    }
  }

  @Test
  public void eachKindOfOutputHoldsTheSourcePixels() throws Exception {
    ByteEncodedImage bytes = new ByteEncodedImage(32);
    CompressedFrameInfo info = seq.compressFrame(src, RECT, 0, bytes);
    assertEquals(32, info.getDataSize());
    byte[] b = bytes.getBytes();
    // Four bytes per pixel: the first four are the red pixel and the last four the blue one, where
    // -1 is 0xFF as a signed byte.
    assertArrayEquals(new byte[] {0, 0, -1, -1}, new byte[] {b[0], b[1], b[2], b[3]});
    assertArrayEquals(new byte[] {-1, 0, 0, -1}, new byte[] {b[28], b[29], b[30], b[31]});
    // The first pixel as a native int, to compare against the first 4 bytes of the other two
    // outputs.
    int first = ByteBuffer.wrap(b).order(ByteOrder.nativeOrder()).getInt(0);

    IntEncodedImage ints = new IntEncodedImage(32);
    assertEquals(32, seq.compressFrame(src, RECT, 0, ints).getDataSize());
    assertEquals(first, ints.getInts()[0]);

    RawEncodedImage raw = new RawEncodedImage(32, true);
    // A cleared native block also works as output, and its first int matches the byte output's.
    assertEquals(32, seq.compressFrame(src, RECT, 0, (EncodedImage) raw).getDataSize());
    assertEquals(first, raw.getIntAt(0));
  }

  @Test
  public void otherOutputsAreParamErr() throws Exception {
    // null, an anonymous EncodedImage of no known kind, and a 31-byte buffer one short of the 32
    // needed all fail with -50.
    for (EncodedImage bad : new EncodedImage[] {null, new EncodedImage() {}, new ByteEncodedImage(31)}) {
      try {
        seq.compressFrame(src, RECT, 0, bad);
        fail();
      } catch (QTException e) {
        assertEquals(-50, e.errorCode());
      }
    }
  }

  @Test
  public void similarityComparesWithThePreviousFrame() throws Exception {
    IntEncodedImage out = new IntEncodedImage(32);
    // A rating of 0 marks a key frame or a changed frame, and 255 a frame identical to the
    // previous one.
    assertEquals("a first frame is a key frame", 0, seq.compressFrame(src, RECT, 0, out).getSimilarity());
    assertEquals(255, seq.compressFrame(src, RECT, 0, out).getSimilarity());
    src.setCPixel(1, 1, RED);
    assertEquals(0, seq.compressFrame(src, RECT, 0, out).getSimilarity());
    // Frame numbers start at 0 and each compression adds one; after three frames the number is 3,
    // that frame rates 255, and the next, number 4, is a multiple of the rate and is forced key.
    seq.setKeyFrameRate(4);
    assertEquals(4, seq.getKeyFrameRate());
    assertEquals(3, seq.getFrameNumber());
    assertEquals(255, seq.compressFrame(src, RECT, 0, out).getSimilarity());
    assertEquals("frame 4 is a key frame", 0, seq.compressFrame(src, RECT, 0, out).getSimilarity());
    // Setting the number to 9 and compressing once gives 10.
    seq.setFrameNumber(9);
    seq.compressFrame(src, RECT, 0, out);
    assertEquals(10, seq.getFrameNumber());
  }

  @Test
  public void settingsAreKept() throws Exception {
    seq.setQuality(100, 200);
    assertEquals(100, seq.getDescription().getIntAt(28));
    assertEquals(200, seq.getDescription().getIntAt(24));
    DataRateParams p = new DataRateParams();
    p.setIntAt(0, 5000);
    p.setIntAt(20, 7);
    seq.setDataRateParams(p);
    assertArrayEquals(p.getBytes(), seq.getDataRateParams().getBytes());
    seq.setPreferredPacketSize(1500);
    assertEquals(32, seq.getMaxCompressionSize(src));
  }

  @Test
  public void previousFrameBufferHoldsWhatWasSet() throws Exception {
    QDGraphics other = new QDGraphics(new QDRect(0, 0, 8, 8));
    other.setCPixel(5, 6, RED);
    // Copies the 4 by 2 area at 4,6 of other into the previous buffer, so the red pixel at 5,6
    // lands at 1,0.
    seq.setPrev(other, new QDRect(4, 6, 4, 2));
    QDGraphics prev = seq.prevBuffer();
    // prevBuffer and fromCSequence give the same port.
    assertEquals(QTObject.ID(prev), QTObject.ID(QDGraphics.fromCSequence(seq)));
    assertEquals(1, prev.getCPixel(1, 0).getRed(), 0);
    assertEquals(0, prev.getCPixel(0, 0).getRed(), 0);

    // A null rect copies src with red at 0,0, and the next frame, equal to that buffer, rates 255.
    seq.setPrev(src, null);
    assertEquals(1, prev.getCPixel(0, 0).getRed(), 0);
    assertEquals("not a key frame once a previous one is set", 255,
                 seq.compressFrame(src, RECT, 0, new IntEncodedImage(32)).getSimilarity());
  }

  @Test
  public void decompressionHasImageAndScreenBuffersOfTheDescriptionsSize() throws Exception {
    // A decompression sequence built from seq's description has offscreen image and screen buffers
    // that are the same size as RECT.
    DSequence ds = new DSequence(seq.getDescription(), src);
    for (QDGraphics buffer : new QDGraphics[] {QDGraphics.fromDSequenceImage(ds), QDGraphics.fromDSequenceScreen(ds)}) {
      assertTrue(buffer.isOffscreen());
      assertEquals(RECT.toString(), buffer.getPortRect().toString());
    }
  }
}
