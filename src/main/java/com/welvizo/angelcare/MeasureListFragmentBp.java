/*
 * Builds the blood-pressure list for one account. getShowList walks the requested range one
 * calendar day at a time and fetches that day's readings through the listener. Each reading
 * becomes a row map with systolic, diastolic and pulse values, time labels, and separate change
 * icons and deltas for systolic and diastolic against the reading before. Each row also gets a
 * colour map, with each value looked up under its own category, which is passed to
 * setItemBgColorList. The other overrides supply the title, layouts, adapter keys, unit text and
 * the latest reading time from the database.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.widget.AdapterView;

import com.brivelio.CircleColor;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.BloodPressure;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MeasureListFragmentBp extends MeasureListFragment {
	private final String CHANGE_LAYOUT_KEY = "hasData";
	private final String KEY_DAY = "day";
	private final String KEY_WEEK = "week";
		
	private final String KEY_DELTA_IMG  = "deltaImg";	//for bps
	private final String KEY_DELTA_VALUE = "deltaValue";	
	private final String KEY_DELTA_IMG1  = "deltaImg1";	//for bpd
	private final String KEY_DELTA_VALUE1 = "deltaValue1";	
	private final String KEY_BPS = "bps";
	private final String KEY_BPD = "bpd";
	private final String KEY_PULSE = "pulse";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		easyTracker.set("&cd","View_Measure_BP_Chart");
		easyTracker.send(MapBuilder.createAppView().build());	
	}

	
	@Override
	public int getUpdateCode() {
		return 22;
	}

	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_bp);
	}

	@Override
	long getLastDataTimeMill() {
		// Returns -1 when no activity is attached, because the database lookup needs it as a
		// context.
		if(activity != null){
			return  Db.getInstance(activity).getBpLastDataTime(listener.getNowAccount());
		}
		return -1;
	}

	@Override
	ArrayList<HashMap<String, String>> getShowList(long startTimeMill, long endTimeMill) {
		
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfNodata = new SimpleDateFormat("dd/MM E");
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>> ();
		
		// Both previous values persist across days and 0 means no earlier reading, so only a
		// reading with no predecessor gets the equal icon and an empty delta.
		int pre = 0;	//previous bps
		int preBpd = 0;	//previous bpd
		cal.setTimeInMillis(startTimeMill);
		
		while(cal.getTimeInMillis()<=endTimeMill){
			
			// Sets the query window to 00:00:01 through 23:59:59 of cal's current day and leaves
			// cal at 23:00:01, so moving cal to a reading time later keeps it on this day and
			// cal.add reaches the next day.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 1);
			long timeMillStart = cal.getTimeInMillis();
			
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			long timeMillEnd = cal.getTimeInMillis();
			
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 1);
			
			ArrayList<BloodPressure> data = listener.getBloodPressureData(listener.getNowAccount(),timeMillStart, timeMillEnd);

			SimpleDateFormat sdfDay = new SimpleDateFormat("HH:mm\nyyyy/MM/dd");
			SimpleDateFormat sdfWeek = new SimpleDateFormat("E",Locale.US);
			MyApplication.log("LIST", sdfDay.format(cal.getTime())+ "  data =["+data+"]");
			if(data == null){
				HashMap<String, String> map = new HashMap< String, String>();
				map.put(CHANGE_LAYOUT_KEY, "false");
				map.put(KEY_DAY,  sdfNodata.format(cal.getTime()));
			}else{
				for(int i=0;i<data.size();i++){
					HashMap<String, String> map = new HashMap< String, String>();
					HashMap<Integer, Integer> item_bg_colorMap = new HashMap<Integer, Integer>();
					BloodPressure bpData = data.get(i);
					//curBps is 收縮壓 ,curBpd is 舒張壓
					int curBps = bpData.getBps();
					int curBpd = bpData.getBpd();
					int pulse = bpData.getPulse();
					
					//compare with last data to tell user that the value is higher or lower
					//收縮壓
					if ( pre == 0) {
						map.put(KEY_DELTA_IMG, R.drawable.delta_equal+"");
						map.put(KEY_DELTA_VALUE, "");
					} else if (pre > curBps) {
						map.put(KEY_DELTA_IMG, R.drawable.delta_decrease+"");
						map.put(KEY_DELTA_VALUE, (curBps - pre)+"");
					} else if (pre == curBps) {
						map.put(KEY_DELTA_IMG, R.drawable.delta_equal+"");
						map.put(KEY_DELTA_VALUE, "0");
					} else {
						map.put(KEY_DELTA_IMG, R.drawable.delta_increase+"");
						map.put(KEY_DELTA_VALUE, (curBps - pre)+"");
					}
					// Updated only after its delta is stored; e.g. 120/80 followed by 115/82 gives
					// systolic "-5" with the decrease icon and diastolic "2" with the increase
					// icon.
					pre = curBps;
					
					//compare with last data to tell user that the value is higher or lower
					// 舒張壓
					if ( preBpd == 0) {
						map.put(KEY_DELTA_IMG1, R.drawable.delta_equal+"");
						map.put(KEY_DELTA_VALUE1, "");
					} else if (preBpd > curBpd) {
						map.put(KEY_DELTA_IMG1, R.drawable.delta_decrease+"");
						map.put(KEY_DELTA_VALUE1, (curBpd - preBpd)+"");
					} else if (preBpd == curBpd) {
						map.put(KEY_DELTA_IMG1, R.drawable.delta_equal+"");
						map.put(KEY_DELTA_VALUE1, "0");
					} else {
						map.put(KEY_DELTA_IMG1, R.drawable.delta_increase+"");
						map.put(KEY_DELTA_VALUE1, (curBpd - preBpd)+"");
					}
					preBpd = curBpd;
					
					
					cal.setTimeInMillis(bpData.getTime());
					map.put(KEY_DAY, sdfDay.format(cal.getTime()));
					map.put(KEY_WEEK, sdfWeek.format(cal.getTime()));

					map.put(KEY_BPS, "" + curBps);
					map.put(KEY_BPD, "" + curBpd);
					map.put(KEY_PULSE, "" + pulse);
					
					map.put(CHANGE_LAYOUT_KEY, "true");
					
					// Each value gets its colour from its own category name, "systolic",
					// "diastolic" or "pulse", and from its own value.
					item_bg_colorMap.put(R.id.textValueBps,
							CircleColor.getColor(getActivity(),
									"systolic", curBps));
					item_bg_colorMap.put(R.id.textValueBpd,
							CircleColor.getColor(getActivity(), "diastolic", curBpd));
					item_bg_colorMap.put(R.id.textValuePulse,
							CircleColor.getColor(getActivity(), "pulse", pulse));
					setItemBgColorList(item_bg_colorMap);
					MyApplication.log("LIST", "["+map+"]");
					// Rows are prepended, so the returned list runs in reverse of the fetch order,
					// later days first.
					list.add(0, map);
				}
			}
			cal.add(Calendar.DATE, 1);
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
		return R.layout.list_item_bp;
	}

	@Override
	String[] getListAdapterFromKey() {
		// Keys are matched by position with the view ids in getListAdapterToId, so the two arrays
		// must change together.
		return new String[] {KEY_DAY,KEY_WEEK, KEY_BPS,KEY_BPD,KEY_PULSE};
	}

	@Override
	int[] getListAdapterToId() {
		return new int[] {R.id.textLabelDay,R.id.textLabelWeek, R.id.textValueBps,R.id.textValueBpd,R.id.textValuePulse};
	}

	@Override
	String[] getUnitText() {
		return new String[]{ 
				getString(R.string.listitem_bp_unit) 
		};
		
	}
	
	@Override
	AdapterView.OnItemClickListener getListItemClickEvent() {
		return null;
	}
	
	@Override
	void loadData(String account) {
	}
}
