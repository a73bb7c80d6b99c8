/*
 * State for identity status 2, which is also the context's default. Login succeeds at once with
 * whatever forbid-online data the InitTO holds, and payments are approved locally without a server
 * check. Online-time limits and forbid-online calls do nothing, and online logging is always
 * started.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.data.BusinessConfigTO;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PreChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;

/**
 * 已成年
 * @see IdentityState#getStatus()
 */
class AdultState extends AbstractIdentityState {

    public AdultState(BusinessContext businessContext) {
        super(businessContext);
    }

    @Override
    protected void doCheckLogin(Activity activity) {
        callbackLoginSuccess(getRemainForbidOnLineTimeResultTO(businessContext.getInitTO()));
    }

    @Override
    protected boolean doPreCheckPay(Activity activity, float amount, @NonNull CheckPayCallback checkPayCallback) {
        return true;
    }

    @Override
    public int getStatus() {
        // validateState compares this value with the status stored in the InitTO.
        return 2;
    }

    @Override
    protected void doOnlineTimeLimit(Activity activity, OnlineTimeResultTO onlineTimeResultTO) {
        // ignore
    }

    @Override
    public void onPayDisallowed(Activity activity, float amount, @NonNull PreChargeTO preChargeTO, @NonNull CheckPayCallback checkPayCallback) {
        // Reached when a server pre-charge reply refuses and names this state; the server's tip is
        // passed on with code 301.
        checkPayCallback.callback(301, preChargeTO.getTip());
    }

    @Override
    public void forbidOnline(Activity activity, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
    }

    @Override
    protected boolean shouldStartOnlineLog(@NonNull BusinessConfigTO businessConfig) {
        return true;
    }

}
