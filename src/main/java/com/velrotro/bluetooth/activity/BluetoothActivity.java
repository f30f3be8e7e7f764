/*
 * Shows a list of Bluetooth devices held by a connection manager shared through the application,
 * so the user can pair with a device or connect to it by tapping a row, rename it by long press,
 * and the screen closes itself once a connection succeeds. onCreate fetches the manager, binds the
 * list and asks for Bluetooth to be enabled when it is off. Each onResume registers the receivers,
 * re-binds the list adapter and starts a fresh discovery, and each onPause undoes those steps.
 * Tapping an unbonded device only starts bonding; the later bond-state broadcast schedules the
 * connection 500 ms afterwards on the main thread, using the device and row label kept in fields.
 * Renamed names are stored in SharedPreferences keyed by MAC address, and one entry is evicted
 * when five or more are stored and the address is new.
 */
package com.velrotro.bluetooth.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotro.base.BaseActivity;
import com.velrotro.bluetooth.adapter.ConnectionAdapter;
import com.velrotro.bluetooth.contents.BluetoothContent;
import com.velrotro.bluetooth.control.BluetoothBonder;
import com.velrotro.bluetooth.listeners.BluetoothChangeListener;
import com.velrotro.bluetooth.listeners.BuiltConnectionListener;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.bluetooth.model.BlueBox;
import com.velrotro.imit.R;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.manager.SettingInfoManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙界面
 */
public class BluetoothActivity extends BaseActivity implements BluetoothChangeListener,BuiltConnectionListener {
	
	/**
	 * Names which on-screen element an OnBluetoothUICallback report is about; the Rect passed with
	 * it gives that element's bounds.
	 */
	public enum BluetoothUI {
		searchbutton, listviewitem, listviewitemlongclick
	}
	
	public interface OnBluetoothUICallback {
		public void onUIView(BluetoothUI ui, Rect rect);
	}

	/**
	 * Hint text for the rename dialog; stays empty until onCreate loads it from a string resource.
	 */
	private String bluttoothMark = "";
	/**
	 * Title of the rename dialog, also loaded in onCreate.
	 */
	private String ReNamebluttooth ="";
	/**
	 * Name of the SharedPreferences file in which saveDeviceinfo stores custom names, keyed by MAC
	 * address.
	 */
	public static  String PREFS_NAME = "BluetoothDeviceName";
	/**
	 * onCreate passes this field's own current value back to the setter, so it keeps whatever was
	 * there before.
	 */
	private OnBluetoothUICallback uilistener;
	TextView blueText;
	private RelativeLayout bluetooth_refresh_layout;
	private TextView tv_bluetooth, tv_bluetooth_device;
	private LinearLayout layout;
	private View listviewlongVIew;
	/**
	 * 在线列表
	 */
	private ListView listView; 
	/**
	 * Replaced by initBluetooth on every onResume; every notifyDataSetChanged call in this class
	 * goes through this field.
	 */
	private ConnectionAdapter connectionAdapter;
	/**
	 * 刷新按钮
	 */
	private Button btn_refresh; 
	/**
	 * 关闭按钮
	 */
	private Button btn_close; 
	/**
	 * 刷新状态显示
	 */
	private ProgressBar pb_search;
	/**
	 * Built by initAnim as a full turn every 500 ms around the view's centre, repeating without
	 * end.
	 */
	private RotateAnimation anim_rotate = null;
	/**
	* 蓝牙连接信息管理类，管理发现，删除连接等操作
	**/
	private BluetoothConnectionManager btcManager = null;
	/**
	 * Covers the custom connection-state broadcast, pairing requests and bond-state changes; it is
	 * registered with bluetoothReceiver in onResume and unregistered in onPause.
	 */
	private IntentFilter filter;
	private BluetoothReceiver bluetoothReceiver;
	/**
	 * Last device reported by a bond-state broadcast; connectionRunnable reads it when the delayed
	 * connection fires.
	 */
	private BluetoothDevice boundedDevice;
	/**
	 * Status label of the most recently tapped row; the receiver writes "connecting" into it and
	 * the manager receives it with the connection request.
	 */
	private TextView boundedTextView;

	/**
	 * 主程序类
	 */
	private IMitApplication application;

	int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * @Method：setContentView(R.layout.bluetooth_layout);
		 * @Description:初始时view被加载
		 */
		setContentView(R.layout.bluetooth_layout); 
		// Requires the app's Application class to be IMitApplication; any other class makes this
		// cast throw.
		application = (IMitApplication) getApplication();
		btcManager = application.getBluetoothConnectionManager();
		
		/**
		 * @Method：initView();
		 * @Description:初始化界面
		 */
		initView();
		
		/**
		 * @Method：initAnim();
		 * @Description:设置刷新列表动画
		 */
		initAnim();
		// Must run after initView, since it attaches listeners to the views found there.
		setLisener();
		
		/**
		 * @Method：initBluetooth();
		 * @Description:初始化蓝牙
		 */ 
		initBluetooth();
		setOnBluetoothUICallback(uilistener);
		
		// Loaded here so the rename dialog already has its hint and title when a long press opens
		// it.
		bluttoothMark = RtoString(R.string.Bluetooth_Rename1);
		ReNamebluttooth = RtoString(R.string.Bluetooth_Rename2);

		/**
		 * @Definition： IntentFilter filter = new IntentFilter();
		 * @Description:创建一个过滤器
		 */
		filter = new IntentFilter("com.meterbox.broadcast.bluetooth.state.connection");
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// Bond-state changes are what turn a finished pairing into a connection attempt in
		// BluetoothReceiver.
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		/**
		 * @Definition：BluetoothReceiver bluetoothReceiver
		 * @Description:创建一个广播接收器
		 */
		bluetoothReceiver = new BluetoothReceiver();
		
		// While the adapter stays off, checkBlueUI in onResume hides and disables the list.
		if (!btcManager.isBluetoothOpen()) {
			//未打开本地蓝牙设备则打开，为发现设备做准备
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, BluetoothContent.REQUEST_ENABLE_BT);
		}
	}
	
	public void setOnBluetoothUICallback(OnBluetoothUICallback listener) {
		uilistener = listener;
	}
	
	/**
	 * Linear interpolation keeps the rotation speed constant, and RESTART with INFINITE loops from
	 * 0 degrees each turn.
	 */
	private void initAnim() {
		anim_rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		anim_rotate.setDuration(500);
		/**
		 * @Definition： anim_rotate.setRepeatMode(Animation.RESTART);
		 * @Description:设置连接动画重复方式（set the behavior when the animation is repeated）
		 */
		anim_rotate.setRepeatMode(Animation.RESTART);
		anim_rotate.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
		anim_rotate.setRepeatCount(Animation.INFINITE);
	}
	
	/**
	 * These ids must exist in bluetooth_layout; otherwise findViewById returns null and the later
	 * calls on these views throw.
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.bluetooth_listview); 			//蓝牙列表
		btn_refresh = (Button) findViewById(R.id.bluetooth_refresh_btn); 		//刷新按钮
		btn_close = (Button) findViewById(R.id.bluetooth_close_btn); 			//关闭按钮
		pb_search = (ProgressBar) findViewById(R.id.bluetooth_search_pb); 		//刷新ProgressBar
	}
	
	/**
	 * Runs in onCreate and again on every onResume, so both listeners are set to this activity and
	 * the list receives a freshly fetched adapter each time the screen returns.
	 */
	private void initBluetooth() {
		/**
		 * @Definition：btcManager.setBluetoothStateChangeListener(this)
		 * @Description:设置蓝牙状态的监听
		 */
		btcManager.setBluetoothStateChangeListener(this);
		btcManager.setBulitConnectionListener(this);
		connectionAdapter = btcManager.getDeviceListViewAdapter(this, R.layout.device_list);  //蓝牙列表
		listView.setAdapter(connectionAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// checkBlueUI in onResume turns the list back off if Bluetooth is still disabled.
		listView.setEnabled(true);
	}

	/**
	 * Called each time the activity is resumed.
	 * @Description: do binding and do the initialization.
	 */
	@Override
	public void onResume() {
		// The order matters: initBluetooth replaces connectionAdapter before checkBlueUI and
		// notifyDataSetChanged use it, and each registration made here is matched by one removal
		// in onPause.
		super.onResume();
		initBluetooth();
		
		/**
		 * @Definition: registerReceiver(receiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));  
		 * @Description:注册监听蓝牙状态的广播接收器
		 */
		registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)); 
		
		/**
		 * @Method: btcManager.register(this, true);
		 * @Description:注册广播接收器
		 */
		btcManager.register(this, true);
		
		/**
		 * @Method: btcManager.showBondedDevice();
		 * @Description:显示已绑定设备列表
		 */
		btcManager.showBondedDevice();
		
		/**
		 * @Method: checkBlueUI();
		 * @Description:根据蓝牙状态显示列表
		 */
		checkBlueUI();
		connectionAdapter.notifyDataSetChanged();
		// Registered on every resume and removed on every pause, so the two calls stay balanced.
		registerReceiver(bluetoothReceiver, filter);
		updateLanguage();
		// Each resume clears the list and starts a new discovery.
		startRefresh();
	}
	
	/**
	 * Called when this activity is to be disappeared.
	 * @Description: unregister the receiver and cancle the discovery,
	 *     and do not change current connection state.
	 */
	@Override
	protected void onPause() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so
		// these removals depend on the matching registrations in onResume.
		Log.e("BluetoothActivity","onPause");
		super.onPause();
		unregisterReceiver(receiver);
		unregisterReceiver(bluetoothReceiver);
		btcManager.register(this, false);
		// Cancels discovery and restores the refresh button so a scan does not keep running while
		// the screen is hidden.
		stopRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A delayed connection after a bond must not run once the screen is gone.
		stopConnectionTask();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void updateLanguage() {
	}
	
	/**
	 * @Title : selectedToConnect
	 * @Description : 已配对则连接，未配对则先配对
	 */
	private void selectedToConnect(BluetoothDevice device, TextView targetTV) {
		// A bonded device connects at once; an unbonded one only starts bonding, and its
		// connection is started later by BluetoothReceiver; a device in BOND_BONDING triggers
		// neither call. Any exception is printed and swallowed.
		try {
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				btcManager.startConnectionTask(this, device, targetTV);
			} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				BluetoothBonder.createBond(device.getClass(), device);
			}
			// Stored for every outcome, even bonding-in-progress, so the receiver updates the row
			// tapped last.
			boundedTextView = targetTV;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refresh device list View
	 */
	private void refreshDriviceList() {
		// Swaps the refresh button for the spinner, rebuilds the list from bonded devices, then
		// starts discovery; found devices arrive later through discoveryStateChnage, and
		// ACTION_DISCOVERY_FINISHED restores the button through stopRefresh. Failures are only
		// logged.
		try {
			pb_search.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.GONE);
			// Clearing first means the list starts from the bonded devices alone before new
			// discovery results are added.
			btcManager.clearDeviceList();
			btcManager.showBondedDevice();
			btcManager.discoveryDevice();
			connectionAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("refreshDriviceList()\ufffd\ufffd\ufffd\ufffd",e.getMessage()+"");
		}
	}
	
	@Override
	public boolean deviceAddFilter(BlueBox device) {
		// Accepts every device offered and makes sure the list is enabled again.
		listView.setEnabled(true);
		return true;
	}
	
	/**
	 * @Title : stateChanged
	 * @Description : Called when blue connection is change, still not use this method.
	 * @param newState 
	 * @param name :Name of the device which can successfully connect for socket communication.
	 * @param address
	 */
	@Override
	public void stateChanged(int newState, String name, String address) {
        
	}
	
	@Override
	public void discoveryStateChnage(String action) {
		// Only a finished discovery, a bond-state change and a found device have any effect; the
		// other branches are empty.
		if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
			
		} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			stopRefresh();
		} else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
			
		} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			connectionAdapter.notifyDataSetChanged();
		} else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
			connectionAdapter.notifyDataSetChanged();
			Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78", "---------------------------------------------------\ufffd\ufffd\ufffd\u8c78");
		}
	}
	
	@Override
	public void connectionFailed(BluetoothDevice device){
		// Redraws the list so the failed row's status shows again; the screen stays open.
		Log.e("ConnectionTask\u05f4\u032c", "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd  connectionFailed");
		connectionAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void connectionSuccess(BluetoothDevice device) {
		// A null device skips storing the address, but the manager is still marked connected and
		// the screen closes.
		Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f3\u0279\ufffd", "connectionSuccess");
		if(device != null){
			SettingInfoManager.getInstance(getApplicationContext()).setBTAddress(device.getAddress());
		}
		btcManager.setConnectioned(true);
		finish();
	}
	/**
	 * @Title :setLisener
	 * @Description :设置监听器
	 */
	private void setLisener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Discovery is stopped before connecting, and the refresh button comes back in
				// place of the spinner.
				pb_search.setVisibility(View.GONE);
				btn_refresh.setVisibility(View.VISIBLE);
				btcManager.cancleDiscovery();
				
				// The row's tag must hold its BlueBox, and its connect_status label is handed on
				// so the connection code can update it.
				TextView tv = (TextView) view.findViewById(R.id.connect_status);
				BlueBox device = (BlueBox) view.getTag();
				// Compared without case, so "AA:BB:..." matches "aa:bb:..."; a match only shows a
				// toast and no new connection is started.
				if(btcManager.isConnectioned() && SettingInfoManager.getInstance(getApplicationContext()).getBtAddress_Last().equalsIgnoreCase(device.getMacAddress())){
					Toast.makeText(BluetoothActivity.this, R.string.blue_isconnected, Toast.LENGTH_SHORT).show();
				}else {
					selectedToConnect(device.getDevice(), tv);
				}
			}
		});
		
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The rename dialog is prefilled with the name currently shown in the row, not the
				// BlueBox's own name.
				BlueBox device = (BlueBox) view.getTag();
				TextView deviceName = (TextView) view.findViewById(R.id.device_name);
				
				changeBlueShowName(device, view,deviceName.getText().toString());
				connectionAdapter.notifyDataSetChanged();
				// Handled once the dialog shows, so lifting the finger does not also tap the row.
				return true;
				
			}
		});
			
		// Both buttons share one listener that switches on the view id.
		btn_refresh.setOnClickListener(clickListener);
		btn_close.setOnClickListener(clickListener);
	}
	
	/*
	 * 刷新设备的名字
	 */
	protected void changeBlueShowName(final BlueBox device,View v,String currentName){
		// Confirming applies the typed text to the BlueBox, saves it under the device's MAC
		// address and redraws the list; an empty entry is saved as an empty name, and the negative
		// button does nothing.
		final EditText puttxt = new EditText(this); //弹出框需要的输入框
		puttxt.setText(currentName);
		puttxt.setHint(bluttoothMark);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(ReNamebluttooth);
		dialog.setView(puttxt);
		dialog.setPositiveButton(RtoString(R.string.Camera_ok),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			        String newname = puttxt.getText().toString(); //获取输入信息
					device.setName(newname);
					Log.e("newname====>", newname);
					saveDeviceinfo(device.getMacAddress(),newname);
					btcManager.getDeviceList();
					
					// Both notifications are sent so the rows are rebuilt and the new name
					// appears.
					connectionAdapter.notifyDataSetInvalidated();
					connectionAdapter.notifyDataSetChanged();
					
			}
		});
		dialog.setNegativeButton(RtoString(R.string.Camera_retake), null);
		dialog.show();
		
	}
	/*
	 * 限制保存到sharedPreferences 的蓝牙设备
	 */
	private void saveDeviceinfo(String deviceMac,String devicename){
		// Example: with addresses A to E stored, saving F finds five entries and no key F, removes
		// whichever key the key-set iterator returns last, then stores F, leaving five; saving C
		// again just overwrites its name.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		Map<String,?> maps = settings.getAll();
		SharedPreferences.Editor editor = settings.edit();
		if(!maps.containsKey(deviceMac)&& maps.size() >= 5){
	       Set<String> keys = maps.keySet();
	       Object key = null;
	         if(keys != null){
	        	Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					key = iterator.next();
				}
				editor.remove(key.toString());
			}
		}
		// Written synchronously by commit, so the name is on disk before the dialog callback
		// returns.
		editor.putString(deviceMac, devicename);
		editor.commit();
	}
	/*
	 *   根据res 定位
	 */
	private String RtoString(int  id){
		return getResources().getString(id);
	}
	
	
	/**
	 * When Bluetooth is on the list is only shown; enabling it is left to onStart and
	 * deviceAddFilter.
	 */
	private void checkBlueUI() {
		/**
		 * @Method: btcManager.isBluetoothOpen();
		 * @Description:检测蓝牙是否打开
		 */
		if (btcManager.isBluetoothOpen()) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setEnabled(false);
			listView.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("BluetoothActivity","click");
			switch (v.getId()) {
			case R.id.bluetooth_refresh_btn:  //刷新按钮
				refreshDriviceList();
				break;
			// Closing only finishes the screen; it does not disconnect anything.
			case R.id.bluetooth_close_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Asks for confirmation; if the device is the connected one, the connection and session are
	 * torn down before the bond is removed.
	 */
	public void removeBond(final BlueBox device) {
		String deviceStr = getString(R.string.blue_device);
		String addressStr = getString(R.string.blue_address);
		getString(R.string.dcancle);
		new AlertDialog.Builder(this)
				.setTitle(R.string.blue_cancelpaire)
				.setMessage(deviceStr + device.getName() + "\n" + addressStr + device.getMacAddress())
				.setNeutralButton(getString(R.string.sure_to_exit),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									BluetoothDevice bd = device.getDevice();
									if(btcManager.isConnectioned() && SettingInfoManager.getInstance(getApplicationContext()).getBtAddress_Last().equalsIgnoreCase(bd.getAddress()))
									{
										btcManager.setConnecting(false,"");
										SettingInfoManager.getInstance().setBTAddress_Last("");
										btcManager.disconnectionAll();
										application.stopSession();
									}
									// Runs whether or not a connection was torn down just before.
									BluetoothBonder.removeBond(bd.getClass(), bd);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Asks for confirmation, then ends every connection and the session while keeping the bond;
	 * the disconnecting address is recorded with the manager first.
	 */
	public void disConnectionDialog(final BlueBox device){
	  String deviceStr = getString(R.string.blue_device);
  	String addressStr = getString(R.string.blue_address);
  	getString(R.string.blue_cancelpaire);
  	String cancles = getString(R.string.dcancle);
  	String disconncetStr = getString(R.string.blue_disconncect);
	
		new AlertDialog.Builder(this)
				.setMessage(deviceStr + device.getName() + "\n" + addressStr + device.getMacAddress())
				.setNeutralButton(disconncetStr,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							btcManager.setConnecting(false,"");
							btcManager.setDisconnectingAddress(device.getDevice().getAddress());
							SettingInfoManager.getInstance().setBTAddress_Last("");
							btcManager.disconnectionAll();
							application.stopSession();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(cancles,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Created while the activity is built on the main thread, so runnables posted from Timer
	 * threads run on the main thread.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			stopRefresh();
		}
	};
	
	/** 设置刷新超时 */
	private Timer timer = null;
	private TimeOutTask timeOutTask = null;
	/**
	 * Runs on a Timer thread and only posts the runnable, since stopRefresh changes views that
	 * must be touched on the main thread.
	 */
	private class TimeOutTask extends TimerTask {
		@Override
		public void run() {
			handler.post(runnable);
		}
	}
	
	private void startRefresh() {
		refreshDriviceList();
	}
	
	/**
	 * Called when discovery finishes, on pause and from the posted runnable; it is harmless when
	 * no scan is running.
	 */
	private void stopRefresh() {
		Log.e("BluetoothActivity","\u0363\u05b9\u02e2\ufffd\u0084\u04ee\ufffd");
		btn_refresh.setVisibility(View.VISIBLE);
		pb_search.setVisibility(View.GONE);
		btcManager.cancleDiscovery();
	}
	
    /**
     * Reacts to the custom connection broadcast by redrawing the list, and to bond-state changes
     * by scheduling a connection.
     */
    class BluetoothReceiver extends BroadcastReceiver {   
    	   	
		@Override    
        public void onReceive(Context context, Intent intent) {	
			//得到广播的action   
			Log.w("\ufffd\ufffd\ufffd\u0575\ufffd\ufffd\u3ca5 action",intent.getAction()+"   "+intent.getBooleanExtra("connection", true));		
			
			if (intent.getAction().equals("com.meterbox.broadcast.bluetooth.state.connection")) 
			{
				// A missing "connection" extra takes the false branch; both branches redraw the
				// list.
				if(intent.getBooleanExtra("connection", false))
				{
					Log.e("BluetoothActivity","notify-----BluetoothReceiver  true");
					connectionAdapter.notifyDataSetChanged();
					if(btcManager.isConnectioned())
					{
					}
				}
				else
				{
					Log.e("BluetoothActivity","notify-----BluetoothReceiver  false");
					connectionAdapter.notifyDataSetChanged();
				}
			}
			else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) 
			{
				//绑定状态改变
				boundedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				// Only a bond that is complete while no connection is up leads to a connection
				// attempt.
				Log.e("BluetoothActivity","BluetoothReceiver-----\ufffd\ufffd\u05f4\u032c "+boundedDevice.getBondState());
				// 12 ----> 已配对
				if(boundedDevice!=null && boundedDevice.getBondState() == BluetoothDevice.BOND_BONDED && !btcManager.isConnectioned()){
					//配对完成
					Log.e("BluetoothActivity", "\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd\u03e3\ufffddevice\ufffd\ufffd\u03aa\ufffd\u0563\ufffd "+boundedDevice.getName());
					try {
						// boundedTextView is only set when a row was tapped here, so for other
						// bonds it can be null, and the exception is ignored.
						boundedTextView.setText(R.string.connecting); 
					} catch (Exception e) {
					}
					startConnectionTask();
				}
				 		
			}
        }
    }
  
 
    private Handler connectionHandler = new Handler();
    private Timer connectionTimer = null;
    private ConnectionTask connectionTask = null;
    /**
     * Fires on the Timer's own thread, so it only hands connectionRunnable to the main-thread
     * handler.
     */
    private class ConnectionTask extends TimerTask {
		@Override
		public void run() {
			connectionHandler.post(connectionRunnable);
		}
	}
    /**
     * 连接runnable
     */
	private Runnable connectionRunnable = new Runnable() {
		@Override
		public void run() {
			// The fields are read when this runs, so the device and label are the latest ones
			// stored when the delay ends.
			btcManager.startConnectionTask(BluetoothActivity.this, boundedDevice,boundedTextView);
		}
	};
    
	private void startConnectionTask() {
		// Cancelling first leaves at most one pending attempt: two bond events 200 ms apart give a
		// single connection 500 ms after the second.
		stopConnectionTask();
		// A cancelled java.util.Timer cannot schedule again, so each attempt gets a new Timer.
		connectionTimer = new Timer();
		connectionTask = new ConnectionTask();
		connectionTimer.schedule(connectionTask,500);
	}
	
	/**
	 * Safe when nothing is pending; cancelling the Timer drops its queued task, and clearing the
	 * fields lets startConnectionTask build fresh ones.
	 */
	private void stopConnectionTask() {
		if (connectionTimer != null) {
			connectionTimer.cancel();
			connectionTimer = null;
		}
		if (connectionTask != null) {
			connectionTask.cancel();
			connectionTask = null;
		}
	}
  
	/**
	 * 接收蓝牙开启监听
	 */
    BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state defaults to -1, which matches neither branch; turning the adapter on
			// or off only redraws the list.
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
				Log.w("\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				connectionAdapter.notifyDataSetChanged();
			} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
				Log.w("\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\u0631\ufffd");
				connectionAdapter.notifyDataSetChanged();
			}
		}//end   onReceive()
	};
	
}
