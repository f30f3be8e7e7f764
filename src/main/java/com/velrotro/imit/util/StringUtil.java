/*
 * Replaces every occurrence of the comma constant with the enter-return constant, matched
 * literally.
 */
package com.velrotro.imit.util;

import com.velrotro.imit.data.content.IMitConstant;

public class StringUtil {
	
	public static String getMeterResult(String string){
		return string.replace(IMitConstant.IMIT_VALUE_COMMA,IMitConstant.IMIT_VALUE_ENTER_RETURN);
	}
}
