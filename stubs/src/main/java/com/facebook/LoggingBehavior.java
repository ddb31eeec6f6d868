/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project. With INCLUDE_RAW_RESPONSES
 * on (Settings.addLoggingBehavior) every Request answer is written to the log.
 */
package com.facebook;

public enum LoggingBehavior {
	/**
	 * The SDK has more logging behaviors than this one.
	 */
	INCLUDE_RAW_RESPONSES
}
