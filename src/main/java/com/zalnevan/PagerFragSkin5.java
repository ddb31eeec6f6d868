/*
 * Shows a captured photo as a preview and lets the user tag it with a dish name and a nearby place
 * through an entry dialog anchored at the top of the screen. onCreate reads the pager arguments
 * and takes the user's coordinates from the GPS tracker or from the session store. onCreateView
 * inflates the layout, wires the dialog through uiInitialize and picks the preview bitmap. In
 * location mode, typing is debounced through a Handler before FetchLocations searches for places
 * near the stored coordinates and fills the autocomplete list. Picking an entry copies its name
 * and coordinates into static fields that this and other classes read, and entered names are kept
 * in the "Feeds" preferences and restored in onResume.
 */
package com.zalnevan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.ActivityCropShareImage;
import com.obverio.CameraActivity;
import com.obverio.CustomCameraActivity;
import com.obverio.R;
import com.obverio.adapters.FeedLocSearchAdapter;
import com.obverio.utils.DBHelper;
import com.obverio.utils.DataFile;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.ListDishNames;
import com.obverio.utils.ProfileInfo;
import com.obverio.utils.RestImages;
import com.obverio.utils.RestLocations;
import com.obverio.utils.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rmn.androidscreenlibrary.ASSL;

public class PagerFragSkin5 extends Fragment {

	public static int devicewidth;
	public static int actionBarHeight;
	private AutoCompleteTextView txtTypeName;
	/**
	 * Static, so every time a fragment view is created it replaces this reference for all
	 * instances and for any other class that reads it.
	 */
	public static TextView txtDishName;
	public static String searchDishName;
	public static TextView txtLocationName;
	/**
	 * Set from the chosen autocomplete entry in the item click handler and mirrored into
	 * RestLocations.
	 */
	public static String restName = "", restLat = "", restLong = "";
	private TextView txtHeader;
	private ImageView imgLogo;
	private View fragmentView;

	private LinearLayout container;
	private ProgressBar progressBar;
	public static RelativeLayout layoutImg;

	private FeedLocationGetSet feedLocationGetSet;
	private float dpHeight;
	private float dpWidth;
	private TextView mTextView;
	private ProgressDialog pDialog;
	public ArrayAdapter<String> adapter;
	private String imagePath = "", imageType = "";
	private String response = "", status = "", dish_name = "";
	private ProfileInfo info;
	private SessionManager sessionManager;
	private String userLat = "", userLong = "", feedLocation = "";
	private GPSTracker gpsTracker;
	private Context mCtx;
	private File mFileTemp1;
	private String restaurantName = "", restCityName = "";
	private RestImages imgLocGetSet;
	private boolean cameraType;
	public static ImageView imgPreview;
	private View mCustomView;
	public String restId = "";
	private ImageView imgBack;
	/**
	 * 0 until camera2 has applied its one-time rotation, then 1 for the rest of this fragment
	 * instance's life.
	 */
	private int rotated = 0;
	private Dialog dialog;
	private SharedPreferences sharedPreferences;
	/**
	 * The dish and location flags make the text watcher skip one change, the first after each
	 * reset, before it starts copying text into the shared search values.
	 */
	private boolean dishValid = false;
	private FeedLocSearchAdapter searchAdapter;
	public static String dishVal = "", locVal = "";

	private DBHelper mdbHelper;
	private Button btnOk;
	public String picResponse = "", imgUrl = "";
	private Typeface typeaparaj2;
	private Typeface typeaparajb2;
	private Typeface typefjalla;
	private Typeface typeaparaj;
	private Typeface typeNovecentToWide_book;
	private Typeface typeHaloHandletter;
	private Runnable input_finish_checker;
	private ArrayList<RestImages> restImagesList;
	private Typeface typebelli;
	private boolean locValid = false;
	private String typeValue = "";
	private TextWatcher textWatcher = null;
	/**
	 * Display rotation read in onCreateView; the camera methods take 90 off snapAng when it equals
	 * Surface.ROTATION_270.
	 */
	int rotation;
	public static String searchValue = "";
	private Bitmap previewBitmap;
	private Bitmap changeBitmap = null;

	/**
	 * Packs the three ints into the arguments Bundle under "someInt", "value" and "anll"; onCreate
	 * reads back only "value" and "anll".
	 */
	public static Fragment newInstance(int someInt, int value, int deviceAngle) {
		PagerFragSkin5 fragmentFirst = new PagerFragSkin5();
		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		args.putInt("value", value);
		args.putInt("anll", deviceAngle);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	private int value, deviceAngle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCtx = getActivity();
		sessionManager = new SessionManager(getActivity());
		// Requires the fragment to have been built through newInstance, because a fragment with no
		// arguments set gets null from getArguments() and this line then throws.
		value = getArguments().getInt("value");
		deviceAngle = getArguments().getInt("anll");

		sharedPreferences = mCtx.getSharedPreferences("Feeds",
				Context.MODE_PRIVATE);
		gpsTracker = new GPSTracker(mCtx);
		mdbHelper = new DBHelper(mCtx);
		// With a fix, the fresh coordinates are saved to the session so FetchLocations, which
		// reads the session, uses them. Without one, the last saved pair is reused and
		// feedLocation stays empty.
		if (gpsTracker.canGetLocation()) {
			Log.e("gpsTracker.canGetLocation()::::",
					"gpsTracker.canGetLocation()::::");
			Log.e("can_getLat::::", "can_getLat::::" + userLat);
			Log.e("can_getLong::::", "can_getLong::::" + userLong);

			userLat = String.valueOf(gpsTracker.latitude);
			userLong = String.valueOf(gpsTracker.longitude);
			feedLocation = userLat + "," + userLong;

			sessionManager.createLocUserLat(userLat);
			sessionManager.createLocUserLong(userLong);

			Log.e("can_getLat::::", "can_getLat::::" + userLat);
			Log.e("can_getLong::::", "can_getLong::::" + userLong);
		} else {
			Log.e("gpsTracker.canNotGetLocation()::::",
					"gpsTracker.canNotGetLocation()::::");
			userLat = sessionManager.getLocUserLat();
			userLong = sessionManager.getLocUserLong();

			Log.e("can_not_getLat::::", "can_not_getLat::::" + userLat);
			Log.e("can_not_getLong::::", "can_not_getLong::::" + userLong);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// fragmentView must be assigned before uiInitialize runs, because every lookup there goes
		// through it.
		fragmentView = inflater.inflate(R.layout.layout_picture2, container,
				false);
		uiInitialize();
		imgPreview = (ImageView) fragmentView.findViewById(R.id.previewImg);
		WindowManager windowManager = (WindowManager) mCtx
				.getSystemService(Context.WINDOW_SERVICE);
		rotation = windowManager.getDefaultDisplay().getRotation();

		// Starts from the camera capture and crops it to a width-by-width square from the top-left
		// corner; if the crop throws, the error is printed and the uncropped bitmap is kept.
		previewBitmap = CustomCameraActivity.bmpCapture;

		int h = getResources().getDisplayMetrics().heightPixels;
		int w = getResources().getDisplayMetrics().widthPixels;

		try {
			previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
					previewBitmap.getWidth(), previewBitmap.getWidth());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A bitmap from the crop screen, when one is present, replaces the camera capture
		// entirely.
		if (ActivityCropShareImage.mainBitmap != null) {
			previewBitmap = ActivityCropShareImage.mainBitmap;
		}

		imgPreview.setImageBitmap(previewBitmap);

		return fragmentView;
	}

	/**
	 * Rotates the whole bitmap about its origin by the given degrees; createBitmap sizes the
	 * result to the rotated bounds, so a 90 or 270 turn swaps width and height.
	 */
	private Bitmap rotate(Bitmap realImage, int rotation) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);

		return Bitmap.createBitmap(realImage, 0, 0,
				realImage.getWidth(), realImage.getHeight(), matrix, false);
	}

	private boolean isDeviceSupportCamera() {
		if (mCtx.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/**
	 * Each directory level is created separately because mkdir creates only the last path element
	 * and fails if its parent is missing.
	 */
	private boolean storeImage(Bitmap imageData, String filename) {
		// get path to external storage (SD card)
		File androidDir = new File(Environment.getExternalStorageDirectory()
				+ "/Android");
		if (!androidDir.exists()) {
			androidDir.mkdir();
		}

		File dataDir = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data");
		if (!dataDir.exists()) {
			dataDir.mkdir();
		}

		File appDir = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/Tapabl");
		if (!appDir.exists()) {
			appDir.mkdir();
		}

		File imagesDir = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/Tapabl/Images");
		if (!imagesDir.exists()) {
			imagesDir.mkdir();
		}
		String imageStoragePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/Tapabl/Images/" + filename;
		try {
			File imageFile = new File(imageStoragePath);
			// The old file is removed and recreated empty before the PNG stream opens on the same
			// path; PNG is lossless, so the quality value of 100 has no effect.
			imageFile.delete();
			FileWriter writer = new FileWriter(imageFile);
			writer.append("");
			writer.flush();
			writer.close();
			FileOutputStream fos = new FileOutputStream(imageStoragePath);
			imageData.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return true;
	}

	private void uiInitialize() {
		typeaparaj2 = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/aparaji_2.ttf");
		typeaparajb2 = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/aparajb_2.ttf");
		typeaparaj = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/aparaj_2.ttf");
		typefjalla = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/FjallaOne-Regular.ttf");
		typebelli = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/BELLI_0.TTF");
		typeNovecentToWide_book = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/NOVECENTOWIDE-BOOK.OTF");
		typeHaloHandletter = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/HaloHandletter.otf");

		txtDishName = (TextView) fragmentView.findViewById(R.id.txtDishName);
		txtDishName.setTypeface(typeNovecentToWide_book);

		layoutImg = (RelativeLayout) fragmentView
				.findViewById(R.id.layoutImg);

		txtLocationName = (TextView) fragmentView
				.findViewById(R.id.txtLocationName);
		txtLocationName.setTypeface(typeHaloHandletter);
		// Both flags are reset on every view creation, so the first text change after a new view
		// is skipped again.
		locValid = false;
		dishValid = false;

		// Fullscreen translucent theme, gravity set to top and FLAG_DIM_BEHIND cleared, so the
		// dialog sits as a full-width strip above an undimmed screen.
		dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_custom_dialog);
		txtTypeName = (AutoCompleteTextView) dialog
				.findViewById(R.id.txtTypeName);
		progressBar = (ProgressBar) dialog.findViewById(R.id.pBar);
		btnOk = (Button) dialog.findViewById(R.id.btnOk);

		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setGravity(Gravity.TOP);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// typeValue is set by the label callback below; only "location" and "dish",
				// ignoring case, trigger any work here.
				if (typeValue.equalsIgnoreCase("location")) {
					Log.e("type is locccc", "type is locccc");
					if (locValid) {
						// searchValue is static and feeds the name parameter of the next
						// FetchLocations request, as well as PagerFragSkin1.locVal.
						searchValue = s.toString();
						PagerFragSkin1.locVal = searchValue;
					}
					locValid = true;
					System.out.println("search val5 " + s.toString());
					// Each non-empty change shows the spinner, stamps the edit time, clears
					// already_queried and posts another idle checker; an empty field posts
					// nothing.
					if (!txtTypeName.getText().toString().equalsIgnoreCase("")) {

						progressBar.setVisibility(View.VISIBLE);
						last_text_edit = System.currentTimeMillis();
						already_queried = false;
						h.postDelayed(input_finish_checker, idle_min);

					}
				} else if (typeValue.equalsIgnoreCase("dish")) {
					Log.e("type is locccc", "type is locccc");
					if (dishValid) {
						searchDishName = s.toString();
						PagerFragSkin1.dishVal = searchDishName;
					}
					dishValid = true;

				}
			}

			// Saves only non-empty location text under "locationName", which onResume later copies
			// into txtLocationName.
			public void afterTextChanged(Editable s) {
				if (typeValue.equalsIgnoreCase("location")) {
					if (!searchValue.equalsIgnoreCase("")) {
						sharedPreferences.edit()
								.putString("locationName", searchValue)
								.commit();
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

		};

		txtTypeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The selected place's name goes to the label and to CameraFragSkin1.locVal, and
				// its coordinates come from the adapter's details Bundle under "RestLat" and
				// "RestLong".
				if (typeValue.equalsIgnoreCase("location")) {
					try {
						InputMethodManager imm = (InputMethodManager) mCtx
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT
								| InputMethodManager.SHOW_FORCED, 0);
					} catch (Exception e) {
					}
					dialog.dismiss();
					txtLocationName.setHint("");
					txtLocationName.setText("");
					txtLocationName.setText(txtTypeName.getText().toString());
					CameraFragSkin1.locVal = txtTypeName.getText().toString();

					Bundle b = searchAdapter.showDetails(position);

					restLat = b.getString("RestLat");
					restLong = b.getString("RestLong");

					RestLocations.restLat = restLat;
					RestLocations.restLong = restLong;

					Log.e("newLat::", "newLat::" + restLat);
					Log.e("newLong::", "newLong::" + restLong);

				}

				// Setting already_queried here stops any idle checker still pending from starting
				// another fetch.
				progressBar.setVisibility(View.GONE);
				already_queried = true;
			}
		});

		// Starts the location search once typing has paused for idle_min
		input_finish_checker = new Runnable() {
			public void run() {
				// A checker runs idle_min after the edit that posted it and fetches only if no
				// later edit came within 1500 ms. For example, edits at 0 and 1000 ms: the first
				// checker runs at 2000 and sees 2000 > 2500 is false, so it skips; the second runs
				// at 3000, sees 3000 > 2500, and fetches once.
				if (System.currentTimeMillis() > (last_text_edit + idle_min
						- 500)) {
					System.out.println("in the first " + already_queried);

					if (!already_queried) {
						System.out.println("already_queried " + already_queried);
						already_queried = true;
						new FetchLocations().execute();
					}
				}
			}
		};

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					InputMethodManager imm = (InputMethodManager) mCtx
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT
							| InputMethodManager.SHOW_FORCED, 0);
				} catch (Exception e) {
				}

				// Only dish mode is handled on OK; an empty entry clears the label and restores
				// its hint instead of storing an empty dish name.
				if (typeValue.equalsIgnoreCase("dish")) {
					if (!txtTypeName.getText().toString()
							.equalsIgnoreCase("")) {
						txtDishName.setHint("");
						txtDishName.setText("");
						txtDishName.setText(txtTypeName.getText().toString());
						CameraFragSkin1.dishVal = txtTypeName.getText()
								.toString();
					} else {
						txtDishName.setText("");
						txtDishName.setHint("Name of the Dish");
					}
				}
			}
		});

		// The labels open the entry dialog; clearing the field is the first change the flags skip.
		txtTypeName.addTextChangedListener(textWatcher);
		// The callback stores the type chosen by tapping a label into typeValue, which the
		// watcher, item click and OK handlers branch on.
		SkinEntryDialog.openOnLabels(mCtx, txtDishName, txtLocationName, txtTypeName, dialog, type -> typeValue = type);
	}

	/**
	 * Returns null when degree is 0, so callers get no bitmap back for an unrotated image;
	 * otherwise it returns a filtered rotated copy.
	 */
	public static Bitmap createRotatedBitmap(Bitmap bm, float degree) {

		Bitmap bitmap = null;

		if (degree != 0) {

			Matrix matrix = new Matrix();
			matrix.preRotate(degree);
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Adds every dish_name from the "dishes" response to ListDishNames.predictionsArr while a
	 * blocking progress dialog is shown. The list is not cleared here, so each run appends to what
	 * is already there.
	 */
	class FetchDishes extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(mCtx, "", "Please wait");
		}

		@Override
		protected String doInBackground(String... arg0) {

			response = JSONParser.makeHttpRequest(Global.SERVER_URL + "dishes",
					"POST");

			try {
				JSONObject json = new JSONObject(response);

				status = json.getString("status");

				// Only a status of "true", ignoring case, is parsed; a JSON error stops the loop
				// but keeps the names already added.
				if (status.equalsIgnoreCase("true")) {

					JSONArray dishArr = json.getJSONArray("dish");

					for (int i = 0; i < dishArr.length(); i++) {

						JSONObject dishObj = dishArr.getJSONObject(i);

						dish_name = dishObj.getString("dish_name");

						ListDishNames.predictionsArr.add(dish_name);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
		}
	}

	/**
	 * Debounce state shared by the text watcher, the idle checker and FetchLocations; idle_min is
	 * in milliseconds.
	 */
	long idle_min = 2000;
	long last_text_edit = 0;
	/**
	 * Created with the fragment, so it posts the idle checker to the looper of the thread that
	 * built the fragment.
	 */
	Handler h = new Handler();
	boolean already_queried = false;

	class FetchLocations extends AsyncTask<String, Void, String> {

		HttpClient httpclient;
		// Each fetch fills its own list: a fetch still running when the next one starts adds to
		// its own list, not to the new one.
		ArrayList<FeedLocationGetSet> feedLocationArrayList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("fetchLoc onPreExecute", "fetchLoc onPreExecute");
			feedLocationArrayList = new ArrayList<FeedLocationGetSet>();
			Log.e("on pre execute", "on pre execute");
		}

		@Override
		protected String doInBackground(String... Params) {

			Log.e("fetchLoc doInBackground", "fetchLoc doInBackground");
			httpclient = new DefaultHttpClient();

			String url = null;
			try {
				url = Global.PLACES_URL + "search/json?key="
						+ URLEncoder.encode("YOUR_GOOGLE_PLACES_API_KEY", "UTF-8")
						+ "&location="
						+ URLEncoder.encode(sessionManager.getLocUserLat(), "UTF-8")
						+ ","
						+ URLEncoder.encode(sessionManager.getLocUserLong(), "UTF-8")
						+ "&rankby="
						+ URLEncoder.encode("distance", "UTF-8")
						+ "&types="
						+ URLEncoder
								.encode("food|bakery|cafe|restaurant|meal_delivery|meal_takeaway",
										"UTF-8") + "&name="
						+ URLEncoder.encode(searchValue, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// URLEncoder already turns spaces into '+', so this replace only affects spaces in the
			// base URL.
			url = url.replace(" ", "%20");
			HttpPost httppost = new HttpPost(url);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				response = httpclient.execute(httppost, responseHandler);
				Log.e("fetch location response1::", "" + response);
				JSONObject json_main = new JSONObject(response);
				String status = json_main.getString("status");
				// Only an "OK" status adds results, and each result must have geometry.location
				// lat and lng, name and vicinity; a missing key throws JSONException, which ends
				// the loop and keeps the entries already added.
				if (status.equalsIgnoreCase("OK")) {

					JSONArray resultsArr = json_main.getJSONArray("results");
					for (int i = 0; i < resultsArr.length(); i++) {
						// Reuses the fragment-level field for each row; every row is still a new
						// object added to this fetch's list.
						feedLocationGetSet = new FeedLocationGetSet();

						JSONObject jsonObj = resultsArr.getJSONObject(i);

						JSONObject geometryObj = jsonObj
								.getJSONObject("geometry");

						JSONObject locationObj = geometryObj
								.getJSONObject("location");

						String rest_lat = locationObj.getString("lat");
						String rest_lng = locationObj.getString("lng");

						String rest_name = jsonObj.getString("name");
						String rest_addres = jsonObj.getString("vicinity");

						feedLocationGetSet.setRest_lat(rest_lat);
						feedLocationGetSet.setRest_lng(rest_lng);
						feedLocationGetSet.setRest_name(rest_name);
						feedLocationGetSet.setaddress(rest_addres);

						feedLocationArrayList.add(feedLocationGetSet);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressBar.setVisibility(View.GONE);

			// The adapter gets a copy of this fetch's list.
			searchAdapter = new FeedLocSearchAdapter(mCtx,
					R.layout.layout_foursquare_data, new ArrayList<FeedLocationGetSet>(
							feedLocationArrayList));
			txtTypeName.setAdapter(searchAdapter);

			// already_queried is still true only if no edit came in while the request ran, so
			// results that arrive after newer typing fill the list without opening the dropdown.
			if (already_queried) {
				try {
					txtTypeName.showDropDown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			already_queried = false;

		}
	}

	@Override
	public void onResume() {
		// Restores the labels from preferences before the superclass call; empty stored values
		// leave the labels unchanged.
		if (!sharedPreferences.getString("dishName", "").equals("")) {
			txtDishName.setText(sharedPreferences.getString("dishName", ""));
		}
		if (!sharedPreferences.getString("locationName", "").equals("")) {
			txtLocationName
					.setText(sharedPreferences.getString("locationName", ""));
		}
		super.onResume();
	}

	/**
	 * Only shows bmp in imgPreview; any exception is printed and ignored.
	 */
	private void saveBitmap(Bitmap bmp, String fileName) {
		try {
			imgPreview.setImageBitmap(bmp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Saves CameraActivity.mainBitmap as a JPEG at quality 100, using external storage when it is
	 * mounted and the app's files directory otherwise, then transforms previewBitmap in place. The
	 * file is reread only in the non-mirrored branch, for its EXIF tag.
	 */
	void camera() {

		try {
			previewBitmap.getHeight();
			previewBitmap.getWidth();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFileTemp1 = new File(Environment.getExternalStorageDirectory(),
						"/temp_photo.jpg");
			} else {
				mFileTemp1 = new File(mCtx.getFilesDir(),
						"/temp_photo.jpg");
			}

			FileOutputStream out = new FileOutputStream(mFileTemp1);

			CameraActivity.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					out);

			out.flush();
			out.close();

		} catch (Exception e1) {

			try {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		try {
			// value 1 selects the mirrored path: the matrix negates x, flipping the bitmap left to
			// right.
			if (value == 1) {

				Matrix matrix = new Matrix();
				Matrix matrixMirrorY = new Matrix();
				matrixMirrorY.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0,
						1 });
				matrix.postConcat(matrixMirrorY);

				previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
						previewBitmap.getWidth(), previewBitmap.getHeight(),
						matrix, true);
			} else {

				// The tag read here picks no angle, and snapAng is computed but not used, so this
				// branch leaves previewBitmap unchanged before scaling.
				ExifInterface ei = new ExifInterface(mFileTemp1.toString());

				if ("6".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {

				} else if ("8".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {

				} else if ("3".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {

				} else if (!"0".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {

				}

				int quarterTurns = deviceAngle / 90;
				int remainder = deviceAngle % 90;

				int roundUp;

				if (remainder < 45)
					roundUp = 0;
				else
					roundUp = 90;

				// Rounds deviceAngle to the nearest multiple of 90, with a remainder of exactly 45
				// rounding up. For example, deviceAngle = 137 gives quarterTurns = 1 and remainder =
				// 47, so roundUp = 90 and snapAng = 180. Rotation ROTATION_270 then takes 90 off the
				// result.
				int snapAng = (quarterTurns * 90) + roundUp;

				if (rotation == Surface.ROTATION_270) {
					snapAng = snapAng - 90;
				}

				if (!DataFile.isDeviceSupportCamera(mCtx)) {

				}

			}

			// The scale target is 530 units times the smaller of the two screen scale factors.
			// Both branches make the shorter side 530 * scale and the longer side that times the
			// long-to-short ratio. For example, with scale 1, a 400x600 bitmap becomes 530x795, and
			// a 600x400 bitmap becomes 795x530. The final crop then keeps a 530x530 square from the
			// top-left.
			float mScaleWidth = Math.min(ASSL.Xscale(), ASSL.Yscale());
			int heighth = previewBitmap.getHeight();
			int widthw = previewBitmap.getWidth();
			float factor;
			if (heighth > widthw) {
				factor = ((float) heighth / (float) widthw);
				previewBitmap = Bitmap.createScaledBitmap(previewBitmap,
						(int) (530 * mScaleWidth),
						(int) (530 * factor * mScaleWidth), true);
			} else {
				factor = ((float) widthw / (float) heighth);
				previewBitmap = Bitmap.createScaledBitmap(previewBitmap,
						(int) (530 * factor * mScaleWidth),
						(int) (530 * mScaleWidth), true);
			}

			previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
					(int) (530 * mScaleWidth), (int) (530 * mScaleWidth));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same steps as camera, except that the EXIF angle is actually applied, and both
	 * the mirror path and the rotate path add their turn only once per instance through the
	 * rotated flag.
	 */
	void camera2() {

		try {
			previewBitmap.getHeight();
			previewBitmap.getWidth();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFileTemp1 = new File(Environment.getExternalStorageDirectory(),
						"/temp_photo.jpg");
			} else {
				mFileTemp1 = new File(mCtx.getFilesDir(),
						"/temp_photo.jpg");
			}

			FileOutputStream out = new FileOutputStream(mFileTemp1);

			CameraActivity.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					out);

			out.flush();
			out.close();

		} catch (Exception e1) {

			try {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		try {
			if (value == 1) {

				Matrix matrix = new Matrix();
				Matrix matrixMirrorY = new Matrix();
				matrixMirrorY.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0,
						1 });
				matrix.postConcat(matrixMirrorY);

				// The 90 degree turn is added only on the first call for this fragment instance,
				// because rotated stays at 1 afterwards. Calling camera2 again therefore only
				// mirrors the image again.
				if (rotated == 0) {
					matrix.postRotate(90);
					rotated = 1;
				}

				previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
						previewBitmap.getWidth(), previewBitmap.getHeight(),
						matrix, true);
			} else {

				ExifInterface ei = new ExifInterface(mFileTemp1.toString());

				int angle = 0;
				// Maps the orientation tag to an angle: "6" and "0" give 90, "8" gives 270 and "3"
				// gives 180; an absent tag or any other value leaves 0, so the rotation below is a
				// no-op.
				if ("6".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
					angle = 90;
				} else if ("8".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
					angle = 270;
				} else if ("3".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
					angle = 180;
				} else if ("0".equals(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
					angle = 90;
				}

				// rotate runs only on the first call, so a second call keeps the earlier rotation
				// and only rescales.
				if (rotated == 0) {
					previewBitmap = rotate(previewBitmap, angle);
					rotated = 1;
				}

				int quarterTurns = deviceAngle / 90;
				int remainder = deviceAngle % 90;

				int roundUp;

				if (remainder < 45)
					roundUp = 0;
				else
					roundUp = 90;

				int snapAng = (quarterTurns * 90) + roundUp;

				if (rotation == Surface.ROTATION_270) {
					snapAng = snapAng - 90;
				}

				if (!DataFile.isDeviceSupportCamera(mCtx)) {

				}

			}

			// Scales and crops exactly as in camera: the shorter side becomes 530 times the
			// smaller screen scale, and a square of that size is kept from the top-left.
			float mScaleWidth = Math.min(ASSL.Xscale(), ASSL.Yscale());
			int heighth = previewBitmap.getHeight();
			int widthw = previewBitmap.getWidth();
			float factor;
			if (heighth > widthw) {
				factor = ((float) heighth / (float) widthw);
				previewBitmap = Bitmap.createScaledBitmap(previewBitmap,
						(int) (530 * mScaleWidth),
						(int) (530 * factor * mScaleWidth), true);
			} else {
				factor = ((float) widthw / (float) heighth);
				previewBitmap = Bitmap.createScaledBitmap(previewBitmap,
						(int) (530 * factor * mScaleWidth),
						(int) (530 * mScaleWidth), true);
			}

			previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
					(int) (530 * mScaleWidth), (int) (530 * mScaleWidth));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
