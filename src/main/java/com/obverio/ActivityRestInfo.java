/*
 * Shows a restaurant's name, a dish with its rating, a reverse-geocoded address and a fixed map
 * marker, all taken from the intent extras restName, restLat, restLong, dishName and rating.
 * onCreate does all the work in one pass: it checks connectivity, geocodes the coordinates when
 * online, then fills the text views and sets up the map. The coordinate and rating extras must
 * parse as numbers, since the map and rating steps parse them outside any try block.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obverio.utils.ConnectionDetector;

import java.io.IOException;
import java.util.List;

public class ActivityRestInfo extends Activity {

	private ImageView imgHome;
	private TextView txtHeaderText,txtRestName,txtDishName,txtAddress;
	private View mCustomView;
	private RelativeLayout layoutImage;
	private Typeface typeRegular;
	
	private GoogleMap map;
	/**
	 * Built from restLat and restLong after the address lookup; used for both the marker and the
	 * camera.
	 */
	private LatLng locLatLong = null;
	private String restName = "";
	private String restLat = "";
	private String restLong= "";
	
	private String dishName = "";
	private String dishRating = "";
	/**
	 * Address parts default to "" so a missing or failed lookup still yields a string; offline,
	 * fullAddress becomes ", , ".
	 */
	private String address = "";
	private String city = "";
	private String country = "";
		
	private ConnectionDetector cd;
	
	private RatingBar ratingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_rest_info);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		mCustomView = inflator.inflate(R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		cd = new ConnectionDetector(ActivityRestInfo.this);
		typeRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		
		layoutImage = (RelativeLayout) mCustomView
				.findViewById(R.id.layoutImage);
		txtHeaderText = (TextView) mCustomView
				.findViewById(R.id.txtHeaderText);
		txtHeaderText.setText("Restaurant Location");
		
		txtRestName = (TextView) findViewById(R.id.txtRestName);
		txtDishName = (TextView) findViewById(R.id.txtDishName);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtAddress.setTypeface(typeRegular);
		
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		
		restName = getIntent().getExtras().getString("restName");
		restLat = getIntent().getExtras().getString("restLat");
		restLong = getIntent().getExtras().getString("restLong");
		
		dishName = getIntent().getExtras().getString("dishName");
		dishRating = getIntent().getExtras().getString("rating");
		
		// When offline the dialog is shown but onCreate keeps going, so the labels and map are
		// still filled, with an empty address.
		if (!cd.isConnectingToInternet()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					ActivityRestInfo.this);
			alertDialogBuilder.setTitle("Connection Problem");
			alertDialogBuilder
					.setMessage("This application requires internet connection..")
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		} else {
			Log.e("??????restLat::::", "??????restLat::::" + restLat);
			Log.e("?????restLong::::", "?????restLong::::" + restLong);
			
			// Reverse-geocode the restaurant position into address, city and country lines
			Geocoder gcd = new Geocoder(ActivityRestInfo.this);
			try {
				// Asks for at most one match; Double.valueOf throws NumberFormatException for a
				// non-numeric coordinate, which the catch below absorbs along with lookup
				// IOExceptions.
				List<Address> addresses = gcd.getFromLocation(Double.valueOf(restLat),Double.valueOf(restLong), 1);
				
				if (addresses != null && !addresses.isEmpty()) {
			        address = addresses.get(0).getAddressLine(0);
			        // Address lines past the first may be absent (null); they are then left "".
			        if (addresses.get(0).getAddressLine(1) != null) city = addresses.get(0).getAddressLine(1);
			        if (addresses.get(0).getAddressLine(2) != null) country = addresses.get(0).getAddressLine(2);
				}
		    } catch (NumberFormatException | IOException e) {
		        
		    }
		}
		
		// For example, address "1 Main St", city "Springfield" and country "" give "1 Main St,
		// Springfield, ".
		String fullAddress = address + ", " + city + ", " + country;
		
		txtDishName.setText(dishName);
		txtRestName.setText(restName);
		Log.e("fullAddress::::","fullAddress::::" + fullAddress);
		txtAddress.setText(fullAddress);
		// RatingBar takes a float, so the rating string is parsed as a double and narrowed.
		ratingBar.setRating((float) Double.parseDouble(dishRating));
		
		locLatLong = new LatLng(Double.valueOf(restLat), Double.valueOf(restLong));
		
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();
		// With all gestures off, the map stays fixed on the marker at zoom level 15.
		map.getUiSettings().setAllGesturesEnabled(false);
		map.addMarker(new MarkerOptions().position(locLatLong).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.marker)));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(locLatLong, 15));
		
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		imgHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the existing feed screen rather than opening a new one, then closes
				// this one.
				startActivity(new Intent(ActivityRestInfo.this, ActivityFeed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});
		
		layoutImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
