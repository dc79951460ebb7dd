package com.bralavo.video.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralavo.video.cache.entity.CachedAdInfo;
import com.mpcore.common.db.DatabaseHelper;

/**
 * The cached video ads, one per promoted package, kept in the SDK's database.
 */
public final class AdCacheManager {

    /** Made by DatabaseHelper.onCreate. */
    private static final String TABLE = "video_cache";

    private static AdCacheManager instance;

    private final Context context;

    private AdCacheManager(Context context) {
        this.context = context;
    }

    /** One manager for the application; a new application gets its own. */
    public static synchronized AdCacheManager getInstance(Context context) {
        // Holds the application context, never the Activity it was given.
        Context app = context.getApplicationContext();
        // A different application context, as a fresh test application gives, gets a new manager.
        if (instance == null || instance.context != app) {
            instance = new AdCacheManager(app);
        }
        return instance;
    }

    /** The cached video ad for the package, or null when there is none. */
    public CachedAdInfo getCachedAd(String packageName) {
        // A null package is never queried; it simply has no cached ad.
        if (packageName == null) {
            return null;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"play_url"}, "package_name = ?",
                new String[]{packageName}, null, null, null);
        try {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? new CachedAdInfo(cursor.getString(0)) : null;
        } finally {
            // Closed in finally, so the cursor is freed even when reading it throws.
            cursor.close();
        }
    }

    /** Stores (or replaces) the package's video, once it is downloaded or its URL is known. */
    public void saveCachedAd(String packageName, String playUrl) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("play_url", playUrl);
        DatabaseHelper.getInstance(context).getWritableDatabase()
                .insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
