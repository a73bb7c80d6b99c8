// Stand-in for the push service's base class that PushService extends: a plain Service that binds
// to nothing (no push connection is made).
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
