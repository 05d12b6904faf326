/*
 * Stand-in for the native game, libgame.so, which can't be had here: the JNI functions that
 * org.cocos2dx.qdhssg.game calls back, each writing one line with what it received to standard
 * error (standard output would break the test runner's channel).
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLoginRet(JNIEnv *env, jclass cls,
        jstring uid, jstring code, jstring sign, jstring timestamp)
{
    jstring args[4] = { uid, code, sign, timestamp };
    const char *text[4];
    for (int i = 0; i < 4; i++)
        text[i] = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
    fprintf(stderr, "nativeLoginRet uid=%s code=%s sign=%s timestamp=%s\n",
            text[0] ? text[0] : "(null)", text[1] ? text[1] : "(null)",
            text[2] ? text[2] : "(null)", text[3] ? text[3] : "(null)");
    for (int i = 0; i < 4; i++)
        if (text[i])
            (*env)->ReleaseStringUTFChars(env, args[i], text[i]);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_qdhssg_game_nativeLogoutRet(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "nativeLogoutRet\n");
}
