package com.game.mix.sdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.game.mix.sdk.define.bean.GameMixData;
import com.game.mix.sdk.define.bean.GameMixPayData;
import com.game.mix.sdk.interfaces.GameMixExitListener;
import com.game.mix.sdk.interfaces.GameMixListener;
import com.game.mix.sdk.interfaces.GameMixPayInterface;
import com.game.mix.sdk.module.IModule;
import com.game.mix.sdk.module.ModuleManager;
import com.game.mix.sdk.utils.platform.ActivityTool;
import com.game.mix.sdk.utils.request.GameMixPayRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聚合SDK入口：加载Settings.xml中的渠道模块，并把生命周期和游戏请求转给每个模块
 */
public class GameMixSdk {

    //屏幕方向
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;

    //回调状态
    public static final int Success = 0;
    public static final int Failed = 1;

    //角色上报类型
    public static final int CREATE_ROLE = 1;
    public static final int ENTER_GAME = 2;
    public static final int LEVEL_UP = 3;

    private static GameMixSdk sInstance;
    private GameMixListener mGameMixListener;

    private GameMixSdk() {
    }

    public static synchronized GameMixSdk getInstance() {
        if (sInstance == null) {
            sInstance = new GameMixSdk();
        }
        return sInstance;
    }

    // initModules之前没有模块
    private List<IModule> modules() {
        ArrayList<IModule> list = ModuleManager.getInstance().getModuleList();
        return list == null ? Collections.<IModule>emptyList() : list;
    }

    public void onCreate(Activity activity, int orientation) {
        ActivityTool.setActivity(activity);
        ModuleManager.getInstance().initModules();
        for (IModule module : modules()) {
            if (mGameMixListener != null) {
                module.setGameMixListener(mGameMixListener);
            }
            module.onCreate(activity, orientation);
        }
    }

    public void setGameMixListener(GameMixListener listener) {
        mGameMixListener = listener;
        for (IModule module : modules()) {
            module.setGameMixListener(listener);
        }
    }

    public void onStart() {
        for (IModule module : modules()) {
            module.onStart();
        }
    }

    public void onRestart() {
        for (IModule module : modules()) {
            module.onRestart();
        }
    }

    public void onResume(Activity activity) {
        for (IModule module : modules()) {
            module.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (IModule module : modules()) {
            module.onPause(activity);
        }
    }

    public void onStop() {
        for (IModule module : modules()) {
            module.onStop();
        }
    }

    public void onDestroy() {
        for (IModule module : modules()) {
            module.onDestroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IModule module : modules()) {
            module.onConfigurationChanged(newConfig);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IModule module : modules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (IModule module : modules()) {
            module.onNewIntent(intent);
        }
    }

    public void login() {
        for (IModule module : modules()) {
            module.login();
        }
    }

    public void logout() {
        for (IModule module : modules()) {
            module.logout();
        }
    }

    public void report(GameMixData data) {
        for (IModule module : modules()) {
            module.report(data);
        }
    }

    public void exit(GameMixExitListener listener) {
        for (IModule module : modules()) {
            module.exit(listener);
        }
    }

    /**
     * 先向聚合服务端创建订单，订单号写入支付数据后再调用渠道支付
     */
    public void pay(final GameMixPayData data) {
        GameMixPayRequest.create(ActivityTool.getActivity(), data, new GameMixPayInterface() {
            @Override
            public void getOrderIdSuccess(String orderId) {
                data.setGame_mix_orderId(orderId);
                for (IModule module : modules()) {
                    module.pay(data);
                }
            }
        });
    }
}
