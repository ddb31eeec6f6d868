/*
 * Lists FeedGetterSetter items either as users or as dishes, chosen by the type string
 * ("fetchUsers" or "fetchDishes", compared ignoring case). Each row shows a name, a secondary line
 * and a round image loaded through Universal Image Loader. The constructor builds the display
 * options and initializes the shared ImageLoader with them. Fonts are loaded from assets whenever
 * a new row view is inflated and kept in adapter fields that every row uses.
 */
package com.obverio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obverio.R;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.RoundedImageView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

/**
 * Adapter listing users or dishes
 */
public class UserAdapter extends BaseAdapter {
	private Context mCtx;
	private ArrayList<FeedGetterSetter> feedArrayList;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions defaultOptions;
	private ImageLoaderConfiguration config;
	private String type = "";
	Typeface custom_font,custom_font1;

	// constructor for getting ArrayList of feed items and the list type
	public UserAdapter(Context mCtx, ArrayList<FeedGetterSetter> feedArrayList,
			String type) {
		this.mCtx = mCtx;
		this.feedArrayList = feedArrayList;
		this.type = type;

		// Images are cached on disk and in memory and scaled EXACTLY to the view; the fade-in
		// lasts 0 ms, so images appear without a visible fade.
		defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(0)).build();

		config = new ImageLoaderConfiguration.Builder(mCtx)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024)
				.build();

		// Runs on every construction against the process-wide ImageLoader instance.
		imageLoader.init(config);
	}

	@Override
	public int getCount() {
		return feedArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.feedArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("in get view "+position);
		Holder holder;

		if (convertView == null) {
			
			// The typefaces are set only when inflating; the first getView call always inflates,
			// so the fields are set before any recycled view is bound.
			custom_font = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Bold.ttf");
			custom_font1 = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Regular.ttf");

			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.layout_user_fragment,
					parent, false);

			holder = new Holder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.textBio = (TextView) convertView.findViewById(R.id.txtBio);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.bar);
			holder.imgUser = (RoundedImageView) convertView.findViewById(R.id.imgProfile);
			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}

		FeedGetterSetter feedGetterSetter = null;

		try {
			// A failed lookup leaves feedGetterSetter null; the getters below then throw inside
			// their try blocks, and the row keeps whatever it showed before.
			feedGetterSetter = feedArrayList.get(position);
		} catch (Exception e) {
		}

		// The two type checks are separate ifs; a type matching neither leaves the row's text and
		// image unbound.
		if (type.equalsIgnoreCase("fetchUsers")) {

			try {

				// With an empty first name the user name becomes the title, and the bio line shows
				// the user name as well.
				if (feedGetterSetter.getFirst_name().equals("")) {
					holder.txtName.setText(feedGetterSetter.getUser_name());
				} else {
					holder.txtName.setText(feedGetterSetter.getFirst_name());
				}

				holder.txtName.setTypeface(custom_font);
				holder.textBio.setText(feedGetterSetter.getUser_name());
				holder.textBio.setTypeface(custom_font1);

			} catch (Exception e) {
			}
			
			try {
				
				imageLoader.displayImage(feedGetterSetter.getUser_image(), holder.imgUser, defaultOptions);

			} 
			
			catch (Exception e) {
			}
			
		}

		if (type.equalsIgnoreCase("fetchDishes")) {

			try {
				holder.txtName.setText(feedGetterSetter.getDish_name());
				holder.txtName.setTypeface(custom_font);

				// dish_total is compared as a string: "1" gives "1 Review", while "0" or "3" gives
				// "0 Reviews" or "3 Reviews".
				if (feedGetterSetter.getDish_total().equals("1")) {

					holder.textBio.setText(feedGetterSetter.getDish_total() + " " + "Review");
				} else {

					holder.textBio.setText(feedGetterSetter.getDish_total() + " " + "Reviews");
				}

				holder.textBio.setTypeface(custom_font1);
			} catch (Exception e) {
			}

			try {
				imageLoader.displayImage(feedGetterSetter.getDish_image(),holder.imgUser, defaultOptions);

			} catch (Exception e) {
			}
		}
		
		return convertView;
	}

	//class for holding views for UI
	private class Holder {
		private TextView txtName, textBio;
		private ProgressBar bar;
		private RoundedImageView imgUser;

	}
}
