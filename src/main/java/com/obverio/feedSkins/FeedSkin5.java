/*
 * Builds the fifth preview skin from layout_feed_skin5 in a full-screen window. It places
 * ActivityFeedPost.previewBitmap, the dish name and the restaurant name from ActivityFeedPost's
 * static fields into the layout. The preview box takes the full screen width and that width plus
 * 25 pixels in height, and layoutDone absorbs the remaining height. The public static view fields
 * are overwritten on each onCreate with the current instance's views.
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

public class FeedSkin5 extends Activity {


    public static RelativeLayout rLayoutFeedSkin;
    private RelativeLayout rLayoutTop;
    public static TextView txtLocationName, txtDishName;
    public static String getFeedReview = "", newRealPath = "", newRestName = "", newRestLat = "",
            newRestLong = "", newDishName = "", realPath = "";
    public static Bitmap bitmap, screenShotBitmap = null;
    public static float newFeedRating;
    public static ImageView previewImg;
    private RelativeLayout layoutDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called ahead of setContentView, since Android rejects window feature requests made after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_feed_skin5);

        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        rLayoutFeedSkin = (RelativeLayout) findViewById(R.id.rLayoutFeedSkin);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = screenWidth;
        params.height = (screenWidth + 25);
        rLayoutFeedSkin.setLayoutParams(params);

        previewImg = (ImageView) findViewById(R.id.previewImg);
        // On failure the trace is printed, and the activity proceeds without the preview.
        try {
            previewImg.setImageBitmap(ActivityFeedPost.previewBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtDishName = (TextView) findViewById(R.id.txtDishName);
        txtLocationName = (TextView) findViewById(R.id.txtLocationName);
        txtDishName.setText(ActivityFeedPost.getDishName);
        txtLocationName.setText(ActivityFeedPost.getRestName);
        layoutDone = (RelativeLayout) findViewById(R.id.layoutDone);
        rLayoutTop = (RelativeLayout) findViewById(R.id.rLayoutTop);

        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int heightPx;
        // The cast is valid only while layoutDone's parent is a RelativeLayout, because the
        // returned params take the parent's type.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutDone
                .getLayoutParams();
        // During onCreate rLayoutTop is not yet laid out, so its height is usually 0. With a
        // 1080-wide, 1920-tall screen, layoutDone gets 1920 - 1080 - 25 = 815 pixels, and
        // cameraHeightPx comes to 1105, which is screenWidth + 25.
        heightPx = screenHeight - screenWidth
                - rLayoutTop.getHeight() - 25;
        param.height = heightPx;
        int cameraHeightPx;
        cameraHeightPx = screenHeight - heightPx
                - rLayoutTop.getHeight();
        Log.e("cameraHeight:::", "cameraHeight:::" + cameraHeightPx);
        Log.e("screenWidth::", "screenWidth::" + screenWidth);
        // Setting the params back on the view requests a layout that a field edit alone would not
        // request.
        layoutDone.setLayoutParams(param);
    }

}
