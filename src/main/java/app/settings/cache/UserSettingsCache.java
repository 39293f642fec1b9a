/*
 * Stores and reads string settings by key in the user_settings_cache table, using one
 * SettingsDbHelper shared by all instances. A constructor must run before any method, because it
 * sets the static helper that every query uses. insert adds a key only when no row has it yet, and
 * update rewrites the value of rows that already exist. getSetting returns the first matching row,
 * or an empty entry if there is none.
 */
package app.settings.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.crypto2.EncryptedValue;

public class UserSettingsCache implements SettingsStore {
    public static final EncryptedValue log = new EncryptedValue(UserSettingsCache.class.getSimpleName());

    public static SettingsDbHelper sharedDbHelper;
    /**
     * Holds the last handle fetched by insert or update; getSetting does not read it.
     */
    public SQLiteDatabase database;

    public UserSettingsCache(final Context context) {
        if (SettingsDbHelper.instance == null) {
            SettingsDbHelper.instance = new SettingsDbHelper(context);
        }

        sharedDbHelper = SettingsDbHelper.instance;
    }

    /**
     * Inserts the entry unless a row with its key already exists.
     */
    public final void insert(final CacheEntry entity) {
        database = sharedDbHelper.getWritableDatabase();
        boolean isUpdate = false;
        ContentValues values = new ContentValues();
        values.put("key", entity.key);
        values.put("value", entity.value);

        String query = "Select * from " + "user_settings_cache" + " where " + "key" + " = ?";
        database = sharedDbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(entity.key)});

        // A count of zero means the key is new; a null cursor counts as an existing row, so
        // nothing is inserted.
        if (cursor != null && cursor.getCount() <= 0) {
            isUpdate = false;
            cursor.close();
        } else {
            isUpdate = true;
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!isUpdate) {
            database.insert("user_settings_cache", null, values);
        }
    }

    /**
     * Updates the value stored under the entry's key.
     */
    public int update(CacheEntry entity) {
        database = sharedDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", entity.key);
        values.put("value", entity.value);
        // Returns the number of rows changed; 0 means the key was absent, and no row is created in
        // that case.
        int result = database.update("user_settings_cache", values, "key = ?", new String[]{entity.key});
        return result;
    }

    public void insertDefaults() {
        // Each default goes through insert, so calling this again leaves stored values as they
        // are.
        insert(new CacheEntry("user_auth_token_id", ""));
        insert(new CacheEntry("user_info", ""));
        insert(new CacheEntry("user_msisdn", ""));
        insert(new CacheEntry("user_subscription_info", ""));
    }

    public CacheEntry getSetting(String key) {
        CacheEntry entry = new CacheEntry();

        String sql = "select * from user_settings_cache where key = ?";
        Cursor cursor = sharedDbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(key)});
        String retKey = null;
        String retValue = null;

        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 1 is key and column 2 is value, following the create statement's order
                // after _id.
                retKey = cursor.getString(1);
                retValue = cursor.getString(2);
                entry = new CacheEntry(retKey, retValue);
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            // On a read error the cursor is closed, and the entry is returned as it stands, empty
            // unless it was already built.
            cursor.close();
        }

        return entry;
    }
}
