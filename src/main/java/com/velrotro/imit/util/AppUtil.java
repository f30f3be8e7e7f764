/*
 * Static helpers for the locale tag, shortening text, reading a gear type from a key, a
 * conditional toast, and opening a URL.
 */
package com.velrotro.imit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velrotro.imit.R;
import com.velrotro.imit.data.content.IMitConstant;

import java.util.Locale;

public class AppUtil {
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		// Gives the language and country joined by a dash, for example "en-US". If the country is
		// empty, the result ends with "-".
		return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
	}
	
	/**
	 * For example, cutString("abcdef", 3) gives "abc...", and a string of at most charcount
	 * characters is returned unchanged.
	 */
	public static String cutString(String string, int charcount) {
		String str = string;
		if (string.length() > charcount) {
			str = str.substring(0, charcount);
			str += "...";
		}
		return str;
	}
	public static String gearType(String gearType){
		// Returns the third field between underscores, so "a_b_c_d" gives "c". A key with fewer
		// than three fields throws ArrayIndexOutOfBoundsException.
		String[] array=gearType.split("_");
		return array[2];
	}
	public static void alarmMessage(Context context,String memory){
		// The toast shows only while the shared isTip flag is set.
		if(IMitConstant.isTip){
			String message=context.getResources().getString(R.string.gear_type_change);
			// replaceAll treats its arguments as a regex and a replacement, so a "$" or "\" in the
			// gear type is interpreted, not copied.
			message=message.replaceAll("#2",gearType(memory));
			Toast.makeText(context,
					message, 1000).show();
		}
	}
	
	public static void openBrowser(Activity activity,String url){
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		activity.startActivity(intent);
	}
	
}
