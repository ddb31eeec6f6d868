/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: the Graph "me" user as the
 * app reads it (the SDK's GraphObject members asMap and getInnerJSONObject are folded in).
 */
package com.facebook.model;

import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's GraphUser also has setters.
 */
public interface GraphUser {
	String getId();

	String getName();

	String getFirstName();

	String getLastName();

	String getUsername();

	/** The user's fields by Graph name ("id", "name", "first_name", "last_name", "username", "email"). */
	Map<String, Object> asMap();

	JSONObject getInnerJSONObject();
}
