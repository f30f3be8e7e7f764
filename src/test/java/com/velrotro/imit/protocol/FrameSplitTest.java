/*
 * Feeds byte chunks into a single IMitProtocolAdapter and checks which whole meter frames its
 * splitter returns, then decodes one of them. The adapter keeps unfinished bytes between calls, so
 * each call in the test builds on the ones before it, in order.
 */
package com.velrotro.imit.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velrotro.imit.AppTestCase;
import com.velrotro.imit.protocol.adapter.IMitProtocolAdapter;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.stub.Dt6650Tester;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Live readings (job 5): meter frames cut out of the received byte stream. */
public class FrameSplitTest extends AppTestCase {

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	@Test
	public void framesJoinAcrossReadsAndNoiseAndBrokenFramesAreSkipped() {
		IMitProtocolAdapter adapter = new IMitProtocolAdapter(app);
		Dt6650Tester.Readings readings = new Dt6650Tester.Readings(Dt6650Tester.EARTH);
		readings.value1 = new Dt6650Tester.Value(1234, 2);
		byte[] frame = Dt6650Tester.encode(readings);

		// The 36-byte frame is cut at 20 bytes: the first part yields nothing, and the remaining
		// 16 bytes complete it.
		assertEquals(0, adapter.doReceiveDataSplit(Arrays.copyOfRange(frame, 0, 20)).size());
		List<byte[]> frames = adapter.doReceiveDataSplit(Arrays.copyOfRange(frame, 20, 36));
		assertEquals(1, frames.size());
		assertArrayEquals(frame, frames.get(0));

		// Leading noise, including a stray 0xf5 ahead of the 0x7e start, is dropped.
		frames = adapter.doReceiveDataSplit(concat(new byte[] { 0x01, (byte) 0xf5, 0x33 }, frame));
		assertEquals(1, frames.size());
		assertArrayEquals(frame, frames.get(0));

		// A frame with its end byte zeroed, followed by two good frames, yields two frames. The
		// second equals the good frame, and the first decodes to count 1234 at two places, 12.34.
		byte[] broken = frame.clone();
		broken[35] = 0x00;
		frames = adapter.doReceiveDataSplit(concat(broken, concat(frame, frame)));
		assertEquals(2, frames.size());
		assertArrayEquals(frame, frames.get(1));

		XReceiveMessage message = new XReceiveMessage();
		message.setSourceData(frames.get(0));
		assertEquals("12.34", ((Protocol6650) adapter.doAnalyseReceiveData(message).getObj()).strValue1);
	}
}
