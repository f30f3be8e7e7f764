/*
 * Builds outgoing messages and posts them to the application's console. The constructor creates an
 * IMitProtocolAdapter and installs it through the static XDataMessage.setProtocolAdapter, so
 * messages are framed and parsed by that adapter.
 */
package com.velrotro.imit.protocol.adapter;

import com.velrotro.imit.app.IMitApplication;
import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;

/**
 * 消息发送器
 */
public class MessageBuilder {

	private ConsoleCenter console;
	private IMitProtocolAdapter protocolAdapter;

	public MessageBuilder(IMitApplication application) {
		this.console = application.getConsole();
		this.protocolAdapter = new IMitProtocolAdapter(application);
		XDataMessage.setProtocolAdapter(protocolAdapter);
	}

	public void buildCMD(String click, String key) {
		XSendMessage message = new XSendMessage();
		message.setCheckSum(false);
		message.setSendPassAnalysis(true);

		postRequest(message);
	}

	private void postRequest(XSendMessage sendMessage) {
		// While no console is set, the message is dropped without error; setConsole can replace or
		// clear the console.
		if (console != null) {
			console.post(sendMessage);
		}
	}

	public ConsoleCenter getConsole() {
		return console;
	}

	public void setConsole(ConsoleCenter console) {
		this.console = console;
	}

	/**
	 * Resets the kept state of the adapter this builder created.
	 */
	public void clearTempData() {
		protocolAdapter.clearTempData();
	}
}
