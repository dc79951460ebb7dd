package com.bralavo.video.cache.entity;

/**
 * A video ad kept in the cache: where it plays from.
 */
public class CachedAdInfo {

    private final String playUrl;

    /**
     * Built by AdCacheManager from the play_url column.
     */
    public CachedAdInfo(String playUrl) {
        this.playUrl = playUrl;
    }

    /** A local file path, or an http URL when the video streams. */
    public String getPlayUrl() {
        return playUrl;
    }
}
