/* The app's native key: SplashActivity.getEncryptionKey(), the key AesCipher derives its AES key from. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_belromex_haloappstore_ui_splash_SplashActivity_getEncryptionKey(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, "hAl0-St0re-n4tive-k3y");
}
