/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project. The stand-in has no login
 * dialog or Facebook app to switch to, so the behavior is only kept on the OpenRequest.
 */
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * Unlike the SDK, there is no SSO_ONLY.
	 */
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
