/*
 * Contract that each channel module fulfils. The host forwards Activity lifecycle and permission
 * callbacks to it, and calls login, logout, report, exit and pay on it. Login, logout and payment
 * results come back through the listener given to setGameMixListener. The exit result comes back
 * through the listener passed to exit.
 */
package com.game.mix.sdk.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.mix.sdk.define.bean.GameMixData;
import com.game.mix.sdk.define.bean.GameMixPayData;

/**
 * sdk生命周期接口
 */

public interface GameMixInterface {


    //初始化
    void onCreate(Activity activity, int orientation);


    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode,
                                    String permissions[], int[] grantResults);

    void onStart();


    void onSaveInstanceState(Bundle outState);

    void onRestart();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop();

    void onBackPressed();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void requestPermission(String[] perlist, String[] pername);

    void login();

    void logout();

    void report(GameMixData data);

    void exit(GameMixExitListener listener);

    void pay(GameMixPayData data);


    void setGameMixListener(GameMixListener listener);

}
