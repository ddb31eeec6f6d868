/*
 * Shows a full-screen, title-less preview of ActivityFeedPost.screenShotBitmap in a box as wide as
 * the screen and 25 pixels taller than it is wide. The public static fields are class-level, so
 * each onCreate replaces the stored views with those of the newest instance. The height figures at
 * the end are only logged.
 */
package com.obverio.feedSkins;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.ActivityFeedPost;
import com.obverio.R;

public class DummySkin extends Activity {


    public static RelativeLayout rLayoutFeedSkin;
    private RelativeLayout rLayoutTop;
    public static TextView txtLocationName, txtDishName;
    public static String getFeedReview = "", newRealPath = "", newRestName = "", newRestLat = "",
            newRestLong = "", newDishName = "", realPath = "";
    public static Bitmap bitmap, screenShotBitmap = null;
    public static float newFeedRating;
    public static ImageView previewImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView; Android throws if a window feature is requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_dummy);
        Log.e("dummySkin::::", "dummySkin::::");
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        rLayoutFeedSkin = (RelativeLayout) findViewById(R.id.rLayoutFeedSkin);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = screenWidth;
        params.height = (screenWidth + 25);
        rLayoutFeedSkin.setLayoutParams(params);

        previewImg = (ImageView) findViewById(R.id.previewImg);

        try {
            // A failure here is printed, and the screen stays up without the image.
            previewImg.setImageBitmap(ActivityFeedPost.screenShotBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rLayoutTop = (RelativeLayout) findViewById(R.id.rLayoutTop);

        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int heightPx;
        // rLayoutTop has not been laid out during onCreate, so getHeight() normally returns 0. On
        // a 1080-by-1920 screen that gives heightPx = 1920 - 1080 - 0 - 25 = 815 and
        // cameraHeightPx = 1920 - 815 = 1105. Whatever the top height is, cameraHeightPx always
        // works out to screenWidth + 25.
        heightPx = screenHeight - screenWidth
                - rLayoutTop.getHeight() - 25;

        int cameraHeightPx;
        cameraHeightPx = screenHeight - heightPx
                - rLayoutTop.getHeight();
        Log.e("cameraHeight:::", "cameraHeight:::" + cameraHeightPx);
        Log.e("screenWidth::", "screenWidth::" + screenWidth);

    }


}
