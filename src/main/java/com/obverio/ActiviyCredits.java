/*
 * Shows the static credits layout under a custom action bar titled "CREDITS". Tapping the action
 * bar's image area closes the screen with finish().
 */
package com.obverio;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActiviyCredits extends Activity
{
    private View mCustomView;
    private TextView txtHeaderText;
    private RelativeLayout layoutImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_credits);
		
		ActionBar actionBar = getActionBar();
	     actionBar.setDisplayShowHomeEnabled(false);
	     actionBar.setDisplayShowTitleEnabled(false);
	
	     mCustomView=LayoutInflater.from(this).inflate(R.layout.layout_comment_actionbar, null);
	     actionBar.setCustomView(mCustomView);
	     actionBar.setDisplayShowCustomEnabled(true);
	     
	     txtHeaderText=(TextView)mCustomView.findViewById(R.id.txtHeaderText);
	     txtHeaderText.setText("CREDITS");
	     
	     layoutImage=(RelativeLayout)mCustomView.findViewById(R.id.layoutImage);
	     // Unlike the terms screen, no pending transition is set and Back is not overridden, so
	     // both exits use the default animation.
	     layoutImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
