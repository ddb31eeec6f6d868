/*
 * Supplies the camera pages for a ViewPager. Positions 0 to 5 always get new camera-skin fragments
 * built with argument 0, and any later position returns the fragment at that index in the given
 * list. The page count is the list size, so the list decides how many pages exist even though its
 * first six entries are never returned. For example, a list of four shows only skins 1 to 4.
 */
package com.obverio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalnevan.CameraFragSkin1;
import com.zalnevan.CameraFragSkin2;
import com.zalnevan.CameraFragSkin3;
import com.zalnevan.CameraFragSkin4;
import com.zalnevan.CameraFragSkin5;
import com.zalnevan.CameraFragWithoutSkin;

import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private String imagePath = "";
	private String imageType = "";
	private int value;
	/**
	 * The path, type, camera flag, value and angle fields are stored or declared but never read by
	 * getItem.
	 */
	private int angle;
	private boolean cameraType;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// Only the list's size, and its entries from index 6 on, are used.
		this.fragments = fragments;
	}

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments,
			String imgPath, String imgType, boolean camType) {
		super(fm);
		this.fragments = fragments;
		this.imagePath = imgPath;
		this.imageType = imgType;
		this.cameraType = camType;
	}

	/**
	 * FragmentPagerAdapter calls this only when it has no fragment stored for the position, so
	 * each skin fragment is built once per position.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fr = null;
		switch (position) {
		case 0:
			fr = CameraFragSkin1.newInstance(0);
			break;
		case 1:
			fr = CameraFragSkin2.newInstance(0);
			break;
		case 2:
			fr = CameraFragSkin3.newInstance(0);
			break;
		case 3:
			fr = CameraFragSkin4.newInstance(0);
			break;
		case 4:
			fr = CameraFragSkin5.newInstance(0);
			break;
		case 5:
			fr = CameraFragWithoutSkin.newInstance(0);
			break;
		default:
			fr = this.fragments.get(position);
			break;
		}
		return fr;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

}
