/*
 * Shows an alert dialog with a fixed title, the given message and one confirming button, built
 * from the stored context.
 */
package com.priteria.sdk.util;

import android.app.AlertDialog;
import android.content.Context;

public class ShowMyDialog {
	private Context mContext;

	public ShowMyDialog(Context context) {
		mContext = context;
	}

	public void ShowAdviceMsg(String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle("\u63d0\u793a\uff1a");
		dialogBuilder.setMessage(msg);
		// A null listener still closes the dialog when the button is pressed.
		dialogBuilder.setPositiveButton("\u786e\u5b9a", null);
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}
}
