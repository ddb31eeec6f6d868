/*
 * Stand-in for the GCM client library (com.google.android.gcm, gcm.jar), written for this project.
 * Declared in the manifest for the c2dm REGISTRATION and RECEIVE actions; hands every intent to the
 * app's <package>.GCMIntentService through GCMBaseIntentService.deliver (see there). Left out: the
 * wake lock the library takes.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Fixed class name; the library lets a subclass choose another.
		GCMBaseIntentService.deliver(context, intent);
		if (isOrderedBroadcast()) {
			setResult(Activity.RESULT_OK, null, null);
		}
	}
}
