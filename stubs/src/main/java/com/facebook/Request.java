/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: Graph requests answered by
 * the stand-in itself, for the signed-in FacebookAccount (no network). Callbacks run on the main
 * thread after the call returns, as with the SDK's asynchronous requests.
 * - "me" GET (executeMeRequestAsync): the account's id, name, first_name, last_name, username, email.
 * - "me/photos" POST: keeps the "source" Bitmap and the optional "message" in
 *   FacebookAccount.POSTED_PHOTOS and answers the new photo's id.
 * - "me/friends" GET: an empty friend list.
 * Anything else, or a session that isn't opened, gets an error Response. Left out: every other
 * Graph path, batches, paging, caching.
 */
package com.facebook;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.facebook.model.GraphUser;

public class Request {

	private static final String TAG = "Request";
	private static final AtomicLong nextPhotoId = new AtomicLong(1000);

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	/** Runs the request; its callback is called later on the main thread. */
	public void executeAsync() {
		// The SDK runs the request on a background task. Here the answer itself is built on the
		// main thread.
		Session.mainHandler().post(new Runnable() {
			@Override
			public void run() {
				Response response = execute();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	/** Fetches the signed-in user; the callback gets null and an error when the session isn't opened. */
	public static void executeMeRequestAsync(Session session,
			final GraphUserCallback callback) {
		new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					JSONObject me = response.getGraphObjectJSON();
					callback.onCompleted(me == null ? null : new JsonGraphUser(me),
							response);
				}
			}
		}).executeAsync();
	}

	Response execute() {
		Response response = answer();
		if (Settings.isLoggingBehaviorEnabled(LoggingBehavior.INCLUDE_RAW_RESPONSES)) {
			Log.d(TAG, httpMethod + " " + graphPath + " -> " + response);
		}
		return response;
	}

	private Response answer() {
		String path = graphPath == null ? "" : graphPath.trim();
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		FacebookAccount account = FacebookAccount.current();
		String token = session == null ? null : session.getAccessToken();
		// The SDK leaves token checks to the server. Here only the current account's own token
		// passes.
		if (session == null || !session.isOpened() || account == null
				|| !account.accessToken().equals(token)) {
			return new Response(null,
					"(#2500) An active access token must be used to query information about the current user.");
		}
		try {
			if (path.equals("me") && httpMethod == HttpMethod.GET) {
				return new Response(account.toJSON(), null);
			}
			if (path.equals("me/friends") && httpMethod == HttpMethod.GET) {
				return new Response(new JSONObject().put("data", new JSONArray()),
						null);
			}
			if (path.equals("me/photos") && httpMethod == HttpMethod.POST) {
				Parcelable source = parameters.getParcelable("source");
				if (!(source instanceof Bitmap)) {
					return new Response(null, "(#324) Requires upload file");
				}
				String id = String.valueOf(nextPhotoId.incrementAndGet());
				FacebookAccount.POSTED_PHOTOS.add(new FacebookAccount.Photo(id,
						account.id, parameters.getString("message"), (Bitmap) source));
				return new Response(new JSONObject().put("id", id).put("post_id",
						account.id + "_" + id), null);
			}
		} catch (JSONException e) {
			return new Response(null, e.toString());
		}
		return new Response(null, "(#803) Unknown path components: /" + path
				+ " (" + httpMethod + ")");
	}

	@Override
	public String toString() {
		return "{Request: " + httpMethod + " " + graphPath + " parameters:"
				+ parameters.keySet() + "}";
	}

	/** A GraphUser read from a Graph JSON object. */
	private static final class JsonGraphUser implements GraphUser {
		private final JSONObject json;

		JsonGraphUser(JSONObject json) {
			this.json = json;
		}

		public String getId() {
			return json.optString("id", null);
		}

		public String getName() {
			return json.optString("name", null);
		}

		public String getFirstName() {
			return json.optString("first_name", null);
		}

		public String getLastName() {
			return json.optString("last_name", null);
		}

		public String getUsername() {
			return json.optString("username", null);
		}

		public Map<String, Object> asMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.opt(key));
			}
			return map;
		}

		public JSONObject getInnerJSONObject() {
			return json;
		}

		@Override
		public String toString() {
			return "GraphUser" + json;
		}
	}
}
