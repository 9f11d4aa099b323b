/*
 * Holds at most one progress dialog: createDialog dismisses the previous one before showing a new
 * one, and destroyDialog dismisses only a dialog still showing but always clears the reference, so
 * calling it with nothing shown does nothing.
 */
package com.nordetix.picflow.sticker.text;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one loading dialog at a time.
 */
public class ProgressDialogController {
	private ProgressDialog mDialog;

	public void createDialog(Context context, boolean cancelable) {
		destroyDialog();
		mDialog = new ProgressDialog(context);
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}

	public void destroyDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
