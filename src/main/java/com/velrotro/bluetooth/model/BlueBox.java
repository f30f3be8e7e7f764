/*
 * Wraps a BluetoothDevice for listing. The device name is copied once at construction, so setName
 * can replace the shown name without touching the device, while the MAC address is always read
 * from the device.
 */
package com.velrotro.bluetooth.model;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

/**
 * A listed Bluetooth device with a display name that can differ from the device's own name.
 */
public class BlueBox {
	private BluetoothDevice device;
	private BluetoothClass bluetoothClass;
	private String name;

	public BlueBox(BluetoothDevice device) {
		this.device = device;
		// The name is a snapshot, so a later rename of the device does not show here; device must
		// be non-null.
		this.name = device.getName();
	}

	public BlueBox(BluetoothDevice device, BluetoothClass bluetoothClass) {
		this(device);
		this.bluetoothClass = bluetoothClass;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMacAddress() {
		return device.getAddress();
	}

	public void setBluetoothClass(BluetoothClass bluetoothClass) {
		this.bluetoothClass = bluetoothClass;
	}
}
