/*
 * Shows ActivityFeedPost.previewBitmap full screen, without a title bar, in layout_feed_skin6. The
 * preview box is an exact square the width of the screen, with no extra 25 pixels. Each onCreate
 * overwrites the public static view fields.
 */
package com.obverio.feedSkins;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obverio.ActivityFeedPost;
import com.obverio.R;

public class FeedSkin6 extends Activity {

    public static RelativeLayout rLayoutFeedSkin;
    public static ImageView previewImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_feed_skin6);

        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        rLayoutFeedSkin = (RelativeLayout) findViewById(R.id.rLayoutFeedSkin);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = screenWidth;
        params.height = screenWidth;
        rLayoutFeedSkin.setLayoutParams(params);

        previewImg = (ImageView) findViewById(R.id.previewImg);
        try {
            // A failure is printed, and the square stays empty.
            previewImg.setImageBitmap(ActivityFeedPost.previewBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
