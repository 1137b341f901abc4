/*
 * Gives each DAO subclass its own DbHelper, created from the Context passed to the constructor. It
 * hands out that helper's writable or readable SQLiteDatabase and closes the helper on close().
 */
package me.myfont.fontsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao<T> {

	private DbHelper dbHelper;
	
	public BaseDao(Context context) {
		super();
		this.dbHelper = new DbHelper(context);
	}
	
	protected SQLiteDatabase writableDatabase() {
		return this.dbHelper.getWritableDatabase();
	}
	
	protected SQLiteDatabase readableDatabase() {
		return this.dbHelper.getReadableDatabase();
	}
	
	/**
	 * 关闭数据库
	 */
	public void close(){
		this.dbHelper.close();
	}


}
