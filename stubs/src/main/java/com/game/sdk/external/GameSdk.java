// Stand-in for the channel's sign-in and billing SDK that Srtt drives: it answers init, login,
// logout and pay through HubAction on the main looper and keeps the last role and order it got.
// Pay answers 9031 (not paid) unless a test has called setPaid(true).
package com.game.sdk.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class GameSdk {

    private static final int INIT_SUCCESS = 9010;
    private static final int LOGIN_SUCCESS = 9020;
    private static final int LOGIN_FAILED = 9021;
    private static final int PAY_SUCCESS = 9030;
    private static final int PAY_UNPAID = 9031;
    private static final int PERMISSION_REQUEST = 9050;

    private static final GameSdk INSTANCE = new GameSdk();

    private final Random random = new Random();
    private HubAction listener;
    private boolean paid;
    private boolean loginFails;
    // The session's token: made at login, kept until logout.
    private String token;
    private GameRoleData lastRole;
    private GamePayData lastPay;

    private GameSdk() {
    }

    public static GameSdk getInstance() {
        return INSTANCE;
    }

    /** Test switch: true makes the next pay calls answer 9030 (paid). */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Test switch: true makes the next login calls answer 9021 with no user. */
    public void setLoginFails(boolean loginFails) {
        this.loginFails = loginFails;
    }

    /** The role data of the last report call, or null. */
    public GameRoleData getLastRole() {
        return lastRole;
    }

    /** The order data of the last pay call, or null. */
    public GamePayData getLastPay() {
        return lastPay;
    }

    public void setSdkListener(HubAction listener) {
        this.listener = listener;
    }

    /** orientation is 9000 (landscape) or 9001 (portrait); the stand-in has no screen to turn. */
    public void init(Activity activity, int orientation) {
        post(() -> listener.onInit(INIT_SUCCESS));
    }

    public void login(Activity activity) {
        if (token == null) {
            token = newNumber();
        }
        final GameUserData user = loginFails ? null : new GameUserData(openId(activity), token);
        post(() -> listener.onLogin(user == null ? LOGIN_FAILED : LOGIN_SUCCESS, user));
    }

    public void logout(Activity activity) {
        token = null;
        post(() -> listener.onLogout());
    }

    public void report(Activity activity, GameRoleData role) {
        lastRole = role;
    }

    public void pay(Activity activity, GamePayData pay, GameRoleData role) {
        lastPay = pay;
        final int code = paid ? PAY_SUCCESS : PAY_UNPAID;
        final String extension = pay.getExtension();
        post(() -> listener.onPay(code, extension));
    }

    /** names are the labels the real dialog would show; the system dialog shows its own. */
    public void requestPermission(Activity activity, String[] permissions, String[] names) {
        activity.requestPermissions(permissions, PERMISSION_REQUEST);
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    // The device's account: made on the first login, then kept for the app.
    private String openId(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("game_sdk_stand_in", Context.MODE_PRIVATE);
        String openId = sp.getString("openId", null);
        if (openId == null) {
            openId = newNumber();
            sp.edit().putString("openId", openId).apply();
        }
        return openId;
    }

    private String newNumber() {
        return String.valueOf(1000000000L + random.nextInt(Integer.MAX_VALUE));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
