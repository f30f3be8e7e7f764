/*
 * Callback interface with a single method taking one primitive boolean change value.
 */
package com.velrotro.imit.listener;

public interface SubFunF3Listener {
	void setsubFunF3Change(boolean subFunChange);
}
