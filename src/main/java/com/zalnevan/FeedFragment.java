/*
 * Shows one scrollable list in the feed screen, with its mode chosen by the "value" argument: the
 * latest feed, the nearby feed, a user search or a dish search. The latest and nearby modes fetch
 * pages from the server's "feed" endpoint in AsyncTasks. Pull-to-refresh resets the page to 1,
 * while loadMoreWork asks for the next page once scrolling stops at the list's end, and each
 * successful page rebuilds the adapter over a static list. The "latestFeeds1" mode shows an
 * existing list at once, uploads a new post with PostFeed, can share it through the Facebook SDK
 * and twitter4j, and then reloads the latest feed. Background steps write shared fields such as
 * status, errorMsg and the static lists, which the matching onPostExecute reads on the UI thread,
 * and onResume folds like and comment changes made on the comments screen back into the shown
 * list.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.ActivityComments;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedPost;
import com.obverio.ActivityUserProfile;
import com.obverio.R;
import com.obverio.adapters.EmptyAdapter;
import com.obverio.adapters.FeedAdapter;
import com.obverio.adapters.TabsPagerAdapter;
import com.obverio.adapters.UserAdapter;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.CustomMultiPartEntity;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.LatestFeedDbHelper;
import com.obverio.utils.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;

/**
 * Each instance is one tab's list; the Latest page counter and the two feed lists are static, so
 * every instance reads and replaces the same data.
 */
public class FeedFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bundle key written by newInstance; onCreate reads the mode from "value", not from this key.
	 */
	private static final String ARG_POSITION = "position";

	/**
	 * Static and shared by every instance: latestFeedArrayList backs the Latest tab, and
	 * feedArrayList backs the Nearby tab and user search results. The fetch tasks swap in new list
	 * objects rather than clearing them, so an adapter built earlier keeps the list it was given.
	 */
	public static ArrayList<FeedGetterSetter> feedArrayList = new ArrayList<FeedGetterSetter>(),
			latestFeedArrayList = new ArrayList<FeedGetterSetter>();

	/**
	 * Recreated on every successful fetch; onResume calls notifyDataSetChanged on feedAdapter or
	 * feedAdapter_nearby, so it reaches whichever adapter was built last.
	 */
	public FeedAdapter feedAdapter, feedAdapter_nearby, feedAdapter_explore;
	private SharedPreferences sharedPreferences;
	private FeedGetterSetter feedGetterSetter;
	private GPSTracker gpsTracker;
	private ArrayList<String> latestFeedIdList;
	private ConnectionDetector cd;
	private TextView txtfooterUser, txtFeedPosting;
	private ListView mList;
	protected Session session;
	private RelativeLayout layoutFooter, layoutFooter_progress;
	private Context context;
	private Bundle bundle;
	
	static final int MENU_DEMO = 3;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_MANUAL_REFRESH = 0;
	
	private EditText editText;
	/**
	 * Resource id of the search box in the host activity, read from the "text_value" argument in
	 * the four search modes.
	 */
	int editTextId;

	private SessionManager sessionManager;
	/**
	 * Last scroll state seen by onScrollStateChanged; loadMoreWork fetches only while it is
	 * SCROLL_STATE_IDLE.
	 */
	protected int currentScrollState;

	public long isfeeddb, isuserdb;

	private ImageView imgProgress, imgPostingFeed;
	private PullToRefreshListView listView;

	private byte[] feedImageByte, userImageByte;

	ArrayList<HashMap<String, String>> feed__arrlist;

	int feedLength, wishListLength;

	private boolean checkDb;

	private ArrayList<FeedGetterSetter> searchArrayList;

	static IntentFilter filter = new IntentFilter("com.obverio.search");

	/**
	 * Static, so it counts onCreateView calls across all instances, one per call.
	 */
	public static int receiverregistered = 0;

	public static ArrayList<Integer> old_pos = new ArrayList<Integer>();

	/**
	 * Page number for the Latest feed, starting at 1. loadMoreWork raises it before each extra
	 * page, and every refresh or post sets it back to 1. Being static, all instances share it.
	 */
	public static int latestScrl = 1;

	public static String getNewfeed = "";

	String userName, userPic, userBio;
	String follower, following, isFollowing, searchType, searchVal;
	private String userId = "";
	/**
	 * Sent with both feed requests; filled from GPSTracker when it has a fix, otherwise from the
	 * last values saved in SessionManager.
	 */
	private String userLat = "", userLong = "";
	/**
	 * fragmentValue picks the mode. status and errorMsg are written by whichever task's background
	 * step ran last and read in that task's onPostExecute.
	 */
	private String fragmentValue = "", response = "", feedType = "",
			status = "", totalFeeds = "", searchValue = "";
	/**
	 * Dish name of the last clicked row in the dish modes.
	 */
	private String searchFeedName = "";
	private String searchUserId = "";
	// Dish Search Elements
	private ArrayList<FeedGetterSetter> feedArrayList_dishes = new ArrayList<FeedGetterSetter>();

	/**
	 * Query text sent by FetchDishes as dish_name and by FetchUsers as name; FetchUsers leaves
	 * name out when it is empty.
	 */
	private String searchValPrevious = "";

	private ImageView imgProgress1;

	/**
	 * Client built anew for each PostFeed upload.
	 */
	private DefaultHttpClient mHttpClient;

	private JSONArray jsonArray;

	/**
	 * Size of the multipart body, set before the upload starts so the progress callback can divide
	 * by it.
	 */
	private long totalSize;

	/**
	 * Both fetch tasks append each parsed post's comment list here, across refreshes and pages
	 * alike.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> arrayList_feed = new ArrayList<ArrayList<HashMap<String, String>>>();

	/**
	 * Saved list position and pixel offset of the first visible row. An index of -1 means nothing
	 * is saved; onStop saves only then, and a restore at the end of the feed sets it back to -1.
	 */
	private int index = -1, top = -1;

	boolean loadingMore = false;

	private LatestFeedDbHelper latestFeedDbHelper;

	/**
	 * nearByScrl is the Nearby page number; unlike latestScrl it belongs to the instance, and a
	 * refresh resets it to 1.
	 */
	private int nearByScrl = 1, exploreScrl = 1;

	/**
	 * Latest values from onScroll. loadMoreWork tests them, and the fetch tasks use the first
	 * visible item to keep the scroll position when a new adapter is set.
	 */
	int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount;

	/**
	 * Set to true when a load-more page comes back with status "false", which marks the end of the
	 * feed. loadMoreWork then stops asking until a pull-to-refresh sets it false again.
	 */
	protected boolean loadingMore_latest = false;

	protected boolean loadingMore_nearBy = false;

	private String getFeedImage = "", getUserImage = "";

	int iVal = 0;

	/**
	 * Pieces of each feed item's image URL, which the fetch tasks join as prefix + "/720/" +
	 * suffix.
	 */
	private String feedPrefixImageUrl = "", userPrefixImageUrl = "";
	private String userSuffix = "", feedSuffix = "";
	/**
	 * Display width in pixels, set in onCreate and tested when building image URLs.
	 */
	private int screenWidth = 0;

	/**
	 * errorMsg holds the server's "error" text from the last response whose status was "false".
	 * getFeedId and getUserId hold the ids of the last parsed Latest item.
	 */
	public String res = "", lastFeedId = "", getTotalFeeds = "", errorMsg = "";
	public String getFeedId = "", getUserId = "";
	/**
	 * Status of the last post upload. PostFeed shares to other services only when it is "true",
	 * and a failed upload leaves the previous value in place.
	 */
	private String strResponse = "";

	public String fbaccesstoken = "";

	/**
	 * Passed to Session.open in POST_FB when a stored token is reused.
	 */
	Session.StatusCallback scb;

	@Override
	public void onClick(View v) {
	}

	/**
	 * Syncs a post the user opened on the comments screen. ActivityComments leaves the clicked
	 * position, the new comment count and a like flag in static fields, and a position of "-1"
	 * means there is nothing to apply. The post is taken out, updated and put back at the same
	 * index. For example, position "3", count 5 and feed_like "1" on a post with like count "10"
	 * give comment count "5" and like count "11".
	 */
	@Override
	public void onResume() {
		if (!ActivityComments.positonCliked.equals("-1")) {

			int fragmentType = 0;
			FeedGetterSetter clickedFeed = null;
			String fragmentCliked, positonCliked, FeedLike;
			int FeedCmntCount;
			try {
				fragmentType = ActivityFeed.viewPager.getCurrentItem();
				// The position is one of the list the tab shows: Latest's is latestFeedArrayList.
				ArrayList<FeedGetterSetter> shownList = fragmentType == 0 ? latestFeedArrayList : feedArrayList;
				fragmentCliked = ActivityComments.fragmentCliked;
				positonCliked = ActivityComments.positonCliked;
				// Integer.valueOf throws on a non-numeric position, and get throws when the list
				// has since shrunk below it; both land in the catch below.
				clickedFeed = shownList.get(Integer.valueOf(positonCliked));
				shownList.remove(clickedFeed);
				FeedCmntCount = ActivityComments.commentCount;
				FeedLike = ActivityComments.feed_like;

				clickedFeed.setFeed_comment_count("" + FeedCmntCount);
				// feed_like "1" means liked on the comments screen; "0" means nothing was liked
				// there, so the post keeps its like state. The like counts once, though every
				// feed tab's fragment resumes and later resumes come back here.
				if (FeedLike.equalsIgnoreCase("1")) {
					clickedFeed.setFeed_like("" + FeedLike);
					ActivityComments.feed_like = "0";
					// Parses the like count, so a non-numeric value throws into the catch below.
					int feed_like = Integer.valueOf(clickedFeed.getFeed_like_count());
					feed_like++;
					clickedFeed.setFeed_like_count("" + feed_like);
				}
				shownList.add(Integer.valueOf(positonCliked), clickedFeed);
			} catch (Exception e) {
				e.printStackTrace();
				super.onResume();
				return;
			}

			// The view pager's current item picks the adapter: 0 for Latest and 1 for Nearby.
			// Other tabs are not refreshed here. The fragment that shows the post marks it synced,
			// so a later resume, when the list may have reloaded, changes no other post.
			if (fragmentType == 0) {
				// The catch covers an adapter that this tab never built; the position then stays
				// set for a later resume.
				try {
					feedAdapter.notifyDataSetChanged();
					ActivityComments.positonCliked = "-1";
				} catch (Exception e) {
				}

			}
			if (fragmentType == 1) {
				try {
					feedAdapter_nearby.notifyDataSetChanged();
					ActivityComments.positonCliked = "-1";
				} catch (Exception e) {
				}

			}
		}
		super.onResume();
	}

	/**
	 * Saves where the list was, unless a position is already saved. For a first visible row 12
	 * whose top sits at -40 px, index 12 and top -40 later restore the same view through
	 * setSelectionFromTop.
	 */
	@Override
	public void onStop() {
		if (index == -1) {
			index = listView.getRefreshableView().getFirstVisiblePosition();
			View v = listView.getRefreshableView().getChildAt(0);
			top = (v == null) ? 0 : v.getTop();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Prepares the helpers, records a location fix and reads the mode arguments before
	 * onCreateView uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		sessionManager = new SessionManager(getActivity());
		cd = new ConnectionDetector(getActivity());
		latestFeedDbHelper = new LatestFeedDbHelper(getActivity());
		latestFeedIdList = new ArrayList<String>();
		context = getActivity();

		sharedPreferences = context.getSharedPreferences("Feeds",
				android.content.Context.MODE_PRIVATE);

		gpsTracker = new GPSTracker(getActivity());
		if (gpsTracker.canGetLocation()) {
			userLat = String.valueOf(gpsTracker.latitude);
			userLong = String.valueOf(gpsTracker.longitude);
			// Saving the fix lets a later request fall back to it when GPSTracker has no location.
			sessionManager.createUserLat(userLat);
			sessionManager.createUserLong(userLong);
		}

		// fragmentValue stays "" when there are no arguments or they hold no "value". Fragments
		// made through newInstance fall into that case, since they only store "position".
		if (this.getArguments() != null) {
			bundle = this.getArguments();
			fragmentValue = bundle.getString("value", "");
		}
		if (fragmentValue.equalsIgnoreCase("Users")
				|| fragmentValue.equalsIgnoreCase("UserSearch")
				|| fragmentValue.equalsIgnoreCase("DishSearch")
				|| fragmentValue.equalsIgnoreCase("Dishes")) {
			// The search modes rely on the bundle being present. findViewById may return null if
			// the activity's layout doesn't hold that id yet, and each use of editText sits in a
			// try block.
			editTextId = bundle.getInt("text_value");
			editText = (EditText) this.getActivity().findViewById(editTextId);
		}
		// Display.getWidth gives the width in pixels that the fetch tasks test when building image
		// URLs.
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();		
	}

	/**
	 * Fires once the last row is visible and scrolling has stopped: with first 15, visible 6 and
	 * total 21, 15 + 6 >= 21 starts the next page. The counts include the list's header and footer
	 * views. The tab comes from ActivityFeed.selectedPage, not from this fragment's mode, and each
	 * branch is skipped after its feed has reported its end.
	 */
	private void loadMoreWork() {
		if (currentFirstVisibleItem + currentVisibleItemCount >= currentTotalItemCount
				&& currentVisibleItemCount > 0
				&& currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (ActivityFeed.selectedPage == 0 && !loadingMore_latest) {
				latestScrl++;
				feedType = "1";
				// isLoadMore keeps the centre spinner hidden, and the "no" argument makes the task
				// add to the current list.
				isLoadMore = true;
				new fetchLatestFeeds().execute("no");
			} else if (ActivityFeed.selectedPage == 1 && !loadingMore_nearBy) {
				nearByScrl++;
				feedType = "2";
				isLoadMore = true;
				new fetchNearByFeeds().execute("no");
			}
		}
	};

	/**
	 * onScroll only records positions. The load-more check runs when the scroll state changes, so
	 * it fires as scrolling settles.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			currentScrollState = scrollState;
			loadMoreWork();

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			currentFirstVisibleItem = firstVisibleItem;
			currentVisibleItemCount = visibleItemCount;
			currentTotalItemCount = totalItemCount;

		}
	};
	

	/**
	 * Builds the list and its two footer views, wires the refresh, scroll and click handlers, and
	 * starts the first fetch for the feed modes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_listview, container, false);

		// Shown at the end of the feed, after a load-more page reports that no more posts remain.
		layoutFooter = (RelativeLayout) inflater.inflate(
				R.layout.layout_list_footer, null);
		
		// Spinner row that stays under the list while more pages may come; its animation starts
		// once, here.
		layoutFooter_progress = (RelativeLayout) inflater.inflate(
				R.layout.layout_list_footer_progress, null);
		imgProgress1 = (ImageView) layoutFooter_progress
				.findViewById(R.id.imgProgress1);
		
		imgProgress1.setVisibility(View.VISIBLE);
		imgProgress1.setBackgroundResource(R.drawable.red_spin_animation);
		AnimationDrawable frameAnimation1 = (AnimationDrawable) imgProgress1
				.getBackground();
		frameAnimation1.start();
		

		txtfooterUser = (TextView) layoutFooter.findViewById(R.id.txtfooterUser);

		txtFeedPosting = (TextView) view.findViewById(R.id.txtFeedPosting);

		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// Footers go on the inner ListView that PullToRefreshListView wraps.
		mList = listView.getRefreshableView();
		listView.setOnScrollListener(onScrollListener);
		// Each feed refresh restarts its feed at page 1 and clears the end-of-feed flag. Scrolling
		// stays locked until the task's onPostExecute turns it back on.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				layoutFooter_progress.setVisibility(View.VISIBLE);
				if (fragmentValue.equalsIgnoreCase("latestFeeds")) {
					// Latest modes refresh only when the device reports a connection.
					if (cd.isConnectingToInternet()) {
						feedType = "1";
						latestScrl = 1;
						isLoadMore = false;
						new fetchLatestFeeds().execute("");
						loadingMore_latest = false;
						listView.setScrollingWhileRefreshingEnabled(false);
					}
				} 
				
				else if (fragmentValue.equalsIgnoreCase("latestFeeds1")) {

					if (cd.isConnectingToInternet()) {

						feedType = "1";
						latestScrl = 1;
						isLoadMore = false;
						new fetchLatestFeeds().execute("");
						loadingMore_latest = false;
						listView.setScrollingWhileRefreshingEnabled(false);
					}
				} 
				
				else if (fragmentValue.equalsIgnoreCase("nearByFeeds")) {
					// A new tracker asks for a fresh fix. Nearby refreshes without the connection
					// check that the Latest branches use.
					gpsTracker = new GPSTracker(getActivity());
					if (gpsTracker.canGetLocation()) {
						userLat = "";
						userLong = "";
						userLat = String.valueOf(gpsTracker.latitude);
						userLong = String.valueOf(gpsTracker.longitude);
						sessionManager.createUserLat(userLat);
						sessionManager.createUserLong(userLong);
					} else {
						Log.e("????sessionManager.getLocUserLat()::",
								"????sessionManager.getLocUserLat()::"
										+ sessionManager.getLocUserLat());
						Log.e("????sessionManager.getLocUserLong()::::",
								"????sessionManager.getLocUserLong()::::"
										+ sessionManager.getLocUserLong());
						userLat = sessionManager.getLocUserLat();
						userLong = sessionManager.getLocUserLong();
					}
					isLoadMore = false;
					feedType = "2";
					nearByScrl = 1;
					new fetchNearByFeeds().execute("");
					loadingMore_nearBy = false;
					listView.setScrollingWhileRefreshingEnabled(false);

				}else if (fragmentValue.equalsIgnoreCase("UserSearch")
						|| fragmentValue.equalsIgnoreCase("DishSearch")
						|| fragmentValue.equalsIgnoreCase("Users")
						|| fragmentValue.equalsIgnoreCase("Dishes")) {
					// Search lists have nothing to reload, so the refresh indicator is just
					// dismissed.
					listView.onRefreshComplete();
				}
			}

		});

		// Clicks matter only in the search modes. The row index is position - 1, counting one
		// header row ahead of the data.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (fragmentValue.equalsIgnoreCase("Dishes")
						|| fragmentValue.equalsIgnoreCase("DishSearch")) {
					try {
						// Close the keyboard
						final InputMethodManager inputManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								editText.getWindowToken(), 0);
					} catch (Exception e) {
					}
					// Dish rows come from feedArrayList_dishes, which FetchDishes fills.
					searchFeedName = feedArrayList_dishes.get(position - 1)
							.getDish_name();
				}
				if (fragmentValue.equalsIgnoreCase("Users")
						|| fragmentValue.equalsIgnoreCase("UserSearch")) {
					try {
						// Close the keyboard
						final InputMethodManager inputManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								editText.getWindowToken(), 0);
					} catch (Exception e) {
					}
					try {
						// User rows come from feedArrayList, which FetchUsers fills. A click
						// outside the list's range throws and the outer catch drops it, so no
						// profile opens.
						searchUserId = feedArrayList.get(position - 1)
								.getUser_id();

						// Opens the clicked user's profile in view mode with follow enabled, then
						// clears the search box.
						Intent intent = new Intent(context,
								ActivityUserProfile.class);
						intent.putExtra("searchUserId", searchUserId);
						intent.putExtra("isEditProfile", "false");
						intent.putExtra("userFollow", "true");
						startActivity(intent);
						try {
							editText.setText("");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
					}
				}
			}

		});

		imgProgress = (ImageView) view.findViewById(R.id.imgProgress);

		imgPostingFeed = (ImageView) view.findViewById(R.id.imgPostingFeed);
		// The search text arrives in the "data" argument.
		if (fragmentValue.equalsIgnoreCase("UserSearch")) {
			searchValue = bundle.getString("data");
			if (!searchValue.equalsIgnoreCase("")) {
			}
		}

		if (fragmentValue.equalsIgnoreCase("DishSearch")) {
			searchValue = bundle.getString("data");
			if (!searchValue.equalsIgnoreCase("")) {
			}
		}
		// Latest mode loads page 1 each time the view is created.
		if (fragmentValue.equalsIgnoreCase("latestFeeds")) {
			feedType = "1";
			latestScrl = 1;
				new fetchLatestFeeds().execute("");
		}

		// Post-upload mode shows ActivityFeed.feedArrayListNew at once, then uploads the new post.
		// PostFeed reloads the Latest feed when it ends.
		if (fragmentValue.equalsIgnoreCase("latestFeeds1")) {
			try {
				TabsPagerAdapter.feedVal = "false";
			} catch (Exception e) {
				e.toString();
			}

			// The rename comes after the latestFeeds check above has been passed, so this path
			// starts only one fetch, from PostFeed. Later refreshes and fetches treat the tab as
			// Latest.
			fragmentValue = "latestFeeds";
			mList.addFooterView(layoutFooter_progress);
			feedAdapter = new FeedAdapter(context,
					ActivityFeed.feedArrayListNew, "5");
			feedAdapter.notifyDataSetChanged();
			listView.setAdapter(feedAdapter);
			listView.onRefreshComplete();

			new PostFeed().execute();
		}
		// Nearby mode takes a fresh fix or the saved one, then loads page 1.
		if (fragmentValue.equalsIgnoreCase("nearByFeeds")) {

			gpsTracker = new GPSTracker(getActivity());
			if (gpsTracker.canGetLocation()) {
				Log.e("can getLocation::::", "can getLocation::::");
				userLat = "";
				userLong = "";
				userLat = String.valueOf(gpsTracker.latitude);
				userLong = String.valueOf(gpsTracker.longitude);
				sessionManager.createUserLat(userLat);
				sessionManager.createUserLong(userLong);
			} else {
				Log.e("canNotgetLocation::::", "canNotgetLocation::::");
				Log.e("canNotgetLocation1::::",
						"canNotgetLocation1::::"
								+ sessionManager.getLocUserLat());
				Log.e("canNotgetLocation2::::",
						"canNotgetLocation2::::"
								+ sessionManager.getLocUserLong());
				userLat = sessionManager.getLocUserLat();
				userLong = sessionManager.getLocUserLong();
			}
			feedType = "2";
				new fetchNearByFeeds().execute("");

		}

		try {
			receiverregistered = receiverregistered + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Stores only the position, so fragmentValue stays "" in onCreate and onCreateView starts no
	 * fetch for such an instance.
	 */
	public static Fragment newInstance(int position) {
		FeedFragment f = new FeedFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Shares the new post as a photo through the Facebook Graph "me/photos" request. It reuses the
	 * active session, or builds one from the token saved by ActivityFeedPost, where "none" means
	 * there is no token. The review text goes in as the message only when it is not empty, and the
	 * share activity finishes when the request completes, whatever the result.
	 */
	public void POST_FB() {
		session = Session.getActiveSession();
		if (session == null) {
			session = new Session(context);
			String fbAccesstoken = ActivityFeedPost.fbaccesstoken;
			if (fbAccesstoken != null
					&& !fbAccesstoken.equalsIgnoreCase("none")) {
				AccessToken accessToken = AccessToken
						.createFromExistingAccessToken(fbAccesstoken, null,
								null, null, null);
				session.open(accessToken, scb);
				Session.setActiveSession(session);
			}
		}

		Bundle parameters = new Bundle();
		if (!ActivityFeedPost.getFeedReview.equalsIgnoreCase("")) {
			parameters
					.putString("message", ActivityFeedPost.getFeedReview);
		}
		// The screenshot bitmap that ActivityFeedPost holds is sent as the photo source.
		parameters.putParcelable("source", ActivityFeedPost.screenShotBitmap);
		Request request = new Request(session, "me/photos", parameters,
				HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						ActivityFeedPost.shareFeedActivity.finish();
					}
				});
		// executeAsync returns at once; the callback runs when the request finishes.
		request.executeAsync();
	}

	/**
	 * Searches dishes: posts the query to the "dishes" endpoint and shows the matches in a
	 * UserAdapter, or an empty message when the server answers "false".
	 */
	class FetchDishes extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			imgProgress.setVisibility(View.VISIBLE);
			imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress
					.getBackground();
			frameAnimation.start();
		}

		@Override
		protected String doInBackground(String... args) {

			// A new list for each run, so an adapter from an earlier search keeps its own list.
			feedArrayList_dishes = new ArrayList<FeedGetterSetter>();

			// Building Parameters
			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

			paramsReg
					.add(new BasicNameValuePair("dish_name", searchValPrevious));

			response = JSONParser.makeHttpRequest(Global.SERVER_URL + "dishes",
					"POST", paramsReg);

			try {
				JSONObject jsonObject = new JSONObject(response);
				// status is shared with the other tasks, and onPostExecute reads whatever value it
				// holds once this step ends.
				status = jsonObject.getString("status");

				if (status.equalsIgnoreCase("true")) {

					JSONArray jsonArray = jsonObject.getJSONArray("dish");
					for (int i = 0; i < jsonArray.length(); i++) {
						feedGetterSetter = new FeedGetterSetter();
						JSONObject jsonData = jsonArray.getJSONObject(i);

						feedGetterSetter.setDish_name(jsonData
								.getString("dish_name"));

						feedGetterSetter.setDish_image(jsonData
								.getString("dish_image"));

						feedGetterSetter.setDish_total(jsonData
								.getString("total"));

						feedArrayList_dishes.add(feedGetterSetter);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The result is unused; onPostExecute decides from status.
			return null;
		}

		@Override
		protected void onPostExecute(String resp) {

			super.onPostExecute(resp);

			imgProgress.setVisibility(View.GONE);
			// Only "true" and "false" change the list; any other status only hides the spinner.
			if (status.equalsIgnoreCase("true")) {

				listView.setAdapter(new UserAdapter(context,
						feedArrayList_dishes, "fetchDishes"));
				// Close the keyboard
				try {
					final InputMethodManager inputManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(editText
							.getWindowToken(), 0);
				} catch (Exception e) {
				}

			} else if (status.equalsIgnoreCase("false")) {
				listView.setAdapter(new EmptyAdapter(context,
						"No dishes here yet!"));

				// Close the keyboard
				try {
					final InputMethodManager inputManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(editText
							.getWindowToken(), 0);
				} catch (Exception e) {
				}

			}
		}

	}

	/**
	 * Searches users through the "searchuser" endpoint with the session token and shows them in a
	 * UserAdapter, or an empty message on "false".
	 */
	class FetchUsers extends AsyncTask<String, Void, String> {

		String runornot = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			imgProgress.setVisibility(View.VISIBLE);
			imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress
					.getBackground();
			frameAnimation.start();
		}

		@Override
		protected String doInBackground(String... args) {
			runornot = "yes";

			// feedArrayList is the static list the Nearby tab also uses, so a user search replaces
			// that shared reference.
			feedArrayList = new ArrayList<FeedGetterSetter>();

			// Building Parameters
			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));

			// Without a query the request carries only the token.
			if (!searchValPrevious.equalsIgnoreCase("")) {
				paramsReg.add(new BasicNameValuePair("name", searchValPrevious));
			}

			response = JSONParser.makeHttpRequest(Global.SERVER_URL
					+ "searchuser", "POST", paramsReg);

			try {

				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				if (status.equalsIgnoreCase("true")) {

					JSONArray jsonArray = jsonObject.getJSONArray("user");
					for (int i = 0; i < jsonArray.length(); i++) {
						feedGetterSetter = new FeedGetterSetter();
						JSONObject jsonData = jsonArray.getJSONObject(i);

						feedGetterSetter.setUser_id(jsonData
										.getString("user_id"));
						feedGetterSetter.setFirst_name(jsonData
								.getString("first_name"));

						feedGetterSetter.setUser_bio(jsonData
								.getString("user_bio"));

						feedGetterSetter.setUser_image(jsonData
								.getString("user_image"));

						feedArrayList.add(feedGetterSetter);
					}
					// Both return paths give "yes", so after a normal return onPostExecute always
					// reaches its status check.
					return "yes";

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return "yes";
		}

		@Override
		protected void onPostExecute(String resp) {
			super.onPostExecute(resp);
			if (resp.equals("yes")) {

				imgProgress.setVisibility(View.GONE);
				if (status.equalsIgnoreCase("true")) {

					// Close the keyboard
					try {
						final InputMethodManager inputManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(editText
								.getWindowToken(), 0);
					} catch (Exception e) {
					}

					listView.setAdapter(new UserAdapter(context,
							feedArrayList, "fetchUsers"));

				} else if (status.equalsIgnoreCase("false")) {
					// Close the keyboard
					try {
						final InputMethodManager inputManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(editText
								.getWindowToken(), 0);
					} catch (Exception e) {
					}
					listView.setAdapter(new EmptyAdapter(context,
							"No user here yet!"));

				}
			}
		}

	}

	/**
	 * Uploads a new post as multipart form data to the "addfeed" endpoint, built from values that
	 * ActivityFeedPost keeps in static fields. The posting label and animation show while it runs.
	 * Afterwards it clears the fromFeed flags, shares to Facebook and Twitter when asked and the
	 * upload succeeded, and reloads page 1 of the Latest feed in every case.
	 */
	class PostFeed extends AsyncTask<Void, Integer, Void> {

		int myProgress;

		@Override
		protected void onPreExecute() {
			txtFeedPosting.setVisibility(View.VISIBLE);
			imgPostingFeed.setVisibility(View.VISIBLE);
			imgPostingFeed.setBackgroundResource(R.drawable.feed_post_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgPostingFeed
					.getBackground();
			frameAnimation.start();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			File file = null;
			// Without an image path, the feed_image part is sent as an empty string.
			if (ActivityFeedPost.realPath != null) {
				file = new File(ActivityFeedPost.realPath);

			}
			HttpParams httpparams = new BasicHttpParams();
			httpparams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			mHttpClient = new DefaultHttpClient(httpparams);
			try {
				HttpPost httppost = new HttpPost(Global.SERVER_URL
						+ "addfeed?");

				CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// Percent sent so far, worked out from totalSize: 50000 of 200000
								// bytes gives 25.
								publishProgress((int) ((num / (float) totalSize) * 100));

							}
						});
				multipartEntity.addPart("access_token", new StringBody(sessionManager.getAccessToken()));
				multipartEntity.addPart("restaurant_name", new StringBody(
						ActivityFeedPost.newRestName));
				multipartEntity.addPart("restaurant_lat", new StringBody(
						ActivityFeedPost.newRestLat));
				multipartEntity.addPart("restaurant_long", new StringBody(
						ActivityFeedPost.newRestLong));
				multipartEntity.addPart("dish_name", new StringBody(
						ActivityFeedPost.newDishName));
				if (file != null) {
					multipartEntity.addPart("feed_image", new FileBody(file));
				} else {
					multipartEntity.addPart("feed_image", new StringBody(""));
				}
				multipartEntity.addPart("feed_rating", new StringBody(
						String.valueOf(ActivityFeedPost.newFeedRating)));
				multipartEntity.addPart("feed_review", new StringBody(
						ActivityFeedPost.getFeedReview));

				// Measured before execute, so the progress callback has the size when bytes start
				// flowing.
				totalSize = multipartEntity.getContentLength();

				httppost.setEntity(multipartEntity);

				HttpResponse response = mHttpClient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				String responseString = EntityUtils.toString(r_entity);

				JSONObject jsonObject = new JSONObject(responseString);
				// Only the "status" field of the reply is kept.
				strResponse = jsonObject.getString("status");

			} catch (Exception e) {
				// A failure from the network or from JSON parsing is only logged here; strResponse
				// keeps its earlier value.
				Log.e("PostingFeedError::::", "PostingFeedError::::"
						+ e.toString());

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			txtFeedPosting.setVisibility(View.GONE);
			imgPostingFeed.setVisibility(View.GONE);
			try {
				// Both screens' fromFeed flags go back to "false" once the upload ends, whatever
				// its result.
				ActivityFeed.fromFeed = "false";
				ActivityFeedPost.fromFeed = "false";
			} catch (Exception e) {
				Log.e("e.toString()::::", "e.toString()::::" + e.toString());
			}
			feedType = "1";
			// Page 1 of the Latest feed is reloaded at the end of this method.
			latestScrl = 1;
			
			if (strResponse.equalsIgnoreCase("true")) {
				// Each flag is cleared before sharing, so a later post doesn't share again unless
				// the flag is set anew.
				if (ActivityFeedPost.facebook == true) {
					ActivityFeedPost.facebook = false;
					POST_FB();

				}
				if (ActivityFeedPost.twitter == true) {
					ActivityFeedPost.twitter = false;

					new PostTwittTask().execute();

				}

			}
			// Runs whether or not the upload succeeded.
			new fetchLatestFeeds().execute("");
		}
	}

	/**
	 * Posts the review text, with the image at ActivityFeedPost.realPath, as a status through the
	 * twitter4j client that ActivityFeedPost holds. Any exception, including one from a null path,
	 * yields the failure text instead of "success". Neither result is shown to the user.
	 */
	class PostTwittTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String failResponse = "Posting Failed!!!";

			try {

				StatusUpdate statusUpdate = new StatusUpdate(
						ActivityFeedPost.getFeedReview);
				File file = new File(ActivityFeedPost.realPath);
				statusUpdate.setMedia(file);
				ActivityFeedPost.mTwitter.updateStatus(statusUpdate);
				return "success";
			} catch (Exception e) {
			}
			return failResponse;
		}

		@Override
		protected void onPostExecute(String resp) {
			if (resp != null) {
				if (resp.equals("success")) {
				}
			}
			super.onPostExecute(resp);
		}
	}

	/**
	 * True for a load-more fetch and false for a refresh; the fetch tasks show and hide the centre
	 * spinner only when it is false. The first fetches in onCreateView don't set it, so they
	 * follow its current value.
	 */
	private boolean isLoadMore = false;

	/**
	 * Loads one page of the Latest feed (feed_type "1", page latestScrl) and shows the whole list
	 * built so far. The argument "no" marks a load-more call and is handed back unchanged to
	 * onPostExecute to tell the two cases apart.
	 */
	class fetchLatestFeeds extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isLoadMore) {
				imgProgress.setVisibility(View.VISIBLE);
				imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
				AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress
						.getBackground();
				frameAnimation.start();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			// "no" marks a load-more call, so the new page is appended to a copy of
			// latestFeedArrayList (the shown adapter keeps its list until onPostExecute). Any other
			// argument starts a fresh list for page 1.
			if (!args[0].equals("no")) {
				latestFeedArrayList = new ArrayList<FeedGetterSetter>();
			} else {
				latestFeedArrayList = new ArrayList<FeedGetterSetter>(latestFeedArrayList);
			}

			// Building Parameters
			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
			// The session token, the location and the page number go with every request; feedType
			// is "1" whenever this task is started in this class.
			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("user_lat", userLat));
			paramsReg.add(new BasicNameValuePair("user_long", userLong));
			paramsReg.add(new BasicNameValuePair("page", latestScrl + ""));
			paramsReg.add(new BasicNameValuePair("feed_type", feedType));
			String latestResponse = JSONParser.makeHttpRequest(
					Global.SERVER_URL + "feed", "POST", paramsReg);
			try {

				JSONObject jsonObject = new JSONObject(latestResponse);

				status = jsonObject.getString("status");
				if (status.equalsIgnoreCase("true")) {

					JSONArray jsonArray = jsonObject.getJSONArray("feed");
					for (int i = 0; i < jsonArray.length(); i++) {
						feedGetterSetter = new FeedGetterSetter();
						feed__arrlist = new ArrayList<HashMap<String, String>>();
						JSONObject jsonData = jsonArray.getJSONObject(i);

						getFeedId = jsonData.getString("feed_id");
						// latestFeedIdList collects every parsed id, across refreshes and pages.
						latestFeedIdList.add(getFeedId);

						feedGetterSetter.setFeed_id(getFeedId);

						getUserId = jsonData.getString("user_id");
						feedGetterSetter.setUser_id(getUserId);
						feedGetterSetter.setUser_name(jsonData
								.getString("username"));

						feedGetterSetter.setDish_id(jsonData
								.getString("dish_id"));
						feedGetterSetter.setIsAdmin(jsonData
								.getString("obverio_admin"));
						feedGetterSetter.setRestaurant_id(jsonData
								.getString("restaurant_id"));
						feedPrefixImageUrl = jsonData.getString("image_url");
						feedSuffix = jsonData.getString("feed_image");
						// Each width branch builds the same "/720/" URL: prefix "P" and suffix
						// "a.jpg" give "P/720/a.jpg" on any screen.
						if (screenWidth <= 480) {
							getFeedImage = feedPrefixImageUrl + "/720/"
									+ feedSuffix;
							feedGetterSetter.setFeed_image(getFeedImage);
						} else if (screenWidth > 480 && screenWidth <= 720) {
							getFeedImage = feedPrefixImageUrl + "/720/"
									+ feedSuffix;
							feedGetterSetter.setFeed_image(getFeedImage);
						} else if (screenWidth > 720) {
							getFeedImage = feedPrefixImageUrl + "/720/"
									+ feedSuffix;
							feedGetterSetter.setFeed_image(getFeedImage);
						}

						feedGetterSetter.setFeed_thumb_image(jsonData
								.getString("feed_thumb_image"));
						feedGetterSetter.setFeed_date_posted(jsonData
								.getString("feed_date_posted"));
						feedGetterSetter.setRating(jsonData
								.getString("feed_rating"));
						feedGetterSetter.setFeed_avg_rating(jsonData
								.getString("avg_ratings"));
						feedGetterSetter.setFeed_review(jsonData
								.getString("feed_review"));
						feedGetterSetter.setTags(jsonData.getString("tags"));
						feedGetterSetter.setFeed_like_count(jsonData
								.getString("feed_like_count"));
						feedGetterSetter.setFeed_comment_count(jsonData
								.getString("feed_comment_count"));
						feedGetterSetter.setUpdated_at(jsonData
								.getString("updated_at"));
						feedGetterSetter.setCreated_at(jsonData
								.getString("created_at"));
						feedGetterSetter.setCuisine_id(jsonData.getString("cuisine_id"));
						feedGetterSetter.setFeed_lat(jsonData.getString("feed_lat"));
						feedGetterSetter.setFeed_long(jsonData.getString("feed_long"));
						feedGetterSetter.setIsRestLatLong(jsonData.getString("is_rest_lat_long"));
						feedGetterSetter.setRestaurant_name(jsonData.getString("restaurant_name"));
						feedGetterSetter.setRestaurant_lat(jsonData.getString("restaurant_lat"));
						feedGetterSetter.setRestaurant_long(jsonData.getString("restaurant_long"));
						feedGetterSetter.setRestaurant_city_name(jsonData.getString("restaurant_city_name"));
						feedGetterSetter.setRestaurant_city_lat(jsonData.getString("restaurant_city_lat"));
						feedGetterSetter.setRestaurant_city_long(jsonData.getString("restaurant_city_long"));
						feedGetterSetter.setId(jsonData.getString("id"));
						feedGetterSetter.setDish_name(jsonData.getString("dish_name"));
						feedGetterSetter.setProfile_id(jsonData.getString("profile_id"));
						
						feedGetterSetter.setUser_image(jsonData.getString("user_image"));
						feedGetterSetter.setUser_thumb_image(jsonData.getString("user_thumb_image"));
						feedGetterSetter.setFirst_name(jsonData.getString("first_name"));
						feedGetterSetter.setPhone(jsonData.getString("phone"));
						feedGetterSetter.setUser_bio(jsonData.getString("user_bio"));
						feedGetterSetter.setLatitude(jsonData.getString("latitude"));
						feedGetterSetter.setLongitude(jsonData.getString("longitude"));
						feedGetterSetter.setLocation_text(jsonData.getString("location_text"));
						feedGetterSetter.setProfile_type(jsonData.getString("profile_type"));
						
						// The raw comments array is kept as text, then parsed into USERNAME and
						// COMMENT maps below.
						feedGetterSetter.setFeedComments(jsonData.getString("feed_comments"));

						JSONArray comments = jsonData.getJSONArray("feed_comments");
						if (comments.length() > 0) {
							for (int j = 0; j < comments.length(); j++) {
								JSONObject innerData = comments.getJSONObject(j);

								// optString gives "" for a missing key, so a short comment doesn't
								// stop parsing. The getString calls above throw instead, which
								// ends the loop with the posts parsed so far kept and status
								// already "true".
								String username_ = innerData.optString("username");
								String comment_ = innerData.optString("comment");

								HashMap<String, String> hMap = new HashMap<String, String>();
								hMap.put("USERNAME", username_);
								hMap.put("COMMENT", comment_);

								feed__arrlist.add(hMap);
							}

						}
						// arrayList_feed and the post share the same comment list object.
						arrayList_feed.add(feed__arrlist);
						feedGetterSetter.setFeed_list(feed__arrlist);
						feedGetterSetter.setFeed_time(jsonData
								.getString("feed_posted_time"));
						feedGetterSetter.setFeed_like(jsonData
								.getString("feed_is_liked"));
						feedGetterSetter.setFeed_in_wishlist(jsonData
								.getString("feed_in_wishlist"));						
						// A post is added only after every getString above has succeeded.
						latestFeedArrayList.add(feedGetterSetter);
					}
				} else if (status.equalsIgnoreCase("false")) {
					
					errorMsg = jsonObject.getString("error");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Returning the argument lets onPostExecute tell a load-more from a fresh load.
			return args[0];
		}

		@Override
		protected void onPostExecute(String resp) {
			super.onPostExecute(resp);
			if (!isLoadMore) {
				imgProgress.setVisibility(View.GONE);
			}
			// From here on the tab counts as Latest, also after a post-upload start.
			fragmentValue = "latestFeeds";
			listView.setScrollingWhileRefreshingEnabled(true);

			if (status.equalsIgnoreCase("true")) {

				// The progress footer is added again on every successful page, so it shows while
				// the user scrolls toward the next page. The copy from the previous page is taken
				// off first: one view can't be the list's footer twice.
				mList.removeFooterView(layoutFooter_progress);
				mList.addFooterView(layoutFooter_progress);
				feedAdapter = new FeedAdapter(context, latestFeedArrayList, "5");
				feedAdapter.notifyDataSetChanged();
				listView.setAdapter(feedAdapter);
				listView.onRefreshComplete();
			}
			if (status.equalsIgnoreCase("false")) {
				// On "false" the end footer is taken off first, so adding it again below leaves a
				// single copy.
				mList.removeFooterView(layoutFooter);

				// The server's invalid-token text triggers a logout: the "Feeds" preferences are
				// cleared and SessionManager logs the user out.
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					Toast.makeText(context, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				}
				
				// A failed first page shows the empty message. A failed extra page means the feed
				// has ended, so further pages stop and the spinner footer gives way to the end
				// footer.
				if (!resp.equals("no")) {
					listView.setAdapter(new EmptyAdapter(context,
							"No dishes here yet!"));
				}else {
					loadingMore_latest = true;
					mList.removeFooterView(layoutFooter_progress);
					layoutFooter_progress.setVisibility(View.GONE);
					feedAdapter = new FeedAdapter(context, latestFeedArrayList, "0");
					feedAdapter.notifyDataSetChanged();
					mList.addFooterView(layoutFooter);
				}
				listView.onRefreshComplete();
			}

			// Sets the scroll position after setAdapter. At the feed's end it restores the
			// position saved in onStop, if any. Otherwise it returns to the row that was first
			// visible before the load, for example row 18 at offset 0, rather than the top of the
			// new adapter.
			if (loadingMore_latest) {
				if (listView != null) {
					try {
						listView.getRefreshableView()
								.setSelectionFromTop(index, top);
						index = -1;
					} catch (Exception e) {
					}
				}
			} else {
				listView.getRefreshableView()
						.setSelectionFromTop(currentFirstVisibleItem, 0);
			}

		}
	}

	/**
	 * Loads one page of the Nearby feed (feed_type "2", page nearByScrl) into the static
	 * feedArrayList, the same way fetchLatestFeeds does for Latest, and shows it with adapter mode
	 * "1".
	 */
	class fetchNearByFeeds extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isLoadMore) {
				imgProgress.setVisibility(View.VISIBLE);
				imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
				AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress
						.getBackground();
				frameAnimation.start();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			if (!args[0].equals("no")) {
				// Any argument other than "no" starts a fresh list for page 1.
				feedArrayList = new ArrayList<FeedGetterSetter>();
			} else {
				// A new page goes to a copy: the shown adapter keeps its list until onPostExecute.
				feedArrayList = new ArrayList<FeedGetterSetter>(feedArrayList);
			}

			// Building Parameters
			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
			paramsReg.add(new BasicNameValuePair("access_token",sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("user_lat", userLat));
			paramsReg.add(new BasicNameValuePair("user_long", userLong));
		
			paramsReg.add(new BasicNameValuePair("page", nearByScrl + ""));
			paramsReg.add(new BasicNameValuePair("feed_type", feedType));
			
			String nearByResponse = JSONParser.makeHttpRequest(
					Global.SERVER_URL + "feed", "POST", paramsReg);
			try {

				JSONObject jsonObject = new JSONObject(nearByResponse);

				status = jsonObject.getString("status");
				// totalfeeds is read right after status. If the reply lacks it, getString throws
				// with status already set, so the list holds only what it held when this step
				// began.
				totalFeeds = jsonObject.getString("totalfeeds");

				if (status.equalsIgnoreCase("true")) {

					JSONArray jsonArray = jsonObject.getJSONArray("feed");
					for (int i = 0; i < jsonArray.length(); i++) {
						feed__arrlist = new ArrayList<HashMap<String, String>>();
						feedGetterSetter = new FeedGetterSetter();
						JSONObject jsonData = jsonArray.getJSONObject(i);

						feedGetterSetter.setFeed_id(jsonData.getString("feed_id"));
						
						feedGetterSetter.setUser_id(jsonData.getString("user_id"));
						feedGetterSetter.setUser_name(jsonData.getString("username"));						
						feedGetterSetter.setDish_id(jsonData.getString("dish_id"));
						feedGetterSetter.setIsAdmin(jsonData.getString("obverio_admin"));
						
						feedGetterSetter.setRestaurant_id(jsonData.getString("restaurant_id"));
						
						feedPrefixImageUrl = jsonData.getString("image_url");
						feedSuffix = jsonData.getString("feed_image");
						// All three branches give prefix + "/720/" + suffix.
						if (screenWidth <= 480) {
							getFeedImage = feedPrefixImageUrl + "/720/" + feedSuffix;
							feedGetterSetter.setFeed_image(getFeedImage);
						}else if (screenWidth > 480 && screenWidth <= 720) {
							getFeedImage = feedPrefixImageUrl + "/720/"
									+ feedSuffix;
							feedGetterSetter.setFeed_image(getFeedImage);
						} else if (screenWidth > 720) {
							getFeedImage = feedPrefixImageUrl + "/720/"
									+ feedSuffix;
							feedGetterSetter.setFeed_image(getFeedImage);
						}

						feedGetterSetter.setFeed_thumb_image(jsonData
								.getString("feed_thumb_image"));
						feedGetterSetter.setFeed_date_posted(jsonData
								.getString("feed_date_posted"));

						feedGetterSetter.setFeed_review(jsonData.getString("feed_review"));
						
						feedGetterSetter.setTags(jsonData.getString("tags"));
						feedGetterSetter.setFeed_like_count(jsonData.getString("feed_like_count"));
						feedGetterSetter.setFeed_comment_count(jsonData.getString("feed_comment_count"));

						feedGetterSetter.setUpdated_at(jsonData.getString("updated_at"));
						feedGetterSetter.setCreated_at(jsonData.getString("created_at"));
						feedGetterSetter.setCuisine_id(jsonData.getString("cuisine_id"));
						feedGetterSetter.setFeed_lat(jsonData.getString("feed_lat"));
						feedGetterSetter.setFeed_long(jsonData.getString("feed_long"));
						feedGetterSetter.setIsRestLatLong(jsonData.getString("is_rest_lat_long"));
						feedGetterSetter.setRestaurant_name(jsonData.getString("restaurant_name"));
						feedGetterSetter.setRestaurant_lat(jsonData.getString("restaurant_lat"));
						feedGetterSetter.setRestaurant_long(jsonData.getString("restaurant_long"));
						feedGetterSetter.setRestaurant_city_name(jsonData.getString("restaurant_city_name"));
						feedGetterSetter.setRestaurant_city_lat(jsonData.getString("restaurant_city_lat"));
						feedGetterSetter.setRestaurant_city_long(jsonData.getString("restaurant_city_long"));
						feedGetterSetter.setId(jsonData.getString("id"));
						feedGetterSetter.setDish_name(jsonData.getString("dish_name"));
						feedGetterSetter.setProfile_id(jsonData.getString("profile_id"));
						
						feedGetterSetter.setUser_image(jsonData.getString("user_image"));
						feedGetterSetter.setUser_thumb_image(jsonData.getString("user_thumb_image"));
						feedGetterSetter.setFirst_name(jsonData.getString("first_name"));
						feedGetterSetter.setPhone(jsonData .getString("phone"));
						feedGetterSetter.setUser_bio(jsonData.getString("user_bio"));
						feedGetterSetter.setLatitude(jsonData.getString("latitude"));
						feedGetterSetter.setLongitude(jsonData.getString("longitude"));
						feedGetterSetter.setLocation_text(jsonData.getString("location_text"));
						feedGetterSetter.setProfile_type(jsonData.getString("profile_type"));
						
						JSONArray comments = jsonData.getJSONArray("feed_comments");
						if (comments.length() > 0) {
							for (int j = 0; j < comments.length(); j++) {
								JSONObject innerData = comments.getJSONObject(j);

								// Missing comment fields become "" rather than stopping the page.
								String username_ = innerData.optString("username");
								String comment_ = innerData.optString("comment");
								HashMap<String, String> hMap = new HashMap<String, String>();
								hMap.put("USERNAME", username_);
								hMap.put("COMMENT", comment_);

								feed__arrlist.add(hMap);
							}

						}
						arrayList_feed.add(feed__arrlist);
						feedGetterSetter.setFeed_list(feed__arrlist);

						feedGetterSetter.setFeed_time(jsonData
								.getString("feed_posted_time"));
						feedGetterSetter.setRating(jsonData
								.getString("feed_rating"));
						feedGetterSetter.setFeed_avg_rating(jsonData
								.getString("avg_ratings"));
						feedGetterSetter.setFeed_like(jsonData
								.getString("feed_is_liked"));
						feedGetterSetter.setFeed_in_wishlist(jsonData
								.getString("feed_in_wishlist"));

						feedArrayList.add(feedGetterSetter);

					}
				} else if (status.equalsIgnoreCase("false")) {
					
					errorMsg = jsonObject.getString("error");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Handing back the argument tells onPostExecute whether this was a load-more.
			return args[0];
		}

		@Override
		protected void onPostExecute(String resp) {
			super.onPostExecute(resp);
			if (!isLoadMore) {
				imgProgress.setVisibility(View.GONE);
			}
			// Scrolling locked by a refresh is released here for every outcome.
			listView.setScrollingWhileRefreshingEnabled(true);

			if (status.equalsIgnoreCase("true")) {

				// Taking the spinner footer off before adding it keeps a single copy after each
				// page.
				mList.removeFooterView(layoutFooter_progress);
				mList.addFooterView(layoutFooter_progress);
				feedAdapter_nearby = new FeedAdapter(context, feedArrayList, "1");
				feedAdapter_nearby.notifyDataSetChanged();
				listView.setAdapter(feedAdapter_nearby);
				listView.onRefreshComplete();
			}
			if (status.equalsIgnoreCase("false")) {
				
				// Same logout handling as in the Latest task.
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					Toast.makeText(context, "Please login again", Toast.LENGTH_SHORT).show();
					sharedPreferences.edit().clear().commit();
					sessionManager.logoutUser();
				}
				
				mList.removeFooterView(layoutFooter);
				// A failed first page shows the empty message. A failed extra page marks the end
				// of the Nearby feed and swaps the spinner footer for the end footer.
				if (!resp.equals("no")) {
					listView.setAdapter(new EmptyAdapter(context,
							"No dishes here yet!"));
				}else {
					loadingMore_nearBy = true;
					mList.removeFooterView(layoutFooter_progress);
					layoutFooter_progress.setVisibility(View.GONE);
					feedAdapter_nearby = new FeedAdapter(context, feedArrayList, "1");
					feedAdapter_nearby.notifyDataSetChanged();
					mList.addFooterView(layoutFooter);
				}
				listView.onRefreshComplete();
			}
			// Same position restore as in the Latest task: the saved position at the feed's end,
			// otherwise the row that was first visible before the load.
			if (loadingMore_nearBy) {
				if (listView != null) {
					try {
						listView.getRefreshableView()
								.setSelectionFromTop(index, top);
						index = -1;
					} catch (Exception e) {
					}
				}
			} else {
				listView.getRefreshableView()
						.setSelectionFromTop(currentFirstVisibleItem, 0);
			}

		}

	}

}
