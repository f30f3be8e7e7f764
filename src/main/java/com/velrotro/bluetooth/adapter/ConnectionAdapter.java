/*
 * Renders a list of BlueBox entries as rows showing a device name and a status label. getView
 * either hands the whole row to a DeviceListListener, when one is set, or inflates the layout id
 * given to the constructor and fills it itself. The status first compares the last stored address
 * from SettingInfoManager with the row's MAC and asks the application-wide
 * BluetoothConnectionManager whether a link is up; otherwise it falls back to the device's bond
 * state. The constructor casts the context to Activity and its application context to
 * IMitApplication, so any other context throws there.
 */
package com.velrotro.bluetooth.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velrotro.bluetooth.listeners.DeviceListListener;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.bluetooth.model.BlueBox;
import com.velrotro.imit.R;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.manager.SettingInfoManager;

import java.util.List;

public class ConnectionAdapter extends ArrayAdapter<BlueBox> implements Filterable {
	/** 蓝牙ConnectionManager */
	private BluetoothConnectionManager btcManager;
	private final int textViewResourceId;
	/**
	 * Static, so one value is shared by every adapter instance even though the setter writes it
	 * through this.
	 */
	private static String DEVICE_ADDRESS;
	private String bluttoothMark = "";
	private String ReNamebluttooth = "";

	DeviceListListener deviceListListener;

	/**
	 * The same list passed to the superclass, kept so notifyDataSetChanged can hand it to doSort.
	 */
	List<BlueBox> list;
	Activity activity;
	Context context;
	/**
	 * A field, not a local, so it keeps the name of the most recently bound row between getView
	 * calls.
	 */
	String name="";

	public ConnectionAdapter(Context context, int textViewResourceId, List<BlueBox> _list) {
		super(context, textViewResourceId, _list);
		this.bluttoothMark=RtoString(context,R.string.Bluetooth_Rename1);
		this.ReNamebluttooth=RtoString(context,R.string.Bluetooth_Rename2);
		this.textViewResourceId = textViewResourceId;
		this.context=context;
		activity = (Activity) context;
		list = _list;

		// 获取蓝牙管理类
		btcManager = ((IMitApplication) context.getApplicationContext())
				.getBluetoothConnectionManager();

	}

	private String RtoString(Context context,int resId){
		return context.getResources().getString(resId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (deviceListListener != null) {
			// With a listener set, it alone builds or recycles the row, and none of the default
			// binding below runs.
			convertView = deviceListListener.listItemView(position,
					convertView, parent);

		} else {
			Activity activity = (Activity) getContext();

			// A recycled row is reused as is; only a null convertView causes inflation, with no
			// parent, from the constructor's layout id.
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(textViewResourceId, null);
			}

			BlueBox device = getItem(position);
			// The tag carries the row's BlueBox so code holding only the view can get the item
			// back.
			convertView.setTag(device);

			TextView deviceNameTV = (TextView) convertView
					.findViewById(R.id.device_name);
			TextView macTV = (TextView) convertView
					.findViewById(R.id.mac_address);
			final TextView status_TV = (TextView) convertView
					.findViewById(R.id.connect_status);
			macTV.setText(device.getDevice().getAddress());
			macTV.setVisibility(View.GONE);
			status_TV.setVisibility(View.VISIBLE);

			// 绑定状态
			final int state = device.getDevice().getBondState();
			// Default label: if the bond state matches none of the three branches below, the row
			// still reads as bonded.
			status_TV.setText(activity.getResources().getString(
					R.string.bondedString));

			//已经连接成功的话就不需要判断了
			String mAddress = SettingInfoManager.getInstance(context).getBtAddress_Last();
			// Connected overrides bond state only when the stored address is non-empty, equals
			// this MAC ignoring case, and the manager reports a link; e.g. stored "aa:bb" with row
			// "AA:BB" and a live link shows connected even for BOND_NONE.
			if (mAddress.length() > 0 && mAddress.equalsIgnoreCase(device.getMacAddress()) && btcManager.isConnectioned()) {
				status_TV.setText(activity.getResources().getString(
						R.string.connectedString));
			} else if (state == BluetoothDevice.BOND_BONDED) {
				// 已经绑定了
				status_TV.setText(activity.getResources().getString(
						R.string.bondedString));
			} else if (state == BluetoothDevice.BOND_NONE) {
				status_TV.setText(activity.getResources().getString(
						R.string.unbondedString));
				// 未绑定
				status_TV.setText(activity.getResources().getString(
						R.string.unbondedString));
			} else if (state == BluetoothDevice.BOND_BONDING) {
				// 绑定中？
				status_TV.setText(activity.getResources().getString(
						R.string.bondingString));
			}

			// Name fallback: the BlueBox name first; if null, the platform device name, which may
			// itself be null; an empty BlueBox name, or any exception thrown here, becomes
			// "Unknown Device".
			try {
				name = device.getName();
				if(name == null) {
					name=device.getDevice().getName();
				}else{
					if(name.equals("")){
						name = "Unknown Device";
					}
				}
			} catch (Exception e) {
				name = "Unknown Device";
			}
			deviceNameTV.setText(name);
		}

		return convertView;
	}

	public DeviceListListener getDeviceListListener() {
		return deviceListListener;
	}

	public void setDeviceListListener(
			DeviceListListener deviceListListener) {
		this.deviceListListener = deviceListListener;
	}

	public String getDEVICE_ADDRESS() {
		return DEVICE_ADDRESS;
	}

	public void setDEVICE_ADDRESS(String dEVICE_ADDRESS) {
		this.DEVICE_ADDRESS = dEVICE_ADDRESS;
	}

	@Override
	public void notifyDataSetChanged() {
		 doSort(list);
		super.notifyDataSetChanged();
	}

	private List<BlueBox> doSort(List<BlueBox> list) {
		return list;
	}

}
