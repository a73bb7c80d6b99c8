/*
 * Asks the server to create a payment order and passes the returned order id to the caller. create
 * gathers device, player and order fields into a form and posts it to the pay URL extended with
 * the app, package and SDK ids. The call returns at once, and getOrderIdSuccess is called later
 * from the callback.
 */
package com.game.mix.sdk.utils.request;

import android.content.Context;
import android.util.Log;

import com.game.mix.sdk.define.GlobalDefine;
import com.game.mix.sdk.define.bean.GameMixLoginData;
import com.game.mix.sdk.define.bean.GameMixPayData;
import com.game.mix.sdk.interfaces.GameMixPayInterface;
import com.game.mix.sdk.utils.GameMixParam;
import com.game.mix.sdk.utils.http.RequestManager;
import com.game.mix.sdk.utils.tools.GameMixPhoneData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameMixPayRequest
 * 类说明：向服务端请求创建支付订单
 */
public class GameMixPayRequest {

    public static void create(final Context context, GameMixPayData hyxPayData, final GameMixPayInterface mGameMixPayInterface) {
        HashMap params = new HashMap();
        params.put("deviceId", GameMixPhoneData.getDeviceUin(context));
        // The uid is the static value set by a successful login, sent as decimal text.
        params.put("uid", GameMixLoginData.uid + "");
        params.put("money", hyxPayData.getMoney());
        params.put("cpExt", hyxPayData.getExtension());
        params.put("serverName", hyxPayData.getServerName());
        params.put("roleName", hyxPayData.getRoleName());

        // Example: with ids 1, 2 and 3 the address is jh_pay_url followed by /1/2/3.
        RequestManager.getInstance(context).requestAsyn(
                GlobalDefine.jh_pay_url + "/" + GameMixParam.getAppId(context) + "/"
                        + GameMixParam.getPackageId(context) + "/" + GameMixParam.getSdkId(context),
                RequestManager.TYPE_POST_FORM, params,
                new RequestManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        try {
                            JSONObject response = new JSONObject(result);
                            // A response without orderId passes an empty string.
                            mGameMixPayInterface.getOrderIdSuccess(response.optString("orderId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failed request is only logged under the GameMixSdk tag.
                        Log.i("GameMixSdk", errorMsg);
                    }
                });

    }

}
