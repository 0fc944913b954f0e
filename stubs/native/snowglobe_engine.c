/*
 * Stand-in for the native snowglobe engine (libsnowglobe-engine), which renders the globe with
 * OpenGL ES and is not part of this source tree. It implements every native method of
 * com.garmelin.snowglobe.jni.SnowglobeEngineJNI without drawing anything: it keeps the theme
 * (THEME_COUNT themes, next and prev wrap), the surface size, the last input and the user image's
 * size, loading the image through BitmapHelper as a texture upload would. When logging is on, each
 * call is written to stderr under "dow-snowglobe-engine". nativeCrashMe reports a crash through
 * SnowglobeEngineJNI.onNativeCrashReport() instead of crashing the process. The tests read its state
 * through com.garmelin.snowglobe.jni.EngineState (the last function below).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define THEME_COUNT 5
#define HELPER "com/garmelin/snowglobe/jni/BitmapHelper"
#define BITMAP "(Landroid/graphics/Bitmap;)"

static struct {
    int theme;
    int width, height;
    int frames;
    int image_width, image_height;
    float sensor[3];
    float trackball[2];
    int touch_slot;
    float touch[2];
} engine;

static int logging;

static void log_call(const char *call, float a, float b, float c) {
    if (logging) {
        fprintf(stderr, "dow-snowglobe-engine: %s %g %g %g\n", call, a, b, c);
        fflush(stderr);
    }
}

static void touch(const char *call, jint slot, jfloat x, jfloat y) {
    engine.touch_slot = slot;
    engine.touch[0] = x;
    engine.touch[1] = y;
    log_call(call, slot, x, y);
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_garmelin_snowglobe_jni_SnowglobeEngineJNI_##name

JNI(void, nativeCrashMe)(JNIEnv *env, jobject self) {
    log_call("crash", 0, 0, 0);
    jclass jni = (*env)->GetObjectClass(env, self);
    (*env)->CallStaticVoidMethod(env, jni, (*env)->GetStaticMethodID(env, jni, "onNativeCrashReport", "()V"));
}

JNI(jint, nativeGetTheme)(JNIEnv *env, jobject self) {
    return engine.theme;
}

JNI(void, nativeNextTheme)(JNIEnv *env, jobject self) {
    engine.theme = (engine.theme + 1) % THEME_COUNT;
    log_call("next theme", engine.theme, 0, 0);
}

JNI(void, nativePrevTheme)(JNIEnv *env, jobject self) {
    engine.theme = (engine.theme + THEME_COUNT - 1) % THEME_COUNT;
    log_call("prev theme", engine.theme, 0, 0);
}

JNI(void, nativeSetTheme)(JNIEnv *env, jobject self, jint theme) {
    engine.theme = (theme % THEME_COUNT + THEME_COUNT) % THEME_COUNT;
    log_call("set theme", engine.theme, 0, 0);
}

JNI(void, nativeOnDraw)(JNIEnv *env, jobject self) {
    engine.frames++;
}

JNI(void, nativeOnSensorChanged)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z) {
    engine.sensor[0] = x;
    engine.sensor[1] = y;
    engine.sensor[2] = z;
    log_call("sensor", x, y, z);
}

JNI(void, nativeOnSurfaceChange)(JNIEnv *env, jobject self, jint width, jint height) {
    engine.width = width;
    engine.height = height;
    log_call("surface changed", width, height, 0);
}

JNI(void, nativeOnSurfaceCreate)(JNIEnv *env, jobject self) {
    engine.frames = 0;
    log_call("surface created", 0, 0, 0);
}

JNI(void, nativeOnTouchStarted)(JNIEnv *env, jobject self, jint slot, jfloat x, jfloat y) {
    touch("touch started", slot, x, y);
}

JNI(void, nativeOnTouchMoved)(JNIEnv *env, jobject self, jint slot, jfloat x, jfloat y) {
    touch("touch moved", slot, x, y);
}

JNI(void, nativeOnTouchStopped)(JNIEnv *env, jobject self, jint slot, jfloat x, jfloat y) {
    touch("touch stopped", slot, x, y);
}

JNI(void, nativeOnTouchCancelled)(JNIEnv *env, jobject self, jint slot, jfloat x, jfloat y) {
    touch("touch cancelled", slot, x, y);
}

JNI(void, nativeOnTrackballMoved)(JNIEnv *env, jobject self, jfloat x, jfloat y) {
    engine.trackball[0] = x;
    engine.trackball[1] = y;
    log_call("trackball", x, y, 0);
}

JNI(void, nativeRelease)(JNIEnv *env, jobject self) {
    memset(&engine, 0, sizeof engine);
    log_call("released", 0, 0, 0);
}

JNI(void, nativeRemoveUserImage)(JNIEnv *env, jobject self) {
    engine.image_width = 0;
    engine.image_height = 0;
    log_call("user image removed", 0, 0, 0);
}

JNI(void, nativeSetLogging)(JNIEnv *env, jobject self, jboolean on) {
    logging = on;
}

/* Loads the picture as the engine's texture upload does: opened, padded to powers of two, its
 * pixels read; only its size is kept. */
JNI(void, nativeSetUserImage)(JNIEnv *env, jobject self, jstring path) {
    jclass helper = (*env)->FindClass(env, HELPER);
    jobject bitmap = (*env)->CallStaticObjectMethod(env, helper,
            (*env)->GetStaticMethodID(env, helper, "open", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), path);
    jmethodID close = (*env)->GetStaticMethodID(env, helper, "close", BITMAP "V");
    engine.image_width = 0;
    engine.image_height = 0;
    if (bitmap != NULL) {
        jobject texture = (*env)->CallStaticObjectMethod(env, helper,
                (*env)->GetStaticMethodID(env, helper, "correctToPowerOf2Size", BITMAP "Landroid/graphics/Bitmap;"), bitmap);
        if (texture != NULL) {
            jintArray pixels = (*env)->CallStaticObjectMethod(env, helper,
                    (*env)->GetStaticMethodID(env, helper, "getPixels", BITMAP "[I"), texture);
            engine.image_width = (*env)->CallStaticIntMethod(env, helper,
                    (*env)->GetStaticMethodID(env, helper, "getWidth", BITMAP "I"), texture);
            engine.image_height = (*env)->CallStaticIntMethod(env, helper,
                    (*env)->GetStaticMethodID(env, helper, "getHeight", BITMAP "I"), texture);
            (*env)->DeleteLocalRef(env, pixels);
            if (!(*env)->IsSameObject(env, texture, bitmap)) {
                (*env)->CallStaticVoidMethod(env, helper, close, texture);
            }
        }
        (*env)->CallStaticVoidMethod(env, helper, close, bitmap);
    }
    log_call("user image", engine.image_width, engine.image_height, 0);
}

/* Not the engine's: the tests read what reached the stand-in through com.garmelin.snowglobe.jni.EngineState. */
JNIEXPORT jfloatArray JNICALL Java_com_garmelin_snowglobe_jni_EngineState_read(JNIEnv *env, jclass type) {
    const jfloat state[] = { engine.theme, engine.width, engine.height, engine.frames, engine.image_width,
            engine.image_height, engine.sensor[0], engine.sensor[1], engine.sensor[2], engine.trackball[0],
            engine.trackball[1], engine.touch_slot, engine.touch[0], engine.touch[1] };
    jfloatArray result = (*env)->NewFloatArray(env, 14);
    (*env)->SetFloatArrayRegion(env, result, 0, 14, state);
    return result;
}
