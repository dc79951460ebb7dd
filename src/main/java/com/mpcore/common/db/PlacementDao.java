/*
 * Writes a placement's load state into the placement table. setLoadState replaces any earlier row
 * for the same placement id, so each placement keeps only its latest state.
 */
package com.mpcore.common.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Each placement's load state (table placement).
 */
public final class PlacementDao {

    private final DatabaseHelper helper;

    private PlacementDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static PlacementDao getInstance(DatabaseHelper helper) {
        return new PlacementDao(helper);
    }

    public void setLoadState(String placementId, int state) {
        ContentValues values = new ContentValues();
        values.put("placement_id", placementId);
        values.put("load_state", state);
        helper.getWritableDatabase().insertWithOnConflict("placement", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
