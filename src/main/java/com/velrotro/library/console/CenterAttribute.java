/*
 * Carries the console's start-up settings: the context given at construction, plus the send engine
 * type, the parse-skipping flag and the protocol resource id set afterwards.
 */
package com.velrotro.library.console;

import android.content.Context;

/**
 * 终端初始化参数,传给 ConsoleCenter.initConsole
 * 
 * 
 */
public class CenterAttribute {

	/**
	 * 程序上下文
	 */
	private Context context;
	/**
	 * 发送引擎类型: 0(SENDENGINE_TYPE_ASYNC) 异步, 其他值同步
	 */
	private int sendEngineType;
	/**
	 * 发送时是否跳过协议解析(跳过时不读协议文件)
	 */
	private boolean sendPassAnalysis;
	/**
	 * 协议文件的 raw 资源 id
	 */
	private int protocolRes;

	/**
	 * Only the context is set here. The other settings default to 0, false and 0, so an untouched
	 * instance selects the asynchronous engine and full protocol parsing.
	 */
	public CenterAttribute(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public int getSendEngineType() {
		return sendEngineType;
	}

	public void setSendEngineType(int sendEngineType) {
		this.sendEngineType = sendEngineType;
	}

	public boolean isSendPassAnalysis() {
		return sendPassAnalysis;
	}

	public void setSendPassAnalysis(boolean sendPassAnalysis) {
		this.sendPassAnalysis = sendPassAnalysis;
	}

	public int getProtocolRes() {
		return protocolRes;
	}

	public void setProtocolRes(int protocolRes) {
		this.protocolRes = protocolRes;
	}
}
