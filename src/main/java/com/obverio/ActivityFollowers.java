/*
 * Lists either the followers or the followed accounts of the user whose id arrives in the intent,
 * with the "value" extra choosing which. onCreate reads the extras and wires the header and the
 * list. Each onResume starts a background task that POSTs the access token, the user id and page 1
 * to the matching endpoint and rebuilds followersArrayList from the response. Back on the UI
 * thread it binds a FollowersAdapter, or an empty-placeholder adapter when no rows were parsed. A
 * row tap opens that person's profile, the header image and the back key return to the listed
 * user's profile, and the invalid-token error logs the user out.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.adapters.EmptyAdapter;
import com.obverio.adapters.FollowersAdapter;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFollowers extends Activity {

	private ImageView imgHome;
	private RelativeLayout layoutImage;
	private PullToRefreshListView listView;

	private View mCustomView;
	private TextView txtHeaderText;

	private SharedPreferences sharedPreferences;
	private SessionManager sessionManager;

	private Bundle bundle;

	/**
	 * Scratch holder, replaced for each parsed row before that row is added to the list.
	 */
	private FeedGetterSetter followersGetterSetter;
	/**
	 * Rows on screen. Each fetch replaces it with a new list before its request, and the
	 * item-click handler reads it by position.
	 */
	private ArrayList<FeedGetterSetter> followersArrayList;

	private String isFollowing = "";
	private String response = "";
	/**
	 * Set from the server's "status" by whichever fetch ran last and read in onPostExecute for the
	 * logout check.
	 */
	private String status = "";
	private String getUsreId = "";
	public String res = "";

	private String userPrefixImageUrl = "";
	private String userSuffix = "";

	private int screenWidth = 0;

	/**
	 * User whose list is shown and whose profile the header image and the back key return to.
	 */
	String userId = "";
	/**
	 * "followers" or "following", matched ignoring case in onResume to pick the fetch task.
	 */
	String type = "";
	public  String errorMsg = "";

	int followersLength, followingLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_listview);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		mCustomView = LayoutInflater.from(this).inflate(
				R.layout.layout_comment_actionbar, null);
		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);

		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		imgHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityFollowers.this, 
						ActivityFeed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				// Because finish() follows, this list is dropped from the back stack on the way to
				// the feed, with a right-slide transition.
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});
		layoutImage = (RelativeLayout) mCustomView
				.findViewById(R.id.layoutImage);
		
		// Header image goes to the listed user's profile, passes along the session's edit-profile
		// flag, and closes this screen, just like the back key.
		layoutImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentUserProfile = new Intent(ActivityFollowers.this,
						ActivityUserProfile.class);
				intentUserProfile.putExtra("searchUserId", userId);
				intentUserProfile.putExtra("isEditProfile",
						sessionManager.getEditProfile());
				startActivity(intentUserProfile);
				finish();
				ActivityFollowers.this.overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});

		sessionManager = new SessionManager(ActivityFollowers.this);
		sharedPreferences = getSharedPreferences("Feeds", MODE_PRIVATE);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// Extras are optional; without them type and userId stay empty and onResume starts no
		// fetch.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("value");
			userId = bundle.getString("userId");
		}

		uiInitialize();
	}

	@Override
	protected void onResume() {

		// A fetch starts on every resume, so coming back from a profile reloads the list. A type
		// other than the two known values shows nothing, even when a userId is present.
		if(!type.equals("") || !userId.equals("")){
			if (type.equalsIgnoreCase("followers")) {
				Log.e("followers", "followers");
				
				txtHeaderText.setText("Followers");
				new FetchFollowersUserDetails().execute();
			}else if (type.equalsIgnoreCase("following")) {
				txtHeaderText.setText("FOLLOWING");
				Log.e("following", "following");
				new FetchFollowingUserDetails().execute();
			}
			
		}
		
		super.onResume();
	}

	/**
	 * Binds the pull-to-refresh list and its row-click handler; it needs the content view set in
	 * onCreate first.
	 */
	private void uiInitialize() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "No user here yet!" row of an empty list opens no one
				if (followersArrayList.size() == 0) {
					return;
				}
				// position is shifted by one for the pull-to-refresh header
				getUsreId = followersArrayList
						.get(position - 1).getFollow_user_id();
				
				// Example: tapping the first user gives position 1, so index 0 is read. This
				// screen stays open, so back from that profile returns here.
				Intent intent = new Intent(ActivityFollowers.this, 
						ActivityUserProfile.class);
				intent.putExtra("searchUserId", getUsreId);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back does not pop to the previous screen. It opens the listed user's profile with the
		// edit-profile flag and finishes this list.
		Intent intentUserProfile = new Intent(ActivityFollowers.this,
				ActivityUserProfile.class);
		intentUserProfile.putExtra("searchUserId", userId);
		intentUserProfile.putExtra("isEditProfile",
				sessionManager.getEditProfile());
		
		startActivity(intentUserProfile);
		finish();
		ActivityFollowers.this.overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);
	}

	/**
	 * Loads the followers list; only page 1 is requested.
	 */
	class FetchFollowersUserDetails extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// A new list is made before the request, so a failed request or a "false" status
				// leaves it empty and the placeholder row is shown.
				followersArrayList = new ArrayList<FeedGetterSetter>();

				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				paramsReg.add(new BasicNameValuePair("user_id", userId));
				Log.e("userId::::", "userId::::" + userId);
				paramsReg.add(new BasicNameValuePair("page", String
								.valueOf(1)));
				response = JSONParser.makeHttpRequest(Global.SERVER_URL +
						"followers", "POST", paramsReg);

				try {

					// Each entry needs user_id, user_image, user_bio and first_name. A missing key
					// throws JSONException, which ends the loop and keeps only the rows already
					// added.
					JSONObject jsonObject = new JSONObject(response);

					status = jsonObject.getString("status");

					if (status.equalsIgnoreCase("true")) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("followers");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectData = jsonArray
									.getJSONObject(i);

							followersGetterSetter = new FeedGetterSetter();
							followersGetterSetter.setFollow_user_id(jsonObjectData
									.getString("user_id"));
							followersGetterSetter.setUser_image(jsonObjectData
									.getString("user_image"));
							followersGetterSetter.setUser_bio(jsonObjectData.getString("user_bio"));
							// The account's first_name is what the adapter gets as its user name.
							followersGetterSetter.setUser_name(jsonObjectData.getString("first_name"));
							
							followersArrayList.add(followersGetterSetter);
						}
					} else if(status.equalsIgnoreCase("false")){
						errorMsg = jsonObject.getString("error");
					}

				} catch (JSONException e) {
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
			// After a forced logout the list is still bound below; nothing was parsed, so it shows
			// the placeholder.
			if (status.equals("false") && errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
				Toast.makeText(ActivityFollowers.this, "Please login again", Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
			}
			
			if(followersArrayList.size() > 0){
				FollowersAdapter followersAdapter = new FollowersAdapter(
						ActivityFollowers.this, followersArrayList);
				listView.setAdapter(followersAdapter);
			} else if(followersArrayList.size() == 0){
				// Placeholder row with the empty message; a tap on it is ignored by the size check
				// in the item-click handler.
				EmptyAdapter emptyAdapter = new EmptyAdapter(
						ActivityFollowers.this, "No user here yet!", 1);
				listView.setAdapter(emptyAdapter);
			}
			
		}

	}

	/**
	 * Same as FetchFollowersUserDetails, except that it posts to "followings" and reads the
	 * "followings" array into the same shared list.
	 */
	class FetchFollowingUserDetails extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				followersArrayList = new ArrayList<FeedGetterSetter>();

				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				paramsReg.add(new BasicNameValuePair("user_id", userId));
				paramsReg.add(new BasicNameValuePair("page", String.valueOf(1)));
				
				Log.e("userId:::", "userId:::" + userId);
				
				
				response = JSONParser.makeHttpRequest(Global.SERVER_URL +
						"followings", "POST", paramsReg);

				// Logs the raw server response before it is parsed.
				Log.e("response:::", "response:::" + response);
				try {

					JSONObject jsonObject = new JSONObject(response);

					status = jsonObject.getString("status");

					if (status.equalsIgnoreCase("true")) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("followings");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectData = jsonArray
									.getJSONObject(i);

							followersGetterSetter = new FeedGetterSetter();
							followersGetterSetter.setFollow_user_id(jsonObjectData
									.getString("user_id"));
							followersGetterSetter.setUser_image(jsonObjectData
									.getString("user_image"));
							followersGetterSetter.setUser_bio(jsonObjectData.getString("user_bio"));
							followersGetterSetter.setUser_name(jsonObjectData.getString("first_name"));
							
							followersArrayList.add(followersGetterSetter);
						}
					} else if(status.equalsIgnoreCase("false")){
						errorMsg = jsonObject.getString("error");
					}

				} catch (JSONException e) {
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
			// Same invalid-token check and logout as the followers task.
			if (status.equals("false") && errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
				Toast.makeText(ActivityFollowers.this, "Please login again", Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
			}
			// A non-empty result binds the real adapter; an empty one, whether from no data, an
			// error or a failed parse, gets the placeholder.
			if(followersArrayList.size() > 0){
				FollowersAdapter followersAdapter = new FollowersAdapter(
						ActivityFollowers.this, followersArrayList);
				listView.setAdapter(followersAdapter);
			} else if(followersArrayList.size() == 0){
				EmptyAdapter emptyAdapter = new EmptyAdapter(
						ActivityFollowers.this, "No user here yet!", 1);
				listView.setAdapter(emptyAdapter);
			}

			
		}

	}

	/**
	 * onStart and onStop only delegate to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
