// Stand-in for the crash-report service's entry point that MainActivity.initData calls: instead of
// uploading, it writes every uncaught crash to the log, then hands it on to the handler it replaced.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    private static String appId;
    private static boolean installed;

    public static synchronized void init(Context context, String appId, boolean isDebug) {
        Bugly.appId = appId;
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("Bugly", "crash in " + t.getName() + " (app " + Bugly.appId + ")", e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
