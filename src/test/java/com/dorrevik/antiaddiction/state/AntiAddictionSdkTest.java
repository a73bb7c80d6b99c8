package com.dorrevik.antiaddiction.state;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.OnTickListener;
import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.antiaddiction.monitor.AppStateMonitor;
import com.dorrevik.antiaddiction.net.ApiHelper;
import com.dorrevik.antiaddiction.util.HttpHelper;
import com.dorrevik.antiaddiction.util.PrefUtil;
import com.dorrevik.antiaddiction.util.Resource;
import com.dorrevik.antiaddiction.util.ThreeDESUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.AntiAddictionServer;

/** Each job of the SDK through AntiAddictionSdk's public calls, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionSdkTest {
    static final String ADULT = "110101199001011234", CHILD = "110101" + (LocalDate.now().getYear() - 10) + "01011234";
    AntiAddictionServer server;
    Activity act;
    final List<Integer> codes = new CopyOnWriteArrayList<>();
    final List<String> msgs = new CopyOnWriteArrayList<>();
    int seen;

    @Before
    public void setUp() throws Exception {
        server = new AntiAddictionServer();
        field(ApiHelper.class, "BASE_URL").set(null, server.baseUrl());
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (AntiAddictionSdk.getInstance() != null) AntiAddictionSdk.getInstance().logout();
        StatUtil.stopOnlineLog();
        StatUtil.stopOnlineRestrict();
        HttpHelper.getInstance().setHttpExecutor(null);
        server.stop();
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    void on(int code, String msg) {
        codes.add(code);
        msgs.add(msg);
    }

    static void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next callback code. */
    int next() throws Exception {
        idleUntil(() -> codes.size() > seen);
        return codes.get(seen++);
    }

    int login(String uid, RealNameInfo info) throws Exception {
        AntiAddictionSdk.init(act, "b1", "g1", null, null, uid, null, info, this::on);
        return next();
    }

    static RealNameInfo id(String certificateNo) {
        RealNameInfo info = new RealNameInfo();
        info.setRealName("张三");
        info.setCertificateNo(certificateNo);
        return info;
    }

    AntiAddictionSdk sdk() {
        return AntiAddictionSdk.getInstance();
    }

    int status() {
        return BusinessContext.getInstance().getCurrentState().getStatus();
    }

    Dialog dialog() throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog button that shows this text. */
    void click(String text) throws Exception {
        Dialog d = dialog();
        for (int id : new int[]{Resource.id.daa_cancel, Resource.id.daa_confirm}) {
            TextView b = d.findViewById(id);
            if (b.isShown() && text.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        fail("no button " + text);
    }

    boolean posted(String path) {
        return server.last.containsKey(path);
    }

    @Test
    public void initLogsAdultInAndStartsOnlineLog() throws Exception {
        Object task = field(StatUtil.class, "mOnlineLogTask").get(null);
        assertEquals(200, login("u1", id(ADULT)));
        assertEquals(2, status());
        assertNotSame(task, field(StatUtil.class, "mOnlineLogTask").get(null));
    }

    @Test
    public void initBranches() throws Exception {
        String uid = AntiAddictionSdk.getSourceUid();
        AntiAddictionSdk.init(act, "", "g1", null, null, "u1", null, null, this::on);
        AntiAddictionSdk.init(act, "b1", null, null, null, "u1", null, null, this::on);
        AntiAddictionSdk.init(act, "b1", "g1", null, null, "", null, null, this::on);
        assertEquals(Arrays.asList(198, 198, 198), codes);
        assertEquals(uid, AntiAddictionSdk.getSourceUid());
        assertFalse(posted("api/init"));
        seen = 3;
        // the login action's logoutId rides on later requests
        server.setBusinessConfig("{\"enableUserActionReport\":1}");
        assertEquals(200, login("u2", id(ADULT)));
        idleUntil(() -> BusinessContext.getInstance().logoutId != null);
        String logoutId = BusinessContext.getInstance().logoutId;
        BusinessContext.getInstance().uploadOnlineData(0);
        idleUntil(() -> posted("api/collection/onLineTime"));
        assertEquals(logoutId, server.last.get("api/collection/onLineTime").get("logoutId"));
        sdk().logout();
        idleUntil(() -> posted("api/logout"));
        assertEquals(logoutId, server.last.get("api/logout").get("logoutId"));
        server.stop();
        assertEquals(199, login("u3", id(ADULT)));
        // the login never completed: pay checks are refused
        sdk().checkPay(act, 6f, this::on);
        assertEquals(199, next());
    }

    @Test
    public void touristLogsIn() throws Exception {
        assertEquals(200, login("t1", null));
        assertEquals(0, status());
    }

    @Test
    public void touristDialogsPerBusinessConfig() throws Exception {
        server.setBusinessConfig("{\"realNameStatus\":2,\"enableTouristOnlineTip\":1,\"touristLimitHandle\":2}");
        AntiAddictionSdk.init(act, "b1", "g1", null, null, "t1", null, null, this::on);
        click("继续体验");
        assertEquals(200, next());
        // the real-name form: an empty field is told and not sent; then filled and submitted
        server.setBusinessConfig("{\"realNameStatus\":1,\"touristLimitHandle\":1}");
        AntiAddictionSdk.init(act, "b1", "g1", null, null, "t2", null, null, this::on);
        click("提交");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(posted("api/submitReal"));
        ((TextView) dialog().findViewById(Resource.id.daa_name)).setText("张三");
        ((TextView) dialog().findViewById(Resource.id.daa_id_no)).setText(ADULT);
        click("提交");
        assertEquals(200, next());
        assertEquals(2, status());
        AntiAddictionSdk.init(act, "b1", "g1", null, null, "t3", null, null, this::on);
        click("取消");
        assertEquals(201, next());
        // the limit tips
        server.setBusinessConfig("{\"realNameStatus\":1,\"touristLimitHandle\":3}");
        AntiAddictionSdk.init(act, "b1", "g1", null, null, "t4", null, null, this::on);
        click("退出游戏");
        assertEquals(201, next());
        AntiAddictionSdk.init(act, "b1", "g1", null, null, "t5", null, null, this::on);
        click("前往实名");
        assertEquals(202, next());
    }

    @Test
    public void underageLogin() throws Exception {
        assertEquals(200, login("c1", id(CHILD)));
        assertEquals(1, status());
        server.underageSeconds = 0;
        AntiAddictionSdk.init(act, "b1", "g1", null, null, "c2", null, id(CHILD), this::on);
        click("退出游戏");
        assertEquals(201, next());
    }

    @Test
    public void checkPayAdultWithoutServer() throws Exception {
        login("u1", id(ADULT));
        sdk().checkPay(act, 6f, this::on);
        assertEquals(200, next());
        assertFalse(posted("api/collection/preCharge"));
    }

    @Test
    public void checkPayBranches() throws Exception {
        login("t1", null);
        sdk().checkPay(act, 6f, this::on);
        assertEquals(200, next());
        assertFalse(posted("api/collection/preCharge"));
        server.setBusinessConfig("{\"enableGlobalTouristCharge\":1,\"touristLimitHandle\":3}");
        login("t2", null);
        sdk().checkPay(act, 6f, this::on);
        click("前往实名");
        assertEquals(302, next());
        sdk().checkPay(act, 6f, this::on);
        click("取消支付");
        assertEquals(301, next());
        assertEquals("游客不能充值", msgs.get(seen - 1));
        login("c1", id(CHILD));
        sdk().checkPay(act, 6f, this::on);
        assertEquals(200, next());
        assertEquals("6.0", server.last.get("api/collection/preCharge").get("chargeAmount"));
        sdk().checkPay(act, 100f, this::on);
        click("取消支付");
        assertEquals(301, next());
        sdk().logout();
        sdk().checkPay(act, 6f, this::on);
        assertEquals(199, next());
    }

    @Test
    public void reportPay() throws Exception {
        login("u1", id(ADULT));
        sdk().reportPay(act, 6f, this::on);
        assertEquals(200, next());
    }

    @Test
    public void reportPayRefusedOrOffline() throws Exception {
        login("c1", id(CHILD));
        sdk().reportPay(act, 100f, this::on);
        assertEquals(401, next());
        assertTrue(msgs.get(seen - 1).startsWith("未成年人"));
        server.stop();
        sdk().reportPay(act, 6f, this::on);
        assertEquals(199, next());
    }

    @Test
    public void cpCommitRealNameMovesStateAndTimers() throws Exception {
        login("t1", null);
        Object task = field(StatUtil.class, "mOnlineLogTask").get(null);
        sdk().cpCommitRealName(act, id(CHILD), this::on);
        assertEquals(200, next());
        assertEquals(1, status());
        assertNotSame(task, field(StatUtil.class, "mOnlineLogTask").get(null));
        assertNotNull(field(StatUtil.class, "restrictOnlineFuture").get(null));
    }

    @Test
    public void logoutSendsAndLaterCallsFail() throws Exception {
        login("u1", id(ADULT));
        sdk().logout();
        idleUntil(() -> posted("api/logout"));
        sdk().checkPay(act, 6f, this::on);
        sdk().reportPay(act, 6f, this::on);
        sdk().cpCommitRealName(act, id(ADULT), this::on);
        assertEquals(Arrays.asList(200, 199, 199, 199), codes);
    }

    /** One minute of the online log: kept encrypted, uploaded with interval 1, reset by the answer. */
    TimerTask minute() throws Exception {
        StatUtil.setUploadInterval(1);
        return (TimerTask) Class.forName(StatUtil.class.getName() + "$OnlineLogTask")
                .getDeclaredConstructors()[0].newInstance(act);
    }

    String stored(String uid) {
        return PrefUtil.getInstance(act).getString("daa_online_time_" + uid, "");
    }

    @Test
    public void onlineTimeIsStoredUploadedAndLimited() throws Exception {
        server.touristSeconds = 120;
        server.setBusinessConfig("{\"enableGlobalTouristOnline\":1}");
        login("t1", null);
        minute().run();
        assertNotEquals("1", stored("t1"));
        assertEquals("1", ThreeDESUtil.decrypt("t1", stored("t1")));
        idleUntil(() -> "0".equals(ThreeDESUtil.decrypt("t1", stored("t1"))));
        assertEquals("1", server.last.get("api/collection/onLineTime").get("onLineTimeMinutes"));
        BusinessContext.getInstance().setState(2);
        minute().run();
        assertEquals(203, next());
        assertEquals(0, status());
    }

    @Test
    public void onlineLimitPerState() throws Exception {
        server.touristSeconds = 60;
        server.setBusinessConfig("{\"realNameStatus\":2,\"touristLimitHandle\":3}");
        login("t1", null);
        BusinessContext.getInstance().uploadOnlineData(1);
        click("前往实名");
        assertEquals(204, next());
        server.underageSeconds = 60;
        login("c1", id(CHILD));
        BusinessContext.getInstance().uploadOnlineData(1);
        click("退出游戏");
        assertEquals(203, next());
    }

    @Test
    public void restrictCountdownForbidsAtZero() throws Exception {
        server.underageSeconds = 2;
        login("c1", id(CHILD));
        List<Long> ticks = new CopyOnWriteArrayList<>();
        sdk().setOnTickListener(new OnTickListener() {
            public void onTickOnline(int minutes) {
            }

            public void onTickRestrictOnlineCountdown(long seconds) {
                ticks.add(seconds);
            }
        });
        click("退出游戏");
        assertEquals(203, next());
        assertTrue(ticks.toString(), ticks.containsAll(Arrays.asList(1L, 0L)));
        assertEquals(-1L, (long) ticks.get(ticks.size() - 1));
    }

    @Test
    public void appStateMonitorReportsForegroundBackgroundAndHeartbeat() throws Exception {
        AppStateMonitor monitor = AppStateMonitor.getInstance();
        // the heartbeat's 60 s period shortened to 20 ms
        field(AppStateMonitor.class, "scheduledExecutorService").set(monitor, new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> scheduleAtFixedRate(Runnable r, long delay, long period, TimeUnit unit) {
                return super.scheduleAtFixedRate(r, 0, 20, TimeUnit.MILLISECONDS);
            }
        });
        List<String> events = new CopyOnWriteArrayList<>();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        // tracking starts while an activity is visible
        monitor.startTrack(act.getApplication(), new AppStateMonitor.OnAppStateChangedListener() {
            public void onAppForeground() {
                events.add("fg");
            }

            public void onAppBackground() {
                events.add("bg");
            }

            public void onAppHeartbeat() {
                events.add("hb");
            }
        });
        // the next activity starts before the first one stops: still in the foreground
        controller.start();
        first.stop();
        assertFalse(events.toString(), events.contains("bg"));
        events.clear();
        idleUntil(() -> events.contains("hb"));
        controller.stop();
        assertTrue(events.contains("bg"));
        controller.start();
        assertTrue(events.contains("fg"));
        monitor.stopTrack(act.getApplication());
    }

    @Test
    public void setHttpExecutorCarriesTheRequests() throws Exception {
        List<String> urls = new CopyOnWriteArrayList<>();
        AntiAddictionSdk.setHttpExecutor((url, headers, params, callback) -> {
            urls.add(url);
            callback.onResponse("{\"code\":200,\"data\":{\"identityStatus\":2}}");
        });
        assertEquals(200, login("u1", null));
        assertEquals(Arrays.asList(server.baseUrl() + "api/init"), urls);
        assertFalse(posted("api/init"));
    }
}
