/*
 * Backs a list of comments, one row per CommentGtrStr: a rounded avatar loaded through Universal
 * Image Loader, the comment time, and one text line made of the commenter's name followed by the
 * comment. getView copies the row's data into shared fields (commentGtrStr, text,
 * arrayHashComment) and then calls addClickablePart, which reads commentGtrStr and text, so the
 * two must run in that order for the same row. Tapping the name opens ActivityUserProfile with the
 * row's user id; tapping an "@" mention opens it with searchUserId "0" and the mention in getUser.
 */
package com.obverio.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverio.ActivityUserProfile;
import com.obverio.R;
import com.obverio.utils.CommentGtrStr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCommentsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommentGtrStr> commentGtrStrs = new ArrayList<CommentGtrStr>();
	private CommentGtrStr commentGtrStr;
	private Typeface lato_bold;
	private TextView txtView;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String text = "", getUser = "";
	private boolean start = false;
	/**
	 * Public and static, so all instances share it; getView sets it to the bound row's user array
	 * and a mention tap resets it to the tapped row's.
	 */
	public static ArrayList<HashMap<String, String>> arrayHashComment = new ArrayList<HashMap<String, String>>();
	List<String> userArray = new ArrayList<String>();
	private String getUserCmnt = "", str1 = "";
	private int spanStart, spanEnd;

	public UserCommentsAdapter(Context ctx,
			ArrayList<CommentGtrStr> commentGtrStrs) {
		this.context = ctx;
		this.commentGtrStrs = commentGtrStrs;

		// Null placeholders leave the view empty while loading or on a missing or failed URL;
		// images are decoded at a power-of-two sample size, cached in memory and on disk, and
		// drawn with rounded corners of radius 100.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();

		// Loaded once here and reused by the name span's updateDrawState on every row.
		lato_bold = Typeface.createFromAsset(context.getAssets(),"fonts/Lato-Bold.ttf");
	}

	
	@Override
	public int getCount() {
		return commentGtrStrs.size();
	}

	@Override
	public Object getItem(int position) {
		return commentGtrStrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {

			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_user_cmnts, parent, false);

			holder = new Holder();

			holder.txtUserName = (TextView) convertView
					.findViewById(R.id.txtUserName);
			holder.txtUserName.setTag(position);
			holder.txtCmntTime = (TextView) convertView
					.findViewById(R.id.txtCmntTime);
			holder.imgUserCmnts = (ImageView) convertView
					.findViewById(R.id.imgUserCmnts);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		
		// If the lookup throws, commentGtrStr keeps the row bound last, and everything below
		// renders that row.
		try {
			commentGtrStr = commentGtrStrs.get(position);
			
		} catch (Exception e) {
		}
		
		try {
			imageLoader.displayImage(commentGtrStr.getUserImage(), holder.imgUserCmnts,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}
					});
		} catch (Exception e) {
		}
		
		
		try {
			// For name "alice" and comment "hi @bob" this gives "alice hi @bob", where the name
			// occupies characters 0 up to 5.
			text = commentGtrStr.getUserName() + " "
					+ commentGtrStr.getUserComments();
			
			getUserCmnt = commentGtrStr.getUserComments();
			arrayHashComment = commentGtrStr.getUserArray();
			
			
		} catch (Exception e) {
		}
		
		
		String getUserCmnt = this.getUserCmnt;
		txtView=new TextView(context);
		
		try {
			holder.txtCmntTime.setText(commentGtrStr.getCmntTime());
			commentGtrStr.getUserComments();
		} catch (Exception e) {
		}
		
		
		// Set on every bind, not only at inflation, so a recycled view gives its spans the
		// position it now shows.
		holder.txtUserName.setTag(position);

		// Without LinkMovementMethod the TextView would not pass taps to its ClickableSpans.
		holder.txtUserName.setMovementMethod(LinkMovementMethod.getInstance());
		holder.txtUserName.setText(addClickablePart(text),
		        TextView.BufferType.SPANNABLE);

		return convertView;
	}

	// Makes every "@name" mention and the leading user name clickable
	private SpannableStringBuilder addClickablePart(String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		// Each pass spans one mention from "@" through the following space: in "alice hi @bob
		// there" the "@" is at 9 and the space after it at 13, so the span covers 9 up to 14 and
		// the search resumes at 14.
		int idx1 = str.indexOf("@");
		int idx2 = 0;
		while (idx1 != -1) {
			idx2 = str.indexOf(" ", idx1) + 1;
			
			System.out.println("index 1 " + idx2 + " index 2 " +idx1 );
			
			// indexOf returned -1, so idx2 became 0; a mention with no space after it runs to the
			// end of the string.
			if((idx2-1) == -1 )
				idx2=str.length();
			
			
			if(idx1 >= idx2){
				
				break;
				
			}else{
			
			final String clickString = str.substring(idx1, idx2);
			ssb.setSpan(new ClickableSpan() {

				 @Override
				    public void onClick(View widget) {
					 
					 
					 try {
						 
						 
						 // The position comes from the tag getView set on the name view, which is
						 // the widget hosting this span.
						 final int positions =  (Integer) widget.getTag();
						 arrayHashComment = commentGtrStrs.get(positions).getUserArray();
						
					 } catch (Exception e) {
					 }
					 
					 Intent userProfileIntent = new Intent(context,
								ActivityUserProfile.class);
						userProfileIntent.putExtra("searchUserId", "0");
					
						// Drops the "@", so a span text of "@bob " becomes "bob ", trailing space
						// included.
						getUser =  clickString.substring(1, clickString.length());
					
						userProfileIntent.putExtra("getUser", getUser);
					
						context.startActivity(userProfileIntent);
						
				    } 

					
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.RED);
					ds.setUnderlineText(false);
				}
			}, idx1, idx2, 0);
			 
			
		}
			idx1 = str.indexOf("@", idx2);
		
		
		}
		idx1 = 0;
		try {
			// The name span always starts at 0; if this lookup throws, idx2 keeps the end the
			// mention loop left.
			idx2 = commentGtrStr.getUserName().length();
		} catch (Exception e) {
		}
		 ssb.setSpan(new ClickableSpan() {

			    @Override
			    public void onClick(View widget) {
			        
			     
			    			String user_id = "";
			    			try {
							final int positions = (Integer) widget.getTag();
							// On failure user_id stays empty and the profile is still opened.
							user_id = commentGtrStrs.get(positions).getUserId();
							
							} catch (Exception e) {
							}
			    			Intent userProfileIntent = new Intent(context,
			    					ActivityUserProfile.class);
			    			
			    			userProfileIntent.putExtra("searchUserId", user_id);
			    		
			    			context.startActivity(userProfileIntent);
			    				

			    		
			    }
			    	

			    public void updateDrawState(TextPaint ds) {
			    	
			    	 ds.setColor(Color.RED);
			          ds.setTypeface(lato_bold);
			    	ds.setUnderlineText(false);
			    }
			}, idx1, idx2, 0);
		

		return ssb;

	}


	/**
	 * Caches the row's views so getView skips findViewById on recycled rows.
	 */
	class Holder {
		private TextView txtUserName, txtCmntTime;
		private ImageView imgUserCmnts;
	}
	
	class UserFrndClickableSpan extends ClickableSpan{

		@Override
		public void onClick(View view) {
		
		
			Intent userProfileIntent = new Intent(context,
					ActivityUserProfile.class);
			userProfileIntent.putExtra("searchUserId", "0");
			// Strips the first character from the shared getUser field and writes the shorter
			// value back before sending it.
			getUser =  getUser.substring(1, getUser.length());
 
			Log.e("getUser::", "getUser::" + getUser);
			
			userProfileIntent.putExtra("getUser", getUser);
			
			context.startActivity(userProfileIntent);
			
		}
		
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.RED);
			ds.setUnderlineText(false);
		}
	}
	
	class MyClickableSpan  extends ClickableSpan {

		@Override
		public void onClick(View view) {
			
			// Opens ActivityUserProfile with no extras.
			Intent userProfileIntent = new Intent(context,
					ActivityUserProfile.class);
			context.startActivity(userProfileIntent);
		}
		
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.RED);
			ds.setUnderlineText(false);
		}
		
	}
	
	
}
