/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: a token string with its
 * expiry, last refresh, source and permissions. Session.open(AccessToken, callback) opens a session
 * with it. Tokens don't expire in the stand-in; a missing expiry is taken as 60 days from now.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AccessToken {

	private static final long DEFAULT_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private final String token;
	private final Date expires;
	private final Date lastRefresh;
	private final AccessTokenSource source;
	private final List<String> permissions;

	private AccessToken(String token, Date expires, Date lastRefresh,
			AccessTokenSource source, List<String> permissions) {
		this.token = token;
		this.expires = expires;
		this.lastRefresh = lastRefresh;
		this.source = source;
		this.permissions = permissions;
	}

	public static AccessToken createFromExistingAccessToken(String accessToken,
			Date expirationTime, Date lastRefreshTime,
			AccessTokenSource accessTokenSource, List<String> permissions) {
		if (accessToken == null) {
			throw new IllegalArgumentException("accessToken must not be null");
		}
		Date now = new Date();
		return new AccessToken(accessToken,
				expirationTime != null ? expirationTime : new Date(now.getTime()
						+ DEFAULT_LIFETIME_MS),
				lastRefreshTime != null ? lastRefreshTime : now,
				accessTokenSource != null ? accessTokenSource
						: AccessTokenSource.NONE,
				permissions != null ? Collections
						.unmodifiableList(new ArrayList<String>(permissions))
						: Collections.<String> emptyList());
	}

	String getToken() {
		return token;
	}

	List<String> getPermissions() {
		return permissions;
	}

	@Override
	public String toString() {
		return "{AccessToken token:" + token + " expires:" + expires
				+ " lastRefresh:" + lastRefresh + " source:" + source
				+ " permissions:" + permissions + "}";
	}
}
