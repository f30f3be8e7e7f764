/*
 * Splits and reformats text lines read from stored data: a line is accepted only when ";" splits
 * it into exactly seven fields, and commas or CRLF pairs can be swapped for line breaks or
 * semicolons. Static fields hold shared values, and initData resets the six data strings to empty.
 */
package com.velrotro.imit.protocol;

import java.util.ArrayList;
import java.util.List;

public class DataAnalyze_SDCard {
	public static ValData ValData_0_1 = null;
	public static ValData ValData_0_2 = null;
	public static ValData ValData_5_1 = null;
	public static ValData ValData_5_2 = null;
	public static ValData ValData_1_1 = null;
	public static ValData ValData_1_2 = null;
	
	public static int LINE_ARRAY_LENGTH = 7;
	public static String LINE_ARRAY_SPLIT = ";";
	public static String VALUE_MORE_LINE_SPLIT = "'";
	public static String VALUE_COMMA = ",";
	public static String VALUE_ENTER_RETURN = "\r\n";
	public static String PART_PATH_NAME = "EBOOK\\Memory Data";

	public static int F1TEMP = 6;
	public static int F2TEMP = 16;
	public static int F3TEMP = 16;
	public static int F4TEMP = 16;

	public static String F2_VALUE = "";	
	
	/**
	 * Only data1 to data6 are reset; the ValData fields and F2_VALUE keep their values.
	 */
	public static void initData() {
		data1 = "";
		data2 = "";
		data3 = "";
		data4 = "";
		data5 = "";
		data6 = "";

	}

	public List<String> ayDataFromLine(String lineData) {
		List<String> dlist = new ArrayList<String>();

		try {
			String temp[] = lineData.split(LINE_ARRAY_SPLIT);
			// String.split drops trailing empty fields, so "a;b;;;;;" yields two parts and is
			// rejected; a null line throws inside the try and also returns an empty list.
			if (temp.length == LINE_ARRAY_LENGTH) {
				for (String str : temp) {
					dlist.add(str);
				}
			}
		} catch (Exception e) {

		}

		return dlist;
	}

	/**
	 * 将数据段中的逗号换成回车换行
	 * 
	 * */
	public List<String> ayDataCharToLines(List<String> list_String) {
		List<String> nList = new ArrayList<String>();

		if (list_String != null) {
			for (String str : list_String) {

				// A null list returns an empty list, but a null element inside it throws, because
				// it is not caught here.
				nList.add(str.replace(VALUE_COMMA, VALUE_ENTER_RETURN));
			}
		}
		return nList;
	}

	/**
	 * 将数据段中的逗号换成回车换行
	 * 
	 * */
	public String ayDataCharToLines(String oldstring) {
		String result = "";
		if (oldstring == null) {
			result = "";
		} else {
			result = oldstring.replace(VALUE_COMMA, VALUE_ENTER_RETURN);
		}
		return result;
	}

	public String ayDataCharFromReturn(String oldstring){
		String result = "";
		if(oldstring == null){
			result = "";
		}else{
			// Each CRLF pair becomes a semicolon, so "1\r\n2" gives "1;2"; commas are left
			// unchanged.
			result = oldstring.replace(VALUE_ENTER_RETURN, ";");
		}
		return result;
	}

	public static String data1 = "";
	public static String data2 = "";
	public static String data3 = "";
	public static String data4 = "";
	public static String data5 = "";
	public static String data6 = "";
}
