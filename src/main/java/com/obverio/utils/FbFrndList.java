package com.obverio.utils;

import java.util.ArrayList;

/**
 * Static and shared: the Facebook ids of the user's friends, collected at login and sent to the
 * server to find which of them use the app.
 */
public class FbFrndList {

	/**
	 * Shared by all callers and not cleared here. Adding ids without clearing first keeps the
	 * earlier ones as well.
	 */
	public static ArrayList<String> ListFbUserId = new ArrayList<String>();
}
