/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project.
 * FacebookAccount is not an SDK class: it is the stand-in's "who is signed in to Facebook on this
 * device". A login (Session.openForPublish) signs in this account, its id gives the access token,
 * and the "me" request answers with its fields. Photos posted to "me/photos" are kept in
 * POSTED_PHOTOS so a test or a run can see what was shared. Nothing goes over the network.
 *
 * Defaults come from the System properties fb.id, fb.email, fb.first_name and fb.last_name
 * (fb.email set to "" means an account without an e-mail). setCurrent(null) means nobody can sign
 * in: a login then fails with CLOSED_LOGIN_FAILED, as a cancelled login dialog would.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Bitmap;

public class FacebookAccount {

	public String id;
	public String name;
	public String firstName;
	public String lastName;
	public String username;
	/** null when the account shares no e-mail. */
	public String email;

	/** A photo posted through Request("me/photos", POST). */
	public static class Photo {
		public final String id;
		public final String accountId;
		/** the "message" parameter, or null when none was sent */
		public final String message;
		/** the "source" parameter */
		public final Bitmap bitmap;

		Photo(String id, String accountId, String message, Bitmap bitmap) {
			this.id = id;
			this.accountId = accountId;
			this.message = message;
			this.bitmap = bitmap;
		}
	}

	/** Every photo posted to "me/photos" since start (or since reset()), oldest first. */
	public static final List<Photo> POSTED_PHOTOS = Collections
			.synchronizedList(new ArrayList<Photo>());

	private static FacebookAccount current;
	private static boolean chosen;

	/**
	 * name is "first last"; username is "first.last" in lower case, without spaces.
	 */
	public FacebookAccount(String id, String firstName, String lastName,
			String email) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.name = (firstName + " " + lastName).trim();
		this.username = (firstName + "." + lastName).toLowerCase()
				.replaceAll("\\s+", "");
		this.email = (email == null || email.length() == 0) ? null : email;
	}

	/** The account read from the fb.* System properties, with plain defaults. */
	public static FacebookAccount fromSystemProperties() {
		return new FacebookAccount(System.getProperty("fb.id", "100000000000001"),
				System.getProperty("fb.first_name", "Test"),
				System.getProperty("fb.last_name", "User"),
				System.getProperty("fb.email", "test.user@example.com"));
	}

	/** The account a login signs in, or null when nobody can sign in. */
	public static synchronized FacebookAccount current() {
		if (!chosen) {
			current = fromSystemProperties();
			chosen = true;
		}
		return current;
	}

	/** Chooses who signs in from now on; null makes every login fail. */
	public static synchronized void setCurrent(FacebookAccount account) {
		current = account;
		chosen = true;
	}

	/** Back to the System-property account, and forgets the posted photos. */
	public static synchronized void reset() {
		chosen = false;
		current = null;
		POSTED_PHOTOS.clear();
	}

	/** The access token a login of this account gets. */
	public String accessToken() {
		return "fbtoken-" + id;
	}

	/** The Graph "me" object of this account. */
	JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put("id", id);
			o.put("name", name);
			o.put("first_name", firstName);
			o.put("last_name", lastName);
			o.put("username", username);
			if (email != null) {
				o.put("email", email);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
