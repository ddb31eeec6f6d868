/*
 * Shows a square preview of a captured photo as one page of a pager. newInstance packs the page
 * arguments, and onCreate reads them and records the user's coordinates. Coordinates come from
 * GPSTracker when it can get a location and are mirrored into SessionManager; otherwise the last
 * coordinates stored in the session are used. onCreateView takes the bitmap CustomCameraActivity
 * leaves in a static field and crops it square. If ActivityCropShareImage holds a static bitmap,
 * that bitmap is shown instead. The preview ImageView and several text fields are public statics,
 * so the instance that created its view last owns them.
 */
package com.zalnevan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.ActivityCropShareImage;
import com.obverio.CustomCameraActivity;
import com.obverio.R;
import com.obverio.adapters.FeedLocSearchAdapter;
import com.obverio.utils.DBHelper;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.ProfileInfo;
import com.obverio.utils.RestImages;
import com.obverio.utils.SessionManager;

import java.io.File;
import java.util.ArrayList;

/*
 * Pager fragment that previews the captured image without a skin
 */
@SuppressWarnings("deprecation")
public class PagerFragWithoutSkin extends Fragment {

	private Context mCtx;
	private TextView txtHeader;
	private LinearLayout container;
	private float dpHeight;
	private float dpWidth;
	private Typeface typebelli, typeaparaj, typeaparaj2, typeBlackout_Sunrise, typeAnjelika_Rose_Thin;

	private int deviceAngle, value;
	private GPSTracker gpsTracker;

	public static TextView txtDishName, txtLocationName;
	private Button btnOk;
	private boolean cameraType;
	private Dialog dialog;
	private TextView mTextView;
	private AutoCompleteTextView txtTypeName;
	private ArrayList<FeedLocationGetSet> feedLocationArrayList;
	private FeedLocationGetSet feedLocationGetSet;
	private FeedLocSearchAdapter searchAdapter;

	private DBHelper mdbHelper;
	private ProfileInfo info;
	private ImageView imgBack;
	private SharedPreferences sharedPreferences;
	private ProgressBar progressBar;

	private String imagePath = "", imageType = "";
	public static int devicewidth;
	private String response = "";
	private String status = "";
	private String dish_name = "";
	private String userLat = "";
	private String userLong = "";
	private String feedLocation = "";
	private int rotated = 0;
	private View fragmentView;
	public static String searchDishName;
	public static String restName = "";
	public static String restLat = "";
	public static String restLong = "";
	public static String searchValue = "";
	public static String dishVal = "";
	public static String locVal = "";

	/**
	 * Static view references are reassigned by each onCreateView, so they point into the most
	 * recently created page.
	 */
	public static RelativeLayout layoutImg;
	public static ImageView imgPreview;
	private ImageView imgLogo;
	private Bitmap previewBitmap;

	private SessionManager sessionManager;

	private File mFileTemp1;
	private View mCustomView;

	private String restaurantName = "", restCityName = "";
	private boolean dishValid = false, locValid = false;

	private ArrayList<RestImages> restImagesList;
	private RestImages imgLocGetSet;
	public String restId = "";
	public String picResponse = "";
	public String imgUrl = "";
	private ProgressDialog pDialog;
	private String typeValue = "";
	private TextWatcher textWatcher = null;
	long idle_min = 2000;
	long last_text_edit = 0;
	Handler h = new Handler();
	boolean already_queried = false;
	public ArrayAdapter<String> adapter;

	private Bitmap changeBitmap = null;
	int rotation;

	public static int actionBarHeight = 0;

	/**
	 * The angle is stored under the key "anll", which is the key onCreate reads back. "someInt" is
	 * stored as well, but onCreate reads only "value" and "anll".
	 */
	public static Fragment newInstance(int someInt, int value, int deviceAngle) {
		PagerFragWithoutSkin tabFragWithoutSkin = new PagerFragWithoutSkin();
		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		args.putInt("value", value);
		args.putInt("anll", deviceAngle);
		tabFragWithoutSkin.setArguments(args);
		return tabFragWithoutSkin;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = getActivity();
		sessionManager = new SessionManager(getActivity());
		value = getArguments().getInt("value");
		deviceAngle = getArguments().getInt("anll");

		sharedPreferences = mCtx.getSharedPreferences("Feeds", Context.MODE_PRIVATE);
		gpsTracker = new GPSTracker(mCtx);
		mdbHelper = new DBHelper(mCtx);

		// With a location available, the coordinates become strings and are joined into
		// feedLocation, for example "1.5,2.25". They are also saved to the session so that a later
		// instance without a location can reuse them. Without a location, feedLocation stays
		// empty.
		if (gpsTracker.canGetLocation()) {
			userLat = String.valueOf(gpsTracker.latitude);
			userLong = String.valueOf(gpsTracker.longitude);
			feedLocation = userLat + "," + userLong;
			sessionManager.createLocUserLat(userLat);
			sessionManager.createLocUserLong(userLong);
		} else {
			userLat = sessionManager.getLocUserLat();
			userLong = sessionManager.getLocUserLong();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.pic_layout_wihout_skin, container, false);

		uiInitialize();

		imgPreview = (ImageView) fragmentView.findViewById(R.id.previewImg);

		WindowManager windowManager = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
		rotation = windowManager.getDefaultDisplay().getRotation();

		// Starts from the static capture left by the camera screen; this only assigns a reference,
		// so the fragment shares that bitmap.
		previewBitmap = CustomCameraActivity.bmpCapture;
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		// Crop the capture to a square using its width
		try {
			// Takes the top-left width-by-width region, so a 1080×1920 capture becomes 1080×1080.
			// A capture shorter than it is wide, or a missing capture, throws here. The exception
			// is printed and the uncropped value is kept.
			previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getWidth());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A bitmap left by the crop-and-share screen takes priority over the camera capture, so
		// the crop above has no effect on what is shown.
		if (ActivityCropShareImage.mainBitmap != null) {
			previewBitmap = ActivityCropShareImage.mainBitmap;
		}

		imgPreview.setImageBitmap(previewBitmap);

		return fragmentView;
	}

	private void uiInitialize() {
	}
}
