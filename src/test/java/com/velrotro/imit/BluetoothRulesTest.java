/*
 * Checks the Bluetooth manager and settings rules directly, without going through any screen.
 * Found devices are cached by name and listed once per address, and ACL broadcasts together with
 * the last saved address decide the connection state. The address history keeps the newest first
 * without duplicates, and a phone without Bluetooth still gets a manager that reports Bluetooth
 * off.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velrotro.bluetooth.enums.BtMainStatus;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.manager.SettingInfoManager;
import com.velrotro.stub.Dt6650Tester;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Rules under jobs 3, 15 and 16: the device list, the connection state and the address history. */
public class BluetoothRulesTest extends AppTestCase {

	private static final String METER = "AA:BB:CC:DD:EE:10";

	/**
	 * Registered receivers run only when the main looper is idled, so every broadcast is followed
	 * by an idle before assertions read its effects.
	 */
	private void broadcast(String action, BluetoothDevice device) {
		app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void foundDevicesAreCachedByNameAndListedOncePerAddress() {
		BluetoothDevice device = Dt6650Tester.bond(TESTER_ADDRESS, "DT6650");
		BluetoothConnectionManager manager = manager();
		manager.register(app, true);
		// The first ACTION_FOUND caches the device name under its address in the
		// BluetoothDeviceName preferences, before showBondedDevice has run.
		broadcast(BluetoothDevice.ACTION_FOUND, device);
		assertEquals("DT6650", app.getSharedPreferences("BluetoothDeviceName", Context.MODE_PRIVATE)
				.getString(TESTER_ADDRESS, null));

		// The bonded device is listed by showBondedDevice and then found again by broadcast, yet
		// the list holds it once. A found device whose address is already listed is therefore not
		// added.
		manager.showBondedDevice();
		broadcast(BluetoothDevice.ACTION_FOUND, device);
		assertEquals(1, manager.getDeviceList().size());
		assertEquals(TESTER_ADDRESS, manager.findDeviceByMacAddress(TESTER_ADDRESS).getMacAddress());
	}

	@Test
	public void aclBroadcastsAndTheLastAddressGiveTheConnectionState() {
		BluetoothDevice device = Dt6650Tester.bond(METER, "DT6650");
		BluetoothConnectionManager manager = manager();
		manager.register(app, true);
		// The saved last address is lowercase while the device reports uppercase. The connection
		// checks that follow pass only if addresses are compared without case.
		SettingInfoManager.getInstance(app).setBTAddress_Last(METER.toLowerCase());

		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, device);
		assertTrue(manager.isConnectioned());
		assertEquals(BtMainStatus.Connected, manager.getStatus());
		assertTrue(manager.isConnectioned(METER));
		assertFalse(manager.isConnectioned("AA:BB:CC:DD:EE:01"));

		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, device);
		assertFalse(manager.isConnectioned(METER));
		assertEquals(BtMainStatus.None, manager.getStatus());

		// Setting connecting moves the status to Connecting and keeps the address. Clearing it
		// leaves an empty string, not null.
		manager.setConnecting(true, METER);
		assertEquals(METER, manager.getConnectingAddress());
		assertEquals(BtMainStatus.Connecting, manager.getStatus());
		manager.setConnecting(false, METER);
		assertEquals("", manager.getConnectingAddress());
	}

	@Test
	public void addressHistoryPutsTheNewestFirstWithoutDuplicates() {
		SettingInfoManager settings = SettingInfoManager.getInstance(app);
		// Five addresses A to E, added in order, leave the stored comma list as E,D,C,B, the
		// newest four with the newest first. getBtAddressList returns only the newest three:
		// E,D,C.
		for (String address : new String[] { "01:00:00:00:00:0A", "01:00:00:00:00:0B", "01:00:00:00:00:0C",
				"01:00:00:00:00:0D", "01:00:00:00:00:0E" }) {
			settings.addBTAddressList("meter", address);
		}
		assertEquals("01:00:00:00:00:0E,01:00:00:00:00:0D,01:00:00:00:00:0C,01:00:00:00:00:0B",
				app.getSharedPreferences("IMitSetting", Context.MODE_PRIVATE).getString("LAS_bt_addresslist", ""));
		assertEquals(Arrays.asList("01:00:00:00:00:0E", "01:00:00:00:00:0D", "01:00:00:00:00:0C"),
				settings.getBtAddressList());

		// Re-adding a stored address in different case moves it to the front with the new spelling
		// and removes the old entry. The stored list stays at four entries, with B still last.
		settings.addBTAddressList("meter", "01:00:00:00:00:0c");
		assertEquals(Arrays.asList("01:00:00:00:00:0c", "01:00:00:00:00:0E", "01:00:00:00:00:0D"),
				settings.getBtAddressList());
		assertEquals("01:00:00:00:00:0c,01:00:00:00:00:0E,01:00:00:00:00:0D,01:00:00:00:00:0B",
				app.getSharedPreferences("IMitSetting", Context.MODE_PRIVATE).getString("LAS_bt_addresslist", ""));
	}

	@Test
	public void aPhoneWithoutBluetoothGetsAManagerThatReportsItOff() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// With Bluetooth unsupported and the manager's static context cleared, the manager must
		// still answer isBluetoothOpen with false, and cancleDiscovery must return without
		// throwing.
		ReflectionHelpers.setStaticField(BluetoothConnectionManager.class, "context", null);
		BluetoothConnectionManager manager = manager();
		assertFalse(manager.isBluetoothOpen());
		manager.cancleDiscovery();
	}
}
