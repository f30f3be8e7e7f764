/*
 * Callback interface whose single method reports one primitive boolean connect value.
 */
package com.velrotro.imit.listener;

public interface BlueToothConnectListener {
	void bluetoothConnect(boolean connect);
}
