/*
 * Plain Dialog subclass that only passes the context on to Dialog.
 */
package com.velrotro.imit.ui.view;

import android.app.Dialog;
import android.content.Context;

public class SaveDialog extends Dialog {
	public SaveDialog(Context context) {
		super(context);
	}
}
