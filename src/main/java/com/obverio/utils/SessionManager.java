/*
 * Persists login state, profile values, tokens and location strings in four SharedPreferences
 * files, and exposes a setter/getter pair for each key. Most values live in the login file and are
 * written through one reused editor. The device token and local DB id go to the db file, the loc
 * lat/long to the user-location file, and the location-updated flag to the location file. Each
 * create or update method commits synchronously, and each string getter returns null (each flag
 * false) when its key was never written. logoutUser clears the login file and three other named
 * files, ends the Facebook session, and restarts LoginActivity.
 */
package com.obverio.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.obverio.LoginActivity;
import com.obverio.R;

import java.util.HashMap;

public class SessionManager {

	/**
	 * Handles for the four preference files; they are opened once in the constructor and used for
	 * the life of this instance.
	 */
	SharedPreferences pref;
	SharedPreferences dbPref;
	SharedPreferences locPref;
	SharedPreferences userLocPref;
	/**
	 * One editor per file, created once and reused by every setter. A value put on an editor stays
	 * pending until the next commit on that same editor, so any commit also flushes earlier puts.
	 */
	Editor editor;
	Editor dbEdit;
	Editor locEdit;
	Editor userLocEdit;
	
	Context _context;

	/**
	 * 0 is the value of Context.MODE_PRIVATE, so these files are readable only by this app.
	 */
	int PRIVATE_MODE = 0;

	// Sharedpref file name
	private static final String PREF_NAME = "LoginPreference";
	
	/**
	 * Separate files let logoutUser clear the login file while values kept in these three survive.
	 */
	private static final String USER_LOC_PREF_NAME = "userLocPreference";
	private static final String LOC_PREF_NAME = "locPreference";
	private static final String DB_PREF_NAME = "dbPreference";
	
	//locPref
	private static final String IS_LOCATION_UDATE = "IsLocationupdate";
	
	// *******************************************************************************************************
												// All Shared Pref DB Keys \\
	public static final String KEY_USER_ID = "userid";
	public static final String KEY_USER_NAME = "username";
	public static final String KEY_USER_IMAGE = "userimage";
	public static final String KEY_USER_LOGIN_TYPE = "userlogintype";
	public static final String KEY_FB_USER_ID = "fbuserid";
	public static final String KEY_FB_IMAGEID = "fbimageid";
	public static final String KEY_FB_FISRTNAME = "fbname";
	public static final String KEY_FISRTNAME = "normalname";
	public static final String KEY_USER_FIRST_NAME = "userfirstname";
	public static final String KEY_FB_LOGINSESSION = "fblogin";
	public static final String KEY_FB_ACCESS_TOKEN = "fbaccesstoken";
	public static final String KEY_USER_LATITUDE = "userlat";
	public static final String KEY_USER_LONGITUDE = "userlong";
	public static final String KEY_USER_LOCAL_DB_ID = "userdbid";
	public static final String KEY_USER_LOC = "userloc";
	public static final String KEY_LOC_USER_LATITUDE = "locuserlat";
	public static final String KEY_LOC_USER_LONGITUDE = "locuserlong";
	public static final String KEY_GET_CITY_LAT = "getcitylat";
	public static final String KEY_GET_CITY_LONG = "getcitylong";
	public static final String FB_USER_NAME = "fbusername";
	public static final String KEY_USER_CURRENT_LOCATION = "usercurrentloc";
	public static final String KEY_USER_UPDATED_LOCATION = "userupdatedloc";
	public static final String KEY_ACCESS_TOKEN = "accesstoken";
	public static final String KEY_DEVICE_TOKEN = "devicetoken";
	public static final String KEY_FB_EMAIL_ID = "fbemailid";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_COUNT = "normalcount";
	public static final String KEY_NORMAL_TYPE = "normaltype";
	public static final String KEY_IMAGEID = "normalimageid";
	public static final String KEY_NAME = "name";
	public static final String KEY_FB_EMAILID = "fbemail";
	public static final String KEY_EMAIL_UPDATE = "emailupdate";
	public static final String KEY_IS_EDIT_PROFILE = "editprofile";
	public static final String KEY_FEED_ID = "feedid";
	public static final String KEY_USER_SEARCH_ID = "searchuserid";
	/**
	 * Same string as KEY_DEVICE_TOKEN, so both constants address one entry in whichever file they
	 * are used with.
	 */
	public static final String KEY_USER_DEVICE_TOKEN = "devicetoken";
	public static final String KEY_NOTIFICATION_COUNT = "notificationcount";
	public static final String KEY_UPDATE_USER_LOCATION = "updateuserlocation";
	/**
	 * Login email and password keys; getUserDetails reads both.
	 */
	public static final String KEY_LOGINEMAIL = "loginemail";
	public static final String KEY_LOGINPASSWORD = "loginpassword";
	public static final String KEY_EMAIL_LOGINEMAIL = "emailloginemail";
	public static final String KEY_FB_LOGINEMAIL = "fbloginemail";
	
	
	
	//***************************************************************************************************

	// All Shared Pref Keys
	private static final String IS_LOGIN = "IsLoggedIn";
	/**
	 * Email and Facebook login flags are set independently of IS_LOGIN, each by its own create
	 * method.
	 */
	private static final String IS_EMAIL_LOGIN = "IsEmailLoggedIn";
	private static final String IS_FB_LOGIN = "IsFbLoggedIn";

	// Constructor
	
	@SuppressLint("CommitPrefEdits")
	public SessionManager(Context context) {
		// The context must stay valid for this object's lifetime: checkLogin and logoutUser start
		// activities with it, and logoutUser also casts it to Activity.
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		dbPref = _context.getSharedPreferences(DB_PREF_NAME, PRIVATE_MODE);
		locPref = _context.getSharedPreferences(LOC_PREF_NAME, PRIVATE_MODE);
		userLocPref = _context.getSharedPreferences(USER_LOC_PREF_NAME, PRIVATE_MODE);
		// Editors are obtained here and never recreated; the CommitPrefEdits lint is suppressed
		// because each commit happens later, in the setters.
		editor = pref.edit();
		dbEdit = dbPref.edit();
		locEdit = locPref.edit();
		userLocEdit = userLocPref.edit();	
	}

	/**
	 * Sets the logged-in flag and the login email in one commit, so isLoggedIn and getUserDetails
	 * see both together.
	 */
	public void createLoginSession(String login_email) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_LOGINEMAIL, login_email);
		editor.commit();
	}
	
	/**
	 * Sets only the email-login flag and its email; IS_LOGIN is not touched.
	 */
	public void createEmailLoginSession(String emailLogin) {
		editor.putBoolean(IS_EMAIL_LOGIN, true);
		editor.putString(KEY_EMAIL_LOGINEMAIL, emailLogin);
		editor.commit();
	}
	
	/**
	 * Sets only the Facebook-login flag and its email; IS_LOGIN is not touched.
	 */
	public void createFbLoginSession(String fbLogin) {
		editor.putBoolean(IS_FB_LOGIN, true);
		editor.putString(KEY_FB_LOGINEMAIL, fbLogin);
		editor.commit();
	}
	

	// Setter Getter

	public void createDeviceToken(String createDeviceToken) {
		// Stored in the db file, so it survives logoutUser. createUserDeviceToken writes the same
		// key name into the login file, and the two values are independent of each other.
		dbEdit.putString(KEY_DEVICE_TOKEN, createDeviceToken);
		dbEdit.commit();
	}

	public String getDeviceToken() {
		// Null before the first write and again after deleteDbUserId clears the db file.
		return dbPref.getString(KEY_DEVICE_TOKEN, null);
	}

	public void createCityLat(String createCityLat) {
		editor.putString(KEY_GET_CITY_LAT, createCityLat);
		editor.commit();
	}

	public String getCityLat() {
		return pref.getString(KEY_GET_CITY_LAT, null);
	}

	public void createCityLong(String createCityLong) {
		editor.putString(KEY_GET_CITY_LONG, createCityLong);
		editor.commit();
	}

	public String getCityLong() {
		return pref.getString(KEY_GET_CITY_LONG, null);
	}

	public void createUserCurrentLoc(String userCurrentLoc) {
		editor.putString(KEY_USER_CURRENT_LOCATION, userCurrentLoc);
		editor.commit();
	}

	public String getUserCurrentLoc() {
		return pref.getString(KEY_USER_CURRENT_LOCATION, null);
	}

	public void createUserUpdatedLoc(String userUpdatedLoc) {
		editor.putString(KEY_USER_UPDATED_LOCATION, userUpdatedLoc);
		editor.commit();
	}

	public String getUserUpdatedLoc() {
		return pref.getString(KEY_USER_UPDATED_LOCATION, null);
	}

	public void createUserLoginType(String userLoginType) {
		editor.putString(KEY_USER_LOGIN_TYPE, userLoginType);
		editor.commit();
	}

	public String getUserLoginType() {
		return pref.getString(KEY_USER_LOGIN_TYPE, null);
	}

	public void createUserFirstName(String userFirstName) {
		editor.putString(KEY_USER_FIRST_NAME, userFirstName);
		editor.commit();
	}

	public String getUserFirstName() {
		return pref.getString(KEY_USER_FIRST_NAME, null);
	}

	public void createUserLoc(String userLoc) {
		editor.putString(KEY_USER_LOC, userLoc);
		editor.commit();
	}

	public String getUserLoc() {
		return pref.getString(KEY_USER_LOC, null);
	}

	public void createFbUserName(String fbUserName) {
		editor.putString(FB_USER_NAME, fbUserName);
		editor.commit();
	}

	public String getFbUserName() {
		return pref.getString(FB_USER_NAME, null);
	}
	
	/**
	 * The count is kept as a string, so before the first write the getter returns null rather than
	 * 0.
	 */
	public void createUnReadNotificationsCount(String unReadNoti) {
		editor.putString(KEY_NOTIFICATION_COUNT, unReadNoti);
		editor.commit();
	}

	public String getUnReadNotificationsCount() {
		return pref.getString(KEY_NOTIFICATION_COUNT, null);
	}

	public void createUserDeviceToken(String deviceToken) {
		editor.putString(KEY_DEVICE_TOKEN, deviceToken);
		editor.commit();
	}

	public String getUserDeviceToken() {
		return pref.getString(KEY_DEVICE_TOKEN, null);
	}
	
	public void createSearchUserId(String searchUserId) {
		editor.putString(KEY_USER_SEARCH_ID, searchUserId);
		editor.commit();
	}

	public String getSearchUserId() {
		return pref.getString(KEY_USER_SEARCH_ID, null);
	}

	public void createFeedId(String feedId) {
		editor.putString(KEY_FEED_ID, feedId);
		editor.commit();
	}

	public String getFeedId() {
		return pref.getString(KEY_FEED_ID, null);
	}
	
	/**
	 * Writes KEY_UPDATE_USER_LOCATION, a different entry from KEY_USER_LOC used by createUserLoc;
	 * getUserLocation reads this one.
	 */
	public void updateUserLocation(String userLoc) {
		editor.putString(KEY_UPDATE_USER_LOCATION, userLoc);
		editor.commit();
	}

	public String getUserLocation() {
		return pref.getString(KEY_UPDATE_USER_LOCATION, null);
	}

	
	public void createEditProfile(String editProfile) {
		editor.putString(KEY_IS_EDIT_PROFILE, editProfile);
		editor.commit();
	}

	public String getEditProfile() {
		return pref.getString(KEY_IS_EDIT_PROFILE, null);
	}
	
	public void createUserDbId(String userDbId) {
		// Kept in the db file so it survives logoutUser; only deleteDbUserId removes it.
		dbEdit.putString(KEY_USER_LOCAL_DB_ID, userDbId);
		dbEdit.commit();
	}

	public String getUserDbId() {
		// Logs the key constant, not the stored value.
		Log.e("KEY_USER_LOCAL_DB_ID", ":::::  "+KEY_USER_LOCAL_DB_ID);
		return dbPref.getString(KEY_USER_LOCAL_DB_ID, null);
	}
	
	public void createUserId(String userId) {
		editor.putString(KEY_USER_ID, userId);
		editor.commit();
	}

	public String getUserId() {
		return pref.getString(KEY_USER_ID, null);
	}

	public void createUserName(String userName) {
		editor.putString(KEY_USER_NAME, userName);
		editor.commit();
	}

	public String getUserName() {
		return pref.getString(KEY_USER_NAME, null);
	}

	public void createUserImage(String userImage) {
		editor.putString(KEY_USER_IMAGE, userImage);
		editor.commit();
	}

	public String getUserImage() {
		return pref.getString(KEY_USER_IMAGE, null);
	}

	public void createFbEmailId(String fbEmailId) {
		editor.putString(KEY_FB_EMAIL_ID, fbEmailId);
		editor.commit();
	}

	public String getFbEmailId() {
		return pref.getString(KEY_FB_EMAIL_ID, null);
	}

	public void createFbUserId(String fbUserId) {
		editor.putString(KEY_FB_USER_ID, fbUserId);
		editor.commit();
	}

	public String getFbUserId() {
		return pref.getString(KEY_FB_USER_ID, null);
	}
	
	public void createFbAccessToken(String accessToken) {
		editor.putString(KEY_FB_ACCESS_TOKEN, accessToken);
		editor.commit();
	}

	public String getFbAccessToken() {
		return pref.getString(KEY_FB_ACCESS_TOKEN, null);
	}
	
	/**
	 * Coordinates are stored as the strings given, with no parsing or range check.
	 */
	public void createUserLat(String userLat) {
		editor.putString(KEY_USER_LATITUDE, userLat);
		editor.commit();
	}

	public String getUserLat() {
		return pref.getString(KEY_USER_LATITUDE, null);
	}

	public void createUserLong(String userLong) {
		editor.putString(KEY_USER_LONGITUDE, userLong);
		editor.commit();
	}

	public String getUserLong() {
		return pref.getString(KEY_USER_LONGITUDE, null);
	}

	public void createLocUserLat(String locUserLat) {
		// These go to the user-location file, separate from KEY_USER_LATITUDE in the login file,
		// and logoutUser does not clear them.
		userLocEdit.putString(KEY_LOC_USER_LATITUDE, locUserLat);
		userLocEdit.commit();
	}

	public String getLocUserLat() {
		return userLocPref.getString(KEY_LOC_USER_LATITUDE, null);
	}

	public void createLocUserLong(String locUserLong) {
		userLocEdit.putString(KEY_LOC_USER_LONGITUDE, locUserLong);
		userLocEdit.commit();
	}

	public String getLocUserLong() {
		return userLocPref.getString(KEY_LOC_USER_LONGITUDE, null);
	}
	
	public void createAccessToken(String accessToken) {
		editor.putString(KEY_ACCESS_TOKEN, accessToken);
		editor.commit();
	}

	public String getAccessToken() {
		return pref.getString(KEY_ACCESS_TOKEN, null);
	}
	
	public void createEmailId(String emailId) {
		editor.putString(KEY_EMAIL, emailId);
		editor.commit();
	}

	public String getUserEmail() {
		return pref.getString(KEY_EMAIL, null);
	}
	
	public void createFbSession(String fbsession) {
		editor.putString(KEY_FB_LOGINSESSION, fbsession);
		editor.commit();
	}

	public String getFbSession() {
		return pref.getString(KEY_FB_LOGINSESSION, null);
	}
	
	public void createFbImageId(String fbimageid) {
		editor.putString(KEY_FB_IMAGEID, fbimageid);
		editor.commit();
	}

	public String getFbImageId() {
		return pref.getString(KEY_FB_IMAGEID, null);
	}
	
	public void createFbName(String fbname) {
		editor.putString(KEY_FB_FISRTNAME, fbname);
		editor.commit();
	}

	public String getFbName() {
		return pref.getString(KEY_FB_FISRTNAME, null);
	}
	
	public void createEmailIdUpadte(String emailId) {
		editor.putString(KEY_EMAIL_UPDATE, emailId);
		editor.commit();
	}

	/**
	 * Reads KEY_EMAIL_UPDATE, the value written by createEmailIdUpadte.
	 */
	public String getUserEmailUpadte() {
		return pref.getString(KEY_EMAIL_UPDATE, null);
	}
	
	public void createNormalCount(String count) {
		editor.putString(KEY_COUNT, count);
		editor.commit();
	}

	public String getNormalCount() {
		return pref.getString(KEY_COUNT, null);
	}
	
	public void createNormalType(String type) {
		editor.putString(KEY_NORMAL_TYPE, type);
		editor.commit();
	}

	public String getNormalType() {
		return pref.getString(KEY_NORMAL_TYPE, null);
	}
	
	public void createNormalImageUrl(String imageurl) {
		editor.putString(KEY_IMAGEID, imageurl);
		editor.commit();
	}

	public String getNormalImageUrl() {
		return pref.getString(KEY_IMAGEID, null);
	}
	
	public void createNormalName(String name) {
		editor.putString(KEY_NAME, name);
		editor.commit();
	}

	public String getNormalName() {
		return pref.getString(KEY_NAME, null);
	}
	
	// -------------------------------------------------------

	public void checkLogin() {
		// Redirects only when IS_LOGIN is false or absent; a logged-in user causes no action.
		if (!this.isLoggedIn()) {
			Intent i = new Intent(_context, LoginActivity.class);
			
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
			// an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(i);
		}
	}

	// Get stored session data
	public HashMap<String, String> getUserDetails() {
		// Builds a new map on each call; both keys are always present, with null values when
		// nothing is stored.
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_LOGINEMAIL, pref.getString(KEY_LOGINEMAIL, null));
		user.put(KEY_LOGINPASSWORD, pref.getString(KEY_LOGINPASSWORD, null));

		return user;
	}

	// *******************************************  Clear all preferences *******************************************  
	
	public void deleteDbUserId() {
		// Clears every key in the db file, the device token included, not only the DB id.
		dbEdit.clear();
		dbEdit.commit();
	}
	
	public void logoutUser() {
		
		// Opening these files by name creates them if absent; each is then emptied with a
		// synchronous commit.
		SharedPreferences lastVisitPref = _context.getSharedPreferences("LastVisited", 0);
		SharedPreferences memberProfilePref = _context.getSharedPreferences("member_profile", 0);
		SharedPreferences conatctPref = _context.getSharedPreferences("share_pref_contact", 0);
		
		lastVisitPref.edit().clear().commit();
		memberProfilePref.edit().clear().commit();
		conatctPref.edit().clear().commit();
		
		// Empties the whole login file: all three login flags and every profile, token and
		// location value kept there. The db, location and user-location files are left intact.
		editor.clear().commit();
		Session session;
		// Any exception while fetching or closing the Facebook session is swallowed, so logout
		// still proceeds when there is no Facebook login.
		try {
			 session = Session.getActiveSession();
			session.closeAndClearTokenInformation();
		} catch (Exception e) {
			
		}
		Toast.makeText(_context, "Logout successfully",Toast.LENGTH_SHORT).show();
		Intent i = new Intent(_context, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK replaces the whole back stack with LoginActivity, so
		// Back cannot return to a logged-in screen.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // Closing all the Activities
		// The transition override that follows casts the context to Activity, so a non-Activity
		// context throws ClassCastException after the activity has been started.
		_context.startActivity(i);
		((Activity) _context).overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
	}

	// Check for login
	public boolean isLoggedIn() {
		// False when the flag was never set or after logoutUser cleared it.
		return pref.getBoolean(IS_LOGIN, false);
	}

	public boolean isEmail_LoggedIn() {
		return pref.getBoolean(IS_EMAIL_LOGIN, false);
	}
	
	public boolean isFb_LoggedIn() {
		return pref.getBoolean(IS_FB_LOGIN, false);
	}
/*********************************** Location pref ****************************************************/
	
	public void updateLocationSession() {
		// Nothing in this class resets the flag, and logoutUser leaves the location file alone, so
		// once set it stays true.
		locEdit.putBoolean(IS_LOCATION_UDATE, true);
		locEdit.commit();
	}

	public boolean isLocationUpdate() {
		return locPref.getBoolean(IS_LOCATION_UDATE, false);
	}
}
