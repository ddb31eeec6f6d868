/*
 * Shows the static terms-and-conditions layout under a custom action bar titled "Terms and
 * conditions" with its home icon hidden. It applies a bold font from the assets to the section
 * heading views. Tapping the action bar image area and pressing Back both close the screen with
 * the same slide-right animation.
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

public class ActivityTermsConditions extends Activity
{
	
	private View mCustomView;
	private TextView txtHeaderText;
	private ImageView imgHome;
	private RelativeLayout layoutImage;
	private Typeface typeLatoBold;
	private TextView txtHeading1,txtHeading2,txtHeading3,txtHeading4,txtHeading5,
	                 txtHeading6,txtHeading7,txtHeading8,txtHeading9,txtHeading10,
	                 txtHeading11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_terms_conditions);

		
		 ActionBar actionBar = getActionBar();
	     actionBar.setDisplayShowHomeEnabled(false);
	     actionBar.setDisplayShowTitleEnabled(false);
	     mCustomView=LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
	     actionBar.setCustomView(mCustomView);
	     actionBar.setDisplayShowCustomEnabled(true);
	     
	     // createFromAsset throws if this asset file is absent, so the font file must ship under
	     // assets/fonts.
	     typeLatoBold=Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
		     
		 imgHome=(ImageView)mCustomView.findViewById(R.id.imgHome);
		 imgHome.setVisibility(View.GONE);
		 
		 txtHeaderText=(TextView)mCustomView.findViewById(R.id.txtHeaderText);
		 txtHeaderText.setText("Terms and conditions");
		 
		 // Section headings get the bold font
		 
		 txtHeading1=(TextView)findViewById(R.id.txtTerms2);
		 // The heading ids are not consecutive (txtTerms2 to txtTerms14 in steps of two, then 17
		 // to 23), so any change to which layout rows are headings must be mirrored here.
		 txtHeading2=(TextView)findViewById(R.id.txtTerms4);
		 txtHeading3=(TextView)findViewById(R.id.txtTerms6);
		 txtHeading4=(TextView)findViewById(R.id.txtTerms8);
		 txtHeading5=(TextView)findViewById(R.id.txtTerms10);
		 txtHeading6=(TextView)findViewById(R.id.txtTerms12);
		 txtHeading7=(TextView)findViewById(R.id.txtTerms14);
		 txtHeading8=(TextView)findViewById(R.id.txtTerms17);
		 txtHeading9=(TextView)findViewById(R.id.txtTerms19);
		 txtHeading10=(TextView)findViewById(R.id.txtTerms21);
		 txtHeading11=(TextView)findViewById(R.id.txtTerms23);
		 
		 txtHeading1.setTypeface(typeLatoBold);
		 txtHeading2.setTypeface(typeLatoBold);
		 txtHeading3.setTypeface(typeLatoBold);
		 txtHeading4.setTypeface(typeLatoBold);
		 txtHeading5.setTypeface(typeLatoBold);
		 txtHeading6.setTypeface(typeLatoBold);
		 txtHeading7.setTypeface(typeLatoBold);
		 txtHeading8.setTypeface(typeLatoBold);
		 txtHeading9.setTypeface(typeLatoBold);
		 txtHeading10.setTypeface(typeLatoBold);
		 txtHeading11.setTypeface(typeLatoBold);
		 
		 layoutImage=(RelativeLayout)mCustomView.findViewById(R.id.layoutImage);
		 
		 layoutImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// overridePendingTransition is called right after finish() so that this exit uses
				// these animations in place of the default one.
				overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
			}
		});
	
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called; finish() plus the override gives Back the same
		// animated exit as the action bar button.
		finish();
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
