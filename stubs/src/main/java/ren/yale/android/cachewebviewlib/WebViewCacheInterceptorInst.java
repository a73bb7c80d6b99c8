// Stand-in for the WebView cache interceptor that MainActivity tells of each page it loads: it keeps
// no cache, and only writes the page and the user agent its requests would carry to the log.
package ren.yale.android.cachewebviewlib;

import android.util.Log;

public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void loadUrl(String url, String userAgent) {
        Log.d("WebViewCache", "load " + url + " as " + userAgent);
    }
}
