/*
 * Keeps app settings in the private SharedPreferences file show_config. Each setter writes a
 * single key through apply(), which updates the in-memory values at once and saves to disk later.
 * Each getter returns a fixed default when its key has never been written. hasVersionUpgrade and
 * saveCurrentVersion work as a pair around the stored version code.
 */
package me.myfont.show.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ShowConfig {
    private static final String KEY_VERSION = "version";
    private static final String KEY_NEED_4G_DOWNLOAD = "isNeed4GDownload";
    private static final String KEY_FONT_LIST_UPDATE_TIME = "font_list_update_time";
    private static final String KEY_PREVIEW_FONT_PATH = "preview_font_path";
    private static final String KEY_PICTURE_EDIT_WARN_STATUS = "picture_edit_warn_status";
    private static final String KEY_PICTURE_EDIT_COMPLETE_WARN_STATUS = "picture_edit_complete_warn_status";
    private static final String KEY_PREVIEW_FONT_SHOW_STATUS = "preview_font_show_status";
    private static final String KEY_RC_FONT_DEL_ALL = "rc_font_del_all";
    private static final String KEY_MAIN_WARN_STATUS = "main_warn_status";

    private SharedPreferences preferences;
    private Context context;

    public ShowConfig(Context context){
        this.context = context;
        preferences = context.getSharedPreferences("show_config", Context.MODE_PRIVATE);
    }

    /**
     * Compares the installed versionCode with the one last stored by saveCurrentVersion. With
     * nothing stored the default is 0, so a first run with versionCode 3 returns true. Once
     * saveCurrentVersion stores 3, it returns false until the code rises to 4. A lower installed
     * code also returns false, and a failed package lookup is printed and yields false.
     */
    public boolean hasVersionUpgrade(){
        boolean hasVersionUpgrade = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int currentVersion = packageInfo.versionCode;
            int lastVersion = preferences.getInt(KEY_VERSION, 0);
            if (currentVersion > lastVersion) {
                hasVersionUpgrade = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hasVersionUpgrade;
    }

    /**
     * Stores the installed versionCode so that hasVersionUpgrade stops reporting true for it; when
     * the package lookup fails, nothing is written.
     */
    public void saveCurrentVersion(){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int version = packageInfo.versionCode;
            preferences.edit().putInt(KEY_VERSION, version).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setNeed4GDownload(boolean needDownload){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NEED_4G_DOWNLOAD, needDownload);
        editor.apply();
    }

    public void setFontListUpdateTime(long time){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_FONT_LIST_UPDATE_TIME, time);
        editor.apply();
    }

    /**
     * Reads as false until setNeed4GDownload(true) has been stored.
     */
    public boolean isNeed4GDownload(){
        return preferences.getBoolean(KEY_NEED_4G_DOWNLOAD, false);
    }

    /**
     * Returns 0 until setFontListUpdateTime has stored a value.
     */
    public long getFontListUpdateTime(){
        return preferences.getLong(KEY_FONT_LIST_UPDATE_TIME, 0);
    }

    public void setPreviewFontPath(String fontLocalPath){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PREVIEW_FONT_PATH, fontLocalPath);
        editor.apply();
    }

    public void setPreviewFontShowStatus(boolean status){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_PREVIEW_FONT_SHOW_STATUS, status);
        editor.apply();
    }

    public void setRcFontDelAll(int status){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_RC_FONT_DEL_ALL, status);
        editor.apply();
    }

    /**
     * Returns 0 until a status is stored; the int is kept and returned exactly as given.
     */
    public int getRcFontDelAll(){
        return preferences.getInt(KEY_RC_FONT_DEL_ALL, 0);
    }

    public boolean isPreviewFontShowStatus(){
        return preferences.getBoolean(KEY_PREVIEW_FONT_SHOW_STATUS, false);
    }

    /**
     * Returns an empty string, not null, when no path has been stored.
     */
    public String getPreviewFontPath(){
        return preferences.getString(KEY_PREVIEW_FONT_PATH, "");
    }

    public void setMainWarnStatus(boolean asd){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_MAIN_WARN_STATUS, asd);
        editor.apply();
    }

    public boolean isMainWarnStatus(){
        return preferences.getBoolean(KEY_MAIN_WARN_STATUS, false);
    }
}
