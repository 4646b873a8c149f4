/*
 * Charts blood-pressure readings. convertChartLineData gets the readings for a time window through
 * the listener and keeps at most the last eight. For each one it builds a DataObject with systolic
 * and diastolic items, plus the pulse and a formatted date in its bundle. onAttach stores the
 * activity, which getLastDataTimeMill and each item need, and records a screen view. Unlike the
 * blood-oxygen page, it installs no handler.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;

import com.brivelio.DataObject;
import com.brivelio.DataObjectItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.BloodPressure;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class MeasureChartFragmentBp extends MeasureChartFragment {

	@Override
	public int getUpdateCode() {
		// Shares code 22 with MeasureChartFragmentBpPage2.
		return 22;
	}

	Activity activity;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

		easyTracker.set("&cd", "View_Measure_BP_Chart");
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	void loadData(String account) {

	}

	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_bp);
	}

	@Override
	long getLastDataTimeMill() {

		// Returns -1 before attach; otherwise returns the latest stored blood-pressure time for
		// the current account.
		return (activity != null ? Db.getInstance(activity).getBpLastDataTime(
				listener.getNowAccount()) : -1);
	}

	/**
	 * 資料轉換成線圖物件
	 */
	protected ArrayList<DataObject> convertChartLineData(long timeStartMill,
														 long timeEndMill) {
		ArrayList<BloodPressure> list = listener.getBloodPressureData(
				listener.getNowAccount(), timeStartMill, timeEndMill);
		// A null from the listener is returned as null; an empty list gives an empty result.
		if (list == null) {
			return null;
		}
		ArrayList<DataObject> chartList = new ArrayList<DataObject>();
		boolean overLimitSize = list.size() > 8;
		// Skips leading entries so that no more than eight remain. With 12 readings, index is 4
		// and readings 4 to 11 are charted; with 5 readings it starts at 0.
		int index = overLimitSize ? list.size() - 8 : 0;
		for (int i = index; i < list.size(); i++) {// 只秀8筆資料
			BloodPressure data = list.get(i);
			DataObjectItem systolic = new DataObjectItem(activity, "systolic",
					"%.0f", Math.max(data.getBps(), 0));
			DataObjectItem diastolic = new DataObjectItem(activity, "diastolic",
					"%.0f", Math.max(data.getBpd(), 0));
			String date = GMTHandler.timeToString(data.getTime(), 13);
			// Pulse is clamped to 0 and kept only in the bundle, not as a chart item.
			float pulse = Math.max(data.getPulse(), 0);
			Bundle b = new Bundle();
			b.putFloat("pulse", pulse);
			b.putString("date", date);
			// Items go in the order systolic, then diastolic.
			DataObject tmpObj = new DataObject(0, b, systolic,
					diastolic);
			chartList.add(tmpObj);
		}
		return chartList;
	}

}
