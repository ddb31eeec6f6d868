/*
 * Builds comment rows in code and appends them to a LinearLayout the caller supplies. showData
 * renders each CommentGtrStr as a rounded avatar, a name and comment line, and a time label.
 * showComments renders username and comment pairs from maps, limited to the first entry, the first
 * two, or all of them, depending on value. Neither method removes existing children, so a repeated
 * call appends its rows again, and neither adds anything when the target layout is null.
 */
package com.obverio.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.obverio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Utils {

	private String userImageUrl = "", userName = "";
	private static CommentGtrStr commentGtrStr;

	/**
	 * Static query helper replaced on every showData call, bound to the most recent context passed
	 * in.
	 */
	private static AQuery aq;

	public static void showData(Context mContext, LinearLayout mLinearLayout,
			ArrayList<CommentGtrStr> commentGtrStrs) {

		aq = new AQuery(mContext);

		// One row per list element, in list order; an empty list adds nothing, and a null target
		// skips every iteration.
		for (int i = 0; i < commentGtrStrs.size(); ++i) {

			if (mLinearLayout != null) {

				LinearLayout childLayout = new LinearLayout(mContext);
				childLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				childLayout.setLayoutParams(linearParams);
				// Padding values are raw pixels, not dp.
				childLayout.setPadding(0, 10, 0, 10);
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundResource(R.drawable.blackround);
				// Fixed 80 by 80 pixel avatar, not scaled for screen density.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						80, 80);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				imageView.setLayoutParams(lp);
				ImageOptions options = new ImageOptions();
				// Corner radius that AQuery applies to the loaded bitmap.
				options.round = 200;
				// The image loads asynchronously; the blackround background shows until it
				// arrives.
				aq.id(imageView).image(commentGtrStrs.get(i).getUserImage(),
						options);
				childLayout.addView(imageView);

				LinearLayout userLayout = new LinearLayout(mContext);
				userLayout.setOrientation(LinearLayout.VERTICAL);
				userLayout.setPadding(5, 0, 0, 0);
				LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				userLayout.setLayoutParams(userParams);
				childLayout.addView(userLayout);

				LinearLayout commentLayout = new LinearLayout(mContext);
				commentLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				commentLayout.setLayoutParams(commentParams);

				TextView tvUserName = new TextView(mContext);
				tvUserName.setText(commentGtrStrs.get(i).getUserName());
				tvUserName.setTextColor(Color.parseColor("#EF4445"));
				commentLayout.addView(tvUserName);

				TextView tvUserComments = new TextView(mContext);
				tvUserComments
						.setText(commentGtrStrs.get(i).getUserComments());
				tvUserComments.setTextColor(Color.parseColor("#4C535A"));
				tvUserComments.setPadding(5, 0, 0, 0);
				commentLayout.addView(tvUserComments);

				TextView tvTime = new TextView(mContext);
				// The time text is a fixed literal, not taken from the comment data.
				tvTime.setText("2 hours ago");
				tvTime.setTextColor(Color.parseColor("#B0B4B6"));

				// Resulting tree: row holding the avatar and a vertical column, and the column
				// holding the name and comment line above the time label.
				userLayout.addView(commentLayout);
				userLayout.addView(tvTime);

				mLinearLayout.addView(childLayout);

			}
		}
	}

	public static void showComments(Context mCtx,
			LinearLayout lLayoutComments,
			ArrayList<HashMap<String, String>> arrayList, int value) {

		// value picks how many entries to show: 1 shows the first, 2 the first two, any other
		// number all of them. For 1 or 2 the list needs at least that many entries, or get(i)
		// throws IndexOutOfBoundsException; with value 2 and one entry, one row is added and the
		// second iteration throws.
		if (value == 1) {

			for (int i = 0; i < 1; ++i) {

				if (lLayoutComments != null) {
					Log.e("HERE ARRAYLIST SIZE", "" + arrayList.size() + ">>>>"
							+ arrayList);
					LinearLayout childLayout = new LinearLayout(mCtx);
					childLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					childLayout.setLayoutParams(linearParams);
					childLayout.setPadding(0, 5, 0, 0);

					TextView tvUserName = new TextView(mCtx);
					LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvUserName.setLayoutParams(nameParams);
					// A missing USERNAME key concatenates to the text "null "; the trailing space
					// separates the name from the comment in the same row.
					tvUserName.setText(arrayList.get(i).get(
							"USERNAME")
							+ " ");
					tvUserName.setTextColor(Color.parseColor("#EF4445"));
					// A null family with BOLD keeps the default typeface and makes it bold.
					tvUserName.setTypeface(null, Typeface.BOLD);
					childLayout.addView(tvUserName);

					TextView tvUserComments = new TextView(mCtx);
					LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvUserComments.setLayoutParams(commentParams);
					tvUserComments.setText(arrayList.get(i).get(
							"COMMENT"));
					tvUserComments.setTextColor(Color.parseColor("#4A5158"));
					childLayout.addView(tvUserComments);
					lLayoutComments.addView(childLayout);
				}
			}

		} else if (value == 2) {
			// Same row building as the first branch, repeated for indexes 0 and 1.
			for (int i = 0; i < 2; ++i) {

				if (lLayoutComments != null) {
					Log.e("HERE ARRAYLIST SIZE", "" + arrayList.size() + ">>>>"
							+ arrayList);
					LinearLayout childLayout = new LinearLayout(mCtx);
					childLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					childLayout.setLayoutParams(linearParams);
					childLayout.setPadding(0, 5, 0, 0);

					TextView tvUserName = new TextView(mCtx);
					LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvUserName.setLayoutParams(nameParams);
					tvUserName.setText(arrayList.get(i).get(
							"USERNAME")
							+ " ");
					tvUserName.setTextColor(Color.parseColor("#EF4445"));
					tvUserName.setTypeface(null, Typeface.BOLD);
					childLayout.addView(tvUserName);

					TextView tvUserComments = new TextView(mCtx);
					LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvUserComments.setLayoutParams(commentParams);
					tvUserComments.setText(arrayList.get(i).get(
							"COMMENT"));
					tvUserComments.setTextColor(Color.parseColor("#4A5158"));
					childLayout.addView(tvUserComments);
					lLayoutComments.addView(childLayout);
				}
			}

		}

		else {
			// Any other value, including 0 or a negative number, renders every entry; an empty
			// list adds nothing.
			for (int i = 0; i < arrayList.size(); ++i) {

				if (lLayoutComments != null) {
					Log.e("HERE ARRAYLIST SIZE", "" + arrayList.size() + ">>>>"
							+ arrayList);
					LinearLayout childLayout = new LinearLayout(mCtx);
					childLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					childLayout.setLayoutParams(linearParams);
					childLayout.setPadding(0, 5, 0, 0);

					TextView tvUserName = new TextView(mCtx);
					LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvUserName.setLayoutParams(nameParams);
					tvUserName.setText(arrayList.get(i).get(
							"USERNAME")
							+ " ");
					tvUserName.setTextColor(Color.parseColor("#EF4445"));
					tvUserName.setTypeface(null, Typeface.BOLD);
					childLayout.addView(tvUserName);

					TextView tvUserComments = new TextView(mCtx);
					LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvUserComments.setLayoutParams(commentParams);
					// A missing COMMENT key passes null to setText, which shows empty text.
					tvUserComments.setText(arrayList.get(i).get(
							"COMMENT"));
					tvUserComments.setTextColor(Color.parseColor("#4A5158"));
					childLayout.addView(tvUserComments);
					lLayoutComments.addView(childLayout);
				}
			}
		}

	}
}
