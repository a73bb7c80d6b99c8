/*
 * Base for the identity states that BusinessContext switches between. Each public final method
 * first calls validateState to check that the stored InitTO agrees with this state's status, then
 * hands off to an abstract hook that a subclass supplies. For payments, the subclass's local
 * pre-check either approves at once or defers to a server pre-charge request. That reply can
 * change the context's current state, and the refusal then goes to the new state's
 * onPayDisallowed. The shared BusinessContext holds the InitTO and the current state, and login
 * results flow back through it, with shouldStartOnlineLog deciding whether online-time logging
 * begins.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.data.BaseTO;
import com.dorrevik.antiaddiction.data.BusinessConfigTO;
import com.dorrevik.antiaddiction.data.InitTO;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PreChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;
import com.dorrevik.antiaddiction.net.ApiEntity;
import com.dorrevik.antiaddiction.net.ApiHelper;
import com.dorrevik.antiaddiction.net.GsonHttpCallback;
import com.dorrevik.antiaddiction.util.HttpHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

abstract class AbstractIdentityState implements IdentityState {

    /**
     * Shared with the states the context creates; calling setState on it changes which state
     * object handles later calls.
     */
    protected BusinessContext businessContext;

    public AbstractIdentityState(BusinessContext businessContext) {
        this.businessContext = businessContext;
    }

    @Override
    public final void checkLogin(Activity activity) {
        // A mismatch is only logged with a stack trace, so the hook still runs when the status is
        // wrong.
        validateState();
        doCheckLogin(activity);
    }

    @Override
    public final void checkPay(Activity activity, float amount, @NonNull CheckPayCallback checkPayCallback) {
        validateState();
        // True means this state approves locally with code 200 and makes no network call; false
        // falls through to the server check.
        boolean allowed = doPreCheckPay(activity, amount, checkPayCallback);
        if (allowed) {
            checkPayCallback.callback(200, "success");
        } else {
            // 本地未放行时交由服务端判定
            requestCheckPay(activity, amount, checkPayCallback);
        }
    }

    /**
     * Sends the amount as a string (for example 6.0f becomes "6.0") to the pre-charge endpoint. A
     * network failure and any reply lacking code 200 or data both report 199, and verify == 1
     * approves with 200.
     */
    protected final void requestCheckPay(final Activity activity, final float amount, final CheckPayCallback callback) {
        final Type RES_TYPE = new TypeToken<BaseTO<PreChargeTO>>() {}.getType();
        ApiEntity api = ApiHelper.getPreChargeUrl(activity, amount + "");
        HttpHelper.getInstance().submit(
                api.url,
                ApiHelper.getHeaders(),
                api.getEncryptParams(),
                new GsonHttpCallback<BaseTO<PreChargeTO>>(RES_TYPE) {

                    @Override
                    public void onFailure(int errCode, String msg) {
                        callback.callback(199, "network error");
                    }

                    @Override
                    public void onSuccess(BaseTO<PreChargeTO> result) {
                        if(result != null && result.getCode() == 200 && result.getData() != null) {
                            PreChargeTO preChargeTO = result.getData();
                            if(preChargeTO.getVerify() == 1) {
                                callback.callback(200, "success");
                            } else {
                                // The refusal is handled by the state the server names, not
                                // necessarily this one: setState may swap the context's current
                                // state before onPayDisallowed is called on it.
                                businessContext.setState(preChargeTO.getIdentityStatus());
                                businessContext.getCurrentState().onPayDisallowed(activity, amount, preChargeTO, callback);
                            }
                        } else {
                            callback.callback(199, "response error");
                        }
                    }
                }
        );
    }

    @Override
    public final void checkOnlineTimeResult(Activity activity, OnlineTimeResultTO onlineTimeResultTO) {
        validateState();
        // Any verify value other than 1 triggers the state's limit handling; verify == 1 does
        // nothing.
        if(onlineTimeResultTO.getVerify() != 1) {
            doOnlineTimeLimit(activity, onlineTimeResultTO);
        }
    }

    @Override
    public final boolean shouldStartOnlineLog() {
        InitTO initTO = businessContext.getInitTO();
        // Defaults to true when there is no InitTO, no business config, or enableUserActionReport
        // equals 1; only otherwise does the subclass decide from the config.
        boolean shouldStart = true;
        if(initTO != null) {
            BusinessConfigTO businessConfig = initTO.getBusinessConfig();
            if(businessConfig != null && businessConfig.getEnableUserActionReport() != 1) {
                shouldStart = shouldStartOnlineLog(businessConfig);
            }
        }
        return shouldStart;
    }

    protected abstract void doCheckLogin(Activity activity);

    protected abstract boolean doPreCheckPay(Activity activity, float amount, @NonNull CheckPayCallback checkPayCallback);

    protected abstract void doOnlineTimeLimit(Activity activity, OnlineTimeResultTO onlineTimeResultTO);

    protected abstract boolean shouldStartOnlineLog(@NonNull BusinessConfigTO businessConfig);

    protected final void validateState() {
        InitTO initTO = businessContext.getInitTO();
        // Skipped while no InitTO has arrived, since the context starts in the adult state before
        // any server data exists.
        if(initTO != null && initTO.getIdentityStatus() != getStatus()) {
            Log.e("AbsIdentityState", "illegal state! identityStatus should be " + getStatus() + ", but actually is " + initTO.getIdentityStatus());
            new Throwable().printStackTrace();
        }
    }

    protected final RemainForbidOnLineTimeResultTO getRemainForbidOnLineTimeResultTO(InitTO initTO) {
        RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO = null;
        if(initTO.getOnlineTimeResult() != null) {
            remainForbidOnLineTimeResultTO = initTO.getOnlineTimeResult().getRemainForbidOnLineTimeResultTO();
            if (remainForbidOnLineTimeResultTO != null) {
                // Stamps the moment this copy was read so callbackLoginSuccess can later tell how
                // stale it is. Returns null when the InitTO has no online-time result or that
                // result has no forbid data.
                remainForbidOnLineTimeResultTO.setLocalTimestamp(System.currentTimeMillis());
            }
        }
        return remainForbidOnLineTimeResultTO;
    }

    protected final void callbackLoginFailure(int code, String msg) {
        businessContext.callbackLoginFailure(code, msg);
    }

    protected final void callbackLoginSuccess(RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
        // Reports success without asking for a refresh of the forbid-online data.
        businessContext.callbackLoginSuccess(shouldStartOnlineLog(), remainForbidOnLineTimeResultTO);
    }

    protected final void callbackLoginSuccess(RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO, boolean refreshOnlineTime) {
        // With refreshOnlineTime true, the context refetches the forbid data if its local
        // timestamp is more than 10 seconds old.
        businessContext.callbackLoginSuccess(shouldStartOnlineLog(), remainForbidOnLineTimeResultTO, refreshOnlineTime);
    }

    protected final Resources getResourcesCompat(@NonNull Context context) {
        // Prefers the plugin context's resources when AntiAddictionSdk has a plugin context,
        // otherwise uses the caller's context.
        return AntiAddictionSdk.getPluginContext() != null ? AntiAddictionSdk.getPluginContext().getResources() : context.getResources();
    }
}
