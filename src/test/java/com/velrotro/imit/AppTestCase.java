/*
 * Robolectric base class for the app's tests. Before each test it turns Bluetooth on, mounts
 * external storage and grants permissions. After each test it stops the tester and any running
 * session, then resets static singletons and flags by reflection, so the next test starts fresh.
 * waitFor idles the main looper while background threads run. click and next follow the chain of
 * started activities, and connectedMainScreen runs the whole connect flow and returns a resumed
 * main screen.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.bluetooth.activity.BluetoothActivity;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.app.IMitApplication;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.protocol.DataAnalyze_SDCard;
import com.velrotro.library.console.CSettingConstant;
import com.velrotro.stub.Dt6650Tester;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The phone for the tests: Bluetooth on, storage mounted, permissions granted, and the DT6650
 * stand-in as the meter. The app's singletons live in statics that outlast one test's
 * application, so they are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Address of the bonded tester device that most tests use to find its row and its connection
	 * state.
	 */
	protected static final String TESTER_ADDRESS = "00:11:22:33:44:55";

	protected IMitApplication app;
	/**
	 * Set only by tests that create a tester, so teardown knows whether one must be stopped.
	 */
	protected Dt6650Tester tester;

	@Before
	public void setUpPhone() {
		app = (IMitApplication) RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDownPhone() {
		if (tester != null) {
			tester.stop();
		}
		if (app.isSessionStarted()) {
			app.stopSession();
		}
		// Each pair is a class name and a static field name, and the field is set to null so the
		// stored instance is dropped. A class that cannot be found throws ClassNotFoundException,
		// which becomes an AssertionError so teardown fails loudly instead of leaving state
		// behind.
		for (String[] field : new String[][] {
				{ "com.velrotro.imit.manager.RecordManager", "recordManager" },
				{ "com.velrotro.bluetooth.manager.BluetoothConnectionManager", "connectionManager" },
				{ "com.velrotro.imit.manager.SettingInfoManager", "settingInfoManager" },
				{ "com.velrotro.imit.data.manager.MeasureDataDaoManager", "daoManager" },
				{ "com.velrotro.imit.data.manager.RecordDataDaoManager", "daoManager" },
				{ "com.velrotro.imit.data.dao.MeasureDataDao", "dataDao" },
				{ "com.velrotro.imit.data.dao.RecordDataDao", "dataDao" } }) {
			try {
				ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		// Restores the static flags and DataAnalyze_SDCard data a test may have changed.
		IMitConstant.isFrist = true;
		IMitConstant.isVoice = false;
		IMitConstant.refreshRecord = false;
		DataAnalyze_SDCard.initData();
		DataAnalyze_SDCard.ValData_0_1 = DataAnalyze_SDCard.ValData_0_2 = null;
		DataAnalyze_SDCard.ValData_1_1 = DataAnalyze_SDCard.ValData_1_2 = null;
		DataAnalyze_SDCard.ValData_5_1 = DataAnalyze_SDCard.ValData_5_2 = null;
		DataAnalyze_SDCard.F1TEMP = 6;
		DataAnalyze_SDCard.F2_VALUE = "";
		CSettingConstant.isSendOrReceiveData(true);
	}

	/** Runs the main looper until the condition holds; real threads get time in between. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 15 seconds. Each round idles the main looper so posted UI work runs,
		// checks the condition, then sleeps 20 ms so real worker threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails with the description once the deadline has passed. The condition has already
			// been checked after that round's idle.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the TextView with this id below parent. */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Whether the view's background was made from this drawable. */
	protected static boolean shows(View view, int drawable) {
		// A view with a null background never matches.
		return view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable;
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Fails when the id is missing or no click listener ran, since performClick returns false
		// then. The looper is idled afterwards so work posted by the click has run before the
		// caller asserts.
		assertTrue("no view " + id, view != null && view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, postCreate and resume, and makes it
		// visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The activity that this one started last, launched. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// The start request is consumed, so a later call does not return it again.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, intent != null);
		return launch(type, intent).get();
	}

	protected BluetoothConnectionManager manager() {
		return app.getBluetoothConnectionManager();
	}

	/**
	 * The connect job as a user does it: the main screen's Bluetooth image opens the Bluetooth
	 * screen, a tap on the bonded meter connects, the tester streams into the opened socket, and
	 * the main screen comes back connected.
	 */
	protected ActivityController<MeterMainActivity> connectedMainScreen(Dt6650Tester.Readings readings) {
		// Bonding first makes the tester appear among bonded devices on the Bluetooth screen.
		BluetoothDevice device = Dt6650Tester.bond(TESTER_ADDRESS, "DT6650");
		tester = new Dt6650Tester(readings);
		ActivityController<MeterMainActivity> main = launch(MeterMainActivity.class, null);
		click(main.get(), R.id.main_bluetooth_img);
		BluetoothActivity bluetooth = next(main.get(), BluetoothActivity.class);
		// The main screen is paused and stopped as when another activity covers it, and restarted
		// and resumed once the Bluetooth screen finishes.
		main.pause().stop();

		ListView list = (ListView) bluetooth.findViewById(R.id.bluetooth_listview);
		int position = -1;
		// Rows without a tag are skipped. If the address is listed more than once, the last
		// matching position wins.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getAdapter().getView(i, null, list).getTag() != null
					&& device.getAddress().equals(((com.velrotro.bluetooth.model.BlueBox) list.getAdapter()
							.getItem(i)).getMacAddress())) {
				position = i;
			}
		}
		assertTrue("meter not listed", position >= 0);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
		// The connect request finishes asynchronously, so the test polls until the manager holds a
		// socket. Only then can the tester attach and stream into it.
		waitFor("the socket", () -> manager().getSocket() != null);
		tester.attach(manager().getSocket());
		// The Bluetooth screen finishing marks a completed connection.
		waitFor("the connection", bluetooth::isFinishing);
		main.restart().start().resume();
		return main;
	}
}
