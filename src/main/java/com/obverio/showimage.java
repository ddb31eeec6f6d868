/*
 * Activity without a title bar that shows the bitmap held in CustomCameraActivity.bmpCapture
 * inside a container one third of the screen height tall. Pressing back starts
 * CustomCameraActivity again and finishes this activity.
 */
package com.obverio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

public class showimage extends Activity {
	public static File filetemp;
	public static String filepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showimage);
		int height = getResources().getDisplayMetrics().heightPixels;
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) linear.getLayoutParams(); 
        // Integer division: a screen 1920 pixels tall gives a container 640 pixels tall.
        lp.height=height/3;
        linear.setLayoutParams(lp);
        Log.i("Image height", lp.height+"");
		ImageView img = (ImageView) findViewById(R.id.ivCapture);
		// Reads the static bitmap directly, so it has to be set before this activity is created.
		img.setImageBitmap(CustomCameraActivity.bmpCapture);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, CustomCameraActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
