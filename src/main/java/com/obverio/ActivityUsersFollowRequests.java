/*
 * Lists the pending follow requests for the logged-in session. onCreate builds the custom action
 * bar titled "Follow Requests", looks up the views through uiInitialize and starts FollowRequests.
 * The task posts the access token to the "showfriendrequestnotification" endpoint and parses each
 * "notification" entry into a FollowRequestGetSet. On the UI thread it then binds
 * UserFriendRequestAdapter. If the token is rejected, it clears the "Feeds" preferences and logs
 * out. In every other failing case it shows an EmptyAdapter with "Currently no notifications".
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.adapters.EmptyAdapter;
import com.obverio.adapters.UserFriendRequestAdapter;
import com.obverio.utils.FollowRequestGetSet;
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

public class ActivityUsersFollowRequests extends Activity 
{
	
	/**
	 * status and errorMsg are written in doInBackground and read in onPostExecute; status stays ""
	 * if the request or parse fails.
	 */
	public String status="",res="",errorMsg="";
	private View mCustomView;
	private TextView txtHeaderText;
	private PullToRefreshListView listView;
	private UserFriendRequestAdapter userFriendRequestAdapter;
	/**
	 * Created anew in onPreExecute, so each run starts from an empty list rather than appending to
	 * the last one.
	 */
	private ArrayList<FollowRequestGetSet> arrayListFollowRequest;
	private SharedPreferences sharedPreferences;
	private SessionManager sessionManager;
	private String feedPrefixImageUrl="",userPrefixImageUrl="",userSuffix="",feedSuffix="";
	private FollowRequestGetSet followRequestGetSet;
	private int screenWidth=0;
	private RelativeLayout layoutImage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		
		 ActionBar actionBar = getActionBar();
	     actionBar.setDisplayShowHomeEnabled(false);
	     actionBar.setDisplayShowTitleEnabled(false);
	
	     mCustomView=LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
	     actionBar.setCustomView(mCustomView);
	     actionBar.setDisplayShowCustomEnabled(true);
	     
	     sharedPreferences=getSharedPreferences("Feeds",Context.MODE_PRIVATE);
	     sessionManager=new SessionManager(getApplicationContext());
	     
	     screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		 
	   	 // Must run before the header text and click listener below, which use the views it looks
	   	 // up.
	   	 uiInitialize();
	     
	     txtHeaderText.setText("Follow Requests");
	   	 	
	     // listView is already assigned by uiInitialize, so onPostExecute can bind to it directly.
	     new FollowRequests().execute();
	    
	     layoutImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void uiInitialize()
	{
		txtHeaderText=(TextView)mCustomView.findViewById(R.id.txtHeaderText);
		listView=(PullToRefreshListView)findViewById(R.id.listView);	
		layoutImage=(RelativeLayout)mCustomView.findViewById(R.id.layoutImage);
	}

	@Override
	protected void onStart() {
		super.onStart();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}
		
	class FollowRequests extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the UI thread before doInBackground starts, so the background loop always
			// has a list to add to.
			arrayListFollowRequest=new ArrayList<FollowRequestGetSet>();
		}

		@Override
		protected String doInBackground(String... params) 
		{	
			
			// The outer catch silently absorbs any non-JSON failure, such as a network error in
			// makeHttpRequest, leaving status unchanged.
			try 
			{
				 List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
		   		 paramsReg.add(new BasicNameValuePair("access_token",sessionManager.getAccessToken()));			   		
			  	 String response = JSONParser.makeHttpRequest(Global.SERVER_URL+"showfriendrequestnotification", "POST", paramsReg);   
			  	 			  	 
			  	try 
	  	        {
					JSONObject jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					
                    if(status.equalsIgnoreCase("true"))					
					{
						JSONArray arrayNoti=jsonObject.getJSONArray("notification");
					    
					    for(int k=0;k<arrayNoti.length();k++)	
					    {
					    	followRequestGetSet=new FollowRequestGetSet();
					    	JSONObject userNoti=arrayNoti.getJSONObject(k);
					    
					    	followRequestGetSet.setUserFirstName(userNoti.getString("first_name"));
					    	followRequestGetSet.setUserName(userNoti.getString("username"));
					    	// Each request stores the sender's id and that sender's access_token,
					    	// as returned by the server.
					    	followRequestGetSet.setUserId(userNoti.getString("sender_id"));
					    	followRequestGetSet.setUserPic(userNoti.getString("user_image"));
					    	followRequestGetSet.setUserAccessToken(userNoti.getString("access_token"));
					    	
					    	arrayListFollowRequest.add(followRequestGetSet);
					    }
					    
					}
					else if(status.equalsIgnoreCase("false"))
					{
						errorMsg=jsonObject.getString("error");
					}
	  	        }
			 	catch (JSONException e) 
			 	{
				 e.printStackTrace();
			 	}
			} 
			catch (Exception e) 
			{
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			if(status.equalsIgnoreCase("true"))
			{
				userFriendRequestAdapter=new UserFriendRequestAdapter(ActivityUsersFollowRequests.this, arrayListFollowRequest);
				listView.setAdapter(userFriendRequestAdapter);
			}
			else 
			{
				// The message match ignores case but must otherwise be exact; commit() writes the
				// cleared preferences at once, before logoutUser runs.
				if(errorMsg.equalsIgnoreCase("Access Token is invalid, please login again."))
				{
					Toast.makeText(ActivityUsersFollowRequests.this, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();	
				}
				
				else
				{
					// A failed or empty fetch shows this placeholder row in the same list view
					// rather than a blank screen.
					EmptyAdapter emptyAdapter=new EmptyAdapter(ActivityUsersFollowRequests.this, "Currently no notifications",1);
					listView.setAdapter(emptyAdapter);
					
				}
					
			}
		}
	}
	
}
