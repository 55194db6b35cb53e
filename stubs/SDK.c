/*
 * Stand-in for libSDK, the terminal maker's native security library, which can't be had here.
 * Init names the key loader's line, here a file that the loader writes a key into in hex (8 or
 * 16 bytes); ReciveTmk waits for it. Des, GetMac and GetPinblock go to the PIN pad stand-in,
 * com.jl.pinpad.RemotePinpad, so that keys and keypad stay in one place.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

static char line[4096];
static volatile int cancelled;

JNIEXPORT jint JNICALL Java_com_zentator_app_Security_Init(JNIEnv *env, jclass cls, jstring devpath)
{
    const char *path = (*env)->GetStringUTFChars(env, devpath, NULL);
    snprintf(line, sizeof line, "%s", path);
    (*env)->ReleaseStringUTFChars(env, devpath, path);
    return access(line, R_OK) == 0 ? 0 : -1;
}

/* The key's length in bytes, or 0 while the line holds no key of 8 or 16 bytes. */
static int read_key(unsigned char *key)
{
    unsigned int b;
    int n = 0;
    FILE *f = fopen(line, "r");
    if (f == NULL)
        return 0;
    while (n < 17 && fscanf(f, "%2x", &b) == 1)
        key[n++] = (unsigned char)b;
    fclose(f);
    return n == 8 || n == 16 ? n : 0;
}

JNIEXPORT jint JNICALL Java_com_zentator_app_Security_ReciveTmk(JNIEnv *env, jclass cls, jobject listener)
{
    unsigned char key[17];
    int n;
    cancelled = 0;
    while ((n = read_key(key)) == 0) {
        if (cancelled)
            return -1;
        usleep(100000);
    }
    jbyteArray tmk = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, tmk, 0, n, (const jbyte *)key);
    jmethodID onSave = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "onSave", "([B)I");
    return (*env)->CallIntMethod(env, listener, onSave, tmk);
}

JNIEXPORT void JNICALL Java_com_zentator_app_Security_CancelReceiveTmk(JNIEnv *env, jclass cls)
{
    cancelled = 1;
}

/* Calls method of a new PIN pad stand-in; its state is static, so every one holds the same keys. */
static jint pinpad(JNIEnv *env, const char *method, const char *signature, ...)
{
    va_list args;
    jclass pad = (*env)->FindClass(env, "com/jl/pinpad/RemotePinpad");
    jobject service = (*env)->NewObject(env, pad, (*env)->GetMethodID(env, pad, "<init>", "()V"));
    va_start(args, signature);
    jint ret = (*env)->CallIntMethodV(env, service, (*env)->GetMethodID(env, pad, method, signature), args);
    va_end(args);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_zentator_app_Security_Des(JNIEnv *env, jclass cls, jint id, jbyteArray in, jbyteArray out)
{
    return pinpad(env, "desEncrypt", "([BI[B)I", in, id, out);
}

JNIEXPORT jint JNICALL Java_com_zentator_app_Security_GetMac(JNIEnv *env, jclass cls, jint id, jbyteArray msg, jint alg, jbyteArray mac)
{
    return pinpad(env, "CalculateMac", "([BII[B)I", msg, id, alg, mac);
}

JNIEXPORT jint JNICALL Java_com_zentator_app_Security_GetPinblock(JNIEnv *env, jclass cls, jint id, jbyteArray pantext,
        jbyteArray message, jint timeOutS, jbyte option, jbyteArray outPin)
{
    char pan[64] = {0};
    jsize len = (*env)->GetArrayLength(env, pantext);
    (*env)->GetByteArrayRegion(env, pantext, 0, len < 63 ? len : 63, (jbyte *)pan);
    return pinpad(env, "InputPin", "(IILjava/lang/String;ILjava/lang/String;I[B)I",
            timeOutS, 0, NULL, id, (*env)->NewStringUTF(env, pan), 0, outPin);
}
