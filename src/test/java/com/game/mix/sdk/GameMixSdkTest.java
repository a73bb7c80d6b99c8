/*
 * Exercises the GameMixSdk singleton end to end under Robolectric. setUp points the login,
 * token-login and pay URLs at a new MixServer, creates the SDK on a plain activity in portrait,
 * and registers a listener whose fields record the last login status and user, the uid at callback
 * time, a logout count and the pay status. Results arrive through the main looper, so the helpers
 * clear a field, make the call, and poll while idling until it is set. Channel behaviour is
 * steered and read through static flags on GameSdk and RhPlatform, which tearDown resets; Yueyou
 * tests swap that module in for Srtt.
 */
package com.game.mix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalsabex.PayParams;
import com.dalsabex.platform.RhPlatform;
import com.game.mix.sdk.define.GlobalDefine;
import com.game.mix.sdk.define.bean.GameMixData;
import com.game.mix.sdk.define.bean.GameMixLoginData;
import com.game.mix.sdk.define.bean.GameMixPayData;
import com.game.mix.sdk.define.bean.GameMixUserData;
import com.game.mix.sdk.interfaces.GameMixListener;
import com.game.mix.sdk.module.IModule;
import com.game.mix.sdk.module.ModuleManager;
import com.game.mix.sdk.sdk.GameMixSdk;
import com.game.mix.sdk.utils.GameMixParam;
import com.game.mix.sdk.utils.parser.DomXmlParser;
import com.game.mix.sdk.utils.tools.ReflectTool;
import com.game.sdk.external.GameSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.MixServer;

/** GameMixSdk driven the way plugin.GameModule drives it, against the stand-in mix server. */
@RunWith(RobolectricTestRunner.class)
public class GameMixSdkTest {

    /**
     * A singleton, so the module list and other state carry over between tests in the same run.
     */
    private final GameMixSdk sdk = GameMixSdk.getInstance();
    private MixServer server;
    private Activity activity;
    /**
     * Null means no answer yet; helpers clear it before each call so an old answer cannot satisfy
     * the wait.
     */
    private Integer login;
    private GameMixUserData user;
    private int uidAtLogin;
    private int logouts;
    private Integer pay;
    private Boolean exit;
    private final GameMixListener listener = new GameMixListener() {
        public void onLogin(int status, GameMixUserData data) {
            login = status;
            user = data;
            // what a pay order made inside this callback would send
            uidAtLogin = GameMixLoginData.uid;
        }

        public void onLogout() {
            logouts++;
        }

        public void onPay(int status, String data) {
            pay = status;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = MixServer.start();
        String base = server.getBaseUrl() + "/fire-3sdk/";
        GlobalDefine.jh_login_url = base + "api/account/login";
        GlobalDefine.jh_token_login_url = base + "api/account/tokenLogin";
        GlobalDefine.jh_pay_url = base + "payment/create";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onCreate comes before the listener is set, then idle() runs the work it posted.
        sdk.onCreate(activity, GameMixSdk.PORTRAIT);
        sdk.setGameMixListener(listener);
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets the static channel flags so the next test starts unpaid and with logins that
        // succeed.
        GameSdk.getInstance().setPaid(false);
        GameSdk.getInstance().setLoginFails(false);
        RhPlatform.getInstance().setPaid(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms against a five-second wall-clock limit, idling the main looper each round
     * so posted callbacks run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    private String login() throws InterruptedException {
        login = null;
        sdk.login();
        await(() -> login != null);
        // Returns the token of the user passed to onLogin.
        return user.getToken();
    }

    private SharedPreferences accounts() {
        return activity.getSharedPreferences("save_account_jh", Context.MODE_PRIVATE);
    }

    private Integer pay() throws InterruptedException {
        GameMixPayData data = new GameMixPayData();
        // The Yueyou test expects this money of "600" to reach the platform as amount 6.
        data.setMoney("600");
        data.setRoleLevel("3");
        data.setGoodsName("gems");
        pay = null;
        sdk.pay(data);
        await(() -> pay != null);
        return pay;
    }

    private static GameMixData role(int type) {
        GameMixData data = new GameMixData();
        data.setType(type);
        data.setServerId("7");
        data.setServerName("s7");
        data.setRoleId("r1");
        data.setRoleName("hero");
        data.setRoleLevel("5");
        data.setRoleCTime("1700000000");
        return data;
    }

    // Yueyou in place of Srtt, made and loaded as ModuleManager does for <module name="Yueyou">
    private void useYueyou() {
        ModuleManager manager = ModuleManager.getInstance();
        // The new module was not there when setUp ran, so the listener is set again and onCreate
        // is called on it directly.
        manager.unLoadModule(manager.getModuleList().get(0));
        manager.loadModule((IModule) ReflectTool.regInstance("com.game.mix.sdk.plugin.Yueyou", "Yueyou"));
        sdk.setGameMixListener(listener);
        manager.getModuleList().get(0).onCreate(activity, GameMixSdk.PORTRAIT);
        idle();
    }

    @Test
    public void loginGivesServerAccountThenLogsInWithCachedToken() throws Exception {
        // Clearing uid shows that this login itself sets it, here to 10001.
        GameMixLoginData.uid = 0;
        String token = login();
        assertEquals(GameMixSdk.Success, (int) login);
        assertTrue(user.getAccount().startsWith("mix_"));
        assertEquals(10001, uidAtLogin);
        Map<String, ?> cached = accounts().getAll();
        assertEquals(token, cached.values().iterator().next());
        // token login answers the cached token; a full login would issue a new one
        GameMixLoginData.uid = 0;
        assertEquals(token, login());
        assertEquals(10001, uidAtLogin);
        // The second login overwrote the same key, so the cache still holds one entry.
        assertEquals(1, accounts().getAll().size());
    }

    @Test
    public void channelOrServerLoginFailureGivesFailed() throws Exception {
        // A failed channel login gives Failed with an empty account.
        GameSdk.getInstance().setLoginFails(true);
        login();
        assertEquals(GameMixSdk.Failed, (int) login);
        assertEquals("", user.getAccount());
        // the server refuses the login: the token-login path answers errorcode 1 to a channel token
        GameSdk.getInstance().setLoginFails(false);
        GlobalDefine.jh_login_url = GlobalDefine.jh_token_login_url;
        login();
        assertEquals(GameMixSdk.Failed, (int) login);
        // A refused login caches nothing.
        assertTrue(accounts().getAll().isEmpty());
    }

    @Test
    public void refusedOrFailedTokenLoginFallsBackToFullLogin() throws Exception {
        String first = login();
        String key = accounts().getAll().keySet().iterator().next();
        // The corrupted token is refused, so the SDK falls back to a full login whose new token
        // overwrites the entry under the same key.
        accounts().edit().putString(key, "123").commit();
        String second = login();
        assertEquals(GameMixSdk.Success, (int) login);
        assertNotEquals("123", second);
        assertNotEquals(first, second);
        assertEquals(second, accounts().getString(key, ""));

        // An unreachable token-login path also falls back to a full login with a new token.
        GlobalDefine.jh_token_login_url = server.getBaseUrl() + "/missing";
        String third = login();
        assertEquals(GameMixSdk.Success, (int) login);
        assertNotEquals(second, third);
    }

    @Test
    public void logoutReachesListener() throws Exception {
        sdk.logout();
        await(() -> logouts == 1);
    }

    @Test
    public void payCarriesServerOrderIdAndAnswersUnpaidUntilPaid() throws Exception {
        // Unpaid gives Failed; the extension holds a server order id of the form APP_ID + "_", and
        // a second pay gets a different one.
        assertEquals(GameMixSdk.Failed, (int) pay());
        String order = GameSdk.getInstance().getLastPay().getExtension();
        assertTrue(order.startsWith(GameMixParam.APP_ID + "_"));
        GameSdk.getInstance().setPaid(true);
        assertEquals(GameMixSdk.Success, (int) pay());
        assertNotEquals(order, GameSdk.getInstance().getLastPay().getExtension());
    }

    @Test
    public void reportSendsRoleWithChannelType() {
        // Each pair maps an SDK report type to the type the channel should receive.
        int[][] types = {{GameMixSdk.CREATE_ROLE, 9040}, {GameMixSdk.ENTER_GAME, 9041}, {GameMixSdk.LEVEL_UP, 9042}};
        for (int[] type : types) {
            sdk.report(role(type[0]));
            assertEquals(type[1], GameSdk.getInstance().getLastRole().getType());
        }
        assertEquals("hero", GameSdk.getInstance().getLastRole().getRoleName());
        assertEquals("7", GameSdk.getInstance().getLastRole().getServerId());
        assertEquals("5", GameSdk.getInstance().getLastRole().getRoleLv());
    }

    @Test
    public void exitAllowsClosing() {
        // Srtt answers during the call, so the assertion needs no idle.
        sdk.exit(isExit -> exit = isExit);
        assertTrue(exit);
    }

    @Test
    public void settingsGiveCommonsAndModules() {
        // Settings.xml gives appId 1001, packageId 1, showTerms 0 and exactly one module, Srtt.
        DomXmlParser parser = new DomXmlParser("Settings.xml");
        assertEquals("1001", GameMixParam.getAppId(activity));
        assertEquals("1", parser.parseCommons().get("packageId"));
        assertEquals("0", parser.parseCommons().get("showTerms"));
        assertEquals(1, parser.parseModules().size());
        assertEquals("com.game.mix.sdk.plugin.Srtt", ModuleManager.getInstance().getModuleList().get(0).getClass().getName());
        // a module whose class can't be made is skipped
        assertNull(ReflectTool.regInstance("com.game.mix.sdk.plugin.Missing", "Missing"));
    }

    @Test
    public void yueyouLogsInAndKeepsSwitchedAccountUntilNextLogin() throws Exception {
        useYueyou();
        login();
        assertEquals(GameMixSdk.Success, (int) login);
        String account = user.getAccount();
        // An SDK logout and the platform's own account switch each reach the listener once.
        sdk.logout();
        await(() -> logouts == 1);
        RhPlatform.getInstance().switchAccount(activity);
        await(() -> logouts == 2);
        // no platform logout while the switch waits for the next login
        sdk.logout();
        idle();
        assertEquals(2, logouts);
        login();
        assertEquals(GameMixSdk.Success, (int) login);
        // The login after the switch returns a different account.
        assertNotEquals(account, user.getAccount());
    }

    @Test
    public void yueyouPaysWithServerOrderAndReportsRoles() throws Exception {
        useYueyou();
        assertEquals(GameMixSdk.Failed, (int) pay());
        // The platform order uses the server order id as both cpOrderId and extension.
        PayParams params = RhPlatform.getInstance().getLastPay();
        assertTrue(params.getCpOrderId().startsWith(GameMixParam.APP_ID + "_"));
        assertEquals(params.getCpOrderId(), params.getExtension());
        assertEquals(6, params.getAmount());
        RhPlatform.getInstance().setPaid(true);
        assertEquals(GameMixSdk.Success, (int) pay());

        // Each SDK report type maps to one named platform call, in this order.
        String[] calls = {"createNewRole", "enterGame", "roleLevelUp"};
        int[] types = {GameMixSdk.CREATE_ROLE, GameMixSdk.ENTER_GAME, GameMixSdk.LEVEL_UP};
        for (int i = 0; i < 3; i++) {
            sdk.report(role(types[i]));
            assertEquals(calls[i], RhPlatform.getInstance().getLastRoleCall());
        }
        assertEquals("hero", RhPlatform.getInstance().getLastRole().getRoleName());
        // The server id string "7" reaches the platform as the number 7.
        assertEquals(7, RhPlatform.getInstance().getLastRole().getServerID());
    }

    @Test
    public void yueyouExitsThroughPlatformDialogGuardedForThreeSeconds() {
        useYueyou();
        sdk.exit(isExit -> exit = isExit);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the platform dialog answers the exit with true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(exit);
        // A second exit within three seconds shows no new dialog; once three seconds of looper
        // time pass, a new one appears.
        sdk.exit(isExit -> exit = isExit);
        idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        sdk.exit(isExit -> exit = isExit);
        idle();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
