/*
 * Shows one of several record lists fetched from the server (SOS, fall, call, leave-home,
 * activity, geofence), with a tab button per type and a map screen for a tapped row. Tab clicks,
 * the footer callback and onStart set SELECT_STATE and call initData, which clears sosData,
 * fetches on a worker thread through ApiHandler.historyList and posts messages to listHandler.
 * listHandler rebuilds the adapter from sosData, the From/To times and SELECT_STATE, then shows
 * the header box and disables the tab for that state. Row taps come back through
 * HistoryRecordInterface into the map popup methods, which copy the row's coordinates and details
 * into a Bundle for a map activity. onCreateView must run before initData, because listHandler and
 * the views are created there.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.struct.historyrecord.HistoryRecordListAdapter;
import com.welvizo.angelcare.struct.historyrecord.SosDataStruct;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryRecordFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener{

	public static final String TAG="HistoryRecordFragment";

	private Activity activity = null;

	private MainPageInterface listener = null;

	/**
	 * btnSelectTab holds the tab that was disabled last; the handler re-enables it before
	 * disabling the new one, so the tab for the current type is the one left disabled.
	 */
	private Button historyRecordSosBtn, //求救記錄按鈕
				   historyRecordFallBtn, //跌倒記錄按鈕
		           historyRecordCallBtn,  //通話記錄按鈕
		           historyRecordLeaveHomeBtn,// 離家記錄按鈕
		           historyRecordActivityBtn,// 活动百宝箱按鈕
		           historyRecordGeofenceBtn,// 电子围篱按鈕
		           btnSelectTab = null; //上一個按下去的按鈕

	/**
	 * Filled from "From" and "To" of the last successful response and passed to the adapter;
	 * initData does not clear them, so a failed request keeps the previous values.
	 */
	private String activityStartTime,activityEndTime;
	private ListView historyRecordList;
	private LinearLayout historyItemSosAndFallBox, //求救||跌倒記錄box
						 historyItemCallBox,  //通話記錄box
						 historyItemActivityBox; //活动百宝箱box
	private TextView  historyItemSosAndFallTime, // 求救||跌倒記錄box內的 時間
					  historyItemCallStart,     //通話記錄box內的 开始时间
					  historyItemCallEnd,		//通話記錄box內的  结束时间
					  historyItemCallSumTime,//通話記錄box內的  总时间
					  historyItemActivityFeature;//活动百宝箱內的特征

	final ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	private HistoryRecordListAdapter adapter;
	private Handler listHandler;
	/**
	 * Holds one of the STATE_* values and starts at STATE_SOS. The worker thread reads it again
	 * after the response arrives, to drop answers for a tab that is no longer selected.
	 */
	private int SELECT_STATE = 0;

	/**
	 * The same value is sent to ApiHandler.historyList as the record type. STATE_GEOFENCE_SEARCH
	 * is reached only through page argument 11; both geofence states share one tab and one popup.
	 */
	final public static int STATE_SOS = 0, STATE_FALL = 1, STATE_CALL = 2, STATE_LEAVE = 3,
			STATE_ACTIVITY = 4 ,STATE_GEOFENCE_SEARCH = 5,STATE_GEOFENCE = 6;

	/**
	 * Message codes for listHandler. Any other code, such as the 1 sent by initData, only rebuilds
	 * the list.
	 */
	final int SHOW_PROGRESS = 3;
	final int HIDE_PROGRESS = 4;

	/**
	 * Cleared at the start of each request and replaced by the "Data" list of a successful
	 * response; the row positions the adapter reports index into this list.
	 */
	private List<SosDataStruct.Data> sosData = new ArrayList<SosDataStruct.Data>();

	CustomDialog alertDialog = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_history_list, container, false);

		//依傳入的頁面決定要顯示的記錄類型
		Bundle b = getArguments();
		if (null != b ) {
			// "page" is -1 when absent. Any value other than 11 or 12 leaves SELECT_STATE at 0, so
			// the SOS list is shown.
			int value = b.getInt("page", -1);
			switch (value) {
			case 11:
				SELECT_STATE=STATE_GEOFENCE_SEARCH  ;
				break;
			case 12:
				SELECT_STATE=STATE_ACTIVITY ;
				break;
			}
		}
		// The Handler binds to the looper of the thread running onCreateView, so messages the
		// worker thread in initData posts are handled there and may touch the views.
		listHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_PROGRESS:
					showWaitProgress(activity);
					break;
				case HIDE_PROGRESS:
					hideProgress();
					break;
				}

				// 每次收到訊息都依目前資料重建列表
				adapter = new HistoryRecordListAdapter(inflater, sosData, activityStartTime, activityEndTime, SELECT_STATE, new HistoryRecordInterface() {
					// position indexes sosData as it stands at tap time. Call rows open nothing,
					// and activity rows reuse the SOS popup title.
					@Override
					public void onClickItem(int position) {
						MyApplication.logE("position", ":"+position);
						System.out.println("SELECT_STATE...."+SELECT_STATE);
						switch (SELECT_STATE) {
						case STATE_SOS://求救紀錄的點擊事件
							switchToBaiduMapPopup(position,getString(R.string.pop_title_sos));
							System.out.println("求救紀錄的點擊事件");
							break;
						case STATE_FALL://跌倒紀錄的點擊事件	
							switchToBaiduMapPopup(position, getString(R.string.pop_title_fall));
							System.out.println("跌倒紀錄的點擊事件");
							break;
						case STATE_CALL:
							System.out.println("通話紀錄的點擊事件");
							break;
						case STATE_LEAVE:
							switchToBaiduMapPopup(position, getString(R.string.pop_title_leavehome));
							break;
						case STATE_ACTIVITY:
							switchToBaiduMapPopup(position,getString(R.string.pop_title_sos));
							break;	
						case STATE_GEOFENCE_SEARCH:
						case STATE_GEOFENCE:
							GeoSwitchToBaiduMapPopup(position, getString(R.string.pop_title_geofence));
							break;
						default:
							break;
						}
					}
				});


				historyRecordList.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// Going from SOS to Fall, for example, re-enables the SOS button here and the
				// switch below disables the Fall button.
				if(null != btnSelectTab){
					btnSelectTab.setEnabled(true);
				}

				// SOS, fall and leave-home share the single time column; calls use the start, end
				// and total columns; activity and geofence share the feature box with different
				// labels.
				switch (SELECT_STATE) {
				case STATE_SOS:
					historyItemSosAndFallBox.setVisibility(View.VISIBLE);
					historyItemCallBox.setVisibility(View.GONE);
					historyItemActivityBox.setVisibility(View.GONE);
					historyItemSosAndFallTime.setText(R.string.history_record_time);
					historyRecordSosBtn.setEnabled(false);
					btnSelectTab = historyRecordSosBtn;
					break;
				case STATE_FALL:
					historyItemSosAndFallBox.setVisibility(View.VISIBLE);
					historyItemCallBox.setVisibility(View.GONE);
					historyItemActivityBox.setVisibility(View.GONE);
					historyItemSosAndFallTime.setText(R.string.history_record_time);
					historyRecordFallBtn.setEnabled(false);
					btnSelectTab = historyRecordFallBtn;
					break;
				case STATE_CALL:
					historyItemSosAndFallBox.setVisibility(View.GONE);
					historyItemCallBox.setVisibility(View.VISIBLE);
					historyItemActivityBox.setVisibility(View.GONE);
					historyItemCallStart.setText(R.string.history_record_start);
					historyItemCallEnd.setText(R.string.history_record_end);
					historyItemCallSumTime.setText(R.string.history_record_totaltime);
					historyRecordCallBtn.setEnabled(false);
					btnSelectTab = historyRecordCallBtn;
					break;
				case STATE_LEAVE:
					historyItemSosAndFallBox.setVisibility(View.VISIBLE);
					historyItemCallBox.setVisibility(View.GONE);
					historyItemActivityBox.setVisibility(View.GONE);
					historyItemSosAndFallTime.setText(R.string.history_record_time);
					historyRecordLeaveHomeBtn.setEnabled(false);
					btnSelectTab = historyRecordLeaveHomeBtn;
					break;	
				case STATE_ACTIVITY:
					historyItemSosAndFallBox.setVisibility(View.GONE);
					historyItemCallBox.setVisibility(View.GONE);
					historyItemActivityBox.setVisibility(View.VISIBLE);
					historyItemActivityFeature.setText(R.string.history_record_create);
					historyRecordActivityBtn.setEnabled(false);
					btnSelectTab = historyRecordActivityBtn;
					break;	
				case STATE_GEOFENCE_SEARCH:
				case STATE_GEOFENCE:
					historyItemSosAndFallBox.setVisibility(View.GONE);
					historyItemCallBox.setVisibility(View.GONE);
					historyItemActivityBox.setVisibility(View.VISIBLE);
					historyItemActivityFeature.setText(R.string.history_record_geofence);
					historyRecordGeofenceBtn.setEnabled(false);
					btnSelectTab = historyRecordGeofenceBtn;
					break;
				}

			}
		};

		//引用userInterface中的控件
		historyRecordSosBtn 			   = (Button)v.findViewById(R.id.historyRecordSosBtn);
		historyRecordFallBtn 			   = (Button)v.findViewById(R.id.historyRecordFallBtn);
		historyRecordCallBtn 			   = (Button)v.findViewById(R.id.historyRecordCallBtn);
		historyRecordLeaveHomeBtn 	   	   = (Button)v.findViewById(R.id.historyRecordLeaveHomeBtn);
		historyRecordActivityBtn 	   	   = (Button)v.findViewById(R.id.historyRecordActivityBtn);
		historyRecordGeofenceBtn 	   	   = (Button)v.findViewById(R.id.historyRecordGeofenceBtn);
		historyRecordList = (ListView) v.findViewById(R.id.historyRecordList);

		historyItemSosAndFallBox = (LinearLayout)v.findViewById(R.id.historyItemSosAndFallBox);
		historyItemCallBox = (LinearLayout)v.findViewById(R.id.historyItemCallBox);
		historyItemActivityBox= (LinearLayout)v.findViewById(R.id.historyItemActivityBox);
		historyItemSosAndFallTime = (TextView)v.findViewById(R.id.historyItemSosAndFallTime);
		historyItemCallStart = (TextView)v.findViewById(R.id.historyItemCallStart);
		historyItemCallEnd = (TextView)v.findViewById(R.id.historyItemCallEnd);
		historyItemCallSumTime = (TextView)v.findViewById(R.id.historyItemCallSumTime);
		historyItemActivityFeature = (TextView)v.findViewById(R.id.historyItemActivityFeature);

		//設定點擊事件
		setAction();

		return v;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		MyApplication.log(TAG, "onAttach");

		easyTracker.set("&cd", "View_Record");
		easyTracker.send(MapBuilder.createAppView().build());

		try {
			// activity is stored before the cast, so initData and showAlert still have a context
			// if the cast fails; listener then stays null and onStart skips the header title and
			// the first load.
			this.activity = activity;
			listener = (MainPageInterface)activity;
		} catch(ClassCastException ex) {
			if(MyApplication.inDebug) {
				MyApplication.log(getClass().getName(), "class["+activity.toString()+"]must implements MainPageInterface");
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.log(TAG, "onCreate");
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MyApplication.log(TAG, "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();

		if(null != listener) {
			listener.setHeaderTitle(getString(R.string.btn_menu_history));
			initData();
		}

		MyApplication.log(TAG, "onStart");
		// Every tab button and column header gets the list-item sub text size each time the
		// fragment starts.
		setTextSubSize(historyRecordSosBtn, historyRecordFallBtn, historyRecordLeaveHomeBtn, historyRecordCallBtn,  historyRecordActivityBtn,historyRecordGeofenceBtn,
				historyItemSosAndFallTime, historyItemCallStart, historyItemCallEnd, historyItemCallSumTime,historyItemActivityFeature);
	}

	@Override
	public void onResume() {
		super.onResume();

		listener.setNowFragment(this);
	}

	/**
	 * Applies the list-item text size to each view passed.
	 */
	private void setTitleTextSize(View... resId) {
		for(int i=0; i<resId.length; i++) {
			MyApplication.setTextSize(resId[i], GlobalTextSize.TEXT_LIST_ITEM);
		}
	}

	/**
	 * Applies the smaller list-item sub text size to each view passed.
	 */
	private void setTextSubSize(View...resId) {
		for(int i=0; i<resId.length; i++) {
			MyApplication.setTextSize(resId[i], GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}

	/**
	 * Each tab sets SELECT_STATE and reloads; a tab stays clickable until the handler disables it
	 * after the list is rebuilt.
	 */
	private void setAction() {
		historyRecordSosBtn.setOnClickListener(new View.OnClickListener() {//求救記錄的點擊事件
			@Override
			public void onClick(View v) {
				sendEventToGA("View_Record", "Click_Show_Sos");
				SELECT_STATE = STATE_SOS;
				initData();
			}
		});

		historyRecordFallBtn.setOnClickListener(new View.OnClickListener() {//跌倒記錄的點擊事件
			@Override
			public void onClick(View v) {
				sendEventToGA("View_Record", "Click_Show_Fall");
				SELECT_STATE = STATE_FALL;
				initData();
			}
		});

		historyRecordCallBtn.setOnClickListener(new View.OnClickListener() {//通話記錄的點擊事件
			@Override
			public void onClick(View v) {
				sendEventToGA("View_Record", "Click_Show_Call");
				SELECT_STATE = STATE_CALL;
				initData();
			}
		});
		historyRecordActivityBtn.setOnClickListener(new View.OnClickListener() {//活动百宝箱的点击事件
			@Override
			public void onClick(View v)
			{
				sendEventToGA("View_Record", "Click_Show_Activityl");
				SELECT_STATE = STATE_ACTIVITY;
				initData();
			}
		});
		historyRecordGeofenceBtn.setOnClickListener(new View.OnClickListener() {//电子圍篱的点击事件
			@Override
			public void onClick(View v) 
			{
				sendEventToGA("View_Record", "Click_Show_Geofence");
				SELECT_STATE = STATE_GEOFENCE;
				initData();
			}
		});
		historyRecordLeaveHomeBtn.setOnClickListener(new View.OnClickListener() {//離家記錄的點擊事件
			@Override
			public void onClick(View v) {
				// Unlike the other tabs, leave-home sends no analytics event.
				SELECT_STATE = STATE_LEAVE;
				initData();
			}
		});
	}

	/**
	 * 顯示提示訊息
	 */
	@Override
	public void showAlert(String msg) {
		try {
			if(null != activity) {
				// While a dialog is showing, a new message is appended to it rather than opening a
				// second dialog, e.g. repeated no-network alerts from quick tab taps.
				if(null != alertDialog && alertDialog.isShowing()) {
					alertDialog.appendMessage(msg);
				} else {
					alertDialog = new CustomDialog.Builder(activity)
					.setTitle(getString(R.string.text_alert))
					.setMessage(msg)
					.setCenterButton(getString(R.string.btn_confirm), null)
					.create();
					// The dialog is built but shown only while the fragment is attached. Any
					// exception while building or showing it is swallowed and printed only in
					// debug builds.
					if(!isDetached()) {
						alertDialog.show();
					}
				}
			}
		} catch(Exception e) {
			if(MyApplication.inDebug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The adapter calls onClickItem with the tapped row's position.
	 */
	public interface HistoryRecordInterface {
		public void onClickItem(int position);
	}

	/**
	 * Without a network connection only an alert appears, and sosData, the times and the visible
	 * list stay as they were.
	 */
	public void initData() {
		if(!Util.hasNet(activity)) {
			showAlert(getString(R.string.alert_no_network));
		} else {
			// Clearing first and then sending code 1 empties the visible list at once, so the
			// previous tab's rows never show while the request runs.
			sosData.clear();
			listHandler.sendEmptyMessage(1);//刪除列表
			listHandler.sendEmptyMessage(SHOW_PROGRESS);//sending空的訊息，顯示等待資料進度框
			// A copy is kept so the worker can compare the requested type with SELECT_STATE after
			// a possibly slow response.
			final int state = SELECT_STATE;

			new Thread() {
				public void run() {
					SosDataStruct sosFeedBack = null;
					if(null != activity) {
						// Blocking network call, so it runs off the main thread. The tab's record
						// type at the time of the request is sent.
						sosFeedBack = ApiHandler.historyList(activity, Gooson.getCurrentUserAccount(),state);//進入API去要求列表內容
						if(sosFeedBack != null) {
							// sosData and the From/To times are replaced only when status parses
							// to 0 and the tab is still the one asked for, so a late answer for
							// another tab is dropped. On a null response or any other status the
							// list stays empty. A status that is not a number throws
							// NumberFormatException inside this thread.
							if( Integer.valueOf(sosFeedBack.getString("status")) == 0 && state == SELECT_STATE){
								sosData = (List<SosDataStruct.Data>) sosFeedBack.getList("Data");//接收資料庫給的資訊LIST
								activityStartTime =sosFeedBack.getString("From");//接收資料庫給的資訊
								activityEndTime =sosFeedBack.getString("To");//接收資料庫給的資訊
							}
						}

						// The rebuild and hide messages are sent after a failure or a dropped
						// answer too, so the progress box closes for every response that reaches
						// here.
						listHandler.sendEmptyMessage(1);//傳送LIST的內容給listHandler
						listHandler.sendEmptyMessage(HIDE_PROGRESS);//隱藏等待資料進度框
					}
				}
			}.start();
		}
	}

	/**
	 * Builds the extras for GeoFenceGoogleMapSearch: lat and lon with hyphen runs collapsed
	 * ("--22.3" becomes "-22.3"), the WiFi coordinates when both GPS values are "0", then _points,
	 * a fixed address label, empty timeaddress and radius, the location code and the title.
	 */
	private void GeoSwitchToGoogleMapPopup(int position, String geofence) {
		sendEventToGA("View_Record", "Click_Item");
		try {

			Bundle bundle = new Bundle();
			//經緯度為0時改用WiFi定位的經緯度
			if ((sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-").equals("0"))&&
					(sosData.get(position).longitude_or_start_time.replaceAll("[-]+", "-").equals("0"))) {
				bundle.putString("lat", sosData.get(position).WiFilatitude_or_duration.replaceAll("[-]+", "-"));
				sosData.get(position).WiFilatitude_or_duration.replaceAll("[-]+", "-");
				bundle.putString("lon", sosData.get(position).WiFilongitude_or_start_time.replaceAll("[-]+", "-"));
				sosData.get(position).WiFilongitude_or_start_time.replaceAll("[-]+", "-");
				}else{
					bundle.putString("lat", sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-"));
					sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-");
					bundle.putString("lon", sosData.get(position).longitude_or_start_time.replaceAll("[-]+", "-"));
					sosData.get(position).longitude_or_start_time.replaceAll("[-]+", "-");

				}
			bundle.putString("_points", sosData.get(position)._points);

			Log.e("1111", sosData.get(position)._points);
			bundle.putString("address", "住址");
			bundle.putString("timeaddress", "");
			bundle.putString("radius", "");

			//判斷使用的定位方式
			String LocationType;
			LocationType = sosData.get(position).location_type;
			// Maps location_type to a code: "gps" gives "0", "wifi" gives "1", anything else "2".
			// A null location_type makes the String switch throw NullPointerException, which the
			// ActivityNotFoundException catch does not handle.
			switch (LocationType) {
			 case "gps":
				LocationType = "0";
				break;
			case "wifi":
				LocationType = "1";
				break;
			default:
				LocationType = "2";
				break;
			}

			bundle.putString("location_type", LocationType);
			bundle.putString("type", geofence);

			Intent intent = new Intent();
			intent.setClass(getActivity(), GeoFenceGoogleMapSearch.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch(ActivityNotFoundException e) {
			if(MyApplication.inDebug) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Baidu version of the geofence popup, with the same WiFi fallback and location type codes. It
	 * also sends the record time as "time" and a radius of 0.
	 */
	private void GeoSwitchToBaiduMapPopup(int position, String geofence) {
		sendEventToGA("View_Record", "Click_Item");
		try {

			Bundle bundle = new Bundle();
			//經緯度為0時改用WiFi定位的經緯度
			if ((sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-").equals("0"))&&
					(sosData.get(position).longitude_or_start_time.replaceAll("[-]+", "-").equals("0"))) {
				bundle.putString("lat", sosData.get(position).WiFilatitude_or_duration.replaceAll("[-]+", "-"));
				sosData.get(position).WiFilatitude_or_duration.replaceAll("[-]+", "-");
				bundle.putString("lon", sosData.get(position).WiFilongitude_or_start_time.replaceAll("[-]+", "-"));
				sosData.get(position).WiFilongitude_or_start_time.replaceAll("[-]+", "-");
				}else{
					bundle.putString("lat", sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-"));
					sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-");
					bundle.putString("lon", sosData.get(position).longitude_or_start_time.replaceAll("[-]+", "-"));
					sosData.get(position).longitude_or_start_time.replaceAll("[-]+", "-");		

				}

			bundle.putString("address", "住址");
			bundle.putString("timeaddress", "");
			bundle.putString("radius", "0");
			// The record time comes from datatime_or_end_time, the field the non-geofence popups
			// also send as "time".
			bundle.putString("time", sosData.get(position).datatime_or_end_time);

			//判斷使用的定位方式
			String LocationType;
			LocationType = sosData.get(position).location_type;
			switch (LocationType) {
			 case "gps":
				LocationType = "0";
				break;
			case "wifi":
				LocationType = "1";
				break;
			default:
				LocationType = "2";
				break;
			}

			bundle.putString("location_type", LocationType);
			bundle.putString("type", geofence);
			Log.e("startActivity", "startActivitystartActivitystartActivitystartActivitystartActivitystartActivity");

			Intent intent = new Intent();
			intent.setClass(getActivity(), HistoryRecordBaiduMapActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch(ActivityNotFoundException e) {
			if(MyApplication.inDebug) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the geofence popups there is no WiFi fallback, location_type is passed as the raw
	 * string, the address comes from place_or_datatime and the radius from station_radius.
	 */
	private void switchToGoogleMapPopup(int position, String type) {
		sendEventToGA("View_Record", "Click_Item");
		System.out.println(".......!!!!!!!!!!!!!!!"+sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-"));
		try {
			Bundle bundle = new Bundle();
			bundle.putString("lat", sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-"));
			bundle.putString("lon", sosData.get(position).longitude_or_start_time.replaceAll("[-]+", "-"));
			bundle.putString("address", sosData.get(position).place_or_datatime);
			bundle.putString("time", sosData.get(position).datatime_or_end_time);
			bundle.putString("radius", sosData.get(position).station_radius);
			bundle.putString("location_type", sosData.get(position).location_type);
			bundle.putString("type", type);
			Intent intent = new Intent();
			intent.setClass(getActivity(), HistoryRecordGoogleMapActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch(ActivityNotFoundException e)
		{
			if(MyApplication.inDebug)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same extras as switchToGoogleMapPopup but opens HistoryRecordBaiduMapActivity; the item taps
	 * for SOS, fall, leave-home and activity rows all come here.
	 */
	private void switchToBaiduMapPopup(int position, String type) {
		sendEventToGA("View_Record", "Click_Item");
		System.out.println("fffffffffffffffff"+sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-"));
		try {
			Bundle bundle = new Bundle();
			bundle.putString("lat", sosData.get(position).latitude_or_duration.replaceAll("[-]+", "-"));
			bundle.putString("lon", sosData.get(position).longitude_or_start_time.replaceAll("[-]+", "-"));
			bundle.putString("address", sosData.get(position).place_or_datatime);
			bundle.putString("time", sosData.get(position).datatime_or_end_time);
			bundle.putString("radius", sosData.get(position).station_radius);
			bundle.putString("location_type", sosData.get(position).location_type);
			bundle.putString("type", type);
			Intent intent = new Intent();
			intent.setClass(getActivity(), HistoryRecordBaiduMapActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch(ActivityNotFoundException e)
		{
			if(MyApplication.inDebug)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * A footer page change reloads the list for the type currently in SELECT_STATE.
	 */
	@Override
	public void onFooterBarChangePage() {
		initData();

	}

}
