/*
 * Fronts the console for callers. initConsole builds the protocol converter, either from a raw
 * protocol resource or without a command list when sends bypass analysis, and wraps it in an async
 * or synchronous send engine. startSession and stopSession start or stop that engine on a pair of
 * streams; a started flag guards them, so a repeated call only logs an error. post hands messages
 * to the engine. initConsole must run first, because post, startSession, findCommand and
 * setConnectionClosedBradcastAction use the engine or converter without a null check.
 */
package com.velrotro.library.console.impl;

import android.app.Application;
import android.util.Log;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.protocol.XProtocolReader;
import com.velrotro.library.console.sendEngine.AsyncSendEngine;
import com.velrotro.library.console.sendEngine.SendEngine;
import com.velrotro.library.console.sendEngine.SynchroSendEngine;
import com.velrotro.library.console.util.CLog;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 终端代理类,业务层与此类交互
 * 
 * 
 */
public class ConsoleCenter {

	/**
	 * 发送引擎
	 */
	private SendEngine sendEngine;
	/**
	 * 协议处理类
	 */
	private XProtocolConvert xProtocolConvert;
	/**
	 * 程序上下文
	 */
	private Application application;
	/**
	 * 会话是否start
	 */
	private boolean isSessionStarted;

	/**
	 * The context is cast to Application, so the attribute must carry an Application context or
	 * this throws ClassCastException.
	 */
	public void initConsole(CenterAttribute attribute) {
		// 程序context
		application = (Application) attribute.getContext();

		// The raw protocol resource is parsed into Command/Unit objects only when sends go through
		// analysis. Otherwise the converter is built without a command list.
		if (!attribute.isSendPassAnalysis()) {
			// 获取协议文件
			InputStream is = application.getResources().openRawResource(attribute.getProtocolRes());
			// 解析协议
			XProtocolReader xProtocolReader = new XProtocolReader(is,
					Command.class, Unit.class);
			// 获取协议类型List<Command>
			xProtocolConvert = new XProtocolConvert(
					xProtocolReader.getCommandList());
		} else {
			xProtocolConvert = new XProtocolConvert();
		}

		// Only SENDENGINE_TYPE_ASYNC (0) picks the async engine. A type of 1, or 5, ends up in the
		// synchronous branch.
		int engineType = attribute.getSendEngineType();
		// 选择发送引擎类型
		if (engineType == CSettingConstant.SENDENGINE_TYPE_ASYNC) {// 异步模式
			sendEngine = new AsyncSendEngine(xProtocolConvert);
		} 
		else {// 默认同步模式
			sendEngine = new SynchroSendEngine(xProtocolConvert);
		}
		
		// The engine receives the context as the attribute returns it, not the Application cast
		// above.
		sendEngine.setContext(attribute.getContext());

	}

	/**
	 * 
	 * 功能描述： 启动数据会话
	 * 
	 * @param in
	 * @param out
	 * 
	 */
	public void startSession(InputStream in, OutputStream out) {
		// The flag is set before the engine starts. A second call logs an error and leaves the
		// running engine and its streams alone.
		if (!isSessionStarted) {
			isSessionStarted = true;
			sendEngine.startEngine(in, out);
			CLog.otherLog("SendEngine"," console is start ");
		} else {
			CLog.errorLog("Console is already start !!!");
		}
	}

	/**
	 * 
	 * 功能描述：结束数据会话
	 * 
	 */
	public void stopSession() {
		// This mirrors startSession: the flag clears first, and stopping twice only logs an error.
		if (isSessionStarted) {
			isSessionStarted = false;
			sendEngine.stopEngine();
			CLog.otherLog("SendEngine"," console is stop ");
		} else {
			CLog.errorLog("Console is already stop !!!");
		}
	}

	/**
	 * 
	 * 功能描述：发送消息到队列中
	 * 
	 * @param xMessage
	 */
	public void post(XSendMessage xMessage) {
		// The session state is not checked. With the async engine, messages posted before
		// startSession are dropped because its send thread does not exist yet.
		sendEngine.send(xMessage);
	}

	/**
	 * Must follow initConsole. Before that, only a warning is logged and the listener is not kept
	 * anywhere.
	 */
	public void setDataReceiverListener(DataReceiverListener listener) {
		if (sendEngine != null) {
			sendEngine.setDataReceiverListener(listener);
		} else {
			Log.w(CSettingConstant.CONSOLE_CENTER_ERROR_LOG,
					CSettingConstant.CODE_ERROR_NO_INIT_SENDENGINE);
		}
	}

	public XProtocolConvert getxProtocolConvert() {
		return xProtocolConvert;
	}

	public void setxProtocolConvert(XProtocolConvert xProtocolConvert) {
		this.xProtocolConvert = xProtocolConvert;
	}

	public SendEngine getSendEngine() {
		return sendEngine;
	}

	public void setSendEngine(SendEngine sendEngine) {
		this.sendEngine = sendEngine;
	}

	/**
	 * 
	 * 功能描述：判断数据会话是否开启
	 * 
	 * @return
	 */
	public boolean isSessionStarted() {
		return isSessionStarted;
	}

	/**
	 * Changes only the flag. It can make startSession or stopSession skip, or repeat, the engine
	 * start and stop calls.
	 */
	public void setSessionStarted(boolean isSessionStarted) {
		this.isSessionStarted = isSessionStarted;
	}

	/**
	 * 
	 * 功能描述：根据cmdType和cmdName查找协议数据
	 * 
	 * @param cmdType
	 * @param cmdName
	 * @return
	 * 
	 */
	public Command findCommand(String cmdType, String cmdName) {
		// convertForSend looks up outgoing commands the same way, with cmdType "send".
		return xProtocolConvert.findTargetCommandByName(cmdType, cmdName);
	}

	/**
	 * 
	 * 功能描述：获取连接关闭的通知action
	 * 
	 * @return
	 */
	public String getConnectionClosedBroadcastAction() {
		// Stays null when initConsole has not created an engine yet.
		String str = null;
		if (sendEngine != null) {
			str = sendEngine.getConnection_Closed_Action();
		}
		return str;
	}

	/**
	 * 
	 * 功能描述：设置连接关闭的广播action
	 * 
	 * @param str
	 */
	public void setConnectionClosedBradcastAction(String str) {
		sendEngine.setConnection_Closed_Action(str);
	}
}
