/*
 * Wraps one CustomProgressDialog per instance, so callers show and hide a loading message through
 * a single handle.
 */
package com.velrotro.imit.util;

import android.content.Context;
import android.content.DialogInterface;

import com.velrotro.imit.ui.view.CustomProgressDialog;

/**
 * Holds at most one CustomProgressDialog; show replaces any dialog still open.
 */
public class LoadingDialog {
	private CustomProgressDialog dialog;

	public void show(Context context, String message, boolean cancelable,
			boolean cancelOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
		// The previous dialog is dismissed first so it does not stay open with nothing left to
		// close it.
		dismiss();
		dialog = CustomProgressDialog.createDialog(context);
		// This works because createDialog has already set the layout.
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes a second dismiss call do nothing.
			dialog = null;
		}
	}
}
