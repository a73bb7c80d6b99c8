package com.dorrevik.antiaddiction.util;

import android.content.Context;
import android.os.Build;

public class FindEmulator {

	/**
	 * Judged from the build values that the stock emulator images report.
	 */
	public static boolean isEmulator(Context context) {
		// Any single match is enough. A real device whose build values match one of these patterns
		// also counts as an emulator.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| "goldfish".equals(Build.HARDWARE)
				|| "ranchu".equals(Build.HARDWARE)
				|| Build.PRODUCT.startsWith("sdk_gphone");
	}
}
