/*
 * Shows a captured or picked photo through six swipeable pages, five skinned and one plain, with a
 * row of six dots marking the page in view. On create it checks the connection, copies the dish
 * and location text from the camera screen into the first skin's static fields, sizes the bottom
 * bar and the pager from the screen width, and picks the starting page from the camera screen's
 * static page values. On start it loads the dish-name list into a shared static list when that
 * list is empty. Done opens the post-sharing screen, and back clears the saved preferences and
 * every skin's static text before finishing. Background tasks for city autocomplete and for
 * sending a location update to the server are also defined here.
 */
package com.obverio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnevan.CameraFragSkin1;
import com.zalnevan.PagerFragSkin1;
import com.zalnevan.PagerFragSkin2;
import com.zalnevan.PagerFragSkin3;
import com.zalnevan.PagerFragSkin4;
import com.zalnevan.PagerFragSkin5;
import com.zalnevan.PagerFragWithoutSkin;
import com.obverio.adapters.PagerAdapter;
import com.obverio.adapters.PagerAdapter1;
import com.obverio.adapters.PagerAdapter2;
import com.obverio.adapters.PagerAdapter3;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.ListDishNames;
import com.obverio.utils.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicturePagerActivity extends FragmentActivity implements View.OnClickListener{

    private PagerAdapter mPagerAdapter;
    /**
     * Adapter that feeds the six page fragments to the pager; built in initialisePaging with the
     * capture value and angle read from the intent.
     */
    private PagerAdapter1 mPagerAdapter1;
    private PagerAdapter2 mPagerAdapter2;
    private PagerAdapter3 mPagerAdapter3;
    
    int previousPageSelected = 0;

    private ImageView img1, img2, img3, img4, img5, img6, imgBack, imgLocation,
            imgLogo;

    private RelativeLayout rLayoutBackBtn, rLayoutTop;
    private boolean cameraType;
    private AutoCompleteTextView edUserLocation;
    private Button btnDone;
    public static int flag = 0;
    private ProgressBar pBar;

    /**
     * City suggestions filled by FetchLocations, which swaps in a new empty list at the start of
     * each run, so results from an earlier query are never merged with the next one.
     */
    public static ArrayList<String> predictionsArr;
    /**
     * Separate copy handed to the drop-down adapter, so the adapter's list is not the static list
     * that the next FetchLocations run replaces.
     */
    private ArrayList<String> shownPredictions;
    LinearLayout layoutImages;
    long last_text_edit = 0L;
    /**
     * When true, the next FetchLocations result also opens the keyboard and the suggestion
     * drop-down; the task sets it back to false after every result, whether or not it showed them.
     */
    boolean already_queried = false;
    long idle_min = 2000L;
    private Handler h = new Handler();
    private View mCustomView;
    private Runnable input_finish_checker;
    private ViewPager pager;
    private SharedPreferences sharedPreferences;
    /**
     * value and angle come from the intent extras only when CameraActivity.cameraCheck is set;
     * otherwise both stay 0 and the adapter is built with zeros.
     */
    private int value, actionBarHeight;
    public static Bitmap screenShotBitmap = null;
    private RelativeLayout layoutDone;
    private Dialog locDialog;
    private ProgressBar pLocBar;
    private int angle;
    public static int pageVal = 0;
    private String imagePath = "", imageType = "";

    /**
     * getUserLocType is the text sent as the input of the city autocomplete query.
     */
    private String getUserCityName = "", getUserLocType = "", locResponse = "";
    private String getUserLoc = "";
    private int fragmentId = 0;
    private String response = "", status = "";
    private String dish_name = "";
    private ConnectionDetector cd;
    /**
     * Index of the page the pager shows, 0 to 5 in the order the fragments are added; it starts
     * from the camera screen's page values and then follows onPageSelected.
     */
    public static int viewPagerValue = 0;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity fa1;
    private TextView txtHeader;
    /**
     * Position of the leftmost visible page, updated on every scroll callback.
     */
    private int getFragId = 0;
    private SessionManager sessionManager;
    /**
     * Latitude, longitude and location text that UpdateLocation posts to the server along with the
     * session access token.
     */
    private String getUserLat = "", getUserLong = "", updateLocResponse = "",
            updatedUserLocation = "";
    public static String realPath = "";
    /**
     * Static progress overlay shown around the launch of the sharing screen.
     */
    static RelativeLayout rLayoutpBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // platform throws, so these two calls stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_picture_pager);
        
        cd = new ConnectionDetector(PicturePagerActivity.this);
        fa1 = this;
        sessionManager = new SessionManager(PicturePagerActivity.this);
        
        // When offline, a dialog that cannot be dismissed by tapping outside offers only a button
        // that finishes the activity; set-up below still runs, so the pages are built behind the
        // dialog.
        if (cd.isConnectingToInternet() == false) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    PicturePagerActivity.this);

            alertDialogBuilder.setTitle("Connection Problem");

            alertDialogBuilder
                    .setMessage(
                            "This application requires internet connection..")
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    PicturePagerActivity.this.finish();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }
        
        // Preferences store that both back paths clear completely before leaving this screen.
        sharedPreferences = getSharedPreferences("Feeds", MODE_PRIVATE);

        String fontPath = "fonts/Lato-Light.ttf";
        Typeface.createFromAsset(getAssets(), fontPath);
        
        Log.e("CameraFragSkin1.locVal::", "CameraFragSkin1.locVal::"+CameraFragSkin1.locVal);
        Log.e("CameraFragSkin1.dishVal::", "CameraFragSkin1.dishVal::"+CameraFragSkin1.dishVal);
        
        // Copies what was entered on the camera screen into the first skin's static fields, so
        // that skin shows the same dish and location.
        PagerFragSkin1.locVal = CameraFragSkin1.locVal;
        PagerFragSkin1.dishVal = CameraFragSkin1.dishVal;
        
        // The first skin's text views are static and set only once its view exists, so pushing
        // text into them can fail on a fresh start; any exception is printed and the values stay
        // in locVal and dishVal.
        try {
            PagerFragSkin1.txtDishName.setText(PagerFragSkin1.dishVal);
            PagerFragSkin1.txtLocationName.setText(PagerFragSkin1.locVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
      
        
        // Reset before the camera screen's values are read, so a picture type that is neither
        // camera nor gallery starts on page 0.
        viewPagerValue = 0;

        layoutDone = (RelativeLayout) findViewById(R.id.layoutDone);
        rLayoutTop = (RelativeLayout) findViewById(R.id.rLayoutTop);
        
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        android.widget.RelativeLayout.LayoutParams layoutDoneParams = (android.widget.RelativeLayout.LayoutParams) layoutDone
                .getLayoutParams();
        
        // bottom bar takes the height left below the top bar and the square preview; the top
        // bar is not laid out yet, so its height is read from its layout params
        int bottomBarHeight = screenHeight-screenWidth-rLayoutTop.getLayoutParams().height-25;
        // Example: a 1080 by 1920 screen with a 150 px top bar gives 1920 - 1080 - 150 - 25 = 665
        // px for the bottom bar.
        layoutDoneParams.height = bottomBarHeight;
        // Works out to screenWidth + 25 for any screen size (1105 px in the example above), the
        // same height initialisePaging gives the pager.
        int cameraHeight = screenHeight-bottomBarHeight-rLayoutTop.getLayoutParams().height;
        
        Log.e("cameraHeight:::", "cameraHeight:::"+cameraHeight);
        Log.e("screenWidth::", "screenWidth::"+screenWidth);

        layoutDone.setLayoutParams(layoutDoneParams);
        

        imgLocation = (ImageView) findViewById(R.id.imgLocation);

        rLayoutBackBtn = (RelativeLayout) findViewById(R.id.rLayoutBackBtn);

        // The on-screen back control does the same cleanup as onBackPressed: empties the
        // preferences and blanks the location, dish and search text held statically by all five
        // skins, so the next visit starts empty.
        rLayoutBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the cleared preferences are on disk before
                // finish runs.
                sharedPreferences.edit().clear().commit();
                
                PagerFragSkin1.locVal = "";
                PagerFragSkin1.dishVal = "";
                PagerFragSkin3.locVal = "";
                PagerFragSkin3.dishVal = "";
                PagerFragSkin2.locVal = "";
                PagerFragSkin2.dishVal = "";
                PagerFragSkin4.locVal = "";
                PagerFragSkin4.dishVal = "";
                PagerFragSkin5.locVal = "";
                PagerFragSkin5.dishVal = ""; 
                PagerFragSkin3.searchDishName = "";
                PagerFragSkin2.searchDishName = "";
                PagerFragSkin1.searchDishName = "";
                PagerFragSkin4.searchDishName = "";
                PagerFragSkin5.searchDishName = "";
                
                finish();
            }

        });

        // Extras are read only when the camera path set cameraCheck; the value and angle are later
        // passed to the pager adapter.
        if (CameraActivity.cameraCheck) {
            
            value = getIntent().getExtras().getInt("value", 0);
            angle = getIntent().getExtras().getInt("angle", 0);
        }
        
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        img5 = (ImageView) findViewById(R.id.img5);
        img6 = (ImageView) findViewById(R.id.img6);
        
        // The starting page is taken from whichever source the photo came from; the comparison
        // ignores case.
        if (CustomCameraActivity.picType.equalsIgnoreCase("camera")) {
            viewPagerValue = CustomCameraActivity.pageValue;
        } else if (CustomCameraActivity.picType.equalsIgnoreCase("gallery")) {
            viewPagerValue = CustomCameraActivity.galleryPageValue;
        }

        // Must run after value, angle and viewPagerValue are set and after the six dot views are
        // found, since the adapter takes the first two, the start page uses the third and the
        // scroll listener recolours the dots.
        initialisePaging();
        
        btnDone = (Button) findViewById(R.id.btnDone);
        rLayoutpBar = (RelativeLayout) findViewById(R.id.rLayoutpBar);
        // Handled by this activity's onClick, which checks for this button.
        btnDone.setOnClickListener(this);
        
        layoutImages = (LinearLayout) findViewById(R.id.layoutImages);
    }
    
    @Override
    public void onStart() {
        // Fetched only when the shared list is empty; FetchDishes appends to that list, so running
        // it again on a restart would add every name a second time. If a fetch fails, the list
        // stays empty and the next onStart tries again.
        if (ListDishNames.predictionsArr.size() == 0) {

            new FetchDishes().execute();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    private void initialisePaging() {
        // The order of this list fixes the page indices: skins 1 to 5 are pages 0 to 4 and the
        // plain page is 5, matching dots img1 to img6 and the values of viewPagerValue.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(PicturePagerActivity.this,
                PagerFragSkin1.class.getName()));
        
        fragments.add(Fragment.instantiate(PicturePagerActivity.this,
                PagerFragSkin2.class.getName()));
        
        fragments.add(Fragment.instantiate(PicturePagerActivity.this,
                PagerFragSkin3.class.getName()));
        
        fragments.add(Fragment.instantiate(PicturePagerActivity.this,
                PagerFragSkin4.class.getName()));
        
        fragments.add(Fragment.instantiate(PicturePagerActivity.this,
                PagerFragSkin5.class.getName()));
        
        fragments.add(Fragment.instantiate(PicturePagerActivity.this,
                PagerFragWithoutSkin.class.getName()));

        // Uses the support fragment manager, which this FragmentActivity provides for
        // support-library fragments.
        mPagerAdapter1 = new PagerAdapter1(super.getSupportFragmentManager(),
                fragments, value, angle);


        mPagerAdapter1.notifyDataSetChanged();
        pager = (ViewPager) super.findViewById(R.id.pager2_aboutUS);
        
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Sizing waits for the first layout pass, when the pager is attached and measured.
        ViewTreeObserver vto = pager.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.width = screenWidth;
                
                // Crops the captured bitmap to a square of its own width taken from the top;
                // createBitmap throws if the bitmap is null or shorter than it is wide, and that
                // case is caught and logged.
                Bitmap btMap  = CustomCameraActivity.bmpCapture;
                
                try {
                    btMap = Bitmap.createBitmap(btMap, 0, 0, btMap.getWidth(), btMap.getWidth());
                    
                    Log.e("btMap.getWidth():::", "btMap.getWidth():::"+btMap.getWidth());
                    Log.e("btMap.getHeight():::", "btMap.getHeight():::"+btMap.getHeight());
                } catch (Exception e) {
                    Log.e("BitMap_Exception::::", "BitMap_Exception::::"+e.toString());
                }
                
                params.width = screenWidth ;
                // Example: on a 1080 px wide screen the pager becomes 1080 by 1105, matching the
                // camera height computed in onCreate.
                params.height = screenWidth + 25;
                pager.setLayoutParams(params);

                // Setting layout params starts another layout pass, so the listener removes itself
                // here to make the sizing run only once.
                pager.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
            }
        });
        
        
        
        pager.setAdapter(mPagerAdapter1);

        // Same effect as setCurrentItem(viewPagerValue) for 0 to 5; any other value leaves the
        // pager on its default first page.
        if (viewPagerValue == 0) {

            pager.setCurrentItem(0);
        } else if (viewPagerValue == 1) {

            pager.setCurrentItem(1);
        }

        else if (viewPagerValue == 2) {

            pager.setCurrentItem(2);
        } 
        
        else if (viewPagerValue == 3) {

            pager.setCurrentItem(3);
        }
        
        else if (viewPagerValue == 4) {

            pager.setCurrentItem(4);
        }
        
        else if (viewPagerValue == 5) {

            pager.setCurrentItem(5);
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // Keeps the static page index in step with swipes.
                viewPagerValue = arg0;
                
                Log.e("", "");
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPageScrolled(int position,
                    float positionOffset,
                    int positionOffsetPixels){
                
                // position is the leftmost page on screen, so while a swipe between pages 2 and 3
                // is in progress the dot for page 2 stays lit until the pager settles on page 3.
                // Each branch lights one dot and clears the other five.
                if (position == 0) {
                    
                    getFragId = position;
                    
                    img1.setBackgroundResource(R.drawable.colordot);
                    img2.setBackgroundResource(R.drawable.crclwhite);
                    img3.setBackgroundResource(R.drawable.crclwhite);
                    img4.setBackgroundResource(R.drawable.crclwhite);
                    img5.setBackgroundResource(R.drawable.crclwhite);
                    img6.setBackgroundResource(R.drawable.crclwhite);
                }

                else if (position == 1) {
                    
                    getFragId = position;
                    
                    img1.setBackgroundResource(R.drawable.crclwhite);
                    img2.setBackgroundResource(R.drawable.colordot);
                    img3.setBackgroundResource(R.drawable.crclwhite);
                    img4.setBackgroundResource(R.drawable.crclwhite);
                    img5.setBackgroundResource(R.drawable.crclwhite);
                    img6.setBackgroundResource(R.drawable.crclwhite);
                    
                } else if (position == 2) {

                    getFragId = position;
                    
                    img1.setBackgroundResource(R.drawable.crclwhite);
                    img2.setBackgroundResource(R.drawable.crclwhite);
                    img3.setBackgroundResource(R.drawable.colordot);
                    img4.setBackgroundResource(R.drawable.crclwhite);
                    img5.setBackgroundResource(R.drawable.crclwhite);
                    img6.setBackgroundResource(R.drawable.crclwhite);
                } else if (position == 3) {

                    getFragId = position;
                    
                    img1.setBackgroundResource(R.drawable.crclwhite);
                    img2.setBackgroundResource(R.drawable.crclwhite);
                    img3.setBackgroundResource(R.drawable.crclwhite);
                    img4.setBackgroundResource(R.drawable.colordot);
                    img5.setBackgroundResource(R.drawable.crclwhite);
                    img6.setBackgroundResource(R.drawable.crclwhite);
                } else if (position == 4) {

                    getFragId = position;
                    
                    img1.setBackgroundResource(R.drawable.crclwhite);
                    img2.setBackgroundResource(R.drawable.crclwhite);
                    img3.setBackgroundResource(R.drawable.crclwhite);
                    img4.setBackgroundResource(R.drawable.crclwhite);
                    img5.setBackgroundResource(R.drawable.colordot);
                    img6.setBackgroundResource(R.drawable.crclwhite);
                } else if (position == 5) {

                    getFragId = position;
                    
                    img1.setBackgroundResource(R.drawable.crclwhite);
                    img2.setBackgroundResource(R.drawable.crclwhite);
                    img3.setBackgroundResource(R.drawable.crclwhite);
                    img4.setBackgroundResource(R.drawable.crclwhite);
                    img5.setBackgroundResource(R.drawable.crclwhite);
                    img6.setBackgroundResource(R.drawable.colordot);
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }
    
    @Override
    public void onClick(View v) {

        // startActivity returns without waiting for the new screen, so the overlay is shown and
        // hidden again within this same click.
        if (btnDone == v) {
            
            rLayoutpBar.setVisibility(View.VISIBLE);
            
            Intent intentSharePost = new Intent(PicturePagerActivity.this,
                    ActivityFeedPost.class);
            startActivity(intentSharePost);
            
            rLayoutpBar.setVisibility(View.GONE);
        }
    }

    /**
     * Queries the content resolver for the URI and returns the file-path column of the first row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null,
                null, null);
        cursor.moveToFirst();
        int idx = cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Fills predictionsArr with city names for the location field and shows them as drop-down
     * suggestions.
     */
    class FetchLocations extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            predictionsArr = new ArrayList<String>();
            
            Log.e("", "");
        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpClient httpclient = new DefaultHttpClient();
            // The query is restricted to cities, and its input is the text typed into the location
            // field.
            String uri = Global.PLACES_URL + "autocomplete/json?&input="
                    + getUserLocType
                    + "&types=(cities)&key=YOUR_API_KEY";

            // Only spaces are percent-encoded; other characters in the typed text go into the URL
            // unchanged.
            uri = uri.replace(" ", "%20");

            HttpPost httppost = new HttpPost(uri);

            // Create a response handler
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
                response = httpclient.execute(httppost, responseHandler);

                JSONObject obj = new JSONObject(response);

                // Predictions are read only when the reply's status is OK; for any other status
                // the list stays empty and the drop-down is given no suggestions.
                if (obj.getString("status").equalsIgnoreCase("OK")) {

                    JSONArray predictionArray = obj
                            .getJSONArray("predictions");

                    for (int i = 0; i < predictionArray.length(); i++) {

                        JSONObject jsonObject = predictionArray
                                .getJSONObject(i);

                        String locDescription = jsonObject
                                .getString("description");

                        predictionsArr.add(locDescription);
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pLocBar.setVisibility(View.GONE);

            // Runs on the UI thread, so the adapter and drop-down can be touched here.
            shownPredictions = new ArrayList<String>(predictionsArr);

            ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(
                    PicturePagerActivity.this,
                    android.R.layout.simple_dropdown_item_1line,
                    shownPredictions);

            edUserLocation.setAdapter(locationAdapter);

            // The keyboard and drop-down are forced open only when a query was marked as pending
            // and the activity is not closing.
            if (already_queried && !isFinishing()) {
                try {

                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT,
                            0);
                } catch (Exception e) {

                    Log.e("e.toString():::", "e.toString():::"+e.toString());
                }

                edUserLocation.showDropDown();
            }

            already_queried = false;
        }
    }

    /**
     * Loads every dish name from the server into the shared ListDishNames list, appending to what
     * is there.
     */
    class FetchDishes extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                response = JSONParser
                        .makeHttpRequest(Global.SERVER_URL + "dishes", "POST");

                try {

                    JSONObject obj = new JSONObject(response);
                    status = obj.getString("status");

                    // The server reports success as the string true; any other status adds
                    // nothing.
                    if (status.equalsIgnoreCase("true")) {

                        JSONArray dishArray = obj.getJSONArray("dish");

                        for (int i = 0; i < dishArray.length(); i++) {

                            JSONObject jsonObject = dishArray.getJSONObject(i);

                            dish_name = jsonObject.getString("dish_name");

                            ListDishNames.predictionsArr.add(dish_name);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(PicturePagerActivity.this,
                                "Error while fetching dishes",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Posts the session access token with latitude, longitude and location text to the server's
     * location-update endpoint; the reply is kept in updateLocResponse and logged, and nothing
     * runs after it.
     */
    class UpdateLocation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            Log.e("getUserLat::::", "getUserLat::::"+getUserLat);
            Log.e("getUserLong::::", "getUserLong::::"+getUserLong);
            Log.e("updatedUserLocation::::", "updatedUserLocation::::"+updatedUserLocation);
            
            List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

            paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
            paramsReg.add(new BasicNameValuePair("latitude", getUserLat));
            paramsReg.add(new BasicNameValuePair("longitude", getUserLong));
            paramsReg.add(new BasicNameValuePair("location_text",
                    updatedUserLocation));
            
            updateLocResponse = JSONParser.makeHttpRequest(
                    Global.SERVER_URL + "locationupdate", "POST", paramsReg);
           
            Log.e("updateLocResponse::::", "updateLocResponse::::"+updateLocResponse);
            
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
    
    @Override
    public void onBackPressed() {
        // Same cleanup as the on-screen back control, so the system back key also leaves no saved
        // preferences or skin text behind.
        sharedPreferences.edit().clear().commit();
        
        PagerFragSkin1.locVal = "";
        PagerFragSkin1.dishVal = "";
        PagerFragSkin3.locVal = "";
        PagerFragSkin3.dishVal = "";
        PagerFragSkin2.locVal = "";
        PagerFragSkin2.dishVal = "";
        PagerFragSkin4.locVal = "";
        PagerFragSkin4.dishVal = "";
        PagerFragSkin5.locVal = "";
        PagerFragSkin5.dishVal = "";
        PagerFragSkin3.searchDishName = "";
        PagerFragSkin2.searchDishName = "";
        PagerFragSkin1.searchDishName = "";
        PagerFragSkin4.searchDishName = "";
        PagerFragSkin5.searchDishName = "";
        
        finish();
        // Called after finish, and the default back handling also finishes the activity.
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        // Drops the static bitmaps held by the camera and crop screens when this screen is
        // destroyed, so those images can be garbage-collected.
        CameraActivity.mainBitmap = null;
        ActivityCropShareImage.mainBitmap = null;
        super.onDestroy();
        
    }

}
