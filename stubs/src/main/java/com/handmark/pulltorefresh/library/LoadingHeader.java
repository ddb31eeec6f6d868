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
 * This class: the header, a spinner and a line of text; gone unless pulling or refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class LoadingHeader extends LinearLayout {

	static final String PULL_LABEL = "Pull to refresh";
	static final String RELEASE_LABEL = "Release to refresh";
	static final String REFRESHING_LABEL = "Refreshing...";

	private final ProgressBar progress;
	private final TextView label;
	private final int basePadding;

	LoadingHeader(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		basePadding = Math.round(12 * context.getResources().getDisplayMetrics().density);
		setPadding(basePadding, basePadding, basePadding, basePadding);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setIndeterminate(true);
		addView(progress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		label = new TextView(context);
		label.setTextColor(Color.GRAY);
		label.setTextSize(14);
		label.setPadding(basePadding, 0, 0, 0);
		addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		hide();
	}

	/** While pulling: grows with the pull, says whether a release will refresh. */
	void showPull(int distance, boolean releaseToRefresh) {
		setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		label.setText(releaseToRefresh ? RELEASE_LABEL : PULL_LABEL);
		setPadding(basePadding, basePadding + distance / 2, basePadding, basePadding);
	}

	void showRefreshing() {
		setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		label.setText(REFRESHING_LABEL);
		setPadding(basePadding, basePadding, basePadding, basePadding);
	}

	void hide() {
		setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
	}
}
