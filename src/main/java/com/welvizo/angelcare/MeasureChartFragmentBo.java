/*
 * Charts blood-oxygen readings. convertChartLineData asks the listener for the readings in a time
 * window and turns each one into a two-item DataObject: the oxygen value first, then pulse. Each
 * DataObject's bundle also carries the pulse and a formatted date. The handler created in onAttach
 * shows a selected DataObject in the value, pulse and date views. It reads the same "pulse" and
 * "date" keys and the same items[0]/items[1] order that the converter writes, so the two must
 * change together.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivelio.DataObject;
import com.brivelio.DataObjectItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.BloodOxygen;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class MeasureChartFragmentBo extends MeasureChartFragment {

	@Override
	public int getUpdateCode() {
		// Fixed code 24 handed to the base chart fragment.
		return 24;
	}

	Activity activity;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Records a screen view under this chart's name every time the fragment attaches.
		easyTracker.set("&cd", "View_Measure_BO_Chart");
		easyTracker.send(MapBuilder.createAppView().build());
		// Messages with what == 0 must carry a Bundle in obj holding an optional "page" int and a
		// "data" DataObject.
		subHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						Bundle b = (Bundle) msg.obj;
						// A missing "page" or a value of -1 leaves the dots alone; any value of 0
						// or more moves them to that index.
						if (b.getInt("page", -1) > -1) {
							updateDots(b.getInt("page"));
						}
						DataObject obj = (DataObject) b.getParcelable("data");
						// With no data object the views show zeros and a zero date; the background
						// colors stay as they were.
						if (obj == null) {
							boTextDate.setText("0000-00-00 00:00");
							boTextValue.setText(getString(R.string.chart_bo)
									+ " " + 0 + " "
									+ getString(R.string.chart_bo_unit));
							boTextPulse
									.setText(getString(R.string.chart_bo_pulse)
											+ " "
											+ 0
											+ " "
											+ getString(R.string.chart_bo_pulse_unit));
						} else {
							DataObjectItem[] items = obj.getItems();
							Bundle extra = obj.getBundle();
							boValueParent.setBackgroundColor(items[0].getColor());
							// The text is black only when the item color is exactly -209407; every
							// other color gives white text.
							boTextValue
									.setTextColor(items[0].getColor() == -209407 ? Color.BLACK
											: Color.WHITE);
							boTextValue
									.setText(getString(R.string.chart_bo)
											+ " "
											+ (int) items[0].getValue()
											+ " "
											+ getString(R.string.chart_bo_unit));
							boTextDate.setText(extra.getString("date"));

							boPulseValueParent
									.setBackgroundColor(items[1].getColor());

							boTextPulse
									.setTextColor(items[1].getColor() == -209407 ? Color.BLACK
											: Color.WHITE);
							boTextPulse
									.setText(getString(R.string.chart_bo_pulse)
											+ " "
											+ (int) extra.getFloat("pulse")
											+ " "
											+ getString(R.string.chart_bo_pulse_unit));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	@Override
	void loadData(String account) {

	}

	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_bo);
	}

	@Override
	long getLastDataTimeMill() {

		// Returns -1 before attach; otherwise returns the database's latest blood-oxygen time for
		// the current account.
		return (activity != null ? Db.getInstance(activity).getBoLastDataTime(
				listener.getNowAccount()) : -1);
	}

	/**
	 * 資料轉換成線圖物件
	 */
	protected ArrayList<DataObject> convertChartLineData(long timeStartMill,
			long timeEndMill) {
		ArrayList<BloodOxygen> list = listener.getBloodOxygenData(
				listener.getNowAccount(), timeStartMill, timeEndMill);
		// A null from the listener passes through as null, while an empty list gives an empty
		// chart list.
		if (list == null) {
			return null;
		}
		ArrayList<DataObject> chartList = new ArrayList<DataObject>();
		for (int i = 0; i < list.size(); i++) {
			BloodOxygen data = list.get(i);
			DataObjectItem oximeter = new DataObjectItem(activity,
					"oximeter_bo", "%.0f", Math.max(data.getBo(), 0));
			String date = GMTHandler.timeToString(data.getTime(), 13);
			DataObjectItem pulse = new DataObjectItem(activity, "pulse",
					"%.0f", Math.max(data.getPulse(), 0));
			Bundle b = new Bundle();
			b.putFloat("pulse", Math.max(data.getPulse(), 0));
			b.putString("date", date);
			// Items are stored in the order oxygen, pulse, which is the items[0]/items[1] order
			// the handler reads.
			DataObject tmpObj = new DataObject(2, b, oximeter,
					pulse);
			chartList.add(tmpObj);
		}
		return chartList;
	}

}
