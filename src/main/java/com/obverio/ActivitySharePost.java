/*
 * Lets the user rate and review a photo from the camera flow. It uploads the post to the app
 * server and can also share it to Facebook, Twitter and Instagram. onCreate reads the dish, image
 * path and restaurant details from the launching intent, and uiInitialize wires up the image,
 * rating bar, review box and the Facebook and Twitter toggle icons. The tick button copies the
 * post details into public static fields, clears the skin fragments' search state and closes the
 * camera screens. The PostFeed task sends a multipart form to the server. When the server answers
 * with status "true", it runs the Facebook photo post and the PostTwittTask tweet for whichever
 * toggles are on.
 */
package com.obverio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.zalnevan.CameraFragSkin1;
import com.zalnevan.CameraFragSkin2;
import com.zalnevan.CameraFragSkin3;
import com.zalnevan.CameraFragSkin4;
import com.zalnevan.CameraFragSkin5;
import com.zalnevan.PagerFragSkin1;
import com.zalnevan.PagerFragSkin2;
import com.zalnevan.PagerFragSkin3;
import com.zalnevan.PagerFragSkin4;
import com.zalnevan.PagerFragSkin5;
import com.obverio.instagram.InstagramApp;
import com.obverio.twitter.TwitterApp;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.Constants;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.SessionManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;

/**
 * Many fields are public static, so their values stay in the process after finish() and are shared
 * with every instance until something overwrites them.
 */
@SuppressLint("NewApi") public class ActivitySharePost extends Activity {
	
	private TextView txtHeaderText;
	private ImageView imgLogo;
	private ImageView imgBack;
	protected  Session session;
	private ImageView imgFeed;
	private ImageView imgFbShare;
	public static ImageView imgTwitterShare;
	/**
	 * Toggle flags for the Twitter and Facebook icons. PostFeed reads them after a successful
	 * upload to decide which networks to post to.
	 */
	public  static boolean twitter =false;
	public static boolean facebook = false;
	public  static Activity sharePostActivity;
	/**
	 * Decoded from imagePath in uiInitialize. This is the image that POST_FB sends as the "source"
	 * parameter, not the screenshot shown on screen.
	 */
	public static   Bitmap bitmap ;
	public static String imagePath = "";
	private RatingBar feedRatingBar;
	private EditText etExp;
	private ProgressDialog pDialog;
	private ProgressDialog fbDialog;
	private SharedPreferences sharedPreferences;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Filled by the Facebook login callback and read by POST_FB when it has to rebuild a session.
	 * A null value or the text "none" means no token.
	 */
	public static String fbaccesstoken = "";
	
	private ConnectionDetector cd;
	
	private DefaultHttpClient mHttpClient;
	
	private SessionManager sessionManager;
	
	
	private String dishName = "";
	private String restName = "";
	private String restLat = "";
	private String restLong = "";
	/**
	 * Status text from the server's JSON reply. PostFeed carries its result through this field
	 * instead of the task's return value, and a failed request leaves it unchanged.
	 */
	private String strResponse = "";
	
	//Twitter
	public static TwitterApp mTwitter;
	
	private View mCustomView;
	/**
	 * The new* fields, fromFeed and getFeedReview hold the post details that the tick button hands
	 * over before the activity finishes.
	 */
	public static  String newRealPath = "";
	public static String newRestName = "";	
	public static String newRestLat = "";
	public static String newRestLong = "";
	public static  String newDishName = "";
	
	public static float newFeedRating;
	
	public static  String fromFeed = "";
	
	public static  String getFeedReview = "";
	private RelativeLayout layoutImage;
	private Button btnTick;
	
	private float feedRating;
	
	private boolean pendingPublishReauthorization = false;
	
	private String mail = "";
	
	/**
	 * Set once the Instagram share intent has started. onStart then routes the user back to the
	 * feed.
	 */
	boolean goneToInsta = false;
	
	public String username ="";
	public String firstAndLastName="";
	String fbid="";
	
	private  boolean instagram = false;
	
	private InstagramApp mApp;
	
	String realPath = "";
	
	/**
	 * Holds the screenshot taken from PicturePagerActivity, the same bitmap imgFeed displays.
	 */
	private Bitmap feedImageBitmap = null;
	
	private GPSTracker gpsTracker;
	
	/**
	 * Handles Twitter authorization results for the TwitterApp built in the Twitter click handler.
	 * On error it calls resetAccessToken on the shared static mTwitter.
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			Log.e("onComplete", "onComplete");
		}


		@Override
		public void onError(String value) {
			Log.e("onError", "onError");
			// The next tap on the Twitter icon builds a fresh TwitterApp and checks hasAccessToken
			// again.
			mTwitter.resetAccessToken();
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_post);
		
		ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		mCustomView = LayoutInflater.from(this).inflate(R.layout.layout_share_post_action_bar, null);
		
		actionBar.setCustomView(mCustomView);
		
		actionBar.setDisplayShowCustomEnabled(true);
		
		cd = new ConnectionDetector(this);
		
		sharePostActivity = this;
		
		
		// The dialog can only be closed with Ok, which finishes the activity. Setup below still
		// runs while the dialog is showing.
		if (!cd.isConnectingToInternet()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// set title
			alertDialogBuilder.setTitle("Connection Problem");

			alertDialogBuilder.setMessage("This application requires internet connection..")
			        .setCancelable(false)
			        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			                
			            	finish();
			            	
			            }
			          });

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		}
		
		
		// Both share toggles start off on every new screen, because the static flags would
		// otherwise keep their values from an earlier instance.
		twitter = false;
		facebook = false;
		
		sharedPreferences = getSharedPreferences("Feeds", 0);
		
		
		sessionManager = new SessionManager(this);
		
		// getExtras() must return a bundle, so this activity has to be started with extras. Every
		// key read here is expected; restLat and restLong are later compared with
		// equalsIgnoreCase, so they must not be absent.
		dishName = this.getIntent().getExtras().getString("dishName");
		imagePath = this.getIntent().getExtras().getString("imagePath");
		restName = this.getIntent().getExtras().getString("restName");
		restLat = this.getIntent().getExtras().getString("restLat");
		restLong = this.getIntent().getExtras().getString("restLong");
		
		uiInitialize();
		
		
		txtHeaderText.setText(R.string.splash_text);

	}
	/**
	 * goneToInsta is only true after PostFeed has launched Instagram. Returning to this screen
	 * then skips it and brings ActivityFeed to the front instead.
	 */
	@Override
	protected void onStart() {
		
		// returning from the Instagram share goes straight back to the feed
		if (goneToInsta) {
			
			Intent i = new Intent(ActivitySharePost.this, ActivityFeed.class);
			startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			finish();
			
		}
		
		super.onStart();
	}
	/**
	 * Finds the action-bar views through mCustomView and the body views through the activity
	 * layout, then attaches the click and rating listeners. It must run after the intent extras
	 * are read, because it decodes imagePath.
	 */
	private void uiInitialize() {
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		imgLogo = (ImageView) mCustomView.findViewById(R.id.imgLogo);
		imgBack = (ImageView) mCustomView.findViewById(R.id.imgBack);
		btnTick = (Button) mCustomView.findViewById(R.id.btnTick);
		
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		
		// Tapping the image area in the custom action bar just closes the screen without saving
		// anything.
		layoutImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		imgLogo.setVisibility(View.GONE);
		
		imgFeed = (ImageView) findViewById(R.id.imgFeed);
		bitmap = BitmapFactory.decodeFile(imagePath);
		
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Makes the photo square at the full screen width; a 1080 px wide display gives a 1080 by
		// 1080 view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.widthPixels);
		Log.e("metrics.widthPixels", "::::: " + metrics.widthPixels);
		imgFeed.setLayoutParams(params);
		
		imgFeed.setImageBitmap(PicturePagerActivity.screenShotBitmap);
		
		feedImageBitmap = PicturePagerActivity.screenShotBitmap;
		
		feedRatingBar = (RatingBar) findViewById(R.id.feedRatingBar);
		
		feedRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				
				// Stored as a float in steps set by the RatingBar. For example, 3.5 stars later
				// becomes the string "3.5" in feed_rating, and an untouched bar sends "0.0".
				feedRating = rating;
				
			}
		});
		
		
		imgFbShare = (ImageView) findViewById(R.id.imgFbShare);
		
		
		imgTwitterShare = (ImageView) findViewById(R.id.imgTwitterShare);
		
		
		etExp = (EditText) findViewById(R.id.etExp);
		
		etExp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("keyboard open", "keyboard open");
				
			}
		});
		
		
		
		btnTick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // Wipes the "Feeds" preferences and then blanks the location, dish and search
				 // fields of the five CameraFragSkin and PagerFragSkin classes. This clears their
				 // state for the next capture.
				 sharedPreferences.edit().clear().commit();
				   
			CameraFragSkin1.locVal="";
			CameraFragSkin1.dishVal="";
			CameraFragSkin2.locVal="";
			CameraFragSkin2.dishVal="";
			CameraFragSkin3.locVal="";
			CameraFragSkin3.dishVal="";
			CameraFragSkin4.locVal="";
			CameraFragSkin4.dishVal="";    
			CameraFragSkin5.locVal="";
			CameraFragSkin5.dishVal="";
			CameraFragSkin1.searchDishName = "";
			CameraFragSkin2.searchDishName = "";
			CameraFragSkin3.searchDishName = "";
			CameraFragSkin4.searchDishName = "";
			CameraFragSkin5.searchDishName = "";
		   
		   //PagerFragSkin
		   PagerFragSkin1.locVal="";
		   PagerFragSkin1.dishVal="";
		   PagerFragSkin3.locVal="";
		   PagerFragSkin3.dishVal="";
		   PagerFragSkin2.locVal="";
		   PagerFragSkin2.dishVal="";
		   PagerFragSkin4.locVal="";
		   PagerFragSkin4.dishVal="";    
		   PagerFragSkin5.locVal="";
		   PagerFragSkin5.dishVal="";
		   	PagerFragSkin3.searchDishName = "";
			PagerFragSkin2.searchDishName = "";
			PagerFragSkin1.searchDishName = "";
			PagerFragSkin4.searchDishName = "";
			PagerFragSkin5.searchDishName = "";
				
				// Coordinates are taken from the GPS only when both are empty. String.valueOf
				// turns a latitude of 12.5 into "12.5". When no location is available, the
				// settings alert is shown and both values stay empty.
				if (restLat.equalsIgnoreCase("") && restLong.equalsIgnoreCase("")) {
					
					gpsTracker = new GPSTracker(ActivitySharePost.this);
					
					if (gpsTracker.canGetLocation()) {
						restLat = String.valueOf(gpsTracker.latitude);
						restLong = String.valueOf(gpsTracker.longitude);
					} else {
						gpsTracker.showSettingsAlert();
					}
				}
				
				fromFeed = "true";
				
				
				// Closes the camera and picture pager screens through their static activity
				// references, so finishing here does not return to them.
				CustomCameraActivity.fa.finish();
				PicturePagerActivity.fa1.finish();
				
				// Copies the review, image path, restaurant, dish and rating into the static new*
				// fields, together with fromFeed set to "true".
				getFeedReview = etExp.getText().toString();
				newRealPath = imagePath;
				newRestName = restName;
				newRestLat = restLat;
				newRestLong = restLong;
				newDishName = dishName;
				newFeedRating = feedRating;
				
				finish();
			}
		});
		
		
		// Each tap toggles Facebook sharing; facebookCheck either starts a login or turns the
		// toggle off.
		imgFbShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				               facebookCheck();

				
			}
		});
		
		imgTwitterShare.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				
				Log.e("twitter share", "twitter share");
				
				// When off, a tap builds a new TwitterApp. If it already holds an access token,
				// the toggle turns on right away; otherwise authorize() starts login and the flag
				// stays false here.
				if (twitter == false) {
					
					Log.e("twitter == false", "twitter == false");
					
					mTwitter = new TwitterApp(ActivitySharePost.this, Constants.TWITTER_CONSUMER_KEY, Constants.TWITTER_CONSUMER_SECRET, "fromActivitySharePost");
					mTwitter.setListener(mTwLoginDialogListener);
					if (mTwitter.hasAccessToken()) {
						twitter = true;
						// setBackground exists from API 16 on; older devices use the deprecated
						// setBackgroundDrawable to clear the icon before the new resource is
						// applied.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							imgTwitterShare.setBackground(null);
						} else {
							imgTwitterShare.setBackgroundDrawable(null);
						}
						imgTwitterShare.setBackgroundResource(R.drawable.twtrclicked1);

					} else {
						mTwitter.authorize();
					}

				} else if (twitter == true) {
					twitter = false;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						imgTwitterShare.setBackground(null);
					} else {
						imgTwitterShare.setBackgroundDrawable(null);
					}
					imgTwitterShare.setBackgroundResource(R.drawable.twitter1);
				}
			}
		});
	}
	Session.StatusCallback scb;
	/**
	 * Posts the static bitmap with the review text to me/photos on the active Facebook session.
	 * The result is only logged.
	 */
	private void POST_FB() {
		Log.e("post fb", "post fb");
		session = Session.getActiveSession();

		// With no active session, it builds one from the stored fbaccesstoken and makes it active.
		// When the token is null or "none", the request below goes out on an unopened session.
		if (session == null) {
			session = new Session(this);
			String fbAccesstoken = fbaccesstoken;
			if (fbAccesstoken == null || fbAccesstoken.equalsIgnoreCase("none")) {
				
				Log.e("hello in else ", "hello in else");
			} else {
				Log.v("hello in active section", "hello");
				AccessToken accessToken = AccessToken.createFromExistingAccessToken(fbAccesstoken, null,
						null, null, null);
				session.open(accessToken, scb);
				Session.setActiveSession(session);
			}

		}

		Bundle parameters = new Bundle();
		parameters.putString("message", etExp.getText().toString());
		parameters.putParcelable("source", bitmap);
	    
	     Request request = new Request(session, "me/photos", parameters, HttpMethod.POST, 
	                         new Request.Callback() {
	                    
	     					@Override
	     					public void onCompleted(Response response) {
	     						Log.e("Response in bitmap share", response.toString());
	     						
	     					}
	                    
	                         } ); 
	               
	     request.executeAsync(); 
	    
	    
	}
	/**
	 * Returns true when every element of subset is in superset; an empty subset gives true. For
	 * example, ["publish_actions"] checked against ["email"] returns false at the first element.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}

	@SuppressLint("NewApi")
	private void facebookCheck() {
		if (facebook == false) {
			
			Log.e("facebook ==false", "facebook ==false");
			
			
			
			// This branch and the else branch below build the same new session. The else runs when
			// the session is null, CLOSED or OPENING.
			if (session != null
					&& (session.getState() != SessionState.CLOSED)
					&& session.getState() != SessionState.OPENING) {
				
				Log.e("in else", "in else");
				
				
				session = new Session(ActivitySharePost.this);
				Session.setActiveSession(session);

				Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);

				Session.OpenRequest openRequest = new Session.OpenRequest(ActivitySharePost.this);

				List<String> ALL_PERMISSIONS = Arrays.asList("read_friendlists","publish_stream","publish_actions","offline_access","email","read_stream","user_location");
				
				openRequest.setPermissions(ALL_PERMISSIONS);
				
				// Request code 100 tags the login activity result, which onActivityResult forwards
				// to the active session.
				openRequest.setRequestCode(100);
				
				try {
					
					// a preinstalled Facebook app skips single sign-on
					if (isSystemPackage(getPackageManager().getPackageInfo("com.facebook.katana", 0))) {
					    openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					} 
					else {
						openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				openRequest.setCallback(new Session.StatusCallback() {
					
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						
						
						
						if (session.isOpened()) {
							
							Log.e("session.isOpened()", "session.isOpened()");
							
							// The token is saved in the static field so POST_FB can reopen a
							// session from it later.
							fbaccesstoken = session.getAccessToken();
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {
										
										@Override
										public void onCompleted(GraphUser user, Response response) {
											
											try {
												Log.e("onCompleted", "onCompleted");
									 			// Concatenating with "" turns a missing email into
									 			// the text "null". The check below then substitutes
									 			// the Facebook username followed by "@facebook.com".
									 			mail = ""+user.asMap().get("email");
									 			
									 			if (mail == null || mail.equalsIgnoreCase("null")) {
									 				mail = user.getUsername()+"@facebook.com";
												}
									 			
											} catch (Exception e) {
												Log.e("in catch", "in catch");
												mail="";
											}
											if (user != null) {
												Log.e("user Not null", "user Not null");
												
												imgFbShare.setBackground(null);
												imgFbShare.setBackgroundResource(R.drawable.fbclicked1);
												facebook = true;
	
												 fbid=user.getId();

							               try {
											  URL image_path = new URL("https://graph.facebook.com/"+fbid+"/picture?type=large");
											  Log.e("image_path","="+image_path);
											  
							              } catch (MalformedURLException e) {
											e.printStackTrace();
										  }
							               
							             // First and last names are joined with "&&"; first name X
							             // and last name Y give "X&&Y".
							             firstAndLastName = user.getFirstName()+"&&"+user.getLastName();
							             	username = user.getName();
												  new Request(  
														     Session.getActiveSession(),  
														     "/me/friends",  
														     null,  
														     HttpMethod.GET,  
														     new Request.Callback(){
														 
														         @Override
														         public void onCompleted(Response response) {
														 }
														     }  
														 ).executeAsync(); 
											} else {
												Log.e("null value", "null value");
											}
										}
									});

							
						} else if(session.isClosed()){
							
							Log.e("session closed", "session closed");
						}
					
					}
				});
				
				session.openForPublish(openRequest);
				
				
			} else {
				Log.e("session == null", "session == null");
				session = new Session(ActivitySharePost.this);
				Session.setActiveSession(session);

				Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);

				Session.OpenRequest openRequest = new Session.OpenRequest(ActivitySharePost.this);

				// Same permission list and setup as the first branch.
				List<String> ALL_PERMISSIONS = Arrays.asList("read_friendlists","publish_stream","publish_actions","offline_access","email","read_stream","user_location");;
				
				openRequest.setPermissions(ALL_PERMISSIONS);
				
				openRequest.setRequestCode(100);
				
				try {
					
					// a preinstalled Facebook app skips single sign-on
					if (isSystemPackage(getPackageManager().getPackageInfo("com.facebook.katana", 0))) {
					    openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					} 
					else {
						openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				openRequest.setCallback(new Session.StatusCallback() {
					
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						
						
						
						if (session.isOpened()) {
							
							Log.e("session.isOpened()", "session.isOpened()");
							
							fbaccesstoken = session.getAccessToken();
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {
										
										@Override
										public void onCompleted(GraphUser user, Response response) {
											
											try {
												Log.e("onCompleted", "onCompleted");
									 			mail = ""+user.asMap().get("email");
									 			
									 			if (mail == null || mail.equalsIgnoreCase("null")) {
									 				mail = user.getUsername()+"@facebook.com";
												}
									 			
											} catch (Exception e) {
												Log.e("in catch", "in catch");
												mail="";
											}
											if (user != null) {
												Log.e("user Not null", "user Not null");
												
												imgFbShare.setBackground(null);
												imgFbShare.setBackgroundResource(R.drawable.fbclicked1);
												facebook = true;
	
												 fbid=user.getId();

							               try {
											  URL image_path = new URL("https://graph.facebook.com/"+fbid+"/picture?type=large");
											  Log.e("image_path","="+image_path);
											  
							              } catch (MalformedURLException e) {
											e.printStackTrace();
										  }
							               
							             firstAndLastName = user.getFirstName()+"&&"+user.getLastName();
							             	username = user.getName();
												  new Request(  
														     Session.getActiveSession(),  
														     "/me/friends",  
														     null,  
														     HttpMethod.GET,  
														     new Request.Callback(){
														 
														         @Override
														         public void onCompleted(Response response) {
														 }
														     }  
														 ).executeAsync(); 
											} else {
												Log.e("null value", "null value");
											}
										}
									});

							
						} else if(session.isClosed()){
							
							Log.e("session closed", "session closed");
						}
					
					}
				});
				
				session.openForPublish(openRequest);

			}
		} else if (facebook) {
			Log.e("if facebook == true", "first if facebook == true");
			
			facebook = false;
			imgFbShare.setBackground(null);
			imgFbShare.setBackgroundResource(R.drawable.facebookicn1);

		}
	}
	/**
	 * Tests the FLAG_SYSTEM bit of the package's application flags, which marks apps installed as
	 * part of the system image.
	 */
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
	}
	
	/**
	 * The Facebook login returns through this callback. Forwarding it to the active session is
	 * what finishes openForPublish and fires its status callback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		Session.getActiveSession();
		
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		
	}
	
	/**
	 * Uploads the post to the server. onPreExecute runs on the UI thread, doInBackground sends the
	 * request, and onPostExecute acts on strResponse.
	 */
	class PostFeed extends AsyncTask<String, Void, String> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables the tick button for the duration of the upload; onPostExecute enables it
			// again.
			btnTick.setEnabled(false);
			pDialog = ProgressDialog.show(ActivitySharePost.this, "", "Please wait");
			
			// Fills in missing coordinates the same way as the tick button before the form is
			// built.
			if (restLat.equalsIgnoreCase("") && restLong.equalsIgnoreCase("")) {
				
				gpsTracker = new GPSTracker(ActivitySharePost.this);
				
				if (gpsTracker.canGetLocation()) {
					restLat = String.valueOf(gpsTracker.latitude);
					restLong = String.valueOf(gpsTracker.longitude);
				} else {
					gpsTracker.showSettingsAlert();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			File file = null;
			
			// With a null imagePath no file is attached, and feed_image is sent as an empty string
			// part instead.
			if (imagePath != null) {
				file = new File(imagePath);
			}
			

			HttpParams httpparams = new BasicHttpParams();
			// Each run builds a fresh HTTP/1.1 client stored in mHttpClient.
			HttpProtocolParams.setVersion(httpparams, HttpVersion.HTTP_1_1);
			mHttpClient = new DefaultHttpClient(httpparams);

			try {
				HttpPost httppost = new HttpPost(Global.SERVER_URL+ "addfeed?");
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				// The session manager's access token authenticates the upload. Restaurant,
				// coordinates, dish, rating and review travel as text parts next to the image.
				multipartEntity.addPart("access_token",new StringBody(sessionManager.getAccessToken()));
				
				multipartEntity.addPart("restaurant_name", new StringBody(restName));
				
				Log.e("restName", ":::: " + restName);
				
				multipartEntity.addPart("restaurant_lat", new StringBody(restLat));
				
				Log.e("restLat", "::::" + restLat);
				
				multipartEntity.addPart("restaurant_long", new StringBody(restLong));
				
				Log.e("restLong", ":::" + restLong);
				
				multipartEntity.addPart("dish_name", new StringBody(dishName));
				
				Log.e("dishName", "::: " + dishName);
				
				if (file != null) {
					
					Log.e("file is::", ">>>>  " + file.toString());
					
					multipartEntity.addPart("feed_image", new FileBody(file));
				} else {
					
					Log.e("empty file", "empty file");
					
					multipartEntity.addPart("feed_image", new StringBody(""));
				}
				
				
				multipartEntity.addPart("feed_rating", new StringBody(String.valueOf(feedRating)));
				
				Log.e("feedRating", "::: " + feedRating);
				
				multipartEntity.addPart("feed_review", new StringBody(etExp.getText().toString()));
				
				Log.e("review", ":::  " + etExp.getText().toString());
				
				httppost.setEntity(multipartEntity);
				
				Log.e("IMAGE FILE", String.valueOf(file));
				
				HttpResponse response = mHttpClient.execute(httppost);
				
				Log.e("response.toString()", "::::  " + response.toString());
				
				HttpEntity r_entity = response.getEntity();
				
				Log.e("r_entity.toString()", ">>>>  " + r_entity.toString());
				
				String responseString = EntityUtils.toString(r_entity);
				
				Log.e("Response String:-", "" + responseString);

				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// Only the "status" key of the reply is read. A non-JSON body or a missing key
					// is logged and leaves strResponse at its earlier value.
					strResponse = jsonObject.getString("status");
					
					Log.e("strResponse", "::::  " + strResponse);
					
				} catch (JSONException e) {
					e.printStackTrace();
					
					Log.e("e.toString()", "" + e.toString());
				
				}

				
			} catch (Exception e) {
				Log.e("error is::", ">>>> " + e.toString());
				
			}
			return null;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			// Any status other than "true", an empty one after a failed upload included, is
			// shown as an error and enables the tick button again.
			if (strResponse.equalsIgnoreCase("true")) {
				// Social posts go out only after the server accepts the feed, and each runs only
				// if its toggle is on.
				if (facebook) {
					Log.e("facebook == true", "facebook == true");
					POST_FB();
				} else {
					Log.e("facebook == false", "facebook == false");
				}
				if (twitter) {
					Log.e("twitter == true", "twitter == true");
					
					new PostTwittTask().execute();
					
				} else {
					Log.e("twitter == false", "twitter == false");
				}
				btnTick.setEnabled(true);
				Toast.makeText(ActivitySharePost.this, "Feed successfully posted", Toast.LENGTH_SHORT).show();
				
				// With Instagram chosen, the image file is sent to the Instagram app through
				// ACTION_SEND, and onStart handles the return. Otherwise the screen goes straight
				// back to the feed.
				if (instagram) {
					try{
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + imagePath));

						shareIntent.setPackage("com.instagram.android");
						startActivity(shareIntent);
						goneToInsta = true;
						
					}catch(Exception e){
						e.printStackTrace();
					}
				} else {
					Intent i = new Intent(ActivitySharePost.this, ActivityFeed.class);
					startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					finish();
				}
				
			} else {
				btnTick.setEnabled(true);
				Log.e("there is an error", "there is an error");
				Toast.makeText(ActivitySharePost.this, "Error while posting feed", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Builds an InstagramApp for imagePath and starts its authorization. The listener then logs
	 * the user's id, name and username on success, or shows the error as a toast.
	 */
	void ShareInstagram() {

		mApp = new InstagramApp(this, "YOUR_INSTAGRAM_CLIENT_ID","YOUR_INSTAGRAM_CLIENT_SECRET","https://www.google.com",imagePath);
		
		mApp.authorize();
		InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {

			@Override
			public void onSuccess() {
				
				Log.e("Userid", mApp.getId());
				Log.e("Name", mApp.getName());
				Log.e("UserName", mApp.getUserName());


			}

			@Override
			public void onFail(String error) {
				Toast.makeText(ActivitySharePost.this, error, Toast.LENGTH_SHORT)
						.show();
			}
		};
		mApp.setListener(listener);

		
	}

	/**
	 * Tweets the review text with the image at imagePath through the shared static mTwitter.
	 */
	class PostTwittTask extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;

		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			
		}

		@Override
		protected String doInBackground(String... twitt) {
			String value="";
			try {
				
				Log.e("status msg is:::", "status msg is::: " + etExp.getText().toString());
				
				// Uses the current review text from etExp and attaches the file at imagePath as
				// media.
				StatusUpdate status = new StatusUpdate(etExp.getText().toString());
				
				Log.e("get_imagePath>><<", "get_imagePath>><<" + imagePath);

				
				File file = new File(imagePath);
				
				status.setMedia(file);
				mTwitter.updateStatus(status);
				
				// Any exception, including a failed upload, turns the result into "Posting
				// Failed!!!"; onPostExecute only logs the outcome.
				value = "success";
			} catch (Exception e) {
				Log.e("e.toString()", "::::  " + e.toString());
				
				value = "Posting Failed!!!";
				e.printStackTrace();
			}
			return value;
		}
		@Override
		protected void onPostExecute(String result) {
			Log.e("result on post", ">>>> " + result);
			
			 if ((result!=null) && (result.equals("success"))){
				 
				 Log.e("posted successfully", "posted successfully");
				 
			 }
			 
			
			
			super.onPostExecute(result);
		};

	}
	/**
	 * Queries the content provider for the URI, moves to the first row and returns its "_data"
	 * column as a file path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		
	    Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
	    cursor.moveToFirst();
	    int idx = cursor.getColumnIndex("_data");
	    return cursor.getString(idx);
	}
	
	
}
