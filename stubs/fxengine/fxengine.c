/*
 * Stand-in for libfxengine.so, the native effects engine that NativeFXEngine and SurfaceEncoder
 * load. The engine is not part of this source. This library implements the natives they declare
 * so that the project's code runs: it lays the chosen images and videos out as theme slots, keeps
 * them, reports progress through NativeFXEngine.setProgressValue and writes the clip.
 *
 * It renders nothing of its own. The clip it writes (<saveOutputPath>/_output.mp4) is an MP4 whose
 * one video track holds each slot's first JPEG or PNG layer, byte for byte, as one sample shown for
 * the slot's time (an 'mp4v' sample entry with object type 0x6C JPEG or 0x6D PNG). A video's size
 * comes from the Java side (SCCMediaMetadataRetriever.GetMediaWidth/GetMediaHeight); its frames would
 * need a decoder and a renderer, which this stand-in has not, so a video slot adds no time to the clip.
 * SurfaceEncoder's EGL natives keep the surface and hand out a texture id; nothing is drawn.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CONTEXT "com/samsung/eauthor/adclip/context/"
#define STR "Ljava/lang/String;"
#define MAX_LAYER 12 /* CreateADClipContextJava.MAX_LAYER */
#define FILE_NOT_FOUND 1

enum { SLOT_OPENING = 0, SLOT_IMAGE = 1, SLOT_VIDEO = 2, SLOT_ENDING = 3 };
enum { LAYER_IMAGE = 0, LAYER_VIDEO = 1, LAYER_SEPARATOR = 2 };
enum { TEXT_FILL, TEXT_COLOR, TEXT_FONT, TEXT_HALIGN, TEXT_VALIGN, TEXT_HTML, TEXT_COUNT };
static const char *TEXT_FIELDS[TEXT_COUNT] = { "FillColor", "TextColor", "TextFontname", "TextHAlign", "TextVAlign", "TextHTML" };

/* The themes: limits of the user's choice, and the seconds each image is shown. */
typedef struct { int maxImageNum, minImageNum, minVideoSec, maxVideoSec, imageSec; } Theme;
static const Theme THEMES[] = { { 10, 3, 5, 30, 3 }, { 15, 5, 5, 60, 2 }, { 6, 2, 3, 15, 4 } };
#define THEME_COUNT (int) (sizeof(THEMES) / sizeof(THEMES[0]))
/* The ending slot shows the theme's art, a web asset the Java side copies out when it comes back. */
#define ENDING_ART "../resource/adclip/theme_%d_ending.png"

typedef struct {
	int type, x, y, width, height, fontSize;
	char *path, *text[TEXT_COUNT];
} Layer;

typedef struct {
	int type, layerNum;
	Layer layers[MAX_LAYER];
	char *thumbnail;
} Slot;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
/* the user's input of the last start */
static int themeNum, workSpaceWidth = 1280, workSpaceHeight = 720;
static char *outputPath;
/* the slots the last start laid out (the "summarizer" objects) */
static Slot *slots;
static int slotNum;
/* the last replaced slot */
static char *replacedWorkSpace, *replacedThumbnail, *replacedSeparator;
static int replacedProgress;
static volatile int progress, cancelEncoding, cancelFXEngine;
/* SurfaceEncoder's EGL stand-in */
static jobject eglSurface;
static int textureId, lastTextureId;

static char *copyString(const char *s) {
	return s ? strdup(s) : NULL;
}

static char *readString(JNIEnv *env, jstring s) {
	if (!s) return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static jfieldID fieldId(JNIEnv *env, jobject obj, const char *name, const char *sig) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID id = (*env)->GetFieldID(env, cls, name, sig);
	(*env)->DeleteLocalRef(env, cls);
	return id;
}

static jobject getObject(JNIEnv *env, jobject obj, const char *name, const char *sig) {
	return (*env)->GetObjectField(env, obj, fieldId(env, obj, name, sig));
}

static char *getString(JNIEnv *env, jobject obj, const char *name) {
	jstring s = getObject(env, obj, name, STR);
	char *copy = readString(env, s);
	(*env)->DeleteLocalRef(env, s);
	return copy;
}

static jint getInt(JNIEnv *env, jobject obj, const char *name) {
	return (*env)->GetIntField(env, obj, fieldId(env, obj, name, "I"));
}

static void setInt(JNIEnv *env, jobject obj, const char *name, jint value) {
	(*env)->SetIntField(env, obj, fieldId(env, obj, name, "I"), value);
}

static void setObject(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value) {
	(*env)->SetObjectField(env, obj, fieldId(env, obj, name, sig), value);
	(*env)->DeleteLocalRef(env, value);
}

static void setString(JNIEnv *env, jobject obj, const char *name, const char *value) {
	setObject(env, obj, name, STR, value ? (*env)->NewStringUTF(env, value) : NULL);
}

static jobject newObject(JNIEnv *env, const char *className) {
	jclass cls = (*env)->FindClass(env, className);
	jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	(*env)->DeleteLocalRef(env, cls);
	return obj;
}

static const Theme *findTheme(int theme) {
	return theme >= 1 && theme <= THEME_COUNT ? &THEMES[theme - 1] : NULL;
}

static void reportProgress(JNIEnv *env, jobject engine, int value) {
	progress = value;
	jclass cls = (*env)->GetObjectClass(env, engine);
	(*env)->CallVoidMethod(env, engine, (*env)->GetMethodID(env, cls, "setProgressValue", "(I)V"), value);
	(*env)->DeleteLocalRef(env, cls);
}

/* SCCMediaMetadataRetriever.GetMediaWidth or GetMediaHeight of a video; 0 when unknown. */
static jint mediaValue(JNIEnv *env, const char *method, const char *path) {
	jclass cls = (*env)->FindClass(env, "com/samsung/eauthor/adclip/mediaio/SCCMediaMetadataRetriever");
	jstring jpath = (*env)->NewStringUTF(env, path);
	jint value = (*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, method, "(Ljava/lang/String;)I"), jpath);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		value = 0;
	}
	(*env)->DeleteLocalRef(env, jpath);
	(*env)->DeleteLocalRef(env, cls);
	return value;
}

static void freeLayer(Layer *layer) {
	free(layer->path);
	for (int i = 0; i < TEXT_COUNT; i++) free(layer->text[i]);
	memset(layer, 0, sizeof(*layer));
}

static void freeSlots(Slot *list, int count) {
	for (int i = 0; i < count; i++) {
		for (int j = 0; j < MAX_LAYER; j++) freeLayer(&list[i].layers[j]);
		free(list[i].thumbnail);
	}
	free(list);
}

static void clearSummarizer(void) {
	freeSlots(slots, slotNum);
	slots = NULL;
	slotNum = 0;
	free(replacedWorkSpace);
	free(replacedThumbnail);
	free(replacedSeparator);
	replacedWorkSpace = replacedThumbnail = replacedSeparator = NULL;
	replacedProgress = 0;
}

static void clearFXEngine(void) {
	progress = 0;
	cancelEncoding = cancelFXEngine = 0;
}

static void clearAll(void) {
	clearSummarizer();
	clearFXEngine();
	free(outputPath);
	outputPath = NULL;
	themeNum = 0;
}

static void setLayer(Layer *layer, int type, const char *path, int x, int y, int width, int height) {
	layer->type = type;
	layer->path = copyString(path);
	layer->x = x;
	layer->y = y;
	layer->width = width;
	layer->height = height;
}

/* A slot of one source, placed over the whole workspace; the opening and ending slots get a separator layer. */
static void addSlot(int type, int layerType, const char *path, int width, int height) {
	Slot *slot = &slots[slotNum++];
	memset(slot, 0, sizeof(*slot));
	slot->type = type;
	slot->layerNum = (type == SLOT_OPENING || type == SLOT_ENDING) ? 2 : 1;
	setLayer(&slot->layers[0], layerType, path, (workSpaceWidth - width) / 2, (workSpaceHeight - height) / 2, width, height);
	setLayer(&slot->layers[1], LAYER_SEPARATOR, "", 0, 0, 0, 0);
	slot->thumbnail = copyString(path);
}

static jobject newLayerJava(JNIEnv *env, const Layer *layer) {
	jobject obj = newObject(env, CONTEXT "LayerJava");
	setInt(env, obj, "nLayerType", layer->type);
	setString(env, obj, "layerSourcePath", layer->path);

	jclass leftTopClass = (*env)->FindClass(env, CONTEXT "LeftTopJava");
	jobject leftTop = (*env)->NewObject(env, leftTopClass, (*env)->GetMethodID(env, leftTopClass, "<init>", "(II)V"), layer->x, layer->y);
	(*env)->DeleteLocalRef(env, leftTopClass);
	jobject position = newObject(env, CONTEXT "MediaCoordinatesJava");
	setObject(env, position, "leftTopPosition", "L" CONTEXT "LeftTopJava;", leftTop);
	setInt(env, position, "nWidth", layer->width);
	setInt(env, position, "nHeight", layer->height);
	setObject(env, obj, "layerSourcePosition", "L" CONTEXT "MediaCoordinatesJava;", position);

	jobject text = newObject(env, CONTEXT "TextPropertiesJava");
	setInt(env, text, "nTextFontSize", layer->fontSize);
	for (int i = 0; i < TEXT_COUNT; i++) setString(env, text, TEXT_FIELDS[i], layer->text[i]);
	setObject(env, obj, "textInformation", "L" CONTEXT "TextPropertiesJava;", text);
	return obj;
}

static jobject newThemeSlotContextJava(JNIEnv *env, const Slot *slot) {
	jobject obj = newObject(env, CONTEXT "ThemeSlotContextJava");
	setInt(env, obj, "nSlotType", slot->type);
	setInt(env, obj, "nLayerNum", slot->layerNum);
	setString(env, obj, "thumbnailPath", slot->thumbnail);
	jobjectArray layers = getObject(env, obj, "arrLayer", "[L" CONTEXT "LayerJava;");
	for (int i = 0; i < slot->layerNum; i++) {
		jobject layer = newLayerJava(env, &slot->layers[i]);
		(*env)->SetObjectArrayElement(env, layers, i, layer);
		(*env)->DeleteLocalRef(env, layer);
	}
	(*env)->DeleteLocalRef(env, layers);
	return obj;
}

/* Reads a slot as the Java side parsed it from the page's JSON. */
static void readThemeSlotContextJava(JNIEnv *env, jobject obj, Slot *slot) {
	memset(slot, 0, sizeof(*slot));
	slot->type = getInt(env, obj, "nSlotType");
	slot->thumbnail = getString(env, obj, "thumbnailPath");
	jobjectArray layers = getObject(env, obj, "arrLayer", "[L" CONTEXT "LayerJava;");
	int count = layers ? (*env)->GetArrayLength(env, layers) : 0;
	for (int i = 0; i < count && slot->layerNum < MAX_LAYER; i++) {
		jobject layerObj = (*env)->GetObjectArrayElement(env, layers, i);
		if (!layerObj) continue;
		Layer *layer = &slot->layers[slot->layerNum++];
		layer->type = getInt(env, layerObj, "nLayerType");
		layer->path = getString(env, layerObj, "layerSourcePath");
		jobject position = getObject(env, layerObj, "layerSourcePosition", "L" CONTEXT "MediaCoordinatesJava;");
		if (position) {
			layer->width = getInt(env, position, "nWidth");
			layer->height = getInt(env, position, "nHeight");
			jobject leftTop = getObject(env, position, "leftTopPosition", "L" CONTEXT "LeftTopJava;");
			if (leftTop) {
				layer->x = getInt(env, leftTop, "xPos");
				layer->y = getInt(env, leftTop, "yPos");
			}
			(*env)->DeleteLocalRef(env, leftTop);
		}
		(*env)->DeleteLocalRef(env, position);
		jobject text = getObject(env, layerObj, "textInformation", "L" CONTEXT "TextPropertiesJava;");
		if (text) {
			layer->fontSize = getInt(env, text, "nTextFontSize");
			for (int t = 0; t < TEXT_COUNT; t++) layer->text[t] = getString(env, text, TEXT_FIELDS[t]);
		}
		(*env)->DeleteLocalRef(env, text);
		(*env)->DeleteLocalRef(env, layerObj);
	}
	(*env)->DeleteLocalRef(env, layers);
}

static int fileExists(const char *path) {
	FILE *f = fopen(path, "rb");
	if (f) fclose(f);
	return f != NULL;
}

static int copyFile(const char *from, const char *to) {
	FILE *in = fopen(from, "rb"), *out = in ? fopen(to, "wb") : NULL;
	char buf[65536];
	size_t n;
	int ok = out != NULL;
	while (ok && (n = fread(buf, 1, sizeof(buf), in)) > 0) ok = fwrite(buf, 1, n, out) == n;
	if (in) fclose(in);
	if (out && fclose(out)) ok = 0;
	return ok;
}

/* The MPEG-4 object type of a still image file: 0x6C JPEG, 0x6D PNG, 0 for anything else. */
static int stillImageType(const char *path) {
	unsigned char magic[4] = { 0 };
	FILE *f = fopen(path, "rb");
	if (!f) return 0;
	size_t n = fread(magic, 1, 4, f);
	fclose(f);
	if (n >= 3 && magic[0] == 0xFF && magic[1] == 0xD8 && magic[2] == 0xFF) return 0x6C;
	if (n == 4 && magic[0] == 0x89 && magic[1] == 'P' && magic[2] == 'N' && magic[3] == 'G') return 0x6D;
	return 0;
}

/* ---- the clip: an ISO base media file (MP4) ---- */

typedef struct { unsigned char *data; size_t size, capacity; } Buffer;

static void put(Buffer *b, const void *data, size_t size) {
	if (b->size + size > b->capacity) {
		b->capacity = (b->size + size) * 2;
		b->data = realloc(b->data, b->capacity);
	}
	memcpy(b->data + b->size, data, size);
	b->size += size;
}

static void put8(Buffer *b, unsigned v) { unsigned char c = v; put(b, &c, 1); }
static void put16(Buffer *b, unsigned v) { put8(b, v >> 8); put8(b, v); }
static void put32(Buffer *b, unsigned v) { put16(b, v >> 16); put16(b, v); }
static void putZeros(Buffer *b, int n) { while (n-- > 0) put8(b, 0); }

/* Starts a box; endBox writes its size once its content is in. */
static size_t box(Buffer *b, const char *type) {
	size_t start = b->size;
	put32(b, 0);
	put(b, type, 4);
	return start;
}

static size_t fullBox(Buffer *b, const char *type, int version, unsigned flags) {
	size_t start = box(b, type);
	put32(b, (unsigned) version << 24 | flags);
	return start;
}

static void endBox(Buffer *b, size_t start) {
	unsigned size = b->size - start;
	unsigned char *p = b->data + start;
	p[0] = size >> 24; p[1] = size >> 16; p[2] = size >> 8; p[3] = size;
}

static void putMatrix(Buffer *b) {
	static const unsigned m[9] = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };
	for (int i = 0; i < 9; i++) put32(b, m[i]);
}

typedef struct { unsigned offset, size, duration; int entry; } Sample;

/* The sample entry of a still image kind: 'mp4v' with an esds naming its MPEG-4 object type. */
static void putSampleEntry(Buffer *b, int objectType) {
	size_t entry = box(b, "mp4v");
	putZeros(b, 6);
	put16(b, 1); /* data reference */
	putZeros(b, 16);
	put16(b, workSpaceWidth);
	put16(b, workSpaceHeight);
	put32(b, 0x480000); put32(b, 0x480000); /* 72 dpi */
	put32(b, 0);
	put16(b, 1); /* frames per sample */
	putZeros(b, 32); /* compressor name */
	put16(b, 0x18);
	put16(b, 0xFFFF);
	size_t esds = fullBox(b, "esds", 0, 0);
	put8(b, 0x03); put8(b, 3 + 15 + 3); put16(b, 1); put8(b, 0); /* ES descriptor */
	put8(b, 0x04); put8(b, 13); put8(b, objectType); put8(b, 0x11); /* decoder config: visual stream */
	putZeros(b, 3); put32(b, 0); put32(b, 0);
	put8(b, 0x06); put8(b, 1); put8(b, 0x02); /* SL config */
	endBox(b, esds);
	endBox(b, entry);
}

static void putMoov(Buffer *b, const Sample *samples, int count, const int *objectTypes, int entryCount) {
	unsigned duration = 0;
	for (int i = 0; i < count; i++) duration += samples[i].duration;
	size_t moov = box(b, "moov");
	size_t mvhd = fullBox(b, "mvhd", 0, 0);
	put32(b, 0); put32(b, 0); put32(b, 1000); put32(b, duration);
	put32(b, 0x10000); put16(b, 0x100); putZeros(b, 10);
	putMatrix(b);
	putZeros(b, 24);
	put32(b, 2); /* next track id */
	endBox(b, mvhd);
	size_t trak = box(b, "trak");
	size_t tkhd = fullBox(b, "tkhd", 0, 3);
	put32(b, 0); put32(b, 0); put32(b, 1); put32(b, 0); put32(b, duration);
	putZeros(b, 8); put16(b, 0); put16(b, 0); put16(b, 0); put16(b, 0);
	putMatrix(b);
	put32(b, (unsigned) workSpaceWidth << 16); put32(b, (unsigned) workSpaceHeight << 16);
	endBox(b, tkhd);
	size_t mdia = box(b, "mdia");
	size_t mdhd = fullBox(b, "mdhd", 0, 0);
	put32(b, 0); put32(b, 0); put32(b, 1000); put32(b, duration);
	put16(b, 0x55C4); put16(b, 0); /* language "und" */
	endBox(b, mdhd);
	size_t hdlr = fullBox(b, "hdlr", 0, 0);
	put32(b, 0); put(b, "vide", 4); putZeros(b, 12); put(b, "VideoHandler", 13);
	endBox(b, hdlr);
	size_t minf = box(b, "minf");
	size_t vmhd = fullBox(b, "vmhd", 0, 1);
	putZeros(b, 8);
	endBox(b, vmhd);
	size_t dinf = box(b, "dinf");
	size_t dref = fullBox(b, "dref", 0, 0);
	put32(b, 1);
	endBox(b, fullBox(b, "url ", 0, 1));
	endBox(b, dref);
	endBox(b, dinf);
	size_t stbl = box(b, "stbl");
	size_t stsd = fullBox(b, "stsd", 0, 0);
	put32(b, entryCount);
	for (int i = 0; i < entryCount; i++) putSampleEntry(b, objectTypes[i]);
	endBox(b, stsd);
	size_t stts = fullBox(b, "stts", 0, 0);
	put32(b, count);
	for (int i = 0; i < count; i++) { put32(b, 1); put32(b, samples[i].duration); }
	endBox(b, stts);
	/* one sample per chunk */
	size_t stsc = fullBox(b, "stsc", 0, 0);
	put32(b, count);
	for (int i = 0; i < count; i++) { put32(b, i + 1); put32(b, 1); put32(b, samples[i].entry + 1); }
	endBox(b, stsc);
	size_t stsz = fullBox(b, "stsz", 0, 0);
	put32(b, 0); put32(b, count);
	for (int i = 0; i < count; i++) put32(b, samples[i].size);
	endBox(b, stsz);
	size_t stco = fullBox(b, "stco", 0, 0);
	put32(b, count);
	for (int i = 0; i < count; i++) put32(b, samples[i].offset);
	endBox(b, stco);
	endBox(b, stbl);
	endBox(b, minf);
	endBox(b, mdia);
	endBox(b, trak);
	endBox(b, moov);
}

/* Writes the clip of the slots' still images; 0 when written or cancelled, -1 when it can't be written. */
static int writeClip(JNIEnv *env, jobject engine, const char *path, Slot *list, int count, const Theme *theme) {
	FILE *out = fopen(path, "wb");
	if (!out) return -1;
	Buffer b = { 0 };
	Sample *samples = calloc(count + 1, sizeof(Sample));
	int objectTypes[2], entryCount = 0, sampleCount = 0, result = 0;
	size_t ftyp = box(&b, "ftyp");
	put(&b, "isom", 4); put32(&b, 0x200); put(&b, "isomiso2mp41", 12);
	endBox(&b, ftyp);
	unsigned offset = b.size + 8;
	size_t mdat = box(&b, "mdat");
	fwrite(b.data, 1, b.size, out);

	for (int i = 0; i < count && !cancelEncoding; i++) {
		for (int j = 0; j < list[i].layerNum; j++) {
			const char *source = list[i].layers[j].path;
			int objectType = source && *source ? stillImageType(source) : 0;
			if (!objectType) continue;
			FILE *in = fopen(source, "rb");
			char buf[65536];
			size_t n, size = 0;
			while (in && (n = fread(buf, 1, sizeof(buf), in)) > 0 && !cancelEncoding) size += fwrite(buf, 1, n, out);
			if (in) fclose(in);
			int entry = 0;
			while (entry < entryCount && objectTypes[entry] != objectType) entry++;
			if (entry == entryCount) objectTypes[entryCount++] = objectType;
			samples[sampleCount++] = (Sample) { offset, size, theme->imageSec * 1000, entry };
			offset += size;
			break;
		}
		reportProgress(env, engine, 99 * (i + 1) / count);
	}
	if (!cancelEncoding) {
		b.size = 0;
		put32(&b, offset - mdat);
		fseek(out, mdat, SEEK_SET);
		fwrite(b.data, 1, 4, out);
		fseek(out, 0, SEEK_END);
		b.size = 0;
		putMoov(&b, samples, sampleCount, objectTypes, entryCount);
		if (fwrite(b.data, 1, b.size, out) != b.size) result = -1;
	}
	if (fclose(out)) result = -1;
	free(samples);
	free(b.data);
	return result;
}

/* ---- NativeFXEngine ---- */

#define ENGINE(name) Java_com_samsung_eauthor_adclip_fxengine_NativeFXEngine_##name

JNIEXPORT jint JNICALL ENGINE(NativeNB_1StartADClip)(JNIEnv *env, jobject thiz, jobject input, jboolean isPreview) {
	pthread_mutex_lock(&lock);
	clearAll();
	cancelEncoding = isPreview;
	themeNum = getInt(env, input, "themeNum");
	workSpaceWidth = getInt(env, input, "workSpaceWidth");
	workSpaceHeight = getInt(env, input, "workSpaceHeight");
	outputPath = getString(env, input, "saveOutputPath");
	jobjectArray images = getObject(env, input, "imageList", "[" STR);
	jobjectArray videos = getObject(env, input, "videoList", "[" STR);
	int imageCount = images ? (*env)->GetArrayLength(env, images) : 0;
	int videoCount = videos ? (*env)->GetArrayLength(env, videos) : 0;
	int total = imageCount + videoCount;
	slots = calloc(total + 1, sizeof(Slot));

	for (int i = 0; i < total && !cancelEncoding && !cancelFXEngine; i++) {
		jstring item = (*env)->GetObjectArrayElement(env, i < imageCount ? images : videos, i < imageCount ? i : i - imageCount);
		char *path = readString(env, item);
		(*env)->DeleteLocalRef(env, item);
		if (!path || !fileExists(path)) {
			free(path);
			pthread_mutex_unlock(&lock);
			return FILE_NOT_FOUND;
		}
		if (i < imageCount) {
			addSlot(i == 0 ? SLOT_OPENING : SLOT_IMAGE, LAYER_IMAGE, path, workSpaceWidth, workSpaceHeight);
		} else {
			/* fitted into the workspace when the video's size is known */
			long width = mediaValue(env, "GetMediaWidth", path), height = mediaValue(env, "GetMediaHeight", path);
			if (width > 0 && height > 0) {
				long fitWidth = width * workSpaceHeight / height <= workSpaceWidth ? width * workSpaceHeight / height : workSpaceWidth;
				addSlot(SLOT_VIDEO, LAYER_VIDEO, path, fitWidth, fitWidth * height / width);
			} else {
				addSlot(SLOT_VIDEO, LAYER_VIDEO, path, workSpaceWidth, workSpaceHeight);
			}
		}
		free(path);
		reportProgress(env, thiz, 90 * (i + 1) / total);
	}
	if (findTheme(themeNum)) {
		char art[64];
		snprintf(art, sizeof(art), ENDING_ART, themeNum);
		addSlot(SLOT_ENDING, LAYER_IMAGE, art, workSpaceWidth, workSpaceHeight);
	}
	pthread_mutex_unlock(&lock);
	reportProgress(env, thiz, 100);
	return 0;
}

JNIEXPORT jint JNICALL ENGINE(NativeNB_1CreateADClip)(JNIEnv *env, jobject thiz, jobjectArray array, jboolean refresh) {
	cancelEncoding = refresh;
	int count = array ? (*env)->GetArrayLength(env, array) : 0;
	Slot *list = calloc(count + 1, sizeof(Slot));
	int listNum = 0, result = 0;
	for (int i = 0; i < count; i++) {
		jobject obj = (*env)->GetObjectArrayElement(env, array, i);
		if (obj) readThemeSlotContextJava(env, obj, &list[listNum++]);
		(*env)->DeleteLocalRef(env, obj);
	}
	/* every source must be there before anything is written */
	for (int i = 0; i < listNum && result == 0; i++)
		for (int j = 0; j < list[i].layerNum; j++)
			if (list[i].layers[j].path && *list[i].layers[j].path && !fileExists(list[i].layers[j].path)) result = FILE_NOT_FOUND;

	pthread_mutex_lock(&lock);
	const Theme *theme = findTheme(themeNum);
	char *path = NULL;
	if (outputPath && theme) {
		path = malloc(strlen(outputPath) + 12);
		sprintf(path, "%s_output.mp4", outputPath);
	}
	pthread_mutex_unlock(&lock);
	if (result == 0) result = path ? writeClip(env, thiz, path, list, listNum, theme) : -1;
	if (result != FILE_NOT_FOUND) reportProgress(env, thiz, 100);
	free(path);
	freeSlots(list, listNum);
	return result;
}

JNIEXPORT void JNICALL ENGINE(NativeSaveADClip)(JNIEnv *env, jobject thiz, jstring savePath) {
	char *to = readString(env, savePath);
	pthread_mutex_lock(&lock);
	if (to && outputPath) {
		char from[4096];
		snprintf(from, sizeof(from), "%s_output.mp4", outputPath);
		copyFile(from, to);
	}
	pthread_mutex_unlock(&lock);
	free(to);
}

JNIEXPORT void JNICALL ENGINE(NativeClearAllObjects)(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	clearAll();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL ENGINE(NativeClearFxEngineObjects)(JNIEnv *env, jobject thiz) {
	clearFXEngine();
}

JNIEXPORT void JNICALL ENGINE(NativeClearSummarizerObjects)(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	clearSummarizer();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL ENGINE(NativeStartFXEngine)(JNIEnv *env, jobject thiz, jint width, jboolean isPreview) {
	clearFXEngine();
}

JNIEXPORT void JNICALL ENGINE(NativeGetFirstSlotImage)(JNIEnv *env, jobject thiz, jstring fileName) {
	char *to = readString(env, fileName);
	pthread_mutex_lock(&lock);
	if (to && slotNum > 0) copyFile(slots[0].layers[0].path, to);
	pthread_mutex_unlock(&lock);
	free(to);
}

JNIEXPORT jobjectArray JNICALL ENGINE(NativeGetThemeContext)(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	jclass cls = (*env)->FindClass(env, CONTEXT "ThemeSlotContextJava");
	jobjectArray array = (*env)->NewObjectArray(env, slotNum, cls, NULL);
	for (int i = 0; i < slotNum; i++) {
		jobject slot = newThemeSlotContextJava(env, &slots[i]);
		(*env)->SetObjectArrayElement(env, array, i, slot);
		(*env)->DeleteLocalRef(env, slot);
	}
	pthread_mutex_unlock(&lock);
	return array;
}

JNIEXPORT jobject JNICALL ENGINE(NativeGetThemeSlotContextAtIndex)(JNIEnv *env, jobject thiz, jint index) {
	pthread_mutex_lock(&lock);
	jobject slot = index >= 0 && index < slotNum ? newThemeSlotContextJava(env, &slots[index]) : NULL;
	pthread_mutex_unlock(&lock);
	return slot;
}

JNIEXPORT jobject JNICALL ENGINE(NativeGetThemeLimitInfo)(JNIEnv *env, jobject thiz, jint theme) {
	jobject limit = newObject(env, CONTEXT "ThemeLimitJava");
	const Theme *t = findTheme(theme);
	if (t) {
		setInt(env, limit, "maxImageNum", t->maxImageNum);
		setInt(env, limit, "minImageNum", t->minImageNum);
		setInt(env, limit, "minVideoSec", t->minVideoSec);
		setInt(env, limit, "maxVideoSec", t->maxVideoSec);
	}
	return limit;
}

JNIEXPORT jint JNICALL ENGINE(NativeGetNumberOfSlots)(JNIEnv *env, jobject thiz) {
	return slotNum;
}

JNIEXPORT void JNICALL ENGINE(NativeNB_1UpdateSlot)(JNIEnv *env, jobject thiz, jint index, jstring path, jstring desc) {
	char *source = readString(env, path), *folder = readString(env, desc);
	pthread_mutex_lock(&lock);
	free(replacedWorkSpace);
	free(replacedThumbnail);
	free(replacedSeparator);
	replacedWorkSpace = replacedThumbnail = replacedSeparator = NULL;
	replacedProgress = 0;
	if (index >= 0 && index < slotNum && source && fileExists(source)) {
		Slot *slot = &slots[index];
		free(slot->layers[0].path);
		free(slot->thumbnail);
		slot->layers[0].path = copyString(source);
		slot->thumbnail = copyString(source);
		replacedWorkSpace = copyString(source);
		replacedThumbnail = copyString(source);
		/* the separator image of the opening and ending slots: the new image as it is */
		if ((slot->type == SLOT_OPENING || slot->type == SLOT_ENDING) && folder) {
			const char *dot = strrchr(source, '.');
			replacedSeparator = malloc(strlen(folder) + 32 + (dot ? strlen(dot) : 0));
			sprintf(replacedSeparator, "%sseparator_%d%s", folder, (int) index, dot && !strchr(dot, '/') ? dot : "");
			if (!copyFile(source, replacedSeparator)) {
				free(replacedSeparator);
				replacedSeparator = NULL;
			}
		}
		replacedProgress = 100;
	}
	pthread_mutex_unlock(&lock);
	free(source);
	free(folder);
}

JNIEXPORT jobject JNICALL ENGINE(NativeGetReplacedSlot)(JNIEnv *env, jobject thiz, jobject params) {
	pthread_mutex_lock(&lock);
	setString(env, params, "workSpacePathJava", replacedWorkSpace);
	setString(env, params, "thumbnailPathJava", replacedThumbnail);
	setString(env, params, "sepImagePathJava", replacedSeparator ? replacedSeparator : "");
	setInt(env, params, "progress", replacedProgress);
	pthread_mutex_unlock(&lock);
	return params;
}

JNIEXPORT jint JNICALL ENGINE(NativeGetProgressValue)(JNIEnv *env, jobject thiz) {
	return progress;
}

JNIEXPORT void JNICALL ENGINE(NativeResetProgressValue)(JNIEnv *env, jobject thiz, jint pass) {
	progress = pass;
}

JNIEXPORT void JNICALL ENGINE(NativeCancelEncoding)(JNIEnv *env, jobject thiz, jboolean state) {
	cancelEncoding = state;
}

JNIEXPORT void JNICALL ENGINE(NativeCancelFXEngine)(JNIEnv *env, jobject thiz, jboolean state) {
	cancelFXEngine = state;
}

/* The estimate follows the layout of a start: each image and the ending for the theme's image time, and the video time up to the theme's limit. */
JNIEXPORT jint JNICALL ENGINE(NativeGetEstimatedTimeSec)(JNIEnv *env, jobject thiz, jint theme, jint imageNum, jint videoSec) {
	const Theme *t = findTheme(theme);
	if (!t) return 0;
	return (imageNum + 1) * t->imageSec + (videoSec < t->maxVideoSec ? videoSec : t->maxVideoSec);
}

/* ---- SurfaceEncoder: no EGL here; the surface is kept and a texture id handed out ---- */

#define ENCODER(name) Java_com_samsung_eauthor_adclip_mediaio_SurfaceEncoder_##name

JNIEXPORT void JNICALL ENCODER(NativeInitEGL)(JNIEnv *env, jobject thiz, jobject surface) {
	pthread_mutex_lock(&lock);
	if (eglSurface) (*env)->DeleteGlobalRef(env, eglSurface);
	eglSurface = surface ? (*env)->NewGlobalRef(env, surface) : NULL;
	textureId = ++lastTextureId;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL ENCODER(NativeDeInitEGL)(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	if (eglSurface) (*env)->DeleteGlobalRef(env, eglSurface);
	eglSurface = NULL;
	textureId = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL ENCODER(NativeSwapBuffers)(JNIEnv *env, jobject thiz) {
	/* nothing was drawn, so there is nothing to present */
}

JNIEXPORT jint JNICALL ENCODER(NativeGetTextureId)(JNIEnv *env, jobject thiz) {
	return textureId;
}
