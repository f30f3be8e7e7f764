/*
 * Turns system ACL disconnect events into the app's own connection broadcast with connection set
 * to false, and does nothing for ACL connect events. It lazily caches the application and its
 * BluetoothConnectionManager, and ignores every broadcast once BluetoothContent.isExitAll is set.
 * It also holds reflection helpers that call pairing methods on BluetoothDevice by name, each
 * returning false when lookup or invocation throws.
 */
package com.velrotro.bluetooth.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velrotro.bluetooth.contents.BluetoothContent;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.manager.SettingInfoManager;

import java.lang.reflect.Method;

public class BluetoothStateBroadcast extends BroadcastReceiver {
	
	private BluetoothConnectionManager btcManager = null;
	private IMitApplication application = null;
	private String deviceName = "";
	
	private SettingInfoManager settingManager = null;
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Global exit flag: once set, no broadcast is processed.
		if(BluetoothContent.isExitAll){
			return;
		}
		
		// Cached on the instance, so repeated broadcasts to the same receiver object skip these
		// lookups.
		if (application == null) {
			application = (IMitApplication) context.getApplicationContext();
		}
		if (btcManager == null) {
			btcManager = application.getBluetoothConnectionManager();
		}
		// Fetched again on every broadcast, unlike the two cached fields.
		settingManager = SettingInfoManager.getInstance(context);
		
		// ACL connect events are ignored here; the connected broadcast comes only from the
		// connection and server services.
		if(intent.getAction().equals( BluetoothDevice.ACTION_ACL_CONNECTED)){
			
			
		}else if(intent.getAction().equals( BluetoothDevice.ACTION_ACL_DISCONNECTED)){

			// This broadcast carries no device extra, unlike the services' success broadcast, so
			// its receivers must not rely on one.
			Intent intentBR = new Intent();
			intentBR.setAction("com.meterbox.broadcast.bluetooth.state.connection");
			intentBR.putExtra("connection", false);
			context.sendBroadcast(intentBR);
		}
		
	}
	
	/**
	 * Calls a hidden BluetoothDevice method by reflection. getDeclaredMethod finds only methods
	 * declared on btClass itself. pin.getBytes() uses the platform default charset. Every
	 * exception is caught, so false covers both failure and a missing method.
	 */
	public boolean setPin(Class btClass, BluetoothDevice btDevice,String pin)
			throws Exception {
		Boolean returnValue = false;
		Method setPinMethod;
		try {
			setPinMethod = btClass.getDeclaredMethod("setPin", new Class[] { byte[].class });
			returnValue = (Boolean) setPinMethod.invoke(btDevice, new Object[] { pin.getBytes() });
			
			Log.e("returnValue", returnValue + "");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Looks up setPairingConfirmation(boolean) declared on btClass and invokes it on btDevice;
	 * failure is logged only as a stack trace and returns false.
	 */
	public boolean setPairingConfirmation(Class btClass, BluetoothDevice btDevice,boolean value)
			throws Exception {
		Boolean returnValue = false;
		Method setPairingConfirmationMethod;
		try {
			setPairingConfirmationMethod = btClass.getDeclaredMethod("setPairingConfirmation", new Class[] { boolean.class });
			returnValue = (Boolean) setPairingConfirmationMethod.invoke(btDevice, new Object[] { value });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Same reflective pattern as setPin, taking an int passkey through a setPasskey(int) declared
	 * on btClass.
	 */
	public boolean setPasskey(Class btClass, BluetoothDevice btDevice,int value)
			throws Exception {
		Boolean returnValue = false;
		Method setPasskeyMethod;
		try {
			setPasskeyMethod = btClass.getDeclaredMethod("setPasskey", new Class[] { int.class });
			returnValue = (Boolean) setPasskeyMethod.invoke(btDevice, new Object[] { value });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Uses getMethod, which finds only public methods but includes inherited ones, unlike the
	 * getDeclaredMethod lookups in the setters above.
	 */
	public boolean cancelBondProcess(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		Boolean returnValue = false;
		Method cancelBondProcessMethod;
		try {
			cancelBondProcessMethod = btClass.getMethod("cancelBondProcess");
			returnValue =  (Boolean) cancelBondProcessMethod.invoke(btDevice);	
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Invokes a public no-argument cancelPairingUserInput on btDevice; any lookup or call failure
	 * yields false.
	 */
	public boolean cancelPairingUserInput(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		Boolean returnValue = false;
		Method cancelPairingUserInputMethod;
		try {
			cancelPairingUserInputMethod = btClass.getMethod("cancelPairingUserInput");
			returnValue =  (Boolean) cancelPairingUserInputMethod.invoke(btDevice);	
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
}
