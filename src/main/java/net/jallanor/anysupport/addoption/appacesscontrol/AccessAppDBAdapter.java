/*
 * Stores the package names of apps that are always allowed in a single SQLite table, for the app
 * access manager and the allowed-app list screen. The constructor opens a writable database at
 * once, and every later query, insert and delete goes through that one handle until close.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AccessAppDBAdapter extends SQLiteOpenHelper {

	private static final String ID = "_id";
	private static final String PACKAGE_NAME = "package_name";
	
	private static final String TABLE_NAME	= "appList";

	private static final String DB_NAME = "accessibleApp.db";
	private static final int VERSION = 1;

	/**
	 * No unique constraint exists, so the same package name can be stored more than once.
	 */
	private static final String CREATE_TABLE =
			"CREATE TABLE " + TABLE_NAME + " (" +
			ID + " integer primary key autoincrement, " +
			PACKAGE_NAME + " text not null " + 
			")";

	private SQLiteDatabase db;

	public AccessAppDBAdapter(Context ctx) {
		super(ctx, DB_NAME, null, VERSION);
		// Opening here runs onCreate right away when the database file does not exist yet.
		db = this.getWritableDatabase();
	}
	
	@Override
	public synchronized void close() {
		db.close();
		super.close();
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Clears all entries by dropping and recreating the table on the open handle.
	 */
	public void dropTables() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Returns false when SQLite reports failure (-1), for example when the name is null and breaks
	 * the not-null rule.
	 */
	public boolean insertApp(String packageName) {
		ContentValues cv = new ContentValues();
		cv.put(PACKAGE_NAME, packageName);

		return db.insert(TABLE_NAME, null, cv) != -1;
	}

	/**
	 * Returns the names sorted ascending, with no duplicates removed, or an empty list when the
	 * table is empty.
	 */
	public ArrayList<String> getAllApp() {
		ArrayList<String> results = new ArrayList<String>();
		String order = PACKAGE_NAME + " ASC";
		String columns[] = { PACKAGE_NAME };
		Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, order);
		if (cursor.moveToFirst()) {
			int packegeNameIndex = cursor.getColumnIndex(PACKAGE_NAME);
			
			do {
				String packageName = cursor.getString(packegeNameIndex);
				results.add(packageName);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return results;
	}

	/**
	 * Removes every row with an exact match, so duplicates all go, and returns true if at least
	 * one row was deleted.
	 */
	public boolean deleteApp(String packageName) {
		String where = PACKAGE_NAME + "=?";
		String[] whereArgs = { packageName };
		
		return db.delete(TABLE_NAME, where, whereArgs) > 0;
	}

	public boolean deleteAllApp() {
		return db.delete(TABLE_NAME, null, null) > 0; 
	}

}
