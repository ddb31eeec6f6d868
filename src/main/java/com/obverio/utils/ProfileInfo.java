/*
 * Keeps the profile as ten strings and one byte array, set and read through plain getters and
 * setters. Nothing is checked, parsed or converted on the way in or out, so any field that was
 * never set reads back as null.
 */
package com.obverio.utils;

/**
 * The cached profile of the logged-in user: one row of DBHelper's table, picture included.
 */
public class ProfileInfo {

	private String id;
	private String firstName;
	private String userEmail;
	private String phone;
	private String userBio;
	private String profileType;
	private String locationText;
	/**
	 * Feeds, followers and followings are held as text, not numbers, so a caller doing any
	 * arithmetic or comparison on them has to parse them first.
	 */
	private String feeds;
	private String followers;
	private String followings;
	private byte[] image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserBio() {
		return userBio;
	}

	public void setUserBio(String userBio) {
		this.userBio = userBio;
	}

	public String getProfileType() {
		return profileType;
	}

	public void setProfileType(String profileType) {
		this.profileType = profileType;
	}

	public String getLocationText() {
		return locationText;
	}

	public void setLocationText(String locationText) {
		this.locationText = locationText;
	}

	public String getFeeds() {
		return feeds;
	}

	public void setFeeds(String feeds) {
		this.feeds = feeds;
	}

	public String getFollowers() {
		return followers;
	}

	public void setFollowers(String followers) {
		this.followers = followers;
	}

	public String getFollowings() {
		return followings;
	}

	public void setFollowings(String followings) {
		this.followings = followings;
	}

	/**
	 * The profile picture as encoded image bytes (JPEG/PNG), or null when none was saved.
	 */
	public byte[] getImage() {
		return image;
	}

	/**
	 * Stores the array it is given, not a copy, so later writes by the caller change this
	 * profile's picture, and getImage hands out that same array.
	 */
	public void setImage(byte[] image) {
		this.image = image;
	}
}
