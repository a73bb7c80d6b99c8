/*
 * Mutable holder of a user's real-name data, with plain getters and setters and no checks on any
 * value. RealNameFragment fills only the name and certificate number before building the
 * submit-real-name request, so the other fields stay null on that path.
 */
package com.dorrevik.antiaddiction;

/**
 * Real-name data of a user, filled by the caller of init / cpCommitRealName or by the SDK's
 * real-name form.
 */
public class RealNameInfo {
	private String realName;
	private String certificateNo;
	private String certificateType;
	private String verifyStatus;
	private String birthday;
	/**
	 * Kept as text like every other field; nothing here parses it or checks its range, so a caller
	 * that needs a number or a flag must convert it.
	 */
	private String age;
	private String isAdult;
	private String govPi;

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
	}

	public String getCertificateType() {
		return certificateType;
	}

	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}

	public String getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(String verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIsAdult() {
		return isAdult;
	}

	public void setIsAdult(String isAdult) {
		this.isAdult = isAdult;
	}

	public String getGovPi() {
		return govPi;
	}

	public void setGovPi(String govPi) {
		this.govPi = govPi;
	}
}
