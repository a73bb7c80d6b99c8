package com.game.tools;

import android.content.Context;

import com.game.main.LogUtlis;

/**
 * 启动统计：没有接入统计服务，只把启动写入日志
 */
public class GameTrack {

    public static void init(Context context) {
        LogUtlis.log("launch " + context.getPackageName()
                + " " + AppUtils.getAppName(context)
                + " " + AppUtils.getVersionName(context)
                + "(" + AppUtils.getVersionCode(context) + ")");
    }
}
