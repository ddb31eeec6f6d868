/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), written for this project.
 * No map renderer, tiles or Play services: a GoogleMap keeps its markers and camera (target, zoom),
 * and MapFragment shows them on a plain view (markers placed by Web Mercator around the camera).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		if (latLng == null) {
			throw new NullPointerException("latLng");
		}
		return new CameraUpdate(latLng, zoom);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}
}
