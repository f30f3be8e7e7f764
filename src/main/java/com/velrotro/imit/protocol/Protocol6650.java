/*
 * Decodes one received frame into display values, flags and strings for six test functions: earth,
 * insulation, low resistance, voltage/phase, loop/PFC and RCD. The byte-array constructor first
 * creates fresh ValData holders. iniFromBytes then copies the payload to unsigned ints, checks the
 * frame type and a two-byte marker, and fills the holders with numbers, units and no-data or
 * overload flags for the function. A second pass in the same call turns those holders into the
 * public strings (results, parameters, status, test result) that callers read through the getters.
 * RCD auto tests span several frames, so step results and the settings seen while idle are kept in
 * static fields of DataAnalyze_SDCard and read back by later frames.
 */
package com.velrotro.imit.protocol;

import android.util.Log;

public class Protocol6650 {

	/**
	 * Row labels for the six RCD auto-test steps. When an auto-test result string is built, each
	 * label is followed by that step's value text and the unit suffix below.
	 */
	private static String labelX12_0 = "x1/2   0\ufffd\ufffd  :";
	private static String labelX12_180 = "x1/2   180\ufffd\ufffd:";
	private static String labelX1_0 = "x1     0\ufffd\ufffd  :";
	private static String labelX1_180 = "x1     180\ufffd\ufffd:";
	private static String labelX5_0 = "x5     0\ufffd\ufffd  :";
	private static String labelX5_180 = "x5     180\ufffd\ufffd:";
	/**
	 * Suffix appended after every RCD step value in the auto-test result string, followed by a
	 * comma.
	 */
	private static String unit = "ms";

	// record data
	int recMode;
	/**
	 * Only stored and returned by its accessors; iniFromBytes does not fill it.
	 */
	int[] measuredata;
	/**
	 * Frame payload as unsigned ints from 0 to 255, without the first three and last three bytes
	 * of the received buffer. Indexes 0 to 4 hold per-function setting bytes, and the measurement
	 * block starts at offset.
	 */
	int[] databuf;

	public boolean bRecord;

	// state
	public boolean bWarnFlag;
	public boolean bCalFlag; // 0:no cal, 1: cal
	public boolean bBeepFlag; // 0:no sound, 1: sound
	public boolean bHoldFlag; // 0:live data, 1: hold data
	public boolean bLockFlag; // 0:unlock, 1: lock
	public boolean bAlarmFlag; // 0:safe, 1:hv active
	public boolean bHighFlag;
	public boolean bTestFlag; // =0:IDLE, 1:TEST
	public boolean bTestRet; // =0:valid, 1:Invalid
	public boolean bTesting; // 0:ended, 1:testing

	/**
	 * Function code of the last decoded frame. It is not changed when a frame carries an
	 * unrecognised code, so the formatting pass then picks its branch from an earlier value, or
	 * from 0 on a new object.
	 */
	public int iFunction;
	/**
	 * Function codes compared with recMode, which is read from databuf[offset + 2]. strfunctions
	 * is indexed by the code minus EARTH, so 0x34 maps to index 3.
	 */
	public int EARTH = 0x31;
	public int INSULATION = 0x32;
	public int LOW_OHM = 0x33;
	public int VOLTAGE = 0x34;
	public int LOOP_PFC = 0x35;
	public int RCD = 0x36;
	public int RCD_AUTO = 0x37;

	public int iSubFunc;

	public int iSubFuncF2;
	public int iSubFuncF3;
	public int iSubFuncF4;

	/**
	 * Voltage-pair readings copied from the frame in voltage, loop/PFC and RCD frames. All three
	 * hold 5.000001E+6 when status bit 3 is clear, and the formatting pass tests only dNpe for
	 * that value.
	 */
	public double dLpe;
	public double dNpe;
	public double dLn;
	/**
	 * dUl comes from the raw 16-bit word at offset + 13, with no sign or decimal places applied.
	 * dUf is set only by RCD frames, from the second reading already divided by ten.
	 */
	public double dUl;
	public double dUf;

	/**
	 * Picture index chosen in the formatting pass: 1 for earth, 0 for insulation and low
	 * resistance, and 2 to 6 from status bits for voltage, loop/PFC and RCD.
	 */
	public int bottompicIndex;

	public String strValue1;
	public String strValue2;
	public String strUnit1;
	public String strUnit2;

	public String strF1Name;
	public String strF1Value;

	public String strF2Name;
	public String strF2Value;

	public String strF3Name;
	public String strF3Value;

	public String strF4Name;
	public String strF4Value;

	/**
	 * Display text for the six RCD auto-test steps. It is rebuilt from the x slots while testing,
	 * or whenever auto mode is selected; when idle in auto mode it is then replaced by the texts
	 * kept in DataAnalyze_SDCard.data1 to data6.
	 */
	public String strRCD1;
	public String strRCD2;
	public String strRCD3;
	public String strRCD4;
	public String strRCD5;
	public String strRCD6;

	public String strNpe;
	public String strLpe;
	public String strLn;
	public String strUL;
	public String strUF;

	/**
	 * Function label built at the end of iniFromBytes. It starts empty and is left untouched when
	 * iFunction is outside 0x31 to 0x36.
	 */
	public String strfunction = "";
	public String strresults;
	public String strparameters;
	public String strstatus;
	public String strtestresult;

	/**
	 * Up to four readings of the current frame. Their meaning and unit depend on the function:
	 * earth, insulation and low resistance fill only the first two, while voltage, loop/PFC and
	 * RCD fill all four.
	 */
	public ValData ValData1;
	public ValData ValData2;
	public ValData ValData3;
	public ValData ValData4;
	/**
	 * Holder for the eight RCD step slots. Loop/PFC frames reset six of them, and RCD frames pass
	 * in the slot of each step that arrives.
	 */
	public RCDValue RcdValue;

	// for rcd
	public ValData x12_0;
	public ValData x12_180;
	public ValData x1_0;
	public ValData x1_180;
	public ValData x2_0;
	public ValData x2_180;
	public ValData x5_0;
	public ValData x5_180;

	/**
	 * Index in databuf where the measurement block begins, after the five setting bytes. It is
	 * static and not final, so changing it shifts the parsing for every instance.
	 */
	public static int offset = 5;

	/**
	 * @return the recMode
	 */
	public int getRecMode() {
		return recMode;
	}

	/**
	 * @param recMode
	 *            the recMode to set
	 */
	public void setRecMode(int recMode) {
		this.recMode = recMode;
	}

	public int[] getMeasuredata() {
		return measuredata;
	}

	public void setMeasuredata(int[] measuredata) {
		this.measuredata = measuredata;
	}

	/**
	 * @return the bRecord
	 */
	public boolean isbRecord() {
		return bRecord;
	}

	/**
	 * @param bRecord
	 *            the bRecord to set
	 */
	public void setbRecord(boolean bRecord) {
		this.bRecord = bRecord;
	}

	/**
	 * @return the bWarnFlag
	 */
	public boolean isbWarnFlag() {
		return bWarnFlag;
	}

	/**
	 * @param bWarnFlag
	 *            the bWarnFlag to set
	 */
	public void setbWarnFlag(boolean bWarnFlag) {
		this.bWarnFlag = bWarnFlag;
	}

	/**
	 * @return the bCalFlag
	 */
	public boolean isbCalFlag() {
		return bCalFlag;
	}

	/**
	 * @param bCalFlag
	 *            the bCalFlag to set
	 */
	public void setbCalFlag(boolean bCalFlag) {
		this.bCalFlag = bCalFlag;
	}

	/**
	 * @return the bBeepFlag
	 */
	public boolean isbBeepFlag() {
		return bBeepFlag;
	}

	/**
	 * @param bBeepFlag
	 *            the bBeepFlag to set
	 */
	public void setbBeepFlag(boolean bBeepFlag) {
		this.bBeepFlag = bBeepFlag;
	}

	/**
	 * @return the bHoldFlag
	 */
	public boolean isbHoldFlag() {
		return bHoldFlag;
	}

	/**
	 * @param bHoldFlag
	 *            the bHoldFlag to set
	 */
	public void setbHoldFlag(boolean bHoldFlag) {
		this.bHoldFlag = bHoldFlag;
	}

	/**
	 * @return the bLockFlag
	 */
	public boolean isbLockFlag() {
		return bLockFlag;
	}

	/**
	 * @param bLockFlag
	 *            the bLockFlag to set
	 */
	public void setbLockFlag(boolean bLockFlag) {
		this.bLockFlag = bLockFlag;
	}

	/**
	 * @return the bAlarmFlag
	 */
	public boolean isbAlarmFlag() {
		return bAlarmFlag;
	}

	/**
	 * @param bAlarmFlag
	 *            the bAlarmFlag to set
	 */
	public void setbAlarmFlag(boolean bAlarmFlag) {
		this.bAlarmFlag = bAlarmFlag;
	}

	/**
	 * @return the bHighFlag
	 */
	public boolean isbHighFlag() {
		return bHighFlag;
	}

	/**
	 * @param bHighFlag
	 *            the bHighFlag to set
	 */
	public void setbHighFlag(boolean bHighFlag) {
		this.bHighFlag = bHighFlag;
	}

	/**
	 * @return the bTestFlag
	 */
	public boolean isbTestFlag() {
		return bTestFlag;
	}

	/**
	 * @param bTestFlag
	 *            the bTestFlag to set
	 */
	public void setbTestFlag(boolean bTestFlag) {
		this.bTestFlag = bTestFlag;
	}

	/**
	 * @return the bTestRet
	 */
	public boolean isbTestRet() {
		return bTestRet;
	}

	/**
	 * @param bTestRet
	 *            the bTestRet to set
	 */
	public void setbTestRet(boolean bTestRet) {
		this.bTestRet = bTestRet;
	}

	/**
	 * @return the bTesting
	 */
	public boolean isbTesting() {
		return bTesting;
	}

	/**
	 * @param bTesting
	 *            the bTesting to set
	 */
	public void setbTesting(boolean bTesting) {
		this.bTesting = bTesting;
	}

	/**
	 * @return the iFunction
	 */
	public int getiFunction() {
		return iFunction;
	}

	/**
	 * @param iFunction
	 *            the iFunction to set
	 */
	public void setiFunction(int iFunction) {
		this.iFunction = iFunction;
	}

	public int getiSubFunc() {
		return iSubFunc;
	}

	public void setiSubFunc(int iSubFunc) {
		this.iSubFunc = iSubFunc;
	}

	public int getiSubFuncF2() {
		return iSubFuncF2;
	}

	public void setiSubFuncF2(int iSubFuncF2) {
		this.iSubFuncF2 = iSubFuncF2;
	}

	public int getiSubFuncF3() {
		return iSubFuncF3;
	}

	public void setiSubFuncF3(int iSubFuncF3) {
		this.iSubFuncF3 = iSubFuncF3;
	}

	public int getiSubFuncF4() {
		return iSubFuncF4;
	}

	public void setiSubFuncF4(int iSubFuncF4) {
		this.iSubFuncF4 = iSubFuncF4;
	}

	public double getdLpe() {
		return dLpe;
	}

	public void setdLpe(double dLpe) {
		this.dLpe = dLpe;
	}

	/**
	 * @return the dNpe
	 */
	public double getdNpe() {
		return dNpe;
	}

	/**
	 * @param dNpe
	 *            the dNpe to set
	 */
	public void setdNpe(double dNpe) {
		this.dNpe = dNpe;
	}

	/**
	 * @return the dLn
	 */
	public double getdLn() {
		return dLn;
	}

	/**
	 * @param dLn
	 *            the dLn to set
	 */
	public void setdLn(double dLn) {
		this.dLn = dLn;
	}

	public double getdUf() {
		return dUf;
	}

	public void setdUf(double dUf) {
		this.dUf = dUf;
	}

	public double getdUl() {
		return dUl;
	}

	public void setdUl(double dUl) {
		this.dUl = dUl;
	}

	public int getBottompicIndex() {
		return bottompicIndex;
	}

	public void setBottompicIndex(int bottompicIndex) {
		this.bottompicIndex = bottompicIndex;
	}

	public String getStrValue1() {
		return strValue1;
	}

	public void setStrValue1(String strValue1) {
		this.strValue1 = strValue1;
	}

	public String getStrValue2() {
		return strValue2;
	}

	public void setStrValue2(String strValue2) {
		this.strValue2 = strValue2;
	}

	public String getStrUnit1() {
		return strUnit1;
	}

	public void setStrUnit1(String strUnit1) {
		this.strUnit1 = strUnit1;
	}

	public String getStrUnit2() {
		return strUnit2;
	}

	public void setStrUnit2(String strUnit2) {
		this.strUnit2 = strUnit2;
	}

	public String getStrF1Name() {
		return strF1Name;
	}

	public void setStrF1Name(String strF1Name) {
		this.strF1Name = strF1Name;
	}

	public String getStrF1Value() {
		return strF1Value;
	}

	public void setStrF1Value(String strF1Value) {
		this.strF1Value = strF1Value;
	}

	public String getStrF2Name() {
		return strF2Name;
	}

	public void setStrF2Name(String strF2Name) {
		this.strF2Name = strF2Name;
	}

	public String getStrF2Value() {
		return strF2Value;
	}

	public void setStrF2Value(String strF2Value) {
		this.strF2Value = strF2Value;
	}

	public String getStrF3Name() {
		return strF3Name;
	}

	public void setStrF3Name(String strF3Name) {
		this.strF3Name = strF3Name;
	}

	public String getStrF3Value() {
		return strF3Value;
	}

	public void setStrF3Value(String strF3Value) {
		this.strF3Value = strF3Value;
	}

	public String getStrF4Name() {
		return strF4Name;
	}

	public void setStrF4Name(String strF4Name) {
		this.strF4Name = strF4Name;
	}

	public String getStrF4Value() {
		return strF4Value;
	}

	public void setStrF4Value(String strF4Value) {
		this.strF4Value = strF4Value;
	}

	public String getStrRCD1() {
		return strRCD1;
	}

	public void setStrRCD1(String strRCD1) {
		this.strRCD1 = strRCD1;
	}

	public String getStrRCD2() {
		return strRCD2;
	}

	public void setStrRCD2(String strRCD2) {
		this.strRCD2 = strRCD2;
	}

	public String getStrRCD3() {
		return strRCD3;
	}

	public void setStrRCD3(String strRCD3) {
		this.strRCD3 = strRCD3;
	}

	public String getStrRCD4() {
		return strRCD4;
	}

	public void setStrRCD4(String strRCD4) {
		this.strRCD4 = strRCD4;
	}

	public String getStrRCD5() {
		return strRCD5;
	}

	public void setStrRCD5(String strRCD5) {
		this.strRCD5 = strRCD5;
	}

	public String getStrRCD6() {
		return strRCD6;
	}

	public void setStrRCD6(String strRCD6) {
		this.strRCD6 = strRCD6;
	}

	public String getStrNpe() {
		return strNpe;
	}

	public void setStrNpe(String strNpe) {
		this.strNpe = strNpe;
	}

	public String getStrLpe() {
		return strLpe;
	}

	public void setStrLpe(String strLpe) {
		this.strLpe = strLpe;
	}

	public String getStrLn() {
		return strLn;
	}

	public void setStrLn(String strLn) {
		this.strLn = strLn;
	}

	public String getStrUL() {
		return strUL;
	}

	public void setStrUL(String strUL) {
		this.strUL = strUL;
	}

	public String getStrUF() {
		return strUF;
	}

	public void setStrUF(String strUF) {
		this.strUF = strUF;
	}

	public String getStrfunction() {
		return strfunction;
	}

	public void setStrfunction(String strfunction) {
		this.strfunction = strfunction;
	}

	public String getStrresults() {
		return strresults;
	}

	public void setStrresults(String strresults) {
		this.strresults = strresults;
	}

	public String getStrparameters() {
		return strparameters;
	}

	public void setStrparameters(String strparameters) {
		this.strparameters = strparameters;
	}

	public String getStrstatus() {
		return strstatus;
	}

	public void setStrstatus(String strstatus) {
		this.strstatus = strstatus;
	}

	public String getStrtestresult() {
		return strtestresult;
	}

	public void setStrtestresult(String strtestresult) {
		this.strtestresult = strtestresult;
	}

	public ValData getValData1() {
		return ValData1;
	}

	public void setValData1(ValData valData1) {
		ValData1 = valData1;
	}

	public ValData getValData2() {
		return ValData2;
	}

	public void setValData2(ValData valData2) {
		ValData2 = valData2;
	}

	public ValData getValData3() {
		return ValData3;
	}

	public void setValData3(ValData valData3) {
		ValData3 = valData3;
	}

	public ValData getValData4() {
		return ValData4;
	}

	public void setValData4(ValData valData4) {
		ValData4 = valData4;
	}

	public RCDValue getRcdValue() {
		return RcdValue;
	}

	public void setRcdValue(RCDValue rcdValue) {
		RcdValue = rcdValue;
	}

	/**
	 * @return the x12_0
	 */
	public ValData getX12_0() {
		return x12_0;
	}

	/**
	 * @param x12_0
	 *            the x12_0 to set
	 */
	public void setX12_0(ValData x12_0) {
		this.x12_0 = x12_0;
	}

	/**
	 * @return the x12_180
	 */
	public ValData getX12_180() {
		return x12_180;
	}

	/**
	 * @param x12_180
	 *            the x12_180 to set
	 */
	public void setX12_180(ValData x12_180) {
		this.x12_180 = x12_180;
	}

	/**
	 * @return the x1_0
	 */
	public ValData getX1_0() {
		return x1_0;
	}

	/**
	 * @param x1_0
	 *            the x1_0 to set
	 */
	public void setX1_0(ValData x1_0) {
		this.x1_0 = x1_0;
	}

	/**
	 * @return the x1_180
	 */
	public ValData getX1_180() {
		return x1_180;
	}

	/**
	 * @param x1_180
	 *            the x1_180 to set
	 */
	public void setX1_180(ValData x1_180) {
		this.x1_180 = x1_180;
	}

	/**
	 * @return the x2_0
	 */
	public ValData getX2_0() {
		return x2_0;
	}

	/**
	 * @param x2_0
	 *            the x2_0 to set
	 */
	public void setX2_0(ValData x2_0) {
		this.x2_0 = x2_0;
	}

	/**
	 * @return the x2_180
	 */
	public ValData getX2_180() {
		return x2_180;
	}

	/**
	 * @param x2_180
	 *            the x2_180 to set
	 */
	public void setX2_180(ValData x2_180) {
		this.x2_180 = x2_180;
	}

	/**
	 * @return the x5_0
	 */
	public ValData getX5_0() {
		return x5_0;
	}

	/**
	 * @param x5_0
	 *            the x5_0 to set
	 */
	public void setX5_0(ValData x5_0) {
		this.x5_0 = x5_0;
	}

	/**
	 * @return the x5_180
	 */
	public ValData getX5_180() {
		return x5_180;
	}

	/**
	 * @param x5_180
	 *            the x5_180 to set
	 */
	public void setX5_180(ValData x5_180) {
		this.x5_180 = x5_180;
	}

	// 初始化
	private void initDataValue() {
		ValData1 = new ValData();
		ValData2 = new ValData();
		ValData3 = new ValData();
		ValData4 = new ValData();
		RcdValue = new RCDValue();
		x12_0 = new ValData();
		x12_180 = new ValData();
		x1_0 = new ValData();
		x1_180 = new ValData();
		x2_0 = new ValData();
		x2_180 = new ValData();
		x5_0 = new ValData();
		x5_180 = new ValData();
	}

	/**
	 * Creates no holders; iniFromBytes needs them, so this object is only usable through its
	 * accessors until they are set.
	 */
	public Protocol6650() {

	}

	/**
	 * Parses at construction. A null or short array returns early, leaving the new holders and the
	 * strings at their defaults.
	 */
	public Protocol6650(byte[] hexByte) {
		initDataValue();
		iniFromBytes(hexByte);
	}

	/**
	 * Buffers shorter than six bytes are ignored. Others are decoded only when byte 2 is 0x1E and
	 * the payload has more than offset + 22 entries, that is, at least 34 bytes in all. Results
	 * accumulate in the fields, so anything a frame type does not carry keeps what earlier calls
	 * left.
	 */
	public void iniFromBytes(byte[] buffer) {
		if (buffer == null || buffer.length < 6) {
			return;
		}
		// Three header and three trailer bytes are dropped. A six-byte buffer gives an empty
		// payload, which then fails the length test below.
		databuf = new int[buffer.length - 6];

		// 提取数据
		for (int i = 3; i < buffer.length - 3; i++) {
			// Maps signed bytes to 0 to 255: byte -1 becomes (-1 + 256) % 256 = 255, and byte 0x10
			// stays 16.
			databuf[i - 3] = (buffer[i] + 256) % 256;
		}

		// The length test keeps every read up to databuf[offset + 22] in range. When it passes but
		// the marker below is absent, the formatting pass after the marker block still runs, using
		// values left from earlier calls.
		if (buffer[2] == 0x1E && databuf.length > offset + 22) {

			// Marker bytes 0x55 then 0xAA must precede the function code at offset + 2; otherwise
			// no reading is decoded.
			if (databuf[offset + 0] == 0x55 && databuf[offset + 1] == 0xAA) {
				recMode = databuf[offset + 2];
				double val1;
				double val2;
				String valStr1;
				String valStr2;

				if (recMode == EARTH) {
					// Readings are little-endian 16-bit words, each followed by a flag byte: bit 7
					// negates the value and the low nibble gives the decimal places. Example:
					// bytes 0x39, 0x30 with flag 0x82 give 12345, negated, then -123.45 from
					// byteFormat, cut to "-123.".
					val1 = (databuf[offset + 4] + databuf[offset + 5] * 256);
					if ((databuf[offset + 6] & 0x80) != 0) {
						val1 = -val1;
					}
					int point1 = databuf[offset + 6] & 0x0f;
					valStr1 = byteFormat(val1, point1);
					// Display text is capped at five characters. A whole value keeps its ".0" only
					// when that fits: 123 with point 0 becomes "123.0", while 12345 becomes
					// "12345".
					if (valStr1.length() > 5) {
						valStr1 = valStr1.substring(0, 5);
					}
					ValData1.setStrUnitD("\ufffd\ufffd");
					ValData1.setValD(val1);
					ValData1.setStrValD(valStr1);
					ValData1.setPointPosD(point1);

					val2 = (databuf[offset + 7] + databuf[offset + 8] * 256);
					if ((databuf[offset + 9] & 0x80) != 0) {
						val2 = -val2;
					}
					int point2 = databuf[offset + 9] & 0x0f;
					valStr2 = byteFormat(val2, point2);
					if (valStr2.length() > 5) {
						valStr2 = valStr2.substring(0, 5);
					}
					ValData2.setStrUnitD("mA");
					ValData2.setValD(val2);
					ValData2.setStrValD(valStr2);
					ValData2.setPointPosD(point2);

					iFunction = EARTH;

					// Earth frames compare databuf[3] and databuf[4] with 0x31, whereas the other
					// functions compare these setting bytes with 1.
					bCalFlag = (databuf[3] == 0x31 ? true : false);
					bTestFlag = (databuf[4] == 0x31 ? true : false);
					// Status byte at offset + 16 holds bit 7 warning, bit 6 lock, bit 3 beep and
					// bit 1 hold for earth; other functions read some of these bits differently.
					bWarnFlag = (databuf[offset + 16] & 0x80) != 0 ? true
					        : false;
					bBeepFlag = (databuf[offset + 16] & 0x08) != 0 ? true
					        : false;
					bLockFlag = (databuf[offset + 16] & 0x40) != 0 ? true
					        : false;
					bHoldFlag = (databuf[offset + 16] & 0x02) != 0 ? true
					        : false;

					// Byte offset + 17 carries per-reading flags. Bits 0x10 to 0x80 mark readings
					// 1 to 4 as absent, and bits 0x01 to 0x08 mark them overloaded. Earth sets
					// only readings 1 and 2.
					ValData1.setNoData((databuf[offset + 17] & 0x10) != 0);
					ValData1.setOlData((databuf[offset + 17] & 0x01) != 0);

					ValData2.setNoData((databuf[offset + 17] & 0x20) != 0);
					ValData2.setOlData((databuf[offset + 17] & 0x02) != 0);

					// Byte offset + 18: bit 0 alarm, bit 1 test running, bit 2 test result
					// invalid.
					bAlarmFlag = (databuf[offset + 18] & 0x01) != 0;
					bTestRet = (databuf[offset + 18] & 0x04) != 0;
					bTesting = (databuf[offset + 18] & 0x02) != 0;

					// Numeric values are replaced by sentinels: 5.000001E+6 for no data and
					// 5.000002E+6 for overload. No-data is tested first, so a reading flagged both
					// ways gets the no-data value. Display strings are handled later, in the
					// formatting pass.
					if (ValData1.isNoData()) {
						ValData1.setValD(5.000001E+6);
					} else if (ValData1.isOlData()) {
						ValData1.setValD(5.000002E+6);
					}

					if (ValData2.isNoData()) {
						ValData2.setValD(5.000001E+6);
					} else if (ValData2.isOlData()) {
						ValData2.setValD(5.000002E+6);
					}

					// Earth frames do not write readings 3 and 4, so these tests act on whatever
					// flags those readings already carry.
					if (ValData3.isNoData()) {
						ValData3.setValD(5.000001E+6);
					} else if (ValData3.isOlData()) {
						ValData3.setValD(5.000002E+6);
					}

					if (ValData4.isNoData()) {
						ValData4.setValD(5.000001E+6);
					} else if (ValData4.isOlData()) {
						ValData4.setValD(5.000002E+6);
					}

				} else if (recMode == INSULATION) {
					val1 = (databuf[offset + 4] + databuf[offset + 5] * 256);
					if ((databuf[offset + 6] & 0x80) != 0) {
						val1 = -val1;
					}
					int point1 = databuf[offset + 6] & 0x0f;
					valStr1 = byteFormat(val1, point1);
					if (valStr1.length() > 5) {
						valStr1 = valStr1.substring(0, 5);
					}
					// Any nonzero value in bits 4 to 6 of the flag byte selects the unit text
					// starting with G rather than M. For example, flag 0x12 gives two decimal
					// places and the G unit.
					if ((databuf[offset + 6] & 0x70) != 0) {
						ValData1.setStrUnitD("G\ufffd\ufffd");
					} else {
						ValData1.setStrUnitD("M\ufffd\ufffd");
					}
					ValData1.setValD(val1);
					ValData1.setStrValD(valStr1);
					ValData1.setPointPosD(point1);

					val2 = (databuf[offset + 7] + databuf[offset + 8] * 256);
					if ((databuf[offset + 9] & 0x80) != 0) {
						val2 = -val2;
					}
					int point2 = databuf[offset + 9] & 0x0f;
					valStr2 = byteFormat(val2, point2);
					if (valStr2.length() > 5) {
						valStr2 = valStr2.substring(0, 5);
					}
					ValData2.setStrUnitD("V");
					ValData2.setValD(val2);
					ValData2.setStrValD(valStr2);
					ValData2.setPointPosD(point2);

					iFunction = INSULATION;
					// Insulation settings: databuf[0] is the voltage choice, [1] beep, [2] lock,
					// [3] the index into strtmpF4 in the formatting pass, and [4] the test flag.
					iSubFunc = databuf[0];
					bBeepFlag = (databuf[1] == 1 ? true : false);
					bLockFlag = (databuf[2] == 1 ? true : false);
					iSubFuncF4 = databuf[3];
					bTestFlag = (databuf[4] == 1 ? true : false);

					bWarnFlag = (databuf[offset + 16] & 0x80) != 0 ? true
					        : false;
					// Here calibration comes from bit 5 of the status byte, while beep and lock
					// come from the setting bytes above.
					bCalFlag = ((databuf[offset + 16] & 0x20) != 0) ? true
					        : false;
					bHoldFlag = (databuf[offset + 16] & 0x02) != 0 ? true
					        : false;

					ValData1.setNoData((databuf[offset + 17] & 0x10) != 0);
					ValData1.setOlData((databuf[offset + 17] & 0x01) != 0);

					ValData2.setNoData((databuf[offset + 17] & 0x20) != 0);
					ValData2.setOlData((databuf[offset + 17] & 0x02) != 0);

					bAlarmFlag = (databuf[offset + 18] & 0x01) != 0;
					bTestRet = (databuf[offset + 18] & 0x04) != 0;
					bTesting = (databuf[offset + 18] & 0x02) != 0;

					if (ValData1.isNoData()) {
						ValData1.setValD(5.000001E+6);
					} else if (ValData1.isOlData()) {
						ValData1.setValD(5.000002E+6);
					}

					if (ValData2.isNoData()) {
						ValData2.setValD(5.000001E+6);
					} else if (ValData2.isOlData()) {
						ValData2.setValD(5.000002E+6);
					}

					if (ValData3.isNoData()) {
						ValData3.setValD(5.000001E+6);
					} else if (ValData3.isOlData()) {
						ValData3.setValD(5.000002E+6);
					}

					if (ValData4.isNoData()) {
						ValData4.setValD(5.000001E+6);
					} else if (ValData4.isOlData()) {
						ValData4.setValD(5.000002E+6);
					}

				} else if (recMode == LOW_OHM) {
					val1 = (databuf[offset + 4] + databuf[offset + 5] * 256);
					if ((databuf[offset + 6] & 0x80) != 0) {
						val1 = -val1;
					}
					int point1 = databuf[offset + 6] & 0x0f;
					valStr1 = byteFormat(val1, point1);
					if (valStr1.length() > 5) {
						valStr1 = valStr1.substring(0, 5);
					}
					ValData1.setStrUnitD("\ufffd\ufffd");
					ValData1.setValD(val1);
					ValData1.setStrValD(valStr1);
					ValData1.setPointPosD(point1);

					val2 = (databuf[offset + 7] + databuf[offset + 8] * 256);
					if ((databuf[offset + 9] & 0x80) != 0) {
						val2 = -val2;
					}
					int point2 = databuf[offset + 9] & 0x0f;
					valStr2 = byteFormat(val2, point2);
					if (valStr2.length() > 5) {
						valStr2 = valStr2.substring(0, 5);
					}
					ValData2.setStrUnitD("mA");
					ValData2.setValD(val2);
					ValData2.setStrValD(valStr2);
					ValData2.setPointPosD(point2);

					iFunction = LOW_OHM;
					// Low resistance settings: databuf[0] indexes the continuity table, [1] is
					// beep, [3] zero calibration and [4] the test flag. Lock is read from status
					// bit 6 below.
					iSubFunc = databuf[0];
					bBeepFlag = (databuf[1] == 1 ? true : false);
					bCalFlag = (databuf[3] == 1 ? true : false);
					bTestFlag = (databuf[4] == 1 ? true : false);

					bWarnFlag = (databuf[offset + 16] & 0x80) != 0 ? true
					        : false;
					bLockFlag = ((databuf[offset + 16] & 0x40) != 0) ? true
					        : false;
					bHoldFlag = (databuf[offset + 16] & 0x02) != 0 ? true
					        : false;

					ValData1.setNoData((databuf[offset + 17] & 0x10) != 0);
					ValData1.setOlData((databuf[offset + 17] & 0x01) != 0);

					ValData2.setNoData((databuf[offset + 17] & 0x20) != 0);
					ValData2.setOlData((databuf[offset + 17] & 0x02) != 0);

					bAlarmFlag = (databuf[offset + 18] & 0x01) != 0;
					bTestRet = (databuf[offset + 18] & 0x04) != 0;
					bTesting = (databuf[offset + 18] & 0x02) != 0;

					if (ValData1.isNoData()) {
						ValData1.setValD(5.000001E+6);
					} else if (ValData1.isOlData()) {
						ValData1.setValD(5.000002E+6);
					}

					if (ValData2.isNoData()) {
						ValData2.setValD(5.000001E+6);
					} else if (ValData2.isOlData()) {
						ValData2.setValD(5.000002E+6);
					}

					if (ValData3.isNoData()) {
						ValData3.setValD(5.000001E+6);
					} else if (ValData3.isOlData()) {
						ValData3.setValD(5.000002E+6);
					}

					if (ValData4.isNoData()) {
						ValData4.setValD(5.000001E+6);
					} else if (ValData4.isOlData()) {
						ValData4.setValD(5.000002E+6);
					}
				} else if (recMode == VOLTAGE) {
					// Voltage frames flag all four readings, unlike earth, insulation and low
					// resistance, which flag only the first two.
					ValData1.setNoData((databuf[offset + 17] & 0x10) != 0);
					ValData1.setOlData((databuf[offset + 17] & 0x01) != 0);

					ValData2.setNoData((databuf[offset + 17] & 0x20) != 0);
					ValData2.setOlData((databuf[offset + 17] & 0x02) != 0);

					ValData3.setNoData((databuf[offset + 17] & 0x40) != 0);
					ValData3.setOlData((databuf[offset + 17] & 0x04) != 0);

					ValData4.setNoData((databuf[offset + 17] & 0x80) != 0);
					ValData4.setOlData((databuf[offset + 17] & 0x08) != 0);

					bAlarmFlag = (databuf[offset + 18] & 0x01) != 0;

					bAlarmFlag = (databuf[offset + 18] & 0x01) != 0;
					bTestRet = (databuf[offset + 18] & 0x04) != 0;
					bTesting = (databuf[offset + 18] & 0x02) != 0;

					val1 = (databuf[offset + 4] + databuf[offset + 5] * 256);

					if ((databuf[offset + 6] & 0x80) != 0) {
						val1 = -val1;
					}

					int point1 = databuf[offset + 6] & 0x0f;
					valStr1 = byteFormat(val1, point1);
					if (valStr1.length() > 5) {
						valStr1 = valStr1.substring(0, 5);
					}

					// Bits 4 to 6 of the first flag byte select the unit text, and codes 5 to 7
					// leave it unchanged. Code 0 also sets bLess, which the formatting pass shows
					// as a leading "<". Example: flag 0x01 with raw 234 gives "23.4", displayed as
					// "<23.4" with unit V.
					int unit1 = databuf[offset + 6];
					unit1 = unit1 >> 4;
					unit1 &= 0x07;

					ValData1.setbLess(unit1 == 0);

					if (unit1 == 0) {
						ValData1.setStrUnitD("V");
					} else if (unit1 == 1) {
						ValData1.setStrUnitD("V");
					} else if (unit1 == 2) {
						ValData1.setStrUnitD("---");
					} else if (unit1 == 3) {
						ValData1.setStrUnitD("1.2.3");
					} else if (unit1 == 4) {
						ValData1.setStrUnitD("2.1.3");
					}

					ValData1.setValD(val1);
					ValData1.setStrValD(valStr1);
					ValData1.setPointPosD(point1);

					// Voltage settings: databuf[0] indexes the L-PE, N-PE, L-N, Phase table and
					// also chooses the result layout. databuf[1] is beep, [3] calibration and [4]
					// the test flag.
					iFunction = VOLTAGE;
					iSubFunc = databuf[0];
					bBeepFlag = (databuf[1] == 1 ? true : false);
					bCalFlag = (databuf[3] == 1 ? true : false);
					bTestFlag = (databuf[4] == 1 ? true : false);

					bWarnFlag = (databuf[offset + 16] & 0x80) != 0 ? true
					        : false;
					bLockFlag = (databuf[offset + 16] & 0x40) != 0 ? true
					        : false;
					bHoldFlag = (databuf[offset + 16] & 0x02) != 0 ? true
					        : false;

					val2 = (databuf[offset + 7] + databuf[offset + 8] * 256);
					if ((databuf[offset + 9] & 0x80) != 0) {
						val2 = -val2;
					}
					int point2 = databuf[offset + 9] & 0x0f;
					valStr2 = byteFormat(val2, point2);
					if (valStr2.length() > 5) {
						valStr2 = valStr2.substring(0, 5);
					}

					// Frequency unit from bits 4 to 6 of the second flag byte. Code 2 also marks
					// the reading absent, and codes 4 to 7 leave the unit unchanged.
					byte currmode1 = (byte) (databuf[offset + 9] >> 4);
					currmode1 &= 0x07;
					if (currmode1 == 0) {
						ValData2.setStrUnitD("HZ");
					} else if (currmode1 == 1) {
						ValData2.setStrUnitD("KHZ");
					} else if (currmode1 == 2) {
						ValData2.setNoData(true);
						ValData2.setStrUnitD("HZ");
					} else if (currmode1 == 3) {
						ValData2.setStrUnitD(" ");
					}

					ValData2.setValD(val2);
					ValData2.setStrValD(valStr2);
					ValData2.setPointPosD(point2);

					// The third reading's numeric value stays unscaled; only its text uses the
					// decimal places.
					double val3 = (databuf[offset + 10] + databuf[offset + 11] * 256);
					if ((databuf[offset + 12] & 0x80) != 0) {
						val3 = -val3;
					}
					int point3 = databuf[offset + 12] & 0x0f;
					valStr1 = byteFormat(val3, point3);

					if (valStr1.length() > 5) {
						valStr1 = valStr1.substring(0, 5);
					}
					ValData3.setStrUnitD(" ");
					ValData3.setValD(val3);
					ValData3.setStrValD(valStr1);
					ValData3.setPointPosD(point3);

					// The raw words at offset + 19 and offset + 21 feed dNpe and dLn without any
					// sign or decimal places.
					double val4 = (databuf[offset + 19] + databuf[offset + 20]
					        * 256);
					double val5 = (databuf[offset + 21] + databuf[offset + 22]
					        * 256);

					// Only bit 3 of the status byte decides the outcome, since bit 0 leads to the
					// same results either way. If bit 3 is set, the third reading and the two raw
					// words are copied; if it is clear, all three get the no-data sentinel. dLpe
					// is taken before the sentinel step below, so it holds the signed raw value
					// even when that reading is flagged absent.
					if ((databuf[offset + 16] & 0x01) != 0) {
						if ((databuf[offset + 16] & 0x08) != 0) {

							dLpe = ValData3.getValD();
							dNpe = val4;
							dLn = val5;

						} else {

							dLpe = 5.000001E+6;
							dNpe = 5.000001E+6;
							dLn = 5.000001E+6;

						}

					} else {
						if ((databuf[offset + 16] & 0x08) != 0) {

							dLpe = ValData3.getValD();
							dNpe = val4;
							dLn = val5;

						} else {

							dLpe = 5.000001E+6;
							dNpe = 5.000001E+6;
							dLn = 5.000001E+6;

						}
					}

					// The fourth reading reuses the word at offset + 13 but takes its sign and
					// decimal places from the flag at offset + 15.
					double val6 = (databuf[offset + 13] + databuf[offset + 14]
					        * 256);
					if ((databuf[offset + 15] & 0x80) != 0) {
						val6 = -val6;
					}

					int point4 = databuf[offset + 15] & 0x0f;
					valStr2 = byteFormat(val6, point4);
					if (valStr2.length() > 5) {
						valStr2 = valStr2.substring(0, 5);
					}

					ValData4.setStrUnitD(" ");
					ValData4.setValD(val6);
					ValData4.setStrValD(valStr2);
					ValData4.setPointPosD(point4);

					if (ValData1.isNoData()) {
						ValData1.setValD(5.000001E+6);
					} else if (ValData1.isOlData()) {
						ValData1.setValD(5.000002E+6);
					}

					if (ValData2.isNoData()) {
						ValData2.setValD(5.000001E+6);
					} else if (ValData2.isOlData()) {
						ValData2.setValD(5.000002E+6);
					}

					if (ValData3.isNoData()) {
						ValData3.setValD(5.000001E+6);
					} else if (ValData3.isOlData()) {
						ValData3.setValD(5.000002E+6);
					}

					if (ValData4.isNoData()) {
						ValData4.setValD(5.000001E+6);
					} else if (ValData4.isOlData()) {
						ValData4.setValD(5.000002E+6);
					}
				} else if (recMode == LOOP_PFC) {
					// Calibration is assigned here from bit 5 and again from databuf[3] further
					// down; the later value is the one kept.
					bWarnFlag = (databuf[offset + 16] & 0x80) != 0 ? true
					        : false;
					bCalFlag = ((databuf[offset + 16] & 0x20) != 0) ? true
					        : false;
					bBeepFlag = ((databuf[offset + 16] & 0x80) != 0) ? true
					        : false;
					bLockFlag = ((databuf[offset + 16] & 0x40) != 0) ? true
					        : false;
					bHoldFlag = (databuf[offset + 16] & 0x02) != 0 ? true
					        : false;

					ValData1.setNoData((databuf[offset + 17] & 0x10) != 0);
					ValData1.setOlData((databuf[offset + 17] & 0x01) != 0);
					ValData2.setNoData((databuf[offset + 17] & 0x20) != 0);
					ValData2.setOlData((databuf[offset + 17] & 0x02) != 0);
					ValData3.setNoData((databuf[offset + 17] & 0x40) != 0);
					ValData3.setOlData((databuf[offset + 17] & 0x04) != 0);
					ValData4.setNoData((databuf[offset + 17] & 0x80) != 0);
					ValData4.setOlData((databuf[offset + 17] & 0x08) != 0);

					bAlarmFlag = (databuf[offset + 18] & 0x01) != 0;
					bAlarmFlag = (databuf[offset + 18] & 0x01) != 0;
					bTestRet = (databuf[offset + 18] & 0x04) != 0;
					bTesting = (databuf[offset + 18] & 0x02) != 0;

					val1 = (databuf[offset + 4] + databuf[offset + 5] * 256);
					// In loop/PFC, bit 7 of the flag byte sets bLess instead of negating, so this
					// reading is never negative. The formatting pass shows bLess as a leading ">".
					ValData1.setbLess((databuf[offset + 6] & 0x80) != 0);

					// Bits 4 to 6 pick the resistance unit text. Code 2 also marks the reading
					// absent, and codes 3 to 7 leave the unit unchanged.
					byte unit = (byte) (databuf[offset + 6] >> 4);
					unit &= 0x07;
					if (unit == 0) {
						ValData1.setStrUnitD("\ufffd\ufffd");
					} else if (unit == 1) {
						ValData1.setStrUnitD("m\ufffd\ufffd");
					} else if (unit == 2) {
						ValData1.setStrUnitD("\ufffd\ufffd");
						ValData1.setNoData(true);
					}

					int point1 = databuf[offset + 6] & 0x0f;
					valStr1 = byteFormat(val1, point1);
					if (valStr1.length() > 5) {
						valStr1 = valStr1.substring(0, 5);
					}
					ValData1.setValD(val1);
					ValData1.setStrValD(valStr1);
					ValData1.setPointPosD(point1);

					iFunction = LOOP_PFC;
					// Loop/PFC settings: databuf[0] picks L-PE or L-N, and 0 also selects the PFC
					// wording in the parameters. databuf[1] is the current choice, [3] zero
					// calibration and [4] the test flag.
					iSubFunc = databuf[0];
					iSubFuncF2 = databuf[1];
					bCalFlag = (databuf[3] == 1 ? true : false);
					bTestFlag = (databuf[4] == 1 ? true : false);

					val2 = (databuf[offset + 7] + databuf[offset + 8] * 256);
					ValData2.setbLess((databuf[offset + 9] & 0x80) != 0);
					// Current unit from bits 4 to 6: 0 gives A and 1 gives KA, 2 marks the reading
					// absent, 3 clears the unit and 4 selects a further unit text.
					byte currmode = (byte) (databuf[offset + 9] >> 4);
					currmode &= 0x07;
					int point2 = databuf[offset + 9] & 0x0f;
					valStr2 = byteFormat(val2, point2);
					if (valStr2.length() > 5) {
						valStr2 = valStr2.substring(0, 5);
					}
					if (currmode == 0) {
						ValData2.setStrUnitD("A");
					} else if (currmode == 1) {
						ValData2.setStrUnitD("KA");
					} else if (currmode == 2) {
						ValData2.setNoData(true);
						ValData2.setStrUnitD("A");
					} else if (currmode == 3) {
						ValData2.setStrUnitD("");
					} else if (currmode == 4) {
						ValData2.setStrUnitD("\ufffd\ufffd");
					}
					ValData2.setValD(val2);
					ValData2.setStrValD(valStr2);
					ValData2.setPointPosD(point2);

					double val3 = (databuf[offset + 10] + databuf[offset + 11]
					        * 256);
					if ((databuf[offset + 12] & 0x80) != 0) {
						val3 = -val3;
					}

					int point3 = databuf[offset + 12] & 0x0f;
					valStr1 = byteFormat(val3, point3);
					if (valStr1.length() > 5) {
						valStr1 = valStr1.substring(0, 5);
					}
					ValData3.setStrUnitD("V");
					ValData3.setValD(val3);
					ValData3.setStrValD(valStr1);
					ValData3.setPointPosD(point3);

					double val4 = (databuf[offset + 19] + databuf[offset + 20]
					        * 256);
					double val5 = (databuf[offset + 21] + databuf[offset + 22]
					        * 256);

					// dUl takes the raw word at offset + 13 before sign and decimal places are
					// applied to that same word for the fourth reading.
					double val7 = (databuf[offset + 13] + databuf[offset + 14]
					        * 256);

					dUl = val7;
					if ((databuf[offset + 16] & 0x01) != 0) {
						if ((databuf[offset + 16] & 0x08) != 0) {

							dLpe = ValData3.getValD();
							dNpe = val4;
							dLn = val5;

						} else {

							dLpe = 5.000001E+6;
							dNpe = 5.000001E+6;
							dLn = 5.000001E+6;

						}

					} else {
						if ((databuf[offset + 16] & 0x08) != 0) {

							dLpe = ValData3.getValD();
							dNpe = val4;
							dLn = val5;

						} else {

							dLpe = 5.000001E+6;
							dNpe = 5.000001E+6;
							dLn = 5.000001E+6;

						}
					}
					double val6 = (databuf[offset + 13] + databuf[offset + 14]
					        * 256);
					if ((databuf[offset + 15] & 0x80) != 0) {
						val6 = -val6;
					}

					int point4 = databuf[offset + 15] & 0x0f;
					valStr2 = byteFormat(val6, point4);
					if (valStr2.length() > 5) {
						valStr2 = valStr2.substring(0, 5);
					}

					ValData4.setStrUnitD("HZ");
					ValData4.setValD(val6);
					ValData4.setStrValD(valStr2);
					ValData4.setPointPosD(point4);

					// Loop/PFC frames mark six RCD step slots as absent with the no-data sentinel
					// and hand all eight slots to RcdValue, which then reports those steps as
					// absent. The two x2 slots are handed over unchanged.
					x12_0.NoData = true;
					x12_180.NoData = true;
					x1_0.NoData = true;
					x1_180.NoData = true;
					x5_0.NoData = true;
					x5_180.NoData = true;

					x12_0.ValD = 5.000001E+6;
					x12_180.ValD = 5.000001E+6;
					x1_0.ValD = 5.000001E+6;
					x1_180.ValD = 5.000001E+6;
					x5_0.ValD = 5.000001E+6;
					x5_180.ValD = 5.000001E+6;

					RcdValue.setX12_0(x12_0);
					RcdValue.setX12_180(x12_180);
					RcdValue.setX1_0(x1_0);
					RcdValue.setX1_180(x1_180);
					RcdValue.setX2_0(x2_0);
					RcdValue.setX2_180(x2_180);
					RcdValue.setX5_0(x5_0);
					RcdValue.setX5_180(x5_180);

					if (ValData1.isNoData()) {
						ValData1.setValD(5.000001E+6);
					} else if (ValData1.isOlData()) {
						ValData1.setValD(5.000002E+6);
					}

					if (ValData2.isNoData()) {
						ValData2.setValD(5.000001E+6);
					} else if (ValData2.isOlData()) {
						ValData2.setValD(5.000002E+6);
					}

					if (ValData3.isNoData()) {
						ValData3.setValD(5.000001E+6);
					} else if (ValData3.isOlData()) {
						ValData3.setValD(5.000002E+6);
					}

					if (ValData4.isNoData()) {
						ValData4.setValD(5.000001E+6);
					} else if (ValData4.isOlData()) {
						ValData4.setValD(5.000002E+6);
					}
				} else if (recMode == RCD) {

					// RCD frames flag all four readings; the unit codes below may then override
					// the flags of readings 1 and 2.
					ValData1.setNoData((databuf[offset + 17] & 0x10) != 0);
					ValData1.setOlData((databuf[offset + 17] & 0x01) != 0);
					ValData2.setNoData((databuf[offset + 17] & 0x20) != 0);
					ValData2.setOlData((databuf[offset + 17] & 0x02) != 0);
					ValData3.setNoData((databuf[offset + 17] & 0x40) != 0);
					ValData3.setOlData((databuf[offset + 17] & 0x04) != 0);
					ValData4.setNoData((databuf[offset + 17] & 0x80) != 0);
					ValData4.setOlData((databuf[offset + 17] & 0x08) != 0);

					bWarnFlag = (databuf[offset + 16] & 0x80) != 0 ? true
					        : false;
					bCalFlag = ((databuf[offset + 16] & 0x20) != 0) ? true
					        : false;
					bBeepFlag = ((databuf[offset + 16] & 0x80) != 0) ? true
					        : false;
					bLockFlag = ((databuf[offset + 16] & 0x40) != 0) ? true
					        : false;
					bHoldFlag = (databuf[offset + 16] & 0x02) != 0 ? true
					        : false;

					bAlarmFlag = (databuf[offset + 18] & 0x01) != 0;
					bTestRet = (databuf[offset + 18] & 0x04) != 0;
					bTesting = (databuf[offset + 18] & 0x02) != 0;

					// In the RCD first reading, bit 7 of its flag sets bLess, bits 5 and 6 pick
					// the unit, bit 4 is a single decimal place, and the low nibble is the step
					// number used later. Example: flag 0x23 gives unit code 1 (mA), no decimal
					// place, and step 3.
					val1 = (databuf[offset + 4] + databuf[offset + 5] * 256);
					ValData1.setbLess((databuf[offset + 6] & 0x80) != 0);

					byte currmode = (byte) (databuf[offset + 6] >> 5);
					currmode &= 0x03;

					if (currmode == 0) {
						ValData1.setStrUnitD("mS");
					} else if (currmode == 1) {
						ValData1.setStrUnitD("mA");
					} else if (currmode == 2) {
						ValData1.setNoData(true);
						ValData1.setOlData(false);
						ValData1.setStrUnitD("mS");
						// iSubFunc still holds the previous frame's sub-function here, because it
						// is read from databuf[0] only further down.
						if (iSubFunc == 5) {
							ValData1.setStrUnitD("mA");
						}

					}

					// The decimal point is a single bit, so raw 125 gives only 125.0 or 12.5.
					int point1 = databuf[offset + 6] >> 4;
					point1 &= 0x01;
					valStr1 = byteFormat(val1, point1);
					// The stored value is the unscaled raw word even when the decimal bit is set;
					// only the text is scaled.
					ValData1.setValD(val1);
					ValData1.setStrValD(valStr1);
					ValData1.setPointPosD(point1);

					iFunction = RCD;
					iSubFunc = databuf[0];

					iSubFuncF2 = databuf[1];
					iSubFuncF3 = databuf[2];
					iSubFuncF4 = databuf[3];

					bTestFlag = (databuf[4] == 1 ? true : false);

					// While no test runs, the settings are saved to DataAnalyze_SDCard. Frames
					// sent during a test can then label their results with the settings chosen
					// before the test started.
					if (bTestFlag == false) {
						DataAnalyze_SDCard.F1TEMP = iSubFunc;
						DataAnalyze_SDCard.F2TEMP = iSubFuncF2;
						DataAnalyze_SDCard.F3TEMP = iSubFuncF3;
						DataAnalyze_SDCard.F4TEMP = iSubFuncF4;
					}

					// The second reading is divided by ten directly, and its text comes from
					// Double.toString rather than byteFormat: raw 235 gives 23.5 and "23.5". Its
					// decimal nibble is stored but not applied.
					val2 = (databuf[offset + 7] + databuf[offset + 8] * 256) / 10.0;

					ValData2.setbLess((databuf[offset + 9] & 0x80) != 0);

					int currmode1 = (byte) (databuf[offset + 9] >> 4);
					currmode1 &= 0x07;

					int point2 = databuf[offset + 9] & 0x0f;
					valStr2 = val2 + "";
					if (currmode1 == 0) {
						ValData2.setStrUnitD("mA");
					} else if (currmode1 == 1) {
						ValData2.setStrUnitD("mS");
					} else if (currmode1 == 2) {
						ValData2.setNoData(true);
						ValData2.setStrUnitD("V");
					} else if (currmode1 == 3) {
						ValData2.setStrUnitD("V");
					}
					ValData2.setValD(val2);
					ValData2.setStrValD(valStr2);
					ValData2.setPointPosD(point2);

					// The third reading uses byteFormat scaling, but unlike in the other functions
					// its text is not cut to five characters.
					double val3 = (databuf[offset + 10] + databuf[offset + 11]
					        * 256);
					if ((databuf[offset + 12] & 0x80) != 0) {
						val3 = -val3;
					}

					currmode1 = (byte) (databuf[offset + 12] >> 4);
					currmode1 &= 0x07;

					point2 = databuf[offset + 12] & 0x0f;
					valStr2 = byteFormat(val3, point2);

					ValData3.setStrUnitD("V");
					ValData3.setValD(val3);
					ValData3.setStrValD(valStr2);
					ValData3.setPointPosD(point2);

					double val4 = (databuf[offset + 19] + databuf[offset + 20]
					        * 256);
					double val5 = (databuf[offset + 21] + databuf[offset + 22]
					        * 256);

					double val7 = (databuf[offset + 13] + databuf[offset + 14]
					        * 256);

					// dUf is read before the sentinel step, so an absent second reading still
					// leaves its scaled value here; strUF is later switched to dashes from the
					// no-data flag instead.
					dUl = val7;
					dUf = ValData2.getValD();

					if ((databuf[offset + 16] & 0x01) != 0) {
						if ((databuf[offset + 16] & 0x08) != 0) {

							dLpe = ValData3.getValD();
							dNpe = val4;
							dLn = val5;

						} else {

							dLpe = 5.000001E+6;
							dNpe = 5.000001E+6;
							dLn = 5.000001E+6;

						}

					} else {
						if ((databuf[offset + 16] & 0x08) != 0) {

							dLpe = ValData3.getValD();
							dNpe = val4;
							dLn = val5;

						} else {

							dLpe = 5.000001E+6;
							dNpe = 5.000001E+6;
							dLn = 5.000001E+6;

						}
					}

					double val6 = (databuf[offset + 13] + databuf[offset + 14]
					        * 256);
					if ((databuf[offset + 15] & 0x80) != 0) {
						val6 = -val6;
					}

					currmode1 = (byte) (databuf[offset + 15] >> 4);
					currmode1 &= 0x07;

					point2 = databuf[offset + 15] & 0x0f;
					valStr2 = byteFormat(val6, point2);

					ValData4.setStrUnitD("V");
					ValData4.setValD(val6);
					ValData4.setStrValD(valStr2);
					ValData4.setPointPosD(point2);

					// RCD also replaces the reading text with "---" or "OL" here, so any step slot
					// that takes ValData1 already carries these markers.
					if (ValData1.isNoData()) {
						ValData1.setValD(5.000001E+6);
						ValData1.setStrValD("---");
					} else if (ValData1.isOlData()) {
						ValData1.setValD(5.000002E+6);
						ValData1.setStrValD("OL");
					}

					if (ValData2.isNoData()) {
						ValData2.setValD(5.000001E+6);
						ValData2.setStrValD("---");
					} else if (ValData2.isOlData()) {
						ValData2.setValD(5.000002E+6);
						ValData2.setStrValD("OL");
					}

					if (ValData3.isNoData()) {
						ValData3.setValD(5.000001E+6);
						ValData3.setStrValD("---");
					} else if (ValData3.isOlData()) {
						ValData3.setValD(5.000002E+6);
						ValData3.setStrValD("OL");
					}

					if (ValData4.isNoData()) {
						ValData4.setValD(5.000001E+6);
						ValData4.setStrValD("---");
					} else if (ValData4.isOlData()) {
						ValData4.setValD(5.000002E+6);
						ValData4.setStrValD("OL");
					}

					// If a test is running or its result is invalid, the stored steps are kept and
					// the auto-test branches below are taken instead.
					if (bTestRet == false && bTesting == false) {
						// idle: forget stored auto-test results
						DataAnalyze_SDCard.F1TEMP = iSubFunc;
						DataAnalyze_SDCard.F2TEMP = iSubFuncF2;
						DataAnalyze_SDCard.F3TEMP = iSubFuncF3;
						DataAnalyze_SDCard.F4TEMP = iSubFuncF4;
						DataAnalyze_SDCard.ValData_0_1 = null;
						DataAnalyze_SDCard.ValData_0_2 = null;
						DataAnalyze_SDCard.ValData_1_1 = null;
						DataAnalyze_SDCard.ValData_1_2 = null;
						DataAnalyze_SDCard.ValData_5_1 = null;
						DataAnalyze_SDCard.ValData_5_2 = null;

						// In idle auto mode, readings are placed into slots without being stored.
						// Idle single-step modes only refresh the single-value text.
						if (iSubFunc == 0) {

							// The step number places this frame's reading directly into a slot: 1
							// and 2 for x1/2, 3 and 4 for x1, 7 and 8 for x5. Other numbers change
							// nothing. The slot becomes the ValData1 object itself.
							int ValBit = databuf[offset + 6] & 0x0f;

							switch (ValBit) {
							case 1:
								x12_0 = ValData1;
								RcdValue.setX12_0(x12_0);
								break;
							case 2:
								x12_180 = ValData1;
								RcdValue.setX12_180(x12_180);
								break;
							case 3:
								x1_0 = ValData1;
								RcdValue.setX1_0(x1_0);
								break;
							case 4:
								x1_180 = ValData1;
								RcdValue.setX1_180(x1_180);
								break;
							case 7:
								x5_0 = ValData1;
								RcdValue.setX5_0(x5_0);
								break;
							case 8:
								x5_180 = ValData1;
								RcdValue.setX5_180(x5_180);
								break;
							default:
								break;
							}
							Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd10mA",
							        "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd");

						} else {
							Log.e("\u04bb\ufffd\ufffd\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd30mA",
							        "\u04bb\ufffd\ufffd\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd");
							// Single-step text: the bLess prefix is applied first, then OL and
							// finally no data overwrite it, so "----" wins when both flags are
							// set.
							strValue1 = ValData1.getStrValD();

							if (ValData1.isbLess()) {
								strValue1 = ">" + ValData1.getStrValD();
							}

							if (ValData1.isOlData()) {
								strValue1 = "OL";
							}

							if (ValData1.isNoData()) {
								strValue1 = "----";
							}

							strUnit1 = (ValData1.getStrUnitD());

							// Single-step RCD shows one value, so the second value and unit are
							// emptied.
							strValue2 = "";
							strUnit2 = "";

						}
					} else if (iSubFunc == 0) {
						// While a test runs or its result is shown, each auto-test frame reports
						// one step in the low nibble. Steps 1 to 6 fill x12_0, x12_180, x1_0,
						// x1_180, x5_0 and x5_180 in turn. Earlier slots are reloaded from
						// DataAnalyze_SDCard, so this object holds every step collected so far.
						int ValBit = databuf[offset + 6] & 0x0f;

						// Bit 6 of byte offset + 18 selects a variant in which step 1 reloads the
						// stored first step instead of storing this frame's reading, and step 0
						// restores every stored slot that is not null.
						if ((databuf[offset + 18] & 0x40) != 0) {

							switch (ValBit) {
							case 0:
								if (DataAnalyze_SDCard.ValData_0_1 != null) {
									x12_0 = DataAnalyze_SDCard.ValData_0_1;
									RcdValue.setX12_0(x12_0);
								}
								if (DataAnalyze_SDCard.ValData_0_2 != null) {
									x12_180 = DataAnalyze_SDCard.ValData_0_2;
									RcdValue.setX12_180(x12_180);
								}
								if (DataAnalyze_SDCard.ValData_1_1 != null) {
									x1_0 = DataAnalyze_SDCard.ValData_1_1;
									RcdValue.setX1_0(x1_0);
								}
								if (DataAnalyze_SDCard.ValData_1_2 != null) {
									x1_180 = DataAnalyze_SDCard.ValData_1_2;
									RcdValue.setX1_180(x1_180);
								}
								if (DataAnalyze_SDCard.ValData_5_1 != null) {
									x5_0 = DataAnalyze_SDCard.ValData_5_1;
									RcdValue.setX5_0(x5_0);
								}
								if (DataAnalyze_SDCard.ValData_5_2 != null) {
									x5_180 = DataAnalyze_SDCard.ValData_5_2;
									RcdValue.setX5_180(x5_180);
								}
								break;
							// Only the current step's slot is passed to RcdValue; reloaded earlier
							// slots are set in the fields only. A reloaded slot is null when its
							// step was never stored.
							case 1:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								RcdValue.setX12_0(x12_0);
								break;
							case 2:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = ValData1;

								DataAnalyze_SDCard.ValData_0_2 = x12_180;

								RcdValue.setX12_180(x12_180);
								break;
							case 3:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = DataAnalyze_SDCard.ValData_0_2;
								x1_0 = ValData1;

								DataAnalyze_SDCard.ValData_1_1 = x1_0;

								RcdValue.setX1_0(x1_0);
								break;
							case 4:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = DataAnalyze_SDCard.ValData_0_2;
								x1_0 = DataAnalyze_SDCard.ValData_1_1;
								x1_180 = ValData1;

								DataAnalyze_SDCard.ValData_1_2 = x1_180;

								RcdValue.setX1_180(x1_180);
								break;

							case 5:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = DataAnalyze_SDCard.ValData_0_2;
								x1_0 = DataAnalyze_SDCard.ValData_1_1;
								x1_180 = DataAnalyze_SDCard.ValData_1_2;
								x5_0 = ValData1;

								DataAnalyze_SDCard.ValData_5_1 = x5_0;

								RcdValue.setX5_0(x5_0);
								break;
							case 6:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = DataAnalyze_SDCard.ValData_0_2;
								x1_0 = DataAnalyze_SDCard.ValData_1_1;
								x1_180 = DataAnalyze_SDCard.ValData_1_2;
								x5_0 = DataAnalyze_SDCard.ValData_5_1;
								x5_180 = ValData1;

								DataAnalyze_SDCard.ValData_5_2 = x5_180;

								RcdValue.setX5_180(x5_180);
								break;
							default:
								break;
							}

						} else {
							// Example: frames with steps 1, 2 and 3 first store x12_0, then reload
							// it while storing x12_180, then reload both while storing x1_0. A
							// step-3 frame without those earlier frames leaves x12_0 and x12_180
							// null.
							switch (ValBit) {
							case 1:
								x12_0 = ValData1;
								DataAnalyze_SDCard.ValData_0_1 = x12_0;
								RcdValue.setX12_0(x12_0);
								break;
							case 2:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = ValData1;

								DataAnalyze_SDCard.ValData_0_2 = x12_180;

								RcdValue.setX12_180(x12_180);
								break;
							case 3:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = DataAnalyze_SDCard.ValData_0_2;
								x1_0 = ValData1;

								DataAnalyze_SDCard.ValData_1_1 = x1_0;

								RcdValue.setX1_0(x1_0);
								break;
							case 4:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = DataAnalyze_SDCard.ValData_0_2;
								x1_0 = DataAnalyze_SDCard.ValData_1_1;
								x1_180 = ValData1;

								DataAnalyze_SDCard.ValData_1_2 = x1_180;

								RcdValue.setX1_180(x1_180);
								break;

							case 5:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = DataAnalyze_SDCard.ValData_0_2;
								x1_0 = DataAnalyze_SDCard.ValData_1_1;
								x1_180 = DataAnalyze_SDCard.ValData_1_2;
								x5_0 = ValData1;

								DataAnalyze_SDCard.ValData_5_1 = x5_0;

								RcdValue.setX5_0(x5_0);
								break;
							case 6:
								x12_0 = DataAnalyze_SDCard.ValData_0_1;
								x12_180 = DataAnalyze_SDCard.ValData_0_2;
								x1_0 = DataAnalyze_SDCard.ValData_1_1;
								x1_180 = DataAnalyze_SDCard.ValData_1_2;
								x5_0 = DataAnalyze_SDCard.ValData_5_1;
								x5_180 = ValData1;

								DataAnalyze_SDCard.ValData_5_2 = x5_180;

								RcdValue.setX5_180(x5_180);
								break;
							default:
								break;
							}

						}
					} else {
						// Non-auto RCD during a test or with an invalid result gets the same
						// single-value text as the idle branch above.
						strValue1 = ValData1.getStrValD();

						if (ValData1.isbLess()) {
							strValue1 = ">" + ValData1.getStrValD();
						}

						if (ValData1.isOlData()) {
							strValue1 = "OL";
						}

						if (ValData1.isNoData()) {
							strValue1 = "----";
						}

						strUnit1 = (ValData1.getStrUnitD());

						strValue2 = "";
						strUnit2 = "";

					}

				}
			}
			// RCD and any higher code go to the RCD text builder; lower codes use the generic
			// two-value text in the else branch.
			if (iFunction == RCD || (iFunction > RCD)) {

				if (bTestFlag) {
					Log.e("\ufffd\ufffd\ufffd\ufffdTEST", "\ufffd\ufffd\ufffd\ufffdTEST");
					// F1TEMP is the sub-function saved while idle, so a test started in auto mode
					// builds all six step texts. A null slot throws inside the try, which leaves
					// the previous strRCD texts in place.
					if (DataAnalyze_SDCard.F1TEMP == 0) {
						try {
							String strRCD1Tmp = x12_0.getStrValD();
							String strRCD2Tmp = x12_180.getStrValD();
							String strRCD3Tmp = x1_0.getStrValD();
							String strRCD4Tmp = x1_180.getStrValD();
							String strRCD5Tmp = x5_0.getStrValD();
							String strRCD6Tmp = x5_180.getStrValD();

							// For each slot, OL is applied first and no data second, so "----"
							// wins. A bLess prefix is added last, which gives ">----" when bLess
							// and no data are both set.
							if (x12_0.isOlData()) {
								strRCD1Tmp = "OL";
							}
							if (x12_0.isNoData()) {
								strRCD1Tmp = "----";
							}
							if (x12_0.isbLess()) {
								strRCD1Tmp = ">" + strRCD1Tmp;
							}

							if (x12_180.isOlData()) {
								strRCD2Tmp = "OL";
							}
							if (x12_180.isNoData()) {
								strRCD2Tmp = "----";
							}
							if (x12_180.isbLess()) {
								strRCD2Tmp = ">" + strRCD2Tmp;
							}

							if (x1_0.isOlData()) {
								strRCD3Tmp = "OL";
							}
							if (x1_0.isNoData()) {
								strRCD3Tmp = "----";
							}
							if (x1_0.isbLess()) {
								strRCD3Tmp = ">" + strRCD3Tmp;
							}

							if (x1_180.isOlData()) {
								strRCD4Tmp = "OL";
							}
							if (x1_180.isNoData()) {
								strRCD4Tmp = "----";
							}
							if (x1_180.isbLess()) {
								strRCD4Tmp = ">" + strRCD4Tmp;
							}

							if (x5_0.isOlData()) {
								strRCD5Tmp = "OL";
							}
							if (x5_0.isNoData()) {
								strRCD5Tmp = "----";
							}
							if (x5_0.isbLess()) {
								strRCD5Tmp = ">" + strRCD5Tmp;
							}

							if (x5_180.isOlData()) {
								strRCD6Tmp = "OL";
							}
							if (x5_180.isNoData()) {
								strRCD6Tmp = "----";
							}
							if (x5_180.isbLess()) {
								strRCD6Tmp = ">" + strRCD6Tmp;
							}

							strRCD1 = strRCD1Tmp;
							strRCD2 = strRCD2Tmp;
							strRCD3 = strRCD3Tmp;
							strRCD4 = strRCD4Tmp;
							strRCD5 = strRCD5Tmp;
							strRCD6 = strRCD6Tmp;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Non-auto test text: the ">" prefix is set first and kept unless OL or no
						// data overrides it; without bLess the plain text is used.
						if (ValData1.isbLess()) {
							strValue1 = ">" + ValData1.getStrValD();
						}

						if (ValData1.isOlData()) {
							strValue1 = "OL";
						} else if (ValData1.isNoData()) {
							strValue1 = "----";
						} else if (!ValData1.isbLess()) {
							strValue1 = ValData1.getStrValD();
						}

						strUnit1 = (ValData1.getStrUnitD());

						strValue2 = "";
						strUnit2 = "";

					}

				} else {
					// When not testing, the settings are saved again for later test frames, and
					// auto mode rebuilds the step texts from the slots.
					DataAnalyze_SDCard.F1TEMP = iSubFunc;
					DataAnalyze_SDCard.F2TEMP = iSubFuncF2;
					DataAnalyze_SDCard.F3TEMP = iSubFuncF3;
					DataAnalyze_SDCard.F4TEMP = iSubFuncF4;
					if (iSubFunc == 0) {
						// F2 codes 0, 1 and 6 are the 30mA, 100mA and 10mA entries of the
						// trip-current table. Both arms build the same six strings and differ only
						// in the log call.
						// A slot that a missed step left null throws here, as in the test branch above,
						// so the previous strings stay and the frame is still read.
						try {
							if (iSubFuncF2 != 0 && iSubFuncF2 != 1
							        && iSubFuncF2 != 6) {
								String strRCD1Tmp = x12_0.getStrValD();
								String strRCD2Tmp = x12_180.getStrValD();
								String strRCD3Tmp = x1_0.getStrValD();
								String strRCD4Tmp = x1_180.getStrValD();
								String strRCD5Tmp = x5_0.getStrValD();
								String strRCD6Tmp = x5_180.getStrValD();
								if(x12_0.isOlData()){
									strRCD1Tmp = "OL";
								}
								if(x12_0.isNoData()){
									strRCD1Tmp = "----";
								}
								if(x12_0.isbLess()){
									strRCD1Tmp = ">" + strRCD1Tmp;
								}
								if(x12_180.isOlData()){
									strRCD2Tmp = "OL";
								}
								if(x12_180.isNoData()){
									strRCD2Tmp = "----";
								}
								if(x12_180.isbLess()){
									strRCD2Tmp = ">" + strRCD2Tmp;
								}
								if(x1_0.isOlData()){
									strRCD3Tmp = "OL";
								}
								if(x1_0.isNoData()){
									strRCD3Tmp = "----";
								}
								if(x1_0.isbLess()){
									strRCD3Tmp = ">" + strRCD3Tmp;
								}
								if(x1_180.isOlData()){
									strRCD4Tmp = "OL";
								}
								if(x1_180.isNoData()){
									strRCD4Tmp = "----";
								}
								if(x1_180.isbLess()){
									strRCD4Tmp = ">" + strRCD4Tmp;
								}
								if(x5_0.isOlData()){
									strRCD5Tmp = "OL";
								}
								if(x5_0.isNoData()){
									strRCD5Tmp = "----";
								}
								if(x5_0.isbLess()){
									strRCD5Tmp = ">" + strRCD5Tmp;
								}
								if(x5_180.isOlData()){
									strRCD6Tmp = "OL";
								}
								if(x5_180.isNoData()){
									strRCD6Tmp = "----";
								}
								if(x5_180.isbLess()){
									strRCD6Tmp = ">" + strRCD6Tmp;
								}
								strRCD1 = strRCD1Tmp;
								strRCD2 = strRCD2Tmp;
								strRCD3 = strRCD3Tmp;
								strRCD4 = strRCD4Tmp;
								strRCD5 = strRCD5Tmp;
								strRCD6 = strRCD6Tmp;
								try {
									// data1 to data6 are written here only while they are empty,
									// so the first text seen for each step is kept. When idle in
									// auto mode, the formatting pass shows these instead of the
									// current slot texts.
									if (DataAnalyze_SDCard.data1.equals("")) {
										DataAnalyze_SDCard.data1 = x12_0.strValD;
										if(x12_0.isOlData()){
											DataAnalyze_SDCard.data1 = "OL";
										}
										if(x12_0.isNoData()){
											DataAnalyze_SDCard.data1 = "----";
										}
										if(x12_0.isbLess()){
											DataAnalyze_SDCard.data1 =  ">" + DataAnalyze_SDCard.data1;
										}
									}
									if (DataAnalyze_SDCard.data2.equals("")) {
										DataAnalyze_SDCard.data2 = x12_180.strValD;
										if(x12_180.isOlData()){
											DataAnalyze_SDCard.data2 = "OL";
										}
										if(x12_180.isNoData()){
											DataAnalyze_SDCard.data2 = "----";
										}
										if(x12_180.isbLess()){
											DataAnalyze_SDCard.data2 = ">" + DataAnalyze_SDCard.data2;
										}
									}
									if (DataAnalyze_SDCard.data3.equals("")) {
										DataAnalyze_SDCard.data3 = x1_0.strValD;
										if(x1_0.isOlData()){
											DataAnalyze_SDCard.data3 = "OL";
										}
										if(x1_0.isNoData()){
											DataAnalyze_SDCard.data3 = "----";
										}
										if(x1_0.isbLess()){
											DataAnalyze_SDCard.data3 = ">" + DataAnalyze_SDCard.data3;
										}
									}
									if (DataAnalyze_SDCard.data4.equals("")) {
										DataAnalyze_SDCard.data4 = x1_180.strValD;
										if(x1_180.isOlData()){
											DataAnalyze_SDCard.data4 = "OL";
										}
										if(x1_180.isNoData()){
											DataAnalyze_SDCard.data4 = "----";
										}
										if(x1_180.isbLess()){
											DataAnalyze_SDCard.data4 = ">" + DataAnalyze_SDCard.data4;
										}
									}
									if (DataAnalyze_SDCard.data5.equals("")) {
										DataAnalyze_SDCard.data5 = x5_0.strValD;
										if(x5_0.isOlData()){
											DataAnalyze_SDCard.data5 = "OL";
										}
										if(x5_0.isNoData()){
											DataAnalyze_SDCard.data5 = "----";
										}
										if(x5_0.isbLess()){
											DataAnalyze_SDCard.data5 =  ">" + DataAnalyze_SDCard.data5;
										}
									}
									if (DataAnalyze_SDCard.data6.equals("")) {
										DataAnalyze_SDCard.data6 = x5_180.strValD;
										if(x5_180.isOlData()){
											DataAnalyze_SDCard.data6 = "OL";
										}
										if(x5_180.isNoData()){
											DataAnalyze_SDCard.data6 = "----";
										}
										if(x5_180.isbLess()){
											DataAnalyze_SDCard.data6 =  ">" + DataAnalyze_SDCard.data6;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd10mA,30mA,100mA",
								        "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd");
								String strRCD1Tmp = x12_0.getStrValD();
								String strRCD2Tmp = x12_180.getStrValD();
								String strRCD3Tmp = x1_0.getStrValD();
								String strRCD4Tmp = x1_180.getStrValD();
								String strRCD5Tmp = x5_0.getStrValD();
								String strRCD6Tmp = x5_180.getStrValD();

								if(x12_0.isOlData()){
									strRCD1Tmp = "OL";
								}
								if(x12_0.isNoData()){
									strRCD1Tmp = "----";
								}
								if(x12_0.isbLess()){
									strRCD1Tmp = ">" + strRCD1Tmp;
								}
								if(x12_180.isOlData()){
									strRCD2Tmp = "OL";
								}
								if(x12_180.isNoData()){
									strRCD2Tmp = "----";
								}
								if(x12_180.isbLess()){
									strRCD2Tmp = ">" + strRCD2Tmp;
								}
								if(x1_0.isOlData()){
									strRCD3Tmp = "OL";
								}
								if(x1_0.isNoData()){
									strRCD3Tmp = "----";
								}
								if(x1_0.isbLess()){
									strRCD3Tmp = ">" + strRCD3Tmp;
								}
								if(x1_180.isOlData()){
									strRCD4Tmp = "OL";
								}
								if(x1_180.isNoData()){
									strRCD4Tmp = "----";
								}
								if(x1_180.isbLess()){
									strRCD4Tmp = ">" + strRCD4Tmp;
								}
								if(x5_0.isOlData()){
									strRCD5Tmp = "OL";
								}
								if(x5_0.isNoData()){
									strRCD5Tmp = "----";
								}
								if(x5_0.isbLess()){
									strRCD5Tmp = ">" + strRCD5Tmp;
								}
								if(x5_180.isOlData()){
									strRCD6Tmp = "OL";
								}
								if(x5_180.isNoData()){
									strRCD6Tmp = "----";
								}
								if(x5_180.isbLess()){
									strRCD6Tmp = ">" + strRCD6Tmp;
								}
								strRCD1 = strRCD1Tmp;
								strRCD2 = strRCD2Tmp;
								strRCD3 = strRCD3Tmp;
								strRCD4 = strRCD4Tmp;
								strRCD5 = strRCD5Tmp;
								strRCD6 = strRCD6Tmp;

								try {
									if (DataAnalyze_SDCard.data1.equals("")) {
										DataAnalyze_SDCard.data1 = x12_0.strValD;
										if(x12_0.isOlData()){
											DataAnalyze_SDCard.data1 = "OL";
										}
										if(x12_0.isNoData()){
											DataAnalyze_SDCard.data1 = "----";
										}
										if(x12_0.isbLess()){
											DataAnalyze_SDCard.data1 = ">" + DataAnalyze_SDCard.data1;
										}
									}
									if (DataAnalyze_SDCard.data2.equals("")) {
										DataAnalyze_SDCard.data2 = x12_180.strValD;
										if(x12_180.isOlData()){
											DataAnalyze_SDCard.data2 = "OL";
										}
										if(x12_180.isNoData()){
											DataAnalyze_SDCard.data2 = "----";
										}
										if(x12_180.isbLess()){
											DataAnalyze_SDCard.data2 = ">" + DataAnalyze_SDCard.data2;
										}
									}
									if (DataAnalyze_SDCard.data3.equals("")) {
										DataAnalyze_SDCard.data3 = x1_0.strValD;
										if(x1_0.isOlData()){
											DataAnalyze_SDCard.data3 = "OL";
										}
										if(x1_0.isNoData()){
											DataAnalyze_SDCard.data3 = "----";
										}
										if(x1_0.isbLess()){
											DataAnalyze_SDCard.data3 = ">" + DataAnalyze_SDCard.data3;
										}
									}
									if (DataAnalyze_SDCard.data4.equals("")) {
										DataAnalyze_SDCard.data4 = x1_180.strValD;
										if(x1_180.isOlData()){
											DataAnalyze_SDCard.data4 = "OL";
										}
										if(x1_180.isNoData()){
											DataAnalyze_SDCard.data4 = "----";
										}
										if(x1_180.isbLess()){
											DataAnalyze_SDCard.data4 = ">" + DataAnalyze_SDCard.data4;
										}
									}
									if (DataAnalyze_SDCard.data5.equals("")) {
										DataAnalyze_SDCard.data5 = x5_0.strValD;
										if(x5_0.isOlData()){
											DataAnalyze_SDCard.data5 = "OL";
										}
										if(x5_0.isNoData()){
											DataAnalyze_SDCard.data5 = "----";
										}
										if(x5_0.isbLess()){
											DataAnalyze_SDCard.data5 =  ">" + DataAnalyze_SDCard.data5;
										}
									}
									if (DataAnalyze_SDCard.data6.equals("")) {
										DataAnalyze_SDCard.data6 = x5_180.strValD;
										if(x5_180.isOlData()){
											DataAnalyze_SDCard.data6 = "OL";
										}
										if(x5_180.isNoData()){
											DataAnalyze_SDCard.data6 = "----";
										}
										if(x5_180.isbLess()){
											DataAnalyze_SDCard.data6 =  ">" + DataAnalyze_SDCard.data6;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						// Unlike the testing branch, strValue1 is not reset first; without bLess,
						// OL or no data it keeps the text set in the parsing step above.
						if (ValData1.isbLess()) {
							strValue1 = ">" + ValData1.getStrValD();
						}

						if (ValData1.isOlData()) {
							strValue1 = "OL";
						} else if (ValData1.isNoData()) {
							strValue1 = "----";
						}
						strUnit1 = (ValData1.getStrUnitD());
						strValue2 = "";
						strUnit2 = "";
					}
				}

			}else {
				// Generic two-value text: voltage marks bLess with "<" and the other functions
				// with ">". OL is then checked before no data, so OL wins when both are set, and
				// either replaces the prefixed text.
				strValue1 = ValData1.getStrValD();
				strValue2 = ValData2.getStrValD();
				 if (ValData1.isbLess()&&iFunction == VOLTAGE) {
					strValue1 = "<" + ValData1.getStrValD();
				}
				if (ValData1.isbLess()&&iFunction != VOLTAGE) {
					strValue1 = ">" + ValData1.getStrValD();
				}
				 if (ValData1.isOlData()){
					 strValue1 = "OL";
				 }else if(ValData1.isNoData()){
					 strValue1 = "----";
				 }

				 if (ValData2.isOlData()){
					 strValue2 = "OL";
				 }else if (ValData2.isNoData()){
					 strValue2 = "----";
				 }

				strUnit1 = ValData1.getStrUnitD();
				strUnit2 = ValData2.getStrUnitD();

			}

			// The blocks below fill the F1 to F4 name/value pairs, strparameters and strresults.
			// Earth has no settings and shows both readings separated by a comma, the second
			// ending in its mA unit.
			if (iFunction == EARTH) {
				strF1Name = "";
				strF1Value = "";

				strF2Name = "";
				strF2Value = "";

				strF3Name = "";
				strF3Value = "";

				strF4Name = "";
				strF4Value = "";

				bottompicIndex = 1;

				strparameters = "";

				strresults = strValue1 + strUnit1 + "," + strValue2 + strUnit2;
			}

			if (iFunction == INSULATION) {
				// Setting indexes outside a table give an empty value through itemAt. The beep and
				// lock lookups index directly because they are always 0 or 1. Example: iSubFunc 2
				// with iSubFuncF4 6 gives "Terminal voltage=500,Reference=" followed by the
				// seventh reference entry.
				String[] strtmpF1 = { "125v", "250v", "500", "1000" };
				String[] strtmpF2 = { "OFF", "ON" };
				String[] strtmpF4 = { "0.125M\ufffd\ufffd", "0.25M\ufffd\ufffd",
				        "0.5M\ufffd\ufffd", "1.0M\ufffd\ufffd", "2.0M\ufffd\ufffd",
				        "5.0M\ufffd\ufffd", "10.0M\ufffd\ufffd", "20.0M\ufffd\ufffd",
				        "50.0M\ufffd\ufffd", "100M\ufffd\ufffd", "200M\ufffd\ufffd" };

				int strvalF2;
				if (isbBeepFlag()) {
					strvalF2 = 1;
				} else {
					strvalF2 = 0;
				}

				int strvalF3;
				if (isbLockFlag()) {
					strvalF3 = 1;
				} else {
					strvalF3 = 0;
				}

				strF1Name = "Terminal voltage";
				strF1Value = itemAt(strtmpF1, iSubFunc);

				strF2Name = "Beeper";
				strF2Value = strtmpF2[strvalF2];

				strF3Name = "Lock";
				strF3Value = strtmpF2[strvalF3];

				strF4Name = "Reference";
				strF4Value = itemAt(strtmpF4, iSubFuncF4);

				// Insulation and low resistance share picture 0; the status-byte picture switch
				// further down applies only to voltage, loop/PFC and RCD.
				bottompicIndex = 0;

				strparameters = strF1Name + "=" + strF1Value + "," + strF4Name
				        + "=" + strF4Value;
				strresults = strValue1 + strUnit1 + "," + strValue2 + strUnit2;
			}

			if (iFunction == LOW_OHM) {
				String[] strtmpF1 = { "0.5\ufffd\ufffd", "1.0\ufffd\ufffd", "2.0\ufffd\ufffd",
				        "5.0\ufffd\ufffd", "10.0\ufffd\ufffd", "20.0\ufffd\ufffd",
				        "50.0\ufffd\ufffd", "100.0\ufffd\ufffd" };
				String[] strtmpF2 = { "OFF", "ON" };
				// The second entry is shown while zero calibration is on; when it is off, the
				// value is empty.
				String[] strtmpF4 = { "", "PIC_CLRZERO" };

				int strvalF2;
				if (isbBeepFlag()) {
					strvalF2 = 1;
				} else {
					strvalF2 = 0;
				}

				int strvalF4;
				if (isbCalFlag()) {
					strvalF4 = 1;
				} else {
					strvalF4 = 0;
				}

				strF1Name = "Continuity";
				strF1Value = itemAt(strtmpF1, iSubFunc);

				strF2Name = "Beeper";
				strF2Value = strtmpF2[strvalF2];

				strF3Name = "";
				strF3Value = "";

				strF4Name = "ZERO";
				strF4Value = strtmpF4[strvalF4];

				bottompicIndex = 0;

				// Only the continuity setting goes into the parameters; beep and zero appear only
				// in the F fields.
				strparameters = strF1Name + "=" + strF1Value;
				strresults = strValue1 + strUnit1 + "," + strValue2 + strUnit2;
			}

			if (iFunction == VOLTAGE) {
				String[] strtmpF1 = { "L-PE", "N-PE", "L-N", "Phase" };

				strF1Name = "V/Phase";
				strF1Value = itemAt(strtmpF1, iSubFunc);

				strF2Name = "";
				strF2Value = "";

				strF3Name = "";
				strF3Value = "";

				strF4Name = "";
				strF4Value = "";

				// Both branches below replace these %.0f texts. The sentinel test looks only at
				// dNpe, so all three show "---" together; otherwise Double.toString gives text
				// such as "230.0".
				strNpe = String.format("%.0f", dNpe);
				strLpe = String.format("%.0f", dLpe);
				strLn = String.format("%.0f", dLn);

				if (dNpe == 5.000001E+6) {

					strNpe = "---";
					strLpe = "---";
					strLn = "---";
				} else {

					strNpe = dNpe + "";
					strLpe = dLpe + "";
					strLn = dLn + "";

				}

				strparameters = strF1Name + "=" + strF1Value;

				// Settings 0 to 2 show only the second reading and the three voltages; 3 and any
				// other value put the first reading in front. Example: setting 1 with a 50.0 HZ
				// reading gives "50.0HZ,L-PE=230.0V,N-PE=0.0V,L-N=230.0V".
				if (databuf[0] == 0) {
					strresults = strValue2 + strUnit2 + ",L-PE=" + strLpe
					        + "V,N-PE=" + strNpe + "V,L-N=" + strLn + "V";
				} else if (databuf[0] == 1) {
					strresults = strValue2 + strUnit2 + ",L-PE=" + strLpe
					        + "V,N-PE=" + strNpe + "V,L-N=" + strLn + "V";
				} else if (databuf[0] == 2) {
					strresults = strValue2 + strUnit2 + ",L-PE=" + strLpe
					        + "V,N-PE=" + strNpe + "V,L-N=" + strLn + "V";
				} else if (databuf[0] == 3) {
					strresults = strValue1 + strUnit1 + "," + strValue2
					        + strUnit2 + ",L-PE=" + strLpe + "V,N-PE=" + strNpe
					        + "V,L-N=" + strLn + "V";
				} else {
					strresults = strValue1 + strUnit1 + "," + strValue2
					        + strUnit2 + ",L-PE=" + strLpe + "V,N-PE=" + strNpe
					        + "V,L-N=" + strLn + "V";
				}
			}

			if (iFunction == LOOP_PFC) {
				String[] strtmpF1 = { "L-PE", "L-N" };
				String[] strtmpF2 = { "NO Trip", "Hi Amp" };
				String[] strtmpF4 = { "", "PIC_CLRZERO" };

				int bZeroflag;
				String strtempul;
				if (isbCalFlag()) {
					bZeroflag = 1;
				} else {
					bZeroflag = 0;
				}
				strF1Name = "Loop/PFC";
				strF1Value = itemAt(strtmpF1, iSubFunc);

				strF2Name = "Current";
				strF2Value = itemAt(strtmpF2, iSubFuncF2);

				strF3Name = "";
				strF3Value = "";

				strF4Name = "ZERO";
				strF4Value = strtmpF4[bZeroflag];
				// strUL uses a colon and strtempul an equals sign; both become dashes when the
				// third reading is absent. %.0f rounds, so 229.6 gives "UL:230 V".
				strUL = String.format("UL:%.0f V", dUl);
				strtempul = String.format("UL=%.0f V", dUl);
				if (ValData3.isNoData()) {

					strUL = "UL=---- V";

					strtempul = "UL=---- V";
				}

				strNpe = String.format("%.0f", dNpe);
				strLpe = String.format("%.0f", dLpe);
				strLn = String.format("%.0f", dLn);
				if (dNpe == 5.000001E+6) {
					strNpe = "---";
					strLpe = "---";
					strLn = "---";
				} else {
					strNpe = dNpe + "";
					strLpe = dLpe + "";
					strLn = dLn + "";
				}

				// Indexed by the calibration flag, so a calibrated state reports ZERO=OK. Example:
				// sub-function 0 with current 1 and calibration on gives
				// "Loop/PFC=L-PE,PFC,Current=Hi Amp,ZERO=OK". Other sub-functions use "PSC" and
				// leave out the current.
				String[] strtempzero = { "NG", "OK" };
				if (iSubFunc == 0) {

					strparameters = strF1Name + "=" + strF1Value + ",PFC,"
					        + strF2Name + "=" + strF2Value + "," + strF4Name
					        + "=" + strtempzero[bZeroflag];
				} else {
					strparameters = strF1Name + "=" + strF1Value + ",PSC,"
					        + strF4Name + "=" + strtempzero[bZeroflag];
				}
				// strtempul follows the second unit without a comma, giving for example
				// "...,12.3KAUL=230 V".
				strresults = strValue1 + strUnit1 + "," + strValue2 + strUnit2
				        + strtempul;
			}

			if (iFunction == RCD) {

				// The trip-current table depends on the sub-function: auto, x1/2 and x1 use seven
				// entries, x2 and ramp six, and x5 three. So code 5 reads "1000mA" in auto but
				// "10mA" under x2.
				String[] strtmpF1 = { "Auto", "X1/2", "X1", "X2", "X5", "RAMP" };
				String[] strtmpF2Two = { "30mA", "100mA", "300mA", "500mA",
				        "650mA", "1000mA", "10mA" };
				String[] strtmpF2Two1 = { "30mA", "100mA", "300mA", "500mA",
				        "650mA", "10mA" };
				String[] strtmpF2Two2 = { "30mA", "100mA", "10mA" };
				String[] strtmpF3 = { "AC G", "AC S", "DC G", "DC S" };
				String[] strtmpF4 = { "0\ufffd\ufffd", "180\ufffd\ufffd" };

				strF1Name = "RCD";
				strF1Value = itemAt(strtmpF1, iSubFunc);

				strF2Name = "Trip current";

				// The label is computed only while idle and saved to F2_VALUE. During a test the
				// saved label is reused, so the results keep the trip current chosen before the
				// test.
				if (bTestFlag == false) {
					if (iSubFunc == 0) // Auto
					{
						strF2Value = itemAt(strtmpF2Two, iSubFuncF2);
						DataAnalyze_SDCard.F2_VALUE = itemAt(strtmpF2Two, iSubFuncF2);
					} else if (iSubFunc == 1) // X1/2
					{
						strF2Value = itemAt(strtmpF2Two, iSubFuncF2);
						DataAnalyze_SDCard.F2_VALUE = itemAt(strtmpF2Two, iSubFuncF2);
					} else if (iSubFunc == 2) // X1
					{
						strF2Value = itemAt(strtmpF2Two, iSubFuncF2);
						DataAnalyze_SDCard.F2_VALUE = itemAt(strtmpF2Two, iSubFuncF2);
					} else if (iSubFunc == 3 || iSubFunc == 5) // X2, RAMP
					{
						strF2Value = itemAt(strtmpF2Two1, iSubFuncF2);
						// Ramp results are shown in mA regardless of the unit parsed from the
						// frame.
						if (iSubFunc == 5) {
							strUnit1 = "mA";
						}
						DataAnalyze_SDCard.F2_VALUE = itemAt(strtmpF2Two1, iSubFuncF2);
					} else if (iSubFunc == 4) // X5
					{
						strF2Value = itemAt(strtmpF2Two2, iSubFuncF2);
						DataAnalyze_SDCard.F2_VALUE = itemAt(strtmpF2Two2, iSubFuncF2);
					}
				} else {
					strF2Value = DataAnalyze_SDCard.F2_VALUE;
					if (DataAnalyze_SDCard.F1TEMP == 5) {
						strUnit1 = "mA";
					}

				}

				strF3Name = "Type Of RCD";
				strF3Value = itemAt(strtmpF3, iSubFuncF3);

				// The phase choice is shown only for single-step modes. Auto mode leaves it empty
				// because its result lists both settings for each step.
				if (iSubFunc != 0) {
					strF4Name = "0\ufffd\ufffd/180\ufffd\ufffd";
					strF4Value = itemAt(strtmpF4, iSubFuncF4);
				} else {
					strF4Name = "";
					strF4Value = "";
				}

				// strUF keeps one decimal place, so 23.46 gives "UF:23.5 V". No data in reading 2
				// or reading 4 replaces the matching text with dashes.
				strUL = String.format("UL:%.0f V", dUl);
				strUF = String.format("UF:%.1f V", dUf);
				if (ValData2.isNoData()) {
					strUF = "UF:---- V";
				}
				if (ValData4.isNoData()) {
					strUL = "UL:---- V";
				}

				// Unlike voltage and loop/PFC, RCD keeps these %.0f texts, so 230.0 shows as
				// "230".
				strNpe = String.format("%.0f", dNpe);
				strLpe = String.format("%.0f", dLpe);
				strLn = String.format("%.0f", dLn);
				if (dNpe == 5.000001E+6) {
					strNpe = "---";
					strLpe = "---";
					strLn = "---";
				}

				strparameters = strF2Name + "=" + strF2Value + "," + strF3Name
				        + "=" + strF3Value;

				if (bTestFlag == false) {
					DataAnalyze_SDCard.F1TEMP = iSubFunc;
					DataAnalyze_SDCard.F2TEMP = iSubFuncF2;
					DataAnalyze_SDCard.F3TEMP = iSubFuncF3;
					DataAnalyze_SDCard.F4TEMP = iSubFuncF4;
					if (iSubFunc != 0) {
						strresults = "Phase=" + strF4Value + "," + strValue1
						        + strUnit1 + ",L-PE=" + strLpe + "V,N-PE="
						        + strNpe + "V,L-N=" + strLn + "V," + strUF + ","
						        + strUL;
					} else {
						// Idle auto mode prefers the first texts kept in data1 to data6 over the
						// current slot texts, and keeps the slot text where none is stored.
						if (!DataAnalyze_SDCard.data1.equals("")) {
							strRCD1 = DataAnalyze_SDCard.data1;
						}
						if (!DataAnalyze_SDCard.data2.equals("")) {
							strRCD2 = DataAnalyze_SDCard.data2;
						}
						if (!DataAnalyze_SDCard.data3.equals("")) {
							strRCD3 = DataAnalyze_SDCard.data3;
						}
						if (!DataAnalyze_SDCard.data4.equals("")) {
							strRCD4 = DataAnalyze_SDCard.data4;
						}
						if (!DataAnalyze_SDCard.data5.equals("")) {
							strRCD5 = DataAnalyze_SDCard.data5;
						}
						if (!DataAnalyze_SDCard.data6.equals("")) {
							strRCD6 = DataAnalyze_SDCard.data6;
						}
						// The 10mA, 30mA and 100mA ratings list all six steps; other ratings leave
						// out the two x5 steps.
						if (strF2Value.equals("10mA")
						        || strF2Value.equals("30mA")
						        || strF2Value.equals("100mA")) {
							strresults = labelX12_0 + strRCD1 + unit + ","
							        + labelX12_180 + strRCD2 + unit + ","
							        + labelX1_0 + strRCD3 + unit + ","
							        + labelX1_180 + strRCD4 + unit + ","
							        + labelX5_0 + strRCD5 + unit + ","
							        + labelX5_180 + strRCD6 + unit + "," + strUF
							        + "," + strUL;
						} else {
							strresults = labelX12_0 + strRCD1 + unit + ","
							        + labelX12_180 + strRCD2 + unit + ","
							        + labelX1_0 + strRCD3 + unit + ","
							        + labelX1_180 + strRCD4 + unit + "," + strUF
							        + "," + strUL;
						}
					}

				} else {
					// During a test, F1TEMP chooses between the auto list and the single-step
					// line, using the strRCD texts built earlier in this call.
					if (DataAnalyze_SDCard.F1TEMP == 0) {
						if (strF2Value.equals("10mA")
						        || strF2Value.equals("30mA")
						        || strF2Value.equals("100mA")) {
							strresults = labelX12_0 + strRCD1 + unit + ","
							        + labelX12_180 + strRCD2 + unit + ","
							        + labelX1_0 + strRCD3 + unit + ","
							        + labelX1_180 + strRCD4 + unit + ","
							        + labelX5_0 + strRCD5 + unit + ","
							        + labelX5_180 + strRCD6 + unit + "," + strUF
							        + "," + strUL;
						} else {
							strresults = labelX12_0 + strRCD1 + unit + ","
							        + labelX12_180 + strRCD2 + unit + ","
							        + labelX1_0 + strRCD3 + unit + ","
							        + labelX1_180 + strRCD4 + unit + "," + strUF
							        + "," + strUL;
						}
					} else {
						// Single-step test line: the phase setting, the one value with its unit,
						// then the UF and UL texts.
						strresults = "Phase=" + strF4Value + "," + strValue1
						        + strUnit1 + "," + strUF + "," + strUL;
					}

				}
			}

			if (iFunction == VOLTAGE || iFunction == LOOP_PFC
			        || iFunction == RCD) {
				// The status byte's low nibble picks the picture: 0 gives 3, 1 gives 2, 2 gives 4
				// and 3 gives 5, while other values keep the previous index. Any of bits 4 to 6 at
				// offset + 12 then forces 6.
				switch (databuf[offset + 16] & 0x0f) {
				case 0:
					bottompicIndex = 3;
					break;
				case 1:
					bottompicIndex = 2;
					break;
				case 2:
					bottompicIndex = 4;
					break;
				case 3:
					bottompicIndex = 5;
					break;
				}

				if ((databuf[offset + 12] & 0x70) != 0)
					bottompicIndex = 6;
			}

			// Indexed by iFunction minus EARTH, so 0x31 gives "EARTH" and 0x36 gives "RCD,"; codes
			// outside 0x31 to 0x36 leave strfunction unchanged.
			String[] strfunctions = { "EARTH", "INSULATION", "LOW OHM",
			        "VOLTAGE/PHASE,", "LOOP/PFC", "RCD," };

			if (iFunction - EARTH < strfunctions.length && iFunction - EARTH > -1) {
				strfunction = strfunctions[iFunction - EARTH];
			}
			// For example, RCD with sub-function 1 gives "RCD,X1/2"; voltage gives
			// "VOLTAGE/PHASE,Phase" for setting 3 and "VOLTAGE/PHASE,Voltage" otherwise.
			if (iFunction == RCD) {
				strfunction += strF1Value;
			}

			if (iFunction == VOLTAGE) {
				if (iSubFunc == 3) {
					strfunction += "Phase";
				} else {
					strfunction += "Voltage";
				}
			}

			if (strresults != null) {
				strresults.replace("Ohm", "\ufffd\ufffd");
			}

			String strHiV = "";
			String strBeep = "";
			String strLock = "";
			String strHold = "";
			String strWarn = "";

			// Each active flag adds a word and a comma, so alarm plus hold gives "HV,Hold,". Beep
			// is listed only for earth, loop/PFC and RCD, and lock for every function except
			// insulation.
			if ((databuf[offset + 18] & 0x01) != 0) {
				strHiV = "HV,";
			}

			if (iFunction == EARTH || iFunction == LOOP_PFC || iFunction == RCD) {
				if (bBeepFlag) {
					strBeep = "Beep,";
				}
			}

			if (iFunction != INSULATION) {
				if (bLockFlag) {
					strLock = "Lock,";
				}
			}

			if (bHoldFlag == true) {
				strHold = "Hold,";
			}

			if (bWarnFlag == true) {
				strWarn = "Warn,";
			}
			strstatus = strHiV + strBeep + strLock + strHold + strWarn;

			if (iFunction == LOW_OHM || iFunction == LOOP_PFC) {
				if (bCalFlag != true) {
				}
			}

			// An invalid result takes precedence over a running test; with neither flag set, the
			// text reports a valid result.
			String[] strtestres = { "Test Result=Valid", "Test Result=Invalid",
			        "Testing" };
			if (isbTestRet()) {
				strtestresult = strtestres[1];
			} else if (isbTesting()) {
				strtestresult = strtestres[2];
			} else {
				strtestresult = strtestres[0];
			}

		}

	}

	private void getStringValue() {
		strNpe = String.format("%.0f", strNpe);
		strLpe = String.format("%.0f", strLpe);
		strLn = String.format("%.0f", strLn);
	}

	/**
	 * Bounds-checked table lookup: an index of -1 or past the end returns an empty string, so
	 * unexpected setting codes show as blank rather than throwing.
	 */
	private static String itemAt(String[] items, int index) {
		return (index >= 0 && index < items.length) ? items[index] : "";
	}

	// value with pointPos to string
	private static String byteFormat(double val, int point) {

		String.format("f{0}", point);

		// Divides by 10 to the number of decimal places in one step, so 1234 with point 2 gives
		// 12.34 and 5678 gives 56.78 (dividing by 10 place by place gave 56.779999..., cut to
		// "56.77"). Double.toString keeps ".0" on whole values (50 with point 0 gives "50.0").
		// Values below 0.001 switch to exponent form: 65535 with point 15 gives "6.5535E-11",
		// which callers cut to "6.553".
		val = val / Math.pow(10, point);

		return val + "";
	}

}
