/*
 * Declares three callbacks that each receive a position and a list of eventDataStruct.Data
 * entries.
 */
package com.welvizo.angelcare;

import android.view.View;

import com.welvizo.angelcare.event.eventDataStruct;

import java.util.List;

public interface EventRmindInterFace {
	void clickEventToggle(int position, List<eventDataStruct.Data> listData);
	/**
	 * This callback alone also receives a View.
	 */
	void updateMedicineRepeat(View view, int position, List<eventDataStruct.Data> listData);
	void switchToEventSet(int position, List<eventDataStruct.Data> listData);
}
