/*
 * Supplies the navigation drawer as one row holding every menu entry, an unread-notification badge
 * and the logout action. getView inflates a fresh menudrawer_item view on each call and reads the
 * unread count from the notiValue preferences. It wires each entry to close ActivityFeed's drawer
 * and start its screen with a left-slide animation. Logout saves the session's tokens into fields,
 * clears the cached feed database, starts UnRegisterDevice to post those tokens in the background,
 * clears the Feeds preferences and ends the session.
 */
package com.obverio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.ActivityAboutUs;
import com.obverio.ActivityEditProfile;
import com.obverio.ActivityFeed;
import com.obverio.ActivityNotifications;
import com.obverio.R;
import com.obverio.SearchScreen;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.LatestFeedDbHelper;
import com.obverio.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuDrawerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static, so it holds the titles from whichever instance was constructed last and is shared by
	 * all instances.
	 */
	public static String[] list_text;
	private int[] list_icon;
	private SharedPreferences sharedPreferences;
	private SessionManager sessionManager;
	private SharedPreferences notiValuePref;

	/**
	 * These are public static so the badge can be reached without the adapter. They point at the
	 * views from the most recent getView call.
	 */
	public static TextView txtUnReadNoti;
	public static RelativeLayout layoutUnReadNoti;
	public static String notiType = "";

	private RelativeLayout layoutNotifications, layoutSearch, layoutAbout,
			layoutSettings, layoutLogout;

	private LatestFeedDbHelper latestFeedDbHelper;
	/**
	 * These hold copies taken at logout, so UnRegisterDevice still has the tokens after logoutUser
	 * has run.
	 */
	private String logoutDeviceToken = "", logoutAccessToken = "";

	public MenuDrawerAdapter(Context context, String[] title,
			int[] title_images) {

		Log.e("in adapter", "in adapter");

		this.context = context;
		latestFeedDbHelper = new LatestFeedDbHelper(this.context);

		list_text = title;
		this.list_icon = title_images;

		sessionManager = new SessionManager(context);

		notiValuePref = context.getSharedPreferences("notiValue",
				Context.MODE_PRIVATE);
		notiType = "Notifications";

		sharedPreferences = context.getSharedPreferences("Feeds",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// The whole menu lives inside one inflated view, so only position 0 is ever drawn.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call with no recycling, which keeps the static badge
		// fields pointing at the newest row.
		View v = inflater.inflate(R.layout.menudrawer_item, null);

		ImageView iv_item = (ImageView) v.findViewById(R.id.iv_item);
		TextView txtSideMenu = (TextView) v.findViewById(R.id.tv_itemText);

		layoutUnReadNoti = (RelativeLayout) v
				.findViewById(R.id.rLayoutProfilePic);
		txtUnReadNoti = (TextView) v.findViewById(R.id.txtUnreadNoti);

		layoutNotifications = (RelativeLayout) v
				.findViewById(R.id.layoutNotifications);
		layoutSearch = (RelativeLayout) v.findViewById(R.id.layoutSearch);
		layoutAbout = (RelativeLayout) v.findViewById(R.id.layoutAbout);
		layoutSettings = (RelativeLayout) v.findViewById(R.id.layoutSettings);
		layoutLogout = (RelativeLayout) v.findViewById(R.id.layoutLogout);

		Typeface custom_font = Typeface.createFromAsset(context.getAssets(),
				"fonts/Lato-Regular.ttf");
		txtSideMenu.setTypeface(custom_font);

		// The count is stored as a string. A value of 3 shows both badge views with the text 3,
		// and 0 hides them. A negative value leaves them as the layout set them, and a non-numeric
		// value makes parseInt throw.
		if (Integer.parseInt(notiValuePref.getString("notiValue", "0")) > 0) {
			layoutUnReadNoti.setVisibility(View.VISIBLE);
			txtUnReadNoti.setVisibility(View.VISIBLE);
			txtUnReadNoti.setText(notiValuePref.getString("notiValue", "0"));
		} else if (Integer.parseInt(notiValuePref.getString("notiValue", "0")) == 0) {
			layoutUnReadNoti.setVisibility(View.GONE);
			txtUnReadNoti.setVisibility(View.GONE);
		}

		layoutNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler closes the drawer through ActivityFeed's static fields before
				// navigating, so those fields must already be set.
				ActivityFeed.mDrawerLayout
						.closeDrawer(ActivityFeed.mDrawerList);
				Intent notificationIntent = new Intent(context,
						ActivityNotifications.class);
				// The cast for the transition animation requires the adapter's context to be an
				// Activity.
				context.startActivity(notificationIntent);
				((Activity) context).overridePendingTransition(
						R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});

		layoutSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityFeed.mDrawerLayout
						.closeDrawer(ActivityFeed.mDrawerList);
				Intent slideactivity = new Intent(context, SearchScreen.class);
				context.startActivity(slideactivity);
				((Activity) context).overridePendingTransition(
						R.anim.trans_left_in, R.anim.trans_left_out);

			}
		});

		layoutAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityFeed.mDrawerLayout
						.closeDrawer(ActivityFeed.mDrawerList);
				Intent aboutUs = new Intent(context, ActivityAboutUs.class);
				context.startActivity(aboutUs);
				((Activity) context).overridePendingTransition(
						R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});

		layoutSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ActivityFeed.mDrawerLayout
						.closeDrawer(ActivityFeed.mDrawerList);
				Intent intent = new Intent(context, ActivityEditProfile.class);
				intent.putExtra("loginType", "afterLogin");
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});

		layoutLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					ActivityFeed.mDrawerLayout
							.closeDrawer(ActivityFeed.mDrawerList);
					Log.e("feed UserDevice Token::",
							":::::  " + sessionManager.getUserDeviceToken());
					// The tokens are read before anything is cleared, because logoutUser runs
					// right after the task starts. The task reads these fields later on a worker
					// thread.
					logoutDeviceToken = sessionManager.getUserDeviceToken();
					logoutAccessToken = sessionManager.getAccessToken();

					// Removes the locally cached feed entries so the next user does not see them.
					latestFeedDbHelper.deleteAll();

					new UnRegisterDevice().execute();

					// commit writes the cleared Feeds preferences synchronously before the session
					// ends.
					sharedPreferences.edit().clear().commit();

					sessionManager.logoutUser();

				} catch (Exception e) {
				}

			}
		});

		return v;

	}

	/**
	 * Posts the saved tokens to the server's unregisterdevice endpoint off the main thread.
	 * Nothing reads its result, and it always returns null.
	 */
	class UnRegisterDevice extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
			paramsReg.add(new BasicNameValuePair("access_token",
					logoutAccessToken));
			paramsReg.add(new BasicNameValuePair("android_device_token",
					logoutDeviceToken));

			String UserResponse = JSONParser.makeHttpRequest(Global.SERVER_URL
					+ "unregisterdevice", "POST", paramsReg);
			try {

				// The response string from makeHttpRequest is parsed here.
				JSONObject jsonObject = new JSONObject(UserResponse);
				// The status value is fetched but not used. A body that is not valid JSON, or that
				// lacks the key, throws JSONException, which is only printed.
				jsonObject.getString("status");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

}
