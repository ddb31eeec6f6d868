package com.obverio.utils;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request to the server and returns the response body as text, which callers parse
 * with new JSONObject(...). The params go as a UTF-8 form body on POST, or as the query string
 * when method is "GET". The HTTP status code is not checked: the body is returned as it is.
 * Connect and read time out after 30 s. Any failure (no connection, bad URL, no body) gives "", never null and never an exception.
 * It blocks, so call it from a background thread.
 */
public class JSONParser {

	private static final String TAG = "JSONParser";

	// Connect and read timeouts, so a dead server ends the call instead of hanging it
	private static final int TIMEOUT_MS = 30000;

	public static String makeHttpRequest(String url, String method) {
		return makeHttpRequest(url, method, null);
	}

	public static String makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		try {
			HttpUriRequest request;
			// Any method other than "GET", in any case and including null, is sent as POST.
			if ("GET".equalsIgnoreCase(method)) {
				if (params != null && !params.isEmpty()) {
					// Params extend an existing query; e.g. "a?x=1" with b=2 becomes "a?x=1&b=2".
					url += (url.contains("?") ? "&" : "?")
							+ URLEncodedUtils.format(params, "UTF-8");
				}
				request = new HttpGet(url);
			} else {
				HttpPost httpPost = new HttpPost(url);
				// Null params send a POST with no body.
				if (params != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}
				request = httpPost;
			}
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			try {
				HttpResponse httpResponse = httpClient.execute(request);
				// A reply with no entity also gives "", so callers can't tell it from a failure.
				if (httpResponse.getEntity() == null) {
					return "";
				}
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} finally {
				// Runs even when reading the body throws, so each call's connection is released.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// The logged URL includes any GET params appended above.
			Log.e(TAG, "request to " + url + " failed: " + e.toString());
			return "";
		}
	}
}
