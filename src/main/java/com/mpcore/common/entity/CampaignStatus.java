package com.mpcore.common.entity;

import android.content.ContentValues;

/**
 * A campaign's counts for one placement, as stored in the campaign_status table.
 */
public class CampaignStatus {

    private final ContentValues values = new ContentValues();

    public void setCampaignId(Long campaignId) {
        values.put("campaign_id", campaignId);
    }

    public void setFrequency(int frequency) {
        values.put("frequency", frequency);
    }

    /**
     * Sets show_count to 0 so that increaseShowCount's show_count + 1 starts from a number, not
     * NULL.
     */
    public void initShowCount() {
        values.put("show_count", 0);
    }

    public void setClickCount(int clickCount) {
        values.put("click_count", clickCount);
    }

    public void setUpdateTime(long updateTime) {
        values.put("update_time", updateTime);
    }

    /** The row's columns but the placement. */
    public ContentValues toValues() {
        // A copy, so the placement_id the DAO adds does not land in this status.
        return new ContentValues(values);
    }
}
