/*
 * Shows the About Us screen under a custom action bar whose home icon is hidden and whose header
 * reads "About Us". A tap on the action bar's image area and the back button both finish the
 * activity with the same pair of slide animations, so either way out looks alike.
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityAboutUs extends Activity{

	private View mCustomView;
	private TextView txtHeaderText;
	private ImageView imgHome;
	private Typeface typeLatoBold;
	private TextView txtHeading1,txtHeading2,txtHeading3;
	private RelativeLayout layoutImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_us);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		
		typeLatoBold = Typeface	.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
		
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		imgHome.setVisibility(View.GONE);
				
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		txtHeaderText.setText("About Us");
		
		txtHeading1 = (TextView) findViewById(R.id.txtAbout2);
		txtHeading2 = (TextView) findViewById(R.id.txtAbout4);
		txtHeading3 = (TextView) findViewById(R.id.txtAbout6);
		
		// This view belongs to the inflated action bar layout, so it is looked up on mCustomView
		// rather than on the content view.
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		layoutImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityAboutUs.this.finish();
				// Called right after finish so the given animations replace the default exit
				// transition.
				overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
				
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Finishing here instead of calling super lets the custom exit animation be applied.
		this.finish();
		overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
		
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
