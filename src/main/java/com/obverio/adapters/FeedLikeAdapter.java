/*
 * Lists the users who liked a feed item. Each row shows a display name, a second name line and a
 * round avatar loaded through AQuery. Rows reuse a Holder stored as the view tag. Binding the text
 * and loading the image sit in separate try blocks that catch every exception, so an error in one
 * row does not stop the rest of the list from drawing.
 */
package com.obverio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obverio.R;
import com.obverio.utils.RoundedImageView;
import com.obverio.utils.UserNotiGetSet;

import java.util.ArrayList;

public class FeedLikeAdapter extends BaseAdapter {

	private Context mCtx;
	private ArrayList<UserNotiGetSet> arrayListLikes;
	private AQuery aq;
	/**
	 * Shared across rows; it holds the entry bound by the most recent getView call, which the
	 * image step below reads.
	 */
	private UserNotiGetSet likeGetSet;

	public FeedLikeAdapter(Context ctx,
			ArrayList<UserNotiGetSet> arrayListLikes) {
		mCtx = ctx;
		this.arrayListLikes = arrayListLikes;
		aq = new AQuery(mCtx);
	}

	@Override
	public int getCount() {
		return arrayListLikes.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListLikes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.layout_feed_like, parent,
					false);
			holder = new Holder();
			holder.txtUserName = (TextView) convertView
					.findViewById(R.id.txtUserName);
			holder.txtUserNm = (TextView) convertView
					.findViewById(R.id.txtUserNm);
			holder.imgUser = (RoundedImageView) convertView
					.findViewById(R.id.imgUser);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		try {
			likeGetSet = arrayListLikes.get(position);
			// When getUserName is the empty string, the email-based name is used as the display
			// name. The second line shows the email-based name in both cases.
			if(likeGetSet.getUserName().equals("")){
				holder.txtUserName.setText(likeGetSet.getUserEmailName());
			}else{
				holder.txtUserName.setText(likeGetSet.getUserName());	
			}			
			holder.txtUserNm.setText(likeGetSet.getUserEmailName());
		} catch (Exception e) {
		}
		try {			
			// Uses the likeGetSet set in the block above. The two flags are AQuery's memory-cache
			// and file-cache options, here off and on.
			aq.id(holder.imgUser).image(likeGetSet.getUserImage(), false, true);
		} catch (Exception e) {
		}

		return convertView;
	}

	class Holder {
		private TextView txtUserName;
		private TextView txtUserNm;
		private RoundedImageView imgUser;
	}

}
