/*
 * Shows one feed post with its comment thread, lets the user post a comment that tags friends with
 * "@", and sends a bell (like) when the post image is double-tapped. onCreate reads the post's
 * details from the launching intent's extras, fills the header views and builds clickable spans
 * for the review and location lines. It then starts AddFeedComments, which with an empty comment
 * field loads the current thread. Typing "@" in the comment field arms a delayed idle checker that
 * starts fetchUserFriends, whose results fill the field's autocomplete dropdown; picked usernames
 * collect in strValUsers. The send button reuses AddFeedComments to post the comment with those
 * tags. Static fields such as commentCount, feed_like and arrayHashComment are reset in onCreate
 * and, being public static, stay readable after this screen closes.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalnevan.AtTheRateTokenizer;
import com.obverio.adapters.UserCommentsAdapter;
import com.obverio.adapters.UserFrndAdapter;
import com.obverio.utils.CommentGtrStr;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.RoundImage;
import com.obverio.utils.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityComments extends Activity {

	private AQuery aq;
	private RoundImage roundedImage;
	private TextView txtProfileName, txtRingBell, txtComments, textViewRating,
	  		txtTime, txtLocations, txtUName, txtSponsored;
	private ImageView imgProfile, imgPizza, centerBell;
	private MultiAutoCompleteTextView etComments;
	private ListView listComments;
	private ImageButton btnComments;
	private CommentGtrStr commentGtrStr;
	private ArrayList<CommentGtrStr> commentGtrStrs;
	private UserCommentsAdapter commentsAdapter;
	private SharedPreferences sharedPreferences;
	private SessionManager sessionManager;
	ProgressBar progressBar1;
	/**
	 * One map per comment, with keys COMMENT and USERNAME. AddFeedComments adds entries only when
	 * the request carried a non-empty comment. onCreate clears it each time the screen opens.
	 */
	public static ArrayList<HashMap<String, String>> arrayHashComment = new ArrayList<HashMap<String, String>>();
	private String feedId = "";
	/**
	 * positonCliked and fragmentCliked are reset to "-1" and then overwritten with the intent's
	 * "posClicked" and "fragmentPos" extras. commentCount holds the size of the last thread
	 * returned. feed_like becomes "1" after a double-tap like and is sent as action_type.
	 */
	public static String positonCliked = "-1";
	public static String fragmentCliked = "-1";
	public static int commentCount = 0;
	public static String feed_like = "0";
	/**
	 * Snapshot of the comment field, taken by checkFieldsForEmptyValues on every text change and
	 * posted by AddFeedComments. An empty value is what the first, thread-loading request sends.
	 */
	private String commentValue = "";
	private String response = "";
	/**
	 * Written by both AddFeedComments and FeedLikeUnlike in their background steps and read in
	 * their onPostExecute.
	 */
	private String status = "";
	/**
	 * "1" adds the distance to the location line; "0" or "5" let isAdmin choose between the rating
	 * and the sponsored label.
	 */
	private String pagerVal = "";
	private String restLat = "";
	private String restLong = "";
	private String restRating = "";
	private String isAdmin = "";
    /**
     * From the "type" extra, 0 when absent. A value of 1 sends back navigation to
     * ActivityFeedDetails instead of only finishing.
     */
    private int type = 0;
  	/**
  	 * searchUserValue is the text after the last "@" that is sent to the friend search.
  	 * searchValPrev is the whole field text at that moment; the dropdown pick rebuilds the field
  	 * from it.
  	 */
  	protected String searchUserValue = "";
	protected String searchValPrev = "";
	/**
	 * Idle-search state. idle_min is the 2000 ms delay before a posted check runs, and
	 * last_text_edit is the time of the latest edit in search mode. already_queried blocks a
	 * second search while one is running.
	 */
	long idle_min = 2000;
	long last_text_edit = 0;
	Handler h = new Handler();
	boolean already_queried = false;
	public String userFriendResponse = "";
	/**
	 * Set when the field's text ends with "@", and cleared when the idle checker starts a search.
	 */
	protected boolean hitApiOrNot = false;
	private CommentGtrStr userFrientGetSet;
	private  ArrayList<CommentGtrStr> userFriendList;
	private String userImage = "",fullName = "",feedTime = "";
	private String feedImage = "",feedLikeCount = "",text = "";
	private String feedCommentCount = "",rating = "", feedReview = "";
	private String restName = "", userName = "";
	private String searchUserId = "", dish_name="";
	private byte[] feedByteArray,userByteArray;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Typeface lato_regular,lato_bold;
    private TextView txtHeaderText;
    private ImageView imgHome;
    private View mCustomView;
    private RatingBar ratingBar;
    
    private RelativeLayout layoutImage;
  	
	private DisplayImageOptions options1;
	private ScrollView layoutMainn;
	
	/**
	 * The "userLike" extra. Only "0" lets a double tap send a like.
	 */
	String previousFeddLike = "0";
	private DisplayImageOptions options;
	/**
	 * True only for a request started by the send button. It makes onPostExecute update the
	 * comment count label and drop the sent tags.
	 */
	protected boolean btnEnable = false;
	public String res = "";
	/**
	 * 0 until the send button has once been given the comment field's height.
	 */
	private int btnHeight = 0;
	public String errorMsg = "";
	public String friendSearchStatus = "";
	 private String feedPrefixImageUrl = "",userPrefixImageUrl = "";
	    private String userSuffix = "", feedSuffix = "";
	/**
	 * Usernames picked from the dropdown, in pick order; picking the same one twice adds it twice.
	 * They are sent as a JSON array in tagged_users.
	 */
	ArrayList<String> strValUsers;
	private int screenWidth = 0;
	/**
	 * locText is the full location line. getRestLength is always "dish at restaurant" without
	 * distance, and its length ends the restaurant-name span.
	 */
	String locText = "",getRestName = "",getRestLength = "";
	private double kilometers;
	// tap counter used to detect a double tap on the feed image
	private int i;
	/**
	 * Assigned at the end of onCreate. The text watcher posts it only after the user types, which
	 * happens after onCreate has returned.
	 */
	private Runnable input_finish_checker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comments);

		previousFeddLike = getIntent().getStringExtra("userLike");

		// Replaces the action bar's icon and title with a custom view that holds the header text,
		// the home image and the back area.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth(); 

		lato_bold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		txtHeaderText.setText("Comments");

		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		// Home clears every activity above ActivityFeed and brings it to the front, then closes
		// this screen.
		imgHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityComments.this,
						ActivityFeed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);

			}
		});
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		
		lato_regular = Typeface.createFromAsset(getAssets(),"fonts/Lato-Regular.ttf");
		// The list is static, so entries from an earlier visit would remain without this clear.
		arrayHashComment.clear();
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		aq = new AQuery (this);
		sharedPreferences = getSharedPreferences("Feeds",
				Context.MODE_PRIVATE);
		
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(null)
		.showImageForEmptyUri(null)
		.showImageOnFail(null)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		// Static values are reset before the extras below overwrite some of them, so nothing from
		// a previous comment screen leaks in.
		positonCliked = "-1";
	    fragmentCliked = "-1";
	    commentCount = 0;
	    feed_like = "0";
	    strValUsers=new ArrayList<String>();
		txtTime = (TextView) findViewById(R.id.txtTime);
		txtRingBell = (TextView) findViewById(R.id.txtRingBell);
		txtProfileName = (TextView) findViewById(R.id.txtProfileName);
		txtComments = (TextView) findViewById(R.id.txtComments);
		textViewRating = (TextView) findViewById(R.id.textViewRating);
		txtUName = (TextView) findViewById(R.id.txtUName);
		txtLocations = (TextView) findViewById(R.id.txtLocations);
		txtSponsored = (TextView) findViewById(R.id.txtSponsored);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		imgPizza = (ImageView) findViewById(R.id.imgPizza);
		centerBell = (ImageView) findViewById(R.id.centerBell);
		layoutMainn = (ScrollView) findViewById(R.id.layoutMainn);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		// Same navigation as onBackPressed: with type 1 it opens ActivityFeedDetails, otherwise it
		// just finishes.
		layoutImage.setOnClickListener(new View.OnClickListener() {
			
		

			@Override
			public void onClick(View v) {
				if(type == 1){
					Intent intent = new Intent(ActivityComments.this,ActivityFeedDetails.class);
				    startActivity(intent);
				    finish();
				    overridePendingTransition(R.anim.trans_right_in,
							R.anim.trans_right_out);
				}else{
					finish();
					overridePendingTransition(R.anim.trans_right_in,
							R.anim.trans_right_out);
				
				} 
				
			}
			
		});

		sessionManager = new SessionManager(this);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		// The intent must carry these extras. pagerVal, isAdmin, feedReview, userImage, feedImage
		// and rating are dereferenced below without a null check; kilometers and type fall back to
		// 0.
		feedId = getIntent().getExtras().getString("feedId");
		positonCliked = getIntent().getExtras().getString("posClicked");
		fragmentCliked = getIntent().getExtras().getString("fragmentPos");
		pagerVal = getIntent().getExtras().getString("pagerVal");
		isAdmin = getIntent().getExtras().getString("isAdmin");
		restLat = getIntent().getExtras().getString("restLat");
		restLong = getIntent().getExtras().getString("restLong");
		restRating = getIntent().getExtras().getString("rating");
		kilometers = getIntent().getExtras().getDouble("kilometers");
		Log.e("fragmentCliked::::","fragmentCliked::::"+fragmentCliked);
		type = getIntent().getExtras().getInt("type");
		

		userImage = getIntent().getExtras().getString("userImage");
		fullName = getIntent().getExtras().getString("fullName");
		feedTime = getIntent().getExtras().getString("feedTime");
		feedImage = getIntent().getExtras().getString("feedImage");
		feedLikeCount = getIntent().getExtras().getString("feedLikeCount");
		feedCommentCount = getIntent().getExtras().getString("feedCommentCount");
		rating = getIntent().getExtras().getString("rating");
		dish_name = getIntent().getExtras().getString("dish_name");
		feedReview = getIntent().getExtras().getString("feedReview");
		Log.e("feedReview>><<?????","feedReview>><<?????"+feedReview);
		restName = getIntent().getExtras().getString("restName");
		userName = getIntent().getExtras().getString("userName");
		Log.e("userNameeeee>><<?????","userNameeeee>><<?????"+userName);
		searchUserId = getIntent().getExtras().getString("getUserId");
		feedByteArray = getIntent().getByteArrayExtra("feedByteArray");
		


		txtProfileName.setText(fullName);
		txtTime.setText(feedTime);
		
		// For example, feedLikeCount "12" gives "12 bell", and feedCommentCount "3" gives "3
		// comments".
		txtRingBell.setText(new StringBuilder(String.valueOf(feedLikeCount))
		  		.append(" ").append("bell").toString());
		
		txtComments.setText(new StringBuilder(String.valueOf(feedCommentCount))
		  		.append(" ").append("comments").toString());

		// Prefixes the review with userName, else fullName, else a single space. For example,
		// "anna" and "great @bob" give "anna great @bob". If userName is null, the first equals
		// throws and the catch leaves text as its initial empty string.
		try {if(!userName.equals("")){
			text = new StringBuilder(String.valueOf(userName)).append(
	 	    		" ").append(feedReview).toString();
			Log.e("text::>><<<<","text::>><<<<"+text);
							}else if(userName.equals("") ||userName.equals("null")||userName==null ){
								if(!fullName.equals("")){
							text = new StringBuilder(String.valueOf(fullName)).append(
					 	    		" ").append(feedReview).toString();
							Log.e("gettttttext::>><<<<","gettttttext::>><<<<"+text);
								}else{
							text = new StringBuilder(" ").append(feedReview).toString();
							Log.e("gettttttexttttttt::>><<<<","gettttttextttttttt::>><<<<"+text);
								}
	 }
		 
		} catch (Exception e) {
		}
		// Needed for the ClickableSpans set by addClickablePart to receive taps.
		txtUName.setMovementMethod(LinkMovementMethod.getInstance());
		if(feedReview.equals("")){
		 txtUName.setVisibility(View.GONE);	
		}else{
			Log.e("visible_text:::::","visible_text:::::"+text);
		 txtUName.setVisibility(View.VISIBLE);	
		 txtUName.setText(addClickablePart(text), TextView.BufferType.SPANNABLE);
		}
		
		// pagerVal "1" adds the distance. For example, "Pizza", "Roma" and 2.5 give "Pizza at
		// Roma, 2.5 km"; any other value gives "Pizza at Roma". getRestLength is "Pizza at Roma"
		// in both cases.
		if (pagerVal.equals("1")){
			try {
 	    		 locText =  new StringBuilder(String.valueOf(dish_name)).append(" at ").append(restName).append(", ").append(kilometers)
 	    				.append(" km").toString();
 	    		 
 	    		 getRestName =  new StringBuilder(" at ").append(restName).append(", ").append(kilometers)
		    				.append(" km").toString();
 	    		 
 	    		getRestLength = new StringBuilder(String.valueOf(dish_name)).append(" at ").append(restName).toString();

				} catch (Exception e) {}
			
		}else {
			try {
 	    		 locText =  new StringBuilder(String.valueOf(dish_name)).append(" at ").append(restName).toString();
 	    		 
 	    		 getRestName =  new StringBuilder(" at ").append(restName).toString();
 	    		getRestLength = new StringBuilder(String.valueOf(dish_name)).append(" at ").append(restName).toString();

               } catch (Exception e) {
			}
		}
		
			txtLocations.setMovementMethod(LinkMovementMethod.getInstance());
			txtLocations.setText(addLocClickablePart(locText), TextView.BufferType.SPANNABLE);
		
		
	    // rating must be a numeric string, because it is parsed here without a catch. The text
	    // shows it as a float, for example "4" becomes "4.0".
	    float floatRating = Float.parseFloat(rating);
	    textViewRating.setText(String.valueOf(floatRating));
	    textViewRating.setTypeface(lato_regular);
	    ratingBar.setRating((float)Double.parseDouble(rating));

	    // Only on pagers "0" and "5": isAdmin "0" shows the rating, and "2" shows the sponsored
	    // label instead. Other isAdmin values leave the layout's default visibility.
	    if (pagerVal.equalsIgnoreCase("0") || pagerVal.equalsIgnoreCase("5")) {
			if (isAdmin.equals("0")) {
				
				txtSponsored.setVisibility(View.GONE);
				textViewRating.setVisibility(View.VISIBLE);
		    	ratingBar.setVisibility(View.VISIBLE);
			}else if (isAdmin.equals("2")) {
			    
				textViewRating.setVisibility(View.GONE);
		    	ratingBar.setVisibility(View.GONE);
				txtSponsored.setVisibility(View.VISIBLE);
			
			}
		}
	    
	   
	    
		// The profile picture is loaded only for a non-empty URL and is shown with rounded corners
		// of radius 100; the loading callbacks do nothing.
		if (!userImage.equals("")) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(null)
					.showImageForEmptyUri(null).showImageOnFail(null)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(100)).build();
			imageLoader.displayImage(userImage, imgProfile,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					});

		}
		// Makes the post image a square as wide as the screen.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		LayoutParams params = new LayoutParams(metrics.widthPixels, metrics.widthPixels);
		imgPizza.setLayoutParams(params);
		
		if (!feedImage.equals("")) {
			
			// AQuery loads the post image and shows the pizzaBar progress view while it loads.
			aq.id(imgPizza).progress(R.id.pizzaBar).image(feedImage, false, true);
		}
		
		 // i counts taps; the 250 ms reset posted on the first tap decides whether a second tap
		 // counts as a double tap.
		 i=0;
		imgPizza.setOnClickListener(new View.OnClickListener() {
          
			@Override
			public void onClick(View v) {
                 i++;
                 Handler handler = new Handler();
                 final Runnable r = new Runnable(){
                     
                     public void run(){
                      i = 0;
                     }
                 };
                 if(i == 1){
                     handler.postDelayed(r, 250); 
                 }
                 else if(i == 2){
                     // second tap within the delay: treat as double tap
                      i = 0;
                      int x = (imgPizza.getLeft() + imgPizza.getRight())/10;
                      int y = (imgPizza.getTop() + imgPizza.getBottom()) / 8;
                      System.out.println("xxx " + x +" yyyy "+y);
                      // Shows the bell overlay for one second as feedback for the double tap.
                      centerBell.setVisibility(View.VISIBLE);
                      new Handler().postDelayed(new Runnable() {

  						@Override
  						public void run() {
  							centerBell.setVisibility(View.GONE);
  						}
  					}, 1000);
					 
                      
                      // A like is sent only when the post was not already liked on entry. The
                      // label shows feedLikeCount + 1 at once, so feedLikeCount must parse as an
                      // int.
                      if(previousFeddLike.equalsIgnoreCase("0")){
  			 			 feed_like="1";
  			 			 int feedLike = Integer.parseInt(feedLikeCount)+1;
  			 				txtRingBell.setText(new StringBuilder(String.valueOf(feedLike))
  			         		  		.append(" ").append("bell").toString());
  			          		new FeedLikeUnlike().execute();
     			 		}else {
     			 			feed_like="0";
     			 		}

                      
                 }
			}
			});
		// First run: commentValue is still empty and btnEnable false, so this only loads the
		// thread. Its onPostExecute runs on the main thread after onCreate returns, so etComments
		// and listComments, assigned below, are set by then.
		new AddFeedComments().execute();
		etComments = (MultiAutoCompleteTextView) findViewById(R.id.etComments);

		etComments.setTokenizer(new AtTheRateTokenizer());

		btnComments = (ImageButton) findViewById(R.id.btnComments);
		listComments = (ListView) findViewById(R.id.listComments);
		
		// The poster's name and the review line both open the poster's profile by searchUserId.
		txtProfileName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityComments.this,ActivityUserProfile.class);
				intent.putExtra("searchUserId",searchUserId);
				startActivity(intent);
				
			}
		});
		
		txtUName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityComments.this,ActivityUserProfile.class);
				intent.putExtra("searchUserId",searchUserId);
				startActivity(intent);
				
			}
		});

		// Kept disabled until checkFieldsForEmptyValues sees text in the field.
		btnComments.setEnabled(false);

		btnComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks this request as a post, so onPostExecute updates the count and clears the
				// sent tags.
				btnEnable = true;
				new AddFeedComments().execute();
			}
		});

		



		etComments
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The dropdown items are the CommentGtrStr objects that fetchUserFriends put in the
			// adapter.
			CommentGtrStr val = (CommentGtrStr) parent.getAdapter().getItem(position);
			String selectedText = val.getUserName();
			strValUsers.add(selectedText);
			String prevText = "";
			// Replaces the partial name after the last "@" with the chosen username and keeps
			// everything before it. With "a @b @c", the pieces "a ", "b " and "c" become "a @b
			// @john". With "@b @c", the pieces "", "b " and "c" become "@b @john". With "hi @jo",
			// the two pieces become "hi @john".
			String[] array=searchValPrev.split("\\@", -1);
			if(array.length>2){
				for (int i = 0; i < array.length-1; i++) {
					System.out.println("array text:: "+array[i]);
					if (i == 0) {
						prevText = prevText + array[i];
					}else {
						prevText = prevText + "@" +array[i];
					}
					
					
				}
				etComments.setText(prevText+"@"+selectedText);
			}else{
				  try {
					  etComments.setText(array[0]+"@"+selectedText);
				
				  }catch (Exception e) {
					}
			}
			
			 // Puts the cursor after the inserted username so typing continues at the end.
			 etComments.setSelection(etComments.getText().length());
			}
		});

		etComments.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, so commentValue always matches the field and the button
				// follows whether the field is empty.
				checkFieldsForEmptyValues();
				searchUserValue = s.toString();
				
				try {
					// An empty field throws on charAt(-1), and the catch leaves the flag
					// unchanged. Once set, search mode stays on until a search starts.
					if(s.toString().charAt(s.toString().length() - 1) == '@'){
						hitApiOrNot = true;
					}
					
				} catch (Exception e) {
				}
				
					if (searchUserValue.length() > 0 && hitApiOrNot) {
						
						searchValPrev = searchUserValue;
						// Drops the first character and keeps what follows the last "@". For
						// example, "hi @jo" becomes "i @jo", which splits into "i " and "jo",
						// giving "jo"; "@jo" becomes "jo", a single piece.
						searchUserValue = searchUserValue.substring(1,
								searchUserValue.length());
						
						try {
							String[] array=searchUserValue.split("\\@", -1);
								searchUserValue = array[array.length-1];	
						} catch (Exception e) {
						}
				  	
						
						// Each edit in search mode moves the idle deadline and posts another
						// check. Only a check that runs after a quiet spell starts a search.
						last_text_edit = System.currentTimeMillis();

						// Right after typing "@" the search value is empty, so no check is posted
						// until a letter follows.
						if (searchUserValue.length() > 0) {
							h.postDelayed(input_finish_checker, idle_min);
						}
					}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		input_finish_checker = new Runnable() {
			public void run() {
				// Checks run 2000 ms after they are posted and pass only if no edit came in the
				// last 1500 ms. For example, edits at t=0 and t=1000 post checks for t=2000 and
				// t=3000; the first fails because 2000 is not above 2500, and the second passes.
				if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)
						&& !already_queried) {

					// fetch data
					already_queried = true;
					hitApiOrNot = false;
					new fetchUserFriends().execute();
				}
			}
		};

	}

	private SpannableStringBuilder addClickablePart(String str) {
		Log.e("str:::>><<<<<", "str:::>><<<<<"+str);
		 SpannableStringBuilder ssb = new SpannableStringBuilder(str);

		 int idx1 = str.indexOf("@");
		 int idx2 = 0; 
		// make every "@name" term clickable, up to the following space
		 while (idx1 != -1) 
		 {
		 // The span ends just past the next space. In "anna great @bob yes" the term runs from 11
		 // to 16, so both the span and clickString are "@bob " with its space.
		 idx2 = str.indexOf(" ", idx1) + 1;

		 // no space after the term: it runs to the end of the string
		 if (idx2 - 1 == -1)
		     idx2 = str.length();

		 if (idx1 < idx2)
		 {
			 final String clickString = str.substring(idx1, idx2);
			 Log.e("clickString::::::", "clickString::::::"+clickString);
		 ssb.setSpan(new ClickableSpan() {
		     @Override
		     public void onClick(View widget) {
		    	 Intent in = new Intent(ActivityComments.this,ActivityUserProfile.class);
			    	in.putExtra("searchUserId","0");
			    	
			    	// Passes the username without the leading "@", together with searchUserId "0",
			    	// to the profile screen.
			    	in.putExtra("getUser", clickString.substring(1, clickString.length()));
			    	
			    	startActivity(in);
			    	overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
		   	}
		     @Override
		     public void updateDrawState(TextPaint ds) {
		         ds.setColor(Color.RED);
		         ds.setUnderlineText(false);
		     }
		 }, idx1, idx2, 0);
		 }

		 // The next search starts at idx2, which is always past idx1, so the loop ends once no "@"
		 // follows.
		 idx1 = str.indexOf("@", idx2);
		}
		 // The name span covers the same prefix onCreate chose, userName or else fullName,
		 // starting at offset 0.
		 idx1 = 0;
		
		  try {
			  Log.e("userName.length()::::::", "userName.length():::::"+userName.length());
			    if(!userName.equals("")){
					 idx2 = userName.length();
								    }else if(userName.equals("")&&!fullName.equals("")){
								    	 idx2 = fullName.length();
								    }
		} catch (Exception e) {	
		}
	
		ssb.setSpan(new ClickableSpan() {
		     @Override
		     public void onClick(View widget) {
		    	 try {
		    		Intent in = new Intent(ActivityComments.this,ActivityUserProfile.class);
						in.putExtra("searchUserId",searchUserId);
						startActivity(in);
		    		 } catch (Exception e) {}}
		     @Override
         public void updateDrawState(TextPaint ds) {                 
             ds.setColor(Color.RED);
             ds.setTypeface(lato_bold);
             ds.setUnderlineText(false);
         }
		 }, idx1, idx2, 0);
		 return ssb;
		 }
	
	
	/**
	 * Sets three spans on the location line. The dish span opens a search for the dish, the span
	 * from just past the dish to the end opens the restaurant screen, and the restaurant-name span
	 * is bold and underlined but does nothing on click. For "Pizza at Roma, 2.5 km" the spans are
	 * 0–5, 6–21 and 9–13, the last being "Roma".
	 */
	private SpannableStringBuilder addLocClickablePart(String locationText) {
		
		 SpannableStringBuilder ssb = new SpannableStringBuilder(locationText);
		
		 int dishStart = 0;
		 
		 int dishEnd = dish_name.length();
		 // set clickable text color
		
		 ssb.setSpan(new ClickableSpan() {
		     @Override
		     public void onClick(View widget) {
		    	 try {
		    		Intent slideactivity = new Intent(ActivityComments.this,
	    	    			 SearchScreen.class);
		    		slideactivity.putExtra("intentType",1);
	    	    	 slideactivity.putExtra("feedName", dish_name);
			    	 startActivity(slideactivity);
	    			 overridePendingTransition(R.anim.trans_left_in,
				    			R.anim.trans_left_out);
		    	} catch (Exception e) {}
		     }
		     @Override
             public void updateDrawState(TextPaint ds) {                 
                 int colour = getResources().getColor(R.drawable.color);
        		 
           		 ds.setColor(colour);
           		 ds.setTypeface(lato_bold);
                 ds.setUnderlineText(false);
             }
		 }, dishStart, dishEnd, 0);
		
		 int restInfoStart = 0;
		try {
			// Skips the space after the dish, so this span starts at "at".
			restInfoStart = dish_name.length() + 1;
		} catch (Exception e) {
		}
		
		 int restInfoEnd = locationText.length();

		 // set clickable text color
		 
		 ssb.setSpan(new ClickableSpan() {
		     @Override
		     public void onClick(View widget) {
		    	 try {
		    		 Log.e("onClick::::::", "onClick::::::");
		    		 Intent in = new Intent(ActivityComments.this,ActivityRestInfo.class);
		    		 in.putExtra("restName",restName);
		        	 in.putExtra("restLat",restLat);
		        	 in.putExtra("restLong",restLong);
		        	 in.putExtra("dishName",dish_name);
		        	 in.putExtra("rating",restRating);
		        	 startActivity(in);
				} catch (Exception e) {}
		     }
		     @Override
          public void updateDrawState(TextPaint ds) {   
        	  int colour = getResources().getColor(R.drawable.color);
  
          		 ds.setColor(colour);
              ds.setUnderlineText(false);
          }
		 }, restInfoStart, restInfoEnd, 0);
		 
		 int restNameStart = 0;
		 int restNameEnd = 0;
		try {
			 // Skips the " at " that follows the dish and ends where getRestLength ends, so it
			 // covers only the restaurant name with or without distance.
			 restNameStart = dish_name.length() + 4;
			 restNameEnd = getRestLength.length();
		} catch (Exception e) {
		}

		 ssb.setSpan(new ClickableSpan() {
		     @Override
		     public void onClick(View widget) {
		     }
		     @Override
            public void updateDrawState(TextPaint ds) {   
          	  int colour = getResources().getColor(R.drawable.color);
    
            	 ds.setColor(colour);
            	 ds.setTypeface(lato_bold);
                ds.setUnderlineText(true);
            }
		 }, restNameStart, restNameEnd, 0);
		
		 return ssb;	
	}
	
	

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Called from the text watcher; it also stores the text in commentValue for the next
	 * AddFeedComments run.
	 */
	protected void checkFieldsForEmptyValues() {

		commentValue = etComments.getText().toString();

		if (commentValue.equalsIgnoreCase("")) {
			btnComments.setEnabled(false);
		} else{
			btnComments.setEnabled(true);
			btnComments.setBackgroundResource(R.drawable.commentenabled);
			
		}
	}
	
	@Override
	public void onBackPressed() {
		if(type == 1){
			Intent intent = new Intent(ActivityComments.this,ActivityFeedDetails.class);
		    startActivity(intent);
		    finish();
		    overridePendingTransition(R.anim.trans_right_in,
					R.anim.trans_right_out);
		}else{
			finish();
			overridePendingTransition(R.anim.trans_right_in,
					R.anim.trans_right_out);
		
		}
		super.onBackPressed();
	}
	
	/**
	 * The same request both loads and posts. It sends the field's last text as the comment, plus
	 * the picked tags, and on success replaces the list with the thread the server returns.
	 */
	class AddFeedComments extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				InputMethodManager imm = (InputMethodManager)getSystemService(
					    Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etComments.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressBar1.setVisibility(View.VISIBLE);
			// A fresh list each run, so the adapter built in onPostExecute holds only this
			// response's comments.
			commentGtrStrs = new ArrayList<CommentGtrStr>();
			// Cleared so that a failed request or unreadable response leaves no earlier status.
			status = "";
		}

		@Override
		protected String doInBackground(String... params) {
			String feedCommentsUrl = Global.SERVER_URL + "addfeedcomments";
			// The picked usernames sent as a JSON array, for example ["bob","ann"].
			JSONArray userArray = new JSONArray(strValUsers);
			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("feed_id", feedId));
			paramsReg.add(new BasicNameValuePair("comment", commentValue));
			paramsReg.add(new BasicNameValuePair("tagged_users", userArray.toString()));
			try {
				response = JSONParser.makeHttpRequest(feedCommentsUrl,
						"POST", paramsReg);
				
				JSONObject jsonObject = new JSONObject(response);
				
				status = jsonObject.getString("status");
				if (status.equalsIgnoreCase("true")) {
					JSONArray jsonArray = jsonObject.getJSONArray("comments");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Set on every pass to the array length. A thread with no comments leaves
						// the previous count.
						commentCount = jsonArray.length();

						commentGtrStr = new CommentGtrStr();

						JSONObject commentObject = jsonArray.getJSONObject(i);

						// Only a posting request fills the static list, and then with every
						// comment of the returned thread. After two posts it holds the entries of
						// both threads.
						if(!commentValue.equals("")) {
							HashMap<String, String> hashMap = new HashMap<String, String>();

							hashMap.put("COMMENT",
									commentObject.getString("comment"));
							hashMap
									.put("USERNAME", commentObject
											.getString("username"));
							arrayHashComment.add(hashMap);
						}
						
						commentGtrStr.setUserComments(commentObject.getString("comment"));
						commentGtrStr.setUserName(commentObject.getString("username"));
						commentGtrStr.setUserId(commentObject.getString("user_id"));
						commentGtrStr.setCmntTime(commentObject.getString("comment_posted_time"));
						commentGtrStr.setUserImage(commentObject.getString("user_image"));
						
						
						// Tagged users come from the first inner array under "users". A missing
						// key throws, the catch ends parsing, and the comments read so far are
						// still shown because status is already "true".
						JSONArray taggedUserArray = commentObject.getJSONArray("users").getJSONArray(0);
						
						ArrayList<HashMap<String, String>> arrayUsernamesIs = new ArrayList<HashMap<String, String>>();
						for (int j = 0; j < taggedUserArray.length(); j++) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("username", taggedUserArray.getJSONObject(j).getString("username"));							
						hashMap.put("userid", taggedUserArray.getJSONObject(j).getString("user_id"));							
						arrayUsernamesIs.add(hashMap);	
						}
						commentGtrStr.setUserArray(arrayUsernamesIs);
						commentGtrStrs.add(commentGtrStr);
						 					
						Log.e("commentGtrStrs.size()", "commentGtrStrs.size()::::"+commentGtrStrs.size());
					}

				} else if (status.equals("false")) {
				    // Kept for onPostExecute, which checks it for the invalid-token message.
				    errorMsg = jsonObject.getString("error");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// All UI work depends on status, which the background step set. A failed request or
			// unreadable response leaves it empty, so the typed comment and the thread stay.
			if (status.equalsIgnoreCase("true")) {
				
				if (btnEnable) {
					txtComments.setText(commentCount+" comments");
					btnEnable = false;
					// The tags went with this comment; the next one starts without them.
					strValUsers.clear();
				}
			
				
				// Done once, on the first successful response, so the button matches the field's
				// height.
				if (btnHeight == 0) {
					LayoutParams params = (LayoutParams) btnComments.getLayoutParams();
					params.height = etComments.getHeight();
					btnComments.setLayoutParams(params);
					btnHeight = 1;
				}
				
				progressBar1.setVisibility(View.GONE);
				// Clearing the field fires the text watcher, which empties commentValue and
				// disables the button again.
				etComments.setText("");

				commentsAdapter = new UserCommentsAdapter(ActivityComments.this,
						commentGtrStrs);
				listComments.setAdapter(commentsAdapter);
				
		        // The list sits in a ScrollView, so it is given a fixed height that fits all its
		        // rows.
		        Utility.setListViewHeightBasedOnChildren(listComments);
			}
			else if (status.equals("false")) {
				 // This exact error text logs the user out: the "Feeds" preferences are cleared
				 // and the session manager logs out.
				 if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					 Toast.makeText(ActivityComments.this, "Please login again", Toast.LENGTH_SHORT).show();
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();
				}
			}
		}
	}

	
	/**
	 * Sends the current feed_like as action_type for this post. Only the invalid-token error is
	 * acted on, and the returned message is read but not used.
	 */
	class FeedLikeUnlike extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
			 List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
             paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
             paramsReg.add(new BasicNameValuePair("feed_id", feedId));
             paramsReg.add(new BasicNameValuePair("action_type", feed_like));
					response = JSONParser.makeHttpRequest(Global.SERVER_URL + "likefeed",
							"POST", paramsReg);

					try {
						JSONObject jsonObject = new JSONObject(response);
						status = jsonObject.getString("status");
						if (status.equalsIgnoreCase("true")) {
							 jsonObject.getString("msg");
						} else if (status.equalsIgnoreCase("false")) {
						    errorMsg = jsonObject.getString("error");
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
			} catch (Exception e) {
			}
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (status.equalsIgnoreCase("false")) {
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					 Toast.makeText(ActivityComments.this, "Please login again", Toast.LENGTH_SHORT).show();
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();
				}
			}
		}
	}


	
	
	 /**** Method for Setting the Height of the ListView dynamically,
     *** so that all of its items show when it is placed inside a ScrollView  ****/
   public static class Utility {
        /**
         * Adds the list's vertical padding to each row's measured height, then adds the divider
         * heights and extra space based on the last row's height: half a row, or one and a half
         * rows when there are more than two items. For example, three 100 px rows with 2 px
         * dividers give 300 + 150 + 4 = 454; two such rows give 200 + 50 + 2 = 252.
         */
        public static void setListViewHeightBasedOnChildren(ListView listView) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) 
                return;
              
            int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
            int adapterCount = listAdapter.getCount();
            int layRowheight = 0;
            for (int position = 0; position < listAdapter.getCount(); position++) {
            	
                // Each row is inflated without a recycled view and measured with both specs at 0,
                // which means unspecified, so it reports its natural height.
                View listItem = listAdapter.getView(position, null, listView);
                if (listItem instanceof ViewGroup) {
                   listItem.setLayoutParams(new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                }           
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
              layRowheight = listItem.getMeasuredHeight();
            }
 
            int finalHeight;
           ViewGroup.LayoutParams params = listView.getLayoutParams();
            
            if(adapterCount > 2){
            	finalHeight = (layRowheight/2)+layRowheight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))+totalHeight;	
            }else{
            	finalHeight = layRowheight/2+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))+totalHeight;
            }
            params.height =finalHeight;
            
            listView.setLayoutParams(params);         
        }
   }
  
	/**
	 * Searches friends by the text after the last "@" and sets the results as the comment field's
	 * autocomplete adapter.
	 */
	class fetchUserFriends extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			userFriendList = new ArrayList<CommentGtrStr>();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				String userFriendUrl = Global.SERVER_URL+ "searchfriend";
				paramsReg.add(new BasicNameValuePair("access_token",sessionManager.getAccessToken()));
				// searchUserValue is read on the background thread while the watcher may still be
				// changing it on the main thread.
				paramsReg.add(new BasicNameValuePair("name",searchUserValue));
				Log.e("searchUserValue:::", "searchUserValue:::" +searchUserValue);

				userFriendResponse = JSONParser.makeHttpRequest(userFriendUrl, "POST", paramsReg);
				Log.e("userFriendResponse:::", "userFriendResponse:::" +userFriendResponse);
				try {
					JSONObject jsonObject;
					JSONObject fetchFrndObject;
					JSONArray jsonArray;
					jsonObject = new JSONObject(userFriendResponse);
					friendSearchStatus = jsonObject.getString("status");
					if (friendSearchStatus.equalsIgnoreCase("true")) {
						jsonArray = jsonObject.getJSONArray("user");

							for (int i = 0; i < jsonArray.length(); i++) {
								fetchFrndObject = jsonArray.getJSONObject(i);
								userFrientGetSet = new CommentGtrStr();
								userFrientGetSet.setUserFirstName(fetchFrndObject.getString("first_name"));
								userFrientGetSet.setUserName(fetchFrndObject.getString("username"));
								userFrientGetSet.setUserId(fetchFrndObject.getString("user_id"));
								userFriendList.add(userFrientGetSet);
							}
						
					} else if (friendSearchStatus.equals("false")) {
						errorMsg = jsonObject.getString("error");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
			}
			// The status is returned so that onPostExecute receives it as result.
			return friendSearchStatus;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(friendSearchStatus.equals("true")) {
				// The adapter gets its own copy, so the next run's new userFriendList does not
				// change the list on display.
				ArrayList<CommentGtrStr> userFriendListNew = new ArrayList<CommentGtrStr>(userFriendList);
				UserFrndAdapter userFrndAdapter = new UserFrndAdapter(ActivityComments.this, R.layout.layout_user_friends, userFriendListNew);
				etComments.setAdapter(userFrndAdapter);
				
				// The dropdown is only forced open for searches started by the idle checker. The
				// flag is cleared afterwards, whatever the answer, so the next pause can search again.
				if(already_queried){
					etComments.showDropDown();
				}
				
				if(result.equals("false")){
					hitApiOrNot = true;
				}
			}
			else if (friendSearchStatus.equals("false")) {
				if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
					 Toast.makeText(ActivityComments.this, "Please login again", Toast.LENGTH_SHORT).show();
						sharedPreferences.edit().clear().commit();
						sessionManager.logoutUser();
				}
			}
			already_queried = false;
		}
	}


}
