package com.game.mix.sdk.interfaces;

/**
 * Called after the token login succeeds; the first value becomes the account and the second the
 * token.
 */
public interface GameMixLoginInterface {

    //登陆回调
    void loginSuccess(String userName, String userName2);
}
