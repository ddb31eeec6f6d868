/*
 * Shows one user's profile, fetched by the GetUserProfile task on create, again after returning
 * from the edit screen, and again after a follow change on a private profile. The task parses the
 * JSON on a background thread and copies the result into the activity's profile fields on the UI
 * thread. Those fields, together with profileLoaded, drive everything afterwards: showProfile
 * fills the header, showActionButton picks the button's look from isOwnProfile and isFollowing,
 * and showTab rebuilds the grid fragment from the stored lists. The action button either opens the
 * edit screen, setting reloadOnResume so that onResume fetches again, or runs UserFollowUnFollow,
 * which updates the follow state and the follower count locally. The edit flag and the shown id
 * are written to the session so that other screens can come back here.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obverio.adapters.NotificationsAdapter;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.RoundedImageView;
import com.obverio.utils.SessionManager;
import com.zalnevan.FragmentMyPost;
import com.zalnevan.FragmentWishList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of a user (the own one or another one), loaded from the "userprofile" endpoint: picture,
 * names, bio, place, post/follower/following counts, and the user's posts and wish list in two
 * grids (FragmentMyPost / FragmentWishList). The own profile has an Edit button (opens
 * ActivityEditProfile); another user's profile has a Follow / Following / Requested button
 * ("userfollow"). A private profile that the viewer doesn't follow shows no posts.
 *
 * Extras (all optional): "searchUserId" (a user id, or "0" together with "getUser" = a mentioned
 * user name), "isEditProfile" ("true" for the own profile) and "userFollow". Without extras the own
 * profile is shown. The shown id and the edit flag are stored in the session, because
 * ActivityFeedDetails and ActivityFollowers re-open "the last profile" from there on Back.
 */
public class ActivityUserProfile extends FragmentActivity implements View.OnClickListener {

	/**
	 * Compared case-insensitively with the server's error text in both tasks; on a match the
	 * session is cleared instead of the text being shown as a toast.
	 */
	private static final String INVALID_TOKEN = "Access Token is invalid, please login again.";

	private View mCustomView;
	private TextView txtHeaderText;
	private RelativeLayout layoutImage;
	private ImageView imgHome;

	private RoundedImageView imgUserProfile;
	private TextView txtProfileName, txtProfileUserName, txtProfileBio, txtProfilePlace;
	private TextView txtPostsCount, txtFollowersCount, txtFollowingCount;
	private TextView txtPostsLabel, txtFollowersLabel, txtFollowingLabel;
	private LinearLayout layoutFollowers, layoutFollowing, layoutProfileTabs;
	private Button btnProfileAction;
	private TextView txtTabMyPosts, txtTabWishList;
	private ImageView imgProgress;

	private SessionManager sessionManager;
	private SharedPreferences sharedPreferences;
	private ConnectionDetector cd;
	private AQuery aq;

	/**
	 * Inputs resolved by readExtras; a searchUserId of "0" means getUser holds a name for the
	 * server to look up instead of an id.
	 */
	private String searchUserId = "";
	private String getUser = "";
	private String isEditProfile = "";
	private String userFollow = "";

	// Values of the loaded profile
	private String profileUserId = "";
	/**
	 * Written only in GetUserProfile.onPostExecute, except isFollowing and profileFollowers, which
	 * UserFollowUnFollow also changes; the defaults stay until the first successful load, and the
	 * click handlers check profileLoaded before using them.
	 */
	private String profileUserName = "";
	private String profileFirstName = "";
	private String profileBio = "";
	private String profilePlace = "";
	private String profileType = "public";
	private String profileImage = "";
	private String profileFollowers = "0";
	private String profileFollowing = "0";
	private String profileFeeds = "0";
	/**
	 * "0" means not following, "1" following and "2" a pending request; the button text, the
	 * hidden check and the follower counting all compare against exactly these strings.
	 */
	private String isFollowing = "0";
	private boolean profileLoaded = false;

	/**
	 * Lists from the last successful load; showTab passes each fragment a new list holding the
	 * same items, so the fragment does not hold these list objects themselves.
	 */
	private ArrayList<FeedGetterSetter> feedArrayList = new ArrayList<FeedGetterSetter>();
	private ArrayList<FeedGetterSetter> wishArrayList = new ArrayList<FeedGetterSetter>();

	// 0 = posts, 1 = wish list
	private int selectedTab = 0;
	/**
	 * Set when the edit screen is opened and cleared by the next onResume, so only that one return
	 * triggers a reload.
	 */
	private boolean reloadOnResume = false;
	/**
	 * True from a follow task's onPreExecute until its onPostExecute, so further taps on the
	 * button start no second request.
	 */
	private boolean followRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_profile);

		// The custom bar replaces the home icon and the title; uiInitialize later looks up the
		// header views inside mCustomView, so it has to be inflated first.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(
				R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		sessionManager = new SessionManager(this);
		// These "Feeds" preferences are cleared completely when the server reports an invalid
		// token.
		sharedPreferences = getSharedPreferences("Feeds", MODE_PRIVATE);
		cd = new ConnectionDetector(this);
		aq = new AQuery(this);

		// A grid cell of this screen opens ActivityFeedDetails, whose Back re-opens this profile
		// only while the notifications flag is off.
		NotificationsAdapter.notiAdapterType = 0;

		// Must run before the session writes below, because they store the values it resolves.
		readExtras();

		// The edit flag is stored in every case, but the id only when it is a real id; a profile
		// opened by name has no id yet, and GetUserProfile stores the resolved one after loading.
		sessionManager.createEditProfile(isEditProfile);
		if (!searchUserId.equals("0")) {
			sessionManager.createSearchUserId(searchUserId);
		}

		uiInitialize();

		// Offline, the dialog cannot be dismissed by tapping outside it and its only button closes
		// the activity, so no request is started.
		if (!cd.isConnectingToInternet()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Connection Problem");
			alertDialogBuilder
					.setMessage("This application requires internet connection..")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							ActivityUserProfile.this.finish();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			new GetUserProfile().execute();
		}
	}

	private void readExtras() {
		// getUserId may return null; the empty string keeps the equals calls below from throwing,
		// and no real id equals it.
		String ownId = sessionManager.getUserId() == null ? "" : sessionManager.getUserId();
		Bundle extras = getIntent().getExtras();
		String extraId = null, extraUser = null, extraEdit = null, extraFollow = null;
		if (extras != null) {
			extraId = extras.getString("searchUserId");
			extraUser = extras.getString("getUser");
			extraEdit = extras.getString("isEditProfile");
			extraFollow = extras.getString("userFollow");
		}
		// No id at all (e.g. a comment span that passes no extras) shows the own profile.
		searchUserId = (extraId == null || extraId.trim().equals("")) ? ownId : extraId.trim();

		if (searchUserId.equals("0")) {
			// A mention: "@name " with the "@" already removed by the caller, sometimes with a
			// trailing space.
			getUser = extraUser == null ? "" : extraUser.trim();
			if (getUser.startsWith("@")) {
				getUser = getUser.substring(1);
			}
		}
		// An explicit flag is used as it is, even when it disagrees with the id comparison; only
		// without the extra does equality with the own id decide.
		if (extraEdit != null) {
			isEditProfile = extraEdit;
		} else {
			isEditProfile = searchUserId.equals(ownId) ? "true" : "false";
		}
		userFollow = extraFollow == null ? "" : extraFollow;
		Log.e("searchUserId::::", "searchUserId::::" + searchUserId + " getUser::::" + getUser
				+ " userFollow::::" + userFollow);
	}

	/**
	 * Binds views, fonts and listeners. The button and the tabs start hidden and are shown only by
	 * showProfile once data has arrived.
	 */
	private void uiInitialize() {
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		txtHeaderText.setText("Profile");

		layoutImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back area of the bar behaves exactly like the hardware Back key, including
				// its transition.
				onBackPressed();
			}
		});
		// The inflated bar layout may have no home icon, so the listener is attached only when the
		// view exists.
		if (imgHome != null) {
			imgHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns to the feed screen; CLEAR_TOP removes the activities above an
					// existing instance, and this activity finishes as well.
					startActivity(new Intent(ActivityUserProfile.this, ActivityFeed.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					finish();
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				}
			});
		}

		imgUserProfile = (RoundedImageView) findViewById(R.id.imgUserProfile);
		txtProfileName = (TextView) findViewById(R.id.txtProfileName);
		txtProfileUserName = (TextView) findViewById(R.id.txtProfileUserName);
		txtProfileBio = (TextView) findViewById(R.id.txtProfileBio);
		txtProfilePlace = (TextView) findViewById(R.id.txtProfilePlace);
		txtPostsCount = (TextView) findViewById(R.id.txtPostsCount);
		txtFollowersCount = (TextView) findViewById(R.id.txtFollowersCount);
		txtFollowingCount = (TextView) findViewById(R.id.txtFollowingCount);
		txtPostsLabel = (TextView) findViewById(R.id.txtPostsLabel);
		txtFollowersLabel = (TextView) findViewById(R.id.txtFollowersLabel);
		txtFollowingLabel = (TextView) findViewById(R.id.txtFollowingLabel);
		layoutFollowers = (LinearLayout) findViewById(R.id.layoutFollowers);
		layoutFollowing = (LinearLayout) findViewById(R.id.layoutFollowing);
		layoutProfileTabs = (LinearLayout) findViewById(R.id.layoutProfileTabs);
		btnProfileAction = (Button) findViewById(R.id.btnProfileAction);
		txtTabMyPosts = (TextView) findViewById(R.id.txtTabMyPosts);
		txtTabWishList = (TextView) findViewById(R.id.txtTabWishList);
		imgProgress = (ImageView) findViewById(R.id.imgProgress);

		// A missing font asset only logs the error, and the views keep their default typeface.
		try {
			Typeface latoBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
			Typeface latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
			Typeface latoLight = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
			txtHeaderText.setTypeface(latoBold);
			txtProfileName.setTypeface(latoBold);
			txtProfileUserName.setTypeface(latoRegular);
			txtProfileBio.setTypeface(latoLight);
			txtProfilePlace.setTypeface(latoLight);
			txtPostsCount.setTypeface(latoBold);
			txtFollowersCount.setTypeface(latoBold);
			txtFollowingCount.setTypeface(latoBold);
			txtPostsLabel.setTypeface(latoRegular);
			txtFollowersLabel.setTypeface(latoRegular);
			txtFollowingLabel.setTypeface(latoRegular);
			btnProfileAction.setTypeface(latoBold);
			txtTabMyPosts.setTypeface(latoBold);
			txtTabWishList.setTypeface(latoBold);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// INVISIBLE keeps the space of these views reserved in the layout while no profile has
		// been loaded.
		btnProfileAction.setVisibility(View.INVISIBLE);
		layoutProfileTabs.setVisibility(View.INVISIBLE);

		layoutFollowers.setOnClickListener(this);
		layoutFollowing.setOnClickListener(this);
		btnProfileAction.setOnClickListener(this);
		txtTabMyPosts.setOnClickListener(this);
		txtTabWishList.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from ActivityEditProfile: show the saved values.
		if (reloadOnResume) {
			reloadOnResume = false;
			// Offline, the reload is skipped and the flag has already been cleared, so the old
			// values stay on screen.
			if (cd.isConnectingToInternet()) {
				new GetUserProfile().execute();
			}
		}
	}

	/**
	 * Before loading, the requested id is compared; afterwards the id returned by the server is
	 * used, which matters for a profile opened by name. For example, with an own id of "42" and a
	 * name that resolves to "42", the result is false before the load and true after it.
	 */
	private boolean isOwnProfile() {
		String ownId = sessionManager.getUserId();
		if (ownId == null) {
			return false;
		}
		if (profileLoaded) {
			return ownId.equals(profileUserId);
		}
		return ownId.equals(searchUserId);
	}

	/** A private profile of someone else that the viewer doesn't (yet) follow. */
	private boolean isHiddenProfile() {
		// A pending request ("2") still counts as not following, so a requested private profile
		// stays hidden.
		return !isOwnProfile() && profileType.equalsIgnoreCase("private")
				&& !isFollowing.equals("1");
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view identity; any click before the first successful load is
		// ignored.
		if (v == layoutFollowers || v == layoutFollowing) {
			if (!profileLoaded) {
				return;
			}
			// ActivityFollowers re-opens this profile on Back, so this one is closed.
			Intent intent = new Intent(this, ActivityFollowers.class);
			// This extra tells the followers screen which of the two lists of profileUserId to
			// show.
			intent.putExtra("value", v == layoutFollowers ? "followers" : "following");
			intent.putExtra("userId", profileUserId);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		} else if (v == btnProfileAction) {
			if (!profileLoaded) {
				return;
			}
			if (isOwnProfile()) {
				// The flag is set before the edit screen starts, so the onResume that follows the
				// return fetches the edited values.
				reloadOnResume = true;
				Intent intent = new Intent(this, ActivityEditProfile.class);
				intent.putExtra("loginType", "afterLogin");
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			} else if (!followRunning) {
				if (!cd.isConnectingToInternet()) {
					Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
					return;
				}
				// Not following -> follow (or ask, for a private profile); following or
				// requested -> unfollow / withdraw the request.
				String action = isFollowing.equals("0") ? "1" : "0";
				new UserFollowUnFollow(action).execute();
			}
		} else if (v == txtTabMyPosts) {
			// Tapping the tab that is already selected does nothing, so no fragment is rebuilt.
			if (profileLoaded && selectedTab != 0) {
				selectedTab = 0;
				showTab();
			}
		} else if (v == txtTabWishList) {
			if (profileLoaded && selectedTab != 1) {
				selectedTab = 1;
				showTab();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Only finishes with the right-hand transition; which screen is shown next depends on the
		// back stack below.
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	private void showProfile() {
		// The name falls back to the user name when the first name is empty. For example, with
		// first name "" and user name "cook", both lines show "cook", the second as "@cook".
		txtProfileName.setText(profileFirstName.equals("") ? profileUserName : profileFirstName);
		txtProfileUserName.setText(profileUserName.equals("") ? "" : "@" + profileUserName);
		txtProfileBio.setText(profileBio);
		txtProfileBio.setVisibility(profileBio.equals("") ? View.GONE : View.VISIBLE);
		txtProfilePlace.setText(profilePlace);
		txtProfilePlace.setVisibility(profilePlace.equals("") ? View.GONE : View.VISIBLE);
		txtPostsCount.setText(profileFeeds);
		txtFollowersCount.setText(profileFollowers);
		txtFollowingCount.setText(profileFollowing);

		if (!profileImage.equals("")) {
			try {
				// AQuery's two true flags enable its memory cache and its file cache for this
				// picture; a failure only logs the error.
				aq.id(imgUserProfile).image(profileImage, true, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		txtTabMyPosts.setText(isOwnProfile() ? "My posts" : "Posts");
		layoutProfileTabs.setVisibility(View.VISIBLE);
		// These calls come last because they read isOwnProfile and isFollowing, which the caller
		// has just set.
		showActionButton();
		showTab();
	}

	private void showActionButton() {
		// The button is re-enabled here as well, because UserFollowUnFollow disables it while a
		// request runs and calls this method after a success.
		btnProfileAction.setVisibility(View.VISIBLE);
		btnProfileAction.setEnabled(true);
		if (isOwnProfile()) {
			btnProfileAction.setText("Edit profile");
			btnProfileAction.setBackgroundColor(Color.parseColor("#d73d3e"));
			btnProfileAction.setTextColor(Color.WHITE);
		} else if (isFollowing.equals("1")) {
			btnProfileAction.setText("Following");
			btnProfileAction.setBackgroundColor(Color.parseColor("#eeeeee"));
			btnProfileAction.setTextColor(Color.parseColor("#d73d3e"));
		} else if (isFollowing.equals("2")) {
			btnProfileAction.setText("Requested");
			btnProfileAction.setBackgroundColor(Color.parseColor("#eeeeee"));
			btnProfileAction.setTextColor(Color.parseColor("#777777"));
		} else {
			btnProfileAction.setText("Follow");
			btnProfileAction.setBackgroundColor(Color.parseColor("#d73d3e"));
			btnProfileAction.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Puts the grid of the selected tab in the container. The fragments read the list from their
	 * arguments ("searchArrayList" for "myPosts", "wishArrayList" for "wishFeeds") and forward the
	 * whole bundle to ActivityFeedDetails when a cell is tapped.
	 */
	private void showTab() {
		boolean posts = selectedTab == 0;
		txtTabMyPosts.setBackgroundColor(posts ? Color.parseColor("#d73d3e") : Color.parseColor("#eeeeee"));
		txtTabMyPosts.setTextColor(posts ? Color.WHITE : Color.parseColor("#d73d3e"));
		txtTabWishList.setBackgroundColor(posts ? Color.parseColor("#eeeeee") : Color.parseColor("#d73d3e"));
		txtTabWishList.setTextColor(posts ? Color.parseColor("#d73d3e") : Color.WHITE);

		// The tab colours are updated even when the activity is finishing, but then no fragment
		// transaction is made.
		if (isFinishing()) {
			return;
		}

		// A hidden profile gets an empty list, so the grid shows nothing even if the server sent
		// items.
		boolean hidden = isHiddenProfile();
		Bundle bundle = new Bundle();
		bundle.putString("value", posts ? "myPosts" : "wishFeeds");
		bundle.putString("searchUserId", profileUserId);
		bundle.putString("userType", profileType);
		bundle.putString("strFlag", isFollowing);
		// Only the key of the selected tab is put in the bundle.
		if (posts) {
			bundle.putSerializable("searchArrayList",
					hidden ? new ArrayList<FeedGetterSetter>() : new ArrayList<FeedGetterSetter>(feedArrayList));
		} else {
			bundle.putSerializable("wishArrayList",
					hidden ? new ArrayList<FeedGetterSetter>() : new ArrayList<FeedGetterSetter>(wishArrayList));
		}

		// A new fragment is created on every call; replace drops the previous one from the
		// container.
		Fragment fragment = posts ? new FragmentMyPost() : new FragmentWishList();
		fragment.setArguments(bundle);
		try {
			// commitAllowingStateLoss lets the commit run even after the state has been saved, for
			// example when a task finishes in the background; executePendingTransactions creates
			// the fragment's view right away, so that showPrivateState can find its children.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.profileFragmentContainer, fragment)
					.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}
		showPrivateState(fragment, hidden);
	}

	/**
	 * The grid fragments only switch between the grid and layoutNoFeed; the private-profile notice
	 * (layoutPrivateUser in their layout) is shown or hidden here.
	 */
	private void showPrivateState(Fragment fragment, boolean hidden) {
		View view = fragment.getView();
		// getView is null if the fragment's view has not been created yet; then nothing is
		// changed.
		if (view == null) {
			return;
		}
		View layoutPrivateUser = view.findViewById(R.id.layoutPrivateUser);
		View layoutNoFeed = view.findViewById(R.id.layoutNoFeed);
		// Each of these lookups may return null, and each is checked before use.
		View grid = view.findViewById(R.id.wishImages);
		if (hidden) {
			if (grid != null) {
				grid.setVisibility(View.GONE);
			}
			if (layoutNoFeed != null) {
				layoutNoFeed.setVisibility(View.GONE);
			}
			if (layoutPrivateUser != null) {
				layoutPrivateUser.setVisibility(View.VISIBLE);
			}
		} else if (layoutPrivateUser != null) {
			// When the profile is not hidden, only the notice is hidden; the grid and layoutNoFeed
			// keep whatever visibility the fragment gave them.
			layoutPrivateUser.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the frame animation set as the view's background; GetUserProfile hides it again,
	 * while the follow task does not show it.
	 */
	private void startProgress() {
		try {
			imgProgress.setVisibility(View.VISIBLE);
			imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress.getBackground();
			frameAnimation.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void logoutInvalidToken() {
		Toast.makeText(ActivityUserProfile.this, "Please login again", Toast.LENGTH_SHORT).show();
		// The preferences are cleared before logoutUser runs; the activity itself is not finished
		// here.
		sharedPreferences.edit().clear().commit();
		sessionManager.logoutUser();
	}

	/** One FeedItem of "feed" / "wishlist", read with the keys ActivityFeedDetails.Showfeed uses. */
	private FeedGetterSetter parseFeedItem(JSONObject item) throws JSONException {
		FeedGetterSetter feedGetterSetter = new FeedGetterSetter();
		ArrayList<HashMap<String, String>> feed__arrlist = new ArrayList<HashMap<String, String>>();

		feedGetterSetter.setFeed_id(item.getString("feed_id"));
		feedGetterSetter.setIsAdmin(item.optString("obverio_admin", "0"));
		feedGetterSetter.setUser_id(item.getString("user_id"));
		feedGetterSetter.setDish_id(item.optString("dish_id"));
		feedGetterSetter.setRestaurant_id(item.optString("restaurant_id"));
		feedGetterSetter.setUser_name(item.optString("username"));
		// For example, an image_url of "base" and a feed_image of "a.jpg" give "base/720/a.jpg".
		feedGetterSetter.setFeed_image(item.getString("image_url") + "/720/" + item.getString("feed_image"));
		feedGetterSetter.setFeed_thumb_image(item.optString("feed_thumb_image"));
		feedGetterSetter.setFeed_date_posted(item.optString("feed_date_posted"));
		feedGetterSetter.setRating(item.optString("feed_rating", "0"));
		// avg_ratings is preferred; avg_rating is used only when it is absent, and "0" when both
		// are missing.
		feedGetterSetter.setFeed_avg_rating(item.optString("avg_ratings", item.optString("avg_rating", "0")));
		feedGetterSetter.setFeed_review(item.optString("feed_review"));
		feedGetterSetter.setTags(item.optString("tags"));
		feedGetterSetter.setFeed_like_count(item.optString("feed_like_count", "0"));
		feedGetterSetter.setUpdated_at(item.optString("updated_at"));
		feedGetterSetter.setCreated_at(item.optString("created_at"));
		feedGetterSetter.setCuisine_id(item.optString("cuisine_id"));
		feedGetterSetter.setFeed_lat(item.optString("feed_lat", "0"));
		feedGetterSetter.setFeed_long(item.optString("feed_long", "0"));
		feedGetterSetter.setIsRestLatLong(item.optString("is_rest_lat_long", "0"));
		feedGetterSetter.setRestaurant_name(item.optString("restaurant_name"));
		feedGetterSetter.setRestaurant_lat(item.optString("restaurant_lat", "0"));
		feedGetterSetter.setRestaurant_long(item.optString("restaurant_long", "0"));
		feedGetterSetter.setRestaurant_city_name(item.optString("restaurant_city_name"));
		feedGetterSetter.setRestaurant_city_lat(item.optString("restaurant_city_lat"));
		feedGetterSetter.setRestaurant_city_long(item.optString("restaurant_city_long"));
		feedGetterSetter.setId(item.optString("id"));
		feedGetterSetter.setDish_name(item.optString("dish_name"));
		feedGetterSetter.setProfile_id(item.optString("profile_id"));
		feedGetterSetter.setUser_image(item.optString("user_image"));
		feedGetterSetter.setUser_thumb_image(item.optString("user_thumb_image"));
		feedGetterSetter.setFirst_name(item.optString("first_name"));
		feedGetterSetter.setPhone(item.optString("phone"));
		feedGetterSetter.setUser_bio(item.optString("user_bio"));
		feedGetterSetter.setLatitude(item.optString("latitude"));
		feedGetterSetter.setLongitude(item.optString("longitude"));
		feedGetterSetter.setLocation_text(item.optString("location_text"));
		feedGetterSetter.setProfile_type(item.optString("profile_type"));

		// optJSONArray returns null for a missing key or a non-array value; both cases count as no
		// comments. Without feed_comment_count the count is the array length, for example "3" for
		// three comments.
		JSONArray comments = item.optJSONArray("feed_comments");
		if (comments == null) {
			comments = new JSONArray();
		}
		feedGetterSetter.setFeedComments(comments.toString());
		feedGetterSetter.setFeed_comment_count(item.optString("feed_comment_count",
				String.valueOf(comments.length())));
		for (int k = 0; k < comments.length(); k++) {
			// Entries that are not objects are skipped, so feed_list can be shorter than the
			// comment count.
			JSONObject comment = comments.optJSONObject(k);
			if (comment == null) {
				continue;
			}
			HashMap<String, String> hMap = new HashMap<String, String>();
			hMap.put("USERNAME", comment.optString("username"));
			hMap.put("COMMENT", comment.optString("comment"));
			feed__arrlist.add(hMap);
		}
		feedGetterSetter.setFeed_list(feed__arrlist);
		feedGetterSetter.setFeed_time(item.optString("feed_posted_time"));
		feedGetterSetter.setFeed_like(item.optString("feed_is_liked", "0"));
		feedGetterSetter.setFeed_in_wishlist(item.optString("feed_in_wishlist", "0"));
		return feedGetterSetter;
	}

	/**
	 * A null array, meaning the key was absent, gives an empty list; the order of the items is
	 * kept.
	 */
	private ArrayList<FeedGetterSetter> parseFeedArray(JSONArray array) {
		ArrayList<FeedGetterSetter> list = new ArrayList<FeedGetterSetter>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			try {
				list.add(parseFeedItem(array.getJSONObject(i)));
			} catch (JSONException e) {
				// An incomplete item is skipped; the others are still shown.
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Loads the profile: by id, or by user name when the id is "0" (a mention).
	 */
	class GetUserProfile extends AsyncTask<String, Void, String> {

		/**
		 * Each instance runs once. doInBackground writes these fields and onPostExecute reads
		 * them, and only then are they copied into the activity.
		 */
		private String status = "";
		private String errorMsg = "";
		private JSONObject user;
		private ArrayList<FeedGetterSetter> feeds = new ArrayList<FeedGetterSetter>();
		private ArrayList<FeedGetterSetter> wishes = new ArrayList<FeedGetterSetter>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgress();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				// After a first load the resolved id is used, also for a profile opened by name.
				String userId = profileLoaded && !profileUserId.equals("") ? profileUserId : searchUserId;
				params.add(new BasicNameValuePair("user_id", userId));
				// The name is sent only for a lookup by name. For example, a searchUserId of "0"
				// with getUser "cook" sends user_id "0" and username "cook"; a reload after that
				// sends the resolved id and an empty name.
				params.add(new BasicNameValuePair("username", userId.equals("0") ? getUser : ""));

				String response = JSONParser.makeHttpRequest(Global.SERVER_URL + "userprofile",
						"POST", params);
				Log.e("userprofile::::", "userprofile::::" + response);

				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				if (status.equalsIgnoreCase("true")) {
					// The last entry of the "user" array is used. An empty array throws inside
					// this try, leaving status "true" with user null, and onPostExecute then shows
					// the generic error.
					JSONArray users = jsonObject.getJSONArray("user");
					user = users.getJSONObject(users.length() - 1);
					feeds = parseFeedArray(jsonObject.optJSONArray("feed"));
					wishes = parseFeedArray(jsonObject.optJSONArray("wishlist"));
				} else if (status.equalsIgnoreCase("false")) {
					errorMsg = jsonObject.optString("error", jsonObject.optString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The spinner is hidden before the finishing check, so it never stays visible.
			imgProgress.setVisibility(View.GONE);
			if (isFinishing()) {
				return;
			}

			if (status.equalsIgnoreCase("true") && user != null) {
				// If the server omits user_id, the requested id is used instead.
				profileUserId = user.optString("user_id", searchUserId);
				profileUserName = user.optString("username");
				profileFirstName = user.optString("first_name");
				profileBio = user.optString("user_bio");
				profilePlace = user.optString("location_text");
				profileType = user.optString("profile_type", "public");
				profileImage = user.optString("user_image");
				profileFollowers = user.optString("followers", "0");
				profileFollowing = user.optString("following", "0");
				profileFeeds = user.optString("feeds", "0");
				isFollowing = user.optString("is_following", "0");
				// The lists are replaced as a whole, so items from an earlier load do not remain.
				feedArrayList = feeds;
				wishArrayList = wishes;
				profileLoaded = true;

				// Remembered for ActivityFeedDetails / ActivityFollowers, which come back here by
				// id (also for a profile that was opened by a mentioned name).
				sessionManager.createSearchUserId(profileUserId);
				showProfile();

			} else if (status.equalsIgnoreCase("false")) {
				if (errorMsg.equalsIgnoreCase(INVALID_TOKEN)) {
					logoutInvalidToken();
				} else {
					Toast.makeText(ActivityUserProfile.this, errorMsg, Toast.LENGTH_SHORT).show();
					// The error text goes into the name field only when nothing had loaded yet;
					// after a failed reload the earlier profile stays on screen.
					if (!profileLoaded) {
						txtProfileName.setText(errorMsg);
					}
				}
			} else {
				Toast.makeText(ActivityUserProfile.this, "Error while fetching profile",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Follow ("1") or unfollow / withdraw a request ("0"). Following a private profile only sends a
	 * request, which the button shows as "Requested".
	 */
	class UserFollowUnFollow extends AsyncTask<String, Void, String> {

		/**
		 * The requested direction is fixed when the task is created by onClick from the current
		 * isFollowing.
		 */
		private final String action;
		private String status = "";
		private String errorMsg = "";
		private String msg = "";
		private String serverFollowState = "";

		UserFollowUnFollow(String action) {
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The flag and the disabled button both block repeated taps until onPostExecute.
			followRunning = true;
			btnProfileAction.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> ParamsFollow = new ArrayList<NameValuePair>();
				ParamsFollow.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
				ParamsFollow.add(new BasicNameValuePair("user_id", profileUserId));
				ParamsFollow.add(new BasicNameValuePair("action", action));

				String followUnfollowResponse = JSONParser.makeHttpRequest(
						Global.SERVER_URL + "userfollow", "POST", ParamsFollow);
				JSONObject jsonObject = new JSONObject(followUnfollowResponse);
				status = jsonObject.getString("status");
				msg = jsonObject.optString("msg");
				// is_following is optional in the reply; when it is empty, onPostExecute derives
				// the new state itself.
				serverFollowState = jsonObject.optString("is_following");
				if (status.equalsIgnoreCase("false")) {
					errorMsg = jsonObject.optString("error", msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The flag is cleared before the finishing check, so it is never left set.
			followRunning = false;
			if (isFinishing()) {
				return;
			}
			btnProfileAction.setEnabled(true);

			if (status.equalsIgnoreCase("true")) {
				String oldState = isFollowing;
				String newState;
				// A "1" or "2" from the server is taken as it is; otherwise a private profile is
				// assumed to become "2" and a public one "1". Unfollowing always gives "0".
				if (action.equals("1")) {
					if (serverFollowState.equals("1") || serverFollowState.equals("2")) {
						newState = serverFollowState;
					} else {
						newState = profileType.equalsIgnoreCase("private") ? "2" : "1";
					}
				} else {
					newState = "0";
				}
				isFollowing = newState;

				// A count that cannot be parsed starts from 0.
				int followers = 0;
				try {
					followers = Integer.parseInt(profileFollowers);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Only moves into or out of "1" change the count. For example, 10 followers with
				// "1" to "0" gives 9, "0" to "1" gives 11, and "2" to "0" stays 10; the count
				// never drops below 0.
				if (oldState.equals("1") && !newState.equals("1")) {
					followers = Math.max(0, followers - 1);
				} else if (!oldState.equals("1") && newState.equals("1")) {
					followers++;
				}
				profileFollowers = String.valueOf(followers);
				txtFollowersCount.setText(profileFollowers);
				showActionButton();

				// A toast is shown only for a pending request that came with a message from the
				// server.
				if (newState.equals("2") && !msg.equals("")) {
					Toast.makeText(ActivityUserProfile.this, msg, Toast.LENGTH_SHORT).show();
				}

				// For a private profile the posts appear or disappear with the follow, so the
				// profile is loaded again.
				if (profileType.equalsIgnoreCase("private")
						&& (oldState.equals("1") || newState.equals("1"))) {
					new GetUserProfile().execute();
				}

			} else if (status.equalsIgnoreCase("false")) {
				// On an error the follow state and the count are not changed, so the button keeps
				// its previous look.
				if (errorMsg.equalsIgnoreCase(INVALID_TOKEN)) {
					logoutInvalidToken();
				} else {
					Toast.makeText(ActivityUserProfile.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ActivityUserProfile.this, "Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
