/*
 * An activity that shows its layout and implements the three engine callbacks.
 */
package com.velrotro.library.console;

import android.app.Activity;
import android.os.Bundle;

import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;

public class MainActivity extends Activity implements DataReceiverListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	/**
	 * All three callbacks have empty bodies, so received data, send reports and connection reports
	 * reaching this activity are ignored.
	 */
	@Override
	public void dataReceive(XReceiveMessage recevieData) {

	}

	@Override
	public void dataSendReport(XSendMessage sendMessage) {

	}

	@Override
	public void connectionReport(XConnectionMessage connectionReport) {

	}

}
