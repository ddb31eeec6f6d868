/*
 * Builds pager pages with five fixed PagerFrag skins at positions 0 to 4, each given 0, value and
 * angle. Position 5 and above come from the list, whose size sets the page count. For example,
 * with a list of three only skins 1 to 3 appear, and list entries are never shown.
 */
package com.obverio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalnevan.PagerFragSkin1;
import com.zalnevan.PagerFragSkin2;
import com.zalnevan.PagerFragSkin3;
import com.zalnevan.PagerFragSkin4;
import com.zalnevan.PagerFragSkin5;

import java.util.List;

public class PagerAdapter3 extends FragmentPagerAdapter{

	
	private List<Fragment> fragments;
	private int value;
	private String imagePath = "";
	private String imageType = "";
	private boolean cameraType;
	private int angle;
	
	public PagerAdapter3(FragmentManager fm, List<Fragment> fragments, int value, int angle){
		super(fm);
	    this.fragments = fragments;
	    // Forwarded to every skin fragment built in getItem.
	    this.value = value;
	    this.angle = angle;
	}
	
	/**
	 * With this constructor value and angle stay 0 for every skin fragment.
	 */
	public PagerAdapter3(FragmentManager fm, List<Fragment> fragments, String imgPath, String imgType, boolean camType){
		super(fm);
	    this.fragments = fragments;
	    this.imagePath = imgPath;
	    this.imageType = imgType;
	    this.cameraType = camType;
	}
	/**
	 * A list position past its end throws, so getCount must not exceed the list size.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fr = null;
	    switch(position){
	        case 0: fr = PagerFragSkin1.newInstance(0, value, angle); break;
	        case 1: fr = PagerFragSkin2.newInstance(0, value, angle); break;
	        case 2: fr = PagerFragSkin3.newInstance(0, value, angle); break;
	        case 3: fr = PagerFragSkin4.newInstance(0, value, angle); break;
	        case 4: fr = PagerFragSkin5.newInstance(0, value, angle); break;
	        default: fr = this.fragments.get(position);break;
	    }
	    return fr;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

}
