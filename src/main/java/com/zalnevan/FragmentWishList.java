/*
 * Shows a three-column grid of feed items passed in through the fragment arguments, or a no-feed
 * layout when that list is empty. onCreate uses the "value" argument to choose which serialized
 * list to read, and onCreateView builds a WishListAdapter over it. Any exception while setting up
 * the grid is caught and printed, and the inflated view is still returned. Tapping a cell saves
 * the searched user id and the tapped feed id to SessionManager. It then opens ActivityFeedDetails
 * with the arguments plus "pagerVal" and finishes the host activity without a custom transition.
 */
package com.zalnevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obverio.ActivityFeedDetails;
import com.obverio.ExpandableHeightGridView;
import com.obverio.R;
import com.obverio.adapters.WishListAdapter;
import com.obverio.utils.CommentGtrStr;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.SessionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentWishList extends Fragment {

    private ArrayList<FeedGetterSetter> searchArrayList;
    private ArrayList<CommentGtrStr> commentArrayList;
    private ArrayList<FeedGetterSetter> feedArrayList;
    private FeedGetterSetter feedGetterSetter;
    private ProgressDialog progressDialog;
    private WishListAdapter wishListAdapter;

    private String feedId = "";
    private String response = "";
    private String status = "";
    private String fragmentValue = "";
    private String searchUserId = "";
    private String isEditProfile = "";
    private String userType = "";
    private String strFlag = "";
    private Context context;
    private ExpandableHeightGridView gridView;
    private Bundle bundle;
    private SessionManager sessionManager;
    ArrayList<HashMap<String, String>> feed__arrlist = new ArrayList<HashMap<String, String>>();
    private ArrayList<ArrayList<HashMap<String, String>>> arrayList_feed = new ArrayList<ArrayList<HashMap<String, String>>>();

    /**
     * Requires arguments containing "value". A case-insensitive "myPosts" reads the list under
     * "searchArrayList", and "wishFeeds" reads the one under "wishArrayList". With any other value
     * the list field stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        fragmentValue = bundle.getString("value");
        searchUserId = bundle.getString("searchUserId");
        userType = bundle.getString("userType");
        strFlag = bundle.getString("strFlag");
        if (fragmentValue.equalsIgnoreCase("myPosts")) {
            searchArrayList = (ArrayList<FeedGetterSetter>) bundle.getSerializable("searchArrayList");
        }
        if (fragmentValue.equalsIgnoreCase("wishFeeds")) {
            searchArrayList = (ArrayList<FeedGetterSetter>) bundle.getSerializable("wishArrayList");
        }
        sessionManager = new SessionManager(getActivity());
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceBundle) {
        View view = inflator.inflate(R.layout.layout_wishlist_feeds, container, false);
        gridView = (ExpandableHeightGridView) view.findViewById(R.id.wishImages);
        LinearLayout layoutNoFeed = (LinearLayout) view.findViewById(R.id.layoutNoFeed);
        LinearLayout layoutPrivateUser = (LinearLayout) view.findViewById(R.id.layoutPrivateUser);
        // A null list or any setup failure lands in the catch below, which leaves the views with
        // the visibilities the layout defines.
        try {
            // A non-empty list shows only the grid and hides both the no-feed and private-user
            // layouts. An empty list shows the no-feed layout and leaves the private-user layout
            // untouched.
            if (searchArrayList.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                layoutNoFeed.setVisibility(View.GONE);
                layoutPrivateUser.setVisibility(View.GONE);
                wishListAdapter = new WishListAdapter(context, searchArrayList);
                gridView.setExpanded(true);
                gridView.setNumColumns(3);
                gridView.setAdapter(wishListAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes the same list the adapter was built from, so
                        // position 0 is the first cell.
                        feedId = searchArrayList.get(position).getFeed_id();
                        // The session entries are written before the new activity starts, so
                        // ActivityFeedDetails can read the ids from SessionManager.
                        sessionManager.createSearchUserId(searchUserId);
                        sessionManager.createFeedId(feedId);
                        Intent userDetailIntent = new Intent(getActivity(), ActivityFeedDetails.class);
                        userDetailIntent.putExtras(bundle);
                        // Because this is put after the arguments are copied, "pagerVal" is always
                        // "0" even if the arguments carry their own "pagerVal".
                        userDetailIntent.putExtra("pagerVal", "0");
                        startActivity(userDetailIntent);
                        // Finishing the host activity means going back from the details screen
                        // does not return here.
                        getActivity().finish();
                    }
                });
            } else {
                gridView.setVisibility(View.GONE);
                layoutNoFeed.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After the normal detach, the support Fragment's private mChildFragmentManager field
            // is set to null by reflection. A missing or unwritable field is rethrown as an
            // unchecked exception, so detach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
