/*
 * Hands out one PlacementSetting per placement id and ad type, created on first request and kept
 * in a synchronized map, so every caller for the same pair shares one object and sees the values
 * the server's answer writes into it.
 */
package com.mpcore.common.setting;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each placement's settings in memory for the application.
 */
public final class PlacementSettingManager {

    private static PlacementSettingManager instance;

    private final Context context;

    private final Map<String, PlacementSetting> settings = new HashMap<String, PlacementSetting>();

    private PlacementSettingManager(Context context) {
        this.context = context;
    }

    public static synchronized PlacementSettingManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The application context is compared by identity; a different one replaces the instance
        // and drops every setting kept so far.
        if (instance == null || instance.context != app) {
            instance = new PlacementSettingManager(app);
        }
        return instance;
    }

    public synchronized PlacementSetting getSetting(String placementId, int adType) {
        // Placement "1001" with ad type 42 gives the key "1001_42".
        String key = placementId + "_" + adType;
        PlacementSetting setting = settings.get(key);
        if (setting == null) {
            setting = new PlacementSetting();
            settings.put(key, setting);
        }
        return setting;
    }

    /** Reload is set per placement, so it holds for each of its campaigns. */
    public boolean isReloadEnabled(String placementId, int adType, Object campaignId) {
        return getSetting(placementId, adType).isReload();
    }
}
