/*
 * Waits for one incoming RFCOMM connection on BluetoothContent.MY_UUID per handled intent and, if
 * the app is not already connected and the remote device is bonded, installs the accepted socket
 * in the shared BluetoothConnectionManager and starts the application's session on its streams.
 * Server-listening status is set to Listening while handling and back to None afterward, on
 * destroy and on low memory. A successful link saves the device address through SettingInfoManager
 * and sends the same connection broadcast that BluetoothConnectionService sends.
 */
package com.velrotro.bluetooth.service;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.velrotro.bluetooth.contents.BluetoothContent;
import com.velrotro.bluetooth.enums.BtServerListeningStatus;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.manager.SettingInfoManager;

import java.io.IOException;

public class BluetoothServerService extends IntentService {
	
	/**
	 * The listening socket is closed right after its first accept, so each intent serves at most
	 * one incoming link.
	 */
	private BluetoothServerSocket serverSocket;
	/** 用于管理蓝牙连接 */
	private BluetoothConnectionManager btcManager = null;
	private IMitApplication application;
	private SettingInfoManager settingManager = null;
	
	public BluetoothServerService() {
		super("BluetoothServerService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		application = (IMitApplication) this.getApplication();
		btcManager = application.getBluetoothConnectionManager();
		settingManager = SettingInfoManager.getInstance(getApplicationContext());
		Log.e("BluetoothServerService\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd","onCreate()");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("BluetoothServerService\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd","onStartCommand()>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Set before the adapter check; the early return below skips the reset at the end, leaving
		// onDestroy to set None.
		btcManager.setServerListeningStatus(BtServerListeningStatus.Listening);
		try {
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if(!ba.isEnabled()){
				
				return;
			}
			
			serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(
					"", BluetoothContent.MY_UUID);
			// accept blocks this worker thread until a device connects or the server socket fails
			// with IOException.
			BluetoothSocket socket = serverSocket.accept();
			serverSocket.close();
			if (socket != null) {
				BluetoothDevice bluetoothDevice = socket.getRemoteDevice();
				
				// An existing connection wins: the new link is closed and dropped.
				if(btcManager.isConnectioned()){
					
					socket.close();
					return;
				}
				
				// Links from devices that are not bonded are refused.
				if(bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED){
					socket.close();
					return;
				}
				
				// Only an accepted link becomes the manager's socket: setSocket closes the others.
				btcManager.setSocket(socket);

				// Any running session is stopped and temp data cleared before starting on the
				// accepted socket's streams.
				if(application.isSessionStarted()){
					application.stopSession();
				}
				
				application.getBuilder().clearTempData();
				application.startSession(btcManager.getSocket().getInputStream(), btcManager.getSocket().getOutputStream());
				
				btcManager.setConnectioned(true);
				
				settingManager.setBTAddress_Last(bluetoothDevice.getAddress());
				settingManager.addBTAddressList(bluetoothDevice.getName(), bluetoothDevice.getAddress());
				
				btcManager.setSuspendAutoConnection(false);
				
				Intent intentBR = new Intent();
				intentBR.setAction("com.meterbox.broadcast.bluetooth.state.connection");
				intentBR.putExtra("connection", true);
				intentBR.putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice);
				getApplicationContext().sendBroadcast(intentBR);
				
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		btcManager.setServerListeningStatus(BtServerListeningStatus.None);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		btcManager.setServerListeningStatus(BtServerListeningStatus.None);
		Log.e("BSS\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd","onDestroy()<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		btcManager.setServerListeningStatus(BtServerListeningStatus.None);
		Log.e("BSS\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd","onLowMemory()~~~~~~~~~~~");
	}
}
