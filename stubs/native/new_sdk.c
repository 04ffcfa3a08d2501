/*
 * Stand-in for the native library new_sdk that SDKFactory loads. The real library decrypts the
 * release dispatcher's dex; this one cannot: decrypt refuses every file, returns -1 and writes
 * nothing, so SDKFactory falls back to the dispatcher on the class path or the test dispatcher.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_newsdk_base_SDKFactory_decrypt(JNIEnv *env, jclass cls, jstring inpath, jstring outpath)
{
    (void) env;
    (void) cls;
    (void) inpath;
    (void) outpath;
    return -1;
}
