/*
 * Fills a list or grid with one image cell per FeedGetterSetter, loading each feed image
 * asynchronously through the shared Universal Image Loader singleton. The constructor configures
 * that loader and builds one DisplayImageOptions that every cell reuses. getView inflates or
 * recycles a cell, sizes its image view to a square of FragmentMyPost.heightAndWidth pixels, then
 * starts the load. The layoutParams and feedGetterSetter fields hold single values that each
 * getView call overwrites; they are not kept per row.
 */
package com.obverio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.zalnevan.FragmentMyPost;
import com.obverio.R;
import com.obverio.utils.FeedGetterSetter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class WishListAdapter extends BaseAdapter {

	private ArrayList<FeedGetterSetter> arrayList;
	private Context context;
	private AQuery aq;
	private FeedGetterSetter feedGetterSetter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public WishListAdapter(Context context,
			ArrayList<FeedGetterSetter> arrayList) {
		this.arrayList = arrayList;
		this.context = context;
		// ImageLoader is a process-wide singleton, so this configures the instance that all
		// callers share. The options ask for power-of-two downsampling, memory and disk caching,
		// and EXIF orientation. No placeholder is set for the loading, empty-URI or failure cases.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the FeedGetterSetter at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a cell's child views and is attached to the cell with setTag, so a recycled cell skips
	 * the findViewById lookups.
	 */
	private class Holder {
		ImageView imgWish, imgProgress1;
		ProgressBar progressBar1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		aq = new AQuery(context);
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.layout_wishlist_images, parent, false);
			holder = new Holder();
			holder.imgWish = (ImageView) convertView.findViewById(R.id.imgWish);
			layoutParams = new LinearLayout.LayoutParams(
					FragmentMyPost.heightAndWidth,
					FragmentMyPost.heightAndWidth);
	        holder.imgWish.setLayoutParams(layoutParams);
			holder.progressBar1 = (ProgressBar) convertView
					.findViewById(R.id.pBar);
			holder.imgProgress1 = (ImageView) convertView
					.findViewById(R.id.imgProgress1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// If the lookup throws, the exception is dropped and feedGetterSetter keeps the item from
		// the previous getView call.
		try {
			feedGetterSetter = arrayList.get(position);
		} catch (Exception e) {
		}
		try {

			final Holder holder1 = holder;
			imageLoader.displayImage(feedGetterSetter.getFeed_image(),
					holder.imgWish, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						// Applies the square size again once the bitmap is in the view, reading
						// heightAndWidth at that moment.
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							layoutParams = new LinearLayout.LayoutParams(
									FragmentMyPost.heightAndWidth,
									FragmentMyPost.heightAndWidth);
							holder1.imgWish.setLayoutParams(layoutParams);
						}
					});
		} catch (Exception e) {
		}

		return convertView;
	}
	LinearLayout.LayoutParams layoutParams;

}
