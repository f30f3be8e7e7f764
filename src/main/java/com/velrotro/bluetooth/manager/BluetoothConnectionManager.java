/*
 * Manages Bluetooth for the app from one shared instance: it finds and lists remote devices,
 * stores their names in SharedPreferences, opens RFCOMM sockets and hands their streams to the
 * application's session, and tracks connection state. The BroadcastReceiver built in init starts
 * receiving only after register(context, true). Device-found, bond and ACL broadcasts then flow
 * into deviceList, the change listener and the connected flag. A connection is made either by
 * connection() directly or by a ConnectionTask started from startConnectionTask, which first
 * cancels any task still running. Sockets are kept in socketMap by remote address, and setSocket
 * closes every other one before recording the new current socket.
 */
package com.velrotro.bluetooth.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotro.bluetooth.adapter.ConnectionAdapter;
import com.velrotro.bluetooth.contents.BluetoothContent;
import com.velrotro.bluetooth.control.ConnectionTask;
import com.velrotro.bluetooth.enums.BtMainStatus;
import com.velrotro.bluetooth.enums.BtServerListeningStatus;
import com.velrotro.bluetooth.listeners.BluetoothChangeListener;
import com.velrotro.bluetooth.listeners.BuiltConnectionListener;
import com.velrotro.bluetooth.model.BlueBox;
import com.velrotro.imit.R;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.manager.SettingInfoManager;
import com.velrotro.imit.protocol.DataAnalyze_SDCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 蓝牙连接管理类
 */
public class BluetoothConnectionManager {
	
	/**
	 * The single shared instance, created lazily by getIntanse.
	 */
	private static BluetoothConnectionManager connectionManager;
	/**
	 * Static and shared by all callers; it is null on hardware without Bluetooth, and
	 * isSupportBluetooth is then false.
	 */
	private static BluetoothAdapter adapter; // 本地蓝牙
	/**
	 * Static, and overwritten by init each time an instance is built.
	 */
	private static Context context;
	boolean isBluetoothOpen = false;
	/**
	 * A custom broadcast action that register adds to the receiver's filter next to the system
	 * actions.
	 */
	private static String CHANGEBLUENAME = "com.velrotro.changename";
	private static int REFRESH_VIEW = 0x309;
	private ConnectionAdapter connectionAdapter;

	private BuiltConnectionListener bulitConnectionListener;
	private SettingInfoManager settingManager;
	
	/**
	 * The SharedPreferences file that maps a MAC address to a device name. Discovery and
	 * saveDeviceinfo both write to it.
	 */
	private String PREFS_NAME = "BluetoothDeviceName";
	private BroadcastReceiver mReceiver;
	
	/** 蓝牙主状态 */
	private BtMainStatus btMainStatus = BtMainStatus.None;
	/** 蓝牙服务器监听状态 */
	private BtServerListeningStatus btServerListeningStatus = BtServerListeningStatus.None;
	
	/**
	 * Only when this is true does showBondedDevice load bonded devices into the list.
	 */
	private boolean isShowBondedDevice=true;
	private boolean isSupportBluetooth = true;
	
	/**
	 * The same list object is passed to each ConnectionAdapter made in getDeviceListViewAdapter.
	 */
	private List<BlueBox> deviceList = new ArrayList<BlueBox>();
	private BluetoothChangeListener bluetoothStateChangeListener;
	private boolean isAutoReConnection = false;
	public int reConnectionTimes = 0;
	private boolean isConnecting = false;
	/**
	 * Reported by getConnectingAddress only while isConnecting is true; otherwise that method
	 * returns an empty string.
	 */
	private String connectingAddress = "";
	private boolean isConnectioned = false;
	private boolean isAutoConnection = false;
	/**
	 * Both startConnectionTask and a successful connection() reset this to false.
	 */
	private boolean isSuspendAutoConnection = false;	//是否挂起自动连接

	/**
	 * Compared case-insensitively in isDisconnecting; it starts empty.
	 */
	private String disconnectingAddress = "";
	
	private List<String> lstDevicesMAC;
	/**
	 * Holds at most one task at a time; startConnectionTask cancels and drops the old one before
	 * creating a new one.
	 */
	private ConnectionTask connectionTask=null;
	
	public BluetoothConnectionManager(Context mContext){
		init(mContext);
		context = mContext;
	}
	
	/**
	 * Uses double-checked locking on the class. mContext matters only on the first call; later
	 * calls return the existing instance whatever context they pass.
	 */
	public static BluetoothConnectionManager getIntanse(Context mContext){
		if(connectionManager==null){
			synchronized (BluetoothConnectionManager.class) {
				if (connectionManager==null) {
					connectionManager = new BluetoothConnectionManager(mContext);
				}
			}
		}
		return connectionManager;
	}

	/**
	 * The adapter is looked up first so that isSupportBluetooth is known. The receiver is only
	 * created here and stays inactive until register is called. The cast needs the application
	 * context to be an IMitApplication.
	 */
	public void init(Context _context) {
		context = _context;
		initBluetoothAdapter();
		initBroadcastReceiver();
		lstDevicesMAC=new ArrayList<String>();
		this.application=(IMitApplication) context.getApplicationContext();
		settingManager = SettingInfoManager.getInstance(_context);
	}
	
	/**
	 * When no default adapter exists, a toast tells the user and the support flag is cleared.
	 */
	private void initBluetoothAdapter() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Toast.makeText(context, R.string.device_not_support_bluetooth, Toast.LENGTH_SHORT).show();
			isSupportBluetooth = false;
		}else{
			isSupportBluetooth = true;
		}
	}

	/**
	 * Every broadcast goes through both the device handler and the discovery handler. Exceptions
	 * are caught and printed so that one bad intent cannot throw out of onReceive.
	 */
	public void initBroadcastReceiver() {
		mReceiver = new BroadcastReceiver() {
			// onReceive方法在接收到广播的时候调用来接收广播
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String action = intent.getAction();
					// Adapter-level actions such as DISCOVERY_STARTED carry no device. The device
					// is then null, isDeviceExisted returns false, and none of the device branches
					// match.
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					BluetoothClass bluetoothClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
					doBluetoothDeviceStatChange(context, action, device, bluetoothClass);
					doBluetoothDiscoveryStatChange(action);
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Forwards every received action, including device actions, so the listener has to pick out
	 * the discovery ones itself.
	 */
	private void doBluetoothDiscoveryStatChange(String action){
		if(bluetoothStateChangeListener!=null){
			bluetoothStateChangeListener.discoveryStateChnage(action);
		}
	}
	
	private void doBluetoothDeviceStatChange(Context context, String action,
			BluetoothDevice device, BluetoothClass bluetoothClass) {
		// This check runs for every action. A known device that arrives with a class extra
		// therefore gets its stored class refreshed, whichever action it came with.
		boolean exist = isDeviceExisted(device, bluetoothClass);
		// Only an address not already in deviceList is added. A repeat ACTION_FOUND for the same
		// device changes nothing but its class.
		if (BluetoothDevice.ACTION_FOUND.equals(action)
				&& !exist) {
			BlueBox blueBox = new BlueBox(device, bluetoothClass);
			// The name is saved before the add filter runs, so a device the listener rejects is
			// still remembered in preferences.
			SharedPreferences settings = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(device.getAddress(), device.getName());
			// 提交修改
			editor.commit();
			addBluetoothDevice(blueBox);
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			bluetoothStateChangeListener.stateChanged(device.getBondState(),
					device.getName(), device.getAddress());
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			setConnectioned(true);
			Log.v(action, "\ufffd\ufffd\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd");
			Log.v(action, "" + isConnectioned);
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			setConnectioned(false);
			Log.v(action, "\ufffd\ufffd\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\u03ff\ufffd");
			Log.v(action, "" + isConnectioned);
			// An ACL disconnect also resets the data state held by DataAnalyze_SDCard.
			DataAnalyze_SDCard.initData();
		}
	}
	
	/**
	 * The listener's deviceAddFilter decides whether the box is kept. With no listener set, every
	 * box is accepted.
	 */
	void addBluetoothDevice(BlueBox blueBox){
		boolean deviceAddFilter = true;
		if(bluetoothStateChangeListener!=null){
			deviceAddFilter = bluetoothStateChangeListener.deviceAddFilter(blueBox);
		}
		BluetoothDevice device = blueBox.getDevice();
		if (deviceAddFilter && (device.getName() != null && device.getName().equals("")||"".length()==0)) {
			deviceList.add(blueBox);
		}
	}
	
	/**
	 * Keeps about five stored names. A new MAC arriving when five or more entries exist removes
	 * one entry, the last key that the map's iteration returns, and then writes the new pair. For
	 * example, five entries plus a new MAC gives five again, and seven entries plus a new MAC
	 * stays at seven. An existing MAC is simply overwritten.
	 */
	private void saveDeviceinfo(String deviceMac, String devicename) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		Map<String, ?> maps = settings.getAll();
		SharedPreferences.Editor editor = settings.edit();
		// 设置设备信息个数
		int savedeviceInfo = 5;
		boolean containPrKey = maps.containsKey(deviceMac);
		if (!containPrKey) {
			if (maps.size() >= savedeviceInfo) {
				Object key = null;
				Set<String> keys = maps.keySet();
				if (keys != null) {
					for (Iterator<String> it = keys.iterator(); it.hasNext();) {
						key = it.next();
					}
					editor.remove(key.toString());
				}
			}
		}
		editor.putString(deviceMac, devicename);
		// 提交修改
		editor.commit();
	}
	
	public void closeSystemBluetooth() {
		adapter.disable();
	}

	public void openSystemBluetooth() {
		if (!adapter.isEnabled()) {

		} 
	}

	/**
	 * With registered true, the receiver is registered for discovery, bond, ACL, scan-mode,
	 * adapter-state and rename actions. With false, it is unregistered, and the exception thrown
	 * when it was never registered is swallowed. A null context does nothing either way.
	 */
	public void register(Context rContext, boolean registered) {
		if (registered) {
			// 发现蓝牙设备
			IntentFilter filter = new IntentFilter(
					BluetoothDevice.ACTION_FOUND);
			// 配对状态改变
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// 蓝牙设备连接
			filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			// 蓝牙设备断开连接
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			// 蓝牙设备模式改变
			filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			// 搜索开始
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			// 搜索结束
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			//蓝牙状态改变－－
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			// 修改蓝牙名
			filter.addAction(CHANGEBLUENAME);
	
			if(rContext!=null)rContext.registerReceiver(mReceiver, filter);
		} else {
			if(rContext!=null){
				try {
					rContext.unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
			}
		}
	}
	
	public void discoveryDevice() {
		Log.e("BluetoothActivity", "discoveryDevice");
		// Starts a scan only when none is running, so a scan already in progress is not restarted.
		if (!adapter.isDiscovering()) {
			adapter.startDiscovery();
		}
	}
	
	public void showBondedDevice() {
		if (isShowBondedDevice) { // 显示已匹配设备
			getExistedDevice();
		}
	}
	
	public void clearDeviceList(){
		try {
			// Any exception from clearing is swallowed.
			deviceList.clear();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Resets the auto-connection flags, cancels a running task with interruption, and records the
	 * target address in SettingInfoManager before the new task is executed with the device.
	 */
	public void startConnectionTask(BuiltConnectionListener connectionListener,BluetoothDevice device,TextView targetTV){
		Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd","startConnectionTask");
		bulitConnectionListener = connectionListener;
		Log.i("device_bone\u05f4\u032c2", "\ufffd\ufffd\ufffd\ufffdstartConnectionTask");
		
		//重置自动连接参数
		isAutoReConnection = false;
		isSuspendAutoConnection = false;
		
		if(connectionTask!=null){
			if(connectionTask.getStatus() == AsyncTask.Status.RUNNING){
				connectionTask.cancel(true);
			}
			connectionTask = null;
		}
		
		//连接过程中记录相关参数
		SettingInfoManager.getInstance(context).setBTAddress_Connecting(device.getAddress());
		
		connectionTask = new ConnectionTask();  
		connectionTask.setContent(context,connectionListener,targetTV);
		connectionTask.execute(device);
	}
	
	public void stopConnectionTask(){
		if(connectionTask!=null){
			// The task's listener and view are cleared before it is cancelled and dropped.
			connectionTask.setContent(context,null,null);
			if(connectionTask.getStatus() == AsyncTask.Status.RUNNING){
				connectionTask.cancel(true);
			}
			connectionTask = null;
		}
	}

	public void cancleDiscovery() {
		if(isSupportBluetooth){
			// Cancels only when discovery is running and Bluetooth is supported.
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
		}
	}
	
	//获取应用数据
	private IMitApplication application;
	/**
	 * Blocks the calling thread. The success path sleeps about 2100 ms in total (500, 300, 500,
	 * 500 and 300) on top of the connect time, so it must run off the main thread. It returns true
	 * only for a bonded device whose socket connects and whose session then starts. Any other path
	 * returns false.
	 */
	@SuppressLint("NewApi")
	public boolean connection(BluetoothDevice device) {
		boolean returnValue = false;
		boolean result = false;
		if (adapter != null && device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
				Log.i("connection", "\ufffd\ufffd\ufffd\ufffd\u05fc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				if (device!= null) {
					try{
						//关闭该设备已有的连接
						BluetoothSocket s = getSocket(device.getAddress());
						if(s!=null){
							Log.i("connection", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd \ufffd\ufffd\u03aanull\ufffd\ufffd\ufffd\u0236\u03ff\ufffd");
							disconnection(s);
							Thread.sleep(500);
						}else{
							Thread.sleep(500);
						}
						BluetoothSocket bs;
						Log.i("connection", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd 1");
						// From API 10 the insecure RFCOMM variant is used; it does not require an
						// authenticated link key. Older versions fall back to the secure call.
						if (Build.VERSION.SDK_INT
								>= Build.VERSION_CODES.GINGERBREAD_MR1) {
							bs = device.createInsecureRfcommSocketToServiceRecord(BluetoothContent.MY_UUID);
						} else {
							bs = device.createRfcommSocketToServiceRecord(BluetoothContent.MY_UUID);
						}
						
						Log.i("connection", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd 2");
						if (bs != null) {
							Log.i("connection", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd 3");
							try {
								Thread.sleep(300);
								// connect blocks until the link is up or throws an IOException.
								// That exception is caught below and the method returns false.
								bs.connect();
								Thread.sleep(500);
								Log.i("connection", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd 4");
								if (bs != null && bs.getInputStream() != null && bs.getOutputStream() != null) {
									Log.i("connection", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd 5");
									// A session that is still running is stopped before it is
									// bound to the new socket's streams.
									if(application.isSessionStarted()){
										application.stopSession();
									}
									Log.i("connection", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd 6");
									// setSocket closes sockets to other addresses and makes bs
									// current, so the getSocket() calls below return bs.
									setSocket(bs);
									Thread.sleep(500);
									
									application.getBuilder().clearTempData();
									application.startSession(getSocket().getInputStream(), getSocket().getOutputStream());

									// On success the manager marks itself connected, clears the
									// connecting state and auto-connect suspension, and saves this
									// device as the last one and in the address list.
									if (application.isSessionStarted()) {
										setConnectioned(true);
										setConnecting(false, "");
										settingManager.setBTAddress_Last(device.getAddress());
										settingManager.addBTAddressList(device.getName(), device.getAddress());
										
										setSuspendAutoConnection(false);
										
										Thread.sleep(300);
										
										result = true;

										//关闭服务器端的后台监听
										context.getApplicationContext().stopService(new Intent("com.meterbox.service.bluetooth.server").setPackage(context.getPackageName()));
										
										// Tells other components about the new connection with a
										// connection flag of true and the device as an extra.
										Intent intentBR = new Intent();  
										intentBR.setAction("com.meterbox.broadcast.bluetooth.state.connection");  
										intentBR.putExtra("connection", true);
										intentBR.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
									    context.getApplicationContext().sendBroadcast(intentBR); 
									}
								}
							} catch (Exception e) {
								Log.e("connection", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd crash:" + e.getMessage());
								e.printStackTrace();
								result = false;
							}
						}
					}catch(Exception e){
						Log.e("\ufffd\ufffd\ufffd\ufffd 1", "" + e.getMessage());
						e.printStackTrace();
						result = false;
					}
				}
				returnValue = result;
		} else {
			Log.i("connection", "\ufffd\ufffd\ufffd\ufffd\ufffd\u02f3\ufffd " + (device != null ? device.getBondState() : "null"));
		}
		
		return returnValue;
	}
	
	
	/**
	 * Closes every socket in socketMap. The entries themselves stay in the map.
	 */
	public void disconnectionAll(){
		Log.i("btcManager", "\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd disconnectionAll()");
		Iterator<Map.Entry<String, BluetoothSocket>> iter = socketMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, BluetoothSocket> entry = iter.next();
			entry.getKey();
			disconnection(entry.getValue());
		}
	}
	
	/**
	 * Flushes and closes the output stream, closes the input stream, then closes the socket. On an
	 * IOException the whole sequence is retried once, and a second failure is only logged. A null
	 * socket is logged and otherwise ignored.
	 */
	public void disconnection(BluetoothSocket bluetoothSocket){
		Log.e("btcManager", "\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\u04e1\ufffd\ufffd\ufffd disconnection(BluetoothSocket)   "+(bluetoothSocket!=null ? bluetoothSocket.getRemoteDevice().getAddress() : "null"));
		if(bluetoothSocket!=null){
			try {
				if(bluetoothSocket.getOutputStream()!=null){
					bluetoothSocket.getOutputStream().flush();
					bluetoothSocket.getOutputStream().close();
				}
				if(bluetoothSocket.getInputStream()!=null){
					bluetoothSocket.getInputStream().close();
				}
				bluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				// 第一次关闭失败时再试一次
				try {
					if(bluetoothSocket.getOutputStream()!=null){
						bluetoothSocket.getOutputStream().flush();
						bluetoothSocket.getOutputStream().close();
					}
					if(bluetoothSocket.getInputStream()!=null){
						bluetoothSocket.getInputStream().close();
					}
					bluetoothSocket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
					Log.e("btcManager", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd disconnectionAll(BluetoothSocket)   "+e.getMessage());
				}
			}
		}
	}

	/**
	 * Adds each bonded device not already in deviceList. If the new BlueBox reports a name, the
	 * name stored in preferences for that address replaces it, which gives null when nothing is
	 * stored. Otherwise the device's own name is used. The pair is saved through saveDeviceinfo,
	 * which enforces its entry cap.
	 */
	private void getExistedDevice() {
		BluetoothDevice device = null;
		Iterator<BluetoothDevice> it;
		Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// 获取SharedPreferences对象
		Map<String, ?> maps = settings.getAll();
		maps.keySet();
		for (it = bondedDevices.iterator(); it.hasNext();) {
			device = it.next();
			if (!isDeviceExisted(device, null)) {
				BlueBox blueBox = new BlueBox(device);
				String name = blueBox.getName();
				String name1;
				if (name != null) {
					name1 = (String) maps.get(device.getAddress());
				} else {
					name1 = device.getName();
				}
				blueBox.setName(name1);
				saveDeviceinfo(blueBox.getMacAddress(), blueBox.getName());
				addBluetoothDevice(blueBox);
			}
		}
	}
	
	/**
	 * A linear scan matching MAC addresses exactly, with case taken into account. On a match it
	 * also stores a non-null class into the existing box. A null device always gives false.
	 */
	public boolean isDeviceExisted(BluetoothDevice device, BluetoothClass bluetoothClass) {
		BlueBox tempBlueBox;
		Iterator<BlueBox> it;
		boolean result = false;
		if (device != null) {
			for (it = deviceList.iterator(); it.hasNext();) {
				tempBlueBox = it.next();
				if (tempBlueBox.getMacAddress().equals(device.getAddress())) {
					if (bluetoothClass != null) {
						tempBlueBox.setBluetoothClass(bluetoothClass);
					}
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Exact, case-sensitive MAC match; returns null when no box has the address.
	 */
	public BlueBox findDeviceByMacAddress(String macAddress) {
		BlueBox tempBB;
		Iterator<BlueBox> it;
		BlueBox target = null;
		for (it = deviceList.iterator(); it.hasNext();) {
			tempBB = it.next();
			if (tempBB.getMacAddress().equals(macAddress)) {
				target = tempBB;
				break;
			}
		}
		return target;
	}
	
	/**
	 * Re-reads the adapter state on every call and caches it in isBluetoothOpen.
	 */
	public boolean isBluetoothOpen() {
		if(isSupportBluetooth){
			isBluetoothOpen = adapter.isEnabled();
			return isBluetoothOpen;
		}else{
			return false;
		}
	}
	
	/**
	 * The socket of the latest successful connection. connection() reads its streams from here
	 * after setSocket.
	 */
	private BluetoothSocket socket;
	/**
	 * Sockets keyed by the remote device's MAC address as the platform reports it.
	 */
	private HashMap<String,BluetoothSocket> socketMap = new HashMap<String,BluetoothSocket>();
	
	public BluetoothSocket getSocket(){
		return socket;
	}
	
	/**
	 * A plain map lookup with a case-sensitive key; it returns null when no socket is stored for
	 * the address.
	 */
	public BluetoothSocket getSocket(String address){
		
		return socketMap.get(address);
	}
	
	/**
	 * Closes every stored socket whose key differs, ignoring case, from the new socket's address.
	 * Passing null closes them all and clears the current socket. Closed sockets stay in the map
	 * until a socket for the same address replaces them.
	 */
	public void setSocket(BluetoothSocket _socket){
		Log.i("btcManager", "\ufffd\ufffd\ufffd\u00e1\ufffd\ufffd\ufffd setSocket(BluetoothSocket)  ");
		Iterator<Map.Entry<String, BluetoothSocket>> iter = socketMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, BluetoothSocket> entry = iter.next();
			String key = entry.getKey();
			if(_socket!=null && key.equalsIgnoreCase(_socket.getRemoteDevice().getAddress())){
				continue;
			}else{
				disconnection(entry.getValue());
			}
		}
		this.socket = _socket;
		if(_socket!=null){
			socketMap.put(_socket.getRemoteDevice().getAddress(), _socket);
		}
	}
	
	public boolean isConnectioned() {
		return isConnectioned;
	}
	
	/**
	 * True only while connected and when the last saved address equals the given one, ignoring
	 * case.
	 */
	public boolean isConnectioned(String address) {
		return isConnectioned() && SettingInfoManager.getInstance(context).getBtAddress_Last().equalsIgnoreCase(address);
	}
	
	/**
	 * true sets the main status to Connected. false resets it to None, even when it was
	 * Connecting.
	 */
	public void setConnectioned(boolean flag) {
		this.isConnectioned = flag;
		btMainStatus = flag? BtMainStatus.Connected:BtMainStatus.None;
	}
	
	public boolean getConnectioned(){
		return this.isConnectioned;
	}
	
	public boolean isConnecting(){
		return this.isConnecting;
	}
	
	public String getConnectingAddress(){
		return this.isConnecting? connectingAddress:"";
	}
	
	/**
	 * true sets the main status to Connecting; false leaves it as it was. The address is stored in
	 * both cases.
	 */
	public void setConnecting(boolean flag, String address){
		this.isConnecting = flag;
		connectingAddress = address;
		btMainStatus = flag? BtMainStatus.Connecting:btMainStatus;
	}
	
	public boolean isAutoConnection() {
		return isAutoConnection;
	}
	
	public boolean isSuspendAutoConnection() {
		return isSuspendAutoConnection;
	}
	
	public void setSuspendAutoConnection(boolean flag) {
		isSuspendAutoConnection = flag;
	}

	public void setDisconnectingAddress(String address){
		this.disconnectingAddress = address;
	}
	
	public boolean isDisconnecting(String address){
		return this.disconnectingAddress.equalsIgnoreCase(address);
	}

	/**
	 * Makes a new adapter on each call over the live deviceList and keeps it as the current
	 * adapter.
	 */
	public ConnectionAdapter getDeviceListViewAdapter(Context res, int layoutResId) {
		setConnectionAdapter(new ConnectionAdapter(res, layoutResId, deviceList));
		return getConnectionAdapter();
	}

	/**
	 * Writes the same field as setBluetoothStateChangeListener.
	 */
	public void setDelegate(BluetoothChangeListener delegate){
		this.bluetoothStateChangeListener = delegate;
	}

	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	public List<BlueBox> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(List<BlueBox> deviceList) {
		this.deviceList = deviceList;
	}

	public ConnectionAdapter getConnectionAdapter() {
		return connectionAdapter;
	}

	public void setConnectionAdapter(ConnectionAdapter connectionAdapter) {
		this.connectionAdapter = connectionAdapter;
	}

	public BlueBox getLastDisConnectionDevice() {
		return lastDisConnectionDevice;
	}

	public void setLastDisConnectionDevice(BlueBox lastDisConnectionDevice) {
		this.lastDisConnectionDevice = lastDisConnectionDevice;
	}
	
	public boolean isShowBondedDevice() {
		return isShowBondedDevice;
	}

	public void setShowBondedDevice(boolean isShowBondedDevice) {
		this.isShowBondedDevice = isShowBondedDevice;
	}

	public BluetoothChangeListener getBluetoothStateChangeListener() {
		return bluetoothStateChangeListener;
	}

	public void setBluetoothStateChangeListener(
			BluetoothChangeListener bluetoothStateChangeListener) {
		this.bluetoothStateChangeListener = bluetoothStateChangeListener;
	}

	public BuiltConnectionListener getBulitConnectionListener() {
		return bulitConnectionListener;
	}

	public void setBulitConnectionListener(
			BuiltConnectionListener bulitConnectionListener) {
		this.bulitConnectionListener = bulitConnectionListener;
	}

	/**
	 * Only read and written through the getter and setter above.
	 */
	private BlueBox lastDisConnectionDevice;// 上一个断开连接的设备
	
	public boolean isAutoReConnection() {
		return isAutoReConnection;
	}

	public void setAutoReConnection(boolean isAutoReConnection) {
		this.isAutoReConnection = isAutoReConnection;
	}

	/**
	 * 获取蓝牙主事件状态
	 */
	public BtMainStatus getStatus() {
		return btMainStatus;
	}

	/**
	 * 设置蓝牙主事件状态
	 */
	public void setStatus(BtMainStatus state) {
		// Overwrites whatever status setConnectioned or setConnecting last set.
		this.btMainStatus = state;
	}

	/**
	 * 获取蓝牙服务器监听状态
	 */
	public BtServerListeningStatus getServerListeningStatus() {
		return btServerListeningStatus;
	}

	/**
	 * 设置蓝牙服务器监听状态
	 */
	public void setServerListeningStatus(BtServerListeningStatus status) {
		// Only this getter and setter touch the field; nothing else in the class changes it.
		this.btServerListeningStatus = status;
	}

}
