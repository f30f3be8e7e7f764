/*
 * Turns the byte stream from the console into frames and parses them. doReceiveDataSplit appends
 * each chunk to inputbuffer, which keeps leftover bytes between calls, and cuts out 36-byte
 * frames. doAnalyseReceiveData then wraps a frame that starts with 0x7e in a Protocol6650 and
 * attaches it to the message. Checksum, encryption and deciphering return their input unchanged,
 * and the checksum check always passes.
 */
package com.velrotro.imit.protocol.adapter;

import android.util.Log;

import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.protocol.Protocol6650;
import com.velrotro.library.console.ProtocolAdapter;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.util.CLog;

import java.util.ArrayList;

public class IMitProtocolAdapter implements ProtocolAdapter {

	private final static String SPLIT_CMD = "d5";
	private final static String ZERO = "0";

	/**
	 * Bytes of a partial frame stay here until a later chunk completes it. Given 50 bytes holding
	 * a frame at index 0, 36 bytes are returned and 14 wait.
	 */
	private ByteArrayList inputbuffer = new ByteArrayList(4096);

	private String lastTempString;

	private ConsoleCenter console;

	public IMitProtocolAdapter(IMitApplication application) {
		this.console = application.getConsole();
	}

	@Override
	public byte[] checkSum(byte[] sourceData) {// 未进行校验计算
			return sourceData;
	}

	@Override
	public boolean checkPassedCheckSum(byte[] sourceData) {// 校验收的
		return true;
	}

	@Override
	public byte[] doEncrypt(byte[] sourceData) {// 未进行加密操作
		return sourceData;
	}

	@Override
	public byte[] doDecipher(byte[] sourceData) {// 未进行解密操作
		return sourceData;
	}

	@Override
	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage receiveData) {
		try {
			doAnaylsis(receiveData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return receiveData;
	}

	private void doAnaylsis(XReceiveMessage receiveData) {
		try {
			byte[] sourceData = receiveData.getSourceData();
			// An empty array throws here; the catch below logs it and the message goes back with
			// no object set.
			if (sourceData[0] == (byte)0x7e) {
				receiveData.setObj(parseProtocol6650(sourceData));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Protocol6650 parseProtocol6650(byte[] sourceData) {
		Log.e("IMIT===================",CLog.showReceiveData(sourceData)+"=========MIT");
		return new Protocol6650(sourceData);
	}

	@Override
	public ArrayList<byte[]> doReceiveDataSplit(byte[] sourceData) {
		ArrayList<byte[]> resultList = new ArrayList<byte[]>();
		inputbuffer.AddRange(sourceData);
		// frames are 36 bytes, starting with 0x7e and ending with 0xf5
		while (inputbuffer.size() >= 36) {
			if ((byte)0x7e == inputbuffer.get(0)){
				if ((byte)0xf5 == inputbuffer.get(35))
				{
					byte[] data = inputbuffer.CopyTo(36);
					resultList.add(data);
				}
				else
				{
					// No end marker: drops only this start byte, so a frame that starts within
					// the next 35 bytes is still found.
					inputbuffer.remove(0);
				}
			}
			else
			{
				// Bytes before a start marker are dropped one at a time until a 0x7e reaches the
				// front.
				inputbuffer.remove(0);
			}
			
		}
		return resultList;
	}

	public void clearTempData() {
		lastTempString = null;
	}
}
