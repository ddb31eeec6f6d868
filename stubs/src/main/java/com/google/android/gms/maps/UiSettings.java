/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), written for this project.
 * No map renderer, tiles or Play services: a GoogleMap keeps its markers and camera (target, zoom),
 * and MapFragment shows them on a plain view (markers placed by Web Mercator around the camera).
 * UiSettings: only the gestures switch; with gestures on, a drag on the plain view pans the camera.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private volatile boolean gesturesEnabled = true;

	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}

	/** Whether the map follows drags (a plain getter for tests). */
	public boolean isAllGesturesEnabled() {
		return gesturesEnabled;
	}
}
