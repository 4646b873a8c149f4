/*
 * Shows the current user's device position on a Baidu map, with a marker and a coloured circle,
 * plus a name, address and time text. A request can start from the map-loaded callback, the
 * refresh button, a footer page change, refreshMap or a five-second Handler poll. Each of these
 * calls getSOSApiDate, which starts UpdateIntentService with action 27. The reply arrives as a
 * "forground" broadcast to UpdateReceiver, which calls readRescuePositionData to parse cached
 * JSON, convert the GPS coordinates, draw through setMarker and DrawCircle, and reverse-geocode an
 * address. isMapCenter, lastLat and lastLon decide whether to redraw and recenter, and the
 * receiver and poll live only between onResume and onPause.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.map.IPositionMapActivity;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapRescuePosition extends BaseFragment implements
		IPositionMapActivity ,FooterBarFragment.OnFooterPageChangeListener{

	private static final String TAG = "BaiduMapRescuePosition";
	MapView mapView = null;
	private TextView tvUpdateTime = null;

	/**
	 * Set in onAttach by casting the host to MainPageActivity, so the fragment must be hosted by
	 * that activity; used for the header title and the right button.
	 */
	MainPageInterface listener = null;
	private PositionRescueFragment.PositionRescueInterface positionRescueInterface = null;

	UpdateReceiver updateReceiver = null;

	Boolean RescuePositionOpen = true;
	Activity activity = null;

	/**
	 * Holds the most recently added marker; setMarker replaces it after clearing the map.
	 */
	static Marker marker;
	private IPositionMapActivity mapActivity;

	/**
	 * When true, setMarker moves the camera to the point at zoom 17, and readRescuePositionData
	 * redraws even if the position is unchanged; the refresh paths set it, and a successful type
	 * 27 reply clears it.
	 */
	private boolean isMapCenter = true;
	/**
	 * Created with the fragment, so it posts mapRunnable to the looper of the thread that
	 * constructed this fragment.
	 */
	private Handler mapHandler = new Handler();
	/**
	 * Static so the static DrawCircle can reach it; it is only valid after onCreateView has run.
	 */
	static BaiduMap mBaiduMap;
	private Runnable mapRunnable = new Runnable() {

		@Override
		public void run() {
			getSOSApiDate();
		}
	};
	static View view;
	private TextView PosistionAddress;
	private TextView track_time;
	private ProgressBar activeListProgressBar;

	/**
	 * Test accounts get an alert and never reach SmsStartGpsActivity.
	 */
	private View.OnClickListener click_startGPS = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendEventToGA("View_Rescue", "Click_Locate_Now");
			
			if (PrefConstant.isTestAccount(getActivity())) {
				showAlert(getString(R.string.alert_test_account));
				return;
			}
			
			Intent intent = new Intent(getActivity(), SmsStartGpsActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Recenters the map on the next reply, unlike the timed poll, which keeps the current camera.
	 */
	private View.OnClickListener click_refresh = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isMapCenter = true;
			getSOSApiDate();
		}
	};
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		listener = (MainPageActivity) activity;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Installs the map-type toggle, starting with the normal-map icon to match the default map
		// type.
		listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
		
		view = inflater.inflate(R.layout.baidu_map_rescue_position, container,
				false);

		activity = this.getActivity();

		PosistionAddress = (TextView) view.findViewById(R.id.position_text);
		track_time = (TextView) view.findViewById(R.id.track_time);

		MyApplication.setTextSize(PosistionAddress,
				GlobalTextSize.HOME_PAGE_RUNNER);
		MyApplication.setTextSize(track_time, GlobalTextSize.HOME_PAGE_RUNNER);

		// btn refresh
		view.findViewById(R.id.btn_refresh).setOnClickListener(click_refresh);
		// btn startgps
		view.findViewById(R.id.btn_startGPS).setOnClickListener(
				click_startGPS);

		listener.setHeaderTitle(this.getString(R.string.btn_menu_position_rescue));
		mapView = (MapView) view.findViewById(R.id.mapview);		
				
		mBaiduMap = mapView.getMap();
		// The first position request waits for the map-loaded callback, so the marker is never
		// drawn on a map that has not loaded yet.
		setBaiduMapListener();

		return view;
	}

	private void setBaiduMapListener() {
        BaiduMap.OnMapLoadedCallback ap=new BaiduMap.OnMapLoadedCallback(){
			@Override
			public void onMapLoaded() {
				System.out.println("地圖加載完畢");
				isMapCenter = true;
				getSOSApiDate();
			}
        	
        };
        mBaiduMap.setOnMapLoadedCallback(ap);
        
	}

	@Override
	public void onStart() {
		super.onStart();
		listener.setHeaderTitle(this
				.getString(R.string.btn_position_rescue));
	}

	public void setPositionRescueInterface(
			PositionRescueFragment.PositionRescueInterface rescueInterface) {
		this.positionRescueInterface = rescueInterface;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Needs an attached fragment because it calls getActivity(). The target "account" is the entry
	 * at CurrentUserIndex, while hash and timestamp come from the login account and its last
	 * password; the result arrives later as a broadcast, not as a return value.
	 */
	public void getSOSApiDate(){
		final Intent SOSIntent = new Intent(
				getActivity().getApplicationContext(),
				UpdateIntentService.class);
		SOSIntent.putExtra("action", 27);

		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(),
				PrefConstant.getLastLoginPw(getActivity()));
		SOSIntent.putExtra(
				"account",
				(String) Gooson.getUserAccountArray().get(
						Gooson.CurrentUserIndex));
		SOSIntent.putExtra("hash", attr.getHashData());
		SOSIntent.putExtra("timestamp", attr.getTimeStamp());
		SOSIntent.putExtra("login_account", Gooson.getLoginAccount());
		getActivity().startService(SOSIntent);
	}
	

	
	/**
	 * Clears every overlay first, so only the newest marker and circle remain. DataType 28 or 26
	 * overrides the location type when choosing the icon and the stroke and fill colours.
	 */
	private void setMarker(Double LatBaidu, Double LngBaidu,int LocationType,int StationRadius,int DataType) {
		mBaiduMap.clear();
		
		 // 定义Maker坐标点
	    LatLng point = new LatLng(LatBaidu, LngBaidu);
	    BitmapDescriptor bitmap;
	    int ColorStroke;
	    int ColorRound;
	    if(DataType == 28 || DataType == 26 ){
	    	bitmap = BitmapDescriptorFactory
	    		    .fromResource(R.drawable.p);
	    	ColorStroke = 0xaabe66d0;
	    	ColorRound = 0xaacd8adb;	    	
	    }else{
			// Cases 2 and 3 share the GSM look; the default case uses the GSM icon with the
			// colours of case 0.
			switch (LocationType) {
			case 0://0 GPS
				 bitmap = BitmapDescriptorFactory
				    .fromResource(R.drawable.gps_marker0);
		    	 ColorStroke = 0xaa00ff00;
		    	 ColorRound = 0xaad7ffd7;
				break;
			case 1://1 WIFI				 
				 bitmap = BitmapDescriptorFactory.fromResource(R.drawable.wifi_marker0);
				 ColorStroke = 0xaaea6000;
				 ColorRound = 0xaaffb786;
				break;
			case 2: // 2 GSM
				// no break
			case 3:// 3 GSM
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
				 ColorStroke = 0xaa910782;
				 ColorRound = 0xaafba6f2;
				break;
			case 4:// 4 BT
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.bt_marker0);
				 ColorStroke = 0xaa036eb7;
				 ColorRound = 0xaa8ed0fd;
				break;
			default:
				 bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
		    	 ColorStroke = 0xaa00ff00;
		    	 ColorRound = 0xaad7ffd7;
				break;
			}
	    }
		// 准备marker option 添加marker
	    OverlayOptions option = new MarkerOptions()
	        .position(point)
	        .icon(bitmap).zIndex(15).draggable(true);
	    // 在地图上添加marker并显示
	    marker = (Marker) mBaiduMap.addOverlay(option);

		// Device place
		if (isMapCenter) {
			// Only a recentering request moves the camera; polls with isMapCenter false leave the
			// user's pan and zoom alone.
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(point)
					.zoom(17.0F)
					.build();
			
			
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
		
		
		  DrawCircle(point,StationRadius,ColorRound,ColorStroke);

	}
	
	/**
	 * Adds a circle with a stroke width of 5 and never removes anything, so it relies on
	 * setMarker's clear to drop the previous circle.
	 */
	public static void DrawCircle(LatLng Point, int Round, int ColorRound, int ColorStroke)
    {
		
		 OverlayOptions polygonOption = new CircleOptions()
	      .center(Point)
	      .radius(Round)
	      .fillColor(ColorRound)
	      .stroke(new Stroke(5, ColorStroke));
	  mBaiduMap.addOverlay(polygonOption);
	  
    }

	private void showLayout(String account) {

	}

	@Override
	public void onResume() {
		// The MapView lifecycle is forwarded here and in onPause and onDestroy.
		mapView.onResume();
		super.onResume();
		
		// Polling restarts only when the fragment resumes after a pause; the first request comes
		// from the map-loaded callback instead.
		if (isPause) {
			isPause = false;
			mapHandler.removeCallbacks(mapRunnable);
			
			// The poll is scheduled only when the current user's type value is 85.
			if (((Integer) Gooson.getUserTypeArray().get(Gooson.getCurrentUserIndex())).intValue() == 85) {
				mapHandler.postDelayed(mapRunnable, 5 * 1000);
			}
		}
		
		IntentFilter filter = new IntentFilter("forground");
		updateReceiver = new UpdateReceiver();
		// Registered on every resume and unregistered in onPause, so each registration has exactly
		// one matching unregister.
		activity.registerReceiver(updateReceiver, filter);
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();

		// The flag lets the next onResume restart polling, and removing the callback stops
		// requests while the fragment is hidden.
		isPause = true;
		mapHandler.removeCallbacks(mapRunnable);
		activity.unregisterReceiver(updateReceiver);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean refreshMap() {
		isMapCenter = true;
		getSOSApiDate();
		// Always reports success; the result itself arrives asynchronously.
		return true;
	}

	@Override
	public void changMapSatellite(Boolean status) {
		System.out.println("gogochangMapSatellite");

	}
	// 改變普通地圖
		View.OnClickListener clickMapSatelite = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between the normal and satellite map types and swaps the button icon to
				// match the new type.
				if(mBaiduMap.getMapType()==BaiduMap.MAP_TYPE_NORMAL){
				listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				}else{
					listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
				System.out.println("mBaiduMap.getMapType()..." + mBaiduMap.getMapType());
			}
		};

	private boolean isPause = false;
	/**
	 * Both start at 0.0, so a first reading of exactly 0,0 arriving while isMapCenter is false
	 * would not be drawn.
	 */
	private double lastLat = 0.0;
	private double lastLon = 0.0;


	@Override
	public void onFooterBarChangePage() {
		// Also clears the overlays so the old marker disappears while the new request is pending.
		showWaitProgress(getActivity());
		mBaiduMap.clear();
		isMapCenter=true;
		getSOSApiDate();
	
		
	}

	private class UpdateReceiver extends BroadcastReceiver { //接收資料
	   
		@Override
		public void onReceive(Context context, Intent intent) {
			MyApplication.log(TAG, "in UserInfoFragment - UpdateReceiver");
			MyApplication.log(TAG, "intent=[" + intent + "]");
			
			String updateAccount = intent.getStringExtra("account");
			// Broadcasts for any account other than the current user are ignored.
			if (updateAccount != null && updateAccount.equals(Gooson.getCurrentUserAccount())) {
				
				switch (intent.getIntExtra("return_type", 0)) {
					case 1:
						// communication successful
				
				if (27 == intent.getIntExtra("type", 0) ) { //27
					readRescuePositionData(updateAccount);
					// Removing the callback before posting keeps at most one poll pending. The
					// next request runs five seconds after each reply, not at a fixed rate.
					mapHandler.removeCallbacks(mapRunnable);
					
					if (((Integer) Gooson.getUserTypeArray().get(Gooson.getCurrentUserIndex())).intValue() == 85) {
						mapHandler.postDelayed(mapRunnable, 5 * 1000);
					}
					if (isMapCenter) {
						isMapCenter = false;
					}
					
				}
				break;
				case 2:
				     //no break;
				case 3:
					// Error replies of type 27 still hide the progress and reschedule the poll, so
					// polling survives failures.
					if (27 ==intent.getIntExtra("type", 0) ) {
						String msg = intent.getStringExtra("message");
						
						if(msg==null){
							MyApplication.log(TAG, "RETURN_UPDATE_ERROR, msg=null");
							
						}
						
						hideProgress();
						mapHandler.removeCallbacks(mapRunnable);
						
						if (((Integer) Gooson.getUserTypeArray().get( Gooson.getCurrentUserIndex())).intValue() == 85) {
							mapHandler.postDelayed(mapRunnable,
									5 * 1000);
						}
						break;
					}else{
						MyApplication.log(TAG, "RETURN_UPDATE_ERROR");
					}

				}
			}
		}
		
	}
    /**
     * Reads the cached string stored under "position_" plus the account. An empty string shows a
     * failure dialog, then fails to parse as JSON, so the labels show the no-data text.
     */
    private void readRescuePositionData(String account) {
		showWaitProgress(getActivity());
		String data = Util.readDataFromCatch(getActivity(), "position_"+ account);
		MyApplication.log(TAG, "["+data+"]");
		
		if (data.equals("") && ! isDetached()) {
			new CustomDialog.Builder(getActivity())
			     .setTitle(getString(R.string.text_alert))
			     .setMessage(getString(R.string.alert_update_failed))							
			     .setCenterButton(getString(R.string.btn_confirm) ,null)
			     .create().show();
		}
		
		try {
			
				// Expects an array whose first object has non-empty "station", "mark" and "data"
				// arrays; any missing key or index throws JSONException and leads to the no-data
				// text.
				JSONArray json = new JSONArray(data);
				JSONObject jsonObject = json.getJSONObject(0);
				
				JSONObject Station = jsonObject.getJSONArray("station").getJSONObject(0);
				JSONObject Mark = jsonObject.getJSONArray("mark").getJSONObject(0);

				JSONObject Data = jsonObject.getJSONArray("data").getJSONObject(0);
				
				Double StationLatitude = null; 
				Double StationLongitude = null;
				// Missing station coordinates leave the values null without aborting, but "radius"
				// just below is required.
				try {
					StationLatitude = Station.getDouble("latitude");
					StationLongitude = Station.getDouble("longitude");
				} catch (Exception e) {
					e.printStackTrace();
				}
				int StationRadius = Station.getInt("radius");
				
				Double MarkLatitude = null; 
				Double MarkLongitude = null;
				try {
				
					// Mark coordinates are strings parsed with Double.valueOf; a parse failure is
					// caught and leaves them null.
					MarkLatitude = Double.valueOf(Mark.getString("latitude"));
					MarkLongitude = Double.valueOf(Mark.getString("longitude"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				String DataName = Data.getString("name");
				int DataLocationType = Data.getInt("location_type");
				Data.getString("location");
				
				String DataEvent = Data.getString("event");
				int DataType = Data.getInt("type");
				String DataWatchTime = Data.getString("watch_time");
				String DataServerTime = Data.getString("server_time");



				double lat;
				double lon;
				
				// Location type 0 uses the mark point with radius 0, while other types use the
				// station point and its radius. If the chosen pair is missing, the method returns
				// early without updating lastLat or lastLon.
				if (DataLocationType == 0) {
					if (MarkLatitude == null || MarkLongitude == null) {
						hideProgress();
						return;
					}
					StationRadius = 0;
					lat = MarkLatitude;
					lon = MarkLongitude;
				} else {
					if ( StationLatitude == null || StationLongitude == null) {
						hideProgress();
						return;
					}
					lat = StationLatitude;
					lon = StationLongitude;
				}
				
				// For example, a poll that returns the same lat and lon as last time, with
				// isMapCenter false, skips the redraw and leaves the labels as they were.
				if (isMapCenter || (lat != lastLat || lon != lastLon)) {
					
					LatLng converterPoint=new LatLng(lat, lon);
					// The map expects Baidu coordinates, so the raw values are converted from the
					// GPS coordinate type before drawing.
					CoordinateConverter converter  = new CoordinateConverter(); 
					converter.from(CoordinateConverter.CoordType.GPS); 
					converter.coord(converterPoint);
					LatLng point = converter.convert();
					
					double converterBaiduLat=point.latitude;
					double converterBaidulng= point.longitude;
					
					// The text is shown first without an address, and getAddress overwrites it
					// when the geocoder replies.
					PosistionAddress.setText(DataName+getString(R.string.text_at)+'\n'+DataEvent);
					track_time.setText(getString(R.string.text_watch_time) + "：" + DataWatchTime
										+'\n'+ getString(R.string.text_server_time) + "：" + DataServerTime);	
					setMarker(converterBaiduLat, converterBaidulng,DataLocationType,StationRadius,DataType);
				getAddress(converterBaiduLat,converterBaidulng,DataName,DataWatchTime,DataServerTime,DataEvent);
				} 

				// Updated even when nothing was redrawn, so the next comparison is always against
				// the latest reading.
				lastLat = lat;
				lastLon = lon;
				

			} catch (JSONException e) {
				if (MyApplication.inDebug) {
					e.printStackTrace();
				}
				PosistionAddress.setText(getString(R.string.text_position_no_data));
				track_time.setText(getString(R.string.text_position_no_data));
			}
			
		// Also reached after a JSONException; the early returns above hide the progress
		// themselves.
		hideProgress();

	}
	/**
	 * 以百度座標反查地址，並更新位置與時間文字
	 */
	private String getAddress(double StationLatitude,double StationLongitude,final String DataName,final String DataWatchTime,final String DataServerTime ,final String DataEvent){
		 // A new GeoCoder is created for every call. Its listener rewrites both labels with the
		 // resolved address between the name and the event.
		 final GeoCoder coder=GeoCoder.newInstance();
		 ReverseGeoCodeOption reverseCode=new ReverseGeoCodeOption();
			 ReverseGeoCodeOption result = reverseCode.location(new LatLng(StationLatitude, StationLongitude));
			coder.reverseGeoCode(result);
		  
		  coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
	    

				@Override
				public void onGetReverseGeoCodeResult(
						ReverseGeoCodeResult mReverseGeoCodeResult) {
					// Failures such as getString on a detached fragment are caught and printed, so
					// a late geocoder reply cannot crash the app.
					try {
						PosistionAddress.setText(DataName+getString(R.string.text_at)+mReverseGeoCodeResult.getAddress()+'\n'+DataEvent);
						track_time.setText(getString(R.string.text_watch_time) + "：" + DataWatchTime
							+'\n'+ getString(R.string.text_server_time) + "：" + DataServerTime);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
						
					
					
				}

				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					try {
						PosistionAddress.setText(DataName+getString(R.string.text_at)+result.getAddress()+'\n'+DataEvent);
						track_time.setText(getString(R.string.text_watch_time) + "：" + DataWatchTime
							+'\n'+ getString(R.string.text_server_time) + "：" + DataServerTime);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
	    		}
	    );
		// Always returns null; the address reaches the labels only through the listener.
		return null;		
	}
}
