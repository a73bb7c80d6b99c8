/*
 * Read-only business switches that Gson fills from a reply body; with no setters, values come only
 * from parsing. Each int switch stays as the server sent it, and is 0 when its key is absent.
 * UnderageState ignores these switches when deciding whether to time play.
 */
package com.dorrevik.antiaddiction.data;

/**
 * Switches of the business, set on the server.
 */
public class BusinessConfigTO {
	private int realNameStatus;
	private int touristLimitHandle;
	private String touristLimitTip;
	private int enableTouristOnlineTip;
	private int enableGlobalTouristCharge;
	private int enableGlobalTouristOnline;
	private int enableUserActionReport;

	public int getRealNameStatus() {
		return realNameStatus;
	}

	public int getTouristLimitHandle() {
		return touristLimitHandle;
	}

	public String getTouristLimitTip() {
		return touristLimitTip;
	}

	public int getEnableTouristOnlineTip() {
		return enableTouristOnlineTip;
	}

	public int getEnableGlobalTouristCharge() {
		return enableGlobalTouristCharge;
	}

	public int getEnableGlobalTouristOnline() {
		return enableGlobalTouristOnline;
	}

	public int getEnableUserActionReport() {
		return enableUserActionReport;
	}
}
