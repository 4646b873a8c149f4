/*
 * Provides the blood-glucose chart page built on MeasureChartFragment. onAttach installs
 * subHandler, which either refreshes the value panel and page dots from a Bundle or makes the
 * adapter's current page select its last data point. convertChartLineData gets readings from the
 * listener for a time range, scales them by their stored unit, and wraps each reading with its
 * formatted date as a DataObject. loadData reads the cached warning settings for an account and
 * stores the "beforeMealUp" value in PrefConstant.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivelio.DataObject;
import com.brivelio.DataObjectItem;
import com.brivelio.MyPagerAdapter;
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

public class MeasureChartFragmentBg extends MeasureChartFragment {

    Activity activity;
    
    @Override
    public void onFooterBarChangePage() {
        super.onFooterBarChangePage();
        System.out.println("MeasureChartFragmentBgPage1" + 1);
    }
    
    @Override
    public int getUpdateCode() {
        // Returns the same code as MeasureChartFragmentBgPage2.
        return 23;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Saved so that getLastDataTimeMill, convertChartLineData and loadData can reach a
		// Context; it stays null until attach.
		this.activity = activity;
	    easyTracker.set("&cd", "View_Measure_BG_Chart");
	    easyTracker.send(MapBuilder.createAppView().build());
		subHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b;
				switch (msg.what) {
				case 0:
					b = (Bundle)msg.obj;
					// A missing "page" entry defaults to -1, and then the dots are left unchanged.
					if(b.getInt("page",-1) > -1){
						updateDots(b.getInt("page"));
					}
					DataObject obj = (DataObject) b.getParcelable("data");
					if(obj != null){
						bgValueParent.setBackgroundColor(obj.getItems()[0].getColor());
						// Text is black when the item colour equals that one constant; any other
						// colour gives -1, which as an ARGB int is opaque white.
						bgTextValue.setTextColor((obj.getItems()[0].getColor()==0xFFFCCE01)?0xFF000000:-1);
						if(Gooson.getBgUnitType() == 0){
							// For unit type 0 the value is shown with one decimal place; for other
							// unit types the raw float string is used.
							bgTextValue.setText(String.valueOf(String.format("%.1f",obj.getItems()[0].getValue())) + getString(R.string.chart_bg_unit2));
						}else{
							bgTextValue.setText(String.valueOf(obj.getItems()[0].getValue()) + getString(R.string.chart_bg_unit));
						}
						bgTextDate.setText(obj.getBundle().getString("date"));
					}else{
						// With no data object, only the unit label is shown, and a unit type of 1
						// selects the other label string.
						if(Gooson.getBgUnitType() == 1){
							bgTextValue.setText(getString(R.string.chart_bg_unit));
						}else{
							bgTextValue.setText(getString(R.string.chart_bg_unit2));
						}
					}
					break;
				default:
				    // Any message code other than 0 must carry a MyPagerAdapter in obj, or this
				    // cast fails.
				    MyPagerAdapter adapter = (MyPagerAdapter) msg.obj;
				    adapter.getCurrentPage().selectLastData();
					break;
				}
			}
		};
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the unit label before any data arrives, using the same rule as the empty case in
		// subHandler.
		if(Gooson.getBgUnitType() == 1){
			bgTextValue.setText(getString(R.string.chart_bg_unit));
		}else{
			bgTextValue.setText(getString(R.string.chart_bg_unit2));
		}
	}
	
	@Override
	String getHeaderTitle() {
		return getResources().getString(R.string.btn_menu_manage_bg);
	}
	
	@Override
	long getLastDataTimeMill() {
	    // Returns -1 before attach; after attach it asks Db for the current account's latest
	    // glucose time.
	    return ((activity != null) ? Db.getInstance(activity).getBgLastDataTime(listener.getNowAccount()) : -1);
	}
	
	@Override
	protected ArrayList<DataObject> convertChartLineData(long timeStartMill, long timeEndMill) {
	    
	    ArrayList<BloodGlucose> list = listener.getBloodGlucoseData(listener.getNowAccount(), timeStartMill, timeEndMill);
	    if (list == null) {
	        // A null list from the listener gives a null result, not an empty list.
	        return null;
	    } else {
	        ArrayList<DataObject> chartList = new ArrayList<DataObject>();
	        for (int i = 0; i < list.size(); i++) {
	            BloodGlucose data = list.get(i);
	            Bundle b;
	            DataObject tmpObj;
	            float bgValue = 0;
	            // Scaling by stored unit: "0" multiplies by 18 (5.5 becomes 99.0), "1" keeps the
	            // value, and "2" divides by 10 (55 becomes 5.5). Any other unit leaves 0.
	            if(data.getUnit().equals("0")){
	            	bgValue = data.getBg()*18;
	            }else if(data.getUnit().equals("1")){
	            	bgValue = data.getBg();
	            }else if(data.getUnit().equals("2")){
	            	bgValue = data.getBg()/10;
	            }
	                    
	            // Rounds half-up to one decimal and clamps negatives to 0: 99.04 becomes 99.0 and
	            // -3 becomes 0.
	            float getConvertMmglGdgl = Math.max(new BigDecimal(bgValue).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue(),0);
	            
	            // Stores the raw, unscaled reading; the list grows with every call and is not
	            // cleared here.
	            setSaveValue.add(list.get(i).getBg());
	            
	            if(Gooson.getBgUnitType() == 0){
	            	// For unit type 0 the rounded value is divided by 18 again, so 99.0 is charted
	            	// as 5.5.
	            	getConvertMmglGdgl = getConvertMmglGdgl/18f;
	            }
	            
	            DataObjectItem glucose = new DataObjectItem(activity, "glucose", "%.0f", getConvertMmglGdgl);
	            
	            String date = GMTHandler.timeToString(data.getTime(), 13);
	            b = new Bundle();
	            b.putString("date", date);
	            tmpObj = new DataObject(1, b, glucose);
	            chartList.add(tmpObj);
                System.out.println("obj.optString()2...");
	        }
	        return chartList;
	    }
	}
	
	/**
	 * Receives the raw readings from every convertChartLineData call, in the same order.
	 */
	ArrayList<Float> setSaveValue = new ArrayList<Float>();
    
	@Override
    void loadData(String account) {
        if(activity != null){
            // A last-modify time of 0 means the cached settings are missing or unchanged, so the
            // preference is left as it is.
            if(Util.getCatchDataLastModify(activity,"warm_setting_bg_" + account) == 0){
                MyApplication.log("CHART","warm bg file haven't been modify");
            }else{
                String data = Util.readDataFromCatch(activity,"warm_setting_bg_" + account);
                try {
                    JSONArray ar = new JSONArray(data);
                    JSONObject obj = ar.getJSONObject(0);
                    // The first array element holds the settings, and a missing "beforeMealUp" is
                    // stored as 0.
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
