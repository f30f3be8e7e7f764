/*
 * Builds send frames from the protocol's command list. A caller finds the "send" command whose
 * name matches the message type, then sizes a long array with initSendArray. It copies message
 * values or defaults into that command's units with fillCommandUnit, writes each unit big-endian
 * with changeUnit, and renders the array as hex with Long2HexString. hexString2Bytes turns hex
 * text back into bytes. Every lookup reads commandList, and while it is null no command is ever
 * found.
 */
package com.velrotro.library.console.protocol;

import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XSendMessage;

import java.util.List;

/**
 * 
 * @function: 协议处理工具,供 XProtocolConvert 使用
 * 
 *            发送数组是 long[],每个元素代表一个字节;单元按 index/length 以大端写入其中。
 * 
 */
public class XProtocolHelper {

	/**
	 * 协议指令列表,跳过解析时为 null
	 */
	protected List<Command> commandList;

	/**
	 * 功能描述：按类型和名字查找指令
	 * 
	 * @param type
	 * @param name
	 * @return 找不到时为 null
	 */
	public Command findTargetCommandByName(String type, String name) {
		if (commandList == null) {
			return null;
		}
		for (Command command : commandList) {
			// A command with a null type or name never matches. The first match in list order
			// wins, so a later duplicate type and name pair is never returned.
			if (command.getType() != null && command.getType().equals(type)
					&& command.getName() != null
					&& command.getName().equals(name)) {
				return command;
			}
		}
		return null;
	}

	/**
	 * 功能描述：把消息中的单元值填入指令的单元,消息未给出的单元取协议文件中的默认值
	 * 
	 * @param sm
	 * @param command
	 */
	protected void fillCommandUnit(XSendMessage sm, Command command) {
		for (Unit unit : command.getUnitList()) {
			Long value = sm.getUnitValue(unit.getName());
			// Units the message does not name go back to their default, so a value from an earlier
			// fill of the same command never carries over. This mutates the Command objects held
			// in commandList.
			unit.setValue(value != null ? value : unit.getDefaultValue());
		}
	}

	/**
	 * 功能描述：按消息对应的 send 指令生成发送数组,长度取指令 length 与各单元末尾的较大者
	 * 
	 * @param sm
	 * @return
	 */
	protected long[] initSendArray(XSendMessage sm) {
		Command command = findTargetCommandByName("send", sm.getType());
		if (command == null) {
			throw new IllegalArgumentException("Command not found: " + sm.getType());
		}
		// Example: a command length of 4 with units ending at 1, 3 and 4 gives 4. If the command
		// omitted its length (read as 0), the furthest unit end still sizes the array.
		int size = command.getLength();
		for (Unit unit : command.getUnitList()) {
			size = Math.max(size, unit.getIndex() + unit.getLength());
		}
		return new long[size];
	}

	/**
	 * 功能描述：把单元值按大端写入发送数组从 index 开始的 length 个元素
	 * 
	 * @param unit
	 * @param sendArray
	 */
	protected void changeUnit(Unit unit, long[] sendArray) {
		long value = unit.getValue();
		// Writes from the last element backwards, taking the low byte each time. Value 0x1234 with
		// index 1 and length 2 puts 0x12 at 1 and 0x34 at 2. Bits beyond length*8 are dropped, and
		// an index plus length past the array end throws ArrayIndexOutOfBoundsException.
		for (int i = unit.getLength() - 1; i >= 0; i--) {
			sendArray[unit.getIndex() + i] = value & 0xff;
			value >>>= 8;
		}
	}

	/**
	 * 功能描述：发送数组转十六进制字符串,每个元素两位(一个字节)
	 * 
	 * @param array
	 * @return
	 */
	protected String Long2HexString(long[] array) {
		StringBuilder sb = new StringBuilder(array.length * 2);
		for (long l : array) {
			// Only the low 8 bits of each element are printed, so the array {0x7e, 0x100} gives
			// "7e00".
			sb.append(String.format("%02x", l & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 功能描述：十六进制字符串转字节,忽略空白
	 * 
	 * @param hex
	 * @return
	 */
	protected byte[] hexString2Bytes(String hex) {
		// Whitespace is removed before the length check, so "7e 00" decodes to two bytes. An odd
		// number of digits or any non-hex character throws IllegalArgumentException.
		String str = hex.replaceAll("\\s", "");
		if (str.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd length hex string: " + hex);
		}
		byte[] result = new byte[str.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int high = Character.digit(str.charAt(i * 2), 16);
			int low = Character.digit(str.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Invalid hex string: " + hex);
			}
			// The high digit fills the top four bits: 'f' then '5' gives 0xf5, which is stored as
			// the signed byte -11.
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}
}
