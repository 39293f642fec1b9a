/*
 * Reads and writes per-tag auto-profile tune state. Flags, times and reference ids go to the
 * auto_profile_tunes table through AutoDetectDbManager, while profiles are read as JSON from
 * AutoDetectPrefs. Each method opens the database, runs one update or query, and closes any cursor
 * it opened. Boolean values are bound as 1 or 0, which is why the queries compare flags with 1.
 * setTuneWithReference clears the set-tune flag on all rows before setting it again, and isTuneSet
 * relies on that to find the current tune.
 */
package app.autodetect.repo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import app.autodetect.AutoDetectPrefs;
import app.autodetect.db.AutoDetectDbManager;
import app.autodetect.db.DbAccess;
import app.autodetect.model.ProfileList;

public class AutoTuneRepository {
    /**
     * Every method casts this to AutoDetectDbManager, so assigning another DbAccess implementation
     * makes them throw ClassCastException.
     */
    public DbAccess dbHelper;
    public AutoDetectPrefs prefs;

    public AutoTuneRepository(Context context){
        this.dbHelper = new AutoDetectDbManager(context);
        this.prefs = AutoDetectPrefs.getInstance(context);
    }

    public void markNotified(String tag, boolean status){

        long notificationTime = System.currentTimeMillis();
        SQLiteDatabase db = ((AutoDetectDbManager) this.dbHelper).writableDatabase();
        ContentValues values = new ContentValues();
        // currentTimeMillis is not 0 for any current clock, so init_time is written on each call
        // here; the zero check only matters in markNotifiedAt.
        if(notificationTime != 0){
            values.put("init_time", notificationTime);
        }
        values.put("notification_rcv", status);
        // Changes every row whose tag matches exactly; an unknown tag changes nothing and returns
        // 0.
        int check = db.update("auto_profile_tunes", values , "tag = ?", new String[]{tag});
        String message = " check " + check;
        String logTag = AutoDetectDbManager.log.tag;
    }

    public void setEnabled(String tag, boolean status){
        SQLiteDatabase db = ((AutoDetectDbManager) dbHelper).readableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_enabled", status);
        // Only rows with exactly this tag change; rows for other tags keep their flag.
        int check = db.update("auto_profile_tunes", values, "tag = ?" ,new String[]{tag});

        if(check > 0){
            String logTag = AutoDetectDbManager.log.tag;
        }
    }

    public void setTuned(String tag, boolean status){

        SQLiteDatabase db= ((AutoDetectDbManager) dbHelper).writableDatabase();
        ContentValues values = new ContentValues();
        values.put("set_tune", status);
        int check = db.update("auto_profile_tunes", values , "tag = ?", new String[]{tag});

        String message = " check " + check;
        String logTag = AutoDetectDbManager.log.tag;
    }

    public boolean isTuneSet(String tag){
        SQLiteDatabase db =  ((AutoDetectDbManager) dbHelper).readableDatabase();
        Cursor res ;
        String setTuneTag= null;
        // Reads every row flagged as set; if several are flagged, the tag of the last row the
        // cursor returns wins.
        res = db.rawQuery("select * from auto_profile_tunes where set_tune = 1",null);

        if(res != null && res.getCount() > 0) {
            if(res.moveToFirst()){
                do{
                    setTuneTag = res.getString(res.getColumnIndex("tag"));
                }while (res.moveToNext());
            }
        }
        if(res != null) {
            res.close();
        }

        // The result is true only when a flagged row exists and its tag equals the argument
        // ignoring case. For example, flagged "Work" with argument "work" gives true, and no
        // flagged row gives false.
        if(setTuneTag != null && !setTuneTag.trim().isEmpty()){
            if(!setTuneTag.equalsIgnoreCase(tag)){
                return false;
            }
        }
        if(setTuneTag != null && !setTuneTag.trim().isEmpty() && setTuneTag.equalsIgnoreCase(tag)){
            return true;
        }

        return false;
    }

    public boolean isEnabled(String tag) {
        SQLiteDatabase db =  ((AutoDetectDbManager) dbHelper).readableDatabase();
        Cursor res = null;

        boolean isEnabled = false;
        if(tag != null) {
            // A null tag skips the query, so res stays null and the method returns false.
            res = db.query("auto_profile_tunes",  null, "tag = ?", new String[]{tag}, null, null, null);
        }
        if(res != null &&res.getCount() > 0) {
            while (res.moveToNext()) {
                int status = res.getInt(res.getColumnIndex("is_enabled"));
                // the last matching row decides the result
                isEnabled = status == 1;
            }
        }
        if(res != null) {
            res.close();
        }
        String message = " auto tune " + isEnabled;
        String logTag = AutoDetectDbManager.log.tag;
        return isEnabled;
    }


    public Object getProfile(String tag) {
        SharedPreferences sp = prefs.prefs;
        String profile = sp.getString("auto_profile_list","");


        // An empty string, which AutoDetectPrefs writes for a null value, means there is no
        // profile list and yields null.
        ProfileList profileList = profile.isEmpty() ? null : new Gson().fromJson(profile, ProfileList.class);

        if(profileList == null){
            return null;
        }
        // Returns whatever Gson built for this key, or null when the tag has no entry.
        return profileList.entries.get(tag);
    }

    public void markNotifiedAt(long timeInMillis, String tag, boolean status) {

        long notificationTime = timeInMillis;
        SQLiteDatabase db = ((AutoDetectDbManager) dbHelper).writableDatabase();
        ContentValues values = new ContentValues();
        // A time of 0 leaves init_time unchanged: markNotifiedAt(0, "x", true) only sets
        // notification_rcv to 1 on rows tagged "x".
        if(notificationTime != 0){
            values.put("init_time", notificationTime);
        }
        values.put("notification_rcv", status);
        int check = db.update("auto_profile_tunes", values , "tag = ?", new String[]{tag});
        String message = " check " + check;
        String logTag = AutoDetectDbManager.log.tag;
    }

    public String getReferenceId(String tag){
        SQLiteDatabase db =  ((AutoDetectDbManager) dbHelper).readableDatabase();
        Cursor res = db.query(
                "auto_profile_tunes",
                null,
                "tag = ?",
                new String[]{tag},
                null,
                null,
                null);

        String reference = null;
        if(res != null && res.getCount() > 0){

            while(res.moveToNext()){
                // With several rows for the tag, the last row's reference_id is returned. The
                // result is null when no row matches or the column is NULL.
                reference = res.getString(res.getColumnIndex("reference_id"));
            }
        }
        if(res != null) {
            res.close();
        }
        String message = " auto tune " + reference;
        String logTag = AutoDetectDbManager.log.tag;
        return reference;
    }

    public void setTuneWithReference(String tag, boolean status, String referenceId) {

        int check;
        SQLiteDatabase db = ((AutoDetectDbManager) dbHelper).writableDatabase();

        ContentValues values = new ContentValues();
        // Clears set_tune and reference_id on every row, so afterwards only the rows updated below
        // can be flagged.
        values.put("set_tune", 0);
        values.putNull("reference_id");

        check = db.update("auto_profile_tunes", values,null,null);
        String message = "set all" + check;
        String logTag = AutoDetectDbManager.log.tag;

        // A null tag leaves every row cleared.
        if(tag != null) {
            values = new ContentValues();
            values.put("set_tune", status);
            if(referenceId != null) {
                values.put("reference_id", referenceId);
                message = "update refid - " + referenceId;
                logTag = AutoDetectDbManager.log.tag;
            }else{
                values.putNull("reference_id");
                logTag = AutoDetectDbManager.log.tag;
            }
            // Matches rows by the song_id column, taking the tag argument as the song id.
            check = db.update("auto_profile_tunes", values,
                    "song_id = ?",
                    new String[]{tag});
            message = " update " + check;
            logTag = AutoDetectDbManager.log.tag;
        }

    }

    public boolean setEnabledForAll(boolean bool){
        SQLiteDatabase db = ((AutoDetectDbManager) dbHelper).readableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_enabled", bool);
        // Returns true when at least one row changed, so an empty table gives false.
        int check = db.update("auto_profile_tunes", values , null , null);

        if(check > 0){
            String logTag = AutoDetectDbManager.log.tag;
            return true;
        }
        return false;
    }
}
