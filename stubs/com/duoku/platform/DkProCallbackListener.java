/*
 * Stand-in for the sign-in and billing platform SDK's callbacks (com.duoku.platform), which can't
 * be had here.
 */
package com.duoku.platform;

public interface DkProCallbackListener {
    interface OnLoginProcessListener {
        void onLoginProcess(int code);
    }

    interface OnUserLogoutLister {
        void onUserLogout();
    }

    interface OnExitChargeCenterListener {
        void doOrderCheck(boolean paid, String orderId);
    }
}
