/*
 * Takes an image shared into the app, has a logged-in user crop it to a square, and hands the
 * result to the picture pager. onCreate resolves the shared EXTRA_STREAM uri to a file path and
 * starts the crop library's activity on it. onActivityResult then decodes the cropped file into
 * the static mainBitmap and CustomCameraActivity.bmpCapture, opens PicturePagerActivity and
 * finishes. A user who is not logged in is sent to LoginActivity instead. No layout is set; the
 * activity only routes between screens.
 */
package com.obverio;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obverio.utils.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import eu.janmuller.android.simplecropimage.CropImage;

public class ActivityCropShareImage extends Activity {

	private Uri imageUri;
	private SessionManager sessionManager;
	final int REQUEST_CODE_CROP_IMAGE = 3;
	/**
	 * Stays empty when neither the column lookup nor the copy works, and the crop is started with
	 * it anyway.
	 */
	private String realPath = "";
	/**
	 * Static so other screens can read the cropped image; set to null on back and when the crop
	 * returns no data.
	 */
	public static Bitmap mainBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sessionManager = new SessionManager(this);

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		if (sessionManager.isLoggedIn()) {
			imageUri = getIntent().getParcelableExtra(
					Intent.EXTRA_STREAM);
			if (imageUri != null) {
				try {
					realPath = getRealPathFromURI(imageUri);
				} catch (Exception e) {
					// Without a file path (no path column, or a failed lookup) the shared content
					// is copied into a file of this app's, which the crop reads instead.
					File copy = new File(getCacheDir(), "shared_image.jpg");
					try (InputStream inputStream = getContentResolver().openInputStream(imageUri);
							FileOutputStream fileOutputStream = new FileOutputStream(copy)) {
						CustomCameraActivity.copyStream(inputStream, fileOutputStream);
						realPath = copy.getPath();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			startCropImage();
		} else if (!sessionManager.isLoggedIn()) {
			Intent loginIntent = new Intent(ActivityCropShareImage.this,
					LoginActivity.class);
			startActivity(loginIntent);
			finish();
		}

	}

	private void startCropImage() {

		Intent intent = new Intent(ActivityCropShareImage.this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, realPath);
		intent.putExtra(CropImage.SCALE, true);
		// Equal aspect values make the crop square.
		intent.putExtra(CropImage.ASPECT_X, 2);
		intent.putExtra(CropImage.ASPECT_Y, 2);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any returned intent is taken as a finished crop; a null one clears mainBitmap and ends
		// the flow.
		if (data != null) {

			String path = data.getStringExtra(CropImage.IMAGE_PATH);

			Bitmap bitmap = BitmapFactory.decodeFile(path);

			mainBitmap=null;
			
			mainBitmap=bitmap;
			// The composer after the skin pager shows the capture, so the shared photo is handed on as one.
			CustomCameraActivity.bmpCapture = bitmap;
						
			Intent intent = new Intent(this, PicturePagerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
			// Both values are reset to empty strings under the "Feeds" preferences, each with its
			// own commit.
			getSharedPreferences("Feeds", 0).edit().putString("dishName", "").commit();
			getSharedPreferences("Feeds", 0).edit().putString("locationName", "").commit();
			ActivityCropShareImage.this.finish();

		} else {
			mainBitmap=null;
			ActivityCropShareImage.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the MediaStore DATA column of the first row. A failed query is swallowed here, and the
	 * exception that then comes from getString or close reaches onCreate, which falls back to
	 * copying the stream; a missing column gives index -1, which also makes getString throw.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = null;
		int column_index = 0;
		try {
			cursor = getContentResolver().query(contentUri, null, null, null,
					null);
			cursor.moveToFirst();
			column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
		} catch (Exception e) {

		}

		try {
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}
	public void onBackPressed(){
		mainBitmap=null;
		ActivityCropShareImage.this.finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
