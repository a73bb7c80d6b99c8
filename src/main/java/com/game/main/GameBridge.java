/*
 * Static forwarding layer over a single GameModule. getInstance must run first, because it creates
 * the module, and every other method uses that static field directly; before then each of them
 * throws NullPointerException. Lifecycle calls and page requests pass through unchanged, while
 * onAndroidToJs packs JavaScript into a Message for MainActivity's handler.
 */
package com.game.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import plugin.GameModule;

/**
 * 把Activity的生命周期和页面的请求转给GameModule，并把JavaScript交回页面
 */
public class GameBridge {

    private static GameBridge sInstance;
    /**
     * Static, so the module outlives any single activity; getInstance only swaps the activity it
     * uses.
     */
    private static GameModule gameModule;

    private GameBridge() {
    }

    // 只有一个GameModule，每次调用都换上当前的Activity
    public static GameBridge getInstance(Activity activity) {
        // Creation happens only on the first call; later calls reuse both objects.
        if (sInstance == null) {
            sInstance = new GameBridge();
            gameModule = new GameModule();
        }
        // Runs on every call, so the module always uses the activity passed most recently, for
        // example after the activity is recreated.
        gameModule.SetActivity(activity);
        return sInstance;
    }

    public static void onCreate() {
        gameModule.onCreate();
    }

    public static void onInit() {
        gameModule.onInit();
    }

    public static void onStart() {
        gameModule.onStart();
    }

    public static void onStop() {
        gameModule.onStop();
    }

    public static void onDestroy() {
        gameModule.onDestroy();
    }

    public static void onPause() {
        gameModule.onPause();
    }

    public static void onResume() {
        gameModule.onResume();
    }

    public static void onRestart() {
        gameModule.onRestart();
    }

    public static void onNewIntent(Intent intent) {
        gameModule.onNewIntent(intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        gameModule.onConfigurationChanged(newConfig);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        gameModule.onActivityResult(requestCode, resultCode, data);
    }

    public static void onExit() {
        gameModule.onExit();
    }

    // 页面的请求
    public static void onLogin() {
        gameModule.onLogin();
    }

    public static void onLogout() {
        gameModule.onLogout();
    }

    /**
     * The data string is passed on unchanged; nothing here parses or checks it.
     */
    public static void onPay(String data) {
        gameModule.onPay(data);
    }

    public static void onRoleCreate(String data) {
        gameModule.onRoleCreate(data);
    }

    public static void onEnterGame(String data) {
        gameModule.onEnterGame(data);
    }

    public static void onLevelUp(String data) {
        gameModule.onLevelUp(data);
    }

    public static void onExtra(String data) {
        gameModule.onExtra(data);
    }

    // 交给MainActivity.LoginHandler，在主线程里由WebView加载
    public static void onAndroidToJs(String js) {
        Message msg = new Message();
        // what 0 and the key "data" are the values the receiving handler must match.
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("data", js);
        msg.setData(bundle);
        // sendMessage only queues the message, so the script runs later on the handler's thread,
        // not inside this call.
        MainActivity.LoginHandler.sendMessage(msg);
    }
}
