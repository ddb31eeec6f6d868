/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), written for this project.
 * No map renderer, tiles or Play services: a GoogleMap keeps its markers and camera (target, zoom),
 * and MapFragment shows them on a plain view (markers placed by Web Mercator around the camera).
 * MarkerOptions: position, title and icon of a marker to add.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;
	private BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
