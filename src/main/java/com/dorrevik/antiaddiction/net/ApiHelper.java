/*
 * Builds signed request descriptions for the anti-addiction server, each an ApiEntity made of the
 * full URL and its parameter map. init takes a snapshot of the SDK ids and of device, app and
 * locale details into static fields. Every builder starts from those common parameters, adds its
 * own, and then appendSignParam computes a sign over the common values followed by the values of
 * the endpoint's sign keys. The sign keys for each path are read once, in the static initializer,
 * from the @SignKeys annotations on the path constants. Builders called before init send null
 * common values.
 */
package com.dorrevik.antiaddiction.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.antiaddiction.util.DeviceUUIDUtil;
import com.dorrevik.antiaddiction.util.FindEmulator;
import com.dorrevik.antiaddiction.util.LogUtil;
import com.dorrevik.antiaddiction.util.Util;

import io.dgames.oversea.security.DgamesCodecUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiHelper {
	private static String businessId;
	private static String sourceUid;
	private static String userType;
	private static String channelId;
	private static String gameId;
	private static String gameVcode;
	private static String sdkVcode;
	private static String ss;
	private static String pf;
	private static String device;
	private static String osName;
	private static String osVersion;
	private static String udid;
	private static String channelName;
	private static String gameName;

	private static String local;
	private static String language;
	private static String emu;
	private static Context sContext;

	/**
	 * The annotation lists, in order, the request keys whose values are added to the signature for
	 * this path; changing that order changes the sign.
	 */
	@SignKeys("onLineTimeMinutes")
	private static final String SUBMIT_ONLINE_TIME_URL = "api/collection/onLineTime";

	@SignKeys("chargeAmount")
	private static final String POST_CHARGE_URL = "api/collection/postCharge";

	@SignKeys("chargeAmount")
	private static final String PRE_CHARGE_URL = "api/collection/preCharge";

	@SignKeys({"realName", "certificateNo", "certificateType", "verifyStatus","birthday", "age", "isAdult","pi"})
	private static final String INIT_URL = "api/init";

	@SignKeys({"realName", "certificateNo", "certificateType"})
	private static final String SUBMIT_REAL_NAME_URL = "api/submitReal";

	private static final String LOGOUT_URL = "api/logout";

	private static final String USER_LOGIN_ACTION_URL = "api/login";

	private static final String[] BASE_HOST = new String[]{
			"https://antiaddiction.example/"
	};
    /**
     * The host ends with '/' and the paths have no leading slash, so plain concatenation gives,
     * for example, the host followed by "api/init".
     */
    private static String BASE_URL = BASE_HOST[0];

	private static Map<String, String[]> sSignKeys;
	static {
		Field[] fields = ApiHelper.class.getDeclaredFields();
		Class<SignKeys> annotation = SignKeys.class;
		sSignKeys = new HashMap<>();
		for (Field field : fields) {
			if (field.isAnnotationPresent(annotation)) {
				SignKeys params = field.getAnnotation(annotation);
				String url = null;
				try {
					field.setAccessible(true);
					url = field.get(null).toString();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(url)) {
					continue;
				}
				String[] values = params.value();
				sSignKeys.put(url, values);
			}
		}
	}
	public static void init(Context context) {
		sContext = context.getApplicationContext();
		// These come from AntiAddictionSdk statics, so this must run after the SDK constructor has
		// stored them; calling it again refreshes the snapshot.
		businessId = AntiAddictionSdk.getBusinessId();
		sourceUid = AntiAddictionSdk.getSourceUid();
		channelId = AntiAddictionSdk.getChannelId();
		channelName = AntiAddictionSdk.getChannelName();
		gameId = AntiAddictionSdk.getAppId();
		userType = AntiAddictionSdk.getUserType();
		gameName = getAppName(context);
		gameVcode = getVersionCode(context);
		sdkVcode = String.valueOf(AntiAddictionSdk.VERSION_CODE);
		Point p = Util.getRealScreenSize(context);
		ss = p.x + "x" + p.y;
		pf = "1";
		device = Build.MANUFACTURER + " " + Build.MODEL;
		osName = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		udid = DeviceUUIDUtil.getDeviceUUID(context);
		if (!TextUtils.isEmpty(udid)) {
			// Example: a UUID "ab-cd-ef" is sent as "abcdef".
			udid = udid.replaceAll("-", "");
		}
		Locale locale = Locale.getDefault();
		language = locale.getLanguage();
		if (!TextUtils.isEmpty(language)) {
			// Keeps only the part before the first '-' or '_' and lowercases it, so "en-US" gives
			// "en"; the country is uppercased below.
			if (language.contains("-")) {
				language = language.split("-")[0];
			} else if (language.contains("_")) {
				language = language.split("_")[0];
			}
			language = language.toLowerCase();
		}
		local = locale.getCountry();
		if (!TextUtils.isEmpty(local)) {
			local = local.toUpperCase();
		}
		// "1" when FindEmulator reports an emulator, otherwise "0".
		emu = FindEmulator.isEmulator(context) ? "1" : "0";
	}

	private static String getAppName(Context context) {
		String ret = "";
		try {
			// Any failure leaves the name as "".
			ret = String.valueOf(context.getApplicationInfo().loadLabel(context
					.getPackageManager()));
		} catch (Exception e) {
			// ignore
		}
		return ret;
	}

	private static String getVersionCode(Context context) {
		String vcode = "0";
		try {
			// Any failure, or a null PackageInfo, leaves the version code as "0".
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
			if (pi != null) {
				vcode = String.valueOf(pi.versionCode);
			}
		} catch (Exception ignore) {

		}
		return vcode;
	}

	private static Map<String, String> getCommonSignParams() {
		// The insertion order here is the order of the signed values, so reordering these puts
		// changes every sign. Each call returns a new map that builders can add to.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("businessId", businessId);
		params.put("sourceUid", sourceUid);
		params.put("userType", userType);
		params.put("channelId", channelId);
		params.put("gameId", gameId);
		params.put("gameVcode", gameVcode);
		params.put("sdkVcode", sdkVcode);
		params.put("ss", ss);
		params.put("pf", pf);
		params.put("device", device);
		params.put("osName", osName);
		params.put("osVersion", osVersion);
		params.put("udid", udid);
		params.put("local", local);
		params.put("emu", emu);
		params.put("language", language);
		return params;
	}

	private static Map<String, String> getCommonParams() {
		return getCommonSignParams();
	}

	private static List<String> getCommonSignValues() {
		List<String> list = new ArrayList<>();
		Map<String, String> params = getCommonSignParams();
		for (String key : params.keySet()) {
			// Values go in as stored, so a common value that is null stays null here; only
			// endpoint values are replaced by "".
			list.add(params.get(key));
		}
		return list;
	}
	public interface CustomSignHandler {
		String transform(String key, String value);
	}

	private static String[] getSignKeys(String url) {
		// Null when the path has no @SignKeys entry, for example the logout path.
		return sSignKeys == null || sSignKeys.isEmpty() || TextUtils.isEmpty(url) ? null : sSignKeys.get(url);
	}

	@SuppressWarnings("ConstantConditions")
	private static Map<String, String> appendSignParam(Context context, String url, Map<String,
			String> params, CustomSignHandler customSignHandler) {
		if (params == null) {
			// A null map is replaced by a new one, so the result then holds only the sign.
			params = new HashMap<>();
		}
		// The sign input is the common values in insertion order, followed by the endpoint values
		// in annotation order.
		List<String> signValues = getCommonSignValues();
		String[] signKeys = getSignKeys(url);
		if (signKeys != null && signKeys.length > 0) {
			for (String key : signKeys) {
				String value = params.get(key);
				if (customSignHandler != null) {
					// The handler changes only the value used for signing; params keeps what the
					// caller put in.
					value = customSignHandler.transform(key, value);
				}
				if (value == null) {
					value = "";
				} else if (value.length() > 100) {
					value = value.substring(0, 100);
				}
				signValues.add(value);
			}
		}
		String[] tmp = new String[signValues.size()];
		tmp = signValues.toArray(tmp);
		LogUtil.d("sign:", Arrays.toString(tmp));
		String sign = DgamesCodecUtil.signParam(1, tmp);
		// The sign is added after all values have been collected, so it is never part of its own
		// input.
		params.put("sign", sign);
		return params;
	}

	private static Map<String, String> appendSignParam(Context context, String url, Map<String, String> params) {
		return appendSignParam(context, url, params, null);
	}

	private static String safeNull(String s) {
		return s == null ? "" : s;
	}

	public static ApiEntity getInitApi(Context context, RealNameInfo realNameInfo) {
		Map<String, String> params = getCommonParams();
		// With no realNameInfo the eight annotated keys are missing from params and each is signed
		// as "".
		if (realNameInfo != null) {
			params.put("realName", safeNull(realNameInfo.getRealName()));
			params.put("certificateNo", safeNull(realNameInfo.getCertificateNo()));
			params.put("certificateType", safeNull(realNameInfo.getCertificateType()));
			params.put("verifyStatus", safeNull(realNameInfo.getVerifyStatus()));
			params.put("birthday", safeNull(realNameInfo.getBirthday()));
			params.put("age", safeNull(realNameInfo.getAge()));
			params.put("isAdult", safeNull(realNameInfo.getIsAdult()));
			params.put("pi", safeNull(realNameInfo.getGovPi()));
		}
		// INIT_URL is passed as the bare path because sSignKeys is keyed by the path, not by the
		// full URL.
		params = appendSignParam(context, INIT_URL, params);
		return new ApiEntity(BASE_URL + INIT_URL, params);
	}

	public static ApiEntity getSubmitRealNameApi(Context context, @NonNull RealNameInfo realNameInfo) {
		Map<String, String> params = getCommonParams();
		params.put("realName", safeNull(realNameInfo.getRealName()));
		params.put("certificateNo", safeNull(realNameInfo.getCertificateNo()));
		params.put("certificateType", realNameInfo.getCertificateType() + "");
		params = appendSignParam(context, SUBMIT_REAL_NAME_URL, params);
		return new ApiEntity(BASE_URL + SUBMIT_REAL_NAME_URL, params);
	}

	public static Map<String, String> getHeaders() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PF", "1");
		return map;
	}

	public static ApiEntity getPreChargeUrl(Context context, String price) {
		Map<String, String> params = getCommonParams();
		// The price string is sent and signed as given, as chargeAmount.
		params.put("chargeAmount", price);
		params = appendSignParam(context, PRE_CHARGE_URL, params);
		return new ApiEntity(BASE_URL + PRE_CHARGE_URL, params);
	}

	public static ApiEntity getReportChargeUrl(Context context, String price) {
		Map<String, String> params = getCommonParams();
		params.put("chargeAmount", price);
		params = appendSignParam(context, POST_CHARGE_URL, params);
		return new ApiEntity(BASE_URL + POST_CHARGE_URL, params);
	}

	public static ApiEntity getSubmitOnlineTimeUrl(Context context, String
                                                           onlineTime, String logoutId) {
		Map<String, String> params = getCommonParams();
		params.put("onLineTimeMinutes", onlineTime);
		// logoutId is added only when it is non-empty, and it is not among the sign keys, so it is
		// sent without being signed.
		if (!TextUtils.isEmpty(logoutId)) {
			params.put("logoutId", logoutId);
		}
		params = appendSignParam(context, SUBMIT_ONLINE_TIME_URL, params);
		return new ApiEntity(BASE_URL + SUBMIT_ONLINE_TIME_URL, params);
	}

	public static ApiEntity getLogoutUrl(Context context, String logoutId) {
		Map<String, String> params = getCommonParams();
		if (!TextUtils.isEmpty(logoutId)) {
			params.put("logoutId", logoutId);
		}
		params = appendSignParam(context, LOGOUT_URL, params);
		return new ApiEntity(BASE_URL + LOGOUT_URL, params);
	}

	public static ApiEntity getUserLoginActionUrl(Context context) {
		Map<String, String> params = getCommonParams();
		// Only the common parameters and their sign are sent.
		params = appendSignParam(context, USER_LOGIN_ACTION_URL, params);
		return new ApiEntity(BASE_URL + USER_LOGIN_ACTION_URL, params);
	}
}
