/*
 * Two values: automatic Bluetooth connecting is enabled or disabled.
 */
package com.velrotro.bluetooth.enums;

/**
 * 蓝牙自动链接状态
 */
public enum BtAutoConnectStatus {
    Enable, Disable
}
