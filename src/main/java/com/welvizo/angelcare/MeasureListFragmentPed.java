/*
 * Builds the pedometer history list. getShowList asks the host listener for per-day step sums in a
 * time range. It turns each sum into a string map keyed for the sport row layout, holding step,
 * distance and calorie values, a change arrow against the previous row and per-field background
 * colours. The base MeasureListFragment takes the layouts, adapter keys, target view ids and unit
 * strings from the overrides here. loadData copies the account's cached step-warning settings into
 * preferences.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.widget.AdapterView;

import com.brivelio.CircleColor;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.Pedometer;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureListFragmentPed extends MeasureListFragment {
	/**
	 * Marks a row as holding data ("true") or not ("false"); it reaches the base class through
	 * getChangeLayoutKey, next to the data and no-data row layouts.
	 */
	private final String CHANGE_LAYOUT_KEY = "hasData";
	private final String KEY_DAY = "day";
	private final String KEY_WEEK = "week";
	private final String KEY_DELTA_IMG = "deltaImg";
	private final String KEY_DELTA_VALUE = "deltaValue";
	private final String KEY_STEP = "sport";
	private final String KEY_DIST = "distance";
	private final String KEY_CALO = "calories";

	/*** onLifeCycle ***/

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		easyTracker.set("&cd", "View_Measure_Sport_Chart");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public int getUpdateCode() {
		return 25;
	}
	/*** onLifeCycle ***/

	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_pd);
	}

	@Override
	long getLastDataTimeMill() {
		// Returns -1 while no activity is attached; otherwise it returns the newest pedometer
		// record time for the current account.
		return (activity != null) ? Db.getInstance(activity).getPedometerLastDataTime(listener.getNowAccount()) : -1;
	}


	/**
	 * Rows are built in the order the listener returns them, and each is inserted at index 0, so
	 * the final list is reversed. When the listener returns null the list comes back empty,
	 * because the placeholder map is not added to it.
	 */
	@Override
	ArrayList<HashMap<String, String>> getShowList(long startTimeMill,long endTimeMill) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfNodata = new SimpleDateFormat("dd/MM E");

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Step count of the previous row; 0 means there is nothing to compare against, so the
		// first row gets no arrow.
		float pre = 0;
		
		ArrayList<Pedometer> data = listener.getSportDaySumData(listener.getNowAccount(), startTimeMill, endTimeMill);

		/*** make data to simple adapter ***/
		SimpleDateFormat sdfDay = new SimpleDateFormat("HH:mm\nyyyy/MM/dd");
		SimpleDateFormat sdfWeek = new SimpleDateFormat("E", Locale.US);
		MyApplication.log("LIST", sdfDay.format(cal.getTime()) + "  data =[" + data + "]");

		/*** if no data,get now date time ***/
		if (data == null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(CHANGE_LAYOUT_KEY, "false");
			map.put(KEY_DAY, sdfNodata.format(cal.getTime()));
		} else {
			/*** get data and show in page ***/
			for (int i = 0; i < data.size(); i++) {
				cal.setTimeInMillis(data.get(i).getTimeMillStart());

				HashMap<String, String> map = new HashMap<String, String>();
				HashMap<Integer, Integer> item_bg_colorMap = new HashMap<Integer, Integer>();
				map.put(KEY_DAY, sdfDay.format(cal.getTime()));
				map.put(KEY_WEEK, sdfWeek.format(cal.getTime()));

				Pedometer pedData = data.get(i);
				int step = pedData.getStep();
				float dist = pedData.getDist();
				int calo = pedData.getCalo();
				

				// Example: with pre at 1200 and step at 900, the down branch runs and stores
				// "-300.0", because step - pre is float arithmetic. A day with 0 steps sets pre to
				// 0, so the row after it also shows no arrow.
				if (pre == 0) {
					map.put(KEY_DELTA_IMG, R.drawable.blank + "");
					map.put(KEY_DELTA_VALUE, "");
				} else if (pre > step) {
					map.put(KEY_DELTA_IMG, R.drawable.arrow_down + "");
					map.put(KEY_DELTA_VALUE, "" + (step - pre));
				} else if (pre == step) {
					map.put(KEY_DELTA_IMG, R.drawable.blank + "");
					map.put(KEY_DELTA_VALUE, "0");
				} else {
					map.put(KEY_DELTA_IMG, R.drawable.arrow_up + "");
					map.put(KEY_DELTA_VALUE, "" + (step - pre));
				}
				pre = step;

				map.put(KEY_STEP, step + "");
				// Distance is truncated, not rounded, both for display and for its colour lookup
				// below, so 3.9 becomes "3".
				map.put(KEY_DIST, ((int) dist) + "");
				map.put(KEY_CALO, calo + "");

				map.put(CHANGE_LAYOUT_KEY, "true");
				
				// Each row gets its own map from view id to colour, which is handed to the base
				// class through setItemBgColorList once per row.
				item_bg_colorMap.put(R.id.textValueStep,
						CircleColor.getColor(getActivity(), "stepCount", step));
				item_bg_colorMap.put(R.id.textValueDist,
						CircleColor.getColor(getActivity(), "stepDist", (int)dist));
				item_bg_colorMap.put(R.id.textValueCalories,
						CircleColor.getColor(getActivity(), "stepCalo", calo));
				setItemBgColorList(item_bg_colorMap);
				
				list.add(0, map);
			}
		}
		return list;
	}
	
	@Override
	String getChangeLayoutKey() {
		return CHANGE_LAYOUT_KEY;
	}

	@Override
	int getListLayoutNoDataResourcesId() {
		return R.layout.list_item_nodata;
	}

	@Override
	int getListLayoutResourcesId() {
		return R.layout.list_item_sport;
	}

	@Override
	String[] getListAdapterFromKey() {
		// These keys match the ids from getListAdapterToId by position; the delta keys are filled
		// in but not bound here.
		return new String[] { KEY_DAY, KEY_WEEK, KEY_STEP, KEY_DIST, KEY_CALO };
	}

	@Override
	int[] getListAdapterToId() {
		return new int[] { R.id.textLabelDay, R.id.textLabelWeek,
				R.id.textValueStep, R.id.textValueDist, R.id.textValueCalories};
	}

	@Override
	String[] getUnitText() {
		// Three units in value-column order: steps, distance, calories.
		return new String[]{getString(R.string.text_unit_step)
				,getString(R.string.listitem_sport_unit)
				,getString(R.string.text_unit_calories)};
	}

	@Override
	AdapterView.OnItemClickListener getListItemClickEvent() {
		return null;
	}
	
	/*** method of override ***/

	@Override
	void loadData(final String account) {
		/*** read current warm setting data ***/
		if (activity != null) {
			// A last-modify time of 0 means no cached file was written for this account, so the
			// stored preferences are left as they are.
			if (Util.getCatchDataLastModify(activity, "warm_setting_sport_"
					+ account) == 0) {
				MyApplication.log("LIST", "warm sport file haven't been modify");
			} else {
				String data = Util.readDataFromCatch(activity,
						"warm_setting_sport_" + account);
				System.out.println("loadData " + data);
				try {
					// The cache holds a JSON array whose first object carries the settings as
					// strings. For example [{"Distance":"5","StepCount":"8000"}] stores 5 and
					// 8000, and a missing key stores 0.
					JSONObject obj = new JSONArray(data).getJSONObject(0);
					PrefConstant.setMeasureDistance(activity,
							Integer.parseInt(obj.optString("Distance", "0")));
					PrefConstant.setMeasureStepCount(activity,
							Integer.parseInt(obj.optString("StepCount", "0")));
				} catch (JSONException e) {
					// Input that is not a JSON array with an object first throws before any
					// preference is written; the trace is printed only in debug builds.
					if (MyApplication.inDebug)
						e.printStackTrace();
				}
			}
		} else {
			MyApplication.log("LIST", "activity is null..");
		}
	}
}
