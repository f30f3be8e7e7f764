/*
 * Centred loading dialog. createDialog builds it with the CustomProgressDialog style and the
 * customprogressdialog layout, and setMessage writes into that layout's id_tv_loadingmsg text.
 */
package com.velrotro.imit.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.velrotro.imit.R;

/**
 * Loading dialog showing the customprogressdialog layout with a message line.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Changes the window's attributes in place before the dialog is shown.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		// The view exists only after setContentView, so on a dialog not built by createDialog the
		// message is silently dropped.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(message);
		}
		// Returns this so that calls can be chained.
		return this;
	}
}
