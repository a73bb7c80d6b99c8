package com.dorrevik.antiaddiction.data;

/**
 * Reply of api/collection/preCharge: verify 1 allows the pay.
 */
public class PreChargeTO {
	private int verify;
	/**
	 * Shown to an underage user when the pay is refused. The callback then gets code 301.
	 */
	private String tip;
	private int identityStatus;

	public int getVerify() {
		return verify;
	}

	public String getTip() {
		return tip;
	}

	public int getIdentityStatus() {
		return identityStatus;
	}
}
