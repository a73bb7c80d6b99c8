package com.game.mix.sdk.define.bean;

public class GameMixLoginData {
    /**
     * Static and shared by the whole process; the login requests set it and the pay request sends it.
     */
    public static int uid;
}
