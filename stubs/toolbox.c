/*
 * toolbox.c: a plain stand-in for the native graphics and media toolbox that the classes under
 * src/main/java/quicktime wrap. It is not that toolbox: it keeps just enough state for those
 * classes to run on a machine that does not have it. Built into target/libtoolbox.so by Maven.
 *
 * Memory: every address is an int into one zero-filled arena (0 is null). Blocks are never
 * reclaimed; each keeps its size in the 4 bytes before it. A handle is the address of a master
 * pointer (the data's address) followed by the data's size. Records are in the machine's byte
 * order.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define ARENA_SIZE (256 << 20)
#define paramErr (-50)

/* JNI(type, class_method, params...) opens the function that Java_quicktime_class_method binds. */
#define JNI(type, name, ...) \
  JNIEXPORT type JNICALL Java_quicktime_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)

static char *arena;
static int arena_top = 16;

static int16_t gs(int a) { int16_t v; memcpy(&v, arena + a, 2); return v; }
static void ss(int a, int v) { int16_t s = (int16_t) v; memcpy(arena + a, &s, 2); }
static int32_t gi(int a) { int32_t v; memcpy(&v, arena + a, 4); return v; }
static void si(int a, int v) { int32_t i = v; memcpy(arena + a, &i, 4); }

static int new_ptr(int size) {
  int p = (arena_top + 4 + 7) & ~7;
  if (size < 0 || size > ARENA_SIZE - p) return 0;
  si(p - 4, size);
  arena_top = p + size;
  return p;
}

static int ptr_size(int p) { return p ? gi(p - 4) : 0; }

static int new_handle(int size) {
  int h = new_ptr(8);
  si(h, new_ptr(size));
  si(h + 4, size);
  return h;
}

static int handle_size(int h) { return h ? gi(h + 4) : 0; }

/* Grows into a new block when the old one is too small; the data keeps its first bytes. */
static void set_handle_size(int h, int size) {
  if (size > ptr_size(gi(h))) {
    int p = new_ptr(size);
    memcpy(arena + p, arena + gi(h), handle_size(h));
    si(h, p);
  }
  si(h + 4, size);
}

/* Hands a result back through a Java int[1]. */
static void put_out(JNIEnv *env, jintArray out, jint value) {
  (*env)->SetIntArrayRegion(env, out, 0, 1, &value);
}

static void init(void);

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
  arena = calloc(ARENA_SIZE, 1);
  init();
  return JNI_VERSION_1_4;
}

/* ---- memory: quicktime.util and the handles of ComponentIdentifier ---- */

JNI(jint, util_QTPointerRef_NewPtr, jint size) { return new_ptr(size); }
JNI(jint, util_QTPointerRef_NewPtrClear, jint size) { return new_ptr(size); }

JNI(void, util_QTPointerRef_copyPointerToArray, jint ptr, jint offset, jbyteArray dst, jint dstOffset,
    jint length) {
  (*env)->SetByteArrayRegion(env, dst, dstOffset, length, (jbyte *) arena + ptr + offset);
}

JNI(void, util_QTPointerRef_copyArrayToPointer, jbyteArray src, jint srcOffset, jint ptr, jint offset,
    jint length) {
  (*env)->GetByteArrayRegion(env, src, srcOffset, length, (jbyte *) arena + ptr + offset);
}

JNI(jint, util_QTHandle_GetHandleSize, jint h) { return handle_size(h); }

JNI(void, util_QTHandle_copyHandleToArray, jint h, jbyteArray dst, jint length) {
  (*env)->SetByteArrayRegion(env, dst, 0, length, (jbyte *) arena + gi(h));
}

JNI(jint, std_comp_ComponentIdentifier_NewHandle, jint size) { return new_handle(size); }
JNI(jint, std_comp_ComponentIdentifier_GetHandleSize, jint h) { return handle_size(h); }
JNI(void, std_comp_ComponentIdentifier_DisposeHandle, jint h) { if (h) si(h + 4, 0); }

JNI(jint, std_comp_ComponentDescription_getIntFromArray, jbyteArray bits, jint offset) {
  jint v;
  (*env)->GetByteArrayRegion(env, bits, offset, 4, (jbyte *) &v);
  return v;
}

JNI(void, std_comp_ComponentDescription_setIntInArray, jbyteArray bits, jint offset, jint value) {
  (*env)->SetByteArrayRegion(env, bits, offset, 4, (jbyte *) &value);
}

/* ---- time: a record is a 64-bit value at 0, a 32-bit scale at 8 and its time base at 12 ---- */

static int64_t gl(int a) { int64_t v; memcpy(&v, arena + a, 8); return v; }
static void sl(int a, int64_t v) { memcpy(arena + a, &v, 8); }

/* Truncates toward zero; a value on no scale cannot be converted and keeps. */
static int64_t rescale(int64_t value, int from, int to) {
  return from == 0 || from == to ? value : (int64_t) ((__int128) value * to / from);
}

JNI(void, std_clocks_TimeRecord_ConvertTimeScale, jint time, jint scale) {
  sl(time, rescale(gl(time), gi(time + 8), scale));
  si(time + 8, scale);
}

JNI(void, std_clocks_TimeRecord_AddTime, jint src, jint dst) {
  sl(dst, gl(dst) + rescale(gl(src), gi(src + 8), gi(dst + 8)));
}

JNI(void, std_clocks_TimeRecord_SubtractTime, jint src, jint dst) {
  sl(dst, gl(dst) - rescale(gl(src), gi(src + 8), gi(dst + 8)));
}

/* Every time base here runs on one clock, so the value keeps and only the base changes. */
JNI(void, std_clocks_TimeRecord_ConvertTime, jint time, jint base) { si(time + 12, base); }

JNI(jint, std_clocks_TimeBase_NewTimeBase) { return new_ptr(4); }

/* ---- components: the ones this stand-in implements itself; a Component is its index + 1 ---- */

static const struct {
  const char *type, *subType, *manufacturer;
  int flags;
  const char *name, *info;
} components[] = {
  {"imco", "raw ", "stub", 1, "Raw", "Copies the pixels as they are"},
  {"play", "stdc", "stub", 0, "Movie Controller", "Controls movies in a port"},
  {"barg", "vide", "stub", 0, "Sequence Grabber", "Grabs into the port current when opened"},
  {"grip", "PICT", "stub", 0, "Picture Importer", "Imports into the port current when opened"},
  {"grex", "PICT", "stub", 0, "Picture Exporter", "Exports from its input GWorld"},
  {"scdi", "imag", "stub", 0, "Image Compression Dialog", "Answers at once with its settings"},
  {"curv", "path", "stub", 0, "Curve Utilities", "Keeps paths of points"},
};
#define COMPONENT_COUNT ((int) (sizeof components / sizeof components[0]))

static int four(const char *s) { return s[0] << 24 | s[1] << 16 | s[2] << 8 | s[3]; }

/* cd is type, subtype, manufacturer, flags and mask: 0 matches any, flags compare under the mask. */
static int matches(int i, const int32_t cd[5]) {
  return (!cd[0] || cd[0] == four(components[i].type))
      && (!cd[1] || cd[1] == four(components[i].subType))
      && (!cd[2] || cd[2] == four(components[i].manufacturer))
      && ((cd[3] ^ components[i].flags) & cd[4]) == 0;
}

static int find_next(int component, const int32_t cd[5]) {
  for (int i = component; i < COMPONENT_COUNT; i++)
    if (matches(i, cd)) return i + 1;
  return 0;
}

static void get_description(JNIEnv *env, jbyteArray a, int32_t cd[5]) {
  (*env)->GetByteArrayRegion(env, a, 0, 20, (jbyte *) cd);
}

JNI(jint, std_comp_ComponentDescription_CountComponents, jbyteArray cd) {
  int32_t d[5], n = 0;
  get_description(env, cd, d);
  for (int c = find_next(0, d); c; c = find_next(c, d)) n++;
  return n;
}

JNI(jint, std_comp_ComponentIdentifier_FindNextComponent, jint component, jbyteArray cd) {
  int32_t d[5];
  get_description(env, cd, d);
  return component < 0 ? 0 : find_next(component, d);
}

static void set_pascal_string(int h, const char *s) {
  int n = strlen(s);
  if (!h) return;
  set_handle_size(h, n + 1);
  arena[gi(h)] = (char) n;
  memcpy(arena + gi(h) + 1, s, n);
}

/* Fills the description (mask 0) and the name and info handles; no icon is kept. */
JNI(jshort, std_comp_ComponentIdentifier_GetComponentInfo, jint component, jbyteArray cd, jint name,
    jint info, jint icon) {
  if (component < 1 || component > COMPONENT_COUNT) return paramErr;
  int i = component - 1;
  int32_t d[5] = {four(components[i].type), four(components[i].subType),
                  four(components[i].manufacturer), components[i].flags, 0};
  (*env)->SetByteArrayRegion(env, cd, 0, 20, (jbyte *) d);
  set_pascal_string(name, components[i].name);
  set_pascal_string(info, components[i].info);
  return 0;
}

/* ---- ports ---- */

/* A port's fields; the text fields follow P_FONT. Everything else of its 108 bytes is unused. */
enum { P_PIXMAP = 2, P_FLAGS = 6, P_RECT = 16, P_VIS = 24, P_CLIP = 28, P_FORE = 36, P_BACK = 42,
       P_PEN = 48, P_PEN_SIZE = 52, P_FONT = 68, P_FACE = 70, P_MODE = 72, P_SIZE = 74,
       PORT_SIZE = 108 };
/* A pixel map: its pixels' address, bytes a row and bounds. A pixel is 4 bytes: B, G, R, A. */
enum { PM_BASE = 0, PM_ROW_BYTES = 4, PM_BOUNDS = 8, PM_SIZE = 16 };
enum { kWindowPort = 0xC000, kOffscreenPort = 0xC001 };
/* An image description's fields. */
enum { D_SIZE = 0, D_TYPE = 4, D_TEMPORAL = 24, D_SPATIAL = 28, D_WIDTH = 32, D_HEIGHT = 34,
       D_DATA_SIZE = 44, D_DEPTH = 82, DESC_SIZE = 86 };

typedef struct { int top, left, bottom, right; } Rect;

static const Rect screen_rect = {0, 0, 480, 640};
static int current; /* the current port */
static int moviesError;

static Rect get_rect(int a) { Rect r = {gs(a), gs(a + 2), gs(a + 4), gs(a + 6)}; return r; }

static void set_rect(int a, Rect r) {
  ss(a, r.top); ss(a + 2, r.left); ss(a + 4, r.bottom); ss(a + 6, r.right);
}

static Rect java_rect(JNIEnv *env, jbyteArray a) {
  int16_t s[4];
  (*env)->GetByteArrayRegion(env, a, 0, 8, (jbyte *) s);
  Rect r = {s[0], s[1], s[2], s[3]};
  return r;
}

static int width(Rect r) { return r.right > r.left ? r.right - r.left : 0; }
static int height(Rect r) { return r.bottom > r.top ? r.bottom - r.top : 0; }

/* A region is its size (a short) and its bounding box. */
static int new_region(Rect r) {
  int g = new_ptr(10);
  ss(g, 10);
  set_rect(g + 2, r);
  return g;
}

/* Pixels start as zeros; clip and visible regions as the port rect; pen 1x1 at its top left. */
static int new_port(int flags, Rect r) {
  int port = new_ptr(PORT_SIZE), pm = new_ptr(PM_SIZE);
  si(pm + PM_BASE, new_ptr(width(r) * height(r) * 4));
  si(pm + PM_ROW_BYTES, width(r) * 4);
  set_rect(pm + PM_BOUNDS, r);
  si(port + P_PIXMAP, pm);
  ss(port + P_FLAGS, flags);
  set_rect(port + P_RECT, r);
  si(port + P_VIS, new_region(r));
  si(port + P_CLIP, new_region(r));
  for (int i = 0; i < 6; i += 2) ss(port + P_BACK + i, 0xFFFF);
  ss(port + P_PEN, r.top);
  ss(port + P_PEN + 2, r.left);
  ss(port + P_PEN_SIZE, 1);
  ss(port + P_PEN_SIZE + 2, 1);
  ss(port + P_MODE, 1);
  ss(port + P_SIZE, 12);
  return port;
}

static jint new_gworld(JNIEnv *env, jintArray gw, Rect r) {
  put_out(env, gw, new_port(kOffscreenPort, r));
  return 0;
}

static void set_gworld(int port) { if (port) current = port; }

JNI(void, qd_QDGraphics_SetGWorld, jint port, jint device) { set_gworld(port); }
JNI(void, qd_QDGraphics_GetPort, jintArray port) { put_out(env, port, current); }

/* Depths stand for themselves; the 32-bit formats are named by four characters. */
JNI(jshort, qd_QDGraphics_QTGetPixelSize, jint format) {
  static const int depths[] = {1, 2, 4, 8, 16, 24, 32};
  for (int i = 0; i < (int) (sizeof depths / sizeof depths[0]); i++)
    if (format == depths[i]) return format;
  for (const char *f = "BGRAARGBRGBAABGR"; *f; f += 4)
    if (format == four(f)) return 32;
  return 0;
}

JNI(jshort, qd_QDGraphics_QTNewGWorld, jintArray gw, jint depth, jbyteArray bounds, jint ctab, jint gdev,
    jint flags) {
  return new_gworld(env, gw, java_rect(env, bounds));
}

JNI(jint, qd_QDGraphics_SCNewGWorld, jint dialog, jintArray gw, jbyteArray bounds, jint depth) {
  if (bounds) return new_gworld(env, gw, java_rect(env, bounds));
  put_out(env, gw, 0);
  return 0;
}

JNI(jshort, qd_QDGraphics_NewImageGWorld, jintArray gw, jint desc, jint flags) {
  if (!desc) return paramErr;
  Rect r = {0, 0, gs(desc + D_HEIGHT), gs(desc + D_WIDTH)};
  return new_gworld(env, gw, r);
}

JNI(jint, qd_QDGraphics_GetGWorldPixMap, jint port) { return gi(port + P_PIXMAP); }
JNI(jint, qd_PixMap_GetGWorldPixMap, jint port) { return gi(port + P_PIXMAP); }
JNI(jbyte, qd_QDGraphics_LockPixels, jint pm) { return 1; }
JNI(jshort, qd_QDGraphics_getShortFromPointer, jint ptr, jint offset) { return gs(ptr + offset); }
JNI(jint, qd_QDGraphics_getIntFromPointer, jint ptr, jint offset) { return gi(ptr + offset); }

/* Each window handle gets a window port of its own the first time it is asked for. */
JNI(jint, qd_QDGraphics_GetNativeWindowPort, jint window) {
  static int windows[16][2];
  for (int i = 0; i < 16; i++) {
    if (windows[i][0] == window) return windows[i][1];
    if (!windows[i][0]) {
      windows[i][0] = window;
      return windows[i][1] = new_port(kWindowPort, screen_rect);
    }
  }
  return 0;
}

/* A thumbnail fits in 80 by 80 with the shape of its source. It is a picture header, size and
   frame, with nothing drawn in it. */
JNI(jint, qd_Pict_NewHandle, jint size) { return new_handle(size); }

JNI(jshort, qd_Pict_MakeThumbnailFromPixMap, jint pm, jbyteArray srcRect, jshort depth, jint pict,
    jint progress) {
  Rect r = srcRect ? java_rect(env, srcRect) : get_rect(pm + PM_BOUNDS);
  int w = width(r), h = height(r);
  if (!pm || !pict || !w || !h) return paramErr;
  Rect frame = {0, 0, w >= h ? (h * 80 + w - 1) / w : 80, w >= h ? 80 : (w * 80 + h - 1) / h};
  set_handle_size(pict, 10);
  ss(gi(pict), 10);
  set_rect(gi(pict) + 2, frame);
  return 0;
}

/* ---- movies and the components that draw: each keeps the port current when it is made ---- */

/* An open component: its Component at 0, its port at 4, then what its kind keeps. */
enum { I_COMPONENT = 0, I_PORT = 4, I_INPUT = 8, INSTANCE_SIZE = 12 };

static int open_component(int type, int subType, int size) {
  int32_t d[5] = {type, subType, 0, 0, 0};
  int component = find_next(0, d), ci = component ? new_ptr(size) : 0;
  if (ci) {
    si(ci + I_COMPONENT, component);
    si(ci + I_PORT, current);
  }
  return ci;
}

#define OPEN_DEFAULT_COMPONENT(name) \
  JNI(jint, name##_OpenDefaultComponent, jint type, jint subType) { \
    return open_component(type, subType, INSTANCE_SIZE); \
  }
OPEN_DEFAULT_COMPONENT(std_image_Curve)
OPEN_DEFAULT_COMPONENT(std_image_GraphicsImporter)
OPEN_DEFAULT_COMPONENT(std_image_GraphicsExporter)
OPEN_DEFAULT_COMPONENT(std_sg_SequenceGrabber)
OPEN_DEFAULT_COMPONENT(std_qtcomponents_ImageCompressionDialog)

static jint get_port(JNIEnv *env, int ci, int field, jintArray port) {
  if (!ci) return paramErr;
  put_out(env, port, gi(ci + field));
  return 0;
}

JNI(jint, qd_QDGraphics_GraphicsImportGetGWorld, jint importer, jintArray gw, jintArray gd) {
  return get_port(env, importer, I_PORT, gw);
}

JNI(jint, qd_QDGraphics_SGGetGWorld, jint sg, jintArray gw, jintArray gd) {
  return get_port(env, sg, I_PORT, gw);
}

/* An exporter has no input until one is set. */
JNI(jint, qd_QDGraphics_GraphicsExportGetInputGWorld, jint ge, jintArray gw) {
  return get_port(env, ge, I_INPUT, gw);
}

JNI(jint, std_image_GraphicsExporter_GraphicsExportSetInputGWorld, jint ge, jint gw) {
  if (!ge) return paramErr;
  si(ge + I_INPUT, gw);
  return 0;
}

/* A movie is its port. */
JNI(jint, std_movies_Movie_NewMovie, jint flags) {
  int m = new_ptr(4);
  si(m, current);
  return m;
}

JNI(void, qd_QDGraphics_GetMovieGWorld, jint m, jintArray gw, jintArray gd) {
  moviesError = get_port(env, m, 0, gw);
}

JNI(jshort, qd_QDGraphics_GetMoviesError) { return moviesError; }

/* ---- drawing in the current port: rects and regions change the pixels inside the port rect, the
   visible and the clip region; curves, polygons, lines and text leave the pixels as they are ---- */

static int min(int a, int b) { return a < b ? a : b; }
static int max(int a, int b) { return a > b ? a : b; }

static Rect sect(Rect a, Rect b) {
  Rect r = {max(a.top, b.top), max(a.left, b.left), min(a.bottom, b.bottom), min(a.right, b.right)};
  Rect empty = {0, 0, 0, 0};
  return width(r) && height(r) ? r : empty;
}

static Rect bbox(int rgn) { return get_rect(rgn + 2); }

static int pixel(int pm, int h, int v) {
  Rect b = get_rect(pm + PM_BOUNDS);
  if (h < b.left || h >= b.right || v < b.top || v >= b.bottom) return 0;
  return gi(pm + PM_BASE) + (v - b.top) * gi(pm + PM_ROW_BYTES) + (h - b.left) * 4;
}

/* A channel is kept as its high byte; the colour is red, green, blue. */
static void put_pixel(int p, const uint16_t rgb[3]) {
  if (!p) return;
  for (int i = 0; i < 3; i++) arena[p + 2 - i] = (char) (rgb[i] >> 8);
  arena[p + 3] = (char) 0xFF;
}

static void fill(Rect r, int color) {
  uint16_t rgb[3];
  memcpy(rgb, arena + current + color, 6);
  r = sect(sect(r, get_rect(current + P_RECT)), bbox(gi(current + P_VIS)));
  r = sect(r, bbox(gi(current + P_CLIP)));
  for (int v = r.top; v < r.bottom; v++)
    for (int h = r.left; h < r.right; h++) put_pixel(pixel(gi(current + P_PIXMAP), h, v), rgb);
}

/* A frame is the rect's edges, as deep and as wide as the pen. */
static void frame(Rect r) {
  int pv = gs(current + P_PEN_SIZE), ph = gs(current + P_PEN_SIZE + 2);
  Rect edges[4] = {{r.top, r.left, min(r.top + pv, r.bottom), r.right},
                   {max(r.bottom - pv, r.top), r.left, r.bottom, r.right},
                   {r.top, r.left, r.bottom, min(r.left + ph, r.right)},
                   {r.top, max(r.right - ph, r.left), r.bottom, r.right}};
  for (int i = 0; i < 4; i++) fill(edges[i], P_FORE);
}

static void set_color(JNIEnv *env, jbyteArray c, int field) {
  (*env)->GetByteArrayRegion(env, c, 0, 6, (jbyte *) arena + current + field);
}

static void get_color(JNIEnv *env, jbyteArray c, int field) {
  (*env)->SetByteArrayRegion(env, c, 0, 6, (jbyte *) arena + current + field);
}

JNI(void, qd_QDGraphics_RGBForeColor, jbyteArray c) { set_color(env, c, P_FORE); }
JNI(void, qd_QDGraphics_GetForeColor, jbyteArray c) { get_color(env, c, P_FORE); }
JNI(void, qd_QDGraphics_RGBBackColor, jbyteArray c) { set_color(env, c, P_BACK); }
JNI(void, qd_QDGraphics_GetBackColor, jbyteArray c) { get_color(env, c, P_BACK); }

JNI(void, qd_QDGraphics_SetCPixel, jshort h, jshort v, jbyteArray c) {
  uint16_t rgb[3];
  (*env)->GetByteArrayRegion(env, c, 0, 6, (jbyte *) rgb);
  put_pixel(pixel(gi(current + P_PIXMAP), h, v), rgb);
}

JNI(void, qd_QDGraphics_GetCPixel, jshort h, jshort v, jbyteArray c) {
  int p = pixel(gi(current + P_PIXMAP), h, v);
  uint16_t rgb[3] = {0, 0, 0};
  for (int i = 0; p && i < 3; i++) rgb[i] = (unsigned char) arena[p + 2 - i] * 0x101;
  (*env)->SetByteArrayRegion(env, c, 0, 6, (jbyte *) rgb);
}

JNI(void, qd_QDGraphics_PaintRect, jbyteArray r) { fill(java_rect(env, r), P_FORE); }
JNI(void, qd_QDGraphics_EraseRect, jbyteArray r) { fill(java_rect(env, r), P_BACK); }
JNI(void, qd_QDGraphics_MacFrameRect, jbyteArray r) { frame(java_rect(env, r)); }
JNI(void, qd_QDGraphics_MacPaintRgn, jint rgn) { fill(bbox(rgn), P_FORE); }
JNI(void, qd_QDGraphics_EraseRgn, jint rgn) { fill(bbox(rgn), P_BACK); }
JNI(void, qd_QDGraphics_MacFrameRgn, jint rgn) { frame(bbox(rgn)); }

JNI(jint, qd_Region_NewRgn) { Rect empty = {0, 0, 0, 0}; return new_region(empty); }
JNI(void, qd_QDGraphics_SectRgn, jint a, jint b, jint dst) { set_rect(dst + 2, sect(bbox(a), bbox(b))); }

static void clip(Rect r) { set_rect(gi(current + P_CLIP) + 2, r); }

JNI(void, qd_QDGraphics_GetClip, jint rgn) { set_rect(rgn + 2, bbox(gi(current + P_CLIP))); }
JNI(void, qd_QDGraphics_SetClip, jint rgn) { clip(bbox(rgn)); }
JNI(void, qd_QDGraphics_ClipRect___3B, jbyteArray r) { clip(java_rect(env, r)); }
JNI(void, qd_QDGraphics_ClipRect__I, jint r) { clip(get_rect(r)); }

/* The pen's location is v then h; its size is height then width. */
static void move_pen(int h, int v) { ss(current + P_PEN, v); ss(current + P_PEN + 2, h); }
static int pen_h(void) { return gs(current + P_PEN + 2); }
static int pen_v(void) { return gs(current + P_PEN); }

static void pen_size(int w, int h) { ss(current + P_PEN_SIZE, h); ss(current + P_PEN_SIZE + 2, w); }

JNI(void, qd_QDGraphics_PenSize, jshort w, jshort h) { pen_size(w, h); }
JNI(void, qd_QDGraphics_PenNormal) { pen_size(1, 1); }
JNI(void, qd_QDGraphics_MoveTo, jshort h, jshort v) { move_pen(h, v); }
JNI(void, qd_QDGraphics_Move, jshort dh, jshort dv) { move_pen(pen_h() + dh, pen_v() + dv); }
JNI(void, qd_QDGraphics_MacLineTo, jshort h, jshort v) { move_pen(h, v); }
JNI(void, qd_QDGraphics_Line, jshort dh, jshort dv) { move_pen(pen_h() + dh, pen_v() + dv); }

#define NO_PIXELS(name, ...) JNI(void, qd_QDGraphics_##name, __VA_ARGS__) {}
NO_PIXELS(FrameArc, jbyteArray r, jshort start, jshort arc)
NO_PIXELS(PaintArc, jbyteArray r, jshort start, jshort arc)
NO_PIXELS(EraseArc, jbyteArray r, jshort start, jshort arc)
NO_PIXELS(InvertArc, jbyteArray r, jshort start, jshort arc)
NO_PIXELS(FrameRoundRect, jbyteArray r, jshort ovalWidth, jshort ovalHeight)
NO_PIXELS(PaintRoundRect, jbyteArray r, jshort ovalWidth, jshort ovalHeight)
NO_PIXELS(EraseRoundRect, jbyteArray r, jshort ovalWidth, jshort ovalHeight)
NO_PIXELS(InvertRoundRect, jbyteArray r, jshort ovalWidth, jshort ovalHeight)
NO_PIXELS(FrameOval, jbyteArray r)
NO_PIXELS(PaintOval, jbyteArray r)
NO_PIXELS(EraseOval, jbyteArray r)
NO_PIXELS(InvertOval, jbyteArray r)
NO_PIXELS(FramePoly, jint poly)
NO_PIXELS(PaintPoly, jint poly)
NO_PIXELS(ErasePoly, jint poly)
NO_PIXELS(InvertPoly, jint poly)

/* A polygon is its size (a short), its bounding box and its points: none here. */
JNI(jint, qd_Polygon_OpenPoly) {
  int poly = new_handle(10);
  ss(gi(poly), 10);
  return poly;
}

JNI(void, qd_Polygon_ClosePoly) {}

/* Text: every character is half the text size wide; drawing moves the pen along. */
static int char_width(void) { return gs(current + P_SIZE) / 2; }

/* numer and denom are points: the h scale is in their low 16 bits. */
static int scaled(int w, int numer, int denom) {
  return (int16_t) denom ? w * (int16_t) numer / (int16_t) denom : 0;
}

static void font_info(JNIEnv *env, jshortArray info) {
  int size = gs(current + P_SIZE);
  jshort f[4] = {size - size / 4, size / 4, size / 2, 0}; /* ascent, descent, widest, leading */
  (*env)->SetShortArrayRegion(env, info, 0, 4, f);
}

JNI(void, qd_QDGraphics_TextFont, jshort font) { ss(current + P_FONT, font); }
JNI(void, qd_QDGraphics_TextFace, jshort face) { arena[current + P_FACE] = (char) face; }
JNI(void, qd_QDGraphics_TextMode, jshort mode) { ss(current + P_MODE, mode); }
JNI(void, qd_QDGraphics_TextSize, jshort size) { ss(current + P_SIZE, size); }
JNI(jshort, qd_QDGraphics_CharWidth, jshort ch) { return char_width(); }
JNI(jshort, qd_QDGraphics_TextWidth, jbyteArray text, jshort first, jshort count) {
  return count * char_width();
}
JNI(void, qd_QDGraphics_DrawChar, jshort ch) { move_pen(pen_h() + char_width(), pen_v()); }
JNI(void, qd_QDGraphics_MacDrawText, jbyteArray text, jshort first, jshort count) {
  move_pen(pen_h() + count * char_width(), pen_v());
}
JNI(void, qd_QDGraphics_GetFontInfo, jshortArray info) { font_info(env, info); }

JNI(void, qd_QDGraphics_StdText, jshort count, jbyteArray text, jint numer, jint denom) {
  move_pen(pen_h() + scaled(count * char_width(), numer, denom), pen_v());
}

JNI(jshort, qd_QDGraphics_StdTxMeas, jshort count, jbyteArray text, jintArray numer, jintArray denom,
    jshortArray info) {
  jint n, d;
  (*env)->GetIntArrayRegion(env, numer, 0, 1, &n);
  (*env)->GetIntArrayRegion(env, denom, 0, 1, &d);
  font_info(env, info);
  return scaled(count * char_width(), n, d);
}

/* ---- compression: the 'raw ' compressor copies the source rect's pixels row by row ---- */

#define noCodecErr (-8961)

/* A sequence: the size of its frames as a rect at 0, its previous frame's GWorld, its description,
   frame number, key frame rate, whether it has a previous frame, preferred packet size and data
   rate params. The previous frame's pixels lie in one block, row after row, as the output does. */
enum { S_SIZE = 0, S_PREV = 8, S_DESC = 12, S_FRAME = 16, S_KEY_RATE = 20, S_HAS_PREV = 24,
       S_PACKET = 28, S_DATA_RATE = 32, SEQ_SIZE = 56 };

static int frame_bytes(int seq) { Rect r = get_rect(seq + S_SIZE); return width(r) * height(r) * 4; }
static char *prev_pixels(int seq) { return arena + gi(gi(gi(seq + S_PREV) + P_PIXMAP) + PM_BASE); }

/* Copies r's pixels from the map, row after row, when r lies in the map and is a frame's size. */
static int copy_frame(int seq, int pm, Rect r, char *out) {
  Rect size = get_rect(seq + S_SIZE), b = get_rect(pm + PM_BOUNDS), in = sect(r, b);
  if (!pm || width(r) != width(size) || height(r) != height(size) || memcmp(&in, &r, sizeof r))
    return paramErr;
  for (int v = r.top; v < r.bottom; v++)
    memcpy(out + (v - r.top) * width(r) * 4, arena + pixel(pm, r.left, v), width(r) * 4);
  return 0;
}

JNI(jshort, std_image_CSequence_CompressSequenceBegin, jintArray out, jint pm, jint mask,
    jbyteArray srcRect, jbyteArray matrix, jshort flags, jint type, jint compressor,
    jint spatialQuality, jint temporalQuality, jint dataRate, jint ctab, jshort depth, jint desc) {
  int32_t d[5] = {four("imco"), type, 0, 0, 0};
  if (!pm || !desc) return paramErr;
  if (!find_next(0, d)) return noCodecErr;
  Rect r = java_rect(env, srcRect), size = {0, 0, height(r), width(r)};
  int seq = new_ptr(SEQ_SIZE);
  set_rect(seq + S_SIZE, size);
  si(seq + S_PREV, new_port(kOffscreenPort, size));
  si(seq + S_DESC, desc);
  si(seq + S_DATA_RATE, dataRate);
  si(desc + D_SIZE, DESC_SIZE);
  si(desc + D_TYPE, type);
  si(desc + D_TEMPORAL, temporalQuality);
  si(desc + D_SPATIAL, spatialQuality);
  ss(desc + D_WIDTH, width(r));
  ss(desc + D_HEIGHT, height(r));
  ss(desc + D_DEPTH, depth);
  put_out(env, out, seq);
  return 0;
}

/* Similarity is 255 when the frame equals the previous one, else 0; a key frame is 0. The frame
   then becomes the previous one. */
static jshort compress(JNIEnv *env, int seq, int pm, jbyteArray srcRect, char *out, int capacity,
                       jintArray size, jbyteArray similarity) {
  int n = frame_bytes(seq), frame = gi(seq + S_FRAME), rate = gi(seq + S_KEY_RATE);
  if (n > capacity || copy_frame(seq, pm, java_rect(env, srcRect), out)) return paramErr;
  int key = !gi(seq + S_HAS_PREV) || (rate > 0 && frame % rate == 0);
  jbyte same = key || memcmp(out, prev_pixels(seq), n) ? 0 : (jbyte) 255;
  memcpy(prev_pixels(seq), out, n);
  si(seq + S_HAS_PREV, 1);
  si(seq + S_FRAME, frame + 1);
  si(gi(seq + S_DESC) + D_DATA_SIZE, n);
  put_out(env, size, n);
  (*env)->SetByteArrayRegion(env, similarity, 0, 1, &same);
  return 0;
}

JNI(jshort, std_image_CSequence_CompressSequenceFrame__II_3BS_3B_3I_3BI, jint seq, jint pm,
    jbyteArray srcRect, jshort flags, jbyteArray out, jintArray size, jbyteArray similarity, jint mask) {
  jbyte *p = (*env)->GetByteArrayElements(env, out, NULL);
  jshort err = compress(env, seq, pm, srcRect, (char *) p, (*env)->GetArrayLength(env, out), size,
                        similarity);
  (*env)->ReleaseByteArrayElements(env, out, p, 0);
  return err;
}

JNI(jshort, std_image_CSequence_CompressSequenceFrame__II_3BS_3I_3I_3BI, jint seq, jint pm,
    jbyteArray srcRect, jshort flags, jintArray out, jintArray size, jbyteArray similarity, jint mask) {
  jint *p = (*env)->GetIntArrayElements(env, out, NULL);
  jshort err = compress(env, seq, pm, srcRect, (char *) p, (*env)->GetArrayLength(env, out) * 4, size,
                        similarity);
  (*env)->ReleaseIntArrayElements(env, out, p, 0);
  return err;
}

JNI(jshort, std_image_CSequence_CompressSequenceFrame__II_3BSI_3I_3BI, jint seq, jint pm,
    jbyteArray srcRect, jshort flags, jint out, jintArray size, jbyteArray similarity, jint mask) {
  return out ? compress(env, seq, pm, srcRect, arena + out, ptr_size(out), size, similarity) : paramErr;
}

JNI(jshort, std_image_CSequence_GetCSequenceMaxCompressionSize, jint seq, jint pm, jintArray size) {
  put_out(env, size, frame_bytes(seq));
  return 0;
}

JNI(jshort, std_image_CSequence_SetCSequenceQuality, jint seq, jint spatial, jint temporal) {
  si(gi(seq + S_DESC) + D_SPATIAL, spatial);
  si(gi(seq + S_DESC) + D_TEMPORAL, temporal);
  return 0;
}

static jshort set_field(int a, int value) { si(a, value); return 0; }

static jshort get_field(JNIEnv *env, int a, jintArray value) {
  put_out(env, value, gi(a));
  return 0;
}

JNI(jshort, std_image_CSequence_SetCSequenceKeyFrameRate, jint seq, jint rate) {
  return set_field(seq + S_KEY_RATE, rate);
}

JNI(jshort, std_image_CSequence_GetCSequenceKeyFrameRate, jint seq, jintArray rate) {
  return get_field(env, seq + S_KEY_RATE, rate);
}

JNI(jshort, std_image_CSequence_SetCSequenceFrameNumber, jint seq, jint frame) {
  return set_field(seq + S_FRAME, frame);
}

JNI(jshort, std_image_CSequence_GetCSequenceFrameNumber, jint seq, jintArray frame) {
  return get_field(env, seq + S_FRAME, frame);
}

JNI(jshort, std_image_CSequence_SetCSequencePreferredPacketSize, jint seq, jint size) {
  return set_field(seq + S_PACKET, size);
}

/* A null rect takes the whole pixel map. */
JNI(jshort, std_image_CSequence_SetCSequencePrev, jint seq, jint pm, jbyteArray srcRect) {
  Rect r = srcRect ? java_rect(env, srcRect) : get_rect(pm + PM_BOUNDS);
  if (copy_frame(seq, pm, r, prev_pixels(seq))) return paramErr;
  return set_field(seq + S_HAS_PREV, 1);
}

JNI(jshort, std_image_CSequence_SetCSequenceDataRateParams, jint seq, jbyteArray p) {
  (*env)->GetByteArrayRegion(env, p, 0, 24, (jbyte *) arena + seq + S_DATA_RATE);
  return 0;
}

JNI(jshort, std_image_CSequence_GetCSequenceDataRateParams, jint seq, jbyteArray p) {
  (*env)->SetByteArrayRegion(env, p, 0, 24, (jbyte *) arena + seq + S_DATA_RATE);
  return 0;
}

JNI(void, std_image_CSequence_SetGWorld, jint port, jint device) { set_gworld(port); }

JNI(jshort, qd_QDGraphics_GetCSequencePrevBuffer, jint seq, jintArray gw) {
  return get_port(env, seq, S_PREV, gw);
}

/* A decompression sequence is its image buffer and its screen buffer, the description's size. */
JNI(jshort, std_image_DSequence_DecompressSequenceBegin, jintArray out, jint desc, jint port) {
  if (!desc) return paramErr;
  Rect r = {0, 0, gs(desc + D_HEIGHT), gs(desc + D_WIDTH)};
  int seq = new_ptr(8);
  si(seq, new_port(kOffscreenPort, r));
  si(seq + 4, new_port(kOffscreenPort, r));
  put_out(env, out, seq);
  return 0;
}

JNI(jshort, qd_QDGraphics_GetDSequenceImageBuffer, jint seq, jintArray gw) {
  return get_port(env, seq, 0, gw);
}

JNI(jshort, qd_QDGraphics_GetDSequenceScreenBuffer, jint seq, jintArray gw) {
  return get_port(env, seq, 4, gw);
}

/* ---- curves: a path is a handle of its points, each two 16.16 fixed values, x then y ---- */

JNI(jint, std_image_CurvePath_CurveNewPath, jint curve, jintArray path) {
  if (!curve) return paramErr;
  put_out(env, path, new_handle(0));
  return 0;
}

JNI(jint, std_image_CurvePath_CurveInsertPointIntoPath, jint curve, jbyteArray point, jint path,
    jint index, jint smoothType, jbyte tension) {
  int n = handle_size(path) / 8;
  if (!curve || !path || index < 0 || index > n) return paramErr;
  set_handle_size(path, (n + 1) * 8);
  char *p = arena + gi(path) + index * 8;
  memmove(p + 8, p, (n - index) * 8);
  (*env)->GetByteArrayRegion(env, point, 0, 8, (jbyte *) p);
  return 0;
}

/* ---- movie controllers: an open 'play' component that keeps its movies in order ---- */

enum { MC_COUNT = 8, MC_MOVIES = 12, MAX_MOVIES = 64, MC_SIZE = MC_MOVIES + MAX_MOVIES * 4 };

static int movie_index(int mc, int m) {
  for (int i = 0; mc && i < gi(mc + MC_COUNT); i++)
    if (gi(mc + MC_MOVIES + i * 4) == m) return i;
  return -1;
}

static int remove_at(int mc, int i) {
  int n = gi(mc + MC_COUNT) - 1;
  if (i < 0) return paramErr;
  memmove(arena + mc + MC_MOVIES + i * 4, arena + mc + MC_MOVIES + i * 4 + 4, (n - i) * 4);
  si(mc + MC_COUNT, n);
  return 0;
}

/* Adds the movie; a window becomes the port of the controller and of the movie. */
static jint set_movie(int mc, int m, int window) {
  int n = gi(mc + MC_COUNT);
  if (!mc || n == MAX_MOVIES) return paramErr;
  if (!m) return 0;
  si(mc + MC_MOVIES + n * 4, m);
  si(mc + MC_COUNT, n + 1);
  if (window) {
    si(mc + I_PORT, window);
    si(m, window);
  }
  return 0;
}

static jint remove_movie(int mc) { return mc && gi(mc + MC_COUNT) ? remove_at(mc, 0) : 0; }

JNI(jint, std_movies_MovieController_NewMovieController, jint m, jint flags) {
  int mc = open_component(four("play"), 0, MC_SIZE);
  set_movie(mc, m, 0);
  return mc;
}

JNI(jint, std_movies_MovieController_MCSetMovie, jint mc, jint m, jint window, jint where) {
  return set_movie(mc, m, window);
}

JNI(jint, std_movies_MultiMovieController_MCSetMovie, jint mc, jint m, jint window, jint where) {
  return set_movie(mc, m, window);
}

JNI(jint, std_movies_MovieController_MCRemoveMovie, jint mc) { return remove_movie(mc); }
JNI(jint, std_movies_MultiMovieController_MCRemoveMovie, jint mc) { return remove_movie(mc); }

JNI(jint, std_movies_MultiMovieController_MCRemoveAMovie, jint mc, jint m) {
  return remove_at(mc, movie_index(mc, m));
}

JNI(jint, std_movies_MultiMovieController_MCRemoveAllMovies, jint mc) {
  if (!mc) return paramErr;
  si(mc + MC_COUNT, 0);
  return 0;
}

JNI(jint, std_movies_MultiMovieController_MCMovieChanged, jint mc, jint m) {
  return movie_index(mc, m) < 0 ? paramErr : 0;
}

JNI(jint, std_movies_MultiMovieController_MCGetIndMovie, jint mc, jshort index) {
  moviesError = mc && index >= 0 && index < gi(mc + MC_COUNT) ? 0 : paramErr;
  return moviesError ? 0 : gi(mc + MC_MOVIES + index * 4);
}

JNI(jshort, std_movies_MultiMovieController_GetMoviesError) { return moviesError; }

JNI(jint, qd_QDGraphics_MCGetControllerPort, jint mc) {
  moviesError = mc ? 0 : paramErr;
  return mc ? gi(mc + I_PORT) : 0;
}

/* ---- the standard parameter dialog: with no screen, it answers as if OK were pressed at once ---- */

JNI(jint, std_movies_AtomContainer_QTNewAtomContainer) { return new_handle(0); }

/* A dialog is its description and its results container. */
JNI(jshort, std_movies_ParameterDialog_QTCreateStandardParameterDialog, jint desc, jint results,
    jint flags, jintArray dialog) {
  if (!desc || !results) return paramErr;
  int d = new_ptr(8);
  si(d, desc);
  si(d + 4, results);
  put_out(env, dialog, d);
  return 0;
}

/* OK is pressed: the results take the description's defaults, a copy of its atoms, and the reply
   is -8986, the code the dialog's callers take as done. */
JNI(jshort, std_movies_ParameterDialog_QTIsStandardParameterDialogEvent, jbyteArray event, jint dialog) {
  int desc = gi(dialog), results = gi(dialog + 4);
  set_handle_size(results, handle_size(desc));
  memcpy(arena + gi(results), arena + gi(desc), handle_size(desc));
  return -8986;
}

JNI(jshort, std_movies_ParameterDialog_QTDismissStandardParameterDialog, jint dialog) { return 0; }

static void init(void) { current = new_port(kWindowPort, screen_rect); }
