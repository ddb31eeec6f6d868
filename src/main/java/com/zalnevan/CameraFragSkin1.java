/*
 * Lets the user label a captured photo with a dish name and a place, and looks up nearby food
 * places as the place is typed. onCreate stores the user's coordinates in the session, either
 * fresh from GPS or from the last saved values, and FetchLocations later reads them back from the
 * session for its query. uiInitialize builds one shared entry dialog whose AutoCompleteTextView
 * serves both labels, with typeValue choosing whether its text is a dish or a location. Location
 * typing is debounced through a Handler before FetchLocations runs a Places text search, and
 * picking a result copies its coordinates into static fields that other code reads.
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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.CameraActivity;
import com.obverio.R;
import com.obverio.adapters.FeedLocSearchAdapter;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.ListDishNames;
import com.obverio.utils.RestLocations;
import com.obverio.utils.SessionManager;

import java.io.File;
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

public class CameraFragSkin1 extends Fragment {

	public static int actionBarHeight;
	public static int devicewidth;
	private View fragmentView;
	public static RelativeLayout layoutImg;
	public static TextView txtDishName,txtLocationName;
	private Dialog dialog;
	private AutoCompleteTextView txtTypeName;
	private ProgressBar progressBar;
	private Button btnOk;
	private LinearLayout container;
	private String response = "";
	private String status = "";
	private String dish_name = "";
	private FeedLocationGetSet feedLocationGetSet;
	private FeedLocSearchAdapter searchAdapter;
	private GPSTracker gpsTracker;
	private String userLat = "";
	private String userLong = "";
	public static String restName = "",restLat = "",restLong = "";
	private SessionManager sessionManager;
	private int k = 0;
	private boolean dishValid = false,locValid = false;
	private ProgressDialog pDialog;
	private SharedPreferences sharedPreferences;
	public static String searchValue = "",searchDishName;
	public static String dishVal = "",locVal = "";
	private Bitmap previewBitmap;
	private File mFileTemp1;
	private Context mCtx;
	public String restId = "";
	public String picResponse = "",imgUrl = "";
	private String typeValue = "";
	private Typeface typecaviar,typepacifico;
	public ArrayAdapter<String>adapter;
	private TextWatcher textWatcher = null;
	/**
	 * Quiet period in milliseconds that the place search waits for after the last keystroke.
	 */
	long idle_min = 2000;
	long last_text_edit = 0;
	Handler h = new Handler();
	private Runnable input_finish_checker;
	/**
	 * Becomes true when a search starts or a row is picked, and false on every new edit.
	 * onPostExecute shows the dropdown only while it is still true, so a result that arrives after
	 * further typing stays hidden.
	 */
	boolean already_queried = false;
	String getDishName = "";
	int heighth = 0;
	int widthw = 0;

	/**
	 * The int is stored in the arguments under "someInt"; the fragment's state otherwise comes
	 * from onCreate and onCreateView.
	 */
	public static Fragment newInstance(int someInt) {
		CameraFragSkin1 camFrag1 = new CameraFragSkin1();
		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		camFrag1.setArguments(args);
		return camFrag1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCtx = getActivity();

		sessionManager = new SessionManager( getActivity() );
		
		sharedPreferences = mCtx.getSharedPreferences("Feeds", Context.MODE_PRIVATE);

		gpsTracker = new GPSTracker(mCtx);

		// Whichever branch runs, userLat and userLong end up as strings: fresh GPS values are also
		// written to the session, and otherwise the last saved pair is used.
		if (gpsTracker.canGetLocation()) {
			Log.e("gpsTracker.canGetLocation()",
					"gpsTracker.canGetLocation()");
			userLat = String.valueOf(gpsTracker.latitude);
			userLong = String.valueOf(gpsTracker.longitude);

			sessionManager.createLocUserLat(userLat);
			sessionManager.createLocUserLong(userLong);

		} else {
			Log.e("!!!!!!gpsTracker.canGetLocation()",
					"!!!!!!!gpsTracker.canGetLocation()");
			userLat = sessionManager.getLocUserLat();
			userLong = sessionManager.getLocUserLong();

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.layout_picture1, container,
				false);

		uiInitialize();

		WindowManager wm = (WindowManager) mCtx
				.getSystemService(Context.WINDOW_SERVICE);
		// The display rotation is recorded here, once per view creation, and the preview bitmap is
		// taken from CameraActivity's static field.
		rotation = wm.getDefaultDisplay().getRotation();

		previewBitmap = CameraActivity.mainBitmap;

		return fragmentView;
	}

	/**
	 * Rotates about the origin with filtering off and returns a new bitmap. For example, 90
	 * degrees turns a 400x300 image into 300x400.
	 */
	private Bitmap rotate(Bitmap realImage, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(realImage, 0, 0,
				realImage.getWidth(), realImage.getHeight(), matrix, false);
	}

	int rotation;

	private boolean isDeviceSupportCamera() {
  		return mCtx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private void uiInitialize() {

		typecaviar = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/CaviarDreams.ttf");
		typepacifico = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Pacifico.ttf");

		
		txtDishName = (TextView) fragmentView.findViewById(R.id.txtDishName);
		txtLocationName = (TextView) fragmentView
				.findViewById(R.id.txtLocationName);
		
		txtDishName.setTypeface(typepacifico);
		txtLocationName.setTypeface(typecaviar);
		
		try {
			txtDishName.setHint("Name of the Dish");
		} catch (Exception e) {

		}

		layoutImg = (RelativeLayout) fragmentView
				.findViewById(R.id.layoutImg);
		
		locValid = false;
		dishValid = false;

		// A full-screen translucent dialog pinned to the top. The dim flag is cleared and its
		// height wraps content, so the screen behind it stays visible and undimmed.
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
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// Tapping the image closes the entry dialog and hides the keyboard. A failure to get the
		// input service is ignored.
		layoutImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (dialog.isShowing()) {

					dialog.dismiss();

				}

				try {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							txtTypeName.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {

				}
			}
		});

		textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each location edit first drops the old suggestions so stale rows are not shown.
				// An empty field starts no search.
				if (typeValue.equalsIgnoreCase("location")) {
					txtTypeName.setAdapter(null);
					if (locValid) {
						searchValue = s.toString();
						locVal = searchValue;
					}
					locValid = true;
					
					if (!txtTypeName.getText().toString()
							.equalsIgnoreCase("")) {
						progressBar.setVisibility(View.VISIBLE);
						// Every edit stamps its time and posts another checker. Only the checker
						// that runs at least idle_min minus 500 ms after the latest edit passes
						// its time test.
						last_text_edit = System.currentTimeMillis();
						already_queried = false;
						h.postDelayed(input_finish_checker, idle_min);
					}

				} else if (typeValue.equalsIgnoreCase("dish")) {
					if (dishValid) {
						searchDishName = s.toString();
						dishVal = searchDishName;
					}
					dishValid = true;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};

		txtTypeName.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only a location pick acts on the chosen row. The dialog closes and the place
				// label takes the typed text.
				if (typeValue.equalsIgnoreCase("location")) {
					try {
						InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
					} catch (Exception e) {

					}

					dialog.dismiss();
					txtLocationName.setHint("");
					txtLocationName.setText("");
					txtLocationName.setText(txtTypeName.getText().toString());
					  
				    // The position is resolved through this screen's adapter, so the picked
				    // row's coordinates come from the list that adapter currently holds.
				    Bundle bundle = searchAdapter.showDetails(position);
				    // These coordinates come from the row the user picked, not from the text, so
				    // typing a name without picking leaves the previous values in place.
				    restLat = bundle.getString("RestLat"); 
				    restLong = bundle.getString("RestLong");
				    
				    RestLocations.restLat = restLat;
				    RestLocations.restLong = restLong;
				}
				progressBar.setVisibility(View.GONE);

				// Marks the search as done, so a checker that is still pending will not start
				// another query.
				already_queried = true;

			}
		});

		// Runs the place search once typing has paused for idle_min
		input_finish_checker = new Runnable() {
		    public void run() {
		        // Worked example: edits at t=0 and t=1000 post checkers for t=2000 and t=3000. At
		        // 2000, 2000 > 1000+2000-500=2500 fails, so it skips. At 3000 the test passes and
		        // the query starts once.
		        if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {
		            if( !already_queried ) {


		               already_queried = true;
		               
		               new FetchLocations().execute();
		            }
		        }
		    }
		};

		// OK only writes back dish text; a location label changes only through a picked row.
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				try {
					InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
				} catch (Exception e) {

				}

				if (typeValue.equalsIgnoreCase("dish")) {
					// An empty entry clears the dish label and restores its hint instead of
					// leaving old text.
					if (!txtTypeName.getText().toString().equalsIgnoreCase("")) {
						txtDishName.setHint("");
						txtDishName.setText("");
						txtDishName.setText(txtTypeName.getText().toString());
					} else {
						txtDishName.setText("");
						txtDishName.setHint("Name of the Dish");
					}
				}
			}
		});

		// The labels open the entry dialog; clearing the field is the first change the flags skip.
		txtTypeName.addTextChangedListener(textWatcher);
		SkinEntryDialog.openOnLabels(mCtx, txtDishName, txtLocationName, txtTypeName, dialog, type -> typeValue = type);

	}

	/**
	 * Returns null when degree is 0. Any other angle gives a new filtered bitmap rotated about its
	 * origin.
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

	@Override
	public void onResume() {

		// Saved names override the labels only when non-empty, so an empty stored value never
		// wipes text already shown.
		if (!sharedPreferences.getString("dishName", "").equals("")) {
			txtDishName.setText(sharedPreferences.getString("dishName", ""));
		}
		if (!sharedPreferences.getString("locationName", "").equals("")) {
			txtLocationName.setText(sharedPreferences.getString("locationName", ""));
		}

		super.onResume();
	}


	private void saveBitmap(Bitmap bmp, String name) {

	}

	/**
	 * Loads dish names from the app server into ListDishNames.predictionsArr behind a blocking
	 * progress dialog. Names are appended without clearing, so running it twice lists each name
	 * twice.
	 */
	class FetchDishes extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = ProgressDialog.show(mCtx, "", "Please wait");

		}

		@Override
		protected String doInBackground(String... params) {

			response = JSONParser.makeHttpRequest(Global.SERVER_URL + "dishes", "POST");

			try {
				JSONObject jobj = new JSONObject(response);

				status = jobj.getString("status");

				// Any status other than "true" adds nothing. A parse error stops the loop, and
				// names added so far are kept.
				if (status.equalsIgnoreCase("true")) {

					JSONArray jarray = jobj.getJSONArray("dish");

					for (int i = 0; i < jarray.length(); i++) {
						JSONObject obj = jarray.getJSONObject(i);

						dish_name = obj.getString("dish_name");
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

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

		}
	}

	class FetchLocations extends AsyncTask<String, Void, String> {
		// Each search fills its own list: one still running when the next starts adds to its own
		// list, not to the new one.
		private ArrayList<FeedLocationGetSet> feedLocationArrayList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A fresh list per execution, created on the UI thread before the background work
			// starts.
			feedLocationArrayList = new ArrayList<FeedLocationGetSet>();

			Log.e("getttttttSessionuserLat::::", "getttttttSessionuserLat::::"
					+ sessionManager.getLocUserLat());
			Log.e("gettttttSessionuserLong::::",
					"gettttttSessionuserLong::::"
							+ sessionManager.getLocUserLong());
		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			String url = null;
			try {
				// Coordinates come from the session rather than userLat/userLong. Results are
				// ranked by distance, limited to food-related types, and filtered by the current
				// searchValue.
				url = Global.PLACES_URL + "search/json?"
						+ "key=" + URLEncoder.encode( "YOUR_GOOGLE_API_KEY", "UTF-8")
						+ "&location="
						+ URLEncoder.encode( sessionManager.getLocUserLat(), "UTF-8")
						+ ","
						+ URLEncoder.encode( sessionManager.getLocUserLong(), "UTF-8")
						+ "&rankby="
						+ URLEncoder.encode( "distance", "UTF-8") + "&types="
						+ URLEncoder.encode( "food|bakery|cafe|restaurant|meal_delivery|meal_takeaway", "UTF-8")
						+ "&name="
						+ URLEncoder.encode( searchValue, "UTF-8");
						
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// URLEncoder already turns spaces in the values into '+', so this replacement only
			// touches spaces elsewhere in the URL.
			url = url.replace(" ", "%20");
			HttpPost httppost = new HttpPost(url);
			ResponseHandler<String> responsehandler = new BasicResponseHandler();
			try {
				response = httpclient.execute(httppost, responsehandler);

				JSONObject jobj = new JSONObject(response);

				String status = jobj.getString("status");

				// Any non-OK status leaves the list empty, so the adapter built afterwards has no
				// rows.
				if (status.equalsIgnoreCase("OK")) {

					JSONArray jarray = jobj.getJSONArray("results");

					for (int i = 0; i < jarray.length(); i++) {

						// Each result needs geometry.location lat and lng, name and vicinity. A
						// missing key throws JSONException, which ends the loop while keeping the
						// rows already added.
						feedLocationGetSet = new FeedLocationGetSet();

						JSONObject obj = jarray.getJSONObject(i);
						JSONObject geo = obj.getJSONObject("geometry");
						JSONObject loc = geo.getJSONObject("location");
						String lat = loc.getString("lat");
						String lng = loc.getString("lng");
						String name = obj.getString("name");
						String address = obj.getString("vicinity");

						feedLocationGetSet.setRest_lat(lat);
						feedLocationGetSet.setRest_lng(lng);
						feedLocationGetSet.setRest_name(name);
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
			// Runs on the UI thread. The new adapter replaces searchAdapter, which the item-click
			// handler uses to map a position to coordinates.
			progressBar.setVisibility(View.GONE);
			// The adapter gets its own copy of this search's list.
			searchAdapter = new FeedLocSearchAdapter(mCtx,
					R.layout.layout_foursquare_data, new ArrayList<FeedLocationGetSet>(feedLocationArrayList));
			txtTypeName.setAdapter(searchAdapter);
			
			if( already_queried ) {

				try {
					txtTypeName.showDropDown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Reset so the next round of typing starts unqueried.
			already_queried = false;
		}
	}

}
