/*
 * Persists ThreadInfo rows in the ThreadInfo table and reads them back, using database handles
 * from BaseDao. A row is addressed by its tag alone or by tag plus id. Nothing in the schema makes
 * that pair unique, so insertThreadInfo adds a row on every call and hasThreadInfo can be used to
 * check first. The three read methods build each ThreadInfo column by column from the cursor.
 */
package me.myfont.fontsdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.util.FontLog;

public class ThreadInfoDao extends BaseDao<ThreadInfo> {

	private static final String TAG = ThreadInfoDao.class.getSimpleName();
	/**
	 * Fixed table name, shared by createTable, dropTable and every query below.
	 */
	private static final String TABLE_NAME = "ThreadInfo";
	
	public ThreadInfoDao(Context context) {
		super(context);
	}
	
	public static void createTable(SQLiteDatabase db) {
		String sqlStr = "create table " + TABLE_NAME + "("
				+ "_id integer primary key autoincrement, "
				+ "id integer, "
				+ "tag text, "
				+ "uri text, "
				+ "start long, " 
				+ "end long, "
				+ "finished long" 
				+ ")";
		
		db.execSQL(sqlStr);
	}
	
	public static void dropTable(SQLiteDatabase db) {
		String sqlStr = "drop table if exists " + TABLE_NAME;
		
		db.execSQL(sqlStr);
	}
	
	/**
	 * Removes every row for the tag, whatever its id; a tag with no rows is a no-op.
	 */
	public void deleteThreadInfos(String tag) {
		SQLiteDatabase db = super.writableDatabase();
		String sqlStr = "delete from " + TABLE_NAME + " where tag = ?";
		
		db.execSQL(sqlStr, 
				   new Object[]{ tag });
	}
	
	/**
	 * Sets finished on all rows matching both tag and id, so duplicates stay in step; if none
	 * match, nothing is written and no error is raised.
	 */
	public void updateFinished(String tag, int id, long finished) {
		SQLiteDatabase db = super.writableDatabase();
		String sqlStr = "update " + TABLE_NAME + " set finished = ? where tag = ? and id = ? ";
		
		db.execSQL(sqlStr, 
				   new Object[] { finished, tag, id });
	}
	
	/**
	 * Writes all six fields from the object; a null threadInfo throws NullPointerException on the
	 * first getter.
	 */
	public void insertThreadInfo(ThreadInfo threadInfo) {
		SQLiteDatabase db = super.writableDatabase();
		String sqlStr = "insert into " + TABLE_NAME + "(id, tag, uri, start, end, finished) values(?, ?, ?, ?, ?, ?)";
		
		db.execSQL(sqlStr, 
				   new Object[]{ threadInfo.getId(), threadInfo.getTag(), threadInfo.getUri(), threadInfo.getStart(), threadInfo.getEnd(), threadInfo.getFinished() });
	}
	
	/**
	 * The id is bound as text, e.g. 3 becomes "3", which SQLite compares as an integer because of
	 * the column's affinity. Returns true as soon as the cursor has at least one row.
	 */
	public boolean hasThreadInfo(String tag, int id) {
		SQLiteDatabase db = super.readableDatabase();
		String sqlStr = "select * from " + TABLE_NAME + " where tag = ? and id = ?";
		Cursor cursor = db.rawQuery(sqlStr,
									new String[]{ tag, id + "" });
		
		boolean isHas = cursor.moveToNext();
		cursor.close();
		
		return isHas;
	}
	
	/**
	 * Returns an empty list when the tag has no rows. Rows come back in whatever order SQLite
	 * scans them, as there is no ORDER BY.
	 */
	public List<ThreadInfo> getThreadInfosByTag(String tag) {
		List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
		
		SQLiteDatabase db = super.readableDatabase();
		String sqlStr = "select * from " + TABLE_NAME + " where tag = ?";
		Cursor query = db.rawQuery(sqlStr,
				                   new String[]{ tag });
		while (query.moveToNext()) {
			ThreadInfo threadInfo = new ThreadInfo();
			threadInfo.setId(query.getInt(query.getColumnIndex("id")));
			threadInfo.setTag(query.getString(query.getColumnIndex("tag")));
			threadInfo.setUri(query.getString(query.getColumnIndex("uri")));
			threadInfo.setEnd(query.getLong(query.getColumnIndex("end")));
			threadInfo.setStart(query.getLong(query.getColumnIndex("start")));
			threadInfo.setFinished(query.getLong(query.getColumnIndex("finished")));
			
			threadInfos.add(threadInfo);
		}
		query.close();
		
		return threadInfos;
	}
	
	/**
	 * Deletes every row but keeps the table.
	 */
	public void clearThreadInfos() {
		SQLiteDatabase db = super.writableDatabase();
		String sqlStr = "delete from " + TABLE_NAME + " ";
		
		db.execSQL(sqlStr, 
				   new Object[]{});
	}
	
	/**
	 * Same mapping as getThreadInfosByTag with no filter.
	 */
	public List<ThreadInfo> getAllThreadInfos() {
		List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
		
		SQLiteDatabase db = super.readableDatabase();
		String sqlStr = "select * from " + TABLE_NAME;
		Cursor query = db.rawQuery(sqlStr,
				                   new String[]{  });
		while (query.moveToNext()) {
			ThreadInfo threadInfo = new ThreadInfo();
			threadInfo.setId(query.getInt(query.getColumnIndex("id")));
			threadInfo.setTag(query.getString(query.getColumnIndex("tag")));
			threadInfo.setUri(query.getString(query.getColumnIndex("uri")));
			threadInfo.setEnd(query.getLong(query.getColumnIndex("end")));
			threadInfo.setStart(query.getLong(query.getColumnIndex("start")));
			threadInfo.setFinished(query.getLong(query.getColumnIndex("finished")));
			
			threadInfos.add(threadInfo);
		}
		query.close();
		
		return threadInfos;
	}
	
	/**
	 * Identical query and mapping to getAllThreadInfos, followed by one debug log per row; the log
	 * labels use the name getAllThreadInfos.
	 */
	public List<ThreadInfo> getThreadInfosVerbose() {
		FontLog.debug(TAG, "getAllThreadInfos||" + "\n");
		
		List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
		
		SQLiteDatabase db = super.readableDatabase();
		String sqlStr = "select * from " + TABLE_NAME;
		Cursor query = db.rawQuery(sqlStr,
				                   new String[]{  });
		while (query.moveToNext()) {
			ThreadInfo threadInfo = new ThreadInfo();
			threadInfo.setId(query.getInt(query.getColumnIndex("id")));
			threadInfo.setTag(query.getString(query.getColumnIndex("tag")));
			threadInfo.setUri(query.getString(query.getColumnIndex("uri")));
			threadInfo.setEnd(query.getLong(query.getColumnIndex("end")));
			threadInfo.setStart(query.getLong(query.getColumnIndex("start")));
			threadInfo.setFinished(query.getLong(query.getColumnIndex("finished")));
			
			threadInfos.add(threadInfo);
		}
		query.close();
		
		for (ThreadInfo font : threadInfos) {
			FontLog.debug(TAG, "getAllThreadInfos|font|" + font + "\n");
		}
		
		return threadInfos;
	}
}
