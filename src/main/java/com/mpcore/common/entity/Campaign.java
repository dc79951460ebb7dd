/*
 * Holds a native ad read from one campaign JSON object. parse copies the known fields and keeps
 * the whole object's text, so the text from toJson can be stored and parsed back into the same
 * fields. timestamp and reported are not part of that JSON: the stored time is set back from
 * outside, and reported starts false after each parse.
 */
package com.mpcore.common.entity;

import com.bralavo.core.api.Ad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campaign from the campaign server: a native ad (nativeType 0) whose id is a number. It keeps
 * the JSON it was read from, so it can be stored and read back.
 */
public class Campaign extends AdInfo implements Ad {

    private long id;
    private String title;
    private String body;
    private String cta;
    private String iconUrl;
    private String imageUrl;
    private String clickUrl;
    private String trackingUrl;
    private String trackingUrls;
    private String noticeUrl;
    private int campaignType;
    private int frequency;
    private long timestamp;
    private boolean reported;
    private String json;

    public static Campaign parse(JSONObject object) throws JSONException {
        Campaign campaign = new Campaign();
        // getLong throws when id is missing or not a number, which fails the whole parse. The
        // other fields use opt calls, so missing strings become empty strings and missing ints
        // become 0.
        campaign.id = object.getLong("id");
        campaign.packageName = object.optString("package_name");
        campaign.title = object.optString("title");
        campaign.body = object.optString("body");
        campaign.cta = object.optString("cta");
        campaign.iconUrl = object.optString("icon_url");
        campaign.imageUrl = object.optString("image_url");
        campaign.clickUrl = object.optString("click_url");
        campaign.trackingUrl = object.optString("tracking_url");
        JSONArray urls = object.optJSONArray("tracking_urls");
        // Null, not empty, when the array is absent; otherwise the array's JSON text, e.g.
        // ["u1","u2"].
        campaign.trackingUrls = urls == null ? null : urls.toString();
        campaign.noticeUrl = object.optString("notice_url");
        campaign.campaignType = object.optInt("campaign_type");
        campaign.frequency = object.optInt("frequency");
        // Includes keys this class does not read, so they survive a store and reload.
        campaign.json = object.toString();
        return campaign;
    }

    /** The JSON the campaign was read from. */
    public String toJson() {
        return json;
    }

    @Override
    public int getNativeType() {
        return 0;
    }

    @Override
    public Long getId() {
        // Boxed from the primitive field, so never null.
        return id;
    }

    @Override
    public Object getNativeAd() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getCta() {
        return cta;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    /** More tracking URLs, as a JSON array. */
    public String getTrackingUrls() {
        return trackingUrls;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public int getCampaignType() {
        return campaignType;
    }

    public int getFrequency() {
        return frequency;
    }

    /** When the campaign was stored. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isReported() {
        return reported;
    }

    public void markReported() {
        // One-way: nothing here clears it.
        reported = true;
    }
}
