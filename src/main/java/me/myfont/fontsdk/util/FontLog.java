/*
 * Routes SDK logging to android.util.Log, and every method does nothing unless SdkConfig.testMode
 * is true. Overloads without a tag use the fixed tag "FounderFont"; those taking a tag pass it
 * straight to the Log call of the matching level.
 */
package me.myfont.fontsdk.util;

import android.util.Log;

import me.myfont.fontsdk.config.SdkConfig;

public class FontLog {
    /**
     * The private constructor blocks instantiation; all use goes through the static methods.
     */
    private FontLog() {}

    public static void debug(final String message) {
        if (SdkConfig.testMode) {
            Log.d("FounderFont", message);
        }
    }

    public static void debug(final String tag, final String message) {
        if (SdkConfig.testMode) {
        	Log.d(tag, message);
        }
    }
    
    public static void debug(final String tag, final String message, final Throwable e) {
        if (SdkConfig.testMode) {
        	Log.d(tag, message, e);
        }
    }
    
    /**
     * Logs only the throwable, with no message, at warning level.
     */
    public static void warn(final String tag, final Throwable e) {
        if (SdkConfig.testMode) {
        	Log.w(tag, e);
        }
    }
    
    public static void verbose(final String message) {
        if (SdkConfig.testMode) {
        	Log.v("FounderFont", message);
        }
    }

    public static void verbose(final String tag, final String message) {
        if (SdkConfig.testMode) {
        	Log.v(tag, message);
        }
    }
    
    public static void verbose(final String tag, final String message, final Throwable e) {
        if (SdkConfig.testMode) {
        	Log.v(tag, message);
        }
    }
    
    public static void warn(final String message) {
        if (SdkConfig.testMode) {
        	Log.w("FounderFont", message);
        }
    }

    public static void warn(final String tag, final String message) {
        if (SdkConfig.testMode) {
        	Log.w(tag, message);
        }
    }
    
    public static void warn(final String tag, final String message, final Throwable e) {
        if (SdkConfig.testMode) {
        	Log.w(tag, message, e);
        }
    }
    
    /**
     * Callers build their message strings before this check, so the concatenation still runs while
     * logging is off.
     */
    public static void info(final String message) {
        if (SdkConfig.testMode) {
        	Log.i("FounderFont", message);
        }
    }

    public static void info(final String tag, final String message) {
        if (SdkConfig.testMode) {
            Log.i(tag, message);
        }
    }

    public static void info(final String tag, final String message, final Throwable e) {
        if (SdkConfig.testMode) {
            Log.i(tag, message, e);
        }
    }

    public static void error(final String message) {
        if (SdkConfig.testMode) {
        	Log.e("FounderFont", message);
        }
    }
    
    /**
     * DeviceInfoUtil calls this with its class's simple name as the tag.
     */
    public static void error(final String tag, final String message) {
        if (SdkConfig.testMode) {
        	Log.e(tag, message);
        }
    }

    public static void error(final String tag, final String message,
            final Throwable e) {
        if (SdkConfig.testMode) {
        	Log.e(tag, message, e);
        }
    }


}
