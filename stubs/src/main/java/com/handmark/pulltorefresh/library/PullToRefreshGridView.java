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
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		grid.setId(View.generateViewId());
		return grid;
	}

	/** A GridView has no header rows: the header sits above it in this layout. */
	@Override
	void addHeader(LoadingHeader header) {
		addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}
}
