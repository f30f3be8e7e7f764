/*
 * Tests the history list in the main screen's right menu and the project screen that a row opens.
 * Static helpers, also used by DataLayerTest, store projects through the DAO managers, open the
 * menu, and send a swipe as a down and up touch pair. A move of a few pixels acts as a tap that
 * opens the project, while a longer one toggles the row's delete button. The share window keeps
 * its data in static fields, so resetShareWindow clears them after each test.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.activity.main.RecordHistoryActivity;
import com.velrotro.imit.activity.share.SharePicPopupWindowForEdit;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 8 (history in the right menu) and 9 (project detail). */
public class HistoryJobTest extends AppTestCase {

	/** A project stored as SaveRecordActivity stores it: the record, then its rows under its id. */
	static RecordData saveProject(String name, int rowCount) {
		RecordData record = new RecordData();
		record.setRecordName(name);
		record.setCompany("Acme");
		record.setAddress("1 Main St");
		record.setOperator("Ann");
		record.setSerial("SN7");
		record.setSamples(rowCount);
		record.setDate("2026-01-02");
		record.setStartTime("10:11:12");
		// The new record's id is what addMeasureData uses to tie the rows to it.
		long id = RecordDataDaoManager.getInstance().addRecordData(record);
		List<MeasureData> rows = new ArrayList<>();
		// Rows are numbered from 1, so for i of 2 they get Data2, Range=2 and result 12.32Ohm.
		for (int i = 1; i <= rowCount; i++) {
			MeasureData row = new MeasureData();
			row.setData_Name("Data" + i);
			row.setFunction("EARTH");
			row.setParameters("Range=" + i);
			row.setResult("12.3" + i + "Ohm");
			row.setDateTime("2026-01-02 10:11:1" + i);
			rows.add(row);
		}
		MeasureDataDaoManager.getInstance().addMeasureData(rows, id, name);
		return record;
	}

	/** The main screen with its right menu (history) open. */
	static ListView historyMenu(MeterMainActivity main) {
		// Clicks the top-right button and fails unless the history list is then shown.
		click(main, R.id.topview_bt_right);
		ListView list = (ListView) main.findViewById(R.id.history_listview);
		assertTrue(list.isShown());
		return list;
	}

	static void touch(View row, float fromX, float toX) {
		// The touch goes to the row's inner item layout, not to the row itself.
		swipe(row.findViewById(R.id.history_item_layout), fromX, toX);
	}

	static void swipe(View item, float fromX, float toX) {
		// Down at fromX and up at toX 50 ms later, both at y 10; the looper is then idled so any
		// click or activity start settles.
		long now = SystemClock.uptimeMillis();
		item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RecordHistoryActivity openProject(MeterMainActivity main, int position) {
		ListView list = historyMenu(main);
		// A 5-pixel move from 100 to 105 counts as a tap, which starts RecordHistoryActivity, and
		// next returns that activity.
		touch(list.getChildAt(position), 100, 105);
		return next(main, RecordHistoryActivity.class);
	}

	@After
	public void resetShareWindow() {
		// These static fields outlive a test, so they are reset here.
		SharePicPopupWindowForEdit.SHARE_FLAG = -1;
		SharePicPopupWindowForEdit.csvDataList = null;
		SharePicPopupWindowForEdit.dataPathStrings = null;
	}

	@Test
	public void savedProjectsAreListedAndATapOpensTheProject() {
		saveProject("Kitchen", 2);
		saveProject("Garage", 1);
		MeterMainActivity main = launch(MeterMainActivity.class, null).get();
		ListView list = historyMenu(main);
		assertEquals(2, list.getCount());
		View row = list.getChildAt(0);
		// Row 0 is the first project saved, showing its name, row count, date and start time.
		assertEquals("Kitchen", text(row, R.id.record_name_tv));
		assertEquals("2", text(row, R.id.record_datasnum_tv));
		assertEquals("2026-01-02", text(row, R.id.record_date_tv));
		assertEquals("10:11:12", text(row, R.id.record_starttime_tv));

		touch(list.getChildAt(1), 100, 105);
		RecordHistoryActivity project = next(main, RecordHistoryActivity.class);
		assertEquals("Garage", text(project.getWindow().getDecorView(), R.id.topview_tv_center));
		ListView rows = (ListView) project.findViewById(R.id.measure_content);
		assertEquals(1, rows.getCount());
		// The adapter builds the view for row 0 directly, so its parameters text can be read.
		assertEquals("Range=1", text(rows.getAdapter().getView(0, null, rows), R.id.show_parameters_tv));
	}

	@Test
	public void aSwipeTogglesTheDeleteButtonWhichDeletesTheProject() {
		saveProject("Kitchen", 2);
		saveProject("Garage", 1);
		MeterMainActivity main = launch(MeterMainActivity.class, null).get();
		ListView list = historyMenu(main);
		View row = list.getChildAt(0);
		View delete = row.findViewById(R.id.history_delete_btn);
		assertEquals(View.INVISIBLE, delete.getVisibility());

		// A leftward swipe from 200 to 100 shows delete and clears the item's background, and the
		// same swipe again hides it.
		touch(row, 200, 100);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertNull(row.findViewById(R.id.history_item_layout).getBackground());
		touch(row, 200, 100);
		assertEquals(View.INVISIBLE, delete.getVisibility());
		// With delete shown, a tap only hides it and starts no activity.
		touch(row, 200, 100);
		touch(row, 100, 105);
		assertEquals(View.INVISIBLE, delete.getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A rightward swipe shows delete too, and clicking it removes Kitchen from both the list
		// and the database.
		touch(row, 100, 200);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		List<RecordData> left = RecordDataDaoManager.getInstance().getAllRecordDatas();
		assertEquals(1, left.size());
		assertEquals("Garage", left.get(0).getRecordName());
	}

	@Test
	public void aReloadRefillsTheListOnTheMainThread() throws InterruptedException {
		ActivityController<MeterMainActivity> controller = launch(MeterMainActivity.class, null);
		ListView list = historyMenu(controller.get());
		// The right-menu fragment's updateHandle, read by reflection, is the handler that receives
		// the refill after a reload.
		Handler update = ReflectionHelpers.getField(
				controller.get().getSupportFragmentManager().findFragmentById(R.id.right_flt), "updateHandle");
		saveProject("Kitchen", 1);
		// With refreshRecord set, the restart and start cycle reloads the history that now holds
		// the saved project.
		IMitConstant.refreshRecord = true;
		controller.pause().stop().restart().start();
		// Waits up to 15 seconds for message 233 to be queued, then checks that the list stays
		// empty until the main looper runs it, so the refill happens on the main thread.
		long end = System.currentTimeMillis() + 15000;
		while (!update.hasMessages(233) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aSwipeOnAProjectRowShowsItsDeleteButton() {
		saveProject("Kitchen", 2);
		RecordHistoryActivity project = openProject(launch(MeterMainActivity.class, null).get(), 0);
		ListView rows = (ListView) project.findViewById(R.id.measure_content);
		View row = rows.getChildAt(0);
		View delete = row.findViewById(R.id.item_del_button);
		// Project rows are swiped directly, not through an inner layout as touch does, and the
		// swipe toggles delete the same way.
		swipe(row, 200, 100);
		assertEquals(View.VISIBLE, delete.getVisibility());
		swipe(row, 200, 100);
		assertEquals(View.INVISIBLE, delete.getVisibility());
		swipe(row, 100, 200);
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getCount());
	}

	@Test
	public void theProjectScreenListsItsRowsGoesBackAndOpensTheShareWindow() {
		saveProject("Garage", 1);
		// Garage is saved first, so position 1 opens Kitchen with its two rows.
		saveProject("Kitchen", 2);
		MeterMainActivity main = launch(MeterMainActivity.class, null).get();
		RecordHistoryActivity project = openProject(main, 1);
		ListView rows = (ListView) project.findViewById(R.id.measure_content);
		assertEquals(2, rows.getCount());
		View second = rows.getAdapter().getView(1, null, rows);
		// Index 1 is the second row, so each field ends in 2.
		assertEquals("Data2|EARTH|Range=2|12.32Ohm|2026-01-02 10:11:12",
				text(second, R.id.show_name_tv) + "|" + text(second, R.id.show_function_tv) + "|"
						+ text(second, R.id.show_parameters_tv) + "|" + text(second, R.id.show_result_tv) + "|"
						+ text(second, R.id.show_datetime_tv));

		click(project, R.id.topview_bt_right);
		SharePicPopupWindowForEdit share = next(project, SharePicPopupWindowForEdit.class);
		assertEquals(2, SharePicPopupWindowForEdit.SHARE_FLAG);
		assertEquals("Kitchen", SharePicPopupWindowForEdit.mailContent);
		assertEquals(2, SharePicPopupWindowForEdit.size);
		assertEquals(5, SharePicPopupWindowForEdit.csvDataList.size());
		assertEquals("Kitchen", SharePicPopupWindowForEdit.csvDataList.get(1)[0]);
		assertEquals("2026-01-02 10:11:12", SharePicPopupWindowForEdit.pdfDataList_userinfo.get(0)[4]);
		assertEquals("Name", SharePicPopupWindowForEdit.pdfDataList_titles.get(0)[0]);
		assertEquals("NO.", SharePicPopupWindowForEdit.pdfDataList_columns.get(0)[0]);
		assertEquals("2", SharePicPopupWindowForEdit.pdfDataList_measure.get(1)[0]);
		assertEquals("Data2", SharePicPopupWindowForEdit.pdfDataList_measure.get(1)[1]);
		// With this data the PDF button is shown and the photo button is gone.
		assertEquals(View.VISIBLE, share.findViewById(R.id.open_albums_btn_pdf).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.open_facebook_btn_photo).getVisibility());

		// The top-left button finishes the project screen.
		click(project, R.id.topview_bt_left);
		assertTrue(project.isFinishing());
	}
}
