/*
 * Holds app-wide compile-time constants: three flags fixed at false and four store or web page
 * address strings, all implicitly public static final as interface fields.
 */
package com.velrotro.imit;

public interface Global {
	public static final boolean debug = false; // debug flag.
	public static final boolean ignoreBT = false; // debug flag.
	public static final boolean largeData = false;

	public static final String iCare_Url = "https://play.google.com/store/apps/details?id=com.example.care"; // URL
	public static final String iLdm_Url = "https://play.google.com/store/apps/details?id=com.example.ldm"; // URL
	public static final String iMM_Url = "https://play.google.com/store/apps/details?id=com.example.dmm"; // URL
	public static final String CEM_Url = "http://www.meter-maker.example"; // URL

}
