/*
 * Lets the user change the rating and review of an existing feed post and sends the change to the
 * server's updatefeed endpoint. The post's id, image, rating and text are read from static fields
 * on FeedAdapter. Typing an '@' arms a delayed friend search: the text watcher posts a checker to
 * the Handler, the checker starts fetchUserFriends once typing has paused, and the results fill
 * the review field's dropdown. Picking a name rewrites the last @-fragment and adds the username
 * to strValUsers. The tick button checks the text and the connection, then runs EditFeed, which
 * reopens ActivityFeed on success or logs the user out when the server rejects the access token.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnevan.AtTheRateTokenizer;
import com.obverio.adapters.FeedAdapter;
import com.obverio.adapters.UserFrndAdapter;
import com.obverio.utils.CommentGtrStr;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditFeed extends Activity {

	private ConnectionDetector cd;
	private SharedPreferences sharedPreferences;
	private ImageView imgFeed;
	protected float feedRating;
	private RatingBar feedRatingBar;
	private MultiAutoCompleteTextView etExp;
	private Button btnTick;
	private View mCustomView;
	private TextView txtHeaderText;
	private ProgressDialog pDialog;
	private SessionManager sessionManager;
	/**
	 * Id of the post being edited, copied from FeedAdapter in onCreate and sent as feed_id.
	 */
	private String getFeedId = "";
	public String feedEditResponse = "";
	public String strStatus = "";
	public String res = "";
	private ProgressBar progressBar;
	private RelativeLayout layoutImage;
	/**
	 * Query for the friend search: the part after the last '@', rewritten by the watcher on each
	 * change while a search is armed.
	 */
	protected String searchUserValue = "";
	private ArrayList<CommentGtrStr> userFriendList;
	private CommentGtrStr userFrientGetSet;
	/**
	 * Usernames picked from the dropdown, appended on each pick with repeats kept.
	 */
	ArrayList<String> strValUsers ;
	/**
	 * Set once the text ends in '@' and cleared when the checker starts a search; while it is set,
	 * every change schedules another check.
	 */
	protected boolean hitApiOrNot = false;
	/**
	 * Whole text at the last armed change, which the item click splits to rebuild the text.
	 */
	protected String searchValPrev = "";

	/**
	 * Time in ms of the last armed change; the checker runs the search only once this is old
	 * enough.
	 */
	long last_text_edit = 0;
	long idle_min = 2000; // 2 seconds

	/**
	 * Created with the activity on the UI thread, so the checker it runs can start an AsyncTask
	 * and touch views.
	 */
	Handler h = new Handler();

	private Runnable input_finish_checker;

	/**
	 * True from the moment the checker starts a search until that search's onPostExecute ends, so
	 * only one search runs at a time.
	 */
	boolean already_queried = false;

	public String errorMsg = "";
	public String friendSearchStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_feed);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(
				R.layout.layout_share_post_action_bar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		txtHeaderText = (TextView) mCustomView
				.findViewById(R.id.txtHeaderText);
		btnTick = (Button) mCustomView.findViewById(R.id.btnTick);
		txtHeaderText.setText("Edit Feed");

		layoutImage = (RelativeLayout) mCustomView
				.findViewById(R.id.layoutImage);

		sessionManager = new SessionManager(ActivityEditFeed.this);

		cd = new ConnectionDetector(ActivityEditFeed.this);

		sharedPreferences = getSharedPreferences("Feeds", 0);

		imgFeed = (ImageView) findViewById(R.id.imgFeed);
		progressBar = (ProgressBar) findViewById(R.id.pBar);
		strValUsers = new ArrayList<String>();

		feedRatingBar = (RatingBar) findViewById(R.id.feedRatingBar);
		etExp = (MultiAutoCompleteTextView) findViewById(R.id.etExp);
		
		etExp.setTokenizer(new AtTheRateTokenizer());
		
		etExp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Hides the spinner a pending search shows, since a name was chosen.
				progressBar.setVisibility(View.GONE);
				
				CommentGtrStr val =   (CommentGtrStr) parent.getAdapter().getItem(position);
				
				String selectedText = val.getUserName();
				
				strValUsers.add(selectedText);
				
				// Swaps the last @-fragment of the text for the chosen username. For "hi @bo@ja"
				// the split gives ["hi ", "bo", "ja"], and the rebuilt text is "hi @bo@" plus the
				// name; for "@bo@ja" it is "@bo@" plus the name.
				String[] array = searchValPrev.split("\\@", -1);
				
				String prevText ="";
				
				System.out.println("searchValPrev "+searchValPrev);
				
				if(array.length > 2){
				 
				 for (int i = 0; i < array.length-1; i++) {
					
					 if(i == 0)
						 prevText = prevText+array[i];
					 else
						 prevText =prevText+"@"+array[i]; 
					 
				 }
				 
				 etExp.setText(prevText+"@"+selectedText);
				 
				}else{
					try {
						

						// With at most one '@' the text becomes the part before it plus '@' and
						// the name, so "hi @bo" turns into "hi @" plus the name.
						etExp.setText(array[0]+"@"+selectedText);

					} catch (Exception e) {
						e.printStackTrace();
					}
				 }

				// Puts the cursor after the inserted name so typing continues at the end.
				etExp.setSelection(etExp.getText().length());
				
				
			    
			}
		});

		etExp.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				searchUserValue = s.toString();

				try {
					// On an empty text charAt(-1) throws and the catch leaves the flag unchanged.
					if (s.toString().charAt(s.toString().length() - 1) == '@') {
						hitApiOrNot = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (searchUserValue.length() > 0 && hitApiOrNot == true) {

					searchValPrev = searchUserValue;

					// Drops the first character, then keeps what follows the last '@': "hi @bo"
					// gives "i @bo" and then "bo", "@bo" gives "bo", and a lone "@" gives an empty
					// query that schedules nothing.
					searchUserValue = searchUserValue.substring(1,
							searchUserValue.length());
					try {
						String[] array = searchUserValue.split("\\@", -1);

						searchUserValue = array[array.length - 1];

					} catch (Exception e) {
						e.printStackTrace();
					}

					last_text_edit = System.currentTimeMillis();

					if (searchUserValue.length() > 0) {

						progressBar.setVisibility(View.VISIBLE);

						// Each armed change posts its own checker; older ones find a newer
						// last_text_edit and do nothing. With changes at 0 and 1000 ms, the first
						// checker runs at 2000, sees 2000 > 2500 is false and stops, while the
						// second runs at 3000 and passes.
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

		input_finish_checker = new Runnable() {
			public void run() {
				if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {
					if (!already_queried) {
						already_queried = true;
						// Disarming here means further typing won't search again until another '@'
						// is typed.
						hitApiOrNot = false;
						new fetchUserFriends().execute();
					}

				}
			}
		};

		getFeedId = FeedAdapter.getEditFeedId;
		layoutImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);

			}
		});
		// Width is used for both sides, so the image is a full-width square.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int height = displayMetrics.widthPixels;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				displayMetrics.widthPixels, height);
		imgFeed.setLayoutParams(params);
		imgFeed.setImageBitmap(FeedAdapter.bitmapFeed);

		feedRatingBar.setRating(FeedAdapter.feedRating);
		// What the bar shows is sent unless the user changes it.
		feedRating = FeedAdapter.feedRating;

		feedRatingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

						feedRating = rating;

					}
				});
		// Set after the watcher is attached, so the watcher also sees this text; a description
		// ending in '@' sets hitApiOrNot at once.
		etExp.setText(FeedAdapter.feedDescription);

		btnTick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only a fully empty review is refused; whitespace alone passes.
				if (etExp.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(ActivityEditFeed.this,
							"Please share your experience", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!cd.isConnectingToInternet()) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								ActivityEditFeed.this);
						// set title
						alertDialogBuilder.setTitle("Connection Problem");

						// set dialog message
						alertDialogBuilder
								.setMessage(
										"This application requires internet connection..")
								.setCancelable(false)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// if this button is clicked,
												// close
												// current activity
												finish();
											}
										});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
					} else {
						new EditFeed().execute();

					}
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);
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
	 * Sends the token, feed id, rating and review text off the UI thread and reports through the
	 * strStatus and errorMsg fields, which onPostExecute reads; the returned value is always null.
	 */
	class EditFeed extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays disabled until onPostExecute, so the post can't be sent twice at once.
			btnTick.setEnabled(false);
			Log.e("on pre", "on pre");
			pDialog = ProgressDialog.show(ActivityEditFeed.this, "",
					"Please wait");
		}

		@Override
		protected String doInBackground(String... arg0) {

			JSONArray jsonArray = new JSONArray(strValUsers);

			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				params.add(new BasicNameValuePair("feed_id", getFeedId));
				params.add(new BasicNameValuePair("feed_rating", String
						.valueOf(feedRating)));
				params.add(new BasicNameValuePair("feed_review", etExp.getText().toString()));
				
				

                feedEditResponse = JSONParser.makeHttpRequest(Global.SERVER_URL+"updatefeed",
						"POST", params);

				try {

					JSONObject jsonObject = new JSONObject(feedEditResponse);
					// If the request or parsing fails, strStatus keeps its earlier value, empty on
					// a first run, and onPostExecute shows nothing for it.
					strStatus = jsonObject.getString("status");

					if (strStatus.equals("false")) {
						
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

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			btnTick.setEnabled(true);

			// Success opens ActivityFeed anew and closes this screen.
			if (strStatus.equalsIgnoreCase("true")) {

				Toast.makeText(ActivityEditFeed.this, "Feed updated",
						Toast.LENGTH_SHORT).show();
				 Intent EditIntent = new Intent(ActivityEditFeed.this, ActivityFeed.class); 
			     startActivity(EditIntent); 
			     ActivityEditFeed.this.finish();
			} else if (strStatus.equalsIgnoreCase("false")) {
				
				// Only this exact message, case aside, clears the "Feeds" preferences and logs the
				// user out; other errors leave the screen as it is with no message.
				if (errorMsg
                        .equalsIgnoreCase("Access Token is invalid, please login again.")) {

                    Toast.makeText(ActivityEditFeed.this,
                            "Please login again", Toast.LENGTH_SHORT).show();

                    sharedPreferences.edit().clear().commit();

                    sessionManager.logoutUser();

                }
			}

		}

	}
	/**
	 * Searches friends by searchUserValue: onPreExecute starts a new list, the background step
	 * fills it from the server's user array, and onPostExecute gives a copy to the review field's
	 * dropdown.
	 */
	class fetchUserFriends extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new list for each search, so results never mix with the previous search's.
			userFriendList = new ArrayList<CommentGtrStr>();

		}

		@Override
		protected String doInBackground(String... params) {

			try {

				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("access_token", sessionManager
						.getAccessToken()));
				param.add(new BasicNameValuePair("name", searchUserValue));

				HttpGet httpGet = new HttpGet(Global.SERVER_URL+"searchfriend" + "?" +

				"access_token=" + sessionManager.getAccessToken() + "&" + "name="
						+ Uri.encode(searchUserValue));

				String fetchFriend = JSONParser.makeHttpRequest(
						Global.SERVER_URL+"searchfriend", "POST", param);
				try {
					JSONObject friendObject = new JSONObject(fetchFriend);
					friendSearchStatus = friendObject.getString("status");

					if (friendSearchStatus.equalsIgnoreCase("true")) {

						JSONArray friendArray = friendObject.getJSONArray("user");

						// Each entry needs first_name, username and user_id; a missing key throws,
						// ends the loop and keeps the users added so far, which are still shown
						// since the status is already "true".
						for (int i = 0; i < friendArray.length(); i++) {
							JSONObject fetchFrndObject = friendArray
									.getJSONObject(i);
							userFrientGetSet = new CommentGtrStr();
							userFrientGetSet.setUserFirstName(fetchFrndObject
									.getString("first_name"));
							userFrientGetSet.setUserName(fetchFrndObject
									.getString("username"));
							userFrientGetSet.setUserId(fetchFrndObject.getString("user_id"));
							userFriendList.add(userFrientGetSet);

						}
					}

					else if (friendSearchStatus.equalsIgnoreCase("false")) {
						errorMsg = friendObject.getString("error");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty friendSearchStatus means no response was parsed.
			return friendSearchStatus;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressBar.setVisibility(View.GONE);
			if (friendSearchStatus.equals("true")) {

				ArrayList<CommentGtrStr> userFriendListNew = new ArrayList<CommentGtrStr>(
						userFriendList);

				UserFrndAdapter userFrndAdapter = new UserFrndAdapter(ActivityEditFeed.this,
						R.layout.layout_user_friends, userFriendListNew);
				
				etExp.setAdapter(userFrndAdapter);
				
				// already_queried is still set at this point, as it is cleared only at the end of
				// this method.
				if (already_queried) {
					etExp.showDropDown();
				}

				if(result.equals("false")){
					
					hitApiOrNot = true;
				}
				
			}
			
			else if (friendSearchStatus.equals("false")) {

                

                if (errorMsg
                        .equalsIgnoreCase("Access Token is invalid, please login again.")) {

                    Toast.makeText(ActivityEditFeed.this,
                            "Please login again", Toast.LENGTH_SHORT).show();

                    sharedPreferences.edit().clear().commit();

                    sessionManager.logoutUser();

                }
            }
			// Cleared whatever the answer, so the next idle check can search again.
			already_queried = false;
		}
	}
}
