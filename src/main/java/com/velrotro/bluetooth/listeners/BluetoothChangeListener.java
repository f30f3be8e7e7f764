package com.velrotro.bluetooth.listeners;

import com.velrotro.bluetooth.model.BlueBox;

/**
 * 蓝牙装态对外发布监听器
 */
public interface BluetoothChangeListener {

    /**
     * 状态改变的回调函数
     * 
     * @param _action 当前状态
     * @param _macAddress 设备地址
     * @param messge 提示语
     */
    void stateChanged(int _action, String _macAddress, String messge);


    /**
     * Receives only a device address, with no action code or message, unlike stateChanged.
     */
    void discoveryStateChnage(String _macAddress);

    /**
     * 判断需要添加的经过滤器后是否还要添加
     */
    boolean deviceAddFilter(BlueBox _bb);

}
