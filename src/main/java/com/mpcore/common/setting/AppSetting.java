package com.mpcore.common.setting;

/**
 * An app's settings.
 */
public class AppSetting {

    /** How long stored campaigns may be served, in ms. */
    private long cacheTimeout = 3600000L;

    /**
     * 3600000 ms is one hour, and no setter here changes it.
     */
    public long getCacheTimeout() {
        return cacheTimeout;
    }
}
