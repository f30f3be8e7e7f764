/*
 * Shows the Bluetooth connection help page: the BaseActivity header gets a back button while the
 * right button and logo are hidden, and the center area shows the help layout.
 */
package com.velrotro.imit.activity.more;

import android.os.Bundle;
import android.view.View;

import com.velrotro.base.BaseActivity;
import com.velrotro.imit.R;

public class BluetoothConectionHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setRightButton(View.INVISIBLE);
		setLeftButton(R.drawable.button_back2_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the activity's back-press handling rather than calling finish
				// directly.
				BluetoothConectionHelpActivity.this.onBackPressed();
			}
		});
		setTopText(R.string.bluetoothConnection);
		setCenterView(R.layout.bluetooth_connection_help_layout);
		setLogoVisable(View.INVISIBLE);
	}
}
