/*
 * Shows search results for users or dishes in one pull-to-refresh list and reacts to search
 * broadcasts from the hosting screen. A broadcast carries the search text and the tab. The
 * receiver then clears the list, shows the cached results of that tab, or starts FetchUsers or
 * FetchDishes. Each task POSTs to the server in the background, parses the JSON reply into
 * FeedGetterSetter lists, and swaps the list's adapter on the UI thread. The receiver and the
 * tasks share type, searchValPrevious, the two result lists and the static last-queried texts. The
 * receiver is registered in onCreateView, so broadcasts only reach a fragment whose view exists.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.ActivitySearchDishFeed;
import com.obverio.ActivityUserProfile;
import com.obverio.R;
import com.obverio.SearchScreen;
import com.obverio.adapters.EmptyAdapter;
import com.obverio.adapters.FeedAdapter;
import com.obverio.adapters.UserAdapter;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFrag1 extends Fragment {


	/** The searchArrayList. */
	private ArrayList<FeedGetterSetter> searchArrayList;

	/**
	 * Written only by SearchDishFeed; its onPostExecute reads the length to detect an empty feed.
	 */
	private JSONArray jsonArray;

	/**
	 * Holds the item being parsed in SearchDishFeed's loop, and each iteration replaces it with a
	 * new object.
	 */
	private FeedGetterSetter feedGetterSetter;

	/**
	 * Comment list of the feed item being parsed: a fresh list per item, holding maps with the
	 * keys USERNAME and COMMENT.
	 */
	ArrayList<HashMap<String, String>> feed__arrlist;

	/**
	 * The hosting activity, set in onCreateView. Adapters, toasts and the receiver registration
	 * use it, and it is cast to Activity to read the screen width.
	 */
	private Context ctx;

	// Top layout
	private PullToRefreshListView listView_users;

	// Session Manager
	private SessionManager sessionManager;

	/**
	 * The private "Feeds" preferences, cleared as a whole when the server reports an invalid
	 * access token.
	 */
	private SharedPreferences sharedPreferences;

	// Array list which have result from json
	public ArrayList<FeedGetterSetter> feedArrayList = new ArrayList<>();
	/**
	 * Only broadcasts whose action matches this filter reach searchTextReceiver.
	 */
	IntentFilter filter = new IntentFilter("com.obverio.search");

	/**
	 * Dish results; FetchDishes replaces this list at the start of each run and fills it in the
	 * background. The receiver and onPostExecute copy it before handing it to an adapter.
	 */
	private ArrayList<FeedGetterSetter> feedArrayList_dishes = new ArrayList<>();

	/**
	 * Gets the comment list of every feed item parsed by SearchDishFeed appended to it.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> arrayList_feed = new ArrayList<>();

	/**
	 * Last search text received by broadcast; pull-to-refresh re-sends it, and a fetch only shows
	 * results while it is non-empty.
	 */
	protected String searchValPrevious = "";

	// ImageLoader class instance
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Spinner for FetchUsers and SearchDishFeed; imgProgress1 below is the one FetchDishes uses.
	 */
	private ImageView imgProgress;
	private ImageView imgProgress1;
	private RelativeLayout rLayoutImgProgress;
	private DisplayImageOptions defaultOptions;
	private ImageLoaderConfiguration config;
	/**
	 * Inflated without a parent; SearchDishFeed only hides it when no feed is shown.
	 */
	private RelativeLayout layoutFooter;

	/**
	 * Either "Users" or "Dishes", taken from the broadcast extra "searchvalue". It picks the task
	 * run on refresh, what an item click opens, and whether a finished fetch may replace the
	 * adapter. With the default "Users", a refresh before any broadcast runs FetchUsers.
	 */
	String type = "Users";
	/**
	 * Dish name of the last clicked dish row; SearchDishFeed sends it as the dish_name parameter.
	 */
	String searchFeedName = "";
	/**
	 * Raw reply stored by SearchDishFeed; FetchUsers declares its own local of the same name.
	 */
	String response = "";
	/**
	 * feedPrefixImageUrl and feedSuffix are overwritten for every dish or feed item parsed, and
	 * only hold values while one item is being built.
	 */
	private String feedPrefixImageUrl = "";
	private String userPrefixImageUrl = "";
	private String userSuffix = "";
	private String feedSuffix = "";
	/**
	 * Display width in pixels, read once in onCreateView; it stays 0 until then, which falls into
	 * the smallest image branch.
	 */
	private int screenWidth = 0;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Inflates the list layout and captures the context, preferences and screen width the tasks
	 * rely on. It then wires the search box, refresh, click and item-click listeners and registers
	 * the broadcast receiver.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_layout_listview, container, false);

		// Must be set before the receiver and tasks run, since every adapter, toast and
		// registration below uses ctx.
		ctx = getActivity();

		// Session Manager
		sessionManager = new SessionManager(ctx);

		sharedPreferences = ctx.getSharedPreferences("Feeds", Context.MODE_PRIVATE);

		// Read once here, so the image branch chosen by later parses keeps this value after a
		// configuration change.
		screenWidth = ((Activity) ctx).getWindowManager().getDefaultDisplay().getWidth();

		/*** Top Layout Components Binding ***/
		listView_users = (PullToRefreshListView) view.findViewById(R.id.listView_users);
		listView_users.setClickable(true);
		listView_users.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("listClicked::::", "listClicked::::");
			}
		});

		layoutFooter = (RelativeLayout) inflater.inflate(R.layout.layout_list_footer, null);

		try {
			// etSearch is a static field of the search screen. Any exception here, such as a null
			// field, is printed and the rest of the view setup still runs.
			SearchScreen.etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The keyboard is hidden whenever the search box loses focus; gaining focus
					// does nothing.
					if (!hasFocus) {
						hideKeyboard(v);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A pull re-runs the last search of the current tab with searchValPrevious. Scrolling is
		// disabled until the task's onPostExecute enables it again and ends the refresh.
		listView_users.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Exact-case comparison: any type other than "Users", not only "Dishes", refreshes
				// with FetchDishes.
				if (type.equals("Users")) {
					new FetchUsers().execute(searchValPrevious);
					listView_users.setScrollingWhileRefreshingEnabled(false);
				} else {
					new FetchDishes().execute(searchValPrevious);
					listView_users.setScrollingWhileRefreshingEnabled(false);
				}
			}
		});

		listView_users.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e("onclicked::::", "onclicked::::");

			}
		});

		// The clicked row's adapter item is cast to FeedGetterSetter. Users open the profile
		// screen with "searchUserId"; Dishes open the dish feed screen with "searchFeedName". Any
		// exception, such as an adapter item of another type, is dropped, and then no screen
		// opens.
		listView_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("onitemclicked::::", "onitemclicked::::");
				try {
					if (type.equalsIgnoreCase("Users")) {

						String userId = ( (FeedGetterSetter) parent.getAdapter().getItem(position) )
								.getUser_id();

						Intent intent = new Intent(ctx, ActivityUserProfile.class);
						intent.putExtra("searchUserId", userId);
						startActivity(intent);
					} else if (type.equalsIgnoreCase("Dishes")) {

						// Stored in the field as well, so SearchDishFeed would send this name.
						searchFeedName = ( (FeedGetterSetter) parent.getAdapter().getItem(position) )
								.getDish_name();

						Intent feedIntent = new Intent(ctx, ActivitySearchDishFeed.class);
						feedIntent.putExtra("searchFeedName", searchFeedName);
						startActivity(feedIntent);

					}
				} catch ( Exception ex ) {

				}

			}
		});

		imgProgress = (ImageView) view.findViewById(R.id.imgProgress);
		imgProgress1 = (ImageView) view.findViewById(R.id.imgProgress1);
		rLayoutImgProgress = (RelativeLayout) view.findViewById(R.id.rLayoutImgProgress);

		// The receiver is registered here on every view creation and unregistered in
		// onDestroyView, so each view has one registration on the activity context.
		ctx.registerReceiver(searchTextReceiver, filter);

		System.out.println("oncreateview searchfrag1");
		return view;

	}

	/**
	 * Handles two kinds of broadcast, and both read the tab from "searchvalue" and the text from
	 * "searchval". One marked "change_adapter" is a tab switch, which reuses cached results. Any
	 * other is a text change, which always fetches when the text is non-empty. Both extras must be
	 * present: a missing one is null and the equals calls below would throw.
	 */
	BroadcastReceiver searchTextReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Tab switch. The tab's cached list is shown at once, and a fetch runs only when that
			// list is empty or the text differs from the one last fetched for the tab. Example:
			// the Dishes tab searched "pasta", and previous_user is "pa". Switching to Users shows
			// the old users, runs FetchUsers("pasta") and sets previous_user to "pasta". Switching
			// back to Dishes with "pasta" and a non-empty dish list fetches nothing.
			if (intent.hasExtra("change_adapter")) {
				type = intent.getStringExtra("searchvalue");
				searchValPrevious = intent.getStringExtra("searchval");
				// Exact comparison; in this path every other value is handled as the dishes tab.
				if (type.equals("Users")) {

					listView_users.setVisibility(View.VISIBLE);
					// Empty text clears the tab's cache and shows an empty list without any
					// request.
					if (searchValPrevious.equals("")) {
						feedArrayList.clear();
						// The adapter gets a new ArrayList holding the same item references, so a
						// task that later replaces or clears the field does not change the rows
						// already shown.
						ArrayList<FeedGetterSetter> ArrayToSend = new ArrayList<FeedGetterSetter>(feedArrayList);
						UserAdapter userAdapter = new UserAdapter(ctx, ArrayToSend, "fetchUsers");
						listView_users.setAdapter(userAdapter);
					} else {
						ArrayList<FeedGetterSetter> ArrayToSend = new ArrayList<FeedGetterSetter>(feedArrayList);
						UserAdapter userAdapter = new UserAdapter(ctx, ArrayToSend, "fetchUsers");
						listView_users.setAdapter(userAdapter);
						// An empty cache forces a fetch even when the text equals previous_user,
						// for example after a failed or "false" reply left the list empty.
						if (feedArrayList.size() == 0) {
							previous_user = searchValPrevious;
							new FetchUsers().execute(searchValPrevious);
						} else {
							if (!previous_user.equals(searchValPrevious)) {
								new FetchUsers().execute(searchValPrevious);
								previous_user = searchValPrevious;
							}
						}
					}
				} else {

					if (searchValPrevious.equals("")) {
						feedArrayList_dishes.clear();
						ArrayList<FeedGetterSetter> ArrayToSend = new ArrayList<FeedGetterSetter>(feedArrayList_dishes);
						UserAdapter userAdapter = new UserAdapter(ctx, ArrayToSend, "fetchDishes");
						listView_users.setAdapter(userAdapter);
					} else {
						ArrayList<FeedGetterSetter> ArrayToSend = new ArrayList<FeedGetterSetter>(feedArrayList_dishes);
						UserAdapter userAdapter = new UserAdapter(ctx, ArrayToSend, "fetchDishes");
						listView_users.setAdapter(userAdapter);
						if (feedArrayList_dishes.size() == 0) {
							previous_dish = searchValPrevious;
							new FetchDishes().execute(searchValPrevious);
						} else {
							if (!previous_dish.equals(searchValPrevious)) {
								new FetchDishes().execute(searchValPrevious);
								previous_dish = searchValPrevious;
							}
						}
					}

				}
			} else {
				// Text change: every non-empty text starts a fetch for the current tab with no
				// comparison to the previous text. It records the text in previous_user or
				// previous_dish, so a later tab switch with the same text and a filled list does
				// not fetch again.
				searchValPrevious = intent.getStringExtra("searchval");
				alreadySentValue = searchValPrevious;
				type = intent.getStringExtra("searchvalue");
				// Case-insensitive here. A type that is neither "Users" nor "Dishes" updates the
				// fields but changes nothing on screen.
				if (type.equalsIgnoreCase("Users")) {
					if (!searchValPrevious.equals("")) {
						previous_user = searchValPrevious;
						new FetchUsers().execute(searchValPrevious);

					} else {
						feedArrayList.clear();
						ArrayList<FeedGetterSetter> ArrayToSend = new ArrayList<FeedGetterSetter>(feedArrayList);
						UserAdapter userAdapter = new UserAdapter(ctx, ArrayToSend, "fetchUsers");
						listView_users.setAdapter(userAdapter);
					}
				} else if (type.equalsIgnoreCase("Dishes")) {
					if (!searchValPrevious.equals("")) {
						previous_dish = searchValPrevious;
						new FetchDishes().execute(searchValPrevious);
					} else {
						feedArrayList_dishes.clear();
						ArrayList<FeedGetterSetter> ArrayToSend = new ArrayList<FeedGetterSetter>(feedArrayList_dishes);
						UserAdapter userAdapter = new UserAdapter(ctx, ArrayToSend, "fetchDishes");
						listView_users.setAdapter(userAdapter);
					}
				}
			}

		}
	};

	public String res = "";
	/**
	 * Shared status written by FetchDishes; FetchUsers uses a local and SearchDishFeed its own
	 * field instead.
	 */
	public String status = "";
	public String url = "";
	/**
	 * Static, so these outlive any one fragment instance. They only matter when the tab's instance
	 * list is non-empty, so a new instance still fetches on its first tab switch.
	 */
	static String previous_user = "";
	static String previous_dish = "";
	/** The error msg. */
	public String UserRes = "", errorMsg = "";

	/**
	 * Searches users by name. onPreExecute starts the spinner, doInBackground POSTs the access
	 * token and the trimmed name to the "searchuser" endpoint and fills feedArrayList, and
	 * onPostExecute picks the adapter from the returned status.
	 */
	class FetchUsers extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			imgProgress.setVisibility(View.VISIBLE);
			imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress.getBackground();
			frameAnimation.start();

		}

		@Override
		protected String doInBackground(String... params) {
			String getUser = params[0];
			// Only the request is trimmed: " ann" is sent as "ann", but previous_user keeps "
			// ann", so the receiver treats " ann" and "ann" as different texts.
			getUser = getUser.trim();
			// Replaced before the request, so a "false" or unparsable reply leaves an empty list
			// behind.
			feedArrayList = new ArrayList<>();
			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("name", getUser));
			Log.e("getUser::::", "getUser::::" + getUser);

			String response = JSONParser.makeHttpRequest(Global.SERVER_URL + "searchuser", "POST", paramsReg);
			Log.e("response::", "response::" + response);
			// A local status is used here, unlike FetchDishes which writes the shared field. If
			// the response is not valid JSON the status stays empty, neither branch of
			// onPostExecute runs, and only the spinner and the refresh indicator are hidden.
			String status = "";
			try {
				JSONObject jsonObject = new JSONObject(response);

				// A missing "status" key throws before the local is set, so it stays empty.
				status = jsonObject.getString("status");

				if (status.equalsIgnoreCase("true")) {

					JSONArray jsonArray = jsonObject.getJSONArray("user");

					// The JSON data is parsed in below loop
					for (int loopCount = 0; loopCount < jsonArray.length(); loopCount++) {

						FeedGetterSetter feedGetterSetter = new FeedGetterSetter();
						JSONObject e = jsonArray.getJSONObject(loopCount);

						// Every key is read with getString, so a missing one throws and ends the
						// loop. Example: if the third user lacks "user_bio", two users are kept,
						// status is already "true", and two rows are shown.
						feedGetterSetter.setUser_id(e.getString("user_id"));
						feedGetterSetter.setFirst_name(e.getString("first_name"));
						feedGetterSetter.setUser_name(e.getString("username"));
						feedGetterSetter.setUser_bio(e.getString("user_bio"));
						feedGetterSetter.setUser_image(e.getString("user_image"));
						feedArrayList.add(feedGetterSetter);

					}

				} else if (status.equalsIgnoreCase("false")) {

					errorMsg = jsonObject.getString("error");

				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			listView_users.setScrollingWhileRefreshingEnabled(true);
			// The pull-to-refresh indicator ends whatever the reply, or the tab shown by then.
			listView_users.onRefreshComplete();
			// Rows are shown only when the text is non-empty and the Users tab is still active;
			// otherwise the filled list waits for the next tab switch.
			if (status.equalsIgnoreCase("true")) {

				if (!searchValPrevious.equals("")) {
					if (type.equals("Users")) {

						ArrayList<FeedGetterSetter> ArrayToSend = new ArrayList<FeedGetterSetter>(feedArrayList);
						UserAdapter userAdapter = new UserAdapter(ctx, ArrayToSend, "fetchUsers");
						listView_users.setAdapter(userAdapter);
					}
				}
			} else if (status.equalsIgnoreCase("false")) {

				// Only this exact message, ignoring case, clears the "Feeds" preferences and logs
				// out; any other error shows an empty-state row.
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {

					Toast.makeText(ctx, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();

				} else {
					EmptyAdapter emptyAdapter = new EmptyAdapter(ctx, "No users here yet!");
					listView_users.setAdapter(emptyAdapter);
				}
			}
			// The spinner is hidden for every status, including an empty one.
			imgProgress.setVisibility(View.GONE);
		}

	}

	// Fetch dishes
	class FetchDishes extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			imgProgress1.setVisibility(View.VISIBLE);
			imgProgress1.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress1.getBackground();
			frameAnimation.start();

		}

		@Override
		protected String doInBackground(String... params) {
			feedArrayList_dishes = new ArrayList<>();
			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
			paramsReg.add(new BasicNameValuePair("dish_name", params[0]));
			String response = JSONParser.makeHttpRequest(Global.SERVER_URL + "dishes", "POST", paramsReg);
			try {
				JSONObject jsonObject = new JSONObject(response);

				// This writes the shared status field, so a SearchDishFeed or another FetchDishes
				// running at the same time can see or overwrite it. Invalid JSON, as from an
				// unreachable server, returns "false".
				status = jsonObject.getString("status");

				if (status.equalsIgnoreCase("true")) {

					JSONArray jsonArray = jsonObject.getJSONArray("dish");

					// The JSON data is parsed in below loop
					for (int loopCount = 0; loopCount < jsonArray.length(); loopCount++) {

						FeedGetterSetter feedGetterSetter = new FeedGetterSetter();
						JSONObject e = jsonArray.getJSONObject(loopCount);

						feedGetterSetter.setDish_name(e.getString("dish_name"));

						feedPrefixImageUrl = e.getString("image_url");
						feedSuffix = e.getString("dish_image");
						// Each width branch builds the same path: prefix "p" and suffix "a.jpg"
						// give "p/720/a.jpg" for any width.
						if (screenWidth <= 480) {
							feedGetterSetter.setDish_image(feedPrefixImageUrl + "/720/" + feedSuffix);
						} else if (screenWidth > 480 && screenWidth <= 720) {
							feedGetterSetter.setDish_image(feedPrefixImageUrl + "/720/" + feedSuffix);

						} else if (screenWidth > 720) {
							feedGetterSetter.setDish_image(feedPrefixImageUrl + "/720/" + feedSuffix);
						}

						// The dish's "total" field is kept as the string the server sent.
						feedGetterSetter.setDish_total(e.getString("total"));

						feedArrayList_dishes.add(feedGetterSetter);

					}
				} else if (status.equalsIgnoreCase("false")) {
					errorMsg = jsonObject.getString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				status = "false";
			}

			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			listView_users.setScrollingWhileRefreshingEnabled(true);
			listView_users.onRefreshComplete();
			// Same rule as FetchUsers: rows are shown only for non-empty text while the Dishes tab
			// is active.
			if (status.equalsIgnoreCase("true")) {
				if (!searchValPrevious.equals("")) {
					if (type.equals("Dishes")) {
						System.out.println("Dishes type");
						ArrayList<FeedGetterSetter> ArrayToSend = new ArrayList<FeedGetterSetter>(feedArrayList_dishes);
						UserAdapter userAdapter = new UserAdapter(ctx, ArrayToSend, "fetchDishes");
						listView_users.setAdapter(userAdapter);
					}
				}
			} else if (status.equalsIgnoreCase("false")) {
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {

					Toast.makeText(ctx, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();

				} else {
					// The EmptyAdapter set next is the one the list keeps.
					listView_users.setAdapter(new UserAdapter(ctx, new ArrayList<FeedGetterSetter>(), "fetchDishes"));
					EmptyAdapter emptyAdapter = new EmptyAdapter(ctx, "No dishes here yet!");
					listView_users.setAdapter(emptyAdapter);
				}
			}
			// Hidden for every status; FetchDishes always returns "true" or "false", since a parse
			// error becomes "false".
			imgProgress1.setVisibility(View.GONE);

		}

	}
	/**
	 * Static copy of the last text from a text-change broadcast, shared by all instances.
	 */
	public static String alreadySentValue = "";

	/**
	 * Loads page 1 of the feed for searchFeedName and shows it with FeedAdapter in mode "2". Its
	 * private status shadows the shared field, and onPostExecute reads that field instead of the
	 * task's null result.
	 */
	class SearchDishFeed extends AsyncTask< String, Void, String > {

		private String status = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			imgProgress.setVisibility(View.VISIBLE);
			imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress.getBackground();
			frameAnimation.start();

		}

		@Override
		protected String doInBackground(String... params) {
			// Replaced at every run, so a failed parse keeps only the items read before the
			// exception.
			searchArrayList = new ArrayList< FeedGetterSetter >();
			List< NameValuePair > paramsReg = new ArrayList< NameValuePair >();

			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("dish_name", searchFeedName));
			paramsReg.add(new BasicNameValuePair("page", String.valueOf(1)));

			response = JSONParser.makeHttpRequest(Global.SERVER_URL + "searchfeed", "POST", paramsReg);

			try {
				JSONObject jsonObject = new JSONObject(response);

				status = jsonObject.getString("status");

				if (status.equalsIgnoreCase("true")) {

					jsonArray = jsonObject.getJSONArray("feed");

					// The JSON data is parsed in below loop
					for (int loopCount = 0; loopCount < jsonArray.length(); loopCount++) {

						// A fresh list per item, so each FeedGetterSetter gets its own comments.
						feed__arrlist = new ArrayList<>();
						feedGetterSetter = new FeedGetterSetter();
						JSONObject e = jsonArray.getJSONObject(loopCount);

						feedGetterSetter.setFeed_id(e.getString("feed_id"));
						feedGetterSetter.setUser_id(e.getString("user_id"));
						feedGetterSetter.setDish_id(e.getString("dish_id"));
						feedGetterSetter.setRestaurant_id(e.getString("restaurant_id"));
						feedPrefixImageUrl = e.getString("image_url");
						feedSuffix = e.getString("feed_image");
						if (screenWidth <= 480) {
							// smallest (low)

							feedGetterSetter.setFeed_image(feedPrefixImageUrl + "/720/" + feedSuffix);
						} else if (screenWidth > 480 && screenWidth <= 720) {
							// normal (medium)
							feedGetterSetter.setFeed_image(feedPrefixImageUrl + "/720/" + feedSuffix);
						} else if (screenWidth > 720) {
							// largest (high)

							feedGetterSetter.setFeed_image(feedPrefixImageUrl + "/720/" + feedSuffix);
						}

						feedGetterSetter.setFeed_thumb_image(e.getString("feed_thumb_image"));
						feedGetterSetter.setFeed_date_posted(e.getString("feed_date_posted"));
						feedGetterSetter.setRating(e.getString("feed_rating"));
						feedGetterSetter.setFeed_avg_rating(e.getString("avg_rating"));
						feedGetterSetter.setFeed_review(e.getString("feed_review"));
						feedGetterSetter.setTags(e.getString("tags"));
						feedGetterSetter.setFeed_like_count(e.getString("feed_like_count"));
						feedGetterSetter.setFeed_comment_count(e.getString("feed_comment_count"));

						feedGetterSetter.setUpdated_at(e.getString("updated_at"));
						feedGetterSetter.setCreated_at(e.getString("created_at"));

						feedGetterSetter.setCuisine_id(e.getString("cuisine_id"));
						feedGetterSetter.setFeed_lat(e.getString("feed_lat"));
						feedGetterSetter.setFeed_long(e.getString("feed_long"));
						feedGetterSetter.setRestaurant_name(e.getString("restaurant_name"));
						feedGetterSetter.setRestaurant_lat(e.getString("restaurant_lat"));
						feedGetterSetter.setRestaurant_long(e.getString("restaurant_long"));
						feedGetterSetter.setRestaurant_city_name(e.getString("restaurant_city_name"));
						feedGetterSetter.setRestaurant_city_lat(e.getString("restaurant_city_lat"));
						feedGetterSetter.setRestaurant_city_long(e.getString("restaurant_city_long"));
						feedGetterSetter.setId(e.getString("id"));
						feedGetterSetter.setDish_name(e.getString("dish_name"));
						feedGetterSetter.setProfile_id(e.getString("profile_id"));
						feedGetterSetter.setUser_image(e.getString("user_image"));

						feedGetterSetter.setUser_thumb_image(e.getString("user_thumb_image"));

						feedGetterSetter.setFirst_name(e.getString("first_name"));
						feedGetterSetter.setPhone(e.getString("phone"));
						feedGetterSetter.setUser_name(e.getString("username"));
						feedGetterSetter.setUser_bio(e.getString("user_bio"));

						feedGetterSetter.setLatitude(e.getString("latitude"));
						feedGetterSetter.setLongitude(e.getString("longitude"));

						feedGetterSetter.setLocation_text(e.getString("location_text"));

						feedGetterSetter.setProfile_type(e.getString("profile_type"));
						// "feed_comments" is stored as raw text here and parsed again as an array
						// below; if it is not an array, getJSONArray throws, and the item and all
						// after it are dropped.
						feedGetterSetter.setFeedComments(e.getString("feed_comments"));

						JSONArray feedcommentsObj = e.getJSONArray("feed_comments");

						if (feedcommentsObj.length() > 0) { // if feed contain
															// comments list
															// those are parsed
															// in below loop

							for (int j = 0; j < feedcommentsObj.length(); j++) {
								JSONObject json = feedcommentsObj.getJSONObject(j);

								// Storing each json item values in variable
								String username_ = json.optString("username");
								String comment_ = json.optString("comment");

								HashMap< String, String > hMap = new HashMap< String, String >();

								// Feed list
								hMap.put("USERNAME", username_);
								hMap.put("COMMENT", comment_);

								feed__arrlist.add(hMap);

							}
						}

						// Pass the array list into model class
						arrayList_feed.add(feed__arrlist);
						feedGetterSetter.setFeed_list(feed__arrlist);

						feedGetterSetter.setFeed_like(e.getString("feed_is_liked"));

						feedGetterSetter.setFeed_time(e.getString("feed_posted_time"));

						feedGetterSetter.setFeed_in_wishlist(e.getString("feed_in_wishlist"));

						// Adding into array list
						searchArrayList.add(feedGetterSetter);

					}
				} else if (status.equalsIgnoreCase("false")) {
					errorMsg = jsonObject.getString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A "true" reply shows the feed first; the check below can then replace it.
			if (status.equalsIgnoreCase("true") ) {
				FeedAdapter feedAdapter = new FeedAdapter(ctx, searchArrayList, "2");
				listView_users.setAdapter(feedAdapter);
			}

			// Covers an empty feed as well. Example: status "true" with "feed":[] first sets the
			// FeedAdapter, then replaces it with the "Currently no Feed" row.
			if (status.equalsIgnoreCase("false") || jsonArray.length() == 0) {
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {

					Toast.makeText(ctx, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();

				} else {
					layoutFooter.setVisibility(View.GONE);
					EmptyAdapter emptyAdapter = new EmptyAdapter(ctx, "Currently no Feed");
					listView_users.setAdapter(emptyAdapter);
				}
			}
			imgProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The view argument is ignored: the keyboard is hidden using the search box's window token.
	 * Any exception, such as no attached activity, is printed.
	 */
	protected void hideKeyboard(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SearchScreen.etSearch.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistered before super so the receiver stops touching listView_users once the view is
		// gone; it is registered again in the next onCreateView.
		ctx.unregisterReceiver(searchTextReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}
}
