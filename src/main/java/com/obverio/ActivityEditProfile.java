/*
 * Edits the signed-in user's profile in one form and saves it with a single request. The form is
 * first filled from the session and the "Feeds" preferences, then overwritten by the server's copy
 * once LoadProfile answers. Both paths go through setFields, which also records the loaded place
 * so it can be saved without being picked again. Typing in the place field starts a debounced
 * suggestion lookup that fills the dropdown, and picking a suggestion sets getUserCityName. On
 * save, onClick copies the widgets into the get* fields and validates them, then starts
 * UpdateData, which geocodes the place, posts everything and, on success, writes the new values to
 * the session, the local database and the shared preferences before closing.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.DBHelper;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;

import java.io.IOException;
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
 * Settings screen (drawer "Settings", extra loginType = "afterLogin"): the ActivitySetFields form
 * with every field of the "profile" endpoint editable - name, user name, bio, phone, place (Places
 * autocomplete of cities, 2 s after typing stops), public/private, nearby search distance and the
 * three push-notification switches. The form is filled from "userprofile" for the own id. A
 * successful save updates the session, the cached profile row and the "Feeds" push settings, and
 * asks ActivityFeed to reload its pages ("loadValue"/"loadVal").
 */
public class ActivityEditProfile extends Activity implements View.OnClickListener {

	/**
	 * Compared case-insensitively with the server's error text; on a match, the "Feeds"
	 * preferences are cleared and the user is logged out instead of seeing the message.
	 */
	private static final String INVALID_TOKEN = "Access Token is invalid, please login again.";

	private EditText edFirstName, edUserName, edUserBio, edPhone, edNearbyKm;
	private AutoCompleteTextView edUserLocation;
	private RadioButton rbPublic, rbPrivate;
	private Switch switchPushLikes, switchPushComments, switchPushFollow;
	private Button btnSaveProfile;
	private ProgressBar pLocBar, progressBar;

	private TextView txtHeaderText;
	private RelativeLayout layoutImage;
	private ImageView imgHome;
	private View mCustomView;

	private DBHelper mdbHelper;
	private SessionManager sessionManager;
	private SharedPreferences sharedPreferences;
	private ConnectionDetector cd;

	/**
	 * predictionsArr is replaced and refilled by each FetchLocations run, while shownPredictions
	 * is the copy given to the dropdown adapter, so a dropdown position always indexes
	 * shownPredictions.
	 */
	private ArrayList<String> predictionsArr, shownPredictions;

	/**
	 * Set from the "loginType" extra, or to "afterLogin" when the extra or the whole extras bundle
	 * is missing.
	 */
	private String loginType = "";
	/**
	 * Snapshot of the form taken in onClick at save time; UpdateData reads these and not the
	 * widgets. getUserLocType holds the text to look up and getUserCityName the picked suggestion.
	 */
	private String getUserName = "", getFirstName = "", getUserBio = "", getPhone = "",
			getUserLocation = "", getUserCityName = "", getUserLocType = "", getNearbyKm = "",
			getProfileType = "public", getPushLikes = "1", getPushComments = "1",
			getPushFollow = "1";
	// The place as loaded; it may be kept without picking it from the list again.
	private String loadedLocation = "";
	/**
	 * Coordinates of the loaded place, taken from the session first and then from userprofile's
	 * "latitude"/"longitude" when those keys exist; they are sent again if the place text is saved
	 * unchanged.
	 */
	private String loadedLat = "", loadedLong = "";
	/**
	 * Coordinates that UpdateData actually sends; after a successful save they go to the session,
	 * but only when both are non-empty.
	 */
	private String userLat = "", userLong = "";

	private Runnable input_finish_checker;
	long idle_min = 2000;
	private Handler h = new Handler();
	/**
	 * Time of the latest keystroke in the place field; each keystroke queues another checker, and
	 * only a checker that fires after a long enough pause passes the time check.
	 */
	long last_text_edit = 0;
	/**
	 * Allows at most one lookup per pause: it is set when a lookup starts or a suggestion is
	 * picked, and cleared on each keystroke and after results are shown.
	 */
	boolean already_queried = false;
	// True while the form is filled from code, so that no place lookup starts.
	private boolean fillingForm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_profile);

		// getActionBar is used without a null check, so the activity's theme must provide an
		// action bar.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		cd = new ConnectionDetector(this);
		sessionManager = new SessionManager(this);
		mdbHelper = new DBHelper(this);
		// The same "Feeds" file that holds the push switches; an invalid token clears all of it.
		sharedPreferences = getSharedPreferences("Feeds", MODE_PRIVATE);

		// getExtras returns null when the intent carries no extras, so the catch covers that case
		// as well as any other failure.
		try {
			loginType = getIntent().getExtras().getString("loginType");
		} catch (Exception e) {
			loginType = "afterLogin";
		}
		if (loginType == null) {
			loginType = "afterLogin";
		}

		// Must run first: prefillFromSession and LoadProfile write into the views that
		// uiInitialize looks up.
		uiInitialize();
		// Session values appear at once; LoadProfile later overwrites every field, but only if the
		// server answers with status true.
		prefillFromSession();

		// Offline, the form keeps the session values and the dialog only informs; onClick checks
		// the connection again before saving.
		if (!cd.isConnectingToInternet()) {
			showConnectionDialog();
		} else {
			new LoadProfile().execute();
		}
	}

	private void uiInitialize() {
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		txtHeaderText.setText("Settings");
		if (imgHome != null) {
			imgHome.setVisibility(View.GONE);
		}
		// The header's back area behaves like the back key, including its slide-out animation.
		layoutImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		edFirstName = (EditText) findViewById(R.id.edFirstName);
		edUserName = (EditText) findViewById(R.id.edUserName);
		edUserBio = (EditText) findViewById(R.id.edUserBio);
		edPhone = (EditText) findViewById(R.id.edPhone);
		edNearbyKm = (EditText) findViewById(R.id.edNearbyKm);
		edUserLocation = (AutoCompleteTextView) findViewById(R.id.edUserLocation);
		rbPublic = (RadioButton) findViewById(R.id.rbPublic);
		rbPrivate = (RadioButton) findViewById(R.id.rbPrivate);
		switchPushLikes = (Switch) findViewById(R.id.switchPushLikes);
		switchPushComments = (Switch) findViewById(R.id.switchPushComments);
		switchPushFollow = (Switch) findViewById(R.id.switchPushFollow);
		btnSaveProfile = (Button) findViewById(R.id.btnSaveProfile);
		pLocBar = (ProgressBar) findViewById(R.id.pLocBar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// A missing font asset only skips styling, but the catch stops at the first failure, so
		// views after that point keep the default face.
		try {
			Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
			Typeface latoBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
			txtHeaderText.setTypeface(latoBold);
			edFirstName.setTypeface(custom_font);
			edUserName.setTypeface(custom_font);
			edUserBio.setTypeface(custom_font);
			edPhone.setTypeface(custom_font);
			edNearbyKm.setTypeface(custom_font);
			edUserLocation.setTypeface(custom_font);
			rbPublic.setTypeface(custom_font);
			rbPrivate.setTypeface(custom_font);
			switchPushLikes.setTypeface(custom_font);
			switchPushComments.setTypeface(custom_font);
			switchPushFollow.setTypeface(custom_font);
			btnSaveProfile.setTypeface(latoBold);
		} catch (Exception e) {
			e.printStackTrace();
		}

		btnSaveProfile.setOnClickListener(this);

		edUserLocation.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears the picked city; only a pick from the list (or the loaded
				// place itself) is accepted on save.
				getUserCityName = "";
				// Text set by setFields is skipped through fillingForm, and changes while the
				// field lacks focus start no lookup either.
				if (!fillingForm && !edUserLocation.getText().toString().equalsIgnoreCase("")) {
					if (edUserLocation.isFocused()) {
						pLocBar.setVisibility(View.VISIBLE);
						// The raw, untrimmed text is what FetchLocations later sends as input.
						getUserLocType = s.toString();
						last_text_edit = System.currentTimeMillis();
						already_queried = false;
						// Older checkers queued by earlier keystrokes stay queued; the time check
						// in input_finish_checker filters them out.
						h.postDelayed(input_finish_checker, idle_min);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// A list pick first replaces the text, which runs onTextChanged and clears getUserCityName
		// and queues a checker. This listener runs afterwards, so it restores the city and,
		// through already_queried, stops that queued checker from starting a lookup.
		edUserLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes shownPredictions, the list the current adapter was built
				// from.
				getUserCityName = shownPredictions.get(position);
				pLocBar.setVisibility(View.GONE);
				already_queried = true;
			}
		});

		// Asks for suggestions once typing has paused for about idle_min
		input_finish_checker = new Runnable() {
			@Override
			public void run() {
				// The run is accepted only after a long enough pause: keys at 0 and 1000 ms queue
				// checks at 2000 and 3000 ms, and only the 3000 ms check passes, since 3000 > 1000
				// + 2000 - 500 = 2500 while 2000 is not.
				if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {
					if (!already_queried) {
						already_queried = true;
						new FetchLocations().execute();
					}
				}
			}
		};
	}

	/** Values known locally, shown until "userprofile" answers. */
	private void prefillFromSession() {
		String sessionUserName = sessionManager.getUserName();
		String sessionLoc = sessionManager.getUserUpdatedLoc();
		// The location chosen in the app takes precedence over the one stored at login; both null
		// and empty fall back to it.
		if (sessionLoc == null || sessionLoc.equals("")) {
			sessionLoc = sessionManager.getUserLoc();
		}
		// Bio and phone are not kept locally, so they start empty, and profile type and radius
		// start at "public" and "100" until the server's values arrive.
		setFields(sessionUserName == null ? "" : sessionUserName,
				sessionManager.getUserFirstName() == null ? "" : sessionManager.getUserFirstName(),
				"", "", sessionLoc == null ? "" : sessionLoc, "public", "100",
				sharedPreferences.getString("push_notification_likes", "1"),
				sharedPreferences.getString("push_notification_comments", "1"),
				sharedPreferences.getString("push_notification_follow", "1"));
		// These become the coordinates sent if the place is saved unchanged and the server
		// supplies none.
		String lat = sessionManager.getLocUserLat();
		String lng = sessionManager.getLocUserLong();
		loadedLat = lat == null ? "" : lat;
		loadedLong = lng == null ? "" : lng;
	}

	/**
	 * Fills every widget from strings: any push value other than "0" turns its switch on, and any
	 * profile type other than "private" (case-insensitive) selects public.
	 */
	private void setFields(String userName, String firstName, String bio, String phone,
			String location, String profileType, String nearbyKm, String pushLikes,
			String pushComments, String pushFollow) {
		edUserName.setText(userName);
		edFirstName.setText(firstName);
		edUserBio.setText(bio);
		edPhone.setText(phone);
		// No lookup starts for this text; the loaded place counts as picked.
		fillingForm = true;
		edUserLocation.setText(location);
		fillingForm = false;
		// Recording the text as both loaded and picked lets a save accept it without a new pick;
		// any later edit clears getUserCityName again.
		loadedLocation = location;
		// This must follow setText, because the watcher clears getUserCityName on every change,
		// whether fillingForm is set or not.
		getUserCityName = location;
		pLocBar.setVisibility(View.GONE);
		if (profileType.equalsIgnoreCase("private")) {
			rbPrivate.setChecked(true);
		} else {
			rbPublic.setChecked(true);
		}
		edNearbyKm.setText(nearbyKm);
		switchPushLikes.setChecked(!"0".equals(pushLikes));
		switchPushComments.setChecked(!"0".equals(pushComments));
		switchPushFollow.setChecked(!"0".equals(pushFollow));
	}

	/**
	 * Both tasks lock the form in onPreExecute and unlock it in onPostExecute whatever the
	 * outcome, so no input changes while a request runs.
	 */
	private void setFormEnabled(boolean enabled) {
		edFirstName.setEnabled(enabled);
		edUserName.setEnabled(enabled);
		edUserBio.setEnabled(enabled);
		edPhone.setEnabled(enabled);
		edUserLocation.setEnabled(enabled);
		rbPublic.setEnabled(enabled);
		rbPrivate.setEnabled(enabled);
		edNearbyKm.setEnabled(enabled);
		switchPushLikes.setEnabled(enabled);
		switchPushComments.setEnabled(enabled);
		switchPushFollow.setEnabled(enabled);
		btnSaveProfile.setEnabled(enabled);
	}

	/**
	 * Informational only: the Ok button has no action and the screen stays open.
	 */
	private void showConnectionDialog() {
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
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == btnSaveProfile) {
			if (!cd.isConnectingToInternet()) {
				showConnectionDialog();
				return;
			}

			// Everything is trimmed except the place, which must equal loadedLocation exactly to
			// be kept without a new pick.
			getFirstName = edFirstName.getText().toString().trim();
			getUserName = edUserName.getText().toString().trim();
			getUserBio = edUserBio.getText().toString().trim();
			getPhone = edPhone.getText().toString().trim();
			getUserLocation = edUserLocation.getText().toString();
			getNearbyKm = edNearbyKm.getText().toString().trim();
			getProfileType = rbPrivate.isChecked() ? "private" : "public";
			getPushLikes = switchPushLikes.isChecked() ? "1" : "0";
			getPushComments = switchPushComments.isChecked() ? "1" : "0";
			getPushFollow = switchPushFollow.isChecked() ? "1" : "0";

			// Checks run in order and stop at the first failure: user name and place are required,
			// then the place must be picked or unchanged, then the radius must be a positive whole
			// number.
			if (getUserName.equals("") || getUserLocation.equals("")) {
				Toast.makeText(this, "User name or location can not be null", Toast.LENGTH_SHORT).show();
			} else if (getUserCityName.equals("") && !getUserLocation.equals(loadedLocation)) {
				// A changed place must come from the suggestion list.
				Toast.makeText(this, "Please select location from list", Toast.LENGTH_SHORT).show();
			} else if (!isValidKm(getNearbyKm)) {
				Toast.makeText(this, "Please enter the nearby distance in km", Toast.LENGTH_SHORT).show();
			} else {
				// UpdateData reads the get* fields that were just filled here.
				new UpdateData().execute();
			}
		}
	}

	/**
	 * Only positive whole numbers pass: "25" is valid, "0" and "-5" fail the comparison, and "",
	 * "2.5" or a value above Integer.MAX_VALUE throw and return false.
	 */
	private boolean isValidKm(String km) {
		try {
			return Integer.parseInt(km) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Both the back key and the header arrow end here, with the same right-slide transition as a
	 * successful save.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	/** Fills the form from "userprofile" for the own id. */
	class LoadProfile extends AsyncTask<String, Void, String> {

		private String status = "";
		private String errorMsg = "";
		/**
		 * The last element of the "user" array; it stays null when the request or parsing fails,
		 * and then no field is overwritten.
		 */
		private JSONObject user;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			setFormEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				paramsReg.add(new BasicNameValuePair("user_id", sessionManager.getUserId()));
				paramsReg.add(new BasicNameValuePair("username", ""));
				String response = JSONParser.makeHttpRequest(Global.SERVER_URL + "userprofile",
						"POST", paramsReg);
				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				if (status.equalsIgnoreCase("true")) {
					JSONArray users = jsonObject.getJSONArray("user");
					// With several entries the last one is used; an empty array throws here and
					// leaves user null.
					user = users.getJSONObject(users.length() - 1);
				} else if (status.equalsIgnoreCase("false")) {
					// Prefers "error" and falls back to "msg", or to an empty string when neither
					// key exists.
					errorMsg = jsonObject.optString("error", jsonObject.optString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			setFormEnabled(true);
			// A reply arriving after the screen started closing touches neither the form nor the
			// session.
			if (isFinishing()) {
				return;
			}
			if (status.equalsIgnoreCase("true") && user != null) {
				// Missing keys fall back to the same defaults as the prefill; text fields without
				// a key become empty.
				setFields(user.optString("username"), user.optString("first_name"),
						user.optString("user_bio"), user.optString("phone"),
						user.optString("location_text"), user.optString("profile_type", "public"),
						user.optString("nearby_search_km", "100"),
						user.optString("push_notification_likes", "1"),
						user.optString("push_notification_comments", "1"),
						user.optString("push_notification_follow", "1"));
				// The server's coordinates replace the session ones only when the keys are
				// present.
				loadedLat = user.optString("latitude", loadedLat);
				loadedLong = user.optString("longitude", loadedLong);
			} else if (status.equalsIgnoreCase("false")) {
				if (errorMsg.equalsIgnoreCase(INVALID_TOKEN)) {
					Toast.makeText(ActivityEditProfile.this, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				} else {
					Toast.makeText(ActivityEditProfile.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Asks Places autocomplete for cities matching getUserLocType and offers them in the place
	 * field's dropdown.
	 */
	class FetchLocations extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			predictionsArr = new ArrayList<String>();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// Uri.encode already encodes spaces in the input, so the replace only affects the
			// fixed parts of the address.
			String uri = (Global.PLACES_URL + "autocomplete/json?&input=" + Uri.encode(getUserLocType)
					+ "&types=(cities)&key=YOUR_GOOGLE_PLACES_API_KEY").replace(" ", "%20");
			HttpPost httpPost = new HttpPost(uri);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				String response = httpclient.execute(httpPost, responseHandler);
				JSONObject jsonObject = new JSONObject(response);
				// Any status other than OK leaves the list empty, and the dropdown then has
				// nothing to show.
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
			pLocBar.setVisibility(View.GONE);
			try {
				// Copied so that positions passed to onItemClick keep matching what this adapter
				// shows.
				shownPredictions = new ArrayList<String>(predictionsArr);
				edUserLocation.setAdapter(new ArrayAdapter<String>(ActivityEditProfile.this,
						android.R.layout.simple_dropdown_item_1line, shownPredictions));
				// already_queried is still true from the checker unless a keystroke arrived during
				// the request; in that case the dropdown waits for the newer lookup.
				if (already_queried && !isFinishing()) {
					edUserLocation.showDropDown();
				}
				// Cleared so that the next pause can start a lookup again.
				already_queried = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Sends the whole form to "profile" (the same parameters ActivitySetFields sends). */
	class UpdateData extends AsyncTask<String, Void, String> {

		private String strResponse = "";
		private String strMsg = "";
		private String errorMsg = "";
		/**
		 * The full image address from the reply; it is stored in the session only when non-empty.
		 */
		private String newUserImage = "";

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			setFormEnabled(false);

			// The loaded coordinates are kept when the place did not change or cannot be geocoded.
			userLat = getUserLocation.equals(loadedLocation) ? loadedLat : "";
			userLong = getUserLocation.equals(loadedLocation) ? loadedLong : "";
			// Geocoding happens before the request: on success its coordinates replace the loaded
			// ones. With no result, address.get(0) throws and the values set just above are sent,
			// which are empty for a changed place.
			Geocoder coder = new Geocoder(ActivityEditProfile.this);
			try {
				List<Address> address = coder.getFromLocationName(getUserLocation, 5);
				Address location = address.get(0);
				userLat = String.valueOf(location.getLatitude());
				userLong = String.valueOf(location.getLongitude());
			} catch (Exception e) {
				e.toString();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				// An empty image keeps the current picture.
				paramsReg.add(new BasicNameValuePair("user_image", ""));
				paramsReg.add(new BasicNameValuePair("first_name", getFirstName));
				paramsReg.add(new BasicNameValuePair("phone", getPhone));
				paramsReg.add(new BasicNameValuePair("username", getUserName));
				paramsReg.add(new BasicNameValuePair("user_bio", getUserBio));
				// Empty when a changed place could not be geocoded.
				paramsReg.add(new BasicNameValuePair("latitude", userLat));
				paramsReg.add(new BasicNameValuePair("longitude", userLong));
				paramsReg.add(new BasicNameValuePair("location_text", getUserLocation));
				paramsReg.add(new BasicNameValuePair("profile_type", getProfileType));
				paramsReg.add(new BasicNameValuePair("nearby_search_km", getNearbyKm));
				paramsReg.add(new BasicNameValuePair("push_notification_likes", getPushLikes));
				paramsReg.add(new BasicNameValuePair("push_notification_comments", getPushComments));
				paramsReg.add(new BasicNameValuePair("push_notification_follow", getPushFollow));

				String updateDataResponse = JSONParser.makeHttpRequest(Global.SERVER_URL + "profile",
						"POST", paramsReg);
				Log.e("updateDataResponse::", "updateDataResponse::" + updateDataResponse);

				JSONObject jsonObject = new JSONObject(updateDataResponse);
				// A missing "status" throws to the outer catch, leaving strResponse empty, which
				// leads to the generic error toast.
				strResponse = jsonObject.getString("status");
				strMsg = jsonObject.optString("msg");
				if (strResponse.equalsIgnoreCase("true")) {
					try {
						// Only the first user entry is read here, whereas LoadProfile reads the
						// last one.
						JSONObject jsonObjectres = jsonObject.getJSONArray("user").getJSONObject(0);
						// Stored the way ActivitySetFields stores it: base URL and file name joined.
						newUserImage = jsonObjectres.optString("user_image_url")
								+ jsonObjectres.optString("user_image");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (strResponse.equalsIgnoreCase("false")) {
					// Falls back to "msg" when the reply has no "error".
					errorMsg = jsonObject.optString("error", strMsg);
				}
			} catch (Exception e) {
				e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			setFormEnabled(true);

			if (strResponse.equalsIgnoreCase("true")) {

				// The cached profile row stores only the place; a failing update is ignored and
				// the save still counts as done.
				try {
					ContentValues cv = new ContentValues();
					cv.put("userlocation", getUserLocation);
					mdbHelper.update(cv, sessionManager.getUserDbId());
				} catch (Exception e) {
					e.toString();
				}

				try {
					sessionManager.createUserUpdatedLoc(getUserLocation);
					sessionManager.createUserName(getUserName);
					// Coordinates are stored only as a pair, so an empty geocode result never
					// overwrites the stored ones.
					if (!userLat.equals("") && !userLong.equals("")) {
						sessionManager.createLocUserLat(userLat);
						sessionManager.createLocUserLong(userLong);
					}
					if (!newUserImage.equals("")) {
						sessionManager.createUserImage(newUserImage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Mirrors the switches locally, so prefillFromSession shows the saved values next
				// time before the server answers.
				sharedPreferences.edit().putString("push_notification_likes", getPushLikes)
						.putString("push_notification_comments", getPushComments)
						.putString("push_notification_follow", getPushFollow).commit();

				// ActivityFeed reloads its pages on resume when this is set (place / radius may
				// have changed).
				getSharedPreferences("loadValue", 0).edit().putBoolean("loadVal", true).commit();

				Toast.makeText(ActivityEditProfile.this,
						strMsg.equals("") ? "Profile updated" : strMsg, Toast.LENGTH_SHORT).show();
				// The screen closes only on success; on failure the form stays filled and unlocked
				// for another try.
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

			} else if (strResponse.equalsIgnoreCase("false")) {
				// For status false the toast prefers "msg" and then "error"; an empty or
				// unparsable reply falls through to the generic message.
				if (errorMsg.equalsIgnoreCase(INVALID_TOKEN)) {
					Toast.makeText(ActivityEditProfile.this, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				} else {
					Toast.makeText(ActivityEditProfile.this,
							strMsg.equals("") ? errorMsg : strMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ActivityEditProfile.this, "Error while updating profile",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
