/*
 * Stores Font records in a SQLite table and reads them back, using the database handles from
 * BaseDao. Writes go through execSQL with bound arguments, while reads use rawQuery and map each
 * cursor row to a new Font in readFont. The isLocal column holds 1 for local fonts and -1
 * otherwise, and getLocalFonts selects on that value. Rows are matched by the fontId column, which
 * has no unique constraint.
 */
package me.myfont.fontsdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.util.FontLog;
import me.myfont.fontsdk.util.JsonUtil;

public class FontDao extends BaseDao<Font> {

	private static final String TAG = FontDao.class.getSimpleName();
	/**
	 * The table is named after the class's simple name, so renaming the class would point it at a
	 * different, empty table.
	 */
	private static final String TABLE_NAME = TAG;

	public FontDao(Context context) {
		super(context);
	}

	/**
	 * Called from DbHelper on create and on upgrade; the column names here must match those used
	 * by insertFont and readFont.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sqlStr = "create table " + TABLE_NAME + "("
						+ "_id integer primary key autoincrement, "

						+ " fontId text, "
						+ " fontName text, "
						+ " fontExampl text, "
						+ " showPicUrl text, "

						+ " id text, "
						+ " shareType text, "
						+ " status integer, "

						+ " stopTime long, "
						+ " authorizeDate long, "
						+ " fileSize long, "
						+ " appId text, "
						+ " appName text, "

						+ " isLocal integer, "
						+ " fontLocalPath text, "
						+ " fontDownloadUrl text, "

						+ " fontLabelList text, "
						+ " shareUrl text, "
						+ " mark  integer"
					+ ")";
		FontLog.debug(TAG, "createTable|sqlStr|" + sqlStr);

		db.execSQL(sqlStr);
	}

	public static void dropTable(SQLiteDatabase db) {
		String sqlStr = "drop table if exists " + TABLE_NAME;
		FontLog.debug(TAG, "dropTable|sqlStr|" + sqlStr);
		
		db.execSQL(sqlStr);
	}
	
	/**
	 * A null list only logs and changes nothing. Otherwise one delete per font runs by fontId,
	 * removing every row that shares it. There is no enclosing transaction, so a failure partway
	 * leaves earlier deletes in place.
	 */
	public void deleteFonts(List<Font> fonts) {
		if (fonts == null) {
			FontLog.debug(TAG, "insert|sqlStr|font == null");
			
		} else {
			SQLiteDatabase db = super.writableDatabase();
			for(Font font : fonts) {
				String sqlStr = "delete from " + TABLE_NAME + " where fontId = ? ";
				db.execSQL(sqlStr, new Object[]{ font.getFontId() });
			}
			
			FontLog.debug(TAG, "delete|sqlStr|" + "delete from " + TABLE_NAME + " where fontId = ? ");
		}
	}

	/**
	 * A null font only logs. The column list and the values array must stay in the same order. An
	 * SQLiteException is logged and swallowed, so the caller gets no signal on failure; other
	 * exceptions still propagate. Each call adds a new row even if the fontId already exists.
	 */
	public void insertFont(Font font) {
		if (font == null) {
			FontLog.debug(TAG, "insert|sqlStr|font == null");
			
		} else {
			SQLiteDatabase db = super.writableDatabase();
			String sqlStr = "insert into " + TABLE_NAME + "( fontId, fontName, fontExampl, showPicUrl, id, shareType, status, stopTime,"
					+ " authorizeDate, fileSize, appId, appName, isLocal, " + "fontLocalPath, fontDownloadUrl, fontLabelList,"
					+ " shareUrl, mark) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			FontLog.debug(TAG, "insert|sqlStr|" + sqlStr);
			
			// 本地字体存 1，否则存 -1
			int isLocal = font.isLocal() ? 1 : -1;
			try {
				// fontLabelList receives the text JsonUtil.toJsonArray builds from the Font, which
				// readFont later decodes with JsonUtil.fromJsonArray.
				db.execSQL(sqlStr,
							new Object[]{ font.getFontId(), font.getFontName(), font.getFontExampl(), font.getSdkShowPicUrl(), font.getId(), font.getShareType(), font.getStatus(), font.getStopTime(),
											font.getAuthorizeDate(), font.getFileSize(), font.getAppId(), font.getAppName(), isLocal,
											font.getFontLocalPath(), font.getFontDownloadUrl(), JsonUtil.toJsonArray(font), font.getShareUrl(), font.getMark() });
			} catch (SQLiteException e) {
				FontLog.error(TAG, "insert|sqlStr|SQLiteException:" + e.getMessage());
			}
		}
	}
		
	/**
	 * Deletes every row with this font's fontId; a null font only logs.
	 */
	public void deleteFont(Font font) {
		if (font == null) {
			FontLog.debug(TAG, "insert|sqlStr|font == null");
			
		} else {
			SQLiteDatabase db = super.writableDatabase();
			String sqlStr = "delete from " + TABLE_NAME + " where fontId = ?";
			FontLog.debug(TAG, "delete|sqlStr|" + sqlStr);
			
			db.execSQL(sqlStr,
					   new Object[]{ font.getFontId() });
		}
	}
		
	/**
	 * Rewrites only fontLocalPath and isLocal for rows with this fontId, using the same 1/-1
	 * encoding as insertFont; if no row matches, nothing changes.
	 */
	public void updateLocalState(Font font) {
		if (font == null) {
			FontLog.debug(TAG, "insert|sqlStr|font == null");
			
		} else {
			SQLiteDatabase db = super.writableDatabase();
			int isLocal = font.isLocal() ? 1 : -1;
			
			String sqlStr = "update " + TABLE_NAME + " set fontLocalPath = ? , isLocal = ? where fontId = ? ";
			db.execSQL(sqlStr,
					   new Object[]{ font.getFontLocalPath(), isLocal, font.getFontId() });
		}
	}
	
	/**
	 * Removes all font rows but keeps the table.
	 */
	public void clearFonts() {
		SQLiteDatabase db = super.writableDatabase();
		String sqlStr = "delete from " + TABLE_NAME + " ";
		FontLog.debug(TAG, "delete|sqlStr|" + sqlStr);
		
		db.execSQL(sqlStr, 
				   new Object[]{});
	}
		
	public List<Font> getLocalFonts() {
		List<Font> fonts = new ArrayList<Font>();
		
		SQLiteDatabase db = super.readableDatabase();
		String sqlStr = "select * from " + TABLE_NAME + " where isLocal = ?";
		FontLog.debug(TAG, "getLocalFonts|sqlStr|" + sqlStr);
		
		// The argument is bound as the text "1". Because isLocal has integer affinity, SQLite
		// converts it to 1 for the comparison, so rows stored with -1 are excluded.
		Cursor cursor = db.rawQuery(sqlStr, 
									new String[]{ "1" });
		while (cursor.moveToNext()) {
			Font font = this.readFont(cursor);
			fonts.add(font);
		}
		// An empty result yields an empty list, never null.
		cursor.close();
		
		for (Font font : fonts) {
			FontLog.debug(TAG, "getLocalFonts|font|" + font + "\n");
		}
		
		return fonts;
	}
		
	/**
	 * Same as getLocalFonts without the isLocal filter, returning every stored row.
	 */
	public List<Font> getAllFonts() {
		FontLog.debug(TAG, "getAllFonts||" + "\n");
		
		List<Font> fonts = new ArrayList<Font>();
		
		SQLiteDatabase db = super.readableDatabase();
		String sqlStr = "select * from " + TABLE_NAME;
		FontLog.debug(TAG, "getAllFonts|sqlStr|" + sqlStr);
		
		Cursor cursor = db.rawQuery(sqlStr, new String[]{ });
		while (cursor.moveToNext()) {
			Font font = this.readFont(cursor);
			fonts.add(font);
		}
		cursor.close();
		
		for (Font font : fonts) {
			FontLog.debug(TAG, "getAllFonts|font|" + font + "\n");
		}
		
		return fonts;
	}
	
	/**
	 * Looks up each column by name on the current row. Any isLocal value other than 1, such as -1,
	 * becomes false.
	 */
	private Font readFont(Cursor cursor) {
		Font font = new Font();
		
		font.setFontId(cursor.getString(cursor.getColumnIndex("fontId")));
		font.setFontName(cursor.getString(cursor.getColumnIndex("fontName")));
		font.setFontExampl(cursor.getString(cursor.getColumnIndex("fontExampl")));
		font.setSdkShowPicUrl(cursor.getString(cursor.getColumnIndex("showPicUrl")));
		
		font.setId(cursor.getString(cursor.getColumnIndex("id")));
		font.setShareType(cursor.getString(cursor.getColumnIndex("shareType")));
		font.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		
		font.setStopTime(cursor.getLong(cursor.getColumnIndex("stopTime")));
		font.setAuthorizeDate(cursor.getLong(cursor.getColumnIndex("authorizeDate")));
		font.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
		font.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
		font.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
		
        int isLocal = cursor.getInt(cursor.getColumnIndex("isLocal"));
        font.setLocal(1 == isLocal);
        font.setFontLocalPath(cursor.getString(cursor.getColumnIndex("fontLocalPath")));
        font.setFontDownloadUrl(cursor.getString(cursor.getColumnIndex("fontDownloadUrl")));
        
		String fontLabelList = cursor.getString(cursor.getColumnIndex("fontLabelList"));
		font.setFontLabelList(JsonUtil.fromJsonArray(fontLabelList));
        font.setShareUrl(cursor.getString(cursor.getColumnIndex("shareUrl")));
        font.setMark(cursor.getInt(cursor.getColumnIndex("mark")));
		
		return font;
	}
}
