/*
 * Binds a list of FeedGetterSetter posts to rows of an AdapterView and wires each row's taps to
 * network calls and other screens. getView recycles rows through Holder and fills text, ratings,
 * distance and images from the item at that position. It then registers listeners that, when
 * tapped, read the row's hidden state views: feed id, like flag and wishlist flag. Likes, wishlist
 * changes, deletes and abuse reports go through AsyncTask subclasses that post form fields to
 * Global.SERVER_URL and write into fields every task shares. Several handlers pass data to the
 * next screen through public static fields and cast the context to Activity, so those paths need
 * an Activity as context.
 */
package com.obverio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.Session;
import com.obverio.ActivityComments;
import com.obverio.ActivityEditFeed;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedDetails;
import com.obverio.ActivityFeedLike;
import com.obverio.ActivityRestInfo;
import com.obverio.ActivityShareFeed;
import com.obverio.ActivitySharePost;
import com.obverio.ActivityUserProfile;
import com.obverio.R;
import com.obverio.SearchScreen;
import com.obverio.utils.CommentGtrStr;
import com.obverio.utils.DoubleClickListener;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.LatestFeedDbHelper;
import com.obverio.utils.LoadMoreStaticArrayList;
import com.obverio.utils.RoundImage;
import com.obverio.utils.RoundedImageView;
import com.obverio.utils.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the state lives in fields that every row shares: feedGetterSetter, kilometers, locText,
 * text, timer and gpsTracker hold whatever the latest bind or tap left there. Code that runs later
 * in listeners therefore mostly reads the post again through its position or through the row's own
 * views.
 */
@SuppressLint("NewApi")
public class FeedAdapter extends BaseAdapter{

	private Context mCtx;
	private ArrayList<FeedGetterSetter> feedArrayList;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;
	private FeedGetterSetter feedGetterSetter;
	private SharedPreferences sharedPreferences;
	/**
	 * response, status, strMsg and errorMsg are written by the async tasks on their background
	 * threads and read in onPostExecute. All tasks share them, so a reply that does not parse
	 * leaves the value from an earlier task in place.
	 */
	private String response="",feedId="",feed_like="",status="",likeFeed="",disLikeFeed="";
	private String feedGetId="",strMsg="";
	private SessionManager sessionManager;
	private Typeface lato_hairline,lato_light,lato_regular,lato_bold,lato_black,raleway_bold,raleway_medium;
	private GPSTracker gpsTracker;
	private String addToWishList="",searchUserId="";
	/**
	 * type comes from the feedType constructor argument; 1 makes the feed-details and comment
	 * launches also finish the hosting Activity.
	 */
	private int type=0;
	private int index;
	private View layout;
	/**
	 * tapped is toggled only by GestureListener.onDoubleTap.
	 */
	boolean tapped;
	GestureDetector gestureDetector;
	/**
	 * Records the position of the most recent bind, whichever row that was.
	 */
	private int commentPosition;
	private boolean myLike=true;
	String follower="",following="",isFollowing="";
	private DisplayImageOptions options1;
	String userName="",userPic="",userBio="",userId="";
	protected String getFeedId="";
	int feedLength,wishListLength;
	protected String userLat="";
	protected String userLong="";
	/**
	 * Selects how a row is drawn. "0" and "5" show the rating bar or a sponsored label; "1" shows
	 * the average and own rating plus the distance in the location text; "2" puts the average
	 * rating on the bar. The value is also passed on to the comments screen.
	 */
	String pagerVal="0";
	private ArrayList<FeedGetterSetter> searchArrayList;
	private RoundImage roundedImage;
	private  Bitmap theImage,theUserImage;
	private AQuery aq;
	private Bitmap shareImgBitmap;
	private ArrayList<CommentGtrStr> commentArrayList;
	String fullName="";
	protected String feedIdd;
	private Dialog dialog,dialog1;
	protected String reportAbuseFeedId="",abuseFeedResponse="";
	private ProgressDialog progressDialog;
	public String fbaccesstoken="";
	private String mail="";
	private double kilometers;
	String fbid="";
	public String username1="",username="";
	private String getUserId="",getClickedUserId="";
	private String deleteFeedId="";
	public String deleteFeedResponse="",deleteFeedStatus="";
	public String res="";
	/**
	 * These four are static, so every adapter instance shares them; the edit and share handlers
	 * fill them just before starting a screen whose Intent carries no extras.
	 */
	public static Bitmap bitmapFeed;
	public static float feedRating;
	public static String getEditFeedId="";
	public static String feedDescription="";
	private String text="",locText="";
	private String getRestName="";
	/**
	 * Holds the last single-tap Timer of any row; a double tap cancels whichever one is stored
	 * here.
	 */
	private Timer timer = null;
	protected Session session;
	// delay before a single tap opens the feed, so a second tap can cancel it
	private int DELAY = 500;
	private String isRest_lat_long="0";
	private ProgressDialog pDialog;
	public String getAbuseStatus="";
	Session.StatusCallback scb;
	private String loadMoreValue="";
	public String errorMsg="";
	private String getRestLength="";
	/**
	 * 0 lets a single tap on the image open the feed details; 1, and any other value, makes the
	 * single tap do nothing. Only the second constructor sets it.
	 */
	private int screenType=0;
	private LatestFeedDbHelper latestFeedDbHelper;

	/**
	 * Sets up context, preferences, session, all seven typefaces and image options without taking
	 * a list of posts.
	 */
	public FeedAdapter(Context context,String pagerVal){

		latestFeedDbHelper = new LatestFeedDbHelper(mCtx);
		mCtx=context;
		sharedPreferences=mCtx.getSharedPreferences("Feeds", 0);
		this.pagerVal=pagerVal;
		lato_hairline=  Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Hairline.ttf");
		lato_light=  Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Light.ttf");
		lato_regular=  Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Regular.ttf");
		lato_bold=  Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Bold.ttf");
		lato_black=  Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Black.ttf");
		raleway_bold=  Typeface.createFromAsset(mCtx.getAssets(), "fonts/Raleway-Bold.ttf");
		raleway_medium=  Typeface.createFromAsset(mCtx.getAssets(), "fonts/Raleway-Medium.ttf");
		sessionManager=new SessionManager(mCtx);
		getUserId=sessionManager.getUserId();
		aq=new AQuery(mCtx);
		imageLoader.init(ImageLoaderConfiguration.createDefault(mCtx));
		// options1 shows nothing while loading, for an empty URI or on failure, decodes at a
		// power-of-two sample size, caches in memory and on disk and honours EXIF orientation.
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Keeps the caller's list by reference, so the like and wishlist changes the handlers make
	 * through set() and setters appear in the caller's list too. Only the Lato regular and bold
	 * typefaces are loaded; the other typeface fields stay null, and setTypeface then falls back
	 * to the default face.
	 */
	public FeedAdapter(Context ctx,ArrayList<FeedGetterSetter> feedArrayList,int feedType,String pagerVal,int screenType){

		latestFeedDbHelper = new LatestFeedDbHelper(mCtx);
		mCtx=ctx;
		this.pagerVal=pagerVal;
		this.screenType=screenType;
		sharedPreferences=this.mCtx.getSharedPreferences("Feeds", 0);
		this.feedArrayList=feedArrayList;
		lato_regular=  Typeface.createFromAsset(ctx.getAssets(), "fonts/Lato-Regular.ttf");
		lato_bold=  Typeface.createFromAsset(ctx.getAssets(), "fonts/Lato-Bold.ttf");
		sessionManager=new SessionManager(mCtx);
		getUserId=sessionManager.getUserId();
		aq=new AQuery(mCtx);
		type=feedType;
		imageLoader.init(ImageLoaderConfiguration.createDefault(mCtx));
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	} 
	
	/**
	 * Appends newFeeds to the static LoadMoreStaticArrayList.feedArrayListLoadMore, then copies
	 * every accumulated entry into a new list for this adapter, so it shows all pages loaded so
	 * far. With 10 posts stored and 10 new ones, both lists end with 20. The copy holds the same
	 * FeedGetterSetter objects, so setter changes show in both, while set() replaces entries only
	 * here.
	 */
	public FeedAdapter(Context context,ArrayList<FeedGetterSetter> newFeeds,String pager,String loadMoreValue){
		latestFeedDbHelper = new LatestFeedDbHelper(mCtx);
		this.loadMoreValue=loadMoreValue;
		mCtx=context;
		sharedPreferences=mCtx.getSharedPreferences("Feeds", 0);
		pagerVal = pager;
		LoadMoreStaticArrayList.feedArrayListLoadMore.addAll(newFeeds);
		feedArrayList=new ArrayList<FeedGetterSetter>();
		feedArrayList.addAll(LoadMoreStaticArrayList.feedArrayListLoadMore);
		lato_regular=  Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Regular.ttf");
		lato_bold=  Typeface.createFromAsset(mCtx.getAssets(), "fonts/Lato-Bold.ttf");
		sessionManager=new SessionManager(mCtx);
		getUserId=sessionManager.getUserId();
		aq=new AQuery(mCtx);
		// index is not assigned anywhere in this class, so type is 0 here and launched screens do
		// not finish the host.
		type=index;
		imageLoader.init(ImageLoaderConfiguration.createDefault(mCtx));
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}
	     
	/**
	 * Keeps the caller's list by reference and loads all seven typefaces; type and screenType stay
	 * 0, so a single tap on the image opens the details screen and launches do not finish the
	 * host.
	 */
	public FeedAdapter(Context ctx,ArrayList<FeedGetterSetter> feedArrayList,String pagerVal){

		mCtx=ctx;
		latestFeedDbHelper = new LatestFeedDbHelper(mCtx);
		this.feedArrayList=feedArrayList;
		Log.e("nowFetchFeedArrayListSize:::::","nowFetchFeedArrayListSize:::::"+feedArrayList.size());
		lato_hairline=  Typeface.createFromAsset(ctx.getAssets(), "fonts/Lato-Hairline.ttf");
		lato_light=  Typeface.createFromAsset(ctx.getAssets(), "fonts/Lato-Light.ttf");
		lato_regular=  Typeface.createFromAsset(ctx.getAssets(), "fonts/Lato-Regular.ttf");
		lato_bold=  Typeface.createFromAsset(ctx.getAssets(), "fonts/Lato-Bold.ttf");
		lato_black=  Typeface.createFromAsset(ctx.getAssets(), "fonts/Lato-Black.ttf");
		raleway_bold=  Typeface.createFromAsset(ctx.getAssets(), "fonts/Raleway-Bold.ttf");
		raleway_medium=  Typeface.createFromAsset(ctx.getAssets(), "fonts/Raleway-Medium.ttf");
		sessionManager=new SessionManager(mCtx);
		Log.e("sessionManager_userId::::","sessionManager_userId::::"+sessionManager.getUserId());
		getUserId=sessionManager.getUserId();
		aq=new AQuery(mCtx);
		this.pagerVal=pagerVal;
		sharedPreferences=this.mCtx.getSharedPreferences("Feeds", 0);
		imageLoader.init(ImageLoaderConfiguration.createDefault(mCtx));
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}
    
	@Override
	public int getCount() {
		// For the load-more constructor this counts every page gathered in the static list.
		return feedArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the post; code that needs the post must read
		// feedArrayList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed ahead of a row.
		return position;
	}

	/**
	 * Binds one row, and the order matters. feedGetterSetter is set to this row's item before
	 * addLocClickablePart and addClickablePart run, because both read it for span offsets. The
	 * position tags on txtLocations and txtUName are refreshed on every bind because span clicks
	 * look the post up through the view's tag. Listeners are registered again on every bind, so
	 * each closes over the current position and holder.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		commentPosition=position;
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// Holder kept in its tag, so every step below must set each view fully or the previous
		// post's state shows through.
		if(convertView==null){
			LayoutInflater mInflater = (LayoutInflater) this.mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.layout_feed_adapter, parent, false);
			// A new detector is built each time a row is inflated, replacing the one kept in the
			// field.
			gestureDetector = new GestureDetector(mCtx, new GestureListener());
			holder=new Holder();
			// layout is the custom toast view that GestureListener.onDoubleTap shows; it is
			// replaced whenever a row is inflated.
			layout = mInflater.inflate(R.layout.customtoast, null);
			holder.txtLikeValue = (TextView) convertView.findViewById(R.id.txtLikeValue);
			holder.txtWishListValue = (TextView) convertView.findViewById(R.id.txtWishListValue);

			/*Sponsored Text*/
			holder.txtSponsored=(TextView) convertView.findViewById(R.id.txtSponsored);

			holder.txtVisit = (TextView) convertView.findViewById(R.id.txtVisit);
			holder.txtLocations = (TextView) convertView.findViewById(R.id.txtLocations);

			holder.textViewRating=(TextView) convertView.findViewById(R.id.textViewRating);
			holder.txtProfileName=(TextView) convertView.findViewById(R.id.txtProfileName);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtTime.setTypeface(lato_bold);
			holder.txtRingBell = (TextView) convertView.findViewById(R.id.txtRingBell);
			holder.txtComments = (TextView) convertView.findViewById(R.id.txtComments);
			holder.layoutAbuse=(RelativeLayout) convertView.findViewById(R.id.layoutAbuse);
			holder.txtFeedId=(TextView) convertView.findViewById(R.id.txtFeedId);
			holder.imgPizza=(ImageView) convertView.findViewById(R.id.imgPizza);
			holder.centerBell=(ImageView) convertView.findViewById(R.id.centerBell);
			holder.imgBell1=(ImageView) convertView.findViewById(R.id.imgBell1);
			holder.imgComment=(ImageView) convertView.findViewById(R.id.imgComment);
			holder.imgComment1=(ImageView) convertView.findViewById(R.id.imgComment1);
			holder.imgAddToWish=(ImageView) convertView.findViewById(R.id.imgAddToWish);//for add to wishlist button
			holder.imgLocation=(ImageView) convertView.findViewById(R.id.imgLocation);
			holder.imgProfile=(RoundedImageView) convertView.findViewById(R.id.imgProfile);
			holder.pizzaBar = (ProgressBar) convertView.findViewById(R.id.pizzaBar);
			holder.ratingBar=(RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.txtUName=(TextView) convertView.findViewById(R.id.txtUName);
			// Set again on every bind further down; here it only covers the first inflate.
			holder.txtUName.setTag(position);

			/*RelativeLayout with rating bar and another without rating bar*/

			holder.rLayoutWithoutRating=(RelativeLayout) convertView.findViewById(R.id.rLayoutWithoutRating);
			holder.rLayoutRatingBar=(RelativeLayout) convertView.findViewById(R.id.rLayoutRatingBar);


			holder.txtAvgRating=(TextView) convertView.findViewById(R.id.txtAvgRating);
			holder.txtUserRating=(TextView) convertView.findViewById(R.id.txtUserRating);
			holder.txtAvgRat=(TextView) convertView.findViewById(R.id.txtAvgRat);
			holder.txtUserRat=(TextView) convertView.findViewById(R.id.txtUserRat);
			convertView.setTag(holder);
			}else{
			holder=(Holder)convertView.getTag();
			}
			
		 // From here until the next bind, the shared field points at this row's post.
		 feedGetterSetter = feedArrayList.get(position);
			
		// The wishlist button is hidden on the logged-in user's own posts; ids are compared
		// ignoring case.
		if(feedGetterSetter.getUser_id().equalsIgnoreCase(sessionManager.getUserId())){
			holder.imgAddToWish.setVisibility(View.GONE);
		}else{
			holder.imgAddToWish.setVisibility(View.VISIBLE);
		}
		// A new GPSTracker is made on each bind and left in the field; the comment handlers later
		// use whichever tracker the most recent bind of any row created.
		gpsTracker = new GPSTracker(mCtx);
		// Distance uses the live fix when the tracker has one, otherwise the coordinates stored in
		// the session. A Location built with an empty provider starts at 0,0, so a value that
		// fails to parse leaves that end at 0,0 rather than stopping the calculation.
		if(gpsTracker.canGetLocation()){
			userLat= String.valueOf(gpsTracker.latitude);
			userLong= String.valueOf(gpsTracker.longitude);
			Location loc1 = new Location("");
			try{
				loc1.setLatitude(Double.parseDouble(userLat));
				loc1.setLongitude(Double.parseDouble(userLong));
			}catch(Exception e){
				e.printStackTrace();
			}
			Location loc2 = new Location("");
			try{
				loc2.setLatitude(Double.parseDouble(feedGetterSetter.getRestaurant_lat()));
				loc2.setLongitude(Double.parseDouble(feedGetterSetter.getRestaurant_long()));
			}catch(Exception e){
				e.printStackTrace();
			}

			// distanceTo gives metres; multiplying by 0.001 gives kilometres, and the "#.##"
			// format rounds to at most two decimals before parsing back. For example 1534.7 m
			// becomes 1.5347 km, formats as "1.53" and is stored as 1.53. If the formatted text
			// does not parse back, the catch keeps the unrounded value.
			float distanceInMeters =loc1.distanceTo(loc2);
			kilometers=distanceInMeters*0.001;
			DecimalFormat twoDForm=new DecimalFormat("#.##");
			try{
				kilometers=Double.valueOf(twoDForm.format(kilometers));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// Without a fix, the user's end comes from the session; both levels of catch leave
			// loc1 at 0,0 when those values are missing or unreadable.
			Location loc1 = new Location("");
			try {
				userLat=sessionManager.getLocUserLat();
				userLong=sessionManager.getLocUserLong();
				try{
					loc1.setLatitude(Double.parseDouble(userLat));
					loc1.setLongitude(Double.parseDouble(userLong));
				}catch(Exception e){
					e.toString();
				}
			} catch (Exception e) {
			}

			Location loc2 = new Location("");
			try{
				loc2.setLatitude(Double.parseDouble(feedGetterSetter.getRestaurant_lat()));
				loc2.setLongitude(Double.parseDouble(feedGetterSetter.getRestaurant_long()));
			}catch(Exception e){
				e.toString();
			}

			float distanceInMeters =loc1.distanceTo(loc2);
			kilometers=distanceInMeters*0.001;
			DecimalFormat twoDForm=new DecimalFormat("#.##");
			try{
				kilometers=Double.valueOf(twoDForm.format(kilometers));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// setBackground exists from API 16 (JELLY_BEAN); older devices use the deprecated
		// setBackgroundDrawable, and the same split repeats for every background change below.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			holder.imgComment.setBackground(mCtx.getResources().getDrawable(R.drawable.cmntag));
			holder.imgComment1.setBackground(mCtx.getResources().getDrawable(R.drawable.commentbig));
		}else{
			holder.imgComment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.cmntag));
			holder.imgComment1.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.commentbig));
		}
		Log.e("isAdmin:::", "isAdmin:::"+feedGetterSetter.getIsAdmin());
		// For pages "0" and "5", isAdmin "0" marks a normal post with the rating bar and "2" a
		// sponsored post with only the sponsored label; other values change no visibility here.
		if(pagerVal.equalsIgnoreCase("0") || pagerVal.equalsIgnoreCase("5")){
			/*Hides sponsored text*/
			if(feedGetterSetter.getIsAdmin().equals("0")){
				try{ 
					holder.rLayoutRatingBar.setVisibility(View.VISIBLE);
					holder.rLayoutWithoutRating.setVisibility(View.GONE);
					holder.txtSponsored.setVisibility(View.GONE);
					
					// userRating starts at 0.0, so an unreadable rating shows "0.0"; a rating of
					// "3.5" sets the bar to 3.5 stars and the text to "3.5".
					float userRating=0.0f;
					try{
						
						double rating = Double.parseDouble(feedGetterSetter.getRating());
						holder.ratingBar.setRating((float)rating);
					
							userRating=Float.parseFloat(feedGetterSetter.getRating());
					
					}catch(Exception e){
						e.toString();
					}
					holder.textViewRating.setText(String.valueOf(userRating));
					holder.textViewRating.setTypeface(lato_regular);
					
				}catch(Exception e){

				}
			}else if(feedGetterSetter.getIsAdmin().equals("2")){
				holder.rLayoutRatingBar.setVisibility(View.GONE);
				holder.rLayoutWithoutRating.setVisibility(View.GONE);
				
				holder.txtSponsored.setVisibility(View.VISIBLE);
			}
		}else if(pagerVal.equalsIgnoreCase("1")){
			// Page "1" shows the layout without the bar, filled with the feed's average rating and
			// the poster's own rating; each parse has its own catch, so one bad value does not
			// stop the other from showing.
			if(feedGetterSetter.getIsAdmin().equals("0")){
				//hide rating and show bottom layout containing $ and view text
					holder.rLayoutRatingBar.setVisibility(View.GONE);
				holder.rLayoutWithoutRating.setVisibility(View.VISIBLE);
				
				try {
						
				float userRating=Float.parseFloat(feedGetterSetter.getFeed_avg_rating());
				holder.txtAvgRating.setText(new StringBuilder().append(userRating).toString());
				holder.txtAvgRating.setTypeface(raleway_medium);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					
				float userRating=Float.parseFloat(feedGetterSetter.getRating());
				holder.txtUserRating.setText(String.valueOf(userRating));
				holder.txtUserRating.setTypeface(raleway_medium);
					
				holder.txtAvgRat.setTypeface(raleway_bold);
				holder.txtUserRat.setTypeface(raleway_bold);
				} catch (Exception e) {
				}
			}else if(feedGetterSetter.getIsAdmin().equals("2")){
				//hide bottom layout containing $ and view text
				//show sponsored text
				holder.rLayoutRatingBar.setVisibility(View.GONE);
				holder.rLayoutWithoutRating.setVisibility(View.GONE);
				holder.txtSponsored.setVisibility(View.VISIBLE);
			}
		}else if(pagerVal.equalsIgnoreCase("2")){
			// Page "2" puts the feed's average rating, not the poster's, on the bar, with the same
			// number as text.
			holder.rLayoutRatingBar.setVisibility(View.VISIBLE);
			holder.rLayoutWithoutRating.setVisibility(View.GONE);
			
			try{
				double rating = Double.parseDouble(feedGetterSetter.getFeed_avg_rating());
				holder.ratingBar.setRating((float)rating);
				float userRating=Float.parseFloat(feedGetterSetter.getFeed_avg_rating());
				holder.textViewRating.setText(String.valueOf(userRating));
				holder.textViewRating.setTypeface(lato_regular);
			}catch(Exception e){
			}
		}
	
	// Must hold the current position because the location spans look the post up through
	// widget.getTag() when tapped.
	holder.txtLocations.setTag(position);

	// Page "1" appends the distance: dish "Pasta", restaurant "Roma" and 1.53 km give "Pasta at
	// Roma, 1.53 km". In both branches getRestLength holds just "Pasta at Roma" (13 characters),
	// which marks where the underlined restaurant name ends. If building throws, locText and
	// getRestLength keep the previous bind's text.
	if(pagerVal.equals("1")){
		try {
			locText = new StringBuilder(String.valueOf(feedGetterSetter.getDish_name())).append(" at ")
	 			.append(feedGetterSetter.getRestaurant_name()).append(", ").append(kilometers).append(" km").toString();
	getRestName = " at "+feedGetterSetter.getRestaurant_name()+", "+kilometers+" km";
	 		getRestLength = new StringBuilder(String.valueOf(feedGetterSetter.getDish_name())).append(" at ")
		 			.append(feedGetterSetter.getRestaurant_name()).toString();
		} catch (Exception e) {
			
		}
 		
	}else{
		try {
			locText = new StringBuilder(String.valueOf(feedGetterSetter.getDish_name())).append(" at ")
		 			.append(feedGetterSetter.getRestaurant_name()).toString();
		getRestName = " at "+feedGetterSetter.getRestaurant_name();
		getRestLength = new StringBuilder(String.valueOf(feedGetterSetter.getDish_name())).append(" at ")
		 			.append(feedGetterSetter.getRestaurant_name()).toString();
		} catch (Exception e) {
			
		}
	}

	
	// LinkMovementMethod is needed for the ClickableSpans to receive taps.
	holder.txtLocations.setMovementMethod(LinkMovementMethod.getInstance());
	holder.txtLocations.setText( addLocClickablePart(locText), TextView.BufferType.SPANNABLE);

	String userFirstName="";
	String getUser_name="";
	try{
		holder.txtTime.setText(feedGetterSetter.getFeed_time());
		userFirstName = feedGetterSetter.getFirst_name();
		getUser_name = feedGetterSetter.getUser_name();
	}catch(Exception e){

	}

	// The first name is preferred; the user name is shown only when the first name is empty.
	if(userFirstName.equals("")){
		holder.txtProfileName.setText(getUser_name);
	}else{
		holder.txtProfileName.setText(userFirstName);
	}
	holder.txtProfileName.setTypeface(lato_bold);
	try{
		// Counts of 0 and 1 take the singular: "0 comment", "1 comment", "5 comments". A count
		// that does not parse leaves the recycled row's text unchanged.
		if(Integer.parseInt(feedGetterSetter.getFeed_comment_count())<= 1){
			holder.txtComments.setText(new StringBuilder(String.valueOf(feedGetterSetter.getFeed_comment_count())).append(" ").append("comment").toString());
		}else{
			holder.txtComments.setText(new StringBuilder(String.valueOf(feedGetterSetter.getFeed_comment_count())).append(" ").append("comments").toString());
		}
	}catch(Exception e){

	}

	try{
		holder.txtComments.setTypeface(lato_black);
		// txtFeedId holds the feed id as text; the like, wishlist, comment and detail handlers
		// read the id from here rather than from the list.
		holder.txtFeedId.setText(feedGetterSetter.getFeed_id());
		// Same plural rule as comments: "1 bell", "2 bells".
		if(Integer.parseInt(feedGetterSetter.getFeed_like_count())<=1){
			holder.txtRingBell.setText(new StringBuilder(String.valueOf(feedGetterSetter.getFeed_like_count())).append(" ").append("bell").toString());
		}else{
			holder.txtRingBell.setText(new StringBuilder(String.valueOf(feedGetterSetter.getFeed_like_count())).append(" ").append("bells").toString());
		}
		holder.txtRingBell.setTypeface(lato_black);
	}catch(Exception e){

	}
	try{
		// Tapping the bell count opens the list of likers for the post at this position.
		holder.txtRingBell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFeedId=feedArrayList.get(position).getFeed_id();

				Intent likeIntent = new Intent(mCtx, ActivityFeedLike.class);
				likeIntent.putExtra("feedId", getFeedId);
				mCtx.startActivity(likeIntent);
			}
		});
	}catch(Exception e){

	}


	// The review line is prefixed by the user name, else the first name, else a single space;
	// addClickablePart later turns that prefix into the link to the poster.
	try{
		if(feedGetterSetter.getUser_name().equals("")){
			if(!feedGetterSetter.getFirst_name().equals("")){
				text=new StringBuilder(String.valueOf(feedGetterSetter.getFirst_name())).append(" ")
						.append(feedGetterSetter.getFeed_review()).toString();
			}else{
				text=" "+feedGetterSetter.getFeed_review();
			}
		}else{
			text=new StringBuilder(String.valueOf(feedGetterSetter.getUser_name())).append(" ")
					.append(feedGetterSetter.getFeed_review()).toString();
		}

	}catch(Exception e){

	}

	holder.txtUName.setTag(position);
	holder.txtUName.setMovementMethod(LinkMovementMethod.getInstance());
	// An empty review hides the line entirely.
	if(feedGetterSetter.getFeed_review().equals("")){
		holder.txtUName.setVisibility(View.GONE);
	}else{
		holder.txtUName.setVisibility(View.VISIBLE);
		holder.txtUName.setText( addClickablePart(text), TextView.BufferType.SPANNABLE);
	}
	// txtLikeValue and txtWishListValue are the row's hidden state: "unlike" means not yet liked
	// (feed_like "0"), "like" means liked, and "no" and "yes" mirror feed_in_wishlist. The tap
	// handlers decide what to do by reading these texts, so they must stay in step with the icons.
	try{
		holder.txtVisit.setText(feedGetterSetter.getFeed_review());
		if(feedGetterSetter.getFeed_like().equalsIgnoreCase("0")){
			holder.txtLikeValue.setText("unlike");
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				holder.imgBell1.setBackground(mCtx.getResources().getDrawable(R.drawable.bellbig));
			}else{
				holder.imgBell1.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.bellbig));
			}

		}

		if(feedGetterSetter.getFeed_like().equalsIgnoreCase("1")){
			holder.txtLikeValue.setText("like");
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				holder.imgBell1.setBackground(mCtx.getResources().getDrawable(R.drawable.bellbig_solid));
			}else{
				holder.imgBell1.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.bellbig_solid));
			}
		}

		if(feedGetterSetter.getFeed_in_wishlist().equalsIgnoreCase("0")){
			holder.txtWishListValue.setText("no");
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				holder.imgAddToWish.setBackground(mCtx.getResources().getDrawable(R.drawable.like));
			}else{
				holder.imgAddToWish.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.like));
			}

		}

		if(feedGetterSetter.getFeed_in_wishlist().equalsIgnoreCase("1")){
			holder.txtWishListValue.setText("yes");
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				holder.imgAddToWish.setBackground(mCtx.getResources().getDrawable(R.drawable.like_active));
			}else{
				holder.imgAddToWish.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.like_active));
			}
		}
	}catch(Exception e){

	}
	
	// The old profile picture is cleared first so a recycled row does not show the previous poster
	// while AQuery loads the new one.
	try{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			holder.imgProfile.setBackground(null);
		}else{
			holder.imgProfile.setBackgroundDrawable(null);
		}
		holder.imgProfile.setImageResource(0);
	}catch(Exception e){
		e.printStackTrace();
	}
	/* user image */
		try{
		// With image(url, memCache, fileCache) set to false, false, the profile picture is kept in
		// neither AQuery cache.
		aq.id(holder.imgProfile).image(feedGetterSetter.getUser_image(),false,false);
	}catch(Exception e){
		
	}

		//feed image is shown as a square of the screen width
		DisplayMetrics metrics= mCtx.getResources().getDisplayMetrics();
		// For a screen 1080 pixels wide the image box becomes 1080 by 1080.
		int width=metrics.widthPixels;
		int height=metrics.widthPixels;
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width,height);
		holder.imgPizza.setLayoutParams(layoutParams);
		
		/* Feed Image Starts here*/
		
		if(pagerVal.equals("5")){
			// progress(R.id.pizzaBar) names the spinner AQuery shows during the download; the feed
			// image is file-cached but not memory-cached.
			aq.id(holder.imgPizza).progress(R.id.pizzaBar).image(feedGetterSetter.getFeed_image(), false, true);		
			}else{
		try {
			
			aq.id(holder.imgPizza).progress(R.id.pizzaBar).image(feedGetterSetter.getFeed_image(), false, true);		

			} catch (Exception e) {
			}
			}
			
		holder.imgPizza.measure(0, 0);
		holder.imgPizza.getMeasuredWidth();
		holder.imgPizza.getMeasuredHeight();

			try
			{
			// onSingleClick only schedules the details screen and onDoubleClick cancels that
			// schedule, so a double tap likes without navigating.
			holder.imgPizza.setOnClickListener(new DoubleClickListener() {
				@Override
				public void onSingleClick(View view) {

					// Only screenType 0 acts on a single tap.
					if(screenType!=1){
						
					if(screenType==0){

 					// The Handler is created on the UI thread inside the click, so the Timer's
 					// background thread posts through it to bring startActivity and finish back to
 					// the UI thread.
 					Handler handler = new Handler();
				final Runnable mRunnable = new Runnable() {
					
					@Override
					public void run() {
						// opening feed details
						feedIdd = holder.txtFeedId.getText().toString();

						sessionManager.createFeedId(feedIdd);
						Intent userDetailIntent = new Intent(mCtx, ActivityFeedDetails.class);
						userDetailIntent.putExtra("type", 1);
						userDetailIntent.putExtra("pagerVal","0");
						mCtx.startActivity(userDetailIntent);
						if(type==1){
							((Activity) mCtx).finish();
						}
						((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
						
					}
				};
				TimerTask timertask = new TimerTask() {
					
					@Override
					public void run() {
						handler.post(mRunnable);
						
					}
				};

				// Each single tap starts a new Timer and overwrites the field; after DELAY the
				// task posts the launch unless a double tap cancelled it first.
				timer = new Timer();
				timer.schedule(timertask, DELAY);
					}
					}			
				}
				@Override
				public void onDoubleClick(View view) {

					// cancel the pending single-tap action
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					int x1= holder.imgPizza.getLeft();
					int x2 =holder.imgPizza.getRight();
					int y1 = holder.imgPizza.getTop();
					int y2 = holder.imgPizza.getBottom();

					int posX =(x1+x2)/10;
					int posY =(y1+y2)/8;
					System.out.println("xxx "+posX+" yyyy "+posY);




					// The centre bell shows for 1000 ms as feedback, whether or not the post was
					// already liked.
					holder.centerBell.setVisibility(View.VISIBLE);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							holder.centerBell.setVisibility(View.GONE);
						}
					}, 1000);

					feedId = holder.txtFeedId.getText().toString();
					// A double tap only adds a like: when the post is already liked, the label
					// reads "like", nothing is sent and the count stays.
					if(holder.txtLikeValue.getText().toString().equalsIgnoreCase("unlike")){
						holder.txtLikeValue.setText("like");
						FeedGetterSetter feed=feedArrayList.get(position);
						feed.setFeed_like("1");
						// The item keeps its own comments (feedGetterSetter holds the most recently
						// bound row, not necessarily this position).
						feed.setFeedComments(feed.getFeedComments());

						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							holder.imgBell1.setBackground(mCtx.getResources().getDrawable(R.drawable.bellbig_solid));
						}else{
							holder.imgBell1.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.bellbig_solid));
						}

						// The count comes from the list item, not from the label: "4" becomes 5
						// and shows "5 bells", "0" becomes 1 and shows "1 bell". A non-numeric
						// count throws inside the callback, which the try around
						// setOnClickListener does not reach.
						int likecount=Integer.parseInt(feedArrayList.get(position).getFeed_like_count());
						Log.e("before_double_tap_unlike:::","before_double_tap_unlike:::"+likecount);
						likecount=likecount+1;
						Log.e("after_double_tap_unlike:::","after_double_tap_unlike:::"+likecount);
						if(likecount<=1){
							holder.txtRingBell.setText(new StringBuilder(String.valueOf(likecount)).append(" bell").toString());
						}else if(likecount>1){
							holder.txtRingBell.setText(new StringBuilder(String.valueOf(likecount)).append(" bells").toString());
						}

						feed.setFeed_like_count(String.valueOf(likecount));
						feedArrayList.set(position, feed);

						// feedId and feed_like are handed to FeedLikeUnlike, so a second tap before
						// it runs does not change what this one sends.
						feed_like="1";
						new FeedLikeUnlike().execute(feedId, feed_like);
					}
				}
			});
			}catch(Exception e){

			}
		try{
			// The same menu area opens different dialogs: the logged-in user's own post gets edit,
			// share and delete, anyone else's post gets report and share.
			holder.layoutAbuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getClickedUserId=feedArrayList.get(position).getUser_id();
					if(getUserId.equals(getClickedUserId)){
						// Rating, review text and id go into static fields for the edit screen,
						// since editIntent carries no extras.
						feedRating=holder.ratingBar.getRating();
						feedDescription=holder.txtVisit.getText().toString();
						getEditFeedId=feedArrayList.get(position).getFeed_id();
						dialog1 = new Dialog(mCtx);
						dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog1.setContentView(R.layout.layout_edit_dialog);
						TextView txtEditFeed = (TextView) dialog1.findViewById(R.id.txtEditFeed);
						TextView txtShareFeed = (TextView) dialog1.findViewById(R.id.txtShareFeed);
						TextView txtDeleteFeed = (TextView) dialog1.findViewById(R.id.txtDeleteFeed);

						txtEditFeed.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog1.dismiss();
								// No bitmap while the image is still loading or after it failed to
								// load; the screen then gets null.
								bitmapFeed=holder.imgPizza.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)holder.imgPizza.getDrawable()).getBitmap() : null;

								Intent editIntent = new Intent(mCtx, ActivityEditFeed.class);
								mCtx.startActivity(editIntent);
								((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
							}
						});

						txtShareFeed.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog1.dismiss();
								bitmapFeed=holder.imgPizza.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)holder.imgPizza.getDrawable()).getBitmap() : null;
								Log.e("bitmapFeed:::>><<<<","bitmapFeed:::>><<<<"+bitmapFeed);
								Intent shareIntent = new Intent(mCtx, ActivityShareFeed.class);
								mCtx.startActivity(shareIntent);
								((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
							}
						});

						txtDeleteFeed.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog1.dismiss();
								// Deletion asks again; only "Yes" stores the id in deleteFeedId,
								// which DeleteFeed reads from the field rather than from execute
								// arguments.
								new AlertDialog.Builder(mCtx)
										.setTitle("Delete dish")
										.setMessage("Are you sure you want to delete this dish?")

										.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) { 
												// continue with delete
												deleteFeedId=feedArrayList.get(position).getFeed_id();
												new DeleteFeed().execute();
											}
										})
										.setNegativeButton("No", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) { 
												dialog.dismiss();
											}
										})
										.setIcon(android.R.drawable.ic_dialog_alert)
										.show();

							}
						});

						// Clearing FLAG_DIM_BEHIND keeps the feed undimmed behind the dialog; the
						// window is centred, spans the full width, wraps its content height and
						// closes on an outside touch.
						dialog1.setCanceledOnTouchOutside(true);
						dialog1.getWindow().setGravity(Gravity.CENTER);
						WindowManager.LayoutParams layoutParams = dialog1.getWindow().getAttributes();
						layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
						dialog1.getWindow().setAttributes(layoutParams);
						dialog1.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
						dialog1.show();
					}else{
						feedDescription=holder.txtVisit.getText().toString();
						// Set before the dialog opens because ReportAbuse takes the id from this
						// field when it runs.
						reportAbuseFeedId=feedArrayList.get(position).getFeed_id();
						dialog = new Dialog(mCtx);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.layout_abuse_dialog);
						TextView txtReportAbuse = (TextView) dialog.findViewById(R.id.txtReportAbuse);
						TextView txtShareImage = (TextView) dialog.findViewById(R.id.txtShare);

						txtReportAbuse.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								//call report abuse api
								new ReportAbuse().execute();
							}
						});

						txtShareImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								bitmapFeed=holder.imgPizza.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)holder.imgPizza.getDrawable()).getBitmap() : null;
								Intent shareIntent = new Intent(mCtx, ActivityShareFeed.class);
								mCtx.startActivity(shareIntent);
								((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
							}
						});

						dialog.setCanceledOnTouchOutside(true);
						dialog.getWindow().setGravity(Gravity.CENTER);
						WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
						layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
						dialog.getWindow().setAttributes(layoutParams);
						dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
						dialog.show();
					}
				}
			});
		}catch(Exception e){

		}

		try{
			// A plain tap on the review line opens the poster's profile, found by position.
			holder.txtUName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchUserId=feedArrayList.get(position).getUser_id();

					Intent intent = new Intent(mCtx, ActivityUserProfile.class);
					intent.putExtra("searchUserId", searchUserId);
					mCtx.startActivity(intent);
				}
			});
		}catch(Exception e){

		}

		try{
			holder.txtProfileName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchUserId=feedArrayList.get(position).getUser_id();
					Log.e("feedAdapter searchUserId::", "::::  "+position);
					Intent intent = new Intent(mCtx, ActivityUserProfile.class);
					intent.putExtra("searchUserId", searchUserId);
					mCtx.startActivity(intent);
					((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			});
		}catch(Exception e){

		}

		try{
			// The icon, the hidden "yes"/"no" text and the list item change at once, before the
			// server replies. AddToWishList gets the feed id and "1" to add or "0" to remove, and
			// its reply only matters when it reports an invalid token.
			holder.imgAddToWish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					feedId = holder.txtFeedId.getText().toString();
					if(holder.txtWishListValue.getText().toString().equalsIgnoreCase("no")){
						addToWishList="1";
						new AddToWishList().execute(feedId, addToWishList);
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							holder.imgAddToWish.setBackground(mCtx.getResources().getDrawable(R.drawable.like_active));
						}else{
							holder.imgAddToWish.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.like_active));
						}
						holder.txtWishListValue.setText("yes");
						feedArrayList.get(position).setFeed_in_wishlist("1");
					}else{
						addToWishList="0";
						new AddToWishList().execute(feedId, addToWishList);
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							holder.imgAddToWish.setBackground(mCtx.getResources().getDrawable(R.drawable.like));
						}else{
							holder.imgAddToWish.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.like));
						}
						holder.txtWishListValue.setText("no");
						feedArrayList.get(position).setFeed_in_wishlist("0");
					}
				}
			});
		}catch(Exception  e){

		}

		try{
			// Turns the icon red, then after 200 ms restores it and opens the comments screen, so
			// the highlight is seen first. Distance is computed again for this position because
			// kilometers may have been overwritten by binds of other rows in the meantime.
			holder.imgComment1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("pagerVal::::", "pagerVal::::"+pagerVal);
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
						holder.imgComment1.setBackground(mCtx.getResources().getDrawable(R.drawable.redcomment));
					}else{
						holder.imgComment1.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.redcomment));
					}

					feedIdd = holder.txtFeedId.getText().toString();

					// short delay so the highlighted icon is visible before opening comments
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
								holder.imgComment1.setBackground(mCtx.getResources().getDrawable(R.drawable.commentbig));
							}else{
								holder.imgComment1.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.commentbig));
							}
							// Uses gpsTracker as left by the latest bind of any row, with the same
							// fallback to session coordinates as in getView.
							if(gpsTracker.canGetLocation()){
								userLat= String.valueOf(gpsTracker.latitude);
								userLong= String.valueOf(gpsTracker.longitude);
								Location loc1 = new Location("");
								try{
									loc1.setLatitude(Double.parseDouble(userLat));
									loc1.setLongitude(Double.parseDouble(userLong));
								}catch(Exception e){
									e.printStackTrace();
								}
								Location loc2 = new Location("");
								try{
									loc2.setLatitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_lat()));
									loc2.setLongitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_long()));
								}catch(Exception e){
									e.printStackTrace();
								}

								float distanceInMeters =loc1.distanceTo(loc2);
								kilometers=distanceInMeters*0.001;
								DecimalFormat twoDForm=new DecimalFormat("#.##");
								try{
									kilometers=Double.valueOf(twoDForm.format(kilometers));
								}catch(Exception e){
									e.printStackTrace();
								}
							}else{
								Location loc1 = new Location("");
								try {
									userLat=sessionManager.getLocUserLat();
									userLong=sessionManager.getLocUserLong();
									try{
										loc1.setLatitude(Double.parseDouble(userLat));
										loc1.setLongitude(Double.parseDouble(userLong));
									}catch(Exception e){
										e.toString();
									}
								} catch (Exception e) {
								}

								Location loc2 = new Location("");
								try{
									loc2.setLatitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_lat()));
									loc2.setLongitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_long()));
								}catch(Exception e){
									e.toString();
								}

								float distanceInMeters =loc1.distanceTo(loc2);
								kilometers=distanceInMeters*0.001;
								DecimalFormat twoDForm=new DecimalFormat("#.##");
								try{
									kilometers=Double.valueOf(twoDForm.format(kilometers));
								}catch(Exception e){
									e.printStackTrace();
								}
							}

							// The comments screen gets the whole post in extras, mostly as
							// strings; concatenating with "" turns a null value into the text
							// "null".
							Intent commentIntent = new Intent(mCtx, ActivityComments.class);
							commentIntent.putExtra("feedId", feedIdd);
							commentIntent.putExtra("kilometers", kilometers);
							commentIntent.putExtra("pagerVal",pagerVal);
							commentIntent.putExtra("type", type);
							commentIntent.putExtra("isAdmin", feedArrayList.get(position).getIsAdmin());
							commentIntent.putExtra("posClicked", ""+position);
							// ActivityFeed.viewPager is static and must already be set, since its
							// current page is recorded both as an extra and in
							// ActivityComments.fragmentCliked.
							commentIntent.putExtra("fragmentPos", ""+ActivityFeed.viewPager.getCurrentItem());
							String userFirstName = feedArrayList.get(position).getFirst_name();
							// Capitalises the first letter, so "anna" becomes "Anna"; the empty
							// check keeps substring from throwing on an empty name.
							if(!userFirstName.equals("")){
								userFirstName = userFirstName.substring(0, 1).toUpperCase() + userFirstName.substring(1);
							}
							fullName=userFirstName;
							String searchUserId=feedArrayList.get(position).getUser_id();
							commentIntent.putExtra("userImage", ""+feedArrayList.get(position).getUser_image());
							commentIntent.putExtra("fullName", ""+fullName);
							commentIntent.putExtra("userName", ""+feedArrayList.get(position).getUser_name());
							Log.e("userName??>><<", "userName??>><<"+feedArrayList.get(position).getUser_name());
							commentIntent.putExtra("getUserId", ""+searchUserId);
							commentIntent.putExtra("dish_name",""+feedArrayList.get(position).getDish_name());
							commentIntent.putExtra("restLat", ""+feedArrayList.get(position).getRestaurant_lat());
							commentIntent.putExtra("restLong", ""+feedArrayList.get(position).getRestaurant_long());
							commentIntent.putExtra("rating", ""+feedArrayList.get(position).getRating());
							commentIntent.putExtra("feedTime", ""+feedArrayList.get(position).getFeed_time());
							commentIntent.putExtra("feedImage", ""+feedArrayList.get(position).getFeed_image());
							commentIntent.putExtra("feedLikeCount", ""+feedArrayList.get(position).getFeed_like_count());
							commentIntent.putExtra("feedCommentCount", ""+feedArrayList.get(position).getFeed_comment_count());
							commentIntent.putExtra("rating", ""+feedArrayList.get(position).getRating());
							commentIntent.putExtra("feedReview", ""+feedArrayList.get(position).getFeed_review());
							commentIntent.putExtra("restName", ""+feedArrayList.get(position).getRestaurant_name());
							commentIntent.putExtra("userLike", ""+feedArrayList.get(position).getFeed_like());

							ActivityComments.fragmentCliked=""+ActivityFeed.viewPager.getCurrentItem();
							mCtx.startActivity(commentIntent);
							// With type 1 the host Activity finishes after starting the comments
							// screen.
							if(type==1){
								((Activity) mCtx).finish();
							}
							((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
						}
					}, 200);
				}
			});

		}catch(Exception e){

		}

		try{
			// Same flow as the large comment icon, started from the comment count; it highlights
			// imgComment and starts the screen without the slide transition.
			holder.txtComments.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
						holder.imgComment.setBackground(mCtx.getResources().getDrawable(R.drawable.redcomment));
					}else{
						holder.imgComment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.redcomment));
					}

					feedIdd = holder.txtFeedId.getText().toString();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
								holder.imgComment.setBackground(mCtx.getResources().getDrawable(R.drawable.commentbig));
							}else{
								holder.imgComment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.commentbig));
							}
							if(gpsTracker.canGetLocation()){
								userLat= String.valueOf(gpsTracker.latitude);
								userLong= String.valueOf(gpsTracker.longitude);
								Location loc1 = new Location("");
								try{
									loc1.setLatitude(Double.parseDouble(userLat));
									loc1.setLongitude(Double.parseDouble(userLong));
								}catch(Exception e){
									e.printStackTrace();
								}
								Location loc2 = new Location("");
								try{
									loc2.setLatitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_lat()));
									loc2.setLongitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_long()));
								}catch(Exception e){
									e.printStackTrace();
								}

								float distanceInMeters =loc1.distanceTo(loc2);
								kilometers=distanceInMeters*0.001;
								DecimalFormat twoDForm=new DecimalFormat("#.##");
								try{
									kilometers=Double.valueOf(twoDForm.format(kilometers));
								}catch(Exception e){
									e.printStackTrace();
								}
							}else{
								Location loc1 = new Location("");
								try {
									userLat=sessionManager.getLocUserLat();
									userLong=sessionManager.getLocUserLong();
									try{
										loc1.setLatitude(Double.parseDouble(userLat));
										loc1.setLongitude(Double.parseDouble(userLong));
									}catch(Exception e){
										e.toString();
									}
								} catch (Exception e) {
								}

								Location loc2 = new Location("");
								try{
									loc2.setLatitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_lat()));
									loc2.setLongitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_long()));
								}catch(Exception e){
									e.toString();
								}

								float distanceInMeters =loc1.distanceTo(loc2);
								kilometers=distanceInMeters*0.001;
								DecimalFormat twoDForm=new DecimalFormat("#.##");
								try{
									kilometers=Double.valueOf(twoDForm.format(kilometers));
								}catch(Exception e){
									e.printStackTrace();
								}
							}

							Intent commentIntent = new Intent(mCtx, ActivityComments.class);
							commentIntent.putExtra("feedId", feedIdd);
							commentIntent.putExtra("isAdmin", feedArrayList.get(position).getIsAdmin());
							commentIntent.putExtra("kilometers", kilometers);
							commentIntent.putExtra("pagerVal",pagerVal);
							commentIntent.putExtra("dish_name",""+feedArrayList.get(position).getDish_name());
							commentIntent.putExtra("restLat", ""+feedArrayList.get(position).getRestaurant_lat());
							commentIntent.putExtra("restLong", ""+feedArrayList.get(position).getRestaurant_long());
							commentIntent.putExtra("rating", ""+feedArrayList.get(position).getRating());
							commentIntent.putExtra("type", type);
							commentIntent.putExtra("posClicked", ""+position);
							commentIntent.putExtra("fragmentPos", ""+ActivityFeed.viewPager.getCurrentItem());
							ActivityComments.fragmentCliked=""+ActivityFeed.viewPager.getCurrentItem();
							String userFirstName = feedArrayList.get(position).getFirst_name();
							if(!userFirstName.equals("")){
								userFirstName = userFirstName.substring(0, 1).toUpperCase() + userFirstName.substring(1);
							}
							fullName=userFirstName;
							commentIntent.putExtra("userImage", ""+feedArrayList.get(position).getUser_image());
							commentIntent.putExtra("fullName", ""+fullName);
							commentIntent.putExtra("userName", ""+feedArrayList.get(position).getUser_name());
							commentIntent.putExtra("feedTime", ""+feedArrayList.get(position).getFeed_time());
							commentIntent.putExtra("feedImage", ""+feedArrayList.get(position).getFeed_image());
							commentIntent.putExtra("feedLikeCount", ""+feedArrayList.get(position).getFeed_like_count());
							commentIntent.putExtra("feedCommentCount", ""+feedArrayList.get(position).getFeed_comment_count());
							commentIntent.putExtra("rating", ""+feedArrayList.get(position).getRating());
							commentIntent.putExtra("feedReview", ""+feedArrayList.get(position).getFeed_review());
							commentIntent.putExtra("restName", ""+feedArrayList.get(position).getRestaurant_name());
							commentIntent.putExtra("userLike", ""+feedArrayList.get(position).getFeed_like());

							mCtx.startActivity(commentIntent);
							if(type==1){
								((Activity) mCtx).finish();
							}
						}
					}, 200);
				}
			});
		}catch(Exception e){

		}

		try{
			// Same flow again from the small comment icon, which gets its tag drawable back after
			// the delay.
			holder.imgComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
						holder.imgComment.setBackground(mCtx.getResources().getDrawable(R.drawable.redcomment));
					}else{
						holder.imgComment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.redcomment));
					}

					feedIdd = holder.txtFeedId.getText().toString();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
								holder.imgComment.setBackground(mCtx.getResources().getDrawable(R.drawable.cmntag));
							}else{
								holder.imgComment.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.cmntag));
							}
							if(gpsTracker.canGetLocation()){
								userLat= String.valueOf(gpsTracker.latitude);
								userLong= String.valueOf(gpsTracker.longitude);
								Location loc1 = new Location("");
								try{
									loc1.setLatitude(Double.parseDouble(userLat));
									loc1.setLongitude(Double.parseDouble(userLong));
								}catch(Exception e){
									e.printStackTrace();
								}
								Location loc2 = new Location("");
								try{
									loc2.setLatitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_lat()));
									loc2.setLongitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_long()));
								}catch(Exception e){
									e.printStackTrace();
								}

								float distanceInMeters =loc1.distanceTo(loc2);
								kilometers=distanceInMeters*0.001;
								DecimalFormat twoDForm=new DecimalFormat("#.##");
								try{
									kilometers=Double.valueOf(twoDForm.format(kilometers));
								}catch(Exception e){
									e.printStackTrace();
								}
							}else{
								Location loc1 = new Location("");
								try {
									userLat=sessionManager.getLocUserLat();
									userLong=sessionManager.getLocUserLong();
									try{
										loc1.setLatitude(Double.parseDouble(userLat));
										loc1.setLongitude(Double.parseDouble(userLong));
									}catch(Exception e){
										e.toString();
									}
								} catch (Exception e) {
								}

								Location loc2 = new Location("");
								try{
									loc2.setLatitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_lat()));
									loc2.setLongitude(Double.parseDouble(feedArrayList.get(position).getRestaurant_long()));
								}catch(Exception e){
									e.toString();
								}

								float distanceInMeters =loc1.distanceTo(loc2);
								kilometers=distanceInMeters*0.001;
								DecimalFormat twoDForm=new DecimalFormat("#.##");
								try{
									kilometers=Double.valueOf(twoDForm.format(kilometers));
								}catch(Exception e){
									e.printStackTrace();
								}
							}

							Intent commentIntent = new Intent(mCtx, ActivityComments.class);
							commentIntent.putExtra("feedId", feedIdd);
							commentIntent.putExtra("type", type);
							commentIntent.putExtra("kilometers", kilometers);
							commentIntent.putExtra("pagerVal",pagerVal);
							commentIntent.putExtra("dish_name",""+feedArrayList.get(position).getDish_name());
							commentIntent.putExtra("isAdmin", feedArrayList.get(position).getIsAdmin());
							commentIntent.putExtra("restLat", ""+feedArrayList.get(position).getRestaurant_lat());
							commentIntent.putExtra("restLong", ""+feedArrayList.get(position).getRestaurant_long());
							commentIntent.putExtra("rating", ""+feedArrayList.get(position).getRating());
							commentIntent.putExtra("posClicked", ""+position);
							commentIntent.putExtra("fragmentPos", ""+ActivityFeed.viewPager.getCurrentItem());
							ActivityComments.fragmentCliked=""+ActivityFeed.viewPager.getCurrentItem();
							String userFirstName = feedArrayList.get(position).getFirst_name();
							if(!userFirstName.equals("")){
								userFirstName = userFirstName.substring(0, 1).toUpperCase() + userFirstName.substring(1);
							}
							fullName=userFirstName;
							commentIntent.putExtra("userImage", ""+feedArrayList.get(position).getUser_image());
							commentIntent.putExtra("fullName", ""+fullName);
							commentIntent.putExtra("userName", ""+feedArrayList.get(position).getUser_name());
							commentIntent.putExtra("feedTime", ""+feedArrayList.get(position).getFeed_time());
							commentIntent.putExtra("feedImage", ""+feedArrayList.get(position).getFeed_image());
							commentIntent.putExtra("feedLikeCount", ""+feedArrayList.get(position).getFeed_like_count());
							commentIntent.putExtra("feedCommentCount", ""+feedArrayList.get(position).getFeed_comment_count());
							commentIntent.putExtra("rating", ""+feedArrayList.get(position).getRating());
							commentIntent.putExtra("feedReview", ""+feedArrayList.get(position).getFeed_review());
							commentIntent.putExtra("restName", ""+feedArrayList.get(position).getRestaurant_name());
							commentIntent.putExtra("userLike", ""+feedArrayList.get(position).getFeed_like());

							System.out.println("old position of listview comment");
							mCtx.startActivity(commentIntent);
							if(type==1){
								((Activity) mCtx).finish();
							}
							((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
						}
					}, 200);
				}
			});
		}catch(Exception e){

		}

		try{
			// Toggles both ways: "unlike" becomes a like with count + 1, "like" becomes an unlike
			// with count − 1. A liked post with count "1" drops to 0 and shows "0 bell". Each
			// change updates the icon, label and list item first, then sends FeedLikeUnlike with
			// "1" or "0".
			holder.imgBell1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetched by position so the changes land on this row's post, not on whatever
					// feedGetterSetter holds now.
					FeedGetterSetter feed=feedArrayList.get(position);


					feedId = holder.txtFeedId.getText().toString();
					if(holder.txtLikeValue.getText().toString().equalsIgnoreCase("unlike")){
						holder.txtLikeValue.setText("like");
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							holder.imgBell1.setBackground(mCtx.getResources().getDrawable(R.drawable.bellbig_solid));
						}else{
							holder.imgBell1.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.bellbig_solid));
						}

						int likecount=Integer.parseInt(feedArrayList.get(position).getFeed_like_count())+1;
						if(likecount<=1){
							holder.txtRingBell.setText(new StringBuilder(String.valueOf(likecount)).append(" bell").toString());
						}else if(likecount>1){
							holder.txtRingBell.setText(new StringBuilder(String.valueOf(likecount)).append(" bells").toString());
						}
						feed.setFeed_like("1");
						feed.setFeed_like_count(String.valueOf(likecount));
						feedArrayList.set(position, feed);


						feed_like="1";
						new FeedLikeUnlike().execute(feedId, feed_like);
					}else if(holder.txtLikeValue.getText().toString().equalsIgnoreCase("like")){
						holder.txtLikeValue.setText("unlike");
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							holder.imgBell1.setBackground(mCtx.getResources().getDrawable(R.drawable.bellbig));
						}else{
							holder.imgBell1.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.bellbig));
						}

						int likecount=Integer.parseInt(feedArrayList.get(position).getFeed_like_count())-1;
						if(likecount<=1){
							holder.txtRingBell.setText(new StringBuilder(String.valueOf(likecount)).append(" bell").toString());
						}else{
							holder.txtRingBell.setText(new StringBuilder(String.valueOf(likecount)).append(" bells").toString());
						}
						feed.setFeed_like("0");
						feed.setFeed_like_count(String.valueOf(likecount));
						feedArrayList.set(position, feed);


						feed_like="0";
						new FeedLikeUnlike().execute(feedId, feed_like);

					}
				}
			});
		}catch(Exception e){

		}
		return convertView;
	}

	//	circular crop of a bitmap
		private Bitmap getCroppedBitmap(Bitmap bitmap, int pixels) {
			// Fills an oval the size of the bitmap into a transparent ARGB_8888 copy, then draws
			// the bitmap with SRC_IN so only pixels inside the oval remain. A square input gives a
			// circle; 200 by 100 gives an ellipse. The paint colours only shape the mask and do
			// not appear in the result.
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.RED);
			canvas.drawOval(rectF, paint);
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4.0f);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			return output;
		}
	//Location clickable span
	private SpannableStringBuilder addLocClickablePart(String str) {
		// Returns the location text with three spans whose offsets come from feedGetterSetter and
		// getRestLength, so it must run right after those are set for the same row. With "Pasta at
		// Roma, 1.53 km" the dish span covers 0 to 5, the restaurant-info span 6 to 22, and the
		// underlined name span 9 to 13.
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);

		int ofe=0,ofs=0;

		// dish name opens the search screen
		ofs = 0;
		ofe = feedGetterSetter.getDish_name().length();

		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try{
					Intent slideactivity = new Intent(mCtx, SearchScreen.class);
					slideactivity.putExtra("intentType", 1);
					// The post is found through the tapped view's tag, set to its position in
					// getView, not through feedGetterSetter, which may by now belong to another
					// row.
					slideactivity.putExtra("feedName", feedArrayList.get((Integer) widget.getTag()).getDish_name());
					mCtx.startActivity(slideactivity);
					((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}catch(Exception e){

				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				int colour = mCtx.getResources().getColor(R.drawable.color);
				ds.setColor(colour);
				ds.setTypeface(lato_bold);
				ds.setUnderlineText(false);
			}
		}, ofs, ofe, 0);

		int restInfoStart = 0;
		try {
			// Starts one past the dish name, skipping the space, so the second span begins at
			// "at".
			restInfoStart = ofe+1; 
		} catch (Exception e) {
		
		}

		// restaurant part opens the restaurant info screen
		ofs = restInfoStart;
		// Runs to the end of the text, so on page "1" the distance is part of this link.
		ofe = str.length();

		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try{
					// The info screen gets the post's own coordinates from getFeed_lat and
					// getFeed_long, not the restaurant coordinates used for distance.
					isRest_lat_long=feedArrayList.get((Integer) widget.getTag()).getIsRestLatLong();
					String restName=feedArrayList.get((Integer) widget.getTag()).getRestaurant_name();
					String dishName=feedArrayList.get((Integer) widget.getTag()).getDish_name();
					String restLat=feedArrayList.get((Integer) widget.getTag()).getFeed_lat();
					String restLong=feedArrayList.get((Integer) widget.getTag()).getFeed_long();
					Log.e("restLat::::", "restLat::::"+restLat);
					Log.e("restLong::::", "restLong::::"+restLong);
					String rating=feedArrayList.get((Integer) widget.getTag()).getRating();
					Intent intent = new Intent(mCtx, ActivityRestInfo.class);
					intent.putExtra("restName", restName);
					intent.putExtra("restLat", restLat);
					intent.putExtra("restLong", restLong);
					intent.putExtra("dishName", dishName);
					intent.putExtra("rating", rating);
					mCtx.startActivity(intent);
				}catch(Exception e){

				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				int colour = mCtx.getResources().getColor(R.drawable.color);
				ds.setColor(colour);
				ds.setUnderlineText(false);
			}
		}, ofs, ofe, 0);
		int restNameStart=0,restNameEnd=0;
		try {
			// Adds four for the space, "at" and the next space: dish "Pasta" gives start 9, where
			// "Roma" begins. This span has an empty onClick and only restyles the name.
			restNameStart = feedGetterSetter.getDish_name().length()+4; 
			restNameEnd = getRestLength.length();
		} catch (Exception e) {
			
		}

		// restaurant name is drawn bold and underlined
		ofs = restNameStart;
		ofe = restNameEnd;
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				int colour = mCtx.getResources().getColor(R.drawable.color);
				ds.setColor(colour);
				ds.setTypeface(lato_bold);
				ds.setUnderlineText(true);
			}
		}, ofs, ofe, 0);
		return ssb;
	}


	//Text clickable span
private SpannableStringBuilder addClickablePart(String str) {
	// Marks every @mention in the review line as a red link to that user's profile, then marks the
	// leading name as a link to the poster. Like addLocClickablePart, it reads feedGetterSetter
	// for the name length and so must run during the same bind.
	SpannableStringBuilder ssb = new SpannableStringBuilder(str);
	// every @mention opens that user's profile
	int idx1 = str.indexOf("@");
	int idx2 = 0;
	while (idx1 != -1) {
		// A mention runs to just past the next space, or to the end when there is none: indexOf
		// returns -1, idx2 becomes 0 and the check below resets it to the length. In "anna loved
		// it @bob and @cy" the spans are "@bob " (14 to 19) and "@cy" (23 to 26).
		idx2 = str.indexOf(" ", idx1) +1;
		if((idx2-1)==-1  ){
			idx2 = str.length();   
		}

		if (idx1 < idx2) {
			final String clickString = str.substring(idx1, idx2);
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {

					Intent userProfileIntent = new Intent(mCtx, ActivityUserProfile.class);
					userProfileIntent.putExtra("searchUserId", "0");
					// The name sent drops the @ but keeps any trailing space, so "@bob " sends
					// "bob "; searchUserId goes as "0", with the name in getUser.
					String getUser = clickString.substring(1,clickString.length());
					userProfileIntent.putExtra("getUser", getUser);
					mCtx.startActivity(userProfileIntent);
					((Activity) mCtx).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);


				}
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.RED);
					ds.setUnderlineText(false);
				}
			}, idx1, idx2, 0);
		} else {
			break;
		}
		// The search resumes after the current mention, so each @ is handled once and the loop
		// ends when no @ remains.
		idx1 = str.indexOf("@", idx2);
	}

	// leading user name opens the poster's profile
	idx1=0;
	try {
		// The name span ends at the user-name length, else the first-name length, matching the
		// prefix built in getView; if both are empty, idx2 is not reassigned here.
		if(!feedGetterSetter.getUser_name().equals("")){
			idx2 = feedGetterSetter.getUser_name().length(); 
			
		} else if(feedGetterSetter.getUser_name().equals("")){
			if(!feedGetterSetter.getFirst_name().equals("")){
				idx2 = feedGetterSetter.getFirst_name().length();
			}
		}
	} catch (Exception e) {
	
	}
	// The poster is found through the view's tag, so the link follows the row even after
	// recycling.
	ssb.setSpan(new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			try{
				String getUserId=feedArrayList.get((Integer) widget.getTag()).getUser_id();

				Intent userProfileIntent = new Intent(mCtx, ActivityUserProfile.class);
				userProfileIntent.putExtra("searchUserId", getUserId);
				mCtx.startActivity(userProfileIntent);
			}catch (Exception e){

			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.RED);
			ds.setTypeface(lato_bold);
			ds.setUnderlineText(false);
		}
	}, idx1, idx2, 0);
	return ssb;
}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown keeps the detector receiving the gesture so it can report
			// the double tap.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Starting from false, the flag flips on, the custom toast shows and the flag flips
			// back, so each double tap shows the toast.
			tapped = !tapped;
			Holder holder=new Holder();

			if (tapped)
			{
				Log.e("tapped", "tapped");
				Toast toast =new Toast(mCtx);
				toast.setDuration(10);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setView(layout);
				toast.show();
				tapped = !tapped;
			}
			else
			{
				Log.e("not tapped", "not tapped");
			}
			return true;
		}


	}

	/**
	 * Views of one row, looked up once at inflate time and kept in the row's tag.
	 */
	public static class Holder {
		private TextView txtUName,textViewRating;
		private ImageView imgComment,imgComment1,imgPizza,centerBell,imgAddToWish,imgLocation;
		private TextView txtLikeValue;
		private TextView txtWishListValue;
		private RoundedImageView imgProfile;
		private TextView txtComments;
		public ImageView imgBell1;
		private TextView txtRingBell;
		private TextView txtTime;
		private TextView txtSponsored;
		private TextView txtProfileName;
		private TextView txtLocations;
		private TextView txtVisit;
		private TextView txtFeedId;
		private RelativeLayout layoutAbuse,rLayoutWithoutRating,rLayoutRatingBar;
		private TextView txtAvgRating,txtUserRating,txtAvgRat,txtUserRat;
		private ProgressBar pizzaBar;
		private RatingBar ratingBar;
	}


	/**
	 * Sends the feed id and like flag it is given ("1" like, "0" unlike) as form fields. The
	 * reply is only checked for an invalid access token.
	 */
	class FeedLikeUnlike extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		protected String doInBackground(String... param) {

			// Runs off the UI thread and writes status, strMsg or errorMsg, which onPostExecute
			// reads on the UI thread; the result passed on is always null.
			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("feed_id", param[0]));
			paramsReg.add(new BasicNameValuePair("action_type", param[1]));
			// The reply is parsed as JSON: status "true" carries msg, "false" carries error.
			response = JSONParser.makeHttpRequest(Global.SERVER_URL + "likefeed","POST", paramsReg);
			try {
				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				if(status.equalsIgnoreCase("true")){
					strMsg=jsonObject.getString("msg");
				}else if(status.equalsIgnoreCase("false")){
					errorMsg=jsonObject.getString("error");
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any status other than "true" is checked for the exact invalid-token message; only
			// that message clears the "Feeds" preferences and logs the user out.
			if(!status.equalsIgnoreCase("true")){
				if(errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")){
				Toast.makeText(mCtx, "Please login again",Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
			}
			}
		}
	}

	/**
	 * Sends the feed id and action ("1" add, "0" remove) to userwishlist. The UI already changed
	 * on the tap, so onPostExecute only handles the invalid-token reply by clearing preferences
	 * and logging out.
	 */
	class AddToWishList extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		protected String doInBackground(String... param) {

			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("feed_id", param[0]));
			paramsReg.add(new BasicNameValuePair("action", param[1]));
			new HttpGet(Global.SERVER_URL + "userwishlist?"+"access_token="+sessionManager.getAccessToken()+"&feed_id="+deleteFeedId+"&action="+addToWishList);
			// The POST carries the fields in paramsReg, built from the arguments given to execute.
			response = JSONParser.makeHttpRequest(Global.SERVER_URL + "userwishlist", "POST", paramsReg);
			try {
				JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				if(status.equalsIgnoreCase("false")){
					errorMsg=jsonObject.getString("error");
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(status.equalsIgnoreCase("false")){
				if(errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")){
				Toast.makeText(mCtx, "Please login again",Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
			}
			}
		}
	}

	/**
	 * Deletes the post whose id is in deleteFeedId behind a non-cancelable "Please wait" dialog.
	 * On success it restarts ActivityFeed and finishes the host, so mCtx must be an Activity.
	 */
	class DeleteFeed extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			pDialog=ProgressDialog.show(mCtx, "", "Please wait");
		}

		@Override
		protected String doInBackground(String... param) {

			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("feed_id", deleteFeedId));
			// deletefeed gets only the token and the id; the reply sets deleteFeedStatus and, on
			// "false", errorMsg.
			deleteFeedResponse = JSONParser.makeHttpRequest(Global.SERVER_URL + "deletefeed","POST", paramsReg);

			try {
				JSONObject jsonObject = new JSONObject(deleteFeedResponse);


				deleteFeedStatus = jsonObject.getString("status");

				if(deleteFeedStatus.equalsIgnoreCase("false")){
					errorMsg=jsonObject.getString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			try {
				// The fromFeed flags of ActivityFeed and ActivitySharePost are reset to "false"
				// whatever the outcome.
				ActivityFeed.fromFeed="false";
				ActivitySharePost.fromFeed="false";
			} catch (Exception e) {
				Log.e("Exception_Exception::::", "Exception_Exception::::"+e.toString());
			}
			// Three outcomes: status "true" reopens the feed, the invalid-token error logs out,
			// and anything else shows a generic failure toast.
			if(deleteFeedStatus.equalsIgnoreCase("true")){
				Toast.makeText(mCtx, "Feed successfully deleted",Toast.LENGTH_SHORT).show();

				Intent feedIntent = new Intent(mCtx, ActivityFeed.class);
				mCtx.startActivity(feedIntent);
				((Activity) mCtx).finish();
			}else if(errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")){
				Toast.makeText(mCtx, "Please login again",Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
			}else{
				Toast.makeText(mCtx, "Error in deleting feed",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reports the post whose id is in reportAbuseFeedId; success shows a confirmation toast, the
	 * invalid-token error logs out, and other failures show nothing.
	 */
	class ReportAbuse extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		protected String doInBackground(String... param) {

			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

			paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("feed_id", reportAbuseFeedId));
			abuseFeedResponse = JSONParser.makeHttpRequest(Global.SERVER_URL + "feedabouse","POST", paramsReg);

			try {
				JSONObject jsonObject = new JSONObject(abuseFeedResponse);


				getAbuseStatus = jsonObject.getString("status");

				if(getAbuseStatus.equalsIgnoreCase("false")){
					errorMsg=jsonObject.getString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			if(getAbuseStatus.equalsIgnoreCase("true")){
				Toast.makeText(mCtx, "The feed has been submitted to the administrator for review.",Toast.LENGTH_SHORT).show();
			}else if(errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")){
				Toast.makeText(mCtx, "Please login again",Toast.LENGTH_SHORT).show();
				sharedPreferences.edit().clear().commit();
				sessionManager.logoutUser();
			}
		}
	}

	/**
	 * Passes its first argument straight through doInBackground to onPostExecute, where it becomes
	 * posClicked for the comments screen. feedIdd and ActivityFeed.viewPager must already be set
	 * when it runs.
	 */
	class addComment extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... param) {
			return param[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Intent commentIntent = new Intent(mCtx, ActivityComments.class);
			commentIntent.putExtra("feedId", feedIdd);
			commentIntent.putExtra("type", type);
			commentIntent.putExtra("posClicked", ""+result);
			commentIntent.putExtra("fragmentPos", ""+ActivityFeed.viewPager.getCurrentItem());
			ActivityComments.fragmentCliked=""+ActivityFeed.viewPager.getCurrentItem();
			System.out.println("old position of listview comment");
			mCtx.startActivity(commentIntent);
			if(type==1){
				((Activity) mCtx).finish();
			}
		}
	}
}
