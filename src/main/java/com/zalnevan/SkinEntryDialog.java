package com.zalnevan;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obverio.R;
import com.obverio.adapters.FeedLocSearchAdapter;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.Global;
import com.obverio.utils.ListDishNames;
import com.obverio.utils.RestLocations;
import com.obverio.utils.SessionManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dish and place entry of photo skins 1 and 3: a tap on either label opens it, and the edits
 * go to the labels and to the shared dishVal and locVal of PagerFragSkin1.
 */
class SkinEntryDialog {

	private final Context mCtx;
	private final TextView txtDishName, txtLocationName;
	private final SessionManager sessionManager;
	private final SharedPreferences sharedPreferences;
	// The entry dialog over the photo, shared by the dish and the place label; typeValue says
	// which one opened it.
	private Dialog dialog;
	private AutoCompleteTextView txtTypeName;
	private ProgressBar progressBar;
	private Button btnOk;
	/**
	 * Holds "dish" or "location", set by a label tap before the field is cleared. While it is
	 * still "", edits record nothing, search nothing and save nothing.
	 */
	private String typeValue = "", searchValue = "";
	/**
	 * Each flag turns true on the first change of its type. Nothing here sets it back to false.
	 */
	private boolean dishValid = false, locValid = false;
	// Place search debounce: every edit posts input_finish_checker idle_min ahead.
	private long idle_min = 2000, last_text_edit = 0;
	/**
	 * Set when a check starts a search or when a row is picked, and cleared by every edit and by
	 * each search's result. While it is true, pending checks do nothing.
	 */
	private boolean already_queried = false;
	/**
	 * Bound to the looper of the constructing thread. The checks and the dialog views therefore
	 * need this to be built on the main thread.
	 */
	private Handler h = new Handler();
	private Runnable input_finish_checker;

	SkinEntryDialog(Context mCtx, TextView txtDishName, TextView txtLocationName,
			SessionManager sessionManager, SharedPreferences sharedPreferences) {
		this.mCtx = mCtx;
		this.txtDishName = txtDishName;
		this.txtLocationName = txtLocationName;
		this.sessionManager = sessionManager;
		this.sharedPreferences = sharedPreferences;

		// The translucent fullscreen theme keeps the photo visible around the strip.
		dialog = new Dialog(mCtx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_custom_dialog);
		txtTypeName = (AutoCompleteTextView) dialog.findViewById(R.id.txtTypeName);
		progressBar = (ProgressBar) dialog.findViewById(R.id.pBar);
		btnOk = (Button) dialog.findViewById(R.id.btnOk);
		// A full-width, undimmed strip at the top that closes only through btnOk or a pick.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// As on the other photo skins, the first change (the label click clearing the field) only
		// arms locValid or dishValid; later changes are recorded.
		txtTypeName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (typeValue.equalsIgnoreCase("location")) {
					if (locValid) {
						searchValue = s.toString();
						PagerFragSkin1.locVal = searchValue;
					}
					locValid = true;
					// Clearing the field (as a label tap does) shows no spinner and posts no
					// check.
					if (!txtTypeName.getText().toString().equalsIgnoreCase("")) {
						progressBar.setVisibility(View.VISIBLE);
						last_text_edit = System.currentTimeMillis();
						already_queried = false;
						// Earlier checks stay queued, and each is dropped if an edit came less
						// than 1500 ms before it runs. With edits at 0 and 1000 ms, the check at
						// 2000 ms sees 2000 < 2500 and does nothing. The check at 3000 ms
						// searches.
						h.postDelayed(input_finish_checker, idle_min);
					}
				} else if (typeValue.equalsIgnoreCase("dish")) {
					if (dishValid) {
						PagerFragSkin1.dishVal = s.toString();
					}
					dishValid = true;
				}
			}

			public void afterTextChanged(Editable s) {
				// onResume shows the saved place again; an empty search never overwrites it.
				if (typeValue.equalsIgnoreCase("location") && !searchValue.equalsIgnoreCase("")) {
					// The commit is synchronous, so the saved place is on disk before the next
					// edit.
					sharedPreferences.edit().putString("locationName", searchValue).commit();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		txtTypeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (typeValue.equalsIgnoreCase("location")) {
					dialog.dismiss();
					txtLocationName.setText(txtTypeName.getText().toString());
					CameraFragSkin1.locVal = txtTypeName.getText().toString();
					// The place label sets a null adapter, so a place pick can only come from the
					// FeedLocSearchAdapter that a search result installs.
					Bundle b = ((FeedLocSearchAdapter) txtTypeName.getAdapter()).showDetails(position);
					RestLocations.restLat = b.getString("RestLat");
					RestLocations.restLong = b.getString("RestLong");
				}
				// A pick ends the search, so a pending check starts no other.
				progressBar.setVisibility(View.GONE);
				already_queried = true;
			}
		});

		// Searches once typing has paused: only a check more than 1500 ms after the last edit
		// acts, and only the first such check of a pause.
		input_finish_checker = new Runnable() {
			public void run() {
				if (System.currentTimeMillis() > (last_text_edit + idle_min - 500) && !already_queried) {
					already_queried = true;
					// The task reads searchValue when it runs, so it searches for the latest text,
					// not the text at the edit that posted this check.
					new FetchLocations().execute();
				}
			}
		};

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (typeValue.equalsIgnoreCase("dish")) {
					// An empty dish entry clears the label and brings back its hint. For a place,
					// OK only closes the strip, because the place is taken from a pick.
					if (!txtTypeName.getText().toString().equalsIgnoreCase("")) {
						txtDishName.setText(txtTypeName.getText().toString());
						CameraFragSkin1.dishVal = txtTypeName.getText().toString();
					} else {
						txtDishName.setText("");
						txtDishName.setHint("Name of the Dish");
					}
				}
			}
		});

		// The callback writes this instance's typeValue before the label tap clears the field.
		openOnLabels(mCtx, txtDishName, txtLocationName, txtTypeName, dialog, type -> typeValue = type);
	}

	/** Takes the type a label opens the entry dialog for: "dish" or "location". */
	interface EntryType {
		void set(String type);
	}

	/**
	 * The labels open a skin's entry dialog: the dish label with the fetched dish names, the place
	 * label with the Places search. The type is set first, then the field is cleared, which is the
	 * first change the skin's watcher skips.
	 */
	static void openOnLabels(final Context ctx, TextView dishLabel, TextView placeLabel,
			final AutoCompleteTextView field, final Dialog dialog, final EntryType type) {
		dishLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type.set("dish");
				// This fires the watcher with the type already set, so the change is counted
				// against the right flag.
				field.setText("");
				field.setAdapter(new ArrayAdapter<String>(ctx,
						android.R.layout.simple_dropdown_item_1line, ListDishNames.predictionsArr));
				dialog.show();
			}
		});
		placeLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type.set("location");
				field.setText("");
				// With no adapter, the dish names do not drop down under a place search before its
				// results arrive.
				field.setAdapter(null);
				dialog.show();
			}
		});
	}

	/** Food places near the stored coordinates whose name matches the typed text. */
	class FetchLocations extends AsyncTask<String, Void, ArrayList<FeedLocationGetSet>> {
		@Override
		protected ArrayList<FeedLocationGetSet> doInBackground(String... params) {
			ArrayList<FeedLocationGetSet> places = new ArrayList<FeedLocationGetSet>();
			try {
				// Every value is URL-encoded, including the "|" between the place types. The name
				// is the text typed at run time.
				String url = Global.PLACES_URL + "search/json?key="
						+ URLEncoder.encode("YOUR_API_KEY", "UTF-8") + "&location="
						+ URLEncoder.encode(sessionManager.getLocUserLat(), "UTF-8") + ","
						+ URLEncoder.encode(sessionManager.getLocUserLong(), "UTF-8") + "&rankby=distance&types="
						+ URLEncoder.encode("food|bakery|cafe|restaurant|meal_delivery|meal_takeaway", "UTF-8")
						+ "&name=" + URLEncoder.encode(searchValue, "UTF-8");
				// The query travels in the URL of a POST. BasicResponseHandler throws on a non-2xx
				// status, which ends in the catch below.
				JSONObject jsonObject = new JSONObject(
						new DefaultHttpClient().execute(new HttpPost(url), new BasicResponseHandler()));
				// Only "OK" has results; any other status or a bad row leaves the list as it is.
				if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
					JSONArray results = jsonObject.getJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						JSONObject result = results.getJSONObject(i);
						JSONObject loc = result.getJSONObject("geometry").getJSONObject("location");
						FeedLocationGetSet place = new FeedLocationGetSet();
						// getString also turns numeric JSON values into text.
						place.setRest_lat(loc.getString("lat"));
						place.setRest_lng(loc.getString("lng"));
						place.setRest_name(result.getString("name"));
						place.setaddress(result.getString("vicinity"));
						places.add(place);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The list is never null. After an exception it holds the rows added before the
			// failure.
			return places;
		}

		@Override
		protected void onPostExecute(ArrayList<FeedLocationGetSet> places) {
			// This runs on the main thread, so it may touch the views directly.
			progressBar.setVisibility(View.GONE);
			txtTypeName.setAdapter(new FeedLocSearchAdapter(mCtx, R.layout.layout_foursquare_data, places));
			// The list opens only if no edit or pick came while the search ran.
			if (already_queried) {
				try {
					txtTypeName.showDropDown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Cleared so that the checks of a later pause can start a new search.
			already_queried = false;
		}
	}
}
