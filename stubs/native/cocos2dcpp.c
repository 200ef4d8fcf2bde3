/*
 * Stand-in for the game's native libraries (cocos2dcpp, compiler_rt_shared, c++_shared).
 * The engine and the game are not rebuilt; this answers AppActivity's native Kamcord getters.
 */
#include <jni.h>

static jstring answer(JNIEnv *env, const char *value) {
    return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_AppActivity_getKamcordValidFlag(JNIEnv *env, jclass cls) {
    return answer(env, "1");
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_AppActivity_getKamcordKey(JNIEnv *env, jclass cls) {
    return answer(env, "YOUR_KAMCORD_KEY");
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_AppActivity_getKamcordSecret(JNIEnv *env, jclass cls) {
    return answer(env, "YOUR_KAMCORD_SECRET");
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_AppActivity_getKamcordGameName(JNIEnv *env, jclass cls) {
    return answer(env, "YOUR_KAMCORD_GAME_NAME");
}
