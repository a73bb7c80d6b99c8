// Stand-in for the channel SDK's callback type that Srtt hands to GameSdk.setSdkListener.
package com.game.sdk.external;

public abstract class HubAction {

    public abstract void onInit(int code);

    /** 9020 with the signed-in user, 9021 with none when sign-in failed. */
    public abstract void onLogin(int code, GameUserData data);

    public abstract void onLogout();

    /** 9030 paid, 9031 not paid; data is the extension the pay call carried. */
    public abstract void onPay(int code, String data);
}
