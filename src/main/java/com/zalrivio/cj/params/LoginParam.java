/*
 * Holds the four strings of a login request. Each field starts null and has a plain getter and
 * setter, so a caller sets only what it has; serverLogin in the tests sets just the two ids.
 * citizenId is a String here, though Member reads it as an int.
 */
package com.zalrivio.cj.params;

/**
 * What CJWebService.login sends: the member's ids and the tokens that reach the device.
 */
public class LoginParam {
	private String memberId;
	private String citizenId;
	private String pushToken;
	private String deviceToken;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getCitizenId() {
		return citizenId;
	}

	public void setCitizenId(String citizenId) {
		this.citizenId = citizenId;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
