/*
 * Bean for one unit of a command: where it sits in the send array, how many bytes it spans, and
 * its default and current values.
 */
package com.velrotro.library.console.bean;

/**
 * 
 * @function: 指令单元,对应协议文件中的 unit 节点。 单元占发送数组中从 index 开始的 length
 *            个字节,值按大端写入
 * 
 */
public class Unit {

	/**
	 * 单元名
	 */
	private String name;
	/**
	 * 起始字节位置
	 */
	private int index;
	/**
	 * 字节长度
	 */
	private int length = 1;
	/**
	 * 协议文件中的默认值
	 */
	private long defaultValue;
	/**
	 * 本次发送的值
	 */
	private long value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Defaults to 1. For example, with index 2 and length 2, the value 0x1234 puts 0x12 at byte 2
	 * and 0x34 at byte 3.
	 */
	public void setLength(int length) {
		this.length = length;
	}

	public long getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(long defaultValue) {
		this.defaultValue = defaultValue;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
