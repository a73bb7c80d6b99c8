package com.dorrevik.antiaddiction;

/**
 * Timer updates from the SDK; -1 means the timer stopped.
 */
public interface OnTickListener {
	void onTickOnline(int minutes);

	/**
	 * Seconds left of the restriction countdown, or -1 once it stopped.
	 */
	void onTickRestrictOnlineCountdown(long seconds);
}
