/*
 * Shared constants for the Bluetooth code: intent extra keys, broadcast and service action
 * strings, a fixed UUID, a request code and one mutable flag.
 */
package com.velrotro.bluetooth.contents;

import java.util.UUID;

/**
 * 蓝牙模块常量集类
 */
public class BluetoothContent {
	public static final String EXTRA_CONNECTION = "connection";
	public static final String EXTRA_CONNECTION_ONCE = "connection_once";
	public static final String EXTRA_CONNECTION_SUSPEND = "connection_suspend";
	//蓝牙链接广播标识
	public static final String ACTION_BROADCAST_STATE_CONNECTION = "com.meterbox.broadcast.bluetooth.state.connection";
	public static final String ACTION_SERVICE_CONNECTION = "com.meterbox.service.bluetooth.connection";
	//BluetoothServerService
	public static final String ACTION_SERVICE_CONNECTION_INSECURE = "com.velrotro.enginelock.service.BluetoothServerServiceInsecure";

	public static final String ACTION_SERVICE_SERVER = "com.meterbox.service.bluetooth.server";

	//独立发生提示广播
	public static final String ACTION_BROADCAST_STATE_CONNECTION_INSENDLIB = "com.meterbox.broadcast.bluetooth.state.connection.insendlib";
	//暂停自动链接提示广播
	public static final String ACTION_BROADCAST_STATE_CONNECTION_SUSPEND = "com.meterbox.broadcast.bluetooth.state.connection.suspend";
	
	/**
	 * Parsed once when the class loads; a malformed string here would make class initialization
	 * fail with IllegalArgumentException.
	 */
	public static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	public static final String DEVICENAME = "";
	/**
	 * Request code; whoever handles the activity result must compare against this same value.
	 */
	public static final int REQUEST_ENABLE_BT = 3;
	
	
	/**
	 * Not final: a process-wide switch that any code can flip, starting as true.
	 */
	public static boolean isExitAll = true;

}
