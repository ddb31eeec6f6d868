package com.obverio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView for use inside a scrolling page. Once expanded it measures itself tall enough for
 * every row, so it does not scroll by itself and the page scrolls it along.
 */
public class ExpandableHeightGridView extends GridView {

	private boolean expanded = false;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only sets the flag. The new mode applies at the next measure pass, which this does not
	 * request.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest size a MeasureSpec can hold, so all rows are measured
			int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params != null) {
				// Fixing the layout height to the full measured height makes later measure passes
				// from the parent ask for exactly this height.
				params.height = getMeasuredHeight();
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
