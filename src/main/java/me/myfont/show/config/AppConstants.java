package me.myfont.show.config;

import android.graphics.Color;

/**
 * Settings the makers share while the app runs: the text style a background brings with it and
 * the switches of the notepaper style panel.
 */
public class AppConstants {

    /** 是否为登录状态（首页头像） */
    public static boolean isLoggedIn = false;

    /** 默认文字大小（sp） */
    public static float DEFAULT_TEXT_SIZE = 18f;
    /** 默认高亮文字大小（sp） */
    public static float DEFAULT_LINE_SPACING = 24f;
    /** 默认高亮文字颜色 */
    public static int DEFAULT_THEME_COLOR = Color.parseColor("#fd777e");
    /** 默认文字颜色 */
    public static int DEFAULT_COLOR_BLACK = Color.BLACK;

    /**
     * These fields are static and not final, so a change made anywhere holds for every maker until
     * the process ends. All start off.
     */
    public static boolean isFontSyncEnabled = false;
    public static boolean isWallpaperEnabled = false;
    public static boolean isNotepaperEnabled = false;
    public static boolean isAdEnabled = false;
}
