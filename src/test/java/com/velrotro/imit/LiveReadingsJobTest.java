/*
 * Checks what the main screen does with frames from the stub meter: values and units, the alarm
 * image, the tile of each function mode, RCD results filled in step by step, and the layout shown
 * when the link drops. Each test connects through connectedMainScreen, changes the frame with
 * tester.setReadings and polls with waitFor until the screen matches. The last test replaces the
 * activity's handler to count the threads that post refreshes after a quick pause and resume.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.protocol.DataAnalyze_SDCard;
import com.velrotro.imit.protocol.Protocol6650;
import com.velrotro.stub.Dt6650Tester;
import com.velrotro.stub.Dt6650Tester.Readings;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Live readings (job 5): frames from the meter on the main screen, and a lost link. */
public class LiveReadingsJobTest extends AppTestCase {

	/**
	 * Tiles in the order of modes EARTH to EARTH+5; NAMES holds, at the same index, the label each
	 * tile must show.
	 */
	private static final int[] TILES = { R.id.function2, R.id.function1, R.id.function3, R.id.function4,
			R.id.function5, R.id.function6 };
	private static final int[] NAMES = { R.string.re, R.string.insulation, R.string.low_ohm, R.string.v,
			R.string.loop_pfc, R.string.rcd };

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * True only if the given tile's background was made from function_selected and no other tile's
	 * was.
	 */
	private static boolean onlySelected(Activity a, int tile) {
		for (int id : TILES) {
			int res = shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
			if ((res == R.drawable.function_selected) != (id == tile)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the value DataAnalyze_SDCard stores for RCD result slot 0 to 5.
	 */
	private static String stored(int slot) {
		return new String[] { DataAnalyze_SDCard.data1, DataAnalyze_SDCard.data2, DataAnalyze_SDCard.data3,
				DataAnalyze_SDCard.data4, DataAnalyze_SDCard.data5, DataAnalyze_SDCard.data6 }[slot];
	}

	@Test
	public void framesShowReadingsTileAndAlarmAndALostLinkShowsTheDisconnectedLayout() {
		Readings readings = new Readings(Dt6650Tester.EARTH);
		readings.value1 = new Dt6650Tester.Value(1234, 2);
		// value2 of 25 with 1 decimal is expected as 2.5 with unit mA.
		readings.value2 = new Dt6650Tester.Value(25, 1);
		MeterMainActivity main = connectedMainScreen(readings).get();
		// The expected first unit is whatever Protocol6650 parses from the same encoded frame.
		String ohm = new Protocol6650(Dt6650Tester.encode(readings)).strUnit1;

		waitFor("the EARTH readings", () -> "12.34".equals(text(main, R.id.main_recive_firstdata_tv))
				&& ohm.equals(text(main, R.id.main_firstunit_tv))
				&& "2.5".equals(text(main, R.id.main_recive_seconddata_tv))
				&& "mA".equals(text(main, R.id.main_secondunit_tv)));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_alarm_img).getVisibility());

		// Setting alarm and then clearing it must show and then hide the alarm image.
		readings.alarm = true;
		tester.setReadings(readings);
		waitFor("the HV alarm", () -> shown(main, R.id.main_alarm_img));
		readings.alarm = false;
		tester.setReadings(readings);
		waitFor("the alarm to go", () -> !shown(main, R.id.main_alarm_img));

		for (int i = 0; i < 6; i++) {
			readings.function = Dt6650Tester.EARTH + i;
			tester.setReadings(readings);
			int tile = TILES[i];
			waitFor("tile of mode " + readings.function, () -> onlySelected(main, tile));
			View name = ((ViewGroup) main.findViewById(tile)).getChildAt(0);
			assertEquals(main.getString(NAMES[i]), ((TextView) name).getText().toString());
		}

		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_bluetooth_layout).getVisibility());
		// Stopping the tester and broadcasting ACL_DISCONNECTED for its address must bring the
		// Bluetooth layout back.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TESTER_ADDRESS);
		tester.stop();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		waitFor("the disconnected layout", () -> shown(main, R.id.main_bluetooth_layout));
	}

	@Test
	public void rcdAutoFillsTheResultPanelStepByStep() {
		Readings rcd = new Readings(Dt6650Tester.RCD);
		ActivityController<MeterMainActivity> controller = connectedMainScreen(rcd);
		MeterMainActivity main = controller.get();
		// Step numbers map to result boxes in order: steps 1 to 4 fill boxes 1 to 4, step 7 fills
		// box 5 and step 8 fills box 6. Value 150+i with 1 decimal shows as 15.i, for example 152
		// as 15.2, in both the box and the stored slot.
		int[] steps = { 1, 2, 3, 4, 7, 8 };
		int[] values = { R.id.rcdvalue_tv1, R.id.rcdvalue_tv2, R.id.rcdvalue_tv3, R.id.rcdvalue_tv4,
				R.id.rcdvalue_tv5, R.id.rcdvalue_tv6 };
		for (int i = 0; i < 6; i++) {
			rcd.value1 = new Dt6650Tester.Value(150 + i, 1);
			rcd.value1.step = steps[i];
			tester.setReadings(rcd);
			String shown = "15." + i;
			int id = values[i];
			int slot = i;
			waitFor("RCD result " + steps[i], () -> shown.equals(text(main, id)) && shown.equals(stored(slot)));
		}
		// Earlier results must still be shown after later steps arrive.
		for (int i = 0; i < 6; i++) {
			assertEquals("15." + i, text(main, values[i]));
		}
		for (int id : new int[] { R.id.rcdvalue_linearlayout1, R.id.rcdvalue_linearlayout2,
				R.id.rcdvalue_linearlayout3, R.id.rcdvalue_linearlayout4, R.id.rcd_lay1_tx5, R.id.rcd_lay1_tx6,
				R.id.rcd_lay2_tx5, R.id.rcd_lay2_tx6, R.id.rcd_lay4_tx5, R.id.rcd_lay4_tx6 }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		// In RCD mode the first data field is invisible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_recive_firstdata_tv).getVisibility());

		// With f2 set to 3 the panel hides the tx5 and tx6 labels of rows 1 and 4 but keeps value
		// row 4 shown.
		rcd.f2 = 3;
		tester.setReadings(rcd);
		waitFor("the 500mA panel", () -> !shown(main, R.id.rcd_lay1_tx5) && !shown(main, R.id.rcd_lay4_tx6)
				&& shown(main, R.id.rcdvalue_linearlayout4));
		controller.pause();
	}

	@Test
	public void aQuickPauseAndResumeLeavesOneRefreshLoop() throws InterruptedException {
		ActivityController<MeterMainActivity> controller = connectedMainScreen(new Readings(Dt6650Tester.EARTH));
		// A pause followed at once by resume must leave exactly one refresh loop running.
		controller.pause().resume();
		Thread.sleep(300);
		Set<Thread> loops = ConcurrentHashMap.newKeySet();
		// This handler drops every message and records the thread of any caller with a $ViewThread
		// frame on its stack, so loops holds each distinct refresh thread.
		controller.get().handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
					if (frame.getClassName().endsWith("$ViewThread")) {
						loops.add(Thread.currentThread());
					}
				}
				return true;
			}
		};
		Thread.sleep(600);
		controller.pause();
		// Over 600 ms only one such thread may have posted.
		assertEquals(1, loops.size());
	}
}
