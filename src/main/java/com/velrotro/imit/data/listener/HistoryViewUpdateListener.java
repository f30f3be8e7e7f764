/*
 * Callback interface whose single method passes an implementer one nullable Boolean.
 */
package com.velrotro.imit.data.listener;

public interface HistoryViewUpdateListener {
	void updateHistory(Boolean bl);
}
