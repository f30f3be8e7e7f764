/*
 * Sends each message on the caller's thread. It advances the message status and reports it,
 * converts the message to bytes and writes them, then advances and reports again. Any failure
 * marks the message failed. An IOException also sends a connection message to the listener and a
 * closed-connection broadcast through the base class.
 */
package com.velrotro.library.console.sendEngine;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.protocol.XProtocolConvert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 同步发送引擎: 在调用线程上转换并写出消息。
 * 
 * 接收沿用 AsyncSendEngine 的接收线程;父类启动的后台发送线程因队列始终为空而一直空闲。
 * 
 */
public class SynchroSendEngine extends AsyncSendEngine {

	public SynchroSendEngine(XProtocolConvert xProtocolConvert) {
		super(xProtocolConvert);
	}

	/**
	 * 同步发送,状态在写出前后各前进一步并通知监听器。 引擎未运行时消息被丢弃且不通知。
	 * synchronized 使多个调用线程的写出和协议指令的填充互不交错。
	 */
	@Override
	public synchronized void send(XSendMessage sm) {
		// The volatile field is read once, so the null check and the write use the same stream
		// even if another thread replaces it.
		OutputStream out = outputStream;
		if (!isEngineRunning || out == null) {
			return;
		}
		// The first status step is reported before conversion, so listeners see the message in
		// progress before any bytes go out.
		sm.changeSendStatus();
		report(sm);
		try {
			byte[] data = xProtocolConvert.convertForSend(sm);
			if (CSettingConstant.Debug_Send_Message) {
				out.write(data);
			}
			sm.changeSendStatus();
			report(sm);
		} catch (IOException e) {
			// 写出失败按连接断开处理
			e.printStackTrace();
			sm.changeSendStatusFail();
			report(sm);
			if (dataReceiverListener != null) {
				dataReceiverListener.connectionReport(new XConnectionMessage(667));
			}
			sendConnectionClosedMessage(88);
		} catch (Exception e) {
			// 转换失败等,只影响本条消息
			e.printStackTrace();
			sm.changeSendStatusFail();
			report(sm);
		}
	}

	/**
	 * Reporting is skipped while no listener is set.
	 */
	private void report(XSendMessage sm) {
		if (dataReceiverListener != null) {
			dataReceiverListener.dataSendReport(sm);
		}
	}
}
