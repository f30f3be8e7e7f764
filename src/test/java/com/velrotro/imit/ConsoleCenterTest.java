/*
 * Runs ConsoleCenter sessions over a pipe: bytes written to meter become the session's input, and
 * the output is whatever stream the test passes in. Recorder collects every listener callback so
 * tests can assert on received frames, send reports and connection codes. startAppSession must run
 * before feed, because it creates the in end that feed watches for emptiness. Tests poll with
 * waitFor because callbacks arrive after post or feed returns. closeStreams stops any session
 * still open and closes the pipe after each test.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrotro.imit.protocol.Protocol6650;
import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.stub.Dt6650Tester;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Job 17: the console library's sessions, sending, receiving and closed-link broadcast. */
public class ConsoleCenterTest extends AppTestCase {

	/**
	 * The action getConnectionClosedBroadcastAction must return; closedBroadcastCodes keeps only
	 * broadcasts with this action.
	 */
	private static final String CLOSED_ACTION = "com.meterbox.broadcast.bluetooth.state.connection.insendlib";

	private final Recorder recorder = new Recorder();
	/**
	 * Write end of the pipe; the session reads through in, which is connected to it afresh in each
	 * test.
	 */
	private final PipedOutputStream meter = new PipedOutputStream();
	private PipedInputStream in;
	/**
	 * A second console that only the synchronous-engine test creates; closeStreams stops it if its
	 * session is still running.
	 */
	private ConsoleCenter extra;

	/**
	 * The lists are synchronized because callbacks can come from threads other than the test's
	 * while the test reads them.
	 */
	static class Recorder implements DataReceiverListener {
		final List<XReceiveMessage> received = Collections.synchronizedList(new ArrayList<>());
		final List<String> reports = Collections.synchronizedList(new ArrayList<>());
		final List<Thread> reportThreads = Collections.synchronizedList(new ArrayList<>());
		final List<Integer> connection = Collections.synchronizedList(new ArrayList<>());

		@Override
		public void dataReceive(XReceiveMessage message) {
			received.add(message);
		}

		@Override
		public void dataSendReport(XSendMessage message) {
			// Each report is kept as hex:status, for example 7e01f5:2, so a whole sequence can be
			// compared to a list of strings.
			reports.add(message.getSendData() + ":" + message.getSendStatus());
			// Lets a test check which thread delivered a given report.
			reportThreads.add(Thread.currentThread());
		}

		@Override
		public void connectionReport(XConnectionMessage message) {
			connection.add(message.getCode());
		}
	}

	/**
	 * Makes a new 4096-byte pipe on meter, then starts the app's own console on it with the given
	 * output and this test's listener.
	 */
	private ConsoleCenter startAppSession(OutputStream out) throws IOException {
		in = new PipedInputStream(meter, 4096);
		ConsoleCenter console = app.getConsole();
		console.setDataReceiverListener(recorder);
		console.startSession(in, out);
		return console;
	}

	@After
	public void closeStreams() throws IOException {
		// The extra console is stopped first, then the app's, and closing meter last ends the read
		// side of the pipe.
		if (extra != null && extra.isSessionStarted()) {
			extra.stopSession();
		}
		if (app.isSessionStarted()) {
			app.stopSession();
		}
		meter.close();
	}

	private static XSendMessage message(String hex) {
		XSendMessage message = new XSendMessage();
		message.setSendPassAnalysis(true);
		message.setSendData(hex);
		return message;
	}

	private static Dt6650Tester.Readings earth(int count) {
		Dt6650Tester.Readings readings = new Dt6650Tester.Readings(Dt6650Tester.EARTH);
		readings.value1 = new Dt6650Tester.Value(count, 2);
		return readings;
	}

	/**
	 * Writes the bytes, then waits until the pipe is empty, so each call is read before the next
	 * is written; this is what lets a test split one frame over two reads.
	 */
	private void feed(byte[] bytes) throws IOException {
		meter.write(bytes);
		meter.flush();
		waitFor("the console to read", () -> {
			try {
				return in.available() == 0;
			} catch (IOException e) {
				// An IOException while polling fails the test instead of being treated as not
				// ready.
				throw new AssertionError(e);
			}
		});
	}

	/**
	 * Fails with the object's text when the received message at that index did not parse as a
	 * Protocol6650.
	 */
	private Protocol6650 frame(int index) {
		Object obj = recorder.received.get(index).getObj();
		assertTrue("not a Protocol6650: " + obj, obj instanceof Protocol6650);
		return (Protocol6650) obj;
	}

	/**
	 * Collects the int extra named code, 0 when absent, of each closed-link broadcast in the order
	 * they were sent.
	 */
	private List<Integer> closedBroadcastCodes() {
		List<Integer> codes = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (CLOSED_ACTION.equals(intent.getAction())) {
				codes.add(intent.getIntExtra("code", 0));
			}
		}
		return codes;
	}

	@Test
	public void framesFedToTheSessionReachTheListenerAsProtocol6650() throws IOException {
		startAppSession(new ByteArrayOutputStream());
		assertTrue(app.isSessionStarted());

		byte[] first = Dt6650Tester.encode(earth(1234));
		byte[] second = Dt6650Tester.encode(earth(567));
		// Three junk bytes come first and the first frame is split at byte 20, yet exactly two
		// frames must be found, the first with its source bytes intact and a passing checksum.
		feed(new byte[] { 0x11, 0x22, 0x33 });
		feed(Arrays.copyOfRange(first, 0, 20));
		feed(Arrays.copyOfRange(first, 20, first.length));
		feed(second);
		waitFor("two frames", () -> recorder.received.size() == 2);

		assertTrue(recorder.received.get(0).isPassCheckSum());
		assertArrayEquals(first, recorder.received.get(0).getSourceData());
		assertEquals(Dt6650Tester.EARTH, frame(0).getRecMode());
		// Counts 1234 and 567 with 2 decimals read back as 12.34 and 5.67.
		assertEquals("12.34", frame(0).getStrValue1());
		assertEquals("5.67", frame(1).getStrValue1());
	}

	@Test
	public void postedMessagesAreWrittenAndTheirStatusReported() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ConsoleCenter console = startAppSession(out);

		// 7g is not valid hex: it is reported with status 1 then -1 and none of it reaches the
		// output, while 7e01f5 reports 1 then 2 and writes its three bytes.
		XSendMessage bad = message("7g");
		XSendMessage good = message("7e01f5");
		assertEquals(XSendMessage.SEND_STATUS_WAITING, good.getSendStatus());
		console.post(bad);
		console.post(good);
		waitFor("the sent report", () -> good.getSendStatus() == XSendMessage.SEND_STATUS_SENT);

		assertArrayEquals(new byte[] { 0x7e, 0x01, (byte) 0xf5 }, out.toByteArray());
		assertEquals(Arrays.asList("7g:1", "7g:-1", "7e01f5:1", "7e01f5:2"), recorder.reports);
		// A message that fails before writing causes no connection report.
		assertTrue(recorder.connection.isEmpty());
	}

	@Test
	public void theThirtyFirstQueuedMessageOverflowsAndTheQueueDrains() throws IOException {
		// Only the array write blocks on release, so the first message stays in mid-send while the
		// others queue behind it.
		CountDownLatch release = new CountDownLatch(1);
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		ConsoleCenter console = startAppSession(new OutputStream() {
			@Override
			public void write(int b) {
				written.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				written.write(b, off, len);
			}
		});

		console.post(message("00"));
		// Once 00:1 is reported, 00 is the message held in write, so the next 30 posts all wait in
		// the queue.
		waitFor("the first send", () -> recorder.reports.contains("00:1"));
		for (int i = 1; i <= 30; i++) {
			console.post(message(String.format("%02x", i)));
		}
		// None of the 30 queued messages has been reported yet, so the only report so far is 00:1.
		assertEquals(1, recorder.reports.size());
		XSendMessage overflow = message("ff");
		console.post(overflow);
		// The 31st queued message is refused inside post itself: its status and the ff:-2 report
		// are already present when post returns.
		assertEquals(XSendMessage.SEND_STATUS_STACK_OVER_FLOW, overflow.getSendStatus());
		assertEquals("ff:-2", recorder.reports.get(1));

		release.countDown();
		waitFor("the queue to drain", () -> recorder.reports.contains("1e:2"));
		// Expected output is bytes 0x00 to 0x1e in order, that is 00 plus the 30 queued messages,
		// with ff never written; 1e:2 is the last report waited for.
		byte[] expected = new byte[31];
		for (int i = 0; i < expected.length; i++) {
			expected[i] = (byte) i;
		}
		assertArrayEquals(expected, written.toByteArray());
	}

	@Test
	public void aBrokenLinkIsReportedAndBroadcast() throws IOException {
		// Only write(int) is overridden and it always throws, so every send fails.
		ConsoleCenter console = startAppSession(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("socket closed");
			}
		});
		assertEquals(CLOSED_ACTION, console.getConnectionClosedBroadcastAction());

		XSendMessage sent = message("7e");
		console.post(sent);
		waitFor("the write failure", () -> recorder.connection.size() == 1);
		assertEquals(XSendMessage.SEND_STATUS_FAIL, sent.getSendStatus());
		// One failed write gives connection code 667, send status FAIL, and then a single closed
		// broadcast with code 88.
		assertEquals(Integer.valueOf(667), recorder.connection.get(0));
		waitFor("the closed broadcast", () -> closedBroadcastCodes().equals(Arrays.asList(88)));

		// Closing the pipe ends the read side, which adds a second connection report and a
		// broadcast with code 89 after the 88.
		meter.close();
		waitFor("the read end", () -> recorder.connection.size() == 2);
		waitFor("the second closed broadcast", () -> closedBroadcastCodes().equals(Arrays.asList(88, 89)));
	}

	@Test
	public void theSynchronousEngineSendsOnTheCallersThreadAndReceives() throws IOException {
		// A separate console is set to SENDENGINE_TYPE_SYNCHRO and given its own pipe on meter, so
		// the app's console takes no part.
		extra = new ConsoleCenter();
		CenterAttribute attribute = new CenterAttribute(app);
		attribute.setSendEngineType(CSettingConstant.SENDENGINE_TYPE_SYNCHRO);
		attribute.setSendPassAnalysis(true);
		extra.initConsole(attribute);
		extra.setDataReceiverListener(recorder);
		in = new PipedInputStream(meter, 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		extra.startSession(in, out);

		XSendMessage sent = message("7e02f5");
		extra.post(sent);
		// With the synchronous engine, post returns only after writing, so the status, bytes and
		// both reports are checked without waiting, and the final report came on the test's own
		// thread.
		assertEquals(XSendMessage.SEND_STATUS_SENT, sent.getSendStatus());
		assertArrayEquals(new byte[] { 0x7e, 0x02, (byte) 0xf5 }, out.toByteArray());
		assertEquals(Arrays.asList("7e02f5:1", "7e02f5:2"), recorder.reports);
		assertSame(Thread.currentThread(), recorder.reportThreads.get(1));

		// Receiving still works through the pipe: 4321 with 2 decimals reads 43.21.
		feed(Dt6650Tester.encode(earth(4321)));
		waitFor("the frame", () -> recorder.received.size() == 1);
		assertEquals("43.21", frame(0).getStrValue1());
	}
}
