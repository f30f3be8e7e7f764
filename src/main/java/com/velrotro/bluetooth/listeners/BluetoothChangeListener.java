package com.velrotro.bluetooth.listeners;

import com.velrotro.bluetooth.model.BlueBox;

/**
 * 蓝牙装态对外发布监听器
 */
public interface BluetoothChangeListener {

    /**
     * 状态改变的回调函数
     * 
     * @param newState 当前状态
     * @param name 设备名称
     * @param address 设备地址
     */
    void stateChanged(int newState, String name, String address);


    /**
     * Receives only the broadcast action, with no device, unlike stateChanged.
     */
    void discoveryStateChnage(String action);

    /**
     * 判断需要添加的经过滤器后是否还要添加
     */
    boolean deviceAddFilter(BlueBox _bb);

}
