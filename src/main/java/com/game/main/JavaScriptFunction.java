package com.game.main;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.game.tools.UpdateHandler;

/**
 * 页面通过TSH5调用的方法；这些调用来自WebView的后台线程
 */
public class JavaScriptFunction {

    private MainActivity activity;

    public JavaScriptFunction(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void login() {
        GameBridge.onLogin();
    }

    @JavascriptInterface
    public void logout() {
        GameBridge.onLogout();
    }

    @JavascriptInterface
    public void pay(String json) {
        GameBridge.onPay(json);
    }

    @JavascriptInterface
    public void roleCreate(String json) {
        GameBridge.onRoleCreate(json);
    }

    @JavascriptInterface
    public void enterGame(String json) {
        GameBridge.onEnterGame(json);
    }

    @JavascriptInterface
    public void levelUp(String json) {
        GameBridge.onLevelUp(json);
    }

    // 渠道的退出可能弹出对话框，放到主线程
    @JavascriptInterface
    public void exit() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameBridge.onExit();
            }
        });
    }

    @JavascriptInterface
    public void extra(String data) {
        GameBridge.onExtra(data);
    }

    // 重新加载游戏地址
    @JavascriptInterface
    public void reload() {
        MainActivity.LoginHandler.sendEmptyMessage(1);
    }

    // 下载并安装新的APK
    @JavascriptInterface
    public void update(String apkUrl) {
        UpdateHandler.update(apkUrl);
    }

    // 页面加载完成：关闭加载框，隐藏闪屏
    @JavascriptInterface
    public void loaded() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingDialog.dismiss();
                activity.splash.setVisibility(View.GONE);
            }
        });
    }
}
