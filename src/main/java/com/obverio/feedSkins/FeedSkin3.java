/*
 * Presents the third preview skin from layout_feed_skin3 in full screen, without a title bar. It
 * shows ActivityFeedPost.previewBitmap with the dish and restaurant names taken from
 * ActivityFeedPost's static fields, in a box as wide as the screen and 25 pixels taller. The
 * heights computed at the end are only written to the log.
 */
package com.obverio.feedSkins;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.ActivityFeedPost;
import com.obverio.R;

public class FeedSkin3 extends Activity {


    public static RelativeLayout rLayoutFeedSkin;
    private RelativeLayout rLayoutTop;
    public static TextView txtLocationName, txtDishName;
    public static ImageView previewImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_feed_skin3);

        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        rLayoutFeedSkin = (RelativeLayout) findViewById(R.id.rLayoutFeedSkin);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = screenWidth;
        params.height = (screenWidth + 25);
        rLayoutFeedSkin.setLayoutParams(params);

        previewImg = (ImageView) findViewById(R.id.previewImg);
        try {
            // Failures are printed and the screen still opens without the preview.
            previewImg.setImageBitmap(ActivityFeedPost.previewBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtDishName = (TextView) findViewById(R.id.txtDishName);
        txtLocationName = (TextView) findViewById(R.id.txtLocationName);
        txtDishName.setText(ActivityFeedPost.getDishName);
        txtLocationName.setText(ActivityFeedPost.getRestName);
        rLayoutTop = (RelativeLayout) findViewById(R.id.rLayoutTop);

        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int heightPx;
        // rLayoutTop is unmeasured during onCreate, so getHeight() is normally 0. For a
        // 1080-by-1920 screen, heightPx is 1920 - 1080 - 25 = 815, and cameraHeightPx is 1920 -
        // 815 = 1105, which is always screenWidth + 25.
        heightPx = screenHeight - screenWidth
                - rLayoutTop.getHeight() - 25;

        int cameraHeightPx;
        cameraHeightPx = screenHeight - heightPx
                - rLayoutTop.getHeight();
        Log.e("cameraHeight:::", "cameraHeight:::" + cameraHeightPx);
        Log.e("screenWidth::", "screenWidth::" + screenWidth);

    }


}
