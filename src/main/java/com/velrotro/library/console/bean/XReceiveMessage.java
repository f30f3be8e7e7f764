/*
 * Bean for one received frame: the checksum result, the encrypted flag, the bytes (deciphered when
 * encrypted) and the object the protocol adapter parses from them.
 */
package com.velrotro.library.console.bean;

/**
 * 
 * @function: 接收消息
 * 
 */
public class XReceiveMessage extends XDataMessage {

	/**
	 * 是否通过校验
	 */
	private boolean passCheckSum;
	/**
	 * 是否是加密数据
	 */
	private boolean encrypted;
	/**
	 * 原始数据(若加密则为解密后的数据)
	 */
	private byte[] sourceData;
	/**
	 * 协议适配器解析出的对象
	 */
	private Object obj;

	public boolean isPassCheckSum() {
		return passCheckSum;
	}

	public void setPassCheckSum(boolean passCheckSum) {
		this.passCheckSum = passCheckSum;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public byte[] getSourceData() {
		return sourceData;
	}

	public void setSourceData(byte[] sourceData) {
		// Stores the caller's array reference itself, so later changes to that array show through
		// here.
		this.sourceData = sourceData;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
