/*
 * Copies the first length bytes of an array into a new array. A negative length makes the
 * allocation throw, and a length larger than the source makes System.arraycopy throw.
 */
package com.velrotro.library.console.util;

/**
 * 协议字节工具
 * 
 * 
 */
public class ProtocolUtils {

	/**
	 * 功能描述：取前 length 个字节
	 * 
	 * @param src
	 * @param length
	 * @return
	 */
	public static byte[] copyBytes(byte[] src, int length) {
		byte[] result = new byte[length];
		System.arraycopy(src, 0, result, 0, length);
		return result;
	}
}
