/*
 * Looks up the public no-argument createBond or removeBond method on btClass, invokes it on
 * btDevice and returns its boolean result. Lookup and invocation failures propagate to the caller
 * as exceptions.
 */
package com.velrotro.bluetooth.control;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Starts and removes pairing by calling BluetoothDevice's bond methods by reflection.
 */
public class BluetoothBonder {

	public static boolean createBond(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		// getMethod throws NoSuchMethodException unless btClass declares or inherits the method.
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	public static boolean removeBond(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		Method removeBondMethod = btClass.getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(btDevice);
	}
}
