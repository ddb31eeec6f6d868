/*
 * Sets up a camera-related fragment that works out the user's coordinates when it is created and
 * keeps the image the camera screen holds when its view is built. onCreate takes a fresh GPS fix
 * and saves it in the session, or reads back the last saved pair when GPS can't give one.
 * onCreateView then inflates the layout, records the display rotation and takes CameraActivity's
 * static bitmap. The small helpers rotate a bitmap with a matrix and check for a camera.
 */
package com.zalnevan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.CameraActivity;
import com.obverio.R;
import com.obverio.adapters.FeedLocSearchAdapter;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.SessionManager;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CameraFragWithoutSkin extends Fragment {

    private Context mCtx;
    private View fragmentView;
    private File mFileTemp1;
    private Bitmap previewBitmap;
    private AutoCompleteTextView txtTypeName;
    public ArrayAdapter<String> adapter;
    private ProgressDialog pDialog;

    private Dialog dialog;

    /* Layout initialization */
    private ProgressBar progressBar;
    int rotation;
    /* Dish name get sets */
    public static String restName = "", restLat = "", restLong = "", searchValue = "", dishVal = "", locVal = "";
    private String response = "", status = "", dish_name = "", userLat = "", userLong = "";
    /* Get sets */

    public static String searchDishName;
    private ArrayList<FeedLocationGetSet> feedLocationArrayList;
    private FeedLocationGetSet feedLocationGetSet;

    /* Global Variables */
    private FeedLocSearchAdapter searchAdapter;
    private Typeface typecaviar, typepacifico;
    private int k = 0;
    private boolean dishValid = false;
    private boolean locValid = false;

    /* Session manager class */
    private SessionManager sessionManager;
    private SharedPreferences sharedPreferences;
    private GPSTracker gpsTracker;
    private Button btnOk;
    /* Custom Alert Layout Views */

    public static TextView txtDishName;
    public static TextView txtLocationName;
    public String restId = "", picResponse = "", imgUrl = "";
    private LinearLayout container;
    public static RelativeLayout layoutImg;
    private String typeValue = "";

    public static int devicewidth, actionBarHeight;

    /* Typing idle detection */
    private TextWatcher textWatcher = null;
    private Runnable input_finish_checker;
    long idle_min = 2000L;
    long last_text_edit = 0L;
    Handler h = new Handler();
    boolean already_queried = false;
    String getDishName = "";

    /**
     * The value goes into the arguments Bundle under "someInt" rather than a field, because the
     * framework gives a fragment its arguments back when it recreates it, while constructor state
     * would be lost.
     */
    public static Fragment newInstance(int someInt) {
        CameraFragWithoutSkin cmraWithoutSkin = new CameraFragWithoutSkin();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        cmraWithoutSkin.setArguments(args);
        return cmraWithoutSkin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity() returns the host here,
        // and the later methods reuse it through mCtx.
        mCtx = getActivity();

        // session
        sessionManager = new SessionManager(getActivity());

		/* sharedprefernces */
        sharedPreferences = mCtx.getSharedPreferences("Feeds", Context.MODE_PRIVATE);

		/* gps */
        gpsTracker = new GPSTracker(mCtx);

        // A fresh fix is written to the session under the "Loc" keys so that a later start without
        // GPS can fall back to it. Without a fix, the coordinates are whatever the session last
        // stored.
        if (gpsTracker.canGetLocation()) {
            Log.e("gpsTracker.canGetLocation()", "gpsTracker.canGetLocation()");
            userLat = String.valueOf(gpsTracker.latitude);
            userLong = String.valueOf(gpsTracker.longitude);

            sessionManager.createLocUserLat(userLat);
            sessionManager.createLocUserLong(userLong);

        } else {
            Log.e("!!!!!!gpsTracker.canGetLocation()", "!!!!!!!gpsTracker.canGetLocation()");
            userLat = sessionManager.getLocUserLat();
            userLong = sessionManager.getLocUserLong();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.layout_frag_without_skin, container, false);

        uiInitialize();

        WindowManager window = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns one of the Surface.ROTATION_ constants (0, 90, 180 or 270 degrees as
        // codes 0 to 3), not a degree value, so it must be mapped before being passed to rotate.
        rotation = window.getDefaultDisplay().getRotation();

        // Only the reference is taken. The fragment and CameraActivity point at the same Bitmap
        // object, so recycling it in one place affects the other.
        previewBitmap = CameraActivity.mainBitmap;
        return fragmentView;

    }

    private void uiInitialize() {
    }

    /**
     * The matrix turns the image about its origin, and createBitmap moves the result back into
     * positive space, so for 90 or 270 degrees width and height swap: 640x480 turned 90 comes back
     * 480x640. Filtering is off, which loses nothing for multiples of 90 degrees.
     */
    private Bitmap rotate(Bitmap realImage, int degress) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degress);
        return Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(),
                matrix, false);
    }

    /**
     * FEATURE_CAMERA reports a camera facing away from the screen, so a device with only a front
     * camera returns false here.
     */
    private boolean isDeviceSupportCamera() {
		/*
		 * General android method to determine if device has Camera
		 */
        return mCtx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

}
