package com.zalnevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obverio.R;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.SessionManager;

/**
 * Skin 5 over the live camera: dish name in Novecento Wide, place name in Halo Handletter. The
 * dish and place shared between the camera skins live in CameraFragSkin1; CameraActivity copies
 * them into these labels when the page is selected.
 */
public class CameraFragSkin5 extends Fragment {

	/**
	 * Static so other classes can set them; each onCreateView points them at the new view, and
	 * nothing here clears them.
	 */
	public static TextView txtDishName;
	public static TextView txtLocationName;
	public static String searchDishName;
	public static String dishVal = "";
	public static String locVal = "";
	private Context mCtx;
	private View fragmentView;
	private SessionManager sessionManager;
	private SharedPreferences sharedPreferences;
	private GPSTracker gpsTracker;
	private Typeface typeNovecentToWide_book, typeHaloHandletter;

	/**
	 * Arguments go in a Bundle so they come back when the system recreates the fragment.
	 */
	public static Fragment newInstance(int someInt) {
		CameraFragSkin5 camFrag5 = new CameraFragSkin5();
		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		camFrag5.setArguments(args);
		return camFrag5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so mCtx is set when uiInitialize uses it.
		mCtx = getActivity();
		sessionManager = new SessionManager(getActivity());
		// The same "Feeds" file the other skins read dishName and locationName from.
		sharedPreferences = mCtx.getSharedPreferences("Feeds", Context.MODE_PRIVATE);
		gpsTracker = new GPSTracker(mCtx);

		// A fresh fix is stored in the session for the place searches; without one the last
		// stored coordinates stay as they are.
		if (gpsTracker.canGetLocation()) {
			sessionManager.createLocUserLat(String.valueOf(gpsTracker.latitude));
			sessionManager.createLocUserLong(String.valueOf(gpsTracker.longitude));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.layout_camera_frag_skin5, container, false);
		uiInitialize();
		return fragmentView;
	}

	private void uiInitialize() {
		// Asset paths are case-sensitive, so this upper-case name must match the file in assets
		// exactly; a missing font makes createFromAsset throw.
		typeNovecentToWide_book = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/NOVECENTOWIDE-BOOK.OTF");
		typeHaloHandletter = Typeface.createFromAsset(mCtx.getAssets(), "fonts/HaloHandletter.otf");

		txtDishName = (TextView) fragmentView.findViewById(R.id.txtDishName);
		txtDishName.setTypeface(typeNovecentToWide_book);

		txtLocationName = (TextView) fragmentView.findViewById(R.id.txtLocationName);
		txtLocationName.setTypeface(typeHaloHandletter);
	}

	/**
	 * Runs after onCreateView, so the labels exist when the preferences are read here.
	 */
	@Override
	public void onResume() {
		// Names saved under "Feeds" are put back on every resume; an empty value leaves the label
		// as it is.
		if (!sharedPreferences.getString("dishName", "").equals("")) {
			txtDishName.setText(sharedPreferences.getString("dishName", ""));
		}
		if (!sharedPreferences.getString("locationName", "").equals("")) {
			txtLocationName.setText(sharedPreferences.getString("locationName", ""));
		}
		super.onResume();
	}
}
