/*
 * Builds frames with the Dt6650Tester encoder and pins the strings and flags Protocol6650 decodes
 * for each of the six functions, often changing one field and decoding again. The RCD auto tests
 * decode a run of frames in turn. Each decode makes a new Protocol6650, yet the last one holds
 * every step, so the step results live in state shared between decodes; the static
 * DataAnalyze_SDCard fields show the same values.
 */
package com.velrotro.imit.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrotro.imit.AppTestCase;
import com.velrotro.stub.Dt6650Tester;
import com.velrotro.stub.Dt6650Tester.Readings;

import org.junit.Test;

/** Live readings (job 5): what Protocol6650 decodes from one meter frame. */
public class Protocol6650Test extends AppTestCase {

	/**
	 * A reading reads as count over ten to the power point, so 5678 with point 2 reads 56.78; the
	 * unit code's meaning depends on the function.
	 */
	private static Dt6650Tester.Value v(int count, int point, int unit) {
		Dt6650Tester.Value value = new Dt6650Tester.Value(count, point);
		value.unit = unit;
		return value;
	}

	/**
	 * Encodes and then decodes, so each check covers both the tester's bit layout and the decoder.
	 */
	private static Protocol6650 decode(Readings r) {
		return new Protocol6650(Dt6650Tester.encode(r));
	}

	@Test
	public void eachFunctionDecodesItsValuesUnitsAndTexts() {
		Readings earth = new Readings(Dt6650Tester.EARTH);
		earth.value1 = v(5678, 2, 0);
		earth.value2 = v(25, 1, 0);
		Protocol6650 p = decode(earth);
		assertEquals(0x31, p.iFunction);
		assertEquals("56.78", p.strValue1);
		assertEquals("2.5", p.strValue2);
		assertEquals("mA", p.strUnit2);
		assertEquals("EARTH", p.strfunction);
		assertEquals("", p.strparameters);
		assertEquals("56.78" + p.strUnit1 + ",2.5mA", p.strresults);

		Readings insulation = new Readings(Dt6650Tester.INSULATION);
		insulation.subFunction = 2;
		insulation.f4 = 3;
		insulation.lock = true;
		insulation.value1 = v(5000, 1, 1);
		insulation.value2 = v(498, 0, 0);
		// 5000 at one place reads 500.0, with unit code 1 giving a G unit and 0 an M unit. Value
		// 2, 498 with no places, still reads 498.0.
		p = decode(insulation);
		assertEquals("500.0", p.strValue1);
		assertTrue(p.strUnit1, p.strUnit1.startsWith("G"));
		assertEquals("498.0", p.strValue2);
		assertEquals("V", p.strUnit2);
		assertEquals("INSULATION", p.strfunction);
		assertEquals("ON", p.strF3Value);
		assertTrue(p.strparameters, p.strparameters.startsWith("Terminal voltage=500,Reference=1.0M"));
		insulation.value1.unit = 0;
		assertTrue(decode(insulation).strUnit1.startsWith("M"));

		Readings lowOhm = new Readings(Dt6650Tester.LOW_OHM);
		lowOhm.subFunction = 1;
		lowOhm.cal = true;
		lowOhm.value1 = v(52, 2, 0);
		lowOhm.value2 = v(2100, 1, 0);
		p = decode(lowOhm);
		assertEquals("0.52", p.strValue1);
		assertEquals("210.0", p.strValue2);
		assertEquals("mA", p.strUnit2);
		assertEquals("LOW OHM", p.strfunction);
		assertEquals("PIC_CLRZERO", p.strF4Value);
		assertTrue(p.strparameters, p.strparameters.startsWith("Continuity=1.0"));

		Readings voltage = new Readings(Dt6650Tester.VOLTAGE);
		voltage.value1 = v(2301, 1, 1);
		voltage.value2 = v(500, 1, 0);
		voltage.value3 = v(230, 0, 0);
		voltage.voltagesValid = true;
		voltage.nPe = 5;
		voltage.lN = 231;
		// 2301 at one place is 230.1 V and 500 is 50.0 Hz. With voltagesValid set, value 3 and the
		// counts give L-PE 230.0 V, N-PE 5.0 V and L-N 231.0 V; cleared, all three read ---V.
		p = decode(voltage);
		assertEquals("230.1", p.strValue1);
		assertEquals("V", p.strUnit1);
		assertEquals("50.0", p.strValue2);
		assertEquals("HZ", p.strUnit2);
		assertEquals("VOLTAGE/PHASE,Voltage", p.strfunction);
		assertEquals("V/Phase=L-PE", p.strparameters);
		assertEquals("50.0HZ,L-PE=230.0V,N-PE=5.0V,L-N=231.0V", p.strresults);
		// Sub-function 3 switches to the Phase reading; unit code 0 then puts a < before value 1.
		voltage.subFunction = 3;
		voltage.value1.unit = 3;
		voltage.voltagesValid = false;
		p = decode(voltage);
		assertEquals("VOLTAGE/PHASE,Phase", p.strfunction);
		assertEquals("230.11.2.3,50.0HZ,L-PE=---V,N-PE=---V,L-N=---V", p.strresults);
		voltage.value1.unit = 0;
		assertEquals("<230.1", decode(voltage).strValue1);

		Readings loop = new Readings(Dt6650Tester.LOOP_PFC);
		loop.f2 = 1;
		loop.value1 = v(150, 2, 0);
		loop.value1.negative = true;
		loop.value2 = v(12, 1, 1);
		loop.value4 = v(230, 0, 0);
		// The negative bit on value 1 shows as >, and 150 at two places reads 1.5. f2 of 1 gives
		// Hi Amp, sub-function 0 gives L-PE and PFC, and a clear cal flag gives ZERO=NG.
		p = decode(loop);
		assertEquals(">1.5", p.strValue1);
		assertEquals("1.2", p.strValue2);
		assertEquals("KA", p.strUnit2);
		assertEquals("LOOP/PFC", p.strfunction);
		assertEquals("Loop/PFC=L-PE,PFC,Current=Hi Amp,ZERO=NG", p.strparameters);
		assertEquals(">1.5" + p.strUnit1 + ",1.2KAUL=230 V", p.strresults);
		// Sub-function 1 gives L-N and PSC, cal turns ZERO to OK, and unit code 1 gives an m unit.
		loop.subFunction = 1;
		loop.cal = true;
		loop.value1.unit = 1;
		p = decode(loop);
		assertEquals("Loop/PFC=L-N,PSC,ZERO=OK", p.strparameters);
		assertTrue(p.strUnit1, p.strUnit1.startsWith("m"));

		Readings rcd = new Readings(Dt6650Tester.RCD);
		rcd.subFunction = 2;
		rcd.f3 = 1;
		rcd.f4 = 1;
		rcd.value1 = v(235, 1, 0);
		rcd.value2 = v(2305, 0, 0);
		rcd.value3 = v(230, 0, 0);
		rcd.value4 = v(50, 0, 0);
		rcd.voltagesValid = true;
		rcd.nPe = 3;
		rcd.lN = 230;
		// 235 at one place is 23.5 mS. Sub-function 2 is X1, f3 and f4 of 1 give AC S, and f2 of 0
		// gives a 30mA trip. Value 2, 2305 with no places, still shows UF as 230.5 V.
		p = decode(rcd);
		assertEquals("23.5", p.strValue1);
		assertEquals("mS", p.strUnit1);
		assertEquals("RCD,X1", p.strfunction);
		assertEquals("Trip current=30mA,Type Of RCD=AC S", p.strparameters);
		assertEquals("Phase=" + p.strF4Value + ",23.5mS,L-PE=230V,N-PE=3V,L-N=230V,UF:230.5 V,UL:50 V",
				p.strresults);
		// Sub-function 5 is RAMP, which reads in mA, and f2 of 5 gives a 10mA trip.
		rcd.subFunction = 5;
		rcd.f2 = 5;
		p = decode(rcd);
		assertEquals("RCD,RAMP", p.strfunction);
		assertEquals("mA", p.strUnit1);
		assertEquals("10mA", p.strF2Value);
	}

	@Test
	public void flagsMarkTheReadings() {
		Readings earth = new Readings(Dt6650Tester.EARTH);
		earth.value1 = v(1234, 2, 0);
		earth.value1.negative = true;
		earth.value2 = v(12345, 1, 0);
		// The decoder shortens the number: 1234 at two places with a minus reads -12.3, and 12345
		// at one place reads 1234. with a trailing point.
		Protocol6650 p = decode(earth);
		assertEquals("-12.3", p.strValue1);
		assertEquals("1234.", p.strValue2);
		assertFalse(p.bAlarmFlag);
		assertEquals("", p.strstatus);
		assertEquals("Test Result=Valid", p.strtestresult);

		// Alarm sets bAlarmFlag and, with hold, gives the status HV,Hold,. Testing replaces the
		// valid result. The NoData and OL slot bits show ---- and OL, in strresults too.
		earth.alarm = true;
		earth.hold = true;
		earth.testing = true;
		earth.value1.noData = true;
		earth.value2.ol = true;
		p = decode(earth);
		assertTrue(p.bAlarmFlag);
		assertEquals("HV,Hold,", p.strstatus);
		assertEquals("Testing", p.strtestresult);
		assertEquals("----", p.strValue1);
		assertEquals("OL", p.strValue2);
		assertEquals("----" + p.strUnit1 + ",OLmA", p.strresults);

		// On RCD the invalid bit gives an Invalid result. NoData on values 2 and 4 shows UF and UL
		// as ----, and the cleared voltagesValid bit shows ---V.
		Readings rcd = new Readings(Dt6650Tester.RCD);
		rcd.subFunction = 1;
		rcd.value1 = v(235, 1, 0);
		rcd.value1.ol = true;
		rcd.value2.noData = true;
		rcd.value4.noData = true;
		rcd.invalid = true;
		rcd.alarm = true;
		p = decode(rcd);
		assertTrue(p.bAlarmFlag);
		assertEquals("OL", p.strValue1);
		assertEquals("Test Result=Invalid", p.strtestresult);
		assertTrue(p.strresults, p.strresults.endsWith(",OLmS,L-PE=---V,N-PE=---V,L-N=---V,UF:---- V,UL:---- V"));
	}

	@Test
	public void rcdAutoCollectsOneResultPerStep() {
		Readings rcd = new Readings(Dt6650Tester.RCD);
		int[] steps = { 1, 2, 3, 4, 7, 8 };
		String[] shown = { "11.0", "12.0", "13.0", "14.0", "17.0", "18.0" };
		Protocol6650 p = null;
		// Steps 1 to 4, 7 and 8 carry 11.0 to 18.0, with steps 7 and 8 landing in the fifth and
		// sixth slots; neither the test key nor testing is set.
		for (int step : steps) {
			rcd.value1 = v(step * 10 + 100, 1, 0);
			rcd.value1.step = step;
			p = decode(rcd);
		}
		assertEquals("RCD,Auto", p.strfunction);
		assertEquals("30mA", p.strF2Value);
		String[] rcdStrings = { p.strRCD1, p.strRCD2, p.strRCD3, p.strRCD4, p.strRCD5, p.strRCD6 };
		String[] data = { DataAnalyze_SDCard.data1, DataAnalyze_SDCard.data2, DataAnalyze_SDCard.data3,
				DataAnalyze_SDCard.data4, DataAnalyze_SDCard.data5, DataAnalyze_SDCard.data6 };
		for (int i = 0; i < 6; i++) {
			assertEquals(shown[i], rcdStrings[i]);
			assertEquals(shown[i], data[i]);
			assertTrue(p.strresults, p.strresults.contains(":" + shown[i] + "ms,"));
		}
		assertTrue(p.strresults, p.strresults.endsWith("18.0ms,UF:0.0 V,UL:0 V"));

		// With a 500mA trip the results end at the fourth step, 14.0ms, not the sixth. UF and UL
		// read 0.0 V and 0 V from the zero counts of values 2 and 4.
		rcd.f2 = 3;
		p = decode(rcd);
		assertEquals("500mA", p.strF2Value);
		assertTrue(p.strresults, p.strresults.endsWith("14.0ms,UF:0.0 V,UL:0 V"));
	}

	@Test
	public void rcdAutoTestRecordsEachStepOfTheRunningTest() {
		Readings rcd = new Readings(Dt6650Tester.RCD);
		// An idle frame comes first; then frames with the test key and testing set carry 20.1 to
		// 20.6, and the negative bit on step 6 shows as >20.6.
		decode(rcd);
		rcd.test = true;
		rcd.testing = true;
		Protocol6650 p = null;
		for (int step = 1; step <= 6; step++) {
			rcd.value1 = v(200 + step, 1, 0);
			rcd.value1.step = step;
			rcd.value1.negative = step == 6;
			p = decode(rcd);
		}
		assertEquals("20.1", p.strRCD1);
		assertEquals("20.2", p.strRCD2);
		assertEquals("20.3", p.strRCD3);
		assertEquals("20.4", p.strRCD4);
		assertEquals("20.5", p.strRCD5);
		assertEquals(">20.6", p.strRCD6);
		assertEquals("30mA", p.strF2Value);
		assertTrue(p.strresults, p.strresults.contains(":>20.6ms,"));
	}

	@Test
	public void anIdleFrameAfterAMissedAutoStepIsStillRead() {
		Readings rcd = new Readings(Dt6650Tester.RCD);
		// Steps 1 and 2 are never sent, yet the step 3 frame after an idle frame still decodes as
		// RCD Auto with its UF and UL tail.
		decode(rcd);
		rcd.testing = true;
		rcd.value1 = v(203, 1, 0);
		rcd.value1.step = 3;
		Protocol6650 p = decode(rcd);
		assertEquals("RCD,Auto", p.strfunction);
		assertTrue(p.strresults, p.strresults.endsWith("UF:0.0 V,UL:0 V"));
	}
}
