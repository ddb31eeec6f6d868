/*
 * Runs the email-and-password sign-in screen and decides which screen follows a successful login.
 * onCreate checks connectivity, prepares GCM and a message receiver, and jumps straight to
 * ActivityFeed when a session already exists. The login button validates the form and starts
 * userLogin, whose background half posts the credentials and device token, copies the returned
 * user into SessionManager, preferences and fields, and geocodes the user's location. Its UI half
 * registers the device for push through ServerUtilities and routes on newUserFlag, the location
 * and username, and whether the local DBHelper profile has the same email. The route either opens
 * the next screen at once or runs a RetrieveFeedTask variant, which downloads the profile image,
 * stores the profile locally and opens ActivityFeed, ActivitySetFields or ActivityInstructions.
 */
package com.obverio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.obverio.utils.AlertDialogManager;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.DBHelper;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.ProfileInfo;
import com.obverio.utils.SessionManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the forgot-password link and the login button, told apart by comparing
 * the clicked view with the stored references.
 */
public class EmailLoginActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Being static, this reference is shared by every instance of the activity and is reassigned
	 * by each uiInitialize call; login, session creation and the follow-up tasks all read the
	 * typed address from it.
	 */
	private static EditText edEmail;
	private EditText edPswd;
	
	private Button btnLogin;
	private TextView txtSplashText, txtForgotPassword;

	/**
	 * Consulted twice: once in onCreate to block the screen and again on every login click before
	 * any request is made.
	 */
	private ConnectionDetector cd;
	/**
	 * Progress spinner: userLogin.onPreExecute shows and animates it, and it is hidden again by
	 * the failure branch of userLogin or by the RetrieveFeedTask variants.
	 */
	private ImageView imageView;

	/**
	 * Raw body of the login request, parsed on the same background thread right after it is
	 * received.
	 */
	private String response = "";

	/**
	 * The background login thread writes these, and onPostExecute reads them afterwards. Each
	 * login sets them to "false" and a retry message first, so a request or parse failure shows
	 * that message and gives the form back.
	 */
	private String status = "", errorMsg = "";

	/**
	 * Used only for the no-connection dialog shown when the login button is pressed offline.
	 */
	private AlertDialogManager alert = new AlertDialogManager();

	/**
	 * The loginUser* strings are copied from the login response's user object and later handed to
	 * mdbHelper.insertData; strResponse receives the body returned by ServerUtilities.register in
	 * the registration tasks.
	 */
	private String strResponse = "", loginUserFName = "", loginUserPhone = "",loginUserBio = "", loginUserProfileType = "", loginUserImage = "";
	private String loginUserFollowers = "", loginUserFollowings = "", loginUserFeeds = "";
	private String loginUserEmail = "", loginUserLocation = "", unReadNotiCount = "";
	private String loginMsg = "";
	String strDeviceToken = "";
	/**
	 * Empty string means GCMRegistrar has no registration for this device yet; it is read in
	 * onCreate, read again after login, and saved with createUserDeviceToken even when still
	 * empty.
	 */
	private String regId = "";
	private static final String REQUIRED_MSG = "required";
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private static final String EMAIL_MSG = "invalid email";

	/**
	 * Holds the anonymous registration task started after login; its onPostExecute sets the field
	 * back to null, and onDestroy cancels it only while it is still set.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	RegTask regTask;
	RegTask1 regTask1;
	RegTask2 regTask2;
	public String res;
	private SessionManager sessionManager;
	/**
	 * Static copy of the access token from the login response, passed to ServerUtilities.register
	 * by each registration task in this class.
	 */
	public static String accessToken = "";
	/**
	 * Holds the login response's "newuser" value; onPostExecute only registers with GCM or starts
	 * follow-up work for "0" and "1". With any other value and an empty location or username, no
	 * further task is started.
	 */
	public static String newUserFlag = "";
	/**
	 * sharedPreferences is the "Feeds" file, where the push settings are written and which is
	 * cleared on an invalid-token error; notiValuePref stores the unread notification count under
	 * "notiValue".
	 */
	private SharedPreferences sharedPreferences, notiValuePref;
	/**
	 * Default to "1" until the login response replaces them; the parsed values are also written to
	 * the "Feeds" preferences.
	 */
	public String push_notification_likes = "1";
	public String push_notification_comments = "1";
	public String push_notification_follow = "1";
	private String userFlag = "", userPrefixImageUrl = "", userSuffix = "";
	/**
	 * Local profile store: checkDataBase and retreiveData decide whether the stored email matches
	 * the new login, and insertData saves the profile once the image is downloaded.
	 */
	private DBHelper mdbHelper;
	private ProfileInfo info;
	/**
	 * Bytes of the downloaded profile image; if a download throws before assignment it keeps its
	 * previous value, which is null at first, and that value is what gets inserted.
	 */
	private byte[] logoImage;
	private int screenWidth = 0;
	/**
	 * userLat and userLong are the geocoded coordinates as strings, filled only when geocoding
	 * succeeds.
	 */
	public String userName = "", userLat = "", userLong = "";
	private String getUserImage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_email_login);
		cd = new ConnectionDetector(this);

		// Mode 0 is MODE_PRIVATE; this is the same "Feeds" file that userLogin writes the push
		// settings into.
		sharedPreferences = getSharedPreferences("Feeds", 0);
		// Check Connectivity
		if (!cd.isConnectingToInternet()) {
			// show() does not block, so the rest of onCreate still runs behind the dialog; the
			// dialog cannot be cancelled and its Ok button only finishes the activity.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			// set title
			alertDialogBuilder.setTitle("Connection Problem");

			// set dialog message
			alertDialogBuilder
					.setMessage("This application requires internet connection..")
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									EmailLoginActivity.this.finish();

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		// Device and manifest are checked before the registration id is read or a registration is
		// requested below.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		notiValuePref = getSharedPreferences("notiValue", 0);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));
		// An empty result means the device has no GCM registration yet; userLogin.onPostExecute
		// reads the id again before deciding how to register.
		regId = GCMRegistrar.getRegistrationId(this);

		// session manager
		sessionManager = new SessionManager(this);
		
		// Local DBHelper Class Object
		mdbHelper = new DBHelper(this);

		/** Getting width of the screen **/
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

		// Skip the login screen when a session already exists
		if (sessionManager.isLoggedIn()) {
			Intent intent = new Intent(EmailLoginActivity.this,
					ActivityFeed.class);
			intent.putExtra("from_list", false);
			startActivity(intent);
			finish();
		}
		uiInitialize();
	}

	/**
	 * Must run after setContentView because every findViewById here looks up the inflated layout;
	 * the font is loaded from assets once and applied to all four text views.
	 */
	private void uiInitialize() {
		
		// Get Custom Font
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		
		txtSplashText = (TextView) findViewById(R.id.txtSplashText);
		txtSplashText.setTypeface(custom_font);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edEmail.setTypeface(custom_font);
		edPswd = (EditText) findViewById(R.id.edPswd);
		edPswd.setTypeface(custom_font);
		
		txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
		txtForgotPassword.setTypeface(custom_font);
		txtForgotPassword.setOnClickListener(this);
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setTypeface(custom_font);
		btnLogin.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.imgProgress);
	}

	@Override
	public void onClick(View view) {

		// These two checks are independent ifs, but one view can match only one of them.
		if (view == txtForgotPassword) {

			Intent forgotIntent = new Intent(EmailLoginActivity.this,ActivityForgotPassword.class);
			startActivity(forgotIntent);

		}

		if (view == btnLogin) {

			// Order of checks: empty field, then connectivity, then email format, and a request is
			// sent only if all three pass. equalsIgnoreCase("") is just an emptiness test, so a
			// field holding only spaces passes it.
			if (edEmail.getText().toString().equalsIgnoreCase("")
					|| edPswd.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(EmailLoginActivity.this, "All fields are Required", Toast.LENGTH_SHORT).show();
			} else {

				// Check Connectivity
				if (!cd.isConnectingToInternet()) {
					// Internet Connection is not present
					alert.showAlertDialog(EmailLoginActivity.this,
							"Internet Connection Error",
							"Please connect to working Internet connection",
							false);
				} else {

					if (!edEmail.getText().toString().matches(EMAIL_REGEX)) {
						Toast.makeText(EmailLoginActivity.this,
								"Enter valid email address", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The "" argument is ignored by doInBackground, which reads the fields
						// directly.
						new userLogin().execute("");
					}

				}

			}

		}

	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt a running background call; a task that has already finished
		// is skipped because its onPostExecute nulled mRegisterTask.
		if (mRegisterTask != null) {

			mRegisterTask.cancel(true);

		}
		if (regTask != null) {

			regTask.cancel(true);
		}

		if (regTask1 != null) {

			regTask1.cancel(true);
		}

		// Unregister Broadcast Receiver
		try {
			// unregisterReceiver throws if the receiver is not registered; because
			// GCMRegistrar.onDestroy is in the same try, it is skipped when that happens.
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Replaces the default transition with the slide animations for this screen's exit.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	/**
	 * Performs the login request. Its results reach onPostExecute through the activity fields
	 * instead of through the return value, which is null.
	 */
	class userLogin extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the animated spinner and locks the form so a second login cannot start; only
			// the failure branches re-enable the inputs.
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
			frameAnimation.start();
			btnLogin.setEnabled(false);
			edEmail.setEnabled(false);
			edPswd.setEnabled(false);
			txtForgotPassword.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on the worker thread, yet it reads the EditText contents directly.
			Log.e("doinbackground", "doinbackground"+sessionManager.getDeviceToken());
			status = "false";
			errorMsg = "Please try again";
			try {
				
				// Form body: the email and password as typed, without trimming, plus the stored
				// device token.
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("email", edEmail.getText().toString()));
				paramsReg.add(new BasicNameValuePair("password", edPswd.getText().toString()));
				paramsReg.add(new BasicNameValuePair("android_device_token",sessionManager.getDeviceToken()));

				// JSONParser.makeHttpRequest is called here directly on the background thread. Any
				// exception is swallowed by the outer catch, and status then keeps its last value.
				response = JSONParser.makeHttpRequest(Global.SERVER_URL
						+ "login", "POST", paramsReg);
				
				Log.e("loginResponse::", "loginResponse received");

				try {
					// Any JSONException from here, such as a missing key, skips the remaining
					// reads and the "false" check; status keeps whatever was already assigned.
					JSONObject jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					// "flag", "msg" and "newuser" are read only on success; newUserFlag drives the
					// routing in onPostExecute.
					if (status.equalsIgnoreCase("true")) {
						
						userFlag = jsonObject.getString("flag");
						loginMsg = jsonObject.getString("msg");
						newUserFlag = jsonObject.getString("newuser");
						JSONArray jsonArray = jsonObject.getJSONArray("user");
						// Every element overwrites the same fields and session entries, so with
						// several user objects the last one wins.
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject userObject = jsonArray
									.getJSONObject(i);

							sessionManager.createUserId(userObject
									.getString("user_id"));

							// The token goes into the session and into the static field used later
							// by the registration tasks.
							accessToken = userObject
									.getString("access_token");
							sessionManager.createAccessToken(accessToken);

							String userEmail = userObject.getString("email");
							loginUserEmail = userEmail;

							userName = userObject.getString("username");

							loginUserFName = userObject.getString("first_name");

							loginUserBio = userObject.getString("user_bio");
							push_notification_likes = userObject.getString("push_notification_likes");
							push_notification_comments = userObject.getString("push_notification_comments");
							unReadNotiCount = userObject.getString("total_notifications");
							push_notification_follow = userObject.getString("push_notification_follow");
							
							// commit() writes synchronously, which is acceptable here because this
							// code runs off the main thread.
							SharedPreferences spf = getSharedPreferences("Feeds", MODE_PRIVATE);
							spf.edit().putString("push_notification_likes",push_notification_likes)
									.putString("push_notification_comments",push_notification_comments)
									.putString("push_notification_follow",push_notification_follow).commit();

							loginUserPhone = userObject.getString("phone");
							loginUserProfileType = userObject.getString("profile_type");

							loginUserLocation = userObject.getString("location_text");
							Log.e("loginUserLocation::::>><<<<", "loginUserLocation::::>><<<<"+ loginUserLocation);
							
							loginUserFollowers = userObject.getString("followers");
							loginUserFollowings = userObject.getString("following");
							Log.e("email loginUserFollowers",
									"::::  " + loginUserFollowers);
							Log.e("email loginUserFollowings",
									"::::  " + loginUserFollowings);
							loginUserFeeds = userObject.getString("feeds");
							
							Log.e("loginUserFeedsssssssss", ">>>>>"+ loginUserFeeds);

							// Creating User Session
							sessionManager.createUserName(userName);
							sessionManager.createEmailId(userEmail);
							sessionManager.createUnReadNotificationsCount(unReadNotiCount);
							
							// The unread count is kept in two places, the session and the
							// "notiValue" preferences.
							notiValuePref.edit().putString("notiValue",unReadNotiCount).commit();

							loginUserImage = userObject.getString("user_image");
							
							Log.e("loginUserImage::>><<<<", "loginUserImage::>><<<<"+ loginUserImage);
							
							sessionManager.createUserImage(loginUserImage);
						}

					}

					// This check is independent of the one above. On "false", a missing "error"
					// key throws, and errorMsg keeps the retry message.
					if (status.equalsIgnoreCase("false")) {
						errorMsg = jsonObject.getString("error");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// The user's coordinates are geocoded here, off the main thread, for the routing in
				// onPostExecute that needs both a location and a username.
				if (status.equalsIgnoreCase("true") && !loginUserLocation.equals("") && !userName.equals("")) {
					// Up to five candidate addresses are requested and only the first is used; an
					// empty result makes get(0) throw, the catch swallows it, and no coordinates
					// are stored.
					Geocoder coder = new Geocoder(EmailLoginActivity.this);
					try {
						List<Address> address = coder.getFromLocationName(loginUserLocation, 5);
						Log.e("both are not null_address::::","both are not null_address::::"+address);
						Address location = address.get(0);
						Log.e("not null_address::::","not null_address::::"+location);
						userLat = String.valueOf(location.getLatitude());
						userLong = String.valueOf(location.getLongitude());
						Log.e("not null_userLat::::","not null_userLat::::"+userLat);
						Log.e("not null_userLong::::","not null_userLong::::"+userLong);
						sessionManager.createLocUserLat(userLat);
						sessionManager.createLocUserLong(userLong);
					}catch (Exception e) {
				
					}
				}
				
			} catch (Exception e) {

			}

			// Returns null; onPostExecute works only from the fields set above.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Reached on success: the session is filled, push registration starts, and one of the
			// routes below is picked.
			if (status.equalsIgnoreCase("true")) {
				
				// The city coordinates are reset on every login. The user's own coordinates were
				// filled from geocoding in doInBackground.
				sessionManager.createCityLat("");
				sessionManager.createCityLong("");
				// The session key is the trimmed email as typed, not the email returned by the
				// server.
				sessionManager.createLoginSession(edEmail.getText().toString().trim());
				sessionManager.createUserLoc(loginUserLocation);
                
				try {
					sessionManager.createUserUpdatedLoc(loginUserLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sessionManager.createEmailLoginSession("true");
				// Reread because the id may have changed since onCreate.
				regId = GCMRegistrar.getRegistrationId(EmailLoginActivity.this);
				
				// Returning user. Without a registration id, GCMRegistrar.register starts an
				// asynchronous GCM registration; with one, the server call runs in a background
				// task, and it sends regId if the device is already marked registered on the
				// server, otherwise the stored device token.
				if(newUserFlag.equals("0")){
					Log.e("newUserFlag::::","newUserFlag::::"+newUserFlag);
					
					if (regId.equals("")) {
						Log.e("regId_blank", "regId_blank");
						GCMRegistrar.register(EmailLoginActivity.this, CommonUtilities.SENDER_ID);
					}

					else {
						Log.e("regId_not_blank", "regId_not_blank"+sessionManager.getUserDeviceToken());
						Log.e("11111regId_not_blank", "111111regId_not_blank"+regId);
						if (GCMRegistrar.isRegisteredOnServer(EmailLoginActivity.this)) {

							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									
									// The response is stored in strResponse but this anonymous
									// task does not read it back.
									strResponse = ServerUtilities.register(EmailLoginActivity.this, regId, accessToken,"0");

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// Clearing the field tells onDestroy there is nothing left to
									// cancel.
									mRegisterTask = null;

								}
								
							};
							mRegisterTask.execute(null, null, null);

						} else {
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {

									strResponse = ServerUtilities.register(EmailLoginActivity.this, sessionManager.getUserDeviceToken(),accessToken,"0");

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;

								}

							};
							mRegisterTask.execute(null, null, null);

						}

					}
				}
				
				// New user. Both server-registration branches send the stored device token with
				// flag "1", whichever way isRegisteredOnServer answers.
				if(newUserFlag.equals("1")){
					if (regId.equals("")) {
						GCMRegistrar.register(EmailLoginActivity.this, CommonUtilities.SENDER_ID);
					}
					else {
						if (GCMRegistrar.isRegisteredOnServer(EmailLoginActivity.this)){
							mRegisterTask = new AsyncTask<Void, Void, Void>() {
								
								@Override
								protected Void doInBackground(Void... params) {
									strResponse = ServerUtilities.register(EmailLoginActivity.this, sessionManager.getUserDeviceToken(),accessToken,"1");
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
									
								}
								
							};
							mRegisterTask.execute(null, null, null);
							
						}
						
						else {
							mRegisterTask = new AsyncTask<Void, Void, Void>() {
								
								@Override
								protected Void doInBackground(Void... params) {
									strResponse = ServerUtilities.register(EmailLoginActivity.this, sessionManager.getUserDeviceToken(),accessToken,"1");
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
									
								}
								
							};
							mRegisterTask.execute(null, null, null);
						}
						
					}
				}
			
					
					// Saved even when empty, meaning no registration id has been obtained yet.
					sessionManager.createUserDeviceToken(regId);
					// Route for a user with both a location and a username: if the local database
					// exists and holds the same email, ActivityFeed opens at once; otherwise
					// RetrieveFeedTask downloads the image and stores the profile first.
					if(!loginUserLocation.equals("") && !userName.equals("")){
						if(!loginUserLocation.equals("") && !userName.equals("")){
							Log.e("both are not null::::","both are not null::::"+loginUserLocation);
							boolean checkDb = mdbHelper.checkDataBase();
							if (checkDb)
							{
								Log.e("checkDb == true::::","checkDb == true::::");
								info = mdbHelper.retreiveData();
								String fetchEmail = info.getUserEmail();
								Log.e("fetchEmail:::::","fetchEmail:::::"+fetchEmail);
								Log.e("loginUserEmail:::::","loginUserEmail:::::"+loginUserEmail);
								if(!fetchEmail.equalsIgnoreCase(loginUserEmail)){
									Log.e("bothEmails not Equal::::","bothEmails not Equal::::");
									new RetrieveFeedTask().execute(loginUserImage);
								}else{
									Log.e("bothEmails Equal::::","bothEmails Equal::::");
									Toast.makeText(EmailLoginActivity.this, "Login successfully",Toast.LENGTH_SHORT).show();
									Intent feedIntent = new Intent(EmailLoginActivity.this, ActivityFeed.class);
									feedIntent.putExtra("loginType", "emailLogin");
									// NEW_TASK together with CLEAR_TASK clears the back stack, so
									// Back from the feed does not return to this login screen.
									feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(feedIntent);
									finish();
								}
								
							}else{
								Log.e("checkDb == false::::","checkDb == false::::");
								new RetrieveFeedTask().execute(loginUserImage);
							}
						}
						
					}else{
						// Route when the location or username is empty: a new user ("1") downloads
						// the image and goes to ActivityInstructions. Example: newUserFlag "0",
						// location "", stored email equal to the login email, so ActivitySetFields
						// opens directly without a download.
						if (newUserFlag.equalsIgnoreCase("1")) {
							Log.e("loginUserImage:::::", "loginUserImage:::::"+loginUserImage);
							new RetrieveFeedTask2().execute(loginUserImage);
						} else if (newUserFlag.equalsIgnoreCase("0")) {
							
							boolean checkDb = mdbHelper.checkDataBase();
							if (checkDb) {
								Log.e("db Exist", "db Exist");
								info = mdbHelper.retreiveData();
								String fetchEmail = info.getUserEmail();
								if (!fetchEmail.equalsIgnoreCase(loginUserEmail)) {
									Log.e("not equal", "not equal");
									new RetrieveFeedTask1()
											.execute(loginUserImage);
								} else {
									Intent feedIntent = new Intent(
											EmailLoginActivity.this, ActivitySetFields.class);
									feedIntent.putExtra("loginType", "emailLogin");
									sessionManager.createUserFirstName("");
									sessionManager.createUserLoginType("emailLogin");
									feedIntent.putExtra("firstName", "");
									feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(feedIntent);
									finish();
								}
							} else {
								new RetrieveFeedTask1().execute(loginUserImage);
							}
							
						} 
						
					}
					
				
			} else if (status.equalsIgnoreCase("false")) {
				imageView.setVisibility(View.GONE);
				// The server's exact text is compared case-insensitively; on a match the "Feeds"
				// preferences are cleared and the user is logged out, and the form stays disabled.
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					Toast.makeText(EmailLoginActivity.this,"Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				} else {
					// error notification
					Toast.makeText(EmailLoginActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
					// Any other error shows the server message, or "Please try again" when nothing
					// was parsed, and unlocks the form for another attempt.
					btnLogin.setEnabled(true);
					edEmail.setEnabled(true);
					edPswd.setEnabled(true);
					txtForgotPassword.setEnabled(true);
				}

			}

		}

	}

	/**
	 * Registers regId with the server using newUserFlag; on a "true" status it creates the login
	 * session and opens ActivityFeed. The errorMsg it checks was set by the last login, not by
	 * this call.
	 */
	class RegServer extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				Log.e("String doInBackground", "String doInBackground");
				strResponse = ServerUtilities.register(EmailLoginActivity.this, regId,
						accessToken, newUserFlag);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EmailLoginActivity.this,
								"Error while registering to GCM",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A strResponse that is not JSON, such as after a failed register call, throws
				// here and is only logged, so no screen change happens.
				JSONObject jsonObject = new JSONObject(strResponse);
				Log.e("jsonObject", "" + jsonObject.toString());
				String strSuccess = jsonObject.getString("status");
				if (strSuccess.equalsIgnoreCase("true")) {
					sessionManager.createLoginSession(edEmail.getText().toString().trim());
					sessionManager.createEmailLoginSession("true");
					
					Toast.makeText(EmailLoginActivity.this, "Login successfully",Toast.LENGTH_SHORT).show();
					Intent feedIntent = new Intent(EmailLoginActivity.this, ActivityFeed.class);
					feedIntent.putExtra("loginType", "emailLogin");
					feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(feedIntent);
					finish();
				} else if (strSuccess.equalsIgnoreCase("false")) {
					if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
						Toast.makeText(EmailLoginActivity.this, "Please login again", Toast.LENGTH_SHORT).show();
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();
					} else {
						Toast.makeText(EmailLoginActivity.this, "Error while Registering with GCM", Toast.LENGTH_SHORT).show();
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Same registration flow as RegServer, but on success it clears the first name, records the
	 * login type and opens ActivitySetFields.
	 */
	class RegServer1 extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				strResponse = ServerUtilities.register(EmailLoginActivity.this, regId,
						accessToken, newUserFlag);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EmailLoginActivity.this,
								"Error while registering to GCM",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(strResponse);
				Log.e("jsonObject", "" + jsonObject.toString());
				String strSuccess = jsonObject.getString("status");
				if (strSuccess.equalsIgnoreCase("true")) {
					sessionManager.createLoginSession(edEmail.getText().toString().trim());
					sessionManager.createEmailLoginSession("true");
					Intent feedIntent = new Intent(EmailLoginActivity.this, ActivitySetFields.class);
					feedIntent.putExtra("loginType", "emailLogin");
					sessionManager.createUserFirstName("");
					sessionManager.createUserLoginType("emailLogin");
					feedIntent.putExtra("firstName", "");
					feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(feedIntent);
					finish();
				} else if (strSuccess.equalsIgnoreCase("false")) {
					if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
						Toast.makeText(EmailLoginActivity.this, "Please login again", Toast.LENGTH_SHORT).show();
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();
					} else {
						Toast.makeText(EmailLoginActivity.this, "Error while Registering with GCM", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Same registration flow as RegServer1, but on success it opens ActivityInstructions.
	 */
	class RegServer2 extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				strResponse = ServerUtilities.register(EmailLoginActivity.this, regId,
						accessToken, newUserFlag);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EmailLoginActivity.this,
								"Error while registering to GCM",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(strResponse);
				Log.e("jsonObject", "" + jsonObject.toString());
				String strSuccess = jsonObject.getString("status");
				if (strSuccess.equalsIgnoreCase("true")) {
					sessionManager.createLoginSession(edEmail.getText().toString().trim());
					sessionManager.createEmailLoginSession("true");
					Intent feedIntent = new Intent(EmailLoginActivity.this, ActivityInstructions.class);
					feedIntent.putExtra("loginType", "emailLogin");
					sessionManager.createUserFirstName("");
					sessionManager.createUserLoginType("emailLogin");
					feedIntent.putExtra("firstName", "");
					feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(feedIntent);
					finish();
				} else if (strSuccess.equalsIgnoreCase("false")) {
					if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
						Toast.makeText(EmailLoginActivity.this,"Please login again", Toast.LENGTH_SHORT).show();
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();
					} else {
						Toast.makeText(EmailLoginActivity.this,"Error while Registering with GCM", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Registers regId with the server and opens ActivityFeed on success; unlike RegServer, it does
	 * not create the login session itself.
	 */
	class RegTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				strResponse = ServerUtilities.register(EmailLoginActivity.this, regId,accessToken, newUserFlag);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EmailLoginActivity.this,
								"Error while registerning to GCM",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(strResponse);
				String strSuccess = jsonObject.getString("status");
				if (strSuccess.equalsIgnoreCase("true")) {
					
					Toast.makeText(EmailLoginActivity.this, "Login successfully",Toast.LENGTH_SHORT).show();
					Intent feedIntent = new Intent(EmailLoginActivity.this, ActivityFeed.class);
					feedIntent.putExtra("loginType", "emailLogin");
					feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(feedIntent);
					finish();
				} else if (strSuccess.equalsIgnoreCase("false")) {
					if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
						Toast.makeText(EmailLoginActivity.this, "Please login again", Toast.LENGTH_SHORT).show();
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();
					} else {
						Toast.makeText(EmailLoginActivity.this,"Error while Registering with GCM", Toast.LENGTH_SHORT).show();
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registration variant that opens ActivitySetFields on success, with an empty first name and
	 * the email login type recorded.
	 */
	class RegTask1 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				strResponse = ServerUtilities.register(EmailLoginActivity.this, regId,
						accessToken, newUserFlag);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EmailLoginActivity.this,
								"Error while registerning to GCM",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(strResponse);
				String strSuccess = jsonObject.getString("status");
				if (strSuccess.equalsIgnoreCase("true")) {
					
					Intent feedIntent = new Intent(EmailLoginActivity.this, ActivitySetFields.class);
					feedIntent.putExtra("loginType", "emailLogin");
					sessionManager.createUserFirstName("");
					sessionManager.createUserLoginType("emailLogin");
					feedIntent.putExtra("firstName", "");
					feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(feedIntent);
					finish();
				} else if (strSuccess.equalsIgnoreCase("false")) {
					if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
						Toast.makeText(EmailLoginActivity.this,"Please login again", Toast.LENGTH_SHORT).show();
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();
					} else {
						Toast.makeText(EmailLoginActivity.this,"Error while Registering with GCM", Toast.LENGTH_SHORT).show();
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registration variant that opens ActivityInstructions on success, with an empty first name
	 * and the email login type recorded.
	 */
	class RegTask2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				Log.e("String doInBackground", "String doInBackground");
				strResponse = ServerUtilities.register(EmailLoginActivity.this, regId,accessToken, newUserFlag);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EmailLoginActivity.this,
								"Error while registerning to GCM",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(strResponse);
				Log.e("jsonObject", "" + jsonObject.toString());
				String strSuccess = jsonObject.getString("status");
				if (strSuccess.equalsIgnoreCase("true")) {
					
					Intent feedIntent = new Intent(EmailLoginActivity.this, ActivityInstructions.class);
					feedIntent.putExtra("loginType", "emailLogin");
					sessionManager.createUserFirstName("");
					sessionManager.createUserLoginType("emailLogin");
					feedIntent.putExtra("firstName", "");
					feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(feedIntent);
					finish();
				} else if (strSuccess.equalsIgnoreCase("false")) {
					if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
						Toast.makeText(EmailLoginActivity.this,"Please login again", Toast.LENGTH_SHORT).show();
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();
					} else {
						Toast.makeText(EmailLoginActivity.this,"Error while Registering with GCM", Toast.LENGTH_SHORT).show();
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Downloads the profile image named by params[0], stores the full profile in the local
	 * database, and opens ActivityFeed. It is used for users with a location whose email does not
	 * match the stored profile, or when no database exists yet.
	 */
	class RetrieveFeedTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				try {
					// Malformed URLs and I/O errors are caught by the inner handlers and logged,
					// leaving logoImage unchanged; the outer handler catches any other exception
					// and shows a toast on the UI thread.
					URL imageUrl = new URL(params[0]);
					URLConnection ucon = imageUrl.openConnection();
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					// 500 is only the starting capacity; the buffer grows as the loop appends the
					// image one byte at a time until read() returns -1.
					ByteArrayBuffer baf = new ByteArrayBuffer(500);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);

					}
					logoImage = baf.toByteArray();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EmailLoginActivity.this,	"Error while saving in local database",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			imageView.setVisibility(View.GONE);
			// status still holds the login result, since this task never changes it; the row id
			// returned by insertData is saved to the session as a string.
			if (status.equalsIgnoreCase("true")) {
				long userDbId = mdbHelper.insertData(loginUserFName, loginUserEmail, loginUserPhone,loginUserBio, loginUserProfileType,loginUserLocation, loginUserFeeds, loginUserFollowers,loginUserFollowings, logoImage);
				sessionManager.createUserDbId(String.valueOf(userDbId));
				sessionManager.createLoginSession(edEmail.getText().toString().trim());
				sessionManager.createEmailLoginSession("true");
				Toast.makeText(EmailLoginActivity.this, "Login successfully",Toast.LENGTH_SHORT).show();
				Intent feedIntent = new Intent(EmailLoginActivity.this, ActivityFeed.class);
				feedIntent.putExtra("loginType", "emailLogin");
				feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(feedIntent);
				finish();
			} else if (status.equalsIgnoreCase("false")) {
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					Toast.makeText(EmailLoginActivity.this,
							"Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				} else {
					// error notification
					Toast.makeText(EmailLoginActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
					btnLogin.setEnabled(true);
					edEmail.setEnabled(true);
					edPswd.setEnabled(true);
					txtForgotPassword.setEnabled(true);
				}

			}

		}

	}
	
	/**
	 * Same download-and-store steps as RetrieveFeedTask, but it then records an empty first name
	 * and the email login type and opens ActivitySetFields, for returning users without a location
	 * or username.
	 */
	class RetrieveFeedTask1 extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				try {
					URL imageUrl = new URL(params[0]);
					URLConnection ucon = imageUrl.openConnection();
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					
					ByteArrayBuffer baf = new ByteArrayBuffer(500);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
						
					}
					Log.e("IMAGE BLOB", "trytrytytyty"+baf.toByteArray());
					logoImage = baf.toByteArray();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EmailLoginActivity.this,	"Error while saving in local database",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			imageView.setVisibility(View.GONE);
			if (status.equalsIgnoreCase("true")) {
				// Insertion happens even if the download failed, in which case logoImage is
				// whatever it held before.
				long userDbId = mdbHelper.insertData(loginUserFName, loginUserEmail, loginUserPhone,loginUserBio, loginUserProfileType,loginUserLocation,loginUserFeeds, loginUserFollowers, loginUserFollowings,logoImage);
				sessionManager.createUserDbId(String.valueOf(userDbId));
				sessionManager.createLoginSession(edEmail.getText().toString().trim());
				sessionManager.createEmailLoginSession("true");
				
				Intent feedIntent = new Intent(EmailLoginActivity.this, ActivitySetFields.class);
				feedIntent.putExtra("loginType", "emailLogin");
				sessionManager.createUserFirstName("");
				sessionManager.createUserLoginType("emailLogin");
				feedIntent.putExtra("firstName", "");
				feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(feedIntent);
				finish();
			} else if (status.equalsIgnoreCase("false")) {
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					Toast.makeText(EmailLoginActivity.this,
							"Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				} else {
					// error notification
					Toast.makeText(EmailLoginActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
					btnLogin.setEnabled(true);
					edEmail.setEnabled(true);
					edPswd.setEnabled(true);
					txtForgotPassword.setEnabled(true);
				}
				
			}
			
		}
		
	}
	
	/**
	 * Same download-and-store steps, used for new users without a location or username, finishing
	 * on ActivityInstructions.
	 */
	class RetrieveFeedTask2 extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				try {
					URL imageUrl = new URL(params[0]);
					URLConnection ucon = imageUrl.openConnection();
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					
					ByteArrayBuffer baf = new ByteArrayBuffer(500);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
						
					}
					logoImage = baf.toByteArray();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EmailLoginActivity.this,	"Error while saving in local database",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			imageView.setVisibility(View.GONE);
			if (status.equalsIgnoreCase("true")) {
				Log.e("logoImage::::::","logoImage::::::"+logoImage);
				Log.e("loginUserLocation_logoImage::::::","loginUserLocation_logoImage::::::"+loginUserLocation);
				long userDbId = mdbHelper.insertData(loginUserFName, loginUserEmail, loginUserPhone,loginUserBio, loginUserProfileType,loginUserLocation,loginUserFeeds, loginUserFollowers, loginUserFollowings,logoImage);
				Log.e("userDbId::::::","userDbId::::::"+userDbId);
				sessionManager.createUserDbId(String.valueOf(userDbId));
				sessionManager.createLoginSession(edEmail.getText().toString().trim());
				sessionManager.createEmailLoginSession("true");
				Intent feedIntent = new Intent(EmailLoginActivity.this, ActivityInstructions.class);
				feedIntent.putExtra("loginType", "emailLogin");
				sessionManager.createUserFirstName("");
				sessionManager.createUserLoginType("emailLogin");
				feedIntent.putExtra("firstName", "");
				feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(feedIntent);
				finish();
			} else if (status.equalsIgnoreCase("false")) {
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					Toast.makeText(EmailLoginActivity.this,	"Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				} else {
					// error notification
					Toast.makeText(EmailLoginActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
					btnLogin.setEnabled(true);
					edEmail.setEnabled(true);
					edPswd.setEnabled(true);
					txtForgotPassword.setEnabled(true);
				}
				
			}
			
		}
		
	}

	/**
	 * Reads the message extra and discards it, then acquires and at once releases a wake lock to
	 * wake the device briefly.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			// Releasing wake lock
			WakeLocker.release();

		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
