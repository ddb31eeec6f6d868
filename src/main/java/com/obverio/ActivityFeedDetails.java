/*
 * Shows the details of one feed entry. onCreate takes the feed id from the session, or from the
 * "feed_id" of a JSON "message" extra when one is present. If the device is online it runs
 * Showfeed, which posts the access token, feed id and page 1 to the showfeed endpoint off the main
 * thread. Showfeed builds a FeedGetterSetter for each returned item, with its comment list, and
 * its onPostExecute hands them to a FeedAdapter on the pull-to-refresh list. status, errorMsg and
 * feedArrayList are written in doInBackground and read in onPostExecute. The back key and the
 * header image tap share the same routing rules.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.adapters.FeedAdapter;
import com.obverio.adapters.MenuDrawerAdapter;
import com.obverio.adapters.NotificationsAdapter;
import com.obverio.utils.ConnectionDetector;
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

@SuppressWarnings("deprecation")
public class ActivityFeedDetails extends Activity {
	/**
	 * Comment rows of the feed item being parsed; doInBackground gives it a new list for each
	 * item, so each FeedGetterSetter keeps its own rows.
	 */
	ArrayList<HashMap<String, String>> feed__arrlist = new ArrayList<HashMap<String, String>>();
	private String response = "";
	private PullToRefreshListView listView;
	private View mCustomView;
	private TextView txtHeaderText;
	private ImageView imgProgress, imgHome;
	private ArrayList<FeedGetterSetter> feedArrayList;
	private SharedPreferences sharedPreferences;
	/**
	 * Gets one comment list appended for each parsed feed item, the same list object that is
	 * passed to setFeed_list.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> arrayList_feed = new ArrayList<ArrayList<HashMap<String, String>>>();
	private FeedGetterSetter feedGetterSetter;
	private SessionManager sessionManager;
	/**
	 * Stays null until Showfeed parses a response; if it is still null, onPostExecute's
	 * equalsIgnoreCase throws and its catch swallows the error, leaving the list empty.
	 */
	private String status;
	/**
	 * Starts as the session's feed id; a push message's "feed_id" replaces it before the request
	 * is built.
	 */
	private String fetchFeedId = "";
	String getNotiMessage = null;
	/**
	 * Read from the "type" extra; getInt gives 0 when the key is absent. A value of 1 makes back
	 * and the header tap just finish.
	 */
	private int type = 0;
	private RelativeLayout layoutImage;
	/**
	 * Passed to FeedAdapter. It keeps "0" only when the intent has no extras at all; an extras
	 * bundle without "pagerVal" sets it to null.
	 */
	private String pagerVal = "0";
	public String res = "";
	private String feedPrefixImageUrl = "";
	private String userPrefixImageUrl = "";
	private String userSuffix = "";
	private String feedSuffix = "";
	private int screenWidth = 0;
	public String errorMsg = "";
	
	// Connection detector class
	private ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// inflate custom layout and add it.
		LayoutInflater mInflater = LayoutInflater.from(this);
		mCustomView = mInflater.inflate(R.layout.layout_comment_actionbar,
				null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		
		
		sessionManager = new SessionManager(this);
		cd = new ConnectionDetector(this);
		// These are static views owned by other screens; if any of them is null the exception is
		// ignored and the rest of the block is skipped.
		try{
			MenuDrawerAdapter.layoutUnReadNoti.setVisibility(View.GONE);
			MenuDrawerAdapter.txtUnReadNoti.setVisibility(View.GONE);
			ActivityFeed.imgNotiIcon.setVisibility(View.GONE);
		}catch(Exception e){
			
		}
		
		//********** SCREEN WIDTH DECIDES THE FEED IMAGE SIZE **********//
		sharedPreferences = getSharedPreferences("Feeds", 0);
		// Display.getWidth is deprecated, which the class-level SuppressWarnings covers; the width
		// picks the feed image path in Showfeed.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		fetchFeedId = sessionManager.getFeedId();

		// Both reads share one try, so if reading "type" throws (for example when getExtras() is
		// null) pagerVal is not read and keeps its default.
		try {
			type = this.getIntent().getExtras().getInt("type");
			pagerVal = this.getIntent().getExtras().getString("pagerVal");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getNotiMessage = this.getIntent().getExtras().getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A non-null "message" means the screen was opened from a notification; if the JSON does
		// not parse, the session's feed id stays in use.
		if (getNotiMessage != null) {
			JSONObject json = null;
			try {
				json = new JSONObject(getNotiMessage);
				fetchFeedId = json.getString("feed_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		imgHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CLEAR_TOP with REORDER_TO_FRONT brings the feed screen back instead of stacking
				// a new copy over this one.
				startActivity(new Intent(ActivityFeedDetails.this,
						ActivityFeed.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				finish();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});

		txtHeaderText = (TextView) mCustomView
				.findViewById(R.id.txtHeaderText);
		txtHeaderText.setText("Dish details");

		imgProgress = (ImageView) this.findViewById(R.id.imgProgress);

		// get Internet status
		// Check if Internet present
		if (!cd.isConnectingToInternet()) {

			// Internet Connection is not present
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			// set title
			alertDialogBuilder.setTitle("Connection Problem");

			// set dialog message
			alertDialogBuilder
					.setMessage(
							"This application requires internet connection..")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						// The dialog cannot be cancelled, so Ok is the only way out, and it closes
						// the whole screen because no data was loaded.
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, just close the activity and close the dialog box
							ActivityFeedDetails.this.finish(); 
						}
					});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
		} else {
			// The request is started only when a connection is present; offline, the list is never
			// filled.
			new Showfeed().execute();
		}

		layoutImage = (RelativeLayout) mCustomView
				.findViewById(R.id.layoutImage);
		// Same routing as onBackPressed, minus the final super call.
		layoutImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getNotiMessage != null){
					Intent intent = new Intent(ActivityFeedDetails.this, ActivityUserProfile.class); 
					intent.putExtra("searchUserId", sessionManager.getUserId());
					intent.putExtra("isEditProfile", "true");
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				}else if(type == 1) {
					finish();
				} else {
					if (NotificationsAdapter.notiAdapterType == 1) {
						finish();
					} else {
						Intent intent = new Intent(ActivityFeedDetails.this, ActivityUserProfile.class); 
						intent.putExtra("searchUserId", sessionManager.getSearchUserId());
						intent.putExtra("isEditProfile", sessionManager.getEditProfile());
						startActivity(intent);
						finish();
					}
				}
			}
		});

	}
	
	/**
	 * Checks run in this order: a notification message opens the user's own editable profile; type
	 * 1 just finishes; a notifications adapter type of 1 also finishes; otherwise the profile of
	 * the searched user opens with the session's edit flag.
	 */
	@Override
	public void onBackPressed() {
		if (getNotiMessage != null){
			Intent intent = new Intent(ActivityFeedDetails.this, ActivityUserProfile.class); 
			intent.putExtra("searchUserId", sessionManager.getUserId());
			intent.putExtra("isEditProfile", "true");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		}else if(type == 1) {
			finish();
		} else {
			if (NotificationsAdapter.notiAdapterType == 1) {
				finish();
			} else {
				Intent intent = new Intent(ActivityFeedDetails.this, ActivityUserProfile.class); 
				intent.putExtra("searchUserId", sessionManager.getSearchUserId());
				intent.putExtra("isEditProfile", sessionManager.getEditProfile());
				startActivity(intent);
				finish();
			}
		}
		// Runs after every branch, including those that already called finish.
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
	 * Returns null; all results reach onPostExecute through the activity fields.
	 */
	class Showfeed extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is a frame animation set as the background, so it has to be set and then
			// started here on the UI thread.
			imgProgress.setVisibility(View.VISIBLE);
			imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress
					.getBackground();
			frameAnimation.start();

		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// A fresh list for each run, so items from an earlier load are never mixed in.
				feedArrayList = new ArrayList<FeedGetterSetter>();
				// Building Parameters
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

				paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				paramsReg.add(new BasicNameValuePair("feed_id", fetchFeedId));
				// The page is always 1, since only the single requested feed entry is fetched.
				paramsReg.add(new BasicNameValuePair("page", String.valueOf(1)));
				
				response = JSONParser.makeHttpRequest(Global.SERVER_URL + "showfeed","POST", paramsReg);
				try {
					JSONObject jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					// Only "true" fills the list and only "false" records an error; any other
					// value leaves both untouched.
					if (status.equalsIgnoreCase("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("feed");
						for (int i = 0; i < jsonArray.length(); i++) {
							feedGetterSetter = new FeedGetterSetter();
							feed__arrlist = new ArrayList<HashMap<String, String>>();

							JSONObject feedObject = jsonArray.getJSONObject(i);
							feedGetterSetter.setFeed_id(feedObject
									.getString("feed_id"));
							// Every getString here throws JSONException when its key is missing,
							// which ends the loop; items already added stay in feedArrayList.
							feedGetterSetter.setIsAdmin(feedObject.getString("obverio_admin"));
							feedGetterSetter.setUser_id(feedObject
									.getString("user_id"));
							feedGetterSetter.setDish_id(feedObject
									.getString("dish_id"));
							feedGetterSetter.setRestaurant_id(feedObject
									.getString("restaurant_id"));
							feedGetterSetter.setUser_name(feedObject
									.getString("username"));
							
							// ************ SET THE FEED IMAGE AS PER RESOLUTION ************/
							feedPrefixImageUrl = feedObject
									.getString("image_url");
							feedSuffix = feedObject
									.getString("feed_image");
							
			    			// Every width range currently builds the same path: prefix P and
			    			// suffix S give P/720/S.
			    			if (screenWidth <= 480) {
								feedGetterSetter.setFeed_image(feedPrefixImageUrl + "/720/" + feedSuffix);
							} else if (screenWidth > 480 && screenWidth <= 720) {
								feedGetterSetter.setFeed_image(feedPrefixImageUrl + "/720/" + feedSuffix);
							} else if (screenWidth > 720) {
								feedGetterSetter.setFeed_image(feedPrefixImageUrl + "/720/" + feedSuffix);
							}
							
							feedGetterSetter.setFeed_thumb_image(feedObject
									.getString("feed_thumb_image"));
							feedGetterSetter.setFeed_date_posted(feedObject
									.getString("feed_date_posted"));
							feedGetterSetter.setRating(feedObject
									.getString("feed_rating"));
							feedGetterSetter.setFeed_avg_rating(feedObject
									.getString("avg_ratings"));
							feedGetterSetter.setFeed_review(feedObject
									.getString("feed_review"));
							feedGetterSetter.setTags(feedObject
									.getString("tags"));
							feedGetterSetter.setFeed_like_count(feedObject
									.getString("feed_like_count"));
							feedGetterSetter.setUpdated_at(feedObject
									.getString("updated_at"));
							feedGetterSetter.setCreated_at(feedObject
									.getString("created_at"));
							feedGetterSetter.setCuisine_id(feedObject
									.getString("cuisine_id"));
							feedGetterSetter.setFeed_lat(feedObject
									.getString("feed_lat"));
							feedGetterSetter.setFeed_long(feedObject
									.getString("feed_long"));
							feedGetterSetter.setRestaurant_name(feedObject
									.getString("restaurant_name"));
							feedGetterSetter.setRestaurant_lat(feedObject
									.getString("restaurant_lat"));
							feedGetterSetter.setRestaurant_long(feedObject
									.getString("restaurant_long"));
							feedGetterSetter
									.setRestaurant_city_name(feedObject
											.getString("restaurant_city_name"));
							feedGetterSetter
									.setRestaurant_city_lat(feedObject
											.getString("restaurant_city_lat"));
							feedGetterSetter
									.setRestaurant_city_long(feedObject
											.getString("restaurant_city_long"));
							feedGetterSetter.setId(feedObject
									.getString("id"));
							feedGetterSetter.setDish_name(feedObject
									.getString("dish_name"));
							feedGetterSetter.setProfile_id(feedObject
									.getString("profile_id"));
							feedGetterSetter.setUser_image(feedObject
									.getString("user_image"));
							feedGetterSetter.setFirst_name(feedObject
									.getString("first_name"));
							feedGetterSetter.setPhone(feedObject
									.getString("phone"));
							feedGetterSetter.setUser_bio(feedObject
									.getString("user_bio"));
							feedGetterSetter.setLatitude(feedObject
									.getString("latitude"));
							feedGetterSetter.setLongitude(feedObject
									.getString("longitude"));
							feedGetterSetter.setLocation_text(feedObject
									.getString("location_text"));
							feedGetterSetter.setProfile_type(feedObject
									.getString("profile_type"));
							// The raw comments JSON text is stored as is and also parsed below as
							// an array; a non-array value throws and stops parsing at this item.
							feedGetterSetter
									.setFeedComments(feedObject
											.getString("feed_comments"));
							JSONArray commentArray = feedObject
									.getJSONArray("feed_comments");
							// The comment count comes from the array length, for example "3" for
							// three comments, not from a server field.
							feedGetterSetter
									.setFeed_comment_count(String
											.valueOf(commentArray.length()));
							if (commentArray.length() > 0) {

								for (int k = 0; k < commentArray.length(); k++) {
									JSONObject commentObject = commentArray
											.getJSONObject(k);

									// optString yields an empty string for a missing key, so a
									// comment without a username or text still becomes a row
									// instead of throwing.
									String username_ = commentObject
											.optString("username").toString();
									String comment_ = commentObject
											.optString("comment").toString();
									HashMap<String, String> hMap = new HashMap<String, String>();

									hMap.put("USERNAME", username_);

									hMap.put("COMMENT", comment_);

									feed__arrlist.add(hMap);

								}
							}

							// The same list object goes both into arrayList_feed and into the
							// item, so a change to one is seen through the other.
							arrayList_feed.add(feed__arrlist);
							feedGetterSetter.setFeed_list(feed__arrlist);
							feedGetterSetter.setFeed_time(feedObject
									.getString("feed_posted_time"));
							feedGetterSetter.setFeed_like(feedObject
									.getString("feed_is_liked"));
							feedGetterSetter.setFeed_in_wishlist(feedObject
									.getString("feed_in_wishlist"));
							feedArrayList.add(feedGetterSetter);

						}
					} else if (status.equalsIgnoreCase("false")) {
						// Kept for onPostExecute, which compares it with the invalid-token
						// message.
						errorMsg = jsonObject.getString("error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Always null; onPostExecute goes by the fields, not by this result.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner is hidden before any check, so it also goes away when the request or
			// parsing failed.
			imgProgress.setVisibility(View.GONE);

			try {
				// feedArrayList may hold only part of the items if parsing stopped early, since
				// status was already set to "true".
				if (status.equalsIgnoreCase("true")) {
					FeedAdapter feedAdapter = new FeedAdapter(
							ActivityFeedDetails.this, feedArrayList, 1, pagerVal, 1);
					listView = (PullToRefreshListView) ActivityFeedDetails.this
							.findViewById(R.id.listView);
					listView.setAdapter(feedAdapter);

				} else if (status.equalsIgnoreCase("false")) {
					// Only this exact text, ignoring case, triggers a logout; other errors leave
					// the screen empty without a message.
					if(errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")){
						Toast.makeText(ActivityFeedDetails.this, "Please login again", Toast.LENGTH_SHORT).show();
						// commit writes synchronously, so the "Feeds" preferences are cleared
						// before logoutUser runs.
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();	
					}
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}
}
