/*
 * Shows follower and following rows, each with an avatar, user name, full name and a follow
 * toggle. A row's starting toggle comes from its user type: "1" shows FOLLOWING and "2" shows
 * FOLLOW. A tap flips the label and icon at once, then starts a UserFollowUnFollow task that posts
 * the access token, user id and action ("1" follow, "0" unfollow) to the userfollow endpoint. The
 * task writes the response into adapter fields that onPostExecute reads, and an invalid-token
 * error clears the "Feeds" preferences and logs the user out.
 */
package com.obverio.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obverio.R;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.RoundedImageView;
import com.obverio.utils.SessionManager;
import com.obverio.utils.ShowFrndGetSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Adapter for show followers/ following
 */
public class ShowFollowAdapter extends BaseAdapter {

	private Context mCtx;
	private ArrayList<ShowFrndGetSet> fbFriendsArrayList;
	/**
	 * Overwritten on every getView call; the click handler reads the list by position instead of
	 * relying on it.
	 */
	private ShowFrndGetSet showFrndGetSet;
	private AQuery aq;
	/**
	 * action, getUserId, status and errorMsg are adapter-wide; action and getUserId are handed to
	 * each request, so taps close together cannot change what an earlier one sends.
	 */
	private String action = "";
	public String followUnfollowResponse="";
	protected String getUserId="";
	/**
	 * doInBackground assigns status only after the response parses as JSON, so a failed request or
	 * parse leaves the previous value for onPostExecute to read.
	 */
	public String status="",errorMsg="";

	private SharedPreferences sharedPreferences;
	private SessionManager sessionManager;
	
	public ShowFollowAdapter(Context mCtx,
			ArrayList<ShowFrndGetSet> fbFriendsArrayList) {

		this.mCtx = mCtx;
		this.fbFriendsArrayList = fbFriendsArrayList;
		aq = new AQuery(mCtx);
		// These "Feeds" preferences are cleared when the server rejects the access token.
		sharedPreferences=mCtx.getSharedPreferences("Feeds",Context.MODE_PRIVATE);
		sessionManager=new SessionManager(mCtx);
		
	}

	@Override
	public int getCount() {
		return fbFriendsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return fbFriendsArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		/*
		 * Get the layout for every item that need to be shown in the ListView
		 */
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_show_follow, parent,
					false);

			holder = new Holder();
			holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
			holder.txtFullName = (TextView) convertView.findViewById(R.id.txtFullName);
			holder.txtFollow = (TextView) convertView.findViewById(R.id.txtFollow);
			holder.imgUser = (RoundedImageView) convertView.findViewById(R.id.imgUser);
			holder.imgFollowUnFollow = (ImageView) convertView
					.findViewById(R.id.imgFollow);
			holder.layoutFollow = (RelativeLayout) convertView.findViewById(R.id.layoutFollow);
			
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		
		
		try{
		// An out-of-range position is swallowed, and showFrndGetSet keeps the item from the
		// previous bind.
		showFrndGetSet = fbFriendsArrayList.get(position);
		}
		catch(Exception e){
			
		}
		
		//display user image
		try {
			aq.id(holder.imgUser).image(showFrndGetSet.getUserImage(), false, true);	
		} catch (Exception e) {
		}
		
		//dispay user's name
		try {
			holder.txtUserName.setText(showFrndGetSet.getUserName());
			// An empty full name falls back to the user name, so both text lines then show the
			// same text.
			if(showFrndGetSet.getUserFullName().equals("")){
				holder.txtFullName.setText(showFrndGetSet.getUserName());
			}
			else{
				holder.txtFullName.setText(showFrndGetSet.getUserFullName());	
			}	
		}catch (Exception e) {
		}
		
		// A type other than "1" or "2" leaves the label and icon from the recycled row unchanged.
		if(showFrndGetSet.getUserType().equalsIgnoreCase("1")){
			holder.txtFollow.setText("FOLLOWING");
			holder.imgFollowUnFollow.setBackgroundResource(R.drawable.followingred);
		}
		
		else if(showFrndGetSet.getUserType().equalsIgnoreCase("2")){
			holder.txtFollow.setText("FOLLOW");
			holder.imgFollowUnFollow.setBackgroundResource(R.drawable.followred);
		}
		
		// The anonymous listener needs a final reference; a new listener is set on every bind, so
		// a tap always acts on the row's current position.
		final Holder clickHolder=holder;
		//setting follow/unfollow action for the user
		holder.layoutFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The label text is the toggle state: "FOLLOW" sends action "1" and shows
				// FOLLOWING before the server replies, and the opposite case sends "0".
				// onPostExecute reacts only to the token error, so other failures keep the new
				// label.
				if(clickHolder.txtFollow.getText().toString().equalsIgnoreCase("FOLLOW")){
					action="1";
					getUserId = fbFriendsArrayList.get(position).getUserId();
					clickHolder.txtFollow.setText("FOLLOWING");
					clickHolder.imgFollowUnFollow.setBackgroundResource(R.drawable.followingred);
					new UserFollowUnFollow().execute(getUserId, action);
				}
				else if(clickHolder.txtFollow.getText().toString().equalsIgnoreCase("FOLLOWING")){
					action="0";
					getUserId = fbFriendsArrayList.get(position).getUserId();
					clickHolder.txtFollow.setText("FOLLOW");
					clickHolder.imgFollowUnFollow.setBackgroundResource(R.drawable.followred);
					new UserFollowUnFollow().execute(getUserId, action);
				}
				
			}
		});
		
		return convertView;
	}

	class Holder {
		private TextView txtUserName,txtFullName,txtFollow;
		private RoundedImageView imgUser;
		private ImageView imgFollowUnFollow;
		private RelativeLayout layoutFollow;
	}
	
	class UserFollowUnFollow extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {
			
			try {

				List<NameValuePair> ParamsFollow = new ArrayList<NameValuePair>();
				ParamsFollow.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				ParamsFollow.add(new BasicNameValuePair("user_id", params[0]));
				ParamsFollow.add(new BasicNameValuePair("action", params[1]));

				followUnfollowResponse = JSONParser
						.makeHttpRequest(Global.SERVER_URL + "userfollow", "POST", ParamsFollow);
				JSONObject jsonObject = new JSONObject(followUnfollowResponse);
				status=jsonObject.getString("status");
				if (status.equalsIgnoreCase("false")) {
					// The error text is read only when status is "false", so errorMsg can keep a
					// message from an earlier request.
					errorMsg=jsonObject.getString("error");
				}
			}

			catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(status.equalsIgnoreCase("false")){
				// Only this exact server message, compared ignoring case, triggers logout; any
				// other error changes nothing on screen.
				if(errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")){
					Toast.makeText(mCtx, "Please login again", Toast.LENGTH_SHORT).show();
					// commit() writes synchronously, so the preferences are cleared before
					// logoutUser runs.
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				}
			}
		}
	}

}
