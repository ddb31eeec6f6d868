/*
 * Mutable bean that holds one comment's author fields, its text and time, and a list of string
 * maps. Every field starts null, and each setter stores the reference it is given as is. So the
 * getters return the same list object a caller passed in, and changes made through that list show
 * in this object.
 */
package com.obverio.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One comment with its author, or one user in a mention (@name) suggestion list. UserArray holds
 * the users tagged in the comment.
 */
public class CommentGtrStr {

	private String userId;
	private String userName;
	private String userFirstName;
	private String userLastName;
	private String userImage;
	private String userComments;
	private String cmntTime;
	/**
	 * This class never reads or checks the map keys, so the code that fills the list chooses them.
	 * The list stays null until setUserArray is called.
	 */
	private ArrayList<HashMap<String, String>> userArray;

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

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getUserComments() {
		return userComments;
	}

	public void setUserComments(String userComments) {
		this.userComments = userComments;
	}

	public String getCmntTime() {
		return cmntTime;
	}

	public void setCmntTime(String cmntTime) {
		this.cmntTime = cmntTime;
	}

	public ArrayList<HashMap<String, String>> getUserArray() {
		return userArray;
	}

	public void setUserArray(ArrayList<HashMap<String, String>> userArray) {
		this.userArray = userArray;
	}
}
