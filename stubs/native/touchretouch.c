/*
 * Stand-in for the app's native image-processing engine and GL renderer (libtouchretouch).
 * It keeps the editor's state (tool, sizes, selection, history), answers the UI's getters, makes
 * the engine's callbacks into Java, writes and restores sessions and writes TIFF files.
 * It changes no pixels and draws nothing.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* PEAction ids (declaration order in enums/PEAction.java) */
enum {
	KChooseActiveMenu = 1, KApplyChanges = 9, KSetEditTool = 15, KGetEditTool = 16, KSetBrushSize = 17,
	KGetBrushSize = 18, KSetTapSize = 19, KGetTapSize = 20, KSetBrushSmoothness = 21, KGetBrushOpacity = 22,
	KGetBrushSmoothness = 23, KGetCloneStampMirror = 24, KSetCloneStampMirroring = 27, KGetHasSelection = 33,
	KSetRetouchMode = 36, KGetRetouchMode = 37, KProcessRetouch = 39, KSetCloneStampSourceVisible = 128,
	KGetMaxTapSize = 149, KSetWireThickness = 240, KGetWireThickness = 241
};

/* MotionEvent actions */
enum { DOWN = 0, UP = 1, MOVE = 2, CANCEL = 3, POINTER_DOWN = 5 };

static struct {
	int menu, tool, brush, tap, mode, mirror, wire, source_visible, selection, original;
	float feather, flow;
	int count, pos, capacity, *steps; /* history: steps[1..count] hold the tool of each step, pos is the current one */
	int stroking, zoom, zoom_start;
	float distance_start;
	int width, height, tiles, textures, view_width, view_height, redraw, shader_bytes;
	int margins[4], image_margins[4];
	float brush_params[16];
	volatile int working;
} E = { .tool = 64, .brush = 30, .tap = 30, .wire = 1, .feather = 0.2f, .flow = 0.8f, .zoom = 100 };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject activity;

/* ---------- Java values and callbacks ---------- */

static jobject value(JNIEnv *env, int has_value, double v) {
	jclass c = (*env)->FindClass(env, "com/sydetro/photoeditor/PEAValue");
	jobject o = has_value ? (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(D)V"), v)
			: (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	(*env)->DeleteLocalRef(env, c);
	return o;
}

static double number(JNIEnv *env, jobject v, double def) {
	jclass c;
	if (!v)
		return def;
	c = (*env)->GetObjectClass(env, v);
	if ((*env)->CallIntMethod(env, v, (*env)->GetMethodID(env, c, "getType", "()I")) == 1)
		def = (*env)->CallDoubleMethod(env, v, (*env)->GetMethodID(env, c, "getDouble", "()D"));
	(*env)->DeleteLocalRef(env, c);
	return def;
}

static void call(JNIEnv *env, const char *name, const char *sig, ...) {
	jclass c;
	va_list args;
	if (!activity || (*env)->ExceptionCheck(env))
		return;
	c = (*env)->GetObjectClass(env, activity);
	va_start(args, sig);
	(*env)->CallVoidMethodV(env, activity, (*env)->GetMethodID(env, c, name, sig), args);
	va_end(args);
	(*env)->DeleteLocalRef(env, c);
}

/* Asks the UI through onAction; def when it has no answer */
static double ask(JNIEnv *env, int id, double def) {
	jclass c;
	jobject r;
	if (!activity || (*env)->ExceptionCheck(env))
		return def;
	c = (*env)->GetObjectClass(env, activity);
	r = (*env)->CallObjectMethod(env, activity, (*env)->GetMethodID(env, c, "onAction",
			"(ILcom/sydetro/photoeditor/PEAValue;Lcom/sydetro/photoeditor/PEAValue;)Lcom/sydetro/photoeditor/PEAValue;"),
			id, value(env, 0, 0), value(env, 0, 0));
	(*env)->DeleteLocalRef(env, c);
	return (*env)->ExceptionCheck(env) ? def : number(env, r, def);
}

static void notify_history(JNIEnv *env) {
	int undo, redo;
	pthread_mutex_lock(&lock);
	undo = E.pos > 0 || E.selection;
	redo = E.pos < E.count;
	pthread_mutex_unlock(&lock);
	call(env, "setUndoRedoEnabled", "(ZZ)V", (jboolean) undo, (jboolean) redo);
}

/* ---------- history (called with the lock held) ---------- */

static void reserve(int count) {
	if (count >= E.capacity) {
		E.capacity = count * 2 + 16;
		E.steps = realloc(E.steps, E.capacity * sizeof(int));
	}
}

static void push(int tool) {
	reserve(E.pos + 1);
	E.steps[++E.pos] = tool;
	E.count = E.pos;
}

static void reset_history(void) {
	E.count = E.pos = E.selection = E.stroking = 0;
}

/* What a finished stroke does: brush and lasso select objects, everything else is a retouch step */
static void stroke_done(void) {
	if (E.menu == 3 && (E.tool == 32 || (E.tool == 64 && E.mode != 2)))
		E.selection = 1;
	else if (E.menu != 3 || E.tool != 65)
		push(E.tool);
}

/* ---------- com.sydetro.photoeditor.PhotoEditorActivity ---------- */

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_nativeInit(JNIEnv *env, jobject self) {
	if (activity)
		(*env)->DeleteGlobalRef(env, activity);
	activity = (*env)->NewGlobalRef(env, self);
}

JNIEXPORT jobject JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_doAction(JNIEnv *env, jobject self, jint id, jobject p1, jobject p2) {
	double a = number(env, p1, 0), b = number(env, p2, 0), out = 0;
	int has_value = 1, history = 0, processed = 0;
	if (id == KSetTapSize)
		a = fmin(a, ask(env, KGetMaxTapSize, a));
	pthread_mutex_lock(&lock);
	switch (id) {
	case KChooseActiveMenu: E.menu = (int) a; E.stroking = 0; has_value = 0; break;
	case KApplyChanges: history = E.selection; E.selection = 0; has_value = 0; break;
	case KSetEditTool:
		E.tool = (int) a;
		if (E.tool == 18)
			E.tap = (int) b;
		else if (E.tool == 20 || E.tool == 22)
			E.wire = (int) b;
		else
			E.brush = (int) b;
		has_value = 0;
		break;
	case KGetEditTool: out = E.tool; break;
	case KSetBrushSize: E.brush = (int) a; has_value = 0; break;
	case KGetBrushSize: out = E.brush; break;
	case KSetTapSize: E.tap = (int) a; has_value = 0; break;
	case KGetTapSize: out = E.tap; break;
	case KSetBrushSmoothness: E.feather = (float) a; E.flow = (float) b; has_value = 0; break;
	case KGetBrushOpacity: out = E.flow; break;
	case KGetBrushSmoothness: out = E.feather; break;
	case KGetCloneStampMirror: out = E.mirror; break;
	case KSetCloneStampMirroring: E.mirror = (int) a; has_value = 0; break;
	case KGetHasSelection: out = E.selection; break;
	case KSetRetouchMode: E.mode = (int) a; has_value = 0; break;
	case KGetRetouchMode: out = E.mode; break;
	case KProcessRetouch:
		if (E.selection) {
			E.selection = 0;
			push(E.tool);
			history = processed = 1;
		}
		has_value = 0;
		break;
	case KSetCloneStampSourceVisible: E.source_visible = (int) a; has_value = 0; break;
	case KSetWireThickness: E.wire = (int) a; has_value = 0; break;
	case KGetWireThickness: out = E.wire; break;
	default: has_value = 0;
	}
	pthread_mutex_unlock(&lock);
	if (processed)
		call(env, "notifyProgress", "(F)V", 100.0);
	if (history)
		notify_history(env);
	return value(env, has_value, out);
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_nativeTouch(JNIEnv *env, jobject self, jobjectArray events) {
	jobject e0 = (*env)->GetObjectArrayElement(env, events, 0), e1;
	jclass c = (*env)->GetObjectClass(env, e0);
	jfieldID fx = (*env)->GetFieldID(env, c, "x", "I"), fy = (*env)->GetFieldID(env, c, "y", "I");
	int action = (*env)->GetIntField(env, e0, (*env)->GetFieldID(env, c, "action", "I"));
	int pointers = (*env)->GetIntField(env, e0, (*env)->GetFieldID(env, c, "pointer_count", "I"));
	int start = 0, finish = 0, zoom = 0, done = 0;
	float distance = 0;
	if (pointers > 1) {
		e1 = (*env)->GetObjectArrayElement(env, events, 1);
		distance = hypotf((*env)->GetIntField(env, e1, fx) - (*env)->GetIntField(env, e0, fx),
				(*env)->GetIntField(env, e1, fy) - (*env)->GetIntField(env, e0, fy));
	}
	pthread_mutex_lock(&lock);
	if (pointers > 1) {
		/* two fingers zoom the view; a stroke in progress is dropped */
		if (action == POINTER_DOWN) {
			finish = E.stroking;
			E.stroking = 0;
			E.distance_start = distance;
			E.zoom_start = E.zoom;
		} else if (action == MOVE && E.distance_start > 0) {
			E.zoom = (int) fmin(800, fmax(100, E.zoom_start * distance / E.distance_start));
			zoom = E.zoom;
		}
	} else if (action == DOWN) {
		E.distance_start = 0;
		if (E.menu == 3 || E.menu == 4)
			start = E.stroking = 1;
	} else if ((action == UP || action == CANCEL) && E.stroking) {
		E.stroking = 0;
		finish = 1;
		if (action == UP) {
			stroke_done();
			done = 1;
		}
	}
	pthread_mutex_unlock(&lock);
	if (start)
		call(env, "onStartDrawing", "()V");
	if (zoom)
		call(env, "showZoomValue", "(I)V", zoom);
	if (finish)
		call(env, "onFinishDrawing", "()V");
	if (done)
		notify_history(env);
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_undo(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	if (E.selection)
		E.selection = 0;
	else if (E.pos > 0)
		E.pos--;
	pthread_mutex_unlock(&lock);
	notify_history(env);
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_redo(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	if (E.pos < E.count) {
		E.pos++;
		E.selection = 0;
	}
	pthread_mutex_unlock(&lock);
	notify_history(env);
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_showOriginal(JNIEnv *env, jobject self, jboolean show) {
	E.original = show;
}

JNIEXPORT jint JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_createTexture(JNIEnv *env, jobject self, jintArray argb, jint w, jint h) {
	pthread_mutex_lock(&lock);
	jint id = ++E.textures;
	pthread_mutex_unlock(&lock);
	return id;
}

/* A new image: its tile grid, a fresh history */
JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_splitBitmap(JNIEnv *env, jobject self, jintArray textures,
		jint w, jint h, jint nw, jint nh, jint tex_size, jboolean flag) {
	pthread_mutex_lock(&lock);
	E.width = w;
	E.height = h;
	E.tiles = nw * nh;
	E.zoom = 100;
	reset_history();
	pthread_mutex_unlock(&lock);
	notify_history(env);
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_setShaderBinData(JNIEnv *env, jobject self, jstring name, jbyteArray data, jint size) {
	E.shader_bytes += size;
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_nativeSurfaceChanged(JNIEnv *env, jobject self, jint w, jint h) {
	E.view_width = w;
	E.view_height = h;
	E.redraw = 1;
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_nativeDrawFrame(JNIEnv *env, jobject self) {
	E.redraw = 0;
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_setNeedsRedraw(JNIEnv *env, jobject self, jboolean redraw) {
	E.redraw = redraw;
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_setMargins(JNIEnv *env, jobject self, jint l, jint t, jint r, jint b) {
	int m[4] = { l, t, r, b };
	memcpy(E.margins, m, sizeof m);
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_setImageMargins(JNIEnv *env, jobject self, jint l, jint t, jint r, jint b) {
	int m[4] = { l, t, r, b };
	memcpy(E.image_margins, m, sizeof m);
}

/* ---------- sessions: main.xml and active.xml list the undo files (all, and up to the current step),
   undodata0 holds the tool state, undodata<i> the tool of step i ---------- */

static FILE *open_in(const char *dir, const char *name, const char *mode) {
	char path[4096];
	snprintf(path, sizeof path, "%s/%s", dir, name);
	return fopen(path, mode);
}

static int write_set(const char *dir, const char *name, int last) {
	FILE *f = open_in(dir, name, "w");
	int i;
	if (!f)
		return 0;
	fprintf(f, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<session>\n\t<active_undo_files type=\"set(int)\" value=\"set(%d", last + 1);
	for (i = 0; i <= last; i++)
		fprintf(f, " %d", i);
	fprintf(f, ")\"/>\n</session>\n");
	return fclose(f) == 0;
}

/* The highest undo file id listed, -1 when there is none; the first number is the count */
static int read_set(const char *dir, const char *name) {
	static char buf[1 << 16];
	FILE *f = open_in(dir, name, "r");
	char *s, *end;
	int last = -1, first = 1;
	long v;
	if (!f)
		return -1;
	buf[fread(buf, 1, sizeof buf - 1, f)] = 0;
	fclose(f);
	if (!(s = strstr(buf, "value=\"set(")))
		return -1;
	for (s += 11; v = strtol(s, &end, 10), end != s; s = end) {
		if (!first && v > last)
			last = (int) v;
		first = 0;
	}
	return last;
}

JNIEXPORT jboolean JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_saveSession(JNIEnv *env, jobject self, jstring jdir) {
	const char *dir = (*env)->GetStringUTFChars(env, jdir, NULL);
	char name[32];
	FILE *f;
	int i, ok;
	pthread_mutex_lock(&lock);
	E.working = 1;
	ok = (f = open_in(dir, "undodata0", "w")) != NULL;
	if (ok) {
		fprintf(f, "%d %d %d %d %d %d %d %d %d %d\n", E.tool, E.brush, E.tap, E.mode, E.mirror, E.wire, E.selection,
				E.source_visible, (int) lroundf(E.feather * 1000), (int) lroundf(E.flow * 1000));
		ok = fclose(f) == 0;
	}
	for (i = 1; ok && i <= E.count; i++) {
		snprintf(name, sizeof name, "undodata%d", i);
		if ((ok = (f = open_in(dir, name, "w")) != NULL)) {
			fprintf(f, "%d\n", E.steps[i]);
			ok = fclose(f) == 0;
		}
	}
	ok = ok && write_set(dir, "main.xml", E.count) && write_set(dir, "active.xml", E.pos);
	E.working = 0;
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, jdir, dir);
	return ok;
}

/* The folder of UndoDataManager's last active session */
static int last_session_dir(JNIEnv *env, char *out, size_t size) {
	jclass c = (*env)->FindClass(env, "com/sydetro/photoeditor/UndoDataManager");
	jint id = (*env)->CallStaticIntMethod(env, c, (*env)->GetStaticMethodID(env, c, "getLastActiveSession", "(Landroid/content/Context;)I"), activity);
	jstring dir = id < 0 ? NULL : (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "getSessionsDirectory", "(Landroid/content/Context;)Ljava/lang/String;"), activity);
	const char *s;
	if (!dir)
		return 0;
	s = (*env)->GetStringUTFChars(env, dir, NULL);
	snprintf(out, size, "%s/session%d", s, id);
	(*env)->ReleaseStringUTFChars(env, dir, s);
	return 1;
}

JNIEXPORT jboolean JNICALL Java_com_sydetro_touchretouch4_TouchRetouch4Lib_restoreLastSession(JNIEnv *env, jclass cls) {
	char dir[4096], name[32];
	int v[10], count, pos, i, ok;
	FILE *f = NULL;
	if (!activity || !last_session_dir(env, dir, sizeof dir))
		return JNI_FALSE;
	pthread_mutex_lock(&lock);
	E.working = 1;
	count = read_set(dir, "main.xml");
	pos = read_set(dir, "active.xml");
	ok = count >= 0 && pos >= 0 && pos <= count && (f = open_in(dir, "undodata0", "r")) != NULL;
	if (ok) {
		ok = fscanf(f, "%d %d %d %d %d %d %d %d %d %d", v, v + 1, v + 2, v + 3, v + 4, v + 5, v + 6, v + 7, v + 8, v + 9) == 10;
		fclose(f);
	}
	if (ok) {
		E.tool = v[0]; E.brush = v[1]; E.tap = v[2]; E.mode = v[3]; E.mirror = v[4]; E.wire = v[5];
		E.selection = v[6]; E.source_visible = v[7]; E.feather = v[8] / 1000.0f; E.flow = v[9] / 1000.0f;
		reserve(count);
		for (i = 1; i <= count; i++) {
			snprintf(name, sizeof name, "undodata%d", i);
			E.steps[i] = 0;
			if ((f = open_in(dir, name, "r"))) {
				if (fscanf(f, "%d", &E.steps[i]) != 1)
					E.steps[i] = 0;
				fclose(f);
			}
		}
		E.count = count;
		E.pos = pos;
		E.stroking = 0;
		E.zoom = 100;
	}
	E.working = 0;
	pthread_mutex_unlock(&lock);
	if (ok)
		notify_history(env);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_com_sydetro_photoeditor_UndoDataManager_isWorking(JNIEnv *env, jclass cls, jboolean right_value_if_local) {
	return E.working;
}

/* ---------- com.sydetro.photoeditor.HistoryManager ---------- */

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_HistoryManager_revertToHistoryItem(JNIEnv *env, jclass cls, jint index) {
	pthread_mutex_lock(&lock);
	if (index >= 0 && index <= E.count) {
		E.pos = index;
		E.selection = 0;
	}
	pthread_mutex_unlock(&lock);
	notify_history(env);
}

JNIEXPORT jint JNICALL Java_com_sydetro_photoeditor_HistoryManager_getHistoryItemsCount(JNIEnv *env, jclass cls) {
	return E.count + 1;
}

JNIEXPORT jint JNICALL Java_com_sydetro_photoeditor_HistoryManager_getCurrentHistoryItemIndex(JNIEnv *env, jclass cls) {
	return E.pos;
}

JNIEXPORT jobject JNICALL Java_com_sydetro_photoeditor_HistoryManager_getHistoryItem(JNIEnv *env, jclass cls, jint index) {
	jclass c = (*env)->FindClass(env, "com/sydetro/photoeditor/HistoryManager$HistoryItem");
	char text[32];
	if (index < 0 || index > E.count)
		return NULL;
	if (index == 0)
		snprintf(text, sizeof text, "Original");
	else
		snprintf(text, sizeof text, "Step %d", index);
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;Landroid/graphics/Bitmap;)V"),
			index, (*env)->NewStringUTF(env, text), NULL);
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_HistoryManager_cleanHistory(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	reset_history();
	pthread_mutex_unlock(&lock);
	notify_history(env);
}

/* ---------- files: TIFF size and a baseline uncompressed RGB TIFF writer ---------- */

static unsigned get(const unsigned char *p, int n, int little) {
	unsigned v = 0;
	int i;
	for (i = 0; i < n; i++)
		v |= (unsigned) p[little ? i : n - 1 - i] << (8 * i);
	return v;
}

/* Fills opt.outWidth/outHeight from a TIFF's first directory */
JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_getImageSize(JNIEnv *env, jclass cls, jstring jpath, jobject opt) {
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	FILE *f = fopen(path, "rb");
	unsigned char b[12];
	int little, n, i, w = -1, h = -1;
	jclass c;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (!f)
		return;
	if (fread(b, 1, 8, f) == 8 && (b[0] == 'I' || b[0] == 'M')) {
		little = b[0] == 'I';
		if (get(b + 2, 2, little) == 42 && fseek(f, get(b + 4, 4, little), SEEK_SET) == 0 && fread(b, 1, 2, f) == 2) {
			n = get(b, 2, little);
			for (i = 0; i < n && fread(b, 1, 12, f) == 12; i++) {
				unsigned tag = get(b, 2, little), v = get(b + 8, get(b + 2, 2, little) == 3 ? 2 : 4, little);
				if (tag == 256)
					w = v;
				else if (tag == 257)
					h = v;
			}
		}
	}
	fclose(f);
	if (w > 0 && h > 0) {
		c = (*env)->GetObjectClass(env, opt);
		(*env)->SetIntField(env, opt, (*env)->GetFieldID(env, c, "outWidth", "I"), w);
		(*env)->SetIntField(env, opt, (*env)->GetFieldID(env, c, "outHeight", "I"), h);
	}
}

static unsigned char *put(unsigned char *p, unsigned v, int n) {
	int i;
	for (i = 0; i < n; i++)
		*p++ = (unsigned char) (v >> (8 * i));
	return p;
}

static unsigned char *entry(unsigned char *p, int tag, int type, unsigned count, unsigned v) {
	return put(put(put(put(p, tag, 2), type, 2), count, 4), v, 4);
}

JNIEXPORT jboolean JNICALL Java_com_sydetro_photoeditor_PhotoEditorActivity_writeTiff(JNIEnv *env, jclass cls, jstring jpath, jintArray jargb, jint w, jint h) {
	/* header (8), directory of 12 entries (150), bits per sample (6), x and y resolution (16), then the strip */
	unsigned char head[180], *p = head, *row;
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	FILE *f = fopen(path, "wb");
	jint *argb;
	int x, y, ok;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (!f)
		return JNI_FALSE;
	p = put(put(put(p, 'I' | 'I' << 8, 2), 42, 2), 8, 4);
	p = put(p, 12, 2);
	p = entry(p, 256, 4, 1, w);          /* ImageWidth */
	p = entry(p, 257, 4, 1, h);          /* ImageLength */
	p = entry(p, 258, 3, 3, 158);        /* BitsPerSample 8,8,8 */
	p = entry(p, 259, 3, 1, 1);          /* Compression: none */
	p = entry(p, 262, 3, 1, 2);          /* PhotometricInterpretation: RGB */
	p = entry(p, 273, 4, 1, 180);        /* StripOffsets */
	p = entry(p, 277, 3, 1, 3);          /* SamplesPerPixel */
	p = entry(p, 278, 4, 1, h);          /* RowsPerStrip */
	p = entry(p, 279, 4, 1, (unsigned) w * h * 3); /* StripByteCounts */
	p = entry(p, 282, 5, 1, 164);        /* XResolution */
	p = entry(p, 283, 5, 1, 172);        /* YResolution */
	p = entry(p, 296, 3, 1, 2);          /* ResolutionUnit: inch */
	p = put(p, 0, 4);
	p = put(put(put(p, 8, 2), 8, 2), 8, 2);
	put(put(put(put(p, 72, 4), 1, 4), 72, 4), 1, 4);
	argb = (*env)->GetIntArrayElements(env, jargb, NULL);
	row = malloc((size_t) w * 3);
	ok = fwrite(head, 1, sizeof head, f) == sizeof head;
	for (y = 0; ok && y < h; y++) {
		for (x = 0; x < w; x++) {
			jint c = argb[(size_t) y * w + x];
			row[3 * x] = (unsigned char) (c >> 16);
			row[3 * x + 1] = (unsigned char) (c >> 8);
			row[3 * x + 2] = (unsigned char) c;
		}
		ok = fwrite(row, 1, (size_t) w * 3, f) == (size_t) w * 3;
	}
	free(row);
	(*env)->ReleaseIntArrayElements(env, jargb, argb, JNI_ABORT);
	return (fclose(f) == 0) && ok;
}

/* ---------- com.sydetro.touchretouch4.TouchRetouch4Lib: no blurred backgrounds, no thumbnails ---------- */

JNIEXPORT void JNICALL Java_com_sydetro_touchretouch4_TouchRetouch4Lib_drawBlurredBg(JNIEnv *env, jclass cls, jint tex, jfloat x, jfloat y, jfloat w, jfloat h) {
}

JNIEXPORT jint JNICALL Java_com_sydetro_touchretouch4_TouchRetouch4Lib_getBlurredScreenTexture(JNIEnv *env, jclass cls) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_sydetro_touchretouch4_TouchRetouch4Lib_freeBlurredScreenTexture(JNIEnv *env, jclass cls) {
}

JNIEXPORT jobject JNICALL Java_com_sydetro_touchretouch4_TouchRetouch4Lib_buildThumbnail(JNIEnv *env, jclass cls, jobject cache_manager,
		jstring path, jint w, jint h, jfloat ppi, jint device_type, jint rotation, jobject opt) {
	return NULL;
}

/* ---------- com.sydetro.photoeditor.ui.PhotoEditorToolMenuInterface: brush parameters, no filters ---------- */

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_ui_PhotoEditorToolMenuInterface_setBrushParam(JNIEnv *env, jobject self, jint id, jfloat v) {
	E.brush_params[id & 15] = v;
}

JNIEXPORT jfloat JNICALL Java_com_sydetro_photoeditor_ui_PhotoEditorToolMenuInterface_getBrushParam(JNIEnv *env, jobject self, jint id) {
	return E.brush_params[id & 15];
}

JNIEXPORT jint JNICALL Java_com_sydetro_photoeditor_ui_PhotoEditorToolMenuInterface_getFilterListSize(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_ui_PhotoEditorToolMenuInterface_onFilterChange(JNIEnv *env, jobject self, jint id) {
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_ui_PhotoEditorToolMenuInterface_onPartialApplyChange(JNIEnv *env, jobject self, jint enable) {
}

JNIEXPORT jfloat JNICALL Java_com_sydetro_photoeditor_ui_PhotoEditorToolMenuInterface_getFilterParamDefaultValue(JNIEnv *env, jobject self, jint id, jstring name) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_sydetro_photoeditor_ui_PhotoEditorToolMenuInterface_setFilterParamValue(JNIEnv *env, jobject self, jint id, jstring name, jfloat v) {
}

JNIEXPORT jfloat JNICALL Java_com_sydetro_photoeditor_ui_PhotoEditorToolMenuInterface_getFilterParamValue(JNIEnv *env, jobject self, jint id, jstring name) {
	return 0;
}
