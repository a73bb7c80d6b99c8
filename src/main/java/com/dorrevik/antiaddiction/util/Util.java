/*
 * Static queries of device and app state through system services, each answered at the moment of
 * the call; nothing is cached and no state is changed.
 */
package com.dorrevik.antiaddiction.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.PowerManager;
import android.view.WindowManager;

import java.util.List;

public class Util {

	/**
	 * Full size of the display in pixels, system bars included.
	 */
	public static Point getRealScreenSize(Context context) {
		Point p = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealSize(p);
		return p;
	}

	/**
	 * True when the app's process has foreground importance.
	 */
	public static boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list is treated as background.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Matches only the process named after the package, so other processes of the app,
			// such as ":remote", are skipped.
			if (context.getPackageName().equals(info.processName)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// No matching process also means background.
		return false;
	}

	public static boolean isScreenKeyguardLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the lock screen is shown, even if the screen is on.
		return km.isKeyguardLocked();
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive is true when the device is ready for user input, which usually means the
		// screen is on.
		return pm.isInteractive();
	}
}
