/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: the states of a Session.
 */
package com.facebook;

public enum SessionState {
	/**
	 * No OPENED_TOKEN_UPDATED, which the SDK also counts as opened.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
