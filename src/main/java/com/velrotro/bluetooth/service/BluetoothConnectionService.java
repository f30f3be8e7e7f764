/*
 * Runs one automatic connection attempt per intent to the device in the intent's EXTRA_DEVICE,
 * opening an RFCOMM socket on BluetoothContent.MY_UUID and handing its streams to the
 * application's session. Connecting and connected flags, the auto-connection setting and the live
 * socket all sit in the application's shared BluetoothConnectionManager, so other components can
 * stop the loop by changing them. Attempts repeat until one succeeds or the attempt count or the
 * 11000 ms window runs out. On success the address is saved through SettingInfoManager, the
 * service started by the server-listening action is stopped, and a connection broadcast is sent.
 */
package com.velrotro.bluetooth.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.velrotro.bluetooth.contents.BluetoothContent;
import com.velrotro.bluetooth.enums.BtMainStatus;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.manager.SettingInfoManager;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class BluetoothConnectionService extends IntentService {
	
	/** 默认尝试连接次数 */
	private static final int MAX_COUNT = 100;
	/** 尝试连接时间间隔 */
	private static final long INTERVAL = 1000;
	/** 尝试连接次数 */
	private int count = 1;
	/** 用于管理蓝牙连接 */
	private BluetoothConnectionManager btcManager = null;
	private IMitApplication application;
	private SettingInfoManager settingManager = null;
	private boolean isOnce = false;
	private List<String> addressList = null;
	private int addressIndex = 0;
	
	/**
	 * Millisecond timestamp taken when the loop starts; a pass runs only while now minus this is
	 * at most 11000.
	 */
	private long startTime = 0;
	public BluetoothConnectionService() {
		super("BluetoothConnectionService");
		Log.e("BluetoothConnectionService","\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ud946\udf61\ufffdBluetoothConnectionService()");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The cast needs the manifest's application class to be IMitApplication, or it throws
		// ClassCastException.
		application = (IMitApplication) this.getApplication();
		btcManager = application.getBluetoothConnectionManager();
		settingManager = SettingInfoManager.getInstance(getApplicationContext());
		Log.e("BluetoothConnectionService","\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ud946\udf61\ufffdonCreate()");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("BluetoothConnectionService","\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ud946\udf61\ufffdonStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("BluetoothConnectionService\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd","\ufffd\ufffd\u02bc\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\ufffd");
		// The lock is held so the wait calls below are legal; wait(ms) here acts as a pause that
		// releases this monitor.
		synchronized (this) {
			
			// Returning here exits before the try, so the connecting flag is left as it was.
			if(btcManager.isConnectioned()){
				
				return;
			}
			// Stops if auto connection is off or another attempt already holds the connecting
			// flag.
			if(!btcManager.isAutoConnection() || btcManager.isConnecting() || btcManager.isConnectioned()){
				Log.e("BluetoothConnectionService","\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ud946\udf61\ufffdonHandleIntent()\ufffd\ufffd\ufffd\ufffd\u0363\u05b911111111111111111111111");
				Log.e("BluetoothConnectionService\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd","isConnecting\ufffd\ufffd" + btcManager.isConnecting()+"  isAutoConnection\ufffd\ufffd"+btcManager.isAutoConnection()+
						"  isConnectioned\ufffd\ufffd"+btcManager.isConnectioned());
				return;
			}
			
			
			addressList = settingManager.getBtAddressList();	
			
			try {
				
				// With no device extra, getAddress throws; the outer catch logs it and the
				// connecting flag is cleared afterward.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				btcManager.setConnecting(true,device.getAddress());
				count = 0;
				startTime = new Date().getTime(); 
				addressIndex = 0;
				while (true) {
					Log.e("BluetoothConnectionService","\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ud946\udf61\ufffdwhile\u046d\ufffd\ufffd\ufffd\ufffd\u02bc  "+count);
				
					// Example: passes start at about 0, 1.1, 2.2 ... s for failed bonded attempts,
					// so the pass near 11.0 s is the last one allowed.
					if(count<MAX_COUNT && (new Date().getTime()-startTime)<=11000){
						count++;
						try {
							if(device!=null){
								Log.e("BluetoothConnectionService\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd","\ufffd\u8c78\u05f4\u032c\ufffd\ufffd" + device.getBondState());
							}else{
								Log.e("BluetoothConnectionService\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd","\ufffd\u8c78\u05f4\u032c\ufffd\ufffd    null  null  null");
							}
							//如果是传过来的设备不为空，连接到传过来的设备上
							if(device != null && device.getBondState() == BluetoothDevice.BOND_BONDED){
								
								btcManager.setConnecting(true,device.getAddress());
								settingManager.setBTAddress_Connecting(device.getAddress());
								
								BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
								if(!ba.isEnabled()){
									break;
								}
								// Rechecked on every pass so that clearing a flag elsewhere, or a
								// connection made by another path, ends this loop.
								if(!btcManager.isConnecting() || !btcManager.isAutoConnection() || btcManager.isConnectioned()){
									Log.e("BluetoothConnectionService","\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ud946\udf61\ufffdonHandleIntent()\ufffd\ufffd\ufffd\ufffd\u0363\u05b922222222222222222222222");
									Log.e("BluetoothConnectionService\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd","isConnecting\ufffd\ufffd" + btcManager.isConnecting()+"  isAutoConnection\ufffd\ufffd"+btcManager.isAutoConnection()+
											"  isConnectioned\ufffd\ufffd"+btcManager.isConnectioned());
									break;
								}
								// Closes and clears any socket left from the previous pass before
								// a new one is created.
								replacement();
								wait(INTERVAL/10);
								Log.e("BluetoothConnectionService\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd","\ufffd\ufffd\u02bc\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\u04e3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+count);
								
								
								try{
									
									// The insecure RFCOMM call needs API 10; older platforms fall
									// back to the secure one.
									if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1) {
										btcManager.setSocket(device.createInsecureRfcommSocketToServiceRecord(BluetoothContent.MY_UUID));
									}else{
										btcManager.setSocket(device.createRfcommSocketToServiceRecord(BluetoothContent.MY_UUID));
									}
								
									if(btcManager.getSocket() != null){
										 
										try {
											// connect blocks until it links or fails; on failure
											// the catch waits a full INTERVAL and continue skips
											// the bottom wait, so each failed try costs
											// INTERVAL/10 plus INTERVAL plus connect time.
											btcManager.getSocket().connect();
										} catch(Exception e ){
											Log.e("\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd","Socket().connect()--------------------------------------"+e.getMessage());
											wait(INTERVAL);
											continue;
										}
										if (btcManager.getSocket().getInputStream()!=null &&
												btcManager.getSocket().getOutputStream()!=null ) {
											
											
											// Any running session is stopped and temp data cleared
											// before the session starts on the new socket's
											// streams.
											if (application.isSessionStarted()) {
												application.stopSession();
											}
											application.getBuilder().clearTempData();
											application.startSession(btcManager.getSocket().getInputStream(), btcManager.getSocket().getOutputStream());
											
											btcManager.setConnectioned(true);
											settingManager.setBTAddress_Last(device.getAddress());
											settingManager.addBTAddressList(device.getName(), device.getAddress());
											btcManager.setSuspendAutoConnection(false);
											// The service intent is tied to this package by
											// setPackage, which Android requires for starting or
											// stopping services by action.
											getApplicationContext().stopService(new Intent("com.meterbox.service.bluetooth.server").setPackage(getPackageName()));
											
											
											//发送连接成功的广播
											Intent intentBR = new Intent();
											intentBR.setAction("com.meterbox.broadcast.bluetooth.state.connection");
											intentBR.putExtra("connection", true);
											intentBR.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
											getApplicationContext().sendBroadcast(intentBR);
											// count is set to 1 before the break; the next intent
											// resets it to 0 anyway.
											count = 1;
											SettingInfoManager.getInstance(getApplicationContext()).setBTAddress(device.getAddress());
											wait(INTERVAL/10);
											break;
										}
									}
								}catch (Exception e) {
									try {
										Log.e("\ufffd\ufffd\ufffd\ufffd 1",""+e.getMessage());
										e.printStackTrace();
									} catch (Exception e1) {
										Log.e("\ufffd\ufffd\ufffd\ufffd 3",""+e1.getMessage());
										e1.printStackTrace();
									}
								}
							}
						} catch (Exception e1) {
							Log.e("\ufffd\ufffd\ufffd\ufffd 3",""+e1.getMessage());
							e1.printStackTrace();
						}
					}else{
						// Attempts or time exhausted: status goes to None and the service asks to
						// stop.
						btcManager.setStatus(BtMainStatus.None);
						stopSelf();
						break;
					}
					wait(INTERVAL);
				}
			} catch (Exception e) {
				Log.e("\ufffd\ufffd\ufffd\ufffd 2",""+e.getMessage());
			}
			
			// Reached after every break and after the outer catch, so the connecting flag is
			// released on success and failure alike.
			btcManager.setConnecting(false,"");
		}
	}
	 /**
	  * Flushes and closes both streams, then the socket, and clears the manager's socket; if an
	  * IOException interrupts that, the finally block closes and clears the socket again.
	  */
	 public void replacement(){
		 try {
			try {
				if(btcManager.getSocket() != null){
					if(btcManager.getSocket().getOutputStream()!=null){
						btcManager.getSocket().getOutputStream().flush();
						btcManager.getSocket().getOutputStream().close();
						
					}
					if(btcManager.getSocket().getInputStream()!=null){
						btcManager.getSocket().getInputStream().close();
						
					}
					btcManager.getSocket().close();
					btcManager.setSocket(null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }finally{
			 try {
				 if(btcManager.getSocket() != null){
					 btcManager.getSocket().close();
					 btcManager.setSocket(null);
				 }
			 } catch (IOException e1) {
				 e1.printStackTrace();
			 }
		 }
	 }
	
	/**
	 * Returns true if any running process whose name contains this package name has foreground
	 * importance; a null process list gives false.
	 */
	private boolean isAppOnForeground(Context context) {
		Log.e("BluetoothConnectionService \ufffd\u0436\ufffd\u01f0\ufffd\ufffd\u0328", "isAppOnForeground()");
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) 
		{
			if (appProcess.processName.contains(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
			{
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		btcManager.setConnecting(false,"");
		Log.e("BluetoothConnectionService\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd","onDestroy");
	}


}
