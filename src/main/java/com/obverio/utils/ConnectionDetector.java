package com.obverio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	/**
	 * True when the active network is connected or connecting.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can give null when the service is unavailable, and that counts as no
		// connection.
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A null active network means offline. A network that is only connecting still counts as
		// true, so a request may still fail.
		return info != null && info.isConnectedOrConnecting();
	}
}
