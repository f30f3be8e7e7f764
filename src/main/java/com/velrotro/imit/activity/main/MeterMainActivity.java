/*
 * Shows live readings from a Bluetooth meter, which RecordManager gathers, and lets the user log
 * them as MeasureData rows in a list that can be saved or discarded. When the meter is connected,
 * onResume starts two worker loops. ViewThread posts a refresh to handler every 200 ms, and
 * handler reads RecordManager to update the values, function tiles, record panel and alarm icon.
 * voiceThread speaks the current value every 5 s. RecordManager's change callbacks post the same
 * refresh message. The record button builds a sample that uiHandler appends. BackToMain discards
 * the session and runs DeleteTask, and a lost connection swaps in the Bluetooth help layout. The
 * worker threads share isRunning and runs with the lifecycle methods.
 */
package com.velrotro.imit.activity.main;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.slidingmenu.lib.ChangeMainUiListener;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;
import com.velrotro.bluetooth.activity.BluetoothActivity;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.R;
import com.velrotro.imit.activity.more.BluetoothConectionHelpActivity;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imit.listener.FlagListener;
import com.velrotro.imit.listener.FunctionListener;
import com.velrotro.imit.listener.SubFunF2Listener;
import com.velrotro.imit.listener.SubFunF3Listener;
import com.velrotro.imit.listener.SubFunF4Listener;
import com.velrotro.imit.listener.SubFunListener;
import com.velrotro.imit.manager.RecordManager;
import com.velrotro.imit.protocol.DataAnalyze_SDCard;
import com.velrotro.imit.protocol.adapter.MessageBuilder;
import com.velrotro.imit.ui.adapter.MeasureAdapter;
import com.velrotro.imit.ui.fragment.LeftFragment;
import com.velrotro.imit.ui.fragment.RightFragment;
import com.velrotro.imit.util.DateUtil;
import com.velrotro.imit.util.LoadingDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class MeterMainActivity extends SlidingActivity implements
		TextToSpeech.OnInitListener, FunctionListener,
		SubFunListener, SubFunF2Listener, SubFunF3Listener, SubFunF4Listener, FlagListener,ChangeMainUiListener{

	/**
	 * Request code for the voice data check, matched in onActivityResult to tell its result apart.
	 */
	private static final int REQ_TTS_STATUS_CHECK = 0;
	private static final String TAG = "TTS Demo";
	TextView firstData, secondData;
	TextView firstUnit, secondUnit;
	ImageView flashView;
	ImageView iv_light_left, iv_light_right;
	AnimationDrawable leftAnimationDrawable, rightAnimationDrawable;
	int pageFlag = 1;
	private RelativeLayout top_layout;
	private ImageView top_left, top_right;
	private ImageView top_main_logo;
	private TextView top_center;
	private RelativeLayout viewGroup, land_viewGroup;
	private LinearLayout function_view;
	private LinearLayout bluetooth_layout;// 蓝牙没有连接上的时候布局
	private Button bluehelp_bt;
	private ImageView bluetoothView;
	private TextView bluetooth_fail;
	LayoutInflater inflater;
	Intent intent;
	
	private Button main_recordBtn;// 数据记录按钮
	/**
	 * True once a sample has been appended; while set, the right top button opens
	 * SaveRecordActivity instead of the history menu.
	 */
	private boolean isSave = false;
	private ListView measureListView;// 实测数据显示控件
	MeasureAdapter adapter;
	/**
	 * Rows shown by the measure list and passed by size to the save screen; each onCreate replaces
	 * it with a fresh list, so a reference held to the previous list stops tracking the screen.
	 */
	public static List<MeasureData> measureDatasList;
	/**
	 * The sample most recently built by startRecord; uiHandler appends whatever this field holds
	 * when it handles LISTVIEW_RECEIVE_DATA.
	 */
	MeasureData measureData;
	
	private IMitApplication application;// 全局管理类
	private MessageBuilder msgBuilder;// 通讯交互管理类
	
	private RecordManager recordManager;
	RelativeLayout rela1;
	/**
	 * True from the first record press until stopRecord, BackToMain or LISTVIEW_CLEAR; while set,
	 * the top left and back buttons ask before discarding the session.
	 */
	boolean isRecord;
	boolean isStart;
	/**
	 * Loop condition for both worker threads; onResume sets it, and onPause and
	 * bluetoothDisconnected clear it.
	 */
	boolean isRunning;
	/** Counts the resumes that started the worker loops; an older loop ends when it changes. */
	volatile int runs;
	private RelativeLayout function1, function2, function3, function4,
			function5, function6;
	String data_DataName = "";
	String data_Function = "";
	String data_Parameters = "";
	String data_Result = "";
	String data_DateTime = "";
	String data_Comments = "";

	/**
	 * Samples taken in the current session; at 0 the next record press empties the list and stamps
	 * a new start time.
	 */
	int data_size = 0;
	int data_index = -1;
	private BluetoothConnectionManager btcManager;
	/**
	 * Last DisConnect value from RecordManager seen by isDisConnect, compared on the next call to
	 * detect an unchanged counter.
	 */
	private int blueCount = 0;
	private int disConut = 0;
	private int recordCount = 0;

	LinearLayout layout1, layout2, layout3, layout4;
	TextView layout1_tv5, layout1_tv6, layout2_tv5, layout2_tv6,
			layout4_tv5, layout4_tv6;
	TextView rcdValue1, rcdValue2, rcdValue3, rcdValue4, rcdValue5,
			rcdValue6;

	/**
	 * MSG_WHAT_RECEIVE_DATA:刷新实测数据显示。 LISTVIEW_RECEIVE_DATA:表示实测面板有数据可以添加
	 * MSG_WHAT_RECEIVE_DATA_FAIL:蓝牙断开 LISTVIEW_CLEAR：清理
	 */
	public static final int MSG_WHAT_RECEIVE_DATA = 0;
	public static final int LISTVIEW_RECEIVE_DATA = 1;
	public static final int MSG_WHAT_RECEIVE_DATA_FAIL = 3;
	public static final int LISTVIEW_CLEAR = 4;

	SlidingMenu mSlidingMenu;
	LeftFragment leftFragment;
	RightFragment rightFragment;
	NumberFormat nf = NumberFormat.getInstance();
	/**
	 * Mirrors the flag passed to changeTopButton; while false, the right top button does nothing
	 * and the left one asks to discard the session.
	 */
	private boolean isShowMainPage = true;
	/**
	 * Start time of the current recording session, taken on its first sample and sent to
	 * SaveRecordActivity as "start_time".
	 */
	String date_time = "";
	private boolean isFirstTimeShowDialog = true;

	private IntentFilter filter;
	/** TTS对象 */
	private android.speech.tts.TextToSpeech mTts;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 启动时先删除数据库Name为null的数据
        new Thread(){
            // Removes rows whose name is null from both stores on a background thread, running
            // alongside the rest of onCreate.
            public void run(){
            	MeasureDataDaoManager.getInstance().deleteByNameIsNull();
            	RecordDataDaoManager.getInstance().deleteByNameIsNull();
            }
        }.start();
		
		measureDatasList = new ArrayList<MeasureData>();
		if(measureDatasList != null || measureDatasList.size() > 0)
			measureDatasList.clear();

		loadingDialog = new LoadingDialog();
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 初时化应用管理类实例
		application = (IMitApplication) getApplication();

		// RecordManager takes this activity as its function and sub-function listener, so its
		// change callbacks end in a refresh on handler.
		recordManager = RecordManager.getInstance(this, application);
		recordManager.addActivity(this);
		recordManager.setFunctionListener(this);
		recordManager.setSubFunListener(this);
		recordManager.setSubFunF2Listener(this);
		recordManager.setSubFunF3Listener(this);
		recordManager.setSubFunF4Listener(this);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.meter_main);

		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		getSlidingMenu().setChangeMainUiListener(this);
		// The later setTouchModeAbove(2) call on the same menu replaces this value.
		getSlidingMenu().setTouchModeAbove(1);

		setBehindContentView(R.layout.left_fragment);
		// At most four decimal places and no grouping separators for this formatter.
		nf.setMaximumFractionDigits(4);
		nf.setGroupingUsed(false);
		leftFragment = new LeftFragment();
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_flt, leftFragment).commit();
		getSlidingMenu().setSecondaryMenu(R.layout.right_fragment);
		rightFragment = new RightFragment();
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_flt, rightFragment).commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidth(90);
		sm.setBehindOffset(90);
		sm.setFadeDegree(0.05f);
		sm.setTouchModeAbove(2);

		// 初始化UI控件
		initUIs();
		// 初始化事件监听
		initListeners();
		// 获取蓝牙支持
		btcManager = BluetoothConnectionManager.getIntanse(this);
		// The manager is set up, then registered for connection events; onDestroy undoes the
		// registration with register(this, false).
		btcManager.init(this);
		// 注册蓝牙连接监听
		filter = new IntentFilter(
				"com.meterbox.broadcast.bluetooth.state.connection");
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		btcManager.register(this, true);

		msgBuilder = application.getBuilder();
		// The adapter shows measureDatasList directly, so rows added or cleared in the list appear
		// after notifyDataSetChanged.
		adapter = new MeasureAdapter(this, measureDatasList);
		measureListView.setAdapter(adapter);
		// The speech engine is made in onActivityResult once the voice data check passes.
		if (IMitConstant.isVoice) {
			startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), REQ_TTS_STATUS_CHECK);
		}
		
		// Asks for the app's permissions; every callback is empty, so granting or refusing changes
		// nothing here.
		HiPermission.create(this)
	    	.animStyle(R.style.PermissionAnimFade)
        	.checkMutiPermission(new PermissionCallback() {
            @Override
            public void onClose() {
            }
            @Override
            public void onFinish() {
            }
            @Override
            public void onDeny(String permisson, int position) {
            }
            @Override
            public void onGuarantee(String permisson, int position) {

            }
        });
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns true once RecordManager's DisConnect counter has read the same value on 16 calls in
	 * a row, then starts counting again. Example: if DisConnect reads 7 on each call, disConut
	 * climbs by one per call; the call that lifts it to 16 resets it to 0 and returns true. Any
	 * change of the value sets disConut back to 0.
	 */
	public boolean isDisConnect() {
		boolean result = false;
		if (blueCount == recordManager.DisConnect) {
			disConut++;
			if (disConut > 15) {
				disConut = 0;
				result = true;
			}
		} else {
			disConut = 0;
		}
		blueCount = recordManager.DisConnect;
		return result;
	}

	// 初始化UI控件
	private void initUIs() {
		// The backgrounds of these two views must be animation drawables, or the casts below
		// throw; bluetoothConnected starts the animations and bluetoothDisconnected stops them.
		iv_light_left = (ImageView) findViewById(R.id.main_light_left_iv);
		iv_light_right = (ImageView) findViewById(R.id.main_light_right_iv);
		leftAnimationDrawable = (AnimationDrawable) iv_light_left
				.getBackground();
		rightAnimationDrawable = (AnimationDrawable) iv_light_right
				.getBackground();

		function_view = (LinearLayout) findViewById(R.id.imit_center_function_view);
		function1 = (RelativeLayout) findViewById(R.id.function1);
		function2 = (RelativeLayout) findViewById(R.id.function2);
		function3 = (RelativeLayout) findViewById(R.id.function3);
		function4 = (RelativeLayout) findViewById(R.id.function4);
		function5 = (RelativeLayout) findViewById(R.id.function5);
		function6 = (RelativeLayout) findViewById(R.id.function6);

		// 设置主页面的图标
		top_left = (ImageView) findViewById(R.id.topview_bt_left);
		top_right = (ImageView) findViewById(R.id.topview_bt_right);
		top_main_logo = (ImageView) findViewById(R.id.topview_main_logo_iv);
		top_center = (TextView) findViewById(R.id.topview_tv_center);
		top_left.setBackgroundResource(R.drawable.button_information_selector);
		top_right.setBackgroundResource(R.drawable.button_history_selector);

		// 主页面蓝牙连接失败布局
		bluetooth_layout = (LinearLayout) findViewById(R.id.main_bluetooth_layout);
		bluehelp_bt = (Button) findViewById(R.id.main_bluetooth_help_bt);
		bluetooth_fail = (TextView) findViewById(R.id.main_bluetooth_fail);
		bluetoothView = (ImageView) findViewById(R.id.main_bluetooth_img);

		rela1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		firstData = (TextView) findViewById(R.id.main_recive_firstdata_tv);
		firstUnit = (TextView) findViewById(R.id.main_firstunit_tv);

		secondData = (TextView) findViewById(R.id.main_recive_seconddata_tv);
		secondUnit = (TextView) findViewById(R.id.main_secondunit_tv);

		flashView = (ImageView) findViewById(R.id.main_alarm_img);
		main_recordBtn = (Button) findViewById(R.id.main_recordBtn);
		measureListView = (ListView) findViewById(R.id.measure_data_listview);
		
		// The record panel views must be bound here, before handler or hideBluetooth call
		// rcdViewShow or rcdViewHide.
		initRcdUIs();
	}

	private void initRcdUIs() {
		layout1_tv5 = (TextView) findViewById(R.id.rcd_lay1_tx5);
		layout1_tv6 = (TextView) findViewById(R.id.rcd_lay1_tx6);
		layout2_tv5 = (TextView) findViewById(R.id.rcd_lay2_tx5);
		layout2_tv6 = (TextView) findViewById(R.id.rcd_lay2_tx6);
		layout4_tv5 = (TextView) findViewById(R.id.rcd_lay4_tx5);
		layout4_tv6 = (TextView) findViewById(R.id.rcd_lay4_tx6);
		rcdValue1 = (TextView) findViewById(R.id.rcdvalue_tv1);
		rcdValue2 = (TextView) findViewById(R.id.rcdvalue_tv2);
		rcdValue3 = (TextView) findViewById(R.id.rcdvalue_tv3);
		rcdValue4 = (TextView) findViewById(R.id.rcdvalue_tv4);
		rcdValue5 = (TextView) findViewById(R.id.rcdvalue_tv5);
		rcdValue6 = (TextView) findViewById(R.id.rcdvalue_tv6);
		layout1 = (LinearLayout) findViewById(R.id.rcdvalue_linearlayout1);
		layout2 = (LinearLayout) findViewById(R.id.rcdvalue_linearlayout2);
		layout3 = (LinearLayout) findViewById(R.id.rcdvalue_linearlayout3);
		layout4 = (LinearLayout) findViewById(R.id.rcdvalue_linearlayout4);
	}

	/**
	 * 初始化事件监听
	 */
	private void initListeners() {
		top_left.setOnClickListener(clickListener);
		top_right.setOnClickListener(clickListener);
		bluehelp_bt.setOnClickListener(clickListener);
		bluetoothView.setOnClickListener(clickListener);
		main_recordBtn.setOnClickListener(clickListener);
	}

	/**
	 * 设置功能区域背景
	 * 
	 * @param view
	 */
	public void setFunctionBg(View view) {
		// Paints all six tiles the plain colour first, so that after the call only the given view
		// shows the highlight colour.
		function1.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function2.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function3.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function4.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function5.setBackgroundColor(getResources().getColor(R.color.hzColor));
		function6.setBackgroundColor(getResources().getColor(R.color.hzColor));
		view.setBackgroundColor(getResources().getColor(R.color.purple));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Buttons are told apart by view id. The record button returns at once, and the other
			// cases break.
			switch (v.getId()) {
			case R.id.topview_bt_left:
				// The side menu opens only when no session is running and the main page shows;
				// otherwise a confirm dialog offers to discard the rows through BackToMain.
				if (!isRecord && isShowMainPage) {
					showleftFragment();
				} else {
					showDialog(getString(R.string.tip_recording_exit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 回到主页面
									BackToMain();
								}
							});
				}
				break;
			case R.id.topview_bt_right:
				if (isShowMainPage) {
					// The sample count goes into the bundle both as a string and as an int, along
					// with the start time. LISTVIEW_CLEAR then resets the counters and buttons,
					// but it leaves the rows in measureDatasList.
					if (isSave) {
						intent = new Intent();
						intent.setClass(MeterMainActivity.this,
								SaveRecordActivity.class);
						Bundle bd = new Bundle();
						bd.putString("measure_size", ""
								+ measureDatasList.size());
						bd.putString("start_time", date_time);
						bd.putInt("size", measureDatasList.size());
						intent.putExtras(bd);
						isSave = false;
						top_right
								.setBackgroundResource(R.drawable.button_history_selector);
						Message msg = Message.obtain();
						msg.what = LISTVIEW_CLEAR;
						uiHandler.sendMessage(msg);
						startActivity(intent);

					} else {
						showRightFragement();
					}
				}
				break;
			// The help screen and the Bluetooth screen both come from the disconnected layout,
			// whose views initListeners wires to this listener.
			case R.id.main_bluetooth_help_bt:
				intent = new Intent();
				intent.setClass(MeterMainActivity.this,
						BluetoothConectionHelpActivity.class);
				startActivity(intent);
				break;
			case R.id.main_bluetooth_img:
				startActivity(new Intent(MeterMainActivity.this,
						BluetoothActivity.class));
				break;
			case R.id.main_recordBtn:
				// Recording needs a live connection; without one the user is sent to the Bluetooth
				// screen instead.
				if (btcManager.isConnectioned()) {
					isRecord = true;
					// Example: on a fresh session data_size is 0, so the list is emptied and
					// date_time stamped; data_size becomes 1, and startRecord names the sample
					// DATA_NAME_BEGIN followed by 1.
					if (data_size == 0) {
						// 如果ListView 是刚初始化，先清除数据
						measureDatasList.clear();

					}

					if (data_size < 1) {
						// 记录开始时间
						date_time = DateUtil.now();
					}
					data_size++;
					// counts the sample and marks the record manager as starting, so the refresh
					// does not end the recording
					recordManager.imitRecordByNormal();
					startRecord();
				} else {
					startActivity(new Intent(MeterMainActivity.this,
							BluetoothActivity.class));
				}

				return;
			default:
				break;
			}
		}
	};

	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the main thread, so the adapter and buttons are changed only here and never
			// from a worker.
			switch (msg.what) {
			// 数据记录主页面显示
			case LISTVIEW_RECEIVE_DATA:
				// Appends at index adapter.getCount(), the end of the list while the adapter
				// mirrors it; the save icon is shown and the list scrolls to the new row.
				if (data_size > 0) {
					measureDatasList.add(adapter.getCount(), measureData);
					isRecord = true;
					top_right
							.setBackgroundResource(R.drawable.button_save_selector);
					isSave = true;

					adapter.notifyDataSetChanged();
					measureListView.setSelection(adapter.getCount());
				}
				break;

			// Ends the session: data_size returns to 0, so the next record press empties the list
			// and starts a new timestamp.
			case LISTVIEW_CLEAR:
				isRecord = false;
				top_right
						.setBackgroundResource(R.drawable.button_history_selector);
				isSave = false;
				data_size = 0;
				adapter.notifyDataSetChanged();
				break;
			// Sent by changeTopButton when the main page is not showing: both top buttons show
			// back icons and the screen locks to portrait.
			case 234:
				top_right
						.setBackgroundResource(R.drawable.imit_home_button_back2);
				top_left.setBackgroundResource(R.drawable.imit_home_button_back1);
				// 锁定竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			// Sent by changeTopButton when the main page shows again: the soft keyboard is hidden
			// and the normal icons come back.
			case 233:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(top_right.getWindowToken(), 0);
				top_right
						.setBackgroundResource(R.drawable.button_history_selector);
				top_left.setBackgroundResource(R.drawable.button_information_selector);
				break;
			}

		}
	};

	private DeleteTask deleteTask;

	/**
	 * 开始记录数据
	 */
	private void startRecord() {
		// Builds a sample from RecordManager's current view fields, named DATA_NAME_BEGIN followed
		// by data_size and stamped with the current time.
		measureData = new MeasureData();
		Log.e("data_size==", "==" + data_size);
		try {

			// In effect each field is copied only when its getter returns non-null, since
			// "".equals(null) is false.
			if (recordManager.getView_name() != null
					|| "".equals(recordManager.getView_name())) {
				measureData.setData_Name(IMitConstant.DATA_NAME_BEGIN
						+ data_size);
				Log.e("Data_Size ======", "Data_Size ======" + data_size);
			}

			if (recordManager.getView_data_time() != null
					|| "".equals(recordManager.getView_data_time())) {
				measureData.setDateTime(DateUtil.now());
			}
			if (recordManager.getView_function() != null
					|| "".equals(recordManager.getView_function())) {
				measureData.setFunction(recordManager.getView_function());
			}
			if (recordManager.getView_parameters() != null
					|| "".equals(recordManager.getView_parameters())) {
				measureData.setParameters(recordManager.getView_parameters());
			}
			if (recordManager.getView_result() != null
					|| "".equals(recordManager.getView_result())) {
				measureData.setResult(recordManager.getView_result());
			}

			// The row is appended later on uiHandler, not here; if a getter throws, the stack
			// trace is printed and no message is sent, so no row is added.
			Message msg = Message.obtain();
			msg.what = LISTVIEW_RECEIVE_DATA;
			uiHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 停止记录数据
	 */
	protected void stopRecord() {
		// Clears only the flag; the rows and data_size stay, so a later record press keeps adding
		// to the same session.
		isRecord = false;
	}

	@Override
	public void onPause() {
		// Both worker loops check isRunning, so they end after their current sleep; stopping TTS
		// drops any queued speech.
		isRunning = false;
		if (mTts != null) {
			// 停止播报
			mTts.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the Bluetooth links and undoes the registration made in onCreate before the
		// activity goes away.
		btcManager.disconnectionAll();
		btcManager.register(this, false);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Keeps the screen on only while the screen lock setting is off.
		if (!IMitConstant.isLock) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		recordManager.setShowDialogFirstTime(true);
		// The two worker threads are started only when connected and not already running. This
		// stops a repeated resume from starting duplicate loops. onPause clears isRunning, and
		// both loops exit after their current sleep, even when a resume within that sleep has
		// started new ones.
		if (btcManager.isConnectioned() && isRunning == false) {
			// A session still open from before the pause marks RecordManager as starting, so the
			// next refresh does not end it through stopRecord.
			if (isRecord) {
				recordManager.setStarting(true);
			}

			bluetoothConnected();
			isRunning = true;
			// Each Runnable reads runs into its final field when it is constructed, which is after
			// this increment. Example: a first resume sets runs to 1; a pause and resume within
			// 200 ms sets it to 2, and the old loops, still holding 1, stop.
			runs++;
			new Thread(new ViewThread()).start();
			new Thread(new voiceThread()).start();

		} else {
			bluetoothDisconnected();
		}
	}

	/**
	 * The disconnect path used by onResume and by handler: it shows the help layout, hides the
	 * alarm, stops the lights and drops the links.
	 */
	protected void bluetoothDisconnected() {
		showBluetooth();
		flashView.setVisibility(View.INVISIBLE);
		btcManager.setConnectioned(false);
		leftAnimationDrawable.stop();
		rightAnimationDrawable.stop();

		// 断开蓝牙
		btcManager.disconnectionAll();

		// A session that RecordManager still counts as starting is ended; one it counts as ready
		// is discarded through BackToMain, which also clears the list.
		if (recordManager.isStarting()) {
			stopRecord();
		}

		if (recordManager.isReady()) {
			BackToMain();

		}

		// Clearing isRunning stops both worker loops after their current sleep, so refreshes cease
		// until the next resume.
		isRunning = false;
		isStart = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	// 显示蓝牙断开UI
	private void showBluetooth() {

		firstData.setVisibility(View.INVISIBLE);
		firstUnit.setVisibility(View.INVISIBLE);
		secondData.setVisibility(View.INVISIBLE);
		secondUnit.setVisibility(View.INVISIBLE);
		layout1.setVisibility(View.INVISIBLE);
		layout2.setVisibility(View.INVISIBLE);
		layout3.setVisibility(View.INVISIBLE);
		layout4.setVisibility(View.INVISIBLE);
		bluetooth_layout.setVisibility(View.VISIBLE);
		bluetoothView.setVisibility(View.VISIBLE);
		bluetooth_fail.setVisibility(View.VISIBLE);
		bluehelp_bt.setVisibility(View.VISIBLE);
	}

	// 蓝牙连接后恢复UI
	private void hideBluetooth() {
		bluetooth_layout.setVisibility(View.INVISIBLE);

		// The record panel choice applies only when getObjectName returns "dt6650": with mode
		// function 54 the panel shows, and with any other mode it hides.
		if (recordManager.getObjectName().equals("dt6650")) {
			if (recordManager.getModeFunction() == 54) {
				rcdViewShow();
			} else {
				rcdViewHide();
			}
		}
	}

	public void bluetoothConnected() {
		// Marks the session as connected, hides the help layout, starts the light animations and
		// hides the disconnected views.
		isStart = true;

		hideBluetooth();
		leftAnimationDrawable.start();
		rightAnimationDrawable.start();

		bluetoothView.setVisibility(View.INVISIBLE);
		bluetooth_fail.setVisibility(View.INVISIBLE);
		bluehelp_bt.setVisibility(View.INVISIBLE);

		// For "dt6650", mode function 54 decides the panel as in hideBluetooth; for any other
		// object name the manager is told to drop all links.
		if (recordManager.getObjectName().equals("dt6650")) {
			if (recordManager.getModeFunction() == 54) {
				rcdViewShow();
			} else {
				rcdViewHide();
			}
		} else {

			btcManager.disconnectionAll();
		}
		Log.i(TAG, "bluetoothDisconnected,isShowMainPage:" + isShowMainPage);
	}

	/**
	 * 显示左侧导航菜单
	 */
	protected void showleftFragment() {

		showMenu();
	}

	/**
	 * 显示右侧边栏
	 */

	public void showRightFragement() {
		// 锁定只能是竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		showSecondaryMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu stays empty.
		return true;
	}

	/**
	 * 返回键
	 */
	public void onBackPressed() {
		// While recording, back offers to discard the session; otherwise it offers to exit.
		if (isRecord) {
			showDialog(getString(R.string.tip_recording_exit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 回到主页面
							BackToMain();
						}
					});
		} else {
			showDialog(getString(R.string.imit_exit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Kills the app's background processes, then System.exit(0) ends the
							// process at once, so onPause and onDestroy do not run.
							ActivityManager myManager = (ActivityManager) MeterMainActivity.this
									.getSystemService(Context.ACTIVITY_SERVICE);

							myManager.killBackgroundProcesses(getPackageName());
							System.exit(0);
						}
					});
		}
	}

	LoadingDialog loadingDialog;

	/**
	 * 回到主页面
	 */
	public void BackToMain() {

		// The rows are cleared before LISTVIEW_CLEAR is posted, so the adapter refresh in that
		// message sees an empty list.
		isRecord = false;
		// the unsaved rows are dropped
		measureDatasList.clear();
		uiHandler.sendEmptyMessage(LISTVIEW_CLEAR);

		// The loading dialog stays up until DeleteTask's onPostExecute dismisses it.
		loadingDialog.show(this, getString(R.string.record_delete), false,
				false, null);

		deleteTask = new DeleteTask();
		deleteTask.execute();
	}

	/**
	 * The cancel button has a null listener, so it only closes the dialog; the sure button runs
	 * the given action.
	 */
	public void showDialog(String tip, DialogInterface.OnClickListener click) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(tip);
		builder.setPositiveButton(getString(R.string.sure), click);
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A passed check creates the engine with this activity as its init listener, and missing
		// or bad data opens the installer. Any other result only logs, so mTts stays null and
		// voiceThread stays silent.
		if (requestCode == REQ_TTS_STATUS_CHECK) {
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				// 数据完好， 新建TTS
				mTts = new android.speech.tts.TextToSpeech(this, this);
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				// 需要下载语音库 或者存在缺漏数据
				Log.v(TAG, "Need language stuff:" + resultCode);
				Intent dataIntent = new Intent();
				dataIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(dataIntent);
				break;
			default:
				// 失败
				Log.v(TAG, "Got a failure. TTS apparently not available");
				break;
			}

		}

	}

	// 显示记录数据面板
	private void rcdViewShow() {
		// With sub-function F1 at 0, the four record rows replace the first value; otherwise the
		// first value shows and the rows hide. The second value hides in both cases.
		if (recordManager.getSubfuncF1() == 0) {
			firstData.setVisibility(View.INVISIBLE);
			firstUnit.setVisibility(View.INVISIBLE);
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);

			// The extra cells in rows 1, 2 and 4 appear only when the F2 value reads "30mA",
			// "100mA" or "10mA".
			if (recordManager.getStrF2Value().equals("30mA")
					|| recordManager.getStrF2Value().equals("100mA")
					|| recordManager.getStrF2Value().equals("10mA")) {
				layout1_tv5.setVisibility(View.VISIBLE);
				layout1_tv6.setVisibility(View.VISIBLE);
				layout2_tv5.setVisibility(View.VISIBLE);
				layout2_tv6.setVisibility(View.VISIBLE);
				layout4_tv5.setVisibility(View.VISIBLE);
				layout4_tv6.setVisibility(View.VISIBLE);
			} else {
				layout1_tv5.setVisibility(View.INVISIBLE);
				layout1_tv6.setVisibility(View.INVISIBLE);
				layout2_tv5.setVisibility(View.INVISIBLE);
				layout2_tv6.setVisibility(View.INVISIBLE);
				layout4_tv5.setVisibility(View.INVISIBLE);
				layout4_tv6.setVisibility(View.INVISIBLE);

			}
		} else {
			firstData.setVisibility(View.VISIBLE);
			firstUnit.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.INVISIBLE);
			layout2.setVisibility(View.INVISIBLE);
			layout3.setVisibility(View.INVISIBLE);
			layout4.setVisibility(View.INVISIBLE);
		}
		secondData.setVisibility(View.INVISIBLE);
		secondUnit.setVisibility(View.INVISIBLE);
	}

	private void rcdViewHide() {
		// The plain two-value view: both readings show and all four record rows hide.
		firstData.setVisibility(View.VISIBLE);
		firstUnit.setVisibility(View.VISIBLE);
		secondData.setVisibility(View.VISIBLE);
		secondUnit.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.INVISIBLE);
		layout2.setVisibility(View.INVISIBLE);
		layout3.setVisibility(View.INVISIBLE);
		layout4.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onInit(int status) {

		// Only US English is set; if that language is missing, the failure is just logged and mTts
		// stays set, so voiceThread still calls speak.
		if (status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.v(TAG, "Language is not available");

			}
		}

	}

	@Override
	public void changeTopButton(boolean isShowMainPage) {
		// Called by the sliding menu; the icon changes are posted to uiHandler as 233 or 234 so
		// they run on the main thread.
		this.isShowMainPage = isShowMainPage;
		if (isShowMainPage) {
			uiHandler.sendEmptyMessage(233);
		} else {
			uiHandler.sendEmptyMessage(234);
		}

	}

	private void addTestData() {
		
	}

	/**
	 * Removes measure rows with a null name off the main thread; onPostExecute runs on the main
	 * thread, closes the loading dialog and restores the record and top button icons.
	 */
	class DeleteTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			MeasureDataDaoManager.getInstance().deleteByNameIsNull();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			loadingDialog.dismiss();

			main_recordBtn.setBackgroundResource(R.drawable.button_record_selector);
			isRecord = false;
			top_left.setVisibility(View.VISIBLE);
			top_left.setBackgroundResource(R.drawable.button_information_selector);

			top_right.setBackgroundResource(R.drawable.button_history_selector);

		}
	}

	/**
	 * 播报线程
	 * 
	 */
	class voiceThread implements Runnable {
		/**
		 * Holds the value of runs when this Runnable was built; the loop stops once onResume moves
		 * runs on.
		 */
		private final int run = runs;

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// 间隔5秒播报一次
			long duration = 5000L;
			while (isRunning && run == runs) {
				try {
					// Sleeping comes first, so the first reading is spoken 5 s after the start; an
					// interrupt is printed and the loop goes on.
					Thread.sleep(duration);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mTts != null && IMitConstant.isVoice) {
					// QUEUE_ADD appends each reading after any speech still in progress instead of
					// cutting it off.
					mTts.speak(recordManager.getSmeterValue(),
							android.speech.tts.TextToSpeech.QUEUE_ADD, null);

				}
			}
		}

	}

	/**
	 * ui 刷新线程
	 */
	class ViewThread implements Runnable {
		private final int run = runs;

		@Override
		public void run() {
			Log.i(TAG, "ViewThread is runing........................");
			// Posts a refresh, then sleeps 200 ms, giving about five screen updates per second
			// while the loop runs.
			while (isRunning && run == runs) {
				Message msg = Message.obtain();
				msg.what = MSG_WHAT_RECEIVE_DATA;
				handler.sendMessage(msg);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Main refresh, run on the main thread for each tick and each change callback; it
			// reads RecordManager and redraws the screen from it.
			switch (msg.what) {
			case MSG_WHAT_RECEIVE_DATA:
				// 数据接收处理
				if (recordManager.getObjectName().equals("dt6650")) {
					if (recordManager.getModeFunction() == 54) {
						rcdViewShow();
					} else {
						rcdViewHide();
					}
				}

				// The mode function picks the highlighted tile: 49 marks function2, 50 function1,
				// 51 function3, 52 function4, 53 function5 and 54 function6. Any other value
				// leaves the tiles as they were.
				switch (recordManager.getModeFunction()) {
				case 49:
					function2
							.setBackgroundResource(R.drawable.function_selected);
					function1
							.setBackgroundResource(R.drawable.function_select);
					function3
							.setBackgroundResource(R.drawable.function_select);
					function4
							.setBackgroundResource(R.drawable.function_select);
					function5
							.setBackgroundResource(R.drawable.function_select);
					function6
							.setBackgroundResource(R.drawable.function_select);
					break;
				case 50:
					function2
							.setBackgroundResource(R.drawable.function_select);
					function1
							.setBackgroundResource(R.drawable.function_selected);
					function3
							.setBackgroundResource(R.drawable.function_select);
					function4
							.setBackgroundResource(R.drawable.function_select);
					function5
							.setBackgroundResource(R.drawable.function_select);
					function6
							.setBackgroundResource(R.drawable.function_select);
					break;
				case 51:
					function2
							.setBackgroundResource(R.drawable.function_select);
					function1
							.setBackgroundResource(R.drawable.function_select);
					function3
							.setBackgroundResource(R.drawable.function_selected);
					function4
							.setBackgroundResource(R.drawable.function_select);
					function5
							.setBackgroundResource(R.drawable.function_select);
					function6
							.setBackgroundResource(R.drawable.function_select);
					break;
				case 52:
					function2
							.setBackgroundResource(R.drawable.function_select);
					function1
							.setBackgroundResource(R.drawable.function_select);
					function3
							.setBackgroundResource(R.drawable.function_select);
					function4
							.setBackgroundResource(R.drawable.function_selected);
					function5
							.setBackgroundResource(R.drawable.function_select);
					function6
							.setBackgroundResource(R.drawable.function_select);
					break;
				case 53:
					function2
							.setBackgroundResource(R.drawable.function_select);
					function1
							.setBackgroundResource(R.drawable.function_select);
					function3
							.setBackgroundResource(R.drawable.function_select);
					function4
							.setBackgroundResource(R.drawable.function_select);
					function5
							.setBackgroundResource(R.drawable.function_selected);
					function6
							.setBackgroundResource(R.drawable.function_select);
					break;
				case 54:
					function2
							.setBackgroundResource(R.drawable.function_select);
					function1
							.setBackgroundResource(R.drawable.function_select);
					function3
							.setBackgroundResource(R.drawable.function_select);
					function4
							.setBackgroundResource(R.drawable.function_select);
					function5
							.setBackgroundResource(R.drawable.function_select);
					function6
							.setBackgroundResource(R.drawable.function_selected);

					// Each of the six record values prefers DataAnalyze_SDCard's field when it is
					// not empty. Example: when data1 is "", rcdValue1 shows getRcdValue1 instead.
					if (DataAnalyze_SDCard.data1.equals("")) {
						rcdValue1.setText(recordManager.getRcdValue1());
					} else {
						rcdValue1.setText(DataAnalyze_SDCard.data1);
					}

					if (DataAnalyze_SDCard.data2.equals("")) {
						rcdValue2.setText(recordManager.getRcdValue2());
					} else {
						rcdValue2.setText(DataAnalyze_SDCard.data2);
					}
					if (DataAnalyze_SDCard.data3.equals("")) {
						rcdValue3.setText(recordManager.getRcdValue3());
					} else {
						rcdValue3.setText(DataAnalyze_SDCard.data3);
					}
					if (DataAnalyze_SDCard.data4.equals("")) {
						rcdValue4.setText(recordManager.getRcdValue4());
					} else {
						rcdValue4.setText(DataAnalyze_SDCard.data4);
					}
					if (DataAnalyze_SDCard.data5.equals("")) {
						rcdValue5.setText(recordManager.getRcdValue5());
					} else {
						rcdValue5.setText(DataAnalyze_SDCard.data5);
					}
					if (DataAnalyze_SDCard.data6.equals("")) {
						rcdValue6.setText(recordManager.getRcdValue6());
					} else {
						rcdValue6.setText(DataAnalyze_SDCard.data6);
					}
					break;
				default:
					break;
				}

				firstData.setText((recordManager.getSmeterValue()));
				firstUnit.setText(recordManager.getUnit());

				secondData.setText((recordManager.getSmeterValue2()));
				secondUnit.setText(recordManager.getUnit2());

				// Each change flag is cleared once it is handled, so DataAnalyze_SDCard.initData
				// runs once per change, not on every tick.
				if (recordManager.isFunctionChange()) {
					recordManager.setFunctionChange(false);
					DataAnalyze_SDCard.initData();
				}

				if (recordManager.isbAlarmFlag()) {
					flashView.setVisibility(View.VISIBLE);
				} else {
					flashView.setVisibility(View.INVISIBLE);
				}

				if (recordManager.isChangeFlag()) {
					DataAnalyze_SDCard.initData();
					recordManager.setChangeFlag(false);
					recordManager.setTypeChange(false);
				}
				if (recordManager.isSubFunChangeF1()) {
					DataAnalyze_SDCard.initData();
					recordManager.setSubFunChangeF1(false);
				}
				if (recordManager.isSubFunChangeF2()) {
					DataAnalyze_SDCard.initData();
					recordManager.setSubFunChangeF2(false);

				}
				if (recordManager.isStarting()) {
					top_right.setVisibility(View.VISIBLE);
				}
				
				// A session ends when RecordManager is neither ready nor starting; the record
				// button sets starting before startRecord, so a fresh sample is not cut off.
				if (isRecord && !recordManager.isReady()
						&& !recordManager.isStarting()) {
					stopRecord();
				}
				
				// The connection is checked on every tick, so a dropped link switches to the
				// disconnected layout within about 200 ms while the loops run.
				if (!btcManager.isConnectioned()) {
					bluetoothDisconnected();
				}
				break;
			// Takes the same disconnect path as a failed connection check.
			case MSG_WHAT_RECEIVE_DATA_FAIL:
				bluetoothDisconnected();
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each change callback posts an immediate refresh when its flag is true, so the change appears
	 * without waiting for the next tick; a false flag is ignored.
	 */
	@Override
	public void functionChange(Boolean funChange) {
		if (funChange) {
			Log.e(TAG, "FUNCTIONHASCHANGE.....................");
			Message msg = Message.obtain();
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void flagChange(Boolean flagChange) {
		if (flagChange) {
			Log.e(TAG, "flagChange.....................");
			Message msg = Message.obtain();
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);

		}
	}

	@Override
	public void setsubFunF1Change(boolean subChange) {
		if (subChange) {
			Log.v(TAG, "subChangeF1.....................");
			Message msg = Message.obtain();
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);

		}
	}

	/**
	 * The F2 value decides which extra record cells rcdViewShow displays, so a refresh follows
	 * this change at once.
	 */
	@Override
	public void setsubFunF2Change(boolean subChange) {
		if (subChange) {
			Log.e(TAG, "subF2Change.....................");
			Message msg = Message.obtain();
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void setsubFunF3Change(boolean subChange) {
		if (subChange) {
			Log.e(TAG, "subF3Change.....................");
			Message msg = Message.obtain();
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);

		}
	}

	/**
	 * As with the other sub-function callbacks, only a true flag triggers the refresh.
	 */
	@Override
	public void setsubFunF4Change(boolean subChange) {
		if (subChange) {
			Log.e(TAG, "subF4Change.....................");
			Message msg = Message.obtain();
			msg.what = MSG_WHAT_RECEIVE_DATA;
			handler.sendMessage(msg);

		}
	}
}
