/*
 * Shows the pedometer chart with three values per day (steps, distance, calories), limited to the
 * eight most recent days. Message 0 sent to its handler updates a readout panel with the value
 * that matches the pager's current page. convertChartLineData builds each DataObject with its
 * items in a fixed order: step, distance, calorie. The handler picks items[0], [1] or [2] by page,
 * so that order and the page numbers must stay in step. loadData copies the cached sport goals
 * into preferences, as in the single-item variant.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivelio.DataObject;
import com.brivelio.DataObjectItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.Pedometer;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureChartFragmentPed2 extends MeasureChartFragment {

	/**
	 * Stored in onAttach. It gives the context for the database lookup, the items and the cache
	 * read, and is null before attach.
	 */
	Activity activity;

	@Override
	public int getUpdateCode() {
		return 25;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		easyTracker.set("&cd", "View_Measure_Sport_Chart");
		easyTracker.send(MapBuilder.createAppView().build());
		// The whole body sits in a try, so a bad message is printed instead of crashing the main
		// loop, for example when obj is not a Bundle or has too few items.
		subHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (getActivity() != null) {
						switch (msg.what) {
						case 0:// show info
							// Message 0 carries a Bundle with an optional int "page" and an
							// optional parcelable DataObject "data".
							Bundle b = (Bundle) msg.obj;
							// -1 is the default for a missing page, so the dots change only when a
							// page of 0 or more is given.
							if (b.getInt("page", -1) > -1) {
								updateDots(b.getInt("page"));
							}
							DataObjectItem[] items = null;
							Bundle extra = null;
							if (b.getParcelable("data") != null) {
								DataObject obj = b.getParcelable("data");
								items = obj.getItems();
								extra = obj.getBundle();
							}
							if (pager != null) {
								// Page 0 shows items[0] (steps), page 1 shows items[1] (distance),
								// page 2 shows items[2] (calories). Any other page leaves the
								// panel as it was.
								switch (pager.getCurrentItem()) {
								case 0:
									// With no data the panel falls back to the colour -209407 with
									// black text. Text turns white only when the item's own colour
									// differs from that fallback.
									stepValueParent.setBackgroundColor(items != null ? items[0].getColor() : -209407);
									pedTextValue.setTextColor(items != null && items[0].getColor() != -209407 ? 0xffffffff : 0xff000000);
									// The value is cast to int, which truncates: 1234.9 steps
									// shows as 1234. It shows "0" when there is no data.
									pedTextValue.setText(getString(R.string.chart_step_steps) + (items != null ? (int) (items[0].getValue()) : "0") + getString(R.string.text_unit_step));
									// The date comes from the DataObject's bundle. The placeholder
									// appears when there is no data.
									stepTextDate.setText(extra != null ? extra.getString("date") : "0000-00-00 00:00");
									break;
								case 1:
									stepValueParent.setBackgroundColor(items != null ? items[1].getColor() : -209407);
									pedTextValue.setTextColor(items != null && items[1].getColor() != -209407 ? 0xffffffff : 0xff000000);
									pedTextValue.setText(getString(R.string.chart_step_dist) + (items != null ? (int) (items[1].getValue() ) : "0") + " " + getString(R.string.chart_step_unit));
									stepTextDate.setText(extra != null ? extra.getString("date") : "0000-00-00 00:00");
									break;
								case 2:
									stepValueParent.setBackgroundColor(items != null ? items[2].getColor() : -209407);
									pedTextValue.setTextColor(items != null && items[2].getColor() != -209407 ? 0xffffffff : 0xff000000);
									pedTextValue.setText(getString(R.string.listitem_sport_cal) + (items != null ? (int) (items[2].getValue()) : "0") + getString(R.string.text_unit_calories));
									stepTextDate.setText(extra != null ? extra.getString("date") : "0000-00-00 00:00");
									break;
								default:
									break;
								}
							}
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_pd);
	}

	@Override
	long getLastDataTimeMill() {
		return activity != null ? Db.getInstance(activity).getPedometerLastDataTime(listener.getNowAccount()) : -1;
	}

	@Override
	protected ArrayList<DataObject> convertChartLineData(long timeStartMill, long timeEndMill) {
		ArrayList<Pedometer> list = listener.getSportDaySumData(listener.getNowAccount(), timeStartMill, timeEndMill);
		System.out.println("convertChartLineData " + (list == null) + " " + timeStartMill + " " + timeEndMill);
		if (list != null) {
			ArrayList<DataObject> chartList = new ArrayList<>();
			// keep only the last 8 entries
			int minIndex = list.size() > 8 ? list.size() - 8 : 0;
			for (int i = minIndex; i < list.size(); i++) {
				Pedometer data = list.get(i);
				// Each value is clamped at 0 and carries its unit string. The constructor order
				// below fixes the indexes the handler reads.
				DataObjectItem step = new DataObjectItem(activity, "stepCount", "%.0f", Math.max(data.getStep(), 0), getString(R.string.text_unit_step));
				DataObjectItem dist = new DataObjectItem(activity, "stepDist", "%.0f", Math.max(data.getDist(), 0), getString(R.string.chart_step_unit));
				DataObjectItem calo = new DataObjectItem(activity, "stepCalo", "%.0f", Math.max(data.getCalo(), 0), getString(R.string.text_unit_calories));
				String date = GMTHandler.timeToString(data.getTimeMillStart(), 13);
				Bundle b = new Bundle();
				// Unlike the single-item chart, the bundle holds only the date, since step is now
				// an item.
				b.putString("date", date);
				DataObject tmpObj = new DataObject(4, b, step, dist, calo);
				chartList.add(tmpObj);
			}
			System.out.println("chartList " + chartList.size());
			return chartList;
		}
		return null;
	}

	@Override
	void loadData(String account) {
		if (activity != null) {
			// A last-modify time of 0 means no cached sport goal file exists, so nothing is
			// loaded.
			if (Util.getCatchDataLastModify(activity, "warm_setting_sport_" + account) == 0) {
				MyApplication.log("CHART", "warm sport file haven't been modify");
			} else {
				String data = Util.readDataFromCatch(activity, "warm_setting_sport_" + account);
				System.out.println("loadData " + data);
				try {
					// Reads only the first array element. A missing key falls back to "0". A
					// non-integer value throws NumberFormatException, which this catch does not
					// handle.
					JSONObject obj = new JSONArray(data).getJSONObject(0);
					PrefConstant.setMeasureDistance(activity, Integer.parseInt(obj.optString("Distance", "0")));
					PrefConstant.setMeasureStepCount(activity, Integer.parseInt(obj.optString("StepCount", "0")));
				} catch (JSONException e) {
					if (MyApplication.inDebug) {
						e.printStackTrace();
					}
				}
			}
		} else {
			MyApplication.log("CHART", "activity is null..");
		}
	}
}
