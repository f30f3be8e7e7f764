/*
 * A byte buffer built on ArrayList<Byte>. Arrays are appended at the end, and CopyTo takes bytes
 * off the front, so repeated calls read the buffer in order.
 */
package com.velrotro.imit.protocol.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteArrayList extends ArrayList<Byte> {

	public ByteArrayList(int initialCapacity) {
		super(initialCapacity);
	}

	public void AddRange(Byte[] collection) {
		List<Byte> byteList = Arrays.asList(collection);

		super.addAll(byteList);
	}
	
	
	public void AddRange(byte[] collection) {
		for(int i=0;i<collection.length;i++){
			super.add(collection[i]);
		}
	}
	
	public void AddRange(byte[] collection,int length) {
		for(int i=0;i<length;i++){
			super.add(collection[i]);
		}
	}

	/**
	 * Asking for more bytes than are held throws from get before anything is removed. For example,
	 * after CopyTo(36) on 50 bytes, 14 bytes remain.
	 */
	public byte[] CopyTo(int size) {
		byte[] result = new byte[size];

		for (int i = 0; i < size; i++) {
			result[i] = super.get(i).byteValue();
		}

		RemoveRange(0, size);
		return result;
	}

	public void RemoveRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
	}
}
