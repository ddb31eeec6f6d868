/*
 * Runs a full-screen camera screen with five swipeable overlay pages, and gets a photo either from
 * the live preview or from the gallery. A shutter tap autofocuses, and then the JPEG callback
 * decodes the shot, may trim it, saves it and opens PicturePagerActivity with the image in the
 * static mainBitmap. A gallery pick is copied into a temp file and sent through CropImage, and the
 * cropped file is decoded into mainBitmap the same way. The page index and the dish and location
 * text live in static fields shared with the five CameraFragSkin fragments. Both back paths blank
 * those fields together with the "Feeds" preferences.
 */
package com.obverio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalnevan.CameraFragSkin1;
import com.zalnevan.CameraFragSkin2;
import com.zalnevan.CameraFragSkin3;
import com.zalnevan.CameraFragSkin4;
import com.zalnevan.CameraFragSkin5;
import com.obverio.adapters.PagerAdapter;
import com.obverio.utils.DataFile;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import rmn.androidscreenlibrary.ASSL;

public class CameraActivity extends FragmentActivity {

	/**
	 * Set to true by the shutter button, and to false by the gallery button and the on-screen back
	 * button.
	 */
	public static boolean cameraCheck = false;
	/**
	 * Index of the selected pager page, 0 to 4 for the five fragments. It is reset to 0 in
	 * onCreate and again in onResume.
	 */
	public static int pageValue = 0;
	/**
	 * Copy of pageValue taken when the gallery opens. Returning from the picker runs onResume,
	 * which sets pageValue back to 0, so this copy is the only record of the page.
	 */
	public static int galleryPageValue = 0;
	/**
	 * Holds "camera" or "gallery", depending on which button started the capture.
	 */
	public static String picType = "";
	/**
	 * The three request codes are distinct, so onActivityResult can tell which launched activity
	 * is returning.
	 */
	final int REQUEST_CODE_GALLERY = 0x1;
	final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	final int REQUEST_CODE_CROP_IMAGE = 0x3;
	/**
	 * The leading slash does no harm: new File(parent, child) still places the file inside parent.
	 */
	final String TEMP_PHOTO_FILE_NAME = "/temp_photo.jpg";
	FrameLayout container, cameraPreview;
	Preview preview;
	Button camera, back;
	Button flashToggle, delete;
	ImageView gallery;
	static Button front;
	/**
	 * Static, so it outlives this activity instance. Both capture paths replace it before starting
	 * PicturePagerActivity.
	 */
	public static Bitmap mainBitmap;
	RelativeLayout main;
	Button del1, del2, del3, del4;
	static ImageView img1, img2, img3, img4, img5;
	OrientationEventListener myOrientationEventListener;
	/**
	 * Last reading from the orientation listener, in degrees 0 to 359, or ORIENTATION_UNKNOWN (-1)
	 * when the device lies flat. It stays 0 if the sensor is unavailable.
	 */
	int currentAngle = 0;
	boolean image = false;
	private ViewPager pager;
	int gridstate = 1;
	boolean takePicture = false;
	private PagerAdapter mPagerAdapter;
	int value = 0;
	/**
	 * jpegCallback only shows a toast, and skips saving, when this equals 2. At -1 the normal
	 * capture path runs.
	 */
	int custOmOpen = -1;
	public static String getDishName = "";
	private SharedPreferences sharedPreferences;
	private Uri photoUri = null;
	File mFileTemp;
	private int flag = 0;
	private String flashType = "auto";
	private RelativeLayout rLayoutBackBtn;
	private Button btnCameraFlash;

	/**
	 * Receives the camera's flash mode each time the flash button is tapped.
	 */
	protected String flashtype = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Mode 0 is MODE_PRIVATE. Both back paths clear this same "Feeds" file completely.
		sharedPreferences = getSharedPreferences("Feeds", 0);

		pageValue = 0;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Android requires window features to be requested before setContentView; requesting one
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_camera);
		container = (FrameLayout) findViewById(R.id.container);
		new ASSL(CameraActivity.this, container, 1184, 720, true);
		cameraPreview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview = new Preview(this);
		value = 0;
		btnCameraFlash = (Button) findViewById(R.id.btnCameraFlash);
		rLayoutBackBtn = (RelativeLayout) findViewById(R.id.rLayoutBackBtn);
		// //////////// - Button Initialization - //////////////////
		camera = (Button) findViewById(R.id.camera);
		gallery = (ImageView) findViewById(R.id.gallery);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);

		// Keeps currentAngle up to date. jpegCallback copies it into angle at the moment of
		// capture.
		myOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				currentAngle = orientation;
			}
		};
		// The listener is only enabled when the device can report orientation; otherwise
		// currentAngle keeps its initial 0.
		if (myOrientationEventListener.canDetectOrientation()) {
			myOrientationEventListener.enable();
		}
		cameraPreview.addView(preview);

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				picType = "camera";
				cameraCheck = true;
				try {
					// Autofocus comes first, and its callback takes the picture. If autoFocus
					// throws, the picture is taken straight away without focusing.
					preview.camera.autoFocus(myAutoFocusCallback);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						preview.camera.takePicture(shutterCallback, rawCallback,
								jpegCallback);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});

		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the dish name from the first fragment's text field before the gallery
				// takes over the screen.
				getDishName = CameraFragSkin1.txtDishName.getText().toString();
				galleryPageValue = pageValue;
				picType = "gallery";
				cameraCheck = false;
				openGallery();
				preview.surfaceDestroyed();

			}
		});

		rLayoutBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// clear() removes every key in "Feeds", not only the dish and location names.
				sharedPreferences.edit().clear().commit();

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

				CameraFragSkin1.searchDishName = "";
				CameraFragSkin2.searchDishName = "";
				CameraFragSkin3.searchDishName = "";
				CameraFragSkin4.searchDishName = "";
				CameraFragSkin5.searchDishName = "";

				cameraCheck = false;
				preview.surfaceDestroyed();
				finish();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});

		btnCameraFlash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				{
					Camera mCamera = preview.camera;
					PackageManager pm = getPackageManager();
					Parameters p = mCamera.getParameters();
					flashtype = p.getFlashMode();
					// flashtype has already been read at this point, whether or not the device has
					// a flash.
					if (isFlashSupported(pm)) {
						// Steps through the camera's current mode: auto goes to on, off goes to
						// auto, and on goes to off. Any other mode leaves the parameters
						// unchanged. Each branch also swaps the button's drawable.
						if (p.getFlashMode().equals("auto")) {
							flashType = "off";
							btnCameraFlash.setBackgroundResource(R.drawable.flashred);
							p.setFlashMode(Parameters.FLASH_MODE_ON);
							mCamera.setParameters(p);
						} else if (p.getFlashMode().equals("off")) {
							flashType = "on";
							btnCameraFlash.setBackgroundResource(R.drawable.flashauto);
							p.setFlashMode(Parameters.FLASH_MODE_AUTO);
							mCamera.setParameters(p);
							mCamera.startPreview();

						} else if (p.getFlashMode().equals("on")) {
							flashType = "auto";
							btnCameraFlash.setBackgroundResource(R.drawable.flash);
							p.setFlashMode(Parameters.FLASH_MODE_OFF);
							mCamera.setParameters(p);
							mCamera.startPreview();
						}

					} else {
						// If device doesn't support flash then it shows
						// OK button and message to notify user.
						AlertDialog alertDialog = new AlertDialog.Builder(
								CameraActivity.this).create();
						alertDialog.setTitle("No Camera Flash");
						alertDialog
								.setMessage("The device's camera doesn't support flash.");
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						alertDialog.show();
					}

				}
			}

		});

		// The temp file goes on external storage when it is mounted, and in the app's private
		// files directory otherwise. Gallery copies and the cropper both use this path.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}

	}

	// //////////// - FRAGMENT - //////////////////
	private void initialisePaging() {

		// A fresh set of five fragments and a new adapter are built on each resume; the list sets
		// the page count.
		List<Fragment> fragments = new Vector<Fragment>();
		// The order in which fragments are added fixes their page indices 0 to 4. Those indices
		// drive pageValue and the indicator dots.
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
		mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);

		mPagerAdapter.notifyDataSetChanged();

		pager = (ViewPager) super.findViewById(R.id.pager2_aboutUS);

		pager.setAdapter(mPagerAdapter);

		pager.setOnPageChangeListener(new OnPageChangeListener() {
			// Records the new page, then pushes the first fragment's stored location and dish
			// values into all five fragments' text fields, so typed text follows the user across
			// pages.
			public void onPageSelected(int position) {
				pageValue = position;

				try {
					// Each field sits in its own try block, so a failure on one fragment's view
					// does not skip the remaining fields.
					CameraFragSkin1.txtLocationName
							.setText(CameraFragSkin1.locVal);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					CameraFragSkin1.txtDishName
							.setText(CameraFragSkin1.dishVal);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					CameraFragSkin2.txtLocationName
							.setText(CameraFragSkin1.locVal);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					CameraFragSkin2.txtDishName
							.setText(CameraFragSkin1.dishVal);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					CameraFragSkin3.txtLocationName
							.setText(CameraFragSkin1.locVal);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					CameraFragSkin3.txtDishName
							.setText(CameraFragSkin1.dishVal);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					CameraFragSkin4.txtLocationName
							.setText(CameraFragSkin1.locVal);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					CameraFragSkin4.txtDishName
							.setText(CameraFragSkin1.dishVal);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					CameraFragSkin5.txtLocationName
							.setText(CameraFragSkin1.locVal);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					CameraFragSkin5.txtDishName
							.setText(CameraFragSkin1.dishVal);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {
				// position is the index of the leftmost visible page. Its dot gets colordot and
				// the other four get crclwhite; for example, position 2 lights img3. Any value
				// outside 0 to 4 changes nothing.
				if (position == 0) {
					img1.setBackgroundResource(R.drawable.colordot);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);
				} else if (position == 1) {
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.colordot);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);
				} else if (position == 2) {
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.colordot);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.crclwhite);
				} else if (position == 3) {
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.colordot);
					img5.setBackgroundResource(R.drawable.crclwhite);
				} else if (position == 4) {
					img1.setBackgroundResource(R.drawable.crclwhite);
					img2.setBackgroundResource(R.drawable.crclwhite);
					img3.setBackgroundResource(R.drawable.crclwhite);
					img4.setBackgroundResource(R.drawable.crclwhite);
					img5.setBackgroundResource(R.drawable.colordot);
				}

			}

			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	int angle = 0;
	/**
	 * The success flag is ignored, so a failed focus still takes the picture. The preview is
	 * restarted before takePicture is called.
	 */
	AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera focusCamera) {
			preview.camera.startPreview();
			preview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};
	ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {

		}
	};
	PictureCallback rawCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera cam) {
		}
	};
	/**
	 * Decodes the JPEG bytes, saves the bitmap and hands it on. Any exception is printed and the
	 * screen stays where it is.
	 */
	PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera cam) {
			try {
				if (custOmOpen == 2) {
					Toast.makeText(getApplicationContext(),
							"Opened from profile", Toast.LENGTH_SHORT).show();
				} else {
					preview.camera.stopPreview();
					Camera.Parameters parameters = cam.getParameters();
					// The device angle is captured now, so later rotations do not affect what is
					// passed to the next screen.
					angle = currentAngle;
					int width = parameters.getPreviewSize().width;
					int height = parameters.getPreviewSize().height;
					mainBitmap = null;

					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

					Matrix matrix = new Matrix();

					// A scale of 1 by 1 leaves the size unchanged, so createBitmap with this
					// matrix just copies the pixels.
					matrix.postScale(1, 1);

					// When Preview.inCatch is 1, 51 rows are cut from the bottom; a 1920x1080 shot
					// becomes 1920x1029. Any other value keeps the decoded bitmap as it is.
					if (Preview.inCatch == 0) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(),
								matrix, true);
					} else if (Preview.inCatch == 1) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight() - 51,
								matrix, true);
					}

					mainBitmap = bitmap;

					// Written under the fixed name "camera", so each capture overwrites the
					// previous file.
					storeImage(mainBitmap, "camera");

					// Passes the captured angle and value as extras; the gallery path starts the
					// same activity without them.
					Intent intent = new Intent(CameraActivity.this,PicturePagerActivity.class);
					intent.putExtra("angle", angle);
					intent.putExtra("value", value);
					startActivity(intent);
					overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
					// Clear the stored dish and location names
					getSharedPreferences("Feeds", 0).edit()
							.putString("dishName", "").commit();
					getSharedPreferences("Feeds", 0).edit()
							.putString("locationName", "").commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	private void startCropImage() {

		// The cropper reads the image at "image-path". An aspect of 2:2 means a square crop, and
		// the result's path comes back in the same extra.
		Intent intent = new Intent(CameraActivity.this, CropImage.class);
		mFileTemp.getPath();
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed result returns here, before the switch and before
		// super.onActivityResult is called.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {

		case REQUEST_CODE_GALLERY:

			try {
				// The picked content is copied into mFileTemp so the cropper can work from a plain
				// file path rather than a content URI.
				InputStream inputStream = getContentResolver().openInputStream(data.getData());

				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();

				startCropImage();

			} catch (Exception e) {

				e.printStackTrace();
			}

			break;

		case REQUEST_CODE_TAKE_PICTURE:
			// Crops whatever is already in mFileTemp.
			startCropImage();
			break;

		case REQUEST_CODE_CROP_IMAGE:

			String path = "";
			// The path comes from the cropper's result intent. decodeFile returns null if that
			// file cannot be decoded.
			path = data.getStringExtra("image-path");

			mainBitmap = BitmapFactory.decodeFile(path);

			Intent intent = new Intent(CameraActivity.this, PicturePagerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

			getSharedPreferences("Feeds", 0).edit().putString("dishName", "").commit();
			getSharedPreferences("Feeds", 0).edit().putString("locationName", "").commit();

			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; a 2500-byte source is written as 1024,
	 * 1024 and 452 bytes. Neither stream is closed here; the caller closes both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pager and a fresh set of fragments are rebuilt on every resume, including the return
		// from the gallery or cropper. pageValue is then forced back to 0.
		initialisePaging();
		pageValue = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Saves the bitmap as a PNG under the external storage directory, in the Images folder.
	 * Failures are logged, and the method returns true on every path.
	 */
	private boolean storeImage(Bitmap imageData, String filename) {
		// File.mkdir creates only the last path element, so each parent level is created in turn
		// before the next one.
		File fileIn = new File(Environment.getExternalStorageDirectory() + "/Android");
		if (!fileIn.exists()) {
			fileIn.mkdir();
		}

		File fileIndata = new File(Environment.getExternalStorageDirectory() + "/Android/data");
		if (!fileIndata.exists()) {
			fileIndata.mkdir();
		}

		File fileIndatacom = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/Tapabl");
		if (!fileIndatacom.exists()) {
			fileIndatacom.mkdir();
		}

		File imagesDir = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/Tapabl/Images");
		if (!imagesDir.exists()) {
			imagesDir.mkdir();
		}
		String imageStoragePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/Tapabl/Images/" + filename;
		try {

			File imageFile = new File(imageStoragePath);
			// Deletes any old file and creates an empty one. The FileOutputStream that follows
			// truncates and rewrites it anyway.
			imageFile.delete();
			FileWriter writer = new FileWriter(imageFile);
			writer.append("");
			writer.flush();
			writer.close();

			FileOutputStream fos = new FileOutputStream(imageStoragePath);

			// PNG is lossless, so Android ignores the quality argument of 100. The file name
			// carries no extension.
			imageData.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}

		return true;
	}

	/**
	 * Renames a file within the Images folder, and only if the source exists. DataFile.optionImage
	 * takes the new name whether or not renameTo returns true.
	 */
	private void renameFile(String totext, String fromtext) {
		File imgFile = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/Tapabl/Images/" + fromtext);
		if (imgFile.exists()) {
			File from = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/Tapabl/Images/" + fromtext);
			File to = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/Tapabl/Images/" + totext);
			from.renameTo(to);
			DataFile.optionImage = totext;
			Log.e("rename", "=to=" + to);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Turns off the listener enabled in onCreate. Any exception here is swallowed.
			myOrientationEventListener.disable();
			System.gc();
		} catch (Exception e) {
		}
	}

	private boolean isFlashSupported(PackageManager packageManager) {

		// Asks the package manager for the device-wide flash feature, not the open camera's
		// parameters.
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	@Override
	public void onBackPressed() {

		// Clears the same state as the on-screen back button, but leaves the preview teardown and
		// the slide animation to the default back handling.
		sharedPreferences.edit().clear().commit();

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

		CameraFragSkin1.searchDishName = "";
		CameraFragSkin2.searchDishName = "";
		CameraFragSkin3.searchDishName = "";
		CameraFragSkin4.searchDishName = "";
		CameraFragSkin5.searchDishName = "";

		super.onBackPressed();
	}
}
