/*
 * Shows and edits call and location settings: two spinners whose choices come from server
 * parameter lists, and two numeric limits picked through dialogs. onUpdateFinish starts a worker
 * thread that fetches the "returnTime" and "gpsSync" lists, stores them in syncMap and gpsMap, and
 * posts messages to updateHandler, which builds the spinner adapters. loadData fills the limits
 * and the remembered spinner values from a cached JSON file. Selection is tried both there and
 * after each adapter is set, so the cached choice is applied whichever arrives last. The save
 * listener sends all four values to UpdateIntentService.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.ValueDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarmSettingCallFragment extends WarmSettingMeasureSuperFragment {
	TextView updateTime = null;
	Spinner spSyncTime = null, spGpsRate = null;
	TextView tvCallLimit = null,tvCallOutLimit = null;
	Button btnSynNow;
	/**
	 * Message codes that updateHandler switches on. The worker thread sends one of them with each
	 * result or error.
	 */
	private final int UPDATE_SYNCTIME = 0, UPDATE_GPS = 1, SHOW_MSG =9;
	/**
	 * These defaults match the fallbacks loadData uses when the cached JSON lacks value1 or
	 * value2.
	 */
	String syncTimeValue  = "0";
	String gpsRateValue  ="1" ;
	/**
	 * Written by the worker thread before it posts the matching message, then read on the
	 * handler's thread. They stay null until the first successful fetch.
	 */
	ArrayList<HashMap<String, String>>gpsMap = null;
	ArrayList<HashMap<String, String>>syncMap= null;
	/**
	 * Returns the index of the first row whose "value" equals the given string, or 0 when none
	 * match. For rows valued "0", "5", "10", the value "5" gives 1 and "7" gives 0.
	 * getSysParamList always stores "value" through optString, so rows built there never hold
	 * null. A null map throws, which callers catch.
	 */
	private int getValueIndex(ArrayList<HashMap<String, String>> map ,String value){
		for(int i = 0; i < map.size(); i++){
			if(map.get(i).get("value").toString().equals(value))
				return i;
		}
		return 0;
	}
	/**
	 * Same as getValueIndex: the sync row is saved by its "value", so it is looked up by value too.
	 */
	private int getItemNoIndex(ArrayList<HashMap<String, String>> map ,String itemNo){
		for(int i = 0; i < map.size(); i++){
			if(map.get(i).get("value").toString().equals(itemNo))
				return i;
		}
		return 0;
	}

	@Override
	public String getSysParamNameKey() {
		// Picks the JSON key for the display name from the full default locale, language and
		// country both. zh_TW gives "itemName", and zh_CN or bare zh give "itemNameCn". ja_JP or
		// bare ja give "itemNameJp", and anything else gives "itemNameEn", including zh_HK and
		// en_US.
		return Locale.getDefault().equals(Locale.TAIWAN) ? "itemName" : 
			(Locale.getDefault().equals(Locale.CHINA) || Locale.getDefault().equals(Locale.CHINESE))  ?  "itemNameCn" : 
				(Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) ? "itemNameJp" :  "itemNameEn";
	}
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. That lets it touch the spinners while the worker thread only posts messages.
     */
    Handler updateHandler = new Handler() {
    	@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
       	 switch(msg.what){
       	 case UPDATE_SYNCTIME:
                if (msg.obj!= null) {
                	// The list is read from the syncMap field. msg.obj only has to be non-null for
                	// the adapter to be built.
                	final ArrayList<HashMap<String,String>> obj = (ArrayList<HashMap<String,String>>)syncMap;
                    // The closed spinner shows name and value through call_limit_spinner_item.
                    // Drop-down rows are built separately below with only the name.
                    spSyncTime.setAdapter(new SimpleAdapter(activity, obj, R.layout.call_limit_spinner_item, new String[] {
                            "name", "value"
                    }, new int[] {R.id.name, R.id.value}){
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        	Holder holder;
                            View rowView = convertView;

                            // Recycled rows already carry a Holder in their tag, so inflation and
                            // the view lookup happen only for new rows.
                            if (rowView == null) {
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                rowView = inflater.inflate(R.layout.spinner_item, null);
                                holder = new Holder(rowView.findViewById(R.id.name));
                                rowView.setTag(holder);
                            } else {
                                holder = (Holder) rowView.getTag();
                            }

                            String name = obj.get(position).get("name");
                            ((TextView)holder.t1).setText((name != null ? name : "" ));
                            return rowView;
                        }
                    } );
                    try {
                        // Applies the value loaded from cache, if any. If no row matches,
                        // getItemNoIndex falls back to the first row.
                        spSyncTime.setSelection( getItemNoIndex(syncMap,syncTimeValue) , false);
                    } catch (Exception e) {
                        if(MyApplication.inDebug)e.printStackTrace();
                    }
                }
                break;
       	 case UPDATE_GPS:
                if (msg.obj!= null) {
                    final ArrayList<HashMap<String,String>> obj = (ArrayList<HashMap<String,String>>)gpsMap;
                    spGpsRate.setAdapter(new SimpleAdapter(activity, obj, R.layout.call_limit_spinner_item, new String[] {
                            "name", "value"
                    }, new int[] {R.id.name, R.id.value}){
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        	Holder holder;
                            View rowView = convertView;
                            if (rowView == null) {
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                rowView = inflater.inflate(R.layout.spinner_item, null);

                                holder = new Holder(rowView.findViewById(R.id.name));
                                rowView.setTag(holder);
                            } else {
                                holder = (Holder) rowView.getTag();
                            }
                            String name = obj.get(position).get("name");
                            ((TextView)holder.t1).setText((name != null ? name : "" ));
                            return rowView;
                        }
                    } );
                    try {
                        // Restores the cached GPS value, falling back to the first row when it is
                        // not in the fetched list.
                        spGpsRate.setSelection( getValueIndex(gpsMap,gpsRateValue), false);
                    } catch (Exception e) {
                        if(MyApplication.inDebug)e.printStackTrace();
                    }
                }
        		break;
       	 case SHOW_MSG: 
                 if (msg.obj!= null)
                     showAlert(msg.obj.toString());
                 break;
       	 }
    }};

    private void updateSysParameter(){
    	Thread updateThread = new Thread(){
			@Override
			public void run(){
				// Without a network the fetch is skipped and error code "03" is shown instead.
				if(!Util.hasNet(activity)){
		            updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage("03")));
				}else{
					String apiResponseSyncTime = ApiHandler.getSysParamList(WarmSettingCallFragment.this.getActivity(),
							PrefConstant.getLastLoginAccount(activity), 
							Gooson.getCurrentUserAccount(), 
							PrefConstant.getLastLoginPw(activity),"returnTime");
					String apiResponseGps = ApiHandler.getSysParamList(WarmSettingCallFragment.this.getActivity(),
											PrefConstant.getLastLoginAccount(activity), 
											Gooson.getCurrentUserAccount(), 
											PrefConstant.getLastLoginPw(activity),"gpsSync");
					
					// Both responses must be non-empty, or neither list is parsed and error code
					// "01" is shown.
					if(!apiResponseSyncTime.equals("") && !apiResponseGps.equals("")){	
						try {
							// Each response is a JSON array whose first object carries "status".
							// "0" means success, and any other status shows the message mapped
							// from its "msg" code.
							JSONObject response = new JSONArray(apiResponseSyncTime).getJSONObject(0);
							if(!response.optString("status").equals("0")){
					            updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage(response.optString("msg"))));
							}else{
					            syncMap = getSysParamList(response);
					            updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_SYNCTIME, syncMap));
							}
							
							// Reached even when the sync status failed. If parsing the sync
							// response throws, this step is skipped and only error "02" is shown.
							response = new JSONArray(apiResponseGps).getJSONObject(0);
							if(!response.optString("status").equals("0")){
					            updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage(response.optString("msg"))));
							}else{
					            gpsMap = getSysParamList(response);
					            updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_GPS,gpsMap));
							}
						} catch (JSONException e) {
							if(MyApplication.inDebug)e.printStackTrace();
				            updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage("02")));
						}
					}else{
						updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage("01")));
					}
				}
			}
		};
		
		updateThread.start();
    }
	
	@Override
	public ArrayList<HashMap<String, String>> getSysParamList(JSONObject response) throws JSONException{
		String itemName =getSysParamNameKey();
		 
        ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
        JSONArray jArray = response.getJSONArray("SysParameter");
		for(int i=0 ; i < jArray.length() ; i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("itemNo", jArray.getJSONObject(i).getJSONObject("id").getString("itemNo"));
			map.put("name", jArray.getJSONObject(i).optString(itemName));
			map.put("value", jArray.getJSONObject(i).optString("value"));
			dataList.add(map);
			MyApplication.log("WARM", "add["+map.get("name")+"]"); 
		}
		return dataList;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Tracking is sent before the cast. A host that is not a MainPageActivity skips the
		// assignment, and the exception is printed only in debug builds.
		super.onAttach(activity);
		try{
			easyTracker.set("&cd", "View_Warm_Communicate");
			easyTracker.send(MapBuilder.createAppView().build());
			this.activity = (MainPageActivity) activity;
		}catch(ClassCastException e){
			if(MyApplication.inDebug)e.printStackTrace(); 
		}
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_warm_setting_call, container, false);
		updateTime = (TextView)v.findViewById(R.id.text_update_time);
		spSyncTime = (Spinner)v.findViewById(R.id.spSyncTime);
		spGpsRate = (Spinner)v.findViewById(R.id.spGpsRate);
		tvCallLimit = (TextView)v.findViewById(R.id.tvCallLimit);
		tvCallOutLimit = (TextView)v.findViewById(R.id.tvCallOutLimit);
		btnSynNow = (Button)v.findViewById(R.id.btnSynNow);
		btnSynNow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Test accounts get an alert instead of opening SmsStartSycActivity.
				if(PrefConstant.isTestAccount(getActivity())) 
				  showAlert(getString(R.string.alert_test_account));
				else{
					
					Intent vIntent = new Intent(getActivity(), SmsStartSycActivity.class);
					startActivity(vIntent);
				}
			}
			
		});
		
		spSyncTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view,int position, long id) {
				sendEventToGA("View_Warm_Communicate", "Click_Sys_Time");
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {	}});
		
		spGpsRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	@Override
	        public void onItemSelected(AdapterView parent, View view,
	            int position, long id) {
	    		sendEventToGA("View_Warm_Communicate", "Click_Gps_Rate");
	    	}

	    	@Override
	    	public void onNothingSelected(AdapterView arg0) {	}});
		
		tvCallLimit.setOnClickListener(new View.OnClickListener(){
	    	@Override
	        public void onClick(View v) {
	    		sendEventToGA("View_Warm_Communicate", "Click_Call_Limit");
	    		// Each dialog takes its minimum, maximum and default from integer resources. The
	    		// chosen number is written straight into the text view, which is what the save
	    		// listener later sends.
	    		if(!WarmSettingCallFragment.this.isDetached())
	               new ValueDialog(activity,getString(R.string.call_limit), 
	            		   null, new ValueDialog.onClickListener(){
								@Override
								public boolean onClick(int nowValue) {
									tvCallLimit.setText(""+nowValue);
									return true;
								}}, 
	            		   WarmSettingCallFragment.this.getResources().getInteger(R.integer.outgoing_limit_min), 
	            		   WarmSettingCallFragment.this.getResources().getInteger(R.integer.outgoing_limit_max), 
	            		   WarmSettingCallFragment.this.getResources().getInteger(R.integer.default_outgoing_limit)).show();
		    }
		});
		tvCallOutLimit.setOnClickListener(new View.OnClickListener(){
	    	@Override
	        public void onClick(View v) {
	    		sendEventToGA("View_Warm_Communicate", "Click_Call_Out_Limit");
	    		if(!WarmSettingCallFragment.this.isDetached())
	               new ValueDialog(activity,getString(R.string.call_out_time_limit), 
            		   null, new ValueDialog.onClickListener(){
								@Override
								public boolean onClick(int nowValue) {
									tvCallOutLimit.setText(""+nowValue);
									return true;
								}}, 
	            		   WarmSettingCallFragment.this.getResources().getInteger(R.integer.outgoing_limit_per_month_min), 
	            		   WarmSettingCallFragment.this.getResources().getInteger(R.integer.outgoing_limit_per_month_max), 
	            		   WarmSettingCallFragment.this.getResources().getInteger(R.integer.default_outgoing_limit_per_month)).show();
		    }
		});
		return v;
	}
	
	@Override
	public void onStart() {
		// Text sizes are set here rather than in onCreateView because setTitleTextSize and
		// setTextSubSize look views up through getView(). That returns the inflated layout only
		// after onCreateView has returned.
		super.onStart();		
		setTitleTextSize(
				R.id.tvSubTitle1,
				R.id.tvSubNowTitle,
				R.id.tvSubNow_desc,
				R.id.tvSubTitle2,
				R.id.tvSubTitle3,
				R.id.tvSubTitle4,
				R.id.tvSubTitle3_unit,
				R.id.tvSubTitle4_unit,
				R.id.tvCallLimit,
				R.id.tvCallOutLimit);
		setTextSubSize(
				R.id.tvSubTitle2_desc,
				R.id.tvSubTitle3_desc,
				R.id.tvSubTitle4_desc);
	}

	private void setTitleTextSize(int... resId) {
		for(int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM);
		}
	}
	
	private void setTextSubSize(int... resId) {
		for(int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}
	
	@Override
	void loadData(String account) {
		if(activity != null ){
			// The cache file is keyed by account. A last-modified time of 0 means nothing was
			// cached, so the fields keep their current text.
			long lastModify = Util.getCatchDataLastModify(activity, "warm_setting_call_"+account);
    		if(  lastModify == 0 ){
    			MyApplication.log("WARM", "warm call file haven't been modify");
    		}else{
    			updateTime.setText(new StringBuilder(getString(R.string.update_time))
						  .append("(").append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(lastModify))).append(")").toString() );
    			
    			String data = Util.readDataFromCatch(activity,  "warm_setting_call_"+account);
    			MyApplication.log("WARM", "load data["+data+"]");
    			
				try {
					// The cached data is a JSON array whose first object holds value1 to value4.
					// value3 and value4 are the two limits, and value1 and value2 are the spinner
					// values.
					JSONObject jobject = new JSONArray(data).getJSONObject(0);
					tvCallLimit.setText(jobject.optString("value3"));
        			tvCallOutLimit.setText(jobject.optString("value4"));
					
        			syncTimeValue = jobject.optString("value1","0");
        			gpsRateValue = jobject.optString("value2","1" );
        			
        			try{
            			// Only all-digit values are applied. "30" passes, while "" or "-1" leave
            			// the spinner alone. If syncMap is still null, getItemNoIndex throws and
            			// the exception is swallowed, and the handler applies syncTimeValue once
            			// the list arrives.
            			if(syncTimeValue.matches("[0-9]+")){
            				try{spSyncTime.setSelection( getItemNoIndex(syncMap,syncTimeValue), false);
            				}catch(Exception e){
        		    			if(MyApplication.inDebug) e.printStackTrace();
            				}
            			}
            		}catch(Exception e){
		    			if(MyApplication.inDebug) e.printStackTrace();
            		}
        			
        			try{
	            		// Same as for the sync value, with gpsMap and getValueIndex. Before the
	            		// GPS list arrives the lookup throws and is caught here.
	            		if(gpsRateValue.matches("[0-9]+")){
		            		try{spGpsRate.setSelection(getValueIndex(gpsMap,gpsRateValue), false);
		    		            
		    		        }catch(Exception e){
			    		    	if(MyApplication.inDebug) e.printStackTrace();
		    		        }
	            		}
				    }catch(Exception e){
				    	if(MyApplication.inDebug) e.printStackTrace();
				    }
				} catch (JSONException e) {
					if(MyApplication.inDebug)e.printStackTrace();
				}
    			
    		}
		}else{
			MyApplication.log("WARM", "activity is null..");
		}
	}

	@Override
	int getUpdateCode() {
		return 41;
	}

	@Override
	int getEditCode() {
		// Sent to UpdateIntentService as the "action" extra by the save listener.
		return 42;
	}

	@Override
	String getPageTitle() {
		return getString(R.string.call_limit);
	}

	@Override
	View.OnClickListener getSaveEvent() {		
		return new View.OnClickListener(){
    		@Override
			public void onClick(View v) {
    			sendEventToGA("View_Warm_Communicate", "Click_Save");
    			// Checks run in order: network first, then both spinners must have a selection,
    			// before any progress dialog or service call.
    			if(!Util.hasNet(activity)){
    	      	   	 showAlert(R.string.alert_no_network);
    	        }else if(spSyncTime.getSelectedItem() == null || spGpsRate.getSelectedItem() == null){
    	        	showAlert(((MyApplication) activity.getApplicationContext()).parseErrorCodeMessage("01"));
    	        }else{
    	        	showWaitProgress(getActivity());

    	        	Intent org = new Intent(activity, UpdateIntentService.class); 
    	        	org.putExtra("action", getEditCode());
    	        	// The hash and timestamp come from the same ApiAttr instance, so both extras
    	        	// belong to one request.
    	        	ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
    	        	org.putExtra("account",Gooson.getCurrentUserAccount());
    	        	org.putExtra("hash", attr.getHashData());
    				org.putExtra("timestamp", attr.getTimeStamp());
    				org.putExtra("login_account", Gooson.getLoginAccount());
    				org.putExtra("uuid", Gooson.getDeviceIMEI());
    				org.putExtra("edit", true);
    				
    				// Four name/value pairs go out as n1..n4 and v1..v4. v1 and v2 are the
    				// selected rows' "value" strings, and v3 and v4 are the limit texts as shown.
    				org.putExtra("n1","n1");
    				// getSelectedItem is null when the spinner has no list yet, so the save is refused
    				// above until the server lists have loaded.
    				org.putExtra("v1",(String) ((HashMap<String,String>)spSyncTime.getSelectedItem()).get("value"));
    				org.putExtra("n2","n2");
    				org.putExtra("v2",(String) ((HashMap<String,String>)spGpsRate.getSelectedItem()).get("value"));
    				org.putExtra("n3","n3");
    				org.putExtra("v3",tvCallLimit.getText());
    				org.putExtra("n4","n4");
    				org.putExtra("v4",tvCallOutLimit.getText());

    				activity.startService(org);
    	        }
			}
    	};
	}

	@Override
	void onUpdateFinish() {
		// Each finished update refetches both parameter lists. That rebuilds both spinners and
		// reapplies the stored selections.
		updateSysParameter();
	}


	@Override
	boolean showInfoButton() {
		return false;
	}

	/**
	 * Stored in a drop-down row's tag so a recycled row reuses its name view instead of looking it
	 * up again.
	 */
	public class Holder {
	    public Holder(View t1) {
	        this.t1 = t1;
        }
        public View t1;
    }
}
