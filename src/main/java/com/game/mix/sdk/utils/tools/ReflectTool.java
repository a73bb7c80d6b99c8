package com.game.mix.sdk.utils.tools;

import android.util.Log;

public class ReflectTool {

    /**
     * 以一个String参数的构造方法创建className的实例，失败时返回null
     */
    public static Object regInstance(String className, String arg) {
        try {
            return Class.forName(className).getConstructor(String.class).newInstance(arg);
        } catch (Exception e) {
            Log.e("GameMixSdk", "regInstance failed: " + className, e);
            return null;
        }
    }
}
