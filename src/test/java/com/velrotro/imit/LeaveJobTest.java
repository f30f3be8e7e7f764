/*
 * Checks how the main screen handles Back and its top-left button. With nothing recorded, Back
 * asks to exit, and a negative answer leaves the screen running. While recording, both ask with
 * tip_recording_exit: a negative answer keeps the rows, and a positive one clears them and
 * restores the main page's buttons. dialogSaying takes the latest dialog and checks its message,
 * and press clicks one button and idles the main looper so the answer takes effect.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.stub.Dt6650Tester;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: leaving the main screen by Back or the top-left button. */
public class LeaveJobTest extends AppTestCase {

	private static AlertDialog dialogSaying(MeterMainActivity main, int message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		// performClick returns true only when the button has a click listener, so pressing a
		// button with no listener fails the test.
		assertTrue(dialog.getButton(button).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backWithoutARecordingAsksToExit() {
		MeterMainActivity main = launch(MeterMainActivity.class, null).get();
		MenuAndInfoJobsTest.pressBack(main);
		AlertDialog dialog = dialogSaying(main, R.string.imit_exit);
		// The exit dialog's positive button carries the sure text.
		assertEquals(main.getString(R.string.sure), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void whileRecordingBackAndTheTopLeftButtonConfirmThenDropTheRowsAndReturnToTheMainPage() {
		Dt6650Tester.Readings readings = new Dt6650Tester.Readings(Dt6650Tester.EARTH);
		readings.value1 = new Dt6650Tester.Value(1234, 2);
		// Connects with a first value of 1234 at 2 decimals, shown as 12.34.
		MeterMainActivity main = connectedMainScreen(readings).get();
		ListView rows = (ListView) main.findViewById(R.id.measure_data_listview);
		View right = main.findViewById(R.id.topview_bt_right);
		TextView value = (TextView) main.findViewById(R.id.main_recive_firstdata_tv);
		waitFor("the first reading", () -> "12.34".equals(value.getText().toString()));
		// Two record presses add two rows and switch the top-right button to the save image.
		click(main, R.id.main_recordBtn);
		click(main, R.id.main_recordBtn);
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(shows(right, R.drawable.button_save_selector));
		// A new value of 56.78 is sent and awaited, proving the screen still refreshes while
		// recording before leaving is tried.
		readings.value1 = new Dt6650Tester.Value(5678, 2);
		tester.setReadings(readings);
		waitFor("a refresh while recording", () -> !"12.34".equals(value.getText().toString()));

		click(main, R.id.topview_bt_left);
		// While recording, the top-left button asks to leave instead of opening the sliding menu.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		press(dialogSaying(main, R.string.tip_recording_exit), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows.getAdapter().getCount());

		MenuAndInfoJobsTest.pressBack(main);
		press(dialogSaying(main, R.string.tip_recording_exit), DialogInterface.BUTTON_POSITIVE);
		// After a positive answer the main page is recognised by its history button, then the info
		// and record buttons are checked, the list must be empty, and the top-right button opens
		// the menu again.
		waitFor("the main page", () -> shows(right, R.drawable.button_history_selector));
		assertTrue(shows(main.findViewById(R.id.topview_bt_left), R.drawable.button_information_selector));
		assertTrue(shows(main.findViewById(R.id.main_recordBtn), R.drawable.button_record_selector));
		assertEquals(0, rows.getAdapter().getCount());
		click(main, R.id.topview_bt_right);
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}
}
