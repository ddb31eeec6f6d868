/*
 * Shows a captured photo as a square preview and lets the user label it with a dish name and a
 * nearby food place, picked from a nearby-place search. onCreate reads the fragment arguments and
 * the user's coordinates, onCreateView loads the capture bitmap, and uiInitialize wires one shared
 * entry dialog whose behaviour switches on typeValue ("dish" or "location"). Typing a location is
 * debounced through a Handler and a Runnable before a FetchLocations task queries the place search
 * and fills the dialog's drop-down. Choices are published through static fields here and on other
 * classes, and the location text is kept in the "Feeds" preferences, which onResume reads back
 * into the labels. camera(), camera2() and camera3() rotate or mirror the preview, then scale it
 * and crop it to a square sized from the screen scale.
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
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.ActivityCropShareImage;
import com.obverio.CameraActivity;
import com.obverio.CustomCameraActivity;
import com.obverio.R;
import com.obverio.adapters.FeedLocSearchAdapter;
import com.obverio.utils.DBHelper;
import com.obverio.utils.DataFile;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.ListDishNames;
import com.obverio.utils.ProfileInfo;
import com.obverio.utils.RestImages;
import com.obverio.utils.RestLocations;
import com.obverio.utils.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rmn.androidscreenlibrary.ASSL;

public class PagerFragSkin2 extends Fragment
{
    private Context mCtx;
    private View fragmentView;
    /**
     * value and deviceAngle come from the arguments in onCreate; rotated works as a 0/1 guard that
     * camera2() and camera3() share, so once either one rotates the preview, neither rotates it
     * again on this instance.
     */
    private int value, deviceAngle, rotated = 0;
    /**
     * Display rotation, read in onCreateView; the camera methods compare it only with
     * Surface.ROTATION_270.
     */
    int rotation;
    private float dpWidth, dpHeight;
    /**
     * dishValid and locValid are reset to false in uiInitialize and become true on the first text
     * change of their type, so the watcher copies text only from the second change onward.
     */
    private boolean cameraType, dishValid = false, locValid = false;
    /**
     * These views are static, so other classes can reach the preview and labels; every
     * onCreateView overwrites them with the newest fragment's views.
     */
    public static ImageView imgPreview;
    private Bitmap previewBitmap;
    private LinearLayout container;
    public static RelativeLayout layoutImg;
    private Typeface typeaparaj2, typeaparajb2, typeaparaj, typefjalla, typebelli, typeoswald, typepeajennyscript;
    public static TextView txtDishName, txtLocationName;
    public static String searchDishName;
    /**
     * response is written by both FetchDishes and FetchLocations on their background threads, each
     * overwriting what the other stored.
     */
    private String response = "", status = "", dish_name = "", userLat = "", userLong = "", feedLocation = "";
    private View mCustomView;
    private TextView mTextView, txtHeader;
    private Dialog dialog;
    private ImageView imgBack, imgLogo;
    private Button btnOk;
    private ProgressBar progressBar;
    private FeedLocSearchAdapter searchAdapter;
    private FeedLocationGetSet feedLocationGetSet;
    private ProfileInfo info;
    private AutoCompleteTextView txtTypeName;
    public static String restName = "";
    private ProgressDialog pDialog;
    public ArrayAdapter<String> adapter;
    private GPSTracker gpsTracker;
    public static String restLat = "";
    public static String restLong = "";
    private RestImages imgLocGetSet;
    private ArrayList<RestImages> restImagesList ;
    /**
     * searchValue is set by the watcher, sent as the name filter by FetchLocations and saved to
     * preferences by afterTextChanged.
     */
    public static String searchValue = "";
    public static String dishVal = "";
    public static String locVal = "";
    private SessionManager sessionManager;
    private String restaurantName = "", restCityName = "";
    public String restId = "", picResponse = "", imgUrl = "";;
    public static int devicewidth;
    public static int  actionBarHeight;
    /**
     * typeValue is set through the callback passed at the end of uiInitialize and selects the
     * "location" or "dish" branch in the watcher, item listener and OK button.
     */
    private String imagePath = "", imageType = "", typeValue = "";
    private TextWatcher textWatcher = null;
    /**
     * Delay in milliseconds before the debounce Runnable runs; that Runnable also demands 1500 ms
     * (idle_min minus 500) of quiet since last_text_edit.
     */
    long idle_min = 2000;
    long last_text_edit = 0;
    Handler h = new Handler();
    /**
     * already_queried stops a second search for the same pause and also decides whether finished
     * results open the drop-down.
     */
    boolean already_queried = false;
    private Runnable input_finish_checker;
    private SharedPreferences sharedPreferences;
    private File mFileTemp1;
    private Bitmap changeBitmap = null;
    private DBHelper mdbHelper;

    /**
     * value and deviceAngle are read in onCreate. value == 1 selects the mirrored path in
     * camera(), camera2() and camera3(), and deviceAngle feeds the angle snapping.
     */
    public static Fragment newInstance(int someInt, int value, int deviceAngle) {
        PagerFragSkin2 fragmentFirst = new PagerFragSkin2();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putInt("value", value);
        args.putInt("anll", deviceAngle);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * Needs the arguments built by newInstance; getArguments() is read without a null check, so a
     * bare constructor would make these reads throw.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mCtx = getActivity();
        sessionManager = new SessionManager(getActivity());
        value = getArguments().getInt("value");
        deviceAngle = getArguments().getInt("anll");

        sharedPreferences = mCtx.getSharedPreferences("Feeds", Context.MODE_PRIVATE);
        gpsTracker = new GPSTracker(mCtx);
        mdbHelper = new DBHelper(mCtx);

        // With a GPS fix the coordinates are also saved in the session, which is where
        // FetchLocations reads the search centre from.
        if (gpsTracker.canGetLocation())
        {
            userLat = String.valueOf(gpsTracker.latitude);
            userLong = String.valueOf(gpsTracker.longitude);
            feedLocation=userLat+","+userLong;
            sessionManager.createLocUserLat(userLat);
            sessionManager.createLocUserLong(userLong);
        }
        else
        {
            // Without a fix the last coordinates saved in the session are reused, and feedLocation
            // stays empty.
            userLat = sessionManager.getLocUserLat();
            userLong = sessionManager.getLocUserLong();
        }
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Inflation must come before uiInitialize because that method looks up its views in
        // fragmentView.
        fragmentView = inflater.inflate(R.layout.layout_picture7, container, false);

        uiInitialize();
        imgPreview = (ImageView)fragmentView.findViewById(R.id.previewImg);

        WindowManager windowManager = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
        rotation = windowManager.getDefaultDisplay().getRotation();

        // The capture bitmap is a static field on CustomCameraActivity, so it must be set before
        // this view is created.
        previewBitmap = CustomCameraActivity.bmpCapture;

        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int displayWidth = getResources().getDisplayMetrics().widthPixels;

        // Crop the captured image to a square
        try
        {
            // Cuts a width-by-width square from the top-left. A 1080x1920 capture becomes
            // 1080x1080; with a 1920x1080 capture the height is too small, createBitmap throws,
            // and the catch leaves the bitmap uncropped.
            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getWidth());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A bitmap left on ActivityCropShareImage replaces the capture entirely, cropped or not.
        if (ActivityCropShareImage.mainBitmap!=null)
        {
            previewBitmap = ActivityCropShareImage.mainBitmap;
        }
        imgPreview.setImageBitmap(previewBitmap);

        return fragmentView;
    }

    /**
     * createBitmap sizes the result to the rotated bounds, so 90 or 270 degrees swap the sides
     * (800x600 becomes 600x800); filtering is off.
     */
    private Bitmap rotate(Bitmap realImage, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(),
                realImage.getHeight(), matrix, false);
    }

    /**
     * Returns the package manager's answer for FEATURE_CAMERA unchanged.
     */
    private boolean isDeviceSupportCamera() {
        if (mCtx.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA))
        {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Writes the bitmap as a PNG named name under Android/data/Tapabl/Images on external storage;
     * file errors are caught here and never reach the caller.
     */
    private boolean storeImage(Bitmap imageData, String name) {
        // File.mkdir creates only one directory level, so each parent is checked and created in
        // turn.
        File androidDir = new File(Environment.getExternalStorageDirectory()+"/Android");
        if(!androidDir.exists())
            androidDir.mkdir();
        File dataDir = new File(Environment.getExternalStorageDirectory()+"/Android/data");
        if(!dataDir.exists())
            dataDir.mkdir();
        File appDir = new File(Environment.getExternalStorageDirectory()+"/Android/data/Tapabl");
        if(!appDir.exists())
            appDir.mkdir();
        File imagesDir = new File(Environment.getExternalStorageDirectory()+"/Android/data/Tapabl/Images");
        if(!imagesDir.exists())
            imagesDir.mkdir();

        final String imageStoragePath = Environment.getExternalStorageDirectory() + "/Android/data/Tapabl/Images/"+name;

        try
        {
            File imageFile = new File(imageStoragePath);
            // The old file is deleted and recreated empty before the PNG stream opens on the same
            // path.
            imageFile.delete();
            FileWriter writer = new FileWriter(imageFile);
            writer.append("");
            writer.flush();
            writer.close();

            FileOutputStream fos = new FileOutputStream(imageStoragePath);
            // PNG is lossless, so Bitmap.compress ignores the quality value 100 here.
            imageData.compress(Bitmap.CompressFormat.PNG,100,fos);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException f){}
        catch (IOException e){}

        return true;
    }

    /**
     * Loads the fonts, binds the labels and builds one entry dialog that both the dish and the
     * location entry reuse, with their listeners and the debounce Runnable.
     */
    private void uiInitialize()
    {
        typeaparaj2 = Typeface.createFromAsset(mCtx.getAssets(), "fonts/aparaji_2.ttf");
        typeaparajb2 = Typeface.createFromAsset(mCtx.getAssets(), "fonts/aparajb_2.ttf");
        typeaparaj = Typeface.createFromAsset(mCtx.getAssets(), "fonts/aparaj_2.ttf");
        typefjalla = Typeface.createFromAsset(mCtx.getAssets(), "fonts/FjallaOne-Regular.ttf");
        typebelli = Typeface.createFromAsset(mCtx.getAssets(), "fonts/BELLI_0.TTF");
        typeoswald = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Oswald-Regular.ttf");
        typepeajennyscript = Typeface.createFromAsset(mCtx.getAssets(), "fonts/peajennyscript.ttf");

        txtDishName = (TextView) fragmentView.findViewById(R.id.txtDishName);
        txtDishName.setTypeface(typepeajennyscript);

        layoutImg = (RelativeLayout) fragmentView.findViewById(R.id.layoutImg);

        txtLocationName = (TextView) fragmentView.findViewById(R.id.txtLocationName);
        txtLocationName.setTypeface(typeoswald);

        locValid = false;
        dishValid = false;

        // The dialog belongs to this view; its AutoCompleteTextView, progress bar and OK button
        // are looked up inside the dialog, not in fragmentView.
        dialog = new Dialog(getActivity(),
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_custom_dialog);

        txtTypeName = (AutoCompleteTextView) dialog.findViewById(R.id.txtTypeName);
        progressBar = (ProgressBar)dialog.findViewById(R.id.pBar);
        btnOk = (Button)dialog.findViewById(R.id.btnOk);

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Clears the dim flag so the preview stays undimmed behind the top-aligned dialog.
        params.flags &=~ WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        textWatcher = new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Location typing updates the shared search text and schedules a debounced place
                // search.
                if(typeValue.equalsIgnoreCase("location"))
                {
                    Log.e("type is locccc", "type is locccc");
                    // The first location change only arms locValid; later changes copy the text
                    // into searchValue and PagerFragSkin1.locVal.
                    if(locValid)
                    {
                        searchValue = s.toString();
                        PagerFragSkin1.locVal = searchValue;
                    }
                    locValid = true;
                    System.out.println("search val5 " + s.toString());

                    // An empty field schedules nothing, so clearing the text never starts a
                    // search.
                    if(!(txtTypeName.getText().toString().equalsIgnoreCase("")))
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        last_text_edit = System.currentTimeMillis();
                        already_queried= false;
                        // Each keystroke posts another checker, and earlier ones may still be
                        // queued; the time test in the Runnable makes all but the last do nothing.
                        h.postDelayed(input_finish_checker, idle_min);
                    }
                }
                else if(typeValue.equalsIgnoreCase("dish"))
                {
                    Log.e("type is locccc", "type is locccc");
                    if(dishValid)
                    {
                        searchDishName = s.toString();
                        Log.e("searchDishName::::<<>>", "searchDishName::::<<>>"+searchDishName);
                        PagerFragSkin1.dishVal = searchDishName;
                    }
                    dishValid = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Saves searchValue as "locationName" in the "Feeds" preferences after each
                // location edit; onResume reads it back. An empty searchValue is not written.
                if(typeValue.equalsIgnoreCase("location"))
                {
                    if(!(searchValue.equalsIgnoreCase("")))
                    {
                        sharedPreferences.edit().putString("locationName", searchValue).commit();
                    }
                }
            }
        };

        // AutoCompleteTextView puts the chosen text into the field before calling this listener,
        // so the watcher has already queued a checker and cleared already_queried by then.
        txtTypeName.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(typeValue.equalsIgnoreCase("location"))
                {
                    try
                    {
                        InputMethodManager imm = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's current state rather than forcing
                        // it to one side; exceptions from it are ignored.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    catch (Exception ee){}
                    dialog.dismiss();
                    txtLocationName.setText(txtTypeName.getText().toString());
                    CameraFragSkin1.locVal = txtTypeName.getText().toString();

                    // searchAdapter comes from the latest FetchLocations.onPostExecute, and
                    // position indexes that search's copy of the results; the bundle keys
                    // "RestLat" and "RestLong" hold the chosen place's coordinates.
                    Bundle getBundle = searchAdapter.showDetails(position);
                    restLat = getBundle.getString("RestLat");
                    restLong = getBundle.getString("RestLong");

                    RestLocations.restLat = restLat;
                    RestLocations.restLong = restLong;
                    Log.e("newLat::", "newLat::" + restLat);
                    Log.e("newLong::", "newLong::" + restLong);

                }

                progressBar.setVisibility(View.GONE);

                // Setting already_queried here makes the checker queued by the completion text
                // skip its search, so choosing a place starts no new query.
                already_queried = true;
            }
        });
        // Starts the place search once typing has paused long enough
        input_finish_checker = new Runnable() {
            public void run() {
                // The check passes only when at least 1500 ms have gone by since the last edit.
                // With edits at 0 and 1000 ms, the checker run at 2000 sees 2000 < 2500 and stops;
                // the one run at 3000 sees 3000 > 2500 and searches.
                if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {
                    System.out.println("in the first " + already_queried);
                    if (!already_queried) {
                        System.out.println("already_queried " + already_queried);
                        already_queried = true;
                        // An AsyncTask can execute only once, so each search gets a new
                        // FetchLocations.
                        new FetchLocations().execute();
                    }
                }
            }
        };


        // For "dish" the OK button commits the typed name to the label and
        // CameraFragSkin1.dishVal; for "location" it only dismisses the dialog and the keyboard,
        // because a location is committed by picking a suggestion.
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                Log.e("btnClickedTypeValue::", "btnClickedTypeValue::" + typeValue);
                try
                {
                    InputMethodManager imm = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT, 0);
                }
                catch (Exception ee){}
                if(typeValue.equalsIgnoreCase("dish"))
                {
                    Log.e("iiiiiiin dishnot null", "iiiiiiin dishnot null");
                    Log.e("btnClickedTypeValue::dish", "btnClickedTypeValue::dish");

                    // With an empty field the label keeps its text and only the hint is set.
                    if (!(txtTypeName.getText().toString().equalsIgnoreCase("")))
                    {
                        Log.e("dishbtnClickedtxtTypeName not null", "dishbtnClickedtxtTypeName not null");
                        Log.e("in dishnot null", "in dishnot null");
                        Log.e("getText", "getText" + txtTypeName.getText().toString());
                        txtDishName.setText(txtTypeName.getText().toString());
                        CameraFragSkin1.dishVal = txtTypeName.getText().toString();
                        Log.e("gettextttttt", "gettextttttt" + txtDishName.getText().toString());
                    }
                    else
                    {
                        txtDishName.setHint("Name of the Dish");
                    }
                }
            }
        });

        // The labels open the entry dialog; clearing the field is the first change the flags skip.
        txtTypeName.addTextChangedListener(textWatcher);
        SkinEntryDialog.openOnLabels(mCtx, txtDishName, txtLocationName, txtTypeName, dialog, type -> typeValue = type);
    }

    /**
     * Returns null for a degree of exactly 0, not the input bitmap, so callers must handle null
     * for an unrotated request.
     */
    public static Bitmap createRotatedBitmap(Bitmap bm, float degree)
    {
        Bitmap bitmap = null;
        if (degree != 0)
        {
            Matrix matrix = new Matrix();
            // preRotate on a new identity matrix gives the same result as postRotate; the filter
            // flag is on here, unlike in rotate().
            matrix.preRotate(degree);
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                    matrix, true);
        }
        return bitmap;
    }

    @Override
    public void onResume()
    {
        Log.e("onResume()2222", "onResume()2222");
        // Restores the labels from the "Feeds" preferences; missing or empty values leave the
        // current text unchanged.
        if(!sharedPreferences.getString("dishName", "").equals(""))
        {
            txtDishName.setText(sharedPreferences.getString("dishName", ""));
        }


        if(!sharedPreferences.getString("locationName", "").equals(""))
        {
            txtLocationName.setText(sharedPreferences.getString("locationName", ""));
        }
        super.onResume();
    }

    /**
     * Only shows bmp in the static preview view; errors are printed and swallowed.
     */
    private void saveBitmap(Bitmap bmp,String fileName)
    {
        try
        {
            imgPreview.setImageBitmap(bmp);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the camera bitmap to a temporary JPEG and reads its EXIF, mirrors the preview when
     * value is 1, then scales and square-crops it.
     */
    void camera()
    {
        try
        {
            // If previewBitmap is null these calls throw and the catch prints the error; the later
            // block then fails on the same null and is caught too.
            previewBitmap.getHeight();
            previewBitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try
        {
            // The temporary JPEG goes to external storage when it is mounted and to the app's
            // files directory otherwise; each camera method overwrites the same file.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                mFileTemp1 = new File(Environment.getExternalStorageDirectory(), "/temp_photo.jpg");
            } else
            {
                mFileTemp1 = new File(mCtx.getFilesDir(), "/temp_photo.jpg");
            }

            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(mFileTemp1);
                // The file is written from CameraActivity.mainBitmap, not from previewBitmap, so
                // the EXIF read below reflects that bitmap's encoding.
                CameraActivity.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if(value!=1){
                ExifInterface exif = new ExifInterface(mFileTemp1.toString());
                // getAttribute returns null when the tag is absent, as in a JPEG from
                // Bitmap.compress; that matches no code, so the picture counts as upright.
                if("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                }else if("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                }else if("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                }else if("0".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                }

                // Snap the device angle to the nearest multiple of 90
                int snapAng = (deviceAngle/90)*90 + ((deviceAngle%90)<45?0:90);
                // Example: deviceAngle 130 gives 90 + 0 = 90 since 40 < 45; deviceAngle 140 gives
                // 90 + 90 = 180 since 50 ≥ 45.
                int ang = snapAng;
                // In the Surface.ROTATION_270 orientation the snapped angle
                // is reduced by 90, for example 180 becomes 90.
                if(rotation==Surface.ROTATION_270){
                    ang -= 90;
                }

                if(!DataFile.isDeviceSupportCamera(mCtx)){
                }

            }else{
                // Mirror the image horizontally
                Matrix matrix = new Matrix();
                Matrix revert = new Matrix();
                // The row-major matrix {-1,0,0; 0,1,0; 0,0,1} negates x; createBitmap shifts the
                // flipped bounds back to positive coordinates, so the size stays the same.
                revert.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
                matrix.postConcat(revert);
                previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            }
            // The smaller of the two screen scale factors sets the side of the square so it fits
            // both axes.
            float scle = Math.min(ASSL.Xscale(), ASSL.Yscale());
            int heighth = previewBitmap.getHeight();
            int widthw = previewBitmap.getWidth();
            // The short side becomes 530*scle and the long side keeps the aspect ratio. With scle
            // 1, 1080x1920 becomes 530x942 and 1920x1080 becomes 942x530.
            if(heighth>widthw)
            {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 *scle), (int) (530 * ((float)heighth/(float)widthw) * scle), true);
            }
            else
            {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ((float)widthw/(float)heighth) * scle), (int) (530 * scle), true);
            }
            // Keeps the top-left 530*scle square, so a portrait image loses its bottom and a
            // landscape image loses its right side.
            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, (int)(530*scle), (int)(530*scle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like camera(), but on the non-mirrored path it turns the preview by the EXIF orientation,
     * and on the mirrored path it adds a 90° turn, each at most once per instance.
     */
    void camera2()
    {
        try
        {
            previewBitmap.getHeight();
            previewBitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try
        {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                mFileTemp1 = new File(Environment.getExternalStorageDirectory(), "/temp_photo.jpg");
            } else
            {
                mFileTemp1 = new File(mCtx.getFilesDir(), "/temp_photo.jpg");
            }

            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(mFileTemp1);
                CameraActivity.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if(value!=1){
                ExifInterface exif = new ExifInterface(mFileTemp1.toString());
                int degree = 0;
                // EXIF codes map as 6 to 90°, 8 to 270°, 3 to 180° and "0" to 90°; a missing tag
                // or any other code leaves 0°, so rotate() only copies the bitmap.
                if("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                    degree = 90;
                }else if("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                    degree = 270;
                }else if("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                    degree = 180;
                }else if("0".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                    degree = 90;
                }
                // Rotate only once
                if (rotated==0)
                {
                    previewBitmap = rotate(previewBitmap, degree);
                    rotated=1;
                }

                int snapAng = (deviceAngle/90)*90 + ((deviceAngle%90)<45?0:90);
                int ang = snapAng;
                if(rotation==Surface.ROTATION_270){
                    ang -= 90;
                }

                if(!DataFile.isDeviceSupportCamera(mCtx)){
                }

            }else{
                // Mirror the image horizontally
                Matrix matrix = new Matrix();
                Matrix revert = new Matrix();
                revert.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
                matrix.postConcat(revert);
                if(rotated==0)
                {
                    // postRotate after postConcat means the bitmap is mirrored first and then
                    // rotated 90°. Like the back-camera path, this runs once per instance through
                    // rotated.
                    matrix.postRotate(90);
                    rotated=1;
                }
                previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            }
            float scle = Math.min(ASSL.Xscale(), ASSL.Yscale());
            int heighth = previewBitmap.getHeight();
            int widthw = previewBitmap.getWidth();
            if(heighth>widthw)
            {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 *scle), (int) (530 * ((float)heighth/(float)widthw) * scle), true);
            }
            else
            {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ((float)widthw/(float)heighth) * scle), (int) (530 * scle), true);
            }
            // The rotation or mirror is applied before this scale and crop, so a second call
            // rescales the already cropped square without turning it again.
            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, (int)(530*scle), (int)(530*scle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Like camera(), except the non-mirrored path turns the preview by a fixed 270° at most once
     * instead of using the EXIF code.
     */
    void camera3()
    {
        try
        {
            previewBitmap.getHeight();
            previewBitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try
        {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                mFileTemp1 = new File(Environment.getExternalStorageDirectory(), "/temp_photo.jpg");
            } else
            {
                mFileTemp1 = new File(mCtx.getFilesDir(), "/temp_photo.jpg");
            }

            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(mFileTemp1);
                CameraActivity.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if(value!=1)
            {
                Log.e("CAMERA_FACING_FRONT", "CAMERA_FACING_FRONT");
                ExifInterface exif = new ExifInterface(mFileTemp1.toString());
                if("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                }else if("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                }else if("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                }else if("0".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                }
                // Rotate only once
                if (rotated==0)
                {
                    // The turn is fixed at 270°; the EXIF branches above set nothing, and this
                    // rotation does not depend on the orientation tag.
                    previewBitmap = rotate(previewBitmap, 270);
                    rotated=1;
                }

                int snapAng = (deviceAngle/90)*90 + ((deviceAngle%90)<45?0:90);
                int ang = snapAng;
                if(rotation==Surface.ROTATION_270){
                    ang -= 90;
                }

                if(!DataFile.isDeviceSupportCamera(mCtx)){
                }

            }
            else
            {
                Log.e("!!! CAMERA_FACING_FRONT", "!!! CAMERA_FACING_FRONT");
                // Mirror the image horizontally
                Matrix matrix = new Matrix();
                Matrix revert = new Matrix();
                revert.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
                matrix.postConcat(revert);
                previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            }
            float scle = Math.min(ASSL.Xscale(), ASSL.Yscale());
            int heighth = previewBitmap.getHeight();
            int widthw = previewBitmap.getWidth();
            if(heighth>widthw)
            {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 *scle), (int) (530 * ((float)heighth/(float)widthw) * scle), true);
            }
            else
            {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ((float)widthw/(float)heighth) * scle), (int) (530 * scle), true);
            }
            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, (int)(530*scle), (int)(530*scle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        Log.e("onDestroy2222", "onDestroy2222");
        super.onDestroy();
    }

    /**
     * Loads dish names from the server's "dishes" endpoint into ListDishNames.predictionsArr while
     * a modal progress dialog is shown.
     */
    class FetchDishes extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = ProgressDialog.show(mCtx,"", "Please wait");
        }

        @Override
        protected String doInBackground(String... params)
        {
            response = JSONParser.makeHttpRequest(Global.SERVER_URL+"dishes", "POST");
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");

                // The server's "status" must equal "true" case-insensitively; otherwise no names
                // are added.
                if (status.equalsIgnoreCase("true"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("dish");
                    for (int index = 0; index < jsonArray.length(); index++)
                    {
                        JSONObject dishObj = jsonArray.getJSONObject(index);
                        dish_name = dishObj.getString("dish_name");

                        // Names are appended without clearing the list first, so a second run adds
                        // every name again.
                        ListDishNames.predictionsArr.add(dish_name);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // pDialog is the field set in onPreExecute; another FetchDishes started in between
            // would replace it, and only the newer dialog would be dismissed here.
            if (pDialog.isShowing())
            {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Searches places near the saved session coordinates whose names match searchValue, ranked by
     * distance, and installs the results as the dialog's suggestions.
     */
    class FetchLocations extends AsyncTask<String, Void, String>
    {
        // Each search fills its own list: one still running when the next starts adds to its own
        // list, not to the new one.
        private ArrayList<FeedLocationGetSet> feedLocationArrayList;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Log.e("fetchLoc onPreExecute", "fetchLoc onPreExecute");

            feedLocationArrayList = new ArrayList<FeedLocationGetSet>();

            Log.e("on pre execute", "on pre execute");
        }
        @Override
        protected String doInBackground(String... params)
        {
            Log.e("fetchLoc doInBackground", "fetchLoc doInBackground");
            HttpClient httpclient = new DefaultHttpClient();
            String uri = null;
            try
            {
                // Every query value is URL-encoded; the "|" separators in the type list become
                // %7C, and the search centre is the session latitude and longitude joined by a
                // comma.
                uri = Global.PLACES_URL + "search/json?"
                        + "key=" + URLEncoder.encode("YOUR_GOOGLE_PLACES_API_KEY", "UTF-8")
                        + "&location=" + URLEncoder.encode(sessionManager.getLocUserLat(), "UTF-8")
                        + "," + URLEncoder.encode(sessionManager.getLocUserLong(), "UTF-8")
                        + "&rankby=" + URLEncoder.encode("distance", "UTF-8")
                        + "&types=" + URLEncoder.encode("food|bakery|cafe|restaurant|meal_delivery|meal_takeaway", "UTF-8")
                        + "&name=" + URLEncoder.encode(searchValue, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // URLEncoder already turns spaces into '+', so this replace can only affect spaces in
            // the unencoded PLACES_URL prefix.
            uri = uri.replace(" ","%20");
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            try
            {
                response = httpclient.execute(httppost, responseHandler);
                Log.e("fetch location response1::", "" + response);
                JSONObject jsonObject = new JSONObject(response);
                String locationStatus = jsonObject.getString("status");


                // Any status other than "OK", such as one for no results, leaves the list empty,
                // and an empty adapter is still installed.
                if(locationStatus.equalsIgnoreCase("OK"))
                {
                    JSONArray resultArray = jsonObject.getJSONArray("results");
                    for(int i = 0; i < resultArray.length(); i++)
                    {
                        // The shared feedLocationGetSet field gets a new object on each pass, so
                        // every list entry is a separate object even though the field ends up
                        // holding only the last one.
                        feedLocationGetSet = new FeedLocationGetSet();
                        JSONObject objectPlace = resultArray.getJSONObject(i);

                        JSONObject geometryObject = objectPlace.getJSONObject("geometry");
                        JSONObject locObject = geometryObject.getJSONObject("location");
                        String latLoc = locObject.getString("lat");
                        String lngLoc = locObject.getString("lng");

                        String nameLoc = objectPlace.getString("name");
                        String vicinity = objectPlace.getString("vicinity");

                        feedLocationGetSet.setRest_lat(latLoc);
                        feedLocationGetSet.setRest_lng(lngLoc);
                        feedLocationGetSet.setRest_name(nameLoc);
                        feedLocationGetSet.setaddress(vicinity);

                        feedLocationArrayList.add(feedLocationGetSet);
                    }
                }
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // Runs on the UI thread, so the dialog's progress bar and adapter can be changed here.
            progressBar.setVisibility(View.GONE);
            // The adapter gets its own copy of this search's list.
            searchAdapter = new FeedLocSearchAdapter(mCtx, R.layout.layout_foursquare_data,
                    new ArrayList<FeedLocationGetSet>(feedLocationArrayList));
            txtTypeName.setAdapter(searchAdapter);
            // already_queried is true here unless a keystroke after the search started cleared it,
            // so results that the user has already typed past do not open the drop-down.
            if(already_queried){
                try{
                    txtTypeName.showDropDown();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // Clearing the flag leaves the next debounce free to search again.
            already_queried= false;
        }
    }
}
