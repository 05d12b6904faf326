/*
 * Robolectric shadow that replaces game's two native callbacks with Java code: each call appends
 * the current thread's name and its arguments to a static queue. GameTest clears that queue before
 * every test and drains it only after the GL thread has gone idle.
 */
package org.cocos2dx.qdhssg;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Records what reaches the native side, and on which thread. */
@Implements(game.class)
public class ShadowGame extends ShadowActivity {
    /**
     * A thread-safe queue is needed because the GL thread writes to it while the test thread
     * drains it.
     */
    static final BlockingQueue<String> nativeCalls = new LinkedBlockingQueue<>();

    @Implementation
    protected static void nativeLoginRet(String uid, String code, String sign, String timestamp) {
        // The four arguments are joined with '|' in their order.
        nativeCalls.add(Thread.currentThread().getName() + " login " + uid + "|" + code + "|" + sign + "|" + timestamp);
    }

    @Implementation
    protected static void nativeLogoutRet() {
        nativeCalls.add(Thread.currentThread().getName() + " logout");
    }
}
