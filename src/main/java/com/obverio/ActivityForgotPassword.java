/*
 * Takes an email address on a forgot-password screen, posts it to the server's forgotpassword
 * endpoint and reacts to the JSON reply. onCreate warns and closes the screen when there is no
 * connection, builds the custom action bar, wires the views, and revalidates the email after every
 * edit. That check runs through isEmailAddress, isValid and hasText, which set or clear the
 * field's error. A submit click checks for empty text and connectivity before starting the
 * forgotPassword task. That task writes status, msg and errorMsg on the activity from its
 * background thread, and onPostExecute reads them to open the email login screen, log out, or show
 * the server's message.
 */
package com.obverio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obverio.utils.AlertDialogManager;
import com.obverio.utils.ConnectionDetector;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityForgotPassword extends Activity implements View.OnClickListener {

	private TextView txtPswdText,txtHeaderText; 
	/**
	 * Static so the static validation helpers can reach it; uiInitialize assigns it the field of
	 * the most recently created instance.
	 */
	private static EditText edEmail;
	private Button btnSubmit;
	private ProgressBar progressBar1;
	private View mCustomView;
	private ConnectionDetector cd;
	private SessionManager sessionManager;
	private RelativeLayout layoutImage;
	ImageView imgBack;
	private SharedPreferences sharedPreferences;
	/**
	 * Written by forgotPassword.doInBackground and read by its onPostExecute. Only status is reset
	 * at the start of each request.
	 */
	private String response="",status="",msg="";
	private AlertDialogManager alert = new AlertDialogManager();
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private static final String EMAIL_MSG = "invalid email";
	private static final String REQUIRED_MSG = "required";
	/**
	 * errorMsg is only assigned when the reply's status is "false", so it keeps its last value
	 * otherwise.
	 */
	public String res="",errorMsg="";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forgot_password);
		
		cd = new ConnectionDetector(ActivityForgotPassword.this);
		sessionManager = new SessionManager(this);
		sharedPreferences = getSharedPreferences("Feeds", MODE_PRIVATE);
		// The dialog cannot be cancelled, so Ok, which finishes the activity, is the only way out.
		// The setup below still runs while the dialog is showing.
		if (!cd.isConnectingToInternet()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityForgotPassword.this);
			alertDialogBuilder.setTitle("Connection Problem");
			 alertDialogBuilder
						.setMessage("This application requires internet connection..")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ActivityForgotPassword.this.finish();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

		}
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		mCustomView = LayoutInflater.from(this).inflate(R.layout.layout_forgot_pswd_actionbar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		// Must follow setCustomView, because uiInitialize looks up the header text, back image and
		// layout inside mCustomView.
		uiInitialize();
		
		edEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The result is only logged; it does set or clear the field's error. onClick tests
				// for empty text alone.
				boolean check = isEmailAddress(edEmail, true);
				Log.e("EMAIL", ""+check);
				
			}
		});
	}

	private void uiInitialize() {

		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		txtPswdText = (TextView) findViewById(R.id.txtText);
		txtPswdText.setTypeface(custom_font);
		txtHeaderText = (TextView) mCustomView.findViewById(R.id.txtHeaderText);
		txtHeaderText.setTypeface(custom_font);
		
		edEmail = (EditText) findViewById(R.id.edEmail);
		edEmail.setTypeface(custom_font);
		
		imgBack = (ImageView) mCustomView.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		layoutImage = (RelativeLayout) mCustomView.findViewById(R.id.layoutImage);
		layoutImage.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setTypeface(custom_font);
		btnSubmit.setOnClickListener(this);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

	}

	/**
	 * Delegates to isValid with EMAIL_REGEX and EMAIL_MSG. A blank field ends up showing
	 * "required", and an address such as "bob@mail" ends up showing "invalid email".
	 */
	public static boolean isEmailAddress(EditText txtemail, boolean required) {
		return isValid(edEmail, EMAIL_REGEX, EMAIL_MSG, required);
	}
	
	/**
	 * Clears any earlier error first so a fixed entry loses its message. When required is false it
	 * returns true without checking anything. Otherwise an empty entry goes to hasText and a
	 * non-matching one gets errMsg.
	 */
	public static boolean isValid(EditText txtemail, String regex, String errMsg, boolean required) {

		String text = txtemail.getText().toString().trim();
		txtemail.setError(null);

		if ( required && !hasText(txtemail)) return false; 
		
		if (required && !Pattern.matches(regex, text)) {
			txtemail.setError(errMsg);
			return false;
		}
		return true;
	}

	/**
	 * Trims before measuring, so an entry of only spaces counts as empty and gets the "required"
	 * error.
	 */
	public static boolean hasText(EditText txtemail) {
		String text = txtemail.getText().toString().trim();
		txtemail.setError(null);

		if (text.length() == 0) {
			txtemail.setError(REQUIRED_MSG);
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {

		// Both the back image and the layout around it close the screen.
		if (v == imgBack || v == layoutImage) {
			finish();
		}
		if (v == btnSubmit) {
			
			// Compares the untrimmed text, so an entry of only spaces passes this check.
			if (edEmail.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(this, "Please fill email", Toast.LENGTH_SHORT).show();
			}
			else if (!cd.isConnectingToInternet()) {
				alert.showAlertDialog(ActivityForgotPassword.this, "Internet Connection Error","Please connect to working Internet connection", false);
						
			}else {
				// The string argument is not read by doInBackground, which takes the email
				// straight from edEmail.
				new forgotPassword().execute("");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class forgotPassword extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			runOnUiThread(new Runnable() {
				public void run() {
					// Stays visible until onPostExecute hides it, whatever the outcome.
					progressBar1.setVisibility(View.VISIBLE);
				}
			});

		}

		@Override
		protected String doInBackground(String... params) {

			// Cleared so that a failed request or unreadable reply leaves status matching neither
			// "true" nor "false", and onPostExecute then only hides the spinner.
			status = "";
			try {
				
				List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();
				paramsReg.add(new BasicNameValuePair("email", edEmail.getText().toString()));
				
				response = JSONParser.makeHttpRequest(Global.SERVER_URL+"forgotpassword", "POST", paramsReg);
				Log.e("login response:: ", "" + response);
	
				// A JSON parse failure is caught here, and anything else, including a failed
				// request, is swallowed by the outer catch; either way status stays "" and
				// onPostExecute acts on no earlier answer.
				try {
					JSONObject jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					// status is set before msg is read, so a reply without "msg" still drives
					// onPostExecute, with msg holding its earlier value.
					if (status.equalsIgnoreCase("false")){
						errorMsg = jsonObject.getString("error");
					}
					msg = jsonObject.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				
			}
				
			return null;
		}

		protected void onPostExecute(final String result) {

			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar1.setVisibility(View.GONE);
					
					// "true" shows the server's message and replaces this screen with
					// EmailLoginActivity.
					if (status.equalsIgnoreCase("true")) {
						Toast.makeText(ActivityForgotPassword.this, ""+msg, Toast.LENGTH_SHORT).show();
						Intent loginIntent = new Intent(ActivityForgotPassword.this, EmailLoginActivity.class);
						startActivity(loginIntent);
						ActivityForgotPassword.this.finish();
					}
					
					if (status.equalsIgnoreCase("false")){
						// Only this exact error text, compared ignoring case, clears the "Feeds"
						// preferences and logs the session out through SessionManager.
						if (errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {
							Toast.makeText(ActivityForgotPassword.this, "Please login again", Toast.LENGTH_SHORT).show();
							sharedPreferences.edit().clear().commit();
							sessionManager.logoutUser();
						}
						else {
							// Shows msg from the reply, not errorMsg.
							Toast.makeText(ActivityForgotPassword.this, ""+msg, Toast.LENGTH_SHORT).show();							
						}
					}	
				}
			});
		}
	}
}
