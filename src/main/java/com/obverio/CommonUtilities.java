package com.obverio;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants for push messages and the broadcast that asks the UI to show one.
 */
public final class CommonUtilities {

	// Google project id
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "DashBoard GCM";

	/**
	 * Receivers must register for this exact action and read the text from EXTRA_MESSAGE.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.obverio.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
