/*
 * Identity state for a player with status 0, a tourist: it turns the server's BusinessConfigTO
 * inside InitTO into login, payment and online-limit outcomes. doCheckLogin branches on the verify
 * flag and realNameStatus. When the tourist limit applies, handleTouristLoginLimit shows a
 * real-name form if touristLimitHandle is 1, or a tips dialog otherwise, and maps the user's
 * answer to a login callback. The same handler runs when the minute counter or the countdown
 * reports the limit, with isLogin false, so the failure codes become 203 and 204 instead of 201
 * and 202. The payment path answers CheckPayCallback with 200, 301 or 302.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.data.BusinessConfigTO;
import com.dorrevik.antiaddiction.data.InitTO;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PreChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;
import com.dorrevik.antiaddiction.data.SubmitRealNameTO;
import com.dorrevik.antiaddiction.ui.AbstractTipsFragment;
import com.dorrevik.antiaddiction.ui.CommonTipsFragment;
import com.dorrevik.antiaddiction.ui.RealNameFragment;
import com.dorrevik.antiaddiction.util.Resource;

class TouristState extends AbstractIdentityState {

    /**
     * Used wherever the configured touristLimitTip is empty.
     */
    private static final String DEFAULT_TOURIST_LIMIT_TIP = "demo亲爱的玩家，根据国家相关法规规定，游客帐号游戏体验时长15天内累计不能超过1小时，并且不可在游戏内进行充值。请完成实名登记，拥有完整游戏体验。";

    public TouristState(BusinessContext businessContext) {
        super(businessContext);
    }

    @Override
    protected void doOnlineTimeLimit(final Activity activity, OnlineTimeResultTO onlineTimeResultTO) {
        Log.d("aaSdk", "上报时长，游客受限，停止计时");
        StatUtil.stopOnlineLog();
        final InitTO initTO = businessContext.getInitTO();
        final BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        if (businessConfigTO.getRealNameStatus() > 0) {
            handleTouristLoginLimit(activity, initTO, false);
        } else {
            callbackLoginFailure(203, onlineTimeResultTO.getTip());
        }
    }

    @Override
    protected void doCheckLogin(final Activity activity) {
        final InitTO initTO = businessContext.getInitTO();
        OnlineTimeResultTO onlineTimeResultTO = initTO.getOnlineTimeResult();
        if (onlineTimeResultTO == null) {
            businessContext.callbackLoginSuccess(true, null);
            return;
        }
        int verify = onlineTimeResultTO.getVerify();
        if (verify == 1) {
            handleOnlineTimeVerified(activity, initTO);
        } else {
            handleOnlineTimeNotVerified(activity, initTO);
        }
    }

    /**
     * A realNameStatus of 0 succeeds and 1 enters the limit flow. Any other value shows the
     * remaining time when enableTouristOnlineTip is 1, and succeeds otherwise.
     */
    private void handleOnlineTimeVerified(final Activity activity, final InitTO initTO) {
        RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO = getRemainForbidOnLineTimeResultTO(initTO);
        BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        if (businessConfigTO.getRealNameStatus() == 0) {
            callbackLoginSuccess(remainForbidOnLineTimeResultTO);
        } else if (businessConfigTO.getRealNameStatus() == 1) {
            handleTouristLoginLimit(activity, initTO, true);
        } else {
            if (businessConfigTO.getEnableTouristOnlineTip() == 1) {
                showTouristRemainingTime(activity, initTO);
            } else {
                //服务器配置不提示剩余时间就身份验证通过了
                callbackLoginSuccess(remainForbidOnLineTimeResultTO);
            }
        }
    }

    /**
     * A realNameStatus of 0 fails with 201; every other value enters the limit flow with isLogin
     * true.
     */
    private void handleOnlineTimeNotVerified(final Activity activity, final InitTO initTO) {
        final BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        if (businessConfigTO.getRealNameStatus() == 0) {
            callbackLoginFailure(201, "login limit");
        } else if (businessConfigTO.getRealNameStatus() == 1) {
            handleTouristLoginLimit(activity, initTO, true);
        } else {
            handleTouristLoginLimit(activity, initTO, true);
        }
    }

    /**
     * isLogin picks the failure codes: 201 or 202 during login, and 203 or 204 when a limit hits
     * mid-session.
     */
    private void handleTouristLoginLimit(final Activity activity, final InitTO initTO, final boolean isLogin) {
        final BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        if (businessConfigTO.getTouristLimitHandle() == 1) {
            String tip = businessConfigTO.getTouristLimitTip();
            if (TextUtils.isEmpty(tip)) {
                tip = DEFAULT_TOURIST_LIMIT_TIP;
            }
            RealNameFragment.show(activity, tip,
                    new RealNameFragment.RealNameResultCallback() {
                        @Override
                        public void onRealNameResult(int resultStatus, SubmitRealNameTO submitRealNameTO) {
                            //实名信息提交结果
                            if (resultStatus == 202) {
                                callbackLoginFailure((isLogin ? 201 : 203),
                                        "实名信息验证失败");
                            } else if (resultStatus != 200) {
                                callbackLoginFailure((isLogin ? 201 : 203),
                                        "取消提交实名信息");
                            } else {
                                // A success without a result object completes login with null, but
                                // in the non-login case it calls back nothing.
                                if (submitRealNameTO == null) {
                                    if (isLogin) {
                                        callbackLoginSuccess(null);
                                    }
                                } else {
                                    // The state switches to the returned identity before verify is
                                    // checked, so a failed verify still leaves the new state in
                                    // place.
                                    businessContext.setState(submitRealNameTO.getIdentityStatus());
                                    if (submitRealNameTO.getVerify() != 1) {
                                        callbackLoginFailure((isLogin ? 201 : 203), submitRealNameTO.getTip());
                                    } else {
                                        if (isLogin) {
                                            callbackLoginSuccess(submitRealNameTO.getRemainForbidOnLineTimeResultTO(), true);
                                        } else {
                                            //如果是游客上报时长达到限制身份验证，这时候如果要实名转换成防沉迷，需要启动上报和限制上线
                                            if (businessContext.getCurrentState().shouldStartOnlineLog()) {
                                                Log.d("aaSdk", "sdk提交实名后，"+ businessContext.getCurrentState().getStatus()+", 重新开启计时");
                                                StatUtil.startOnlineLog(activity);
                                            }
                                            businessContext.tryStartRestrictOnline(submitRealNameTO.getRemainForbidOnLineTimeResultTO());
                                        }
                                    }
                                }
                            }
                        }
                    });
        } else {
            String touristLimitTip = businessConfigTO.getTouristLimitTip();
            if (TextUtils.isEmpty(touristLimitTip)) {
                touristLimitTip = DEFAULT_TOURIST_LIMIT_TIP;
            }
            String confirmLabel = "";
            // A second button label is set only when the handle is 3; for other values it stays
            // empty.
            if (businessConfigTO.getTouristLimitHandle() == 3) {
                confirmLabel = "前往实名";
            }
            CommonTipsFragment.show(activity, "实名认证", touristLimitTip, "退出游戏",
                    confirmLabel,
                    new AbstractTipsFragment.OnCompleteListener() {
                        @Override
                        public void onComplete(int result) {
                            // A result of -1 fails with 201 or 203. Any other result fails with
                            // 201 or 203 when the handle is 2, and with 202 or 204 otherwise; for
                            // example, handle 3 during login gives 202. The configured tip is
                            // passed as is, not the fallback.
                            if (result == -1) {
                                //取消退出了
                                callbackLoginFailure((isLogin ? 201 : 203), businessConfigTO.getTouristLimitTip());
                            } else {
                                if (businessConfigTO.getTouristLimitHandle() == 2) {
                                    callbackLoginFailure((isLogin ? 201 : 203), businessConfigTO.getTouristLimitTip());
                                } else {
                                    //退出游戏，允许去实名登记
                                    callbackLoginFailure((isLogin ? 202 : 204), businessConfigTO.getTouristLimitTip());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Shows the remaining minutes, with the label and the number in different colours. The
     * real-name button is hidden when the handle is 2.
     */
    private void showTouristRemainingTime(final Activity activity, final InitTO initTO) {
        final BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        String strRemain = "剩余体验时长：";
        // The online-time result is non-null here, because doCheckLogin returns early when it is
        // null. A value of 30 appends the number 30 and the unit after the label, and the second
        // span starts at the label's length.
        String strRemainMinutes = initTO.getOnlineTimeResult().getRemainOnLineTimeMinutes() + "分钟";
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(strRemain);
        ssb.append(strRemainMinutes);
        ssb.setSpan(new ForegroundColorSpan(getResourcesCompat(activity).getColor(Resource.color.daa_tips_content)), 0, strRemain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResourcesCompat(activity).getColor(Resource.color.daa_orange)), strRemain.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final int touristLimitHandle = businessConfigTO.getTouristLimitHandle();
        String cancelText = "前往实名";
        if (touristLimitHandle == 2) {
            cancelText = "";
        }
        final RemainForbidOnLineTimeResultTO resultTO = getRemainForbidOnLineTimeResultTO(initTO);
        CommonTipsFragment.show(activity,
                "提示",
                businessConfigTO.getTouristLimitTip(),
                cancelText,
                "继续体验",
                ssb,
                new AbstractTipsFragment.OnCompleteListener() {
                    @Override
                    public void onComplete(int result) {
                        // A result of 1 succeeds. Otherwise, handle 1 enters the real-name flow,
                        // handle 2 succeeds, handle 3 fails with 202, and any other handle calls
                        // back nothing.
                        if (result == 1) {
                            callbackLoginSuccess(resultTO, true);
                        } else {
                            if (touristLimitHandle == 1) {
                                handleTouristLoginLimit(activity, initTO, true);
                            } else if (touristLimitHandle == 2) {
                                callbackLoginSuccess(resultTO, true);
                            } else if (touristLimitHandle == 3) {
                                callbackLoginFailure(202, businessConfigTO.getTouristLimitTip());
                            }
                        }
                    }
                });


    }

    @Override
    protected boolean doPreCheckPay(final Activity activity, float charge, @NonNull CheckPayCallback checkPayCallback) {
        final InitTO initTO = businessContext.getInitTO();
        final BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        return businessConfigTO.getEnableGlobalTouristCharge() == 0;
    }

    @Override
    public int getStatus() {
        // 0 marks a tourist; the payment path treats a returned identity status of 2 as allowed to
        // pay.
        return 0;
    }

    @Override
    public void onPayDisallowed(Activity activity, float charge, @NonNull PreChargeTO preChargeTO, @NonNull CheckPayCallback checkPayCallback) {
        handleTouristPayLimit(activity, preChargeTO, checkPayCallback);
    }

    @Override
    public void forbidOnline(Activity activity, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
        Log.d("aaSdk", "forbidOnline 游客受限，停止计时");
        StatUtil.stopOnlineLog();
        final InitTO initTO = businessContext.getInitTO();
        final BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        if (businessConfigTO.getRealNameStatus() > 0) {
            handleTouristLoginLimit(activity, initTO, false);
        } else {
            callbackLoginFailure(203, remainForbidOnLineTimeResultTO.getTip());
        }
    }

    private void handleTouristPayLimit(final Activity activity, final PreChargeTO preChargeTO, final CheckPayCallback checkPayCallback) {
        final InitTO initTO = businessContext.getInitTO();
        final BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        if (businessConfigTO.getTouristLimitHandle() == 1) {
            String touristLimitTip = businessConfigTO.getTouristLimitTip();
            if (TextUtils.isEmpty(touristLimitTip)) {
                touristLimitTip = DEFAULT_TOURIST_LIMIT_TIP;
            }
            RealNameFragment.show(activity, touristLimitTip, new RealNameFragment.RealNameResultCallback() {
                @Override
                public void onRealNameResult(int resultStatus, SubmitRealNameTO submitRealNameTO) {
                    // A cancel, a failed check and a skipped submission (null object) all answer
                    // 301 with the configured tip.
                    if (resultStatus != 200) {
                        //支付前提交实名取消，或者验证失败
                        checkPayCallback.callback(301, businessConfigTO.getTouristLimitTip());
                        return;
                    }
                    if (submitRealNameTO == null) {
                        //实名跳过了
                        checkPayCallback.callback(301, businessConfigTO.getTouristLimitTip());
                        return;
                    }

                    // The countdown restarts before the state switch. Only identity status 2 then
                    // answers 200; any other status answers 301.
                    businessContext.tryStartRestrictOnline(submitRealNameTO.getRemainForbidOnLineTimeResultTO());
                    businessContext.setState(submitRealNameTO.getIdentityStatus());

                    if (submitRealNameTO.getIdentityStatus() == 2) {
                        checkPayCallback.callback(200, "success");
                    } else {
                        checkPayCallback.callback(301, "please try again");
                    }
                }
            });
        } else {
            String touristLimitTip = businessConfigTO.getTouristLimitTip();
            if (TextUtils.isEmpty(touristLimitTip)) {
                touristLimitTip = DEFAULT_TOURIST_LIMIT_TIP;
            }
            String negLabel = "";
            if (businessConfigTO.getTouristLimitHandle() == 3) {
                negLabel = "前往实名";
            }
            CommonTipsFragment.show(activity,
                    "实名认证",
                    touristLimitTip,
                    "取消支付",
                    negLabel,
                    new AbstractTipsFragment.OnCompleteListener() {
                        @Override
                        public void onComplete(int result) {
                            // A result of -1 answers 301. Any other result answers 302 when the
                            // handle is 3 and 301 otherwise, always with the pre-charge tip.
                            if (result == -1) { //取消支付
                                checkPayCallback.callback(301, preChargeTO.getTip());
                            } else {
                                if (businessConfigTO.getTouristLimitHandle() == 3) {
                                    checkPayCallback.callback(302, preChargeTO.getTip());
                                } else {
                                    checkPayCallback.callback(301, preChargeTO.getTip());
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected boolean shouldStartOnlineLog(BusinessConfigTO businessConfig) {
        // Minute counting runs for tourists only when enableGlobalTouristOnline is 1.
        return businessConfig.getEnableGlobalTouristOnline() == 1;
    }

}
