/*
 * Callback interface whose single method passes one primitive boolean change value.
 */
package com.velrotro.imit.listener;

public interface SubFunF2Listener {
	void setsubFunF2Change(boolean subFunChange);
}
