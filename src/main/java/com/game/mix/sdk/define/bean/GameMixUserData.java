package com.game.mix.sdk.define.bean;

/**
 * 登录用户数据，登录失败时为空
 */
public class GameMixUserData {
    private String account = "";
    private String token = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
