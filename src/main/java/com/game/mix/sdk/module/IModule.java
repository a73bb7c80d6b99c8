/*
 * Base class that every channel module extends. It keeps the module's name and the data parsed for
 * it from the settings file. GameMixLoginSuccess lets a subclass send channel login JSON to the
 * shared token login, which reports back through the given listener.
 */
package com.game.mix.sdk.module;

import android.support.v4.util.ArrayMap;

import com.game.mix.sdk.interfaces.GameMixInterface;
import com.game.mix.sdk.interfaces.GameMixLoginInterface;
import com.game.mix.sdk.utils.platform.ActivityTool;
import com.game.mix.sdk.utils.request.GameMixLoginRequest;

/**
 * 所有渠道统一继承
 */
abstract public class IModule implements GameMixInterface {

    private String moduleName;
    private ArrayMap moduleData;


    protected IModule(String name) {
        moduleName = name;
    }


    public void setModuleData(ArrayMap data) {
        moduleData = data;
    }


    //统一登陆回调
    public void GameMixLoginSuccess(String data, GameMixLoginInterface listener) {
        GameMixLoginRequest.tokenLogin(ActivityTool.getActivity(), data, listener);
    }


}
