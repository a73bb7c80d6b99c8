package com.game.mix.sdk.interfaces;

/**
 * 退出回调，isExit为true时游戏可以退出
 */
public interface GameMixExitListener {

    void onSdkExit(boolean isExit);
}
