/*
 * Shows the photo-caption screen, where a dish label and a place label are filled in through a
 * translucent dialog anchored to the top of the screen, which holds an autocomplete field. The
 * mode string in typeValue decides whether typing edits the dish text or searches for places. In
 * place mode, a Handler waits for typing to pause, then FetchLocations queries a places web
 * service around the coordinates stored in the session and loads the results into the field's
 * dropdown. Picking a result sets the place label and copies the coordinates into static fields
 * shared with RestLocations. onCreate must run before onCreateView, because uiInitialize depends
 * on mCtx.
 */
package com.zalnevan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.CameraActivity;
import com.obverio.R;
import com.obverio.adapters.FeedLocSearchAdapter;
import com.obverio.utils.DBHelper;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.ListDishNames;
import com.obverio.utils.ProfileInfo;
import com.obverio.utils.RestImages;
import com.obverio.utils.RestLocations;
import com.obverio.utils.SemiCircleDrawable;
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

public class CameraFragSkin2 extends Fragment{


	/**
	 * The "Feeds" preferences: onResume reads the saved label texts from them, and each place edit
	 * writes locationName back.
	 */
	private SharedPreferences sharedPreferences;
	private SessionManager sessionManager;
	private ProfileInfo info;
	private Context mCtx;
	private Bitmap previewBitmap;
	private TextView txtHeader;
	private Button btnOk;
	private ImageView imgBack,imgLogo;
	private View fragmentView, mCustomView;
	private TextView mTextView;
	public static RelativeLayout layoutImg;
	private Typeface typeaparaj, typeaparaj2, typeaparajb2, typefjalla, typeoswald, typebelli, typepeajennyscript;
	private boolean cameraType;
	private Display display;
	private int width, height;
	private File mFileTemp1;
	private int k = 0;
	/**
	 * uiInitialize resets both flags to false, so the first text change in each mode only sets its
	 * flag, and only later changes are copied out.
	 */
	private boolean dishValid = false, locValid = false;
	public  static int devicewidth;
	private DBHelper mdbHelper;
	private Dialog dialog;
	private ProgressDialog pDialog;
	private GPSTracker gpsTracker;
	private AutoCompleteTextView txtTypeName;
	private ProgressBar progressBar;

	private float dpHeight;
	private float dpWidth;
	private LinearLayout container;
	public static int actionBarHeight;
	int rotation;
	private TextView txtCircle;
	private SemiCircleDrawable circleDrawable;
	public static TextView txtDishName;
	public static TextView txtLocationName;
	/**
	 * Public and static so that other classes can read the chosen place without holding this
	 * fragment; restLat and restLong are set when a dropdown entry is picked.
	 */
	public static String restName = "";
	public static String restLat = "";
	public static String restLong = "";
	private String restaurantName = "";
	private String restCityName = "";
	private FeedLocationGetSet feedLocationGetSet;
	private FeedLocSearchAdapter searchAdapter;
	public ArrayAdapter<String> adapter;
	/**
	 * searchValue is the query sent as the name parameter of the place search, and searchDishName
	 * holds the typed dish text; both are static, so a value survives into the next instance.
	 */
	public static String searchValue = "", searchDishName;
	private String feedLocation = "";

	private String imagePath = "", imageType = "";
	private String response = "", status = "", dish_name = "";
	private String userLat = "";
	private String userLong = "";
	public String restId = "";
	public String picResponse = "";
	public String imgUrl = "";
	public static String dishVal = "", locVal = "";
	private TextWatcher textWatcher = null;
	/**
	 * Either "location" or "dish", compared without regard to case; the initial empty string
	 * matches neither mode, so text changes are ignored until the dialog has set a mode.
	 */
	private String typeValue = "";
	private ArrayList<RestImages> restImagesList;
	private RestImages imgLocGetSet;


	/**
	 * Puts the given int into the arguments Bundle under "someInt"; the framework keeps these
	 * arguments when it re-creates the fragment.
	 */
	public static Fragment newInstance(int someInt) {
		CameraFragSkin2 camFrag2 = new CameraFragSkin2();
		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		camFrag2.setArguments(args);
		return camFrag2;
	}

	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = getActivity();
		sessionManager = new SessionManager(getActivity());
		sharedPreferences = mCtx.getSharedPreferences("Feeds", 0);

		// With a location fix, the coordinates are saved to the session; without one, the last
		// saved ones are used. FetchLocations reads the session, so in both branches the search is
		// centred on the newest known position.
		gpsTracker = new GPSTracker(mCtx);
		mdbHelper = new DBHelper(mCtx);
		if (gpsTracker.canGetLocation()) {
			userLat = String.valueOf(gpsTracker.latitude);
			userLong = String.valueOf(gpsTracker.longitude);
			feedLocation = userLat + "," + userLong;
			sessionManager.createLocUserLat(userLat);
			sessionManager.createLocUserLong(userLong);
		} else {
			userLat = sessionManager.getLocUserLat();
			userLong = sessionManager.getLocUserLong();
		}
	}  


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.layout_picture8, container, false);
		// Must follow the inflation, because uiInitialize looks up its views inside fragmentView.
		uiInitialize();
		WindowManager window = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
		rotation = window.getDefaultDisplay().getRotation();

		previewBitmap = CameraActivity.mainBitmap;

		return fragmentView;
	}   

	/**
	 * Rotates about the origin without filtering, and the new bitmap takes the size of the rotated
	 * bounds, so 90 degrees turns a 400x300 image into 300x400.
	 */
	private Bitmap rotate(Bitmap realImage, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);

		return Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, false);
	}

	private boolean isDeviceSupportCamera() {
		return mCtx.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	private boolean storeImage(Bitmap imageData, String name) {

		// create the storage directories on external storage, if they don't exist
		File fileIn = new File(Environment.getExternalStorageDirectory()+ "/Android" );
		if (!fileIn.exists()) {
			fileIn.mkdir();
		}
		File fileIndata = new File(Environment.getExternalStorageDirectory()+ "/Android/data" );
		if (!fileIndata.exists()) {
			fileIndata.mkdir();
		} 
		File fileIndatacom = new File(Environment.getExternalStorageDirectory()+ "/Android/data/Tapabl" );
		if (!fileIndatacom.exists()) {
			fileIndatacom.mkdir();
		}

		File imagesDir = new File(Environment.getExternalStorageDirectory()+ "/Android/data/Tapabl/Images" );
		if (!imagesDir.exists()) {
			imagesDir.mkdir();
		} 

		String imageStoragePath = Environment.getExternalStorageDirectory()+ "/Android/data/Tapabl/Images/"+name;
		try {  
			File imageFile = new File(imageStoragePath);
			// Any earlier file with this name is deleted and recreated empty before the PNG is
			// streamed in; PNG is lossless, so the quality value 100 has no effect.
			imageFile.delete();
			FileWriter writer = new FileWriter(imageFile);
			writer.append("");
			writer.flush();
			writer.close();
			FileOutputStream fos;

			fos = new FileOutputStream(imageStoragePath);
			imageData.compress(CompressFormat.PNG, 100, fos);

			fos.flush();
			fos.close();	  


		} catch (FileNotFoundException e) {

		}
		catch (IOException e) {

		}    
		// The result is true on every path, because both file exceptions are caught and ignored.
		return true;
	}

	private void uiInitialize()
	{
		typeaparaj2 = Typeface.createFromAsset(mCtx.getAssets(), "fonts/aparaji_2.ttf");
		typeaparaj = Typeface.createFromAsset(mCtx.getAssets(), "fonts/aparajb_2.ttf");
		typeaparajb2 = Typeface.createFromAsset(mCtx.getAssets(), "fonts/aparaj_2.ttf");
		typefjalla = Typeface.createFromAsset(mCtx.getAssets(), "fonts/FjallaOne-Regular.ttf");
		typebelli = Typeface.createFromAsset(mCtx.getAssets(), "fonts/BELLI_0.TTF");
		typeoswald = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Oswald-Regular.ttf");
		typepeajennyscript = Typeface.createFromAsset(mCtx.getAssets(), "fonts/peajennyscript.ttf");

		display = getActivity().getWindowManager().getDefaultDisplay();

		width = display.getWidth();

		height = display.getHeight();
		txtDishName = (TextView)fragmentView.findViewById(R.id.txtDishName);
		txtDishName.setTypeface(typepeajennyscript);
		layoutImg = (RelativeLayout)fragmentView.findViewById(R.id.layoutImg);

		txtLocationName = (TextView)fragmentView.findViewById(R.id.txtLocationName);
		txtLocationName.setTypeface(typeoswald);
		locValid = false;
		dishValid = false;

		// A full-screen translucent theme with the dim flag cleared, placed at the top with full
		// width and content height, so the labels behind it stay visible while the user types.
		dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_custom_dialog);
		txtTypeName = (AutoCompleteTextView) dialog.findViewById(R.id.txtTypeName);
		progressBar = (ProgressBar)dialog.findViewById(R.id.pBar);
		btnOk = (Button)dialog.findViewById(R.id.btnOk);

		// Touches outside do not close the dialog; it is closed through OK or by picking a
		// dropdown entry.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.TOP);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty keystroke stamps last_text_edit and posts another checker 2000 ms
				// later. A keystroke at 0 ms and another at 1000 ms post checkers for 2000 and
				// 3000; the first sees 2000 > 2500 as false and does nothing, so only the second
				// searches.
				if(typeValue.equalsIgnoreCase("location")){
					if(locValid){
						searchValue = s.toString();
						// Besides searchValue, the text is copied into CameraFragSkin1's static
						// locVal, and searchDishName into its dishVal, so that fragment sees the
						// same entry.
						CameraFragSkin1.locVal = searchValue;
					}
					locValid = true;
					if(!txtTypeName.getText().toString().equalsIgnoreCase("")){
						progressBar.setVisibility(View.VISIBLE);
						last_text_edit = System.currentTimeMillis();
						already_queried = false;
						h.postDelayed(input_finish_checker, idle_min);
					}
				}
				else if(typeValue.equalsIgnoreCase("dish")){

					if(dishValid){
						searchDishName = s.toString();
						CameraFragSkin1.dishVal = searchDishName;
					}
					dishValid = true;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Saves the query as locationName so that onResume can restore the place label; an
				// empty searchValue leaves the saved value unchanged.
				if(typeValue.equalsIgnoreCase("location")){
					if(!searchValue.equalsIgnoreCase("")){
						sharedPreferences.edit().putString("locationName", searchValue).commit();
					}
				}

			}
		};


		txtTypeName.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(typeValue.equalsIgnoreCase("location")){
					try {
						InputMethodManager inputMethodManager = (InputMethodManager) mCtx.getSystemService(Activity.INPUT_METHOD_SERVICE);
						// toggleSoftInput flips the keyboard state, so this hides the keyboard
						// while it is showing; any failure is ignored and the dialog still closes.
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT, 0);
					}
					catch (Exception e)
					{
					}
					dialog.dismiss();
					txtLocationName.setHint("");
					txtLocationName.setText("");
					txtLocationName.setText(txtTypeName.getText().toString());
					// The position comes from the adapter's filtered dropdown and is handed to
					// searchAdapter.showDetails, which supplies the coordinates of the
					// chosen place.
					Bundle getBundle = searchAdapter.showDetails(position);
					restLat = getBundle.getString("RestLat");
					restLong = getBundle.getString("RestLong");
					RestLocations.restLat = restLat;
					RestLocations.restLong = restLong;
				}
				progressBar.setVisibility(View.GONE);
				// Marking the query as done makes a checker that is still pending skip its search
				// after a pick.
				already_queried = true;
			}
		});    


		// runs the place search once typing has been idle long enough
		input_finish_checker = new Runnable() {

			public void run() {
				// The 500 ms slack lets a checker that fires slightly early still count as idle.
				if (System.currentTimeMillis() > (last_text_edit + idle_min - 500)) {
					if (!already_queried){

						already_queried = true;
						new FetchLocations().execute();
					}
				}
			}
		};

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				try {
					InputMethodManager inputMethodManager = (InputMethodManager) mCtx.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT, 0);
				}
				catch (Exception e)
				{
				}
				// Only dish mode copies text on OK; in place mode OK just closes the dialog, and
				// the place label changes only when an entry is picked. An empty dish entry brings
				// back the placeholder hint.
				if(typeValue.equalsIgnoreCase("dish")){

					if(!txtTypeName.getText().toString().equalsIgnoreCase("")){
						txtDishName.setHint("");
						txtDishName.setText("");
						txtDishName.setText(txtTypeName.getText().toString());

					}else{
						txtDishName.setText("");
						txtDishName.setHint("Name of the Dish");
					}             		
				}

			}
		});  

		// The labels open the entry dialog; clearing the field is the first change the flags skip.
		txtTypeName.addTextChangedListener(textWatcher);
		// The callback stores the mode the dialog was opened with in typeValue, which the watcher,
		// the item click and the OK handler all branch on.
		SkinEntryDialog.openOnLabels(mCtx, txtDishName, txtLocationName, txtTypeName, dialog, type -> typeValue = type);


	}

	private void saveBitmap(Bitmap bmp, String fileName) {
	}   

	/**
	 * When degree is 0 no bitmap is made and the caller gets null rather than the input; other
	 * angles rotate around the origin with filtering.
	 */
	public static Bitmap createRotatedBitmap(Bitmap bm, float degree){
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();
		if (degree != 0){
			matrix.preRotate(degree);
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		}
		return bitmap;
	}

	@Override
	public void onResume() {
		// Only non-empty saved values replace the label text, so an empty preference keeps
		// whatever the label already shows.
		if(!sharedPreferences.getString("dishName", "").equals("")){
			txtDishName.setText(sharedPreferences.getString("dishName", ""));
		}
		if (!sharedPreferences.getString("locationName", "").equals("")) {
			txtLocationName.setText(sharedPreferences.getString("locationName", ""));
		}
		super.onResume();
	}

	long idle_min = 2000;
	long last_text_edit = 0;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the idle checkers run on
	 * that thread.
	 */
	Handler h=new  Handler();
	private Runnable input_finish_checker;
	/**
	 * Set true when a search starts or an entry is picked, and reset to false by each keystroke
	 * and after results are shown.
	 */
	boolean already_queried = false;
	int heighth = 0;
	int widthw = 0;

	class FetchLocations extends AsyncTask<String, Void, String>
	{
		// Each search fills its own list: one still running when the next starts adds to its own
		// list, not to the new one.
		private ArrayList<FeedLocationGetSet> feedLocationArrayList;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			feedLocationArrayList = new ArrayList<FeedLocationGetSet>();

		}

		@Override
		protected String doInBackground(String... params)
		{
			HttpClient httpclient = new DefaultHttpClient();
			String fullUrl = null;
			try {
				// Every parameter is URL-encoded, so a name such as "joe's pizza" goes out as
				// joe%27s+pizza and the type list's | characters become %7C. The search is ranked
				// by distance from the coordinates saved in the session.
				fullUrl = Global.PLACES_URL + "search/json?" +
						"key="+URLEncoder.encode("YOUR_GOOGLE_PLACES_API_KEY", "UTF-8")+
						"&location="+URLEncoder.encode(sessionManager.getLocUserLat(), "UTF-8")+","+
						URLEncoder.encode(sessionManager.getLocUserLong(), "UTF-8")+"&rankby="+
						URLEncoder.encode("distance", "UTF-8")+
						"&types="+URLEncoder.encode("food|bakery|cafe|restaurant|meal_delivery|meal_takeaway", "UTF-8")+
						"&name="+URLEncoder.encode(searchValue, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// URLEncoder has already turned spaces into +, so this only affects spaces in the
			// parts that were not encoded.
			fullUrl = fullUrl.replace(" ", "%20");
			HttpPost httpPost = new HttpPost(fullUrl);
			ResponseHandler<String> responseHandler =  new BasicResponseHandler();

			try {

				response = httpclient.execute(httpPost,responseHandler);

				JSONObject jsonObj = new JSONObject(response);
				String statusLoc = jsonObj.getString("status");

				// Any status other than OK leaves the list empty. A result with no geometry, name
				// or vicinity throws JSONException, which ends the loop, and the results added
				// before it are kept.
				if(statusLoc.equalsIgnoreCase("OK")){

					JSONArray resultsArray = jsonObj.getJSONArray("results");
					for (int i = 0; i < resultsArray.length(); i++)
					{

						feedLocationGetSet = new FeedLocationGetSet();
						JSONObject objectPlace =  resultsArray.getJSONObject(i);

						JSONObject objGeometry = objectPlace.getJSONObject("geometry");
						JSONObject objLocation = objGeometry.getJSONObject("location");
						String locLat = objLocation.getString("lat");
						String locLng = objLocation.getString("lng");
						String restName = objectPlace.getString("name");
						String restAddress = objectPlace.getString("vicinity");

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
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// A new adapter is built for every search.
			progressBar.setVisibility(View.GONE);

			// The adapter gets its own copy of this search's list.
			ArrayList<FeedLocationGetSet> placesCopy = new ArrayList<FeedLocationGetSet>();
			placesCopy.addAll(feedLocationArrayList);

			searchAdapter = new FeedLocSearchAdapter(mCtx, R.layout.layout_foursquare_data, placesCopy);
			txtTypeName.setAdapter(searchAdapter);	
			// A keystroke after the search started resets already_queried, so results that arrive
			// for an older query are loaded but the dropdown does not open for them.
			if (already_queried)
			{
				try
				{
					txtTypeName.showDropDown();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			already_queried = false;
		}


	}

	class FetchDishes extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = ProgressDialog.show(mCtx, "", "Please wait");
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// Posts to the dishes endpoint, and when status is "true" appends each dish_name to
			// the shared ListDishNames.predictionsArr. Nothing is cleared first, so running it
			// again adds the names again.
			response = JSONParser.makeHttpRequest(Global.SERVER_URL+"dishes", "POST");
			try {
				final JSONObject jsonObject = new JSONObject(response);
				status = jsonObject.getString("status");
				if (status.equalsIgnoreCase("true")) 
				{
					JSONArray jsonArray = jsonObject.getJSONArray("dish");
					for (int i = 0; i < jsonArray.length(); i++) 
					{
						JSONObject jObj = jsonArray.getJSONObject(i);
						dish_name = jObj.getString("dish_name");
						ListDishNames.predictionsArr.add(dish_name);
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// The progress dialog opened in onPreExecute is closed here, on the UI thread, once
			// parsing has finished or failed.
			if(pDialog.isShowing()){
				pDialog.dismiss();  
			}	
		}
	}

	public class GraphicsView extends View {
		private Paint cPaint;
		private Paint tPaint;
		private Path circle = new Path();
		private static final String QUOTE = "Restaurant name";

		public GraphicsView(Context context) {
			super(context);

			// A circle of radius 120 centred at (300, 290), which is about 754 px around.
			circle.addCircle(300, 290, 120, Direction.CCW);
			cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			cPaint.setStyle(Paint.Style.STROKE);
			cPaint.setColor(Color.LTGRAY);
			cPaint.setStrokeWidth(3);
			tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			tPaint.setColor(Color.BLACK);
			tPaint.setTextSize(14);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			// The fixed text starts 540 px along the circle, about 72 percent of the way around,
			// and sits 100 px off the path; cPaint is set up but not used in drawing.
			canvas.drawTextOnPath(QUOTE, circle, 540, 100, tPaint);
		}
	}
}
