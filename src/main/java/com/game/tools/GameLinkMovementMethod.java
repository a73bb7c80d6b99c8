package com.game.tools;

import android.text.method.LinkMovementMethod;

/**
 * 协议文字中链接的点击
 */
public class GameLinkMovementMethod extends LinkMovementMethod {

    private static GameLinkMovementMethod sInstance;

    public static GameLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new GameLinkMovementMethod();
        }
        return sInstance;
    }
}
