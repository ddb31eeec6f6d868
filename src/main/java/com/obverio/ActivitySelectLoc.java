/*
 * Lets the user pick a restaurant, a dish or a home city from one searchable list, with the mode
 * fixed in onCreate from the "type" extra and any other value treated as restaurant search. One
 * text field drives every mode: each keystroke records searchValue and queues a delayed check, and
 * once typing pauses, the mode's fetch task runs with the text captured at its start. Each fetch
 * task drops its reply if searchValue changed in the meantime, so only the latest text fills the
 * list. Picking a restaurant or a dish writes the public static fields and closes at once, while
 * picking a city first runs UpdateLocation, which geocodes it, posts it and, on success, updates
 * the session, the local database and the feed reload flag.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obverio.adapters.CityFiltrAdapter;
import com.obverio.adapters.DishFilterAdapter;
import com.obverio.adapters.SelectLocAdapter;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.DBHelper;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picker opened from ActivityFeedPost, chosen by the extra "type":
 * <ul>
 * <li>"selectRestName": restaurants near the user's location (Places nearby search, narrowed by the
 * typed name 2 s after typing stops). The pick goes to getUpdatedRestName / Lat / Long.</li>
 * <li>"selectDishName" (extras restName, restLat, restLong): dish names from the "dishes" endpoint
 * for the typed text; a new dish name can be typed and used as it is. The pick goes to
 * getDishName.</li>
 * <li>"selectLoc": the user's city (Places autocomplete of cities). The pick is geocoded, stored as
 * the user's location and sent to "locationupdate".</li>
 * </ul>
 * The result goes back through the static fields, which ActivityFeedPost reads in onResume.
 */
public class ActivitySelectLoc extends Activity {

	/** Read by ActivityFeedPost; never null. */
	public static String getUpdatedRestName = "";
	/**
	 * Written only by picks, and nothing here resets them, so values from an earlier pick stay
	 * until a new pick overwrites them; a dish pick changes the restaurant fields only when
	 * restName was passed in.
	 */
	public static String getDishName = "";
	public static String getUpdatedRestLat = "";
	public static String getUpdatedRestLong = "";

	/**
	 * Compared case-insensitively with the server's error text; a match clears "Feeds" and logs
	 * the user out.
	 */
	private static final String INVALID_TOKEN = "Access Token is invalid, please login again.";

	private View mCustomView;
	private TextView txtHeaderText;
	private RelativeLayout layoutImage;
	private ImageView imgHome;

	private TextView txtSelectSubTitle, txtSelectTyped, txtSelectEmpty;
	private EditText etSelectSearch;
	private ProgressBar pSelectBar;
	private ListView listSelect;

	private SessionManager sessionManager;
	private SharedPreferences sharedPreferences;
	private ConnectionDetector cd;
	private DBHelper mdbHelper;

	/**
	 * After onCreate this holds one of "selectRestName", "selectDishName" or "selectLoc".
	 */
	private String type = "";
	/**
	 * Passed in only for dish mode; a dish pick copies them into the restaurant fields.
	 */
	private String restName = "", restLat = "", restLong = "";
	/**
	 * Trimmed text of the search field; each fetch task copies it at start and compares the copy
	 * on return to drop stale replies.
	 */
	private String searchValue = "";

	/**
	 * Filled by FetchLocations on the worker thread, then copied into shownRestaurants for the
	 * adapter.
	 */
	private ArrayList<FeedLocationGetSet> feedLocationArrayList = new ArrayList<FeedLocationGetSet>();
	private ArrayList<FeedLocationGetSet> shownRestaurants = new ArrayList<FeedLocationGetSet>();
	/**
	 * dishNames holds the latest current reply; shownDishes is the copy behind the adapter, which
	 * list positions and the "Add" check both use.
	 */
	private ArrayList<String> dishNames = new ArrayList<String>();
	private ArrayList<String> shownDishes = new ArrayList<String>();
	private ArrayList<String> predictionsArr = new ArrayList<String>();
	/**
	 * The array behind CityFiltrAdapter; list positions index it when a city is picked.
	 */
	private String[] shownCities = new String[0];

	// Debounce, as in ActivitySetFields: the lookup runs once typing has paused for idle_min.
	private Runnable input_finish_checker;
	/**
	 * Set to 1000 ms in dish mode, where keys at 0 and 700 ms queue checks at 1000 and 1700 ms;
	 * only the second passes, since 1700 > 700 + 1000 - 500 = 1200.
	 */
	long idle_min = 2000;
	private Handler h = new Handler();
	long last_text_edit = 0;
	boolean already_queried = false;

	/**
	 * The picked city and its geocoded coordinates, shared by UpdateLocation's three steps.
	 */
	private String updatedUserLocation = "", getUserLat = "", getUserLong = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_loc);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		sessionManager = new SessionManager(this);
		sharedPreferences = getSharedPreferences("Feeds", MODE_PRIVATE);
		cd = new ConnectionDetector(this);
		mdbHelper = new DBHelper(this);

		// nonNull keeps every field non-null, so the equals checks below cannot throw.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = nonNull(extras.getString("type"));
			restName = nonNull(extras.getString("restName"));
			restLat = nonNull(extras.getString("restLat"));
			restLong = nonNull(extras.getString("restLong"));
		}

		uiInitialize();

		if (type.equals("selectDishName")) {
			txtHeaderText.setText("Select dish");
			etSelectSearch.setHint("Dish name");
			idle_min = 1000;
			if (!restName.equals("")) {
				txtSelectSubTitle.setText("at " + restName);
				txtSelectSubTitle.setVisibility(View.VISIBLE);
			}
		} else if (type.equals("selectLoc")) {
			txtHeaderText.setText("Select location");
			etSelectSearch.setHint("Your city");
			String current = sessionManager.getUserUpdatedLoc();
			if (current != null && !current.equals("")) {
				txtSelectSubTitle.setText("Current location: " + current);
				txtSelectSubTitle.setVisibility(View.VISIBLE);
			}
		} else {
			// A missing or unknown type falls back to restaurant search.
			type = "selectRestName";
			txtHeaderText.setText("Select restaurant");
			etSelectSearch.setHint("Restaurant name");
		}

		// Offline, no first list is loaded; the dialog only informs and the picker stays open.
		if (!cd.isConnectingToInternet()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Connection Problem");
			alertDialogBuilder
					.setMessage("This application requires internet connection..")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alertDialogBuilder.create().show();
		} else if (type.equals("selectRestName")) {
			// The nearest places first, before anything is typed.
			new FetchLocations().execute();
		} else if (type.equals("selectDishName")) {
			// Its reply fills the list only if nothing has been typed by the time it returns.
			new FetchDishes().execute();
		}
	}

	/**
	 * Maps null to "" so that equals calls cannot throw and URL parts never contain the text
	 * "null".
	 */
	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	private void uiInitialize() {
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		if (imgHome != null) {
			imgHome.setVisibility(View.GONE);
		}
		layoutImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		txtSelectSubTitle = (TextView) findViewById(R.id.txtSelectSubTitle);
		txtSelectTyped = (TextView) findViewById(R.id.txtSelectTyped);
		txtSelectEmpty = (TextView) findViewById(R.id.txtSelectEmpty);
		etSelectSearch = (EditText) findViewById(R.id.etSelectSearch);
		pSelectBar = (ProgressBar) findViewById(R.id.pSelectBar);
		listSelect = (ListView) findViewById(R.id.listSelect);

		// A missing font stops the styling at the first failure; the remaining views keep the
		// default face.
		try {
			Typeface latoBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
			Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
			txtHeaderText.setTypeface(latoBold);
			etSelectSearch.setTypeface(custom_font);
			txtSelectSubTitle.setTypeface(custom_font);
			txtSelectTyped.setTypeface(latoBold);
			txtSelectEmpty.setTypeface(custom_font);
		} catch (Exception e) {
			e.printStackTrace();
		}

		etSelectSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed, so text made only of spaces counts as empty.
				searchValue = s.toString().trim();
				// In dish mode the "Add" row updates at once, before any lookup returns.
				if (type.equals("selectDishName")) {
					showTypedDish();
				}
				if (type.equals("selectLoc") && searchValue.equals("")) {
					// Nothing to look up; the list is emptied.
					pSelectBar.setVisibility(View.GONE);
					showCities(new ArrayList<String>());
					return;
				}
				// Every other change, including clearing the text in restaurant or dish mode,
				// queues a lookup with the current text.
				pSelectBar.setVisibility(View.VISIBLE);
				last_text_edit = System.currentTimeMillis();
				already_queried = false;
				// Checkers from earlier keystrokes stay queued; the time check filters them out.
				h.postDelayed(input_finish_checker, idle_min);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Starts the mode's task once the pause check passes; isFinishing stops a queued check
		// from fetching after the picker has closed.
		input_finish_checker = new Runnable() {
			@Override
			public void run() {
				if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {
					if (!already_queried && !isFinishing()) {
						already_queried = true;
						if (type.equals("selectRestName")) {
							new FetchLocations().execute();
						} else if (type.equals("selectDishName")) {
							new FetchDishes().execute();
						} else if (type.equals("selectLoc")) {
							new FetchCities().execute();
						}
					}
				}
			}
		};

		// "Done" on the keyboard takes a typed dish name as it is.
		etSelectSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE && type.equals("selectDishName")
						&& !searchValue.equals("")) {
					selectDish(searchValue);
					return true;
				}
				return false;
			}
		});

		// Tapping the "Add" row does the same as Done on the keyboard.
		txtSelectTyped.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!searchValue.equals("")) {
					selectDish(searchValue);
				}
			}
		});

		listSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (type.equals("selectRestName")) {
						// The restaurant's name and coordinates come from
						// SelectLocAdapter.showDetails for the tapped position; missing keys
						// become empty strings.
						Bundle bundle = SelectLocAdapter.showDetails(position);
						getUpdatedRestName = nonNull(bundle.getString("RestName"));
						getUpdatedRestLat = nonNull(bundle.getString("RestLat"));
						getUpdatedRestLong = nonNull(bundle.getString("RestLong"));
						closePicker();
					} else if (type.equals("selectDishName")) {
						// Positions index shownDishes, the list the current adapter was built
						// from.
						selectDish(shownDishes.get(position));
					} else if (type.equals("selectLoc")) {
						// The city is stored only if UpdateLocation succeeds; the picker stays
						// open until then.
						updatedUserLocation = shownCities[position];
						new UpdateLocation().execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sets the trimmed dish and, when a restaurant was passed in, its name and any non-empty
	 * coordinates, then closes.
	 */
	private void selectDish(String dishName) {
		getDishName = dishName.trim();
		// The dish belongs to the restaurant the post screen passed in.
		if (!restName.equals("")) {
			getUpdatedRestName = restName;
			if (!restLat.equals("")) {
				getUpdatedRestLat = restLat;
			}
			if (!restLong.equals("")) {
				getUpdatedRestLong = restLong;
			}
		}
		closePicker();
	}

	/** Offers the typed text as a new dish unless the list already has exactly that name. */
	private void showTypedDish() {
		// Case-insensitive match against the shown names: typing "pizza" hides the row when
		// "Pizza" is listed.
		boolean known = false;
		for (String name : shownDishes) {
			if (name.equalsIgnoreCase(searchValue)) {
				known = true;
				break;
			}
		}
		if (searchValue.equals("") || known) {
			txtSelectTyped.setVisibility(View.GONE);
		} else {
			txtSelectTyped.setText("Add \"" + searchValue + "\"");
			txtSelectTyped.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * null hides the message; any other text, even an empty one, shows it.
	 */
	private void showEmpty(String text) {
		if (text == null) {
			txtSelectEmpty.setVisibility(View.GONE);
		} else {
			txtSelectEmpty.setText(text);
			txtSelectEmpty.setVisibility(View.VISIBLE);
		}
	}

	private void showCities(ArrayList<String> cities) {
		// The array and the adapter are rebuilt together so that list positions keep matching
		// shownCities; the message appears only when text was typed.
		shownCities = cities.toArray(new String[cities.size()]);
		listSelect.setAdapter(new CityFiltrAdapter(this, shownCities));
		showEmpty(shownCities.length == 0 && !searchValue.equals("") ? "No places found" : null);
	}

	/**
	 * Every exit goes through here: the keyboard is hidden, then the activity finishes with the
	 * upward slide.
	 */
	private void closePicker() {
		hideKeyboard();
		finish();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	private void hideKeyboard() {
		try {
			android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
					getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSelectSearch.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back closes the same way as a pick but leaves the static fields as they were.
	 */
	@Override
	public void onBackPressed() {
		closePicker();
	}

	@Override
	protected void onDestroy() {
		// Drops queued checks so that none starts a task after the screen is gone.
		h.removeCallbacks(input_finish_checker);
		super.onDestroy();
	}

	/** Restaurants near the user's stored location, as in CameraFragSkin1.FetchLocations. */
	class FetchLocations extends AsyncTask<String, Void, String> {

		/**
		 * The text this run searched for, compared with searchValue on return.
		 */
		private String name = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			feedLocationArrayList = new ArrayList<FeedLocationGetSet>();
			name = searchValue;
			pSelectBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = null;
			try {
				// The search is centred on the session coordinates and ranked by distance; the
				// typed name is passed as a filter and is empty when nothing has been typed.
				url = Global.PLACES_URL + "search/json?"
						+ "key=" + URLEncoder.encode("YOUR_GOOGLE_API_KEY", "UTF-8")
						+ "&location="
						+ URLEncoder.encode(nonNull(sessionManager.getLocUserLat()), "UTF-8")
						+ ","
						+ URLEncoder.encode(nonNull(sessionManager.getLocUserLong()), "UTF-8")
						+ "&rankby=" + URLEncoder.encode("distance", "UTF-8")
						+ "&types="
						+ URLEncoder.encode("food|bakery|cafe|restaurant|meal_delivery|meal_takeaway", "UTF-8")
						+ "&name=" + URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return null;
			}
			// URLEncoder already writes spaces as "+", so this replace only affects text outside
			// the encoded parts.
			url = url.replace(" ", "%20");
			HttpPost httppost = new HttpPost(url);
			ResponseHandler<String> responsehandler = new BasicResponseHandler();
			try {
				String response = httpclient.execute(httppost, responsehandler);
				JSONObject jobj = new JSONObject(response);
				// Only status OK yields rows. Each row needs geometry.location with lat and lng,
				// plus name; a row missing any of them throws and ends the loop, keeping the rows
				// read before it.
				if (jobj.getString("status").equalsIgnoreCase("OK")) {
					JSONArray jarray = jobj.getJSONArray("results");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject obj = jarray.getJSONObject(i);
						JSONObject loc = obj.getJSONObject("geometry").getJSONObject("location");
						FeedLocationGetSet feedLocationGetSet = new FeedLocationGetSet();
						feedLocationGetSet.setRest_lat(loc.getString("lat"));
						feedLocationGetSet.setRest_lng(loc.getString("lng"));
						feedLocationGetSet.setRest_name(obj.getString("name"));
						// vicinity is optional and becomes empty when absent.
						feedLocationGetSet.setaddress(obj.optString("vicinity"));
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
			pSelectBar.setVisibility(View.GONE);
			// Cleared before the stale check, so the next pause can always start a lookup.
			already_queried = false;
			if (isFinishing()) {
				return;
			}
			// A reply for an older text is dropped when the text changed meanwhile.
			if (!name.equals(searchValue)) {
				return;
			}
			shownRestaurants = new ArrayList<FeedLocationGetSet>(feedLocationArrayList);
			listSelect.setAdapter(new SelectLocAdapter(ActivitySelectLoc.this, shownRestaurants,
					"selectRest"));
			showEmpty(shownRestaurants.isEmpty() ? "No restaurants found" : null);
		}
	}

	/** Dish names from the "dishes" endpoint that match the typed text (all of them when empty). */
	class FetchDishes extends AsyncTask<String, Void, String> {

		private String name = "";
		private String status = "";
		private String errorMsg = "";
		/**
		 * Built on the worker thread and handed over whole as dishNames only when the reply is
		 * current.
		 */
		private ArrayList<String> names = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			name = searchValue;
			pSelectBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("dish_name", name));
				String response = JSONParser.makeHttpRequest(Global.SERVER_URL + "dishes", "POST",
						paramsReg);
				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				if (status.equalsIgnoreCase("true")) {
					JSONArray jsonArray = jsonObject.getJSONArray("dish");
					for (int i = 0; i < jsonArray.length(); i++) {
						String dish = jsonArray.getJSONObject(i).optString("dish_name").trim();
						// DishFilterAdapter cannot show an empty name.
						if (!dish.equals("") && !names.contains(dish)) {
							names.add(dish);
						}
					}
				} else if (status.equalsIgnoreCase("false")) {
					errorMsg = jsonObject.optString("error");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pSelectBar.setVisibility(View.GONE);
			already_queried = false;
			if (isFinishing()) {
				return;
			}
			// The logout check comes before the stale check, so an invalid token ends the session
			// even for an outdated reply.
			if (status.equalsIgnoreCase("false") && errorMsg.equalsIgnoreCase(INVALID_TOKEN)) {
				Toast.makeText(ActivitySelectLoc.this, "Please login again", Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
				return;
			}
			if (!name.equals(searchValue)) {
				return;
			}
			dishNames = names;
			// The list positions index shownDishes; the adapter's own filter is not used.
			shownDishes = new ArrayList<String>(dishNames);
			listSelect.setAdapter(new DishFilterAdapter(ActivitySelectLoc.this, shownDishes));
			// Checked again because the new list may now contain the typed name.
			showTypedDish();
			// With text typed but no match, no message appears; the "Add" row offers the text
			// instead.
			showEmpty(shownDishes.isEmpty() && searchValue.equals("") ? "Type the name of the dish" : null);
		}
	}

	/** City suggestions from Places autocomplete, as in ActivitySetFields.FetchLocations. */
	class FetchCities extends AsyncTask<String, Void, String> {

		private String name = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			predictionsArr = new ArrayList<String>();
			name = searchValue;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// Uses the text captured in onPreExecute, not the live field.
			String uri = (Global.PLACES_URL + "autocomplete/json?&input=" + Uri.encode(name)
					+ "&types=(cities)&key=YOUR_GOOGLE_PLACES_API_KEY").replace(" ", "%20");
			HttpPost httpPost = new HttpPost(uri);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				String response = httpclient.execute(httpPost, responseHandler);
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
					JSONArray predictionArray = jsonObject.getJSONArray("predictions");
					for (int i = 0; i < predictionArray.length(); i++) {
						predictionsArr.add(predictionArray.getJSONObject(i).getString("description"));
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
			pSelectBar.setVisibility(View.GONE);
			already_queried = false;
			// Stale replies, and replies arriving after the picker started closing, are dropped
			// without touching the list.
			if (isFinishing() || !name.equals(searchValue)) {
				return;
			}
			showCities(new ArrayList<String>(predictionsArr));
		}
	}

	/**
	 * Makes the picked city the user's location: geocoded coordinates go to the session, and the
	 * place is sent to "locationupdate" (access_token, latitude, longitude, location_text).
	 */
	class UpdateLocation extends AsyncTask<String, Void, String> {

		private String status = "";
		private String msg = "";
		private String errorMsg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pSelectBar.setVisibility(View.VISIBLE);
			// Disabling the list blocks a second pick while this one runs.
			listSelect.setEnabled(false);
			// Cleared first, so a failed geocode sends empty coordinates rather than those of an
			// earlier pick.
			getUserLat = "";
			getUserLong = "";
			Geocoder coder = new Geocoder(ActivitySelectLoc.this);
			try {
				List<Address> address = coder.getFromLocationName(updatedUserLocation, 5);
				Address location = address.get(0);
				getUserLat = String.valueOf(location.getLatitude());
				getUserLong = String.valueOf(location.getLongitude());
				// The session coordinates change as soon as geocoding succeeds, even if the server
				// later rejects the update.
				sessionManager.createLocUserLat(getUserLat);
				sessionManager.createLocUserLong(getUserLong);
			} catch (Exception e) {
				e.toString();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				paramsReg.add(new BasicNameValuePair("latitude", getUserLat));
				paramsReg.add(new BasicNameValuePair("longitude", getUserLong));
				paramsReg.add(new BasicNameValuePair("location_text", updatedUserLocation));
				String updateLocResponse = JSONParser.makeHttpRequest(
						Global.SERVER_URL + "locationupdate", "POST", paramsReg);
				Log.e("updateLocResponse::::", "updateLocResponse::::" + updateLocResponse);
				JSONObject jsonObject = new JSONObject(updateLocResponse);
				// A missing status throws to the catch and leaves status empty, which ends in the
				// generic error toast.
				status = jsonObject.getString("status");
				msg = jsonObject.optString("msg");
				if (status.equalsIgnoreCase("false")) {
					errorMsg = jsonObject.optString("error", msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pSelectBar.setVisibility(View.GONE);
			listSelect.setEnabled(true);
			if (isFinishing()) {
				return;
			}
			if (status.equalsIgnoreCase("true")) {
				try {
					// The session text and the cached profile row change only after the server has
					// accepted the place.
					sessionManager.createUserUpdatedLoc(updatedUserLocation);
					ContentValues cv = new ContentValues();
					cv.put("userlocation", updatedUserLocation);
					mdbHelper.update(cv, sessionManager.getUserDbId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The feed pages (nearby) follow the new location.
				getSharedPreferences("loadValue", 0).edit().putBoolean("loadVal", true).commit();
				Toast.makeText(ActivitySelectLoc.this,
						msg.equals("") ? "Location updated" : msg, Toast.LENGTH_SHORT).show();
				// Closes only on success; on failure the list is enabled again for another pick.
				closePicker();
			} else if (status.equalsIgnoreCase("false")) {
				if (errorMsg.equalsIgnoreCase(INVALID_TOKEN)) {
					Toast.makeText(ActivitySelectLoc.this, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				} else {
					Toast.makeText(ActivitySelectLoc.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ActivitySelectLoc.this, "Error while updating location",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
