/*
 * Folder paths under the external iMit root, plus one process-wide list of selected item ids.
 */
package com.velrotro.imit.data.content;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App folders (each directly under FILE_ROOT, made one level at a time) and the shared list of
 * selected item ids.
 */
public class IMitHistoryContent {
	public static final String FILE_ROOT = IMitConstant.AppOutFiliePath + "iMit";
	public static final String FILE_CASE_DIR = FILE_ROOT + File.separator + "Case";
	public static final String FILE_SCREENSHOT_DIR = FILE_ROOT + File.separator + "ScreenShot";
	public static final String FILE_EXPORT_DIR = FILE_ROOT + File.separator + "ExportData";

	/**
	 * getDataItemIds returns this list itself, so every caller shares and changes the same
	 * unsynchronized ArrayList.
	 */
	private static final List<Integer> dataItemIds = new ArrayList<Integer>();

	public static List<Integer> getDataItemIds() {
		return dataItemIds;
	}
}
