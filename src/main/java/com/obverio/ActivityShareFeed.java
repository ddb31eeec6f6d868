/*
 * Shows the feed image and caption held in FeedAdapter's static fields and lets the user share
 * them to Facebook, Twitter and Instagram. The Twitter and Facebook buttons toggle the flags
 * twitter and facebook, logging in first when needed. The tick button saves the bitmap as a JPEG
 * under DCIM/Obverio and keeps its path in imagePath. It then posts to each selected service:
 * Facebook through a Graph request, Twitter through PostTwittTask, and Instagram through a send
 * intent. onStart sends the user back to ActivityFeed once goneToInsta shows that Instagram was
 * opened.
 */
package com.obverio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.obverio.adapters.FeedAdapter;
import com.obverio.twitter.TwitterApp;
import com.obverio.utils.CommentGtrStr;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.Constants;
import com.obverio.utils.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import twitter4j.StatusUpdate;

public class ActivityShareFeed extends Activity {

	private View mCustomView;
	private TextView txtHeaderText;
	private Button btnTick;
	private RelativeLayout layoutImage;
	private ConnectionDetector cd;
	private SessionManager sessionManager;
	private ArrayList<CommentGtrStr> userFriendList;
	private ImageView imgFeed;
	ArrayList<String> strValUsers;
	private EditText etExp;
	/**
	 * Static, so it is shared with any other code that reads it; onCreate resets it to false, and
	 * in this class it turns true only after mTwitter has been created and holds a token.
	 */
	public static boolean twitter = false;
	public static ImageView imgTwitterShare;
	private ImageView imgFbShare;
	public String username = "";
	private CommentGtrStr userFrientGetSet;
	private boolean facebook = false;
	private boolean instagram = false;
	/**
	 * Filled from the opened Facebook session in facebookCheck; POST_FB uses it to rebuild a
	 * session when none is active.
	 */
	public String fbaccesstoken = "";
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	private boolean pendingPublishReauthorization = false;
	private String mail = "";
	public String firstAndLastName = "";
	String fbid = "";
	/**
	 * Set once the Instagram intent has started, so that onStart, on the user's return, goes on to
	 * ActivityFeed instead of showing this screen again.
	 */
	boolean goneToInsta = false;
	/**
	 * Written by the tick handler after the JPEG is saved, and read by the Instagram intent and by
	 * PostTwittTask; if saving throws, it keeps its earlier value, at first the empty string.
	 */
	private String imagePath = "";
	private Runnable input_finish_checker;
	long last_text_edit = 0L;
	long idle_min = 2000L;
	Handler h = new Handler();
	boolean already_queried = false;
	protected String searchUserValue = "";
	protected boolean hitApiOrNot = false;
	protected String searchValPrev = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_feed);

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(
				R.layout.layout_share_post_action_bar, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		btnTick = (Button) mCustomView.findViewById(R.id.btnTick);
		// The action bar's own title and home icon are hidden above, so this custom header text is
		// the only title shown.
		txtHeaderText.setText("Share Feed");
		layoutImage = (RelativeLayout) mCustomView
				.findViewById(R.id.layoutImage);
		imgFeed = (ImageView) findViewById(R.id.imgFeed);
		strValUsers = new ArrayList<String>();
		sessionManager = new SessionManager(this);
		cd = new ConnectionDetector(this);
		etExp = (EditText) findViewById(R.id.etExp);
		twitter = false;
		facebook = false;
		imgFbShare = (ImageView) findViewById(R.id.imgFbShare);
		imgTwitterShare = (ImageView) findViewById(R.id.imgTwitterShare);
 
		btnTick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no connection the dialog cannot be dismissed except through Ok, which
				// closes the whole activity, not just the dialog.
				if (!cd.isConnectingToInternet()) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ActivityShareFeed.this);
					alertDialogBuilder.setTitle("Connection Problem");

					// set dialog message
					alertDialogBuilder
							.setMessage(
									"This application requires internet connection..")
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											finish();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				} else {
					
					
					try {
						 
						// The same static bitmap that onCreate displays, so what gets saved is
						// what the user sees.
						Bitmap feedImage = FeedAdapter.bitmapFeed;
						Log.e("feedImage:::>><<<<", "feedImage:::>><<<<"+feedImage);
						String root = Environment.getExternalStorageDirectory().toString();
						File myDir = new File(root + "/DCIM/Obverio");
						myDir.mkdirs();
						Random generator = new Random();
						// The file name is DishImage- followed by the time and a random number from
						// 0 to 9999, so a later share does not delete an earlier file that drew the
						// same number.
						int n = 10000;
						n = generator.nextInt(n);
						String fname = "DishImage-"+ System.currentTimeMillis() +"-"+ n +".jpg";
						File file = new File (myDir, fname);
						// Gives a clean file if the generated name already exists.
						if (file.exists ()) file.delete (); 
						// The try closes the stream even when compress throws.
						try (FileOutputStream out = new FileOutputStream(file)) {
						       feedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
						       out.flush();

						} catch (Exception e) {
						       e.printStackTrace();
						}

						// Asks the media scanner to index the new file so that gallery apps and
						// other apps can find it.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile(file);
						mediaScanIntent.setData(contentUri);
						getApplicationContext().sendBroadcast(mediaScanIntent);
						String path = file.getAbsolutePath();
						imagePath = path;
						Log.e("path:::>><<<<", "path:::>><<<<"+path);
					 
					} catch (Exception e) {
						Log.e("FB_SHARE_Exception::::", "FB_SHARE_Exception::::"+e.toString());
					}
					
					
					
					// The image is saved before the shares start, so the Twitter task and the
					// Instagram intent read the fresh imagePath; Facebook uploads the bitmap
					// itself and does not need the file.
					if (facebook) {
						POST_FB();
					}
					if (twitter)
						new PostTwittTask().execute();
					// The Instagram branch does not finish the activity, because Instagram opens
					// on top; the return to ActivityFeed happens later in onStart through
					// goneToInsta. Without Instagram, the handler goes straight to ActivityFeed.
					if (instagram) {
						 
						try { 
							Intent shareIntent = new Intent(
										Intent.ACTION_SEND);
							shareIntent.setType("image/*");

							// Share the saved image file with Instagram
							shareIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.parse("file://"
												+ imagePath));
							// Limits the send intent to the Instagram app; if it is not installed,
							// startActivity throws, the catch logs it, and goneToInsta stays
							// false.
							shareIntent.setPackage("com.instagram.android");
							startActivity(shareIntent);
							goneToInsta = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Intent intent = new Intent(ActivityShareFeed.this,
								ActivityFeed.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.trans_right_in,
								R.anim.trans_right_out);
						
					}
				}

			}
		});

		layoutImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});

		// Get Screen Size
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Makes the image square at the full screen width, for example 1080 by 1080 pixels on a
		// screen 1080 pixels wide.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				metrics.widthPixels, metrics.widthPixels); // Height & Width.
		imgFeed.setLayoutParams(params);

		// Show the bitmap kept in FeedAdapter's static field
		imgFeed.setImageBitmap(FeedAdapter.bitmapFeed);
		etExp.setText(FeedAdapter.feedDescription);

		/*
		 * Toggle whether the logged in user has selected twitter for sharing
		 */
		imgTwitterShare.setOnClickListener(new View.OnClickListener() {
			 
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (!cd.isConnectingToInternet()) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ActivityShareFeed.this);
					alertDialogBuilder.setTitle("Connection Problem");

					// set dialog message
					alertDialogBuilder
							.setMessage(
									"This application requires internet connection..")
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											finish();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				} else {
					Log.e("twitter_is::::", "twitter_is::::"+twitter);
					// If twitter is off, it is turned on at once when a stored token exists;
					// otherwise authorize() starts the login and the flag is left as it is. If
					// twitter is on, it is turned off and the icon is reset.
					if (!twitter) {
						Log.e("twitter_is_false::::", "twitter_is_false::::");
						mTwitter = new TwitterApp(ActivityShareFeed.this,
								Constants.TWITTER_CONSUMER_KEY,
								Constants.TWITTER_CONSUMER_SECRET, "fromActivityShareFeed");
						mTwitter.setListener(mTwLoginDialogListener);
						if (mTwitter.hasAccessToken() == true) {
							twitter = true;
							 
							// setBackground exists from API 16 (Jelly Bean) on; older devices use
							// setBackgroundDrawable, which is why NewApi lint is suppressed here.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								imgTwitterShare.setBackground(null);
							} else {
								imgTwitterShare.setBackgroundDrawable(null);
							}
							imgTwitterShare
									.setBackgroundResource(R.drawable.twtrclicked1);

						} else {
							mTwitter.authorize();
							Log.e("mTwitter.authorize()::::", "mTwitter.authorize()::::");
						}
					} else if (twitter) {
						Log.e("twitter_is_true::::", "twitter_is_true::::");
						twitter = false;
						 
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							imgTwitterShare.setBackground(null);
						} else {
							imgTwitterShare.setBackgroundDrawable(null);
						}
						imgTwitterShare
								.setBackgroundResource(R.drawable.twitter1);
					}
				}
			}

		});

		imgFbShare.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				if (!cd.isConnectingToInternet()) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ActivityShareFeed.this);
					alertDialogBuilder.setTitle("Connection Problem");

					// set dialog message
					alertDialogBuilder
							.setMessage(
									"This application requires internet connection..")
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											finish();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				} else {
					facebookCheck();

				}
			}
		});

	}

	/**
	 * Toggles Facebook sharing: when it is off, opens a new publish session, and the callback
	 * turns the flag on and swaps the icon once the user's profile arrives; when it is on, turns
	 * it off and restores the icon. Both branches of the session test build the same open request,
	 * so the flag is set only asynchronously after login, never during this call.
	 */
	@SuppressLint("NewApi")
	private void facebookCheck() {
		if (!facebook) {

			if (session != null && session.getState() != SessionState.CLOSED
					&& session.getState() != SessionState.OPENING) {
				session = new Session(ActivityShareFeed.this);
				Session.setActiveSession(session);
				Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
				Session.OpenRequest openRequest = new Session.OpenRequest(
						ActivityShareFeed.this);
				List<String> ALL_PERMISSIONS = Arrays.asList("read_friendlists",
						"publish_stream", "publish_actions", "offline_access",
						"email", "read_stream", "user_location");
				openRequest.setPermissions(ALL_PERMISSIONS);
				// Request code 100 comes back through onActivityResult, which hands the result to
				// the active session set just above.
				openRequest.setRequestCode(100);

				try {
					// A Facebook app installed as a system package leads to SUPPRESS_SSO, a login
					// without the app; otherwise SSO through the app is tried with a fallback. If
					// the package is missing, the exception is caught and the request keeps its
					// default login behaviour.
					if (isSystemPackage(getPackageManager().getPackageInfo(
							"com.facebook.katana", 0))) {
						openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					} else {
						openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
					}
				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();
				}
				openRequest.setCallback(new Session.StatusCallback() {

					@Override
					public void call(final Session session,
							SessionState state, Exception exception) {

						if (session.isOpened()) {
							fbaccesstoken = session.getAccessToken();
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {

										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											
											try {
												mail = user.asMap().get("email")
														+ "";
												if (mail == null
														|| mail.equalsIgnoreCase("null"))
													mail = user.getUsername()
															+ "@facebook.com";

											} catch (Exception e) {
												mail = "";
											}
											
											
											if (user != null) {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
													imgFbShare.setBackground(null);
												} else {
													imgFbShare
															.setBackgroundDrawable(null);
												}
												imgFbShare
														.setBackgroundResource(R.drawable.fbclicked1);
												facebook = true;
												fbid = user.getId();

												URL image_path = null;
												try {
													image_path = new URL(
															"https://graph.facebook.com/"
																	+ fbid
																	+ "/picture?type=large");
													Log.e("image_path", "="+image_path);
												} catch (MalformedURLException e) {
													e.printStackTrace();
												}
												// Joins the names with "&&", for example "Ann" and
												// "Lee" become "Ann&&Lee".
												firstAndLastName = user.getFirstName()
														+ "&&"
														+ user.getLastName();
												username = user.getName();
												// Fetches the friend list asynchronously; the
												// callback ignores the response.
												new Request(
														Session.getActiveSession(),
														"/me/friends",
														null,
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
				session.openForPublish(openRequest);

			} else {
				session = new Session(ActivityShareFeed.this);
				Session.setActiveSession(session);
				Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
				Session.OpenRequest openRequest = new Session.OpenRequest(
						ActivityShareFeed.this);
				List<String> ALL_PERMISSIONS = Arrays.asList("read_friendlists",
						"publish_stream", "publish_actions", "offline_access",
						"email", "read_stream", "user_location");
				openRequest.setPermissions(ALL_PERMISSIONS);
				openRequest.setRequestCode(100);

				try {
					if (isSystemPackage(getPackageManager().getPackageInfo(
							"com.facebook.katana", 0))) {
						openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					} else {
						openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
					}
				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();
				}
				openRequest.setCallback(new Session.StatusCallback() {

					@Override
					public void call(final Session session,
							SessionState state, Exception exception) {

						if (session.isOpened()) {
							fbaccesstoken = session.getAccessToken();
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {

										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											try {
												mail = user.asMap().get("email")
														+ "";
												if (mail == null
														|| mail.equalsIgnoreCase("null"))
													mail = user.getUsername()
															+ "@facebook.com";

											} catch (Exception e) {
												mail = "";
											}
											if (user != null) {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
													imgFbShare.setBackground(null);
												} else {
													imgFbShare
															.setBackgroundDrawable(null);
												}
												imgFbShare
														.setBackgroundResource(R.drawable.fbclicked1);
												facebook = true;
												fbid = user.getId();

												URL image_path = null;
												try {
													image_path = new URL(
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
												new Request(
														Session.getActiveSession(),
														"/me/friends",
														null,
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
				session.openForPublish(openRequest);

			}
		} else {
			if (facebook) {
				facebook = false;
				 
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					imgFbShare.setBackground(null);
				} else {
					imgFbShare.setBackgroundDrawable(null);
				}
				imgFbShare.setBackgroundResource(R.drawable.facebookicn1);
			}
		}
	}

	/**
	 * Tests the FLAG_SYSTEM bit in the package's application flags, which is set for apps in the
	 * system image rather than installed by the user.
	 */
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
				: false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every result to the active Facebook session so that it can complete a login
		// started with openForPublish; this expects an active session to have been set, as
		// facebookCheck does.
		Session.getActiveSession().onActivityResult(ActivityShareFeed.this,
				requestCode, resultCode, data);

	}

	protected Session session;

	@Override
	protected void onStart() {
		// This runs before super.onStart and sends the user on to the feed when they return from
		// the Instagram share.
		if (goneToInsta) {
			Intent intent = new Intent(ActivityShareFeed.this,
					ActivityFeed.class);
			startActivity(intent);
			finish();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	Session.StatusCallback scb;

	/**
	 * Uploads the feed bitmap to the user's photos with an asynchronous Graph request; the
	 * callback ignores the response.
	 */
	private void POST_FB() {

		Log.e("post fb", "post fb");
		session = Session.getActiveSession();
		// With no active session, it builds one from the token saved at login, unless that token
		// is null or "none".
		if (session == null) {
			session = new Session(ActivityShareFeed.this);
			String at = fbaccesstoken;
			if (at != null && !at.equalsIgnoreCase("none")) {
				AccessToken accessToken = AccessToken
						.createFromExistingAccessToken(at, null, null, null,
								null);
				session.open(accessToken, scb);
				Session.setActiveSession(session);

			}

		}

		Bundle parameters = new Bundle();
		// The message is added only when the caption is not empty, so an empty box uploads the
		// photo with no text.
		if (!etExp.getText().toString().equals("")) {

			parameters.putString("message", etExp.getText().toString());
		}
		
		 
		// The bitmap itself is sent as the "source" parameter rather than the saved file.
		parameters.putParcelable("source", FeedAdapter.bitmapFeed);

		Request request = new Request(session, "me/photos", parameters,
				HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {

					}
				});
		request.executeAsync();
	}
	
	
	/**
	 * Looks up the file path of a content URI from the DATA column of the first row of the query.
	 * It expects the query to return a cursor with at least one row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
	    cursor.moveToFirst();
	    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	    return cursor.getString(idx);
	}

	@Override
	public void onBackPressed() {
		// Calls finish and the slide transition before super, so that the right-in and right-out
		// animation is used when the activity closes.
		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		super.onBackPressed();
	}
	public String res = "";
	 
	/**
	 * Posts the caption text and the saved image file as a single tweet through mTwitter off the
	 * main thread. It returns "success", or a failure message if any exception is thrown,
	 * including when imagePath does not name a file.
	 */
	class PostTwittTask extends AsyncTask<String, Void, String> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(
                String... args) {
            try {
            	 
            	StatusUpdate status = new StatusUpdate(etExp.getText().toString()); 
            	
            	File file = new File(imagePath);
            	status.setMedia(file);

                // mTwitter is assigned only in the Twitter button handler, which must therefore
                // have run before this task starts; in this class that holds, because twitter
                // turns true only there.
                mTwitter.updateStatus(status);

                return "success";

            }catch (Exception e ){
                e.printStackTrace();
                return "Posting Failed!!!";
            }

        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
        }

    }

	/**
	 * Receives the outcome of mTwitter.authorize(): success does nothing here, so the user must
	 * tap the Twitter button again to turn sharing on; an error clears the saved access token.
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {

		}

		@Override
		public void onError(String value) {
			mTwitter.resetAccessToken();
		}
	};

	private TwitterApp mTwitter;

}
