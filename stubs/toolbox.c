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

static int get_int(JNIEnv *env, jbyteArray a, int offset) {
  int32_t v;
  (*env)->GetByteArrayRegion(env, a, offset, 4, (jbyte *) &v);
  return v;
}

static void set_int(JNIEnv *env, jbyteArray a, int offset, int value) {
  int32_t v = value;
  (*env)->SetByteArrayRegion(env, a, offset, 4, (jbyte *) &v);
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
  return get_int(env, bits, offset);
}

JNI(void, std_comp_ComponentDescription_setIntInArray, jbyteArray bits, jint offset, jint value) {
  set_int(env, bits, offset, value);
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

static void init(void) {}
