/*
 * Checks that the console library reads commands from a protocol XML file and turns a send message
 * into bytes. The first test feeds the file through a Resources override wired into
 * CenterAttribute, starts a session over piped streams and waits for the bytes to be sent. The
 * second test builds XProtocolConvert directly from XProtocolReader and checks byte layouts,
 * refused commands and a broken file. The protocol file is a classpath test resource that is
 * opened fresh on every call.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.res.Resources;

import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.protocol.XProtocolReader;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/** Job 17: commands read from a protocol file (XProtocolReader) and sent with analysis on. */
public class ProtocolFileTest extends AppTestCase {

	/**
	 * The overridden openRawResource asserts that it receives this same id and answers with the
	 * test file, so no packaged resource is looked up.
	 */
	private static final int PROTOCOL_RES = 0x7f0f0001;

	private static InputStream protocolFile() {
		// Returns a new stream on every call, because a reader consumes the stream it is given.
		return ProtocolFileTest.class.getResourceAsStream("/console/protocol.xml");
	}

	private static XSendMessage command(String name) {
		XSendMessage message = new XSendMessage();
		message.setType(name);
		return message;
	}

	/**
	 * Narrows each int to a byte so that values above 0x7f can be written plainly; for example,
	 * 0xf5 becomes the byte -11.
	 */
	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	@Test
	public void aConsoleWithAnalysisOnSendsTheCommandOfItsProtocolFile() throws IOException {
		Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				assertEquals(PROTOCOL_RES, id);
				return protocolFile();
			}
		};
		CenterAttribute attribute = new CenterAttribute(new Application() {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
		// The resource id is set before initConsole, because a command can be found right after
		// that call, so the protocol must already be loaded through the overridden Resources.
		attribute.setProtocolRes(PROTOCOL_RES);
		ConsoleCenter console = new ConsoleCenter();
		console.initConsole(attribute);
		assertEquals(4, console.findCommand("send", "read").getLength());

		// The meter side is a pipe that stays silent; only the output the console writes is
		// examined.
		PipedOutputStream meter = new PipedOutputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		console.startSession(new PipedInputStream(meter), out);
		try {
			XSendMessage read = command("read");
			read.putUnitValue("addr", 0x1234);
			console.post(read);
			// Sending completes off the test thread, so the test polls the message's status before
			// reading the output buffer.
			waitFor("the sent command", () -> read.getSendStatus() == XSendMessage.SEND_STATUS_SENT);
			// The two-byte addr value 0x1234 lands high byte first, as 0x12 then 0x34, between the
			// framing bytes the file fixes.
			assertArrayEquals(bytes(0x7e, 0x12, 0x34, 0xf5), out.toByteArray());
		} finally {
			console.stopSession();
			meter.close();
		}
	}

	@Test
	public void unitsAreLaidOutByTheFileAndUnknownCommandsRefused() throws ConsoleException {
		XProtocolConvert convert = new XProtocolConvert(
				new XProtocolReader(protocolFile(), Command.class, Unit.class).getCommandList());
		ConsoleCenter console = app.getConsole();
		console.setxProtocolConvert(convert);
		// setxProtocolConvert replaces the app console's converter, so lookups then return the
		// converter's own Command objects. No send command named reply is found.
		assertSame(convert.findTargetCommandByName("send", "mode"), console.findCommand("send", "mode"));
		assertNull(console.findCommand("send", "reply"));

		XSendMessage read = command("read");
		read.putUnitValue("addr", 0xabcd);
		assertArrayEquals(bytes(0x7e, 0xab, 0xcd, 0xf5), convert.convertForSend(read));
		// A unit that is left unset is written as zero bytes.
		assertArrayEquals(bytes(0x7e, 0x00, 0x00, 0xf5), convert.convertForSend(command("read")));
		assertArrayEquals(bytes(0x7e, 0x31, 0, 0, 0, 0), convert.convertForSend(command("mode")));
		assertArrayEquals(bytes(0x7e, 0x00, 0x01, 0x02, 0x03), convert.convertForSend(command("zero")));

		for (String name : new String[] { "reply", "missing" }) {
			try {
				convert.convertForSend(command(name));
				fail("sent " + name);
			} catch (ConsoleException expected) {
				// not a send command of the file
			}
		}
		// A truncated document makes the reader's constructor throw IllegalStateException rather
		// than return a partial list.
		try {
			new XProtocolReader(new ByteArrayInputStream("<protocol><command".getBytes()), Command.class,
					Unit.class);
			fail("read a broken file");
		} catch (IllegalStateException expected) {
			// the file cannot be parsed
		}
	}
}
