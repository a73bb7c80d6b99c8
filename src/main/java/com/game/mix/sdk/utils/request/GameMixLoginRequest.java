/*
 * Logs a player in against the server, first with a saved token and then, if that is missing or
 * rejected, with the caller's full login data. tokenLogin looks up a token stored under the data
 * string as key; a stored token is sent to the token-login URL, and any error code, request
 * failure, unreadable response or encoding error hands the same arguments to login. login posts
 * the data to the login URL, saves the returned token under that key and records the uid in
 * GameMixLoginData before calling loginSuccess, or calls loginFailed. Both requests are
 * asynchronous, so results arrive through the callbacks.
 */
package com.game.mix.sdk.utils.request;

import android.content.Context;

import com.game.mix.sdk.define.GlobalDefine;
import com.game.mix.sdk.define.bean.GameMixLoginData;
import com.game.mix.sdk.interfaces.GameMixLoginInterface;
import com.game.mix.sdk.utils.GameMixParam;
import com.game.mix.sdk.utils.http.RequestManager;
import com.game.mix.sdk.utils.tools.GameMixPhoneData;
import com.game.mix.sdk.utils.tools.GameMixSpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMixLoginRequest {

    public static void tokenLogin(final Context context, final String data, final GameMixLoginInterface mGameMixLoginInterface) {
        try {
            // The data string itself is the key, so a token saved by an earlier login with
            // identical data is reused, while different data never matches.
            if (GameMixSpUtils.contains("save_account_jh", context,
                    data)) {
                // appId, packageId, sdkId and deviceId are sent the same way with both requests.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("appId", GameMixParam.getAppId(context));
                params.put("packageId", GameMixParam.getPackageId(context));
                params.put("sdkId", GameMixParam.getSdkId(context));
                params.put("deviceId", GameMixPhoneData.getDeviceUin(context));
                // The stored token is saved as plain text, so it is quoted as a JSON string here.
                params.put(
                        "data",
                        URLEncoder.encode("{\"token\":"
                                        + JSONObject.quote((String) GameMixSpUtils.get("save_account_jh", context, data, ""))
                                        + "}",
                                "utf-8"));

                // The form field holds URL-encoded JSON; a token abc becomes {"token":"abc"} and
                // then %7B%22token%22%3A%22abc%22%7D.
                RequestManager.getInstance(context).requestAsyn(
                        GlobalDefine.jh_token_login_url, RequestManager.TYPE_POST_FORM,
                        params,
                        new RequestManager.ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(String result) {
                                try {
                                    JSONObject response = new JSONObject(result);
                                    // optInt gives 0 when errorcode is absent or not a number, so
                                    // such a response counts as success.
                                    int errcode = response.optInt("errorcode");
                                    if (errcode == 0) {
                                        // The uid goes into shared static state, where
                                        // GameMixPayRequest.create reads it for payment orders.
                                        GameMixLoginData.uid = response.optInt("uid");
                                        mGameMixLoginInterface.loginSuccess(response.optString("uin"), response.optString("token"));
                                    } else {
                                        // Any other code falls back to a full login, which saves a
                                        // new token under the same key for the next tokenLogin.
                                        login(context, data, mGameMixLoginInterface);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A response that is not JSON also falls back to a full login
                                    // rather than reporting failure.
                                    login(context, data, mGameMixLoginInterface);
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                login(context, data, mGameMixLoginInterface);
                            }
                        });

            } else {
                login(context, data, mGameMixLoginInterface);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Reached before any request is sent, so the full login is tried straight away.
            login(context, data, mGameMixLoginInterface);
        }
    }

    private static void login(final Context context, final String data, final GameMixLoginInterface mGameMixLoginInterface) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appId", GameMixParam.getAppId(context));
            params.put("packageId", GameMixParam.getPackageId(context));
            params.put("sdkId", GameMixParam.getSdkId(context));
            params.put("deviceId", GameMixPhoneData.getDeviceUin(context));
            // Here data is sent as given, only URL-encoded, unlike the token JSON built in
            // tokenLogin.
            params.put(
                    "data",
                    URLEncoder.encode(data, "utf-8"));

            RequestManager.getInstance(context).requestAsyn(
                    GlobalDefine.jh_login_url, RequestManager.TYPE_POST_FORM, params,
                    new RequestManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject response = new JSONObject(result);
                                // As in tokenLogin, a missing errorcode reads as 0; any other code
                                // is a failed login.
                                if (response.optInt("errorcode") != 0) {
                                    mGameMixLoginInterface.loginFailed();
                                    return;
                                }
                                // The token and uid are saved before the callback runs, and an
                                // empty string is saved when the response has no token.
                                GameMixSpUtils.put("save_account_jh", context, data, response.optString("token"));
                                GameMixLoginData.uid = response.optInt("uid");
                                mGameMixLoginInterface.loginSuccess(response.optString("uin"), response.optString("token"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mGameMixLoginInterface.loginFailed();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // A network failure reports loginFailed without trying again.
                            mGameMixLoginInterface.loginFailed();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
