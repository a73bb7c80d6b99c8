package com.dorrevik.antiaddiction.data;

/**
 * Seconds left before play is forbidden; localTimestamp is stamped on the device.
 */
public class RemainForbidOnLineTimeResultTO {
	private long seconds;
	/**
	 * Shown by UnderageState.forbidOnline in the exit dialog, which ends the login with code 203.
	 */
	private String tip;
	private long localTimestamp;

	public long getSeconds() {
		return seconds;
	}

	public String getTip() {
		return tip;
	}

	public long getLocalTimestamp() {
		return localTimestamp;
	}

	public void setLocalTimestamp(long localTimestamp) {
		this.localTimestamp = localTimestamp;
	}
}
