/*
 * Holds the single active SDK session: the activity, the latest InitTO from the server, and the
 * identity state object that handles calls. It swaps among tourist, underage and adult states as
 * server replies report a new identity status. checkLogin runs first: it fetches the InitTO, picks
 * the state, and lets that state finish login through the callbacks here. Until an InitTO is
 * stored, or after logout clears it, the other public calls are refused through notInit. The
 * login, upload, real-name and logout paths start and stop the StatUtil timers for online logging
 * and online restriction.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dorrevik.antiaddiction.CheckLoginCallback;
import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.CommitCallback;
import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.antiaddiction.data.BaseTO;
import com.dorrevik.antiaddiction.data.BusinessConfigTO;
import com.dorrevik.antiaddiction.data.InitTO;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PostChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;
import com.dorrevik.antiaddiction.data.UserLoginActionTO;
import com.dorrevik.antiaddiction.net.ApiEntity;
import com.dorrevik.antiaddiction.net.ApiHelper;
import com.dorrevik.antiaddiction.net.GsonHttpCallback;
import com.dorrevik.antiaddiction.util.HttpHelper;
import com.dorrevik.antiaddiction.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BusinessContext {
    private static final String TAG = "businessCtx";

    /**
     * Replaced by each init call and set to null by logout, so getInstance returns null before
     * init and after logout.
     */
    private static volatile BusinessContext sInstance;

    /**
     * The three state fields are created lazily by setState and then kept, so repeated switches
     * reuse one object per identity.
     */
    private IdentityState ADULT_STATE;

    private IdentityState UNDERAGE_STATE;

    private IdentityState TOURIST_STATE;

    /**
     * Replaced from HTTP callbacks as well as from public calls; volatile makes each replacement
     * visible across threads.
     */
    private volatile IdentityState currentState;

    /**
     * Null until checkLogin or cpCommitRealName succeeds, and null again after logout; notInit
     * treats null as not initialised.
     */
    private volatile InitTO initTO;

    /**
     * Filled from the user login action reply and null until then; sent as-is with online-time and
     * logout requests.
     */
    volatile String logoutId;

    private Activity activity;

    private CheckLoginCallback checkLoginCallback;

    private BusinessContext(Activity activity, CheckLoginCallback callback) {
        this.activity = activity;
        // Wrapped so that login results can also update the upload interval and trigger the login
        // action report.
        this.checkLoginCallback = new CheckLoginCallbackWrapperForUserActionReport(callback);
        // Stops any timers left over from an earlier session before this one starts.
        StatUtil.stopOnlineLog();
        StatUtil.stopOnlineRestrict();
        // 先初始化为成年状态
        setState(2);
    }

    // ------------------------------------------------ //
    public static BusinessContext init(Activity activity, CheckLoginCallback callback) {
        // Overwrites any previous instance without calling logout on it.
        sInstance = new BusinessContext(activity, callback);
        return sInstance;
    }

    static BusinessContext getInstance() {
        return sInstance;
    }

    // ------------------------------------------------ //
    public IdentityState getCurrentState() {
        return currentState;
    }

    public InitTO getInitTO() {
        return initTO;
    }

    /**
     * Notifies the caller first, then optionally starts online logging, then starts or stops the
     * forbid-online timer. A refetch happens only when a refresh is requested, the data has a
     * positive local timestamp, and that timestamp differs from now by more than 10000 ms. For
     * example, data stamped 12 s ago is refetched, while data stamped 8 s ago is used as is.
     */
    public void callbackLoginSuccess(boolean startOnlineLog, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO, boolean needRefreshOnlineTime) {
        checkLoginCallback.callback(200, "success");
        if(startOnlineLog) {
            StatUtil.startOnlineLog(activity);
        }

        boolean realNeedRefresh = false;
        if(needRefreshOnlineTime && remainForbidOnLineTimeResultTO != null) {
            long localTimestamp = remainForbidOnLineTimeResultTO.getLocalTimestamp();
            if(localTimestamp > 0 && Math.abs(System.currentTimeMillis() - localTimestamp) > 10000) {
                realNeedRefresh = true;
            }
        }
        if(!realNeedRefresh){
            tryStartRestrictOnline(remainForbidOnLineTimeResultTO);
            return;
        }
        // 数据已过期，重新获取限制上线时间
        Log.e(TAG, "refetch forbidOnlineTime...");
        final Type RES_TYPE = new TypeToken<BaseTO<OnlineTimeResultTO>>() {}.getType();
        // Submits an online time of "0" together with logoutId; the reply's status and forbid data
        // replace the stale copy.
        ApiEntity api = ApiHelper.getSubmitOnlineTimeUrl(activity, "0", logoutId);
        HttpHelper.getInstance().submit(
                api.url,
                ApiHelper.getHeaders(),
                api.getEncryptParams(),
                new GsonHttpCallback<BaseTO<OnlineTimeResultTO>>(RES_TYPE) {

                    @Override
                    public void onFailure(int errCode, String msg) {
                        LogUtil.d(TAG, "commit onlineTime failed." + errCode + "," + msg);
                        // A failed request falls back to the stale forbid data, as does a bad
                        // reply below.
                        tryStartRestrictOnline(remainForbidOnLineTimeResultTO);
                    }

                    @Override
                    public void onSuccess(BaseTO<OnlineTimeResultTO> result) {
                        if(result == null || result.getCode() != 200 || result.getData() == null) {
                            tryStartRestrictOnline(remainForbidOnLineTimeResultTO);
                        } else {
                            OnlineTimeResultTO onlineTimeResultTO = result.getData();
                            // The reply may change identity, so the state is set before the timer
                            // uses the new forbid data.
                            setState(onlineTimeResultTO.getIdentityStatus());
                            tryStartRestrictOnline(onlineTimeResultTO.getRemainForbidOnLineTimeResultTO());
                        }
                    }
                });

    }

    public void callbackLoginSuccess(boolean startOnlineLog, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
        callbackLoginSuccess(startOnlineLog, remainForbidOnLineTimeResultTO, false);
    }

    /**
     * Both timers stop before the caller hears of the failure, so no timing runs after a failed
     * login.
     */
    public void callbackLoginFailure(int code, String msg) {
        // 阻止开启计时
        StatUtil.stopOnlineLog();
        StatUtil.stopOnlineRestrict();
        checkLoginCallback.callback(code, msg);
    }

    public void tryStartRestrictOnline(RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
        // Null means there is no forbid data, which stops any restriction timer that is still
        // running.
        if(remainForbidOnLineTimeResultTO == null) {
            StatUtil.stopOnlineRestrict();
        } else {
            StatUtil.startOnlineRestrict(activity, remainForbidOnLineTimeResultTO);
        }
    }

    /**
     * Posts the real-name info to the init endpoint. A null reply, a non-200 or data-less reply,
     * and a network error all end as login failures with code 199.
     */
    public void checkLogin(RealNameInfo realNameInfo) {
        final Type RES_TYPE = new TypeToken<BaseTO<InitTO>>() {}.getType();
        ApiEntity api = ApiHelper.getInitApi(activity, realNameInfo);
        HttpHelper.getInstance().submit(
                api.url,
                ApiHelper.getHeaders(),
                api.getEncryptParams(),
                new GsonHttpCallback<BaseTO<InitTO>>(RES_TYPE) {

                    @Override
                    public void onSuccess(BaseTO<InitTO> response) {
                        if(response == null) {
                            callbackLoginFailure(199, "empty response");
                            return;
                        }
                        if(response.getCode() != 200 || response.getData() == null) {
                            // 阻止开启计时
                            callbackLoginFailure(199, "response error");
                            return;
                        }

                        // The InitTO is stored before setState so that setState also writes the
                        // status into it, and before checkLogin so that validateState compares
                        // against this reply.
                        initTO = response.getData();
                        setState(initTO.getIdentityStatus());
                        currentState.checkLogin(activity);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        callbackLoginFailure(199, "network error");
                    }
                }
        );
    }

    public void checkPay(Activity activity, float amount, @NonNull CheckPayCallback callback) {
        // Fails with 199 without consulting any state when there is no InitTO.
        if(notInit("checkPay")) {
            callback.callback(199, "sdk未初始化、已注销或数据异常");
            return;
        }

        currentState.checkPay(activity, amount, callback);
    }

    public void uploadOnlineData(int onlineTime) {
        if(notInit("uploadOnlineData")) {
            return;
        }

        final Type RES_TYPE = new TypeToken<BaseTO<OnlineTimeResultTO>>() {}.getType();
        // onlineTime is sent as a decimal string along with the current logoutId.
        ApiEntity api = ApiHelper.getSubmitOnlineTimeUrl(activity, onlineTime + "", logoutId);
        HttpHelper.getInstance().submit(
                api.url,
                ApiHelper.getHeaders(),
                api.getEncryptParams(),
                new GsonHttpCallback<BaseTO<OnlineTimeResultTO>>(RES_TYPE) {

                    @Override
                    public void onFailure(int errCode, String msg) {
                        LogUtil.d(TAG, "commit onlineTime failed." + errCode + "," + msg);
                    }

                    @Override
                    public void onSuccess(BaseTO<OnlineTimeResultTO> result) {
                        if(result == null || result.getCode() != 200 || result.getData() == null) {
                            return;
                        }

                        // 重置缓存的本地在线时间
                        StatUtil.saveOnlineTime(activity, 0);

                        // Order matters: the forbid timer is refreshed from the reply first, then
                        // the identity is updated so the new state's checkOnlineTimeResult handles
                        // a verify value other than 1.
                        OnlineTimeResultTO onlineTimeResultTO = result.getData();
                        // 更新限制上线时间
                        tryStartRestrictOnline(onlineTimeResultTO.getRemainForbidOnLineTimeResultTO());

                        setState(onlineTimeResultTO.getIdentityStatus());
                        currentState.checkOnlineTimeResult(activity, onlineTimeResultTO);
                        // The reply also sets the interval for the next upload.
                        StatUtil.setUploadInterval(onlineTimeResultTO.getOnLineTimeReportInterval());

                        // needReLogin == 1 re-sends the login action report, whose reply refreshes
                        // logoutId.
                        if(onlineTimeResultTO.getNeedReLogin() == 1) {
                            reportUserLoginAction();
                        }
                    }
                });
    }

    public void forbidOnline(RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
        if(notInit("forbidOnline")) {
            return;
        }

        // Needs online-time data in the InitTO; without it the state is not asked.
        OnlineTimeResultTO onlineTimeResultTO = initTO.getOnlineTimeResult();
        if(onlineTimeResultTO == null) {
            LogUtil.d("statUtil", "forbidOnline onlineTimeResult == null");
            return;
        }

        currentState.forbidOnline(activity, remainForbidOnLineTimeResultTO);
    }

    /**
     * 0 maps to the tourist state, 1 to the underage state, and every other value to the adult
     * state. The raw status is also written into the InitTO when one exists, which keeps
     * validateState's comparison in step.
     */
    public void setState(int identityStatus) {
        switch (identityStatus) {
            case 0:
                if (TOURIST_STATE == null) {
                    TOURIST_STATE = new TouristState(this);
                }
                currentState = TOURIST_STATE;
                break;
            case 1:
                if (UNDERAGE_STATE == null) {
                    UNDERAGE_STATE = new UnderageState(this);
                }
                currentState = UNDERAGE_STATE;
                break;
            default:
                if (ADULT_STATE == null) {
                    ADULT_STATE = new AdultState(this);
                }
                currentState = ADULT_STATE;
                break;
        }
        if(initTO != null) {
            initTO.setIdentityStatus(identityStatus);
        }
    }

    /**
     * Reuses the init endpoint with new real-name info. On success the new InitTO is stored and
     * the caller gets 200 with an empty message before the state and timers are updated.
     */
    public void cpCommitRealName(Activity activity, RealNameInfo realNameInfo, CommitCallback callback) {
        if(notInit("cpCommitRealName")) {
            callback.callback(199, "sdk未初始化、已注销或数据异常");
            return;
        }

        final Type RES_TYPE = new TypeToken<BaseTO<InitTO>>() {}.getType();
        ApiEntity api = ApiHelper.getInitApi(activity, realNameInfo);
        HttpHelper.getInstance().submit(
                api.url,
                ApiHelper.getHeaders(),
                api.getEncryptParams(),
                new GsonHttpCallback<BaseTO<InitTO>>(RES_TYPE) {
                    @Override
                    public void onFailure(int errCode, String msg) {
                        callback.callback(199, "network error " + msg);
                    }

                    @Override
                    public void onSuccess(BaseTO<InitTO> response) {
                        if(response == null) {
                            callback.callback(199, "empty response");
                            return;
                        }

                        if(response.getCode() != 200 || response.getData() == null) {
                            callback.callback(199, "response error");
                            return;
                        }

                        initTO = response.getData();
                        callback.callback(200, "");

                        // 设置用户的新状态及重启计时
                        updateInitTO(initTO);
                    }
                }
        );
    }

    /**
     * Timers stop even when the session is not initialised. The session is cleared right after the
     * logout request is submitted, without waiting for its reply, and both reply handlers ignore
     * the result.
     */
    public void logout() {
        StatUtil.stopOnlineLog();
        StatUtil.stopOnlineRestrict();
        if(notInit("logout")) {
            return;
        }

        final Type RES_TYPE = new TypeToken<BaseTO>() {}.getType();
        ApiEntity api = ApiHelper.getLogoutUrl(activity, logoutId);
        HttpHelper.getInstance().submit(
                api.url,
                ApiHelper.getHeaders(),
                api.getEncryptParams(),
                new GsonHttpCallback<BaseTO>(RES_TYPE) {

                    @Override
                    public void onFailure(int errCode, String msg) {
                    }

                    @Override
                    public void onSuccess(BaseTO result) {

                    }
                }
        );

        initTO = null;
        sInstance = null;
    }

    /**
     * A reply with a non-200 code is passed on as 401 with the server's message; a null reply or a
     * network error gives 199.
     */
    public void reportPay(Activity activity, float amount, @NonNull CommitCallback callback) {
        if(notInit("reportPay")) {
            callback.callback(199, "sdk未初始化、已注销或数据异常");
            return;
        }

        final Type RES_TYPE = new TypeToken<BaseTO<PostChargeTO>>() {}.getType();
        ApiEntity api = ApiHelper.getReportChargeUrl(activity, amount + "");
        HttpHelper.getInstance().submit(
                api.url,
                ApiHelper.getHeaders(),
                api.getEncryptParams(),
                new GsonHttpCallback<BaseTO<PostChargeTO>>(RES_TYPE) {

                    @Override
                    public void onFailure(int errCode, String msg) {
                        callback.callback(199, "network error");
                    }

                    @Override
                    public void onSuccess(BaseTO<PostChargeTO> result) {
                        if(result == null) {
                            callback.callback(199, "empty response");
                            return;
                        }
                        if(result.getCode() != 200) {
                            callback.callback(401, result.getMsg());
                            return;
                        }
                        callback.callback(200, "success");
                    }
                }
        );
    }

    // ------------------------------------------------ //
    private void updateInitTO(InitTO initTO) {
        // Stores the data and switches state, refreshes the forbid timer when online-time data is
        // present, then starts or stops online logging according to the new state.
        this.initTO = initTO;
        setState(initTO.getIdentityStatus());

        // 更新限制上线时间
        if(initTO.getOnlineTimeResult() != null) {
            tryStartRestrictOnline(initTO.getOnlineTimeResult().getRemainForbidOnLineTimeResultTO());
        }

        // 开启计时
        if(currentState.shouldStartOnlineLog()) {
            Log.d(TAG, "cpCommitRealName " + currentState.getStatus() + " 开始计时");
            StatUtil.startOnlineLog(activity);
        } else {
            Log.d(TAG, "cpCommitRealName " + currentState.getStatus() + ", 停止计时");
            StatUtil.stopOnlineLog();
        }
    }

    /**
     * Logs the calling method's name and returns true while there is no InitTO.
     */
    private boolean notInit(String methodName) {
        if(initTO == null) {
            Log.e(TAG, methodName + ": sdk未初始化、已注销或数据异常");
            return true;
        }
        return false;
    }

    /**
     * The reply goes to UserLoginActionCallback, which stores the returned logoutId on this
     * context.
     */
    private void reportUserLoginAction() {
        ApiEntity api = ApiHelper.getUserLoginActionUrl(activity);
        HttpHelper.getInstance().submit(api.url, ApiHelper.getHeaders(), api.getEncryptParams(),
                new UserLoginActionCallback(this, new TypeToken<BaseTO<UserLoginActionTO>>() {}.getType()));
    }

    /**
     * checkLogin 回调 200、199、198 时，更新上报间隔并查询配置开关：<br>
     * （initTO#businessConfig#enableUserActionReport）<br>
     * 1 - 执行 reportUserLoginAction；<br>
     * 其它 - 不执行
     * */
    private class CheckLoginCallbackWrapperForUserActionReport implements CheckLoginCallback {

        private CheckLoginCallback orig;

        public CheckLoginCallbackWrapperForUserActionReport(CheckLoginCallback orig) {
            this.orig = orig;
        }

        @Override
        public void callback(int code, String msg) {
            // The wrapped callback runs first whatever the code; the follow-up is also skipped
            // while no InitTO is stored.
            orig.callback(code, msg);
            if(code != 200 && code != 199 && code != 198) {
                return;
            }
            if(initTO == null) {
                return;
            }
            // The interval is set from the InitTO even when the action report is disabled.
            StatUtil.setUploadInterval(initTO.getOnLineTimeReportInterval());
            BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
            if(businessConfigTO == null) {
                return;
            }
            if(businessConfigTO.getEnableUserActionReport() != 1) {
                return;
            }
            reportUserLoginAction();
        }
    }
}
