/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), written for this project.
 * No map renderer, tiles or Play services: a GoogleMap keeps its markers and camera (target, zoom),
 * and MapFragment shows them on a plain view (markers placed by Web Mercator around the camera).
 * CameraUpdate: a new camera target and/or zoom (an absent part keeps the current one).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/** null keeps the current target */
	final LatLng target;
	/** NaN keeps the current zoom */
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
