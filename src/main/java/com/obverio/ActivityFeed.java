/*
 * Runs the main feed screen: a custom action bar with a logo, a search field and a notification
 * dot, a navigation drawer with a profile header, and tabbed pages from TabsPagerAdapter. onCreate
 * may send the user to ActivitySetFields when the stored profile has empty location text. It then
 * builds the views in uiInitialize before wiring the drawer, which needs the header and adapter
 * created there. onResume shows admin push messages, registers a receiver that rebinds the pages,
 * reloads the profile picture and rebuilds the pager once after ActivityFeedPost sets its fromFeed
 * flag. onPause unregisters that receiver.
 */
package com.obverio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.zalnevan.FeedFragment;
import com.obverio.adapters.MenuDrawerAdapter;
import com.obverio.adapters.TabsPagerAdapter;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.DBHelper;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.ProfileInfo;
import com.obverio.utils.RoundedImageView;
import com.obverio.utils.SessionManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityFeed extends FragmentActivity{
	public static DrawerLayout mDrawerLayout;
	/**
	 * Static index of the last selected tab, written by the page-change listener set in onCreate.
	 */
	public static int selectedPage = 0;
	private EditText etSearch;
	public static ActionBarDrawerToggle mDrawerToggle;
	public static ListView mDrawerList;
	public static ViewPager viewPager,searchPager;
	private TabsPagerAdapter mAdapter;
	private PagerSlidingTabStrip tabs;
	private ImageView imgSearch, imgLogo;
	private ImageView imgCancel;
	private RelativeLayout layoutSearch;
	private SessionManager sessionManager;
	private SharedPreferences sharedPreferences, valuePref, notiValuePref;
	/**
	 * Last text typed for each search type, sent in the search broadcast; both are reset to empty
	 * in onStop.
	 */
	public static String searchVal_users = "", searchVal_dishes = "";
	private DBHelper mdbHelper;
	private LinearLayout listHeaderView;
	private RoundedImageView iv_imageProfile;
	private Button btnViewProfile;
	private Typeface custom_font;
	/**
	 * Replaced in onResume by FeedFragment.latestFeedArrayList when fromFeed is "true"; the
	 * assignment shares that list object rather than copying it.
	 */
	public static ArrayList<FeedGetterSetter> feedArrayListNew = new ArrayList<FeedGetterSetter>();
	/**
	 * Static so it can be reached without this instance; it is hidden on creation and shown by
	 * uiInitialize only when the stored unread count is above zero.
	 */
	public static ImageView imgNotiIcon;
	/*
	 * FOR LEFT MENU
	 */
	private String[] Titles;
	/**
	 * Parallel to Titles: each array has five entries, and entry i is the icon for Titles[i] when
	 * both are passed to MenuDrawerAdapter.
	 */
	private int[] title_images = { R.drawable.notifications,
			R.drawable.searchblack, R.drawable.settings, R.drawable.about,
			R.drawable.logouticon };
	private MenuDrawerAdapter adaptor;
	private ConnectionDetector cd;
	/**
	 * Chooses which static string takes the search text; it is compared case-insensitively with
	 * "Users".
	 */
	private String searchValue = "Users";
	public static Context mCtx;
	private String getNotiMessage = "";
	private View mCustomView;
	/**
	 * Kept across recreation through onSaveInstanceState and onRestoreInstanceState under the key
	 * "currentColor".
	 */
	private int currentColor = 0xFF666666;
	int feedLength, wishListLength;
	String userPic;
	int pageSelected = 0;
	/**
	 * Stays 0 until the search field's first text change, which only sets it to 1.
	 */
	protected int valid = 0;
	protected String logoutDeviceToken = "", logoutAccessToken = "";
	boolean isInsta = false;
	String userName, userBio, follower, following, isFollowing;
	public String res = "";
	private String loginType = "";
	/**
	 * Remembered so that later scroll steps can check isShowing and avoid stacking dialogs.
	 */
	private AlertDialog connectionDialog;
	/**
	 * One instance is used for both register and unregister, which Android requires to match.
	 */
	private GpsReciever gpsReciever = new GpsReciever();
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feed);
		final ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.color.transparent);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// These later calls override the two above, so home and title end up enabled.
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		LayoutInflater mInflater = LayoutInflater.from(this);

		// Static reference to this activity, replaced each time an instance is created.
		mCtx = this;
		mCustomView = mInflater.inflate(R.layout.layout_feed_action_bar, null);

		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.parseColor("#d73d3e"));
		actionBar.setBackgroundDrawable(colorDrawable);
		sessionManager = new SessionManager(this);
		
		// These static views can still be null on first creation; the first null one throws, the
		// calls after it are skipped and the exception is ignored.
		try {
			MenuDrawerAdapter.layoutUnReadNoti.setVisibility(View.GONE);
			MenuDrawerAdapter.txtUnReadNoti.setVisibility(View.GONE);
			imgNotiIcon.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		
		sharedPreferences = getSharedPreferences("Feeds", 0);
		mdbHelper = new DBHelper(this);
		// If retreiveData returns null or the location text is null, the catch below swallows the
		// exception and the feed setup goes on.
		ProfileInfo info = mdbHelper.retreiveData();
		try {
			if (info.getLocationText()
					.equalsIgnoreCase("")) {
				Log.e("info.getLocationText():::::",
						"info.getLocationText():::::"
								+ info.getLocationText());
				Intent locationInent = new Intent(
						ActivityFeed.this,
						ActivitySetFields.class);
				
				// Without extras or a loginType the exception skips startActivity, so the feed is
				// shown instead of the redirect; values other than the two known types start
				// ActivitySetFields with no loginType extra.
				loginType = getIntent().getExtras().getString("loginType");
				if (loginType.equalsIgnoreCase("emailLogin")) {
					locationInent.putExtra("loginType", "emailLogin");
				}else if (loginType.equalsIgnoreCase("faceBookLogin")) {
					locationInent.putExtra("loginType", "faceBookLogin");
				}
				
				startActivity(locationInent);
				// finish() does not leave onCreate, so the setup below still runs on this closing
				// activity.
				finish();
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		} catch (Exception e) {
			e.toString();
		}

		valuePref = getSharedPreferences("loadValue", 0);
		notiValuePref = getSharedPreferences("notiValue", 0);
		// Cleared at creation, so onResume rebuilds the pager only when something sets loadVal to
		// true after this point.
		valuePref.edit().putBoolean("loadVal", false).commit();

		// Must run before the drawer calls below, because it creates listHeaderView and adaptor;
		// the header is added before setAdapter, the order older ListView versions require.
		uiInitialize();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int x = size.x;
		int y = size.y;

		mDrawerList.addHeaderView(listHeaderView);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		mDrawerList.setAdapter(adaptor);

		// Both string arguments use app_name as the accessibility text for the open and close
		// actions.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.navigationnew, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			// On opening, the unread badge shows the stored "notiValue" string (default "0") and
			// the keyboard is hidden from the search field; failures here are ignored so the menu
			// still refreshes.
			public void onDrawerOpened(View drawerView) {
				try {
					String getTotalNoti = notiValuePref.getString("notiValue",
							"0");
					MenuDrawerAdapter.txtUnReadNoti.setText(getTotalNoti);
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							etSearch.getWindowToken(), 0);
				} catch (Exception e) {
				}
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Set on the tab strip, which passes page events from viewPager through to this listener.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				 // This fires on every scroll step of a swipe. With no connection, a step shows the
				 // dialog unless it is already showing, and its "Ok" closes the activity.
				 if (!cd.isConnectingToInternet() && (connectionDialog == null || !connectionDialog.isShowing())) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ActivityFeed.this);
					alertDialogBuilder.setTitle("Connection Problem");
					alertDialogBuilder
							.setMessage("This application requires internet connection..")
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											finish();
										}
									});
					connectionDialog = alertDialogBuilder
							.create();
					connectionDialog.show();

				}
			}

			@Override
			public void onPageSelected(int position) {
				selectedPage = position;
			}
		});

	}

	/*
	 * Initialize and bind the UI controls
	 */
	private void uiInitialize() {
		Titles = new String[] { "Notifications", "Search", "Settings",
				"About", "Logout" };
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		searchPager = (ViewPager) findViewById(R.id.searchPager);
		// The strip reads its tabs from the pager's adapter, so the adapter is attached before
		// tabs.setViewPager.
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
		mAdapter.notifyDataSetChanged();
		viewPager.setAdapter(mAdapter);
		tabs.setViewPager(viewPager);
		custom_font = Typeface
				.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		adaptor = new MenuDrawerAdapter(this, Titles, title_images);
		
		// Custom action bar view

		etSearch = (EditText) mCustomView.findViewById(R.id.etSearch);
		etSearch.requestFocus();
		imgLogo = (ImageView) mCustomView.findViewById(R.id.imgLogo);
		imgSearch = (ImageView) mCustomView.findViewById(R.id.imgSearch1);
		imgNotiIcon = (ImageView) mCustomView.findViewById(R.id.imgNotiIcon);
		
		// The count is stored as a string and parsed here; any value above zero shows the dot.
		if (Integer.parseInt(notiValuePref.getString("notiValue", "0")) > 0) {
			imgNotiIcon.setVisibility(View.VISIBLE);
		} else {
			imgNotiIcon.setVisibility(View.GONE);
		}

		imgSearch.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent slideactivity = new Intent(ActivityFeed.this,
						SearchScreen.class);
				startActivity(slideactivity);

				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);

			}
		});
		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(ActivityFeed.this, CustomCameraActivity.class);
				cameraIntent.putExtra("customopen2", "");
				startActivity(cameraIntent);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});
		imgCancel = (ImageView) mCustomView.findViewById(R.id.imgCancel);
		// Leaves search mode: hides searchPager, rebuilds the main pager with a new adapter and
		// restores the logo. The setText("") below fires the text watcher, so once valid is 1 an
		// empty search is also broadcast.
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchPager.setVisibility(View.GONE);
				viewPager = (ViewPager) findViewById(R.id.pager);
				viewPager.setVisibility(View.VISIBLE);
				viewPager.removeAllViews();
				mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
				mAdapter.notifyDataSetChanged();
				viewPager.setAdapter(mAdapter);
				tabs.setViewPager(viewPager);
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							etSearch.getWindowToken(), 0);
				} catch (Exception e) {
				}
				etSearch.setText("");
				imgLogo.setVisibility(View.VISIBLE);
				layoutSearch.setVisibility(View.GONE);
			}
		});
		// The first text change after creation only sets valid to 1 and sends nothing. From then
		// on, every change broadcasts "com.obverio.search" with the text and the current search
		// type.
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (valid == 1) {
					if (searchValue.equalsIgnoreCase("Users")) {
						// Reads the text from etSearch, which holds the same content as s at this
						// point.
						searchVal_users = etSearch.getText().toString();
						Intent i = new Intent()
								.putExtra("searchval", searchVal_users)
								.putExtra("searchvalue", searchValue);
						i.setAction("com.obverio.search");
						sendBroadcast(i);
					} else {
						searchVal_dishes = etSearch.getText().toString();
						Intent i = new Intent()
								.putExtra("searchval", searchVal_dishes)
								.putExtra("searchvalue", searchValue);
						i.setAction("com.obverio.search");
						sendBroadcast(i);
					}
				}
				valid = 1;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		layoutSearch = (RelativeLayout) mCustomView
				.findViewById(R.id.layoutSearch);
		// Inflated without a parent because onCreate adds it as the drawer list header.
		listHeaderView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_header, null);

		iv_imageProfile = (RoundedImageView) listHeaderView
				.findViewById(R.id.imgHeader);

		btnViewProfile = (Button) listHeaderView
				.findViewById(R.id.btnViewProfile);
		btnViewProfile.setTypeface(custom_font);

		btnViewProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mDrawerList);
				Intent intent = new Intent(ActivityFeed.this,
						ActivityUserProfile.class);
				// Opens the signed-in user's own profile in edit mode, using request code 105.
				intent.putExtra("searchUserId", sessionManager.getUserId());
				intent.putExtra("isEditProfile", "true");
				startActivityForResult(intent, 105);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});

	}

	class PostFeed extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	

	
	@Override
	protected void onStop() {
		// Clears the shared search text whenever this screen stops, so old queries are not
		// broadcast later.
		searchVal_users = "";
		searchVal_dishes = "";
		super.onStop();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// All items go to the drawer toggle, which returns true only for the home button it
		// handles.
		return mDrawerToggle.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after restoration so the drawer indicator matches whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With no extras the exception keeps the previous message; with extras but no
			// "message" key the value becomes null, and the check below then throws into its
			// catch.
			getNotiMessage = getIntent().getExtras().getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Only push_type "admin" shows a dialog. The message is cleared, here and from the
			// intent, when OK is pressed, so the same one can show again on resume until then.
			if (!getNotiMessage.equalsIgnoreCase("")) {
				Log.e("getNotiMessage::::", "getNotiMessage::::"
						+ getNotiMessage);
				// The message is JSON with "push_type" and "message" keys; a missing key throws
				// and no dialog is shown.
				JSONObject jsonObject = new JSONObject(getNotiMessage);

				if (jsonObject.getString("push_type").equalsIgnoreCase("admin")) {
					String message = jsonObject.getString("message");
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.create();
					alertDialog.setTitle("Obverio");
					alertDialog.setMessage(message);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									getNotiMessage = "";
									getIntent().removeExtra("message");
								}
							});
					alertDialog.setIcon(R.mipmap.appicon);
					alertDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("loadVal::::",
				"loadVal::::" + valuePref.getBoolean("loadVal", false));
		// A "com.krumb.gps" broadcast rebuilds the feed pages. The receiver is registered on
		// every resume and unregistered on pause.
		IntentFilter filter = new IntentFilter("com.krumb.gps");
		registerReceiver(gpsReciever, filter);
		// Created on each resume, before any page scroll can reach the listener that reads it.
		cd = new ConnectionDetector(this);
		// Set to true elsewhere to ask for a pager refresh; it is reset to false after one rebind,
		// so each request is handled once.
		if (valuePref.getBoolean("loadVal", false)) {
			Log.e("value is true", "value is true");
			
			mAdapter.notifyDataSetChanged();
			viewPager.setAdapter(mAdapter);
			tabs.setViewPager(viewPager);
			valuePref.edit().putBoolean("loadVal", false).commit();
		}
		try {
			DBHelper mdbHelper = new DBHelper(this);
			ProfileInfo info = mdbHelper.retreiveData();

			try {
				// Null bytes make the stream constructor throw into the catch, while bytes that do
				// not decode give a null bitmap, which clears the picture.
				byte[] imageByteArray = info.getImage();
				ByteArrayInputStream imageStream = new ByteArrayInputStream(
						imageByteArray);
				Bitmap theImage = BitmapFactory.decodeStream(imageStream);
				iv_imageProfile.setImageBitmap(theImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Copies the flag set by ActivityFeedPost. Both copies are reset to "false" before the
			// rebuild, so it happens once per set; a null flag throws and is only logged.
			fromFeed = ActivityFeedPost.fromFeed;
			Log.e("fromFeed::::", "fromFeed::::" + fromFeed);
			if (fromFeed.equals("true")) {
				fromFeed = "false";
				ActivityFeedPost.fromFeed = "false";
				Log.e("mAdapter.fragments.size()::::",
						"mAdapter.fragments.size()::::" + FeedFragment.latestFeedArrayList.size());
				feedArrayListNew = FeedFragment.latestFeedArrayList;
				// The extra "true" argument asks TabsPagerAdapter for its variant built after a
				// post from the feed.
				mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), "true");
				mAdapter.notifyDataSetChanged();
				viewPager.setAdapter(mAdapter);
				tabs.setViewPager(viewPager);
			}
		} catch (Exception e) {
			Log.e("ExceptionInFeed:::::", "ExceptionInFeed:::::"+e.toString());
		}
	}
	
	class GpsReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reattaches the current adapter and rebinds the tab strip so the pages are laid out
			// again.
			mAdapter.notifyDataSetChanged();
			viewPager.setAdapter(mAdapter);
			tabs.setViewPager(viewPager);
			

		}

	}
	/**
	 * Instance-independent copy of ActivityFeedPost.fromFeed, compared with "true" in onResume.
	 */
	public static String fromFeed = "false";

	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; each pause is preceded by a resume.
		unregisterReceiver(gpsReciever);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current color selection
		outState.putInt("currentColor", currentColor);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 if the key is missing from the bundle.
		currentColor = savedInstanceState.getInt("currentColor");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
