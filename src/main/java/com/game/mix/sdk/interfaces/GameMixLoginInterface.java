package com.game.mix.sdk.interfaces;

/**
 * Called after the token login succeeds; the first value becomes the account and the second the
 * token. loginFailed is called when the full login (with no saved token, or after a refused one)
 * fails.
 */
public interface GameMixLoginInterface {

    //登陆回调
    void loginSuccess(String account, String token);

    //登陆失败回调
    void loginFailed();
}
