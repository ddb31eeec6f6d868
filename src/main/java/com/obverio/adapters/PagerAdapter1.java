/*
 * Supplies pager pages like PagerAdapter, but for the PagerFrag skins. Each fixed skin is built
 * with 0 plus this adapter's value and angle. The list gives the page count and any fragment past
 * index 5. With a list of eight, positions 6 and 7 come from the list and the first six list
 * entries are never shown. Only the first constructor sets value and angle, and fragments read
 * them at creation, so changing them later has no effect on pages already built.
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
import com.zalnevan.PagerFragWithoutSkin;

import java.util.List;

/**
 * Same layout as PagerAdapter but for PagerFrag skins. value and angle are forwarded to every fixed
 * page at positions 0-5.
 */
public class PagerAdapter1 extends FragmentPagerAdapter{

	
	private List<Fragment> fragments;
	private int value;
	private String imagePath = "";
	private String imageType = "";
	private boolean cameraType;
	private int angle;
	
	public PagerAdapter1(FragmentManager fm, List<Fragment> fragments, int value, int angle){
		super(fm);
	    this.fragments = fragments;
	    // These two are passed unchanged into every skin fragment's newInstance.
	    this.value = value;
	    this.angle = angle;
	}
	
	/**
	 * This constructor leaves value and angle at 0, so fragments built through it receive zeros.
	 */
	public PagerAdapter1(FragmentManager fm, List<Fragment> fragments, String imgPath, String imgType, boolean camType){
		super(fm);
	    this.fragments = fragments;
	    this.imagePath = imgPath;
	    this.imageType = imgType;
	    this.cameraType = camType;
	}
	/**
	 * Positions below 6 always give a new skin fragment. Higher positions index into the list and
	 * throw if the list is shorter.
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
	        case 5: fr = PagerFragWithoutSkin.newInstance(0, value, angle); break;
	        default: fr = this.fragments.get(position);break;
	    }
	    return fr;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

}
