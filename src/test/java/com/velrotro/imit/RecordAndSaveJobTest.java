/*
 * Exercises recording rows on the main screen and saving them as a project, with a stub tester
 * feeding voltage readings over a simulated link. Tests build the connected screen, wait until
 * RecordManager reports a function, and press record. They then open SaveRecordActivity from the
 * top-right button and read back what the DAO managers stored. The row list is static on
 * MeterMainActivity and RecordManager comes from getInstance, so rows and names persist across
 * calls within a test.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.activity.main.SaveRecordActivity;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;
import com.velrotro.imit.manager.RecordManager;
import com.velrotro.stub.Dt6650Tester;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 6 (record) and 7 (save). */
public class RecordAndSaveJobTest extends AppTestCase {

	private ActivityController<MeterMainActivity> voltageScreen() {
		// The second value is built from 2301 and 1, and the rows are expected to show it as
		// 230.1.
		Dt6650Tester.Readings readings = new Dt6650Tester.Readings(Dt6650Tester.VOLTAGE);
		readings.value2 = new Dt6650Tester.Value(2301, 1);
		ActivityController<MeterMainActivity> main = connectedMainScreen(readings);
		// A record press only counts once a reading has arrived, so the test waits until
		// RecordManager reports a non-empty function.
		waitFor("a reading", () -> !RecordManager.getInstance(main.get(), app).getView_function().isEmpty());
		return main;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Each press adds one row. The top-right button then opens the save screen, and that intent is
	 * popped from the main screen's queue.
	 */
	private static SaveRecordActivity recordAndOpenSave(MeterMainActivity main, int presses) {
		for (int i = 0; i < presses; i++) {
			click(main, R.id.main_recordBtn);
		}
		click(main, R.id.topview_bt_right);
		return next(main, SaveRecordActivity.class);
	}

	/**
	 * Back on the save screen must not finish it; it must show a confirmation dialog, which is
	 * returned so the caller can pick a button.
	 */
	private static AlertDialog back(SaveRecordActivity save) {
		save.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		save.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(save.isFinishing());
		return dialog;
	}

	@Test
	public void eachRecordPressAddsARowAndTheTopRightButtonBecomesSave() {
		MeterMainActivity main = voltageScreen().get();
		click(main, R.id.main_recordBtn);
		click(main, R.id.main_recordBtn);

		ListView list = (ListView) main.findViewById(R.id.measure_data_listview);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows are named by their position, counting from one: Data1, then Data2.
			assertEquals("Data" + (i + 1), text(row, R.id.show_name_tv));
			assertTrue(text(row, R.id.show_function_tv).startsWith("VOLTAGE"));
			assertEquals("V/Phase=L-PE", text(row, R.id.show_parameters_tv));
			assertTrue(text(row, R.id.show_result_tv).startsWith("230.1"));
			assertTrue(text(row, R.id.show_datetime_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
		assertEquals(R.drawable.button_save_selector,
				shadowOf(main.findViewById(R.id.topview_bt_right).getBackground()).getCreatedFromResId());

		// Clearing the name in RecordManager does not stop recording; a third press still adds a
		// row.
		RecordManager.getInstance(main, app).setView_name(null);
		click(main, R.id.main_recordBtn);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void saveStoresTheProjectWithItsRowsListsItAndPrefillsTheNextForm() {
		ActivityController<MeterMainActivity> controller = voltageScreen();
		MeterMainActivity main = controller.get();
		SaveRecordActivity save = recordAndOpenSave(main, 2);
		Bundle extras = save.getIntent().getExtras();
		// The row count travels as both a string extra and an int extra, and the start-time extra
		// fills the time field of the form.
		assertEquals("2", extras.getString("measure_size"));
		assertEquals(2, extras.getInt("size"));
		String start = extras.getString("start_time");
		assertEquals("2", text(save.getWindow().getDecorView(), R.id.save_samples));
		assertEquals(start, text(save.getWindow().getDecorView(), R.id.save_time));

		type(save, R.id.save_project_name, "Kitchen");
		type(save, R.id.save_company, "Acme");
		type(save, R.id.save_address, "1 Main St");
		type(save, R.id.save_operator, "Ann");
		type(save, R.id.save_serial_number, "SN7");
		// Save is clicked twice, yet only one project is expected to be stored below.
		click(save, R.id.save_btn);
		click(save, R.id.save_btn);
		waitFor("the save", save::isFinishing);
		List<RecordData> records = RecordDataDaoManager.getInstance().getAllRecordDatas();
		assertEquals(1, records.size());
		RecordData r = records.get(0);
		assertEquals("Kitchen|Acme|1 Main St|Ann|SN7|2", r.getRecordName() + "|" + r.getCompany() + "|"
				+ r.getAddress() + "|" + r.getOperator() + "|" + r.getSerial() + "|" + r.getSamples());
		// The stored date and start time, joined by a space, give back the start-time extra.
		assertEquals(start, r.getDate() + " " + r.getStartTime());
		List<MeasureData> rows = MeasureDataDaoManager.getInstance().getMeasureDatas(r.getRecord_Id());
		assertEquals(2, rows.size());
		assertEquals("Data1", rows.get(0).getData_Name());
		assertEquals("Data2", rows.get(1).getData_Name());
		assertEquals("V/Phase=L-PE", rows.get(1).getParameters());
		assertEquals("Kitchen", rows.get(0).getRecord_Name());

		// Cycling the main screen from pause through resume makes it reload the history list. The
		// load completes asynchronously, hence the wait.
		controller.pause().stop().restart().start().resume();
		ListView history = (ListView) main.findViewById(R.id.history_listview);
		waitFor("the history list", () -> history.getAdapter().getCount() == 1);
		assertEquals("Kitchen", text(history.getAdapter().getView(0, null, history), R.id.record_name_tv));

		// A second save form is prefilled with the last project's name and serial.
		SaveRecordActivity again = recordAndOpenSave(main, 1);
		assertEquals("Kitchen", text(again.getWindow().getDecorView(), R.id.save_project_name));
		assertEquals("SN7", text(again.getWindow().getDecorView(), R.id.save_serial_number));
	}

	@Test
	public void backAsksFirstAndABlankFormIsSavedWithDefaults() {
		MeterMainActivity main = voltageScreen().get();
		SaveRecordActivity discarded = recordAndOpenSave(main, 1);
		// The negative button discards. The looper is idled so the finish runs, and afterwards
		// nothing is stored.
		back(discarded).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(discarded.isFinishing());
		assertTrue(RecordDataDaoManager.getInstance().getAllRecordDatas().isEmpty());

		SaveRecordActivity save = recordAndOpenSave(main, 2);
		// The positive button saves a blank form, which gets a default text in every field.
		back(save).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the save", save::isFinishing);
		List<RecordData> records = RecordDataDaoManager.getInstance().getAllRecordDatas();
		assertEquals(1, records.size());
		RecordData r = records.get(0);
		assertEquals("My Project|My Company|My Address|My Operator|My Serial Number|2", r.getRecordName() + "|"
				+ r.getCompany() + "|" + r.getAddress() + "|" + r.getOperator() + "|" + r.getSerial() + "|"
				+ r.getSamples());
		assertEquals(2, MeasureDataDaoManager.getInstance().getMeasureDatas(r.getRecord_Id()).size());
		// After the save, the main screen's static row list is empty again.
		assertTrue(MeterMainActivity.measureDatasList.isEmpty());
	}
}
