/*
 * Base message type holding one static ProtocolAdapter shared by every message. Because the field
 * is volatile, a newly set adapter is seen at once by the send and receive threads.
 */
package com.velrotro.library.console.bean;

import com.velrotro.library.console.ProtocolAdapter;

/**
 * 
 * @function: 消息基类,持有全局的协议适配器
 * 
 */
public class XDataMessage {

	/**
	 * 协议适配器,所有消息共用(发送和接收线程都会读取)
	 */
	private static volatile ProtocolAdapter protocolAdapter;

	public static ProtocolAdapter getProtocolAdapter() {
		return protocolAdapter;
	}

	public static void setProtocolAdapter(ProtocolAdapter protocolAdapter) {
		XDataMessage.protocolAdapter = protocolAdapter;
	}
}
