/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: where an AccessToken came
 * from. NONE when the caller gives none; WEB_VIEW for a token from the stand-in's own login.
 */
package com.facebook;

public enum AccessTokenSource {
	/**
	 * The SDK's enum has more sources than these two.
	 */
	NONE, WEB_VIEW
}
