package com.obverio;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock that turns the screen on when a push message arrives.
 */
public abstract class WakeLocker {

	// Upper bound, so a lock that is never released does not keep the device awake
	private static final long TIMEOUT_MS = 10000;

	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		// Releasing first keeps a second acquire from dropping the reference to a lock that is
		// still held.
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "obverio:WakeLock");
		wakeLock.acquire(TIMEOUT_MS);
	}

	public static void release() {
		// Once the timeout has passed the lock is no longer held, and releasing it then would
		// throw.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
