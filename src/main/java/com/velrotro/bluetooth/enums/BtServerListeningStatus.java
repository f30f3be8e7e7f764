/*
 * Two values: the Bluetooth server is idle or listening.
 */
package com.velrotro.bluetooth.enums;

/**
 * 蓝牙服务监听状态
 */
public enum BtServerListeningStatus {
    None, Listening
}
