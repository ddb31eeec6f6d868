/*
 * Shows a titled marker for a restaurant on a map, using the restName, restLat and restLong intent
 * extras. Everything happens in onCreate; the coordinate extras must parse as doubles or
 * Double.parseDouble throws before the map is set up.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityRestLocationMap extends Activity {

	private TextView txtHeaderText,txtRestName;
	private View mCustomView;
	private RelativeLayout layoutImage;

	private GoogleMap map;
	private LatLng locLatLong = null;
	private String restName = "";
	private String restLat = "";
	private String restLong= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_rest_location_map);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		mCustomView = inflator.inflate(R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		layoutImage = (RelativeLayout) mCustomView
				.findViewById(R.id.layoutImage);
		// The back control in the custom action bar is hidden here, so leaving this screen relies
		// on the system back button.
		layoutImage.setVisibility(View.GONE);
		txtHeaderText = (TextView) mCustomView
				.findViewById(R.id.txtHeaderText);
		txtHeaderText.setText("Restaurant Location");

		restName = getIntent().getExtras().getString("restName");
		restLat = getIntent().getExtras().getString("restLat");
		restLong = getIntent().getExtras().getString("restLong");
		
		txtRestName = (TextView) findViewById(R.id.txtRestName);
		txtRestName.setText(restName);
		
		locLatLong = new LatLng(Double.parseDouble(restLat), Double.parseDouble(restLong));
		
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();
		
		// The marker title is the restaurant name, shown when the marker is tapped.
		map.addMarker(new MarkerOptions().position(locLatLong).title(restName)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
		// The camera jumps to zoom 20 on the marker, then the next line animates out to 15 over
		// 2000 ms, giving a zoom-out effect when the screen opens.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(locLatLong, 20));
		map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
	}
}
