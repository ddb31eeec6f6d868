/*
 * Full-screen step that lets the user choose one of five skins shown over a captured dish photo,
 * then saves the chosen composed view as a JPEG. onCreate copies the restaurant and dish names
 * from ActivityFeedPost into static fields and sizes the bottom bar. initialisePaging then builds
 * the pager and opens it on the page given by PicturePagerActivity.viewPagerValue. Scrolling moves
 * the dot indicators and getFragId. Done captures that skin fragment's layoutImg and writes it
 * under DCIM/Obverio. It puts the path and bitmaps in static fields, which outlive this activity,
 * and finishes the camera, post and pager screens.
 */
package com.obverio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnevan.PagerFragSkin1;
import com.zalnevan.PagerFragSkin2;
import com.zalnevan.PagerFragSkin3;
import com.zalnevan.PagerFragSkin4;
import com.zalnevan.PagerFragSkin5;
import com.obverio.adapters.PagerAdapter1;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class ActivityFeedSkinPager extends FragmentActivity implements
		View.OnClickListener {
	private PagerAdapter1 mPagerAdapter1;
	private ImageView img1, img2, img3, img4, img5;
	private ViewPager pager;
	/**
	 * Start page copied from PicturePagerActivity.viewPagerValue. Only values 0 to 4 move the
	 * pager; anything else leaves it on its default page 0.
	 */
	public static int pageVal = 0;
	/**
	 * Last page reported by onPageSelected. Because it is static, it keeps that value after this
	 * activity finishes.
	 */
	public static int viewPagerValue = 0;
	/**
	 * Absolute path of the saved JPEG. Each capture resets it to empty, then sets it from the file
	 * object after the write attempt, whether or not the write succeeded.
	 */
	public static String realPath = "";
	private int angle;
	/**
	 * The captured view image, kept in memory alongside the file written to disk.
	 */
	public static Bitmap screenShotBitmap = null;
	private Button btnDone;
	private RelativeLayout rLayoutTop;
	/**
	 * Index 0 to 4 of the skin that onClick captures. onPageScrolled keeps it in step with the
	 * highlighted dot.
	 */
	private int getFragId = 0;
	private int value;
	private RelativeLayout layoutDone;
	/**
	 * Static reference to the running instance, set in onCreate so other classes can reach this
	 * activity.
	 */
	public static Activity skinPagerActivity;

	public static String newRealPath = "";
	public static String newRestName = "";
	public static String newRestLat = "";
	public static String newRestLong = "";
	public static String newDishName = "";
	public static String getFeedReview = "";
	public static String fromFeed = "";
	/**
	 * Decoded back from the saved file, so it holds the JPEG-compressed image rather than the raw
	 * drawing.
	 */
	public static Bitmap bitmap;
	public static float newFeedRating;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_picture_pager);

		skinPagerActivity = this;

		// fromFeed is set to "true" on every creation of this pager. The two names are read from
		// ActivityFeedPost's static fields.
		try {
			fromFeed = "true";
			newRestName = ActivityFeedPost.getRestName;
			newDishName = ActivityFeedPost.getDishName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		layoutDone = (RelativeLayout) findViewById(R.id.layoutDone);
		rLayoutTop = (RelativeLayout) findViewById(R.id.rLayoutTop);

		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;

		RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) layoutDone
				.getLayoutParams();
		// Sizes the bottom bar to what is left below a square preview. Example: 1920 height, 1080
		// width and a 100 px top bar give 1920 - 1080 - 100 - 25 = 715 px. The top bar is not laid
		// out yet, so its height is read from its layout params.
		int bottomBarHeight = (screenHeight - screenWidth - rLayoutTop
				.getLayoutParams().height) - 25;
		bottomBarParams.height = bottomBarHeight;
		 // The height left for the preview after both bars. With the example numbers above it is
		 // 1920 - 715 - 100 = 1105, the screen width plus 25. The value is only logged.
		 int cameraHeight = (screenHeight  - bottomBarHeight) - rLayoutTop.getLayoutParams().height;
		 
		 Log.e("cameraHeight:::", "cameraHeight:::" +cameraHeight);
		 Log.e("screenWidth::", "screenWidth::" +screenWidth);
		 
		layoutDone.setLayoutParams(bottomBarParams);

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);

		pageVal = PicturePagerActivity.viewPagerValue;

		initialisePaging();

		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);
	}

	private void initialisePaging() {
		// The five fragments are added in a fixed order, so a page index equals both the getFragId
		// value that captures it and the position of its dot among img1 to img5.
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(ActivityFeedSkinPager.this,
				PagerFragSkin1.class.getName()));
		fragments.add(Fragment.instantiate(ActivityFeedSkinPager.this,
				PagerFragSkin2.class.getName()));
		fragments.add(Fragment.instantiate(ActivityFeedSkinPager.this,
				PagerFragSkin3.class.getName()));
		fragments.add(Fragment.instantiate(ActivityFeedSkinPager.this,
				PagerFragSkin4.class.getName()));
		fragments.add(Fragment.instantiate(ActivityFeedSkinPager.this,
				PagerFragSkin5.class.getName()));

		this.mPagerAdapter1 = new PagerAdapter1(
				super.getSupportFragmentManager(), fragments, 0, 0);
		mPagerAdapter1.notifyDataSetChanged();
		this.pager = (ViewPager) super.findViewById(R.id.pager2_aboutUS);
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		ViewTreeObserver vto = pager.getViewTreeObserver();
		// The listener runs after the pager is first laid out, when sizes are known, and
		// unregisters itself so it runs only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.width = screenWidth;

				// bmpCapture is the camera screen's photo. The crop uses its width for both sides,
				// so a null bitmap, or one shorter than it is wide, lands in the catch and is only
				// logged. The cropped result is only logged either way.
				Bitmap btMap = CustomCameraActivity.bmpCapture;

				try {
					int width = btMap.getWidth();
					int height = btMap.getWidth();
					btMap = Bitmap.createBitmap(btMap, 0, 0, width, height);

					Log.e("btMap.getWidth():::",
							"btMap.getWidth():::" + btMap.getWidth());
					Log.e("btMap.getHeight():::",
							"btMap.getHeight():::" + btMap.getHeight());
				} catch (Exception e) {
					Log.e("BitMap_Exception::::",
							"BitMap_Exception::::" + e.toString());
				}

				layoutParams.width = screenWidth;
				// Makes the pager a square of screen width plus 25 px, for example 1080 x 1105.
				// This matches the 25 px taken off the bottom bar in onCreate.
				layoutParams.height = screenWidth + 25;
				pager.setLayoutParams(layoutParams);

				pager.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});

		// The adapter must be set before setCurrentItem, because the pager has no pages until
		// then.
		this.pager.setAdapter(this.mPagerAdapter1);

		if (pageVal == 0) {
			this.pager.setCurrentItem(0);
		} else if (pageVal == 1) {
			this.pager.setCurrentItem(1);
		} else if (pageVal == 2) {
			this.pager.setCurrentItem(2);
		} else if (pageVal == 3) {
			this.pager.setCurrentItem(3);
		} else if (pageVal == 4) {
			this.pager.setCurrentItem(4);
		}

		// onPageSelected fires only when the page changes after this listener is set.
		// onPageScrolled also fires during drags, where position is the page at the left edge, so
		// in mid-swipe getFragId and the dots follow that page.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				viewPagerValue = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

				// Gives the dot for position the colordot background and resets the other four to
				// crclwhite. Positions outside 0 to 4 change nothing.
				if (position == 0) {
					getFragId = position;

					img1.setBackgroundResource(R.drawable.colordot);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);
				} else if (position == 1) {
					getFragId = position;
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.colordot);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);
				} else if (position == 2) {
					getFragId = position;
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.colordot);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);
				} else if (position == 3) {
					getFragId = position;
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.colordot);
					img5.setBackgroundResource(R.drawable.crclwhite);
				} else if (position == 4) {
					getFragId = position;
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.colordot);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {

		if (v == btnDone) {

			// The five branches differ only in which fragment's layoutImg is captured. getFragId
			// follows onPageScrolled, which the pager also reports for its starting page on its
			// first layout, so Done without a scroll saves the skin the pager opened on.
			if (getFragId == 0) {

				View view = PagerFragSkin1.layoutImg;
				// Enables the drawing cache so getDrawingCache(true) returns the skin view
				// rendered as it appears on screen.
				view.setDrawingCacheEnabled(true);

				Bitmap b = Bitmap.createBitmap(view.getDrawingCache(true));

				realPath = "";

				String APP_PATH_SD_CARD = "/Obverio/";
				String APP_THUMBNAIL_PATH_SD_CARD = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ APP_PATH_SD_CARD;

				screenShotBitmap = b;

				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/DCIM/Obverio");
				// Creates DCIM/Obverio and any missing parent folders. Its result is not checked,
				// so a failure shows only as the stream exception caught below.
				myDir.mkdirs();
				Random generator = new Random();
				int n = 10000;
				// Names the file with the time and a random number from 0 to 9999, so a later
				// save does not delete an earlier image that drew the same number.
				n = generator.nextInt(n);
				String fname = "DishImage-" + System.currentTimeMillis() + "-" + n + ".jpg";
				File file = new File(myDir, fname);
				if (file.exists())
					file.delete();
				try {
					FileOutputStream out = new FileOutputStream(file);
					// Quality 100 is the highest JPEG setting. The catch only prints the trace,
					// and the steps after it still run.
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				realPath = file.getAbsolutePath();
				// Reads the JPEG back into the static bitmap. If the file was not written or
				// cannot be decoded, decodeFile returns null.
				bitmap = BitmapFactory.decodeFile(realPath);
				// Finishes the camera screen and the post screen through their static references,
				// then this pager, so the user leaves all three.
				CustomCameraActivity.fa.finish();
				ActivityFeedPost.shareFeedActivity.finish();
				finish();
			}

			// These are separate ifs, not else-if, but each tests the same getFragId, which
			// nothing in the branches changes, so at most one capture runs per tap.
			if (getFragId == 1) {

				View view = PagerFragSkin2.layoutImg;
				view.setDrawingCacheEnabled(true);

				Bitmap b = Bitmap.createBitmap(view.getDrawingCache(true));

				realPath = "";

				String APP_PATH_SD_CARD = "/Obverio/";
				String APP_THUMBNAIL_PATH_SD_CARD = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ APP_PATH_SD_CARD;

				screenShotBitmap = b;

				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/DCIM/Obverio");
				myDir.mkdirs();
				Random generator = new Random();
				int n = 10000;
				n = generator.nextInt(n);
				String fname = "DishImage-" + System.currentTimeMillis() + "-" + n + ".jpg";
				File file = new File(myDir, fname);
				if (file.exists())
					file.delete();
				try {
					FileOutputStream out = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				realPath = file.getAbsolutePath();
				bitmap = BitmapFactory.decodeFile(realPath);
				CustomCameraActivity.fa.finish();
				ActivityFeedPost.shareFeedActivity.finish();
				finish();
			}
			// Third skin: the same capture-and-save steps as above, applied to PagerFragSkin3's
			// view.
			if (getFragId == 2) {

				View view = PagerFragSkin3.layoutImg;
				view.setDrawingCacheEnabled(true);

				Bitmap b = Bitmap.createBitmap(view.getDrawingCache(true));

				realPath = "";

				String APP_PATH_SD_CARD = "/Obverio/";
				String APP_THUMBNAIL_PATH_SD_CARD = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ APP_PATH_SD_CARD;

				screenShotBitmap = b;

				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/DCIM/Obverio");
				myDir.mkdirs();
				Random generator = new Random();
				int n = 10000;
				n = generator.nextInt(n);
				String fname = "DishImage-" + System.currentTimeMillis() + "-" + n + ".jpg";
				File file = new File(myDir, fname);
				if (file.exists())
					file.delete();
				try {
					FileOutputStream out = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				realPath = file.getAbsolutePath();
				bitmap = BitmapFactory.decodeFile(realPath);
				CustomCameraActivity.fa.finish();
				ActivityFeedPost.shareFeedActivity.finish();
				finish();
			}
			// Fourth skin: the same steps, applied to PagerFragSkin4's view.
			if (getFragId == 3) {

				View view = PagerFragSkin4.layoutImg;
				view.setDrawingCacheEnabled(true);

				Bitmap b = Bitmap.createBitmap(view.getDrawingCache(true));

				realPath = "";

				String APP_PATH_SD_CARD = "/Obverio/";
				String APP_THUMBNAIL_PATH_SD_CARD = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ APP_PATH_SD_CARD;

				screenShotBitmap = b;

				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/DCIM/Obverio");
				myDir.mkdirs();
				Random generator = new Random();
				int n = 10000;
				n = generator.nextInt(n);
				String fname = "DishImage-" + System.currentTimeMillis() + "-" + n + ".jpg";
				File file = new File(myDir, fname);
				if (file.exists())
					file.delete();
				try {
					FileOutputStream out = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				realPath = file.getAbsolutePath();
				bitmap = BitmapFactory.decodeFile(realPath);
				CustomCameraActivity.fa.finish();
				ActivityFeedPost.shareFeedActivity.finish();
				finish();
			}
			// Fifth skin. If getFragId were outside 0 to 4, none of the five branches would match
			// and Done would do nothing.
			if (getFragId == 4) {

				View view = PagerFragSkin5.layoutImg;
				view.setDrawingCacheEnabled(true);

				Bitmap b = Bitmap.createBitmap(view.getDrawingCache(true));

				realPath = "";

				String APP_PATH_SD_CARD = "/Obverio/";
				String APP_THUMBNAIL_PATH_SD_CARD = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ APP_PATH_SD_CARD;

				screenShotBitmap = b;

				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/DCIM/Obverio");
				myDir.mkdirs();
				Random generator = new Random();
				int n = 10000;
				n = generator.nextInt(n);
				String fname = "DishImage-" + System.currentTimeMillis() + "-" + n + ".jpg";
				File file = new File(myDir, fname);
				if (file.exists())
					file.delete();
				try {
					FileOutputStream out = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				realPath = file.getAbsolutePath();
				bitmap = BitmapFactory.decodeFile(realPath);
				CustomCameraActivity.fa.finish();
				ActivityFeedPost.shareFeedActivity.finish();
				finish();
			}
		}
	}
}
