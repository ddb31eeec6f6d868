/*
 * Lets the user caption a captured photo with a restaurant, a dish, a star rating and a review,
 * then renders the chosen caption skin into a JPEG. onCreate clears leftover picker results, sizes
 * the preview from the screen width and takes the camera bitmap. Tapping a name field opens
 * ActivitySelectLoc, and onResume copies that screen's static results back into the fields. Typing
 * '@' in the review starts a delayed friend search whose results fill the completion dropdown. The
 * tick button validates the input, fills the skin picked by PicturePagerActivity.viewPagerValue
 * and starts CreateBitMap. CreateBitMap saves the image, copies every value into public static
 * fields and finishes this screen and the picture pager.
 */
package com.obverio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.zalnevan.AtTheRateTokenizer;
import com.obverio.adapters.FeedLocSearchAdapter;
import com.obverio.adapters.UserFrndAdapter;
import com.obverio.twitter.TwitterApp;
import com.obverio.utils.CommentGtrStr;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.Constants;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity that handles every tap through the single onClick, which tells the views apart by
 * comparing references.
 */
@SuppressLint("NewApi")
public class ActivityFeedPost extends Activity implements OnClickListener {

	private GPSTracker gpsTracker;
	private Dialog locDialog;
	private FeedLocationGetSet feedLocationGetSet;
	private ArrayList<FeedLocationGetSet> feedLocationArrayList = new ArrayList<FeedLocationGetSet>();
	private FeedLocSearchAdapter searchAdapter;
	private SessionManager sessionManager;
	/**
	 * Checked before either sharing toggle may change; when offline, a dialog appears and the
	 * toggle keeps its state.
	 */
	private ConnectionDetector cd;

	/**
	 * Its background shows whether Twitter sharing is on: twtrclicked1 when on, twitter1 when off.
	 */
	public static ImageView imgTwitterShare;
	/**
	 * A new instance is made each time Twitter sharing is switched on from the off state.
	 */
	public static TwitterApp mTwitter;
	/**
	 * Copied from ActivitySelectLoc's static coordinates when the tick is pressed, then published
	 * as newRestLat and newRestLong.
	 */
	private String restLat = "", restLong = "";
	private TextView etRestName, etDishName, txtLocationName1, txtDishName1,
			txtLocationName2, txtDishName2, txtLocationName3, txtDishName3,
			txtLocationName4, txtDishName4, txtLocationName5,
			txtDishName5;
	private MultiAutoCompleteTextView etExp;
	public static int pageVal = 0;
	private ImageView imgLocation, previewImg, imgFbShare, feedImg;
	private Button btnTick;
	/**
	 * previewBitmap holds the camera capture, cropped in onCreate when possible; screenShotBitmap
	 * holds the rendered skin from CreateBitMap.
	 */
	public static Bitmap previewBitmap, screenShotBitmap;
	private RelativeLayout layoutImage, rLayoutFeedSkin, rLayoutSkin1,
			rLayoutSkin2, rLayoutSkin3, rLayoutSkin4, rLayoutSkin5,
			rLayoutPreviewImg;
	private ImageView imgFeed;
	/**
	 * Both are cleared in onCreate and set from the two name fields when the tick is pressed.
	 */
	public static String getRestName = "";
	public static String getDishName = "";
	/**
	 * Used as the side of the square preview and as the width of every skin layout.
	 */
	private int screenWidth = 0;

	/**
	 * Updated by the rating bar listener; a value of 0 means no stars were given, and the tick
	 * refuses to post in that case.
	 */
	private float feedRating;
	private RatingBar feedRatingBar;
	private ProgressBar pLocBar, progressBar;

	private View mCustomView;

	/**
	 * Gets a name added for each dropdown pick; repeat picks are added again and nothing is ever
	 * removed.
	 */
	private ArrayList<String> strValUsers;
	/**
	 * Time of the latest keystroke that armed a search; expInput_finish_checker compares against
	 * it for the debounce.
	 */
	long last_text_edit = 0;
	/**
	 * Created while the activity is built on the main thread, so posted runnables run there as
	 * well.
	 */
	Handler h = new Handler();
	/**
	 * True from the moment a search request starts until its onPostExecute, so at most one
	 * fetchUserFriends runs at a time.
	 */
	boolean already_queried = false;
	/**
	 * Set when the review text ends with '@'. Cleared when a search starts, and set again when the
	 * server answers with status false.
	 */
	private boolean hitApiOrNot = false;
	/**
	 * searchUserValue is the name being searched; searchValPrev is the whole review text at the
	 * moment the search was armed, which the dropdown pick rebuilds from.
	 */
	public static String searchUserValue = "", searchValPrev = "";

	protected Session session;
	Session.StatusCallback scb;
	/**
	 * Set to "true" when a post completes in CreateBitMap.
	 */
	public static String fromFeed = "";

	/**
	 * Sharing toggles. They are reset to false for each new post in onCreate.
	 */
	public static boolean twitter = false;
	public static boolean facebook = false;
	public static String fbaccesstoken = "";
	/**
	 * This and the new* fields below hold the finished post. CreateBitMap copies them in just
	 * before this screen closes.
	 */
	public static String getFeedReview = "";
	public static String newRestName = "", newRestLat = "", newRestLong = "",
			newDishName = "";
	public static float newFeedRating;
	/**
	 * realPath is the saved JPEG's path once CreateBitMap writes it; newRealPath is the published
	 * copy.
	 */
	public static String realPath = "", newRealPath = "";
	/**
	 * The name field's text at the moment its picker was opened.
	 */
	public static String fetchRestName = "";
	public static String fetchDishName = "";

	// Facebook
	public String username = "";
	private String mail = "", response = "";
	public String firstAndLastName = "";
	String fbid = "";

	/**
	 * expInput_finish_checker is built in uiInitialize and posted by the review text watcher.
	 */
	private Runnable input_finish_checker, expInput_finish_checker;
	long idle_min = 2000; // wait for 2 sec of no keyboard activity before searching

	/**
	 * getUserLat, getUserLong and updatedUserLocation are sent as they stand by UpdateLocation,
	 * whose reply is kept in updateLocResponse.
	 */
	private String getUserLoc = "", getUserCityName = "",
			updatedUserLocation = "", getUserLat = "", getUserLong = "",
			updateLocResponse = "", searchValue = "";
	/**
	 * Each of the five skins gets its own pair of faces, one for the dish name and one for the
	 * location name.
	 */
	private Typeface typeLight, typepacifico, typepeajennyscript, typeoswald,
			typeWisdomScript, typeBabes, typeBlackout_Sunrise,
			typeAnjelika_Rose_Thin, typeNovecentToWide_book, typeHaloHandletter,
			typecaviar;

	/**
	 * Replaced with a new list at the start of each friend search and filled in the background.
	 */
	private ArrayList<CommentGtrStr> userFriendList;
	/**
	 * Static reference to the current instance, set in onCreate.
	 */
	public static Activity shareFeedActivity;
	private CommentGtrStr userFrientGetSet;

	/**
	 * Restaurant coordinates and name read just before the dish picker opens, so they can be
	 * passed to it as extras.
	 */
	private String getRestLat="", getRestLong="", getSelectedRestName="", getSelectedDishName="", getSelectedRest="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feed_post);

		// The home icon and title are hidden so that the inflated custom view, which holds the
		// location button and the tick, fills the action bar.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Must be inflated before uiInitialize, which looks up imgLocation and btnTick inside this
		// view.
		mCustomView = mInflater.inflate(R.layout.layout_feed_post_actionbar,
				null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		shareFeedActivity 	= ActivityFeedPost.this;
		cd 					= new ConnectionDetector(ActivityFeedPost.this);
		sessionManager 		= new SessionManager(this);
		
		// Clears results left from an earlier post. Without this, onResume would refill the name
		// fields with the previous restaurant and dish.
		getRestName			= "";
		getDishName			= "";
		getSelectedRest		="";
		getSelectedDishName	="";
		
		ActivitySelectLoc.getUpdatedRestName	="";
		ActivitySelectLoc.getDishName			="";
		
		uiInitialize();
		strValUsers = new ArrayList<String>();
		Log.e("pageVal::::", "pageVal::::"
				+ PicturePagerActivity.viewPagerValue);
		// Every new post starts with both sharing toggles off, whatever the static flags held
		// before.
		twitter = false;
		facebook = false;
		LayoutParams layoutParams;
		// The preview becomes a square of the screen width; on a screen 1080 px wide it is 1080 by
		// 1080.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.width = screenWidth;
		layoutParams.height = screenWidth;
		rLayoutPreviewImg.setLayoutParams(layoutParams);
		try {
			// imgFeed shows the uncropped capture; the crop below replaces previewBitmap only for
			// feedImg.
			previewBitmap = CustomCameraActivity.bmpCapture;
			imgFeed.setImageBitmap(previewBitmap);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// Keeps the top-left region, one width wide and one width plus 25 px tall; a 1080x1920
			// capture becomes 1080x1105. A shorter bitmap makes createBitmap throw, and then
			// previewBitmap stays uncropped.
			previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
					previewBitmap.getWidth(), previewBitmap.getWidth() + 25);
		} catch (Exception e) {
			Log.e("Exception::::", "Exception::::" + e.toString());
		}

		LayoutParams layoutParamsFeed = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		try {
			layoutParamsFeed.width = screenWidth;
			// The skins are one width plus 25 px tall to match the crop above, so a 1080 px screen
			// gives 1080x1105 frames.
			layoutParamsFeed.height = screenWidth + 25;

			rLayoutFeedSkin.setLayoutParams(layoutParamsFeed);
			rLayoutSkin1.setLayoutParams(layoutParamsFeed);
			rLayoutSkin2.setLayoutParams(layoutParamsFeed);
			rLayoutSkin3.setLayoutParams(layoutParamsFeed);
			rLayoutSkin4.setLayoutParams(layoutParamsFeed);
			rLayoutSkin5.setLayoutParams(layoutParamsFeed);
			// feedImg gets the cropped bitmap, which CreateBitMap later captures as part of the
			// rendered skin.
			feedImg.setImageBitmap(previewBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uiInitialize() {

		// The faces are loaded from the app's assets each time the activity is created.
		typeLight = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Light.ttf");
		typecaviar = Typeface.createFromAsset(getAssets(),
				"fonts/CaviarDreams.ttf");
		typepacifico = Typeface.createFromAsset(getAssets(),
				"fonts/Pacifico.ttf");
		typepeajennyscript = Typeface.createFromAsset(getAssets(),
				"fonts/peajennyscript.ttf");
		typeoswald = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Regular.ttf");
		typeWisdomScript = Typeface.createFromAsset(getAssets(),
				"fonts/WisdomScriptAJ.ttf");
		typeBabes = Typeface.createFromAsset(getAssets(),
				"fonts/BebasNeue_Regular.otf");
		typeAnjelika_Rose_Thin = Typeface.createFromAsset(getAssets(),
				"fonts/Anjelika_Rose_Thin.ttf");
		typeBlackout_Sunrise = Typeface.createFromAsset(getAssets(),
				"fonts/Blackout_Sunrise.ttf");
		typeNovecentToWide_book = Typeface.createFromAsset(getAssets(),
				"fonts/NOVECENTOWIDE-BOOK.OTF");
		typeHaloHandletter = Typeface.createFromAsset(getAssets(),
				"fonts/HaloHandletter.otf");

		// These two come from the custom action bar view, not from the content layout.
		imgLocation 	= (ImageView) mCustomView.findViewById(R.id.imgLocation);
		btnTick 		= (Button) mCustomView.findViewById(R.id.btnTick);

		layoutImage 	= (RelativeLayout) findViewById(R.id.layoutImage);
		rLayoutPreviewImg = (RelativeLayout) findViewById(R.id.rLayoutPreviewImg);

		previewImg		= (ImageView) findViewById(R.id.previewImg);
		imgFeed			= (ImageView) findViewById(R.id.imgFeed);
		feedImg			= (ImageView) findViewById(R.id.feedImg);
		etRestName 		= (TextView) findViewById(R.id.etRestName);
		etDishName 		= (TextView) findViewById(R.id.etDishName);
		etExp 			= (MultiAutoCompleteTextView) findViewById(R.id.etExp);
		progressBar 	= (ProgressBar) findViewById(R.id.pBar);

		imgTwitterShare = (ImageView) findViewById(R.id.imgTwitterShare);
		imgFbShare 		= (ImageView) findViewById(R.id.imgFbShare);

		rLayoutFeedSkin = (RelativeLayout) findViewById(R.id.rLayoutFeedSkin);
		rLayoutSkin1 	= (RelativeLayout) findViewById(R.id.rLayoutSkin1);
		rLayoutSkin2 	= (RelativeLayout) findViewById(R.id.rLayoutSkin2);
		rLayoutSkin3 	= (RelativeLayout) findViewById(R.id.rLayoutSkin3);
		rLayoutSkin4 	= (RelativeLayout) findViewById(R.id.rLayoutSkin4);
		rLayoutSkin5 	= (RelativeLayout) findViewById(R.id.rLayoutSkin5);

		txtDishName1 	= (TextView) findViewById(R.id.txtDishName1);
		txtLocationName1 = (TextView) findViewById(R.id.txtLocationName1);

		txtDishName2 	= (TextView) findViewById(R.id.txtDishName2);
		txtLocationName2 = (TextView) findViewById(R.id.txtLocationName2);

		txtDishName3 		= (TextView) findViewById(R.id.txtDishName3);
		txtLocationName3	= (TextView) findViewById(R.id.txtLocationName3);

		txtDishName4 		= (TextView) findViewById(R.id.txtDishName4);
		txtLocationName4	= (TextView) findViewById(R.id.txtLocationName4);

		txtDishName5	 	= (TextView) findViewById(R.id.txtDishName5);
		txtLocationName5	= (TextView) findViewById(R.id.txtLocationName5);

		// The three input fields share the light face, while the skin texts use the distinct faces
		// set below.
		etRestName.setTypeface(typeLight);
		etDishName.setTypeface(typeLight);
		etExp.setTypeface(typeLight);

		txtDishName1.setTypeface(typepacifico);
		txtLocationName1.setTypeface(typecaviar);

		txtDishName2.setTypeface(typepeajennyscript);
		txtLocationName2.setTypeface(typeoswald);

		txtDishName3.setTypeface(typeWisdomScript);
		txtLocationName3.setTypeface(typeBabes);

		txtDishName4.setTypeface(typeBlackout_Sunrise);
		txtLocationName4.setTypeface(typeAnjelika_Rose_Thin);

		txtDishName5.setTypeface(typeNovecentToWide_book);
		txtLocationName5.setTypeface(typeHaloHandletter);

		feedRatingBar = (RatingBar) findViewById(R.id.feedRatingBar);

		// Only stores the rating; the tick handler reads it later.
		feedRatingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				feedRating = rating;
			}
		});
		// All of these are handled by this activity's onClick.
		layoutImage.setOnClickListener(this);
		imgLocation.setOnClickListener(this);
		btnTick.setOnClickListener(this);
		imgFbShare.setOnClickListener(this);
		imgTwitterShare.setOnClickListener(this);
		etRestName.setOnClickListener(this);
		etDishName.setOnClickListener(this);
		// AtTheRateTokenizer sets how the completion text is split into tokens.
		etExp.setTokenizer(new AtTheRateTokenizer());
		etExp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("keyboard open", "keyboard open");
			}
		});

		etExp.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Hides the spinner, since a pick means the search results have arrived.
				progressBar.setVisibility(View.GONE);

				CommentGtrStr val = (CommentGtrStr) parent.getAdapter().getItem(position);

				String selectedText = val.getUserName();

				// Records each pick, even when the same user is chosen twice.
				strValUsers.add(selectedText);

				Log.e("selectedText::", "selectedText::" + strValUsers.size());
				String prevText = "";
				// Rebuilds the text from the snapshot taken when the search was armed. Every '@'
				// piece except the last is kept, and the last one (the partial name being typed)
				// is replaced by the chosen user name. For example, "hi @bo @al" splits into ["hi
				// ", "bo ", "al"] and becomes "hi @bo @" + selected; "@bo @al" splits into ["",
				// "bo ", "al"] and becomes "@bo @" + selected. A trailing '@' keeps its empty piece.
				String[] array = searchValPrev.split("\\@", -1);
				System.out.println("searchValPrev " + searchValPrev);

				// With three or more pieces, every '@' piece except the last is rebuilt before the
				// pick is added.
				if (array.length > 2) {
					for (int i = 0; i <= array.length - 2; i++) {
						System.out.println("array text:: " + array[i]);
						if (i == 0) {
							prevText += array[i];
						} else {
							prevText += "@" + array[i];
						}
					}

					etExp.setText(prevText + "@" + selectedText);
				} else {

					try {
						etExp.setText(array[0] + "@" + selectedText);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// setText leaves the caret at the start, so it is moved to the end to let the user
				// keep typing.
				etExp.setSelection(etExp.getText().length());
			}
		});

		etExp.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchUserValue = s.toString();

				try {
					// charAt on empty text throws, and the catch keeps a fully cleared field from
					// crashing. Once armed, the flag stays true on later keystrokes, so "@j" and
					// then "@jo" each restart the search timer.
					if (s.toString().charAt(s.toString().length() - 1) == '@') {
						hitApiOrNot = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (searchUserValue.length() > 0) {

					Log.e("hitApiOrNot::", "hitApiOrNot::" + hitApiOrNot);
					if (hitApiOrNot) {

						Log.e("searchUserValue::::", "searchUserValue::::"
								+ searchUserValue);
						// Taken before searchUserValue is cut down, because the dropdown pick
						// rebuilds the review from this full text.
						searchValPrev = searchUserValue;
						// Drops the first character, then keeps only the text after the last '@'.
						// "hey @jo" becomes "ey @jo", which yields "jo". The trailing empty piece
						// is kept, so right after an '@' is typed the value is empty and no search
						// is posted.
						searchUserValue = searchUserValue.substring(1,
								searchUserValue.length());
						try {
							String[] userName = searchUserValue.split("\\@", -1);

							Log.e("userName array.length",
									"userName array.length" + userName.length);

							// Only the piece after the last '@' is searched, so earlier mentions
							// are ignored.
							searchUserValue = userName[userName.length - 1];

							Log.e("NOW_searchUserValue::::",
									"NOW_searchUserValue::::" + searchUserValue);

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Stamped on every armed keystroke so the delayed check can tell whether
						// typing has stopped.
						last_text_edit = System.currentTimeMillis();

						Log.e("searchUserValue.length()::::",
								"searchUserValue.length()::::"
										+ searchUserValue.length());

						if (searchUserValue.length() > 0) {
							Log.e("searchUserValue.length>0::::",
									"searchUserValue.length>0::::"
											+ searchUserValue.length());
							// A runnable is posted for each keystroke; the earlier ones find a
							// newer timestamp and do nothing.
							h.postDelayed(expInput_finish_checker, idle_min);

						}
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		expInput_finish_checker = new Runnable() {
			public void run() {

				Log.e("input_finish_checker:::: ",
						"input_finish_checker::::");
				// Runs only if 1.5 s (idle_min minus 500 ms) have passed since the last keystroke.
				// With keystrokes at 0 and 800 ms, the first runnable runs at 2000 ms, which is
				// not past 2300, so it skips; the second runs at 2800 ms and searches.
				if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {

					Log.e("before:::: ", "before::::" + already_queried);
					// A search already in flight blocks a new one; the guard is cleared in
					// fetchUserFriends.onPostExecute.
					if (!already_queried) {

						Log.e("after::::", "after:::: " + already_queried);

						// mark that a friend search is in progress
						already_queried = true;

						// Disarms the watcher so later keystrokes do not queue more searches until
						// another '@' is typed or the server answers false.
						hitApiOrNot = false;
						new fetchUserFriends().execute();
					} else {
						Log.e("value is::", "value is:::" + already_queried);
					}
				}

			}
		};

	}

	@Override
	public void onClick(View v) {

		if (v == imgTwitterShare) {

			// Offline, only a dialog with an empty Ok action is shown, and the toggle stays as it
			// was.
			if (!cd.isConnectingToInternet()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						ActivityFeedPost.this);
				alertDialogBuilder.setTitle("Connection Problem");
				alertDialogBuilder
						.setMessage(
								"This application requires internet connection..")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {

				Log.e("twitter_is::::", "twitter_is::::" + twitter);
				if (!twitter) {

					Log.e("twitter_is_false::::", "twitter_is_false::::");
					// A fresh client gets the listener, whose onError clears the stored token.
					mTwitter = new TwitterApp(ActivityFeedPost.this,
							Constants.TWITTER_CONSUMER_KEY,
							Constants.TWITTER_CONSUMER_SECRET,
							"fromActivityShareFeed");
					mTwitter.setListener(mTwLoginDialogListener);

					// With a stored token, sharing turns on at once; otherwise authorize() is
					// called and twitter stays false on this path.
					if (mTwitter.hasAccessToken()) {

						twitter = true;
						// setBackground exists from API 16; older devices use
						// setBackgroundDrawable. The background is cleared before the new icon is
						// set.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							imgTwitterShare.setBackground(null);
						} else {
							imgTwitterShare.setBackgroundDrawable(null);
						}

						imgTwitterShare
								.setBackgroundResource(R.drawable.twtrclicked1);

					} else {
						mTwitter.authorize();
						Log.e("mTwitter.authorize()::::",
								"mTwitter.authorize()::::");
					}

				} else {
					if (twitter) {
						Log.e("twitter_is_true::::", "twitter_is_true::::");
						// Tapping while on switches sharing off and restores the plain icon.
						twitter = false;
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							imgTwitterShare.setBackground(null);
						} else {
							imgTwitterShare.setBackgroundDrawable(null);
						}
						imgTwitterShare
								.setBackgroundResource(R.drawable.twitter1);
					}
				}
			}
		}

		if (v == imgFbShare) {

			if (!cd.isConnectingToInternet()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						ActivityFeedPost.this);
				alertDialogBuilder.setTitle("Connection Problem");
				alertDialogBuilder
						.setMessage(
								"This application requires internet connection..")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				// Every Facebook login or logout step is done by facebookCheck.
				facebookCheck();
			}
		}

		if (v == layoutImage) {
			// Tapping the image area closes the screen without posting.
			finish();
		}
		if(v==etRestName){
			// The picker gets the current text through this static field; its choice comes back in
			// onResume.
			fetchRestName = etRestName.getText().toString();
			
			Log.e("etRestName", "etRestName");
			Intent locIntent = new Intent(ActivityFeedPost.this,	ActivitySelectLoc.class);
			locIntent.putExtra("type", "selectRestName");
			startActivity(locIntent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			
		}
		
		if(v==etDishName){
			fetchDishName = etDishName.getText().toString();
			
			try {
				// Coordinates come from the picker's last restaurant choice; if they throw, the
				// coordinates from the previous read are passed unchanged.
				getRestLat		= ActivitySelectLoc.getUpdatedRestLat;
				getRestLong		= ActivitySelectLoc.getUpdatedRestLong;
				getSelectedRestName	= etRestName.getText().toString();
				
				Log.e("restLat::::", "restLat::::"+ActivitySelectLoc.getUpdatedRestLat);
				Log.e("restLong::::", "restLong::::"+ActivitySelectLoc.getUpdatedRestLong);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.e("etRestName", "etRestName");
			Intent locIntent = new Intent(ActivityFeedPost.this,	ActivitySelectLoc.class);
			locIntent.putExtra("type", "selectDishName");
			// The dish picker receives the chosen restaurant's name and coordinates as extras.
			locIntent.putExtra("restName", getSelectedRestName);
			locIntent.putExtra("restLat", getRestLat);
			locIntent.putExtra("restLong", getRestLong);
			startActivity(locIntent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			
		}

		if (v == imgLocation) {
			Log.e("imgLocation", "imgLocation");
			Intent locIntent = new Intent(ActivityFeedPost.this,	ActivitySelectLoc.class);
			// Same picker, opened in "selectLoc" mode from the action bar location icon.
			locIntent.putExtra("type", "selectLoc");
			startActivity(locIntent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		}

		if (v == btnTick) {
			Log.e("PicturePagerActivity.pageVal::::", "PicturePagerActivity.pageVal::::" + PicturePagerActivity.viewPagerValue);

			getRestName = etRestName.getText().toString();
			getDishName = etDishName.getText().toString();
			
			// Coordinates are taken from the picker's statics at tick time, not at the moment of
			// the pick.
			restLat = ActivitySelectLoc.getUpdatedRestLat;
			restLong =ActivitySelectLoc.getUpdatedRestLong;
			
			newFeedRating = feedRating;

			// Names are checked before the rating, so a post missing both shows only the name
			// message.
			if (getRestName.equals("")|| getDishName.equals("")) {
				Toast.makeText(ActivityFeedPost.this,"Restaurant name and dish name can not be empty",Toast.LENGTH_SHORT).show();
			} else {
				if (newFeedRating == 0) {
					Toast.makeText(ActivityFeedPost.this,"Please give dish rating", Toast.LENGTH_SHORT).show();

				} else {
					
					try {
						// viewPagerValue 0 to 4 fills and shows the matching skin and hides the
						// rest; 5 hides all five; any other value leaves visibility as it was. The
						// tests are separate ifs, but only one value can match.
						if (PicturePagerActivity.viewPagerValue == 0) {
							Log.e("0000000", "0000000000");

							txtDishName1.setText(getDishName);
							txtLocationName1.setText(getRestName);

							rLayoutSkin1.setVisibility(View.VISIBLE);
							rLayoutSkin2.setVisibility(View.GONE);
							rLayoutSkin3.setVisibility(View.GONE);
							rLayoutSkin4.setVisibility(View.GONE);
							rLayoutSkin5.setVisibility(View.GONE);

						} 
						if (PicturePagerActivity.viewPagerValue == 1) {
							Log.e("11111111", "111111111111");

							txtDishName2.setText(getDishName);
							txtLocationName2.setText(getRestName);

							rLayoutSkin1.setVisibility(View.GONE);
							rLayoutSkin2.setVisibility(View.VISIBLE);
							rLayoutSkin3.setVisibility(View.GONE);
							rLayoutSkin4.setVisibility(View.GONE);
							rLayoutSkin5.setVisibility(View.GONE);
						} 
						if (PicturePagerActivity.viewPagerValue == 2) {
							Log.e("2222222222", "222222222222");

							txtDishName3.setText(getDishName);
							txtLocationName3.setText(getRestName);

							rLayoutSkin1.setVisibility(View.GONE);
							rLayoutSkin2.setVisibility(View.GONE);
							rLayoutSkin3.setVisibility(View.VISIBLE);
							rLayoutSkin4.setVisibility(View.GONE);
							rLayoutSkin5.setVisibility(View.GONE);
						} 
						if (PicturePagerActivity.viewPagerValue == 3) {
							Log.e("3333333333", "33333333333"+getDishName);
							Log.e("3333333333", "33333333333"+getRestName);

							txtDishName4.setText(getDishName);
							txtLocationName4.setText(getRestName);

							rLayoutSkin1.setVisibility(View.GONE);
							rLayoutSkin2.setVisibility(View.GONE);
							rLayoutSkin3.setVisibility(View.GONE);
							rLayoutSkin4.setVisibility(View.VISIBLE);
							rLayoutSkin5.setVisibility(View.GONE);
						} 
						if (PicturePagerActivity.viewPagerValue == 4) {
							Log.e("44444444", "44444444444");

							txtDishName5.setText(getDishName);
							txtLocationName5.setText(getRestName);

							rLayoutSkin1.setVisibility(View.GONE);
							rLayoutSkin2.setVisibility(View.GONE);
							rLayoutSkin3.setVisibility(View.GONE);
							rLayoutSkin4.setVisibility(View.GONE);
							rLayoutSkin5.setVisibility(View.VISIBLE);
						} 
						if (PicturePagerActivity.viewPagerValue == 5) {
							Log.e("55555555555", "5555555555");

							rLayoutSkin1.setVisibility(View.GONE);
							rLayoutSkin2.setVisibility(View.GONE);
							rLayoutSkin3.setVisibility(View.GONE);
							rLayoutSkin4.setVisibility(View.GONE);
							rLayoutSkin5.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Starts even when setting up the skins threw, so an image is still captured.
					new CreateBitMap().execute();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK session gets the activity result, which completes a login opened with request
		// code 100.
		Session.getActiveSession();
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	private boolean isSystemPackage(PackageInfo pkgInfo) {
		// Tests the FLAG_SYSTEM bit, so preinstalled packages return true.
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
				: false;
	}

	@SuppressLint("NewApi")
	private void facebookCheck() {

		// When sharing is off, both branches below build a new session, ask for publish
		// permissions and turn sharing on once the Graph user loads. The first branch also logs
		// the profile picture URL.
		if (!facebook) {
			if (session != null && !session.getState().equals(SessionState.CLOSED)
					&& !session.getState().equals(SessionState.OPENING)) {

				session = new Session(this);
				Session.setActiveSession(session);

				com.facebook.Settings
						.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
				Session.OpenRequest op = new Session.OpenRequest(this);
				// The same permission list is asked for in both branches.
				List<String> ALL_PERMISSIONS = Arrays.asList(
						"read_friendlists", "publish_stream",
						"publish_actions", "offline_access", "email",
						"read_stream", "user_location");
				op.setPermissions(ALL_PERMISSIONS);
				// Request code 100 comes back through onActivityResult, which passes it on to the
				// session.
				op.setRequestCode(100);

				try {
					// If the package com.facebook.katana is a system app, single sign-on is
					// suppressed; otherwise SSO is tried first and falls back. If the package is
					// missing, the exception is caught and no login behaviour is set.
					if (isSystemPackage(getPackageManager().getPackageInfo(
							"com.facebook.katana", 0)))
						op.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					else
						op.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				op.setCallback(new Session.StatusCallback() {
					public void call(Session session, SessionState state,
							Exception exception) {

						// Runs on each session state change. Only an opened session stores the
						// token and loads the user.
						if (session.isOpened()) {

							fbaccesstoken = session.getAccessToken();

							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {

										public void onCompleted(GraphUser user,
												Response response) {
											try {
												// Concatenating "" with a missing email yields the
												// text "null", hence the string test. A null user
												// throws here, and the catch leaves mail empty.
												mail = ""
														+ user.asMap().get(
																"email");
												if (mail == null
														|| mail.equalsIgnoreCase("null")) {
													mail = user.getUsername()
															+ "@facebook.com";

												}
											} catch (Exception e) {
												mail = "";
											}

											// Sharing turns on only after a user is loaded, so a
											// failed profile fetch keeps the toggle off.
											if (user != null) {

												if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
													imgFbShare
															.setBackground(null);
												} else {
													imgFbShare
															.setBackgroundDrawable(null);
												}

												imgFbShare
														.setBackgroundResource(R.drawable.fbclicked1);

												facebook = true;

												fbid = user.getId();

												try {
													URL image_path = new URL(
															"https://graph.facebook.com/"
																	+ fbid
																	+ "/picture?type=large");

													Log.e("image_path", "="
															+ image_path);

												} catch (MalformedURLException e) {
													e.printStackTrace();
												}

												// First and last names are joined with "&&", for
												// example "Ann&&Lee".
												firstAndLastName = user.getFirstName()
														+ "&&"
														+ user.getLastName();
												username = user.getName();
												// The friends request is sent, and its callback does
												// nothing with the response.
												new Request(Session
														.getActiveSession(),
														"/me/friends", null,
														HttpMethod.GET,
														new Request.Callback() {
															public void onCompleted(
																	Response response) {
															}
														}).executeAsync();
											}
										}
									});
						} else if (session.isClosed()) {
						}
					}
				});

				// Opening for publish starts the login flow; the callback above runs as the state
				// changes.
				session.openForPublish(op);

			} else {
				// Same login flow as the first branch, without logging the picture URL.
				session = new Session(this);
				Session.setActiveSession(session);

				com.facebook.Settings
						.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
				Session.OpenRequest op = new Session.OpenRequest(this);
				List<String> ALL_PERMISSIONS = Arrays.asList(
						"read_friendlists", "publish_stream",
						"publish_actions", "offline_access", "email",
						"read_stream", "user_location");
				op.setPermissions(ALL_PERMISSIONS);
				op.setRequestCode(100);

				try {
					if (isSystemPackage(getPackageManager().getPackageInfo(
							"com.facebook.katana", 0)))
						op.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					else
						op.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				op.setCallback(new Session.StatusCallback() {
					public void call(Session session, SessionState state,
							Exception exception) {

						if (session.isOpened()) {
							fbaccesstoken = session.getAccessToken();
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {

										public void onCompleted(GraphUser user,
												Response response) {
											try {
												mail = ""
														+ user.asMap().get(
																"email");
												if (mail == null
														|| mail.equalsIgnoreCase("null")) {
													mail = user.getUsername()
															+ "@facebook.com";

												}
											} catch (Exception e) {
												mail = "";
											}

											if (user != null) {

												if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
													imgFbShare
															.setBackground(null);
												} else {
													imgFbShare
															.setBackgroundDrawable(null);
												}

												imgFbShare
														.setBackgroundResource(R.drawable.fbclicked1);

												facebook = true;
												fbid = user.getId();

												try {
													new URL(
															"https://graph.facebook.com/"
																	+ fbid
																	+ "/picture?type=large");

												} catch (MalformedURLException e) {
													e.printStackTrace();
												}

												firstAndLastName = user.getFirstName()
														+ "&&"
														+ user.getLastName();
												username = user.getName();
												new Request(Session
														.getActiveSession(),
														"/me/friends", null,
														HttpMethod.GET,
														new Request.Callback() {
															public void onCompleted(
																	Response response) {
															}
														}).executeAsync();
											}
										}
									});
						} else if (session.isClosed()) {
						}
					}
				});

				session.openForPublish(op);
			}
		} else {
			// When sharing is on, a tap only switches it off and restores the plain icon; the
			// session is left as it is.
			if (facebook) {
				facebook = false;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					imgFbShare.setBackground(null);
				} else {
					imgFbShare.setBackgroundDrawable(null);
				}

				imgFbShare.setBackgroundResource(R.drawable.facebookicn1);
			}
		}

	}

	@Override
	protected void onResume() {

		try {
			
			// The restaurant field is always overwritten, even with an empty value, while the dish
			// field changes only when a non-empty dish comes back.
			getSelectedRest			= ActivitySelectLoc.getUpdatedRestName;
			etRestName.setText(getSelectedRest);
			
			Log.e("restLat::::", "restLat::::"+ActivitySelectLoc.getUpdatedRestLat);
			Log.e("restLong::::", "restLong::::"+ActivitySelectLoc.getUpdatedRestLong);
			Log.e("getDishName::::", "getDishName::::"+ActivitySelectLoc.getDishName);
			
			getSelectedDishName 	= ActivitySelectLoc.getDishName;
			// If the picker left the dish null, equals throws and the catch skips the dish update.
			if(!getSelectedDishName.equals("")){
				etDishName.setText(getSelectedDishName);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onResume();
	}

	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {

		}

		@Override
		public void onError(String value) {
			// A failed Twitter authorization clears the stored token.
			mTwitter.resetAccessToken();
		}

	};

	/**
	 * Searches the server for users whose name matches searchUserValue and shows them in the
	 * review field's dropdown.
	 */
	class fetchUserFriends extends AsyncTask<String, Void, String> {

		String status = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("fetchUserFriends::::", "fetchUserFriends::::");

			// Each search starts with an empty list, so old matches never mix with new ones.
			userFriendList = new ArrayList<CommentGtrStr>();

		}

		@Override
		protected String doInBackground(String... arg0) {

			try {

				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("access_token",
						sessionManager.getAccessToken()));
				// searchUserValue is read when the request runs, so keystrokes made after the
				// search was armed are included.
				paramsReg.add(new BasicNameValuePair("name", searchUserValue));

				String userFriendResponse = JSONParser.makeHttpRequest(
						Global.SERVER_URL + "searchfriend", "POST", paramsReg);

				Log.e("userFriendResponse", "::::  " + userFriendResponse);

				try {
					JSONObject friendObject = new JSONObject(userFriendResponse);

					// Any status other than "true" leaves the list empty. A missing user field
					// throws JSONException and keeps the users parsed so far.
					status = friendObject.getString("status");

					if (status.equalsIgnoreCase("true")) {

						JSONArray friendArray = friendObject
								.getJSONArray("user");
						for (int i = 0; i < friendArray.length(); i++) {

							JSONObject fetchFrndObject = friendArray
									.getJSONObject(i);

							userFrientGetSet = new CommentGtrStr();
							userFrientGetSet.setUserFirstName(fetchFrndObject
									.getString("first_name"));
							userFrientGetSet.setUserLastName(fetchFrndObject
									.getString("last_name"));
							userFrientGetSet.setUserName(fetchFrndObject
									.getString("username"));
							userFrientGetSet.setUserId(fetchFrndObject
									.getString("user_id"));

							userFriendList.add(userFrientGetSet);

						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// "" when the request or parse fails before status is read; otherwise the server's
			// status text.
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressBar.setVisibility(View.GONE);

			// The adapter gets its own copy, so the next search's new list does not change what is
			// shown.
			ArrayList<CommentGtrStr> userFriendListNew = new ArrayList<CommentGtrStr>(
					userFriendList);

			UserFrndAdapter userFrndAdapter = new UserFrndAdapter(
					ActivityFeedPost.this, R.layout.layout_user_friends,
					userFriendListNew);
			etExp.setAdapter(userFrndAdapter);

			if (already_queried) {

				Log.e("onPost already_queried ==== true",
						"onPost already_queried ==== true");
				etExp.showDropDown();
			}

			// Status "false" arms the watcher again so the next keystroke can search once more; a
			// failed request ("") does not.
			if (result.equals("false")) {

				hitApiOrNot = true;
			}

			// Clearing the guard lets the next debounced check start another search.
			already_queried = false;

		}
	}

	/**
	 * Buffers for the skin capture: b is the copied drawing cache, resultBitmap the scaled copy
	 * that gets saved.
	 */
	private Bitmap b = null;
	private Bitmap resultBitmap = null;

	/**
	 * Captures the skin layout, saves it as a JPEG and publishes the post fields.
	 */
	class CreateBitMap extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// All the work is posted to the UI thread because the view's drawing cache must be
			// read there. The post happens before doInBackground returns, so it runs ahead of
			// onPostExecute on the same thread, and realPath is set by the time onPostExecute
			// reads it.
			runOnUiThread(new Runnable() {

				public void run() {
					try {

						View v1 = rLayoutFeedSkin;
						v1.setDrawingCacheEnabled(true);
						// The cache is copied because disabling the cache below releases it.
						b = Bitmap.createBitmap(v1.getDrawingCache(true));
						resultBitmap = Bitmap.createScaledBitmap(b,
								v1.getMeasuredWidth(), v1.getMeasuredHeight(),
								false);
						v1.setDrawingCacheEnabled(false);
						screenShotBitmap = resultBitmap;
					} catch (Exception e) {
						e.printStackTrace();
					}

					realPath = "";

					String APP_PATH_SD_CARD = "/Obverio/";
					String destPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + APP_PATH_SD_CARD;

					String root = Environment.getExternalStorageDirectory()
							.toString();
					// The folder sits under DCIM on external storage; mkdirs does nothing when it
					// already exists.
					File myDir = new File(root + "/DCIM/Obverio");
					myDir.mkdirs();
					Random generator = new Random();
					// The file name uses the time and a random number from 0 to 9999, so a later
					// post does not delete an earlier image that drew the same number.
					int n = 10000;
					n = generator.nextInt(n);
					String fname = "DishImage-" + System.currentTimeMillis() + "-" + n + ".jpg";
					File file = new File(myDir, fname);
					if (file.exists())
						file.delete();
					try {
						FileOutputStream out = new FileOutputStream(file);
						// Quality 100 gives the least JPEG compression. If the capture failed,
						// resultBitmap is null and the catch skips the write.
						resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								out);
						out.flush();
						out.close();

					} catch (Exception e) {
						e.printStackTrace();
					}

					// The media scanner broadcast lets the gallery list the new file.
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(file);
					mediaScanIntent.setData(contentUri);
					getApplicationContext().sendBroadcast(mediaScanIntent);

					try {
						realPath = file.getAbsolutePath();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			fromFeed = "true";

			// A photo shared in from another app came without the camera screen.
			if (CustomCameraActivity.fa != null) {
				// The null check matters because the camera screen may not exist.
				CustomCameraActivity.fa.finish();
			}
			// The picture pager is finished along with this screen, so both close once the post is
			// done.
			PicturePagerActivity.fa1.finish();
			// Values are copied into static fields before finish(), since the instance fields go
			// away with the activity.
			getFeedReview = etExp.getText().toString();
			newRealPath = realPath;
			newRestName = getRestName;
			newRestLat = restLat;
			newRestLong = restLong;
			newDishName = getDishName;
			newFeedRating = feedRating;
			
			finish();

		}

	}

	/**
	 * Posts the user's latitude, longitude and location text to the server's locationupdate
	 * endpoint with the session access token, and stores the reply in updateLocResponse;
	 * onPostExecute does nothing.
	 */
	class UpdateLocation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			Log.e("getUserLat::::", "getUserLat::::" + getUserLat);
			Log.e("getUserLong::::", "getUserLong::::" + getUserLong);
			Log.e("updatedUserLocation::::", "updatedUserLocation::::"
					+ updatedUserLocation);

			List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
			paramsReg.add(new BasicNameValuePair("access_token", sessionManager
					.getAccessToken()));
			paramsReg.add(new BasicNameValuePair("latitude", getUserLat));
			paramsReg.add(new BasicNameValuePair("longitude", getUserLong));
			paramsReg.add(new BasicNameValuePair("location_text",
					updatedUserLocation));

			updateLocResponse = JSONParser.makeHttpRequest(Global.SERVER_URL
					+ "locationupdate", "POST", paramsReg);
			Log.e("updateLocResponse::::", "updateLocResponse::::"
					+ updateLocResponse);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}

	}
	

}
