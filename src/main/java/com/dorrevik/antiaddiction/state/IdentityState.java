/*
 * Contract for the per-identity behaviour; UnderageState implements it through
 * AbstractIdentityState and returns 1 from getStatus. A pay goes through checkPay, and when it is
 * refused, onPayDisallowed answers the CheckPayCallback itself.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PreChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;

/**
 * What the SDK does for one identity of the user.
 */
public interface IdentityState {

    void checkLogin(Activity activity);

    void checkPay(Activity activity, float amount, @NonNull CheckPayCallback checkPayCallback);

    void checkOnlineTimeResult(Activity activity, OnlineTimeResultTO onlineTimeResultTO);

    boolean shouldStartOnlineLog();

    /**
     * 0 tourist, 1 underage, 2 adult.
     */
    int getStatus();

    /**
     * In UnderageState this shows the server's tip, then answers the callback with 301.
     */
    void onPayDisallowed(Activity activity, float amount, @NonNull PreChargeTO preChargeTO, @NonNull CheckPayCallback checkPayCallback);

    /**
     * In UnderageState this stops the online log, then fails the login with 203 after the tip.
     */
    void forbidOnline(Activity activity, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO);
}
