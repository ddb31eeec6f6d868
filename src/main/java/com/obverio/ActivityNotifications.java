/*
 * Shows the signed-in user's notifications in a pull-to-refresh list. onCreate sets up a custom
 * action bar, records the screen width, binds views through uiInitialize and then starts the
 * fetchNotifications task, so the views must be bound before the task's onPostExecute runs. The
 * task posts the session access token to the shownotification endpoint and parses each entry into
 * a UserNotiGetSet. Back on the UI thread it clears system notifications, hides unread badges held
 * as static views on other classes, resets the stored unread count and picks a list adapter from
 * the response status. An invalid-token error logs the user out.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.adapters.EmptyAdapter;
import com.obverio.adapters.MenuDrawerAdapter;
import com.obverio.adapters.NotificationsAdapter;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;
import com.obverio.utils.UserNotiGetSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNotifications extends Activity {

	private PullToRefreshListView listView;
	private ImageView imgHome;
	private TextView txtHeaderText;
	private RelativeLayout layoutImage;
	private NotificationsAdapter notificationAdapter;
	private ArrayList<UserNotiGetSet> arrayListNotifications;
	private UserNotiGetSet notiGetSet;
	/**
	 * Written by the background task and read in onPostExecute; status stays "" when the request
	 * throws, which makes onPostExecute fall through to the empty-list branch.
	 */
	public String notiResponse = "", status = "", res = "";
	private String feedPrefixImageUrl = "", userPrefixImageUrl = "",
			userSuffix = "", feedSuffix = "", getFeedImage = "",
			getUserImage = "";
	/**
	 * Display width in pixels, read once in onCreate and used to pick the feed image size segment.
	 */
	private int screenWidth = 0;
	public String errorMsg = "";

	/**
	 * Holds the unread notification count under the key notiValue; onPostExecute resets it to "0"
	 * whenever the task finishes.
	 */
	private SharedPreferences notiValuePref;
	/**
	 * The Feeds preferences, wiped entirely when the server reports an invalid access token.
	 */
	private SharedPreferences sharedPreferences;
	private SessionManager sessionManager;
	private View mCustomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		mCustomView = inflator.inflate(R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		sessionManager = new SessionManager(this);
		sharedPreferences = getSharedPreferences("Feeds", 0);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

		notiValuePref = getSharedPreferences("notiValue", 0);

		// Views must be looked up here, before the task is started, since onPostExecute sets the
		// adapter on listView.
		uiInitialize();

		new fetchNotifications().execute();

		txtHeaderText.setText("Notifications");

		imgHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CLEAR_TOP with REORDER_TO_FRONT returns to an existing feed screen instead of
				// stacking a new one, and this screen is then closed.
				startActivity(new Intent(ActivityNotifications.this,
						ActivityFeed.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				finish();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});
		
		layoutImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});
	}

	private void uiInitialize() {
		txtHeaderText = (TextView) mCustomView
				.findViewById(R.id.txtHeaderText);
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		
	}

	@Override
	public void onBackPressed() {
		// These are static views on MenuDrawerAdapter, set only once the drawer has created them.
		if (MenuDrawerAdapter.layoutUnReadNoti != null) {
			MenuDrawerAdapter.layoutUnReadNoti.setVisibility(View.GONE);
			MenuDrawerAdapter.txtUnReadNoti.setVisibility(View.GONE);
		}
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs the fetch off the UI thread; the String result is always null and unused, so outcomes
	 * travel through the outer fields status, errorMsg and arrayListNotifications.
	 */
	class fetchNotifications extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list per run, so a repeated fetch never appends to an earlier result.
			arrayListNotifications = new ArrayList<UserNotiGetSet>();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token",
						sessionManager.getAccessToken()));

				notiResponse = JSONParser.makeHttpRequest(Global.SERVER_URL
						+ "shownotification", "POST", paramsReg);

				Log.e("notiResponse:::", "notiResponse:::" + notiResponse);
			} catch (Exception e) {
				// A network failure skips parsing and leaves status as it was, which is "" on the
				// first run.
				return null;
			}

			try {
				JSONObject jObject = new JSONObject(notiResponse);
				status = jObject.getString("status");
				// Only "true" fills the list and only "false" reads the error text; any other
				// status leaves both untouched.
				if (status.equalsIgnoreCase("true")) {
					JSONArray notiArray = jObject
							.getJSONArray("notification");
					for (int i = 0; i < notiArray.length(); i++) {
						notiGetSet = new UserNotiGetSet();
						JSONObject notiObject = notiArray.getJSONObject(i);

						notiGetSet.setNotificationType(notiObject
								.getString("notification_type"));

						// Fall back to the username when no first name is set
						if (!notiObject.getString("first_name").equals("")) {
							notiGetSet.setUserName(notiObject
									.getString("first_name"));
						} else {
							notiGetSet.setUserName(notiObject
									.getString("username"));
						}

						notiGetSet.setUserId(notiObject.getString("user_id"));
						notiGetSet.setSenderId(notiObject
								.getString("sender_id"));
						notiGetSet.setNotificationTime(notiObject
								.getString("sent_time"));
						notiGetSet.setUserImage(notiObject
								.getString("user_image"));
						feedPrefixImageUrl = notiObject.getString("image_url");
						feedSuffix = notiObject.getString("feed_image");

						// Every width band builds the same /720/ path, so image_url "base" and
						// feed_image "a.jpg" give "base/720/a.jpg" on any screen.
						if (screenWidth <= 480) {
							getFeedImage = feedPrefixImageUrl + "/720/"
									+ feedSuffix;
							notiGetSet.setFeedImage(getFeedImage);
						} else if (screenWidth > 480 && screenWidth <= 720) {
							getFeedImage = feedPrefixImageUrl + "/720/"
									+ feedSuffix;
							notiGetSet.setFeedImage(getFeedImage);
						} else if (screenWidth > 720) {
							getFeedImage = feedPrefixImageUrl + "/720/"
									+ feedSuffix;
							notiGetSet.setFeedImage(getFeedImage);
						}

						notiGetSet.setFeedId(notiObject.getString("feed_id"));

						// notiGetSet is a shared field but is reassigned for each entry, so each
						// added element is a distinct object.
						arrayListNotifications.add(notiGetSet);

					}

				} else if (status.equalsIgnoreCase("false")) {
					errorMsg = jObject.getString("error");
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// All of these hides sit in one try, so if any static view is still null the later
				// hides are skipped while the rest of the method continues.
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();
				ActivityFeed.imgNotiIcon.setVisibility(View.GONE);
				MenuDrawerAdapter.layoutUnReadNoti.setVisibility(View.GONE);
				MenuDrawerAdapter.txtUnReadNoti.setVisibility(View.GONE);
			} catch (Exception e) {

			}

			// The stored unread count is reset whatever the fetch outcome.
			notiValuePref.edit().putString("notiValue", "0").commit();

			if (status.equalsIgnoreCase("true")) {
				notificationAdapter = new NotificationsAdapter(
						ActivityNotifications.this, arrayListNotifications);
				listView.setAdapter(notificationAdapter);
			} else if (errorMsg
					.equalsIgnoreCase("Access Token is invalid, please login again.")) {
				Toast.makeText(ActivityNotifications.this, "Please login again",
						Toast.LENGTH_SHORT).show();

				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
			} else {
				// Covers a failed request, a false status with any other error text, and any
				// unknown status.
				EmptyAdapter emptyAdapter = new EmptyAdapter(
						ActivityNotifications.this, "Currently no notifications", 1);
				listView.setAdapter(emptyAdapter);
			}
		}
	}
}
