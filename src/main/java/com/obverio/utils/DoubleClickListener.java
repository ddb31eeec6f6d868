package com.obverio.utils;

import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener that tells single taps from double taps. Every first tap calls onSingleClick at
 * once; a second tap within DOUBLE_CLICK_TIME_DELTA of it calls onDoubleClick as well, so a caller
 * that wants a pure single tap delays its action by more than that window and cancels it in
 * onDoubleClick. A third quick tap counts as a new first tap.
 */
public abstract class DoubleClickListener implements OnClickListener {

	// Must stay below the delay that callers wait before acting on a single tap
	private static final long DOUBLE_CLICK_TIME_DELTA = 300;

	/**
	 * 0 means no first tap is waiting. It is reset after a double tap, so a third quick tap starts
	 * a new pair.
	 */
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		// uptimeMillis is monotonic, so changes to the wall clock cannot fake or hide a double
		// tap.
		long clickTime = SystemClock.uptimeMillis();
		// Taps at 1000 and 1250 ms give 250 < 300, a double tap. Taps at 1000 and 1300 ms count as
		// two single taps.
		if (lastClickTime != 0 && clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
			lastClickTime = 0;
			onDoubleClick(v);
		} else {
			lastClickTime = clickTime;
			onSingleClick(v);
		}
	}

	public abstract void onSingleClick(View v);

	public abstract void onDoubleClick(View v);
}
