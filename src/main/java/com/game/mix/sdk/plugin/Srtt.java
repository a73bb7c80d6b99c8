/*
 * Adapts the GameSdk channel library to the module interface. onCreate installs a HubAction
 * listener that turns channel results into GameMixListener calls, then initialises the channel
 * with a code chosen by orientation. A successful channel login is not handed straight to the
 * game: its openId and token first go through the shared token login, and only that outcome
 * reaches onLogin. Lifecycle methods forward to GameSdk where it has a matching call, and the rest
 * are empty. setGameMixListener must be called before any channel callback fires, because every
 * handler dereferences mGameMixListener.
 */
package com.game.mix.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.mix.sdk.define.bean.GameMixData;
import com.game.mix.sdk.define.bean.GameMixPayData;
import com.game.mix.sdk.define.bean.GameMixUserData;
import com.game.mix.sdk.interfaces.GameMixExitListener;
import com.game.mix.sdk.interfaces.GameMixListener;
import com.game.mix.sdk.interfaces.GameMixLoginInterface;
import com.game.mix.sdk.module.IModule;
import com.game.mix.sdk.sdk.GameMixSdk;
import com.game.mix.sdk.utils.platform.ActivityTool;
import com.game.sdk.external.GamePayData;
import com.game.sdk.external.GameRoleData;
import com.game.sdk.external.GameSdk;
import com.game.sdk.external.GameUserData;
import com.game.sdk.external.HubAction;

public class Srtt extends IModule {


    private GameMixListener mGameMixListener;

    public Srtt(String name) {
        super(name);
    }

    @Override
    public void onCreate(Activity activity, int orientation) {
        GameSdk.getInstance().setSdkListener(new HubAction() {

            // Init results are ignored, so the game is not told whether init succeeded.
            @Override
            public void onInit(int code) {

            }

            @Override
            public void onLogin(int code, GameUserData data) {
                // Code 9020 counts as success and 9021 as failure; any other code is dropped
                // without a callback.
                if (code == 9020) {
                    // Example: openId 42 and token 7 give {"openId":42,"token":7}. The token-login
                    // outcome, not the channel's, decides whether the game sees Success or Failed.
                    GameMixLoginSuccess("{\"openId\":" + data.getOpenId() + ",\"token\":" + data.getToken() + "}", new GameMixLoginInterface() {
                        @Override
                        public void loginSuccess(String account, String token) {
                            GameMixUserData userData = new GameMixUserData();
                            userData.setAccount(account);
                            userData.setToken(token);
                            mGameMixListener.onLogin(GameMixSdk.Success, userData);
                        }

                        @Override
                        public void loginFailed() {
                            mGameMixListener.onLogin(GameMixSdk.Failed, new GameMixUserData());
                        }
                    });
                } else if (code == 9021) {
                    mGameMixListener.onLogin(GameMixSdk.Failed, new GameMixUserData());
                }
            }

            @Override
            public void onLogout() {
                mGameMixListener.onLogout();
            }

            @Override
            public void onPay(int code, String data) {
                // Code 9030 maps to Success and 9031 to Failed, with the channel's data string
                // passed through unchanged; other codes produce no callback.
                if (code == 9030) {
                    mGameMixListener.onPay(GameMixSdk.Success, data);
                } else if (code == 9031) {
                    mGameMixListener.onPay(GameMixSdk.Failed, data);
                }

            }
        });

        // Only PORTRAIT and LANDSCAPE reach init; any other orientation leaves GameSdk
        // uninitialised.
        if (orientation == GameMixSdk.PORTRAIT) {
            GameSdk.getInstance().init(activity, 9001);
        } else if (orientation == GameMixSdk.LANDSCAPE) {
            GameSdk.getInstance().init(activity, 9000);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The interface passes no activity here, so the current one is taken from ActivityTool.
        GameSdk.getInstance().onActivityResult(ActivityTool.getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume(Activity activity) {
        GameSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        GameSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        GameSdk.getInstance().onDestroy(ActivityTool.getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void requestPermission(String[] perlist, String[] pername) {
        GameSdk.getInstance().requestPermission(ActivityTool.getActivity(), perlist, pername);
    }

    @Override
    public void login() {
        GameSdk.getInstance().login(ActivityTool.getActivity());
    }

    @Override
    public void logout() {
        GameSdk.getInstance().logout(ActivityTool.getActivity());
    }

    @Override
    public void report(GameMixData data) {
        GameRoleData roleData = new GameRoleData();
        // CREATE_ROLE, ENTER_GAME and LEVEL_UP map to 9040, 9041 and 9042. Any other type leaves
        // the role type unset, but the report is still sent.
        if (data.getType() == GameMixSdk.CREATE_ROLE) {
            roleData.setType(9040);
        } else if (data.getType() == GameMixSdk.ENTER_GAME) {
            roleData.setType(9041);
        } else if (data.getType() == GameMixSdk.LEVEL_UP) {
            roleData.setType(9042);
        }
        roleData.setServerName(data.getServerName());
        roleData.setServerId(data.getServerId());
        roleData.setRoleName(data.getRoleName());
        roleData.setRoleId(data.getRoleId());
        roleData.setRoleLv(data.getRoleLevel());
        GameSdk.getInstance().report(ActivityTool.getActivity(), roleData);
    }

    @Override
    public void exit(GameMixExitListener listener) {
        // Exit is confirmed at once with true, without consulting the channel library.
        listener.onSdkExit(true);
    }

    @Override
    public void pay(GameMixPayData data) {

        GameRoleData roleData = new GameRoleData();
        // The channel pay call also needs role data; its type is fixed at 9040, the same value
        // report sends for CREATE_ROLE.
        roleData.setType(9040);
        roleData.setServerName(data.getServerName());
        roleData.setServerId(data.getServerId());
        roleData.setRoleName(data.getRoleName());
        roleData.setRoleId(data.getRoleId());
        roleData.setRoleLv(data.getRoleLevel());
        GamePayData payData = new GamePayData();
        payData.setMoney(data.getMoney());
        payData.setAppName(data.getAppName());
        // The mix order id travels only in the extension field; no other payment field carries it.
        payData.setExtension(data.getGame_mix_orderId());
        payData.setGoodsName(data.getGoodsName());
        GameSdk.getInstance().pay(ActivityTool.getActivity(), payData, roleData);
    }

    @Override
    public void setGameMixListener(GameMixListener listener) {
        mGameMixListener = listener;
    }
}
