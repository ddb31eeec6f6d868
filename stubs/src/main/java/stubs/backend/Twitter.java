// This project's stand-in for Twitter's OAuth 1.0a sign-in and status update, written for this project.
// It answers what twitter4j 4.0.7 calls when its URLs point here (HOST + "twitter/..."):
// oauth/request_token, oauth/authorize, oauth/access_token, 1.1/statuses/update.json and
// 1.1/statuses/update_with_media.json. Signatures are not checked; tokens must be ones it issued.
// What was posted (text and media bytes) is kept for tests.
package stubs.backend;

import stubs.backend.BackendServer.Part;
import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static stubs.backend.BackendServer.Json.obj;

public final class Twitter {

	/** A status that was posted: its text, the account, and the attached media (or null). */
	public static final class Status {
		public final long id;
		public final String screenName, text, mediaName;
		public final byte[] media;
		public final Date createdAt = new Date();

		Status(long id, String screenName, String text, String mediaName, byte[] media) {
			this.id = id;
			this.screenName = screenName;
			this.text = text;
			this.mediaName = mediaName;
			this.media = media;
		}
	}

	private static final class Account {
		final long id;
		final String screenName;
		final Date createdAt = new Date();

		Account(long id, String screenName) {
			this.id = id;
			this.screenName = screenName;
		}
	}

	final List<Status> statuses = new ArrayList<>();
	private final Map<String, String> callbacks = new HashMap<>();      // request token -> callback URL
	private final Map<String, Account> verifiers = new HashMap<>();     // verifier -> account signed in
	private final Map<String, Account> accessTokens = new HashMap<>();  // access token -> account
	private long nextId = 1000;

	synchronized Res handle(String path, Req r) {
		Map<String, String> oauth = oauthParams(r);
		switch (path) {
			case "oauth/request_token": {
				String token = UUID.randomUUID().toString().replace("-", "");
				callbacks.put(token, oauth.getOrDefault("oauth_callback", "oob"));
				// The token secret here is built from the token itself, unlike Twitter, which
				// issues an unrelated random secret.
				return form("oauth_token=" + token + "&oauth_token_secret=" + token.substring(0, 16) + "s"
						+ "&oauth_callback_confirmed=true");
			}
			case "oauth/authorize":
			case "oauth/authenticate": {
				String token = r.get("oauth_token");
				String callback = callbacks.get(token);
				if (callback == null) {
					return Res.text(401, "text/plain", "Invalid request token.");
				}
				String verifier = UUID.randomUUID().toString().substring(0, 8);
				long id = nextId++;
				// Each authorize call creates a brand-new account named "user" plus an id, without
				// asking for any login, unlike Twitter, which signs in an existing user who must
				// approve the app.
				verifiers.put(token + ":" + verifier, new Account(id, "user" + id));
				if (callback.equals("oob")) {
					return Res.text(200, "text/html", "<html><body>PIN: <code>" + verifier + "</code></body></html>");
				}
				return Res.redirect(callback + (callback.contains("?") ? "&" : "?")
						+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
			}
			case "oauth/access_token": {
				Account a = verifiers.remove(oauth.get("oauth_token") + ":" + oauth.get("oauth_verifier"));
				if (a == null) {
					return Res.text(401, "text/plain", "Invalid request token or verifier.");
				}
				callbacks.remove(oauth.get("oauth_token"));
				String token = a.id + "-" + UUID.randomUUID().toString().replace("-", "");
				accessTokens.put(token, a);
				return form("oauth_token=" + token + "&oauth_token_secret=" + token.substring(token.length() - 16)
						+ "&user_id=" + a.id + "&screen_name=" + a.screenName);
			}
			case "1.1/statuses/update.json":
			case "1.1/statuses/update_with_media.json": {
				Account a = accessTokens.get(oauth.get("oauth_token"));
				if (a == null) {
					return Res.json(401, obj("errors", List.of(obj("code", 89, "message", "Invalid or expired token."))));
				}
				String text = r.get("status");
				if (text.isEmpty()) {
					return Res.json(403, obj("errors", List.of(obj("code", 170, "message", "Missing required parameter: status."))));
				}
				Part media = r.files.get("media[]") != null ? r.files.get("media[]") : r.files.get("media");
				Status s = new Status(nextId++, a.screenName, text, media == null ? null : media.filename,
						media == null ? null : media.bytes);
				statuses.add(s);
				return Res.json(200, statusJson(s, a));
			}
			default:
				return Res.json(404, obj("errors", List.of(obj("code", 34, "message", "Sorry, that page does not exist."))));
		}
	}

	private Map<String, Object> statusJson(Status s, Account a) {
		long count = statuses.stream().filter(x -> x.screenName.equals(a.screenName)).count();
		// Follower and friend counts are fixed at 0 and protected and verified at false, unlike
		// Twitter, which reports the account's real values.
		Map<String, Object> user = obj("id", a.id, "id_str", String.valueOf(a.id), "name", a.screenName,
				"screen_name", a.screenName, "created_at", date(a.createdAt), "statuses_count", count,
				"followers_count", 0, "friends_count", 0, "protected", false, "verified", false);
		return obj("id", s.id, "id_str", String.valueOf(s.id), "text", s.text, "created_at", date(s.createdAt),
				"source", "web", "truncated", false, "favorited", false, "retweeted", false,
				"favorite_count", 0, "retweet_count", 0, "user", user);
	}

	private static String date(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	private static Res form(String body) {
		return Res.text(200, "application/x-www-form-urlencoded", body);
	}

	/** The OAuth parameters, from the Authorization header (as twitter4j sends them) or the request. */
	private static Map<String, String> oauthParams(Req r) {
		Map<String, String> m = new HashMap<>();
		r.params.forEach((k, v) -> {
			if (k.startsWith("oauth_")) {
				m.put(k, v);
			}
		});
		String h = r.header("authorization");
		if (h.startsWith("OAuth ")) {
			for (String kv : h.substring(6).split(",")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					m.put(kv.substring(0, eq).trim(), BackendServer.urlDecode(kv.substring(eq + 1).trim().replace("\"", "")));
				}
			}
		}
		return m;
	}
}
