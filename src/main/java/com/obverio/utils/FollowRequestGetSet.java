/*
 * Stores five String fields of the requesting user with no checks. Each getter returns exactly
 * what its setter was given, or null when it was never set.
 */
package com.obverio.utils;

/**
 * One pending follow request: the user who sent it.
 */
public class FollowRequestGetSet {

	private String userId;
	private String userName;
	private String userFirstName;
	private String userPic;
	/**
	 * userAccessToken is kept as plain text in memory and goes wherever this object is passed;
	 * nothing here clears it.
	 */
	private String userAccessToken;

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

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getUserAccessToken() {
		return userAccessToken;
	}

	public void setUserAccessToken(String userAccessToken) {
		this.userAccessToken = userAccessToken;
	}
}
