package com.dorrevik.antiaddiction.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUUIDUtil {
	private static final String KEY_UUID = "daa_device_uuid";

	/**
	 * A random UUID made on first use and kept in the preferences, so it stays across launches.
	 */
	public static String getDeviceUUID(Context context) {
		PrefUtil pref = PrefUtil.getInstance(context);
		String uuid = pref.getString(KEY_UUID, "");
		// An empty stored value counts as missing, so a new UUID replaces it.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			// apply writes in the background, and the new value is returned at once.
			pref.saveString(KEY_UUID, uuid);
		}
		return uuid;
	}
}
