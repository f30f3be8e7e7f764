/*
 * Base for engines that carry XSendMessage objects to an output stream and report the results.
 * Subclasses implement start, stop and send. They get their streams through setStream, report
 * through dataReceiverListener and convert messages with the shared XProtocolConvert. They can
 * announce a closed connection as a broadcast Intent once both setContext and
 * setConnection_Closed_Action have been called. The stream, listener and running fields are
 * volatile, so a value written on one thread is seen by the sending and receiving threads.
 */
package com.velrotro.library.console.sendEngine;

import android.content.Context;
import android.content.Intent;

import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.protocol.XProtocolConvert;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 发送引擎基类
 * 
 * 
 */
public abstract class SendEngine {

	/**
	 * 连接关闭广播中状态码的 int extra 名
	 */
	public static final String EXTRA_CLOSED_CODE = "code";

	/**
	 * 待发送消息队列(业务线程入队,发送线程出队)
	 */
	protected Queue<XSendMessage> messageQueue = new LinkedBlockingQueue<XSendMessage>();
	/**
	 * 事件监听器
	 */
	protected volatile DataReceiverListener dataReceiverListener;
	/**
	 * 协议处理类
	 */
	protected XProtocolConvert xProtocolConvert;
	/**
	 * Null until setStream runs. Readers copy the field to a local before the null check, so the
	 * check and the use see the same stream.
	 */
	protected volatile InputStream inputStream;
	protected volatile OutputStream outputStream;
	/**
	 * 引擎是否运行中
	 */
	protected volatile boolean isEngineRunning;
	/**
	 * 程序上下文,用于发送连接关闭广播
	 */
	private Context context;
	/**
	 * 连接关闭广播的 action
	 */
	private String connection_Closed_Action;

	/**
	 * The converter is fixed for the engine's lifetime because no setter replaces it.
	 */
	public SendEngine(XProtocolConvert xProtocolConvert) {
		this.xProtocolConvert = xProtocolConvert;
	}

	/**
	 * 功能描述：启动引擎
	 * 
	 * @param inputStream
	 * @param outputStream
	 */
	public abstract void startEngine(InputStream inputStream,
			OutputStream outputStream);

	/**
	 * 功能描述：停止引擎
	 */
	public abstract void stopEngine();

	/**
	 * 功能描述：发送消息
	 * 
	 * @param sm
	 */
	public abstract void send(XSendMessage sm);

	protected void setStream(InputStream inputStream, OutputStream outputStream) {
		this.inputStream = inputStream;
		this.outputStream = outputStream;
	}

	/**
	 * 功能描述：发送连接关闭广播,context 和 action 都已设置时才发送
	 * 
	 * @param code
	 *            状态码,放在 EXTRA_CLOSED_CODE 中
	 */
	protected void sendConnectionClosedMessage(int code) {
		// If either the context or the action is missing, the broadcast is skipped without any
		// error reaching the caller.
		if (context != null && connection_Closed_Action != null) {
			Intent intent = new Intent(connection_Closed_Action);
			intent.putExtra(EXTRA_CLOSED_CODE, code);
			context.sendBroadcast(intent);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDataReceiverListener(DataReceiverListener dataReceiverListener) {
		this.dataReceiverListener = dataReceiverListener;
	}

	public String getConnection_Closed_Action() {
		return connection_Closed_Action;
	}

	public void setConnection_Closed_Action(String connection_Closed_Action) {
		this.connection_Closed_Action = connection_Closed_Action;
	}
}
