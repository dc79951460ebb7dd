package com.mpcore.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one SQLite file; onCreate makes every table the DAOs use.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "bralavo_sdk.db";

    /**
     * Guarded by the class lock in getInstance.
     */
    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        // Version 1. onUpgrade does nothing, so a higher version leaves existing files with only
        // the tables onCreate made before.
        super(context, NAME, null, 1);
        this.context = context;
    }

    /** One helper for the application; a new application (as each test has) gets its own. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity, so a different application context gets a new helper.
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AdCacheManager: the cached video ad of each promoted package
        db.execSQL("CREATE TABLE video_cache (package_name TEXT PRIMARY KEY, play_url TEXT)");
        // The composite key lets the same campaign be stored once per placement; CampaignDao
        // replaces rows on it.
        db.execSQL("CREATE TABLE campaign (id INTEGER, placement_id TEXT, data TEXT, time INTEGER,"
                + " PRIMARY KEY (id, placement_id))");
        db.execSQL("CREATE TABLE campaign_status (campaign_id INTEGER, placement_id TEXT, show_count INTEGER,"
                + " click_count INTEGER, frequency INTEGER, update_time INTEGER, PRIMARY KEY (campaign_id, placement_id))");
        db.execSQL("CREATE TABLE etag (placement_id TEXT PRIMARY KEY, etag TEXT)");
        db.execSQL("CREATE TABLE placement (placement_id TEXT PRIMARY KEY, load_state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
