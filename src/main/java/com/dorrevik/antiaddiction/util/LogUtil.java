/*
 * Debug-gated log wrappers. checkDebug reads the debuggable flag, and until it is called every i
 * and d call logs nothing.
 */
package com.dorrevik.antiaddiction.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logs only when the app is debuggable.
 */
public class LogUtil {
	/**
	 * false by default; volatile, so a value set on one thread is seen by loggers on other
	 * threads.
	 */
	private static volatile boolean debug;

	public static void checkDebug(Context context) {
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
}
