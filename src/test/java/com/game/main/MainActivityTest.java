/*
 * Drives MainActivity under Robolectric against a local MixServer whose base URL replaces the
 * login, token-login and pay endpoints in GlobalDefine before each test. Tests either launch with
 * the terms dialog still pending, or store terms acceptance first and split the lifecycle so the
 * game URL can be captured. They then act as the page by calling the TSH5 JavaScript interface on
 * a separate thread, and read back the javascript: URLs the activity loads into the shadow
 * WebView. Channel effects are checked through the last pay and role recorded by GameSdk, and
 * lifecycle forwarding through a recording GameModule placed in GameBridge's static field.
 */
package com.game.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.mix.sdk.define.GlobalDefine;
import com.game.mix.sdk.interfaces.GameMixExitListener;
import com.game.mix.sdk.module.IModule;
import com.game.mix.sdk.module.ModuleManager;
import com.game.mix.sdk.plugin.Srtt;
import com.game.mix.sdk.utils.tools.GameMixPhoneData;
import com.game.mix.sdk.utils.tools.GameMixSpUtils;
import com.game.sdk.external.GamePayData;
import com.game.sdk.external.GameRoleData;
import com.game.sdk.external.GameSdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import plugin.GameModule;
import stubs.server.MixServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefix that every game load must start with; assertGameUrl checks the query string that
     * follows it.
     */
    private static final String GAME = "https://cdn.game.example/clientzhengshi_ob/index_android.html";
    /**
     * Role JSON shared by the three role-report calls; the test reads ServerName, RoleName and
     * RoleLevel back from the channel.
     */
    private static final String ROLE = "{\"ServerId\":\"s1\",\"ServerName\":\"S1\",\"RoleId\":\"r1\","
            + "\"RoleName\":\"Hero\",\"RoleLevel\":\"9\",\"CreateTime\":\"01\"}";

    private MixServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    /**
     * Holds the game URL captured in start(), because the later javascript: loads overwrite the
     * WebView's last loaded URL.
     */
    private String gameUrl;

    @Before
    public void setUp() throws Exception {
        // A new server for every test; tearDown stops it.
        server = MixServer.start();
        String base = server.getBaseUrl() + "/fire-3sdk/";
        GlobalDefine.jh_login_url = base + "api/account/login";
        GlobalDefine.jh_token_login_url = base + "api/account/tokenLogin";
        GlobalDefine.jh_pay_url = base + "payment/create";
        // The paid flag lives on the GameSdk singleton and survives between tests, so every test
        // begins with unpaid orders.
        GameSdk.getInstance().setPaid(false);
        // a device's WebView allows this itself; onDestroy needs it to drop the static WebView
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Null when no activity was built, or when a test already closed its controller and
        // cleared the field.
        if (controller != null) controller.close();
        server.stop();
    }

    private MainActivity launch() {
        // Runs the whole lifecycle with no stored acceptance, so the first launch shows the terms
        // dialog.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return a = controller.get();
    }

    // terms accepted: setup() in two steps, so that the timer's game URL is read before onResume's script
    private MainActivity start() throws Exception {
        // Stores the acceptance flag in the "game_save_phone_data" preferences so the activity
        // skips the terms dialog.
        GameMixSpUtils.put("game_save_phone_data", RuntimeEnvironment.getApplication(), "terms", true);
        controller = Robolectric.buildActivity(MainActivity.class).create();
        a = controller.get();
        gameUrl = waitUrl(GAME);
        controller.start().postCreate(null).resume().visible();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs up to 500 rounds, idling the main looper, checking the supplier and sleeping 10 ms,
     * which gives roughly five seconds. Returns the first non-null value, otherwise fails with
     * "timed out".
     */
    private static <T> T await(Supplier<T> s) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            T t = s.get();
            if (t != null) return t;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private ShadowWebView web() {
        return shadowOf((WebView) a.findViewById(R.id.tencent_webview));
    }

    /**
     * Only the latest loaded URL is checked, so a matching load that a later load overwrites
     * between polls is never seen.
     */
    private String waitUrl(String prefix) throws InterruptedException {
        return await(() -> {
            String url = web().getLastLoadedUrl();
            return url != null && url.startsWith(prefix) ? url : null;
        });
    }

    // the page calls TSH5 from the WebView's own thread
    private void page(Consumer<JavaScriptFunction> call) throws InterruptedException {
        JavaScriptFunction js = (JavaScriptFunction) web().getJavascriptInterface("TSH5");
        // The join makes sure the interface call has returned before idle() runs whatever it
        // posted to the main looper.
        Thread t = new Thread(() -> call.accept(js));
        t.start();
        t.join();
        idle();
    }

    private void assertGameUrl(String url) {
        // The time parameter is matched only as digits because it is set at load time; everything
        // else must match exactly, for example appId=1001&packageid=1&channelId=1.
        String head = GAME + "?appId=1001&packageid=1&channelId=1&deviceId=" + GameMixPhoneData.getDeviceUin(a) + "&time=";
        assertTrue(url, url.matches(Pattern.quote(head) + "\\d+&versionCode=1&versionName=1\\.0"));
    }

    @Test
    public void launchShowsSplashCreatesModuleAndLoadsGame() throws Exception {
        start();
        // Splash and loading dialog stay up until the page reports loaded.
        assertEquals(View.VISIBLE, a.splash.getVisibility());
        assertTrue(a.loadingDialog.isShowing());
        // Settings declare one module, so the list holds only Srtt.
        assertEquals(1, ModuleManager.getInstance().getModuleList().size());
        assertTrue(ModuleManager.getInstance().getModuleList().get(0) instanceof Srtt);
        assertGameUrl(gameUrl);
    }

    @Test
    public void termsLinksOkAndNextLaunch() throws Exception {
        launch();
        Dialog terms = ShadowDialog.getLatestDialog();
        TextView msg = terms.findViewById(R.id.game_terms_text_msg);
        Spanned text = (Spanned) msg.getText();
        // The first two clickable spans must cover the two link labels, in this order.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("用户协议", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("隐私政策", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Opening the second link shows a separate dialog with its own WebView; the game page
        // stays unloaded while the terms are pending, and String.valueOf covers a null last URL.
        links[1].onClick(msg);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertEquals("https://www.terms.example/policy/privacy.html",
                shadowOf((WebView) policy.findViewById(R.id.game_web_view)).getLastLoadedUrl());
        assertFalse(String.valueOf(web().getLastLoadedUrl()).startsWith(GAME));

        // Accepting closes the terms dialog and only then starts the game load.
        terms.findViewById(R.id.game_terms_btn_ok).performClick();
        assertFalse(terms.isShowing());
        assertGameUrl(waitUrl(GAME));

        controller.close();
        // The relaunch reuses the stored acceptance: the latest dialog is the loading dialog, and
        // the game WebView becomes visible.
        launch();
        assertSame(a.loadingDialog, ShadowDialog.getLatestDialog());
        View page = a.findViewById(R.id.tencent_webview);
        await(() -> page.getVisibility() == View.VISIBLE ? page : null);
    }

    @Test
    public void loadedDismissesLoadingAndSplash() throws Exception {
        start();
        page(JavaScriptFunction::loaded);
        assertFalse(a.loadingDialog.isShowing());
        assertEquals(View.GONE, a.splash.getVisibility());
    }

    @Test
    public void loginCallsLoginBackWithServerAnswer() throws Exception {
        start();
        page(JavaScriptFunction::login);
        String url = waitUrl("javascript:loginBack");
        // The login stored one entry in "save_account_jh", and its value is the token the page
        // receives along with an account of the form mix_<digits>.
        String token = (String) a.getSharedPreferences("save_account_jh", 0).getAll().values().iterator().next();
        assertTrue(url, url.matches("javascript:loginBack\\(\"mix_\\d+\",\"" + Pattern.quote(token) + "\"\\)"));
    }

    @Test
    public void logoutSwitchesAccount() throws Exception {
        start();
        page(JavaScriptFunction::logout);
        // A logout from the page is answered with switchAccount(), not a separate logout callback.
        assertEquals("javascript:switchAccount()", waitUrl("javascript:switch"));
    }

    @Test
    public void payFailsUnpaidSucceedsPaidIgnoresBadJson() throws Exception {
        start();
        String order = "{\"Extn\":\"e1\",\"GoodsName\":\"Gold\",\"money\":\"6\",\"RoleName\":\"Hero\",\"ServerName\":\"S1\"}";
        page(js -> js.pay(order));
        // An unpaid channel gives onPayFail, yet the order still reached it with an extension of
        // the form "1001_...".
        assertEquals("javascript:onPayFail()", waitUrl("javascript:onPay"));
        assertTrue(GameSdk.getInstance().getLastPay().getExtension().startsWith("1001_"));

        GameSdk.getInstance().setPaid(true);
        page(js -> js.pay(order));
        assertEquals("javascript:onPaySuccess()", waitUrl("javascript:onPaySuccess"));

        GamePayData last = GameSdk.getInstance().getLastPay();
        // Unparsable JSON reaches neither channel nor page: the last pay is the same object and
        // the last URL is still the earlier success.
        page(js -> js.pay("not json"));
        assertSame(last, GameSdk.getInstance().getLastPay());
        assertEquals("javascript:onPaySuccess()", web().getLastLoadedUrl());
    }

    @Test
    public void roleReportsReachChannel() throws Exception {
        start();
        // The three calls are expected to reach the channel as types 9040, 9041 and 9042, in that
        // order (9040 + i).
        List<Consumer<JavaScriptFunction>> calls = Arrays.asList(js -> js.roleCreate(ROLE), js -> js.enterGame(ROLE), js -> js.levelUp(ROLE));
        for (int i = 0; i < 3; i++) {
            page(calls.get(i));
            GameRoleData role = GameSdk.getInstance().getLastRole();
            assertEquals(9040 + i, role.getType());
            assertEquals("S1", role.getServerName());
            assertEquals("Hero", role.getRoleName());
            assertEquals("9", role.getRoleLv());
        }
    }

    @Test
    public void backTwiceExits() throws Exception {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the toast.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // the player chooses to stay in the channel's exit dialog
        List<IModule> modules = ModuleManager.getInstance().getModuleList();
        // The module list is edited in place, so the activity's next exit goes to this Srtt
        // subclass, which reports that the player stays.
        IModule channel = modules.set(0, new Srtt("Srtt") {
            public void exit(GameMixExitListener listener) {
                listener.onSdkExit(false);
            }
        });
        // The second press goes to the channel exit; a false answer leaves the activity running
        // and the process alive.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(a.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // With the real Srtt back, the next press gets exit allowed, so the activity finishes and
        // the process is killed.
        modules.set(0, channel);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Static so the static nested Recorder can write to it; the lifecycle test clears it before
     * use.
     */
    static final List<String> seen = new ArrayList<>();

    /**
     * Logs each forwarded callback by name, then delegates so the real module behaviour still
     * runs.
     */
    static class Recorder extends GameModule {
        public void onStart() { seen.add("start"); super.onStart(); }
        public void onRestart() { seen.add("restart"); super.onRestart(); }
        public void onResume() { seen.add("resume"); super.onResume(); }
        public void onPause() { seen.add("pause"); super.onPause(); }
        public void onStop() { seen.add("stop"); super.onStop(); }
        public void onDestroy() { seen.add("destroy"); super.onDestroy(); }
        public void onNewIntent(Intent i) { seen.add("intent"); super.onNewIntent(i); }
        public void onConfigurationChanged(Configuration c) { seen.add("config"); super.onConfigurationChanged(c); }
        public void onActivityResult(int r, int c, Intent d) { seen.add("result"); super.onActivityResult(r, c, d); }
    }

    @Test
    public void lifecycleReachesModuleAndPage() throws Exception {
        start();
        // gameModule is a static field, read and replaced by reflection; the finally block puts
        // the real module back so later tests are unaffected.
        Field module = GameBridge.class.getDeclaredField("gameModule");
        module.setAccessible(true);
        Object real = module.get(null);
        seen.clear();
        module.set(null, new Recorder());
        try {
            controller.pause();
            idle();
            // Pause and resume also post onPause() and onResume() scripts to the page.
            assertEquals("javascript:onPause()", web().getLastLoadedUrl());
            controller.resume();
            idle();
            assertEquals("javascript:onResume()", web().getLastLoadedUrl());
            controller.pause().stop().restart().newIntent(new Intent());
            Configuration c = new Configuration(a.getResources().getConfiguration());
            // Flips the orientation so the new configuration really differs from the current one.
            c.orientation = c.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            controller.configurationChange(c);
            Intent pick = new Intent("pick");
            a.startActivityForResult(pick, 1);
            // Delivering the result drives onActivityResult for the request started just before.
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
            controller.close();
            // Cleared so tearDown does not close the same controller again.
            controller = null;
            // containsAll checks only presence, not order or count, of the forwarded callbacks.
            assertTrue(seen.toString(), seen.containsAll(Arrays.asList("pause", "resume", "stop", "restart", "start", "intent", "config", "result", "destroy")));
        } finally {
            module.set(null, real);
        }
    }

    @Test
    public void fileChooserHandsResultOrNullToPage() throws Exception {
        start();
        WebChromeClient chrome = web().getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        Uri file = Uri.parse("content://files/1");
        // Each round expects a chooser started with request code 100 that wraps an
        // ACTION_GET_CONTENT intent in EXTRA_INTENT.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            chrome.onShowFileChooser(null, got::add, null);
            IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(100, chooser.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            shadowOf(a).receiveResult(chooser.intent, result, new Intent().setData(file));
        }
        // OK hands the page an array with the data Uri; CANCELED hands it null even though the
        // result intent carries data.
        assertEquals(2, got.size());
        assertArrayEquals(new Uri[]{file}, got.get(0));
        assertNull(got.get(1));
    }

    @Test
    public void reloadLoadsGameAgain() throws Exception {
        start();
        ((WebView) a.findViewById(R.id.tencent_webview)).loadUrl("about:blank");
        page(JavaScriptFunction::reload);
        assertGameUrl(web().getLastLoadedUrl());
    }

    @Test
    public void updateDownloadsAsksInstallPermissionThenInstalls() throws Exception {
        start();
        byte[] apk = "fake apk".getBytes();
        // Port 0 picks a free port, which is read back to build the update URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/game.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        http.start();
        try {
            ShadowPackageManager pm = shadowOf(a.getPackageManager());
            // Without install permission, the download to MainActivity.apkURL is followed by a
            // settings request with code 10086.
            pm.setCanRequestPackageInstalls(false);
            page(js -> js.update("http://127.0.0.1:" + http.getAddress().getPort() + "/game.apk"));
            IntentForResult ask = await(() -> shadowOf(a).getNextStartedActivityForResult());
            assertEquals(10086, ask.requestCode);
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
            assertArrayEquals(apk, Files.readAllBytes(Paths.get(MainActivity.apkURL)));

            // Permission is granted before the result arrives, so the activity goes on to start
            // the install view for the downloaded file.
            pm.setCanRequestPackageInstalls(true);
            shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
            Intent install = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(MainActivity.apkURL, install.getData().getPath());
        } finally {
            http.stop(0);
        }
    }
}
