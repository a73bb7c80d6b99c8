/*
 * Tracks whether the app is in the foreground by counting started minus stopped activities through
 * lifecycle callbacks registered on the Application, and reports foreground, background and a
 * periodic heartbeat to one listener. The heartbeat runs on a single lazily created scheduled
 * thread, first after 60 seconds and then every 60 seconds, and it reaches the listener only while
 * the app is in the foreground. startTrack registers the callbacks and starts the heartbeat;
 * stopTrack unregisters them, drops the listener and cancels the heartbeat.
 */
package com.dorrevik.antiaddiction.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorrevik.antiaddiction.util.LogUtil;
import com.dorrevik.antiaddiction.util.Util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 统计前后台 心跳
 */

public class AppStateMonitor {
	private Application.ActivityLifecycleCallbacks callbacks;
	private OnAppStateChangedListener listener;
	/**
	 * Only one schedule is kept; each startHeartbeat cancels the previous one before it stores a
	 * new one.
	 */
	private ScheduledFuture<?> heartbeatFuture;
	private ScheduledExecutorService scheduledExecutorService;
	//已启动的Activity计数
	private int resumeActivityCount = 0;

	private AppStateMonitor() {
		callbacks = new SimpleActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				super.onActivityStarted(activity);
				// Post-increment, so only the step from 0 to 1 counts as coming to the foreground;
				// a second activity starting at count 1 does nothing. The heartbeat restarts only
				// when a listener is set.
				if (resumeActivityCount++ == 0) {
					LogUtil.i("appState", "app foreground " + resumeActivityCount);
					if (listener != null) {
						listener.onAppForeground();
						startHeartbeat(activity.getApplicationContext());
					}
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				super.onActivityStopped(activity);
				// The count is clamped back to 0, so a stop without a matching start cannot leave
				// it negative.
				if (--resumeActivityCount <= 0) {
					LogUtil.i("appState", "app background " + resumeActivityCount);
					resumeActivityCount = 0;
					if (listener != null) {
						listener.onAppBackground();
						stopHeartbeat();
					}
				}
			}
		};
	}

	private static final class Holder {
		/**
		 * Built on the first getInstance call, because the holder class is initialised lazily.
		 */
		private static final AppStateMonitor INSTANCE = new AppStateMonitor();
	}

	public static AppStateMonitor getInstance() {
		return Holder.INSTANCE;
	}

	public void startTrack(@NonNull Application app, @NonNull AppStateMonitor.OnAppStateChangedListener listener) {
		// Unregistering first keeps repeated startTrack calls from registering the same callbacks
		// twice.
		app.unregisterActivityLifecycleCallbacks(callbacks);
		app.registerActivityLifecycleCallbacks(callbacks);
		this.listener = listener;
		// An activity that is already visible counts as started, so that its stop, which may come
		// after the start of the next activity, does not read as going to the background.
		if (resumeActivityCount == 0 && Util.isAppForeground(app)) {
			resumeActivityCount = 1;
		}
		// Started whether or not the app is visible; ticks while in the background are skipped by
		// HeartbeatTask.
		startHeartbeat(app);
	}

	public void stopTrack(@NonNull Application app) {
		app.unregisterActivityLifecycleCallbacks(callbacks);
		this.listener = null;
		stopHeartbeat();
	}

	private void startHeartbeat(Context context) {
		try {
			initScheduledExecutorService();
			stopHeartbeat();
			Runnable task = new HeartbeatTask(context);
			heartbeatFuture = scheduledExecutorService.scheduleAtFixedRate(task, 60, 60, TimeUnit.SECONDS);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void stopHeartbeat() {
		if (heartbeatFuture != null) {
			try {
				// cancel(true) may interrupt a heartbeat that is running at that moment.
				heartbeatFuture.cancel(true);
			}catch (Exception e){
				e.printStackTrace();
			}
			heartbeatFuture = null;
		}
	}

	private void initScheduledExecutorService() {
		// The executor is created once and kept across stopTrack and startTrack; stopping cancels
		// only the future.
		if (scheduledExecutorService == null) {
			synchronized(AppStateMonitor.class) {
				if (scheduledExecutorService == null) {
					scheduledExecutorService = Executors.newScheduledThreadPool(1);
				}
			}
		}
	}

	public interface OnAppStateChangedListener {
		void onAppForeground();
		void onAppBackground();
		void onAppHeartbeat();
	}

	private static class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	private class HeartbeatTask implements Runnable {
		private Context context;

		public HeartbeatTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// The listener is read on every tick, so after stopTrack clears it a tick that was
			// already scheduled does nothing.
			if (listener != null && Util.isAppForeground(context)) {
				LogUtil.i("appState", "app heartbeat");
				listener.onAppHeartbeat();
			}
		}
	}
}
