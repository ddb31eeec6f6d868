package com.zalnevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.ActivityCropShareImage;
import com.obverio.CustomCameraActivity;
import com.obverio.R;
import com.obverio.utils.GPSTracker;
import com.obverio.utils.SessionManager;

/**
 * Skin 1 over the captured photo: dish name in Pacifico, place name in Caviar Dreams. Its static
 * dishVal and locVal are also the shared store for the photo skins: PicturePagerActivity copies
 * the camera values into them, and PagerFragSkin2, 4 and 5 write their edits here.
 */
public class PagerFragSkin1 extends Fragment {

	private Context mCtx;
	private View fragmentView;
	private ImageView imgPreview;
	private Bitmap previewBitmap;
	/**
	 * Static so other classes can reach the newest photo layout and labels; each onCreateView
	 * replaces them, and nothing here clears them.
	 */
	public static RelativeLayout layoutImg;
	public static TextView txtDishName, txtLocationName;
	public static String searchDishName;
	public static String dishVal = "";
	public static String locVal = "";
	private Typeface typepacifico, typecaviar;
	private SessionManager sessionManager;
	private SharedPreferences sharedPreferences;
	private GPSTracker gpsTracker;

	/**
	 * The three ints are kept in the arguments like the other photo skins: the page number, 1 for
	 * a mirrored (front camera) picture, and the device angle.
	 */
	public static Fragment newInstance(int someInt, int value, int deviceAngle) {
		PagerFragSkin1 fragmentFirst = new PagerFragSkin1();
		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		args.putInt("value", value);
		// The keys are the same in every photo skin, so one set of names reads the arguments of
		// any of them.
		args.putInt("anll", deviceAngle);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before onCreateView runs, which needs it for the fonts and the dialog.
		mCtx = getActivity();
		sessionManager = new SessionManager(getActivity());
		sharedPreferences = mCtx.getSharedPreferences("Feeds", Context.MODE_PRIVATE);
		gpsTracker = new GPSTracker(mCtx);

		// A fresh fix is stored in the session for the place searches; without one the last
		// stored coordinates stay as they are.
		if (gpsTracker.canGetLocation()) {
			sessionManager.createLocUserLat(String.valueOf(gpsTracker.latitude));
			sessionManager.createLocUserLong(String.valueOf(gpsTracker.longitude));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// false: the fragment manager adds the returned view to the container itself.
		fragmentView = inflater.inflate(R.layout.layout_pager_frag_skin1, container, false);
		uiInitialize();

		previewBitmap = CustomCameraActivity.bmpCapture;
		// E.g. 1080x1920 becomes its top 1080x1080; 1920x1080 throws because its height is below
		// 1920.
		try {
			// Keeps the top square of the capture. A landscape or missing bitmap throws here, and
			// the capture is then shown as it is.
			previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(),
					previewBitmap.getWidth());
		} catch (Exception e) {
			// previewBitmap still holds the uncropped capture here, or null when there was none.
			e.printStackTrace();
		}
		// A bitmap from the crop screen replaces the camera capture whenever one is present.
		if (ActivityCropShareImage.mainBitmap != null) {
			previewBitmap = ActivityCropShareImage.mainBitmap;
		}
		// Null when there is neither a capture nor a crop bitmap; the preview then shows no
		// picture.
		imgPreview.setImageBitmap(previewBitmap);

		return fragmentView;
	}

	private void uiInitialize() {
		typepacifico = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Pacifico.ttf");
		typecaviar = Typeface.createFromAsset(mCtx.getAssets(), "fonts/CaviarDreams.ttf");

		layoutImg = (RelativeLayout) fragmentView.findViewById(R.id.layoutImg);
		imgPreview = (ImageView) fragmentView.findViewById(R.id.previewImg);

		txtDishName = (TextView) fragmentView.findViewById(R.id.txtDishName);
		txtDishName.setTypeface(typepacifico);

		txtLocationName = (TextView) fragmentView.findViewById(R.id.txtLocationName);
		txtLocationName.setTypeface(typecaviar);

		// Built once both labels are found, since it is given them; the object itself is not kept.
		new SkinEntryDialog(mCtx, txtDishName, txtLocationName, sessionManager, sharedPreferences);
	}

	@Override
	public void onResume() {
		// Names saved under "Feeds" are put back on every resume; an empty value leaves the label
		// as it is.
		if (!sharedPreferences.getString("dishName", "").equals("")) {
			txtDishName.setText(sharedPreferences.getString("dishName", ""));
		}
		if (!sharedPreferences.getString("locationName", "").equals("")) {
			txtLocationName.setText(sharedPreferences.getString("locationName", ""));
		}
		super.onResume();
	}
}
