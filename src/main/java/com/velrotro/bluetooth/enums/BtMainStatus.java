/*
 * Three connection phases, declared in order: none, connecting, connected.
 */
package com.velrotro.bluetooth.enums;

/**
 * 蓝牙链接状态
 */
public enum BtMainStatus {
    None, Connecting, Connected
}
