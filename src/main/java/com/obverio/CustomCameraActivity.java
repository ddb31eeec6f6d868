/*
 * Runs a full-screen photo screen: a pager of six overlay fragments sits over the live camera
 * preview that CameraUtils manages, and a strip below it is sized from the screen's pixel
 * dimensions. A photo comes either from the shutter button through CameraUtils or from the system
 * picker; a picked image is copied into a temp file, cropped square by CropImage, and decoded into
 * the static bmpCapture before PicturePagerActivity opens. onResume rebuilds the pager and sizes
 * the preview through getScreenDimensions and calculateLayoutParams, and onPause releases the
 * camera, so the two must stay paired. Many static fields (page index, picture source, dish name,
 * indicator dots) carry state to other screens, and both exit paths clear them along with the
 * "Feeds" preferences. Two background tasks fetch city suggestions from a places autocomplete
 * service and post a location update to the app server.
 */
package com.obverio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnevan.CameraFragSkin1;
import com.zalnevan.CameraFragSkin2;
import com.zalnevan.CameraFragSkin3;
import com.zalnevan.CameraFragSkin4;
import com.zalnevan.CameraFragSkin5;
import com.zalnevan.CameraFragWithoutSkin;
import com.obverio.adapters.PagerAdapter;
import com.obverio.utils.CameraUtils;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.ScreenDimensions;
import com.obverio.utils.SessionManager;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity because the skin pager is fed from getSupportFragmentManager.
 */
public class CustomCameraActivity extends FragmentActivity {

	private CameraUtils mCamUtils = null;
	private Button capturePic = null;
	private PagerAdapter mPagerAdapter;
	/**
	 * Static so the cropped bitmap outlives this activity; it is set just before
	 * PicturePagerActivity starts.
	 */
	public static Bitmap bmpCapture;
	public static RelativeLayout linear;
	/**
	 * Set to this activity in onCreate, so other classes can reach the running instance.
	 */
	public static Activity fa;
	private ViewPager pager;
	private ImageView imgBack;
	private ImageView imgLocation;
	private static String LOGTAG = "CameraActivity";
	RelativeLayout.LayoutParams fullScreenParams;
	/**
	 * Read once in onCreate and reused by onResume when sizing the preview.
	 */
	public static int mOrientation;
	private RelativeLayout cameraLayout = null;
	ImageView gallery;
	/**
	 * The request codes tell results apart in onActivityResult: 1 for a gallery pick, 2 for a
	 * native capture and 3 for a crop.
	 */
	final int REQUEST_CODE_GALLERY = 1;

	final int REQUEST_CODE_CROP_IMAGE = 3;

	// this is our specific request code for capturing image from native
	// capture app
	final int REQUEST_CODE_TAKE_PICTURE = 2;

	// file name of the temporary image used for cropping
	final String TEMP_PHOTO_FILE_NAME = "/temp_photo.jpg";

	/**
	 * Scratch file chosen in onCreate; a gallery pick is copied here and its path is handed to the
	 * cropper.
	 */
	File mFileTemp;
	private RelativeLayout rLayoutTop;
	private RelativeLayout rLayoutBackBtn;
	private RelativeLayout parentView;
	/**
	 * Public and static, so code outside this activity can reach the flash button.
	 */
	public static Button cameraFlash = null;
	long idle_min = 2000;

	/**
	 * Replaced in FetchLocations.onPreExecute and filled in its background step, then copied for
	 * the dropdown adapter.
	 */
	public static ArrayList<String> predictionsArr;
	private Handler h = new Handler();

	private ArrayList<String> shownPredictions;
	private ProgressBar pLocBar;

	private AutoCompleteTextView edUserLocation;
	private Runnable input_finish_checker;
	private String flashType = "auto";
	private Dialog locDialog;
	private String getUserCityName = "";
	private String getUserLocType = "";

	private String response = "";
	private String getUserLoc = "";
	private SharedPreferences sharedPreferences;
	/**
	 * Preview size in pixels, written by calculateLayoutParams and turned into fullScreenParams.
	 */
	int fullWidth = 0, fullHeight = 0;
	/**
	 * Index of the selected skin page, set by onPageSelected, copied to galleryPageValue before a
	 * gallery pick and reset to 0 on create and on both exit paths.
	 */
	public static int pageValue = 0;
	/**
	 * Source of the current picture, "camera" or "gallery", set just before the shutter or the
	 * picker is used.
	 */
	public static String picType = "";
	/**
	 * Dish text from the first skin, captured when the gallery opens so it survives the trip
	 * through picker and cropper.
	 */
	public static String getDishName = "";
	public static int galleryPageValue  =0;
	public static int actionHeight=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView; requesting it afterwards
		// makes the framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.layout_custom_camera);

		// Mode 0 is MODE_PRIVATE; this file is cleared on both exit paths.
		sharedPreferences = getSharedPreferences("Feeds", 0);
		sessionManager = new SessionManager(this);

		fa = this;

		try {
			// Resetting the shared page index makes initialisePaging in onResume open on the first
			// skin; any failure is only logged.
			PicturePagerActivity.viewPagerValue = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		pageValue = 0;

		linear = (RelativeLayout) findViewById(R.id.linear);
		rLayoutTop = (RelativeLayout) findViewById(R.id.rLayoutTop);
		
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgLocation = (ImageView) findViewById(R.id.imgLocation);
		
		// Height of the strip below a square preview. On a 1080x1920 portrait screen with a 144 px
		// top bar this is 1920 - 1080 - 144 - 25 = 671. The top bar is not laid out yet, so its
		// height is read from its layout params rather than getHeight(), which is 0 until then.
		final int imageContainerHeight = screenHeight - screenWidth - rLayoutTop.getLayoutParams().height-25;
		// The strip's layout params get the computed height and are reapplied below with
		// setLayoutParams.
		RelativeLayout.LayoutParams Lp = (RelativeLayout.LayoutParams) linear.getLayoutParams();
		Lp.height = imageContainerHeight;
		// With the numbers above: 1920 - 671 - 144 = 1105.
		int cameraHeight = screenHeight - imageContainerHeight - rLayoutTop.getLayoutParams().height;
		Log.e("cameraHeight:::", "cameraHeight:::" + cameraHeight);
		Log.e("screenWidth::", "screenWidth::" + screenWidth);
		linear.setLayoutParams(Lp);
		Log.e("Image height 1", "" + Lp.height);

		String state = Environment.getExternalStorageState();
		// The temp image goes to external storage when it is mounted, otherwise to the app's
		// private files directory.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);

		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

		}

		try {
			// Restores the first skin's dish and location text from its static values; any
			// exception from this restore is swallowed so onCreate keeps going.
			CameraFragSkin1.txtDishName.setText(CameraFragSkin1.dishVal);
			CameraFragSkin1.txtLocationName.setText(CameraFragSkin1.locVal);
		} catch (Exception e) {
		}

		rLayoutBackBtn = (RelativeLayout) findViewById(R.id.rLayoutBackBtn);
		// Same reset as onBackPressed: clears saved preferences, page indexes and every skin's
		// dish, location and search text, then finishes with a right-slide transition.
		rLayoutBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				sharedPreferences.edit().clear().commit();

				pageValue = 0;
				ActivityFeedSkinPager.pageVal = 0;
				ActivityFeedSkinPager.viewPagerValue = 0;
				getDishName = "";
				CameraFragSkin1.locVal = "";
				CameraFragSkin1.dishVal = "";

				CameraFragSkin2.locVal = "";
				CameraFragSkin2.dishVal = "";

				CameraFragSkin3.locVal = "";
				CameraFragSkin3.dishVal = "";

				CameraFragSkin4.locVal = "";
				CameraFragSkin4.dishVal = "";

				CameraFragSkin5.locVal = "";
				CameraFragSkin5.dishVal = "";
				
				
				CameraFragSkin1.searchDishName="";
				CameraFragSkin2.searchDishName="";
				CameraFragSkin3.searchDishName="";
				CameraFragSkin4.searchDishName="";
				CameraFragSkin5.searchDishName="";
				finish();
				// The transition override has to come right after finish() to replace the default
				// exit animation.
				overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);

			}
		});
		gallery = (ImageView) findViewById(R.id.gallery);
		// Dish name and page index are stored before the picker opens, because this activity can
		// be paused or recreated while the picker is in front.
		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDishName = CameraFragSkin1.txtDishName.getText().toString();
				galleryPageValue = pageValue;
				picType = "gallery";
				openGallery();
			}
		});

		capturePic = (Button) findViewById(R.id.camera);
		cameraFlash = (Button) findViewById(R.id.btnCameraFlash);

		// Flash toggling is left to CameraUtils; this activity keeps no flash state of its own.
		cameraFlash.setOnClickListener(OnFlashClick);
		
		capturePic.setVisibility(View.VISIBLE);
		capturePic.setOnClickListener(OnCapture);

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		img6 = (ImageView) findViewById(R.id.img6);

		mOrientation = getResources().getConfiguration().orientation;

		// 16:9 is a first guess used before the camera is known; onResume repeats the sizing with
		// the camera's highest supported ratio.
		ScreenDimensions fullscreen = this.getScreenDimensions(mOrientation,
				16.0 / 9.0);
		this.calculateLayoutParams(fullscreen);

		cameraLayout = (RelativeLayout) findViewById(R.id.full_camera_content);
		cameraLayout.setVisibility(View.VISIBLE);
		// CameraUtils gets the callbacks below and the container it draws the preview into.
		mCamUtils = new CameraUtils(getApplicationContext(), onImageClick,
				cameraLayout, this);
		parentView = (RelativeLayout) findViewById(R.id.picture_content_parent_view_host);
		// Lets CameraUtils decide whether the front/back flip control is shown.
		mCamUtils.handleFlipVisibility();
	}

	private View.OnClickListener OnCapture = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			picType = "camera";
			// Sets picType before the shutter fires so later screens can tell the source; the
			// saved file comes back through onImageClick.imageClicked.
			mCamUtils.clickPicture();
		}
	};
	private View.OnClickListener OnFlashClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			mCamUtils.toggleFlashSettings();
		}
	};

	/**
	 * Only imageClicked acts: it asks the media scanner to index the saved photo so gallery apps
	 * can list it. The other callbacks do nothing.
	 */
	private CameraUtils.ImageClicked onImageClick = new CameraUtils.ImageClicked() {

		@Override
		public void flashSet(String flashMode) {

		}

		@Override
		public void imageClicked(File photo) {

			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { photo.getPath() }, null, null);

		}

		@Override
		public void hideFlipButton() {

		}

		@Override
		public void enableFlashButton(boolean flag) {

		}

		@Override
		public void CameraUnAvailable() {

		}
	};

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	private void startCropImage() {
		// The cropper reads and overwrites the file at mFileTemp's path; aspectX and aspectY of 2
		// and 2 fix a square crop, and scale lets it resize the result.
		Intent intent = new Intent(this, CropImage.class);
		mFileTemp.getPath();
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled pick or crop leaves the screen as it
		// was, and super is not called in that case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				// The picked content is copied into mFileTemp because the cropper works on a
				// file path, not a content Uri. Both streams are closed before the crop starts,
				// and by the try when the copy fails.
				try (InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(
							mFileTemp)) {
					// The copy has to finish before startCropImage, because the cropper opens
					// mFileTemp by path.
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				// No copy is needed here; the crop works on whatever is already in mFileTemp.
				startCropImage();
				break;
			case REQUEST_CODE_CROP_IMAGE:
				// The cropper returns the output path in its "image-path" extra; the decoded
				// bitmap is published through the static bmpCapture before the next screen opens.
				String path = data.getStringExtra("image-path");
				bmpCapture = BitmapFactory.decodeFile(path);
				Intent intent = new Intent(this,
						PicturePagerActivity.class);

				startActivity(intent);
				this.overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);

				// Blanks the saved dish and location names after a completed crop; each edit is
				// committed at once.
				getSharedPreferences("Feeds", 0).edit()
						.putString("dishName", "").commit();
				getSharedPreferences("Feeds", 0).edit()
						.putString("locationName", "").commit();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume:::", "onResume:::" + PicturePagerActivity.pageVal);

		// Order matters: the pager is rebuilt, the camera is reset, its highest aspect ratio is
		// read, the preview size is derived from it and applied, and only then are flash mode and
		// display rotation set on the camera.
		initialisePaging();
		// We will recalculate the layout params based on the screen
		mCamUtils.resetCamera();
		double ar = mCamUtils.getHighestAspectRatio();
		ScreenDimensions screen = this.getScreenDimensions(mOrientation, ar);
		this.calculateLayoutParams(screen);
		mCamUtils.setPreviewLayoutParams(fullScreenParams);
		mCamUtils.setFlashParams(mCamUtils.getFlashMode());
		mCamUtils.setCameraDisplayOrientation(this);

	}

	/**
	 * Fits the preview inside the 16:9 frame. Example: portrait 1080x1920 with a camera ratio of
	 * 4:3 gives a full size of about 1440x1920; since 4:3 is below 16:9, the width becomes 1080,
	 * the height about 4/3 × 1080 = 1440, and the top margin about 1920 − 1440 = 480.
	 */
	private void calculateLayoutParams(ScreenDimensions screen) {

		this.fullHeight = screen.getDisplayHeight();
		this.fullWidth = screen.getDisplayWidth();

		int left_margins = 0;
		int top_margins = 0;

		// A preview narrower than 16:9 is shrunk to fit the 16:9 area
		// and offset by margins
		ScreenDimensions max_16by9 = this.getScreenDimensions(
				screen.orientation, (16.0 / 9.0));

		double full_ar = screen.aspectratio;
		double ar_16by9 = max_16by9.aspectratio;
		if (full_ar < ar_16by9) {

			if (Configuration.ORIENTATION_LANDSCAPE == screen.orientation) {
				this.fullHeight = max_16by9.getDisplayHeight();
				this.fullWidth = (int) (full_ar * this.fullHeight);

				// In landscape the unused width becomes a left margin; in portrait the unused
				// height becomes a top margin below.
				left_margins = max_16by9.getDisplayWidth() - this.fullWidth;
			} else if (Configuration.ORIENTATION_PORTRAIT == screen.orientation) {
				this.fullWidth = max_16by9.getDisplayWidth();
				this.fullHeight = (int) (full_ar * this.fullWidth);

				top_margins = max_16by9.getDisplayHeight() - this.fullHeight;
			}
		}

		fullScreenParams = new RelativeLayout.LayoutParams(this.fullWidth,
				this.fullHeight);
		// The params are centred in the parent, and the margin shifts the preview inside that
		// space.
		fullScreenParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		fullScreenParams.setMargins(left_margins, top_margins, 0, 0);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the camera while the activity is hidden; onResume resets it before use.
		mCamUtils.releaseCamera();
	}

	@SuppressLint("NewApi")
	protected ScreenDimensions getScreenDimensions(int orientation, double ar) {

		ScreenDimensions screen = null;
		Display display = this.getWindowManager().getDefaultDisplay();

		if (null != display) {
			screen = new ScreenDimensions();
			Point size = new Point();
			display.getSize(size);
			int mdisplayWidth = size.x;
			int mdisplayHeight = size.y;
			int mSurfaceHeight;
			int mSurfaceWidth;

			if (Configuration.ORIENTATION_LANDSCAPE == orientation) {

				if (mdisplayWidth < mdisplayHeight) {
					int temp = mdisplayHeight;
					mdisplayHeight = mdisplayWidth;
					mdisplayWidth = temp;
				}

				double screen_ar = (double) mdisplayWidth
						/ (double) mdisplayHeight;
				// A ratio no wider than the screen keeps the full width and lets the height grow
				// past the display.
				if (ar <= screen_ar) {
					mSurfaceWidth = mdisplayWidth;
					mSurfaceHeight = (int) (mSurfaceWidth / ar);
				} else {
					mSurfaceHeight = mdisplayHeight;
					mSurfaceWidth = (int) (mSurfaceHeight * ar);
				}
				screen.setDisplayHeight(mSurfaceHeight);
				screen.setDisplayWidth(mSurfaceWidth);
				screen.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
			} else {

				if (mdisplayWidth > mdisplayHeight) {
					int temp = mdisplayHeight;
					mdisplayHeight = mdisplayWidth;
					mdisplayWidth = temp;
				}

				double screen_ar = (double) mdisplayHeight
						/ (double) mdisplayWidth;
				// In portrait the ratio is height over width, so a taller ratio keeps the full
				// width.
				if (ar >= screen_ar) {
					mSurfaceWidth = mdisplayWidth;
					mSurfaceHeight = (int) (mSurfaceWidth * ar);
				} else {
					mSurfaceHeight = mdisplayHeight;
					mSurfaceWidth = (int) (mSurfaceHeight / ar);
				}
				screen.setDisplayHeight(mSurfaceHeight);
				screen.setDisplayWidth(mSurfaceWidth);
				screen.setOrientation(Configuration.ORIENTATION_PORTRAIT);
			}
		}

		// The requested ratio is stored, not the screen's, since calculateLayoutParams compares it
		// with 16:9.
		screen.aspectratio = ar;

		Log.i(LOGTAG, "screen aspect ratio h = " + screen.getDisplayHeight());
		Log.i(LOGTAG, "screen aspect ratio w = " + screen.getDisplayWidth());

		return screen;
	}

	@SuppressLint("NewApi")
	private void initialisePaging() {

		List<Fragment> fragments = new Vector<Fragment>();

		fragments.add(Fragment.instantiate(this,
				CameraFragSkin1.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CameraFragSkin2.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CameraFragSkin3.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CameraFragSkin4.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CameraFragSkin5.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CameraFragWithoutSkin.class.getName()));
		this.mPagerAdapter = new com.obverio.adapters.PagerAdapter(super
				.getSupportFragmentManager(), fragments);

		mPagerAdapter.notifyDataSetChanged();
		pager = (ViewPager) super.findViewById(R.id.pager2_aboutUS);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int y = size.y;

		ViewTreeObserver viewTreeObserver = pager.getViewTreeObserver();
		// The listener runs after layout and sets the pager to a width-by-width square plus 25 px,
		// matching the 25 px in onCreate's strip height.
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				relativeParams.width = width ;
				relativeParams.height = width + 25;
				
				pager.setLayoutParams(relativeParams);

				// Removing the listener after its first call stops the new layout params from
				// setting it off again on every later layout pass.
				pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			}
		});

		pager.setAdapter(mPagerAdapter);
		try {

			// Values 0 to 5 select the matching page; any other value leaves the adapter's default
			// page.
			if (PicturePagerActivity.viewPagerValue == 0) {

				pager.setCurrentItem(0);
			} else if (PicturePagerActivity.viewPagerValue == 1) {
				pager.setCurrentItem(1);
			} else if (PicturePagerActivity.viewPagerValue == 2) {
				pager.setCurrentItem(2);
			} else if (PicturePagerActivity.viewPagerValue == 3) {
				pager.setCurrentItem(3);
			} else if (PicturePagerActivity.viewPagerValue == 4) {
				pager.setCurrentItem(4);
			} else if (PicturePagerActivity.viewPagerValue == 5) {
				pager.setCurrentItem(5);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// Only a settled selection updates pageValue, which the gallery button copies.
				pageValue = arg0;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				// arg0 is the page at the left edge during a scroll, so the coloured dot follows
				// the swipe before selection settles.
				if (arg0 == 0) {
					img1.setBackgroundResource(R.drawable.colordot);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);

					img6.setBackgroundResource(R.drawable.crclwhite);
				} else if (arg0 == 1) {
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.colordot);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);
					img6.setBackgroundResource(R.drawable.crclwhite);
				} else if (arg0 == 2) {
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.colordot);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);
					img6.setBackgroundResource(R.drawable.crclwhite);
				} else if (arg0 == 3) {
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.colordot);
					img5.setBackgroundResource(R.drawable.crclwhite);
					img6.setBackgroundResource(R.drawable.crclwhite);
				} else if (arg0 == 4) {
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.colordot);
					img6.setBackgroundResource(R.drawable.crclwhite);
				} else if (arg0 == 5) {
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);
					img6.setBackgroundResource(R.drawable.colordot);
				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}
	/**
	 * Created in onCreate; UpdateLocation reads the access token from it.
	 */
	private SessionManager sessionManager;

	/**
	 * Static page indicator dots, one per pager page, in the same order as the fragments.
	 */
	static ImageView img1;
	static ImageView img2;
	static ImageView img3;
	static ImageView img4;
	static ImageView img5;
	static ImageView img6;

	/**
	 * Copies in 1 KB chunks until read returns −1; it flushes and closes nothing, so the caller
	 * owns both streams.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	public void onBackPressed() {
		// Resets the same static state as the back button before the default back handling
		// finishes the activity.
		sharedPreferences.edit().clear().commit();


		pageValue = 0;
		ActivityFeedSkinPager.pageVal = 0;
		ActivityFeedSkinPager.viewPagerValue = 0;
		getDishName = "";
		CameraFragSkin1.locVal = "";
		CameraFragSkin1.dishVal = "";

		CameraFragSkin2.locVal = "";
		CameraFragSkin2.dishVal = "";

		CameraFragSkin3.locVal = "";
		CameraFragSkin3.dishVal = "";

		CameraFragSkin4.locVal = "";
		CameraFragSkin4.dishVal = "";

		CameraFragSkin5.locVal = "";
		CameraFragSkin5.dishVal = "";
		
		
		CameraFragSkin1.searchDishName="";
		CameraFragSkin2.searchDishName="";
		CameraFragSkin3.searchDishName="";
		CameraFragSkin4.searchDishName="";
		CameraFragSkin5.searchDishName="";

		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Fetches city suggestions for getUserLocType and shows them in edUserLocation's dropdown;
	 * doInBackground returns null, so the result argument is not used.
	 */
	class FetchLocations extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			predictionsArr = new ArrayList<String>();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String myUrl = Global.PLACES_URL + "autocomplete/json?&input="
					+ getUserLocType
					+ "&types=(cities)&key=YOUR_PLACES_API_KEY";
			// Only spaces are replaced with %20; the rest of the query text is left as typed.
			myUrl = myUrl.replace(" ", "%20");
			HttpPost httppost = new HttpPost(myUrl);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				response = httpclient.execute(httppost, responseHandler);
				JSONObject json = new JSONObject(response);

				String locStatus = json.getString("status");

				// Descriptions are added only when the service reports "OK"; any other status
				// leaves the list empty, and on a network or JSON error the list keeps whatever
				// was added before the failure.
				if (locStatus.equalsIgnoreCase("OK")) {
					JSONArray predictionArray = json.getJSONArray("predictions");
					for (int i = 0; i < predictionArray.length(); i++) {
						JSONObject obj = predictionArray.getJSONObject(i);
						String locDescription = obj.getString("description");
						predictionsArr.add(locDescription);

					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pLocBar.setVisibility(View.GONE);

			// The adapter gets its own copy, so a later fetch that replaces predictionsArr does
			// not change the list already on screen.
			shownPredictions = new ArrayList<String>(predictionsArr);

			edUserLocation.setAdapter(new ArrayAdapter<String>(
					CustomCameraActivity.this,
					android.R.layout.simple_dropdown_item_1line, shownPredictions));
			// The keyboard and dropdown are shown only when already_queried is set and the
			// activity is not finishing; the flag is cleared after each run either way.
			if (already_queried && !isFinishing()) {
				try {
					InputMethodManager inputManager = (InputMethodManager) CustomCameraActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager
							.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
				} catch (Exception e) {
					Log.e("e.toString():::", "e.toString():::" + e.toString());
				}

				edUserLocation.showDropDown();

			}
			already_queried = false;

		}
	}

	long last_text_edit = 0;
	/**
	 * Read and cleared in FetchLocations.onPostExecute.
	 */
	boolean already_queried = false;

	private String getUserLat = "";
	private String getUserLong = "";
	private String updatedUserLocation = "";
	private String updateLocResponse = "";

	/**
	 * Posts the access token, latitude, longitude and location text to the server's locationupdate
	 * endpoint through JSONParser; the reply is only kept in updateLocResponse and logged, and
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
			paramsReg
					.add(new BasicNameValuePair("location_text", updatedUserLocation));

			// The request runs on the task's background thread; the UI thread is not touched from
			// here.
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
