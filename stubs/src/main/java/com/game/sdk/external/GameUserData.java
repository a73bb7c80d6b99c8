// Stand-in for the channel SDK's signed-in user: a numeric openId and token, as Srtt pastes
// both unquoted into JSON.
package com.game.sdk.external;

public class GameUserData {

    private final String openId;
    private final String token;

    GameUserData(String openId, String token) {
        this.openId = openId;
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
