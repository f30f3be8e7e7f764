/*
 * Holds process-wide state: at startup it records the screen size into IMitConstant, opens the DAO
 * center, builds the console and message builder, gets the RecordManager and creates the storage
 * directories. Activities register through addActivity so that exit and finishActivity can close
 * them together; exit also drops every Bluetooth connection and ends the process. The session
 * methods forward to the ConsoleCenter made in initConsole.
 */
package com.velrotro.imit.app;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.content.IMitHistoryContent;
import com.velrotro.imit.data.dao.DaoCenter;
import com.velrotro.imit.listener.BluetoothListener;
import com.velrotro.imit.manager.RecordManager;
import com.velrotro.imit.protocol.adapter.MessageBuilder;
import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.impl.ConsoleCenter;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class IMitApplication extends Application {

	BluetoothListener bluetoothListener;

	private ConsoleCenter console;
	
	private MessageBuilder builder;

	private DaoCenter daoCenter;

	private RecordManager recordManager;

	private List<Activity> activityList = new LinkedList<Activity>();

	private static BluetoothConnectionManager bluetoothConnectionManager;

	public BluetoothListener getBluetoothListener() {
		return bluetoothListener;
	}

	public void setBluetoothListener(BluetoothListener bluetoothListener) {
		this.bluetoothListener = bluetoothListener;
	}

	@Override
	public void onCreate() {

		// Width and height in pixels go into static fields of IMitConstant; AboutActivity, for
		// one, scales its picture by screenW.
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = getApplicationContext().getResources().getDisplayMetrics();

		IMitConstant.screenW = metrics.widthPixels;
		IMitConstant.screenH = metrics.heightPixels;

		// 数据库操作类初始化
		daoCenter = DaoCenter.getInstance();
		daoCenter.initDaoCenter(this);
		daoCenter.measureOpen();
		initConsole();
		recordManager = RecordManager.getInstance(this, this);

		// 添加文件目录
		File file = new File(IMitHistoryContent.FILE_ROOT);
		// The directories are made in this order, and mkdir creates only the last element of a
		// path, so any directory nested under an earlier one depends on that earlier call having
		// succeeded.
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(IMitHistoryContent.FILE_CASE_DIR);
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(IMitHistoryContent.FILE_SCREENSHOT_DIR);
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(IMitHistoryContent.FILE_EXPORT_DIR);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * Each call builds a fresh ConsoleCenter and MessageBuilder, replacing the fields; the console
	 * is configured through a CenterAttribute before its broadcast action is set.
	 */
	public void initConsole() {
		console = new ConsoleCenter();
		CenterAttribute centerAttribute = new CenterAttribute(getApplicationContext());
		// 设置发送标记类型
		centerAttribute.setSendEngineType(CSettingConstant.SENDENGINE_TYPE_ASYNC);
		centerAttribute.setSendPassAnalysis(true);
		console.initConsole(centerAttribute);
		console.setConnectionClosedBradcastAction("com.meterbox.broadcast.bluetooth.state.connection.insendlib");

		// 初始化Builder
		builder = new MessageBuilder(this);
		
		CSettingConstant.showLogInfo(true);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every registered activity and disconnects all Bluetooth connections, then
	 * System.exit(0) ends the process, so nothing after this call runs.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		getBluetoothConnectionManager().disconnectionAll();
		System.exit(0);
	}

	/**
	 * Runs the same loop as exit, but Bluetooth connections and the process stay alive.
	 */
	public void finishActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	public BluetoothConnectionManager getBluetoothConnectionManager() {
		// Fetched from BluetoothConnectionManager.getIntanse on every call, with this application
		// passed as the argument.
		return BluetoothConnectionManager.getIntanse(this);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Console
	// ///////////////////////////////////////////////////////////////////////////////

	public void startSession(InputStream inputStream, OutputStream outputStream) {
		// console stays null until initConsole runs, so calling this earlier throws
		// NullPointerException.
		console.startSession(inputStream, outputStream);
	}

	public void stopSession() {
		console.stopSession();
	}

	public boolean isSessionStarted() {
		return console.isSessionStarted();
	}

	public ConsoleCenter getConsole() {
		return console;
	}

	public void setConsole(ConsoleCenter console) {
		// Replacing the console sends later startSession, stopSession and isSessionStarted calls
		// to the new instance.
		this.console = console;
	}

	public MessageBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(MessageBuilder builder) {
		this.builder = builder;
	}
}
