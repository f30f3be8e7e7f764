/*
 * Static wrappers around android.util.Log with fixed tags for errors, received data and sent data.
 * Every method except errorLog logs at info level, and only while CSettingConstant.Debug_ShowLog
 * is true. showReceiveData formats bytes as hex for these messages.
 */
package com.velrotro.library.console.util;

import android.util.Log;

import com.velrotro.library.console.CSettingConstant;

/**
 * 终端日志,除 errorLog 外受 CSettingConstant.Debug_ShowLog 控制
 * 
 * 
 */
public class CLog {

	private static final String ERROR_TAG = "Console_Error";
	private static final String RECEIVE_TAG = "Console_Receive";
	private static final String SEND_TAG = "Console_Send";

	/**
	 * 错误日志,始终输出
	 */
	public static void errorLog(String msg) {
		Log.e(ERROR_TAG, msg);
	}

	public static void otherLog(String tag, String msg) {
		if (CSettingConstant.Debug_ShowLog) {
			Log.i(tag, msg);
		}
	}

	public static void receiveLog(String msg) {
		if (CSettingConstant.Debug_ShowLog) {
			Log.i(RECEIVE_TAG, msg);
		}
	}

	public static void sendLog(String msg) {
		if (CSettingConstant.Debug_ShowLog) {
			Log.i(SEND_TAG, msg);
		}
	}

	/**
	 * 功能描述：字节转十六进制文本,如 "7e 00 1e"
	 * 
	 * @param data
	 * @return
	 */
	public static String showReceiveData(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// Masking with 0xff prints a negative byte as two digits, so (byte) -2 shows as "fe"
			// instead of a sign-extended value.
			sb.append(String.format("%02x", data[i] & 0xff));
		}
		return sb.toString();
	}
}
