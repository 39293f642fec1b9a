/*
 * Owns the SQLite database file and its schema through SQLiteOpenHelper, and hands out one shared
 * instance via getInstance. onCreate builds two tables: time slots, holding integer bounds and one
 * call counter per direction, and call contacts, holding a number, a time text and a shown flag.
 * Both statements use IF NOT EXISTS, so onUpgrade can rerun onCreate without failing on tables
 * that already exist, although it adds no columns to them.
 */
package app.tallavel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Logger;

public class DbHelper extends SQLiteOpenHelper {

    public static DbHelper instance;

    private static final Logger log = Logger.getLogger(DbHelper.class.getName());

    private static final String DB_NAME = "digital_star.db";

    private static final int DB_VERSION = 1;

    public DbHelper(Context context){
        super(context,DB_NAME,null,DB_VERSION);
    }

    /**
     * Lazy singleton without locking; the instance built from the first Context is returned to all
     * later callers.
     */
    public static DbHelper getInstance(Context context){
        if(instance == null){
            instance = new DbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        StringBuilder sqlTimeSlot = new StringBuilder("create table IF NOT EXISTS ");
        sqlTimeSlot.append("DIGITAL_STAR_COPY_TIME_SLOT").append("(");
        sqlTimeSlot.append("_id").append(" integer primary key autoincrement, ");
        // Bounds are stored as integers, and TimeSlotDao compares them against hour*100+minute
        // values.
        sqlTimeSlot.append("slot_upper_time").append(" integer not null, ");
        sqlTimeSlot.append("slot_lower_time").append(" integer not null, ");
        sqlTimeSlot.append("out_call_count").append(" integer not null, ");
        sqlTimeSlot.append("in_call_count").append(" integer not null, ");
        sqlTimeSlot.append("call_date"+" string, ");
        sqlTimeSlot.append("updated").append(" integer not null default 0");
        sqlTimeSlot.append(")");

        db.execSQL(sqlTimeSlot.toString());

        StringBuilder sbContacts = new StringBuilder("create table IF NOT EXISTS ");
        sbContacts.append("DIGITAL_STAR_COPY_CALL_CONTACTS").append("(");
        sbContacts.append("_id").append(" integer primary key autoincrement, ");
        sbContacts.append("contact_number").append(" text not null, ");
        sbContacts.append("time" +" text, ");
        // Defaults to 0, which ContactDao reads as not shown.
        sbContacts.append("_shown").append(" integer not null default 0");
        sbContacts.append(")");

        db.execSQL(sbContacts.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
    }
}
