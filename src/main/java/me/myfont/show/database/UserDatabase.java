/*
 * Keeps at most one user in a SQLite table, so the signed-in user outlives the process.
 * getInstance hands out one shared helper bound to the current application object, and replaces it
 * when that object changes. getUser reads the first row into a User, saveUser replaces the whole
 * table with one row, and clearUser empties it. The data methods are synchronized, so calls
 * through the same instance run one at a time.
 */
package me.myfont.show.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.myfont.show.ShowApplication;
import me.myfont.show.model.User;

/**
 * Keeps the signed-in user in a one-row SQLite table, so it survives a restart of the app.
 */
public class UserDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "user.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "user";

    /**
     * Shared helper; it is rebuilt whenever the application object it was made for is no longer
     * the current one.
     */
    private static UserDatabase instance;

    private UserDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized UserDatabase getInstance() {
        // On first use instance is null; afterwards a different application object, compared by
        // identity, forces a fresh helper bound to it.
        if (instance == null || instance.context != ShowApplication.getInstance()) {
            instance = new UserDatabase(ShowApplication.getInstance());
            instance.context = ShowApplication.getInstance();
        }
        return instance;
    }

    private Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // login is an integer column because SQLite has no boolean type: 1 is logged in, 0 is not.
        db.execSQL("create table " + TABLE + " (userId text, userType text, nick text, mobileNumber text,"
                + " showPicUrl text, login integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change throws away the stored user, so the user has to sign in again.
        db.execSQL("drop table if exists " + TABLE);
        onCreate(db);
    }

    /** The stored user, or a logged-out empty user when none is stored. */
    public synchronized User getUser() {
        User user = new User();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        // With no row, the User keeps null fields and login false, which callers read as logged
        // out.
        if (cursor.moveToFirst()) {
            user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            user.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
            user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
            user.setMobileNumber(cursor.getString(cursor.getColumnIndex("mobileNumber")));
            user.setShowPicUrl(cursor.getString(cursor.getColumnIndex("showPicUrl")));
            user.setLogin(cursor.getInt(cursor.getColumnIndex("login")) == 1);
        }
        cursor.close();
        return user;
    }

    public synchronized void saveUser(User user) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting before inserting keeps the table at one row; a null user leaves it empty, as
        // clearUser does.
        db.delete(TABLE, null, null);
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("userType", user.getUserType());
        values.put("nick", user.getNick());
        values.put("mobileNumber", user.getMobileNumber());
        values.put("showPicUrl", user.getShowPicUrl());
        values.put("login", user.isLogin() ? 1 : 0);
        db.insert(TABLE, null, values);
    }

    public synchronized void clearUser() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
