/*
 * Keeps the app's Bluetooth connection settings in one private SharedPreferences file: the last
 * address, the one being connected, a plain address, and a comma-joined history of recent
 * addresses. Only the context-taking getInstance opens that file, into the static share that every
 * accessor reads and writes, so it must run before any accessor. Each write uses commit, which
 * stores the value synchronously before returning.
 */
package com.velrotro.imit.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SettingInfoManager {
	private static SettingInfoManager settingInfoManager = null;
	private static SharedPreferences share = null;
	private Context context = null;

	private SettingInfoManager() {

	}

	private SettingInfoManager(Context context) {
		super();
		this.context = context;
		share = context.getSharedPreferences("IMitSetting",
				Context.MODE_PRIVATE);

	}

	public static SettingInfoManager getInstance(Context context) {
		// Only the first call's context is kept; later calls return the existing instance and
		// ignore their argument.
		if (settingInfoManager == null) {
			settingInfoManager = new SettingInfoManager(context);
		}

		return settingInfoManager;
	}

	public static SettingInfoManager getInstance() {
		if (settingInfoManager == null) {
			settingInfoManager = new SettingInfoManager();
		}

		return settingInfoManager;
	}

	// 获取最后一次连接蓝牙的MAC地址
	public String getBtAddress_Last() {
		return share.getString("LAS_bt_address_last", "");
	}

	// 保存正在连接的蓝牙MAC地址
	public void setBTAddress_Connecting(String btaddress) {
		share.edit().putString("LAS_bt_address_connecting", btaddress)
				.commit();
	}

	// 获取历史连接过的蓝牙设备列表
	public List<String> getBtAddressList() {
		List<String> btlist = new ArrayList<String>();
		String btaddresslist = share.getString("LAS_bt_addresslist", "");
		// An empty stored string yields an empty list rather than one blank entry.
		if (btaddresslist.length() > 0) {
			String[] btaddresslistarr = btaddresslist.split(",");
			// At most the first three stored entries are returned, so "A,B,C,D" gives [A, B, C].
			int t = 3;
			if (btaddresslistarr.length <= t) {
				t = btaddresslistarr.length;
			}
			for (int i = 0; i < t; i++) {
				btlist.add(btaddresslistarr[i]);
			}
		}
		return btlist;
	}

	// 设置最后连接蓝牙的MAC地址
	public void setBTAddress_Last(String btaddress) {
		share.edit().putString("LAS_bt_address_last", btaddress).commit();
	}

	// 进行历史连接蓝牙MAC地址的设置
	public void addBTAddressList(String name, String btaddress) {
		if (name != null && "".length() > 0 && !name.equalsIgnoreCase("")) {
			return;
		}
		// The new address goes first, then older entries that differ from it ignoring case,
		// stopping after three, so at most four are stored; with "B,A,C,D" stored, adding "a"
		// skips A and saves "a,B,C,D".
		String btaddresslist = btaddress;
		String btaddresslist_temp = share.getString("LAS_bt_addresslist", "");
		if (btaddresslist_temp.length() > 0) {
			String[] btaddresslistarr = btaddresslist_temp.split(",");
			int j = 0;
			for (int i = 0; i < btaddresslistarr.length; i++) {
				if (!btaddress.equalsIgnoreCase(btaddresslistarr[i])) {
					btaddresslist += ("," + btaddresslistarr[i]);
					j++;
				}
				if (j >= 3) {
					break;
				}
			}
		}
		share.edit().putString("LAS_bt_addresslist", btaddresslist).commit();
	}

	// 直接进行MAC地址设置
	public void setBTAddress(String btaddress) {
		share.edit().putString("IMIT_bt_address", btaddress).commit();
	}

}
