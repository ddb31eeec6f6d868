/*
 * Binds a list of UserNotiGetSet records to notification rows, picking text, images and buttons
 * from each record's notification type. getView reuses row views through Holder and builds a plain
 * display string in a scratch TextView. For most types it then wraps that string in a
 * SpannableString whose user-name range is a MyClickableSpan that opens the sender's profile.
 * Tapping the feed image stores the feed id in SessionManager and opens the feed details screen.
 * Tapping the cancel image stores the sender id in requestUserId and runs CancelRequest, which
 * posts it with the session access token. Per-row values are kept in adapter fields that each
 * getView call overwrites, so they describe only the most recently bound row.
 */
package com.obverio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obverio.ActivityFeedDetails;
import com.obverio.ActivityUserProfile;
import com.obverio.ActivityUsersFollowRequests;
import com.obverio.R;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.RoundedImageView;
import com.obverio.utils.SessionManager;
import com.obverio.utils.UserNotiGetSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationsAdapter extends BaseAdapter {
	/**
	 * Used as a Context and also cast to Activity for overridePendingTransition, so the adapter
	 * must be built with an Activity or those clicks throw ClassCastException.
	 */
	private Context mCtx;
	/**
	 * Loads the user and feed images into the row's image views.
	 */
	private AQuery aq;
	/**
	 * Scratch view that only carries the built text, which is later read back with getText to seed
	 * the SpannableString.
	 */
	private TextView txtView;

	/**
	 * Record for the row being bound. If the lookup in getView throws, it keeps the previous row's
	 * record.
	 */
	private UserNotiGetSet notiGetSet;
	private ArrayList<UserNotiGetSet> arrayListNotifications;

	private SessionManager sessionManager;

	private SpannableString ss;

	/**
	 * Overwritten with each bound position. The click listeners use the final getView parameter
	 * instead, so this holds only the last row drawn.
	 */
	private int _pos;
	/**
	 * These strings are never shown. Their lengths serve as span end offsets, so their spacing has
	 * to match the displayed text character for character.
	 */
	private String followWithoutNotiTime = "";
	private String followWithNotiTime = "";
	private String commentwWithoutNotiTime = "";
	private String commentWithNotiTime = "";
	private String likeWithNotiTime = "";
	private String likeWithoutNotiTimeText = "";
	private String frndRequestWithoutNotiTime = "";
	private String frndRequestWithNotiTime = "";
	private String beforeText = "";
	/**
	 * Its length ends the clickable name span in a Facebook-friend row: 21 plus the name length.
	 */
	private String withUserNameText = "";

	private String likeOnlyUserName = "";
	private String followOnlyUserName = "";
	private String commentOnlyUserName = "";
	private String getUserName = "";

	/**
	 * The displayed string is name, phrase and time joined with no separator before the time, e.g.
	 * "Ann liked your photo.2h".
	 */
	private String text = "";
	/**
	 * Starts as "", so no type branch matches if the first record lookup fails.
	 */
	private String notiType = "";
	/**
	 * Static, so it is shared by every adapter instance. It is set to 1 just before the feed
	 * details screen is opened.
	 */
	public static int notiAdapterType;
	/**
	 * Written by the cancel listener on the UI thread and read later by CancelRequest on its
	 * background thread.
	 */
	protected String requestUserId = "";

	public NotificationsAdapter(Context ctx,
			ArrayList<UserNotiGetSet> arrayListNotifications) {
		this.mCtx = ctx;
		// Keeps the caller's list reference, so getCount and getItem see later changes to that
		// list.
		this.arrayListNotifications = arrayListNotifications;
		aq = new AQuery(mCtx);
		sessionManager = new SessionManager(mCtx);
	}

	@Override
	public int getCount() {
		return arrayListNotifications.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListNotifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		_pos = position;

		// A row is inflated only when no recycled view is passed in. Otherwise the Holder stored
		// in the view's tag gives the cached child views.
		if (view == null) {

			view = ((LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.layout_notification_items, parent, false);
			holder = new Holder();
			holder.txtUserName = (TextView) view.findViewById(R.id.txtUserName);
			holder.txtRequestApprove = (TextView) view
					.findViewById(R.id.txtRequestApprove);
			holder.lLayoutRequestType = (LinearLayout) view
					.findViewById(R.id.lLayoutRequestType);
			// This tag is set only at inflation, so a recycled view keeps the position it was
			// first built for.
			holder.txtUserName.setTag(position);
			holder.txtUserName.setSaveFromParentEnabled(false);
			holder.txtUserName.setSaveEnabled(true);
			holder.imgUser = (RoundedImageView) view.findViewById(R.id.imgUser);

			holder.LayoutRequest = (LinearLayout) view
					.findViewById(R.id.LayoutRequest);
			holder.imgAcceptRequest = (ImageView) view
					.findViewById(R.id.imgAcceptRequest);
			holder.imgCancelRequest = (ImageView) view
					.findViewById(R.id.imgCancelRequest);

			holder.viewCenter = view.findViewById(R.id.viewCenter);

			holder.imgFeed = (ImageView) view.findViewById(R.id.imgFeed);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();

		}
		try {
			// If this throws, notiGetSet and notiType keep the previous call's values and the row
			// is drawn as that earlier record.
			notiGetSet = arrayListNotifications.get(position);
			notiType = notiGetSet.getNotificationType();
		} catch (Exception e) {
		}

		try {
			// AQuery's image(url, memCache, fileCache) with memory cache off and file cache on.
			aq.id(holder.imgUser).image(notiGetSet.getUserImage(), false, true);
		} catch (Exception e) {
		}

		// Type matching ignores case. A type not listed here leaves the recycled view's visibility
		// and text as they were. Only a request row opens the requests screen.
		holder.lLayoutRequestType.setOnClickListener(null);
		// For "Ann" with time "2h" the text is "Ann started following you.2h". The feed image and
		// request controls are hidden.
		if (notiType.equalsIgnoreCase("following")) {
			holder.imgFeed.setVisibility(View.GONE);
			holder.txtRequestApprove.setVisibility(View.GONE);
			holder.LayoutRequest.setVisibility(View.GONE);
			try {
				text = notiGetSet.getUserName() + " started following you."
						+ notiGetSet.getNotificationTime();
				followWithoutNotiTime = notiGetSet.getUserName()
						+ "started following you. ";
				followOnlyUserName = notiGetSet.getUserName();
				followWithNotiTime = notiGetSet.getUserName()
						+ "started following you. "
						+ notiGetSet.getNotificationTime();
			} catch (Exception e) {
			}
			txtView = new TextView(mCtx);
			txtView.setText(text);

		} else if (notiType.equalsIgnoreCase("facebook_friend")) {
			holder.imgFeed.setVisibility(View.GONE);
			holder.txtRequestApprove.setVisibility(View.GONE);
			holder.LayoutRequest.setVisibility(View.GONE);
			try {
				text = "Your Facebook friend " + notiGetSet.getUserName()
						+ " is now on Obverio."
						+ notiGetSet.getNotificationTime();
				withUserNameText = "Your facebook friend "
						+ notiGetSet.getUserName();
				frndRequestWithoutNotiTime = "Your Facebook friend "
						+ notiGetSet.getUserName() + " is now on obverio.";
				frndRequestWithNotiTime = "Your Facebook friend "
						+ notiGetSet.getUserName()
						+ " is now on obverio."
						+ notiGetSet.getNotificationTime();
			} catch (Exception e) {
			}
			beforeText = "Your Facebook friend";
			txtView = new TextView(mCtx);
			txtView.setText(text);

		} else if (notiType.equalsIgnoreCase("comment")) {

			// Comment rows show the feed image and load the post's image into it. That makes the
			// feed-image click path reachable.
			holder.imgFeed.setVisibility(View.VISIBLE);
			holder.LayoutRequest.setVisibility(View.GONE);
			holder.txtRequestApprove.setVisibility(View.GONE);
			try {
				text = notiGetSet.getUserName() + " commented on your photo."
						+ notiGetSet.getNotificationTime();
				commentwWithoutNotiTime = notiGetSet.getUserName()
						+ "commented on your photo. ";
				commentOnlyUserName = notiGetSet.getUserName();
				commentWithNotiTime = notiGetSet.getUserName()
						+ "commented on your photo. "
						+ notiGetSet.getNotificationTime();
			} catch (Exception e) {
			}
			txtView = new TextView(mCtx);
			txtView.setText(text);
			try {
				aq.id(holder.imgFeed).image(notiGetSet.getFeedImage(), false,
						true);
			} catch (Exception e) {
			}
		} else if (notiType.equalsIgnoreCase("like")) {

			holder.imgFeed.setVisibility(View.VISIBLE);
			holder.LayoutRequest.setVisibility(View.GONE);
			holder.txtRequestApprove.setVisibility(View.GONE);
			try {
				text = notiGetSet.getUserName() + " liked your photo."
						+ notiGetSet.getNotificationTime();
				likeWithoutNotiTimeText = notiGetSet.getUserName()
						+ "liked your photo. ";
				likeOnlyUserName = notiGetSet.getUserName();
				likeWithNotiTime = notiGetSet.getUserName()
						+ "liked your photo. "
						+ notiGetSet.getNotificationTime();
			} catch (Exception e) {
			}
			txtView = new TextView(mCtx);
			// Unlike the other branches, this text is parsed as HTML first, so any markup in the
			// name or time is taken as tags rather than shown.
			txtView.setText(Html.fromHtml(text));
			try {
				aq.id(holder.imgFeed).image(notiGetSet.getFeedImage(), false,
						true);
			} catch (Exception e) {
			}
		} else if (notiType.equalsIgnoreCase("friend_request")) {
			// Request rows get fixed title and subtitle text set straight on txtUserName with no
			// spans. This is the only branch that gives the row layout a click listener.
			holder.imgFeed.setVisibility(View.GONE);

			holder.LayoutRequest.setVisibility(View.VISIBLE);
			holder.txtRequestApprove.setVisibility(View.VISIBLE);

			holder.txtUserName.setText("Follow Requests");

			holder.txtRequestApprove.setText("Approve or ignore requests");

			holder.lLayoutRequestType
					.setOnClickListener(new View.OnClickListener() {

						// ActivityOptions.makeCustomAnimation needs API 16, which is why the
						// NewApi lint check is suppressed here.
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							Log.e("laytoutclicked", "laytoutclicked");
							Intent requestIntent = new Intent(mCtx,
									ActivityUsersFollowRequests.class);
							Bundle bndlanimation = ActivityOptions
									.makeCustomAnimation(mCtx,
											R.anim.animation, R.anim.animation2)
									.toBundle();
							mCtx.startActivity(requestIntent, bndlanimation);
							((Activity) mCtx).overridePendingTransition(
									R.anim.trans_left_in, R.anim.trans_left_out);

						}
					});

		}

		// The listener is attached on every row whatever its type, and the position is captured as
		// final for this binding. The request sends the sender (the requester) found at that
		// position when tapped.
		holder.imgCancelRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					requestUserId = arrayListNotifications.get(position)
							.getSenderId();
				} catch (Exception e) {
				}
				// A new task is made on each tap because an AsyncTask instance can be executed
				// only once.
				new CancelRequest().execute();

			}
		});

		holder.imgAcceptRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		// The feed id goes through SessionManager, not the intent. The intent carries only type 1
		// and pagerVal "0".
		holder.imgFeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					sessionManager.createFeedId(arrayListNotifications.get(
							position).getFeedId());
				} catch (Exception e) {
				}
				Intent intentFeedDetails = new Intent(mCtx,
						ActivityFeedDetails.class);
				notiAdapterType = 1;
				intentFeedDetails.putExtra("type", 1);
				intentFeedDetails.putExtra("pagerVal", "0");
				mCtx.startActivity(intentFeedDetails);
				((Activity) mCtx).overridePendingTransition(
						R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});

		// With name "Ann", the clickable span covers 20 to 24 (" Ann"). The black span runs from
		// 25 to 43, "is now on obverio.", which leaves the time uncoloured.
		if (notiType.equalsIgnoreCase("facebook_friend")) {

			try {
				ss = new SpannableString(txtView.getText().toString());

				ss.setSpan(new MyClickableSpan(position), beforeText.length(),
						withUserNameText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The bold span uses frndRequestWithNotiTime's length, which equals the whole text
				// length because the two differ only in the case of "Obverio". Any span past the
				// end throws, and the empty catch then skips the remaining spans.
				ss.setSpan(new StyleSpan(Typeface.BOLD), 0,
						frndRequestWithNotiTime.length(), 0);
				ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
						beforeText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.BLACK),
						withUserNameText.length() + 1,
						frndRequestWithoutNotiTime.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			}

			holder.txtUserName.setText(ss);

			holder.txtUserName.setMovementMethod(LinkMovementMethod
					.getInstance());
		}

		// For "Ann", the clickable and bold spans cover 0 to 3. The black span runs from 3 to 28,
		// exactly " commented on your photo.". The lengths line up because the phrase's leading
		// space in the text and its trailing space in commentwWithoutNotiTime are the same count.
		if (notiType.equalsIgnoreCase("comment")) {

			try {
				ss = new SpannableString(txtView.getText().toString());

				ss.setSpan(new MyClickableSpan(position), 0, notiGetSet
						.getUserName().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				ss.setSpan(new StyleSpan(Typeface.BOLD), 0, notiGetSet
						.getUserName().length(), 0);
				ss.setSpan(
						new ForegroundColorSpan(Color.BLACK),
						notiGetSet.getUserName().length(),
						commentwWithoutNotiTime.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			}

			holder.txtUserName.setText(ss);

			holder.txtUserName.setMovementMethod(LinkMovementMethod
					.getInstance());

		} else if (notiType.equalsIgnoreCase("like")) {

			try {
				ss = new SpannableString(txtView.getText().toString());

				ss.setSpan(new MyClickableSpan(position), 0, notiGetSet
						.getUserName().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				ss.setSpan(new StyleSpan(Typeface.BOLD), 0,
						likeOnlyUserName.length(), 0);
				ss.setSpan(
						new ForegroundColorSpan(Color.BLACK),
						notiGetSet.getUserName().length(),
						likeWithoutNotiTimeText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			}

			holder.txtUserName.setText(ss);

			holder.txtUserName.setMovementMethod(LinkMovementMethod
					.getInstance());
		} else if (notiType.equalsIgnoreCase("following")) {
			try {
				ss = new SpannableString(txtView.getText().toString());

				ss.setSpan(new MyClickableSpan(position), 0, notiGetSet
						.getUserName().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				ss.setSpan(new StyleSpan(Typeface.BOLD), 0, notiGetSet
						.getUserName().length(), 0);
				ss.setSpan(
						new ForegroundColorSpan(Color.BLACK),
						notiGetSet.getUserName().length() + 1,
						followWithoutNotiTime.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			}

			holder.txtUserName.setText(ss);

			holder.txtUserName.setMovementMethod(LinkMovementMethod
					.getInstance());
		}

		return view;
	}

	/**
	 * Caches the child views found once at inflation, so recycled rows skip findViewById.
	 */
	class Holder {

		private TextView txtUserName;
		private RoundedImageView imgUser;
		private View viewCenter;
		private ImageView imgCancelRequest;
		private ImageView imgAcceptRequest;
		private LinearLayout LayoutRequest;
		private ImageView imgFeed;
		private TextView txtRequestApprove;
		private LinearLayout lLayoutRequestType;
	}

	/**
	 * Keeps the position it was made for and reads the sender id from the list only when clicked.
	 */
	class MyClickableSpan extends ClickableSpan {

		int _pos;

		public MyClickableSpan(int position) {
			_pos = position;
		}

		@Override
		public void onClick(View textView) {
			try {
				Intent userProfileIntent = new Intent(mCtx,
						ActivityUserProfile.class);
				// The profile screen receives the sender, as the cancel action does.
				userProfileIntent.putExtra("searchUserId",
						arrayListNotifications.get(_pos).getSenderId());
				mCtx.startActivity(userProfileIntent);
				((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
			} catch (Exception e) {
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Replaces ClickableSpan's default link look with red text and no underline.
			ds.setColor(Color.RED);
			ds.setUnderlineText(false);
		}

	}

	/**
	 * Posts access_token and user_id to the cancelfriendrequest endpoint. The response is not
	 * read, and both callbacks only call super.
	 */
	class CancelRequest extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

			paramsReg.add(new BasicNameValuePair("access_token", sessionManager
					.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("user_id", requestUserId));

			JSONParser.makeHttpRequest(Global.SERVER_URL
					+ "cancelfriendrequest", "POST", paramsReg);

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

}
