/*
 * Creates and versions the app's SQLite file, which holds the searchHistory table that
 * DaoSearchHistory reads and writes.
 */
package cn.garvevel.phone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "baseProject.db";

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	private void createTables(SQLiteDatabase db) {

		// searchTime is a text column, so any ordering on it is string order.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "searchHistory" + " ("
				+ "_id integer primary key autoincrement,"
				+ "categories  varchar(200),"
				+ "searchTime varchar(200) "
				+ " )");

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only a table named titles is dropped; searchHistory survives a version bump because
		// onCreate uses CREATE TABLE IF NOT EXISTS.
		db.execSQL("DROP TABLE IF EXISTS titles");
		onCreate(db);
	}

}
