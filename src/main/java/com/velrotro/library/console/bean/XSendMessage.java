/*
 * Outgoing message that is either a named send command, with unit values keyed by unit name, or
 * raw hex text in sendData. sendPassAnalysis chooses between the two, and further flags ask for a
 * checksum and encryption. changeSendStatus moves the status from WAITING to SENDING to SENT, or
 * it jumps to FAIL. The field is volatile, so a sending thread's updates are seen by a thread
 * polling getSendStatus.
 */
package com.velrotro.library.console.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @function: 发送消息
 * 
 *            经过协议解析时(sendPassAnalysis 为 false),type 为协议文件中 "send" 指令的名字,
 *            各单元的值由 putUnitValue 给出;跳过解析时直接发送 sendData(十六进制字符串)。
 * 
 */
public class XSendMessage extends XDataMessage {

	/**
	 * 等待发送
	 */
	public static final int SEND_STATUS_WAITING = 0;
	/**
	 * 正在发送
	 */
	public static final int SEND_STATUS_SENDING = 1;
	/**
	 * 发送完成
	 */
	public static final int SEND_STATUS_SENT = 2;
	/**
	 * 发送失败
	 */
	public static final int SEND_STATUS_FAIL = -1;
	/**
	 * 发送队列已满,消息未入队
	 */
	public static final int SEND_STATUS_STACK_OVER_FLOW = -2;

	/**
	 * 指令名(协议文件中 send 指令的 name)
	 */
	private String type;
	/**
	 * 直接发送的数据,十六进制字符串,如 "7e001e"
	 */
	private String sendData;
	/**
	 * 是否添加校验
	 */
	private boolean checkSum;
	/**
	 * 是否加密
	 */
	private boolean encrypt;
	/**
	 * 是否跳过协议解析直接发送 sendData
	 */
	private boolean sendPassAnalysis;
	/**
	 * 发送状态
	 */
	private volatile int sendStatus = SEND_STATUS_WAITING;
	/**
	 * 单元名 -> 单元值
	 */
	private Map<String, Long> unitValues = new HashMap<String, Long>();

	/**
	 * 功能描述：状态前进一步: 等待 -> 正在发送 -> 发送完成;其他状态不变
	 */
	public void changeSendStatus() {
		if (sendStatus == SEND_STATUS_WAITING) {
			sendStatus = SEND_STATUS_SENDING;
		} else if (sendStatus == SEND_STATUS_SENDING) {
			sendStatus = SEND_STATUS_SENT;
		}
	}

	/**
	 * 功能描述：标记发送失败
	 */
	public void changeSendStatusFail() {
		// Overrides any status, SENT included, and later changeSendStatus calls leave FAIL as it
		// is.
		sendStatus = SEND_STATUS_FAIL;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	/**
	 * Skips the ordering, so it can set STACK_OVER_FLOW or put the message back to WAITING.
	 */
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	/**
	 * 功能描述：设置单元值
	 * 
	 * @param unitName
	 * @param value
	 */
	public void putUnitValue(String unitName, long value) {
		// A repeated unit name overwrites the earlier value.
		unitValues.put(unitName, value);
	}

	/**
	 * 功能描述：获取单元值
	 * 
	 * @param unitName
	 * @return 未设置时为 null
	 */
	public Long getUnitValue(String unitName) {
		// Unboxing the result for an unset unit throws NullPointerException, so check for null
		// before falling back to the unit's default value.
		return unitValues.get(unitName);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSendData() {
		return sendData;
	}

	public void setSendData(String sendData) {
		// For example, "7e001e" has two hex characters per byte, so it encodes three bytes.
		this.sendData = sendData;
	}

	public boolean isCheckSum() {
		return checkSum;
	}

	public void setCheckSum(boolean checkSum) {
		this.checkSum = checkSum;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public boolean isSendPassAnalysis() {
		return sendPassAnalysis;
	}

	public void setSendPassAnalysis(boolean sendPassAnalysis) {
		this.sendPassAnalysis = sendPassAnalysis;
	}
}
