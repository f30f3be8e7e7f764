package com.velrotro.bluetooth.listeners;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙连接监听器
 */
public interface BuiltConnectionListener {
    /**
     * 连接成功回调函数
     * 
     * @param _device 连接的设备
     */
    void connectionSuccess(BluetoothDevice _device);

    /**
     * 连接失败回调函数
     * 
     * @param _device 连接的蓝牙设备
     */
    void connectionFailed(BluetoothDevice _device);
}
