package com.velrotro.library.console;

import com.velrotro.library.console.bean.XReceiveMessage;

import java.util.ArrayList;

/**
 * 
 * @function: 协议适配器,由业务层实现校验、加解密、接收数据的拆分和解析
 * 
 */
public interface ProtocolAdapter {

	/**
	 * 功能描述：给待发送数据加上校验
	 * 
	 * @param sourceData
	 * @return 加上校验后的数据
	 */
	public byte[] checkSum(byte[] sourceData);

	/**
	 * 功能描述：接收数据是否通过校验
	 * 
	 * @param sourceData
	 * @return
	 */
	public boolean checkPassedCheckSum(byte[] sourceData);

	/**
	 * 功能描述：加密待发送数据
	 * 
	 * @param sourceData
	 * @return
	 */
	public byte[] doEncrypt(byte[] sourceData);

	/**
	 * 功能描述：解密接收数据
	 * 
	 * @param sourceData
	 * @return
	 */
	public byte[] doDecipher(byte[] sourceData);

	/**
	 * 功能描述：解析已通过校验的接收消息
	 * 
	 * @param receiveData
	 * @return 解析后的消息
	 */
	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage receiveData);

	/**
	 * 功能描述：把一次读取的字节拆分成若干帧(可能没有)
	 * 
	 * @param sourceData
	 * @return
	 */
	public ArrayList<byte[]> doReceiveDataSplit(byte[] sourceData);
}
