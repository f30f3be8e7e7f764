/*
 * Formats the current time, in the device's default time zone, as a fixed-width timestamp string
 * that sorts in time order.
 */
package com.velrotro.imit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * The time now as "yyyy-MM-dd HH:mm:ss": date in chars 0-9, time from index 11.
	 */
	public static String now() {
		// Locale.US keeps the digits ASCII in every locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
