package com.obverio;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.List;

/**
 * Live camera preview for CameraActivity. The back camera is opened when the surface is created,
 * and the preview starts once the surface has its size. inCatch is 0 when the preview size could
 * be matched to the surface, and 1 when setting it failed and the camera's default size is used;
 * CameraActivity then crops the strip that the default size adds at the bottom.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "Preview";

	public static int inCatch = 0;

	public Camera camera;

	private SurfaceHolder mHolder;

	@SuppressWarnings("deprecation")
	public Preview(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera == null) {
				camera = Camera.open();
			}
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e(TAG, "camera open failed: " + e.toString());
			// Releases the camera and sets it to null, so the camera is not left locked and
			// surfaceChanged returns early.
			surfaceDestroyed();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		try {
			// The preview size can only be changed while the preview is stopped.
			camera.stopPreview();
		} catch (Exception e) {
			// not started yet
		}
		try {
			camera.setDisplayOrientation(getDisplayOrientation());
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			camera.setParameters(parameters);
			// Reset on every successful setup, so a failure on an earlier surface does not stick.
			// The field is static and shared by all instances.
			inCatch = 0;
		} catch (Exception e) {
			Log.e(TAG, "preview size not set: " + e.toString());
			inCatch = 1;
		}
		try {
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "startPreview failed: " + e.toString());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDestroyed();
	}

	/**
	 * Stops the preview and releases the camera for other apps.
	 */
	public void surfaceDestroyed() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
			}
			camera.release();
			camera = null;
		}
	}

	/**
	 * Rotation that shows the back camera's image upright on the current display.
	 */
	private int getDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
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
		// Adding 360 keeps the result non-negative. With a sensor orientation of 90: display
		// rotation 0 gives 90, rotation 90 gives 0, rotation 270 gives (90-270+360)%360 = 180.
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * The supported size with the largest area that fits the surface in either orientation, or
	 * the first supported size when none fits.
	 */
	private static Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		// Sides are compared long to long and short to short, so a landscape size can fit a
		// portrait surface. On a 1080x1920 surface, 1920x1080 fits but 2048x1536 does not, because
		// 2048 > 1920.
		int longSide = Math.max(width, height);
		int shortSide = Math.min(width, height);
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			if (Math.max(size.width, size.height) <= longSide
					&& Math.min(size.width, size.height) <= shortSide
					&& (best == null || size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		// When no size fits, the camera's first listed size is used even if it is larger than the
		// surface.
		return best != null ? best : sizes.get(0);
	}
}
