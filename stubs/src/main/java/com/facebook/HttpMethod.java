/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: the method of a Graph Request.
 */
package com.facebook;

public enum HttpMethod {
	/**
	 * The SDK also has DELETE.
	 */
	GET, POST
}
