/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this project.
 * A PullToRefresh view is a vertical LinearLayout, inflated from XML, holding a real ListView or
 * GridView that fills it (built with the same XML attributes, so divider, numColumns and the like
 * apply to it). A drag down while the list is at its top shows a header ("Pull to refresh", then
 * "Release to refresh"); releasing past the threshold shows "Refreshing..." with a spinner and
 * calls onRefresh once; onRefreshComplete() hides the header and allows the next pull.
 * setRefreshing() starts a refresh as a pull would. While refreshing, drags don't scroll the list
 * unless setScrollingWhileRefreshingEnabled(true). The ListView keeps the header as its header row
 * 0 (not selectable), as the library does, so item positions start at 1; the GridView has no
 * header rows, its header sits above it. Left out: pulling from the end, modes, animations and
 * styling attributes (ptr:*), sound events.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		list.setId(android.R.id.list);
		return list;
	}

	/** The header is the ListView's header row 0, not selectable, as in the library. */
	@Override
	void addHeader(LoadingHeader header) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(header, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRefreshableView.addHeaderView(frame, null, false);
	}

	@Override
	void onManualRefresh() {
		mRefreshableView.setSelection(0);
	}
}
