/*
 * Builds the blood-oxygen list for one account. getShowList fetches all readings in the range in
 * one call and merges runs of closely spaced readings into averaged items. It then turns each item
 * into a row map holding oxygen, pulse, time labels, a change icon against the previous item, and
 * the item's start and end times. Gaps between items are found from the item times themselves,
 * using a one-day threshold. The other overrides give the title, layouts, adapter keys, unit text
 * and the latest reading time from the database.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.brivelio.CircleColor;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.BloodOxygen;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MeasureListFragmentBo extends MeasureListFragment {
	private final String CHANGE_LAYOUT_KEY = "hasData";
	private final String KEY_DAY = "day";
	private final String KEY_WEEK = "week";
		
	private final String KEY_DELTA_IMG = "deltaImg";
	private final String KEY_DELTA_VALUE = "deltaValue";
	private final String KEY_DELTA_IMG1 = "deltaImg1";
	private final String KEY_DELTA_VALUE1 = "deltaValue1";
	private final String KEY_BO = "bpd";
	private final String KEY_PULSE = "pulse";
	
	/**
	 * Keys for the time span an averaged item covers, stored as millisecond strings.
	 */
	private final String KEY_DATA_START_MILL = "mill_start";
	private final String KEY_DATA_END_MILL = "mill_end";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		easyTracker.set("&cd","View_Measure_BO_Chart");
		easyTracker.send(MapBuilder.createAppView().build());	
	}

	
	@Override
	public int getUpdateCode() {
		return 24;
	}
	
	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_bo);
	}

	@Override
	long getLastDataTimeMill() {
		if(activity != null){
			// Returns -1 when no activity is attached, because the database lookup needs it as a
			// context.
			return  Db.getInstance(activity).getBoLastDataTime(listener.getNowAccount());
		}
		return -1;
	}

	@Override
	ArrayList<HashMap<String, String>> getShowList(long startTimeMill, long endTimeMill) {
		
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfNodata = new SimpleDateFormat("dd/MM E");
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>> ();
		
		
		SimpleDateFormat sdfDay = new SimpleDateFormat("HH:mm\nyyyy/MM/dd");
		SimpleDateFormat sdfWeek = new SimpleDateFormat("E",Locale.US);
		ArrayList<BloodOxygen> data = listener.getBloodOxygenData(listener.getNowAccount(),startTimeMill, endTimeMill);

		ArrayList<BloodOxygen> itemData = new ArrayList<BloodOxygen>();
		
		//readings less than a second apart are averaged into one item
		if( data != null ){
			// A new group starts when a reading is more than 1000 ms from the reading before it;
			// within a group, bo and pulse are summed into the group's first object.
			long minuteMill =  1000;
			int startIdx = 0;
			boolean isContinue = false;
			for(int i=0;i<data.size();i++){
				if(!isContinue){
					isContinue = true;
					itemData.add(data.get(i));
					startIdx = i;
				}else{
					long diff = Math.abs(data.get(i).getTime() - data.get(i-1).getTime());
					MyApplication.log("LIST", "diff=["+diff+"]");
					if(diff > minuteMill ){
						BloodOxygen itemDataBo = itemData.get(itemData.size()-1);
						// Closing a group divides the sums by its size i-startIdx with integer
						// division, e.g. 97 and 98 give 195/2 = 97; the span runs from the group's
						// last reading minus 1 ms to its first reading's time.
						itemDataBo.setBo(itemDataBo.getBo()/(i-startIdx));
						itemDataBo.setPulse(itemDataBo.getPulse()/(i-startIdx));
						itemDataBo.setItemStartTime(data.get(i-1).getTime()-1);
						itemDataBo.setItemEndTime(itemDataBo.getTime());
						
						isContinue = false;
						// Stepping back makes the reading that broke the group be handled again as
						// the start of the next group; e.g. times 0, 500 and 3000 give the groups
						// {0, 500} and {3000}.
						i--;
					}else{
						BloodOxygen dataBo = data.get(i);
						BloodOxygen itemDataBo = itemData.get(itemData.size()-1);
						itemDataBo.setBo(itemDataBo.getBo()+dataBo.getBo());
						itemDataBo.setPulse(itemDataBo.getPulse()+dataBo.getPulse());
					}
				}
			}
			
			// The last open group is closed here with size data.size()-startIdx, because the loop
			// ends without a gap that would close it.
			if(itemData.size()>0){
				BloodOxygen itemDataBo = itemData.get(itemData.size()-1);
				itemDataBo.setBo(itemDataBo.getBo()/(data.size()-startIdx));
				itemDataBo.setPulse(itemDataBo.getPulse()/(data.size()-startIdx));
				itemDataBo.setItemStartTime(data.get(data.size()-1).getTime()-1);
				itemDataBo.setItemEndTime(itemDataBo.getTime());
			}
			
			System.gc();
		}
		
		if(itemData.size()==0){
			MyApplication.log("LIST","there's no data in selected range, insert no data");
			//insert no data

			if(endTimeMill>startTimeMill){
				long temp = endTimeMill;
				endTimeMill = startTimeMill;
				startTimeMill = temp;
			}
			
			cal.setTimeInMillis(startTimeMill);
			while(cal.getTimeInMillis()>endTimeMill){
				MyApplication.log("LIST", " insert a [no data]");	
				HashMap<String, String> map = new HashMap< String, String>();
				map.put(CHANGE_LAYOUT_KEY, "false");
				map.put(KEY_DAY,  sdfNodata.format(cal.getTime()));

				cal.add(Calendar.DATE, -1);
			}
			
			return list;
		}
		
			
		cal.setTimeInMillis(startTimeMill);
		// Walks back from startTimeMill one day at a time while cal is still later than the first
		// item's time.
		while(cal.getTimeInMillis()>itemData.get(0).getTime()){
			MyApplication.log("LIST","insert [no data] before first data");
			HashMap<String, String> map = new HashMap< String, String>();
			map.put(CHANGE_LAYOUT_KEY, "false");
			map.put(KEY_DAY,  sdfNodata.format(cal.getTime()));

			cal.add(Calendar.DATE, -1);
		}
				
		int pre,bo,pulse ;// previous Bo
		MyApplication.log("LIST","insert first data");
		BloodOxygen boData = itemData.get(0);
		bo = boData.getBo();
		pulse = boData.getPulse();
		// The first item has no predecessor, so it gets the equal icon and an empty delta, and pre
		// is seeded with its value for the next item.
		pre = bo;
		
		HashMap<String, String> map = new HashMap< String, String>();
		HashMap<Integer, Integer> item_bg_colorMap = new HashMap<Integer, Integer>();
		map.put(KEY_DELTA_IMG,R.drawable.delta_equal+"");
		map.put(KEY_DELTA_VALUE,"");
		
		cal.setTimeInMillis( boData.getTime() );
		map.put(KEY_DAY,  sdfDay.format(cal.getTime()));
		map.put(KEY_WEEK,  sdfWeek.format(cal.getTime()));

		map.put(KEY_BO, ""+bo);
		map.put(KEY_PULSE, ""+pulse);
		map.put(CHANGE_LAYOUT_KEY, "true");
		
		map.put(KEY_DATA_START_MILL, ""+boData.getItemStartTime());
		map.put(KEY_DATA_END_MILL, ""+boData.getItemEndTime());
		
		item_bg_colorMap.put(R.id.textValueBo,
				CircleColor.getColor(getActivity(),
						"oximeter_bo", bo));
		item_bg_colorMap.put(R.id.textValuePulse,
				CircleColor.getColor(getActivity(), "pulse", pulse));
		setItemBgColorList(item_bg_colorMap);
		// Rows are prepended, so the returned list runs in reverse of itemData order.
		list.add(0, map);
		
		// One day in milliseconds: 24*60*60*1000 = 86,400,000.
		long timeMillDay = 24 * 60 * 60 * 1000;
		for(int i=1;i<itemData.size();i++){
			MyApplication.log("LIST", "data ["+i+"]");
			
			BloodOxygen boItem= itemData.get(i);
			BloodOxygen boDataPre= itemData.get(i-1);
			
			// The previous item's time minus the next item's time exceeds a day only when items
			// run newest first with more than a day between them; cal then steps back a day at a
			// time between the two.
			if(  (boDataPre.getTime() - boItem.getTime()) > timeMillDay ){ //insert no data
				MyApplication.log("LIST", "not continuous");
				cal.setTimeInMillis(boDataPre.getTime());
				while(cal.getTimeInMillis()>boItem.getTime()){
					MyApplication.log("LIST", "insert [no data]");	
					HashMap<String, String> mapItem = new HashMap< String, String>();
					mapItem.put(CHANGE_LAYOUT_KEY, "false");
					mapItem.put(KEY_DAY,  sdfNodata.format(cal.getTime()));

					cal.add(Calendar.DATE, -1);
				}
			}
			
			MyApplication.log("LIST", "insert data["+i+"]");	
			HashMap<String, String> mapItem = new HashMap< String, String>();
			HashMap<Integer, Integer> itemColorMap = new HashMap<Integer, Integer>();
			bo = boItem.getBo();
			pulse = boItem.getPulse();

			// The delta is taken against the previous item's average in whole units; e.g. pre 97
			// and bo 95 give the decrease icon and "-2".
			if ( pre == 0) {
				mapItem.put(KEY_DELTA_IMG, R.drawable.delta_equal+"");
				mapItem.put(KEY_DELTA_VALUE, "");
			} else if (pre > bo) {
				mapItem.put(KEY_DELTA_IMG, R.drawable.delta_decrease+"");
				mapItem.put(KEY_DELTA_VALUE, (bo - pre)+"");
			} else if (pre == bo) {
				mapItem.put(KEY_DELTA_IMG, R.drawable.delta_equal+"");
				mapItem.put(KEY_DELTA_VALUE, "0");
			} else {
				mapItem.put(KEY_DELTA_IMG, R.drawable.delta_increase+"");
				mapItem.put(KEY_DELTA_VALUE, (bo - pre)+"");
			}
			
			// Updated after the delta is stored, so the next item compares against this item's
			// average.
			pre = bo;
			
			cal.setTimeInMillis(boItem.getTime());
			mapItem.put(KEY_DAY,  sdfDay.format(cal.getTime()));
			mapItem.put(KEY_WEEK,  sdfWeek.format(cal.getTime()));
			mapItem.put(KEY_BO, ""+bo);
			mapItem.put(KEY_PULSE, ""+pulse);
			mapItem.put(CHANGE_LAYOUT_KEY, "true");
			mapItem.put(KEY_DATA_START_MILL, ""+boItem.getItemStartTime());
			mapItem.put(KEY_DATA_END_MILL, ""+boItem.getItemEndTime());
			
			itemColorMap.put(R.id.textValueBo,
					CircleColor.getColor(getActivity(),
							"oximeter_bo", bo));
			itemColorMap.put(R.id.textValuePulse,
					CircleColor.getColor(getActivity(),
							"pulse", pulse));
			setItemBgColorList(itemColorMap);
			list.add(0, mapItem);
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
		return R.layout.list_item_bo;
	}

	@Override
	String[] getListAdapterFromKey() {
		// Keys are matched by position with the view ids in getListAdapterToId, so the two arrays
		// must change together.
		return new String[] {KEY_DAY,KEY_WEEK, KEY_BO,KEY_PULSE};
	}

	@Override
	int[] getListAdapterToId() {
		return new int[] {R.id.textLabelDay,R.id.textLabelWeek, R.id.textValueBo,R.id.textValuePulse};
	}

	@Override
	String[] getUnitText() {
		return new String[]{
				"bmp" ,
				"   "+getString(R.string.chart_bo_unit)+"   "
		};
		
	}

	@Override
	AdapterView.OnItemClickListener getListItemClickEvent() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		};
		return listener;
	}
	
	@Override
	void loadData(String account) {
	}

}
