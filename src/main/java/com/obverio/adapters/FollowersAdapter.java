/*
 * Binds a list of FeedGetterSetter entries to rows that show a round profile image and a bold user
 * name. getView inflates layout_followers only when no recycled row is offered. It caches the
 * row's two child views in a Holder stored as the view's tag, then fills them from the entry at
 * that position.
 */
package com.obverio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obverio.R;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.RoundedImageView;

import java.util.ArrayList;

public class FollowersAdapter extends BaseAdapter {

	private FeedGetterSetter userFollowGetterSetter;
	/**
	 * Kept by reference, not copied, so getCount follows the caller's list and the caller calls
	 * notifyDataSetChanged after changing it.
	 */
	private ArrayList<FeedGetterSetter> userFollowArrayList;
	private Context mCtx;
	private AQuery aq;
	private Typeface custom_font;

	public FollowersAdapter(Context context,
			ArrayList<FeedGetterSetter> followersArrayList) {
		this.mCtx = context;
		userFollowArrayList = followersArrayList;
		// Loaded once here so every row shares one typeface instead of reading the font asset for
		// each row.
		custom_font = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Bold.ttf");
	}

	@Override
	public int getCount() {
		return userFollowArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder mHolder = null;
		aq = new AQuery(mCtx);

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) this.mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.layout_followers, parent,
					false);

			mHolder = new Holder();

			mHolder.imgUser = (RoundedImageView) convertView
					.findViewById(R.id.imgUser);
			mHolder.txtUserName = (TextView) convertView
					.findViewById(R.id.txtUserName);

			// The tag lets a recycled row skip the findViewById lookups on later calls.
			convertView.setTag(mHolder);

		} else
			mHolder = (Holder) convertView.getTag();

		try {
			// The entry is stored in a field, and the image and name steps below read whatever
			// this step assigned.
			userFollowGetterSetter = userFollowArrayList.get(position);
		} catch (Exception e) {
		}

		try {
			// AQuery fetches the image URL with memory caching off and file caching on, showing
			// the pizzaBar view while loading.
			aq.id(mHolder.imgUser).progress(R.id.pizzaBar).image(userFollowGetterSetter.getUser_image(), false, true);
		} catch (Exception e) {
		}

		try {
			mHolder.txtUserName.setTypeface(custom_font);
			mHolder.txtUserName.setText(userFollowGetterSetter.getUser_name());
		} catch (Exception e) {
		}

		return convertView;
	}

	private class Holder {
		private TextView txtUserName;
		private RoundedImageView imgUser;

	}
}
