/*
 * Stand-in for the GCM client library (com.google.android.gcm, gcm.jar), written for this project.
 * There is no Google push service here, so registration happens on the device:
 * - register(context, senderIds) makes a new registration id (random, "APA91b..." like real ones),
 *   stores it in SharedPreferences and hands it to the app's <package>.GCMIntentService the way the
 *   library's REGISTRATION broadcast would (posted on the main Looper, so it arrives after the
 *   caller's current work): GCMBaseIntentService.deliver() creates that service,
 *   attaches it to the application context and runs its onHandleIntent-path on the service's
 *   worker thread, which stores the id and calls onRegistered(context, regId). (A service started
 *   with startService would not run under Robolectric, hence the direct handoff.)
 * - getRegistrationId() is "" until registered, never null.
 * - unregister() forgets the id and calls onUnregistered the same way.
 * - isRegisteredOnServer/setRegisteredOnServer keep the app's "sent to my server" flag.
 * - checkDevice/checkManifest check nothing (there is no Google Services Framework to look for).
 * Left out: retries with back-off, app-version and expiry checks, the retry receiver.
 */
package com.google.android.gcm;

import java.security.SecureRandom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

public final class GCMRegistrar {

	static final String TAG = "GCMRegistrar";
	static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private static final SecureRandom random = new SecureRandom();

	private GCMRegistrar() {
	}

	/** Would throw on a device without Google services; every device qualifies here. */
	public static void checkDevice(Context context) {
	}

	/** Would check the GCM permissions and receiver in the manifest; nothing is checked here. */
	public static void checkManifest(Context context) {
	}

	/** Registers this app; the id reaches GCMIntentService.onRegistered on its worker thread. */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		byte[] bytes = new byte[96];
		random.nextBytes(bytes);
		String regId = "APA91b"
				+ Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING
						| Base64.NO_WRAP);
		// Stored before onRegistered runs, so getRegistrationId already gives the new id; in the
		// library it stays "" until the REGISTRATION intent is handled.
		setRegistrationId(context, regId);
		final Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		// The library's REGISTRATION broadcast reaches the app later, on the main thread, never
		// while the caller is still storing its own state: hand over the same way.
		final Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GCMBaseIntentService.deliver(appContext, intent);
			}
		});
	}

	/** Forgets the registration; GCMIntentService.onUnregistered hears of it. */
	public static void unregister(Context context) {
		String old = getRegistrationId(context);
		// Cleared at once; the library clears the id only when the unregistered callback arrives.
		setRegistrationId(context, "");
		setRegisteredOnServer(context, false);
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, old);
		GCMBaseIntentService.deliver(context, intent);
	}

	/** The registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId == null ? "" : regId)
				.commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/** Releases what register() held for this activity: nothing is held here. */
	public static void onDestroy(Context context) {
		Log.v(TAG, "onDestroy");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
