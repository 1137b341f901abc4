/*
 * Thin static wrapper over android.util.Log for the debug, error, verbose, info and warn levels,
 * each with an optional Throwable; every method swaps a null message for NULL_MESSAGE before
 * logging, so a null never reaches Log.
 */
package com.galvovex.colorfont;

import android.util.Log;

public class Logger {
	public static final boolean DEBUG = true;
	
	/**
	 * Placeholder text logged in place of a null msg, which keeps the entry visible and shows that
	 * the caller passed null.
	 */
	private static final String NULL_MESSAGE = "msg is null!"; 

	public static void debug(String tag, String msg) {
		Log.d(tag, msg == null ? NULL_MESSAGE : msg);
	}

	public static void debug(String tag, String msg, Throwable t) {
		Log.d(tag, msg == null ? NULL_MESSAGE : msg, t);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg == null ? NULL_MESSAGE : msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg == null ? NULL_MESSAGE : msg, t);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg == null ? NULL_MESSAGE : msg);
	}

	public static void verbose(String tag, String msg, Throwable t) {
		Log.v(tag, msg == null ? NULL_MESSAGE : msg, t);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg == null ? NULL_MESSAGE : msg);
	}

	public static void info(String tag, String msg, Throwable t) {
		Log.i(tag, msg == null ? NULL_MESSAGE : msg, t);
	}
	
	public static void warn(String tag, String msg) {
		Log.w(tag, msg == null ? NULL_MESSAGE : msg);
	}

	public static void warn(String tag, String msg, Throwable t) {
		Log.w(tag, msg == null ? NULL_MESSAGE : msg, t);
	}
}
