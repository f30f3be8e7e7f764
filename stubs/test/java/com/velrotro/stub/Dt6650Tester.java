// Stand-in for the DT6650 installation tester device, written for this project's tests and start.
package com.velrotro.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays the tester's side of the RFCOMM link: it builds 36-byte frames the way
 * {@code Protocol6650.iniFromBytes} and {@code IMitProtocolAdapter.doReceiveDataSplit} read them,
 * and streams them from a thread of its own.
 *
 * <pre>
 * frame[0]      0x7e            start marker (splitter)
 * frame[1]      0x00            not read by the app
 * frame[2]      0x1e            payload length 30; the decoder requires it
 * frame[3..32]  payload         databuf[0..29], see below
 * frame[33..34] 0x00            not read by the app
 * frame[35]     0xf5            end marker (splitter)
 *
 * databuf[0..4]  settings: sub-function, F2, F3, F4, test key
 * databuf[5..6]  0x55 0xAA      marker (offset+0, offset+1, offset = 5)
 * databuf[7]     function       0x31..0x36 (offset+2)
 * databuf[9..11]  value 1: low, high, flag byte (offset+4..+6)
 * databuf[12..14] value 2 (offset+7..+9)
 * databuf[15..17] value 3 (offset+10..+12)
 * databuf[18..20] value 4 (offset+13..+15)
 * databuf[21]    status (offset+16): 0x80 warn, 0x40 lock, 0x20 cal, 0x08 beep (EARTH) or
 *                voltages valid (VOLTAGE, LOOP/PFC, RCD), 0x02 hold
 * databuf[22]    slots (offset+17): 0x01..0x08 OL of value 1..4, 0x10..0x80 NoData of value 1..4
 * databuf[23]    test (offset+18): 0x01 HV alarm, 0x02 testing, 0x04 invalid, 0x40 RCD replay
 * databuf[24..25] N-PE count, databuf[26..27] L-N count (offset+19..+22)
 * </pre>
 */
public class Dt6650Tester {

	public static final int EARTH = 0x31;
	public static final int INSULATION = 0x32;
	public static final int LOW_OHM = 0x33;
	public static final int VOLTAGE = 0x34;
	public static final int LOOP_PFC = 0x35;
	public static final int RCD = 0x36;

	public static final int FRAME_LENGTH = 36;
	private static final int OFFSET = 5;

	/** One reading slot: a 16-bit count and the flag byte that goes with it. */
	public static class Value {
		/** Raw unsigned count, 0..65535, sent little-endian. */
		public int count;
		/** Decimal places (low nibble of the flag byte); 0 or 1 for RCD value 1. */
		public int point;
		/**
		 * Bit 7 of the flag byte. A minus sign in most places; the "&gt;" (less) marker for
		 * LOOP/PFC values 1-2 and RCD values 1-2.
		 */
		public boolean negative;
		/** Unit code, bits 4-6 of the flag byte (bits 5-6 for RCD value 1); meaning per mode. */
		public int unit;
		/** RCD value 1 only: auto-test step, the low nibble of the flag byte. */
		public int step;
		public boolean noData;
		public boolean ol;

		public Value() {
		}

		public Value(int count, int point) {
			this.count = count;
			this.point = point;
		}

		public Value copy() {
			Value v = new Value(count, point);
			v.negative = negative;
			v.unit = unit;
			v.step = step;
			v.noData = noData;
			v.ol = ol;
			return v;
		}
	}

	/** What the tester shows. Fill the fields, then hand it to the tester or to encode(). */
	public static class Readings {
		/** 0x31 EARTH .. 0x36 RCD. */
		public int function = EARTH;
		/** databuf[0]: sub-function (voltage, range, V/Phase, Loop/PFC, RCD mode). */
		public int subFunction;
		/** databuf[1] for LOOP/PFC (current) and RCD (trip current). */
		public int f2;
		/** databuf[2] for RCD (type of RCD). */
		public int f3;
		/** databuf[3] for INSULATION (reference) and RCD (phase). */
		public int f4;
		/** databuf[4]: test key held (0x31 for EARTH, 1 for the others). */
		public boolean test;

		/** Beeper: status bit 3 (EARTH), databuf[1] (INSULATION, LOW OHM, VOLTAGE), bit 7 (LOOP/PFC, RCD). */
		public boolean beep;
		/** Lock: databuf[2] for INSULATION, status bit 6 otherwise. */
		public boolean lock;
		/** Calibrated / zeroed: databuf[3] (EARTH 0x31; LOW OHM, VOLTAGE, LOOP/PFC 1) and status bit 5. */
		public boolean cal;
		public boolean hold;
		public boolean warn;
		/** Status bit 3 in VOLTAGE, LOOP/PFC and RCD: L-PE (value 3), N-PE and L-N are valid. */
		public boolean voltagesValid;

		/** HV alarm. */
		public boolean alarm;
		public boolean testing;
		public boolean invalid;
		/** RCD auto: replay stored results instead of recording the current step. */
		public boolean replay;

		/** N-PE and L-N counts, unsigned, used with voltagesValid. */
		public int nPe;
		public int lN;

		public Value value1 = new Value();
		public Value value2 = new Value();
		public Value value3 = new Value();
		public Value value4 = new Value();

		public Readings() {
		}

		public Readings(int function) {
			this.function = function;
		}

		public Readings copy() {
			Readings r = new Readings(function);
			r.subFunction = subFunction;
			r.f2 = f2;
			r.f3 = f3;
			r.f4 = f4;
			r.test = test;
			r.beep = beep;
			r.lock = lock;
			r.cal = cal;
			r.hold = hold;
			r.warn = warn;
			r.voltagesValid = voltagesValid;
			r.alarm = alarm;
			r.testing = testing;
			r.invalid = invalid;
			r.replay = replay;
			r.nPe = nPe;
			r.lN = lN;
			r.value1 = value1.copy();
			r.value2 = value2.copy();
			r.value3 = value3.copy();
			r.value4 = value4.copy();
			return r;
		}
	}

	private Readings readings;
	private final long periodMillis;
	private Thread writer;
	private OutputStream feeder;
	private volatile boolean running;

	public Dt6650Tester() {
		this(new Readings(), 100);
	}

	public Dt6650Tester(Readings readings) {
		this(readings, 100);
	}

	public Dt6650Tester(Readings readings, long periodMillis) {
		this.readings = readings.copy();
		this.periodMillis = periodMillis;
	}

	/** Replaces the readings; the next frame shows them. The tester keeps its own copy. */
	public synchronized void setReadings(Readings readings) {
		this.readings = readings.copy();
	}

	/** A copy of the current readings, to change and pass back to setReadings. */
	public synchronized Readings getReadings() {
		return readings.copy();
	}

	/** One frame of the current readings. */
	public synchronized byte[] frame() {
		return encode(readings);
	}

	/** Builds one 36-byte frame as Protocol6650 decodes it. */
	public static byte[] encode(Readings r) {
		int[] d = new int[30];
		int fn = r.function;
		boolean earth = fn == EARTH;
		boolean threeVoltages = fn == VOLTAGE || fn == LOOP_PFC || fn == RCD;

		d[0] = r.subFunction;
		if (fn == INSULATION || fn == LOW_OHM || fn == VOLTAGE) {
			d[1] = r.beep ? 1 : 0;
		} else {
			d[1] = r.f2;
		}
		if (fn == INSULATION) {
			d[2] = r.lock ? 1 : 0;
		} else {
			d[2] = r.f3;
		}
		if (fn == INSULATION || fn == RCD) {
			d[3] = r.f4;
		} else if (r.cal) {
			d[3] = earth ? 0x31 : 1;
		}
		if (r.test) {
			d[4] = earth ? 0x31 : 1;
		}

		d[OFFSET] = 0x55;
		d[OFFSET + 1] = 0xAA;
		d[OFFSET + 2] = fn;

		putValue(d, OFFSET + 4, r.value1, fn == RCD);
		putValue(d, OFFSET + 7, r.value2, false);
		putValue(d, OFFSET + 10, r.value3, false);
		putValue(d, OFFSET + 13, r.value4, false);

		int status = 0;
		if (r.warn) {
			status |= 0x80;
		}
		if (r.lock && fn != INSULATION) {
			status |= 0x40;
		}
		if (r.cal) {
			status |= 0x20;
		}
		if (r.beep && earth) {
			status |= 0x08;
		}
		if (r.beep && (fn == LOOP_PFC || fn == RCD)) {
			status |= 0x80;
		}
		if (r.voltagesValid && threeVoltages) {
			status |= 0x08;
		}
		if (r.hold) {
			status |= 0x02;
		}
		d[OFFSET + 16] = status;

		Value[] slots = { r.value1, r.value2, r.value3, r.value4 };
		int slotBits = 0;
		for (int i = 0; i < 4; i++) {
			if (slots[i].ol) {
				slotBits |= 0x01 << i;
			}
			if (slots[i].noData) {
				slotBits |= 0x10 << i;
			}
		}
		d[OFFSET + 17] = slotBits;

		int testBits = 0;
		if (r.alarm) {
			testBits |= 0x01;
		}
		if (r.testing) {
			testBits |= 0x02;
		}
		if (r.invalid) {
			testBits |= 0x04;
		}
		if (r.replay) {
			testBits |= 0x40;
		}
		d[OFFSET + 18] = testBits;

		d[OFFSET + 19] = r.nPe & 0xff;
		d[OFFSET + 20] = (r.nPe >> 8) & 0xff;
		d[OFFSET + 21] = r.lN & 0xff;
		d[OFFSET + 22] = (r.lN >> 8) & 0xff;

		byte[] frame = new byte[FRAME_LENGTH];
		frame[0] = (byte) 0x7e;
		frame[2] = (byte) 0x1e;
		for (int i = 0; i < d.length; i++) {
			frame[3 + i] = (byte) d[i];
		}
		frame[FRAME_LENGTH - 1] = (byte) 0xf5;
		return frame;
	}

	private static void putValue(int[] d, int at, Value v, boolean rcdFirst) {
		d[at] = v.count & 0xff;
		d[at + 1] = (v.count >> 8) & 0xff;
		int flag = v.negative ? 0x80 : 0;
		if (rcdFirst) {
			// RCD value 1: bits 5-6 unit, bit 4 one decimal place, low nibble auto-test step
			flag |= (v.unit & 0x03) << 5;
			flag |= (v.point & 0x01) << 4;
			flag |= v.step & 0x0f;
		} else {
			flag |= (v.unit & 0x07) << 4;
			flag |= v.point & 0x0f;
		}
		d[at + 2] = flag;
	}

	/**
	 * Starts writing a frame every period into feeder, from a thread of its own that lives until
	 * stop() or until a write fails (the app closed the link).
	 */
	public synchronized void start(OutputStream feeder) {
		if (running) {
			throw new IllegalStateException("already streaming");
		}
		this.feeder = feeder;
		running = true;
		writer = new Thread(this::stream, "Dt6650Tester");
		writer.setDaemon(true);
		writer.start();
	}

	/** Streams into the socket's input side: the app reads what is written here. */
	public void attach(BluetoothSocket socket) {
		start(Shadows.shadowOf(socket).getInputStreamFeeder());
	}

	private void stream() {
		OutputStream out = feeder;
		try {
			while (running) {
				out.write(frame());
				out.flush();
				Thread.sleep(periodMillis);
			}
		} catch (IOException | InterruptedException e) {
			// link closed by the app, or stop(): end quietly
		} finally {
			running = false;
		}
	}

	/**
	 * Ends streaming, like switching the tester off: the thread ends and the stream is closed,
	 * so the app reads end of stream.
	 */
	public void stop() {
		Thread t;
		OutputStream out;
		synchronized (this) {
			running = false;
			t = writer;
			out = feeder;
			writer = null;
			feeder = null;
		}
		if (t != null) {
			t.interrupt();
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	/** Makes a bonded device with this address and name and adds it to the default adapter's bonded set. */
	public static BluetoothDevice bond(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		ShadowBluetoothDevice shadowDevice = Shadows.shadowOf(device);
		shadowDevice.setName(name);
		shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<>();
		Set<BluetoothDevice> current = adapter.getBondedDevices();
		if (current != null) {
			bonded.addAll(current);
		}
		bonded.add(device);
		Shadows.shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}
}
