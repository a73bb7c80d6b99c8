package com.game.main;

import android.util.Log;

public class LogUtlis {

    private static final String TAG = "GameMain";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
