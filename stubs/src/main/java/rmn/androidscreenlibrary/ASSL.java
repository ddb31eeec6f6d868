/*
 * Stand-in for ASSL (rmn.androidscreenlibrary, "Android Screen Support Library"), written for this
 * project. new ASSL(activity, root, designHeight, designWidth, scaleText) takes the layout under root
 * as drawn for a designWidth x designHeight pixel screen (the app uses 720 x 1184) and rescales it to
 * the activity's screen: Xscale = screen width / designWidth, Yscale = screen height / designHeight.
 * Fixed pixel sizes are rescaled for root and every view under it: layout width and height, margins
 * (x by Xscale, y by Yscale) and paddings; with scaleText, TextView text sizes by min(Xscale, Yscale).
 * MATCH_PARENT/WRAP_CONTENT and weights are left alone. The factors are kept for Xscale()/Yscale(),
 * which return 1 until an ASSL has been built. The original's exact use of the boolean is not known
 * here; it is taken as "also scale text". Left out: anything beyond these sizes (drawables, views
 * added later).
 */
package rmn.androidscreenlibrary;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ASSL {

	private static volatile float xScale = 1f;
	private static volatile float yScale = 1f;

	public ASSL(Activity activity, ViewGroup root, int designHeight, int designWidth,
			boolean scaleText) {
		if (designHeight <= 0 || designWidth <= 0) {
			throw new IllegalArgumentException("design size must be positive");
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		xScale = dm.widthPixels / (float) designWidth;
		yScale = dm.heightPixels / (float) designHeight;
		if (root != null) {
			scale(root, xScale, yScale, scaleText);
			root.requestLayout();
		}
	}

	public static float Xscale() {
		return xScale;
	}

	public static float Yscale() {
		return yScale;
	}

	private static int scaled(int px, float factor) {
		return px > 0 ? Math.max(1, Math.round(px * factor)) : px;
	}

	private static void scale(View view, float sx, float sy, boolean scaleText) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.width = scaled(lp.width, sx);
			lp.height = scaled(lp.height, sy);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				mlp.leftMargin = Math.round(mlp.leftMargin * sx);
				mlp.rightMargin = Math.round(mlp.rightMargin * sx);
				mlp.topMargin = Math.round(mlp.topMargin * sy);
				mlp.bottomMargin = Math.round(mlp.bottomMargin * sy);
			}
			view.setLayoutParams(lp);
		}
		view.setPadding(Math.round(view.getPaddingLeft() * sx),
				Math.round(view.getPaddingTop() * sy),
				Math.round(view.getPaddingRight() * sx),
				Math.round(view.getPaddingBottom() * sy));
		if (scaleText && view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * Math.min(sx, sy));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				scale(group.getChildAt(i), sx, sy, scaleText);
			}
		}
	}
}
