/*
 * Supplies the three Latest, Nearby and Explore pages. Pages 0 and 1 are FeedFragments told which
 * feed to load by a "value" argument, and page 2 is an ExploreFragment. feedVal is static, so the
 * value set by the two-argument constructor stays in effect for adapters later built with the
 * one-argument constructor.
 */
package com.obverio.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalnevan.ExploreFragment;
import com.zalnevan.FeedFragment;

import java.util.ArrayList;

/**
 * Adapter to show the Latest/Nearby/Explore tabs
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {

	private final String[] TITLES = { "LATEST", "NEARBY", "EXPLORE" };
	public static ArrayList<FeedFragment> fragments = new ArrayList<FeedFragment>();
	FragmentManager fragmentManager ;
	/**
	 * Static: the one-argument constructor leaves whatever value was set last, starting from
	 * "false".
	 */
	public static String feedVal = "false"; 
	public TabsPagerAdapter(FragmentManager fm) {
		
		super(fm);
		this.fragmentManager = fm;
	}

	/*
	 * feedVal selects which latest feed the first tab loads
	 */

	public TabsPagerAdapter(FragmentManager fm,String feedVal) {
		super(fm);
		this.fragmentManager = fm;
		TabsPagerAdapter.feedVal = feedVal;
	}

	/* Set the page for Latest/Nearby/Explore */
	@Override
	public Fragment getItem(int position) {
		
		Bundle data = new Bundle();
		
		// Both fragments are created on every call, though only one is returned.
		FeedFragment feedFragment =new FeedFragment();
		ExploreFragment exploreFragment=new ExploreFragment();
		
		FeedFragment feedFragment1 = null;
		switch (position) {
		case 0:
			
			feedFragment1= feedFragment;
			// A feedVal other than "false" or "true" gives the first page no arguments at all.
			if(feedVal.equals("false")){
				data.putString("value", "latestFeeds");
				feedFragment.setArguments(data);
			}
			else if(feedVal.equals("true")){
				data.putString("value", "latestFeeds1");
				feedFragment.setArguments(data);	
			}
			
			break;
			
		case 1:

			data.putString("value", "nearByFeeds");
			feedFragment.setArguments(data);
			feedFragment1= feedFragment;
			break;
			
		case 2:
			
			data.putString("value", "exploreFeeds");
			exploreFragment.setArguments(data);
			return exploreFragment;
			
		}
		
		// A position outside 0 to 2 returns null.
		return feedFragment1;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

}
