package com.obverio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.obverio.utils.SessionManager;

import org.json.JSONObject;

/**
 * Receives the push registration id and incoming push messages.
 * A message carries its JSON in the "message" extra. Its shape decides the screen that the
 * notification opens, which gets the same JSON as its "message" extra:
 * - user_id and access_token (a follow request): ActivityFollowRequests;
 * - feed_id (a like or comment on a post): ActivityFeedDetails;
 * - anything else, such as push_type "admin" with a message text: ActivityFeed.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String CHANNEL_ID = "obverio_push";

	/**
	 * Each notification gets its own id and request code, so a new one neither replaces an older
	 * one nor overwrites the extras of its PendingIntent (FLAG_UPDATE_CURRENT would). The counter
	 * is static, so it restarts at 1 in a new process.
	 */
	private static int notificationId = 0;

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * Stores the id in both session places that read it (the logins send getDeviceToken(), the
	 * rest uses getUserDeviceToken()) and, once a user has logged in, sends it to the server.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(CommonUtilities.TAG, "Device registered: regId = " + registrationId);
		SessionManager sessionManager = new SessionManager(context);
		sessionManager.createDeviceToken(registrationId);
		sessionManager.createUserDeviceToken(registrationId);
		String accessToken = sessionManager.getAccessToken();
		// ServerUtilities.register blocks on the network. This callback runs on
		// GCMBaseIntentService's worker thread, not the main thread.
		if (accessToken != null && !accessToken.equals("")) {
			ServerUtilities.register(context, registrationId, accessToken, "0");
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(CommonUtilities.TAG, "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		Log.i(CommonUtilities.TAG, "Received message: " + message);
		// An empty or absent message posts nothing and does not touch the unread count.
		if (message == null || message.equals("")) {
			return;
		}

		JSONObject json;
		try {
			json = new JSONObject(message);
		} catch (Exception e) {
			Log.e(CommonUtilities.TAG, "push message is not JSON: " + e.toString());
			return;
		}

		Class<?> target;
		String text = json.optString("message");
		boolean isAdmin = json.optString("push_type").equalsIgnoreCase("admin");
		// Order matters. A message with user_id, access_token and feed_id opens follow requests.
		// An admin message always opens ActivityFeed, even when it carries these keys.
		if (!isAdmin && json.has("user_id") && json.has("access_token")) {
			target = ActivityFollowRequests.class;
			if (text.equals("")) {
				text = json.optString("userfullname") + " wants to follow you";
			}
		} else if (!isAdmin && json.has("feed_id")) {
			target = ActivityFeedDetails.class;
		} else {
			target = ActivityFeed.class;
		}
		if (text.equals("")) {
			text = "You have a new notification";
		}

		// Everything but an admin broadcast is also in the notifications list, so it counts as unread
		if (!isAdmin) {
			SharedPreferences notiValuePref = context.getSharedPreferences("notiValue", 0);
			int count = 0;
			try {
				// A stored value that is not a number counts as 0, so the count restarts at 1.
				count = Integer.parseInt(notiValuePref.getString("notiValue", "0"));
			} catch (NumberFormatException e) {
			}
			notiValuePref.edit().putString("notiValue", String.valueOf(count + 1)).commit();
		}

		CommonUtilities.displayMessage(context, message);
		generateNotification(context, text, message, target);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(CommonUtilities.TAG, "Received error: " + errorId);
	}

	/**
	 * Posts a system notification whose tap opens target with the push JSON as "message".
	 */
	private static void generateNotification(Context context, String text, String message,
			Class<?> target) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, target);
		notificationIntent.putExtra(CommonUtilities.EXTRA_MESSAGE, message);
		if (target == ActivityFeedDetails.class) {
			// FeedAdapter needs a pager value; "0" is the plain feed list
			notificationIntent.putExtra("pagerVal", "0");
		}
		// CLEAR_TOP removes activities above an existing instance of the target. NEW_TASK lets the
		// intent start from outside an activity.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notificationId++;
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// From Android 12 a PendingIntent must declare its mutability. Immutable works here
		// because nothing fills in the intent later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent intent = PendingIntent.getActivity(context, notificationId,
				notificationIntent, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating the channel again for every message is harmless. An existing channel keeps
			// the user's settings and only its name is updated.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Auto-cancel removes the notification once it is tapped.
		builder.setSmallIcon(R.mipmap.appicon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		notificationManager.notify(notificationId, builder.build());
	}
}
