/*
 * Wraps a native QuickDraw graphics-world pointer in a QTPointerRef and routes drawing, clipping,
 * color and text calls to it through native methods. Instances come either from static factories
 * that ask another QuickTime object (importer, exporter, movie, controller, grabber, compression
 * or decompression sequence, native window) for its existing world, or from constructors that
 * allocate a new world through one of three allocate helpers. Each port-level operation follows
 * one order under QTNative.globalsLock: when isCurrentOS(1) holds, save the current world into the
 * shared static savedPort and savedDevice arrays, make this world current with SetGWorld, run the
 * native call, then restore the saved world. Getters for the text settings, the port rectangle and
 * the offscreen flag instead read fixed offsets of the native structure directly, without
 * switching ports or taking the lock.
 */
package quicktime.qd;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.image.CSequence;
import quicktime.std.image.DSequence;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.image.GraphicsImporter;
import quicktime.std.image.ImageDescription;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.qtcomponents.ImageCompressionDialog;
import quicktime.std.sg.SequenceGrabber;
import quicktime.util.QTPointerRef;
import quicktime.util.QTUtils;

/**
    The QDGraphics class maps onto QuickTime's GWorldPtr structure.  The 
    toolbox provides different ways of creating QDGraphics - that is, creating
    a valid GWorldPtr.  We capture those toolbox creation functions with 
    various QDGraphics constructors.  We also provide static methods that help
    sort through the various complexities of getting QDGraphics from and/or 
    talking to native graphics classes.  In addition, we provide a number of 
    static methods that retrieve a QDGraphics instance from other classes such 
    as Movie, SequenceGrabber and {C,D}Sequence.
<p>
    Once created, QDGraphics support a number of graphics
    functions.  We provide basic drawing primitives and text drawing calls.
*/
public final class QDGraphics extends QTPointerRef implements QuickTimeLib {
  /**
   * Passed to QTPointerRef as the size of the wrapped native block; every offset this class reads
   * (6, 16 to 23, 24, 28, 68, 70, 72, 74) lies inside it.
   */
  public static final int kNativeSize = 108;
  /**
   * Returned by each from... factory except the two fromNativeGraphics overloads whenever the
   * native call succeeds but reports a zero world; it is a plain mutable public static, so callers
   * get whatever was last assigned to it.
   */
  public static QDGraphics scratch;
  public static QDGraphics validScratch;
  /**
   * Default pixel format for the QDRect-only constructor: 32 when isCurrentOS(1) holds, the other
   * constant otherwise.
   */
  public static final int kDefaultPixelFormat = QTSession.isCurrentOS(1) ? 32 : 1111970369;
  /**
   * Save slots for the caller's current world and device, shared by all instances; every write to
   * them happens while QTNative.globalsLock is held, which is what makes a single static pair
   * workable.
   */
  private static final int[] savedPort = new int[1];
  private static final int[] savedDevice = new int[1];
  /**
   * Number of shorts in the buffer that GetFontInfo fills and StdTxMeas then reads in
   * measureScaledText.
   */
  private static final int kFontInfoSz = 4;

  static { // link native
    // Native methods are bound through JDirectLinker only when isCurrentOS(2) holds; on other
    // systems this initializer links nothing.
    if (QTSession.isCurrentOS(2))
      JDirectLinker.linkNativeMethods(QDGraphics.class);
  }

  
  /**
  * Create a QDGraphics off a GraphicsExporter.
  */
  public static QDGraphics fromGraphicsExporter(GraphicsExporter ge) throws StdQTException {
    // The one-element array is an out-parameter the native call fills with the world pointer; the
    // same pattern recurs in each factory below.
    int[] gw = new int[1];
    StdQTException.checkError(GraphicsExportGetInputGWorld(QTObject.ID(ge),gw));
    // A zero pointer after a successful status yields the shared scratch instance rather than a
    // wrapper around address zero.
    if (gw[0] == 0) {
      return scratch;
    }
    // The exporter becomes the owner passed to QTPointerRef.
    return new QDGraphics(gw[0], ge);
  }
  
  
  /**
  * Create a QDGraphics off the current port.
  */
  public static QDGraphics getPort() {
    int[] p = new int[1];
    // GetPort reads process-wide state, and the drawing methods switch that state temporarily
    // while they hold this lock; taking the lock here keeps a reader from seeing another thread's
    // temporarily current world.
    synchronized (QTNative.globalsLock) {
      GetPort(p);
    }
    // Unlike the allocate-based constructors, which pass a null owner, this passes a fresh Object.
    return new QDGraphics(p[0], new Object());
  }

  /**
  * Return the pixel depth of the given pixel type.
  */
  public static int getPixelSize(int pixelType) throws StdQTException{
    // The native result is a short, widened here to int.
    return QTGetPixelSize(pixelType);
  }
    
  /**
  * Create a QDGraphics off a GraphicsImporter.
  */
  public static QDGraphics fromGraphicsImporter(GraphicsImporter gi) throws StdQTException {
    int[] gw = new int[1];
    int[] pd = new int[1];
    // The device handle written into pd is discarded; only the world pointer is used.
    StdQTException.checkError(GraphicsImportGetGWorld(QTObject.ID(gi),gw,pd));
    if (gw[0] == 0) {
      return scratch;
    }
    return new QDGraphics(gw[0], gi);
  }
  
  /**
  * Create a QDGraphics off a Movie.
  */
  public static QDGraphics fromMovie(Movie m) throws StdQTException {
    int[] gw = new int[1];
    // The device out-parameter is passed as null, and since this native returns no status, failure
    // is detected by asking GetMoviesError right after the call.
    GetMovieGWorld(QTObject.ID(m),gw,null);
    StdQTException.checkError(GetMoviesError());
    if (gw[0] == 0) {
      return scratch;
    }
    return new QDGraphics(gw[0], m);
  }


  /**
  * Create a QDGraphics off a MovieController.
  */
  public static QDGraphics fromMovieController(MovieController mc) throws StdQTException {
    // The port comes back as the return value rather than through an array, so errors are read
    // from GetMoviesError, as in fromMovie.
    int port = MCGetControllerPort(QTObject.ID(mc));
    StdQTException.checkError(GetMoviesError());

    if (port == 0) {
      return scratch;
    }
    return new QDGraphics(port, mc);
  }

    
  /**
  * Create a QDGraphics off a SequenceGrabber.
  */
  public static QDGraphics fromSequenceGrabber(SequenceGrabber sg) throws StdQTException {
    int[] gw = new int[1];

    int[] pd = new int[1];

    // As with the importer, the device handle in pd is ignored.
    StdQTException.checkError(SGGetGWorld(QTObject.ID(sg),gw,pd));
    if (gw[0] == 0) {
      return scratch;
    }
    return new QDGraphics(gw[0], sg);
  }
    
  
  /**
  * Create a QDGraphics off a CSequence.
  */
  public static QDGraphics fromCSequence(CSequence cs) throws StdQTException {
    int[] gw = new int[1];
    // Wraps the world GetCSequencePrevBuffer reports, with the CSequence as owner.
    StdQTException.checkError(GetCSequencePrevBuffer(QTObject.ID(cs),gw));
    if (gw[0] == 0) {
      return scratch;
    }
    return new QDGraphics(gw[0], cs);
  }
  
  
  /**
  * Create a QDGraphics off a DSequence.
  */
  public static QDGraphics fromDSequenceImage(DSequence ds) throws StdQTException {
    int[] gw = new int[1];
    // The image and screen variants differ only in which native buffer query they make; both make
    // the DSequence the owner.
    StdQTException.checkError(GetDSequenceImageBuffer(QTObject.ID(ds),gw));
    if (gw[0] == 0) {
      return scratch;
    }
    return new QDGraphics(gw[0], ds);
  }


  /**
  * Create a QDGraphics off a DSequence.
  */
  public static QDGraphics fromDSequenceScreen(DSequence ds) throws StdQTException {
    int[] gw = new int[1];
    StdQTException.checkError(GetDSequenceScreenBuffer(QTObject.ID(ds),gw));
    if (gw[0] == 0) {
      return scratch;
    }
    return new QDGraphics(gw[0], ds);
  }

  
  /**
  * Create a QDGraphics off a WinNativeGraphics.
  */
  public static QDGraphics fromNativeGraphics(WinNativeGraphics win)
                                                 throws NativeGraphicsException {
    // A zero window handle is rejected before any native call, and a zero port for a nonzero
    // handle is rejected too, so this overload throws instead of falling back to scratch.
    if (win.hWnd == 0)     throw new NativeGraphicsException("invalid HWnd");
    int port = GetNativeWindowPort(win.hWnd);
    if (port == 0)     throw new NativeGraphicsException("invalid Port");
    return new QDGraphics(port, win);
  }
  
  
  /**
  * Create a QDGraphics off a MacNativeGraphics.
  */
  public static QDGraphics fromNativeGraphics(MacNativeGraphics mng)
                                                 throws NativeGraphicsException {
    // Runs entirely under the global lock because it may save and restore the current world
    // through the shared static slots.
    synchronized (QTNative.globalsLock) {
    
      try {
        // On isCurrentOS(1) the current world is saved before asking the native drawing surface
        // for its port and restored right after, so the caller's current world is left as it was.
        if (QTSession.isCurrentOS(1))
          GetGWorld(savedPort, savedDevice);
          
        // The surface info is locked before the port is read and unlocked in the finally block,
        // which runs on the zero-port throw as well as on success.
        mng.dsi.lock();
        int port = mng.nd.getPort();
        if (QTSession.isCurrentOS(1))
          SetGWorld(savedPort[0], savedDevice[0]);

         // The zero check comes after the restore, so when it throws the saved world has already
         // been reinstated.
         if (port == 0)
          throw new NativeGraphicsException("invalid Port");
        return new QDGraphics(port, mng);
      } finally {
        mng.dsi.unlock();
      }
    }
  }

  
  /**
   * Used by the public constructors with a freshly allocated world and a null owner; offscreen
   * worlds have their pixel map locked at once so the pixel image stays in place while the wrapper
   * draws into it or reads it.
   */
  private QDGraphics(int ptr) throws QTException {
    super(ptr, kNativeSize, null);
    if (isOffscreen())
      LockPixels(GetGWorldPixMap(_ID()));
  }

  /**
   * Same pixel locking for worlds belonging to another object; this variant declares no checked
   * exception, which getPort relies on since it declares none itself.
   */
  private QDGraphics(int ptr, Object owner) {
    super(ptr, kNativeSize, owner);
    if (isOffscreen()) {
      LockPixels(GetGWorldPixMap(_ID()));
    }
  }


  /**
    Create an instance of QDGraphics based on a ImageCompressionDialog.
  */
  public QDGraphics(ImageCompressionDialog dialog, QDRect rect,
                                                   int depth)
                                                   throws QTException {
    // SCNewGWorld allocates the world through allocate before the wrapper exists; the depth and
    // optional bounds go straight to it.
    this(allocate(dialog, rect, depth));
  }


  /**
    Create an instance of QDGraphics based on a ImageDescription.
  */
  public QDGraphics(ImageDescription description, int flags) throws QTException {
    // The flags pass unchanged to NewImageGWorld, which sizes the world from the image
    // description.
    this(allocate(description,flags));
  }


  /**
   * Uses the platform default pixel format and flags 4096, the same flags the depth-only
   * constructor uses.
   */
  public QDGraphics(QDRect bounds) throws QTException {
    this(kDefaultPixelFormat, bounds, null, null, 4096);
  }


  public QDGraphics(int depth, QDRect bounds) throws QTException {
    this(depth, bounds, null, null, 4096);
  }


  /**
   * Only the flags differ from the two-argument form; color table and device stay null.
   */
  public QDGraphics(int depth, QDRect bounds, int flags) throws QTException {
    this(depth, bounds, null, null, flags);
  }


  /**
    Create an instance of QDGraphics based on a color table and depth.
  */
  public QDGraphics(int depth, QDRect bounds, ColorTable ctab,
                 GDevice gdev, int flags) throws QTException {
    // All public world-allocating constructors that take a depth and bounds funnel into this one,
    // so the allocation status is checked in one place.
    this(allocate(depth, bounds, ctab, gdev, flags));
  }

  /**
   * Unlike the dialog variant, bounds must not be null here because getRect is called on it
   * directly; ctab and gdev go through QTObject.ID, and the constructors above pass null for both.
   */
  private static int allocate(int depth, QDRect bounds, ColorTable ctab,
                           GDevice gdev, int flags) throws QDException {
    int[] ptr = new int[1];
    // A failing status from QTNewGWorld becomes a QDException before the pointer is returned, so
    // no wrapper is built around a failed allocation.
    QDException.checkError(QTNewGWorld(ptr, depth, bounds.getRect(),
                                              QTObject.ID(ctab),
                                              QTObject.ID(gdev),flags));
    return ptr[0];
  }
  
  private static int allocate(ImageCompressionDialog dialog, QDRect bounds,
                              int depth) throws QTException {
    int[] ptr = new int [1];
    // A null bounds is allowed here and sent to the native call as a null array.
    StdQTException.checkError(SCNewGWorld(QTObject.ID(dialog), ptr, 
                                           bounds != null ? bounds.getRect() : null, depth));
    if (ptr[0] == 0) {
      // no GWorld was returned: report a parameter error
      throw new StdQTException(-50);
    }
    return ptr[0];
  }
  
  private static int allocate(ImageDescription d, int flags) throws QTException {
    int[] ret = new int[1];
    // Returns whatever pointer NewImageGWorld wrote once its status has passed the check.
    StdQTException.checkError(NewImageGWorld(ret, QTObject.ID(d), flags));
    return ret[0];
  }

  
  /**
    Provide a graphics-context for drawing.  Any of QuickTime's drawing methods
    perform their drawing calls within the current port (GWorld) of the
    programs execution.  If the developer wishes to set QuickTime up to draw
    in it's own graphics context, the QDGraphics object can be made the port
    and drawn to with QuickTime drawing calls.
    @param d An object which implements the QDDrawer interface.
  */
  public void beginDraw(QDDrawer d) throws QTException {
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort,savedDevice);
        
      // SetGWorld with device 0 makes this world current; where isCurrentOS(1) is false nothing is
      // saved, so this world stays current after beginDraw returns.
      SetGWorld(_ID(),0);
      // The drawer runs while globalsLock is held, so every other thread that draws through any
      // QDGraphics waits until draw returns; the caller's GWorld comes back even if it throws.
      try {
        d.draw(this);
      } finally {
        if (QTSession.isCurrentOS(1))
          SetGWorld(savedPort[0],savedDevice[0]);
      }
    }
  }

  /**
    Returns true if the port flags mark this QDGraphics as an offscreen GWorld.
  */
  public boolean isOffscreen() {
    // The port-flag word at offset 6 must have all three mask bits set: both top bits and bit 0
    // are required, and any one of them clear means not offscreen.
    short flags = getShortFromPointer(_ID(), 6);
    // For example 0xC005 passes because 0xC005 & 0xC001 equals 0xC001, while 0x4001 fails because
    // the top bit is clear.
    if ((flags & 0xc001) != 0xc001) return false;
    return true;
  }

  
  /**
    Returns the QDGraphics PixMap.
  */
  public PixMap getPixMap() {
    return PixMap.fromQDGraphics(this);
  }


  public QDRect getPortRect() { 
    // The port rectangle occupies eight bytes at offset 16 of the native structure, decoded by
    // QDRect.fromArray; clipRect() passes the address of the same bytes.
    byte[] buf = new byte[8];
    getBytesAt(16,8,buf,0);
    return QDRect.fromArray(buf, 8);
  }

  /**
    Return a thumbnail image of the QDGraphics that is suitable for placing in a Movie.
  */
  public Pict makeThumbnail(QDRect bounds, int theColor) throws QTException {
    return Pict.thumbnailFromQDGraphics(this,bounds,theColor);
  }

  
  /**
    Return the bounds of the graphics port rect.
    @return A QDRect specifying the bounds of the graphics port rect.
  */
  public QDRect getBounds() { 
    // No separate bounds field is read; the port rectangle is returned.
    return getPortRect();
  }


  public Region getVisClipRgn() throws QTException {
    // The words at offsets 28 and 24 are used as region handles and intersected into a new Region,
    // so the result is a fresh object and neither port region changes; no lock or port switch is
    // taken.
    int clipRgn = getIntFromPointer(_ID(), 28);
    int visRgn  = getIntFromPointer(_ID(), 24);
    Region and = new Region();
      
    SectRgn(clipRgn, visRgn, QTObject.ID(and));
    return and;
  }
    
  
  public Region getClip() throws QTException {
    // GetClip fills an existing region, so the result Region has to exist before the native call.
    Region r = new Region();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort,savedDevice);
        
      SetGWorld(_ID(), 0);
      // GetClip acts on whichever world is current, which is why this world is made current first;
      // the same reason applies to every port-level method below.
      GetClip(QTObject.ID(r));
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
    return r;
  }
    
  
  public void setClip(Region clipRgn){ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort,savedDevice);
        
      SetGWorld(_ID(), 0);
      // The port takes its clip from clipRgn; this wrapper keeps no reference to the Java Region.
      SetClip(QTObject.ID(clipRgn));
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }

  
  
  public void clipRect(){
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort,savedDevice);
        
      SetGWorld(_ID(), 0);
      // Passes the address of the port rectangle inside native memory (offset 16, as read by
      // getPortRect) instead of a Java-built array, so the clip becomes the full port rectangle.
      ClipRect(_ID()+16); // use internal portRect
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
    
  public void clipRect(QDRect bounds){ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort,savedDevice);
        
      SetGWorld(_ID(), 0);
      // bounds must be non-null here; unlike the shape-drawing methods there is no fallback to the
      // port rectangle.
      ClipRect(bounds.getRect());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public QDColor getBackColor(){
    // Six bytes receive the color, three 16-bit components, decoded by QDColor.fromArray after the
    // lock is released.
    byte[] buf = new byte[6];
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      GetBackColor(buf);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }       
    return QDColor.fromArray(buf, 6);
  }
  
  
  public void setBackColor( QDColor backColor){
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // The color is converted to its native byte form first; it stays set on this world for later
      // calls, not only for this one.
      RGBBackColor(backColor.getRGBColor());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void frameArc(QDRect bounds, int startAngle, int arcAngle)
                                                   throws QDException{ 
    // A null bounds means the whole port rectangle, read before taking the lock since it is a
    // plain memory read; the angles are cast to short, so 40000 wraps to -25536.
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      FrameArc(bounds.getRect(), (short)startAngle, (short)arcAngle);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    

  public void paintArc(QDRect bounds, int startAngle, int arcAngle)
                                                   throws QDException{ 
    // Same null fallback and 16-bit angle truncation as frameArc; only the native fill call
    // differs.
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      PaintArc(bounds.getRect(), (short)startAngle, (short)arcAngle);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void eraseArc(QDRect bounds, int startAngle, int arcAngle)
                                                   throws QDException{ 
    // Erasing uses this world's background color, so setBackColor beforehand controls what the arc
    // is erased to.
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      EraseArc(bounds.getRect(), (short)startAngle, (short)arcAngle);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void invertArc(QDRect bounds, int startAngle, int arcAngle)
                                                   throws QDException{ 
    // Inverting twice over the same arc restores the original pixels, since inversion is its own
    // inverse.
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      InvertArc(bounds.getRect(), (short)startAngle, (short)arcAngle);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }

    
  public void frameRoundRect(QDRect bounds, int ovalWidth, int ovalHeight)
                                                   throws QDException{ 
    // Oval width and height are truncated to 16 bits like the arc angles; 70000 becomes 4464.
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      FrameRoundRect(bounds.getRect(), (short)ovalWidth, (short)ovalHeight);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    

  public void paintRoundRect(QDRect bounds, int ovalWidth, int ovalHeight)
                                                   throws QDException{ 
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      PaintRoundRect(bounds.getRect(), (short)ovalWidth, (short)ovalHeight);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void eraseRoundRect(QDRect bounds, int ovalWidth, int ovalHeight)
                                                   throws QDException{ 
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      EraseRoundRect(bounds.getRect(), (short)ovalWidth, (short)ovalHeight);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void invertRoundRect(QDRect bounds, int ovalWidth, int ovalHeight)
                                                   throws QDException{ 
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      InvertRoundRect(bounds.getRect(), (short)ovalWidth, (short)ovalHeight);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    

  public void frameOval(QDRect bounds) throws QDException{ 
    // The oval is inscribed in bounds; passing null inscribes it in the full port rectangle.
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      FrameOval(bounds.getRect());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    

  public void paintOval(QDRect bounds) throws QDException{ 
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      PaintOval(bounds.getRect());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void eraseOval(QDRect bounds) throws QDException{ 
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      EraseOval(bounds.getRect());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void invertOval(QDRect bounds) throws QDException{ 
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      InvertOval(bounds.getRect());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    

  public void framePoly(Polygon poly) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // Polygons have no null fallback; the Polygon's ID is passed straight through.
      FramePoly(QTObject.ID(poly));
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    

  public void paintPoly(Polygon poly) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      PaintPoly(QTObject.ID(poly));
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void erasePoly(Polygon poly) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      ErasePoly(QTObject.ID(poly));
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void invertPoly(Polygon poly) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      InvertPoly(QTObject.ID(poly));
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    

  public void frameRect(QDRect bounds)
                           throws QDException { 
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      
      // Like lineTo, paintRgn, frameRgn and drawText, this chooses the plain native when
      // isCurrentOS(1) holds and the Mac-prefixed one otherwise.
      if (QTSession.isCurrentOS(1))
        FrameRect(bounds.getRect());
      else
        MacFrameRect(bounds.getRect());
        
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }

  
  public void eraseRect(QDRect bounds)
                           throws QDException{ 
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      EraseRect(bounds.getRect());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void eraseRgn(Region rgn) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // Regions have no null fallback; the Region's ID is passed as is.
      EraseRgn(QTObject.ID(rgn));
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }

    
  public QDColor getCPixel( int h, int v)  throws QDException{
    byte[] buf = new byte[6];
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // h and v are truncated to short, and the six-byte buffer receives the pixel's RGB color,
      // decoded after the lock is released.
      GetCPixel((short)h, (short)v, buf);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
    return QDColor.fromArray(buf, 6);
  }
  
  
  public void setCPixel( int h, int v, QDColor cPix) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // The color's native bytes are built from cPix before the call; coordinates are truncated to
      // 16 bits as in getCPixel.
      SetCPixel((short)h, (short)v, cPix.getRGBColor());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
   
  
  public void penSize( int w, int h) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // Pen size changes on whichever world is current, so it persists on this world for later
      // frame and line calls.
      PenSize((short)w,(short)h);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
  
  
  public void penNormal() throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // Resets the pen of this world, not the caller's, because this world was just made current.
      PenNormal();
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
 
 
  public QDColor getForeColor() {
    byte[] buf = new byte[6];
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      GetForeColor(buf);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }       
    return QDColor.fromArray(buf,6);
  }

  
  public void setForeColor( QDColor foreColor){
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // The foreground color stays set on this world and applies to later paint, frame and text
      // calls.
      RGBForeColor(foreColor.getRGBColor());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }


  public void paintRect(QDRect bounds) throws QDException{ 
    // A null bounds fills the whole port rectangle with the current pen and foreground color.
    if (bounds == null) bounds = getPortRect();
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      PaintRect(bounds.getRect());
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void lineTo(int h, int v )  throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      if (QTSession.isCurrentOS(1))
        LineTo((short)h, (short)v);
      else
        MacLineTo((short)h, (short)v);
      if (QTSession.isCurrentOS(1)) { 
        SetGWorld(savedPort[0],savedDevice[0]);
      }
    }
  }
    
  
  public void line( int dh, int dv ) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1)) {
        GetGWorld(savedPort, savedDevice);
      }
        
      SetGWorld(_ID(), 0);
      // Line and Move take offsets relative to the current pen position, in contrast with lineTo
      // and moveTo, which take absolute coordinates.
      Line((short)dh, (short)dv);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void moveTo(int h1, int v1 ) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      MoveTo((short)h1, (short)v1);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
    
  
  public void move( int dh, int dv ) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      Move((short)dh, (short)dv);
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }

    
  public void paintRgn(Region rgn) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // Same OS-dependent choice of native as frameRgn below.
      if (QTSession.isCurrentOS(1))
        PaintRgn(QTObject.ID(rgn));
      else
        MacPaintRgn(QTObject.ID(rgn));
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }


  public void frameRgn(Region rgn) throws QDException{ 
    synchronized (QTNative.globalsLock) {
      if (QTSession.isCurrentOS(1))
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      if (QTSession.isCurrentOS(1))
        FrameRgn(QTObject.ID(rgn));
      else
        MacFrameRgn(QTObject.ID(rgn));
      if (QTSession.isCurrentOS(1))
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }

  
  public final void textFont(int font) {
    // The text setters read isCurrentOS(1) once into a local, so the same answer decides both the
    // save and the restore.
    boolean isolateSave = QTSession.isCurrentOS(1);
    synchronized (QTNative.globalsLock) {
      if (isolateSave)
        GetGWorld(savedPort, savedDevice);
      SetGWorld(_ID(), 0);
      TextFont((short)font);
      if (isolateSave)
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }

  
  /**
   * Reads the short at offset 68 directly from native memory, with no lock or port switch.
   */
  public int getTextFont() { return getShortAt(68); }
  
  
  public void textFace(int face) {
    boolean isolateSave = QTSession.isCurrentOS(1);
    synchronized (QTNative.globalsLock) {
      if (isolateSave)
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      TextFace((short)face);
      if (isolateSave)
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }


  /**
   * The face is a single byte at offset 70, converted with QTUtils.UByte2Int, whereas font, mode
   * and size are shorts at 68, 72 and 74.
   */
  public int  getTextFace() { return (QTUtils.UByte2Int(getByteAt(70)));  }


  public void textMode(int mode) {
    boolean isolateSave = QTSession.isCurrentOS(1);
    synchronized (QTNative.globalsLock) {
      if (isolateSave)
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      TextMode((short)mode);
      if (isolateSave)
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
  
  
  public int getTextMode() { return getShortAt(72); }
  

  public void textSize(int size) {
    boolean isolateSave = QTSession.isCurrentOS(1);
    synchronized (QTNative.globalsLock) {
      if (isolateSave)
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      TextSize((short)size);
      if (isolateSave)
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }
  
  
  public int getTextSize() { return getShortAt(74); }


  public void drawChar( int ch){ 
    boolean isolateSave = QTSession.isCurrentOS(1);
    synchronized (QTNative.globalsLock) {
      if (isolateSave) { 
        GetGWorld(savedPort, savedDevice);
      }
        
      SetGWorld(_ID(), 0);
      // Only the low 16 bits of ch reach the native call.
      DrawChar((short)ch);
      if (isolateSave)
        SetGWorld(savedPort[0],savedDevice[0]);
    }
  }

  
  public void drawText(String text, int first, int length) {
    // getBytes uses the platform default charset, so first and length count bytes of that
    // encoding, not Java characters, and the two differ for multi-byte text; both are also
    // truncated to short.
    byte[] buf = text.getBytes();
    boolean isolateSave = QTSession.isCurrentOS(1);
    synchronized (QTNative.globalsLock) {
      if (isolateSave)
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // Drawing happens in both branches, but only the isCurrentOS(1) branch restores, matching
      // the branch in which a world was saved.
      if (isolateSave) {
        DrawText(buf, (short)first, (short)length);
        SetGWorld(savedPort[0],savedDevice[0]);
      }
      else
        MacDrawText(buf, (short)first, (short)length);
    }
  }
    
  
  public int charWidth( int ch) {
    short retval=0; 
    boolean isolateSave = QTSession.isCurrentOS(1);
    synchronized (QTNative.globalsLock) {
      if (isolateSave)
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      // The native width is a short and is returned widened to int.
      retval = CharWidth((short)ch);
      if (isolateSave)
        SetGWorld(savedPort[0],savedDevice[0]);
    }
    return retval; 
  }
    

  public int  textWidth( String text, int first, int length) {
    // As in drawText, first and length index the default-charset bytes, not characters.
    byte[] buf = text.getBytes();
    short retval=0;
    
    boolean isolateSave = QTSession.isCurrentOS(1);
    synchronized (QTNative.globalsLock) {
      if (isolateSave)
        GetGWorld(savedPort, savedDevice);
        
      SetGWorld(_ID(), 0);
      retval = TextWidth(buf,(short)first,(short)length);
      if (isolateSave)
        SetGWorld(savedPort[0],savedDevice[0]);
    }
    return retval; 
  }
    

  public void drawTextScaled(int measureFlags, String text, float hRatio, float vRatio) {
    // The ratios become a numerator point over a fixed 100/100 denominator, truncated to
    // hundredths: hRatio 1.5 and vRatio 0.5 give numerator (150, 50), so scaling is 150/100
    // horizontally and 50/100 vertically.
    QDPoint num = new QDPoint((int)(hRatio*100), (int)(vRatio*100));
    QDPoint den = new QDPoint(100, 100);
    byte[] buf = text.getBytes();
  boolean isolateSave = QTSession.isCurrentOS(1);
  synchronized (QTNative.globalsLock) {
    if (isolateSave)
      GetGWorld(savedPort, savedDevice);
      
    SetGWorld(_ID(), 0);
    // The whole byte array is passed, and the two points go in as their getPoint int values, the
    // form StdText takes.
    StdText((short)measureFlags, buf, num.getPoint(), den.getPoint());
    if (isolateSave)
      SetGWorld(savedPort[0],savedDevice[0]);
  }
  }
  
  
  public int measureScaledText(int measureFlags, String text, float hRatio, float vRatio) {
    // Numerator and denominator travel in one-element arrays because StdTxMeas takes them by
    // reference; they are not read back afterwards.
    int _num[] = new int[1];
    int _den[] = new int[1];
    QDPoint num = new QDPoint((int)(hRatio*100), (int)(vRatio*100));
    QDPoint den = new QDPoint(100, 100);
    _num[0] = num.getPoint();
    _den[0] = den.getPoint();
    byte[] buf = text.getBytes();
    short[] info = new short[kFontInfoSz];
    short retval = 0;
  boolean isolateSave = QTSession.isCurrentOS(1);
  synchronized (QTNative.globalsLock) {
    if (isolateSave)
      GetGWorld(savedPort, savedDevice);
    SetGWorld(_ID(), 0);
    // Font info is fetched after the port switch, so it describes this world's text settings, and
    // is then passed to StdTxMeas along with the scale.
    GetFontInfo(info);
    retval = StdTxMeas((short)measureFlags, buf, _num, _den, info);
    if (isolateSave)
      SetGWorld(savedPort[0],savedDevice[0]);
  }
  // The short width from StdTxMeas is returned widened to int.
  return retval;
  }


  public String toString() {
    // Reads the port rectangle and the offscreen flag from native memory each time it is called.
    return super.toString() + "[PortRect=" + getPortRect() + 
                               ",isOffscreen=" + isOffscreen() + "]";
  }




  
  // native stuff...

  private static native int GraphicsExportGetInputGWorld(int ge, int[] gw);
  /**
   * These declarations use ints for native pointers and handles, byte arrays for rectangles and
   * colors, and int or short arrays as out-parameters.
   */
  private static native short QTGetPixelSize(int pixelFormat);
  private static native int GraphicsImportGetGWorld(int gi, int[] gw, int[] pd);
  private static native void GetMovieGWorld(int m, int[] ptr, int[] gd);
  private static native short GetMoviesError();
  private static native int MCGetControllerPort(int mc);
  private static native int SGGetGWorld(int sg, int[] gw, int[] gd);
  private static native short GetCSequencePrevBuffer(int cs, int[] gw);
  private static native short GetDSequenceImageBuffer(int ds, int[] gw);
  private static native short GetDSequenceScreenBuffer(int ds, int[] gw);
  private static native int GetNativeWindowPort(int nwin);
  private static native int GetGWorldPixMap(int g);
  private static native byte LockPixels(int gw);
  private static native short QTNewGWorld(int[] gw, int depth, byte[] bounds,
                                                 int ctab, int gdev, int flags);
  private static native int SCNewGWorld(int ic, int[] gw, byte[] bounds, int depth);
  private static native short NewImageGWorld(int[] gw, int id, int flags);
  private static native void GetBackColor(byte[] color);
  private static native void RGBBackColor(byte[] color);
  private static native void EraseRect(byte[] r);
  private static native void FrameRect(byte[] r);
  private static native void MacFrameRect(byte[] r);
  private static native void EraseRgn(int rgn);
  private static native void GetForeColor(byte[] color);
  private static native void RGBForeColor(byte[] color);
  private static native void PaintRect(byte[] r);
  private static native void MacPaintRgn(int rgn);
  private static native void MacFrameRgn(int rgn);
  private static native void GetPort(int[] gw);
  /**
   * Called with device 0 when switching to a wrapped world and with the saved device when
   * restoring.
   */
  private static native void SetGWorld(int gw, int gd);
  private static native void PaintRgn(int rgn);
  private static native void FrameRgn(int rgn);
  private static native void CopyRgn(int src, int dst);
  private static native void SetRectRgn(int dst, short left, short top,
                                                 short right, short bottom);
  private static native void OffsetRgn(int rgn, short dh, short dv);
  private static native void UnionRgn(int src1, int src2, int dst);
  private static native void XorRgn(int src1, int src2, int dst);
  private static native byte EqualRgn(int rgn1, int rgn2);
  private static native void SectRgn(int rgn1, int rgn2, int dst);
  private static native void GetClip(int rgn);
  private static native void SetClip(int rgn);
  /**
   * Two overloads: a byte array for a rectangle built in Java, and an int for the address of a
   * rectangle already in native memory, as clipRect() uses.
   */
  private static native void ClipRect(byte[] r);
  private static native void ClipRect(int r);
  private static native void GetGWorld(int[] gw, int[] gd);
  private static native void Move(short dh, short dv);
  private static native void MoveTo(short h, short v);
  private static native void MacLineTo(short h, short v);
  private static native void LineTo(short h, short v);
  private static native void Line(short dh, short dv);
  private static native void SetCPixel(short h, short v, byte[] color);
  private static native void GetCPixel(short h, short v, byte[] color);
  private static native void PenSize(short width, short height);
  private static native void PenNormal();
  private static native void FrameArc(byte[] r, short startAngle, short arcAngle);
  private static native void PaintArc(byte[] r, short startAngle, short arcAngle);
  private static native void EraseArc(byte[] r, short startAngle, short arcAngle);
  private static native void InvertArc(byte[] r, short startAngle, short arcAngle);
  private static native void FrameRoundRect(byte[] r, short ovalWidth, short ovalHeight);
  private static native void PaintRoundRect(byte[] r, short ovalWidth, short ovalHeight);
  private static native void EraseRoundRect(byte[] r, short ovalWidth, short ovalHeight);
  private static native void InvertRoundRect(byte[] r, short ovalWidth, short ovalHeight);
  private static native void FrameOval(byte[] r);
  private static native void PaintOval(byte[] r);
  private static native void EraseOval(byte[] r);
  private static native void InvertOval(byte[] r);
  private static native void FramePoly(int poly);
  private static native void PaintPoly(int poly);
  private static native void ErasePoly(int poly);
  private static native void InvertPoly(int poly);
  /**
   * Reads a 16-bit value at an offset from a raw pointer; isOffscreen uses it at offset 6.
   */
  private static native short getShortFromPointer(int ptr, int offset);
  private static native void setIntInPointer(int ptr, int offset, int value);
  private static native int getIntFromPointer(int ptr, int offset);
  private static native void TextFont(short font);
  private static native void TextFace(short face);
  private static native void TextMode(short mode);
  private static native void TextSize(short size);
  private static native void DrawChar(short ch);
  private static native void MacDrawText(byte[] text, short firstByte, short byteCount);
  private static native void DrawText(byte[] text, short firstByte, short byteCount);
  private static native short CharWidth(short ch);
  private static native short TextWidth(byte[] text, short firstByte, short byteCount);
  private static native void MeasureText(short count, byte[] text, int[] charLocs);
  private static native void StdText(short count, byte[] text, int numer, int denom);
  /**
   * numer and denom are arrays here, while StdText takes plain ints.
   */
  private static native short StdTxMeas(short count, byte[] text, int[] numer,
                                        int[] denom, short[] info);
  private static native void GetFontInfo(short[] info);
}
