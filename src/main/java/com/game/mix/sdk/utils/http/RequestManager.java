package com.game.mix.sdk.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.game.mix.sdk.utils.tools.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在后台线程发送，回调在主线程执行
 */
public class RequestManager {

    //表单POST
    public static final int TYPE_POST_FORM = 2;

    private static volatile RequestManager sInstance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private RequestManager() {
    }

    public static RequestManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RequestManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestManager();
                }
            }
        }
        return sInstance;
    }

    public <T> void requestAsyn(final String actionUrl, int requestType, final HashMap<String, String> paramsMap, final ReqCallBack<T> callBack) {
        if (requestType != TYPE_POST_FORM) {
            failedCallBack("unsupported request type " + requestType, callBack);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    os.write(body.toString().getBytes("utf-8"));
                    os.close();
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        failedCallBack("http " + code, callBack);
                        return;
                    }
                    InputStream is = conn.getInputStream();
                    String result = new String(Utils.InputStreamToByte(is), "utf-8");
                    is.close();
                    successCallBack((T) result, callBack);
                } catch (Exception e) {
                    failedCallBack(String.valueOf(e), callBack);
                }
            }
        });
    }

    private <T> void successCallBack(final T result, final ReqCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqSuccess(result);
            }
        });
    }

    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(errorMsg);
            }
        });
    }

    public interface ReqCallBack<T> {

        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }
}
