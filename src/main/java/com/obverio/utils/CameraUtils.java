package com.obverio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.obverio.CustomCameraActivity;
import com.obverio.PicturePagerActivity;
import com.obverio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The camera behind CustomCameraActivity: opens android.hardware.Camera, shows its preview in a
 * SurfaceView added to the given layout, and handles the flash. On the shutter it saves the JPEG,
 * puts the picture in CustomCameraActivity.bmpCapture and opens PicturePagerActivity, as the
 * activity does itself for a gallery pick. picType and pageValue are set by the activity before
 * clickPicture().
 */
public class CameraUtils implements SurfaceHolder.Callback {

	private static final String TAG = "CameraUtils";

	/**
	 * Longest side of the bitmap handed on; the saved JPEG keeps the full size.
	 */
	private static final int MAX_PICTURE_SIDE = 1600;

	private Context mCtx;
	private ImageClicked mListener;
	private CustomCameraActivity mActivity;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	/**
	 * Preview needs both an open camera and a ready surface. resetCamera() and surfaceCreated()
	 * both try, and whichever comes last starts it.
	 */
	private boolean surfaceReady = false;
	private Camera mCamera;
	/**
	 * Id of the open camera, or -1 when the device lists no camera info for it (Camera.open()).
	 */
	private int mCameraId = -1;
	private boolean frontFacing = false;
	/**
	 * Degrees the captured picture is turned so it stands like the preview; set with the display
	 * orientation.
	 */
	private int pictureRotation = 0;
	private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
	/**
	 * Set between takePicture() and its callback. A second takePicture() in that window would
	 * throw.
	 */
	private boolean takingPicture = false;

	public interface ImageClicked {
		void flashSet(String flashMode);

		void imageClicked(File photo);

		void hideFlipButton();

		void enableFlashButton(boolean flag);

		void CameraUnAvailable();
	}

	public CameraUtils(Context appCtx, ImageClicked listener, RelativeLayout cameraLayout,
			CustomCameraActivity activity) {
		mCtx = appCtx;
		mListener = listener;
		mActivity = activity;

		mSurfaceView = new SurfaceView(activity);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		cameraLayout.addView(mSurfaceView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The flip button is only of use with a front camera next to the back one.
	 */
	public void handleFlipVisibility() {
		if (Camera.getNumberOfCameras() < 2 || findCamera(CameraInfo.CAMERA_FACING_FRONT) == -1) {
			mListener.hideFlipButton();
		}
	}

	/**
	 * Reopens the camera (onResume). Without a camera the listener hears CameraUnAvailable().
	 */
	public void resetCamera() {
		// Released first: opening a camera this object still holds throws.
		releaseCamera();
		try {
			int backId = findCamera(CameraInfo.CAMERA_FACING_BACK);
			if (backId == -1 && Camera.getNumberOfCameras() > 0) {
				// A device with only a front camera
				mCameraId = 0;
				mCamera = Camera.open(0);
			} else {
				// The first back-facing camera; null when the device has none
				mCameraId = backId;
				mCamera = Camera.open();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "camera could not be opened: " + e.toString());
			mCamera = null;
		}

		if (mCamera == null) {
			mListener.CameraUnAvailable();
			return;
		}
		// With mCameraId -1 the info holds its defaults, so the camera counts as back-facing.
		frontFacing = getCameraInfo().facing == CameraInfo.CAMERA_FACING_FRONT;

		try {
			Camera.Parameters params = mCamera.getParameters();
			// Preview and picture use the same, widest ratio, so the picture frames what the
			// preview showed. The picture falls back to the largest size of any ratio.
			Camera.Size previewSize = getLargestSize(params.getSupportedPreviewSizes(),
					getHighestAspectRatio());
			if (previewSize != null) {
				params.setPreviewSize(previewSize.width, previewSize.height);
			}
			Camera.Size pictureSize = getLargestSize(params.getSupportedPictureSizes(),
					getHighestAspectRatio());
			if (pictureSize == null) {
				pictureSize = getLargestSize(params.getSupportedPictureSizes(), 0);
			}
			if (pictureSize != null) {
				params.setPictureSize(pictureSize.width, pictureSize.height);
			}
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			// A refused set leaves the camera on its defaults. Flash and preview are still set up
			// below.
			mCamera.setParameters(params);
		} catch (RuntimeException e) {
			Log.e(TAG, "camera parameters refused: " + e.toString());
		}

		mListener.enableFlashButton(hasFlash());
		startPreview();
	}

	/**
	 * Highest width/height ratio among the preview sizes, long side over short side. Without a
	 * camera it is 16:9, the ratio the activity starts with.
	 */
	public double getHighestAspectRatio() {
		double highest = 0;
		if (mCamera != null) {
			try {
				List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
				if (sizes != null) {
					for (Camera.Size size : sizes) {
						highest = Math.max(highest, ratio(size));
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		// Example: sizes 1920x1080 (1.78) and 1440x1080 (1.33) give 1.78.
		return highest > 0 ? highest : 16.0 / 9.0;
	}

	public void setPreviewLayoutParams(RelativeLayout.LayoutParams params) {
		mSurfaceView.setLayoutParams(params);
	}

	public String getFlashMode() {
		return flashMode;
	}

	/**
	 * Applies the flash mode if the camera has it, and shows it on the flash button: red for on,
	 * "A" for auto, plain for off.
	 */
	public void setFlashParams(String mode) {
		if (mCamera == null || !hasFlash()) {
			return;
		}
		try {
			Camera.Parameters params = mCamera.getParameters();
			List<String> modes = params.getSupportedFlashModes();
			// hasFlash() above has shown the list is not null.
			if (!modes.contains(mode)) {
				return;
			}
			params.setFlashMode(mode);
			mCamera.setParameters(params);
			// Updated only once the camera has taken the mode. After a refusal the next toggle
			// repeats the same step.
			flashMode = mode;
		} catch (RuntimeException e) {
			Log.e(TAG, "flash mode refused: " + e.toString());
			return;
		}

		// The button is static on the activity and may not exist yet.
		if (CustomCameraActivity.cameraFlash != null) {
			if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
				CustomCameraActivity.cameraFlash.setBackgroundResource(R.drawable.flashred);
			} else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
				CustomCameraActivity.cameraFlash.setBackgroundResource(R.drawable.flashauto);
			} else {
				CustomCameraActivity.cameraFlash.setBackgroundResource(R.drawable.flash);
			}
		}
		mListener.flashSet(flashMode);
	}

	/**
	 * Cycles the flash auto -> on -> off -> auto. A camera without flash gets the same notice as
	 * in CameraActivity.
	 */
	public void toggleFlashSettings() {
		if (mCamera == null) {
			return;
		}
		if (!hasFlash()) {
			AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
			alertDialog.setTitle("No Camera Flash");
			alertDialog.setMessage("The device's camera doesn't support flash.");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.show();
			return;
		}

		// Off, or any mode not listed, goes back to auto.
		if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
			setFlashParams(Camera.Parameters.FLASH_MODE_ON);
		} else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
			setFlashParams(Camera.Parameters.FLASH_MODE_OFF);
		} else {
			setFlashParams(Camera.Parameters.FLASH_MODE_AUTO);
		}
	}

	/**
	 * Turns the preview to stand upright on the screen, and remembers how far the picture must be
	 * turned to match it.
	 */
	public void setCameraDisplayOrientation(Activity activity) {
		if (mCamera == null) {
			return;
		}
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		CameraInfo info = getCameraInfo();
		int result;
		// Example: front orientation 270, display 0 gives picture 270, preview (360 - 270) % 360 =
		// 90. Back orientation 90, display 90 gives (90 - 90 + 360) % 360 = 0 for both.
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			pictureRotation = (info.orientation + degrees) % 360;
			// The front preview is mirrored, so it turns the other way
			result = (360 - pictureRotation) % 360;
		} else {
			pictureRotation = (info.orientation - degrees + 360) % 360;
			result = pictureRotation;
		}
		try {
			mCamera.setDisplayOrientation(result);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the picture; the JPEG arrives in pictureCallback.
	 */
	public void clickPicture() {
		if (mCamera == null) {
			mListener.CameraUnAvailable();
			return;
		}
		if (takingPicture) {
			return;
		}
		takingPicture = true;
		try {
			mCamera.takePicture(null, null, pictureCallback);
		} catch (RuntimeException e) {
			// Cleared so the next tap can try again.
			takingPicture = false;
			Log.e(TAG, "takePicture failed: " + e.toString());
		}
	}

	/**
	 * Frees the camera for other apps (onPause); resetCamera() opens it again.
	 */
	public void releaseCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// Released even if stopPreview() threw.
			mCamera.release();
			mCamera = null;
		}
		// A capture cut short by release leaves no flag set.
		takingPicture = false;
	}

	private PictureCallback pictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Cleared first so every return path below allows the next shot.
			takingPicture = false;
			// An empty buffer (as an emulated camera gives) is no picture: nothing is saved and the
			// preview goes on.
			if (data == null || data.length == 0) {
				Log.e(TAG, "no picture data");
				// The camera stops its preview after takePicture(), so it must be started again to
				// go on.
				startPreview();
				return;
			}

			Bitmap bitmap = decodePicture(data);
			if (bitmap == null) {
				Log.e(TAG, "picture could not be decoded");
				startPreview();
				return;
			}
			// Set before PicturePagerActivity starts, which reads it there.
			CustomCameraActivity.bmpCapture = bitmap;

			// A failed save does not stop the picture being handed on. Only imageClicked() is
			// skipped.
			File photo = savePicture(data);
			if (photo != null) {
				mListener.imageClicked(photo);
			}

			// "value" 1 marks a front-camera (mirrored) picture for the skins.
			Intent intent = new Intent(mActivity, PicturePagerActivity.class);
			intent.putExtra("value", frontFacing ? 1 : 0);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

			// Saved dish and location are blanked once a photo has been handed on, so the next
			// capture starts empty.
			mActivity.getSharedPreferences("Feeds", 0).edit().putString("dishName", "").commit();
			mActivity.getSharedPreferences("Feeds", 0).edit().putString("locationName", "").commit();
		}
	};

	/**
	 * Decodes the JPEG at most MAX_PICTURE_SIDE on its longest side and turns it like the preview.
	 */
	private Bitmap decodePicture(byte[] data) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Reads only the size, without allocating pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		int longSide = Math.max(bounds.outWidth, bounds.outHeight);
		// Example: long side 4000: 4000 / 2 = 2000 >= 1600 gives sample 2; 4000 / 4 = 1000 stops,
		// so the bitmap is 2000 long. Unreadable bounds (-1) keep sample 1.
		while (longSide / (options.inSampleSize * 2) >= MAX_PICTURE_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null || pictureRotation == 0) {
			return bitmap;
		}
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(pictureRotation);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			// The unturned picture is still better than none
			return bitmap;
		}
	}

	/**
	 * Writes the JPEG as it came from the camera to DCIM/Obverio, or to the app's files when
	 * external storage cannot be used. Returns null if it could not be written.
	 */
	private File savePicture(byte[] data) {
		// Falls back to the app's files when storage is not mounted or the folder can neither be
		// found nor made.
		File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Obverio");
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !(dir.isDirectory() || dir.mkdirs())) {
			dir = mCtx.getFilesDir();
		}
		// The timestamp gives each capture its own file.
		File photo = new File(dir, "DishImage-" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photo);
			out.write(data);
			out.flush();
			return photo;
		} catch (IOException e) {
			Log.e(TAG, "picture not saved: " + e.toString());
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private boolean hasFlash() {
		if (mCamera == null) {
			return false;
		}
		try {
			List<String> modes = mCamera.getParameters().getSupportedFlashModes();
			// Flash counts only when the camera offers FLASH_MODE_ON. Cameras without flash may
			// give a null list.
			return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Id of the first camera facing that way, or -1.
	 */
	private int findCamera(int facing) {
		CameraInfo info = new CameraInfo();
		// One info object is reused. Cameras whose info cannot be read are skipped.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			try {
				Camera.getCameraInfo(i, info);
			} catch (RuntimeException e) {
				continue;
			}
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Info of the open camera. Without an id it stays at the defaults: back-facing, orientation 0.
	 */
	private CameraInfo getCameraInfo() {
		CameraInfo info = new CameraInfo();
		if (mCameraId != -1) {
			try {
				Camera.getCameraInfo(mCameraId, info);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	private static double ratio(Camera.Size size) {
		return (double) Math.max(size.width, size.height) / (double) Math.min(size.width, size.height);
	}

	/**
	 * Largest size (by area) of the given ratio; any ratio when ratio is 0.
	 */
	private static Camera.Size getLargestSize(List<Camera.Size> sizes, double ratio) {
		Camera.Size best = null;
		if (sizes == null) {
			return null;
		}
		for (Camera.Size size : sizes) {
			// Ratios within 0.01 count as equal. 1920x1080 and 1280x720 both give 1.778.
			if (ratio > 0 && Math.abs(ratio(size) - ratio) > 0.01) {
				continue;
			}
			if (best == null || size.width * size.height > best.width * best.height) {
				best = size;
			}
		}
		return best;
	}

	private void startPreview() {
		if (mCamera == null || !surfaceReady) {
			return;
		}
		try {
			// The display must be set before startPreview(). Both are set again on every start.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed: " + e.toString());
		} catch (RuntimeException e) {
			Log.e(TAG, "preview failed: " + e.toString());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null || holder.getSurface() == null) {
			return;
		}
		try {
			// Stopped before the restart so the new surface size is picked up. Stopping an idle
			// preview may throw and is ignored.
			mCamera.stopPreview();
		} catch (RuntimeException e) {
		}
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops. The camera stays open until releaseCamera().
		surfaceReady = false;
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (RuntimeException e) {
			}
		}
	}
}
