/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), written for this project.
 * No map renderer, tiles or Play services: a GoogleMap keeps its markers and camera (target, zoom),
 * and MapFragment shows them on a plain view (markers placed by Web Mercator around the camera).
 * GoogleMap: markers and camera. moveCamera and animateCamera set the camera at once (there is no
 * animation); animateCamera's callback gets onFinish on the main thread afterwards. Zoom is kept
 * in [2, 21]; the camera starts at (0, 0), zoom 2.
 * For tests: getMarkers(), getCameraTarget(), getCameraZoom().
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = MIN_ZOOM;
	/** the view showing this map, redrawn on every change */
	private View view;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker;
		synchronized (this) {
			marker = new Marker("m" + markers.size(), options);
			markers.add(marker);
		}
		redraw();
		return marker;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Any thread may call this here; the Maps API allows only the main thread.
	 */
	public void moveCamera(CameraUpdate update) {
		synchronized (this) {
			if (update.target != null) {
				cameraTarget = update.target;
			}
			if (!Float.isNaN(update.zoom)) {
				cameraZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
			}
		}
		redraw();
	}

	/** Moves the camera at once; callback (may be null) gets onFinish afterwards on the main thread. */
	public void animateCamera(CameraUpdate update, int durationMs,
			final CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			// onCancel is never called here; the API calls it when another camera move interrupts.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	/** The markers added so far, in order. */
	public synchronized List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** Where the camera looks. */
	public synchronized LatLng getCameraTarget() {
		return cameraTarget;
	}

	public synchronized float getCameraZoom() {
		return cameraZoom;
	}

	/** Used by the view for a pan gesture. */
	synchronized void setCameraTarget(LatLng target) {
		cameraTarget = target;
		if (view != null) {
			view.invalidate();
		}
	}

	synchronized void setView(View view) {
		this.view = view;
	}

	private void redraw() {
		View v;
		synchronized (this) {
			v = view;
		}
		if (v != null) {
			v.postInvalidate();
		}
	}
}
