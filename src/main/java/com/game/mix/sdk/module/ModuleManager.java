/*
 * Builds and holds the process-wide list of channel modules. initModules reads the module map from
 * Settings.xml, where each key names a class in com.game.mix.sdk.plugin. That class is
 * instantiated by reflection, given the entry's data and added to the list. initModules must run
 * before loadModule, unLoadModule or getModuleList, because the list is created there, and each
 * call to it replaces the previous list.
 */
package com.game.mix.sdk.module;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.game.mix.sdk.utils.parser.DomXmlParser;
import com.game.mix.sdk.utils.tools.ReflectTool;

import java.util.ArrayList;
import java.util.Map;

public class ModuleManager {

    private ArrayList<IModule> mModuleList;
    private static ModuleManager sModuleManager;

    private ModuleManager() {

    }

    /**
     * Synchronized so that concurrent first calls still create one instance; the list methods
     * themselves are not synchronized.
     */
    public static synchronized ModuleManager getInstance() {
        if (sModuleManager == null) {
            sModuleManager = new ModuleManager();
        }
        return sModuleManager;
    }

    public void loadModule(IModule module) {
        mModuleList.add(module);
    }

    public void unLoadModule(IModule module) {
        mModuleList.remove(module);
    }

    public ArrayList<IModule> getModuleList() {
        return mModuleList;
    }


    public void initModules() {
        mModuleList = new ArrayList<IModule>();
        DomXmlParser DomParser = new DomXmlParser("Settings.xml");
        ArrayMap ModulesInfo = DomParser.parseModules();
        for (Object o : ModulesInfo.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String name = (String) entry.getKey();
            ArrayMap value = (ArrayMap) entry.getValue();
            // Example: the key Yueyou gives com.game.mix.sdk.plugin.Yueyou.
            String fullname = "com.game.mix.sdk.plugin." + name;
            Log.i("GameMixSdk", fullname);
            IModule module = (IModule) ReflectTool.regInstance(fullname, name);
            // A null result is skipped, so one bad entry drops only that module while the loop
            // goes on with the rest.
            if (null != module) {
                module.setModuleData(value);
                loadModule(module);
            }
        }
    }

}
