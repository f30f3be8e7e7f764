/*
 * Callback interface whose single method passes an implementer one MeasureData object.
 */
package com.velrotro.imit.data.listener;

import com.velrotro.imit.data.bean.MeasureData;

public interface ImitListViewUpdateListener {
	void updateListener(MeasureData measureData);
}
