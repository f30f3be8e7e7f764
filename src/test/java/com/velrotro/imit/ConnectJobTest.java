/*
 * Drives the main screen through connectedMainScreen with one EARTH reading, then checks the
 * connected state reported by the manager and the app, the hidden Bluetooth layout, and the first
 * value on screen.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.stub.Dt6650Tester;

import org.junit.Test;

public class ConnectJobTest extends AppTestCase {

	@Test
	public void tappingTheBondedMeterConnectsAndShowsTheConnectedLayout() {
		Dt6650Tester.Readings readings = new Dt6650Tester.Readings(Dt6650Tester.EARTH);
		// A count of 1234 with 2 decimals is expected on screen as 12.34.
		readings.value1 = new Dt6650Tester.Value(1234, 2);
		MeterMainActivity main = connectedMainScreen(readings).get();

		assertTrue(manager().isConnectioned());
		assertTrue(app.isSessionStarted());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_bluetooth_layout).getVisibility());
		waitFor("the reading", () -> "12.34".equals(
				((android.widget.TextView) main.findViewById(R.id.main_recive_firstdata_tv)).getText().toString()));
	}
}
