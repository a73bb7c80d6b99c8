package com.game.mix.sdk.utils;

import android.content.Context;

import com.game.mix.sdk.utils.parser.DomXmlParser;

/**
 * Settings.xml中common下的聚合参数
 */
public class GameMixParam {

    public static String APP_ID = "";

    private static String getCommon(String key) {
        return (String) new DomXmlParser("Settings.xml").parseCommons().get(key);
    }

    public static String getAppId(Context context) {
        APP_ID = getCommon("appId");
        return APP_ID;
    }

    public static String getPackageId(Context context) {
        return getCommon("packageId");
    }

    public static String getSdkId(Context context) {
        return getCommon("sdkId");
    }
}
