/*
 * Keeps the measuring and recording state for a meter that reports over the console link. As the
 * console's data listener, it receives each message and hands Protocol6650 frames to
 * bluetoothDataListener. That method detects function and sub-function changes, tells the
 * registered listeners, and stores the latest readings for screens to read through the getters.
 * Recording starts manually, at a wall-clock time, or after a countdown. Each start path resets
 * currentSize, sets starting, sizes a timed recording from recordTime1, recordTime2 and
 * sampleRate, and launches a worker that runs until starting is cleared. One shared instance comes
 * from getInstance, and its state is shared by the UI thread, timer callbacks and the worker
 * threads.
 */
package com.velrotro.imit.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.velrotro.imit.R;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.dao.MeasureDataDao;
import com.velrotro.imit.data.listener.ImitListViewUpdateListener;
import com.velrotro.imit.listener.FunctionListener;
import com.velrotro.imit.listener.SubFunF2Listener;
import com.velrotro.imit.listener.SubFunF3Listener;
import com.velrotro.imit.listener.SubFunF4Listener;
import com.velrotro.imit.listener.SubFunListener;
import com.velrotro.imit.protocol.Protocol6650;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * @Title: record manager
 * @Description: receive the data reported by the console and keep the measurement and recording state
 * 
 */
public class RecordManager implements DataReceiverListener {

	/**
	 * The single shared instance, created lazily by getInstance and reused afterwards.
	 */
	private static RecordManager recordManager;
	/**
	 * The fixed seed 100 makes this generator yield the same sequence on every run.
	 */
	private static Random random = new Random(100);
	/**
	 * Built with a limit of one stream, so at most one sound plays at a time.
	 */
	private SoundPool player;
	private Vibrator vibrator;
	private ConsoleCenter console;
	/**
	 * Used for string resources in the recording texts; setContext replaces it on the shared
	 * instance.
	 */
	Context context;
	/**
	 * Activities registered through addActivity so that finishActivity can close them all
	 * together.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Milliseconds left over after the last whole sample interval of a timed recording; for 65 s
	 * at a 2000 ms rate, it is 65000 - 32 * 2000 = 1000.
	 */
	public int delyTime = 0;
	public ImitListViewUpdateListener imitListViewUpdateListener;
	/**
	 * getAvgValue divides this by the counted samples, so it must hold their running total.
	 */
	public float allAvg = 0;
	public float currentValue;
	public FunctionListener functionListener;
	public SubFunF3Listener subFunF3Listener;
	public SubFunF4Listener subFunF4Listener;
	public SubFunF2Listener subFunF2Listener;
	public SubFunListener subFunListener;
	/**
	 * Subtracted from currentSize in getAvgValue, so these samples do not count toward the
	 * average.
	 */
	public int Olcount = 0;
	public float alarmMax = 0;
	public String oldLocation = "";
	public float alarmMin = 0;
	public int alarmVoiceID = 0;
	/**
	 * bluetoothDataListener increments this once for every frame it handles.
	 */
	public int DisConnect = 0;

	public void setOldLocation(String oldLocation) {
		this.oldLocation = oldLocation;
	}

	public String getOldLocation() {
		return oldLocation;
	}

	/**
	 * Prints at most four fraction digits and drops trailing zeros, so 3.10000 prints as "3.1".
	 */
	private DecimalFormat df = new DecimalFormat("###.####");

	/**
	 * imitRecordByNormal appends one unit each time a recording session starts.
	 */
	List<String> units = new ArrayList<String>();

	/**
	 * BigDecimal takes the float's exact binary value, then rounds to two places with ties going
	 * down. For example, 0.125f becomes 0.12 and 0.375f becomes 0.37.
	 */
	public float round(float v1) {
		BigDecimal b1 = new BigDecimal(v1);
		return b1.setScale(2, BigDecimal.ROUND_HALF_DOWN).floatValue();
	}

	/**
	 * Registering as the console's listener means every message reaches dataReceive from
	 * construction on. The handler field is initialised here too, so it binds to the Looper of the
	 * constructing thread.
	 */
	private RecordManager(Context context, IMitApplication imitApp) {
		this.context = context;
		this.console = imitApp.getConsole();
		this.console.setDataReceiverListener(this);

		vibrator = (Vibrator) imitApp
				.getSystemService(Context.VIBRATOR_SERVICE);
		player = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// SoundPool loads asynchronously; the returned ID names the alarm sound for later
		// playback.
		alarmVoiceID = player.load(context, R.raw.alarm, 1);
	}
	
	int CALL_DIODE_FLAG = 0;

	public int getCALL_DIODE_FLAG() {
		return CALL_DIODE_FLAG;
	}

	public void setCALL_DIODE_FLAG(int call_diode_flag) {
		CALL_DIODE_FLAG = call_diode_flag;
	}

	int measureID;
	MeasureData measureData;

	int historyDetailID = 0;

	boolean bAlarmFlag = false;

	public boolean isbAlarmFlag() {
		return bAlarmFlag;
	}

	public void setbAlarmFlag(boolean bAlarmFlag) {
		this.bAlarmFlag = bAlarmFlag;
	}
	/**
	 * bluetoothDataListener recomputes these per frame, but only for function 0x36. Other frames
	 * keep the last values.
	 */
	boolean subFunChangeF4 = false;
	boolean subFunChangeF3 = false;
	boolean subFunChangeF2 = false;
	boolean subFunChangeF1 = false;
	public boolean isSubFunChangeF4() {
		return subFunChangeF4;
	}

	public void setSubFunChangeF4(boolean subFunChangeF4) {
		this.subFunChangeF4 = subFunChangeF4;
	}

	public boolean isSubFunChangeF3() {
		return subFunChangeF3;
	}

	public void setSubFunChangeF3(boolean subFunChangeF3) {
		this.subFunChangeF3 = subFunChangeF3;
	}

	public boolean isSubFunChangeF2() {
		return subFunChangeF2;
	}

	public void setSubFunChangeF2(boolean subFunChangeF2) {
		this.subFunChangeF2 = subFunChangeF2;
	}

	public boolean isSubFunChangeF1() {
		return subFunChangeF1;
	}

	public void setSubFunChangeF1(boolean subFunChangeF1) {
		this.subFunChangeF1 = subFunChangeF1;
	}

	public String getFunctionType() {
		return functionType;
	}

	public void setFunctionType(String functionType) {
		this.functionType = functionType;
	}
	String fun;
	String functionType = "";
	public boolean isFunctionChange() {
		return functionChange;
	}

	public void setFunctionChange(boolean functionChange) {
		this.functionChange = functionChange;
	}

	boolean functionChange = false;
	public String getOldFunction() {
		return oldFunction;
	}

	public void setOldFunction(String oldFunction) {
		this.oldFunction = oldFunction;
	}

	/**
	 * Starts empty, so the first non-empty function name received counts as a change.
	 */
	String oldFunction = "";
	public int getSubfuncF1() {
		return subfuncF1;
	}

	public void setSubfuncF1(int subfuncF1) {
		this.subfuncF1 = subfuncF1;
	}

	public int getSubfuncF2() {
		return subfuncF2;
	}

	public void setSubfuncF2(int subfuncF2) {
		this.subfuncF2 = subfuncF2;
	}

	public int getSubfuncF3() {
		return subfuncF3;
	}

	public void setSubfuncF3(int subfuncF3) {
		this.subfuncF3 = subfuncF3;
	}

	public int getSubfuncF4() {
		return subfuncF4;
	}

	public void setSubfuncF4(int subfuncF4) {
		this.subfuncF4 = subfuncF4;
	}

	public String getStrF2Value() {
		return strF2Value;
	}

	public void setStrF2Value(String strF2Value) {
		this.strF2Value = strF2Value;
	}

	/**
	 * Copied raw from each frame, including -1 when a frame carries no value for that
	 * sub-function.
	 */
	int subfuncF1 = 0;
	int subfuncF2 = 0;
	int subfuncF3 = 0;
	int subfuncF4 = 0;
	
	/**
	 * Last sub-function values seen, starting at 0. A first reported value of 0 is therefore not
	 * treated as a change, and -1 never replaces them.
	 */
	int oldInFunc = 0;
	int oldInFuncF2 = 0;
	int oldInFuncF3 = 0;
	int oldInFuncF4 = 0;
	String strF2Value = "";

	String smeterValue = "";
	String smeterValue2 = "";
	String unit2 = "";
	String rcdValue1 = "";
	String rcdValue2 = "";
	String rcdValue3 = "";
	String rcdValue4 = "";
	String rcdValue5 = "";
	String rcdValue6 = "";
	int modeFunction = 0;
	public String getView_name() {
		return view_name;
	}

	public void setView_name(String view_name) {
		this.view_name = view_name;
	}

	public String getView_function() {
		return view_function;
	}

	public void setView_function(String view_function) {
		this.view_function = view_function;
	}

	public String getView_parameters() {
		return view_parameters;
	}

	public void setView_parameters(String view_parameters) {
		this.view_parameters = view_parameters;
	}

	public String getView_result() {
		return view_result;
	}

	public void setView_result(String view_result) {
		this.view_result = view_result;
	}

	public String getView_data_time() {
		return view_data_time;
	}

	public void setView_data_time(String view_data_time) {
		this.view_data_time = view_data_time;
	}

	public String getView_comments() {
		return view_comments;
	}

	public void setView_comments(String view_comments) {
		this.view_comments = view_comments;
	}

	String objectName = "";
	String view_name = "";
	String view_function = "";
	String view_parameters = "";
	String view_result = "";
	String view_data_time = "";
	String view_comments = "";

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public int getModeFunction() {
		return modeFunction;
	}

	public void setModeFunction(int modeFunction) {
		this.modeFunction = modeFunction;
	}

	public String getRcdValue1() {
		return rcdValue1;
	}

	public void setRcdValue1(String rcdValue1) {
		this.rcdValue1 = rcdValue1;
	}

	public String getRcdValue2() {
		return rcdValue2;
	}

	public void setRcdValue2(String rcdValue2) {
		this.rcdValue2 = rcdValue2;
	}

	public String getRcdValue3() {
		return rcdValue3;
	}

	public void setRcdValue3(String rcdValue3) {
		this.rcdValue3 = rcdValue3;
	}

	public String getRcdValue4() {
		return rcdValue4;
	}

	public void setRcdValue4(String rcdValue4) {
		this.rcdValue4 = rcdValue4;
	}

	public String getRcdValue5() {
		return rcdValue5;
	}

	public void setRcdValue5(String rcdValue5) {
		this.rcdValue5 = rcdValue5;
	}

	public String getRcdValue6() {
		return rcdValue6;
	}

	public void setRcdValue6(String rcdValue6) {
		this.rcdValue6 = rcdValue6;
	}

	public String getSmeterValue() {
		return smeterValue;
	}

	public void setSmeterValue(String smeterValue) {
		this.smeterValue = smeterValue;
	}

	public String getSmeterValue2() {
		return smeterValue2;
	}

	public void setSmeterValue2(String smeterValue2) {
		this.smeterValue2 = smeterValue2;
	}

	public String getUnit2() {
		return unit2;
	}

	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}

	public ImitListViewUpdateListener getImitListViewUpdateListener() {
		return imitListViewUpdateListener;
	}

	public void setImitListViewUpdateListener(
			ImitListViewUpdateListener imitListViewUpdateListener) {
		this.imitListViewUpdateListener = imitListViewUpdateListener;
	}

	public FunctionListener getFunctionListener() {
		return functionListener;
	}

	public void setFunctionListener(FunctionListener functionListener) {
		this.functionListener = functionListener;
	}

	public SubFunF3Listener getSubFunF3Listener() {
		return subFunF3Listener;
	}

	public void setSubFunF3Listener(SubFunF3Listener subFunF3Listener) {
		this.subFunF3Listener = subFunF3Listener;
	}

	public SubFunF4Listener getSubFunF4Listener() {
		return subFunF4Listener;
	}

	public void setSubFunF4Listener(SubFunF4Listener subFunF4Listener) {
		this.subFunF4Listener = subFunF4Listener;
	}

	public SubFunF2Listener getSubFunF2Listener() {
		return subFunF2Listener;
	}

	public void setSubFunF2Listener(SubFunF2Listener subFunF2Listener) {
		this.subFunF2Listener = subFunF2Listener;
	}

	public SubFunListener getSubFunListener() {
		return subFunListener;
	}

	public void setSubFunListener(SubFunListener subFunListener) {
		this.subFunListener = subFunListener;
	}

	/**
	 * Interval between samples in milliseconds. The timed sizing divides it by 1000 as whole
	 * seconds, so it must be at least 1000.
	 */
	int sampleRate;
	/**
	 * In "Alarm" mode these two hold the start hour and minute. In "Timer" mode they hold minutes
	 * and seconds, and recordByAuto overwrites them in place with milliseconds.
	 */
	int startRecordTime1;
	int startRecordTime2;
	/**
	 * recordByAuto branches on "Manual", "Alarm" or "Timer". Any other value only sets isReady.
	 */
	String startRecordType = "";
	String recordTimeType = "";
	String recordCount = "";
	boolean isManual = false;
	/**
	 * Volatile because the polling thread reads it while other threads set or clear it. Clearing
	 * it ends startTimeThread's wait.
	 */
	volatile boolean isStart = false;

	/**
	 * Volatile for the same reason. saveThread loops while it is true, and handler message 1
	 * clears it.
	 */
	volatile boolean starting = false;
	public int getCurrentSize() {
		return currentSize;
	}

	boolean ChangeFlag = false;
	boolean typeChange = false;

	boolean normalFlag = false;
	boolean gpsFlag = false;
	boolean isHold = false;

	public boolean isPeak() {
		return isPeak;
	}

	public void setPeak(boolean isPeak) {
		this.isPeak = isPeak;
	}

	public boolean isReady() {
		return isReady;
	}

	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public boolean isTip() {
		return isTip;
	}

	public void setTip(boolean isTip) {
		this.isTip = isTip;
	}

	public boolean isVoice() {
		return isVoice;
	}

	public void setVoice(boolean isVoice) {
		this.isVoice = isVoice;
	}

	public boolean isHold() {
		return isHold;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	public void setHold(boolean hold) {
		isHold = hold;
	}

	public boolean isStarting() {
		return starting;
	}

	public void setStarting(boolean starting) {
		this.starting = starting;
	}

	boolean isTip = false;
	boolean isReady = false;
	boolean isPeak = false;
	/**
	 * Samples taken in the current session. Each start path resets it to 0, and imitRecordByNormal
	 * increments it.
	 */
	int currentSize = 0;

	public String getGPSAddress() {
		return GPSAddress;
	}

	public void setGPSAddress(String gPSAddress) {
		GPSAddress = gPSAddress;
	}

	public boolean isTypeChange() {
		return typeChange;
	}

	public void setTypeChange(boolean typeChange) {
		this.typeChange = typeChange;
	}

	boolean isVoice;

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public boolean isChangeFlag() {
		return ChangeFlag;
	}

	public void setChangeFlag(boolean changeFlag) {
		ChangeFlag = changeFlag;
	}

	int rate;
	String GPSAddress = "";

	public String getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(String recordCount) {
		this.recordCount = recordCount;
	}

	public String getRecordTimeType() {
		return recordTimeType;
	}

	public void setRecordTimeType(String recordTimeType) {
		this.recordTimeType = recordTimeType;
	}

	public void changeRecordType() {
	}

	public boolean isManual() {
		return isManual;
	}

	public void setManual(boolean isManual) {
		this.isManual = isManual;
	}

	int hour;
	int minute;
	int second;
	int day;
	int month;
	int year;
	int dateBaseFlag;
	Calendar c1 = Calendar.getInstance();

	
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	String unit = "";
	String oldunit = "";
	String historyType = "";
	/**
	 * Double-checked creation. The context and imitApp arguments are used only by the call that
	 * creates the instance; later calls ignore them.
	 */
	public static RecordManager getInstance(Context context,
			IMitApplication imitApp) {
		if (recordManager == null) {
			synchronized (RecordManager.class) {
				if (recordManager == null) {
					recordManager = new RecordManager(context, imitApp);
				}
			}
		}
		return recordManager;
	}

	/**
	 * Acts on the shared instance rather than on this, which is how the context passed at creation
	 * gets replaced.
	 */
	public void setContext(Context context) {
		if (recordManager != null) {
			recordManager.context = null;
			recordManager.context = context;
		}
	}

	public Context getContext() {
		return context;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every registered activity, then empties the list so that none is finished twice.
	 */
	public void finishActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	MeasureDataDao measureDataDao = MeasureDataDao.getInstance();
	List<MeasureData> measureDatas = new ArrayList<MeasureData>();

	String firstData = "";

	/**
	 * recording duration in seconds; 0 for timed recording
	 */
	public int getDuration() {
		// For manual recordings, n samples span n - 1 intervals. For example, 5 samples at 2000 ms
		// give 8000 ms, returned as 8 s, and the integer division truncates any part second. It
		// also resets firstData as a side effect.
		int duration = 0;
		if (!recordTimeType.equals("Timer")) {
			duration = Math.max(currentSize - 1, 0) * sampleRate;
		}
		firstData = "";
		return duration / 1000;
	}

	Date date2;
	CountDownTimer myCountDownTimer;

	/**
	 * isReady is raised first. The Manual path clears it again at once, while the Alarm and Timer
	 * paths keep it raised while waiting.
	 */
	public void recordByAuto() {
		isReady = true;
		if (startRecordType.equals("Manual")) {
			isReady = true;
			startRecordByManual();
		}

		// Shows the start time as HH:MM using firstZero, then polls the clock on a separate thread
		// until that hour and minute arrive.
		if (startRecordType.equals("Alarm")) {
			recordCount = context.getResources()
					.getString(R.string.record_start_at);
			recordCount = recordCount.replace("#1",
					firstZero(startRecordTime1) + ":"
							+ firstZero(startRecordTime2));
			Thread t = new Thread(new startTimeThread());
			t.start();
			isStart = true;

		}

		if (startRecordType.equals("Timer")) {
			// Converts in place, adding one extra second. For example, 2 min 30 s becomes 120000 +
			// 31000 = 151000 ms of countdown, ticking every second.
			startRecordTime1 = startRecordTime1 * 60 * 1000;
			startRecordTime2 = (startRecordTime2 + 1) * 1000;
			int startCount = startRecordTime1 + startRecordTime2;

			myCountDownTimer = new CountDownTimer(startCount, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					String str = context.getResources().getString(
							R.string.record_start_after);
					// The remaining whole seconds replace "#1" in the countdown text.
					recordCount = str.replaceAll("#1",
							String.valueOf(millisUntilFinished / 1000));
				}

				@Override
				public void onFinish() {
					isReady = false;
					starting = true;
					currentSize = 0;
					if (recordTimeType.equals("Timer")) {
						// Rounds the sample count up. For example, 1 min 5 s at 2000 ms gives 65 /
						// 2 = 32 with remainder 1, so size is 33.
						size = Math.abs((recordTime1 * 60 + recordTime2)
								/ (sampleRate / 1000));
						Log.e("recordSize", size + " ");
						if ((recordTime1 * 60 + recordTime2) % (sampleRate / 1000) != 0)
							size = size + 1;
						Thread t = new Thread(new saveThread());
						t.start();
					} else {

						Thread t = new Thread(new saveThread());
						t.start();
					}

				}
			}.start();
		}
	}
	/**
	 * Clears isManual and isReady, then resets the session. For a timed recording it also works
	 * out the sample count and the leftover delay before starting the worker.
	 */
	public void startRecordByManual() {
		isManual = false;
		isReady = false;
		starting = true;
		currentSize = 0;
		if (recordTimeType.equals("Timer")) {
			// For example, 1 min 5 s at 2000 ms gives size 32 and delyTime 65000 - 64000 = 1000,
			// and the extra sample makes size 33.
			size = (recordTime1 * 60 + recordTime2) / (sampleRate / 1000);

			if (recordTime2 < sampleRate / 1000 && recordTime1 == 0)
				size = 0;

			delyTime = (recordTime1 * 60 + recordTime2) * 1000 - size
					* sampleRate;
			size = size + 1;
			Thread t = new Thread(new saveThread());
			t.start();
		} else {
			Log.e("recordSize", size + " ");
			Thread t = new Thread(new saveThread());
			t.start();
		}
	}

	/**
	 * Only the first call of a session records the unit, because later calls find starting already
	 * true. After three calls, recordCount ends in "(3)".
	 */
	public void imitRecordByNormal() {
		if (!starting) {
			units.add(unit);
		}
		isReady = false;
		starting = true;
		currentSize++;
		recordCount = context.getResources().getString(R.string.record_record)
				+ "(" + currentSize + ")";

	}

	public void addRecord(float value) {
	}

	/**
	 * Only keeps a background thread alive, sleeping one second at a time until starting is
	 * cleared.
	 */
	class saveThread implements Runnable {

		@Override
		public void run() {
			while (starting) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * waits until the clock reaches the configured start time, then starts recording
	 */
	class startTimeThread implements Runnable {
		@Override
		public void run() {
			// Reads the local wall clock every 100 ms and stops once it matches or once isStart is
			// cleared elsewhere.
			while (isStart) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				date2 = new Date(System.currentTimeMillis());
				hour = date2.getHours();
				minute = date2.getMinutes();

				// Matches on hour and minute only. The whole minute counts, so a start at 14:05
				// fires on the first poll within 14:05.
				if (hour == startRecordTime1 && minute == startRecordTime2) {
					isReady = false;
					isStart = false;
					starting = true;
					currentSize = 0;
					// Uses the same sizing as startRecordByManual, and clearing isStart above ends
					// this loop after this pass.
					if (recordTimeType.equals("Timer")) {
						size = (recordTime1 * 60 + recordTime2)
								/ (sampleRate / 1000);

						if (recordTime2 < sampleRate / 1000 && recordTime1 == 0)
							size = 0;
						delyTime = (recordTime1 * 60 + recordTime2) * 1000
								- size * sampleRate;
						size = size + 1;
						Thread t = new Thread(new saveThread());
						t.start();
					} else {
						Thread t = new Thread(new saveThread());
						t.start();
					}
				}
			}
		}
	}

	@Override
	public void connectionReport(XConnectionMessage message) {
	}

	/**
	 * Minutes and seconds of a timed recording. size is the number of samples it takes, including
	 * one extra for the starting sample.
	 */
	int recordTime1;
	int recordTime2;
	int size;

	/**
	 * Float division, so no exception is thrown. For example, 30 / (4 - 1) gives 10. When
	 * currentSize equals Olcount, the result is Infinity or NaN.
	 */
	public float getAvgValue() {
		return allAvg / (currentSize - Olcount);
	}

	public float getMinValue() {
		return 0;
	}

	public float getMaxValue() {
		return 0;
	}

	/**
	 * Pads a value below 10 with one leading zero, so 7 gives "07" and 12 gives "12".
	 */
	public String firstZero(int time) {
		String time2 = "";
		if (time < 10) {
			time2 = "0" + time;
			return time2;
		} else {
			time2 = "" + time;
			return time2;
		}
	}

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so handleMessage runs on
	 * that thread. Message 1 clears starting, which ends every saveThread loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				starting = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void dataSendReport(XSendMessage message) {
	}
	
	private boolean isShowDialog = false;

	/**
	 * Only Protocol6650 payloads are handled; any other object in a message is ignored.
	 */
	@Override
	public void dataReceive(XReceiveMessage message) {
		if (message.getObj() instanceof Protocol6650) {
			objectName = "dt6650";
			Protocol6650 dt6650obj = (Protocol6650) message.getObj();
			dt6650pross(dt6650obj);
		}
	}

	// **************************bluetooth dataListener
	// *********************************//
	public void bluetoothDataListener(int function, String value1, String unit1,
			String value2, String unit2, String RCD1, String RCD2, String RCD3,
			String RCD4, String RCD5, String RCD6, int subFunc,
			int iSubFuncF2, int iSubFuncF3, int iSubFuncF4, String function2,
			String results, String parameters, String F2Value, boolean bAlarm) {

		// A null or empty function name leaves both change flags as they were from the previous
		// frame. With names "A", "A", "B", functionChange becomes true, false, true.
		if (function2 != null && !function2.equals("")) {
			if (!oldFunction.equals(function2)) {
				functionChange = true;
				oldFunction = function2;
				ChangeFlag = true;
			} else {
				functionChange = false;
				ChangeFlag = false;
			}
		}
		// The function listener and the four sub-function listeners are called without a null
		// check, so they must be set before the first frame arrives.
		functionListener.functionChange(functionChange);
		
		// -1 means the frame carries no value for that sub-function, so that flag keeps its
		// earlier state.
		if (function == 0x36) {
			if (subFunc != -1) {
				if (oldInFunc != subFunc) {
					subFunChangeF1 = true;
					oldInFunc = subFunc;
				} else {
					subFunChangeF1 = false;
				}
			}
			
			if (iSubFuncF2 != -1) {
				if (oldInFuncF2 != iSubFuncF2) {
					subFunChangeF2 = true;
					oldInFuncF2 = iSubFuncF2;
				} else {
					subFunChangeF2 = false;
				}
			} 
			
			if (iSubFuncF3 != -1) {
				if (oldInFuncF3 != iSubFuncF3) {
					subFunChangeF3 = true;
					oldInFuncF3 = iSubFuncF3;
				} else {
					subFunChangeF3 = false;
				}
			} 
			
			if (iSubFuncF4 != -1) {
				if (oldInFuncF4 != iSubFuncF4) {
					subFunChangeF4 = true;
					oldInFuncF4 = iSubFuncF4;
				} else {
					subFunChangeF4 = false;
				}
			}
		}
		// All four listeners are told on every frame, including frames that are not 0x36, where
		// the flags are unchanged.
		subFunListener.setsubFunF1Change(subFunChangeF1);
		subFunF2Listener.setsubFunF2Change(subFunChangeF2);
		subFunF3Listener.setsubFunF3Change(subFunChangeF3);
		subFunF4Listener.setsubFunF4Change(subFunChangeF4);

		// ************************to show the detailed data*************************
		DisConnect++;
		// Every frame overwrites the displayed readings, so the getters return the latest frame's
		// values.
		view_function = function2;
		view_result = results;
		view_parameters = parameters;
		modeFunction = function;
		smeterValue = value1;
		smeterValue2 = value2;
		unit = unit1;
		this.unit2 = unit2;

		rcdValue1 = RCD1;
		rcdValue2 = RCD2;
		rcdValue3 = RCD3;
		rcdValue4 = RCD4;
		rcdValue5 = RCD5;
		rcdValue6 = RCD6;

		subfuncF1 = subFunc;
		subfuncF2 = iSubFuncF2;
		subfuncF3 = iSubFuncF3;
		subfuncF4 = iSubFuncF4;
		functionType = function2;
		strF2Value = F2Value;

		bAlarmFlag = bAlarm;
	}

	/**
	 * passes the fields of a received DT-6650 frame to bluetoothDataListener
	 */
	private void dt6650pross(Protocol6650 frame) {
		bluetoothDataListener(frame.iFunction, frame.strValue1, frame.strUnit1,
				frame.strValue2, frame.strUnit2, frame.strRCD1, frame.strRCD2,
				frame.strRCD3, frame.strRCD4, frame.strRCD5, frame.strRCD6,
				frame.iSubFunc, frame.iSubFuncF2, frame.iSubFuncF3, frame.iSubFuncF4,
				frame.strfunction, frame.strresults, frame.strparameters,
				frame.strF2Value, frame.bAlarmFlag);
	}
	

	/**
	 * 保留4位小数以内处理 
	 * @param value
	 * @return
	 */
	public float changeFormat(float value)
	{
		// Stays 0.0 if BigDecimal rejects the value; NaN and infinities throw
		// NumberFormatException.
		float disposeFloat = (float) 0.0;
		try
		{
			BigDecimal b = new BigDecimal(value);  
			// Four places with ties rounding down, applied to the float's exact binary value.
			disposeFloat = b.setScale(4, BigDecimal.ROUND_HALF_DOWN).floatValue();
		} 
		catch (Exception e) 
		{
		}
		return disposeFloat;
	}	
	
	/**
	 * int 型转 boolean
	 * @param data
	 * @return
	 */
	public boolean convertInt(int data)
	{
		boolean result = false;
		result = (data == 1)?true:			// 如果是1, 则返回true
							 false;			// 如果是其它值，则返回false
		return result;	
	}
	
	/**
	 * boolean 型转 int
	 * @param data
	 * @return
	 */
	public int convertBoolean(boolean data)
	{
		int result = 0;
		result = (data == true)?1:
								0;
		return result;								// 返回数据是 1 或 0，分别表示true或false
	}
		
	private boolean isShowDialogFirstTime = true;
	public void setShowDialogFirstTime(boolean isShowDialogFirstTime) {
		this.isShowDialogFirstTime = isShowDialogFirstTime;
	}
}
