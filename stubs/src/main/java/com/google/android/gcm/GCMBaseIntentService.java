/*
 * Stand-in for the GCM client library (com.google.android.gcm, gcm.jar), written for this project.
 * The app's <package>.GCMIntentService extends this. An intent with action
 * com.google.android.c2dm.intent.REGISTRATION (extras registration_id / unregistered / error) or
 * com.google.android.c2dm.intent.RECEIVE (the push payload as extras; message_type
 * "deleted_messages" with total_deleted) is turned into onRegistered / onUnregistered / onError /
 * onRecoverableError, or onMessage / onDeletedMessages, on a worker thread.
 * Intents get here either as a started service (onHandleIntent, when something runs the service
 * for real) or through deliver(): GCMRegistrar.register and GCMBroadcastReceiver create the app's
 * GCMIntentService, attach it to the application context and run the intent on one shared worker
 * thread, one at a time like an IntentService (so it works under Robolectric too, where
 * startService runs nothing). Tests can wait for that thread with waitForIdle(timeoutMs).
 * Left out: wake locks, retries with back-off.
 */
package com.google.android.gcm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String TAG = "GCMBaseIntentService";
	private static ExecutorService worker;

	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds != null && senderIds.length > 0 ? senderIds[0] : ""));
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** Called for SERVICE_NOT_AVAILABLE; the stand-in doesn't retry, whatever is returned. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/** Called when the server dropped messages it couldn't deliver. */
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		handle(this, intent);
	}

	private void handle(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			if (VALUE_DELETED_MESSAGES.equals(intent
					.getStringExtra(EXTRA_SPECIAL_MESSAGE))) {
				int total = 0;
				try {
					total = Integer.parseInt(intent.getStringExtra(EXTRA_TOTAL_DELETED));
				} catch (NumberFormatException e) {
					Log.w(TAG, "bad total_deleted", e);
				}
				onDeletedMessages(context, total);
			} else {
				onMessage(context, intent);
			}
		} else {
			Log.w(TAG, "Unknown intent: " + intent);
		}
	}

	/** The app's GCMIntentService class name: <package>.GCMIntentService. */
	static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	/**
	 * Runs the intent in a new instance of the app's GCMIntentService on the shared worker thread.
	 */
	static void deliver(Context context, final Intent intent) {
		final Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		final String className = serviceClassName(appContext);
		executor().execute(new Runnable() {
			@Override
			public void run() {
				GCMBaseIntentService service;
				try {
					service = (GCMBaseIntentService) Class.forName(className, true,
							appContext.getClassLoader()).getDeclaredConstructor()
							.newInstance();
				} catch (Exception e) {
					Log.e(TAG, "Can't create " + className, e);
					return;
				}
				// onCreate is never called on this instance, unlike a service Android starts; only
				// the base context is attached.
				service.attachBaseContext(appContext);
				try {
					service.handle(appContext, intent);
				} catch (RuntimeException e) {
					Log.e(TAG, className + " failed on " + intent, e);
				}
			}
		});
	}

	/**
	 * For tests: waits until every intent handed over so far (by register, unregister or the
	 * receiver) has been handled. Returns false on timeout.
	 */
	public static boolean waitForIdle(long timeoutMs) {
		try {
			executor().submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get(timeoutMs, TimeUnit.MILLISECONDS);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static synchronized ExecutorService executor() {
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "GCMIntentService");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return worker;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(senders " + java.util.Arrays.toString(senderIds) + ")";
	}
}
