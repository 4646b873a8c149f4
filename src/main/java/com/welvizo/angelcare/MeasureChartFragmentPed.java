/*
 * Shows the pedometer chart by giving the shared chart fragment its update code, header title,
 * latest data time, one chart point per day, and the cached sport goal. onAttach keeps the
 * activity, which the later calls need. It also sends an analytics screen view and sets a handler
 * that takes no action for any message. convertChartLineData turns each daily Pedometer sum into a
 * DataObject. loadData copies the cached distance and step goals into preferences.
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

public class MeasureChartFragmentPed extends MeasureChartFragment {

	/**
	 * Set only in onAttach and null before it. getLastDataTimeMill and loadData check it, and
	 * convertChartLineData passes it to each DataObjectItem.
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
		subHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() != null) {
					switch (msg.what) {
					default:
						break;
					}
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
		// Returns -1 while the fragment is not attached, so there is no database lookup without a
		// context.
		return activity != null ? Db.getInstance(activity).getPedometerLastDataTime(listener.getNowAccount()) : -1;
	}

	@Override
	protected ArrayList<DataObject> convertChartLineData(long timeStartMill, long timeEndMill) {
		ArrayList<Pedometer> list = listener.getSportDaySumData(listener.getNowAccount(), timeStartMill, timeEndMill);
		System.out.println("convertChartLineData " + (list == null) + " " + timeStartMill + " " + timeEndMill);
		// A null list from the listener gives null here, not an empty list.
		if (list != null) {
			ArrayList<DataObject> chartList = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				Pedometer data = list.get(i);
				// Negative distances are clamped, so -5 becomes 0. Step is clamped the same way
				// below.
				DataObjectItem dist = new DataObjectItem(activity, "stepDist", "%.0f", Math.max(data.getDist(), 0));
				String date = GMTHandler.timeToString(data.getTimeMillStart(), 13);
				float step = Math.max(data.getStep(), 0);
				Bundle b = new Bundle();
				b.putFloat("step", step);
				b.putString("date", date);
				// Distance is the only charted item. Step and date travel only in the bundle.
				DataObject tmpObj = new DataObject(4, b, dist);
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
			// A last-modify time of 0 means the cache file was never written, so preferences stay
			// unchanged.
			if (Util.getCatchDataLastModify(activity, "warm_setting_sport_" + account) == 0) {
				MyApplication.log("CHART", "warm sport file haven't been modify");
			} else {
				String data = Util.readDataFromCatch(activity, "warm_setting_sport_" + account);
				System.out.println("loadData " + data);
				try {
					// Only the first array element is read. A missing Distance or StepCount
					// becomes 0. A non-integer string makes parseInt throw NumberFormatException,
					// which this catch does not handle.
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
