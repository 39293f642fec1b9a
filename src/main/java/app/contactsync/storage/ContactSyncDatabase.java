/*
 * Creates the SQLite table of contacts with a required name, an optional phone number, a sync flag
 * that defaults to 0 and optional link text. SQLiteOpenHelper runs onCreate on first open and
 * onUpgrade when the version passed to the constructor rises.
 */
package app.contactsync.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactSyncDatabase extends SQLiteOpenHelper {
	public static ContactSyncDatabase instance;

	public ContactSyncDatabase(Context context) {
		super(context, "contact_sync.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(CONTACT_SYNC_DATA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int before, int after) {
		// Reruns the same IF NOT EXISTS statement, so an existing table keeps its rows and columns
		// unchanged.
		sqLiteDatabase.execSQL(CONTACT_SYNC_DATA);
	}

	private static String CONTACT_SYNC_DATA = "create table IF NOT EXISTS CONTACT_SYNC("
			+ "_id integer primary key autoincrement, "
			+ "name text not null, "
			+ "phone_number text, "
			+ "is_synced bit not null default 0, "
			+ "link_text text" + ")";

}
