/*
 * Builds the blood-glucose list for one account. getShowList walks the requested range one
 * calendar day at a time and fetches that day's readings through the listener. It converts each
 * reading to a common unit and turns it into a row map whose keys the adapter methods bind to the
 * list item views. A running previous value carries across days, so each row gets a change icon
 * and delta against the reading before it. The other overrides supply the title, layouts, unit
 * text, latest reading time and the cached warning setting read in loadData.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.widget.AdapterView;

import com.brivelio.CircleColor;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.BloodGlucose;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureListFragmentBg extends MeasureListFragment {
	private final String CHANGE_LAYOUT_KEY = "hasData";
	private final String KEY_DAY = "day";
	private final String KEY_WEEK = "week";
		
	private final String KEY_DELTA_IMG = "deltaImg";
	private final String KEY_DELTA_VALUE = "deltaValue";
	private final String KEY_BG = "bg";

	
	@Override
	public int getUpdateCode() {
		return 23;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		easyTracker.set("&cd","View_Measure_BG_Chart");
		easyTracker.send(MapBuilder.createAppView().build());	
	}
	
	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_bg);
	}

	@Override
	long getLastDataTimeMill() {
		// Without an attached activity there is no context for the database, so -1 is returned
		// instead of a time.
		if(activity != null){
			return  Db.getInstance(activity).getBgLastDataTime(listener.getNowAccount());
		}
		return -1;
	}

	@Override
	ArrayList<HashMap<String, String>> getShowList(long startTimeMill, long endTimeMill) {
		
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfNodata = new SimpleDateFormat("dd/MM E");
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>> ();
		
		// Previous reading in the common unit, where 0 means no earlier reading yet; it is not
		// reset per day, so a day's first reading is compared with the last reading of an earlier
		// day.
		float pre = 0;
		cal.setTimeInMillis(startTimeMill);
		
		while(cal.getTimeInMillis()<=endTimeMill){
			
			// Rebuilds the query window for the day cal is on, 00:00:01 to 23:59:59, and leaves
			// cal at 23:00:01 of that same day.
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
			
			ArrayList<BloodGlucose> data = listener.getBloodGlucoseData(listener.getNowAccount(),timeMillStart, timeMillEnd);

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
					BloodGlucose bgData = data.get(i);
					float bg = 0;
					// Unit "0" is multiplied by 18, "1" is kept and "2" is divided by 10, then the
					// value is rounded half-up to one decimal; e.g. unit "0" with 5.0 becomes
					// 90.0.
					if (bgData.getUnit().equals("0")) {
						bg = bgData.getBg() * 18.0F;
					} else if (bgData.getUnit().equals("1")) {
						bg = (float) bgData.getBg();
					} else if (bgData.getUnit().equals("2")) {
						bg = bgData.getBg() / 10.0F;
					}
					bg = new BigDecimal(bg).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					//compare with last data to tell user that the mg value is higher or lower
					if (pre == 0) {
						// A pre of 0 gets the equal icon and an empty delta; otherwise, e.g., pre
						// 90.0 and bg 99.0 give the increase icon and delta "9.0", taken before
						// any display conversion.
						map.put(KEY_DELTA_IMG, R.drawable.delta_equal+"");
						map.put(KEY_DELTA_VALUE, "");
					} else if (pre > bg) {
						map.put(KEY_DELTA_IMG, R.drawable.delta_decrease+"");
						map.put(KEY_DELTA_VALUE, (bg - pre)+"");
					} else if (pre == bg) {
						map.put(KEY_DELTA_IMG,R.drawable.delta_equal+"");
						map.put(KEY_DELTA_VALUE, "0");
					} else {
						map.put(KEY_DELTA_IMG, R.drawable.delta_increase+"");
						map.put(KEY_DELTA_VALUE, (bg - pre)+"");
					}
					pre = bg;
					
					// The reading lies inside the day's window, so moving cal to its time keeps
					// cal on the same day and the cal.add at the loop end still reaches the next
					// day.
					cal.setTimeInMillis(bgData.getTime());
					map.put(KEY_DAY, sdfDay.format(cal.getTime()));
					map.put(KEY_WEEK, sdfWeek.format(cal.getTime()));
					// Unit type 0 shows the common value divided by 18, e.g. 90.0 shown as "5.0";
					// the colour below is looked up from this displayed value.
					if (Gooson.getBgUnitType() == 0)
						bg = bg / (float) 18;
					
					map.put(KEY_BG,String.format("%.1f", bg));
					
					map.put(CHANGE_LAYOUT_KEY, "true");
					item_bg_colorMap.put(R.id.textValueBg,
							CircleColor.getColor(getActivity(), "glucose", bg));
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
		return R.layout.list_item_bg;
	}

	@Override
	String[] getListAdapterFromKey() {
		// Keys are matched by position with the view ids in getListAdapterToId, so the two arrays
		// must change together.
		return new String[] {KEY_DAY,KEY_WEEK,KEY_BG};
	}

	@Override
	int[] getListAdapterToId() {
		return new int[] {R.id.textLabelDay,R.id.textLabelWeek,R.id.textValueBg};
	}

	@Override
	String[] getUnitText() {
		return (Gooson.getBgUnitType() == 1 ? new String[] {getString(R.string.listitem_bg_unit)} : new String[] {getString(R.string.listitem_bg_unit2)} );
	}

	@Override
	AdapterView.OnItemClickListener getListItemClickEvent() {
		return null;
	}	
	
	@Override
	void loadData(String account) {
		if(activity != null){
			// A last-modified value of 0 is taken to mean there is no cached warning file, and the
			// stored preference is left as it is.
			if( Util.getCatchDataLastModify(activity,"warm_setting_bg_"+account)==0){
				MyApplication.log("LIST", "warm bg file haven't been modify");
			}else{
				String data =  Util.readDataFromCatch(activity, "warm_setting_bg_"+account);
				try {
					// The cache holds a JSON array whose first object supplies beforeMealUp,
					// defaulting to "0" when absent; on a JSONException the preference is not
					// updated and the trace is printed only in debug builds.
					JSONObject obj = new JSONArray(data).getJSONObject(0);
					PrefConstant.setMeasureBeforeMealUp(activity, Integer.parseInt(obj.optString("beforeMealUp", "0")));
				} catch (JSONException e) {
					if( MyApplication.inDebug )e.printStackTrace();
				}	
			}
		}else{
			MyApplication.log("LIST", "activity is null..");
		}
	}
}
