/*
 * Init reply payload filled by Gson. Only identityStatus has a setter, so it alone can be changed
 * after parsing.
 */
package com.dorrevik.antiaddiction.data;

/**
 * Reply of api/init: the user's identity (0 tourist, 1 underage, 2 adult) and settings.
 */
public class InitTO {
	private int identityStatus;
	/**
	 * May be null; UnderageState.doCheckLogin then lets the login succeed.
	 */
	private OnlineTimeResultTO onlineTimeResult;
	private BusinessConfigTO businessConfig;
	private int onLineTimeReportInterval;

	public int getIdentityStatus() {
		return identityStatus;
	}

	public void setIdentityStatus(int identityStatus) {
		this.identityStatus = identityStatus;
	}

	public OnlineTimeResultTO getOnlineTimeResult() {
		return onlineTimeResult;
	}

	public BusinessConfigTO getBusinessConfig() {
		return businessConfig;
	}

	public int getOnLineTimeReportInterval() {
		return onLineTimeReportInterval;
	}
}
