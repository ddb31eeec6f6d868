/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project.
 * A Session holds a state and an access token; one session is the process-wide active one.
 * - new Session(context) and Builder.build() load the token cached by an earlier open (state
 *   CREATED_TOKEN_LOADED), otherwise the state is CREATED.
 * - openForPublish(request) moves to OPENING and calls back at once; then, posted on the main Looper
 *   like a real asynchronous login, it signs in FacebookAccount.current(): OPENED with that account's
 *   token (cached in SharedPreferences) and a second call back, or CLOSED_LOGIN_FAILED with an
 *   exception when nobody can sign in (FacebookAccount.setCurrent(null)).
 * - open(token, callback) opens at once with a given token.
 * - closeAndClearTokenInformation() closes the session and forgets the cached token.
 * Callbacks given in an OpenRequest (and a resumed UiLifecycleHelper's) hear every later state
 * change too. Left out: login dialogs and the Facebook app, permission requests, token expiry and
 * refresh, serialisation. There is no login activity, so onActivityResult has nothing to finish.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class Session {

	/** SharedPreferences file and key of the token cache. */
	static final String TOKEN_CACHE_PREFS = "com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY";
	static final String TOKEN_CACHE_KEY = "com.facebook.TokenCachingStrategy.Token";

	private static final Object staticLock = new Object();
	private static Session activeSession;
	/** UiLifecycleHelpers that follow the active session while resumed. */
	private static final List<UiLifecycleHelper> activeSessionWatchers = new CopyOnWriteArrayList<UiLifecycleHelper>();

	private final Context context;
	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private volatile SessionState state;
	private volatile AccessToken token;
	private List<String> requestedPermissions = Collections.emptyList();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
		this.context = context != null && context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		String cached = readCachedToken();
		if (cached != null) {
			token = AccessToken.createFromExistingAccessToken(cached, null, null,
					AccessTokenSource.WEB_VIEW, null);
			state = SessionState.CREATED_TOKEN_LOADED;
		} else {
			state = SessionState.CREATED;
		}
	}

	public static Session getActiveSession() {
		synchronized (staticLock) {
			return activeSession;
		}
	}

	public static void setActiveSession(Session session) {
		synchronized (staticLock) {
			if (activeSession == session) {
				return;
			}
			// The previous session stays as it is; the SDK closes it when another becomes active.
			activeSession = session;
		}
		// Watchers hear of the change directly on this thread; the SDK sends local broadcasts
		// instead.
		for (UiLifecycleHelper helper : activeSessionWatchers) {
			helper.onActiveSessionChanged(session);
		}
	}

	static void watchActiveSession(UiLifecycleHelper helper) {
		if (!activeSessionWatchers.contains(helper)) {
			activeSessionWatchers.add(helper);
		}
	}

	static void unwatchActiveSession(UiLifecycleHelper helper) {
		activeSessionWatchers.remove(helper);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	/** The token while the session is opened (or a cached one before), otherwise null. */
	public String getAccessToken() {
		AccessToken t = token;
		return t == null ? null : t.getToken();
	}

	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Starts a login for the request's permissions. The first call back (OPENING) happens before
	 * this returns; the result comes later on the main thread.
	 */
	public void openForPublish(OpenRequest openRequest) {
		if (openRequest == null) {
			throw new IllegalArgumentException("openRequest must not be null");
		}
		synchronized (this) {
			if (state != SessionState.CREATED
					&& state != SessionState.CREATED_TOKEN_LOADED) {
				throw new UnsupportedOperationException(
						"Session: an attempt was made to open a session that has a pending request"
								+ " or is already opened or closed (state " + state + ").");
			}
			// Permissions are taken unchecked; the SDK rejects read permissions in a publish
			// request.
			requestedPermissions = openRequest.permissions;
			addCallback(openRequest.callback);
			state = SessionState.OPENING;
		}
		notifyCallbacks(SessionState.OPENING, null);
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				finishLogin();
			}
		});
	}

	private void finishLogin() {
		FacebookAccount account = FacebookAccount.current();
		SessionState newState;
		Exception exception = null;
		synchronized (this) {
			if (state != SessionState.OPENING) {
				return; // closed while the login was pending
			}
			if (account == null) {
				token = null;
				newState = SessionState.CLOSED_LOGIN_FAILED;
				exception = new Exception(
						"Log in attempt aborted: no Facebook account is signed in.");
			} else {
				token = AccessToken.createFromExistingAccessToken(
						account.accessToken(), null, null,
						AccessTokenSource.WEB_VIEW, requestedPermissions);
				writeCachedToken(token.getToken());
				newState = SessionState.OPENED;
			}
			state = newState;
		}
		notifyCallbacks(newState, exception);
	}

	/** Opens the session at once with the given token; callback may be null. */
	public void open(AccessToken accessToken, StatusCallback callback) {
		if (accessToken == null) {
			throw new IllegalArgumentException("accessToken must not be null");
		}
		synchronized (this) {
			if (state != SessionState.CREATED
					&& state != SessionState.CREATED_TOKEN_LOADED) {
				throw new UnsupportedOperationException(
						"Session: an attempt was made to open an already opened or closed session (state "
								+ state + ").");
			}
			addCallback(callback);
			token = accessToken;
			writeCachedToken(accessToken.getToken());
			state = SessionState.OPENED;
		}
		notifyCallbacks(SessionState.OPENED, null);
	}

	/**
	 * The stand-in's login shows no activity, so no result belongs to it: any call is accepted and
	 * false (not handled) is returned.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	/** Closes the session and forgets its token, also the cached one. */
	public void closeAndClearTokenInformation() {
		synchronized (this) {
			token = null;
			// Only the cached token goes; the SDK also clears the Facebook cookies.
			clearCachedToken();
			if (state.isClosed()) {
				return;
			}
			state = SessionState.CLOSED;
		}
		notifyCallbacks(SessionState.CLOSED, null);
	}

	/** Calls every callback on the main thread (directly when already on it). */
	private void notifyCallbacks(final SessionState newState,
			final Exception exception) {
		for (final StatusCallback callback : callbacks) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				callback.call(this, newState, exception);
			} else {
				mainHandler().post(new Runnable() {
					@Override
					public void run() {
						callback.call(Session.this, newState, exception);
					}
				});
			}
		}
	}

	static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}

	private SharedPreferences prefs() {
		return context == null ? null : context.getSharedPreferences(
				TOKEN_CACHE_PREFS, Context.MODE_PRIVATE);
	}

	private String readCachedToken() {
		SharedPreferences p = prefs();
		return p == null ? null : p.getString(TOKEN_CACHE_KEY, null);
	}

	private void writeCachedToken(String value) {
		SharedPreferences p = prefs();
		if (p != null) {
			p.edit().putString(TOKEN_CACHE_KEY, value).commit();
		}
	}

	private void clearCachedToken() {
		SharedPreferences p = prefs();
		if (p != null) {
			p.edit().remove(TOKEN_CACHE_KEY).commit();
		}
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", token:" + token + "}";
	}

	/** What a login asks for, and who hears about it. */
	public static final class OpenRequest {
		private List<String> permissions = Collections.emptyList();
		private StatusCallback callback;
		private int requestCode = 0xface;
		private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;

		/**
		 * The activity is ignored here; the SDK starts its login from it.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions == null ? Collections
					.<String> emptyList() : new ArrayList<String>(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
			return this;
		}

		@Override
		public String toString() {
			return "{OpenRequest permissions:" + permissions + " requestCode:"
					+ requestCode + " loginBehavior:" + loginBehavior + "}";
		}
	}

	public static final class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}
}
