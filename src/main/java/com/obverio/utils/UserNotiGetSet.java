/*
 * Holds one row as ten plain string fields with getters and setters. Nothing is parsed or checked,
 * and a field that was never set reads back as null rather than an empty string.
 */
package com.obverio.utils;

/**
 * One notification, or one user in a feed's likes list. The notification fields (type, sender,
 * time, feed) stay empty for a like.
 */
public class UserNotiGetSet {

	private String userId;
	private String userName;
	private String userEmailName;
	private String userBio;
	/**
	 * The user image is kept as a string, not as picture data, so whatever loads the picture works
	 * from this text.
	 */
	private String userImage;
	private String senderId;
	private String notificationType;
	/**
	 * The time is kept exactly as the text given, unparsed, so any sorting or formatting by time
	 * needs the caller to parse it first.
	 */
	private String notificationTime;
	private String feedId;
	/**
	 * Like userImage, this is a string reference to the picture, not the image bytes.
	 */
	private String feedImage;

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

	public String getUserEmailName() {
		return userEmailName;
	}

	public void setUserEmailName(String userEmailName) {
		this.userEmailName = userEmailName;
	}

	public String getUserBio() {
		return userBio;
	}

	public void setUserBio(String userBio) {
		this.userBio = userBio;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public String getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(String notificationTime) {
		this.notificationTime = notificationTime;
	}

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getFeedImage() {
		return feedImage;
	}

	public void setFeedImage(String feedImage) {
		this.feedImage = feedImage;
	}
}
