/*
 * Shows the search results for one dish name passed in the launching intent as the
 * "searchFeedName" extra. onCreate sets up a custom action bar and reads that extra, then starts
 * SearchDishFeed, which posts the access token, dish name and page 1 to the server's "searchfeed"
 * endpoint. The task builds one FeedGetterSetter per entry of the "feed" array off the main
 * thread. On the UI thread it then binds them to the pull-to-refresh list through FeedAdapter, or
 * shows an EmptyAdapter, or clears prefs and calls logoutUser for an invalid token. The activity
 * fields searchArrayList, jsonArray, errorMsg and status carry results from the background step to
 * onPostExecute.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.adapters.EmptyAdapter;
import com.obverio.adapters.FeedAdapter;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearchDishFeed extends Activity {

	private PullToRefreshListView listView;
	private ImageView imgProgress;
	private SessionManager sessionManager;
	/**
	 * Holds the parsed "feed" array; stays null when the request or parse fails before that key is
	 * read, which onPostExecute treats as "no results".
	 */
	private JSONArray jsonArray;
	private FeedGetterSetter feedGetterSetter;
	private ArrayList<FeedGetterSetter> searchArrayList;
	/**
	 * Reassigned for every feed item, so each item gets its own list of comment maps.
	 */
	private ArrayList<HashMap<String, String>> feed__arrlist;
	private View mCustomView;
	private TextView txtHeaderText;
	private SharedPreferences sharedPreferences;
	/**
	 * Stays "" when the intent has no extra, so the search is then sent with an empty dish name.
	 */
	private String getDishName = "";
	public String response = "";
	private RelativeLayout layoutImage;
	private ImageView imgHome;
	private String feedPrefixImageUrl = "", userPrefixImageUrl = "",
			userSuffix = "", feedSuffix = "";
	private int screenWidth = 0;
	public String errorMsg = "";
	/**
	 * Collects each item's comment list in the order the items are parsed; nothing in this
	 * activity clears it.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> arrayList_feed = new ArrayList<ArrayList<HashMap<String, String>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_listview);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(
				R.layout.layout_comment_actionbar, null);

		// Apply the custom view
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		layoutImage = (RelativeLayout) mCustomView
				.findViewById(R.id.layoutImage);
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		txtHeaderText = (TextView) mCustomView
				.findViewById(R.id.txtHeaderText);
		txtHeaderText.setText("Search results");

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		imgProgress = (ImageView) findViewById(R.id.imgProgress);
		sessionManager = new SessionManager(ActivitySearchDishFeed.this);
		// Width in pixels of the default display, read once and used to choose the feed image path
		// during parsing.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		sharedPreferences = getSharedPreferences("Feeds",
				Context.MODE_PRIVATE);
		// getExtras() is null when the intent carries no extras; the resulting exception is
		// swallowed here and getDishName keeps its default.
		try {
			getDishName = getIntent().getExtras().getString("searchFeedName");
			Log.e("getDishName::::", "getDishName::::" + getDishName);
		} catch (Exception e) {
		}
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing ActivityFeed forward and drops activities
		// above it, and finish() removes this screen in every case.
		imgHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivitySearchDishFeed.this.startActivity(new Intent(
						ActivitySearchDishFeed.this, ActivityFeed.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NO_ANIMATION));
				finish();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);

			}
		});
		// The back area of the custom bar behaves like onBackPressed: close with the slide-right
		// animation.
		layoutImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});
		// Runs once per onCreate; the network call must not run on the main thread, hence the
		// AsyncTask.
		new SearchDishFeed().execute();
	}

	class SearchDishFeed extends AsyncTask<String, Void, String> {

		/**
		 * Empty until a response parses; onPostExecute branches on it, and an unparsable response
		 * leaves it empty so only the null jsonArray check fires.
		 */
		private String status = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner drawable must be an AnimationDrawable, otherwise the cast below fails.
			imgProgress.setVisibility(View.VISIBLE);
			imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress
					.getBackground();
			frameAnimation.start();
		}

		@Override
		protected String doInBackground(String... params) {

			// A fresh list per run, filled here and read in onPostExecute after this method
			// returns.
			searchArrayList = new ArrayList<FeedGetterSetter>();

			// --- get response from url ---//

			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
			paramsReg.add(new BasicNameValuePair("access_token", sessionManager
					.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("dish_name", getDishName));
			// Only the first page of results is requested.
			paramsReg.add(new BasicNameValuePair("page",String.valueOf(1)));
			Log.e("getDishName::::", "getDishName::::" + getDishName);
			response = JSONParser.makeHttpRequest(Global.SERVER_URL
					+ "searchfeed", "POST", paramsReg);

			Log.e("response::::", "response::::" + response);

			try {

				// A body that is not JSON throws JSONException, which is caught below, leaving
				// status empty.
				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				if (status.equalsIgnoreCase("true")) {

					// Each getString below throws if its key is missing, ending the loop early;
					// items added so far stay in searchArrayList and are still shown, since status
					// is already "true".
					jsonArray = jsonObject.getJSONArray("feed");

					for (int i = 0; i < jsonArray.length(); i++) {

						feed__arrlist = new ArrayList<HashMap<String, String>>();
						feedGetterSetter = new FeedGetterSetter();

						JSONObject json = jsonArray.getJSONObject(i);

						feedGetterSetter.setFeed_id(json.getString("feed_id"));

						feedGetterSetter.setUser_id(json.getString("user_id"));
						feedGetterSetter.setDish_id(json.getString("dish_id"));
						feedGetterSetter.setIsAdmin(json
								.getString("obverio_admin"));
						feedGetterSetter.setRestaurant_id(json
								.getString("restaurant_id"));
						feedPrefixImageUrl = json.getString("image_url");
						feedSuffix = json.getString("feed_image");

						// For example, with image_url "p" and feed_image "a.jpg", every width
						// range builds "p/720/a.jpg".
						if (screenWidth <= 480) {
							feedGetterSetter.setFeed_image(feedPrefixImageUrl
									+ "/720/" + feedSuffix);
						} else if (screenWidth > 480 && screenWidth <= 720) {
							feedGetterSetter.setFeed_image(feedPrefixImageUrl
									+ "/720/" + feedSuffix);
						} else if (screenWidth > 720) {
							feedGetterSetter.setFeed_image(feedPrefixImageUrl
									+ "/720/" + feedSuffix);
						}
						feedGetterSetter.setFeed_thumb_image(json
								.getString("feed_thumb_image"));
						feedGetterSetter.setFeed_date_posted(json
								.getString("feed_date_posted"));
						feedGetterSetter.setRating(json
								.getString("feed_rating"));
						feedGetterSetter.setFeed_avg_rating(json
								.getString("avg_rating"));
						feedGetterSetter.setFeed_review(json
								.getString("feed_review"));
						feedGetterSetter.setTags(json.getString("tags"));
						feedGetterSetter.setFeed_like_count(json
								.getString("feed_like_count"));
						feedGetterSetter.setFeed_comment_count(json
								.getString("feed_comment_count"));
						feedGetterSetter.setUpdated_at(json
								.getString("updated_at"));
						feedGetterSetter.setCreated_at(json
								.getString("created_at"));
						feedGetterSetter
								.setCuisine_id(json.getString("cuisine_id"));
						feedGetterSetter
								.setFeed_lat(json.getString("feed_lat"));
						feedGetterSetter
								.setFeed_long(json.getString("feed_long"));
						feedGetterSetter.setRestaurant_name(json
								.getString("restaurant_name"));
						feedGetterSetter.setRestaurant_lat(json
								.getString("restaurant_lat"));
						feedGetterSetter.setRestaurant_long(json
								.getString("restaurant_long"));
						feedGetterSetter.setRestaurant_city_name(json
								.getString("restaurant_city_name"));
						feedGetterSetter.setRestaurant_city_lat(json
								.getString("restaurant_city_lat"));
						feedGetterSetter.setRestaurant_city_long(json
								.getString("restaurant_city_long"));
						feedGetterSetter.setId(json.getString("id"));
						feedGetterSetter
								.setDish_name(json.getString("dish_name"));
						feedGetterSetter.setProfile_id(json
								.getString("profile_id"));
						feedGetterSetter.setUser_image(json
								.getString("user_image"));
						feedGetterSetter.setUser_thumb_image(json
								.getString("user_thumb_image"));
						feedGetterSetter.setFirst_name(json
								.getString("first_name"));
						feedGetterSetter.setPhone(json.getString("phone"));
						feedGetterSetter.setUser_name(json
								.getString("username"));
						feedGetterSetter.setUser_bio(json
								.getString("user_bio"));
						feedGetterSetter.setLatitude(json
								.getString("latitude"));
						feedGetterSetter.setLongitude(json
								.getString("longitude"));
						feedGetterSetter.setLocation_text(json
								.getString("location_text"));
						feedGetterSetter.setProfile_type(json
								.getString("profile_type"));
						// getString on an array value stores its JSON text; the same key is read
						// again below as an array for the per-comment maps.
						feedGetterSetter.setFeedComments(json
								.getString("feed_comments"));

						// ---- get Json Array of feed comments -----

						JSONArray feedCommentArray = json
								.getJSONArray("feed_comments");

						if (feedCommentArray.length() > 0) {

							for (int j = 0; j < feedCommentArray.length(); j++) {

								JSONObject feedJsonObj = feedCommentArray
										.getJSONObject(j);
								// optString yields "" for a missing key, so a comment without a
								// username or text does not abort parsing.
								String username_ = feedJsonObj
										.optString("username");
								String comment_ = feedJsonObj
										.optString("comment");

								HashMap<String, String> map_feedList = new HashMap<String, String>();

								map_feedList.put("USERNAME", username_);
								map_feedList.put("COMMENT", comment_);

								feed__arrlist.add(map_feedList);
							}

						}
						// The same list object is shared by arrayList_feed and the item, so later
						// changes to one show in the other.
						arrayList_feed.add(feed__arrlist);
						feedGetterSetter.setFeed_list(feed__arrlist);

						feedGetterSetter.setFeed_like(json
								.getString("feed_is_liked"));
						feedGetterSetter.setFeed_time(json
								.getString("feed_posted_time"));
						feedGetterSetter.setFeed_in_wishlist(json
								.getString("feed_in_wishlist"));

						searchArrayList.add(feedGetterSetter);

					}

					// The return value is unused; results travel through the activity fields.
					return null;
				}

				else if (status.equalsIgnoreCase("false")) {
					// The server's message is kept for onPostExecute, which compares it with the
					// invalid-token text.
					errorMsg = jsonObject.getString("error");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// ---Setting data to listview ---//
			if (status.equalsIgnoreCase("true")) {

				// The "1" argument is passed straight to FeedAdapter; its meaning lies in that
				// adapter.
				FeedAdapter feedAdapter = new FeedAdapter(
						ActivitySearchDishFeed.this, searchArrayList, "1"
						);
				listView.setAdapter(feedAdapter);
			}
			// Also runs after a "true" status with an empty feed array, replacing the FeedAdapter
			// just set with the empty view, since errorMsg is then still "".
			if (status.equalsIgnoreCase("false")
					|| jsonArray == null || jsonArray.length() == 0) {

				// Only this exact message (case ignored) clears the "Feeds" preferences and calls
				// logoutUser; any other error shows "Currently no Feed".
				if (errorMsg
						.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					Toast.makeText(ActivitySearchDishFeed.this,
							"Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();

				} else {

					EmptyAdapter emptyAdapter = new EmptyAdapter(
							ActivitySearchDishFeed.this, "Currently no Feed");
					listView.setAdapter(emptyAdapter);
				}
			}
			// Runs in every outcome, so the spinner is hidden whether or not results arrived.
			imgProgress.setVisibility(View.GONE);

		}
	}

	/**
	 * Only defers to the superclass.
	 */
	@Override
	protected void onStart() {

		super.onStart();

	}

	/**
	 * Only defers to the superclass.
	 */
	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void onBackPressed() {

		// Closes the screen with the same slide-right animation used by the action bar back area.
		finish();
		overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);

	}

}
