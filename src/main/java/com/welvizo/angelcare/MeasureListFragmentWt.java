/*
 * Builds the weight history list by walking the requested range one calendar day at a time. For
 * each day it asks the host listener for weight records and turns each record into a string map
 * with weight, body-fat rate and BMI for the weight row layout. The three value cells of every row
 * are coloured from the BMI. The base MeasureListFragment takes the layouts, adapter keys, target
 * ids and unit string from the overrides here, and loadData has nothing to load.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.widget.AdapterView;

import com.brivelio.CircleColor;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.WeightFat;
import com.welvizo.angelcare_cn_kiss.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MeasureListFragmentWt extends MeasureListFragment {
	private final String CHANGE_LAYOUT_KEY = "hasData";
	private final String KEY_DAY = "day";
	private final String KEY_WEEK = "week";
	private final String KEY_DELTA_IMG =  "deltaImg";
	private final String KEY_DELTA_VALUE =  "deltaValue";
	private final String KEY_WT = "wt";
	private final String KEY_FAT = "fat";
	private final String KEY_BMI = "bmi";
	
	/*** onLifeCycle ***/
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		easyTracker.set("&cd", "View_Measure_Weight_List");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public int getUpdateCode() {
		return 26;
	}
	/*** onLifeCycle ***/
	
	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_wt);
	}
	
	@Override
	long getLastDataTimeMill() {
		// Returns -1 when no activity is attached; otherwise it returns the newest weight record
		// time for the current account.
		return (activity != null) ? Db.getInstance(activity).getWtLastDataTime(listener.getNowAccount()) : -1;
	}

	@Override
	ArrayList<HashMap<String, String>> getShowList(long startTimeMill,long endTimeMill){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfNodata = new SimpleDateFormat("dd/MM E");
		
		ArrayList<HashMap<String, String>>  list = new ArrayList<HashMap<String, String>>() ;
		ArrayList<WeightFat> data = null;
		
		// cal is both the day cursor and the date used for formatting. Each pass clamps it to
		// 00:00:01–23:59:59 of its day, and because the end bound is inclusive, a range that
		// starts and ends on the same instant still queries one day.
		cal.setTimeInMillis(startTimeMill);
		for(;cal.getTimeInMillis()<=endTimeMill;cal.add(Calendar.DATE, 1)){
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 1);
			long timeMillStart = cal.getTimeInMillis();
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			long timeMillEnd = cal.getTimeInMillis();
			// Leaves cal at 23:00:01 of the same day before cal.add moves it one day forward.
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 1);
		
			// One listener query per day; a null result adds nothing to the list.
			data = listener.getWeightData(listener.getNowAccount(), timeMillStart, timeMillEnd);
	
			/*** make data to simple adapter ***/
			SimpleDateFormat sdfDay = new  SimpleDateFormat("HH:mm\nyyyy/MM/dd");
			SimpleDateFormat sdfWeek = new  SimpleDateFormat("E",Locale.US);
			MyApplication.log("LIST",sdfDay.format(cal.getTime())+"  data =["+ data+"]" );
	
			/*** if no data,get now date time ***/
			if(data == null){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(CHANGE_LAYOUT_KEY, "false");
				map.put(KEY_DAY, sdfNodata.format(cal.getTime()));
			}
			else{
				/*** get data and show in page ***/
				for (int i = 0; i < data.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					HashMap<Integer,Integer> item_bg_colorMap = new HashMap<Integer,Integer>();
					
					WeightFat wtData = data.get(i);
					float wt = wtData.getWeight();
					float fat = wtData.getFatRate();
					float bmi =  wtData.getBmi();
					// This overwrites the day cursor, so after a day with records the loop
					// advances from the last record's timestamp rather than from 23:00:01.
					cal.setTimeInMillis(wtData.getTimeMill());
					map.put(KEY_DAY, sdfDay.format(cal.getTime()));
					map.put(KEY_WEEK,sdfWeek.format(cal.getTime()));
					// Stored values are in tenths. Weight 653 becomes 65.3 through half-up
					// rounding to one decimal, and fat 215 becomes "21.5" through String.format in
					// the default locale; BMI is shown as stored.
					float wt_value = (new BigDecimal(wt / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP)).floatValue();
					String fat_value = String.format("%.1f", fat / 10.0f);
					float bmi_value = bmi;
					map.put(KEY_WT,wt_value+"");
					map.put(KEY_FAT,fat_value);
					map.put(KEY_BMI,bmi_value+"");
	
					map.put(CHANGE_LAYOUT_KEY, "true");
					
					// All three cells take their colour from the BMI, not from their own value.
					item_bg_colorMap.put(R.id.textValueWt, CircleColor.getColor(getActivity(), "bmi",bmi_value));
					item_bg_colorMap.put(R.id.textValueBmi, CircleColor.getColor(getActivity(), "bmi",bmi_value));
					item_bg_colorMap.put(R.id.textValueFat, CircleColor.getColor(getActivity(), "bmi",bmi_value));
					setItemBgColorList(item_bg_colorMap);
					
					MyApplication.log("LIST","["+map+"]");
	
					// Prepending puts later days, and later records within a day in the order
					// returned, above earlier ones.
					list.add(0, map);
				}
				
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
		return R.layout.list_item_wt;
	}

	@Override
	String[] getListAdapterFromKey() {
		// These keys match getListAdapterToId by position, with BMI placed before fat in both
		// arrays.
		return new String[]{KEY_DAY,KEY_WEEK,KEY_WT,KEY_BMI,KEY_FAT};
	}

	@Override
	int[] getListAdapterToId() {
		return new int[]{R.id.textLabelDay,R.id.textLabelWeek,R.id.textValueWt,R.id.textValueBmi,R.id.textValueFat};
	}

	@Override
	String[] getUnitText() {
		// A single unit string, unlike the three used by the pedometer list.
		return new String[]{getString(R.string.listitem_wt_unit)};
	}

	@Override
	AdapterView.OnItemClickListener getListItemClickEvent() {
		return null;
	}

	/*** method of override ***/
	
	@Override
	void loadData(String account) {}
}
