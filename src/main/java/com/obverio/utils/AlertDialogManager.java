package com.obverio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a simple message dialog with an OK button.
 */
public class AlertDialogManager {

	/**
	 * status picks the icon: true for information, false for an error; null shows none.
	 * context must be an Activity.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// status is unboxed only after the null check.
		if (status != null) {
			builder.setIcon(status ? android.R.drawable.ic_dialog_info
					: android.R.drawable.ic_dialog_alert);
		}
		// OK only closes the dialog. No result goes back to the caller.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Returns at once; it does not wait for OK.
		builder.show();
	}
}
