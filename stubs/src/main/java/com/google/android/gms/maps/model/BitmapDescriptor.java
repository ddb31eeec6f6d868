/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), written for this project.
 * No map renderer, tiles or Play services: a GoogleMap keeps its markers and camera (target, zoom),
 * and MapFragment shows them on a plain view (markers placed by Web Mercator around the camera).
 * BitmapDescriptor: a marker icon, here a drawable resource id (drawn by the plain map view).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/**
	 * Only this stub exposes the resource id.
	 */
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource of this icon. */
	public int getResourceId() {
		return resourceId;
	}
}
