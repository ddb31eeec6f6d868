/*
 * Shows the users the server returns for a stored friend id list, and offers a tick button that
 * moves on to the feed screen. onCreate sets up a custom action bar and starts the showFollow
 * task. The task posts the session access token and the id list in the background. It fills
 * fbFriendsArrayList and the shared status and errorMsg fields, then binds the list on the UI
 * thread. If the token is rejected, it clears the "Feeds" preferences and logs the user out.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.adapters.ShowFollowAdapter;
import com.obverio.utils.FbFrndList;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;
import com.obverio.utils.ShowFrndGetSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShowFollow extends Activity
{
  
	/**
	 * The background task writes these and onPostExecute reads them; only "true" or "false" picks
	 * a branch, so the initial empty string left by a failed parse makes onPostExecute do nothing.
	 */
	public String status="",errorMsg="";
	public String userPrefixImageUrl="",userSuffix="";
	private int screenWidth=0;
	private PullToRefreshListView listView;
	private ShowFollowAdapter showFollowAdapter;
	/**
	 * Replaced with a fresh list on every run of doInBackground and handed straight to the
	 * adapter.
	 */
	private ArrayList<ShowFrndGetSet> fbFriendsArrayList;
	private View mCustomView;
	private SessionManager sessionManager;
	private SharedPreferences sharedPreferences;
	private ShowFrndGetSet showFrndGetSet;
	private Button btnTick;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		 ActionBar actionBar = getActionBar();
	     actionBar.setDisplayShowHomeEnabled(false);
	     actionBar.setDisplayShowTitleEnabled(false);
	     mCustomView=LayoutInflater.from(this).inflate(R.layout.layout_show_follow_actionbar, null);
	     actionBar.setCustomView(mCustomView);
	     actionBar.setDisplayShowCustomEnabled(true);
	     
	     sessionManager=new SessionManager(ActivityShowFollow.this);
	     screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		 sharedPreferences=getSharedPreferences("Feeds", Context.MODE_PRIVATE);
		 // The task can start before listView is assigned below, because onPostExecute is posted
		 // to the main thread and cannot run until onCreate has returned.
		 new showFollow().execute();
		 
		 	
		 listView=(PullToRefreshListView)findViewById(R.id.listView);
		 btnTick = (Button)mCustomView.findViewById(R.id.btnTick);
		 
		 // finish() after starting ActivityFeed drops this screen from the back stack, so Back
		 // from the feed does not return here.
		 btnTick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent feedIntent=new Intent(ActivityShowFollow.this,ActivityFeed.class);
				startActivity(feedIntent);
				finish(); 
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	class showFollow extends AsyncTask<String, Void, String>
	{
	    private String fbFrndsResponse="";
	  
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			fbFriendsArrayList=new ArrayList<ShowFrndGetSet>();
			// The whole FbFrndList.ListFbUserId collection is serialised as one JSON array string
			// and sent as the friend_list parameter.
			JSONArray arrayUserFbId= new JSONArray(FbFrndList.ListFbUserId);
	  	    
			Log.e("arrayUserFbId.toString():::", "arrayUserFbId.toString():::"+arrayUserFbId.toString());
			
	  	    List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
   		    paramsReg.add(new BasicNameValuePair("access_token",sessionManager.getAccessToken()));	
   		    paramsReg.add(new BasicNameValuePair("friend_list",arrayUserFbId.toString()));
	  	    fbFrndsResponse = JSONParser.makeHttpRequest(Global.SERVER_URL+"facebook_friends", "POST", paramsReg);  
	  	  
	  	    Log.e("fbFrndsResponse:::", "fbFrndsResponse:::"+fbFrndsResponse);
			try 
			{
				JSONObject jsonObject = new JSONObject(fbFrndsResponse);
				// getString throws JSONException if "status" is missing; the catch below then
				// leaves status as it was before.
				status = jsonObject.getString("status");
				
				if(status.equalsIgnoreCase("true"))					
				{
					JSONArray userArray=jsonObject.getJSONArray("user");
					
					// status is already "true" here, so if a later element lacks a key, the
					// exception stops the loop and the entries added so far are still shown.
					for(int k=0;k<userArray.length();k++)
					{
						showFrndGetSet=new ShowFrndGetSet();
						JSONObject userObject=userArray.getJSONObject(k);
						showFrndGetSet.setUserFullName(userObject.getString("first_name"));
						showFrndGetSet.setUserName(userObject.getString("username"));
						showFrndGetSet.setUserImage(userObject.getString("user_image"));
						showFrndGetSet.setUserType(userObject.getString("flag"));
						showFrndGetSet.setUserId(userObject.getString("user_id"));
					 
						fbFriendsArrayList.add(showFrndGetSet);
					}
				}
				else if(status.equalsIgnoreCase("false"))
				{
					errorMsg=jsonObject.getString("error");
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			} 
			// The result is always null, and all outcomes travel through the activity fields.
			return null;	
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			if(status.equalsIgnoreCase("true"))
			{
			  showFollowAdapter=new ShowFollowAdapter(ActivityShowFollow.this, fbFriendsArrayList);
			  listView.setAdapter(showFollowAdapter);	
			}
			else if(status.equalsIgnoreCase("false"))
			{
				// Only this exact message, ignoring case, logs the user out; any other error
				// leaves the list without an adapter and shows nothing.
				if(errorMsg.equalsIgnoreCase("Access Token is invalid, please login again."))
				{
					Toast.makeText(ActivityShowFollow.this, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				}
			}		
		}
		
	}
	
}
