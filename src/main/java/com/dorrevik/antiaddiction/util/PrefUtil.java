package com.dorrevik.antiaddiction.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file.
 */
public class PrefUtil {
	private static final String NAME = "daa_pref";
	private final SharedPreferences sp;

	private PrefUtil(Context context) {
		// MODE_PRIVATE, with one fixed file name shared by every caller.
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The system caches the preferences, so a wrapper per call costs little.
	 */
	public static PrefUtil getInstance(Context context) {
		return new PrefUtil(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// apply returns at once and writes to disk later. Reads in this process see the new value
		// right away.
		sp.edit().putString(key, value).apply();
	}
}
