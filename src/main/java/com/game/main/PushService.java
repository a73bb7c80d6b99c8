/*
 * Declares the push SDK's JCommonService under this package.
 */
package com.game.main;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
