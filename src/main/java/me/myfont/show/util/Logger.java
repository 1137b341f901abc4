/*
 * Sends log calls to android.util.Log at the matching level, each one gated by a compile-time
 * constant.
 */
package me.myfont.show.util;

import android.util.Log;

/**
 * 控制日志输出，发版时将 DEBUG_ENABLED 设置为 false
 */
public class Logger {
    /**
     * While this is false, every method here logs nothing, and the compiler can drop the Log calls
     * because the test is a constant.
     */
    private final static boolean DEBUG_ENABLED = false;

    public static void verbose(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void info (String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void warn (String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.e(tag, msg);
        }
    }


}
