/*
 * Tracks how long the player stays online and runs a countdown to the moment going online is
 * forbidden, keeping all of it in static state shared across the process. startOnlineLog replaces
 * any running timer with a daemon Timer whose OnlineLogTask runs once a minute. While the device
 * is unlocked, the screen is on and the app is in the foreground, it adds one to a per-user minute
 * counter stored encrypted in preferences and asks BusinessContext to upload it.
 * startOnlineRestrict replaces any running countdown with a RestrictOnlineTask on a single-thread
 * scheduler; the task ticks each second and calls BusinessContext.forbidOnline at zero. Both
 * report each tick to the SDK's OnTickListener when one is set, and report a stop as -1.
 */
package com.dorrevik.antiaddiction.state;

import android.content.Context;
import android.text.TextUtils;

import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.OnTickListener;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;
import com.dorrevik.antiaddiction.util.LogUtil;
import com.dorrevik.antiaddiction.util.PrefUtil;
import com.dorrevik.antiaddiction.util.ThreeDESUtil;
import com.dorrevik.antiaddiction.util.Util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class StatUtil {

    /**
     * Only a prefix: reads and writes append "_" and the source uid, so each uid keeps its own
     * counter.
     */
    private static final String KEY_ONLINE_TIME = "daa_online_time";

    //默认上报间隔（分钟）
    private static final int DEFAULT_UPLOAD_INTERVAL = 10;

    //启动登录后的定时任务
    private static Timer mTimer = null;
    /**
     * startOnlineLog calls cancelTimerTask before it replaces this pair, so a restart stops the
     * previous timer before the new one is scheduled.
     */
    private static OnlineLogTask mOnlineLogTask = null;

    /**
     * Read and written only inside methods that hold the StatUtil class lock: the synchronized
     * start and stop methods, and forbidOnline's synchronized block.
     */
    private static ScheduledFuture<?> restrictOnlineFuture = null;
    private static ScheduledExecutorService scheduledExecutorService = null;

    /**
     * Measured in minutes, the same unit as one OnlineLogTask tick. It is volatile because
     * setUploadInterval writes it on the caller's thread while the timer thread reads it.
     */
    private static volatile int sUploadInterval = DEFAULT_UPLOAD_INTERVAL;

    /**
     * The order matters. The scheduler is created first. stopOnlineRestrict then cancels and
     * interrupts the previous countdown and reports -1. The new task first runs one second later.
     * A failure such as a null result object in the task constructor is printed, and no countdown
     * starts.
     */
    public static synchronized void startOnlineRestrict(Context context, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
        try {
            initScheduledExecutorService();
            stopOnlineRestrict();
            RestrictOnlineTask restrictOnlineTask = new RestrictOnlineTask(context, remainForbidOnLineTimeResultTO);
            restrictOnlineFuture = scheduledExecutorService.scheduleAtFixedRate(restrictOnlineTask, 1, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one single-thread scheduler lazily and reuses it for every later countdown; nothing
     * here shuts it down.
     */
    private static void initScheduledExecutorService() {
        if (scheduledExecutorService == null) {
            synchronized (StatUtil.class) {
                if (scheduledExecutorService == null) {
                    scheduledExecutorService = Executors.newScheduledThreadPool(1);
                }
            }
        }
    }

    public static synchronized void stopOnlineRestrict() {
        if (restrictOnlineFuture != null) {
            try {
                // Passing true interrupts the worker if the task is mid-run, which is what
                // forbidOnline checks before forbidding.
                restrictOnlineFuture.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            restrictOnlineFuture = null;
            // The -1 is reported only when a countdown was actually cancelled; a call with none
            // running reports nothing.
            if(AntiAddictionSdk.getInstance() != null) {
                OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
                if (onTickListener != null) {
                    onTickListener.onTickRestrictOnlineCountdown(-1);
                }
            }
        }
    }

    public static void startOnlineLog(Context context) {
        try {
            cancelTimerTask();
            mTimer = new Timer(true);
            // The task keeps the application context, so the timer thread holds no Activity.
            mOnlineLogTask = new OnlineLogTask(context.getApplicationContext());
            // The first increment comes after 60 seconds and then one comes every 60 seconds,
            // while the stored total is reported at once below.
            mTimer.schedule(mOnlineLogTask, 60 * 1000, 60 * 1000);
            if (AntiAddictionSdk.getInstance() != null) {
                OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
                if (onTickListener != null) {
                    onTickListener.onTickOnline(getOnlineTime(context));
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void stopOnlineLog() {
        cancelTimerTask();
    }

    private static void cancelTimerTask() {
        if (mOnlineLogTask != null){
            mOnlineLogTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if(AntiAddictionSdk.getInstance() != null) {
            OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
            if (onTickListener != null) {
                // Reported on every call, including when no timer was running.
                onTickListener.onTickOnline(-1);
            }
        }
    }

    /**
     * Returns 0 in three cases: nothing is stored, decryption yields an empty string, or the text
     * is not an integer. A stored value decrypting to "37" returns 37.
     */
    private static int getOnlineTime(Context context){
        int result = 0;
        String uid = AntiAddictionSdk.getSourceUid();
        String onlineTime = PrefUtil.getInstance(context).getString(KEY_ONLINE_TIME +"_"+ uid, "");
        if (!TextUtils.isEmpty(onlineTime)) {
            String decrypt = ThreeDESUtil.decrypt(uid, onlineTime);
            if (!TextUtils.isEmpty(decrypt)) {
                try {
                    result = Integer.parseInt(decrypt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    static void saveOnlineTime(Context context, int time){
        String uid = AntiAddictionSdk.getSourceUid();
        // The minutes are written as a decimal string encrypted with the uid; if encryption
        // returns empty, the previous value stays.
        String encrypt = ThreeDESUtil.encrypt(uid, time + "");
        if (!TextUtils.isEmpty(encrypt)) {
            PrefUtil.getInstance(context).saveString(KEY_ONLINE_TIME +"_" + uid , encrypt);
        }
    }

    public static void setUploadInterval(int uploadInterval) {
        // Zero or negative falls back to 10, so setUploadInterval(0) gives 10 and
        // setUploadInterval(5) gives 5.
        if(uploadInterval <= 0){
            uploadInterval = DEFAULT_UPLOAD_INTERVAL;
        }
        sUploadInterval = uploadInterval;
    }

    private static class RestrictOnlineTask implements Runnable {

        private Context context;
        private long countDown = 0;
        private RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO;

        public RestrictOnlineTask(Context context, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
            this.context = context;
            this.remainForbidOnLineTimeResultTO = remainForbidOnLineTimeResultTO;
            // In seconds. Starting at 90, the listener sees 90, 89, and so on down to 0, and the 0
            // tick forbids.
            countDown = remainForbidOnLineTimeResultTO.getSeconds();
        }

        @Override
        public void run() {
            //每秒倒计时，归零后禁止上线
            LogUtil.i("statUtil","Restrict Login.." + countDown);

            if(AntiAddictionSdk.getInstance() != null) {
                OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
                if (onTickListener != null) {
                    onTickListener.onTickRestrictOnlineCountdown(countDown);
                }
            }

            // A start value of 0 or less forbids on the first tick. The throw ends the task,
            // because the scheduler does not run again a fixed-rate task that has thrown.
            if (countDown <= 0) {
                forbidOnline();
                throw new IllegalStateException("end of countdown");
            }
            countDown--;
        }

        private void forbidOnline(){
            synchronized (StatUtil.class) {
                // A newer startOnlineRestrict cancels this run with an interrupt; its countdown
                // is left running and this one forbids nothing.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // Done under the class lock so the interrupt check and the stop cannot interleave
                // with startOnlineRestrict replacing the future.
                stopOnlineRestrict();
            }
            if(BusinessContext.getInstance() != null) {
                BusinessContext.getInstance().forbidOnline(remainForbidOnLineTimeResultTO);
            }
        }
    }

    private static class OnlineLogTask extends TimerTask {

        private Context mContext;
        /**
         * Minutes counted by this task since its last upload; a new task starts at 0 even if the
         * stored total is not 0.
         */
        private int count = 0;

        public OnlineLogTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            //定时上报登录时长
            boolean keyguardLocked = Util.isScreenKeyguardLocked(mContext);
            // A minute counts only if all three checks pass; otherwise nothing is stored, uploaded
            // or reported for that tick.
            if(keyguardLocked){
                LogUtil.i("statUtil","keyguardLocked");
            }else {
                boolean screenOn = Util.isScreenOn(mContext);
                if(!screenOn){
                    LogUtil.i("statUtil","screen off");
                }else {
                    boolean isAppForeground = Util.isAppForeground(mContext);
                    if(isAppForeground) {
                        int onlineTime = getOnlineTime(mContext);
                        onlineTime++;
                        saveOnlineTime(mContext, onlineTime);
                        LogUtil.d("statUtil","onlineTime " + onlineTime);
                        count++;
                        // With an interval of 10 and a stored total starting at 0, the tenth
                        // counted minute uploads 10. From then on the total stays at 10 or more,
                        // so every counted minute uploads.
                        if(count >= sUploadInterval || onlineTime >= sUploadInterval){
                            uploadOnlineData(onlineTime);
                            count = 0;
                        }
                        if(AntiAddictionSdk.getInstance() != null){
                            OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
                            if(onTickListener != null){
                                onTickListener.onTickOnline(onlineTime);
                            }
                        }
                    }
                }
            }
        }

        private void uploadOnlineData(int onlineTime){
            if(BusinessContext.getInstance() != null){
                BusinessContext.getInstance().uploadOnlineData(onlineTime);
            }
        }

    }

}
