/*
 * Provides a second blood-glucose chart page built on MeasureChartFragment. It has the same
 * header, last-data time, conversion and settings loading as MeasureChartFragmentBg, but it does
 * not install subHandler, does not set the unit label on creation, and does not keep the raw
 * readings. convertChartLineData scales each reading by its stored unit, rounds it, and pairs it
 * with a formatted date for the chart.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;

import com.brivelio.DataObject;
import com.brivelio.DataObjectItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.BloodGlucose;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureChartFragmentBgPage2 extends MeasureChartFragment {

    Activity activity;
    
    @Override
    public void onFooterBarChangePage() {
        super.onFooterBarChangePage();
        System.out.println("MeasureChartFragmentBgPage22");
    }
    
    @Override
    public int getUpdateCode() {
        return 23;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Holds the Context used by the data methods; it stays null until this point.
		this.activity = activity;
	    easyTracker.set("&cd", "View_Measure_BG_Chart");
	    easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_bg);
	}
	
	@Override
	long getLastDataTimeMill() {
	    // Returns -1 when not attached, so callers get a sentinel instead of a database lookup.
	    return ((activity != null) ? Db.getInstance(activity).getBgLastDataTime(listener.getNowAccount()) : -1);
	}
	
	@Override
	protected ArrayList<DataObject> convertChartLineData(long timeStartMill, long timeEndMill) {
	    
	    ArrayList<BloodGlucose> list = listener.getBloodGlucoseData(listener.getNowAccount(), timeStartMill, timeEndMill);
	    if (list == null) {
	        // Passes a null list from the listener straight through as null.
	        return null;
	    } else {
	        ArrayList<DataObject> chartList = new ArrayList<DataObject>();
	        for (int i = 0; i < list.size(); i++) {
	            BloodGlucose data = list.get(i);
	            Bundle b;
	            DataObject tmpObj;
	            float bgValue = 0;
	            // Unit "0" multiplies by 18, "1" is kept, and "2" divides by 10; for example, a
	            // stored 60 in unit "2" becomes 6.0. Unknown units stay at 0.
	            if(data.getUnit().equals("0")){
	            	bgValue = data.getBg()*18;
	            }else if(data.getUnit().equals("1")){
	            	bgValue = data.getBg();
	            }else if(data.getUnit().equals("2")){
	            	bgValue = data.getBg()/10;
	            }
	                    
	            // Rounds half-up to one decimal, then clamps to at least 0.
	            float getConvertMmglGdgl = Math.max(new BigDecimal(bgValue).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue(),0);
	            
	            if(Gooson.getBgUnitType() == 0){
	            	// Unit type 0 divides by 18 after rounding, so 108.0 becomes 6.0.
	            	getConvertMmglGdgl = getConvertMmglGdgl/18f;
	            }
	            
	            DataObjectItem glucose = new DataObjectItem(activity, "glucose", "%.0f", getConvertMmglGdgl);
	            
	            String date = GMTHandler.timeToString(data.getTime(), 13);
	            b = new Bundle();
	            b.putString("date", date);
	            // Each DataObject carries one glucose item and a Bundle holding the formatted
	            // reading time under "date".
	            tmpObj = new DataObject(1, b, glucose);
	            chartList.add(tmpObj);
	        }
	        return chartList;
	    }
	}
    
	@Override
    void loadData(String account) {
        if(activity != null){
            // Nothing is loaded while the cached file's modify time is 0.
            if(Util.getCatchDataLastModify(activity,"warm_setting_bg_" + account) == 0){
                MyApplication.log("CHART","warm bg file haven't been modify");
            }else{
                String data = Util.readDataFromCatch(activity,"warm_setting_bg_" + account);
                try {
                    JSONArray ar = new JSONArray(data);
                    JSONObject obj = ar.getJSONObject(0);
                    // Takes "beforeMealUp" from the first array element, defaulting to "0", and
                    // saves it as an int preference.
                    PrefConstant.setMeasureBeforeMealUp(activity, Integer.parseInt(obj.optString("beforeMealUp","0")));
                } catch (JSONException e) {
                    if( MyApplication.inDebug )
                        e.printStackTrace();
                }
            }
        }else{
            MyApplication.log("CHART","activity is null..");
        }
    }
	

}
