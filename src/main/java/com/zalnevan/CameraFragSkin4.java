/*
 * Shows the captured bitmap under a dish label and a location label, each in its own asset font,
 * and lets the user fill either label through one shared top-anchored dialog with an autocomplete
 * field. The mode string typeValue decides how that dialog behaves. In location mode, typing
 * schedules a delayed check on the handler, which starts FetchLocations near the stored user
 * coordinates; picking a result fills the location label and the static restaurant coordinates. In
 * dish mode, the OK button copies the text to the dish label. Entered text is also mirrored into
 * CameraFragSkin1 statics and the "Feeds" preferences, which onResume reads back into the labels.
 * onCreate must run before onCreateView, because uiInitialize depends on the context and
 * preferences that onCreate sets.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.obverio.CameraActivity;
import com.obverio.R;
import com.obverio.adapters.FeedLocSearchAdapter;
import com.obverio.utils.DBHelper;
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

public class CameraFragSkin4 extends Fragment {

	/**
	 * Static view references are overwritten by whichever instance most recently built its view,
	 * so other classes reach the labels of that latest instance.
	 */
	public static TextView txtDishName;
	public static TextView txtLocationName;
	public  static int actionBarHeight;
	private LinearLayout container;
	public static  RelativeLayout layoutImg;
	private Bitmap previewBitmap;
	private ProfileInfo info;
	// ProgressDialog
	private ProgressDialog pDialog;

	private TextView txtHeader;
	private ImageView imgBack;
	private ImageView imgLogo;
	private FeedLocationGetSet feedLocationGetSet;
	private ArrayList<RestImages> restImagesList;
	private RestImages imgLocGetSet;
	private Context mCtx;
	private String imagePath="";
	private String imageType="";
	private String response="";
	private String status = "";
	private String dish_name = "";
	private File mFileTemp1;
	private boolean cameraType;
	private DBHelper mdbHelper;
	private GPSTracker gpsTracker;
	private String userLat = "";
	private String userLong = "";
	private String feedLocation = "";
	private String restaurantName = "";
	private String restCityName = "";
	private int k = 0;
	private View fragmentView;
	/**
	 * Holds a Display rotation constant (Surface.ROTATION_0 through ROTATION_270, values 0 to 3),
	 * not an angle in degrees.
	 */
	int rotation;
	/**
	 * Set from the chosen search result's bundle when a location is picked, and copied into
	 * RestLocations as well.
	 */
	public static String restName = "";
	public static String restLat = "";
	public static String restLong = "";
	private SessionManager sessionManager;
	private FeedLocSearchAdapter searchAdapter;
	public ArrayAdapter<String> adapter;
	/**
	 * Both flags start false in uiInitialize; in each mode the first text change only sets the
	 * flag, and later changes copy the text out.
	 */
	private boolean locValid= false;
	private boolean dishValid = false;
	/**
	 * Query text read by FetchLocations on its background thread and persisted as "locationName"
	 * after each location edit.
	 */
	public static String searchValue = "";
	public static String searchDishName;
	public static String dishVal = "";
	public static String locVal = "";
	public String restId = "";
	public String picResponse = "";
	public String imgUrl = "";
	private String typeValue = "";
	private Dialog dialog;
	private AutoCompleteTextView txtTypeName;
	private Button btnOk;
	private TextWatcher textWatcher = null;
	private Runnable input_finish_checker;
	private ProgressBar progressBar;
	/**
	 * Milliseconds of typing pause before a location search may start.
	 */
	long idle_min = 2000;
	long last_text_edit =0;
	/**
	 * Created on the thread that constructs the fragment, so the delayed checkers and the search
	 * start on that thread.
	 */
	Handler h = new Handler();
	/**
	 * Cleared by each location edit and set when a search starts or an item is picked, so at most
	 * one queued checker launches a search per pause.
	 */
	boolean already_queried = false;
	private SharedPreferences sharedPreferences;
	private float dpHeight;
	private float dpWidth;
	private View mCustomView;
	private TextView mTextView;

	//fonts
	private Typeface typeaparaj2;
	private Typeface typeaparaj;
	private Typeface typeaparajb2;
	private Typeface typefjalla;
	private Typeface typebelli;
	private Typeface typeAnjelika_Rose_Thin;
	private Typeface typeBlackout_Sunrise;


	/**
	 * The int is stored in the arguments under the key "someInt".
	 */
	public static Fragment newInstance(int someInt) {
		CameraFragSkin4 camFrag4 = new CameraFragSkin4();
		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		camFrag4.setArguments(args);
		return camFrag4;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = getActivity();
		sessionManager = new SessionManager(getActivity());
		sharedPreferences = mCtx.getSharedPreferences("Feeds", Context.MODE_PRIVATE);
		gpsTracker = new GPSTracker(mCtx);
		mdbHelper = new DBHelper(mCtx);
		
		// With a fix, the coordinates are cached in the session; without one, the last cached pair
		// is reused, and FetchLocations reads that session pair rather than these fields.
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
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.layout_camera_frag4, container, false);
		uiInitialize();
		WindowManager windowManager = (WindowManager)mCtx.getSystemService(mCtx.WINDOW_SERVICE);
		rotation = windowManager.getDefaultDisplay().getRotation();
		// The preview comes from the activity's static bitmap at view-creation time, so a later
		// replacement of that bitmap is not picked up here.
		previewBitmap = CameraActivity.mainBitmap;
		return fragmentView;
	}

	/**
	 * Returns a new bitmap rotated about the origin with filtering off; the source bitmap is left
	 * as it is.
	 */
	private Bitmap rotate(Bitmap realImage, int degrees){
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, false);
	}
	
	private boolean isDeviceSupportCamera() {
		return mCtx.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	public static int devicewidth;
	
	/**
	 * Builds the folder chain one level at a time because mkdir creates only the last missing
	 * directory. It deletes any existing file, writes an empty one, then writes the bitmap as PNG,
	 * a lossless format that ignores the quality argument of 100. I/O exceptions are swallowed and
	 * the method returns true either way.
	 */
	private boolean storeImage(Bitmap imageData, String name) {
		File fileIn = new File(Environment.getExternalStorageDirectory() + "/Android");
		if (!fileIn.exists()) {
			fileIn.mkdir();
		}
		File fileIndata = new File(Environment.getExternalStorageDirectory() + "/Android/data");
		if (!fileIndata.exists()) {
			fileIndata.mkdir();
		}
		File fileIndatacom = new File(Environment.getExternalStorageDirectory() + "/Android/data/Tapabl");
		if (!fileIndatacom.exists()) {
			fileIndatacom.mkdir();
		}
		File imagesDir = new File(Environment.getExternalStorageDirectory()+ "/Android/data/Tapabl/Images" );
		if (!imagesDir.exists()) {
			imagesDir.mkdir();
		}
		String imageStoragePath = Environment.getExternalStorageDirectory()+ "/Android/data/Tapabl/Images/"+name;
		try {
			File imageFile = new File(imageStoragePath);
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
	
	/**
	 * Needs fragmentView already inflated, since every label lookup goes through it.
	 */
	private void uiInitialize() {

		typeaparaj2 = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/aparaji_2.ttf");
		typeaparaj = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/aparajb_2.ttf");
		typeaparajb2 = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/aparaj_2.ttf");
		typefjalla = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/FjallaOne-Regular.ttf");

		typebelli = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/BELLI_0.TTF");

		typeAnjelika_Rose_Thin = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/Anjelika_Rose_Thin.ttf");

		typeBlackout_Sunrise = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/Blackout_Sunrise.ttf");

		txtDishName = (TextView) fragmentView.findViewById(R.id.txtDishName);
		txtDishName.setTypeface(typeBlackout_Sunrise);
		layoutImg = (RelativeLayout) fragmentView.findViewById(R.id.layoutImg);
		txtLocationName = (TextView) fragmentView.findViewById(R.id.txtLocationName);
		txtLocationName.setTypeface(typeAnjelika_Rose_Thin);

		// Resetting here makes a fresh view skip the first change in each mode again.
		locValid= false;
		dishValid= false;

		// One dialog serves both dish and location entry; only typeValue tells the listeners which
		// mode is active.
		dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_custom_dialog);
		txtTypeName = (AutoCompleteTextView) dialog.findViewById(R.id.txtTypeName);
		progressBar = (ProgressBar) dialog.findViewById(R.id.pBar);
		btnOk = (Button) dialog.findViewById(R.id.btnOk);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Clearing the dim flag keeps the fragment behind fully visible while the dialog is open.
		lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s,
									  int start,
									  int before,
									  int count) {
				// Trace for the location branch: on the first change, locValid is false, so only
				// the flag is set. On the second change, for example to "pi", searchValue and
				// CameraFragSkin1.locVal both become "pi".
				if (typeValue.equalsIgnoreCase("location")) {
					if(locValid) {
						searchValue = s.toString();
						CameraFragSkin1.locVal = searchValue;
					}
					locValid = true;
					System.out.println("search val5 " + s.toString());
					// Each non-empty edit posts another checker without removing earlier ones;
					// each checker compares the clock against the latest edit time to decide
					// whether it fires.
					if (!txtTypeName.getText().toString().equalsIgnoreCase("")) {
						progressBar.setVisibility(View.VISIBLE);
						last_text_edit = System.currentTimeMillis();
						already_queried = false;
						h.postDelayed(input_finish_checker, idle_min);
					}

				} else if (typeValue.equalsIgnoreCase("dish")) {
					Log.e("type is locccc", "type is locccc");
					// The dish text goes only to the statics here; the dish label itself changes
					// only when OK is pressed.
					if (dishValid) {
						searchDishName = s.toString();
						CameraFragSkin1.dishVal = searchDishName;
					}
					dishValid = true;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Persists searchValue, not the field text, so a change skipped by the flag does
				// not overwrite the saved name.
				if (typeValue.equalsIgnoreCase("location")) {
					if(!searchValue.equalsIgnoreCase("")) {
						sharedPreferences.edit().putString("locationName", searchValue).commit();
					}
				}
			}
		};
		txtTypeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection matters only in location mode; in dish mode it just hides the spinner
				// and blocks pending searches.
				if (typeValue.equalsIgnoreCase("location")) {
					try {
						InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(mCtx.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
					} catch (Exception e) {

					}
					dialog.dismiss();
					txtLocationName.setHint("");
					txtLocationName.setText("");
					txtLocationName.setText(txtTypeName.getText().toString());
					// searchAdapter is assigned by FetchLocations, so a dropdown item exists only
					// after a search has finished.
					Bundle getBundle = searchAdapter.showDetails(position);
					restLat = getBundle.getString("RestLat");
					restLong = getBundle.getString("RestLong");
					RestLocations.restLat = restLat;
					RestLocations.restLong = restLong;
				}
				progressBar.setVisibility(View.GONE);
				// Marking the query as done stops checkers still queued from starting a search
				// after the pick.
				already_queried = true;
			}
		});

		// Runs the location search only once typing has paused for idle_min
		input_finish_checker = new Runnable() {
			public void run() {
				// Example: an edit at 10000 ms posts a checker due at 12000, and 12000 > 10000 +
				// 2000 - 500 = 11500, so it fires. If another edit comes at 11000, that first
				// checker sees 12000 ≤ 12500 and skips, and the second fires at about 13000.
				if (System.currentTimeMillis()
						> (last_text_edit + idle_min - 500)
						&& !already_queried) {
					// Set before execute so that any other checker running in the same pause
					// skips.
					already_queried = true;

					new FetchLocations().execute();
				}
			}
		};
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In location mode OK only closes the dialog; the location label is filled by
				// picking a suggestion.
				dialog.dismiss();

				try {
					InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(mCtx.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
				} catch (Exception e) {

				}
				if (typeValue.equalsIgnoreCase("dish")) {
					if (!txtTypeName.getText().toString().equalsIgnoreCase("")) {
						txtDishName.setHint("");
						txtDishName.setText("");
						txtDishName.setText(txtTypeName.getText().toString());
					} else {
						txtDishName.setText("");
						// An empty entry restores the placeholder hint instead of leaving a blank
						// label.
						txtDishName.setHint("Name of the Dish");
					}
				}
			}
		});

		// The labels open the entry dialog; clearing the field is the first change the flags skip.
		txtTypeName.addTextChangedListener(textWatcher);
		// The callback is the only place in the shown code that assigns typeValue.
		SkinEntryDialog.openOnLabels(mCtx, txtDishName, txtLocationName, txtTypeName, dialog, type -> typeValue = type);
	}

	/**
	 * Returns null when the angle is 0, so callers get either a new filtered, rotated bitmap or
	 * null, never the input.
	 */
	public static Bitmap createRotatedBitmap(final Bitmap bm, final float degree) {
		Bitmap bitmap = null;
		if (degree != 0) {
			final Matrix matrix = new Matrix();
			matrix.preRotate(degree);
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,true);
		}
		return bitmap;
	}

	@Override
	public void onResume() {
		// Only non-empty saved values are applied, so the layout hints stay when nothing is
		// stored.
		if(!sharedPreferences.getString("dishName", "").equals("")) {
			txtDishName.setText(sharedPreferences.getString("dishName", ""));
		}
		if(!sharedPreferences.getString("locationName", "").equals("")) {
			txtLocationName.setText(sharedPreferences.getString("locationName", ""));
		}
		super.onResume();
	}

	private void saveBitmap(Bitmap bmp, String fileName) {
	}

	/**
	 * Fetches dish names into the dish suggestions list
	 *
	 */
	class FetchDishes extends AsyncTask<String, Void,String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the main thread before the request; JSON errors are caught in the
			// background step, so onPostExecute still dismisses it.
			pDialog = ProgressDialog.show(mCtx, "", "Please wait");

		}

		@Override
		protected String doInBackground(String... params) {
			response = JSONParser.makeHttpRequest(
					Global.SERVER_URL + "dishes", "POST");
			try {
				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				// The status is compared as a string, so only a "true" value, in any case, leads
				// to parsing.
				if(status.equalsIgnoreCase("true")) {
					JSONArray jsonArray = jsonObject.getJSONArray("dish");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsObj = jsonArray.getJSONObject(i);
						dish_name = jsObj.getString("dish_name");
						// Names are appended without clearing the shared list first, so each run
						// adds its results to whatever entries are already there.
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

	class FetchLocations extends AsyncTask<String, Void, String> {
		// Each search fills its own list: one still running when the next starts adds to its own
		// list, not to the new one.
		private ArrayList<FeedLocationGetSet> feedLocationArrayList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the main thread just before the background work fills it.
			feedLocationArrayList = new ArrayList<FeedLocationGetSet>();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = null;
			try {
				// The coordinates come from the session cache set in onCreate. searchValue is read
				// at this point on the background thread, so it reflects the text as of the run,
				// not as of the keystroke. The type filter is URL-encoded, so its pipes become
				// %7C.
				url = Global.PLACES_URL + "search/json?key="
						+ URLEncoder.encode("YOUR_PLACES_API_KEY", "UTF-8")
						+ "&location="
						+ URLEncoder.encode(sessionManager.getLocUserLat(), "UTF-8")
						+ ","
						+ URLEncoder.encode(sessionManager.getLocUserLong(), "UTF-8")
						+ "&rankby="
						+ URLEncoder.encode("distance", "UTF-8")
						+ "&types="
						+ URLEncoder.encode("food|bakery|cafe|restaurant|meal_delivery|meal_takeaway", "UTF-8") + "&name="
						+ URLEncoder.encode(searchValue, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// URLEncoder already turns spaces into "+", so this replacement affects only spaces in
			// the unencoded prefix.
			url = url.replace(" ", "%20");
			HttpPost httpPost = new HttpPost(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				response = httpclient.execute(httpPost, responseHandler);
				JSONObject topLevel = new JSONObject(response);
				String setStatus = topLevel.getString("status");
				// Any status other than "OK", such as an empty result, leaves the list empty, and
				// the adapter then shows no suggestions.
				if (setStatus.equalsIgnoreCase("OK")) {
					JSONArray results = topLevel.getJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						// The shared field is reassigned for each result, so every list entry is a
						// separate object.
						feedLocationGetSet = new FeedLocationGetSet();
						JSONObject result = results.getJSONObject(i);
						JSONObject geometry = result.getJSONObject("geometry");
						JSONObject location = geometry.getJSONObject("location");
						String lat = location.getString("lat");
						String lng = location.getString("lng");
						String rest_name = result.getString("name");
						String address = result.getString("vicinity");
						feedLocationGetSet.setRest_lat(lat);
						feedLocationGetSet.setRest_lng(lng);
						feedLocationGetSet.setRest_name(rest_name);
						feedLocationGetSet.setaddress(address);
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
			// The adapter gets a copy of this search's list.
			searchAdapter = new FeedLocSearchAdapter(mCtx, R.layout.layout_foursquare_data,
					new ArrayList<FeedLocationGetSet>(feedLocationArrayList));
			txtTypeName.setAdapter(searchAdapter);
			// If the user typed again during the fetch, the edit cleared already_queried, so no
			// dropdown is forced and the newer checker starts the next search. Clearing the flag
			// afterwards lets the next pause trigger a new search.
			if(already_queried) {
				try{
					txtTypeName.showDropDown();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			already_queried = false;
		}
	}

}
