/*
 * Immutable holder for a connection-state code, set once at construction.
 */
package com.velrotro.library.console.bean;

/**
 * 
 * @function: 连接状态消息(如连接断开)
 * 
 */
public class XConnectionMessage {

	/**
	 * 状态码
	 */
	private int code;

	public XConnectionMessage(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
