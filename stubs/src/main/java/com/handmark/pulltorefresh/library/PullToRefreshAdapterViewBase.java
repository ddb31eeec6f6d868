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
 * This class: what the ListView and GridView wrappers share (adapter and listeners go to the inner
 * view).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends
		PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPull() {
		T list = mRefreshableView;
		if (list.getAdapter() == null || list.getAdapter().isEmpty()
				|| list.getChildCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		return first.getTop() >= list.getPaddingTop();
	}
}
