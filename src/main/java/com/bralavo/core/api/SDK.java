package com.bralavo.core.api;

import android.content.Context;

import com.mpcore.common.base.SdkManager;
import com.mpcore.common.base.UploadDataLevelManager;

/**
 * The SDK's entry point: init once with the app's ids before loading ads.
 */
public final class SDK {

    /** Set by callers that want a quick start. */
    public static boolean SPEED_INIT = false;

    /**
     * Call once before any load; a load before init fails with code 6.
     */
    public static void init(Context context, String appId, String appKey) {
        SdkManager.getInstance().init(context, appId, appKey);
    }

    /** Keeps the level in preferences; ads load from level 1. */
    public static void setUploadDataLevel(Context context, int level) {
        // Stored in preferences, so the level persists across restarts. Below level 1, loads fail
        // with code 5.
        UploadDataLevelManager.getInstance(context).setLevel(level);
    }
}
