package com.velrotro.library.console.listener;

import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;

/**
 * 
 * @function: 事件监听器(app中接收引擎返回事件)
 * 
 */
public interface DataReceiverListener {

	/**
	 * 
	 * 功能描述：设备数据接收回调事件
	 * 
	 * @param recevieData
	 * 
	 */
	public void dataReceive(XReceiveMessage recevieData);

	/**
	 * 
	 * 功能描述：数据发送状态返回事件
	 * 
	 * @param sendMessage
	 * 
	 */
	public void dataSendReport(XSendMessage sendMessage);

	/**
	 * 
	 * 功能描述：tcp连接和iO流的异常信息返回
	 * 
	 * @param connectionReport
	 * 
	 */
	public void connectionReport(XConnectionMessage connectionReport);
}
