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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** how much of the finger's travel moves the header */
	static final float FRICTION = 2.0f;
	/** pull (after friction) needed to refresh on release, in dp */
	static final int PULL_THRESHOLD_DP = 56;

	T mRefreshableView;
	final LoadingHeader mHeader;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mScrollingWhileRefreshingEnabled = false;

	private final int mTouchSlop;
	private final float mThresholdPx;
	private float mInitialX, mInitialY;
	private boolean mIsBeingDragged;
	private boolean mReleaseToRefresh;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThresholdPx = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
		mHeader = new LoadingHeader(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setVisibility(View.VISIBLE);
		addHeader(mHeader);
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Makes the inner ListView/GridView. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the header where it shows above the first row. */
	abstract void addHeader(LoadingHeader header);

	/** Whether the inner view shows its first row at its top, so a drag down may pull. */
	protected abstract boolean isReadyForPull();

	/** Called when a refresh starts by setRefreshing(), so the header can be brought into view. */
	void onManualRefresh() {
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	/** Starts a refresh as a pull would: shows the header and calls onRefresh (once). */
	public final void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		onManualRefresh();
		startRefresh();
	}

	/** Ends the refresh: hides the header and allows a new pull. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mIsBeingDragged = false;
		mReleaseToRefresh = false;
		mHeader.hide();
	}

	private void startRefresh() {
		mRefreshing = true;
		mReleaseToRefresh = false;
		mHeader.showRefreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private boolean blockedByRefresh() {
		return mRefreshing && !mScrollingWhileRefreshingEnabled;
	}

	/** Starts a drag when the finger moved down past the touch slop with the list at its top. */
	private boolean maybeStartDrag(MotionEvent event) {
		float dy = event.getY() - mInitialY;
		float dx = event.getX() - mInitialX;
		if (!mRefreshing && dy > mTouchSlop && dy > Math.abs(dx) && isReadyForPull()) {
			mIsBeingDragged = true;
			onPull(event.getY());
		}
		return mIsBeingDragged;
	}

	private void onPull(float y) {
		int distance = Math.round(Math.max(0f, y - mInitialY) / FRICTION);
		mReleaseToRefresh = distance >= mThresholdPx;
		mHeader.showPull(distance, mReleaseToRefresh);
	}

	private void endDrag() {
		mIsBeingDragged = false;
		if (mReleaseToRefresh) {
			startRefresh();
		} else if (!mRefreshing) {
			mHeader.hide();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			mIsBeingDragged = false;
			mReleaseToRefresh = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (blockedByRefresh()) {
				return true;
			}
			return mIsBeingDragged || maybeStartDrag(event);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				onPull(event.getY());
				endDrag();
			}
			return false;
		default:
			return mIsBeingDragged;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (blockedByRefresh() && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			mIsBeingDragged = false;
			mReleaseToRefresh = false;
			boolean handled = super.onTouchEvent(event);
			return handled || isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				onPull(event.getY());
				return true;
			}
			if (maybeStartDrag(event)) {
				return true;
			}
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				onPull(event.getY());
				endDrag();
				return true;
			}
			return super.onTouchEvent(event) || blockedByRefresh();
		default:
			return super.onTouchEvent(event);
		}
	}
}
