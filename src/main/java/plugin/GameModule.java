/*
 * Connects an Android game activity to the GameMixSdk singleton and passes results to the game's
 * JavaScript side through GameBridge. Host lifecycle callbacks go straight to the SDK, several of
 * them with the activity set by SetActivity, so SetActivity must run before onCreate and before
 * any call that uses the UI thread. onInit registers a listener that turns SDK login, logout and
 * payment results into JavaScript calls. Login, logout and pay requests are posted to the UI
 * thread, while role reports run on the caller's thread; each payment and report reads a JSON
 * string in which missing keys become empty strings.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.game.main.GameBridge;
import com.game.mix.sdk.define.bean.GameMixData;
import com.game.mix.sdk.define.bean.GameMixPayData;
import com.game.mix.sdk.define.bean.GameMixUserData;
import com.game.mix.sdk.interfaces.GameMixExitListener;
import com.game.mix.sdk.interfaces.GameMixListener;
import com.game.mix.sdk.sdk.GameMixSdk;
import com.game.tools.AppUtils;

import org.json.JSONException;

public class GameModule {
   /**
    * Used for lifecycle forwarding, UI-thread posting, the app name lookup and exit; it stays null
    * until SetActivity, and every method that uses it throws NullPointerException before then.
    */
   protected Activity activity;
   /**
    * Set to the account of the last successful login; starts empty and is not reset on logout.
    */
   private String openId = "";

   public void SetActivity(Activity activity) {
      this.activity = activity;
   }

   public void onStart() {
      GameMixSdk.getInstance().onStart();
   }

   public void onCreate() {
      // The SDK is created with the portrait orientation constant.
      GameMixSdk.getInstance().onCreate(this.activity, GameMixSdk.PORTRAIT);
   }

   public void onRestart() {
      GameMixSdk.getInstance().onRestart();
   }

   public void onResume() {
      GameMixSdk.getInstance().onResume(this.activity);
   }

   public void onPause() {
      GameMixSdk.getInstance().onPause(this.activity);
   }

   public void onStop() {
      GameMixSdk.getInstance().onStop();
   }

   public void onDestroy() {
      GameMixSdk.getInstance().onDestroy();
   }

   public void onConfigurationChanged(Configuration newConfig) {
      GameMixSdk.getInstance().onConfigurationChanged(newConfig);
   }

   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      GameMixSdk.getInstance().onActivityResult(requestCode, resultCode, data);
   }

   public void onNewIntent(Intent intent) {
      GameMixSdk.getInstance().onNewIntent(intent);
   }

   public void onInit() {
      GameMixSdk.getInstance().setGameMixListener(new GameMixListener() {
         @Override
         public void onLogin(int state, GameMixUserData gameMixUserData) {
            // Only Success and Failed are handled; any other state is dropped without a log line.
            if (state == GameMixSdk.Success) {//登录成功
               JSONObject json = new JSONObject();
               json.put("uid", gameMixUserData.getAccount());
               json.put("token", gameMixUserData.getToken());
               openId = gameMixUserData.getAccount();
               // Account and token are placed inside double quotes, so account a1 and token t9
               // give javascript:loginBack("a1","t9").
               GameBridge.onAndroidToJs("javascript:loginBack(\""+gameMixUserData.getAccount()+"\",\""+gameMixUserData.getToken()+"\")");
            } else if (state == GameMixSdk.Failed) {//登录失败
               Log.i("GameMixSdk", "登录失败");
            }
         }

         @Override
         public void onLogout() {
            // Reached when the SDK reports a logout, whether or not it came from onLogout below,
            // and tells the page to switch account.
            GameBridge.onAndroidToJs("javascript:switchAccount()");
            Log.i("GameMixSdk", "SDK登出");
         }

         @Override
         public void onPay(int state, String message) {
            if (state == GameMixSdk.Success) {//支付成功
               // The page learns only success or failure; the SDK message goes to the log and is
               // not passed on.
               GameBridge.onAndroidToJs("javascript:onPaySuccess()");
               Log.i("GameMixSdk", "支付成功："+message);
            } else if (state == GameMixSdk.Failed) {//支付失败
               GameBridge.onAndroidToJs("javascript:onPayFail()");
               Log.i("GameMixSdk", "支付失败");
            }
         }

         // Init results are not acted on.
         public void onInit(int state) {

         }
      });
   }

   public void onLogin() {
      // Posted with runOnUiThread so the SDK login starts on the main thread whatever thread calls
      // onLogin.
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            GameMixSdk.getInstance().login();
         }
      });
   }

   public void onLogout() {
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // Completion is reported through the listener's onLogout, not here.
            GameMixSdk.getInstance().logout();
         }
      });
   }

   public void onPay(final String data) {
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            try {
               // Parsing runs inside the posted Runnable, so a malformed string only prints a
               // stack trace on the UI thread and no payment starts.
               org.json.JSONObject json = new org.json.JSONObject(data);
               // optString gives an empty string for absent keys, so {"money":"6"} sends every
               // other field empty.
               String extension = json.optString("Extn");
               String itemid = json.optString("itemid");
               String goodsName = json.optString("GoodsName");
               String money = json.optString("money");
               String RoleId = json.optString("RoleId");
               String RoleName = json.optString("RoleName");
               String ServerId = json.optString("ServerId");
               String ServerName = json.optString("ServerName");
               String RoleLevel = json.optString("RoleLevel");

               GameMixPayData gameMixPayData = new GameMixPayData();
               // The app name comes from the activity, not from the JSON.
               gameMixPayData.setAppName(AppUtils.getAppName(activity));//游戏名称
               gameMixPayData.setExtension(extension);//自定义参数
               gameMixPayData.setGoodsName(goodsName);//商品名称
               gameMixPayData.setServerName(ServerName);//服务器名称
               gameMixPayData.setServerId(ServerId);//service id
               gameMixPayData.setRoleName(RoleName);//角色名称
               gameMixPayData.setRoleId(RoleId);//角色ID
               gameMixPayData.setRoleLevel(RoleLevel);//角色等级
               // The price is passed as the text it arrived as, with no number conversion.
               gameMixPayData.setMoney(money);//商品价格
               GameMixSdk.getInstance().pay(gameMixPayData);
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }
      });
   }

   public void onRoleCreate(String data) {
      try {
         // Runs on the caller's thread, unlike onPay; a malformed string prints a stack trace and
         // nothing is reported.
         org.json.JSONObject json = new org.json.JSONObject(data);
         String serverid = json.optString("ServerId");//区服ID
         String serverName = json.optString("ServerName");
         String roleid = json.optString("RoleId");//角色ID
         String roleName = json.optString("RoleName");
         String rolelevel = json.optString("RoleLevel");//玩家级别
         // The creation time is passed through as given.
         String ctime = json.optString("CreateTime");//创建时间 2位左补0

         GameMixData roleData = new GameMixData();
         // The type is the only difference between this report and those from onEnterGame and
         // onLevelUp, which read the same keys.
         roleData.setType(GameMixSdk.CREATE_ROLE);
         roleData.setServerId(serverid);//区服ID
         roleData.setServerName(serverName);//区服
         roleData.setRoleId(roleid);//角色ID
         roleData.setRoleName(roleName);//角色名称
         roleData.setRoleLevel(rolelevel);//玩家级别
         roleData.setRoleCTime(ctime);//角色创建时间 2位左补0
         GameMixSdk.getInstance().report(roleData);

      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public void onEnterGame(String data) {
      try {
         org.json.JSONObject json = new org.json.JSONObject(data);
         String serverid = json.optString("ServerId");//区服ID
         String serverName = json.optString("ServerName");
         String roleid = json.optString("RoleId");//角色ID
         String roleName = json.optString("RoleName");
         String rolelevel = json.optString("RoleLevel");//玩家级别
         String ctime = json.optString("CreateTime");//创建时间 2位左补0

         GameMixData roleData = new GameMixData();
         // Marks this report as entering the game.
         roleData.setType(GameMixSdk.ENTER_GAME);
         roleData.setServerId(serverid);//区服ID
         roleData.setServerName(serverName);//区服
         roleData.setRoleId(roleid);//角色ID
         roleData.setRoleName(roleName);//角色名称
         roleData.setRoleLevel(rolelevel);//玩家角色级别
         roleData.setRoleCTime(ctime);//角色创建时间 2位左补0
         GameMixSdk.getInstance().report(roleData);

      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public void onLevelUp(String data) {
      try {
         org.json.JSONObject json = new org.json.JSONObject(data);
         String serverid = json.optString("ServerId");//区服ID
         String serverName = json.optString("ServerName");
         String roleid = json.optString("RoleId");//角色ID
         String roleName = json.optString("RoleName");
         String rolelevel = json.optString("RoleLevel");//玩家级别
         String ctime = json.optString("CreateTime");//创建时间 2位左补0

         GameMixData roleData = new GameMixData();
         // Marks this report as a level change; RoleLevel should carry the new level.
         roleData.setType(GameMixSdk.LEVEL_UP);
         roleData.setServerId(serverid);//区服ID
         roleData.setServerName(serverName);//区服
         roleData.setRoleId(roleid);//角色ID
         roleData.setRoleName(roleName);//角色名称
         roleData.setRoleLevel(rolelevel);//玩家角色级别
         roleData.setRoleCTime(ctime);//角色创建时间 2位左补0
         GameMixSdk.getInstance().report(roleData);

      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public void onExit() {
      // The SDK decides whether to quit and calls back with the result.
      GameMixSdk.getInstance().exit(new GameMixExitListener() {
         @Override
         public void onSdkExit(boolean isExit) {
            // A player who chooses to stay in the game keeps it running.
            if (!isExit) {
               return;
            }
            activity.finish();
            // finish alone would leave the process running; killing our own pid ends the whole app
            // at once, so later lifecycle callbacks may not run.
            android.os.Process.killProcess(android.os.Process.myPid());
         }
      });
   }

   public void onExtra(String data){
      // A null argument throws NullPointerException here; "onRewardVideoAd" and every other value
      // do nothing.
      switch (data){
         case "onRewardVideoAd":
            break;
      }
   }
}
