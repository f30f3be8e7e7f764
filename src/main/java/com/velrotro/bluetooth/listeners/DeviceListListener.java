/*
 * Lets a caller build every row view that ConnectionAdapter shows.
 */
package com.velrotro.bluetooth.listeners;

import android.view.View;
import android.view.ViewGroup;

public interface DeviceListListener {

	/**
	 * 提供列表项视图
	 */
	public View listItemView(int position, View convertView, ViewGroup parent);
}
