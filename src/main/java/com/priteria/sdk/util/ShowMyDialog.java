package com.priteria.sdk.util;

import android.app.AlertDialog;
import android.content.Context;

public class ShowMyDialog {
	private Context mContext;

	/**
	 * The context must be able to show a window, such as an Activity, when ShowAdviceMsg runs.
	 */
	public ShowMyDialog(Context context) {
		mContext = context;
	}

	public void ShowAdviceMsg(String msg) {
		AlertDialog.Builder dialogBuider = new AlertDialog.Builder(mContext);
		dialogBuider.setTitle("\u63d0\u793a\uff1a");
		dialogBuider.setMessage(msg);
		// A null listener means the button only dismisses the dialog.
		dialogBuider.setPositiveButton("\u786e\u5b9a", null);
		AlertDialog dialog = dialogBuider.create();
		dialog.show();
	}
}
