/*
 * Shows a three-column grid of feed items passed in through the fragment arguments, or a no-feed
 * layout when that list is empty. onCreate uses the "value" argument to choose which serialized
 * list to read, and onCreateView builds a WishListAdapter over that list for the grid. Tapping a
 * cell saves the searched user id and the tapped feed id to SessionManager. It then opens
 * ActivityFeedDetails with the same arguments and finishes the host activity. Each onCreateView
 * also writes a cell size derived from the screen width into a static field.
 */
package com.zalnevan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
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

public class FragmentMyPost extends Fragment {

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
	 * Shared by all instances and overwritten by each onCreateView call, so it holds the value
	 * from the most recently created view.
	 */
	public static int heightAndWidth = 0;

	/**
	 * Requires arguments containing "value". A case-insensitive "myPosts" reads the list stored
	 * under "searchArrayList", and "wishFeeds" reads the one under "wishArrayList". With any other
	 * value the list field stays null.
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

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceBundle) {
		View view = inflator.inflate(R.layout.layout_wishlist_feeds, container, false);
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
		// Width in pixels from the default display; for example, 1080 gives a heightAndWidth of
		// 360.
		int width = size.x;
		// Each grid cell is a third of the screen width
		heightAndWidth = width / 3;
		gridView = (ExpandableHeightGridView) view.findViewById(R.id.wishImages);		

		LinearLayout layoutNoFeed = (LinearLayout) view.findViewById(R.id.layoutNoFeed);
		LinearLayout layoutPrivateUser = (LinearLayout) view.findViewById(R.id.layoutPrivateUser);
		// The empty check chooses between the grid and layoutNoFeed. layoutPrivateUser is looked
		// up, but its visibility is left as the layout defines it.
		if (searchArrayList.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			layoutNoFeed.setVisibility(View.GONE);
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
					sessionManager.createSearchUserId(searchUserId);
					sessionManager.createFeedId(feedId);
					Intent userDetailIntent = new Intent(getActivity(), ActivityFeedDetails.class);
					// "pagerVal" is put before the arguments are copied in, so a "pagerVal" key
					// inside the arguments replaces this "0".
					userDetailIntent.putExtra("pagerVal", "0");
					userDetailIntent.putExtras(bundle);
					startActivity(userDetailIntent);
					// Finishing right after starting the details screen means going back from it
					// does not return to this activity.
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			});
		} else {
			gridView.setVisibility(View.GONE);
			layoutNoFeed.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After the normal detach, the support Fragment's private mChildFragmentManager field
			// is set to null by reflection. If the field is missing or cannot be written, the
			// error is rethrown unchecked and detach fails.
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
