package com.obverio;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers this device's push registration id with the app's server.
 */
public final class ServerUtilities {

	/**
	 * Posts the registration id with the user's access token to "registerdevice". newUserFlag is
	 * the login's "newuser" value ("0" or "1"). On status "true" the device is marked as
	 * registered on the server. Returns the response body, "" when the request failed. Runs the
	 * request on the calling thread, so call it in the background.
	 */
	static String register(final Context context, final String regId,
			final String accessToken, final String newUserFlag) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("android_device_token", regId));
		params.add(new BasicNameValuePair("newuser", newUserFlag));

		// A failed request gives "". The JSONObject constructor then throws, the error is logged,
		// and the device is not marked as registered.
		String response = JSONParser.makeHttpRequest(Global.SERVER_URL + "registerdevice",
				"POST", params);
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A missing status throws and is logged. Any value other than "true" leaves the
			// registered-on-server flag as it was.
			if (jsonObject.getString("status").equalsIgnoreCase("true")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (Exception e) {
			Log.e(CommonUtilities.TAG, "registerdevice failed: " + e.toString());
		}
		// The body is returned whatever its status, so callers must check it themselves.
		return response;
	}
}
