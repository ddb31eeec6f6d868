/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: ties an activity's
 * StatusCallback to the active Session while the activity is resumed (also when a new session
 * becomes the active one meanwhile). Left out: saving the session in the instance state (the
 * stand-in's active session lives as long as the process) and the SDK's dialog/native callbacks.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;
	private Session attached;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		if (activity == null) {
			throw new IllegalArgumentException("activity must not be null");
		}
		this.activity = activity;
		this.callback = callback;
	}

	/** Nothing is restored: the active session is process-wide. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		Session.watchActiveSession(this);
		// A CREATED_TOKEN_LOADED session stays unopened here; the SDK's helper opens it on resume.
		onActiveSessionChanged(Session.getActiveSession());
	}

	/** The active session is process-wide, so there is nothing to put in the Bundle. */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
		Session.unwatchActiveSession(this);
		detach();
	}

	public void onDestroy() {
		Session.unwatchActiveSession(this);
		detach();
	}

	synchronized void onActiveSessionChanged(Session session) {
		if (session == attached) {
			return;
		}
		detach();
		if (session != null && callback != null) {
			session.addCallback(callback);
			attached = session;
		}
	}

	private synchronized void detach() {
		if (attached != null && callback != null) {
			attached.removeCallback(callback);
		}
		attached = null;
	}

	@Override
	public String toString() {
		return "{UiLifecycleHelper for " + activity.getClass().getSimpleName() + "}";
	}
}
