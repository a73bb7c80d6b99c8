/*
 * Gson-filled online-time verdict with no setters, read by the identity states when they decide on
 * login and time limits.
 */
package com.dorrevik.antiaddiction.data;

/**
 * Online-time verdict: verify 1 means the user may play on.
 */
public class OnlineTimeResultTO {
	/**
	 * Any value other than 1 makes UnderageState.doCheckLogin show the tip and fail the login with
	 * 201.
	 */
	private int verify;
	/**
	 * Shown unchanged in the underage tip dialog and passed on as the failure message.
	 */
	private String tip;
	private int identityStatus;
	private int remainOnLineTimeMinutes;
	private RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO;
	private int onLineTimeReportInterval;
	private int needReLogin;

	public int getVerify() {
		return verify;
	}

	public String getTip() {
		return tip;
	}

	public int getIdentityStatus() {
		return identityStatus;
	}

	public int getRemainOnLineTimeMinutes() {
		return remainOnLineTimeMinutes;
	}

	public RemainForbidOnLineTimeResultTO getRemainForbidOnLineTimeResultTO() {
		return remainForbidOnLineTimeResultTO;
	}

	public int getOnLineTimeReportInterval() {
		return onLineTimeReportInterval;
	}

	public int getNeedReLogin() {
		return needReLogin;
	}
}
