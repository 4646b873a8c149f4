/*
 * Charts ECG readings from a cached JSON file rather than the database. loadData reads the
 * per-account cache and parses the "Data" array of the first JSON object into ECGVO records. It
 * passes the records to the parent fragment through convertChartLineDataListener, or null when
 * none are found. convertChartLineData turns the stored list into one-item DataObjects with pulse
 * and date, and the handler from onAttach shows a selected one. loadData must run before
 * conversion, and the parent fragment must implement the listener.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivelio.DataObject;
import com.brivelio.DataObjectItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.data.ECGVO;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureChartFragmentEc extends MeasureChartFragment {
	Activity activity;

	@Override
	public int getUpdateCode() {
		// Fixed code 65 handed to the base chart fragment.
		return 65;
	}

	public void onStart() {
		super.onStart();

		// The dots view may not exist yet, so it is made visible only when present.
		if (dots != null) {
			dots.setVisibility(View.VISIBLE);
		}
		
		
	}


	@Override
	protected ArrayList<DataObject> convertChartLineData(long timeStartMill,
														 long timeEndMill) {
		System.out.println("iuuuuooo");
		// The time window arguments are unused. The list is null until loadData has run; after
		// that it is at least empty.
		if (ecgVO_list == null) {
			return null;
		}
		ArrayList<DataObject> chartList = new ArrayList<DataObject>();
		// Declared outside the loop, so a failed parse keeps the previous record's date, or "" for
		// the first record.
		String date="";
		for (int i = 0; i < ecgVO_list.size(); i++) {

			ECGVO data = ecgVO_list.get(i);

			// Integer.valueOf throws for non-numeric text, including the "" default that loadData
			// writes for a missing "puls". Negative values become 0.
			float pulse = Math.max(Integer.valueOf(data.getPuls()).intValue(), 0);
			DataObjectItem ecg = new DataObjectItem(activity, "ECG", "%.0f", pulse);

			try {

				// Parses ecgTime with the app-wide year-to-second format, then formats the
				// resulting millis with selector 2.
				date = GMTHandler.timeToString(MyApplication.sdf_from_year_to_second.parse(data.getEcgTime()).getTime(),
						2);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Bundle b = new Bundle();
			b.putFloat("pulse", pulse);
			b.putString("date", date);
			// Holds a single item, so the handler reads only items[0].
			DataObject tmpObj = new DataObject(7, b, ecg);
			chartList.add(tmpObj);
		}

		return chartList;
	}

	ArrayList<ECGVO> ecgVO_list;

	@Override
	void loadData(String account) {
		System.out.println("accoutncacaoouohjnt..."+account);
		// A fresh list replaces the old one on every call, so an early return leaves it empty
		// rather than null.
		ecgVO_list = new ArrayList<ECGVO>();
		if (activity != null) {
			// 判斷數據檔案是否改變過
			if (Util.getCatchDataLastModify(
					activity,
					"warm_setting_ec_"
							+ account) == 0) {
				MyApplication.log("CHART", "warm sport file haven't been modify");
				return;
			}

			String data = Util.readDataFromCatch(
					activity,
					"warm_setting_ec_"
							+ account);
			System.out.println("loadData "+StringEscapeUtils.unescapeJava(data));
			if (data != null && data.length() > 0) {
				try {
					// Expects a top-level array whose first object holds "Data". For example,
					// [{"Data":[{"ecgTime":"…","puls":"72"}]}] gives one record.
					JSONArray arr = new JSONArray(data).getJSONObject(0)
							.getJSONArray("Data");

					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						System.out.println(arr.get(i));
						ECGVO ecgVO = new ECGVO();
						// A missing field is stored as "".
						ecgVO.setEcgTime(obj.optString("ecgTime", ""));
						ecgVO.setResult(obj.optString("result", ""));
						ecgVO.setPuls(obj.optString("puls", ""));
						ecgVO.setCheckno(obj.optString("checkno", ""));
						ecgVO_list.add(ecgVO);

					}
					// An empty "Data" array is reported as null rather than as an empty list.
					if(ecgVO_list.size()>0)
					((convertChartLineDataListener) getParentFragment())
							.getEcData(ecgVO_list);
					else
						((convertChartLineDataListener) getParentFragment())
								.getEcData(null);

				} catch (JSONException e) {
					if(MyApplication.inDebug)
						e.printStackTrace();
				}

				return;
			} else {

				((convertChartLineDataListener) getParentFragment())
						.getEcData(null);
			}

		} else {
			MyApplication.log("CHART", "activity is null..");
			return;
		}

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

		easyTracker.set("&cd", "View_Measure_ECG_Chart");
		easyTracker.send(MapBuilder.createAppView().build());

		// Expects the same message shape as the other chart pages: what == 0 with a Bundle holding
		// "page" and "data".
		subHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:

						Bundle b = (Bundle) msg.obj;

						if (b.getInt("page", -1) > -1) {
							updateDots(b.getInt("page"));
						}

						DataObject obj = (DataObject) b.getParcelable("data");

						DataObjectItem[] items = obj.getItems();
						Bundle extra = obj.getBundle();
						// The background comes from the item color, and the value is shown as an
						// int, e.g. 72.6 becomes 72.
						ecValueParent.setBackgroundColor(items[0].getColor());
						ecTextValue
								.setText(""
										+ (int) items[0].getValue()
										+ " "
										+ getString(R.string.chart_ecg_unit));
						ecTextDate.setText(extra.getString("date"));

						break;
				}
			}
		};
	}

	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_ec);
	}

	@Override
	long getLastDataTimeMill() {
		// Always -1; ECG data has no database time here.
		return -1;
	}



	/**
	 * Must be implemented by the parent fragment; getEcData receives the parsed list, or null when
	 * nothing was found.
	 */
	interface convertChartLineDataListener {
		public void getEcData(ArrayList<ECGVO> list);

	}


}
