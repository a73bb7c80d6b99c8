package com.game.mix.sdk.utils.platform;

import android.app.Activity;
import android.content.res.AssetManager;

/**
 * 保存GameMixSdk.onCreate注册的Activity，供各渠道模块与配置解析使用
 */
public class ActivityTool {

    private static Activity sActivity;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static AssetManager getAssetManager() {
        return sActivity.getAssets();
    }
}
