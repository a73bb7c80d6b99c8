/*
 * Entry point of the anti-addiction SDK. init checks the required ids, then builds a pending
 * instance whose constructor stores the ids in static fields, sets up resources and ApiHelper,
 * creates a BusinessContext and starts its login check. That pending instance becomes the one
 * getInstance returns only when the login-check callback runs, and that callback is posted to the
 * main thread. Instance methods pass pay, real-name and logout calls to the BusinessContext, and
 * answer 199 once it is null.
 */
package com.dorrevik.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import com.dorrevik.antiaddiction.net.ApiHelper;
import com.dorrevik.antiaddiction.net.IHttpExecutor;
import com.dorrevik.antiaddiction.state.BusinessContext;
import com.dorrevik.antiaddiction.util.HttpHelper;
import com.dorrevik.antiaddiction.util.LogUtil;
import com.dorrevik.antiaddiction.util.Resource;

public class AntiAddictionSdk {
	public static final int VERSION_CODE = 1100;
	/**
	 * Assigned only inside the posted login callback, so before init's first callback runs this is
	 * null or the previous instance.
	 */
	private static AntiAddictionSdk sInstance;
	private BusinessContext businessContext;
	/**
	 * Holds the instance built by init until its first callback; a second init before then
	 * replaces it, and the first callback to run promotes whichever instance is pending.
	 */
	private static AntiAddictionSdk tmpInstance;
	//appId
	private static String appId;
	//渠道id
	private static String channelId;
	//业务id
	private static String businessId;
	//渠道方名字
	private static String channelName;
	//渠道方用户id
	private static String sourceUid;
	//用户类型
	private static String userType;

	private Activity activity;
	private OnTickListener onTickListener;
	private CheckLoginCallback checkLoginCallback;
	private RealNameInfo realNameInfo;

	private static Context pluginContext;
	private static LayoutInflater sInflater;

	/**
	 * @param activity
	 * @param businessId	业务id 必填 develop_business_id
	 * @param gameId       app id 必填 由平台分配的游戏的ID app_id
	 * @param channelId    渠道id 选填，为空时使用"0"
	 * @param channelName  渠道方的名字，如“华为”“小米”等 选填
	 * @param sourceUid    渠道方提供的用户ID 必填
	 * @param userType     渠道方用户类型 选填
	 * @param realNameInfo 渠道方实名信息，调用init接口附带提交实名的，此字段必填
	 * @param listener     回调
	 */
	public static void init(final Activity activity, String businessId, String gameId, String
			channelId, String channelName, String sourceUid, String userType, RealNameInfo
									realNameInfo,
							@NonNull final CheckLoginCallback listener) {
		// The @NonNull annotation is not enforced here, so a null listener is only logged and
		// nothing is started.
		if (listener == null) {
			Log.e("aaSdk", "CheckLoginCallback cannot be null");
			return;
		}
		// Code 198 means a required argument is empty; the checks stop at the first empty one, in
		// the order businessId, gameId, sourceUid.
		if (TextUtils.isEmpty(businessId)) {
			listener.callback(198, "businessId不能为空");
			return;
		}
		if (TextUtils.isEmpty(gameId)) {
			listener.callback(198, "appId不能为空");
			return;
		}
		if (TextUtils.isEmpty(sourceUid)) {
			listener.callback(198, "uid不能为空");
			return;
		}
		// Example: a null or "" channelId becomes "0", while "5" stays "5".
		channelId = TextUtils.isEmpty(channelId) ? "0" : channelId;
		// The constructor runs internalInit synchronously, so the statics are stored before
		// ApiHelper.init reads them and before checkLogin starts.
		tmpInstance = new AntiAddictionSdk(activity, businessId, gameId, channelId, channelName,
				sourceUid, userType, realNameInfo, new CheckLoginCallback() {
			@Override
			public void callback(final int code, final String
					msg) {
				// 回调post到主线程执行，并在回调前将临时实例设为当前实例
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The null check makes promotion happen once; later callbacks from the
						// same check just reach the listener.
						if (tmpInstance != null) {
							sInstance = tmpInstance;
							tmpInstance = null;
						}
						listener.callback(code, msg);
					}
				});
			}
		});
	}

	public static String getAppId() {
		return appId;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static AntiAddictionSdk getInstance() {
		return sInstance;
	}

	public static String getBusinessId() {
		return businessId;
	}

	public static String getChannelName() {
		return channelName;
	}

	public static String getSourceUid() {
		return sourceUid;
	}

	public static String getUserType() {
		return userType;
	}
	/**
	 * Writes shared statics, so the ids from the most recent init are what the getters and
	 * ApiHelper see.
	 */
	private AntiAddictionSdk(Activity activity, String businessId, String gameId, String
			channelId, String channelName, String sourceUid, String userType,
							 RealNameInfo realNameInfo,
							 CheckLoginCallback checkLoginCallback) {
		appId = gameId;
		AntiAddictionSdk.channelId = channelId;
		AntiAddictionSdk.businessId = businessId;
		AntiAddictionSdk.channelName = channelName;
		AntiAddictionSdk.sourceUid = sourceUid;
		AntiAddictionSdk.userType = userType;
		this.activity = activity;
		this.checkLoginCallback = checkLoginCallback;
		this.realNameInfo = realNameInfo;
		LogUtil.checkDebug(activity);
		internalInit();
	}

	/**
	 * Resource and ApiHelper receive the plugin context when one is set, otherwise the activity;
	 * checkLogin then reports through the wrapped callback that init built.
	 */
	private void internalInit() {
		Resource.init(getContext());
		ApiHelper.init(getContext());
		businessContext = BusinessContext.init(activity, checkLoginCallback);
		businessContext.checkLogin(realNameInfo);
	}

	/**
	 * businessContext is cleared by logout, so this is true after logout; the method name is
	 * logged to show which call was refused.
	 */
	private boolean notInit(String method) {
		boolean ret = businessContext == null;
		if (ret) {
			Log.e("daa", method + ":sdk未初始化、已注销或数据异常");
		}
		return ret;
	}

	public void checkPay(Activity activity, float price, @NonNull final CheckPayCallback callback) {
		// 199 tells the caller that this instance has no BusinessContext.
		if (notInit("checkPay")) {
			callback.callback(199, "sdk未初始化、已注销或数据异常");
			return;
		}
		businessContext.checkPay(activity, price, callback);
	}

	public void reportPay(Activity activity, float price, @NonNull CommitCallback callback) {
		if (notInit("reportPay")) {
			callback.callback(199, "sdk未初始化、已注销或数据异常");
			return;
		}
		businessContext.reportPay(activity, price, callback);
	}

	@Deprecated
	public void commitRealName(Activity activity, RealNameInfo realNameInfo,
							   CommitCallback callback) {
		cpCommitRealName(activity, realNameInfo, callback);
	}

	public void cpCommitRealName(Activity activity, RealNameInfo realNameInfo,
								 CommitCallback callback) {
		if (notInit("cpCommitRealName")) {
			callback.callback(199, "sdk未初始化、已注销或数据异常");
			return;
		}
		businessContext.cpCommitRealName(activity, realNameInfo, callback);
	}

	/**
	 * 注销并释放BusinessContext
	 */
	public void logout() {
		// A second logout is only logged, and after the first one every pay or real-name call on
		// this instance answers 199.
		if (notInit("logout")) {
			return;
		}
		businessContext.logout();
		businessContext = null;
	}

	public static void setHttpExecutor(IHttpExecutor executor) {
		HttpHelper.getInstance().setHttpExecutor(executor);
	}

	private Context getContext() {
		// A plugin context set through setPluginContext wins over the activity.
		return pluginContext != null ? pluginContext : activity;
	}

	/**
	 * This only reaches Resource and ApiHelper if it is set before init, because getContext is
	 * read only in internalInit.
	 */
	public static void setPluginContext(Context context) {
		pluginContext = context;
	}

	public static Context getPluginContext() {
		return pluginContext;
	}

	public static void setLayoutInflater(LayoutInflater layoutInflater) {
		sInflater = layoutInflater;
	}

	public static LayoutInflater getLayoutInflater() {
		return sInflater;
	}

	public void setOnTickListener(OnTickListener onTickListener) {
		this.onTickListener = onTickListener;
	}

	public OnTickListener getOnTickListener() {
		return onTickListener;
	}
}
