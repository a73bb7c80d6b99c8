// Stand-in for the platform's sign-in, billing and exit-dialog service that Yueyou drives: it
// answers the listeners on the main looper, keeps the last role and order it got, and offers
// switchAccount in place of the account switch in the platform's own menu.
// Pay answers onFailed (not paid) unless a test has called setPaid(true).
package com.dalsabex.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.dalsabex.PayParams;
import com.dalsabex.RhToken;
import com.dalsabex.data.RoleInfo;

import java.util.Random;

public class RhPlatform {

    private static final RhPlatform INSTANCE = new RhPlatform();

    private final Random random = new Random();
    private RhInitListener initListener;
    private RhLoginListener loginListener;
    private RhLogoutListener logoutListener;
    private RhSwitchAccountListener switchAccountListener;
    private RhPayListener payListener;
    private RhExitListener exitListener;
    private boolean paid;
    private boolean loginFails;
    // The session's token: made at login, kept until logout or an account switch.
    private long token;
    private RoleInfo lastRole;
    private String lastRoleCall;
    private PayParams lastPay;

    private RhPlatform() {
    }

    public static RhPlatform getInstance() {
        return INSTANCE;
    }

    /** Test switch: true makes the next pay calls answer onSuccess (paid). */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Test switch: true makes the next login calls answer onFailed. */
    public void setLoginFails(boolean loginFails) {
        this.loginFails = loginFails;
    }

    /** The role of the last createNewRole, enterGame or roleLevelUp call, or null. */
    public RoleInfo getLastRole() {
        return lastRole;
    }

    /** Which of "createNewRole", "enterGame", "roleLevelUp" got the last role, or null. */
    public String getLastRoleCall() {
        return lastRoleCall;
    }

    /** The order of the last pay call, or null. */
    public PayParams getLastPay() {
        return lastPay;
    }

    public void setInitListener(RhInitListener listener) {
        initListener = listener;
    }

    public void setLoginListener(RhLoginListener listener) {
        loginListener = listener;
    }

    public void setLogoutListener(RhLogoutListener listener) {
        logoutListener = listener;
    }

    public void setSwitchAccountListener(RhSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    public void setPayListener(RhPayListener listener) {
        payListener = listener;
    }

    public void setExitListener(RhExitListener listener) {
        exitListener = listener;
    }

    public void onCreate(Activity activity) {
    }

    public void init(Activity activity) {
        post(() -> initListener.onSuccess());
    }

    public void login(Activity activity) {
        if (loginFails) {
            post(() -> loginListener.onFailed("login failed"));
            return;
        }
        if (token == 0) {
            token = newNumber();
        }
        final RhToken rhToken = new RhToken(uid(activity), token);
        post(() -> loginListener.onSuccess(rhToken));
    }

    public void logout(Activity activity) {
        token = 0;
        post(() -> logoutListener.onSuccess());
    }

    /** The switch the platform's menu starts: the device moves to another account. */
    public void switchAccount(Activity activity) {
        long uid = uid(activity);
        long other;
        do {
            other = newNumber();
        } while (other == uid);
        prefs(activity).edit().putLong("uid", other).apply();
        token = newNumber();
        final RhToken rhToken = new RhToken(other, token);
        post(() -> switchAccountListener.onSuccess(rhToken));
    }

    public void createNewRole(Activity activity, RoleInfo role) {
        keepRole("createNewRole", role);
    }

    public void enterGame(Activity activity, RoleInfo role) {
        keepRole("enterGame", role);
    }

    public void roleLevelUp(Activity activity, RoleInfo role) {
        keepRole("roleLevelUp", role);
    }

    public boolean hasExitGameDialog() {
        return true;
    }

    public void exit(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> exitListener.onSuccess())
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void pay(Activity activity, PayParams params) {
        lastPay = params;
        if (paid) {
            post(() -> payListener.onSuccess());
        } else {
            post(() -> payListener.onFailed("not paid"));
        }
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    private void keepRole(String call, RoleInfo role) {
        lastRoleCall = call;
        lastRole = role;
    }

    // The device's account: made on the first login, kept for the app until switchAccount.
    private long uid(Activity activity) {
        SharedPreferences sp = prefs(activity);
        long uid = sp.getLong("uid", 0);
        if (uid == 0) {
            uid = newNumber();
            sp.edit().putLong("uid", uid).apply();
        }
        return uid;
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("rh_platform_stand_in", Context.MODE_PRIVATE);
    }

    private long newNumber() {
        return 1000000000L + random.nextInt(Integer.MAX_VALUE);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
