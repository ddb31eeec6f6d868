/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: the process-wide logging
 * switches. Only INCLUDE_RAW_RESPONSES exists; Request logs its answers while it is on.
 */
package com.facebook;

import java.util.EnumSet;

public final class Settings {

	private static final EnumSet<LoggingBehavior> loggingBehaviors = EnumSet
			.noneOf(LoggingBehavior.class);

	private Settings() {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		synchronized (loggingBehaviors) {
			loggingBehaviors.add(behavior);
		}
	}

	static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
		synchronized (loggingBehaviors) {
			return loggingBehaviors.contains(behavior);
		}
	}
}
