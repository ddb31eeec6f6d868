package com.obverio;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnevan.SearchFrag1;

/**
 * Search for users or dishes. The results list is SearchFrag1, which is driven only by the
 * "com.obverio.search" broadcast: every change of the text sends "searchval" (the text) and
 * "searchvalue" ("Users" or "Dishes"); switching between Users and Dishes sends the same two
 * extras plus "change_adapter", so SearchFrag1 shows that tab's cached results or fetches them.
 *
 * Extras: none, or "intentType" = 1 with "feedName" = a dish name (the dish link of a post), which
 * opens the Dishes side with that name already searched.
 */
public class SearchScreen extends FragmentActivity implements View.OnClickListener {

	/** Read by SearchFrag1 (focus listener and keyboard hiding). */
	public static EditText etSearch;

	private static final String SEARCH_ACTION = "com.obverio.search";
	private static final String TYPE_USERS = "Users";
	private static final String TYPE_DISHES = "Dishes";

	private View mCustomView;
	private TextView txtHeaderText;
	private RelativeLayout layoutImage;
	private ImageView imgHome;
	private TextView txtSearchUsers, txtSearchDishes, txtSearchClear;

	private String searchValue = TYPE_USERS;
	private int intentType = 0;
	private String feedName = "";
	// The search for feedName can only be sent once SearchFrag1 has created its view (and its
	// receiver), which happens in onStart, so it is sent from the first onResume.
	private boolean initialSearchPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_screen);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(
				R.layout.layout_comment_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		imgHome = (ImageView) mCustomView.findViewById(R.id.imgHome);
		txtHeaderText.setText("Search");

		layoutImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (imgHome != null) {
			imgHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					// Returns to an existing ActivityFeed in this task and closes the screens
					// above it.
					startActivity(new Intent(SearchScreen.this, ActivityFeed.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					finish();
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				}
			});
		}

		// The field is static so SearchFrag1 can reach it. Each new SearchScreen replaces it with
		// its own field.
		etSearch = (EditText) findViewById(R.id.etSearch);
		txtSearchUsers = (TextView) findViewById(R.id.txtSearchUsers);
		txtSearchDishes = (TextView) findViewById(R.id.txtSearchDishes);
		txtSearchClear = (TextView) findViewById(R.id.txtSearchClear);

		// If a font cannot be loaded, the default typefaces stay and the rest of the setup still
		// runs.
		try {
			Typeface latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
			Typeface latoBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
			etSearch.setTypeface(latoRegular);
			txtSearchUsers.setTypeface(latoBold);
			txtSearchDishes.setTypeface(latoBold);
			txtHeaderText.setTypeface(latoBold);
		} catch (Exception e) {
			e.printStackTrace();
		}

		txtSearchUsers.setOnClickListener(this);
		txtSearchDishes.setOnClickListener(this);
		txtSearchClear.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intentType = extras.getInt("intentType", 0);
			String name = extras.getString("feedName");
			// A missing name becomes "", which later means no initial search is sent.
			feedName = name == null ? "" : name;
		}

		// The dish link of a post opens the Dishes side with the dish name already typed; the text
		// is set before the watcher is attached so that it is sent once, from onResume.
		if (intentType == 1) {
			searchValue = TYPE_DISHES;
			etSearch.setText(feedName);
			etSearch.setSelection(etSearch.getText().length());
			// An empty dish name only selects the Dishes side and sends nothing.
			initialSearchPending = !feedName.equals("");
		}
		showSelectedType();
		// Sets the starting state for prefilled text, because the watcher is not attached yet.
		txtSearchClear.setVisibility(etSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This also fires for setText("") from the clear button, so an empty query is
				// broadcast as well.
				txtSearchClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				sendSearch(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search has already been sent on every keystroke, so the search key only
				// hides the keyboard. Returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					return true;
				}
				return false;
			}
		});

		// After recreation the fragment manager restores SearchFrag1. Adding it again would create
		// a second fragment with a second receiver.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.searchFragContainer, new SearchFrag1())
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initialSearchPending) {
			// Cleared before sending, so returning to this screen later does not repeat the
			// search.
			initialSearchPending = false;
			sendSearch(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == txtSearchUsers) {
			changeType(TYPE_USERS);
		} else if (v == txtSearchDishes) {
			changeType(TYPE_DISHES);
		} else if (v == txtSearchClear) {
			etSearch.setText("");
		}
	}

	/**
	 * Switches between Users and Dishes. SearchFrag1 keeps one result list per side and only
	 * fetches again when the text differs from the one it last fetched for that side.
	 */
	private void changeType(String newType) {
		// Tapping the side that is already selected sends nothing, so SearchFrag1 keeps its list
		// as it is.
		if (searchValue.equals(newType)) {
			return;
		}
		searchValue = newType;
		showSelectedType();
		sendSearch(true);
	}

	private void sendSearch(boolean changeAdapter) {
		String text = etSearch.getText().toString();
		Intent i = new Intent()
				.putExtra("searchval", text)
				.putExtra("searchvalue", searchValue);
		if (changeAdapter) {
			// Sent as the string "true", not as a boolean extra.
			i.putExtra("change_adapter", "true");
		}
		i.setAction(SEARCH_ACTION);
		// Only this app's receiver (SearchFrag1) is meant to get it.
		i.setPackage(getPackageName());
		sendBroadcast(i);
	}

	private void showSelectedType() {
		boolean users = searchValue.equals(TYPE_USERS);
		txtSearchUsers.setBackgroundColor(users ? Color.parseColor("#d73d3e") : Color.parseColor("#eeeeee"));
		txtSearchUsers.setTextColor(users ? Color.WHITE : Color.parseColor("#d73d3e"));
		txtSearchDishes.setBackgroundColor(users ? Color.parseColor("#eeeeee") : Color.parseColor("#d73d3e"));
		txtSearchDishes.setTextColor(users ? Color.parseColor("#d73d3e") : Color.WHITE);
		etSearch.setHint(users ? "Search users" : "Search dishes");
	}

	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		finish();
		// The transition is set after finish() so that it applies to this screen's exit.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

}
