package com.obverio.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Static helpers for the camera screens: the name of the last saved option image and a check
 * for a camera on the device.
 */
public class DataFile {

	// Name of the image file last renamed by CameraActivity
	public static String optionImage = "";

	/**
	 * True when the device has a camera.
	 */
	public static boolean isDeviceSupportCamera(Context context) {
		// FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera
		// gives false.
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}
}
