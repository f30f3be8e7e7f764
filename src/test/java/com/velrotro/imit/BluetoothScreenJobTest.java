/*
 * Drives BluetoothActivity as a user would. The tests list bonded and discovered devices, rescan
 * and close the screen, rename a device by long press with names kept in shared preferences, and
 * tap an unbonded meter so it bonds and connects. The helpers send ACTION_FOUND for unbonded
 * shadow devices, find a row by the address in its BlueBox tag, and map a row back to its adapter
 * position. A real touch sequence on the laid-out list performs the long press.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.velrotro.bluetooth.activity.BluetoothActivity;
import com.velrotro.bluetooth.model.BlueBox;
import com.velrotro.imit.manager.SettingInfoManager;
import com.velrotro.stub.Dt6650Tester;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;

/** Job 3, find meters: BluetoothActivity lists, scans, closes, renames, bonds and connects. */
public class BluetoothScreenJobTest extends AppTestCase {

	/**
	 * A second, unbonded device, used next to the tester to check listing and renaming.
	 */
	private static final String OTHER = "AA:BB:CC:DD:EE:01";

	private BluetoothDevice found(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		// With BOND_NONE the device shows as not paired, and a tap on it starts bonding instead of
		// a connection.
		shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		return device;
	}

	private static View row(BluetoothActivity activity, String address) {
		ListView list = (ListView) activity.findViewById(R.id.bluetooth_listview);
		View found = null;
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (address.equals(((BlueBox) row.getTag()).getMacAddress())) {
				// Every row is checked, so a device listed twice fails the test instead of
				// returning the first hit.
				assertTrue("listed twice: " + address, found == null);
				found = row;
			}
		}
		assertTrue("not listed: " + address, found != null);
		return found;
	}

	private static int position(BluetoothActivity activity, View row) {
		ListView list = (ListView) activity.findViewById(R.id.bluetooth_listview);
		for (int i = 0; i < list.getCount(); i++) {
			// Compared by identity, so the row's tag must be the same BlueBox object the adapter
			// holds at that position.
			if (list.getAdapter().getItem(i) == row.getTag()) {
				return i;
			}
		}
		throw new AssertionError("no position");
	}

	private static boolean discovering() {
		return BluetoothAdapter.getDefaultAdapter().isDiscovering();
	}

	@Test
	public void listsBondedAndFoundDevicesScansAgainAndCloses() {
		Dt6650Tester.bond(TESTER_ADDRESS, "DT6650");
		BluetoothActivity activity = launch(BluetoothActivity.class, null).get();
		// Opening the screen starts discovery without any user action.
		assertTrue(discovering());
		found(OTHER, "Other meter");
		// The same device is found twice; the second broadcast must not add a row, which is why
		// the count stays at 2.
		found(OTHER, "Other meter");

		ListView list = (ListView) activity.findViewById(R.id.bluetooth_listview);
		assertEquals(2, list.getCount());
		View meter = row(activity, TESTER_ADDRESS);
		assertEquals("DT6650", text(meter, R.id.device_name));
		assertEquals("Paired", text(meter, R.id.connect_status));
		View other = row(activity, OTHER);
		assertEquals("Other meter", text(other, R.id.device_name));
		assertEquals("Not paired", text(other, R.id.connect_status));

		// The end of discovery hides the progress state and shows the refresh button again.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(discovering());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bluetooth_refresh_btn).getVisibility());

		click(activity, R.id.bluetooth_refresh_btn);
		assertTrue(discovering());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bluetooth_search_pb).getVisibility());
		// Refreshing drops the found devices and restarts discovery, leaving only the bonded
		// device.
		assertEquals(1, list.getCount());

		manager().setConnectioned(true);
		SettingInfoManager.getInstance(app).setBTAddress_Last(TESTER_ADDRESS);
		// The status text follows the manager's connected flag and the saved last address, and it
		// is read when the row is built again.
		assertEquals("Connected", text(row(activity, TESTER_ADDRESS), R.id.connect_status));

		click(activity, R.id.bluetooth_close_btn);
		assertTrue(activity.isFinishing());
	}

	private static MotionEvent touch(long down, int action, View row) {
		// Touches the centre of the row in list coordinates. All events share the down time, so
		// the list treats them as one gesture.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, row.getLeft() + row.getWidth() / 2f,
				row.getTop() + row.getHeight() / 2f, 0);
	}

	/** A real long press on the laid-out row, which must not also tap it and so connect. */
	private void rename(BluetoothActivity activity, String address, String name) {
		ListView list = (ListView) activity.findViewById(R.id.bluetooth_listview);
		// Idling first lets the list lay out, so getChildAt returns rows that have real positions
		// and sizes.
		shadowOf(Looper.getMainLooper()).idle();
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (address.equals(((BlueBox) list.getChildAt(i).getTag()).getMacAddress())) {
				row = list.getChildAt(i);
			}
		}
		assertTrue("not shown: " + address, row != null);
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, row));
		// Advancing past the tap timeout plus the long-press timeout while the finger is down
		// fires the list's long press. The up event that follows must then not count as a tap.
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		list.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, row));
		// A release counted as a tap would show the connecting text and stop discovery, so both
		// are checked.
		assertFalse(activity.getString(R.string.connecting).equals(text(row, R.id.connect_status)));
		assertTrue(discovering());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText(name);
		// The positive button saves the name, and the idle lets the list refresh before the caller
		// reads it.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressRenamesADeviceAndKeepsTheNameForNextTime() {
		Dt6650Tester.bond(TESTER_ADDRESS, "DT6650");
		BluetoothActivity activity = launch(BluetoothActivity.class, null).get();
		rename(activity, TESTER_ADDRESS, "Bench meter");

		SharedPreferences names = app.getSharedPreferences(BluetoothActivity.PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals("Bench meter", names.getString(TESTER_ADDRESS, null));
		assertEquals("Bench meter", text(row(activity, TESTER_ADDRESS), R.id.device_name));

		click(activity, R.id.bluetooth_close_btn);
		// A fresh activity shows the stored name, so renaming survives the screen closing.
		BluetoothActivity again = launch(BluetoothActivity.class, null).get();
		assertEquals("Bench meter", text(row(again, TESTER_ADDRESS), R.id.device_name));
	}

	@Test
	public void renamingKeepsAtMostFiveNames() {
		BluetoothActivity activity = launch(BluetoothActivity.class, null).get();
		found(OTHER, "Other meter");
		found(TESTER_ADDRESS, "DT6650");
		SharedPreferences names = app.getSharedPreferences(BluetoothActivity.PREFS_NAME, Context.MODE_PRIVATE);
		// Seeds exactly five entries: the other meter's name cached when it was found, plus four
		// unrelated addresses. The tester's own cached name is removed.
		names.edit().remove(TESTER_ADDRESS).putString("01:00:00:00:00:01", "a").putString("01:00:00:00:00:02", "b")
				.putString("01:00:00:00:00:03", "c").putString("01:00:00:00:00:04", "d").commit();
		assertEquals(5, names.getAll().size());

		// Renaming an address that is already stored keeps the count at five and drops none of the
		// other entries.
		rename(activity, OTHER, "Renamed");
		assertEquals(5, names.getAll().size());
		assertTrue(names.contains("01:00:00:00:00:04"));
		assertEquals("Renamed", names.getString(OTHER, null));

		// The tester is now a sixth address, yet the count stays at five, so one older entry is
		// removed to make room. Which entry goes is not asserted.
		rename(activity, TESTER_ADDRESS, "Bench meter");
		assertEquals(5, names.getAll().size());
		assertEquals("Bench meter", names.getString(TESTER_ADDRESS, null));
	}

	@Test
	public void tappingAnUnbondedMeterBondsItThenConnects() {
		// The tester exists before the tap, so it can attach as soon as the socket opens.
		tester = new Dt6650Tester(new Dt6650Tester.Readings(Dt6650Tester.EARTH));
		BluetoothActivity activity = launch(BluetoothActivity.class, null).get();
		BluetoothDevice device = found(TESTER_ADDRESS, "DT6650");
		// setCreatedBond(true) lets createBond succeed, so the tap moves the device straight to
		// bonded.
		shadowOf(device).setCreatedBond(true);

		ListView list = (ListView) activity.findViewById(R.id.bluetooth_listview);
		View row = row(activity, TESTER_ADDRESS);
		list.performItemClick(row, position(activity, row), 0);
		// Tapping an unbonded device bonds it and stops discovery. Connecting waits for the
		// bond-state broadcast.
		assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
		assertFalse(discovering());

		// The test sends the bond-state broadcast itself, and on BOND_BONDED the screen starts the
		// connection.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		waitFor("the socket", () -> manager().getSocket() != null);
		tester.attach(manager().getSocket());
		waitFor("the connection", activity::isFinishing);
		assertTrue(manager().isConnectioned(TESTER_ADDRESS));
		assertTrue(app.isSessionStarted());
	}
}
