/*
 * Fills a list with rows from one of two sources, chosen by the constructor used: a list of
 * prediction strings (mode "noType") or a list of FeedLocationGetSet restaurants (mode
 * "selectRest"). getCount and getView both branch on selectype, so any other type string gives an
 * empty list. feedArray is static, so each restaurant constructor replaces it for every instance.
 * Static showDetails reads from whichever restaurant list was passed last and packs its name,
 * latitude and longitude into a Bundle.
 */
package com.obverio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverio.R;
import com.obverio.utils.FeedLocationGetSet;

import java.util.ArrayList;

/**
 * Adapter listing location predictions or restaurants to select from
 */
public class SelectLocAdapter extends BaseAdapter {
	private Context mCtx;
	/**
	 * Set only by the restaurant constructor, so showDetails needs such an adapter to have been
	 * created first.
	 */
	private static ArrayList<FeedLocationGetSet> feedArray;
	private String selectype = "noType";
	private ArrayList<String> predictionsArr; 

	// Constructor for getting ArrayList of location predictions
	public SelectLocAdapter(Context mCtx, ArrayList<String> predictionsArr) {
		this.mCtx = mCtx;
		this.predictionsArr = predictionsArr;
		selectype="noType";
	}

	public SelectLocAdapter(Context mCtx, ArrayList<FeedLocationGetSet> feedArray,
			String type) {
		this.mCtx = mCtx;
		SelectLocAdapter.feedArray = feedArray;
		this.selectype=type;
	}

	@Override
	public int getCount() {
		int count=0;
		// A type other than the two known ones leaves count at 0, so no rows are shown.
		if ( selectype.equals("noType"))
			count=predictionsArr.size();
		else if (selectype.equals("selectRest"))
			count=feedArray.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's data; callers get restaurant data
		// through showDetails.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_select_loc_item, parent, false);
			
			holder = new Holder();
			holder.txtLoc = (TextView) convertView.findViewById(R.id.txtLoc);
			holder.addressTv = (TextView) convertView.findViewById(R.id.addressTv);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		// Padding is in pixels; the bottom is 20 when the address line is hidden and 10 when it is
		// shown beneath the name.
		if (selectype.equals("noType")) {
			holder.txtLoc.setPadding(15, 20, 0, 20);
			holder.addressTv.setVisibility(View.GONE);
			holder.txtLoc.setText(predictionsArr.get(position));
		}

		else if (selectype.equals("selectRest")) {
			holder.txtLoc.setPadding(15, 20, 0, 10);
			holder.addressTv.setVisibility(View.VISIBLE);
			holder.txtLoc.setText(feedArray.get(position).getRest_name());
			holder.addressTv.setText(feedArray.get(position). getaddress());
		}
		return convertView;
	}

	public static Bundle showDetails(int position) {

		// The position indexes the list from the most recent restaurant constructor, which matches
		// the rows only while that adapter is the one on screen.
		FeedLocationGetSet c = feedArray.get(position);
		String restName = c.getRest_name();
		String lat = c.getRest_lat();
		String lng = c.getRest_lng();

		Bundle bun = new Bundle();
		bun.putString("RestName", restName);
		bun.putString("RestLat", lat);
		bun.putString("RestLong", lng);

		return bun;
	}

	class Holder {
		private TextView txtLoc,addressTv;
	}
}
