package com.obverio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads the device position once, when it is built. latitude and longitude hold the newest
 * last-known fix of the enabled providers (network and GPS), so they can be read right after
 * the constructor. When a provider is enabled but has no fix yet, one single update is asked
 * for, which refreshes this object and the providers' last-known fix for later trackers.
 * canGetLocation() is true only when a fix was found; otherwise both values stay 0.
 */
public class GPSTracker implements LocationListener {

	private static final String TAG = "GPSTracker";

	private final Context mContext;

	private boolean canGetLocation = false;

	/**
	 * Both stay 0 until a fix arrives. 0,0 is also a real position, so check canGetLocation()
	 * rather than the values.
	 */
	public double latitude;
	public double longitude;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	private void getLocation() {
		try {
			LocationManager locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			// Without a location service, this returns with canGetLocation false and both values
			// 0.
			if (locationManager == null) {
				return;
			}
			String enabledProvider = null;
			Location best = null;
			// Network is tried first, so when both are on it becomes enabledProvider and receives
			// the single update request.
			String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
			for (String provider : providers) {
				// The try is per provider, so a failure on one, for example a SecurityException,
				// still lets the other be read.
				try {
					if (!locationManager.isProviderEnabled(provider)) {
						continue;
					}
					if (enabledProvider == null) {
						enabledProvider = provider;
					}
					Location location = locationManager.getLastKnownLocation(provider);
					// The newest fix by time wins. A network fix at 1000 ms beats a GPS fix at 900
					// ms, even if GPS is more precise.
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				} catch (Exception e) {
					Log.e(TAG, provider + ": " + e.toString());
				}
			}
			if (best != null) {
				setLocation(best);
			} else if (enabledProvider != null) {
				// The answer comes later on the main thread, after the constructor has returned.
				// Until then canGetLocation() is false.
				locationManager.requestSingleUpdate(enabledProvider, this, Looper.getMainLooper());
			}
		} catch (Exception e) {
			// No location permission or no location service
			Log.e(TAG, e.toString());
		}
	}

	private void setLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// Set only here, so the flag turns true only after a real fix.
		canGetLocation = true;
	}

	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	/**
	 * Asks the user to turn on location in the system settings. Needs an Activity context.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("Location settings");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// The null check keeps a null callback from throwing in setLocation.
		if (location != null) {
			setLocation(location);
		}
	}

	/**
	 * Left empty because only the single fix matters. Status and provider changes are ignored.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
