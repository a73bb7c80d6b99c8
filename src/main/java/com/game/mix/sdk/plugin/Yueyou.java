/*
 * Adapts the RhPlatform channel library to the module interface. onCreate registers listeners for
 * init, logout, login, account switch, payment and exit, and each listener turns a channel result
 * into a GameMixListener or GameMixExitListener call. Channel logins go through the shared token
 * login before the game hears of them. An account switch is parked instead: the new login data is
 * stored, isSwitchAccount is raised and a logout is reported, and the game's next login() replays
 * the parked data rather than opening the channel login. login, logout, exit and pay post their
 * channel calls to the activity's UI thread. setGameMixListener must come before any channel
 * callback, because every listener dereferences mGameMixListener.
 */
package com.game.mix.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.game.mix.sdk.define.bean.GameMixData;
import com.game.mix.sdk.define.bean.GameMixPayData;
import com.game.mix.sdk.define.bean.GameMixUserData;
import com.game.mix.sdk.interfaces.GameMixExitListener;
import com.game.mix.sdk.interfaces.GameMixListener;
import com.game.mix.sdk.interfaces.GameMixLoginInterface;
import com.game.mix.sdk.module.IModule;
import com.game.mix.sdk.sdk.GameMixSdk;
import com.game.mix.sdk.utils.platform.ActivityTool;
import com.dalsabex.PayParams;
import com.dalsabex.RhToken;
import com.dalsabex.data.RoleInfo;
import com.dalsabex.platform.RhExitListener;
import com.dalsabex.platform.RhInitListener;
import com.dalsabex.platform.RhLoginListener;
import com.dalsabex.platform.RhLogoutListener;
import com.dalsabex.platform.RhPayListener;
import com.dalsabex.platform.RhPlatform;
import com.dalsabex.platform.RhSwitchAccountListener;

public class Yueyou extends IModule {
    private GameMixListener mGameMixListener;
    /**
     * Set by exit() and read by the channel's exit callback; it is null until exit() has run once.
     */
    private GameMixExitListener mGameMixExitListener;
    /**
     * Order id of the latest pay() call, returned by every pay callback; a second pay() before the
     * first finishes replaces it.
     */
    private String mOrderId = "";
    /**
     * Login JSON parked by a successful account switch and replayed by the next login().
     */
    private String mLoginData = "";
    /**
     * True from an account switch until login() replays mLoginData; while it is true, logout()
     * does not reach the channel.
     */
    private boolean isSwitchAccount = false;

    public Yueyou(String name) {
        super(name);
    }

    @Override
    public void onCreate(final Activity activity, int orientation) {
        YueyouSdkConfig.GetGameMixConfig(activity);

        // The order matters: the channel's onCreate runs first, initSDK registers the listeners,
        // and then init runs, so the init result finds a listener in place.
        RhPlatform.getInstance().onCreate(activity);
        initSDK();
        RhPlatform.getInstance().init(activity);
    }

    private void initSDK() {
        RhPlatform.getInstance().setInitListener(new RhInitListener() {
            @Override
            public void onSuccess() {
                // Init success and failure are only logged; the game gets no callback either way.
                PrintLog("初始化成功\n");
            }

            @Override
            public void onFailed(String errorMsg) {
                PrintLog("初始化失败\n");
            }
        });

        RhPlatform.getInstance().setLogoutListener(new RhLogoutListener() {
            @Override
            public void onSuccess() {
                PrintLog("注销成功\n");
                // Only a successful channel logout is forwarded; a failure is just logged.
                mGameMixListener.onLogout();
            }

            @Override
            public void onFailed(String errorMsg) {
                PrintLog("注销失败\n");
            }
        });

        RhPlatform.getInstance().setLoginListener(new RhLoginListener() {
            @Override
            public void onSuccess(RhToken rhToken) {
                PrintLog("登录成功\n" + rhToken + "\n");
                // Example: uid 123 and token 456 give {"uid":123,"token":456}, which LoginSuccess
                // sends through token login.
                LoginSuccess("{\"uid\":" + rhToken.getDalsaBexUid() + ",\"token\":" + rhToken.getToken() + "}");
            }

            @Override
            public void onFailed(String errorMsg) {
                PrintLog("登录失败\n");
                // Failure and cancel both report Failed with an empty GameMixUserData.
                mGameMixListener.onLogin(GameMixSdk.Failed, new GameMixUserData());
            }

            @Override
            public void onCancel() {
                PrintLog("登录取消\n");
                mGameMixListener.onLogin(GameMixSdk.Failed, new GameMixUserData());
            }
        });

        RhPlatform.getInstance().setSwitchAccountListener(new RhSwitchAccountListener() {
            @Override
            public void onSuccess(RhToken rhToken) {
                PrintLog("切换账号成功\n" + rhToken + "\n");
                // The switched-to account is not logged in here; its data waits for the login()
                // call the game makes after handling onLogout.
                mLoginData = "{\"uid\":" + rhToken.getDalsaBexUid() + ",\"token\":" + rhToken.getToken() + "}";
                isSwitchAccount = true;
                mGameMixListener.onLogout();
            }

            @Override
            public void onFailed(String errorMsg) {
                // A failed or cancelled switch leaves mLoginData and isSwitchAccount as they were.
                PrintLog("切换账号失败\n");
            }

            @Override
            public void onCancel() {
                PrintLog("切换账号取消\n");
            }
        });

        RhPlatform.getInstance().setPayListener(new RhPayListener() {
            @Override
            public void onSuccess() {
                PrintLog("支付成功\n");
                // Success, failure and cancel all return mOrderId, so the game learns which order
                // ended; errorMsg goes only to the log.
                mGameMixListener.onPay(GameMixSdk.Success, mOrderId);
            }

            @Override
            public void onFailed(String errorMsg) {
                PrintLog("支付失败\n" + errorMsg + "\n");
                mGameMixListener.onPay(GameMixSdk.Failed, mOrderId);
            }

            @Override
            public void onCancel() {
                PrintLog("支付取消\n");
                mGameMixListener.onPay(GameMixSdk.Failed, mOrderId);
            }
        });

        RhPlatform.getInstance().setExitListener(new RhExitListener() {
            @Override
            public void onSuccess() {
                // Relies on exit() having set mGameMixExitListener first, since the channel exit
                // is only started from there.
                mGameMixExitListener.onSdkExit(true);
                PrintLog("exit333");
            }

            // A failed exit tells the game nothing, so no onSdkExit call is made.
            @Override
            public void onFailed(String errorMsg) {

            }

        });
    }

    /**
     * Runs token login on channel data and maps the outcome to onLogin: Success with account and
     * token, or Failed with empty user data.
     */
    private void LoginSuccess(String data) {
        GameMixLoginSuccess(data, new GameMixLoginInterface() {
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
    }

    @Override
    public void onStart() {
        RhPlatform.getInstance().onStart(ActivityTool.getActivity());
    }

    @Override
    public void onStop() {
        RhPlatform.getInstance().onStop(ActivityTool.getActivity());
    }

    @Override
    public void onDestroy() {
        RhPlatform.getInstance().onDestroy(ActivityTool.getActivity());
    }

    @Override
    public void onResume(Activity activity) {
        RhPlatform.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        RhPlatform.getInstance().onPause(activity);
    }

    @Override
    public void onRestart() {
        RhPlatform.getInstance().onRestart(ActivityTool.getActivity());
    }

    @Override
    public void onNewIntent(Intent intent) {
        RhPlatform.getInstance().onNewIntent(ActivityTool.getActivity(), intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        RhPlatform.getInstance().onConfigurationChanged(ActivityTool.getActivity(), newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YueyouSdkConfig.GetGameMixConfig(ActivityTool.getActivity());
        RhPlatform.getInstance().onActivityResult(ActivityTool.getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        RhPlatform.getInstance().onRequestPermissionResult(ActivityTool.getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void requestPermission(String[] perlist, String[] pername) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void login() {
        ActivityTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a pending switch and parked data, that data goes through token login and
                // the flag is cleared. With no parked data, or no switch, the channel login screen
                // opens.
                if (isSwitchAccount) {
                    if (TextUtils.isEmpty(mLoginData)) {
                        RhPlatform.getInstance().login(ActivityTool.getActivity());
                    } else {
                        LoginSuccess(mLoginData);
                        isSwitchAccount = false;
                    }
                } else {
                    RhPlatform.getInstance().login(ActivityTool.getActivity());
                }
            }
        });
    }

    @Override
    public void logout() {
        ActivityTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While a switch is pending the channel logout is skipped, so the switched-to
                // channel session stays in place until login() replays it.
                if (!isSwitchAccount) {
                    RhPlatform.getInstance().logout(ActivityTool.getActivity());
                }
            }
        });
    }

    @Override
    public void report(GameMixData mGameMixData) {
        RoleInfo role = new RoleInfo();
        role.setMoneyNum(0);
        // Long.valueOf here and Integer.valueOf for the server id throw NumberFormatException when
        // the value is null or not a decimal number.
        role.setRoleCreateTime(Long.valueOf(mGameMixData.getRoleCTime()));
        // The level-up time is the current time in whole seconds, e.g. 5500 ms becomes 5.
        role.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
        role.setRoleID(mGameMixData.getRoleId());
        role.setRoleName(mGameMixData.getRoleName());
        role.setRoleLevel(mGameMixData.getRoleLevel());
        // Fields that the mix data has no source for get fixed placeholders: 0, "0" or "无".
        role.setVip("0");
        role.setRoleGender(0);
        role.setServerID(Integer.valueOf(mGameMixData.getServerId()));
        role.setServerName(mGameMixData.getServerName());
        role.setProfessionID("0");
        role.setProfessionName("无");
        role.setPower("0");
        role.setPartyID("0");
        role.setPartyName("无");
        role.setPartyRoleId("0");
        role.setPartyRoleName("无");
        role.setPartyMasterID("0");
        role.setPartyMasterName("无");
        role.setFriendList("无");
        // Only these three types reach the channel; any other type builds the role and sends
        // nothing.
        if (mGameMixData.getType() == GameMixSdk.CREATE_ROLE) {
            RhPlatform.getInstance().createNewRole(ActivityTool.getActivity(), role);
        } else if (mGameMixData.getType() == GameMixSdk.ENTER_GAME) {
            RhPlatform.getInstance().enterGame(ActivityTool.getActivity(), role);
        } else if (mGameMixData.getType() == GameMixSdk.LEVEL_UP) {
            RhPlatform.getInstance().roleLevelUp(ActivityTool.getActivity(), role);
        }
    }

    /**
     * Debounce flag for exit(): it is set on a call and cleared by a task posted 3000 ms later.
     */
    boolean isExit = false;

    @Override
    public void exit(GameMixExitListener gameMixExitListener) {
        // A second exit() within 3 s is only logged and returns, so its listener is never called.
        if (isExit) {
            PrintLog("exit 3秒后再试");
            return;
        }
        isExit = true;
        // new Handler() binds to the calling thread's Looper, so exit() must be called from a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isExit = false;
            }
        }, 3000);

        PrintLog("exit");
        mGameMixExitListener = gameMixExitListener;
        // With a channel exit dialog the answer comes later through the exit listener; without
        // one, the game is told to exit at once.
        if (RhPlatform.getInstance().hasExitGameDialog()) {
            ActivityTool.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    PrintLog("exit111");
                    RhPlatform.getInstance().exit(ActivityTool.getActivity());
                }
            });
        } else {
            PrintLog("exit222");
            mGameMixExitListener.onSdkExit(true);
        }

    }

    @Override
    public void pay(final GameMixPayData mGameMixPayData) {
        ActivityTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Stored before the pay call so that every pay callback can return this order id.
                mOrderId = mGameMixPayData.getGame_mix_orderId();

                PayParams params = new PayParams();
                // Money is parsed as an integer and divided by 100 with truncation, e.g. "650"
                // gives 6 for both amount and price; a non-numeric value throws on the UI thread.
                params.setAmount(Integer.valueOf(mGameMixPayData.getMoney()) / 100);
                params.setPrice(Integer.valueOf(mGameMixPayData.getMoney()) / 100);
                params.setCount(1);
                params.setCoinNum(0);
                // The product id is the raw money string, e.g. "650".
                params.setProductId(mGameMixPayData.getMoney());
                params.setProductName(mGameMixPayData.getGoodsName());
                params.setProductDesc(mGameMixPayData.getGoodsName());
                params.setRoleId(mGameMixPayData.getRoleId());
                // The role level must also parse as an integer, or the pay call is never reached.
                params.setRoleLevel(Integer.valueOf(mGameMixPayData.getRoleLevel()));
                params.setRoleName(mGameMixPayData.getRoleName());
                params.setServerId(mGameMixPayData.getServerId());
                params.setServerName(mGameMixPayData.getServerName());
                params.setVip("0");
                // The order id fills both the CP order id and the extension.
                params.setCpOrderId(mGameMixPayData.getGame_mix_orderId());
                params.setExtension(mGameMixPayData.getGame_mix_orderId());

                RhPlatform.getInstance().pay(ActivityTool.getActivity(), params);
            }
        });
    }

    @Override
    public void setGameMixListener(GameMixListener listener) {
        mGameMixListener = listener;
    }

    private void PrintLog(String result) {
        Log.i("Yueyou_log", result);
    }
}
