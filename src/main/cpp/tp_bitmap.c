/*
 * Pixel conversions for com.syviza.teleport.jni.TpBitmap, between ARGB bitmaps and the float
 * tensors of the segmentation model. Values outside 0..1 are clamped.
 */
#include <jni.h>
#include <stdint.h>

static int to_byte(float value) {
    if (!(value > 0.0f)) {
        return 0;
    }
    if (value >= 1.0f) {
        return 255;
    }
    return (int) (value * 255.0f + 0.5f);
}

/* ARGB pixels to 3 floats a pixel: R, G, B in 0..1 (the model's input). */
JNIEXPORT jfloatArray JNICALL
Java_com_syviza_teleport_jni_TpBitmap_fill(JNIEnv *env, jobject thiz, jintArray pixels) {
    jsize count = (*env)->GetArrayLength(env, pixels);
    jfloatArray result = (*env)->NewFloatArray(env, count * 3);
    if (result == NULL) {
        return NULL;
    }
    jint *in = (*env)->GetIntArrayElements(env, pixels, NULL);
    jfloat *out = (*env)->GetFloatArrayElements(env, result, NULL);
    for (jsize i = 0; i < count; i++) {
        uint32_t color = (uint32_t) in[i];
        out[3 * i] = ((color >> 16) & 0xff) / 255.0f;
        out[3 * i + 1] = ((color >> 8) & 0xff) / 255.0f;
        out[3 * i + 2] = (color & 0xff) / 255.0f;
    }
    (*env)->ReleaseFloatArrayElements(env, result, out, 0);
    (*env)->ReleaseIntArrayElements(env, pixels, in, JNI_ABORT);
    return result;
}

/* 4 floats a pixel, R, G, B, A in 0..1 (the person output), to ARGB pixels. */
JNIEXPORT jintArray JNICALL
Java_com_syviza_teleport_jni_TpBitmap_read(JNIEnv *env, jobject thiz, jfloatArray values) {
    jsize count = (*env)->GetArrayLength(env, values) / 4;
    jintArray result = (*env)->NewIntArray(env, count);
    if (result == NULL) {
        return NULL;
    }
    jfloat *in = (*env)->GetFloatArrayElements(env, values, NULL);
    jint *out = (*env)->GetIntArrayElements(env, result, NULL);
    for (jsize i = 0; i < count; i++) {
        const jfloat *p = in + 4 * i;
        out[i] = (jint) ((uint32_t) to_byte(p[3]) << 24 | (uint32_t) to_byte(p[0]) << 16
                | (uint32_t) to_byte(p[1]) << 8 | (uint32_t) to_byte(p[2]));
    }
    (*env)->ReleaseIntArrayElements(env, result, out, 0);
    (*env)->ReleaseFloatArrayElements(env, values, in, JNI_ABORT);
    return result;
}

/* One probability a pixel (the hair and skin outputs) to one byte a pixel, 0..255. */
JNIEXPORT jbyteArray JNICALL
Java_com_syviza_teleport_jni_TpBitmap_readHair(JNIEnv *env, jobject thiz, jfloatArray values) {
    jsize count = (*env)->GetArrayLength(env, values);
    jbyteArray result = (*env)->NewByteArray(env, count);
    if (result == NULL) {
        return NULL;
    }
    jfloat *in = (*env)->GetFloatArrayElements(env, values, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, result, NULL);
    for (jsize i = 0; i < count; i++) {
        out[i] = (jbyte) to_byte(in[i]);
    }
    (*env)->ReleaseByteArrayElements(env, result, out, 0);
    (*env)->ReleaseFloatArrayElements(env, values, in, JNI_ABORT);
    return result;
}
