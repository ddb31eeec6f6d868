/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: the answer to a Request,
 * either a Graph object (JSON) or an error message.
 */
package com.facebook;

import org.json.JSONObject;

public class Response {

	private final JSONObject graphObject;
	private final String error;

	Response(JSONObject graphObject, String error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	JSONObject getGraphObjectJSON() {
		return graphObject;
	}

	String getErrorMessage() {
		return error;
	}

	@Override
	public String toString() {
		// Fixed 200 or 400 here; the SDK prints the real HTTP status.
		return "{Response: responseCode: " + (error == null ? 200 : 400)
				+ ", graphObject: " + graphObject + ", error: " + error + "}";
	}
}
