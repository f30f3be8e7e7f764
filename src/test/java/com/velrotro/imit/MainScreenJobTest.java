/*
 * Checks the main screen of the meter app when no meter link exists, using Robolectric to launch
 * the activity and read back the intents it starts. One test walks the disconnected layout and its
 * buttons. The other turns voice on before launch and expects a check for speech data.
 * IMitConstant.isVoice and MeterMainActivity.measureDatasList are static, so a test that depends
 * on them sets or reads them around the launch.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.velrotro.bluetooth.activity.BluetoothActivity;
import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.activity.more.BluetoothConectionHelpActivity;
import com.velrotro.imit.data.content.IMitConstant;

import org.junit.Test;

/** Job 2: the main screen without a link. */
public class MainScreenJobTest extends AppTestCase {

	/**
	 * Pops the next intent the activity started from Robolectric's queue and compares its target
	 * class by name. Each call consumes one intent, so the calls must follow the clicks in the
	 * same order.
	 */
	private static void assertOpened(MeterMainActivity main, Class<?> type) {
		assertEquals(type.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutALinkTheDisconnectedLayoutShowsAndItsButtonsOpenTheBluetoothScreens() {
		MeterMainActivity main = launch(MeterMainActivity.class, null).get();
		for (int id : new int[] { R.id.main_bluetooth_layout, R.id.main_bluetooth_img,
				R.id.main_bluetooth_fail, R.id.main_bluetooth_help_bt }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		// The two reading views are invisible rather than gone, so they keep their space in the
		// layout while no data arrives.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_recive_firstdata_tv).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_recive_seconddata_tv).getVisibility());

		click(main, R.id.main_bluetooth_img);
		assertOpened(main, BluetoothActivity.class);

		// Without a link the record button also leads to the Bluetooth screen, and it adds no row
		// to the shared static list.
		click(main, R.id.main_recordBtn);
		assertOpened(main, BluetoothActivity.class);
		assertEquals(0, MeterMainActivity.measureDatasList.size());

		click(main, R.id.main_bluetooth_help_bt);
		BluetoothConectionHelpActivity help = next(main, BluetoothConectionHelpActivity.class);
		assertEquals(help.getString(R.string.bluetoothConnection),
				((TextView) help.findViewById(R.id.topview_tv_center)).getText().toString());
		// The left button in the help page's top bar finishes that page.
		click(help, R.id.topview_bt_left);
		assertTrue(help.isFinishing());
	}

	@Test
	public void withVoiceOnTheMainScreenChecksTheSpeechData() {
		// The flag is static and the speech check is expected as the first result-expecting start,
		// so it must be set before the launch.
		IMitConstant.isVoice = true;
		MeterMainActivity main = launch(MeterMainActivity.class, null).get();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
				shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}
}
