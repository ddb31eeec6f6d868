/*
 * Turns a list of feed entries into grid cells, each holding an image and a progress spinner.
 * getView inflates a cell or reuses a recycled one, and keeps its two child views in a Holder
 * stored as the view tag. It then squares the image to the fragment's edge size and hands the
 * entry's image URL to the shared Universal Image Loader. The loader's listener shows the spinner
 * when a load starts and hides it when the load completes, fails or is cancelled.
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

import com.obverio.R;
import com.obverio.utils.FeedGetterSetter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnevan.ExploreFragment;

import java.util.ArrayList;

/**
 * Explore grid adapter: one square dish picture per cell, sized from ExploreFragment.heightAndWidth
 * (a third of the screen width). Taps are handled by ExploreFragment, which indexes its own list.
 */
public class ExploreItemAdapter extends BaseAdapter {

	private ArrayList<FeedGetterSetter> arrayList;
	private Context context;
	private FeedGetterSetter feedGetterSetter;
	/**
	 * getInstance() returns one loader for the whole process, so memory and disk caches are shared
	 * with other screens.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private LinearLayout.LayoutParams layoutParams;

	public ExploreItemAdapter(Context context,
			ArrayList<FeedGetterSetter> arrayList) {
		this.arrayList = arrayList;
		this.context = context;
		// The loader is a process-wide singleton; it is set up once here if no other screen did
		// it first.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// Null placeholders leave the cell blank while loading or after a failure;
		// IN_SAMPLE_POWER_OF_2 decodes at a halved, quartered etc. size; both caches let a cell
		// scrolled back into view load again without the network.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null list yields zero cells instead of throwing.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// An index outside the list throws here.
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when the list changes.
		return position;
	}

	/**
	 * Cached in the view tag so a recycled cell skips the findViewById lookups.
	 */
	private class Holder {
		ImageView imgExplore;
		ProgressBar pBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with false takes layout params from the grid without attaching; the
			// grid adds the view itself.
			convertView = li.inflate(R.layout.layout_explore_item, parent, false);
			holder = new Holder();
			holder.imgExplore = (ImageView) convertView.findViewById(R.id.imgExplore);
			holder.pBar = (ProgressBar) convertView.findViewById(R.id.pBar);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The cell is a square of a third of the screen; heightAndWidth is set by ExploreFragment
		// before it builds this adapter.
		if (ExploreFragment.heightAndWidth > 0) {
			layoutParams = new LinearLayout.LayoutParams(
					ExploreFragment.heightAndWidth,
					ExploreFragment.heightAndWidth);
			holder.imgExplore.setLayoutParams(layoutParams);
		}

		// A failed lookup returns the cell before its old picture is cleared below.
		try {
			feedGetterSetter = arrayList.get(position);
		} catch (Exception e) {
			return convertView;
		}

		try {
			// A final copy is needed for the anonymous listener to capture.
			final Holder holder1 = holder;
			// Without this a recycled cell would show its previous picture until the new one
			// arrives, since the loading placeholder is null.
			holder1.imgExplore.setImageDrawable(null);
			imageLoader.displayImage(feedGetterSetter.getFeed_image(),
					holder.imgExplore, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder1.pBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							holder1.pBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							holder1.pBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder1.pBar.setVisibility(View.GONE);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
