/*
 * Carries one suggested user as five plain strings set by the caller. No field is checked, and
 * each reads null until it is set.
 */
package com.obverio.utils;

/**
 * One friend suggestion. UserType is "1" when the user is already followed, "2" when not.
 */
public class ShowFrndGetSet {

	private String userId;
	private String userName;
	private String userFullName;
	private String userImage;
	/**
	 * Held as text, so test it with equals against "1" or "2" rather than as a number.
	 */
	private String userType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
