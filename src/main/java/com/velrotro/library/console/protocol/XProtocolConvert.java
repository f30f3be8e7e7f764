/*
 * Turns outgoing messages into bytes and incoming frames into XReceiveMessage objects. It uses the
 * command list inherited from XProtocolHelper and the ProtocolAdapter that XDataMessage holds. A
 * send either builds a value array from the matching "send" command's units and hex-encodes it, or
 * takes the caller's hex string as is. It then optionally runs the adapter's checksum and
 * encryption steps. A receive checks the checksum on the raw frame, and on failure on a deciphered
 * frame; only a passing frame is analysed.
 */
package com.velrotro.library.console.protocol;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.ProtocolAdapter;
import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.util.CLog;

import java.util.List;

/**
 * 
 * @function: 数据转换类
 * 
 */
public class XProtocolConvert extends XProtocolHelper {

	public XProtocolConvert() {
		super();
	}

	public XProtocolConvert(List<Command> commandList) {
		super();
		// commandList is the field inherited from XProtocolHelper. The no-argument constructor
		// leaves it as that class sets it.
		this.commandList = commandList;
	}

	/**
	 * 发送指令转换 将客户层需要发送的字节，转换为底层类型的字节
	 * 
	 * @param sm
	 *            待发送的消息
	 * @return byte[]
	 */
	public byte[] convertForSend(XSendMessage sm) throws ConsoleException {
		try {
			String hexStr = "";
			// Protocol path: the command is found by the message type under "send", and a missing
			// command raises ConsoleException before any bytes are built.
			if(!sm.isSendPassAnalysis()){
				String type = sm.getType();
				Command tCommand = findTargetCommandByName("send", type);
				if (tCommand == null) {
					throw new ConsoleException(
							"Command not found!Please check the protocol!");
				}
				// The message values are filled into the command first, then each unit is applied
				// to sendArray in the order of the unit list.
				fillCommandUnit(sm, tCommand);
				long[] sendArray = initSendArray(sm);
				List<Unit> unitList = tCommand.getUnitList();
				for (Unit unit : unitList) {
					changeUnit(unit, sendArray);
				}
				hexStr = Long2HexString(sendArray);
			}else{
				hexStr = sm.getSendData();
			}
			byte[] send_data = hexString2Bytes(hexStr);
			// 根据不同决策设置判断是否添加校验字节
			if (sm.isCheckSum()) {
				// Without an adapter the checksum step is skipped. Encryption has no such check,
				// so with no adapter its NullPointerException becomes a ConsoleException in the
				// catch below.
				if(XDataMessage.getProtocolAdapter()!=null)
				send_data = XSendMessage.getProtocolAdapter()
						.checkSum(send_data);
			}
			// 判断是否加密
			if (sm.isEncrypt()) {
				// 加密普通指令
				send_data = XDataMessage.getProtocolAdapter().doEncrypt(
						send_data);
			}
			CLog.sendLog(CLog.showReceiveData(send_data));
			return send_data;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including the "Command not found" one, is rethrown as a new
			// ConsoleException that keeps only the message text.
			throw new ConsoleException(e.getMessage());
		}
	}

	/**
	 * 底层返回数据转换和解析 接收回调的返回字节，在此进行整理，
	 * 包括判断是否需要解密，是否通过校验等等
	 * 
	 * @param source_data
	 * @return XReceiveMessage rm
	 */
	public XReceiveMessage convertForReceive(byte[] source_data) {
		// Stays null, and is returned as null, when no adapter is set or any step throws.
		XReceiveMessage rm = null;
		// 调用校验函数
		ProtocolAdapter protocolAdapter = XDataMessage.getProtocolAdapter();
		if (protocolAdapter != null) {
			boolean isPassCheckSum = false;
			try {
				isPassCheckSum = protocolAdapter
						.checkPassedCheckSum(source_data);
				boolean isEncrypted = false;
				// A frame that fails the checksum is treated as possibly encrypted: it is
				// deciphered and checked again. isEncrypted becomes true only if the deciphered
				// frame passes. A frame that fails both checks is still kept in its deciphered
				// form.
				if (!isPassCheckSum) {
					source_data = protocolAdapter.doDecipher(source_data);
					isPassCheckSum = protocolAdapter
							.checkPassedCheckSum(source_data);
					if (isPassCheckSum) {
						isEncrypted = true;
					} else {
						isEncrypted = false;
					}
				}
				// 生成RM
				rm = new XReceiveMessage();
				rm.setPassCheckSum(isPassCheckSum);
				rm.setEncrypted(isEncrypted);
				rm.setSourceData(source_data);
				if (CSettingConstant.Debug_ShowLog) {
					CLog.receiveLog(CLog.showReceiveData(source_data));
				}
				// Analysis replaces rm with whatever object the adapter returns, and runs only on
				// frames that passed the checksum.
				if (isPassCheckSum
						&& CSettingConstant.Debug_Analysis_Receive == true) {
					rm = XDataMessage.getProtocolAdapter()
							.doAnalyseReceiveData(rm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rm;
	}

}
