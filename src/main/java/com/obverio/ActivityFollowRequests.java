/*
 * Shows one follow request that arrives as a JSON notification message and lets the user accept or
 * decline it. onResume parses the intent's "message" extra into the requester's id, name, username
 * and image, then fills the views. Each button starts a background task that POSTs the session's
 * access token and the requester id to the server. A "true" status returns to the feed and closes
 * this screen, while the invalid-token error clears the "Feeds" preferences and logs the user out.
 * The tasks write their outcome into the shared status and errorMsg fields, which their
 * onPostExecute reads back on the UI thread.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obverio.adapters.MenuDrawerAdapter;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.RoundedImageView;
import com.obverio.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFollowRequests extends Activity implements View.OnClickListener{
	
	/**
	 * Raw JSON text of the notification; while it is empty, onResume skips parsing and the views
	 * keep their layout defaults.
	 */
	private String getNotiMessage = "";
	/**
	 * Requester id from the notification, sent as user_id by both the decline and accept tasks; it
	 * is empty if a button is pressed before a message was parsed.
	 */
	private String searchUserId = "";
	private String user_image = "";
	private String userfullname = "";
	private String username = "";
	private String userToken = "";
	
	private RelativeLayout rLayoutCancelRequest;
	private RelativeLayout rLayoutAcceptRequest;
	
	private RoundedImageView imgUser;
	
	private View mCustomView;
	private TextView txtHeaderText;
	private TextView txtUserFullName;
	private TextView txtUserName;

	private SharedPreferences sharedPreferences;
	private AQuery aq;
	private SessionManager sessionManager;
	
	public String res = "";
	/**
	 * Written by the background tasks from the server's "status" field and read in their
	 * onPostExecute; if the request or parse throws, it keeps its previous value, and when still
	 * empty neither outcome branch runs.
	 */
	public String status = "";
	/**
	 * Server error text, compared against one exact invalid-token message to decide on a forced
	 * logout.
	 */
	public String errorMsg = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_follow_request);
		
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);	
		mCustomView = LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);	
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		txtHeaderText.setText("Follow Requests");
		
		imgUser = (RoundedImageView) findViewById(R.id.imgUser);				
		rLayoutCancelRequest = (RelativeLayout) findViewById(R.id.rLayoutCancelRequest);
		rLayoutAcceptRequest = (RelativeLayout) findViewById(R.id.rLayoutAcceptRequest);
		txtUserFullName = (TextView) findViewById(R.id.txtUserFullName);
		txtUserName = (TextView) findViewById(R.id.txtUserName);

		// Bound to this activity; used in onResume to load the requester's picture into imgUser.
		aq = new AQuery(this);
		// Hides the unread-notification badges held as static views by the menu drawer adapter and
		// the feed; if any of them is missing, the exception is only logged and setup continues.
		try{
		
			MenuDrawerAdapter.layoutUnReadNoti.setVisibility(View.GONE);
			MenuDrawerAdapter.txtUnReadNoti.setVisibility(View.GONE);
			ActivityFeed.imgNotiIcon.setVisibility(View.GONE);
		} catch(Exception e){
			e.printStackTrace();
		}
		
		// Same "Feeds" preferences file that every forced logout here clears.
		sharedPreferences = getSharedPreferences("Feeds", MODE_PRIVATE);
		sessionManager = new SessionManager(this);		
		rLayoutCancelRequest.setOnClickListener(this);
		rLayoutAcceptRequest.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity: the decline layout runs CancelRequest and the accept
		// layout runs UserFollowUnFollow. Each tap creates a new task, so repeated taps send
		// repeated requests.
		if(view == rLayoutCancelRequest){
			new CancelRequest().execute();
		} else if(view == rLayoutAcceptRequest){
			new UserFollowUnFollow().execute();
		}
		
	}
	
	/**
	 * Posts the access token to showfriendrequestnotification and walks the returned
	 * "notification" array; on a "false" status it records the server's error in errorMsg.
	 */
	class FollowRequests extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token",sessionManager.getAccessToken()));
				
				String response = JSONParser.makeHttpRequest(Global.SERVER_URL +"showfriendrequestnotification", "POST", paramsReg);
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(response);
					String status = jsonObj.getString("status");
					
					if(status.equalsIgnoreCase("true")){
						JSONArray notificationArr = jsonObj.getJSONArray("notification");
						
						for(int k = 0; k < notificationArr.length(); k++){
							
						}
					} else if(status.equalsIgnoreCase("false")){
						errorMsg = jsonObj.getString("error");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the exact invalid-token text, ignoring case, forces a logout; any other error
			// leaves the screen as it is.
			if (status.equalsIgnoreCase("false") && errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
				
				Toast.makeText(ActivityFollowRequests.this, "Please login again", Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try{
			// getExtras() returns null when the intent has no extras; the resulting exception is
			// caught and getNotiMessage keeps its previous value.
			getNotiMessage = getIntent().getExtras().getString("message");
		} catch(Exception e){
			e.printStackTrace();
		}
		
		if(!getNotiMessage.equalsIgnoreCase("")){
			JSONObject jsonObj = null;
			try {
				// All five keys must be present. A missing key throws JSONException, so fields
				// read before it hold new values but none of the views is updated.
				jsonObj = new JSONObject(getNotiMessage);
				
				searchUserId = jsonObj.getString("user_id");
				userToken = jsonObj.getString("access_token");
				user_image = jsonObj.getString("user_image");
				userfullname = jsonObj.getString("userfullname");
				username = jsonObj.getString("username");
				
				txtUserFullName.setText(userfullname);
				txtUserName.setText(username);
				// The two true flags ask AQuery to cache the image both in memory and on disk.
				aq.id(imgUser).image(user_image, true, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Declines the request by posting the session token and the requester id to
	 * cancelfriendrequest.
	 */
	class CancelRequest extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token",sessionManager.getAccessToken()));
				paramsReg.add(new BasicNameValuePair("user_id",searchUserId));
				
				String response = JSONParser.makeHttpRequest(Global.SERVER_URL +"cancelfriendrequest", "POST", paramsReg);
				// A non-JSON body or a missing "status" throws here; the catch below logs it and
				// status keeps the value from any earlier task.
				JSONObject jObj = new JSONObject(response);
				status = jObj.getString("status");
				if(status.equalsIgnoreCase("false")){
					errorMsg = jObj.getString("error");
				} 
			} catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			if (status.equalsIgnoreCase("false") && errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
				Toast.makeText(ActivityFollowRequests.this, "Please login again", Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
			}
			
			// On success the feed is started and this screen finishes, so the handled request is
			// not left on the back stack.
			if(status.equalsIgnoreCase("true")){
				Intent intent = new Intent(ActivityFollowRequests.this, ActivityFeed.class);
				startActivity(intent);
				finish();
			}
		}
		
	}
	
	/**
	 * Accepts the request through acceptfriendrequest. Unlike CancelRequest, the status is
	 * compared case-sensitively, so only lowercase "true" or "false" select a branch.
	 */
	class UserFollowUnFollow extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				
				// The session's own token and the requester's id approve the request.
				paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				paramsReg.add(new BasicNameValuePair("user_id", searchUserId));
				
				Log.e("accessToken::::", "::::" + sessionManager.getUserId());
				String response = JSONParser.makeHttpRequest(Global.SERVER_URL + "acceptfriendrequest", "POST", paramsReg);
				Log.e("response is", "::::  " + response);
				JSONObject jsonObj = new JSONObject(response);
				status = jsonObj.getString("status");
				
				if(status.equals("false")){
					errorMsg = jsonObj.getString("error");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			
			// Success is tested first; the logout branch runs only on "false" together with the
			// invalid-token text.
			if(status.equals("true")){
				
				Intent intentFeed = new Intent(ActivityFollowRequests.this, ActivityFeed.class);
				startActivity(intentFeed);
				finish();
				
			} else if (status.equals("false") && errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
				Toast.makeText(ActivityFollowRequests.this, "Please login again", Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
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
