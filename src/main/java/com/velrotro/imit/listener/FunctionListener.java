/*
 * Callback interface whose single method passes one nullable Boolean change value.
 */
package com.velrotro.imit.listener;

public interface FunctionListener {
	void functionChange(Boolean functionChange);
}
