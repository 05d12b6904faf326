/*
 * Stand-in for the sign-in and billing platform SDK (com.duoku.platform), which can't be had here.
 * Sign-in is a local dialog: an account name signs in (the same name always gets the same uid,
 * each sign-in a fresh session id). Billing always answers unpaid.
 */
package com.duoku.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.duoku.platform.DkProCallbackListener.OnExitChargeCenterListener;
import com.duoku.platform.DkProCallbackListener.OnLoginProcessListener;
import com.duoku.platform.DkProCallbackListener.OnUserLogoutLister;
import com.duoku.platform.entry.DkBaseUserInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DkPlatform {
    public static final int LOGIN_SUCCESS = 1021;
    public static final int LOGIN_CANCELED = 0;

    private static final DkPlatform instance = new DkPlatform();

    private Context context;
    private DkPlatformSettings settings;
    private int orientation;
    private OnUserLogoutLister logoutListener;
    private DkBaseUserInfo user;

    public static DkPlatform getInstance() {
        return instance;
    }

    public void init(Context context, DkPlatformSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public void dkSetScreenOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void dkSetOnUserLogoutListener(OnUserLogoutLister listener) {
        logoutListener = listener;
    }

    public void dkLogin(Activity activity, OnLoginProcessListener listener) {
        EditText name = new EditText(activity);
        name.setHint("Account name");
        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(name)
                .setCancelable(false)
                .setPositiveButton("Login", (dialog, which) -> {
                    String userName = name.getText().toString().trim();
                    if (userName.isEmpty()) {
                        listener.onLoginProcess(LOGIN_CANCELED);
                        return;
                    }
                    String uid = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString();
                    user = new DkBaseUserInfo(uid, userName, UUID.randomUUID().toString());
                    listener.onLoginProcess(LOGIN_SUCCESS);
                })
                .setNegativeButton("Cancel", (dialog, which) -> listener.onLoginProcess(LOGIN_CANCELED))
                .show();
    }

    public DkBaseUserInfo dkGetMyBaseInfo(Context context) {
        return user;
    }

    public void dkLogout(Activity activity) {
        user = null;
        if (logoutListener != null) {
            logoutListener.onUserLogout();
        }
    }

    public void dkAccountManager(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Account")
                .setMessage(user == null ? "Not signed in" : "Signed in as " + user.getUserName() + " (uid " + user.getUid() + ")")
                .setPositiveButton("OK", null)
                .show();
    }

    public void dkUniPayForCoin(Activity activity, int rate, String text, String orderId, int amount,
            String exInfo, OnExitChargeCenterListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Charge")
                .setMessage(text + "\nAmount: " + amount + "\nRate: " + rate + "\nOrder: " + orderId + "\nInfo: " + exInfo)
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> listener.doOrderCheck(false, orderId))
                .show();
    }
}
