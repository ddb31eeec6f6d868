package com.obverio.utils;

/**
 * Fetches a URL and returns the response body as text, or "" on any failure. Used for the
 * Graph friend list. Blocks, so call it from a background thread.
 */
public class ServiceHandler {

	public final static int GET = 1;
	public final static int POST = 2;

	public ServiceHandler() {
	}

	/**
	 * method is GET (1) or POST (2); anything else is sent as POST.
	 */
	public String makeServiceCall(String url, int method) {
		// No params are sent, so GET uses only the URL's own query and POST has no body.
		return JSONParser.makeHttpRequest(url, method == GET ? "GET" : "POST");
	}
}
