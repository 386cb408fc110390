/*
 * Forwards each call to the android.util.Log method of the same level, debug, warning or error,
 * with or without a throwable, adding nothing of its own.
 */
package com.lanvotec.util;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log.
 */
public class KTLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
