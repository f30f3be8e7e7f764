/*
 * Exercises the two Bluetooth services and the state receiver. The server service accepts an
 * incoming link on a shadow server socket, keeps a bonded meter and starts the session, and drops
 * unbonded devices or a second link while connected. The connection service and
 * BluetoothStateBroadcast are resolved from the manifest and run directly. onHandleIntent is
 * called by reflection, on a worker thread where it blocks on accept, while the test thread waits
 * by idling the main looper.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.velrotro.bluetooth.contents.BluetoothContent;
import com.velrotro.bluetooth.enums.BtServerListeningStatus;
import com.velrotro.bluetooth.service.BluetoothConnectionService;
import com.velrotro.bluetooth.service.BluetoothServerService;
import com.velrotro.imit.manager.RecordManager;
import com.velrotro.imit.manager.SettingInfoManager;
import com.velrotro.stub.Dt6650Tester;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Jobs 15 (incoming link, BluetoothServerService) and 16 (BluetoothConnectionService, BluetoothStateBroadcast). */
public class BluetoothServicesJobTest extends AppTestCase {

	@After
	public void restoreExitAll() {
		// One test sets isExitAll to false so the state receiver acts. Restoring true keeps that
		// static value from reaching later tests.
		BluetoothContent.isExitAll = true;
	}

	private BluetoothServerService serverService() {
		// Resolving the action through the package manager checks that the manifest declares the
		// server service for it, not just that the class exists.
		Intent intent = new Intent(BluetoothContent.ACTION_SERVICE_SERVER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		assertEquals(BluetoothServerService.class.getName(), info.serviceInfo.name);
		// create() does not run onHandleIntent; the tests call it themselves.
		return Robolectric.buildIntentService(BluetoothServerService.class,
				intent.setClassName(app, info.serviceInfo.name)).create().get();
	}

	private static Thread handle(Service service, Intent intent) {
		// onHandleIntent is protected, hence the reflection. It runs on its own thread because it
		// blocks waiting for the incoming link that the test then supplies.
		Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
				ClassParameter.from(Intent.class, intent)));
		worker.start();
		return worker;
	}

	/** Runs the server service on a worker thread and lets the device connect to its server socket. */
	private BluetoothSocket incoming(BluetoothServerService service, BluetoothDevice device) throws InterruptedException {
		Thread worker = handle(service, new Intent(BluetoothContent.ACTION_SERVICE_SERVER));
		// The service sets serverSocket once it listens. Only after that can the shadow server
		// socket deliver the device to it.
		waitFor("the server socket", () -> ReflectionHelpers.getField(service, "serverSocket") != null);
		assertEquals(BtServerListeningStatus.Listening, manager().getServerListeningStatus());
		BluetoothServerSocket server = ReflectionHelpers.getField(service, "serverSocket");
		// deviceConnected lets the waiting accept return a socket from this device, and hands the
		// same socket back to the test.
		BluetoothSocket socket = shadowOf(server).deviceConnected(device);
		// Only a bonded device gets a tester streaming into the socket. Nothing attaches for an
		// unbonded one, which the service is expected to drop.
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			tester = new Dt6650Tester(new Dt6650Tester.Readings(Dt6650Tester.EARTH));
			tester.attach(socket);
		}
		// The service must finish handling within ten seconds; a worker still alive after that
		// means it hung.
		worker.join(10000);
		assertFalse(worker.isAlive());
		return socket;
	}

	@Test
	public void serverServiceAcceptsALinkFromABondedMeterAndStartsTheSession() throws Exception {
		BluetoothDevice device = Dt6650Tester.bond(TESTER_ADDRESS, "DT6650");
		BluetoothSocket socket = incoming(serverService(), device);

		assertSame(socket, manager().getSocket());
		assertTrue(manager().isConnectioned(TESTER_ADDRESS));
		assertTrue(app.isSessionStarted());
		// The listening status returns to None once a link is accepted.
		assertEquals(BtServerListeningStatus.None, manager().getServerListeningStatus());
		// The accepted address becomes the first entry of the address history.
		assertEquals(TESTER_ADDRESS, SettingInfoManager.getInstance(app).getBtAddressList().get(0));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(BluetoothContent.ACTION_BROADCAST_STATE_CONNECTION, last.getAction());
		assertTrue(last.getBooleanExtra("connection", false));
		// Readings from the tester reach RecordManager through the running session, so the test
		// polls until the object name has been set.
		waitFor("a frame in RecordManager", () -> "dt6650".equals(RecordManager.getInstance(app, app).getObjectName()));
	}

	@Test
	public void serverServiceDropsALinkFromAnUnbondedDeviceOrWhileConnected() throws Exception {
		BluetoothDevice stranger = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02");
		shadowOf(stranger).setBondState(BluetoothDevice.BOND_NONE);
		incoming(serverService(), stranger);

		assertFalse(manager().isConnectioned());
		assertFalse(app.isSessionStarted());
		assertTrue(SettingInfoManager.getInstance(app).getBtAddressList().isEmpty());

		BluetoothSocket first = incoming(serverService(), Dt6650Tester.bond(TESTER_ADDRESS, "DT6650"));
		// The second bonded link creates its own tester, which is stopped straight away. tester is
		// then restored to the first one so teardown stops the tester that is still attached.
		Dt6650Tester meter = tester;
		incoming(serverService(), Dt6650Tester.bond("AA:BB:CC:DD:EE:03", "DT6650"));
		tester.stop();
		tester = meter;
		// The first socket stays current, showing that a link arriving while connected is dropped.
		assertSame(first, manager().getSocket());
		assertTrue(manager().isConnectioned(TESTER_ADDRESS));
	}

	@Test
	public void connectionServiceAndStateBroadcastAreRegisteredAndRunAsWritten() {
		BluetoothDevice device = Dt6650Tester.bond(TESTER_ADDRESS, "DT6650");
		Intent reconnect = new Intent().setClassName(app, BluetoothConnectionService.class.getName())
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		assertTrue(app.getPackageManager().resolveService(reconnect, 0) != null);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
				new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).setPackage(app.getPackageName()), 0);
		// Exactly one receiver in this package handles ACL disconnect.
		assertEquals(1, receivers.size());
		assertEquals("com.velrotro.bluetooth.service.BluetoothStateBroadcast", receivers.get(0).activityInfo.name);

		BluetoothConnectionService service = Robolectric.buildIntentService(BluetoothConnectionService.class, reconnect)
				.create().get();
		// With no connection in progress, handling the intent does nothing: no socket, no session,
		// and connecting stays false.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, reconnect));
		assertFalse(manager().isConnecting());
		assertNull(manager().getSocket());
		assertFalse(app.isSessionStarted());

		// With connecting set for the tester's address, handling the intent keeps that address,
		// and onDestroy clears the connecting flag.
		manager().setConnecting(true, TESTER_ADDRESS);
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, reconnect));
		assertEquals(TESTER_ADDRESS, manager().getConnectingAddress());
		service.onDestroy();
		assertFalse(manager().isConnecting());

		Intent acl = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		app.sendBroadcast(acl);
		shadowOf(Looper.getMainLooper()).idle();
		// While isExitAll is true, the receiver sends no state broadcast.
		assertEquals(0, stateBroadcasts().size());
		BluetoothContent.isExitAll = false;
		app.sendBroadcast(acl);
		// Once isExitAll is false, the receiver reports a disconnection. waitFor allows for work
		// done outside the looper idle.
		waitFor("the state broadcast", () -> stateBroadcasts().size() == 1);
		assertFalse(stateBroadcasts().get(0).getBooleanExtra("connection", true));
	}

	private List<Intent> stateBroadcasts() {
		List<Intent> found = new ArrayList<>();
		// Keeps only the connection-state broadcasts from everything the app sent during the test.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (BluetoothContent.ACTION_BROADCAST_STATE_CONNECTION.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}
}
