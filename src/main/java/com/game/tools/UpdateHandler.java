package com.game.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.game.main.LogUtlis;
import com.game.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 页面要求的更新：后台线程下载APK，下载完成后在主线程安装
 */
public class UpdateHandler extends Handler {

    private static UpdateHandler sHandler;
    private Activity activity;

    private UpdateHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    public static void init(Activity activity) {
        sHandler = new UpdateHandler(activity);
    }

    public static void update(final String apkUrl) {
        final UpdateHandler handler = sHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = new File(handler.activity.getCacheDir(), "update.apk");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        LogUtlis.log("update failed: http " + conn.getResponseCode());
                        return;
                    }
                    try (InputStream is = conn.getInputStream();
                         FileOutputStream os = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                    }
                } catch (Exception e) {
                    LogUtlis.log("update failed: " + e);
                    return;
                }
                handler.obtainMessage(0, apk.getAbsolutePath()).sendToTarget();
            }
        }).start();
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity.apkURL = (String) msg.obj;
        ActivityTool.installApkO(MainActivity.apkURL);
    }
}
