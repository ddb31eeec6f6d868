/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), written for this project.
 * No map renderer, tiles or Play services: a GoogleMap keeps its markers and camera (target, zoom),
 * and MapFragment shows them on a plain view (markers placed by Web Mercator around the camera).
 * BitmapDescriptorFactory: only icons from drawable resources.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		// Works before MapsInitializer here, unlike the library, which throws.
		return new BitmapDescriptor(resourceId);
	}
}
