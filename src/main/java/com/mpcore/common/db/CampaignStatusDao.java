/*
 * Reads and writes the per-placement campaign_status rows through the shared DatabaseHelper.
 * insert adds a row, increaseShowCount raises its show count and refreshes its update_time, exists
 * and getCampaignIds query the rows, and clearExpired drops rows not updated for a day. Each
 * getInstance call returns a new wrapper that holds nothing but the helper.
 */
package com.mpcore.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mpcore.common.entity.CampaignStatus;

/**
 * Campaign status rows per placement (table campaign_status): show and click counts, frequency,
 * update time.
 */
public final class CampaignStatusDao {

    /** Rows older than this (one day, in ms) are dropped by clearExpired. */
    public static final long MAX_AGE = 24 * 3600 * 1000L;

    private final DatabaseHelper helper;

    private CampaignStatusDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static CampaignStatusDao getInstance(DatabaseHelper helper) {
        return new CampaignStatusDao(helper);
    }

    /** The ids of the campaigns that have a row for the placement. */
    public long[] getCampaignIds(String placementId) {
        Cursor cursor = helper.getReadableDatabase().query("campaign_status", new String[]{"campaign_id"},
                "placement_id = ?", new String[]{placementId}, null, null, null);
        try {
            // Sized from the row count before reading, so the array holds exactly one id per
            // matching row.
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }

    public void clearExpired() {
        // The cutoff is now minus 86,400,000 ms; a row updated exactly at the cutoff is kept.
        helper.getWritableDatabase().delete("campaign_status", "update_time < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - MAX_AGE)});
    }

    public boolean exists(Object campaignId, String placementId) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "campaign_status",
                "campaign_id = ? AND placement_id = ?", new String[]{String.valueOf(campaignId), placementId}) > 0;
    }

    public void insert(CampaignStatus status, String placementId) {
        ContentValues values = status.toValues();
        values.put("placement_id", placementId);
        // Plain insert: a second row with the same campaign and placement clashes with the primary
        // key and is not added.
        helper.getWritableDatabase().insert("campaign_status", null, values);
    }

    public void increaseShowCount(Object campaignId, String placementId) {
        // Setting update_time keeps a shown row safe from clearExpired for another day; with no
        // matching row, nothing changes.
        helper.getWritableDatabase().execSQL("UPDATE campaign_status SET show_count = show_count + 1, update_time = ?"
                        + " WHERE campaign_id = ? AND placement_id = ?",
                new Object[]{System.currentTimeMillis(), campaignId, placementId});
    }
}
