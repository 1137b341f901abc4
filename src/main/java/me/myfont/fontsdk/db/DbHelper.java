/*
 * Opens the SDK's SQLite database and builds its two tables through the static createTable and
 * dropTable methods of ThreadInfoDao and FontDao.
 */
package me.myfont.fontsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "founderFontSDK.db";
	private static final int DATABASE_VERSION = 3;
	
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables before recreating them, so stored thread and font
		// rows are discarded rather than migrated.
		dropTables(db);
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		ThreadInfoDao.createTable(db);
		FontDao.createTable(db);
	}
	
	private void dropTables(SQLiteDatabase db) {
		ThreadInfoDao.dropTable(db);
		FontDao.dropTable(db);
	}
}
