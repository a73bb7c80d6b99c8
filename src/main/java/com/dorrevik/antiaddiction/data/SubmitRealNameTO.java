/*
 * Reply data of the real-name form. RealNameFragment passes it to its callback only with status
 * 200; every other status gives null.
 */
package com.dorrevik.antiaddiction.data;

/**
 * Reply of api/submitReal: the new identity and its online-time verdict.
 */
public class SubmitRealNameTO {
	private int identityStatus;
	private int verify;
	private String tip;
	private RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO;

	public int getIdentityStatus() {
		return identityStatus;
	}

	public int getVerify() {
		return verify;
	}

	public String getTip() {
		return tip;
	}

	public RemainForbidOnLineTimeResultTO getRemainForbidOnLineTimeResultTO() {
		return remainForbidOnLineTimeResultTO;
	}
}
