package com.mpcore.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mpcore.common.entity.Campaign;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored campaigns per placement (table campaign), with the time they were stored.
 */
public final class CampaignDao {

    private final DatabaseHelper helper;

    private CampaignDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static CampaignDao getInstance(DatabaseHelper helper) {
        return new CampaignDao(helper);
    }

    /** Stores the campaign now; a campaign stored before for the placement is replaced. */
    public void insert(Campaign campaign, String placementId) {
        ContentValues values = new ContentValues();
        values.put("id", campaign.getId());
        values.put("placement_id", placementId);
        values.put("data", campaign.toJson());
        values.put("time", System.currentTimeMillis());
        // The key is (id, placement_id), so one campaign can be stored for several placements.
        // Storing it again for the same placement replaces the row and resets its time.
        helper.getWritableDatabase().insertWithOnConflict("campaign", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Up to count of the placement's campaigns, the oldest first. */
    public List<Campaign> query(String placementId, int count) throws JSONException {
        List<Campaign> campaigns = new ArrayList<Campaign>();
        // Ordering by time, then rowid, keeps campaigns stored in the same millisecond in
        // insertion order. The limit is passed as text, as query takes it.
        Cursor cursor = helper.getReadableDatabase().query("campaign", new String[]{"data", "time"},
                "placement_id = ?", new String[]{placementId}, null, null, "time, rowid", String.valueOf(count));
        try {
            while (cursor.moveToNext()) {
                // A stored row that is not valid JSON throws JSONException; the cursor is still
                // closed.
                Campaign campaign = Campaign.parse(new JSONObject(cursor.getString(0)));
                campaign.setTimestamp(cursor.getLong(1));
                campaigns.add(campaign);
            }
        } finally {
            cursor.close();
        }
        return campaigns;
    }

    public void delete(Object id, String placementId) {
        // The id is bound as text; the INTEGER affinity of the column converts a numeric string
        // such as "42" so that it matches.
        helper.getWritableDatabase().delete("campaign", "id = ? AND placement_id = ?",
                new String[]{String.valueOf(id), placementId});
    }

    /** @param type the kind of stored ads (1: native campaigns, the only kind kept here) */
    public void deleteByPlacement(String placementId, int type) {
        helper.getWritableDatabase().delete("campaign", "placement_id = ?", new String[]{placementId});
    }
}
