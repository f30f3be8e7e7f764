/*
 * Process-wide static settings: mutable flags and the screen size shared between screens, plus
 * fixed separators and export folder paths.
 */
package com.velrotro.imit.data.content;

import android.os.Environment;

import java.io.File;

/**
 * App-wide flags, sizes and paths.
 */
public class IMitConstant {
	/**
	 * These stay 0 until some code assigns them, and they have no synchronization.
	 */
	public static int screenW;
	public static int screenH;

	// true until the guide's start button is pressed
	public static boolean isFrist = true;
	public static boolean isLock;
	public static boolean isTip;
	public static boolean isVoice;
	// set after a save so the history list reloads
	public static boolean refreshRecord;

	// prefix of a recorded row's name, e.g. "Data1"
	public static final String DATA_NAME_BEGIN = "Data";
	public static final String IMIT_VALUE_COMMA = ",";
	/**
	 * Line separator, a carriage return followed by a line feed.
	 */
	public static final String IMIT_VALUE_ENTER_RETURN = "\r\n";

	// external storage root, ending in a separator
	public static final String AppOutFiliePath = Environment
			.getExternalStorageDirectory().getPath() + File.separator;
	/**
	 * Computed once when the class loads, so the storage root is not looked up again later; both
	 * export folders sit under iMit.
	 */
	public static final String AppExportData = AppOutFiliePath + "iMit/ExportData/";
	public static final String AppExportPdf = AppOutFiliePath + "iMit/ExportPdf/";
}
