package com.obverio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.obverio.utils.SessionManager;
import com.zalnevan.Tab4Fragment;

/**
 * Onboarding screen shown to a new user after the first login. It hosts the final instruction tab
 * (Tab4Fragment), whose tick button opens ActivitySetFields with the login type and first name kept
 * here.
 */
public class ActivityInstructions extends FragmentActivity {

	/** Read by Tab4Fragment when it starts ActivitySetFields. */
	public static String loginType = "";
	/**
	 * Static, so each onCreate overwrites what the previous instance stored; after onCreate
	 * neither is null.
	 */
	public static String firstName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_instructions);

		SessionManager sessionManager = new SessionManager(this);

		// The login screens pass both values as extras and also store them in the session, so the
		// session is the fallback when the activity is started without extras.
		Bundle extras = getIntent().getExtras();
		String extraLoginType = null;
		String extraFirstName = null;
		if (extras != null) {
			extraLoginType = extras.getString("loginType");
			extraFirstName = extras.getString("firstName");
		}
		if (extraLoginType == null) {
			extraLoginType = sessionManager.getUserLoginType();
		}
		if (extraFirstName == null) {
			extraFirstName = sessionManager.getUserFirstName();
		}
		loginType = extraLoginType == null ? "" : extraLoginType;
		firstName = extraFirstName == null ? "" : extraFirstName;

		// After a recreation the fragment manager restores Tab4Fragment itself, so it is added
		// only on a fresh start to avoid a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.instructionsContainer, new Tab4Fragment())
					.commit();
		}
	}

}
