/*
 * Lets a newly signed-in user enter a user name and a location, suggesting places while they type,
 * then saves the location locally and on the server before moving on. Each edit of the location
 * field records the text and time and posts input_finish_checker on a Handler. Once the text has
 * been idle long enough, that checker starts FetchLocations, which queries the places autocomplete
 * service and fills the dropdown. Submit stores the location text in the local database, geocodes
 * the typed text into coordinates kept in SessionManager, and runs UpdateUserLocation. The
 * loginType extra from the caller decides where success leads.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ActivityLocationSelect extends Activity {

	private Button btnSubmit;
	private static AutoCompleteTextView  edUserLocation;
	private ProgressBar pLocBar;
	private RelativeLayout layoutImage;
	private DBHelper mdbHelper;
	private View mCustomView;
	private TextView txtHeaderText;
	private EditText etUserName;
	private String getLocation = "";
	private SharedPreferences sharedPreferences;
	private SessionManager sessionManager;
	/**
	 * Static list replaced with a new one in each FetchLocations.onPreExecute and filled on the
	 * background thread; onPostExecute hands the adapter a copy.
	 */
	private static ArrayList<String> predictionsArr;
	private long last_text_edit = 0;
	/**
	 * Delay in milliseconds before the idle check runs; the check itself allows 500 ms of slack.
	 */
	private long idle_min = 2000; // Timer
	private Handler h = new Handler();
	/**
	 * Set false by every edit, and true when a fetch starts or a suggestion is picked.
	 * FetchLocations.onPostExecute sets it false again.
	 */
	private boolean already_queried = false;
	private Runnable input_finish_checker;
	public String response = "";
	private String loginType = "";
	private String userLat = "", userLong = "";
public String updateLocResponse = "", userNameValue = "";
/**
 * status, strMsg and strErrorMsg are written by UpdateUserLocation's background thread and read in
 * its onPostExecute. The two logout tokens are what UnRegisterDevice sends.
 */
private String status = "", logoutDeviceToken = "", logoutAccessToken = "",strMsg = "", strErrorMsg = "";
private LatestFeedDbHelper latestFeedDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_location_select);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		latestFeedDbHelper = new LatestFeedDbHelper(this);
		sharedPreferences = getSharedPreferences("Feeds", MODE_PRIVATE);
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		layoutImage.setVisibility(View.GONE);
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		txtHeaderText.setText("Select Location");
		sessionManager = new SessionManager(ActivityLocationSelect.this);
		mdbHelper = new DBHelper(ActivityLocationSelect.this);// DB object
																													
		// The caller must supply a loginType extra; UpdateUserLocation.onPostExecute uses it to
		// pick the next screen.
		loginType = getIntent().getExtras().getString("loginType");
		if (loginType.equalsIgnoreCase("emailLogin")) {

		} else {
			if (loginType.equalsIgnoreCase("faceBookLogin")) {

			}
		}
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		pLocBar = (ProgressBar) findViewById(R.id.pLocBar);
		etUserName = (EditText) findViewById(R.id.etUserName);
		edUserLocation = (AutoCompleteTextView) findViewById(R.id.edUserLocation);
		edUserLocation.setTypeface(custom_font);
		etUserName.setTypeface(custom_font);
		edUserLocation.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Only non-empty text changed while the field has focus schedules a suggestion
				// query.
				if (!edUserLocation.getText().toString().equalsIgnoreCase("")) {
					if (edUserLocation.isFocused()) {
						pLocBar.setVisibility(View.VISIBLE);
						getLocation = s.toString();
						last_text_edit = System.currentTimeMillis();
						already_queried = false;

						// Every edit posts another checker and none are removed, so earlier ones
						// still run but fail the time test. With edits at 0 and 1000 ms, the first
						// checker runs at 2000, which is not past 1000+1500=2500, and skips. The
						// second runs at 3000 and fetches.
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

		edUserLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a suggestion replaces the text, which posts the checker again. Setting
				// already_queried here makes that pending check skip the fetch, and the spinner it
				// showed is hidden.
				pLocBar.setVisibility(View.GONE);
				already_queried = true;
			}
		});
		input_finish_checker = new Runnable() {
			public void run() {

				// Fetch only when more than idle_min minus 500 ms has passed since the last edit,
				// and only once per idle period.
				if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {
					if (!already_queried) {
						already_queried = true;
						new FetchLocations().execute();
					}

				}

			}
		};

	
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Checks untrimmed text, so fields holding only spaces pass.
				if (edUserLocation.getText().toString().equalsIgnoreCase("") || etUserName.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(ActivityLocationSelect.this, "user name or location can not be empty", Toast.LENGTH_SHORT).show();
				}
				else {
					userNameValue = etUserName.getText().toString();
					
					ContentValues cv = new ContentValues();
					cv.put("userlocation", edUserLocation.getText().toString());
					// The local row is updated before the server call and is not rolled back if
					// the server rejects it.
					mdbHelper.update(cv, sessionManager.getUserDbId());
					
					Geocoder coder = new Geocoder(ActivityLocationSelect.this);
			        try {
			            List<Address> address;                            
			            
			            // Geocodes getLocation, the text last typed, not the suggestion that was
			            // picked. An empty result makes get(0) throw; the catch then clears the
			            // coordinates, and the server update below goes without them.
			            address = coder.getFromLocationName(getLocation, 5);
			            Address location = address.get(0);
			            
			            userLat = String.valueOf(location.getLatitude());
			            userLong = String.valueOf(location.getLongitude());
			            
			            // The session keeps coordinates only from a successful geocode; a failure
			            // blanks the fields sent to the server but leaves the stored session
			            // values as they were.
			            sessionManager.createLocUserLat(userLat);
			            sessionManager.createLocUserLong(userLong);
			            
					} catch (Exception ex) {
						userLat = "";
						userLong = "";
			        }
					
					// Geocoding above runs synchronously on this thread, so the task starts with
					// coordinates or blanks already settled.
					new UpdateUserLocation().execute();
				}
			}
		});
	}
	
	class FetchLocations extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list each time, so suggestions from an earlier query never mix into this
			// one.
			predictionsArr = new ArrayList<String>();
		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();

			// The typed text is URI-encoded, and results are limited to the country component
			// "in".
			String url = Global.PLACES_URL + "autocomplete/json?&input=" + Uri.encode(getLocation)
					+ "&types=&key=YOUR_API_KEY&components=country:in";
			url = url.replace(" ", "%20");

			HttpPost httpPost = new HttpPost(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {

				response = httpclient.execute(httpPost, responseHandler);
				JSONObject jsonObject = new JSONObject(response);
				String status = jsonObject.getString("status");
				// Any other status leaves the list empty, so the dropdown shows nothing.
				if (status.equalsIgnoreCase("OK")) {

					JSONArray predictionArray = jsonObject.getJSONArray("predictions");
					for (int i = 0; i < predictionArray.length(); i++) {

						JSONObject predJSONobj = predictionArray.getJSONObject(i);
						JSONArray termArray = predJSONobj.getJSONArray("terms");
						// Takes only the first term of each prediction; terms "Pune",
						// "Maharashtra", "India" would add just "Pune".
						JSONObject objTerms = termArray.getJSONObject(0);
						predictionsArr.add(objTerms.getString("value"));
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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pLocBar.setVisibility(View.GONE);
			edUserLocation.setAdapter(new ArrayAdapter<String>(ActivityLocationSelect.this, android.R.layout.simple_dropdown_item_1line,
					new ArrayList<String>(predictionsArr)));
			// Shows the dropdown only if no edit has reset the flag since this fetch began, and
			// not while the activity is finishing.
			if (already_queried) {

				if (!isFinishing())
					edUserLocation.showDropDown();

			}

			// Cleared so the next edit can trigger a new query.
			already_queried = false;

		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Posts the access and device tokens to unregisterdevice. Whatever the reply, it then reports
	 * a logout and opens LoginActivity.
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
			String UserResponse = JSONParser.makeHttpRequest(Global.SERVER_URL+"unregisterdevice", "POST", paramsReg);

			Log.e("UserResponse:::::::", "UserResponse:::::::" + UserResponse);
			
			return null;
		}

		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			
			Toast.makeText(ActivityLocationSelect.this, "Logout successfully", Toast.LENGTH_SHORT).show();

			Intent loginScreen = new Intent(ActivityLocationSelect.this, LoginActivity.class);
			// The flags start a new task and clear the old one, so Back cannot return to this
			// screen.
			loginScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginScreen);

			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		}
	}
	
	class UpdateUserLocation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Blocks a second submit while an update is pending; onPostExecute re-enables it.
			btnSubmit.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("username", userNameValue));
			paramsReg.add(new BasicNameValuePair("latitude", userLat));
			paramsReg.add(new BasicNameValuePair("longitude", userLong));
			paramsReg.add(new BasicNameValuePair("location_text", edUserLocation.getText().toString()));
			
			updateLocResponse= JSONParser.makeHttpRequest(Global.SERVER_URL + "updatelocation", "POST", paramsReg);
			
			try {
				JSONObject jsonObject = new JSONObject(updateLocResponse);
				status = jsonObject.getString("status");
				// The reply's "msg" is read only for "true" and "error" only for "false", matching
				// what onPostExecute shows in each case.
				if (status.equalsIgnoreCase("true")){
					strMsg = jsonObject.getString("msg");
				}
				else if(status.equalsIgnoreCase("false")){
					strErrorMsg = jsonObject.getString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		protected void onPostExecute(final String result) {

			super.onPostExecute(result);
			btnSubmit.setEnabled(true);
			if (status.equalsIgnoreCase("true")) {
				Toast.makeText(ActivityLocationSelect.this, strMsg, Toast.LENGTH_SHORT).show();
				// The next screen opens only once the server has taken the name and location.
				if(loginType.equalsIgnoreCase("emailLogin")){
					Intent feedIntent = new Intent(ActivityLocationSelect.this,ActivityFeed.class);
					startActivity(feedIntent);
					finish();
				}
				else if(loginType.equalsIgnoreCase("faceBookLogin"))
				{
					Log.e("", "");
					// A non-empty FbFrndList.ListFbUserId leads to ActivityShowFollow; otherwise
					// to ActivityFeed, as for email login.
					if (FbFrndList.ListFbUserId.size() > 0) {
						Intent intentShowFbFrnd = new Intent(ActivityLocationSelect.this, ActivityShowFollow.class);
						startActivity(intentShowFbFrnd);
						finish();
					} else {
						Intent feedIntent = new Intent(ActivityLocationSelect.this,ActivityFeed.class);
						startActivity(feedIntent);
						finish();
					}
				}
			}
			else{
				if(status.equalsIgnoreCase("false")){

					// A rejected update clears only the user name and shows the server's error,
					// keeping the location. Any status other than "true" or "false" just
					// re-enables the button.
					etUserName.setText("");
					Toast.makeText(ActivityLocationSelect.this, strErrorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
