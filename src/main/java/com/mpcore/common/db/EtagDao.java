package com.mpcore.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The last etag the campaign server gave for each placement (table etag).
 */
public final class EtagDao {

    private final DatabaseHelper helper;

    private EtagDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static EtagDao getInstance(DatabaseHelper helper) {
        return new EtagDao(helper);
    }

    /** Opens the database (creating it the first time). */
    public void open() {
        // The first call runs onCreate and writes the file, so this does disk work on the calling
        // thread.
        helper.getWritableDatabase();
    }

    /** The placement's etag, or null. */
    public String getEtag(String placementId) {
        Cursor cursor = helper.getReadableDatabase().query("etag", new String[]{"etag"},
                "placement_id = ?", new String[]{placementId}, null, null, null);
        try {
            // Reads only the first row; placement_id is the key, so there is at most one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void putEtag(String placementId, String etag) {
        ContentValues values = new ContentValues();
        values.put("placement_id", placementId);
        values.put("etag", etag);
        // Replacing on the placement_id key keeps one etag per placement, the latest one.
        helper.getWritableDatabase().insertWithOnConflict("etag", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
