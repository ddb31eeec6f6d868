/*
 * Runs the first screen's sign-in, offering Facebook through the Facebook SDK or a jump to
 * EmailLoginActivity. A Facebook login flows from onClick to loginTOFb and openActiveSession, then
 * to statusCallback, which fetches the Graph user and starts FaceBookLogin. FaceBookLogin posts
 * the Facebook credentials to the server and parses the returned user and profile into instance
 * fields; its onPostExecute starts GCM registration work, then either a friend-list task or a
 * location and database check, and finally one of the RetrieveFeedTask variants that downloads the
 * profile image, stores a database row and opens the next screen. The nested tasks talk only
 * through shared fields (success, errorMsg, the loginUser values, logoImage, strResponse), so each
 * later step depends on FaceBookLogin having filled them first. Both login buttons are disabled
 * while a Facebook login runs and are re-enabled on the failure paths or just before navigating
 * away.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.obverio.utils.AlertDialogManager;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.DBHelper;
import com.obverio.utils.FbFrndList;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.ProfileInfo;
import com.obverio.utils.ServiceHandler;
import com.obverio.utils.SessionManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself so both login layouts route to onClick. Most fields are
 * written by background tasks and read by later tasks' onPostExecute, so their values carry the
 * login state from step to step.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private ImageView imageView;
	private TextView txtFacebook, txtEmail, txtSplashText; 
	LinearLayout llFb, llEmail;
	/**
	 * success and errorMsg hold the status and error text of the last server reply; FaceBookLogin
	 * writes them off the UI thread and every later step branches on success, which stays "" until
	 * a reply is parsed.
	 */
	private String userFbEmail = "", userFbemail = "", fbUserId = "",
			response = "", success = "", errorMsg = "",
			userEmail="";
	/**
	 * Built in statusCallback from the Graph user id and saved to SessionManager as the user image
	 * URL.
	 */
	private URL loginImgUrl;
	private AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Filled from the last element of the server's "user" and "profile" arrays and later written
	 * as one row by DBHelper.insertData in the RetrieveFeedTask variants.
	 */
	private String loginUserFName = "", loginUserPhone = "", 
			loginUserBio = "", loginUserProfileType = "",
			loginUserImage = "", loginUserFollowers = "",
			loginUserFollowings = "", loginUserFeeds = "",
			loginUserEmail = "", loginUserLocation = "", unReadNotiCount = "",
			loginUserName = "";
	private double userLat,userLong;
	/**
	 * Read by GetFriendList and GetFriendList1 for the access token, so FaceBookLogin's
	 * onPostExecute sets it before starting either task.
	 */
	private Session activeSession;
	String strDeviceToken = "";
	/**
	 * GCM registration id; read in onCreate and re-read after login because registration can
	 * finish in between, and "" means the device is not registered yet.
	 */
	private String regId = "";
	private DBHelper mdbHelper;
	/**
	 * Bytes of the downloaded profile image; stays null or keeps its earlier value when the
	 * download fails, and is inserted into the database as it is.
	 */
	private byte[] logoImage;
	/**
	 * Set to the stored database row whenever the stored email is compared with the server email.
	 */
	private ProfileInfo info;
	private SessionManager sessionManager;
	private UiLifecycleHelper uiHelper;
	/**
	 * Server "newuser" value; "1" leads to ActivityInstructions, "0" to ActivitySetFields or
	 * ActivityFeed, and it is passed to ServerUtilities.register. Public and static, so other
	 * classes can read it after this activity finishes.
	 */
	public static String newUserFlag = "";
	/**
	 * Server-issued token from the "user" array, also saved through SessionManager and sent with
	 * each GCM registration.
	 */
	public static String accessToken = "";
	private ConnectionDetector cd;
	private GPSTracker gpsTracker;
	/**
	 * Private preferences file "notiValue" (mode 0 is MODE_PRIVATE) that holds the unread
	 * notification count under the key "notiValue".
	 */
	private SharedPreferences notiValuePref;
	private static final int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * Raw reply of the last ServerUtilities.register call, written in the background and parsed in
	 * the RegTask variants' onPostExecute.
	 */
	private String strResponse = "";
	/**
	 * First name from the Graph user, carried to ActivitySetFields and ActivityInstructions as the
	 * "firstName" extra.
	 */
	private String userFirstName = "";
	private String userPrefixImageUrl = "";
	private String userSuffix = "";
	
	private int screenWidth = 0;

	/**
	 * Passed to openActiveSession by loginTOFb, so it fires on each state change of the session
	 * that login opens.
	 */
	Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(final Session session, SessionState state,
				Exception exception) {

			// Only an open session can make the Graph "me" request; any other state re-enables the
			// buttons in the else branch below.
			if (session.isOpened()) {
				Request.executeMeRequestAsync(session,
						new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (user != null) {
									try {
										
										userFirstName = user.getFirstName();
										Log.e("userFirstName::::", "userFirstName::::"+userFirstName);
										// The picture URL is Global.GRAPH_URL plus the user id
										// plus a fixed 320 by 320 size; for id "42" the path ends
										// in "42/picture?width=320&height=320".
										loginImgUrl = new URL(Global.GRAPH_URL + user.getId()+"/picture?width=320&height=320");
										sessionManager.createUserImage(loginImgUrl.toString());
                                        
									} catch (MalformedURLException e1) {
										e1.printStackTrace();
									}
									
									
									user.getName();
									fbUserId = user.getId();
						
									final Runnable runnable = new Runnable() {
										@Override
										public void run() {

										}
									};

									// The id and session token must be saved before FaceBookLogin
									// starts, because its background step reads them back from
									// SessionManager.
									sessionManager.createFbUserId(fbUserId);
									sessionManager.createFbAccessToken(session
											.getAccessToken());
									try {
										// getString throws JSONException when the Graph user has
										// no "email" key; the catch below only prints it, so
										// FaceBookLogin is not started on that path.
										userFbemail = user.getInnerJSONObject()
												.getString("email");
										sessionManager
												.createFbEmailId(userFbemail);

										// The server login runs on a background thread; its
										// argument is ignored and all input comes from
										// SessionManager.
										FaceBookLogin fbLogin = new FaceBookLogin();
										fbLogin.execute("");

									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									// No Graph user came back, so the buttons disabled by
									// loginTOFb are turned back on.
									llFb.setEnabled(true);
									llEmail.setEnabled(true);
								}
							}
						});
			} else {
				// Reached for any session state other than open, including a closed or failed
				// login.
				llFb.setEnabled(true);
				llEmail.setEnabled(true);
			}

		}
	};

	/**
	 * Given to UiLifecycleHelper, which calls it on session changes during lifecycle events and
	 * forwards them to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	public String res = "";
	/**
	 * Copy of the server's "flag" value from a successful Facebook login.
	 */
	public String fbFlag = "";
	
	/**
	 * Sets up GCM, the receiver and session helpers before the views. When SessionManager reports
	 * a login it starts ActivityFeed and calls finish, but finish does not return, so the rest of
	 * onCreate still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_login);
		cd = new ConnectionDetector(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Log.e("width::::", "width::::"+screenWidth);
		notiValuePref = getSharedPreferences("notiValue", 0);

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
		// Registered here and unregistered in onDestroy, so broadcasts arrive only for this
		// activity's lifetime.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));
		// Get GCM registration id
		regId = GCMRegistrar.getRegistrationId(this);

		sessionManager = new SessionManager(this);
		mdbHelper = new DBHelper(this);
		boolean isLogin = sessionManager.isLoggedIn();
		// A stored login skips this screen and opens the feed with "from_list" set to false.
		if (isLogin == true) {
			Intent intent = new Intent(this, ActivityFeed.class);
			intent.putExtra("from_list", false);
			startActivity(intent);
			finish();
		}

		try {
			// Lifecycle methods below forward to uiHelper, which keeps the Facebook session in
			// step with the activity.
			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Must run after setContentView, since it looks up views from R.layout.layout_login.
		uiInitialize();
	}

	/**
	 * Binds the progress image, both text buttons and both layouts, gives the three texts the
	 * Lato-Light font from assets and makes this activity the click listener for the two layouts.
	 */
	private void uiInitialize() {
		imageView = (ImageView) findViewById(R.id.imgProgress);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Light.ttf");
		txtFacebook = (TextView) findViewById(R.id.txtFacebook);
		txtFacebook.setTypeface(custom_font);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtEmail.setTypeface(custom_font);
		txtSplashText = (TextView) findViewById(R.id.txtSplashText);
		txtSplashText.setTypeface(custom_font);
		llFb = (LinearLayout) findViewById(R.id.layoutFacebook);
		llEmail = (LinearLayout) findViewById(R.id.layoutEmail);
		llFb.setOnClickListener(this);
		llEmail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When cd.isConnectingToInternet() returns false, a non-cancelable dialog is shown whose
		// OK button only closes it; otherwise the Facebook login starts.
		if (v == llFb) {
			if (!cd.isConnectingToInternet()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						LoginActivity.this);

				alertDialogBuilder.setTitle("Connection Problem");
				alertDialogBuilder
						.setMessage(
								"This application requires internet connection..")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				loginTOFb();
			}
		}// Listener for facebook
		// Email login needs no network check here; it opens EmailLoginActivity with a slide-left
		// transition.
		if (v == llEmail) {

			Intent emailLogin = new Intent(this, EmailLoginActivity.class);
			startActivity(emailLogin);

			overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_left_out);

		}// Listener for email
	}

	/**
	 * The Facebook login dialog returns its result here, and handing it to the active session lets
	 * the session finish opening and call statusCallback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

	}

	/**
	 * Disables both buttons so a second login cannot start while one is running, logs signing
	 * digests, then opens the session.
	 */
	protected void loginTOFb() {
		llFb.setEnabled(false);
		llEmail.setEnabled(false);
		// handle facebook login
		try {
			// For each signing certificate of package com.obverio, logs the Base64 text of its
			// SHA-1 digest ("SHA" selects SHA-1). Every exception is swallowed, so this logging
			// never stops the login.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.obverio",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		} catch (Exception e) {

		}

		// allowLoginUI is true, so a session is always built, made active and opened here.
		openActiveSession(this, true, statusCallback);

	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	/**
	 * Cancels the registration tasks that are still referenced and removes the broadcast receiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		if (regTask != null) {
			regTask.cancel(true);
		}
		if (regTask1 != null) {
			regTask1.cancel(true);
		}
		// unregisterReceiver throws when the receiver is not registered, and the catch keeps that
		// from ending onDestroy early.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
		}
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		if (session != null && session.isOpened()) {
		
		}
	}

	/**
	 * Builds a new session and opens it for publishing with the email, publish_actions and
	 * user_friends permissions, since publish permissions need openForPublish. It opens when a
	 * cached token was loaded (CREATED_TOKEN_LOADED) or allowLoginUI is true; with false and no
	 * cached token it returns null and opens nothing.
	 */
	public static Session openActiveSession(Activity activity,
			boolean allowLoginUI, Session.StatusCallback callback) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setPermissions(Arrays.asList("email", "publish_actions",
				"user_friends"));
		openRequest.setCallback(callback);

		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {

			Session.setActiveSession(session);
			session.openForPublish(openRequest);
			return session;
		}
		return null;

	}

	// handle received message
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// Runs for each CommonUtilities.DISPLAY_MESSAGE_ACTION broadcast while registered,
		// acquiring and then releasing a wake lock through WakeLocker.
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

	/**
	 * Exchanges the saved Facebook email, id and token for a server account, then chooses the next
	 * step from the reply. doInBackground returns null; all results pass through the activity's
	 * fields.
	 */
	class FaceBookLogin extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the spinning progress animation, which stays up until a RetrieveFeedTask
			// variant hides it.
			imageView.setVisibility(View.VISIBLE);

			imageView.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imageView
					.getBackground();
			frameAnimation.start();

		}

		@Override
		protected String doInBackground(String... params) {
          Log.e("doinbackground","doinbackground"+sessionManager.getDeviceToken());
			try {
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("email", sessionManager
						.getFbEmailId()));
				paramsReg.add(new BasicNameValuePair("fb_id", sessionManager
						.getFbUserId()));
				paramsReg.add(new BasicNameValuePair("fb_token", sessionManager
						.getFbAccessToken()));
				paramsReg.add(new BasicNameValuePair("android_device_token",
						sessionManager.getDeviceToken()));
                Log.e("sessionManager.getFbEmailId()::", "sessionManager.getFbEmailId()::"+sessionManager.getFbEmailId());
                Log.e("sessionManager.getFbUserId()::", "sessionManager.getFbUserId()::"+sessionManager.getFbUserId());
				
				// POST to Global.SERVER_URL plus "facebook" through JSONParser.makeHttpRequest.
				response = JSONParser.makeHttpRequest(Global.SERVER_URL
						+ "facebook", "POST", paramsReg);

				try {
					JSONObject jsonObject = new JSONObject(response);
					success = jsonObject.getString("status");

					// A reply of {"status":"true", ...} must also carry "flag", "newuser", "user"
					// and "profile"; any missing key throws JSONException, and the catch below
					// stops parsing at that point.
					if (success.equalsIgnoreCase("true")) {

						fbFlag = jsonObject.getString("flag");
						newUserFlag = jsonObject.getString("newuser");
						
						JSONArray usersArray = jsonObject.getJSONArray("user");
						// Each element overwrites the same fields, so with several users the
						// values of the last one are kept; the SessionManager writes happen for
						// every element.
						for (int i = 0; i < usersArray.length(); i++) {
							JSONObject objt = usersArray.getJSONObject(i);

							sessionManager.createUserId(objt
									.getString("user_id"));
							userEmail = objt.getString("email");
							loginUserName = objt.getString("username");
							sessionManager
									.createFbUserName(loginUserName);
							accessToken = objt.getString("access_token");
							sessionManager.createAccessToken(accessToken);
							loginUserEmail = userEmail;
							loginUserFeeds = objt.getString("feeds");
							unReadNotiCount = objt
									.getString("total_notifications");
							loginUserFollowers = objt.getString("followers");
							loginUserFollowings = objt.getString("following");

							sessionManager
									.createUnReadNotificationsCount(unReadNotiCount);
							// commit writes the count to preferences synchronously before the loop
							// goes on.
							notiValuePref.edit()
									.putString("notiValue", unReadNotiCount)
									.commit();
							sessionManager.createEmailId(userEmail);
						}

						JSONArray profileArray = jsonObject
								.getJSONArray("profile");

						// As with users, the last profile element's values win; loginUserLocation
						// decides the branch taken after login.
						for (int k = 0; k < profileArray.length(); k++) {
							JSONObject profObjt = profileArray.getJSONObject(k);
							loginUserFName = profObjt
									.getString("first_name");
							loginUserBio = profObjt.getString("user_bio");
							loginUserPhone = profObjt.getString("phone");
							
							loginUserLocation = profObjt
									.getString("location_text");
								Log.e("loginUserLocation_loginUserLocation::::", "loginUserLocation_loginUserLocation::::"
							 +loginUserLocation);
							loginUserProfileType = profObjt
									.getString("profile_type");
							loginUserImage = profObjt
									.getString("user_image");
						}
					}

					// Only an exact "false", in any case, fills errorMsg; any other status leaves
					// both branches of onPostExecute idle.
					if (success.equalsIgnoreCase("false")) {
						errorMsg = jsonObject.getString("error");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (final Exception ex) {

			}

			// Any exception in the request is swallowed, leaving success at its earlier value, ""
			// on a first attempt.
			return null;
		}

		/**
		 * On success: stores the login, starts GCM work for flag "0" or "1", saves the device
		 * token, then goes to the friend-list path when the location is empty or the geocode and
		 * database path otherwise. On "false" it shows errorMsg and re-enables the buttons.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (success.equalsIgnoreCase("true")) {
                // Clears the city coordinates saved through SessionManager before the new login's
                // location is applied.
                sessionManager.createCityLat("");
                sessionManager.createCityLong("");
				sessionManager.createLoginSession(userEmail);
				sessionManager.createFbLoginSession("true");

				try {
					// Saves the server's location text, "" included, as the user's updated
					// location.
					sessionManager
							.createUserUpdatedLoc(loginUserLocation);
				} catch (Exception e) {

					e.printStackTrace();
				}

				// Read again because the GCM registration started earlier can have completed since
				// onCreate.
				regId = GCMRegistrar.getRegistrationId(LoginActivity.this);

				// Flag "0": an empty regId starts GCM registration; otherwise both
				// isRegisteredOnServer branches start the same task, which registers with flag
				// "0".
				if (newUserFlag.equals("0")) {

					// GCMRegistrar.register works asynchronously and returns no id here, so regId
					// stays "" for the rest of this method.
					if (regId.equals("")) {

						// Registers the application with GCM.
						GCMRegistrar.register(LoginActivity.this,
								CommonUtilities.SENDER_ID);

					} else {

						// Device is already registered on GCM,
						// check server.
						if (GCMRegistrar
								.isRegisteredOnServer(LoginActivity.this)) {
							// Held in mRegisterTask so onDestroy can cancel it while it runs.
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
										strResponse = ServerUtilities.register(LoginActivity.this,sessionManager.getUserDeviceToken(),accessToken, "0");
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// Clearing the field on completion means onDestroy cancels
									// only a task that has not finished.
									mRegisterTask = null;
								}

							};

							mRegisterTask.execute(null, null, null);

						} else {
							// Try to register again, but not on the
							// UI thread.
							// It's also necessary to cancel the task
							// in onDestroy().

							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {

									strResponse = ServerUtilities.register(LoginActivity.this,sessionManager.getUserDeviceToken(),accessToken, "0");
								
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

				// Flag "1" follows the same steps as flag "0" but sends "1" to
				// ServerUtilities.register.
				if (newUserFlag.equals("1")) {

					if (regId.equals("")) {

						// Registers the application with GCM.
						GCMRegistrar.register(LoginActivity.this,
								CommonUtilities.SENDER_ID);

					} else {

						// Device is already registered on GCM,
						// check server.
						if (GCMRegistrar
								.isRegisteredOnServer(LoginActivity.this)) {
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {

									strResponse = ServerUtilities.register(LoginActivity.this,sessionManager.getUserDeviceToken(),accessToken, "1");
								
										return null;
								}
									

								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
								
								}

							};

							mRegisterTask.execute(null, null, null);

						} else {
							// Try to register again, but not on the
							// UI thread.
							// It's also necessary to cancel the task
							// in onDestroy().

							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {

									strResponse = ServerUtilities.register(LoginActivity.this,sessionManager.getUserDeviceToken(),accessToken, "1");
									
									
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
				

				// Saves regId, "" when registration is still pending, as the device token read by
				// later registration calls.
				sessionManager.createUserDeviceToken(regId);
				
				// An empty location means a fresh profile: flag "1" starts GetFriendList1 and flag
				// "0" starts GetFriendList, and any other flag starts neither.
				if (loginUserLocation.equals("")) {
					if (newUserFlag.equalsIgnoreCase("1")) {
						activeSession = Session.getActiveSession();
						// Both friend tasks read activeSession's access token, so a new Session is
						// created when none is active.
						if (activeSession == null) {
							activeSession = new Session(LoginActivity.this);
						}

						new GetFriendList1().execute();
					} else if (newUserFlag.equalsIgnoreCase("0")) {
						activeSession = Session.getActiveSession();
						if (activeSession == null) {
							activeSession = new Session(LoginActivity.this);
						}

						new GetFriendList().execute();
					}

				}
				  else if (!loginUserLocation.equals("")) {
					
					@SuppressWarnings("unused")
					String userUpdatedLng = "", userUpdatedLat = "";
					// Looks up at most five matches for the location text and keeps the first
					// one's coordinates as strings.
					Geocoder coder = new Geocoder(LoginActivity.this);

					List<Address> addresses;

					try {
						addresses = coder.getFromLocationName(
								loginUserLocation, 5);
						// An empty result throws here, and that exception, like a geocoder
						// failure, is swallowed, so no coordinates are stored.
						Address location = addresses.get(0);
						userUpdatedLat = String.valueOf(location.getLatitude());
						userUpdatedLng = String.valueOf(location.getLongitude());
						sessionManager
						.createLocUserLat(userUpdatedLat);
						sessionManager
						.createLocUserLong(userUpdatedLng);
					} catch (Exception e) {

					}

					// end of updated location

					boolean checkDb = mdbHelper.checkDataBase();
					// With a local database, the stored email is compared with the server email;
					// without one the profile is always downloaded and inserted.
					if (checkDb == true) {
						Log.e("db Exist", "db Exist");

						info = mdbHelper.retreiveData();
						String fetchEmail = info.getUserEmail();

						// The comparison ignores case; a different stored email means another
						// user's row, so the image is fetched and a new row inserted, while the
						// same email goes straight to ActivityFeed.
						if (!fetchEmail.equalsIgnoreCase(loginUserEmail)) {

							new RetrieveFeedTask().execute(loginUserImage);

						} else {
							llFb.setEnabled(true);
							llEmail.setEnabled(true);
							sessionManager.createLoginSession(userEmail);
							sessionManager.createFbLoginSession("true");
							Toast.makeText(LoginActivity.this,
									"Login successfully", Toast.LENGTH_SHORT)
									.show();
							Intent feedIntent = new Intent(LoginActivity.this,
									ActivityFeed.class);

							feedIntent.putExtra("loginType", "faceBookLogin");
							startActivity(feedIntent);
							finish();
						}

					} else {

						new RetrieveFeedTask().execute(loginUserImage);
					}

				}
			}

			// The server refused the login; errorMsg comes from the reply's "error" key and an
			// empty one gives an empty toast.
			if (success.equalsIgnoreCase("false")) {
				Toast.makeText(LoginActivity.this, "" + errorMsg,
						Toast.LENGTH_SHORT).show();
				llFb.setEnabled(true);
				llEmail.setEnabled(true);
			}

		}

	}

	/**
	 * Path for flag "0" with no location: loads the Facebook friend list, records each friend id
	 * and checks the local database, then opens ActivitySetFields or downloads the profile through
	 * RetrieveFeedTask1.
	 */
	class GetFriendList extends AsyncTask<Void, String, String> {

		private String friendFbId = "";
		/**
		 * Outcome flags set during onPostExecute: the stored email matches, differs, or no
		 * database exists.
		 */
		private int FB_not_equal = 0, FB_equal = 0,fb_db_not_Exist=0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * GET to the Graph v2.2 friends edge with the session token, through
		 * ServiceHandler.makeServiceCall.
		 */
		@Override
		protected String doInBackground(Void... params) {
			// Creating service handler class instance

			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			return sh
					.makeServiceCall(
							Global.GRAPH_URL + "v2.2/me/friends?fields=id,first_name,email,last_name,name,picture&access_token="
									+ activeSession.getAccessToken(),
							ServiceHandler.GET);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
                Log.e("GetFriendList_result_is::::", "GetFriendList_result_is::::"+result);
				// A missing or non-JSON result throws JSONException, which is printed, and no
				// screen is opened.
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("data");
				if (jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {

						JSONObject obj = jArray.getJSONObject(i);
						friendFbId = obj.getString("id");
						// Appends every friend id to FbFrndList.ListFbUserId.
						FbFrndList.ListFbUserId.add(friendFbId);
						
						// Refreshes the device token once per friend, so the GCM id saved is the
						// latest one.
						regId = GCMRegistrar.getRegistrationId(LoginActivity.this);
						sessionManager.createUserDeviceToken(regId);

						// The same database comparison runs for each friend and only sets flags to
						// 1; with three friends and a matching email, FB_equal ends as 1 and
						// ActivitySetFields opens once.
						boolean checkDb = mdbHelper.checkDataBase();
						if (checkDb == true) {

							info = mdbHelper.retreiveData();
							String fetchEmail = info.getUserEmail();

							if (!fetchEmail.equalsIgnoreCase(loginUserEmail)) {
								FB_not_equal = 1;
								
								
							} else {
								llFb.setEnabled(true);
								llEmail.setEnabled(true);
								FB_equal = 1;
							}
						}
				     	else{
				     		fb_db_not_Exist=1;
				     	}
					}
				}

				else {

					// An empty "data" array still needs the database comparison, done once here.
					boolean checkDb = mdbHelper.checkDataBase();
					if (checkDb == true) {

						info = mdbHelper.retreiveData();
						String fetchEmail = info.getUserEmail();

						if (!fetchEmail.equalsIgnoreCase(loginUserEmail)) {
							FB_not_equal = 1;
							
						} else {
							llFb.setEnabled(true);
							llEmail.setEnabled(true);
							Log.e("equal", "equal");
							FB_equal = 1;
						}
					}
					else{
			     	 fb_db_not_Exist=1;
			     }
				}
				
			     // The email matches the stored row: the login is recorded and ActivitySetFields
			     // opens with the first name, no image download or insert.
			     if(FB_equal == 1){
				
						
				        sessionManager.createLoginSession(userEmail);
						sessionManager.createFbLoginSession("true");
                   
						Intent feedIntent = new Intent(LoginActivity.this,
								ActivitySetFields.class);						
						feedIntent.putExtra("loginType", "faceBookLogin");
						sessionManager.createUserFirstName(userFirstName);
						sessionManager.createUserLoginType("faceBookLogin");
						feedIntent.putExtra("firstName", userFirstName);
						
						startActivity(feedIntent);
						finish();
					}
				// A different stored email or a missing database both lead to RetrieveFeedTask1,
				// which downloads the image, inserts the row and then opens ActivitySetFields.
				if(FB_not_equal == 1){
					
						new RetrieveFeedTask1().execute(loginUserImage);
					
						
					}
				    if(fb_db_not_Exist == 1){
					new  RetrieveFeedTask1().execute(loginUserImage);   
                 }
				

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Path for flag "1" with no location; works like GetFriendList but opens ActivityInstructions
	 * or runs RetrieveFeedTask2, and does not refresh the device token.
	 */
	class GetFriendList1 extends AsyncTask<Void, String, String> {

		private String friendFbId = "";
		private int FB_not_equal = 0, FB_equal = 0,fb_db_not_Exist=0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Asks for the same friend fields as GetFriendList except last_name.
		 */
		@Override
		protected String doInBackground(Void... params) {
			// Creating service handler class instance

			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			return sh.makeServiceCall(
					Global.GRAPH_URL + "v2.2/me/friends?fields=id,first_name,email,name,picture&access_token="
							+ activeSession.getAccessToken(),
							ServiceHandler.GET);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Log.e("GetFriendList1_result::::", "GetFriendList1_result::::"+result);
				JSONObject jObject = new JSONObject(result);
				JSONArray jArray = jObject.getJSONArray("data");
				if (jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {

						JSONObject obj = jArray.getJSONObject(i);
						friendFbId = obj.getString("id");
						FbFrndList.ListFbUserId.add(friendFbId);
						
						boolean checkDb = mdbHelper.checkDataBase();
							if (checkDb == true) {
								// When reading the stored row throws, fetchEmail stays "" and
								// differs from any non-empty login email, so the download path is
								// taken.
								String fetchEmail = "";
								try {
									info = mdbHelper.retreiveData();
									fetchEmail = info.getUserEmail();
								} catch (Exception e1) {
									e1.printStackTrace();
								}

								if (!fetchEmail.equalsIgnoreCase(loginUserEmail)) {
									FB_not_equal = 1;
									
								} else {
									llFb.setEnabled(true);
									llEmail.setEnabled(true);
									FB_equal = 1;
								}
							}
					     else{
					     	fb_db_not_Exist=1;
					     }
					    }
				        }
				
				else {
                      String fetchEmail = "";
					boolean checkDb = mdbHelper.checkDataBase();
					if (checkDb == true) {
						try{
						info = mdbHelper.retreiveData();
						fetchEmail = info.getUserEmail();
						}
						catch(Exception e){
							e.toString();
						}

						if (!fetchEmail.equalsIgnoreCase(loginUserEmail)) {
							FB_not_equal = 1;
							
						} else {
							llFb.setEnabled(true);
							llEmail.setEnabled(true);
							FB_equal = 1;
						}
					}
					else{
			     	 fb_db_not_Exist=1;
			     }
				}
				
			     // The email matches the stored row, so ActivityInstructions opens directly with
			     // the first name and login type saved.
			     if(FB_equal == 1){
				
						
				        sessionManager.createLoginSession(userEmail);
						sessionManager.createFbLoginSession("true");
                   
						Intent feedIntent = new Intent(LoginActivity.this,
								ActivityInstructions.class);						
						feedIntent.putExtra("loginType", "faceBookLogin");
						sessionManager.createUserFirstName(userFirstName);
						sessionManager.createUserLoginType("faceBookLogin");
						feedIntent.putExtra("firstName", userFirstName);
						
						startActivity(feedIntent);
						finish();
					}
				// A different email or no database leads to RetrieveFeedTask2, which ends on
				// ActivityInstructions.
				if(FB_not_equal == 1){
					
						new RetrieveFeedTask2().execute(loginUserImage);
					
						
					}
				    if(fb_db_not_Exist == 1){
					new  RetrieveFeedTask2().execute(loginUserImage);   
                 }
				

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	
	/**
	 * Latest GCM server registration started after login; cancelled in onDestroy when not null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	

	/**
	 * Registers regId, accessToken and newUserFlag with the server, then opens ActivityFeed on a
	 * "true" status or shows an error on "false".
	 */
	class RegTask extends AsyncTask<String, Void, String> {

		
		@Override
		protected String doInBackground(String... params) {

			try {
				strResponse = ServerUtilities.register(LoginActivity.this,regId,accessToken,newUserFlag);
				
				
			} catch (final Exception ex) {
				// doInBackground runs off the UI thread, so the error toast is posted with
				// runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(LoginActivity.this,
								"Error while registering to GCM",
								Toast.LENGTH_SHORT).show();
					}

				});

			}

			return null;
		}

		/**
		 * When register threw, strResponse keeps its earlier value; the initial "" makes the
		 * JSONObject constructor throw, and that is only printed.
		 */
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			try {
		    JSONObject jsonObject = new JSONObject(strResponse);
		    String strSuccess = jsonObject.getString("status");
		    if (strSuccess.equalsIgnoreCase("true")) {

		        Toast.makeText(LoginActivity.this, "Login successfully",
		        Toast.LENGTH_SHORT).show();
		        llFb.setEnabled(true);
		        llEmail.setEnabled(true);
		        Intent feedIntent = new Intent(LoginActivity.this,
		        ActivityFeed.class);
		        feedIntent.putExtra("loginType", "faceBookLogin");
		        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the feed does not
		        // return to login.
		        feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        startActivity(feedIntent);
		        finish();

		    } else if (strSuccess.equalsIgnoreCase("false")) {

		        Toast.makeText(LoginActivity.this,
		        "Error while Registering with GCM", Toast.LENGTH_SHORT)
		        .show();
		        llFb.setEnabled(true);
		        llEmail.setEnabled(true);

		    }
			} catch (JSONException e) {
		   e.printStackTrace();
			}
		}

	}

	/**
	 * Cancelled in onDestroy when not null.
	 */
	RegTask regTask;

	/**
	 * Same registration as RegTask but on success saves the first name and login type and opens
	 * ActivitySetFields.
	 */
	class RegTask1 extends AsyncTask<String, Void, String> {

		
		@Override
		protected String doInBackground(String... params) {

			try {
				
				strResponse = ServerUtilities.register(LoginActivity.this,regId,accessToken,newUserFlag);
				
			} catch (final Exception ex) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(LoginActivity.this,
								"Error while registering to GCM",
								Toast.LENGTH_SHORT).show();
					}

				});

			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			try {
				JSONObject jsonObject = new JSONObject(strResponse);
				String strSuccess = jsonObject.getString("status");
				if (strSuccess.equalsIgnoreCase("true")) {

					llFb.setEnabled(true);
					llEmail.setEnabled(true);
					Intent feedIntent = new Intent(LoginActivity.this,
							ActivitySetFields.class);
					feedIntent.putExtra("loginType", "faceBookLogin");
					sessionManager.createUserFirstName(userFirstName);
					sessionManager.createUserLoginType("faceBookLogin");
					feedIntent.putExtra("firstName", userFirstName);
					feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(feedIntent);
					finish();

				} else if (strSuccess.equalsIgnoreCase("false")) {

					Toast.makeText(LoginActivity.this,
							"Error while Registering with GCM",
							Toast.LENGTH_SHORT).show();
					llFb.setEnabled(true);
					llEmail.setEnabled(true);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	RegTask1 regTask1;

	/**
	 * Same registration as RegTask but on success opens ActivityInstructions.
	 */
	class RegTask2 extends AsyncTask<String, Void, String> {

		
		@Override
		protected String doInBackground(String... params) {

			try {
				
				strResponse = ServerUtilities.register(LoginActivity.this,regId,accessToken,newUserFlag);
				
			} catch (final Exception ex) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(LoginActivity.this,
								"Error while registering to GCM",
								Toast.LENGTH_SHORT).show();
					}

				});

			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			try {
				JSONObject jsonObject = new JSONObject(strResponse);
				String strSuccess = jsonObject.getString("status");
				if (strSuccess.equalsIgnoreCase("true")) {
					Log.e("fb_regTask_true", "fb_regTask_true");

					llFb.setEnabled(true);
					llEmail.setEnabled(true);
					Intent feedIntent = new Intent(LoginActivity.this,
							ActivityInstructions.class);
					feedIntent.putExtra("loginType", "faceBookLogin");
					sessionManager.createUserLoginType("faceBookLogin");
					sessionManager.createUserFirstName(userFirstName);
					feedIntent.putExtra("firstName", userFirstName);
					feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(feedIntent);
					finish();

				} else if (strSuccess.equalsIgnoreCase("false")) {

					Toast.makeText(LoginActivity.this,
							"Error while Registering with GCM",
							Toast.LENGTH_SHORT).show();
					llFb.setEnabled(true);
					llEmail.setEnabled(true);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	RegTask2 regTask2;
	
	/**
	 * Downloads the profile image, inserts the full profile as a database row and opens
	 * ActivityFeed; started from FaceBookLogin when the server returned a location.
	 */
	class RetrieveFeedTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... urls) {

			try {
				try {
					// urls[0] is loginUserImage; a malformed or empty URL throws
					// MalformedURLException and logoImage keeps its earlier value.
					URL imageUrl = new URL(urls[0]);
					URLConnection ucon = imageUrl.openConnection();
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);

					// Copies the stream one byte at a time into a buffer that starts at 500 bytes
					// and grows as needed.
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

			} catch (final Exception ex) {
				// Catches exceptions other than MalformedURLException and IOException, which are
				// already handled inside, and shows a toast on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(LoginActivity.this,
								"Error while fetching followings",
								Toast.LENGTH_SHORT).show();
					}

				});

			}
			return null;
		}

		/**
		 * Hides the spinner first; only a "true" server status stores the row and navigates, while
		 * "false" shows errorMsg.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			imageView.setVisibility(View.GONE);

			if (success.equalsIgnoreCase("true")) {


			// Inserts name, email, phone, bio, profile type, location, counts and image bytes in
			// one row, whether or not the download worked.
			long  userDbId = mdbHelper.insertData(loginUserFName, loginUserEmail, loginUserPhone, loginUserBio, loginUserProfileType,
					loginUserLocation, loginUserFeeds, loginUserFollowers, loginUserFollowings, logoImage);

				// The row id returned by insertData is saved as a string so later screens can find
				// this user's row.
				sessionManager.createUserDbId(String.valueOf(userDbId));
				sessionManager.createLoginSession(userEmail);
				sessionManager.createFbLoginSession("true");
				llFb.setEnabled(true);
				llEmail.setEnabled(true);

				Intent feedIntent = new Intent(LoginActivity.this,
						ActivityFeed.class);

				feedIntent.putExtra("loginType", "faceBookLogin");

				feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(feedIntent);
				finish();

			} else if (success.equalsIgnoreCase("false")) {
				Toast.makeText(LoginActivity.this, "" + errorMsg,
						Toast.LENGTH_SHORT).show();

				llFb.setEnabled(true);
				llEmail.setEnabled(true);
			}

		}
	}
	
	/**
	 * Like RetrieveFeedTask but ends on ActivitySetFields; started by GetFriendList when the
	 * stored email differs or no database exists.
	 */
	class RetrieveFeedTask1 extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... urls) {

			try {
				try {
					URL imageUrl = new URL(urls[0]);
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

			} catch (final Exception ex) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(LoginActivity.this,
								"Error while fetching followings",
								Toast.LENGTH_SHORT).show();
					}

				});

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			imageView.setVisibility(View.GONE);

			if (success.equalsIgnoreCase("true")) {
			long  userDbId = mdbHelper.insertData(loginUserFName, loginUserEmail, loginUserPhone, loginUserBio, loginUserProfileType,
					loginUserLocation, loginUserFeeds, loginUserFollowers, loginUserFollowings, logoImage);
		     sessionManager.createUserDbId(String.valueOf(userDbId));
				sessionManager.createLoginSession(userEmail);
				sessionManager.createFbLoginSession("true");
				llFb.setEnabled(true);
				llEmail.setEnabled(true);
				Intent feedIntent = new Intent(LoginActivity.this,
						ActivitySetFields.class);
				feedIntent.putExtra("loginType", "faceBookLogin");
				// ActivitySetFields reads the first name from the "firstName" extra, and the name
				// and login type are also saved through SessionManager.
				sessionManager.createUserFirstName(userFirstName);
				sessionManager.createUserLoginType("faceBookLogin");
				feedIntent.putExtra("firstName", userFirstName);
				feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(feedIntent);
				finish();
			} else if (success.equalsIgnoreCase("false")) {
				Toast.makeText(LoginActivity.this, "" + errorMsg,
						Toast.LENGTH_SHORT).show();

				llFb.setEnabled(true);
				llEmail.setEnabled(true);
			}

		}
	}
	
	/**
	 * Like RetrieveFeedTask but ends on ActivityInstructions; started by GetFriendList1.
	 */
	class RetrieveFeedTask2 extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... urls) {

			try {
				try {
					URL imageUrl = new URL(urls[0]);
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

			} catch (final Exception ex) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(LoginActivity.this,
								"Error while fetching followings",
								Toast.LENGTH_SHORT).show();
					}

				});

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			imageView.setVisibility(View.GONE);

			// success still holds FaceBookLogin's status, which was "true" when this chain began,
			// so the insert and navigation branch runs.
			if (success.equalsIgnoreCase("true")) {
			long  userDbId = mdbHelper.insertData(loginUserFName, loginUserEmail, loginUserPhone, loginUserBio, loginUserProfileType,
					loginUserLocation, loginUserFeeds, loginUserFollowers, loginUserFollowings, logoImage);
		     sessionManager.createUserDbId(String.valueOf(userDbId));
				sessionManager.createLoginSession(userEmail);
				sessionManager.createFbLoginSession("true");
				llFb.setEnabled(true);
				llEmail.setEnabled(true);
				Intent feedIntent = new Intent(LoginActivity.this,
						ActivityInstructions.class);
				feedIntent.putExtra("loginType", "faceBookLogin");
				sessionManager.createUserLoginType("faceBookLogin");
				sessionManager.createUserFirstName(userFirstName);
				feedIntent.putExtra("firstName", userFirstName);
				feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(feedIntent);
				finish();
			} else if (success.equalsIgnoreCase("false")) {
				Toast.makeText(LoginActivity.this, "" + errorMsg,
						Toast.LENGTH_SHORT).show();

				llFb.setEnabled(true);
				llEmail.setEnabled(true);
			}

		}
	}
	
}
