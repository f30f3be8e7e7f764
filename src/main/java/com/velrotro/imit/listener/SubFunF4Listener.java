/*
 * Callback interface whose single method receives one primitive boolean change flag.
 */
package com.velrotro.imit.listener;

public interface SubFunF4Listener {
	void setsubFunF4Change(boolean subFunChange);
}
