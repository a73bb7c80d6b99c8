package com.game.mix.sdk.utils.tools;

import android.content.Context;

import java.util.UUID;

public class GameMixPhoneData {

    /**
     * 设备标识：首次生成后保存，之后每次启动返回同一个值
     */
    public static String getDeviceUin(Context context) {
        String uin = (String) GameMixSpUtils.get("game_save_phone_data", context, "device_uin", "");
        if (uin.isEmpty()) {
            uin = UUID.randomUUID().toString().replace("-", "");
            GameMixSpUtils.put("game_save_phone_data", context, "device_uin", uin);
        }
        return uin;
    }
}
