/*
 * Bean for one command node of the protocol file, holding its type, name, byte length and ordered
 * units.
 */
package com.velrotro.library.console.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @function: 协议指令,对应协议文件中的 command 节点
 * 
 */
public class Command {

	/**
	 * 指令类型,如 "send"
	 */
	private String type;
	/**
	 * 指令名
	 */
	private String name;
	/**
	 * 指令字节长度
	 */
	private int length;
	/**
	 * 指令包含的单元
	 */
	private List<Unit> unitList = new ArrayList<Unit>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Returns the live list, so callers add units to it directly. It is never null, since it
	 * starts empty and is never reassigned.
	 */
	public List<Unit> getUnitList() {
		return unitList;
	}
}
