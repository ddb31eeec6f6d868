/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), written for this project.
 * No map renderer, tiles or Play services: a GoogleMap keeps its markers and camera (target, zoom),
 * and MapFragment shows them on a plain view (markers placed by Web Mercator around the camera).
 * Marker: a marker on the map, made by GoogleMap.addMarker from MarkerOptions.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	/**
	 * Fixed at creation here, unlike the library's Marker, which has setPosition, setTitle and
	 * setIcon.
	 */
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker. */
	public Marker(String id, MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("no position in marker options");
		}
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.icon = options.getIcon();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	/** The title, or null when the options had none. */
	public String getTitle() {
		return title;
	}

	/** The icon, or null for the default dot. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return "Marker " + id + " " + position + (title != null ? " \"" + title + "\"" : "");
	}
}
