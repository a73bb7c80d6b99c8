package com.game.tools;

import com.game.mix.sdk.utils.parser.DomXmlParser;

public class PlatformTool {

    // Settings.xml中<common>下名为tagName的值，没有时为null
    public static String GetCommonDataByTagName(String tagName) {
        return (String) new DomXmlParser("Settings.xml").parseCommons().get(tagName);
    }
}
