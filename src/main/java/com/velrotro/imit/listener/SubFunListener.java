/*
 * Callback interface whose only method receives one primitive boolean change value.
 */
package com.velrotro.imit.listener;

public interface SubFunListener {
	void setsubFunF1Change(boolean subFunChange);
	
}
