/*
 * Underage behaviour of the identity states. Login passes only while the init reply's online-time
 * verdict allows play, and pay decisions are always left to the server. Every refusal goes through
 * one blocking tip dialog, whose single button ends the flow: 201 for a refused login, 203 for a
 * time limit and 301 for a refused pay. For both time-limit paths, the online log is stopped
 * before the tip appears.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.data.BusinessConfigTO;
import com.dorrevik.antiaddiction.data.InitTO;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PreChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;
import com.dorrevik.antiaddiction.ui.AbstractTipsFragment;
import com.dorrevik.antiaddiction.ui.CommonTipsFragment;

/**
 * 未成年
 * @see IdentityState#getStatus()
 */
class UnderageState extends AbstractIdentityState {

    public UnderageState(BusinessContext businessContext) {
        super(businessContext);
    }

    /**
     * Allowed while the online-time result verifies; otherwise the server's tip, then 201.
     */
    @Override
    protected void doCheckLogin(Activity activity) {
        InitTO initTO = businessContext.getInitTO();
        OnlineTimeResultTO onlineTimeResultTO = initTO.getOnlineTimeResult();
        // A missing verdict counts as allowed, so a reply without onlineTimeResult still logs in.
        if (onlineTimeResultTO == null || onlineTimeResultTO.getVerify() == 1) {
            callbackLoginSuccess(getRemainForbidOnLineTimeResultTO(initTO));
        } else {
            showTip(activity, onlineTimeResultTO.getTip(), "退出游戏", 201, null);
        }
    }

    /**
     * The server always decides on an underage pay.
     */
    @Override
    protected boolean doPreCheckPay(Activity activity, float amount, @NonNull CheckPayCallback checkPayCallback) {
        return false;
    }

    @Override
    public int getStatus() {
        return 1;
    }

    @Override
    protected void doOnlineTimeLimit(Activity activity, OnlineTimeResultTO onlineTimeResultTO) {
        // Stopped before the dialog, so logging ends at once rather than when the button is
        // pressed.
        StatUtil.stopOnlineLog();
        showTip(activity, onlineTimeResultTO.getTip(), "退出游戏", 203, null);
    }

    @Override
    public void onPayDisallowed(Activity activity, float amount, @NonNull PreChargeTO preChargeTO, @NonNull CheckPayCallback checkPayCallback) {
        // Only this path passes a pay callback, so the answer goes to the payer and not to the
        // login failure.
        showTip(activity, preChargeTO.getTip(), "取消支付", 301, checkPayCallback);
    }

    @Override
    public void forbidOnline(Activity activity, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
        StatUtil.stopOnlineLog();
        showTip(activity, remainForbidOnLineTimeResultTO.getTip(), "退出游戏", 203, null);
    }

    @Override
    protected boolean shouldStartOnlineLog(@NonNull BusinessConfigTO businessConfig) {
        // Underage play is always timed.
        return true;
    }

    /**
     * Shows the tip with one button; when it is pressed the pay callback, or else the login
     * callback, gets the code and the tip.
     */
    private void showTip(Activity activity, final String tip, String button, final int code, final CheckPayCallback payCallback) {
        // The confirm text is empty, so that button is hidden and only the cancel-side button
        // shows; it answers -1, which onComplete ignores, so the fixed code is always sent.
        CommonTipsFragment.show(activity, "健康游戏提示", tip, button, "",
                new AbstractTipsFragment.OnCompleteListener() {
                    @Override
                    public void onComplete(int result) {
                        // payCallback is null for the login and time-limit tips (201, 203), which
                        // routes them to callbackLoginFailure.
                        if (payCallback != null) {
                            payCallback.callback(code, tip);
                        } else {
                            callbackLoginFailure(code, tip);
                        }
                    }
                });
    }
}
