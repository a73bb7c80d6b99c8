package com.game.mix.sdk.define.bean;

public class GameMixLoginData {
    /**
     * Static and shared by the whole process; nothing shown here writes or reads it.
     */
    public static int uid;
}
