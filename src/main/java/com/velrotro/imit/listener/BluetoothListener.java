package com.velrotro.imit.listener;

/**
 * Device details arrive as strings except the enable and paired flags.
 */
public interface BluetoothListener {
	/*
	 * Address: 蓝牙设备的地址 
	 * DeviceName: 蓝牙设备名称
	 * Optic: 是否为光学产品 
	 * Function1,Function2,Function3: 蓝牙设备的功能标记 
	 * Enable: 蓝牙是否可用[true / false] 
	 * isPaired: 是否已配对 
	 * Battery: 蓝牙是否有电 
	 * Ver：固件版本编码
	 */
	void bluetoothListener(String address, String deviceName, String Optic, String Function1, String Function2, String Function3,
			boolean Enable, boolean isPaired,String Battery,String ver);
}
