/*
 * Callbacks a channel module fires for login results, logouts and payment results.
 */
package com.game.mix.sdk.interfaces;

import com.game.mix.sdk.define.bean.GameMixUserData;

public interface GameMixListener {

    //登陆回调
    void onLogin(int status, GameMixUserData data);

    //注销回调
    void onLogout();

    //支付回调
    void onPay(int status, String data);
}
