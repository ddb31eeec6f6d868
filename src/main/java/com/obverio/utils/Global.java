package com.obverio.utils;

/**
 * Addresses of every server the app talks to. All of them hang off HOST, which is read from the
 * system property "obverio.host" and defaults to a server on this machine. Each URL ends with
 * "/" because callers append a bare endpoint name (SERVER_URL + "login").
 */
public class Global {

	/**
	 * Read once when the class loads, and the URLs below are built from it then, so changing HOST
	 * afterwards leaves them unchanged.
	 */
	public static String HOST = System.getProperty("obverio.host", "http://localhost:8080/");

	// The app's own backend
	public static String SERVER_URL = HOST + "api/";

	// Places search and autocomplete
	public static String PLACES_URL = HOST + "maps/api/place/";

	// Facebook Graph (friend list)
	public static String GRAPH_URL = HOST + "graph/";

	public static String TWITTER_URL = HOST + "twitter/";

	public static String INSTAGRAM_URL = HOST + "instagram/";
}
