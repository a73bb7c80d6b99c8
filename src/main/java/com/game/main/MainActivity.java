/*
 * Hosts the game client in a WebView and passes each lifecycle event on to GameBridge. onCreate
 * builds the views and a loading dialog. It then runs initData, initWebView and loadUrl in that
 * order, either at once or after TermsDialog's OK button, depending on the "showTerms" flag and a
 * saved acceptance flag. This order configures the WebView before the game URL is loaded. The
 * WebView lives in a static field shared with the static LoginHandler, which can be messaged to
 * load a given URL or reload the game URL. File uploads start in openFileChooseProcess, and
 * onActivityResult hands the picked Uri to whichever static callback is pending.
 */
package com.game.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.game.mix.sdk.utils.GameMixParam;
import com.game.mix.sdk.utils.tools.GameMixPhoneData;
import com.game.mix.sdk.utils.tools.GameMixSpUtils;
import com.game.tools.ActivityTool;
import com.game.tools.AppUtils;
import com.game.tools.GameTrack;
import com.game.tools.PlatformTool;
import com.game.tools.UpdateHandler;
import com.tencent.bugly.Bugly;

import java.util.Timer;
import java.util.TimerTask;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {

    /**
     * Pending callback from onShowFileChooser (Uri array form). It is set before the chooser
     * starts and cleared once onActivityResult answers it, so it is non-null only while a pick is
     * outstanding.
     */
    public static ValueCallback<Uri[]> mUploadMessage;
    /**
     * Single-Uri callback filled by the openFileChooser overloads and answered and cleared the
     * same way as mUploadMessage.
     */
    public static ValueCallback<Uri> sUploadMessage;

    /**
     * Static so the static LoginHandler can reach it. initView assigns it only while it is null,
     * and onDestroy resets it to null.
     */
    private static WebView tencent_webview;
    /**
     * Base address to which loadUrl and LoginHandler append the appId, packageid, channelId,
     * deviceId, time, versionCode and versionName query parameters.
     */
    private static String gameUrl = "https://cdn.game.example/clientzhengshi_ob/index_android.html";
    /**
     * Read only when request code 10086 returns RESULT_OK, where it is passed to
     * ActivityTool.installApkO.
     */
    public static String apkURL = "";
    /**
     * Built without a Looper argument, so it is bound to the thread that loads this class. A
     * message with what 0 loads the bundle's "data" string in the WebView and the cache
     * interceptor. A message with what 1 rebuilds the game URL like loadUrl does, but takes
     * GameMixParam.APP_ID and the deviceID cached by loadUrl, which is empty until loadUrl's task
     * has run.
     */
    public static Handler LoginHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                tencent_webview.loadUrl(msg.getData().getString("data"));
                WebViewCacheInterceptorInst.getInstance().loadUrl(msg.getData().getString("data"), tencent_webview.getSettings().getUserAgentString());
                LogUtlis.log(msg.getData().getString("data"));
            } else if (msg.what == 1) {
                tencent_webview.loadUrl(gameUrl
                        + "?appId=" + GameMixParam.APP_ID
                        + "&packageid=" + PlatformTool.GetCommonDataByTagName("packageId")
                        + "&channelId=" + PlatformTool.GetCommonDataByTagName("channelId")
                        + "&deviceId=" + deviceID
                        + "&time=" + System.currentTimeMillis()
                        + "&versionCode=" + AppUtils.getVersionCode(ActivityTool.getContext())
                        + "&versionName=" + AppUtils.getVersionName(ActivityTool.getContext()));
                // The URL is rebuilt for logging, so its time value can differ by a few
                // milliseconds from the one actually loaded.
                LogUtlis.log(gameUrl
                        + "?appId=" + GameMixParam.APP_ID
                        + "&packageid=" + PlatformTool.GetCommonDataByTagName("packageId")
                        + "&channelId=" + PlatformTool.GetCommonDataByTagName("channelId")
                        + "&deviceId=" + deviceID
                        + "&time=" + System.currentTimeMillis()
                        + "&versionCode=" + AppUtils.getVersionCode(ActivityTool.getContext())
                        + "&versionName=" + AppUtils.getVersionName(ActivityTool.getContext()));
            }
        }
    };
    public ImageView splash;
    public LoadingDialog loadingDialog;
    /**
     * Time of the last back press that showed the toast. Starting at 0 makes the first press
     * always show it.
     */
    private long mExitTime = 0;
    /**
     * Filled by loadUrl's task and reused by LoginHandler.
     */
    private static String deviceID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtlis.log("onCreate start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getInstance(this) precedes every static GameBridge call in this class. Here it runs
        // before onCreate, which runs before onInit.
        GameBridge.getInstance(this);
        GameBridge.onCreate();

        GameBridge.getInstance(this);
        GameBridge.onInit();

        // ActivityTool must be initialised before loadUrl, because the URL builder reads
        // ActivityTool.getContext() for the version fields.
        ActivityTool.init(this);
        initView();

        UpdateHandler.init(this);
        // Consent is checked only when showTerms is "0". The dialog appears until OK stores
        // terms=true in the "game_save_phone_data" preferences, and later launches skip it. Any
        // other value starts the game immediately.
        if (PlatformTool.GetCommonDataByTagName("showTerms").equals("0")) {
            Boolean terms = (Boolean) GameMixSpUtils.get("game_save_phone_data", MainActivity.this, "terms", false);
            if (terms) {
                initData();
                initWebView();
                loadUrl();
            } else {
                // Startup waits for the OK click. The dialog's exit button ends the process
                // instead.
                new TermsDialog(MainActivity.this).builder().setOkOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        GameMixSpUtils.put("game_save_phone_data", MainActivity.this, "terms", true);
                        initData();
                        initWebView();
                        loadUrl();
                    }
                }).show();
            }
        } else {
            initData();
            initWebView();
            loadUrl();
        }

        LogUtlis.log("onCreate end");
    }

    /**
     * Sizes the loading dialog to a quarter of the display in each direction, offset 20 px in x
     * and centered. For example, a 1080x1920 display gives 270x480. The dialog is shown before any
     * page loads.
     */
    private void initView() {
        try {
            if (tencent_webview == null)
                tencent_webview = (WebView) findViewById(R.id.tencent_webview);
        } catch (Exception e) {
            e.printStackTrace();
        }
        splash = (ImageView) findViewById(R.id.splash);
        loadingDialog = new LoadingDialog(this);
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 20;
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() / 4;
        params.height = window.getWindowManager().getDefaultDisplay().getHeight() / 4;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        loadingDialog.show();
    }

    /**
     * Because of onCreate's branches, tracking and crash reporting start only after the terms
     * check has passed.
     */
    public void initData() {
        GameTrack.init(this);
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Must run before loadUrl, since the page needs JavaScript, DOM storage and the bridge object
     * in place when it first loads.
     */
    private void initWebView() {
        // 设置web的一些属性
        WebSettings webSettings = tencent_webview.getSettings();
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        // 启用 DOM 存储
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of application cache, stored in the app's cache
        // directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);

        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        // 将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        // 地理定位授权提示
        webSettings.setGeolocationEnabled(true);

        // Page scripts reach JavaScriptFunction through the global name TSH5.
        tencent_webview.addJavascriptInterface(new JavaScriptFunction(this), "TSH5");
        // Every navigation is loaded in the WebView and also handed to the cache interceptor with
        // the current user agent. The method then returns the superclass's result.
        tencent_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                WebViewCacheInterceptorInst.getInstance().loadUrl(url, view.getSettings().getUserAgentString());
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        // The three openFileChooser overloads have no @Override. They match by signature the
        // callbacks that older WebView versions call, while onShowFileChooser serves newer ones.
        // All four store the callback and open the same chooser.
        tencent_webview.setWebChromeClient(new WebChromeClient() {

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                LogUtlis.log("openFileChooser 1");
                sUploadMessage = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                LogUtlis.log("openFileChooser 2");
                sUploadMessage = uploadMsgs;
                openFileChooseProcess();

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtlis.log("openFileChooser 3");
                sUploadMessage = uploadMsg;
                openFileChooseProcess();
            }

            // Returning true tells the WebView that this code owns filePathCallback and will
            // answer it in onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtlis.log("openFileChooser 4:" + filePathCallback.toString());
                mUploadMessage = filePathCallback;
                openFileChooseProcess();
                return true;
            }
        });
    }

    /**
     * Asks for any MIME type from openable sources. Request code 100 is what onActivityResult
     * matches to deliver the result.
     */
    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        MainActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 100);
    }

    /**
     * The timer's first tick, at delay 0 with a 3000 ms period, posts to the UI thread. The timer
     * is cancelled there, so WebView calls run on the UI thread rather than on the Timer thread.
     */
    private void loadUrl() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer.cancel();
                        String path;
                        // Cached in the static field so LoginHandler's reload uses the same device
                        // id.
                        deviceID = GameMixPhoneData.getDeviceUin(MainActivity.this);
                        path = gameUrl
                                + "?appId=" + GameMixParam.getAppId(MainActivity.this)
                                + "&packageid=" + PlatformTool.GetCommonDataByTagName("packageId")
                                + "&channelId=" + PlatformTool.GetCommonDataByTagName("channelId")
                                + "&deviceId=" + deviceID
                                + "&time=" + System.currentTimeMillis()
                                + "&versionCode=" + AppUtils.getVersionCode(ActivityTool.getContext())
                                + "&versionName=" + AppUtils.getVersionName(ActivityTool.getContext());
                        LogUtlis.log("path ==" + path);
                        LogUtlis.log("Appid ==" + GameMixParam.APP_ID);
                        tencent_webview.loadUrl(path);
                        WebViewCacheInterceptorInst.getInstance().loadUrl(path, tencent_webview.getSettings().getUserAgentString());
                        // The WebView is made visible only once the game URL has been requested.
                        tencent_webview.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 0, 3 * 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtlis.log("onStart");
        GameBridge.getInstance(this);
        GameBridge.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtlis.log("onStop");
        GameBridge.getInstance(this);
        GameBridge.onStop();
    }

    /**
     * Stops and detaches the WebView before destroying it, then nulls the static field so a later
     * initView looks the view up again. The finally block makes super.onDestroy and
     * GameBridge.onDestroy run even if teardown throws.
     */
    @Override
    protected void onDestroy() {
        try {
            if (tencent_webview != null) {
                tencent_webview.stopLoading();
                tencent_webview.removeAllViewsInLayout();
                tencent_webview.removeAllViews();
                tencent_webview.setWebViewClient(null);
                CookieSyncManager.getInstance().stopSync();  // 停止 cookie 同步
                tencent_webview.destroy();
                tencent_webview = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
            GameBridge.getInstance(this);
            GameBridge.onDestroy();
        }
        LogUtlis.log("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtlis.log("onPause");
        GameBridge.getInstance(this);
        GameBridge.onPause();
        // The WebView is paused before the page's onPause function is called through
        // GameBridge.onAndroidToJs. onResume mirrors this order.
        tencent_webview.onPause();
        GameBridge.onAndroidToJs("javascript:onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtlis.log("onResume");
        GameBridge.getInstance(this);
        GameBridge.onResume();
        tencent_webview.onResume();
        GameBridge.onAndroidToJs("javascript:onResume()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtlis.log("onRestart");
        GameBridge.getInstance(this);
        GameBridge.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtlis.log("onNewIntent");
        GameBridge.getInstance(this);
        GameBridge.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtlis.log("onConfigurationChanged");
        GameBridge.getInstance(this);
        GameBridge.onConfigurationChanged(newConfig);
    }

    /**
     * Request 10086 installs apkURL, and request 100 answers whichever upload callback is pending.
     * On RESULT_CANCELED both pending callbacks get null and are cleared; other result codes leave
     * them pending. GameBridge receives every result whatever the code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtlis.log("onActivityResult");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10086:
                    ActivityTool.installApkO(apkURL);
                    break;
                case 100:
                    if (null != sUploadMessage) {
                        Uri result = null;
                        if (data != null && resultCode == RESULT_OK) {
                            result = data.getData();
                        }
                        sUploadMessage.onReceiveValue(result);
                        sUploadMessage = null;
                    }
                    if (mUploadMessage != null) {
                        Uri result = null;
                        if (data != null && resultCode == RESULT_OK) {
                            result = data.getData();
                        }
                        mUploadMessage.onReceiveValue(new Uri[]{result});
                        mUploadMessage = null;
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (sUploadMessage != null) {
                sUploadMessage.onReceiveValue(null);
                sUploadMessage = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }

        GameBridge.getInstance(this);
        GameBridge.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The first back press, or one more than 2000 ms after the last toast, shows a toast and
     * records the time. A second press within 2000 ms calls GameBridge.onExit. For example,
     * presses at 0 s and 1.5 s exit, while 0 s and 2.5 s only toast twice. Back is always
     * consumed, and every other key returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                LogUtlis.log("onExit");
                GameBridge.getInstance(this);
                GameBridge.onExit();
            }
            return true;
        }
        return false;
    }

}
