package com.obverio.utils;

/**
 * A surface size for the camera preview: width and height in pixels, the orientation it was
 * computed for (a Configuration.ORIENTATION_ value) and the aspect ratio it was asked for.
 */
public class ScreenDimensions {

	/**
	 * Public; set directly or with setOrientation, and read directly since there is no getter.
	 */
	public int orientation;
	/**
	 * Stored as given, never computed from width and height.
	 */
	public double aspectratio;

	private int displayHeight;
	private int displayWidth;

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
