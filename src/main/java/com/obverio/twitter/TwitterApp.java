package com.obverio.twitter;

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

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in (OAuth 1.0a, shown in a WebView dialog) and status posting through twitter4j.
 * Every Twitter address hangs off Global.TWITTER_URL. The access token is kept in the
 * "twitter_session" preferences, so each screen can build its own TwitterApp and still find it.
 * The tag names the calling screen and is used as the log tag.
 */
public class TwitterApp {

	/** The authorization page sends the browser here with oauth_token and oauth_verifier. */
	public static final String CALLBACK_URL = "twitterapp://connect";

	private static final String PREFS_NAME = "twitter_session";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_TOKEN_SECRET = "access_token_secret";
	private static final String KEY_SCREEN_NAME = "screen_name";

	private Activity mActivity;
	private String mTag;
	private Configuration mConfiguration;
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private SharedPreferences sharedPreferences;
	private TwDialogListener mListener;
	private ProgressDialog pDialog;
	private Dialog webDialog;
	private boolean callbackHandled = false;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public TwitterApp(Activity activity, String consumerKey, String consumerSecret, String tag) {
		mActivity = activity;
		mTag = tag;
		sharedPreferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Every sign-in and API address comes from Global.TWITTER_URL, not twitter4j's defaults.
		mConfiguration = new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setOAuthRequestTokenURL(Global.TWITTER_URL + "oauth/request_token")
				.setOAuthAuthorizationURL(Global.TWITTER_URL + "oauth/authorize")
				.setOAuthAccessTokenURL(Global.TWITTER_URL + "oauth/access_token")
				.setRestBaseURL(Global.TWITTER_URL + "1.1/")
				.setUploadBaseURL(Global.TWITTER_URL + "1.1/")
				.build();
		mTwitter = new TwitterFactory(mConfiguration).getInstance();

		// A token stored by an earlier sign-in is used straight away.
		if (hasAccessToken()) {
			// hasAccessToken() has shown both keys are set, so the "" defaults are never used.
			mTwitter.setOAuthAccessToken(new AccessToken(
					sharedPreferences.getString(KEY_TOKEN, ""),
					sharedPreferences.getString(KEY_TOKEN_SECRET, "")));
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		// Both token and secret are needed. The stored screen name plays no part.
		return sharedPreferences.getString(KEY_TOKEN, null) != null
				&& sharedPreferences.getString(KEY_TOKEN_SECRET, null) != null;
	}

	/**
	 * Forgets the stored token; the next authorize() starts a new sign-in.
	 */
	public void resetAccessToken() {
		// clear() empties the whole "twitter_session" file, screen name included. The fresh
		// instance carries no earlier token on to the next sign-in.
		sharedPreferences.edit().clear().commit();
		mTwitter = new TwitterFactory(mConfiguration).getInstance();
	}

	/**
	 * Posts the status (with its media, if any) for the signed-in user. Runs on the calling
	 * thread, so call it from a background task; it throws when the post fails.
	 */
	public void updateStatus(StatusUpdate status) throws TwitterException {
		// Needs a stored or fresh access token on mTwitter; without one twitter4j throws.
		mTwitter.updateStatus(status);
	}

	/**
	 * Gets a request token off the UI thread and opens the authorization page in a dialog. The
	 * result reaches the listener on the UI thread: onComplete(screen name) or onError(message).
	 */
	public void authorize() {
		showProgress();
		new RequestTokenTask().execute();
	}

	private void showProgress() {
		// Over a finishing Activity no progress is shown. hideProgress() copes with a missing or
		// stale dialog.
		if (!mActivity.isFinishing()) {
			pDialog = ProgressDialog.show(mActivity, "", "Please wait");
		}
	}

	private void hideProgress() {
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reportError(String message) {
		Log.e(mTag, "Twitter sign-in failed: " + message);
		if (mListener != null) {
			mListener.onError(message);
		}
	}

	private void showAuthDialog(String authUrl) {
		// A dialog cannot be shown over a finishing Activity. The sign-in then ends without a word
		// to the listener.
		if (mActivity.isFinishing()) {
			return;
		}
		// Re-armed for each sign-in, so each attempt reports to the listener at most once.
		callbackHandled = false;

		webDialog = new Dialog(mActivity);
		webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webDialog.setContentView(R.layout.layout_twitter_dialog);
		webDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		// Closing the dialog without finishing the sign-in counts as a failed login.
		webDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				reportError("Authorization cancelled");
			}
		});

		WebView webView = (WebView) webDialog.findViewById(R.id.twitterWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TwitterWebViewClient());
		webView.loadUrl(authUrl);

		webDialog.show();
	}

	/**
	 * Reads oauth_verifier from the callback URL and trades it for the access token. A callback
	 * without a verifier means the user refused.
	 */
	private void handleCallback(String url) {
		if (callbackHandled) {
			return;
		}
		callbackHandled = true;
		try {
			// dismiss(), unlike cancel(), does not fire the cancel listener, so no "Authorization
			// cancelled" error follows.
			webDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		if (verifier == null || verifier.equals("")) {
			reportError("Authorization denied");
		} else {
			// The progress dialog shows again while the verifier is traded for the token.
			showProgress();
			new AccessTokenTask().execute(verifier);
		}
	}

	private class TwitterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from trying to open the custom twitterapp scheme.
			if (url.startsWith(CALLBACK_URL)) {
				handleCallback(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Some WebViews start loading the callback instead of asking shouldOverrideUrlLoading.
			if (url.startsWith(CALLBACK_URL)) {
				view.stopLoading();
				handleCallback(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The callback's own scheme cannot be loaded; that is handled above, not an error.
			if (failingUrl != null && failingUrl.startsWith(CALLBACK_URL)) {
				return;
			}
			// Only the first failure is reported. After the callback is handled, later load errors
			// are ignored.
			if (!callbackHandled) {
				callbackHandled = true;
				try {
					webDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				reportError(description);
			}
		}
	}

	class RequestTokenTask extends AsyncTask<Void, Void, String> {

		/**
		 * Set before every null return, so the listener never gets this empty text.
		 */
		private String error = "";

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Kept in mRequestToken for AccessTokenTask. The same TwitterApp instance must see
				// the sign-in through to the callback.
				mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
				// Built here: RequestToken.getAuthorizationURL() ignores this configuration and
				// always names api.twitter.com.
				return Global.TWITTER_URL + "oauth/authorize?oauth_token="
						+ Uri.encode(mRequestToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
				error = "Error getting request token";
				return null;
			}
		}

		@Override
		protected void onPostExecute(String authUrl) {
			super.onPostExecute(authUrl);
			hideProgress();
			if (authUrl == null) {
				reportError(error);
			} else {
				showAuthDialog(authUrl);
			}
		}
	}

	class AccessTokenTask extends AsyncTask<String, Void, String> {

		private String error = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
				// A missing screen name becomes "", so null is returned only on failure.
				String screenName = accessToken.getScreenName() == null ? ""
						: accessToken.getScreenName();

				sharedPreferences.edit()
						.putString(KEY_TOKEN, accessToken.getToken())
						.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret())
						.putString(KEY_SCREEN_NAME, screenName)
						.commit();
				return screenName;
			} catch (Exception e) {
				e.printStackTrace();
				error = "Error getting access token";
				return null;
			}
		}

		@Override
		protected void onPostExecute(String screenName) {
			super.onPostExecute(screenName);
			hideProgress();
			// null always means failure. An empty screen name is still a success.
			if (screenName == null) {
				reportError(error);
			} else {
				Log.e(mTag, "Twitter sign-in as " + screenName);
				if (mListener != null) {
					mListener.onComplete(screenName);
				}
			}
		}
	}
}
