/*
 * Collects a user name and a city after login, suggests cities from a places autocomplete service
 * while the user types, then geocodes the chosen city and posts the profile to the server. Each
 * edit of the location field records a timestamp and schedules input_finish_checker, which starts
 * FetchLocations once typing pauses. FetchLocations fills predictionsArr in the background and
 * binds a copy to the dropdown. Picking an entry sets getUserCityName, which the Get Started click
 * requires before UpdateData geocodes, posts, and routes by login type. Cancel registration clears
 * local feed data and preferences, unregisters the device and logs out.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.DBHelper;
import com.obverio.utils.FbFrndList;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.LatestFeedDbHelper;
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

public class ActivitySetFields extends Activity implements View.OnClickListener {

	private AutoCompleteTextView edUserLocation;

	private EditText edUserName;
	private CheckBox checkBox;
	private ProgressBar pLocBar,progressBar;

	private DBHelper mdbHelper;
	private SessionManager sessionManager;
	private LatestFeedDbHelper latestFeedDbHelper;
	private SharedPreferences sharedPreferences;

	private Button btnGetStarted;
	private TextView txtHeaderText,txtTermsConditions,txtCancelRegistration;
	private RelativeLayout	layoutImage;
	private View mCustomView;
	private ImageView imgHome, imgBack;

	private ArrayList<String> predictionsArr,shownPredictions;

	/**
	 * getUserCityName is non-empty only after a dropdown pick and is reset on every edit, so
	 * changing the text after picking forces a new pick before submission; getUserLocType holds
	 * the text sent as the autocomplete input.
	 */
	private String 	getUserName="",getUserLocation="",getUserCityName="",getUserLocType="",response="";

	private Runnable input_finish_checker;

	/**
	 * Pause in milliseconds after the last edit before suggestions are fetched; also the delay
	 * used when posting input_finish_checker.
	 */
	long idle_min = 2000;

	private Handler h = new Handler();
	long last_text_edit = 0;

	/**
	 * Set when a fetch starts or an item is picked, so the several checkers posted during one
	 * burst of typing start at most one fetch.
	 */
	boolean already_queried = false;

	private ConnectionDetector cd;

	/**
	 * Filled by geocoding in UpdateData; if geocoding throws they keep their earlier values, which
	 * are still sent with the profile.
	 */
	private String userLat="",userLong="",logoutDeviceToken="",logoutAccessToken="";
	private String loginType = "";
	private String updateDataResponse="";

	/**
	 * These are fields because UpdateData.doInBackground returns null; onPostExecute reads the
	 * parsed status, message and error from here.
	 */
	private String strResponse="";
	private String strMsg="";
	private String errorMsg="";
	private String firstName= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_fields);

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		cd = new ConnectionDetector(this);
		sessionManager = new SessionManager(this);
		mdbHelper = new DBHelper(this);
		latestFeedDbHelper = new LatestFeedDbHelper(this);
		// The same "Feeds" preferences are cleared on cancel and on an invalid-token response.
		sharedPreferences = getSharedPreferences("Feeds", MODE_PRIVATE);
		// If reading the session throws, loginType stays empty, so UpdateData sends no first_name
		// and onPostExecute starts no next screen.
		try {
			loginType = sessionManager.getUserLoginType();

			firstName = sessionManager.getUserFirstName();
			Log.e("firstName::::::::", "firstName::::::::" + firstName);

		} catch (Exception e) {
			e.printStackTrace();
		}


		// Must follow setCustomView, because the header views are looked up inside mCustomView.
		uiInitialize();
		txtHeaderText.setText("");
		layoutImage.setVisibility(View.GONE);
		imgBack.setVisibility(View.GONE);
		imgHome.setVisibility(View.GONE);

	}


	private void uiInitialize() {
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		imgBack = (ImageView) mCustomView.findViewById(R.id.imgBack);

		txtTermsConditions = (TextView) findViewById(R.id.txtTermsConditions);
		txtCancelRegistration = (TextView) findViewById(R.id.txtCancelRegistration);
		btnGetStarted = (Button) findViewById(R.id.btnGetStarted);
		checkBox = (CheckBox) findViewById(R.id.checkBox);

		edUserName = (EditText) findViewById(R.id.edUserName);
		edUserLocation = (AutoCompleteTextView) findViewById(R.id.edUserLocation);
		pLocBar = (ProgressBar) findViewById(R.id.pLocBar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		txtTermsConditions.setOnClickListener(this);
		btnGetStarted.setOnClickListener(this);

		txtCancelRegistration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Tokens are copied into fields before the task starts and before logoutUser,
					// since UnRegisterDevice reads them on its background thread.
					logoutDeviceToken = sessionManager.getUserDeviceToken();
					logoutAccessToken = sessionManager.getAccessToken();
					latestFeedDbHelper.deleteAll();
					new UnRegisterDevice().execute();

					sharedPreferences.edit().clear().commit();

					sessionManager.logoutUser();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		edUserLocation.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Any edit invalidates a previous pick.
				getUserCityName = "";
				if(!edUserLocation.getText().toString().equalsIgnoreCase("")) {
					// Only edits made while the field has focus schedule a fetch.
					if (edUserLocation.isFocused()) {
						pLocBar.setVisibility(View.VISIBLE);
						getUserLocType = s.toString();
						last_text_edit = System.currentTimeMillis();
						already_queried = false;
						// A checker is posted for every keystroke and none is removed; the time
						// test in the checker skips all but the one following the last edit.
						h.postDelayed(input_finish_checker, idle_min);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edUserLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Reads shownPredictions, the copy bound to the adapter, so the position matches
				// what the dropdown shows.
				getUserCityName = shownPredictions.get(position);

				// Marking the text as queried keeps pending checkers from fetching again for the
				// picked entry.
				pLocBar.setVisibility(View.GONE);
				already_queried = true;
			}
		});

		// Queries suggestions only once typing has paused for about idle_min
		input_finish_checker = new Runnable() {

			@Override
			public void run() {
				// Fires only if the last edit is at least idle_min minus 500 ms old; with edits at
				// t=0 and t=1000, the checker run at 2000 fails (2000 is not above 2500) and the
				// one run at 3000 starts the fetch.
				if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {
					if(!already_queried){
						{
							already_queried = true;
							new FetchLocations().execute();
						}
					}
				}
			}
		};

	}


	@Override
	public void onClick(View v) {

		if(v == txtTermsConditions){
			Intent intent = new Intent(this,ActivityTermsConditions.class);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}


		// Both targets are tested with separate ifs; only one can match a given view.
		if(v == btnGetStarted){

			// Connectivity is checked first, so without it none of the field checks run.
			if(!cd.isConnectingToInternet()){	
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				// set title
				alertDialogBuilder.setTitle("Connection Problem");

				// set dialog message
				alertDialogBuilder
				.setMessage("This application requires internet connection..")
				.setCancelable(false)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {

					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();

			}else{

				// Checks run in order: terms accepted, both fields non-empty, then a city chosen
				// from the list; only then is UpdateData started.
				if(checkBox.isChecked()){

					getUserName = edUserName.getText().toString();
					getUserLocation = edUserLocation.getText().toString();

					if(getUserName.equals("") || getUserLocation.equals("")){
						Toast.makeText(this, "User name or location can not be null", Toast.LENGTH_SHORT).show();
					}
					else{
						if(getUserCityName.equals("")){
							Toast.makeText(this, "Please select location from list", Toast.LENGTH_SHORT).show();
						}else{
							new UpdateData().execute();
						}			
					}

				}
				else{
					Toast.makeText(this, "Please accept terms and conditions", Toast.LENGTH_SHORT).show();
				}

			}

		}

	}


	/**
	 * predictionsArr is replaced on the UI thread, filled in the background, then copied in
	 * onPostExecute, so the list bound to the adapter is never the one the next fetch fills.
	 */
	class FetchLocations extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			predictionsArr = new ArrayList<String>();
		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			// The typed text is encoded with Uri.encode and the service is asked only for
			// city-type results.
			String uri = (Global.PLACES_URL + "autocomplete/json?&input="+Uri.encode(getUserLocType)
					+ "&types=(cities)&key=YOUR_GOOGLE_PLACES_API_KEY").replace(" ", "%20");

			
			HttpPost httpPost = new HttpPost(uri);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			try {

				response = httpclient.execute(httpPost, responseHandler);

				JSONObject jsonObject = new JSONObject(response);
				// Predictions are added only when status is OK; any other status or a thrown
				// exception leaves the list empty, and an empty adapter is bound.
				if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
					JSONArray predictionArray = jsonObject.getJSONArray("predictions");

					for (int i = 0; i < predictionArray.length(); i++) {

						String locDescription = predictionArray.getJSONObject(i).getString("description");

						predictionsArr.add(locDescription);

					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Results travel through predictionsArr, not the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pLocBar.setVisibility(View.GONE);

			try {
				shownPredictions = new ArrayList<String>(predictionsArr);

				edUserLocation.setAdapter(new ArrayAdapter<String>(ActivitySetFields.this, android.R.layout.simple_dropdown_item_1line, shownPredictions));

				// already_queried is still true only if no edit happened since the fetch began, so
				// stale results are bound but not popped up; it is then cleared so later typing
				// can fetch again.
				if(already_queried && !isFinishing()) {
					edUserLocation.showDropDown();
				}
				already_queried = false;

			}
			catch (Exception e) {
				e.printStackTrace();
			}


		}

	}


	/**
	 * Posts the saved access and device tokens to unregisterdevice; the response is only logged
	 * and nothing on screen changes.
	 */
	class UnRegisterDevice extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

			paramsReg.add(new BasicNameValuePair("access_token", logoutAccessToken));
			paramsReg.add(new BasicNameValuePair("android_device_token", logoutDeviceToken));

			String UserResponse = JSONParser.makeHttpRequest(
					Global.SERVER_URL + "unregisterdevice", "POST", paramsReg);


			Log.e("UserResponse:::::::", "UserResponse:::::::" + UserResponse);

			return null;

		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * onPreExecute disables every input and the button for the duration of the request, and
	 * onPostExecute enables them again before acting on the result.
	 */
	class UpdateData extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			progressBar.setVisibility(View.VISIBLE);
			edUserName.setEnabled(false);
			edUserLocation.setEnabled(false);
			txtTermsConditions.setEnabled(false);
			checkBox.setEnabled(false);
			btnGetStarted.setEnabled(false);

			try {
				// The typed location is stored in the session before the request, and stored again
				// only on success.
				sessionManager.createUserUpdatedLoc(getUserLocation);
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			// Geocoding runs here on the background thread before the request; the first of up to
			// five matches is used.
			Geocoder coder= new Geocoder(ActivitySetFields.this);

			try {
				List<Address>address;
				// Up to five matches are requested and the first is used; an empty result makes
				// get(0) throw, which is caught, and the profile is still posted.
				address=coder.getFromLocationName(getUserLocation, 5);
				Address location=address.get(0);
				
				userLat = String.valueOf(location.getLatitude());
				userLong = String.valueOf(location.getLongitude());
				
				sessionManager.createLocUserLat(userLat);
				sessionManager.createLocUserLong(userLong);
				
			} catch (Exception e) {
				e.toString();
			}
			
			try {

				Log.e("getUserName:::::", "getUserName:::::" + getUserName);

				Log.e("userLat::::", "userLat::::" + userLat);

				Log.e("userLong::::", "userLong::::" + userLong);

				Log.e("getUserLocation::::","getUserLocation::::" + getUserLocation);

				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				paramsReg.add(new BasicNameValuePair("user_image", ""));

				// first_name depends on login type: email logins send the typed name, Facebook
				// logins the session first name, and any other type sends none.
				if(loginType.equalsIgnoreCase("emailLogin")) {

					paramsReg.add(new BasicNameValuePair("first_name", getUserName));

				}else if(loginType.equalsIgnoreCase("faceBookLogin")) {

					paramsReg.add(new BasicNameValuePair("first_name", firstName));

				}

				paramsReg.add(new BasicNameValuePair("phone", ""));
				// The typed name is always sent as username, whatever the login type.
				paramsReg.add(new BasicNameValuePair("username", getUserName));
				paramsReg.add(new BasicNameValuePair("user_bio", ""));
				paramsReg.add(new BasicNameValuePair("latitude", userLat));
				paramsReg.add(new BasicNameValuePair("longitude", userLong));
				paramsReg.add(new BasicNameValuePair("location_text", getUserLocation));
				// Fixed defaults are sent with every update: a public profile, a 100 km
				// nearby-search radius and all three push notification kinds enabled.
				paramsReg.add(new BasicNameValuePair("profile_type", "public"));
				paramsReg.add(new BasicNameValuePair("nearby_search_km", "100"));
				paramsReg.add(new BasicNameValuePair("push_notification_likes", "1"));
				paramsReg.add(new BasicNameValuePair("push_notification_comments", "1"));
				paramsReg.add(new BasicNameValuePair("push_notification_follow", "1"));

				updateDataResponse = JSONParser.makeHttpRequest(Global.SERVER_URL + "profile", "POST", paramsReg);

				Log.e("updateDataResponse::", "updateDataResponse::" + updateDataResponse);

				try {
					JSONObject jsonObject = new JSONObject(updateDataResponse);

					strResponse = jsonObject.getString("status");
					strMsg = jsonObject.getString("msg");

					// On "true" the first user object's image is stored as the concatenation of
					// user_image_url and user_image; on "false" the error text is kept for
					// onPostExecute.
					if (strResponse.equalsIgnoreCase("true")) {

						JSONObject jsonObjectres = jsonObject.getJSONArray("user").getJSONObject(0);
						String userImgUrl = jsonObjectres.getString("user_image_url");
						String userImg = jsonObjectres.getString("user_image");

						sessionManager.createUserImage(userImgUrl + userImg);

					}else if(strResponse.equalsIgnoreCase("false")){
						errorMsg = jsonObject.getString("error");
					}

				} catch (Exception e) {
					e.toString();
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
			edUserName.setEnabled(true);
			edUserLocation.setEnabled(true);
			txtTermsConditions.setEnabled(true);
			checkBox.setEnabled(true);
			btnGetStarted.setEnabled(true);

			if (strResponse.equalsIgnoreCase("true")) {

				try {
					ContentValues cv = new ContentValues();
					// The local user row, keyed by the session database id, gets the text
					// currently in the location field.
					cv.put("userlocation", edUserLocation.getText().toString());
					mdbHelper.update(cv, sessionManager.getUserDbId());

				} catch (Exception e) {
					e.toString();
				}

				try {
					sessionManager.createUserUpdatedLoc(getUserLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}


				// Email logins go straight to the feed and this screen is finished.
				if(loginType.equalsIgnoreCase("emailLogin")) {

					Intent feedIntent = new Intent(ActivitySetFields.this, ActivityFeed.class);
					startActivity(feedIntent);
					finish();

				}else if(loginType.equalsIgnoreCase("faceBookLogin")){

					Log.e("loginType>><<<<",""+"loginType>><<<<"+loginType);
					Log.e("FbFrndList.ListFbUserId.size()>><<<<",""+"FbFrndList.ListFbUserId.size()>><<<<"+FbFrndList.ListFbUserId.size());


					try {
						// Facebook logins with at least one id in FbFrndList.ListFbUserId go to
						// ActivityShowFollow; an empty list goes to the feed.
						if (FbFrndList.ListFbUserId.size() > 0) {

							Intent intentShowFbFrnd = new Intent(ActivitySetFields.this, ActivityShowFollow.class);
							startActivity(intentShowFbFrnd);
							finish();

						} else {
							Intent feedIntent = new Intent(ActivitySetFields.this, ActivityFeed.class);
							startActivity(feedIntent);
							finish();
						}

					}
					catch (Exception e){
						e.toString();
					}

				}


			} else if (strResponse.equals("false")) {

				// This exact error text, compared ignoring case, clears the preferences and logs
				// the user out; any other failure only shows the server's msg.
				if(errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")){
					Toast.makeText(ActivitySetFields.this, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();

				}else{
					Toast.makeText(ActivitySetFields.this, strMsg, Toast.LENGTH_SHORT).show();
				}

			}

		}

	}




}
