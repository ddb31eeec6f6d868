/*
 * Runs an OAuth authorization-code sign-in. authorize() builds the authorize URL and opens a
 * full-screen dialog whose WebView client watches for any URL that starts with the callback. The
 * first redirect or load error closes the dialog, guarded by the shared callbackHandled flag. A
 * redirect with a code starts FetchAccessToken, which posts the code with the client secret,
 * stores the token and user fields, and then calls onSuccess or onFail on the UI thread. The three
 * getters read those preferences, so they return null until a sign-in has succeeded.
 */
package com.obverio.instagram;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obverio.R;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instagram sign-in: the authorization page opens in a WebView dialog, the code from the redirect
 * to callbackUrl is traded for an access token at Global.INSTAGRAM_URL, and the token and user are
 * kept in the "instagram_session" preferences. The constructor's imagePath (the picture the caller
 * means to share) plays no part in the sign-in.
 */
public class InstagramApp {

	private static final String TAG = "InstagramApp";
	private static final String PREFS_NAME = "instagram_session";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_ID = "id";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_NAME = "name";

	private Context mCtx;
	private String mClientId, mClientSecret, mCallbackUrl;
	private SharedPreferences sharedPreferences;
	private OAuthAuthenticationListener mListener;
	private ProgressDialog pDialog;
	private Dialog webDialog;
	/**
	 * True once the current attempt has an outcome; reset by each authorize().
	 */
	private boolean callbackHandled = false;

	public interface OAuthAuthenticationListener {
		void onSuccess();

		void onFail(String error);
	}

	public InstagramApp(Context context, String clientId, String clientSecret,
			String callbackUrl, String imagePath) {
		mCtx = context;
		mClientId = clientId;
		mClientSecret = clientSecret;
		mCallbackUrl = callbackUrl;
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setListener(OAuthAuthenticationListener listener) {
		mListener = listener;
	}

	public String getId() {
		return sharedPreferences.getString(KEY_ID, null);
	}

	public String getName() {
		return sharedPreferences.getString(KEY_NAME, null);
	}

	public String getUserName() {
		return sharedPreferences.getString(KEY_USERNAME, null);
	}

	/**
	 * Opens the authorization page. The outcome reaches the listener on the UI thread, so the
	 * listener may be set right after this call.
	 */
	public void authorize() {
		// A finishing activity cannot host the dialog; in that case nothing is shown and the
		// listener hears nothing.
		if (mCtx instanceof Activity && ((Activity) mCtx).isFinishing()) {
			return;
		}
		// Cleared so a new attempt is not ignored after an earlier one ended.
		callbackHandled = false;
		// Uri.encode escapes the redirect, so its ':' and '/' become %3A and %2F and cannot break
		// the query string.
		String authUrl = Global.INSTAGRAM_URL + "oauth/authorize?client_id=" + Uri.encode(mClientId)
				+ "&redirect_uri=" + Uri.encode(mCallbackUrl) + "&response_type=code";

		webDialog = new Dialog(mCtx);
		webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webDialog.setContentView(R.layout.layout_instagram_dialog);
		webDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		// Closing the dialog without finishing the sign-in counts as a failure.
		webDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Fires on back or an outside touch, not on the dismiss() calls below, so a
				// handled redirect or error is not reported a second time as cancelled.
				reportFail("Authorization cancelled");
			}
		});

		WebView webView = (WebView) webDialog.findViewById(R.id.instagramWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new InstagramWebViewClient());
		webView.loadUrl(authUrl);

		webDialog.show();
	}

	private void reportFail(String error) {
		Log.e(TAG, "Instagram sign-in failed: " + error);
		// Without a listener a failure is only logged.
		if (mListener != null) {
			mListener.onFail(error);
		}
	}

	/**
	 * The redirect carries either code, or error with error_description when the user refused.
	 */
	private void handleRedirect(String url) {
		// Both shouldOverrideUrlLoading and onPageStarted can see the same redirect; only the
		// first call acts.
		if (callbackHandled) {
			return;
		}
		callbackHandled = true;
		try {
			// Guarded because the dialog's window may already be gone.
			webDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Uri uri = Uri.parse(url);
		String code = uri.getQueryParameter("code");
		// An empty code counts as none; error_description is preferred, then error, then a fixed
		// message.
		if (code == null || code.equals("")) {
			String error = uri.getQueryParameter("error_description");
			if (error == null) {
				error = uri.getQueryParameter("error");
			}
			reportFail(error == null ? "Authorization failed" : error);
		} else {
			new FetchAccessToken().execute(code);
		}
	}

	private class InstagramWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A prefix match, so the callback with its query string matches; returning true stops
			// the WebView from loading it.
			if (url.startsWith(mCallbackUrl)) {
				handleRedirect(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The redirect target is never loaded, even when the WebView skips
			// shouldOverrideUrlLoading for it.
			if (url.startsWith(mCallbackUrl)) {
				view.stopLoading();
				handleRedirect(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Loading the callback address itself can fail; the redirect handlers already own that
			// case.
			if (failingUrl != null && failingUrl.startsWith(mCallbackUrl)) {
				return;
			}
			// Any other load error ends the attempt once, with the WebView's description as the
			// message.
			if (!callbackHandled) {
				callbackHandled = true;
				try {
					webDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				reportFail(description);
			}
		}
	}

	/**
	 * Trades the code for the access token: a form POST that answers
	 * {"access_token", "user": {"id", "username", "full_name"}}.
	 */
	class FetchAccessToken extends AsyncTask<String, Void, String> {

		/**
		 * Replaced by the server's error_message when the reply carries one.
		 */
		private String error = "Failed to get access token";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Guarded because the context may no longer be able to show a dialog.
				pDialog = ProgressDialog.show(mCtx, "", "Please wait");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> paramsToken = new ArrayList<NameValuePair>();
			paramsToken.add(new BasicNameValuePair("client_id", mClientId));
			paramsToken.add(new BasicNameValuePair("client_secret", mClientSecret));
			paramsToken.add(new BasicNameValuePair("grant_type", "authorization_code"));
			paramsToken.add(new BasicNameValuePair("redirect_uri", mCallbackUrl));
			paramsToken.add(new BasicNameValuePair("code", params[0]));

			String response = JSONParser.makeHttpRequest(Global.INSTAGRAM_URL + "oauth/access_token",
					"POST", paramsToken);
			try {
				JSONObject jsonObject = new JSONObject(response);
				// A reply without a token returns null, so onPostExecute reports error.
				if (!jsonObject.has("access_token")) {
					if (jsonObject.has("error_message")) {
						error = jsonObject.getString("error_message");
					}
					return null;
				}
				String accessToken = jsonObject.getString("access_token");
				// A missing user, id or username throws JSONException and ends in the catch;
				// full_name alone falls back to "".
				JSONObject user = jsonObject.getJSONObject("user");

				// The preferences are written before onSuccess runs, so the getters already hold
				// the new user inside the callback.
				sharedPreferences.edit()
						.putString(KEY_TOKEN, accessToken)
						.putString(KEY_ID, user.getString("id"))
						.putString(KEY_USERNAME, user.getString("username"))
						.putString(KEY_NAME, user.optString("full_name", ""))
						.commit();
				return accessToken;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String accessToken) {
			super.onPostExecute(accessToken);
			try {
				// pDialog may be null if showing it failed in onPreExecute.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null covers both a missing token and a parse failure; success is only delivered when
			// a listener is set.
			if (accessToken == null) {
				reportFail(error);
			} else if (mListener != null) {
				mListener.onSuccess();
			}
		}
	}
}
