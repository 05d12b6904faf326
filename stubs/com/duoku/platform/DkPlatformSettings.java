/*
 * Stand-in for the sign-in and billing platform SDK's settings (com.duoku.platform), which can't
 * be had here: it only keeps what it is given.
 */
package com.duoku.platform;

public class DkPlatformSettings {
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

    public enum GameCategory { ONLINE_Game }

    private GameCategory gameCategory;
    private String appId;
    private String appKey;
    private String appSecret;

    public void setGameCategory(GameCategory gameCategory) {
        this.gameCategory = gameCategory;
    }

    public void setmAppid(String appId) {
        this.appId = appId;
    }

    public void setmAppkey(String appKey) {
        this.appKey = appKey;
    }

    public void setmApp_secret(String appSecret) {
        this.appSecret = appSecret;
    }
}
