/*
 * Shows nearby dishes as a three-column pull-to-refresh grid of feed items loaded from the server.
 * onCreateView measures the screen, settles the user's coordinates from GPS or the session, wires
 * item clicks and refresh, and starts the first load. The exploreFeeds task posts the session's
 * access token, the coordinates, page 1 and feed type 3, then parses the reply into
 * FeedGetterSetter items on a background thread. The task hands back its outcome through the
 * fields status, errorMsg and feedArrayList instead of its return value. onPostExecute, which
 * AsyncTask runs only after doInBackground ends, reads those fields to show the grid or an empty
 * message, and it logs the user out when the token is rejected.
 */
package com.zalnevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obverio.ActivityFeedDetails;
import com.obverio.R;
import com.obverio.adapters.EmptyAdapter;
import com.obverio.adapters.ExploreItemAdapter;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragment extends Fragment {
    PullToRefreshGridView gridView;
    /**
     * A third of the screen width, public and static so it can be read without this instance.
     * Integer division drops the remainder: 1080 gives 360, and 1081 gives 360 too.
     */
    public static int heightAndWidth = 0;
    private SessionManager sessionManager;
    private SharedPreferences sharedPreferences;
    private GPSTracker gpsTracker;
    private TextView txtEmpty;
    private Context context;
    private String userLat = "", userLong = "";
    private FeedGetterSetter feedGetterSetter;
    private ArrayList<FeedGetterSetter> feedArrayList = new ArrayList<FeedGetterSetter>();
    private Typeface custom_font;
    public String response = "", status = "", totalFeeds = "";
    private ImageView imgProgress;

    private LinearLayout layoutNoFeed;
    private ArrayList<ArrayList<HashMap<String, String>>> arrayList_feed = new ArrayList<ArrayList<HashMap<String, String>>>();

    public String res = "";
    private String feedPrefixImageUrl = "", userPrefixImageUrl = "", userSuffix = "", feedSuffix = "";
    private int screenWidth = 0;
    public String errorMsg = "";
    private GridView mGridView;
    ExploreItemAdapter exploreItemAdapter;
    ArrayList<HashMap<String, String>> feed__arrlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is stored once and then used for views, preferences, the GPS tracker
        // and the adapters built later on the UI thread.
        context = getActivity();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_explore_fragment, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        int width = size.x;
        heightAndWidth = width / 3;

        sessionManager = new SessionManager(context);
        // The width picks the image sizes when image URLs are built: up to 480, up to 720, or larger.
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

        custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");

        // The same "Feeds" preferences file is wiped in onPostExecute when the server rejects the
        // access token.
        sharedPreferences = context.getSharedPreferences("Feeds", Context.MODE_PRIVATE);

        gpsTracker = new GPSTracker(context);
        // The fix is saved under the "Loc" keys that the fallback below reads on a later start without GPS.
        if (gpsTracker.canGetLocation()) {
            userLat = String.valueOf(gpsTracker.latitude);
            userLong = String.valueOf(gpsTracker.longitude);
            sessionManager.createLocUserLat(userLat);
            sessionManager.createLocUserLong(userLong);

        } else {
            userLat = sessionManager.getLocUserLat();
            userLong = sessionManager.getLocUserLong();
        }

        txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
        txtEmpty.setTypeface(custom_font);

        layoutNoFeed = (LinearLayout) view.findViewById(R.id.layoutNoFeed);

        gridView = (PullToRefreshGridView) view.findViewById(R.id.exploreImages);
        mGridView = gridView.getRefreshableView();
        // position indexes feedArrayList directly. If it is out of range the exception is
        // swallowed, and the empty feedId is still saved before the details screen opens.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                String feedId = "";
                try {
                    feedId = feedArrayList.get(position).getFeed_id();
                    feedArrayList.get(position).getUser_id();
                } catch (Exception e) {
                }

                // The feed id travels only through the session. The intent itself carries just
                // type 1 and pagerVal "0".
                sessionManager.createFeedId(feedId);

                Intent userDetailIntent = new Intent(context, ActivityFeedDetails.class);
                userDetailIntent.putExtra("type", 1);
                userDetailIntent.putExtra("pagerVal", "0");
                startActivity(userDetailIntent);
            }

        });

        // Scrolling is locked while the refresh runs. onPostExecute unlocks it and calls
        // onRefreshComplete, so each pull needs its task to finish before the gesture is released.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                new exploreFeeds().execute();
                gridView.setScrollingWhileRefreshingEnabled(false);
            }
        });

        imgProgress = (ImageView) view.findViewById(R.id.imgProgress);
        // The first load starts here, with the pull-to-refresh spinner idle, so only the
        // imgProgress animation shows it.
        new exploreFeeds().execute();
        gridView.setVisibility(View.VISIBLE);

        return view;
    }

    class exploreFeeds extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... feeds) {
            // Each run starts a new list, so a refresh replaces the items instead of adding to the
            // previous page.
            feedArrayList = new ArrayList<FeedGetterSetter>();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
            params.add(new BasicNameValuePair("user_lat", userLat));
            params.add(new BasicNameValuePair("user_long", userLong));
            // Only the first page is requested, so the grid shows only what the server returns for
            // page 1.
            params.add(new BasicNameValuePair("page", String.valueOf(1)));
            params.add(new BasicNameValuePair("feed_type", "3"));

            // The request blocks, which is why it sits in doInBackground. An empty or non-JSON
            // reply makes the JSONObject constructor throw, and that reaches the catch.
            response = JSONParser.makeHttpRequest(Global.SERVER_URL + "feed", "POST", params);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // status and totalFeeds use getString, so a reply without either key throws; the
                // catch below then sets status to "false".
                status = jsonObject.getString("status");
                totalFeeds = jsonObject.getString("totalfeeds");
                // The status text is compared without regard to case, so "True" and "TRUE" both
                // count as success.
                if (status.equalsIgnoreCase("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("feed");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A fresh comment list per item keeps one feed's comments out of the next.
                        feed__arrlist = new ArrayList<HashMap<String, String>>();
                        feedGetterSetter = new FeedGetterSetter();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Every field below uses getString, so one missing key stops parsing at
                        // that item, and the load counts as failed.
                        feedGetterSetter.setFeed_id(object.getString("feed_id"));
                        feedGetterSetter.setUser_id(object.getString("user_id"));
                        feedGetterSetter.setDish_id(object.getString("dish_id"));
                        feedGetterSetter.setRestaurant_id(object.getString("restaurant_id"));

                        feedPrefixImageUrl = object.getString("image_url");
                        feedSuffix = object.getString("feed_image");

                        // Every width requests the 720 variant of the feed image.
                        // User images below use the size that matches the width.
                        if (screenWidth <= 480) {
                            feedGetterSetter.setFeed_image(feedPrefixImageUrl + "/720/" + feedSuffix);
                        } else if (screenWidth <= 720) {
                            feedGetterSetter.setFeed_image(feedPrefixImageUrl + "/720/" + feedSuffix);

                        } else {
                            feedGetterSetter.setFeed_image(feedPrefixImageUrl + "/720/" + feedSuffix);
                        }

                        feedGetterSetter.setFeed_thumb_image(object.getString("feed_thumb_image"));
                        feedGetterSetter.setFeed_date_posted(object.getString("feed_date_posted"));
                        feedGetterSetter.setRating(object.getString("feed_rating"));
                        feedGetterSetter.setFeed_review(object.getString("feed_review"));
                        feedGetterSetter.setTags(object.getString("tags"));
                        feedGetterSetter.setFeed_like_count(object.getString("feed_like_count"));
                        feedGetterSetter.setFeed_comment_count(object.getString("feed_comment_count"));
                        feedGetterSetter.setUpdated_at(object.getString("updated_at"));
                        feedGetterSetter.setCreated_at(object.getString("created_at"));
                        feedGetterSetter.setCuisine_id(object.getString("cuisine_id"));
                        feedGetterSetter.setFeed_lat(object.getString("feed_lat"));
                        feedGetterSetter.setFeed_long(object.getString("feed_long"));
                        feedGetterSetter.setIsRestLatLong(object.getString("is_rest_lat_long"));
                        feedGetterSetter.setRestaurant_name(object.getString("restaurant_name"));
                        feedGetterSetter.setRestaurant_lat(object.getString("restaurant_lat"));
                        feedGetterSetter.setRestaurant_long(object.getString("restaurant_long"));
                        feedGetterSetter.setRestaurant_city_name(object.getString("restaurant_city_name"));
                        feedGetterSetter.setRestaurant_city_lat(object.getString("restaurant_city_lat"));
                        feedGetterSetter.setRestaurant_city_long(object.getString("restaurant_city_long"));
                        feedGetterSetter.setId(object.getString("id"));
                        feedGetterSetter.setDish_name(object.getString("dish_name"));
                        // feed_comments must exist (getJSONArray throws otherwise), but single
                        // comments use optString, so a comment without username or comment stores
                        // "" for that key.
                        JSONArray feedComments = object.getJSONArray("feed_comments");

                        if (feedComments.length() > 0) {
                            for (int j = 0; j < feedComments.length(); j++) {
                                JSONObject obj = feedComments.getJSONObject(j);
                                String username_ = obj.optString("username");
                                String comment_ = obj.optString("comment");
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("USERNAME", username_);
                                map.put("COMMENT", comment_);
                                feed__arrlist.add(map);
                            }
                        }
                        // The same list object goes into arrayList_feed and into the item, so
                        // changing one changes what the other sees.
                        arrayList_feed.add(feed__arrlist);
                        feedGetterSetter.setFeed_list(feed__arrlist);
                        feedGetterSetter.setFeed_time(object.getString("feed_posted_time"));
                        userPrefixImageUrl = object.getString("user_image_url");
                        userSuffix = object.getString("user_image");
                        // The user image size follows the width: 480 gives prefix + "/480/" +
                        // suffix, 600 gives "/720/", and 1080 gives "/1080/".
                        if (screenWidth <= 480) {
                            feedGetterSetter.setUser_image(userPrefixImageUrl + "/480/" + userSuffix);
                        } else if (screenWidth <= 720) {
                            feedGetterSetter.setUser_image(userPrefixImageUrl + "/720/" + userSuffix);
                        } else {
                            feedGetterSetter.setUser_image(userPrefixImageUrl + "/1080/" + userSuffix);
                        }

                        feedGetterSetter.setUser_thumb_image(object.getString("user_thumb_image"));
                        feedGetterSetter.setFirst_name(object.getString("first_name"));
                        feedGetterSetter.setUser_name(object.getString("username"));
                        feedGetterSetter.setFeed_like(object.getString("feed_is_liked"));
                        feedGetterSetter.setFeed_in_wishlist(object.getString("feed_in_wishlist"));

                        // An item is added only once all its fields are parsed. If a later item
                        // throws, earlier items stay in the list, but status becomes "false" and
                        // the empty view is shown.
                        feedArrayList.add(feedGetterSetter);
                    }


                } else if (status.equalsIgnoreCase("false")) {
                    // errorMsg is set only on this path and never reset, so after a parse failure
                    // onPostExecute compares against whatever message an earlier run left.
                    errorMsg = jsonObject.getString("error");

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreachable server (an empty reply) or a missing key counts as a failed load.
                status = "false";
            }

            // The result is always null. onPostExecute reads the fields set above instead.
            return null;
        }

        /**
         * This runs on the UI thread before the background work. The cast requires
         * red_spin_animation to inflate to an AnimationDrawable, or it throws.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            imgProgress.setVisibility(View.VISIBLE);
            imgProgress.setBackgroundResource(R.drawable.red_spin_animation);
            AnimationDrawable frameAnimation = (AnimationDrawable) imgProgress
                    .getBackground();
            frameAnimation.start();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // These run on every load, including the first one that no pull started, so the
            // refresh state is always reset.
            imgProgress.setVisibility(View.GONE);
            gridView.setScrollingWhileRefreshingEnabled(true);
            gridView.onRefreshComplete();

            // A new adapter wraps the freshly built list on each success instead of refreshing an
            // old one.
            if (status.equalsIgnoreCase("true")) {
                gridView.setVisibility(View.VISIBLE);
                // The layout's three columns come back after an empty state set them to zero.
                mGridView.setNumColumns(3);
                exploreItemAdapter = new ExploreItemAdapter(context, feedArrayList);
                gridView.setAdapter(exploreItemAdapter);
            }


            // A status that is neither "true" nor "false" matches no branch, so the grid keeps
            // whatever adapter it had before.
            if (status.equalsIgnoreCase("false")) {
                // The exact server message, ignoring case, triggers a logout. The preferences are
                // cleared with a synchronous commit before logoutUser runs, and the empty adapter
                // below is still set.
                if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
                    Toast.makeText(context, "Please login again", Toast.LENGTH_SHORT).show();

                    sharedPreferences.edit().clear().commit();
                    sessionManager.logoutUser();
                }

                EmptyAdapter emptyAdapter = new EmptyAdapter(context, "No dishes here yet!");
                // Zero columns are set together with the empty adapter. A later successful load
                // sets the three columns back.
                mGridView.setNumColumns(0);
                mGridView.setAdapter(emptyAdapter);
            }

        }
    }
}
