package com.mpcore.common.setting;

import android.content.Context;

/**
 * Gives an app's settings; the server sends none, so they are the defaults.
 */
public final class AppSettingManager {

    private static final AppSettingManager INSTANCE = new AppSettingManager();

    public static AppSettingManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * A new default object on every call, whatever the app id.
     */
    public AppSetting getSetting(String appId) {
        return new AppSetting();
    }
}
