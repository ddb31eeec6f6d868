// This project's stand-in for Instagram's OAuth sign-in, written for this project:
// oauth/authorize redirects to redirect_uri with a code, oauth/access_token trades the code
// (form: client_id, client_secret, grant_type, redirect_uri, code) for a token and the user.
package stubs.backend;

import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static stubs.backend.BackendServer.Json.obj;

final class Instagram {

	private final Map<String, String[]> codes = new HashMap<>(); // code -> {redirect_uri, user id}
	private long nextId = 5000;

	synchronized Res handle(String path, Req r) {
		switch (path) {
			case "oauth/authorize": {
				String redirect = r.get("redirect_uri");
				if (redirect.isEmpty() || r.get("client_id").isEmpty()) {
					return error("Missing client_id or redirect_uri");
				}
				// Redirects at once with a fresh code, where Instagram first shows its own sign-in
				// and consent page.
				String code = UUID.randomUUID().toString().replace("-", "");
				codes.put(code, new String[] {redirect, String.valueOf(nextId++)});
				return Res.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
			}
			case "oauth/access_token": {
				String[] grant = codes.remove(r.get("code"));
				if (grant == null || !grant[0].equals(r.get("redirect_uri"))
						|| !"authorization_code".equals(r.get("grant_type"))) {
					return error("Matching code was not found or was already used.");
				}
				String id = grant[1];
				return Res.json(200, obj("access_token", id + "." + UUID.randomUUID().toString().replace("-", ""),
						"user", obj("id", id, "username", "user" + id, "full_name", "User " + id,
								"profile_picture", "", "bio", "", "website", "")));
			}
			default:
				return Res.json(404, obj("code", 404, "error_type", "NotFound", "error_message", "No such endpoint"));
		}
	}

	private static Res error(String message) {
		return Res.json(400, obj("code", 400, "error_type", "OAuthException", "error_message", message));
	}
}
