/*
 * Posts a text message with an attached image to Twitter from the given activity. The constructor
 * stores its inputs and at once calls shareToTwitter. That method starts PostTwittTask when
 * TwitterApp already holds an access token, and otherwise asks TwitterApp to authorize.
 * PostTwittTask shows a blocking progress dialog, builds a twitter4j StatusUpdate from msg and
 * imagePath off the main thread, and turns the outcome into a toast.
 */
package com.obverio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obverio.twitter.TwitterApp;

import java.io.File;

import twitter4j.StatusUpdate;

public class Twitt {
	private TwitterApp mTwitter;
	private Activity activity;
	private String imagePath, msg, twitt_msg;

	public Twitt(Activity act, String consumer_key, String consumer_secret,
			String imagePath, String msg) {
		this.activity = act;
		mTwitter = new TwitterApp(activity, consumer_key, consumer_secret,
				"Hello");
		this.imagePath = imagePath;
		this.msg = msg;
		shareToTwitter();
	}

	/**
	 * Login callback. On failure it shows a toast and drops the stored token, so the next
	 * shareToTwitter call goes through authorize again; onComplete takes no action.
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onError(String value) {
			showToast("Login Failed");
			mTwitter.resetAccessToken();
		}

		@Override
		public void onComplete(String value) {
		}
	};

	public void shareToTwitter() {
		// The listener is attached before authorize so that login errors reach
		// mTwLoginDialogListener.
		mTwitter.setListener(mTwLoginDialogListener);
		if (mTwitter.hasAccessToken()) {
			new PostTwittTask().execute();
		} else {
			mTwitter.authorize();
		}
	}

	/**
	 * Routes the toast through runOnUiThread, so it works whether it is called from the login
	 * listener or from onPostExecute.
	 */
	void showToast(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	class PostTwittTask extends AsyncTask<String, Void, String> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Posting Twitt...");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... twitt) {
			try {
				final StatusUpdate statusUpdate = new StatusUpdate(msg);
				final File file = new File(imagePath);
				statusUpdate.setMedia(file);
				mTwitter.updateStatus(statusUpdate);
				return "success";
			} catch (Exception e) {
				// The branch is picked by the word "duplicate" in the exception message; a null
				// message counts as any other failure.
				if (e.getMessage() != null && e.getMessage().contains("duplicate")) {
					return "Posting Failed because of Duplicate message...";
				} else {
					e.printStackTrace();
					return "Posting Failed!!!";
				}
			}
		}

		@Override
		protected void onPostExecute(final String result) {

			pDialog.dismiss();
			Log.e("result on post", ">>>> " + result);
			// Any result other than "success" is itself the message shown, so the failure texts
			// from doInBackground reach the user directly.
			if (result != null && result.equals("success")) {
				showToast("Posted Successfully");
			} else
				showToast(result);
			super.onPostExecute(result);
		}
	}
}
