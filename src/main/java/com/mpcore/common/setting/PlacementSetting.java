package com.mpcore.common.setting;

import org.json.JSONObject;

/**
 * A placement's settings; the campaign server's answer may carry new values.
 */
public class PlacementSetting {

    /** No limit of its own: the caller's count applies (CampaignLoader.UNLIMITED). */
    public static final int UNLIMITED = -2;

    /**
     * With a request limit of 2, paging starts over past offset 6.
     */
    private volatile int offsetMultiple = 3;

    private volatile int adLimit = UNLIMITED;

    private volatile boolean reload = false;

    /** The paging offset starts over once it passes this multiple of the request's limit. */
    public int getOffsetMultiple() {
        return offsetMultiple;
    }

    /** At most this many campaigns per request: UNLIMITED, 0 or less for none, or a count. */
    public int getAdLimit() {
        return adLimit;
    }

    /** Whether a shown campaign's click address is resolved ahead of its click. */
    public boolean isReload() {
        return reload;
    }

    /** Takes the values that the server's "setting" object carries. */
    public void update(JSONObject setting) {
        // An absent key, or a value optInt cannot read, keeps the current one. The three writes
        // are separate, so a reader during update may see old and new values mixed.
        offsetMultiple = setting.optInt("offset_multiple", offsetMultiple);
        adLimit = setting.optInt("ad_limit", adLimit);
        reload = setting.optBoolean("reload", reload);
    }
}
