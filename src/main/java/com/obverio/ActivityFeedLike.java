/*
 * Shows the users who liked one feed item. onCreate reads the feed id from the launching intent,
 * sets up a custom action bar whose image area closes the screen, and starts getFeedLikes. That
 * task posts the session access token and feed id to the feedlikes endpoint on a worker thread,
 * fills arrayListLikes, status and errorMsg, and onPostExecute then picks the list's adapter from
 * status. Tapping a row opens ActivityUserProfile for that row's user.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.adapters.EmptyAdapter;
import com.obverio.adapters.FeedLikeAdapter;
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

public class ActivityFeedLike extends Activity {

	private PullToRefreshListView listView;
	private ArrayList<UserNotiGetSet> arrayListLikes;
	private FeedLikeAdapter feedLikeAdapter;
	/**
	 * Set once in onCreate from the "feedId" extra. getExtras() returns null for an intent without
	 * extras, so launching this screen that way throws.
	 */
	private String feedId = "";
	private UserNotiGetSet likeGetSet;
	public String feedLikeResponse = "";
	/**
	 * Written by the background task and read by onPostExecute. If the request or parsing throws
	 * before it is set, it stays empty and no adapter is ever set on the list.
	 */
	public String status = "";
	protected String searchUserId = "";
	public String res = "";
	/**
	 * Holds the server's "error" text when status is "false". onPostExecute compares it with one
	 * exact message to choose between logging out and showing the empty-list row.
	 */
	public String errorMsg = "";
	public String userPrefixImageUrl = "";
	public String userSuffix = "";
	private TextView txtHeaderText;
	private RelativeLayout layoutImage;
	private int screenWidth = 0;
	private SharedPreferences sharedPreferences;
	public String getUserImage = "";
	private View mCustomView;
	SessionManager sessionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);

		// to get action bar
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		mCustomView = LayoutInflater.from(ActivityFeedLike.this).inflate(
				R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		sessionManager = new SessionManager(ActivityFeedLike.this);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		// Mode 0 is MODE_PRIVATE. This store is cleared entirely when the server reports an
		// invalid access token.
		sharedPreferences = getSharedPreferences("Feeds", 0);

		feedId = getIntent().getExtras().getString("feedId");

		uiInitialize();

		txtHeaderText.setText("Dish bells"); 

		layoutImage.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on position 0 would ask for index -1. The get throws, and the catch
				// ignores it, so a header tap opens nothing.
				try {

					// the pull-to-refresh header occupies position 0
					searchUserId = arrayListLikes.get(position - 1)
							.getUserId();

					Intent userProfileIntent = new Intent(
							ActivityFeedLike.this,
							ActivityUserProfile.class);
					userProfileIntent.putExtra("searchUserId", searchUserId);
					startActivity(userProfileIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Runs once per creation of the screen. The list has no adapter until this task's
		// onPostExecute sets one.
		new getFeedLikes().execute();
	}

	private void uiInitialize() {
		txtHeaderText = (TextView) mCustomView
				.findViewById(R.id.txtHeaderText);
		layoutImage = (RelativeLayout) mCustomView
				.findViewById(R.id.layoutImage);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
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
	 * Get likes of particular feed start*
	 * */
	class getFeedLikes extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground and replaces the list, so a second run
			// starts from no rows instead of appending to the old ones.
			arrayListLikes = new ArrayList<UserNotiGetSet>();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_token", sessionManager
						.getAccessToken()));
				params.add(new BasicNameValuePair("feed_id", feedId));
				// Blocks this worker thread until the POST returns. The raw response is kept in a
				// field.
				feedLikeResponse = JSONParser.makeHttpRequest(Global.SERVER_URL
						+ "feedlikes", "POST", params);

				try {
					JSONObject jsonObject = new JSONObject(feedLikeResponse);
					status = jsonObject.getString("status");
					// Each element of likes needs all five keys, because getString throws on a
					// missing one. The inner catch then ends the loop, keeping the rows already
					// added while status is still "true", so a partial list is shown.
					if (status.equalsIgnoreCase("true")) {

						JSONArray likesArray = jsonObject
								.getJSONArray("likes");
						for (int i = 0; i < likesArray.length(); i++) {

							likeGetSet = new UserNotiGetSet();

							JSONObject feedLikeObject = likesArray
									.getJSONObject(i);

							likeGetSet.setUserName(feedLikeObject
									.getString("first_name"));

							likeGetSet.setUserId(feedLikeObject
									.getString("user_id"));
							likeGetSet.setUserEmailName(feedLikeObject
									.getString("username"));

							likeGetSet.setUserBio(feedLikeObject
									.getString("user_bio"));

							likeGetSet.setUserImage(feedLikeObject
									.getString("user_image"));

							arrayListLikes.add(likeGetSet);
						}
						return null;
					} else if (status.equalsIgnoreCase("false")) {

						errorMsg = jsonObject.getString("error");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Branches only on the status field. The result parameter is always null, since
			// doInBackground returns null on every path.
			if (status.equalsIgnoreCase("true")) {

				feedLikeAdapter = new FeedLikeAdapter(ActivityFeedLike.this,
						arrayListLikes);
				listView.setAdapter(feedLikeAdapter);

			} else if (status.equalsIgnoreCase("false")) {

				if (errorMsg
						.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					Toast.makeText(ActivityFeedLike.this,
							"Please login again", Toast.LENGTH_SHORT).show();
					// Clears every "Feeds" preference before logoutUser ends the session.
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				} else {
					// Any other "false" response, including one whose error text is empty, shows a
					// single placeholder row.
					EmptyAdapter emptyAdapter = new EmptyAdapter(
							ActivityFeedLike.this, "Currently no Likes", 1);
					listView.setAdapter(emptyAdapter);
				}

			}
		}
	}
	/**
	 * Get likes of particular feed end*
	 * */

}
