/*
 * Formats meter readings as text: two-digit padding, a fixed-width decimal form, and markers for
 * the value that stands for infinity.
 */
package com.velrotro.imit.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 
 * 类说明：将DMM返回的值转换为逻辑中定义的格式
 *
 */
public class NumberUtil {
	private static float INFINITE = 100000;	
	/**
	 * Any value below 10 gets a leading "0": 7 gives "07", and -5 gives "0-5".
	 */
	public static String changeNumber(int number){
		String num=null;
		if(number<10)
			num="0"+number;
		else
			num=number+"";
		return  num;
	}
	
	
	public static String formatNumber(float value) {
		return formatNumber(Float.toString(value));
	}
	/**
	 * Unlike the one-argument form, this skips infinite4E, so a float such as 1.0E-5 keeps
	 * Float.toString's scientific text.
	 */
	public static String formatNumber(float value, int maxLen) {
		return formatNumber(Float.toString(value), maxLen);
	}
	public static String formatNumber(String value) {
		// The value is first fixed to four decimals, then cut to width 6. For example, "1.5"
		// becomes "1.5000", and "123.456789" becomes "123.4568" and then "123.45".
		return formatNumber(infinite4E(value), 6);
	}
	public static String formatNumber(String value, int maxLen) {	
		StringBuffer strfv = new StringBuffer(value);
		int _maxLen = maxLen;
		// A minus sign gets one extra character, so "-12.3456789" at width 6 becomes "-12.345".
		if (value.indexOf("-") >= 0) _maxLen += 1;
		// Only text with a dot is padded. For example, "1.2" at width 6 becomes "1.2000", while
		// "12" stays "12".
		if (value.indexOf(".") >= 0 && value.length() < _maxLen) {
			int len = _maxLen - value.length();
			for (int i = 0; i < len; i++) {
				strfv.append("0");
			}
		}
		String newValue = strfv.toString();
		if (newValue.length() > _maxLen) {
			newValue = newValue.substring(0,_maxLen);
		}
		// A cut that ends at the dot loses it, so "123456.7" at width 6 gives "123456".
		if (newValue.endsWith(".")) {
			newValue = newValue.substring(0, newValue.length()-1);
		}
		return newValue;
	}
	
	/**
	 *  无穷大是100000
	 */
	public static String infiniteValue(float value){
		String formatValue = Float.toString(value);
		// Values within 0.01 of +100000 or -100000 become "0L" or "-0L". Anything else keeps
		// Float.toString, for example 3.5 gives "3.5".
		if (Math.abs(value - INFINITE) < 0.01) {
			formatValue = "0L";
			} else if (Math.abs(value + INFINITE) < 0.01) {
				formatValue = "-0L";
			}
		return formatValue;
	}
	
	public static String infinite4E(String value) {
			BigDecimal mnum=new BigDecimal(value);
			// DecimalFormat rounds half-even by default, so "2.00005" gives "2.0000". It also uses
			// the default locale's symbols, so the separator may not be ".".
			DecimalFormat df = new DecimalFormat("0.0000");
			return df.format(mnum);
	}
}
