/*
 * Shows a captured photo as a square preview and lets the user attach a dish name and a place to
 * it through a pop-up entry field. onCreate reads the fragment arguments and a location, taken
 * from GPSTracker or else from the values SessionManager last stored. onCreateView builds the
 * views, wires the dialog and shows the bitmap left by the camera or crop screen. Typing a place
 * schedules a delayed check on Handler h, which starts FetchLocations to search near the stored
 * coordinates and fill an autocomplete dropdown. Choices go to the labels and to static fields of
 * other classes, and onResume restores saved names from the "Feeds" preferences.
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

/**
 * Each instance reassigns the static labels, layout and preview when its view is built, so those
 * statics point at the views of the most recently created view.
 */
public class PagerFragSkin4 extends Fragment {

    private Context mCtx;
    private Dialog dialog;
    private Button btnOk;
    private TextView txtHeader;
    private View mCustomView;
    private TextView mTextView;
    private LinearLayout container;
    private Typeface typeaparaj, typeaparaj2,typefjalla,typebelli,typeBlackout_Sunrise,typeAnjelika_Rose_Thin;
    /**
     * Static so other code can reach the labels; uiInitialize overwrites them on every view
     * creation.
     */
    public static TextView txtDishName, txtLocationName;
    private ImageView imgLogo, imgBack;
    private boolean cameraType;
    private String imagePath = "";
    private String imageType = "";
    /**
     * Raw reply body shared by both background tasks; FetchDishes and FetchLocations each
     * overwrite it.
     */
    private String response = "";
    private String status = "";
    private String dish_name = "";
    private ProgressBar progressBar;
    private float dpHeight, dpWidth;
    /**
     * Coordinates kept as strings, from GPS when a fix exists and from the session otherwise.
     */
    private String userLat = "", userLong = "";
    private String feedLocation = "";
    private SessionManager sessionManager;
    private DBHelper mdbHelper;
    private String restaurantName = "";
    private String restCityName = "";
    /**
     * Once-only guard shared by camera() and camera2(): 0 until the first turn is applied, then 1
     * for the rest of this instance's life.
     */
    private int rotated = 0;
    private SharedPreferences sharedPreferences;
    private GPSTracker gpsTracker;
    private FeedLocationGetSet feedLocationGetSet;
    private FeedLocSearchAdapter searchAdapter;
    /**
     * Skip-first flags for the text watcher: the first change seen for a type is ignored, and
     * later changes are copied out. uiInitialize resets both to false.
     */
    private boolean dishValid = false;
    private boolean locValid = false;
    public static String dishVal = "";
    public static String locVal = "";
    public static String restName = "";
    public static String restLat = "";
    public static String restLong = "";
    /**
     * Current place query; FetchLocations reads it on its background thread for the name
     * parameter, and afterTextChanged saves it as "locationName".
     */
    public static String searchValue = "";
    public String restId = "";
    public String picResponse = "";
    public String imgUrl = "";
    public static String searchDishName;
    private ProfileInfo info;
    public static int devicewidth;
    public static int actionBarHeight;
    /**
     * "dish" or "location", compared ignoring case; empty until a label is tapped.
     */
    private String typeValue = "";
    public ArrayAdapter<String> adapter;
    private AutoCompleteTextView txtTypeName;
    private TextWatcher textWatcher = null;
    private Runnable input_finish_checker;
    private ProgressDialog pDialog;
    /**
     * Read from the "value" argument; 1 sends the camera methods down the mirror branch, and any
     * other value down the EXIF branch.
     */
    private int value;
    private RestImages imgLocGetSet;
    private ArrayList<RestImages> restImagesList;
    /**
     * Read from the "anll" argument in degrees; the camera methods snap it to a multiple of 90.
     */
    private int deviceAngle;
    private Bitmap previewBitmap;
    /**
     * Temp JPEG the camera methods write and then read the orientation tag from.
     */
    private File mFileTemp1;
    public static RelativeLayout layoutImg;
    public static ImageView imgPreview;

    /**
     * Packs the three ints under "someInt", "value" and "anll". onCreate calls getArguments() and
     * reads "value" and "anll", so the fragment needs this bundle or an equivalent one, or
     * onCreate fails on a null Bundle.
     */
    public static Fragment newInstance(int someInt,int value,int deviceAngle) {
        PagerFragSkin4 fragmentFirst = new PagerFragSkin4();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putInt("value", value);
        args.putInt("anll", deviceAngle);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    private View fragmentView;

    /**
     * Runs before onCreateView, so mCtx, sharedPreferences and the location strings are ready when
     * uiInitialize builds the views. With a GPS fix the coordinates are saved to the session for
     * later runs; without one the last saved pair is used and feedLocation stays empty.
     */
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        mCtx = getActivity();
        sessionManager = new SessionManager(getActivity());
        value = getArguments().getInt("value");
        deviceAngle = getArguments().getInt("anll");
        sharedPreferences = mCtx.getSharedPreferences("Feeds", mCtx.MODE_PRIVATE);
        gpsTracker = new GPSTracker(mCtx);
        mdbHelper = new DBHelper(mCtx);

        if (gpsTracker.canGetLocation()) {
            userLat = String.valueOf(gpsTracker.latitude);
            userLong = String.valueOf(gpsTracker.longitude);
            feedLocation = userLat + "," + userLong;
            // FetchLocations builds its query from these session values rather than from userLat
            // and userLong, so saving them here is what aims the search at the current position.
            sessionManager.createLocUserLat(userLat);
            sessionManager.createLocUserLong(userLong);
        } else {
            userLat = sessionManager.getLocUserLat();
            userLong = sessionManager.getLocUserLong();
        }
    }

    /**
     * Each time the view is created: inflate, set up labels and dialog, record the display
     * rotation for the camera methods, then pick and show the preview bitmap.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Must come before uiInitialize, which finds every label through fragmentView.
        fragmentView = inflater.inflate(R.layout.layout_pic_frag8, container, false);
        uiInitialize();
        imgPreview = (ImageView) fragmentView.findViewById(R.id.previewImg);

        WindowManager window = (WindowManager) mCtx.getSystemService(mCtx.WINDOW_SERVICE);
        // Display rotation as a Surface constant (0 to 3). The camera methods treat ROTATION_270
        // specially.
        rotation = window.getDefaultDisplay().getRotation();
        // Starts from the static capture left by CustomCameraActivity. If it is null, the crop
        // below throws and is caught.
        previewBitmap = CustomCameraActivity.bmpCapture;
        int heighth = getResources().getDisplayMetrics().heightPixels;
        int widthw = getResources().getDisplayMetrics().widthPixels;
        try {
            // Keeps the top-left square whose side equals the width: a 1080x1920 capture becomes
            // 1080x1080. For a capture wider than tall the height argument exceeds the bitmap, the
            // call throws, and the uncropped bitmap is kept.
            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getWidth());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A bitmap from the crop screen, when present, replaces the camera capture.
        if (ActivityCropShareImage.mainBitmap != null) {
            previewBitmap = ActivityCropShareImage.mainBitmap;
        }
        imgPreview.setImageBitmap(previewBitmap);
        return fragmentView;
    }

    /**
     * Returns a new bitmap turned by degrees; createBitmap sizes the output to the turned bounds,
     * so 800x600 turned 90 comes back as 600x800. Filtering is off. With 0 degrees it still
     * returns a copy.
     */
    private Bitmap rotate(Bitmap realImage, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(realImage, 0, 0,
                realImage.getWidth(), realImage.getHeight(), matrix, false);
    }


    private boolean isDeviceSupportCamera() {
        if (mCtx.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the bitmap as a full-quality PNG under Android/data/Tapabl/Images on external
     * storage. The directories are made one level at a time because mkdir creates a single level.
     * File errors are caught and the method still returns true after them.
     */
    private boolean storeImage(Bitmap imageData, String name) {
        //get path to external storage (SD card)
        File androidDir = new File(Environment.getExternalStorageDirectory() + "/Android");
        if (!androidDir.exists()) {
            androidDir.mkdir();
        }

        File dataDir = new File(Environment.getExternalStorageDirectory() + "/Android/data");
        if (!dataDir.exists()) {
            dataDir.mkdir();
        }
        File appDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/Tapabl");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File imagesDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/Tapabl/Images");
        if (!imagesDir.exists()) {
            imagesDir.mkdir();
        }

        String imageStoragePath = Environment.getExternalStorageDirectory() + "/Android/data/Tapabl/Images/" + name;
        try {
            File imageFile = new File(imageStoragePath);
            // The old file is deleted and recreated empty before the stream writes the new image
            // into it.
            imageFile.delete();
            FileWriter writer = new FileWriter(imageFile);
            writer.append("");
            writer.flush();
            writer.close();
            FileOutputStream fos = new FileOutputStream(imageStoragePath);
            imageData.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return true;
    }

    /**
     * Called from onCreateView after inflation. It sets the label fonts, then builds a full-width,
     * top-anchored dialog holding the shared entry field, progress bar and OK button, and wires
     * the listeners that move text between that field and the labels.
     */
    private void uiInitialize() {

        typeaparaj = Typeface.createFromAsset(mCtx.getAssets(), "fonts/aparaj_2.ttf");
        typeaparaj2 = Typeface.createFromAsset(mCtx.getAssets(), "fonts/aparaji_2.ttf");
        typefjalla = Typeface.createFromAsset(mCtx.getAssets(), "fonts/FjallaOne-Regular.ttf");
        typebelli = Typeface.createFromAsset(mCtx.getAssets(), "fonts/BELLI_0.TTF");
        typeAnjelika_Rose_Thin = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Anjelika_Rose_Thin.ttf");
        typeBlackout_Sunrise = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Blackout_Sunrise.ttf");


        txtDishName = (TextView) fragmentView.findViewById(R.id.txtDishName);
        txtLocationName = (TextView) fragmentView.findViewById(R.id.txtLocationName);
        txtDishName.setTypeface(typeBlackout_Sunrise);
        txtLocationName.setTypeface(typeAnjelika_Rose_Thin);
        layoutImg = (RelativeLayout) fragmentView.findViewById(R.id.layoutImg);
        locValid = false;
        dishValid = false;
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_custom_dialog);
        txtTypeName = (AutoCompleteTextView) dialog.findViewById(R.id.txtTypeName);
        progressBar = (ProgressBar) dialog.findViewById(R.id.pBar);
        btnOk = (Button) dialog.findViewById(R.id.btnOk);
        // Touching outside does not close the dialog; it closes through OK, a dropdown choice or a
        // tap on the image area.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Clears the dim flag so the photo stays fully visible under the dialog.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Tapping the image area closes the dialog and hides the keyboard; a keyboard error is
        // ignored.
        layoutImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(mCtx.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(txtTypeName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
            }
        });

        // Watcher for the shared entry field. Its effects depend on typeValue, which the label
        // clicks below set.
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For a location, the first change is skipped through locValid, and later changes
                // go to searchValue and PagerFragSkin1.locVal. A non-empty field shows the
                // spinner, stamps last_text_edit, clears already_queried and posts
                // input_finish_checker after idle_min, so every keystroke posts one more check.
                if (typeValue.equalsIgnoreCase("location")) {

                    Log.e("type is locccc", "type is locccc");
                    if (locValid) {
                        searchValue = s.toString();
                        PagerFragSkin1.locVal = searchValue;
                    }
                    locValid = true;
                    System.out.println("search val5 " + s.toString());
                    if (!txtTypeName.getText().toString().equalsIgnoreCase("")) {
                        progressBar.setVisibility(View.VISIBLE);
                        last_text_edit = System.currentTimeMillis();
                        already_queried = false;
                        h.postDelayed(input_finish_checker, idle_min);
                    }
                } else if (typeValue.equalsIgnoreCase("dish")) {

                    // For a dish, the first change is skipped through dishValid, and later changes
                    // go to searchDishName and PagerFragSkin1.dishVal; no search runs.
                    Log.e("type is locccc", "type is locccc");
                    if (dishValid) {
                        searchDishName = s.toString();
                        PagerFragSkin1.dishVal = searchDishName;
                    }
                    dishValid = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Saves the place query as "locationName" in "Feeds" after each change, and
                // onResume reads it back into the location label. An empty searchValue is not
                // saved, so the previous name stays.
                if (typeValue.equalsIgnoreCase("location")) {
                    if (!searchValue.equalsIgnoreCase(""))
                        sharedPreferences.edit().putString("locationName", searchValue).commit();
                }
            }
        };

        // Choosing a suggestion for a location closes the dialog, puts the chosen text into the
        // label and CameraFragSkin1.locVal, and copies that place's coordinates into restLat,
        // restLong and RestLocations. For any type it hides the spinner and sets already_queried,
        // so a pending check starts no further search.
        txtTypeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (typeValue.equalsIgnoreCase("location")) {
                    try {
                        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(mCtx.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard between shown and hidden rather than
                        // forcing one state; a failure is ignored.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
                    } catch (Exception e) {

                    }

                    dialog.dismiss();
                    txtLocationName.setHint("");
                    txtLocationName.setText("");
                    txtLocationName.setText(txtTypeName.getText().toString());
                    CameraFragSkin1.locVal = txtTypeName.getText().toString();

                    // searchAdapter was set by the latest finished FetchLocations, so position
                    // indexes that run's list; the bundle supplies "RestLat" and "RestLong".
                    Bundle getBundle = searchAdapter.showDetails(position);
                    restLat = getBundle.getString("RestLat");
                    restLong = getBundle.getString("RestLong");
                    RestLocations.restLat = restLat;
                    RestLocations.restLong = restLong;
                    Log.e("newLat::", "newLat::" + restLat);
                    Log.e("newLong::", "newLong::" + restLong);

                }
                progressBar.setVisibility(View.GONE);
                already_queried = true;
            }
        });

        // runs the place search once typing has been idle long enough
        input_finish_checker = new Runnable() {
            @Override
            public void run() {

                // Each keystroke's copy runs idle_min after that keystroke and passes when the
                // time since the last edit exceeds idle_min minus 500 ms. With idle_min 2000, a
                // check posted at t=0 runs at t=2000: a last edit at t=400 passes (2000 > 1900),
                // and one at t=600 fails (2000 < 2100), leaving the later copy to decide.
                if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {
                    System.out.println("in the first " + already_queried);
                    if (!already_queried) {
                        System.out.println("already_queried " + already_queried);
                        // Set before the task starts, so another passing check or a later copy
                        // skips the search until a keystroke or the task's end clears it.
                        already_queried = true;
                        new FetchLocations().execute();
                    }
                }

            }
        };

        // OK closes the dialog and toggles the keyboard. For a dish, a non-empty entry goes into
        // the dish label and CameraFragSkin1.dishVal, and an empty one clears the label and
        // restores its hint. For a location OK does nothing further.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(mCtx.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
                } catch (Exception e) {

                }

                if (typeValue.equalsIgnoreCase("dish")) {
                    if (!txtTypeName.getText().toString().equalsIgnoreCase("")) {
                        txtDishName.setHint("");
                        txtDishName.setText("");
                        txtDishName.setText(txtTypeName.getText().toString());
                        CameraFragSkin1.dishVal = txtTypeName.getText().toString();
                    } else {
                        txtDishName.setText("");
                        txtDishName.setHint("Name of the Dish");
                    }
                }
            }
        });

        // The labels open the entry dialog; clearing the field is the first change the flags skip.
        txtTypeName.addTextChangedListener(textWatcher);
        // The lambda is the only code in this class that writes typeValue. Until it runs, the
        // watcher, item click and OK handlers skip all type-specific work.
        SkinEntryDialog.openOnLabels(mCtx, txtDishName, txtLocationName, txtTypeName, dialog, type -> typeValue = type);
    }

    /**
     * Returns bm turned by degree with filtering on. For a degree of 0 it returns null rather than
     * bm, so callers get null for an unturned image.
     */
    public static Bitmap createRotatedBitmap(Bitmap bm, float degree) {

        Bitmap bitmap = null;

        if (degree != 0) {

            Matrix matrix = new Matrix();

            matrix.preRotate(degree);

            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * Each resume refills the labels from "Feeds": a stored "dishName" or "locationName" replaces
     * the label text, and an empty stored value leaves the label as it was.
     */
    public void onResume() {
        if (!sharedPreferences.getString("dishName", "").equals("")) {
            txtDishName.setText(sharedPreferences.getString("dishName", ""));
        }
        if (!sharedPreferences.getString("locationName", "").equals("")) {
            txtLocationName.setText(sharedPreferences.getString("locationName", ""));
        }
        super.onResume();
    }


    /**
     * Posts to the dishes endpoint under Global.SERVER_URL, showing a blocking progress dialog
     * before the request and dismissing it afterwards. When the reply's status is "true", each
     * entry's dish_name is appended to the shared ListDishNames.predictionsArr. Each run appends,
     * so two runs add every name twice.
     */
    class FetchDishes extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = ProgressDialog.show(mCtx, "", "Please wait");
        }

        @Override
        protected String doInBackground(String... params) {

            response = JSONParser.makeHttpRequest(Global.SERVER_URL + "dishes", "POST");
            try {
                // A reply that is not valid JSON, or lacks "status" or "dish", throws
                // JSONException. The exception is logged and the names added so far stay in the
                // list.
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("dish");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dishObj = jsonArray.getJSONObject(i);
                        dish_name = dishObj.getString("dish_name");
                        ListDishNames.predictionsArr.add(dish_name);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Finds food places near the session coordinates whose name matches searchValue, ranked by
     * distance, and hands them to the autocomplete field. input_finish_checker starts it. The list
     * is created in onPreExecute on the UI thread, filled in doInBackground, and copied into a new
     * adapter in onPostExecute.
     */
    class FetchLocations extends AsyncTask<String, Void, String> {

        // Each run fills its own list: one still running when the next starts adds to its own
        // list, not to the new one.
        private ArrayList<FeedLocationGetSet> feedLocationArrayList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e("fetchLoc onPreExecute", "fetchLoc onPreExecute");
            feedLocationArrayList = new ArrayList<>();
            Log.e("on pre execute", "on pre execute");
        }

        @Override
        protected String doInBackground(String... params) {

            Log.e("fetchLoc doInBackground", "fetchLoc doInBackground");
            HttpClient httpclient = new DefaultHttpClient();

            String url = null;
            try {
                // Every value, including the pipe-joined list of place types, is URL-encoded as
                // UTF-8 before it is joined into the query string.
                url = Global.PLACES_URL + "search/json?key="
                        + URLEncoder.encode("YOUR_API_KEY", "UTF-8") + "&location="
                        + URLEncoder.encode(sessionManager.getLocUserLat(), "UTF-8") + ","
                        + URLEncoder.encode(sessionManager.getLocUserLong(), "UTF-8") + "&rankby="
                        + URLEncoder.encode("distance", "UTF-8")
                        + "&types="
                        + URLEncoder.encode("food|bakery|cafe|restaurant|meal_delivery|meal_takeaway", "UTF-8")
                        + "&name="
                        + URLEncoder.encode(searchValue, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            url = url.replace(" ", "%20");
            HttpPost myConnection = new HttpPost(url);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
                // BasicResponseHandler returns the body as a string and throws for an error
                // status; any such failure is caught below and the list stays empty.
                response = httpclient.execute(myConnection, responseHandler);
                Log.e("fetch location response1::", "" + response);
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Only a status of "OK", in any case, fills the list; any other status leaves it
                // empty, and the field then gets an empty adapter.
                if (status.equalsIgnoreCase("OK")) {

                    JSONArray resultArray = jsonObject.getJSONArray("results");
                    for (int j = 0; j < resultArray.length(); j++) {

                        // A new object is made for each result, so the list holds distinct entries
                        // even though the field is reused. A result lacking geometry, name or
                        // vicinity throws JSONException, which ends the loop with the entries
                        // gathered so far.
                        feedLocationGetSet = new FeedLocationGetSet();
                        JSONObject resultObject = resultArray.getJSONObject(j);
                        JSONObject geometryObject = resultObject.getJSONObject("geometry");
                        JSONObject locObject = geometryObject.getJSONObject("location");

                        String locLat = locObject.getString("lat");
                        String locLng = locObject.getString("lng");
                        String restName = resultObject.getString("name");
                        String restAddress = resultObject.getString("vicinity");

                        feedLocationGetSet.setRest_lat(locLat);
                        feedLocationGetSet.setRest_lng(locLng);
                        feedLocationGetSet.setRest_name(restName);
                        feedLocationGetSet.setaddress(restAddress);
                        feedLocationArrayList.add(feedLocationGetSet);

                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            // The adapter gets its own copy of this run's list.
            searchAdapter = new FeedLocSearchAdapter(mCtx, R.layout.layout_foursquare_data,
                    new ArrayList<>(feedLocationArrayList));
            txtTypeName.setAdapter(searchAdapter);

            // already_queried is still true here unless a keystroke came after the search started,
            // so the dropdown opens only for a query the user hasn't typed past. Clearing it
            // afterwards lets the next idle check start a new search.
            if (already_queried) {
                try {
                    txtTypeName.showDropDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            already_queried = false;
        }
    }

    /**
     * Display rotation read in onCreateView. The camera methods compare it with
     * Surface.ROTATION_270.
     */
    int rotation;

    /**
     * camera() through camera4() share one pipeline: save CameraActivity.mainBitmap as a JPEG temp
     * file, read its EXIF orientation, rotate or mirror previewBitmap, then scale and crop it
     * square. camera() and camera2() also apply the once-only rotation gated by rotated. camera3()
     * and camera4() never rotate.
     */
    void camera() {
        try {
            previewBitmap.getHeight();
            previewBitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Uses external storage when it is mounted and the app's files directory otherwise;
            // each call overwrites the same file name. The file holds CameraActivity.mainBitmap,
            // while the transforms below apply to previewBitmap.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mFileTemp1 = new File(Environment.getExternalStorageDirectory(), "/temp_photo.jpg");
            } else {
                mFileTemp1 = new File(mCtx.getFilesDir(), "/temp_photo.jpg");
            }

            FileOutputStream out = new FileOutputStream(mFileTemp1);

            CameraActivity.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Value 1 takes the mirror branch; every other value reads the orientation tag from
            // the temp file.
            if (value != 1) {

                // A missing TAG_ORIENTATION (a JPEG from Bitmap.compress has none) returns null,
                // which matches no code below, so the angle stays 0.
                ExifInterface exif = new ExifInterface(mFileTemp1.toString());
                int angle = 0;

                if ("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 90;
                } else if ("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 270;
                } else if ("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 180;
                } else if ("0".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 90;
                }

                // rotated is set to 1 after the first rotation, so calling this again on the
                // same instance will not rotate the already-rotated preview a second time.
                if (rotated == 0) {
                    previewBitmap = rotate(previewBitmap, angle);
                    rotated = 1;
                }
                // Rounds deviceAngle to the nearest multiple of 90, with remainders of 45 or more
                // rounding up. Example: 130 gives 90 + 40, so 90; 140 gives 90 + 50, so 180. When
                // rotation is ROTATION_270, a further 90 is taken off. The result snapAng is not
                // used afterwards.
                int snapAng = deviceAngle / 90;
                snapAng = snapAng * 90;
                int remainder = deviceAngle % 90;
                if (remainder < 45) {
                    snapAng = snapAng;
                } else {
                    snapAng = snapAng + 90;
                }
                if (rotation == Surface.ROTATION_270) {
                    snapAng = snapAng - 90;
                }

                if (DataFile.isDeviceSupportCamera(mCtx)) {
                }
            } else {

                Matrix matrix = new Matrix();
                Matrix matrixMirrorY = new Matrix();
                // This matrix negates x, which mirrors the image left to right. In this branch the
                // 90-degree turn is added after the mirror and only once, gated by rotated.
                matrixMirrorY.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
                matrix.postConcat(matrixMirrorY);
                if (rotated == 0) {
                    matrix.postRotate(90);
                    rotated = 1;
                }
                // With filtering on, createBitmap applies the mirror, plus the turn on the first
                // call, and sizes the output to the new bounds, so a 1000x800 source turned 90
                // becomes 800x1000.
                previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            }

            // ratio is the smaller of the ASSL X and Y scale factors, so the 530-pixel target
            // scales with the screen.
            float ratio = Math.min(ASSL.Xscale(), ASSL.Yscale());
            int heighth = previewBitmap.getHeight();
            int widthw = previewBitmap.getWidth();

            // The shorter side is set to 530*ratio and the longer side to 530*ratio times the
            // long-to-short ratio. Example with ratio 1: 800x1000 becomes 530x662, and 1000x800
            // becomes 662x530.
            if (heighth > widthw) {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ratio), (int) (530 * ((float) heighth / (float) widthw) * ratio), true);
            } else {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ((float) widthw / (float) heighth) * ratio), (int) (530 * ratio), true);
            }

            // Takes the top-left 530x530 (times ratio) square of the scaled image. Neither scaled
            // side is below 530*ratio, so the crop stays in bounds.
            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, (int) (530 * ratio), (int) (530 * ratio));
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Repeats camera() step for step. It shares rotated with camera(), so whichever of the two
     * runs first on an instance applies the once-only turn and the other skips it.
     */
    void camera2() {
        try {
            previewBitmap.getHeight();
            previewBitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mFileTemp1 = new File(Environment.getExternalStorageDirectory(), "/temp_photo.jpg");
            } else {
                mFileTemp1 = new File(mCtx.getFilesDir(), "/temp_photo.jpg");
            }

            FileOutputStream out = new FileOutputStream(mFileTemp1);

            CameraActivity.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (value != 1) {

                ExifInterface exif = new ExifInterface(mFileTemp1.toString());
                int angle = 0;

                if ("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 90;
                } else if ("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 270;
                } else if ("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 180;
                } else if ("0".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 90;
                }

                if (rotated == 0) {
                    previewBitmap = rotate(previewBitmap, angle);
                    rotated = 1;
                }
                int snapAng = deviceAngle / 90;
                snapAng = snapAng * 90;
                int remainder = deviceAngle % 90;
                if (remainder < 45) {
                    snapAng = snapAng;
                } else {
                    snapAng = snapAng + 90;
                }
                if (rotation == Surface.ROTATION_270) {
                    snapAng = snapAng - 90;
                }

                if (DataFile.isDeviceSupportCamera(mCtx)) {
                }
            } else {

                Matrix matrix = new Matrix();
                Matrix matrixMirrorY = new Matrix();
                matrixMirrorY.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
                matrix.postConcat(matrixMirrorY);
                if (rotated == 0) {
                    matrix.postRotate(90);
                    rotated = 1;
                }
                previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            }

            float ratio = Math.min(ASSL.Xscale(), ASSL.Yscale());
            int heighth = previewBitmap.getHeight();
            int widthw = previewBitmap.getWidth();

            if (heighth > widthw) {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ratio), (int) (530 * ((float) heighth / (float) widthw) * ratio), true);
            } else {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ((float) widthw / (float) heighth) * ratio), (int) (530 * ratio), true);
            }

            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, (int) (530 * ratio), (int) (530 * ratio));
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pipeline with no turn on either branch and no use of rotated. Each call mirrors
     * previewBitmap again, so two calls on the mirror branch bring back the original left-right
     * order.
     */
    void camera3() {
        try {
            previewBitmap.getHeight();
            previewBitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mFileTemp1 = new File(Environment.getExternalStorageDirectory(), "/temp_photo.jpg");
            } else {
                mFileTemp1 = new File(mCtx.getFilesDir(), "/temp_photo.jpg");
            }

            FileOutputStream out = new FileOutputStream(mFileTemp1);

            CameraActivity.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (value != 1) {

                ExifInterface exif = new ExifInterface(mFileTemp1.toString());
                int angle = 0;

                if ("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 90;
                } else if ("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 270;
                } else if ("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 180;
                } else if ("0".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 90;
                }

                int snapAng = deviceAngle / 90;
                snapAng = snapAng * 90;
                int remainder = deviceAngle % 90;
                if (remainder < 45) {
                    snapAng = snapAng;
                } else {
                    snapAng = snapAng + 90;
                }
                if (rotation == Surface.ROTATION_270) {
                    snapAng = snapAng - 90;
                }

                if (DataFile.isDeviceSupportCamera(mCtx)) {
                }
            } else {

                Matrix matrix = new Matrix();
                Matrix matrixMirrorY = new Matrix();
                matrixMirrorY.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
                matrix.postConcat(matrixMirrorY);
                previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            }

            float ratio = Math.min(ASSL.Xscale(), ASSL.Yscale());
            int heighth = previewBitmap.getHeight();
            int widthw = previewBitmap.getWidth();

            if (heighth > widthw) {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ratio), (int) (530 * ((float) heighth / (float) widthw) * ratio), true);
            } else {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ((float) widthw / (float) heighth) * ratio), (int) (530 * ratio), true);
            }

            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, (int) (530 * ratio), (int) (530 * ratio));
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as camera3() step for step, with a log line marking which branch ran.
     */
    void camera4() {
        try {
            previewBitmap.getHeight();
            previewBitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mFileTemp1 = new File(Environment.getExternalStorageDirectory(), "/temp_photo.jpg");
            } else {
                mFileTemp1 = new File(mCtx.getFilesDir(), "/temp_photo.jpg");
            }

            FileOutputStream out = new FileOutputStream(mFileTemp1);

            CameraActivity.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (value != 1) {
                Log.e("value 4 if", "value 4 if");
                ExifInterface exif = new ExifInterface(mFileTemp1.toString());
                int angle = 0;

                if ("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 90;
                } else if ("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 270;
                } else if ("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 180;
                } else if ("0".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                    angle = 90;
                }

                int snapAng = deviceAngle / 90;
                snapAng = snapAng * 90;
                int remainder = deviceAngle % 90;
                if (remainder < 45) {
                    snapAng = snapAng;
                } else {
                    snapAng = snapAng + 90;
                }
                if (rotation == Surface.ROTATION_270) {
                    snapAng = snapAng - 90;
                }

                if (DataFile.isDeviceSupportCamera(mCtx)) {
                }
            } else {
                Log.e("value 4 else", "value 4 else");
                Matrix matrix = new Matrix();
                Matrix matrixMirrorY = new Matrix();
                matrixMirrorY.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
                matrix.postConcat(matrixMirrorY);
                previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            }

            float ratio = Math.min(ASSL.Xscale(), ASSL.Yscale());
            int heighth = previewBitmap.getHeight();
            int widthw = previewBitmap.getWidth();

            if (heighth > widthw) {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ratio), (int) (530 * ((float) heighth / (float) widthw) * ratio), true);
            } else {
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, (int) (530 * ((float) widthw / (float) heighth) * ratio), (int) (530 * ratio), true);
            }

            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, (int) (530 * ratio), (int) (530 * ratio));
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Puts bmp into the static imgPreview and writes no file; any exception, such as imgPreview
     * still being null because no view was created, is logged.
     */
    private void saveBitmap(Bitmap bmp, String fileName) {
        try {
            imgPreview.setImageBitmap(bmp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Serves both as the delay for each posted check and, minus 500 ms, as the idle threshold
     * inside input_finish_checker.
     */
    long idle_min = 2*1000; // min idle milliseconds
    /**
     * Time of the latest location keystroke in milliseconds since the epoch, set by the watcher.
     */
    long last_text_edit = 0;
    /**
     * Created when the fragment is constructed and bound to that thread's looper, so
     * input_finish_checker runs on that thread.
     */
    Handler h = new Handler();
    /**
     * True once a search has started or a suggestion was chosen. A location keystroke clears it,
     * and FetchLocations clears it when it finishes, after deciding whether to open the dropdown.
     */
    boolean already_queried = false;
    private Bitmap changeBitmap = null;

}
