package com.mpcore.common.base;

import android.content.Context;

import com.mpcore.common.utils.PreferenceUtils;

/**
 * The data level the app allows the SDK, kept in preferences; ads load from level 1.
 */
public final class UploadDataLevelManager {

    private static final String KEY = "upload_data_level";

    private final Context context;

    private UploadDataLevelManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UploadDataLevelManager getInstance(Context context) {
        // A new instance on each call; the level lives only in preferences, so all instances
        // agree.
        return new UploadDataLevelManager(context);
    }

    public void setLevel(int level) {
        PreferenceUtils.putInt(context, Constants.PREFERENCES_NAME, KEY, level);
    }

    /** False while no level has been set. */
    public boolean isAllowed() {
        // The default 0 means unset; any stored level of 1 or more allows loading.
        return PreferenceUtils.getInt(context, Constants.PREFERENCES_NAME, KEY, 0) >= 1;
    }
}
