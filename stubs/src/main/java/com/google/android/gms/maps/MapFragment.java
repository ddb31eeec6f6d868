/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), written for this project.
 * No map renderer, tiles or Play services: a GoogleMap keeps its markers and camera (target, zoom),
 * and MapFragment shows them on a plain view (markers placed by Web Mercator around the camera).
 * MapFragment: an android.app.Fragment (declared in layouts with android:name). getMap() never
 * returns null, also before the fragment has a view. Its view draws a plain background with a light
 * grid, each marker as its icon (or a red dot) with its title, and the camera in a corner; a drag
 * pans the camera when gestures are enabled.
 */
package com.google.android.gms.maps;

import java.util.List;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {

	private GoogleMap map;

	public MapFragment() {
	}

	/**
	 * Never null here, even before onCreateView; the library's getMap() returns null until the
	 * fragment's view is ready.
	 */
	public synchronized GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PlainMapView view = new PlainMapView(inflater.getContext(), getMap());
		getMap().setView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		getMap().setView(null);
		super.onDestroyView();
	}

	/** Draws the map's markers around its camera target (Web Mercator, 256 dp world at zoom 0). */
	static final class PlainMapView extends View {
		private final GoogleMap map;
		private final float density;
		private final Paint gridPaint = new Paint();
		private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float lastX, lastY;

		PlainMapView(Context context, GoogleMap map) {
			super(context);
			this.map = map;
			density = context.getResources().getDisplayMetrics().density;
			setBackgroundColor(Color.rgb(0xEA, 0xE6, 0xDC));
			gridPaint.setColor(Color.rgb(0xD6, 0xD0, 0xC2));
			gridPaint.setStrokeWidth(1);
			dotPaint.setColor(Color.rgb(0xD9, 0x3A, 0x2B));
			textPaint.setColor(Color.DKGRAY);
			textPaint.setTextSize(14 * density);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		private double worldSize(float zoom) {
			return 256 * density * Math.pow(2, zoom);
		}

		private static double worldX(LatLng p, double size) {
			return (p.longitude + 180.0) / 360.0 * size;
		}

		private static double worldY(LatLng p, double size) {
			double s = Math.sin(Math.toRadians(p.latitude));
			s = Math.max(-0.9999, Math.min(0.9999, s));
			return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			LatLng target = map.getCameraTarget();
			float zoom = map.getCameraZoom();
			List<Marker> markers = map.getMarkers();
			double size = worldSize(zoom);
			double cx = worldX(target, size), cy = worldY(target, size);
			float w = getWidth(), h = getHeight();
			float step = 64 * density;
			float offX = (float) (((w / 2 - cx) % step + step) % step);
			float offY = (float) (((h / 2 - cy) % step + step) % step);
			for (float x = offX; x < w; x += step) {
				canvas.drawLine(x, 0, x, h, gridPaint);
			}
			for (float y = offY; y < h; y += step) {
				canvas.drawLine(0, y, w, y, gridPaint);
			}
			for (Marker m : markers) {
				float x = (float) (w / 2 + worldX(m.getPosition(), size) - cx);
				float y = (float) (h / 2 + worldY(m.getPosition(), size) - cy);
				float top = y;
				Drawable icon = null;
				if (m.getIcon() != null) {
					try {
						icon = getContext().getResources().getDrawable(
								m.getIcon().getResourceId(), null);
					} catch (RuntimeException e) {
						icon = null;
					}
				}
				if (icon != null && icon.getIntrinsicWidth() > 0
						&& icon.getIntrinsicHeight() > 0) {
					int iw = icon.getIntrinsicWidth(), ih = icon.getIntrinsicHeight();
					icon.setBounds((int) (x - iw / 2f), (int) (y - ih), (int) (x + iw / 2f),
							(int) y);
					icon.draw(canvas);
					top = y - ih;
				} else {
					canvas.drawCircle(x, y, 8 * density, dotPaint);
					top = y - 8 * density;
				}
				if (m.getTitle() != null) {
					canvas.drawText(m.getTitle(), x, top - 4 * density, textPaint);
				}
			}
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f  z%.0f",
					target.latitude, target.longitude, zoom), 8 * density, h - 8 * density,
					textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!map.getUiSettings().isAllGesturesEnabled()) {
				return false;
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				double size = worldSize(map.getCameraZoom());
				LatLng target = map.getCameraTarget();
				double x = worldX(target, size) - (event.getX() - lastX);
				double y = worldY(target, size) - (event.getY() - lastY);
				y = Math.max(0, Math.min(size, y));
				double lng = x / size * 360.0 - 180.0;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
				map.setCameraTarget(new LatLng(lat, lng));
				lastX = event.getX();
				lastY = event.getY();
				return true;
			default:
				return true;
			}
		}
	}
}
