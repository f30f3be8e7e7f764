/*
 * Checks the clean-up MeterMainActivity runs on each launch and the deletes made from the history
 * menu and the project screen, reading the results back through the two DAO managers. Projects are
 * stored with HistoryJobTest.saveProject, and rows are found through its menu and swipe helpers.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.activity.main.RecordHistoryActivity;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.manager.MeasureDataDaoManager;
import com.velrotro.imit.data.manager.RecordDataDaoManager;

import org.junit.Test;

import java.util.List;

/** Data-layer rules behind jobs 1, 8 and 9: the start-up clean-up and the list adapters' deletes. */
public class DataLayerTest extends AppTestCase {

	/**
	 * Joins rows as record name:data name with single spaces, for example Kitchen:Data1
	 * Kitchen:Data2.
	 */
	private static String names(List<MeasureData> rows) {
		StringBuilder s = new StringBuilder();
		for (MeasureData row : rows) {
			s.append(row.getRecord_Name()).append(':').append(row.getData_Name()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void startUpDropsUnsavedRowsUnnamedProjectsAndTheRowsOfDeletedProjects() {
		RecordData kitchen = HistoryJobTest.saveProject("Kitchen", 2);
		HistoryJobTest.saveProject("Garage", 1);
		// Rows the launch must remove are added here: a measure row with no project, a record with
		// no name and a record whose name is empty.
		MeasureData unsaved = new MeasureData();
		unsaved.setData_Name("Data1");
		MeasureDataDaoManager.getInstance().addMeasureData(unsaved);
		RecordDataDaoManager.getInstance().addRecordData(new RecordData());
		RecordData blank = new RecordData();
		blank.setRecordName("");
		RecordDataDaoManager.getInstance().addRecordData(blank);
		MeasureDataDaoManager measures = MeasureDataDaoManager.getInstance();
		RecordDataDaoManager records = RecordDataDaoManager.getInstance();

		MeterMainActivity main = launch(MeterMainActivity.class, null).get();
		// After clean-up, 3 rows (2 for Kitchen, 1 for Garage) and the 2 named records must
		// remain.
		waitFor("the clean-up", () -> measures.getMeasureDatas().size() == 3 && records.getAllRecordDatas().size() == 2);
		assertEquals("Kitchen:Data1 Kitchen:Data2 Garage:Data1", names(measures.getMeasureDatas()));

		ListView history = HistoryJobTest.historyMenu(main);
		for (int i = 0; i < history.getChildCount(); i++) {
			View row = history.getChildAt(i);
			if ("Garage".equals(text(row, R.id.record_name_tv))) {
				// A rightward swipe from 100 to 200 shows the row's delete button, which is then
				// clicked.
				HistoryJobTest.touch(row, 100, 200);
				row.findViewById(R.id.history_delete_btn).performClick();
			}
		}
		// Deleting Garage removes its record at once, but its measure row stays until the next
		// launch's clean-up drops it.
		assertEquals(1, records.getAllRecordDatas().size());

		launch(MeterMainActivity.class, null);
		waitFor("the next clean-up", () -> measures.getMeasureDatas().size() == 2);
		// Only Kitchen's 2 rows survive the second clean-up.
		assertEquals(2, measures.getMeasureDatas(kitchen.getRecord_Id()).size());
	}

	@Test
	public void aRowDeletedFromTheProjectScreenLeavesTheDatabase() {
		RecordData kitchen = HistoryJobTest.saveProject("Kitchen", 2);
		RecordHistoryActivity project = HistoryJobTest.openProject(launch(MeterMainActivity.class, null).get(), 0);
		ListView rows = (ListView) project.findViewById(R.id.measure_content);
		rows.getChildAt(0).findViewById(R.id.item_del_button).performClick();
		// Runs the main looper so the work posted by the delete finishes before the list is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getCount());
		assertEquals("Kitchen:Data2", names(MeasureDataDaoManager.getInstance().getMeasureDatas(kitchen.getRecord_Id())));
	}
}
