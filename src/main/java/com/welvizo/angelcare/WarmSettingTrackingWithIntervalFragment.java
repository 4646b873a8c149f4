/*
 * Lets the user edit two scheduled tracking settings: one driven by the wifi controls and saved
 * under the "pr" keys, one under the "gps" keys, each with an on/off toggle, start and end times,
 * seven weekday buttons and a frequency spinner. onStart calls initData, which fetches both
 * spinner option lists on a worker thread and passes them to the handler, which fills the
 * spinners. loadData fills the controls from a cached JSON record for the account. The save
 * listener checks the form and sends every value to UpdateIntentService as intent extras. Weekday
 * choices live in fourteen "0"/"1" string fields that the day buttons flip and the save step turns
 * into bracketed day lists.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.TimePickerDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare.event.eventDataStruct;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare.view.SettingsToggleButton;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarmSettingTrackingWithIntervalFragment extends WarmSettingMeasureSuperFragment
{
	/**
	 * itemNo of the GPS spinner row to select, set by loadData after turning the stored 0/10/15/20
	 * value into a row number; the handler applies it again once the list arrives.
	 */
	private String gpsTimeSelect;
	  
	/**
	 * Compared with the "value" column of the wifi option rows to pick the wifi spinner row.
	 */
	private String wifiTimeSelect;
	  
	/**
	 * Raw weekly string from the cached GPS record; loadData scans it one character at a time.
	 */
	private String gpsWeekData;
	  
	private String wifiWeekData;
	  
	TextView updateTime = null;
	
	
	/**
	 * Every day flag holds one of these two strings; a day is sent in the weekly list only when
	 * its flag equals TRUE.
	 */
	private final String FALSE = "0";

	private final String TRUE = "1";
	
	/**
	 * Flags for days 1 to 7 of the GPS schedule, tied to btnT1..btnT7: loadData clears and sets
	 * them, trackingWeekListener flips them, and the save listener reads them into "weeklyGps".
	 */
	private String gpsWeek1 = FALSE;
	
	private String gpsWeek2 = FALSE;
	
	private String gpsWeek3 = FALSE;
	
	private String gpsWeek4 = FALSE;
	
	private String gpsWeek5 = FALSE;
	
	private String gpsWeek6 = FALSE;
	
	private String gpsWeek7 = FALSE;
	
	/**
	 * Flags for days 1 to 7 of the wifi schedule, tied to btn2T1..btn2T7 and sent as "weeklyPr".
	 */
	private String wifiWeek1 = FALSE;
	
	private String wifiWeek2 = FALSE;
	
	private String wifiWeek3 = FALSE;
	
	private String wifiWeek4 = FALSE;
	
	private String wifiWeek5 = FALSE;
	
	private String wifiWeek6 = FALSE;
	
	private String wifiWeek7 = FALSE;
	
	/**
	 * Filled only in the save listener by splitting each time button's "HH:MM" text, so index 0 is
	 * the hour and index 1 the minute.
	 */
	public String[] gpsStartTime;
	
	public String[] gpsEndTime;
	
	public String[] wifiStartTime;
	
	public String[] wifiEndTime;
	
	/**
	 * The "autochangeStatus" strings from the cache; only "1" checks a toggle, and both being "1"
	 * leaves both toggles off.
	 */
	private String gpsOpen = "0";
	
	private String wifiOpen = "0";
	
	/**
	 * Scratch value: its starting "0" makes setClickEvent start every day button off, and the week
	 * listener reuses it for each click.
	 */
	private String selectWeekClick = "0";
	
	public Spinner gpsSpn;
	
	public Spinner wifiSpn;
	
	/**
	 * At most one of these two toggles is checked after any click or load (see
	 * trackingOpenListener and loadData).
	 */
	public SettingsToggleButton wifiToggleBtn;
	
	public SettingsToggleButton gpsToggleBtn;
	
	public Button gpsTimeStartBtn;
	
	public Button gpsTimeEndBtn;
	
	public Button wifiTimeStartBtn;
	
	public Button wifiTimeEndBtn;
	
	/**
	 * btnT* are the GPS days and btn2T* the wifi days; a day counts as on when its button is NOT
	 * selected (see isRepeat and setCycleRepeat).
	 */
	public Button btnT1;
	public Button btnT2;
	public Button btnT3;
	public Button btnT4;
	public Button btnT5;
	public Button btnT6;
	public Button btnT7;
	public Button btn2T1;
	public Button btn2T2;
	public Button btn2T3;
	public Button btn2T4;
	public Button btn2T5;
	public Button btn2T6;
	public Button btn2T7;
	
	/**
	 * Spinner option lists, written on the initData worker thread and read by the handler on the
	 * main thread.
	 */
	ArrayList<HashMap<String, String>> trackingWifiTimeIntervalMap = null;
	
	ArrayList<HashMap<String, String>> trackingGpsTimeIntervalMap = null;
	
	/**
	 * Parsed cached records; loadData reads only their first row.
	 */
	ArrayList<HashMap<String, String>> trackingGpsMap = null;
	
	ArrayList<HashMap<String, String>> trackingWifiMap = null;

	HashMap<String, Integer> timeMap = null;

	/**
	 * False from onStart/onResume until onPause; showMsg shows no dialog while it is true.
	 */
	private boolean isPause = true;

	/**
	 * Keeps the name view of a drop-down row in the row's tag so a recycled row skips
	 * findViewById.
	 */
	public class Holder {
		public View t1;

		public Holder(View t1) {
			this.t1 = t1;
		}
	}
	
	/**
	 * Sends an analytics screen view each time the fragment attaches, then keeps the host as the
	 * activity used by later calls.
	 */
	@Override
    public void onAttach(Activity paramActivity) {
    	super.onAttach(paramActivity);
    	try
    	{ 
    		// Sets the analytics screen name field before sending the app-view hit.
    		easyTracker.set("&cd", "View_Warm_tracking_with_interval");
            easyTracker.send(MapBuilder
                .createAppView()
                .build()
            );
    		
    		// If the host is not a MainPageActivity the cast throws, activity keeps its old value,
    		// and the exception is printed only in debug builds.
    		activity = (MainPageActivity)paramActivity;
        }   
        catch (ClassCastException e) 
        {
        	 if(MyApplication.inDebug){e.printStackTrace();}
        }
    }

	/**
	 * Only finds views, sizes text and wires listeners; the controls get their data later from
	 * onStart (initData) and loadData.
	 */
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{

		View v = inflater.inflate( R.layout.fragment_warm_setting_tracking_with_interval, container,false);
		
		updateTime         = (TextView)v.findViewById(R.id.text_update_time);
		
		gpsTimeStartBtn    = (Button)v.findViewById(R.id.gpsTimeStartBtn);
		gpsTimeEndBtn      = (Button)v.findViewById(R.id.gpsTimeEndBtn);
		wifiTimeStartBtn   = (Button)v.findViewById(R.id.wifiTimeStartBtn);
		wifiTimeEndBtn     = (Button)v.findViewById(R.id.wifiTimeEndBtn);
		
		gpsSpn             = (Spinner)v.findViewById(R.id.gpsSpn);
		wifiSpn            = (Spinner)v.findViewById(R.id.wifiSpn);
		
		wifiToggleBtn      = (SettingsToggleButton)v.findViewById(R.id.wifiToggleBtn);
		gpsToggleBtn       = (SettingsToggleButton)v.findViewById(R.id.gpsToggleBtn);
		
        btnT1 = (Button)v.findViewById(R.id.btnT1);
        btnT2 = (Button)v.findViewById(R.id.btnT2);
        btnT3 = (Button)v.findViewById(R.id.btnT3);
        btnT4 = (Button)v.findViewById(R.id.btnT4);
        btnT5 = (Button)v.findViewById(R.id.btnT5);
        btnT6 = (Button)v.findViewById(R.id.btnT6);
        btnT7 = (Button)v.findViewById(R.id.btnT7);
        
        btn2T1 = (Button)v.findViewById(R.id.btn2T1);
        btn2T2 = (Button)v.findViewById(R.id.btn2T2);
        btn2T3 = (Button)v.findViewById(R.id.btn2T3);
        btn2T4 = (Button)v.findViewById(R.id.btn2T4);
        btn2T5 = (Button)v.findViewById(R.id.btn2T5);
        btn2T6 = (Button)v.findViewById(R.id.btn2T6);
        btn2T7 = (Button)v.findViewById(R.id.btn2T7);
       
        MyApplication.setTextSize( v.findViewById(R.id.tvTitle), TextSize.M );
        MyApplication.setTextSize( v.findViewById(R.id.wTv1), TextSize.M );
        MyApplication.setTextSize( v.findViewById(R.id.wTv2), TextSize.M );
        MyApplication.setTextSize( v.findViewById(R.id.wTv3), TextSize.M );
        MyApplication.setTextSize( v.findViewById(R.id.gTv1), TextSize.M );
        MyApplication.setTextSize( v.findViewById(R.id.gTv2), TextSize.M );
        MyApplication.setTextSize( v.findViewById(R.id.gTv3), TextSize.M );

        // Must come after every button field above is assigned, since setClickEvent uses them all.
        setClickEvent();
		return v;
	}
	
	/**
	 * Registers the listeners and gives all fourteen day buttons the small text size and the "off"
	 * state.
	 */
	public void setClickEvent(){
		wifiToggleBtn.setOnClickListener( new trackingOpenListener() );
		gpsToggleBtn.setOnClickListener( new trackingOpenListener() );
        
        btnT1.setOnClickListener( new trackingWeekListener() );
        btnT1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
        // selectWeekClick is still "0" here, so setCycleRepeat(…, false) selects the button, which
        // marks the day as off.
        setCycleRepeat(btnT1, selectWeekClick.equals(TRUE));
        
		btnT2.setOnClickListener( new trackingWeekListener() );
		btnT2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT2, selectWeekClick.equals(TRUE));
		
		btnT3.setOnClickListener( new trackingWeekListener() );
		btnT3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT3, selectWeekClick.equals(TRUE));
		
		btnT4.setOnClickListener( new trackingWeekListener() );
		btnT4.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT4, selectWeekClick.equals(TRUE));
		
		btnT5.setOnClickListener( new trackingWeekListener() );
		btnT5.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT5, selectWeekClick.equals(TRUE));
		
		btnT6.setOnClickListener( new trackingWeekListener() );
		btnT6.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT6, selectWeekClick.equals(TRUE));
		
		btnT7.setOnClickListener( new trackingWeekListener() );
		btnT7.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT7, selectWeekClick.equals(TRUE));

		btn2T1.setOnClickListener( new trackingWeekListener() );
		btn2T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btn2T1, selectWeekClick.equals(TRUE));
		
		btn2T2.setOnClickListener( new trackingWeekListener() );
		btn2T2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btn2T2, selectWeekClick.equals(TRUE));
		
		btn2T3.setOnClickListener( new trackingWeekListener() );
		btn2T3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btn2T3, selectWeekClick.equals(TRUE));
		
		btn2T4.setOnClickListener( new trackingWeekListener() );
		btn2T4.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btn2T4, selectWeekClick.equals(TRUE));
		
		btn2T5.setOnClickListener( new trackingWeekListener() );
		btn2T5.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btn2T5, selectWeekClick.equals(TRUE));
		
		btn2T6.setOnClickListener( new trackingWeekListener() );
		btn2T6.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btn2T6, selectWeekClick.equals(TRUE));
		
		btn2T7.setOnClickListener( new trackingWeekListener() );
		btn2T7.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btn2T7, selectWeekClick.equals(TRUE));
		
		// All four time buttons share one listener type, which tells them apart by view id.
		gpsTimeStartBtn.setOnClickListener( new trackingTimeListener() );
		gpsTimeEndBtn.setOnClickListener( new trackingTimeListener() );
		wifiTimeEndBtn.setOnClickListener( new trackingTimeListener() );
		wifiTimeStartBtn.setOnClickListener( new trackingTimeListener() );
		
	}
	
    /**
     * Linear search on the "value" column: returns the first matching index, or 0 (the first row)
     * when nothing matches or the list is empty.
     */
    private int getWifiItemNoIndex( ArrayList<HashMap<String, String>> map, String itemNo) {
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i).get("value").toString().equals(itemNo)){
            	return i;
            }
        }
            
        return 0;
    }
    
    /**
     * Same search as getWifiItemNoIndex but on the "itemNo" column; with rows numbered 1..4,
     * itemNo "3" gives index 2 if the rows are in order.
     */
    private int getGpsItemNoIndex( ArrayList<HashMap<String, String>> map, String itemNo) {
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i).get("itemNo").toString().equals(itemNo)){
            	return i;
            }
        }
            
        return 0;
    }

	/**
	 * Keeps the two toggles exclusive: turning one on clears the other, and turning one off leaves
	 * the other alone. For example, with GPS on, checking wifi turns GPS off.
	 */
	private class trackingOpenListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.wifiToggleBtn:
					if(wifiToggleBtn.isChecked()) {
						gpsToggleBtn.setChecked(false);
						System.out.println("on");
					} else {
						System.out.println("off");
					}
				break;
				case R.id.gpsToggleBtn:
					if(gpsToggleBtn.isChecked()) {
						wifiToggleBtn.setChecked(false);
						System.out.println("on");
					} else {
						System.out.println("off");
					}
				break;
			}
		}
	}
	
	/**
	 * Flips the clicked button and returns the day's new flag. The passed value is returned
	 * unchanged only if the exception branch runs.
	 */
	private String setWeek(String selectWeekClick, View view){
		try
        {	
			// isRepeat is !selected, so this calls setSelected(!selected) and flips the button;
			// afterwards isRepeat is TRUE when the button is now unselected.
			setCycleRepeat((Button) view,!isRepeat((Button) view));
            if(isRepeat((Button) view)) {
            	selectWeekClick = TRUE;
            } else {
            	selectWeekClick = FALSE;
            }
        	
        }
        catch( NumberFormatException e )
        {
            if(MyApplication.inDebug){e.printStackTrace();}
        }
		return selectWeekClick;
	}
	
	/**
	 * For each day button, it copies that day's current flag into selectWeekClick and stores
	 * setWeek's result back in the same flag, so the flag and the button state change together.
	 */
	public class trackingWeekListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btnT1:
					selectWeekClick = gpsWeek1;
					gpsWeek1 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btnT2:
					selectWeekClick = gpsWeek2;
					gpsWeek2 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btnT3:
					selectWeekClick = gpsWeek3;
					gpsWeek3 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btnT4:
					selectWeekClick = gpsWeek4;
					gpsWeek4 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btnT5:
					selectWeekClick = gpsWeek5;
					gpsWeek5 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btnT6:
					selectWeekClick = gpsWeek6;
					gpsWeek6 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btnT7:
					selectWeekClick = gpsWeek7;
					gpsWeek7 = setWeek(selectWeekClick, view);
				break;
				case R.id.btn2T1:
					selectWeekClick = wifiWeek1;
					wifiWeek1 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btn2T2:
					selectWeekClick = wifiWeek2;
					wifiWeek2 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btn2T3:
					selectWeekClick = wifiWeek3;
					wifiWeek3 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btn2T4:
					selectWeekClick = wifiWeek4;
					wifiWeek4 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btn2T5:
					selectWeekClick = wifiWeek5;
					wifiWeek5 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btn2T6:
					selectWeekClick = wifiWeek6;
					wifiWeek6 = setWeek(selectWeekClick, view);
				break;			
				case R.id.btn2T7:
					selectWeekClick = wifiWeek7;
					wifiWeek7 = setWeek(selectWeekClick, view);
				break;
			}
		}	
	}

	/**
	 * The time button last tapped; the picker callback writes its result into this button.
	 */
	private Button selectTimeClick;
	
	/**
	 * Opens a time picker seeded from the tapped button's text and writes the chosen time back
	 * into that same button.
	 */
	private class trackingTimeListener implements OnClickListener{
		  @Override
		  public void onClick(View v) {
			  switch (v.getId()) {
			  case R.id.wifiTimeStartBtn:
				  	selectTimeClick = wifiTimeStartBtn;
					break;
				case R.id.wifiTimeEndBtn:
					selectTimeClick = wifiTimeEndBtn;
					break;
				case R.id.gpsTimeStartBtn:
					selectTimeClick = gpsTimeStartBtn;
					break;
				case R.id.gpsTimeEndBtn:
					selectTimeClick = gpsTimeEndBtn;
					break;
			}
			try
			{	
				eventDataStruct.Data data = new eventDataStruct.Data();
				// "07:30" gives hour "07" and minute "30"; text without a colon gives minute "".
				String[] time = selectTimeClick.getText().toString().split(":");
				data.setHour(time[0]);
				data.setMin(time.length > 1 ? time[1] : "");
				
				// The dialog needs a live activity, so nothing opens after detach.
				if(activity != null && !isDetached())
				{
					TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), getString(R.string.tracking_with_interval), null, new TimePickerDialog.onClickListener()
					{   
						@Override
						public boolean onClick( long timeMill )
						{
							sendEventToGA("View_Warm_Tracking", "Click_Setting_Tracking_Time");
							// Reads the picked hour and minute from the millisecond value in the
							// default time zone.
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis( timeMill );    
							hour =  cal.get(Calendar.HOUR_OF_DAY);
							min = cal.get(Calendar.MINUTE);
							// Pads both parts to two digits, e.g. hour 7 and minute 5 become
							// "07:05", the form the save listener splits and compares.
							selectTimeClick.setText(String.format("%02d", hour)+":"+String.format("%02d", min));
							return true;
						}
					}, data.getSec() );
					timeDialog.show();
				}
			}
			catch( NumberFormatException e )
			{
				if(MyApplication.inDebug){e.printStackTrace();}
				// If the seed text cannot be parsed as a number, the button falls back to "00:00".
				selectTimeClick.setText("00:00");	
			}
		  }
	}
	
	/**
	 * Hour and minute of the last time picked, written by the picker callback.
	 */
	public int hour;
	public int min;

    /**
     * Hides the progress indicator every time, but shows the alert only while attached and not
     * paused.
     */
    private void showMsg( String msg )
    {
    	hideProgress();

		if(activity != null && !isPause && !isDetached()) {
			new CustomDialog.Builder(activity)
	            .setTitle( getString( R.string.text_alert ) )
	            .setMessage( msg )
	            .setCenterButton( getString( R.string.btn_confirm ), null )
	            .create().show();
		}
    }

	/**
	 * initData runs on every start, so coming back to this screen fetches both option lists again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initData();
		isPause = false;
	}

	@Override
	public void onResume(){
		super.onResume();
		isPause = false;
	}

	@Override
	public void onPause(){
		super.onPause();
		isPause = true;
	}

	/**
	 * Uses getView(), so both helpers work only after onCreateView has returned a view.
	 */
	private void setTitleTextSize(int ... resId){
		for(int i = 0;i < resId.length;i++){
			MyApplication.setTextSize(getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM);
		}
	}
	
	private void setTextSubSize(int ... resId){
		for(int i = 0;i < resId.length;i++){
			MyApplication.setTextSize(getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}
	
	//	定義訊息來源代碼	
	private final int SHOW_WIFI_TIME_LIST = 0x000;
	private final int SHOW_GPS_TIME_LIST = 0x001;
	/**
	 * The handler below switches on these what codes.
	 */
	private final int UDPATE_ERROR = 0x002;

	//  負責接收訊息，更新下拉選單或顯示錯誤訊息 	
	private Handler handler = new Handler(){
		// Runs on the thread that created the handler, so the worker thread in initData reaches
		// the spinners only through these messages.
		public void handleMessage(Message msg){
			if(activity != null) {
				switch (msg.what) {
				case SHOW_WIFI_TIME_LIST:
					// msg.obj only signals that a list exists; the adapter reads the
					// trackingWifiTimeIntervalMap field itself.
					if (msg.obj != null) {
						final ArrayList<HashMap<String, String>> data = trackingWifiTimeIntervalMap;
						wifiSpn.setAdapter(
								new SimpleAdapter(activity, data, R.layout.tracking_limit_spinner_item, 
										new String[] { "name", "value" }, 
										new int[] { R.id.name, R.id.value }) {
								
								// Drop-down rows use the spinner_item layout and show the row's
								// "name" (blank when missing); a recycled row reuses its Holder.
								public View getDropDownView(int position, View convertView, ViewGroup parent) {
									View view;
									Holder holder;
									if(convertView == null) {
										view = getActivity().getLayoutInflater().inflate(R.layout.spinner_item, null);
										holder = new Holder(view.findViewById(R.id.name));
										view.setTag(holder);
									} else {
										view = convertView;
										holder = (Holder) view.getTag();
									}
									String name = data.get(position).get("name");
									((TextView) holder.t1).setText(name == null ? "" : name);
									return view;
								}
							});
						
						try {
							// Applies the selection saved by loadData; if loadData ran before the
							// list arrived, this is the step that selects the row.
							wifiSpn.setSelection(getWifiItemNoIndex(trackingWifiTimeIntervalMap ,wifiTimeSelect),false);
						} catch (Exception e) {
							if(MyApplication.inDebug){e.printStackTrace();}
						}
					}

					break;
				case SHOW_GPS_TIME_LIST:
					if (msg.obj != null) {
						final ArrayList<HashMap<String, String>> data = trackingGpsTimeIntervalMap;
						  gpsSpn.setAdapter(
								  new SimpleAdapter(activity, data,	R.layout.tracking_limit_spinner_item, 
										  new String[] { "name", "value" }, 
										  new int[] { R.id.name, R.id.value }) {
										  
										  public View getDropDownView(int position, View convertView, ViewGroup parent) {
											View view;
											Holder holder;
											if(convertView == null) {
												view = getActivity().getLayoutInflater().inflate(R.layout.spinner_item, null);
												holder = new Holder(view.findViewById(R.id.name));
												view.setTag(holder);
											} else {
												view = convertView;
												holder = (Holder) view.getTag();
											}
											String name = data.get(position).get("name");
											((TextView) holder.t1).setText(name == null ? "" : name);
											return view;
										}
								  });
						  
						try {
							  gpsSpn.setSelection(getGpsItemNoIndex(trackingGpsTimeIntervalMap, gpsTimeSelect), false);
						} catch (Exception e) {
							if(MyApplication.inDebug){e.printStackTrace();}
						}
					}
					break;	
				case UDPATE_ERROR:	
					if (msg.obj != null)
					{
						// Error text from initData, already turned into a message by
						// parseErrorCodeMessage.
						showAlert(msg.obj.toString());	
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Runs off the main thread and reports only through handler messages. The error codes "03",
	 * "01" and "02" mean no network, an empty response and unparsable JSON.
	 */
	private void initData() {
		Thread updateThread = new Thread(){
			@Override
			public void run() {
				if( getActivity() != null) {
					if(!Util.hasNet(activity)) {
						handler.sendMessage(handler.obtainMessage(UDPATE_ERROR,((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage("03")));
					} else {
						// The two requests run one after the other and block this worker thread;
						// they differ only in the last argument, "returnTime" for wifi and
						// "gpsSync" for GPS.
						String trackingWifiTimeData = ApiHandler.getSysParamList(getActivity(),
								PrefConstant.getLastLoginAccount(activity),Gooson.getCurrentUserAccount(), 
								PrefConstant.getLastLoginPw(activity), "returnTime");
						String trackingGpsTimeData = ApiHandler.getSysParamList(getActivity(),
								PrefConstant.getLastLoginAccount(activity),Gooson.getCurrentUserAccount(), 
								PrefConstant.getLastLoginPw(activity), "gpsSync");
					 	
					 	// If either response is empty, neither list is shown and only error code
					 	// "01" is posted.
					 	if (!trackingWifiTimeData.equals("") && !trackingGpsTimeData.equals("")) {
							try { 
								// Reads the first object of the response array; "status" equal to
								// "0" means success, and any other value sends its "msg" code to
								// the error path.
								JSONObject wifiObj = new JSONArray(trackingWifiTimeData).getJSONObject(0);
								if(!wifiObj.optString("status").equals("0")) {
									handler.sendMessage(handler.obtainMessage(UDPATE_ERROR,((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage(wifiObj.optString("msg"))));
								} else {
									trackingWifiTimeIntervalMap = getSysParamList(wifiObj);
									handler.sendMessage(handler.obtainMessage(SHOW_WIFI_TIME_LIST,trackingWifiTimeIntervalMap));
								}
								
								// The GPS list is handled even when the wifi status failed, so one
								// spinner can fill while the other shows an error.
								JSONObject gpsObj = new JSONArray(trackingGpsTimeData).getJSONObject(0);
								if(!gpsObj.optString("status").equals("0")) {
									handler.sendMessage(handler.obtainMessage(UDPATE_ERROR,((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage(gpsObj.optString("msg"))));
								} else {
									trackingGpsTimeIntervalMap = getSysParamList(gpsObj);
									handler.sendMessage(handler.obtainMessage(SHOW_GPS_TIME_LIST,trackingGpsTimeIntervalMap));
								}
							} catch (JSONException e) {
								if(MyApplication.inDebug){e.printStackTrace();}
								// Error "02" is reported when either response is not the expected
								// JSON array.
								showAlert(((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage("02"));
							}
						} else {
							handler.sendMessage(handler.obtainMessage(UDPATE_ERROR,((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage("01")));
						}
					}
				}
			}			
		};
		updateThread.start();
	}


	@Override
	int getUpdateCode() {
		return 55;
	}


	/**
	 * Sent as the "action" extra of the save intent.
	 */
	@Override
	int getEditCode() {
		return 54;
	}


	@Override
	String getPageTitle() {
		return getString(R.string.tracking_with_interval);
	}


	/**
	 * Returns the save handler: it checks the form in order (test account, network, spinners
	 * loaded, GPS times, wifi times) and sends the service request only if every check passes.
	 */
	@Override
    View.OnClickListener getSaveEvent()
	{
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Expects "HH:MM" text on all four buttons; the checks below parse index 0 and
				// index 1 as integers.
				gpsStartTime = gpsTimeStartBtn.getText().toString().split(":");
				gpsEndTime =  gpsTimeEndBtn.getText().toString().split(":");
			    wifiStartTime =  wifiTimeStartBtn.getText().toString().split(":");
			    wifiEndTime =  wifiTimeEndBtn.getText().toString().split(":");

				sendEventToGA("View_Warm_Tracking","Click_Save");

				if (PrefConstant.isTestAccount(getActivity())){
					showAlert(getString(R.string.alert_test_account));
				}else if(!Util.hasNet(activity)) {
					showAlert(R.string.alert_no_network);
				} else if (wifiSpn.getSelectedItem() == null || 
					gpsSpn.getSelectedItem() == null) {
					// A spinner with no selection means its list never loaded, so both lists are
					// fetched again before the alert.
					initData();
					showAlert(R.string.alert_warm_tracking_frequency_notinput);
				} 
				else if (gpsToggleBtn.isChecked() && 
						 (Integer.parseInt(gpsStartTime[0]) > Integer.parseInt(gpsEndTime[0]) ||
								Integer.parseInt(gpsStartTime[0]) == Integer.parseInt(gpsEndTime[0]) &&
								Integer.parseInt(gpsStartTime[1]) > Integer.parseInt(gpsEndTime[1]))) 
				{
					// Reached when GPS is on and its start is after its end, comparing hours first
					// and then minutes: 08:30 to 08:15 fails, while equal times pass.
					showAlert(R.string.text_end_time_must_latery);
				} 
				else if (wifiToggleBtn.isChecked() && 
						 (Integer.parseInt(wifiStartTime[0]) > Integer.parseInt(wifiEndTime[0]) ||
								(Integer.parseInt(wifiStartTime[0]) == Integer.parseInt(wifiEndTime[0])
								&& Integer.parseInt(wifiStartTime[1]) > Integer.parseInt(wifiEndTime[1]))))
				{
					// Same hour-then-minute check for the wifi times, applied only when the wifi
					// toggle is on.
					showAlert(R.string.text_end_time_must_latery);
				}
				else {
					showWaitProgress(getActivity());
					
					Intent intent = new Intent( activity, UpdateIntentService.class );
					int action = getEditCode();
					intent.putExtra("action", action);
					
					// The hash and timestamp extras come from this ApiAttr, built from the login
					// account and stored password.
					ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
					intent.putExtra("account", Gooson.getCurrentUserAccount());
					intent.putExtra("hash", attr.getHashData());
					intent.putExtra("timestamp", attr.getTimeStamp());
					
					intent.putExtra("login_account", Gooson.getLoginAccount());
					
					intent.putExtra("uuid", Gooson.getDeviceIMEI());
					// type1 "pr" matches the wifi controls (statusPr, valuePr, …Pr times) and
					// type2 "gps" matches the GPS controls.
					intent.putExtra("type1", "pr");
					intent.putExtra("type2", "gps");
					intent.putExtra("statusPr", wifiToggleBtn.isChecked() == true?"1":"0");
					intent.putExtra("statusGps", gpsToggleBtn.isChecked() == true?"1":"0");
					// The wifi frequency is sent as the selected row's "value"; the GPS one is
					// translated below.
					intent.putExtra("valuePr", ((HashMap<String, String>)wifiSpn.getSelectedItem()).get("value"));
					
					// Turns the GPS row number into the stored value: itemNo "3" becomes "15", and
					// any unlisted number becomes "0". The itemNo must be numeric, or
					// Integer.valueOf throws.
					String gpsItemNo = ((HashMap<String, String>)gpsSpn.getSelectedItem()).get("itemNo");
					
					switch(Integer.valueOf(gpsItemNo)) {
						case 1: gpsItemNo = "0"; break;
						case 2: gpsItemNo = "10"; break;
						case 3: gpsItemNo = "15"; break;
						case 4: gpsItemNo = "20"; break;
						default: gpsItemNo = "0"; break;
					}
					
					intent.putExtra("valueGps", gpsItemNo);
					intent.putExtra("startTimePr", wifiTimeStartBtn.getText().toString());
					intent.putExtra("endTimePr", wifiTimeEndBtn.getText().toString());
					intent.putExtra("startTimeGps", gpsTimeStartBtn.getText().toString());
					intent.putExtra("endTimeGps", gpsTimeEndBtn.getText().toString());
				
					
					// Builds a one-based day list: days 1, 3 and 5 on give "1,3,5," and after the
					// trailing comma is dropped, "[1,3,5]"; no days gives "[]".
					String[] wifiWeekData = {wifiWeek1,wifiWeek2,wifiWeek3,wifiWeek4,wifiWeek5,wifiWeek6,wifiWeek7};
					StringBuffer wifiWeekChecked = new StringBuffer();
					
					for (int i = 0; i< wifiWeekData.length;i++) {
						if(wifiWeekData[i].equals(TRUE)) {
							wifiWeekChecked.append(i+1);
							wifiWeekChecked.append(",");
						}
					}
					
					// The length check keeps deleteCharAt from running on an empty buffer.
					if( wifiWeekChecked.length() > 0 ) wifiWeekChecked.deleteCharAt(wifiWeekChecked.length()-1);
					System.out.println("wifiWeekChecked=[" + wifiWeekChecked.toString()+ "]");
					intent.putExtra("weeklyPr", "[" + wifiWeekChecked.toString() + "]");
							
					String[] gpsWeekData = {gpsWeek1,gpsWeek2,gpsWeek3,gpsWeek4,gpsWeek5,gpsWeek6,gpsWeek7};
				    StringBuffer gpsWeekChecked = new StringBuffer();
					
					for (int i = 0; i< gpsWeekData.length;i++) {
						if(gpsWeekData[i].equals(TRUE)) {
							gpsWeekChecked.append(i+1);
							gpsWeekChecked.append(",");
						}
					}
					
					if( gpsWeekChecked.length() > 0 ) gpsWeekChecked.deleteCharAt(gpsWeekChecked.length()-1);
					System.out.println("gpsWeekChecked=[" + gpsWeekChecked.toString()+ "]");
					intent.putExtra("weeklyGps", "[" + gpsWeekChecked.toString() + "]");
					
					// Marks the request as an edit rather than a plain read.
					intent.putExtra("edit", true);

					activity.startService( intent );
				}
			}
		};
	}


	@Override
	void onUpdateFinish() {
	}


	/**
	 * Fills every control from the cached record for account. When its last-modified time is 0
	 * nothing is loaded and only a log line is written.
	 */
	@Override
	void loadData(String account) {	
		System.out.println("LoadData");
		if(activity != null) {
			long lastModify = Util.getCatchDataLastModify(activity, "warm_setting_tracking_"+ account);
			if( lastModify == 0 )
			{
				MyApplication.log("WARM","warm bp file haven't been modify");
			}
			else
			{
				// Shows the cache time, e.g. "(2020/01/31 14:05:00)" in "yyyy/MM/dd HH:mm:ss"
				// form.
				updateTime.setText(getString( R.string.update_time )+ "(" + 
						new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" ).format( new Date( lastModify ) )+ ")" );
			
			String data = Util.readDataFromCatch(activity, "warm_setting_tracking_"+ account);
			MyApplication.log("WARM", "load data["+data+"]");
			try {
				// Uses the first object of the cached array; a status other than "0" goes to the
				// error alert through the handler.
				JSONObject obj = new JSONArray(data).getJSONObject(0);
				if(obj.optString("status").equals("0")) {
	// **************************GPS********************************	
					trackingGpsMap = getTrackingGpsList(obj);
					// Only the first GPS row is used; a blank start or end time shows as "00:00".
					if (!trackingGpsMap.get(0).get("startTime").trim().equals("") && 
							!trackingGpsMap.get(0).get("startTime").trim().equals(null)) {
						gpsTimeStartBtn.setText(trackingGpsMap.get(0).get("startTime"));
					} else {
						gpsTimeStartBtn.setText("00:00");
					}
					
					if (!trackingGpsMap.get(0).get("endTime").trim().equals("") &&
							!trackingGpsMap.get(0).get("endTime").trim().equals(null)) {
						gpsTimeEndBtn.setText(trackingGpsMap.get(0).get("endTime"));
					} else {
						gpsTimeEndBtn.setText("00:00");
					}
					
					// Only "1" turns the toggle on; "0" and any other value turn it off.
					gpsOpen = trackingGpsMap.get(0).get("autochangeStatus");
					if (gpsOpen.equals("0")) {
						gpsToggleBtn.setChecked(false);
					} else if (gpsOpen.equals("1")) {
						gpsToggleBtn.setChecked(true);
					} else {
						gpsToggleBtn.setChecked(false);
					}
					
					// Clears all seven days first, so a day missing from the cached string ends up
					// off.
					gpsWeek1 = FALSE;
					setCycleRepeat(btnT1, gpsWeek1.equals("1"));
					gpsWeek2 = FALSE;
					setCycleRepeat(btnT2, gpsWeek2.equals("1"));
					gpsWeek3 = FALSE;
					setCycleRepeat(btnT3, gpsWeek3.equals("1"));
					gpsWeek4 = FALSE;
					setCycleRepeat(btnT4, gpsWeek4.equals("1"));
					gpsWeek5 = FALSE;
					setCycleRepeat(btnT5, gpsWeek5.equals("1"));
					gpsWeek6 = FALSE;
					setCycleRepeat(btnT6, gpsWeek6.equals("1"));
					gpsWeek7 = FALSE;
					setCycleRepeat(btnT7, gpsWeek7.equals("1"));

					// Scans the weekly string one character at a time, and each digit from 1 to 7
					// turns that day on; "1,3,5" turns on days 1, 3 and 5 and the commas are
					// ignored.
					gpsWeekData = trackingGpsMap.get(0).get("weekly");
					for (int i = 0;i< gpsWeekData.length();i++) {
						String weekDay = gpsWeekData.substring(i,i+1);
							if(weekDay.equals("1")) {
								gpsWeek1 = TRUE;
								setCycleRepeat(btnT1, gpsWeek1.equals("1"));
							}
							if(weekDay.equals("2")) {
								gpsWeek2 = TRUE;
								setCycleRepeat(btnT2, gpsWeek2.equals("1"));
							}
							if(weekDay.equals("3")) {
								gpsWeek3 = TRUE;
								setCycleRepeat(btnT3, gpsWeek3.equals("1"));
							}
							if(weekDay.equals("4")) {
								gpsWeek4 = TRUE;
								setCycleRepeat(btnT4, gpsWeek4.equals("1"));
							}
							if(weekDay.equals("5")) {
								gpsWeek5 = TRUE;
								setCycleRepeat(btnT5, gpsWeek5.equals("1"));
							}
							if(weekDay.equals("6")) {
								gpsWeek6 = TRUE;
								setCycleRepeat(btnT6, gpsWeek6.equals("1"));
							}
							if(weekDay.equals("7")) {
								gpsWeek7 = TRUE; 
								setCycleRepeat(btnT7, gpsWeek7.equals("1"));
							}
					}

					gpsTimeSelect = trackingGpsMap.get(0).get("value");

					// This reverses the save table so that the stored value can find a spinner row
					// by itemNo: "0"->"1", "10"->"2", "15"->"3", "20"->"4", and anything
					// unknown->"1". A non-numeric value makes Integer.valueOf throw
					// NumberFormatException and then becomes "0".
					try {
					// Integer.valueOf throws on a non-numeric value, and the catch below handles
					// it.
					switch(Integer.valueOf(gpsTimeSelect)) {
						case 0: gpsTimeSelect = "1"; break;
						case 10: gpsTimeSelect = "2"; break;
						case 15: gpsTimeSelect = "3"; break;
						case 20: gpsTimeSelect = "4"; break;
						default: gpsTimeSelect = "1"; break;
					}					
					} catch (NumberFormatException e) {
						if(MyApplication.inDebug){e.printStackTrace();}
						gpsTimeSelect = "0";
					}

					// After the switch or the catch, gpsTimeSelect is always "0" to "4", so this
					// guard and the test below both pass.
					if(!gpsTimeSelect.matches("[0-9]+")) gpsTimeSelect = "0";
					try {
						if( gpsTimeSelect.matches("[0-9]+") || gpsTimeSelect.equals(null) || gpsTimeSelect.trim().equals("")) {
							try {
								System.out.println("gpsTimeSelect==" +gpsTimeSelect );
								// If the GPS list has not arrived yet, the null list makes the
								// search throw and the catch swallows it; SHOW_GPS_TIME_LIST
								// applies gpsTimeSelect later.
								gpsSpn.setSelection(getGpsItemNoIndex(trackingGpsTimeIntervalMap, gpsTimeSelect),false);
							} catch (Exception e) {
								if(MyApplication.inDebug){e.printStackTrace();}
							}
						}
					} catch (Exception e) {
						if(MyApplication.inDebug){e.printStackTrace();}
					}
			// **************************WIFI********************************		
					trackingWifiMap = getTrackingWifiList(obj);
					if (!trackingWifiMap.get(0).get("startTime").trim().equals("") && 
							!trackingWifiMap.get(0).get("startTime").trim().equals(null)) {
						wifiTimeStartBtn.setText(trackingWifiMap.get(0).get("startTime"));
					} else {
						wifiTimeStartBtn.setText("00:00");
					}
					
					if (!trackingWifiMap.get(0).get("endTime").trim().equals("") &&
							!trackingWifiMap.get(0).get("endTime").trim().equals(null)) {
						wifiTimeEndBtn.setText(trackingWifiMap.get(0).get("endTime"));
					} else {
						wifiTimeEndBtn.setText("00:00");
					}
					
					// Same rule as for GPS: only "1" checks the wifi toggle.
					wifiOpen = trackingWifiMap.get(0).get("autochangeStatus");
					if (wifiOpen.equals("0")) {
						wifiToggleBtn.setChecked(false);
					} else if (wifiOpen.equals("1")) {
						wifiToggleBtn.setChecked(true);
					} else {
						wifiToggleBtn.setChecked(false);
					}
					
					
					// Both stored as on would break the one-toggle rule, so both are shown off.
					if (wifiOpen.equals("1") && gpsOpen.equals("1")) {
						wifiToggleBtn.setChecked(false);
						gpsToggleBtn.setChecked(false);
					}
					
					wifiWeek1 = FALSE;
					setCycleRepeat(btn2T1, wifiWeek1.equals("1"));
					wifiWeek2 = FALSE;
					setCycleRepeat(btn2T2, wifiWeek2.equals("1"));
					wifiWeek3 = FALSE;
					setCycleRepeat(btn2T3, wifiWeek3.equals("1"));
					wifiWeek4 = FALSE;
					setCycleRepeat(btn2T4, wifiWeek4.equals("1"));
					wifiWeek5 = FALSE;
					setCycleRepeat(btn2T5, wifiWeek5.equals("1"));
					wifiWeek6 = FALSE;
					setCycleRepeat(btn2T6, wifiWeek6.equals("1"));
					wifiWeek7 = FALSE;
					setCycleRepeat(btn2T7, wifiWeek7.equals("1"));

					// Same per-character day scan as for GPS, applied to the wifi buttons.
					wifiWeekData = trackingWifiMap.get(0).get("weekly");
					for (int i = 0;i< wifiWeekData.length();i++) {
						String weekDay = wifiWeekData.substring(i,i+1);
							if(weekDay.equals("1")) {
								wifiWeek1 = TRUE;
								setCycleRepeat(btn2T1, wifiWeek1.equals("1"));
							} else if(weekDay.equals("2")) {
								wifiWeek2 = TRUE;
								setCycleRepeat(btn2T2, wifiWeek2.equals("1"));
							}
							if(weekDay.equals("3")) {
								wifiWeek3 = TRUE;
								setCycleRepeat(btn2T3, wifiWeek3.equals("1"));
							}
							if(weekDay.equals("4")) {
								wifiWeek4 = TRUE;
								setCycleRepeat(btn2T4, wifiWeek4.equals("1"));
							}
							if(weekDay.equals("5")) {
								wifiWeek5 = TRUE;
								setCycleRepeat(btn2T5, wifiWeek5.equals("1"));
							}
							if(weekDay.equals("6")) {
								wifiWeek6 = TRUE;
								setCycleRepeat(btn2T6, wifiWeek6.equals("1"));
							}
							if(weekDay.equals("7")) {
								wifiWeek7 = TRUE; 
								setCycleRepeat(btn2T7, wifiWeek7.equals("1"));
							}
					}

					// The wifi value is matched directly against the "value" column, with no
					// translation; anything other than digits becomes "0".
					wifiTimeSelect = trackingWifiMap.get(0).get("value");

					if(!wifiTimeSelect.matches("[0-9]+") || wifiTimeSelect.equals(null) || wifiTimeSelect.trim().equals("")) wifiTimeSelect = "0";

					try {
						if(!(!wifiTimeSelect.matches("[0-9]+"))) {
							try {
								// With no matching row, getWifiItemNoIndex returns 0, so the first
								// option is selected.
								wifiSpn.setSelection(getWifiItemNoIndex(trackingWifiTimeIntervalMap,wifiTimeSelect), false);
								System.out.println("wifiTimeSelect==" + wifiTimeSelect);
							} catch (Exception e) {
								if(MyApplication.inDebug){e.printStackTrace();}
							}
						}
					} catch (Exception e) {
						if(MyApplication.inDebug){e.printStackTrace();}
					}
				} else {
					// The error is posted through the handler, so the alert is shown on the
					// handler's thread.
					handler.sendMessage(handler.obtainMessage(UDPATE_ERROR,((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage(obj.optString("msg"))));
				}
			} catch (JSONException e) {
				if(MyApplication.inDebug){e.printStackTrace();}
			}
			}
		}
		
	}


	/**
	 * This page shows no info button.
	 */
	@Override
	boolean showInfoButton() {
		return false;
	}
	
	
	/**
	 * A day is on when its button is not selected.
	 */
	private boolean isRepeat(Button btn){
		return btn.isSelected() ? false : true;
	}
	
	/**
	 * Sets the button's state so that isRepeat returns b: true leaves it unselected and false
	 * selects it.
	 */
	private void setCycleRepeat(Button btn,boolean b){
		btn.setSelected(b ? false : true);
	}
	
}
