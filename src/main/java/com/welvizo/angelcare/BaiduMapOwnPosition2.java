/*
 * Lets the user place a station on a Baidu map, edit its name and address, and save it through
 * UpdateIntentService. onCreateView reads the fragment arguments, builds the location client,
 * registers a broadcast receiver and sets up the Wi-Fi display. When the map has loaded, a
 * background thread runs InitLocation. InitLocation either places a marker from a stored GPS
 * argument or starts the location client, and MyLocationListener then places the marker. Fixes and
 * marker drags write StationLatitude/StationLongitude from background threads. sendSaveIntent
 * later sends those values, and UpdateReceiver handles the service's reply for action 61.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.own_position_util.WifiAdminManager;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.MapPosition;
import com.welvizo.angelcare.util.MapPositionUtil;
import com.welvizo.angelcare_cn_kiss.R;

/**
 * A fragment hosted by MainPageActivity. The map, the marker and the root view are static, so they
 * are shared by every instance of this class, and the newest onCreateView or setMarker call
 * overwrites them.
 */
public class BaiduMapOwnPosition2 extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener {
    private static final String TAG = "BaiduMapRescuePosition2";
    MapView mapView = null;
    MainPageInterface listener = null;  // 連接主畫面的介面
    UpdateReceiver updateReceiver = null;
    Boolean RescuePositionOpen = true;
    /**
     * True when no "mac" argument was given; the strongest Wi-Fi network then supplies MAC. False
     * means MAC came from the arguments and is shown colon-formatted. A refresh flips it to true.
     */
    private boolean isTopWifiSignalListenerStart = true;
    static BaiduMap mBaiduMap;
    static Marker marker;
    static View view;
    private Button btn_save, btn_cancel;
    private EditText ed_name, ed_adress;
    private TextView tv_wifi;
    /**
     * Holds the MAC either as given in the arguments or as reported by the Wi-Fi listener; colons
     * are stripped only when saving.
     */
    private String MAC;
    Activity activity = null;
    /**
     * Registered in onCreateView only while still null, and unregistered in onDestroy.
     */
    private UpdateReceiver receiver = null; // 用來從 UpdateIntentService 接收結果
    private WifiAdminManager wifiManager;
    /**
     * An overlay shown while a position is being found. Save is refused while it is on screen, so
     * the coordinates sent are never from a fix still in progress.
     */
    private FrameLayout frameLayout_wait;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (MainPageActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The right button starts as the satellite icon, matching the normal map type;
        // clickMapSatelite swaps the icon each time it toggles.
        listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
        // inflate the layout for this fragment
        view = inflater.inflate(R.layout.baidu_map_own_position2, container, false);

        activity = getActivity();
        // The location listener is registered here but the client is not started; InitLocation,
        // getGPSDate or a refresh starts it.
        mLocationClient = new LocationClient(activity.getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        frameLayout_wait = (FrameLayout) view.findViewById(R.id.frameLayout_wait);
        ed_name = (EditText) view.findViewById(R.id.ed_name);
        ed_adress = (EditText) view.findViewById(R.id.ed_adress);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        tv_wifi = (TextView) view.findViewById(R.id.tv_wifi);
        //block user can focus on map area.
        frameLayout_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_save.setOnClickListener(click_btn);
        btn_cancel.setOnClickListener(click_btn);
        view.findViewById(R.id.btn_refresh).setOnClickListener(click_refresh);

        listener.setHeaderTitle(getString(R.string.own_position_title));
        // getArguments() must be non-null here and in InitLocation and sendSaveIntent, or these
        // calls throw NullPointerException.
        String name = getArguments().getString("title");
        String address = getArguments().getString("address");
        MAC = getArguments().getString("mac");

        // A null MAC is replaced by an empty string, so later equals and replace calls on MAC
        // cannot hit null.
        if (MAC != null) {
            isTopWifiSignalListenerStart = false;
        } else {
            MAC = "";
            isTopWifiSignalListenerStart = true;
        }

        ed_name.setText(name);
        ed_adress.setText(address);

        mapView = (MapView) view.findViewById(R.id.mapview);
        mBaiduMap = mapView.getMap();

        try {
            // receiver 是用來從 UpdateIntentService 接收結果
            if (receiver == null) {
                // The receiver stays registered until onDestroy; a failure here is printed only in
                // debug builds and leaves receiver null or unregistered.
                IntentFilter filter = new IntentFilter("forground");
                receiver = new UpdateReceiver();
                getActivity().registerReceiver(receiver, filter);
            }

        } catch (Exception e) {
            if (MyApplication.inDebug) e.printStackTrace();
        }
        wifiManager = new WifiAdminManager(activity);
        // Each callback shows the SSID, MAC and signal strength of the top network and adopts its
        // MAC for saving.
        if (isTopWifiSignalListenerStart) {
            wifiManager.setOnTopWifiSignalListener(new WifiAdminManager.OnTopWifiSignalListener() {
                @Override
                public void onTopWifi(String SSID, String MAC, String RSSI) {
                    tv_wifi.setText("Wifi name:" + SSID + "\nWifi mac:" + MAC + " (" + RSSI + ")");
                    BaiduMapOwnPosition2.this.MAC = MAC;
                }
            });
        } else {
            // 以冒號每兩碼分隔顯示 MAC
            StringBuffer sb_mac = new StringBuffer(MAC);
            // Worked example: "a1b2c3d4e5f6" (length 12) gets a colon at 2, 5, 8, 11 and 14 as the
            // length grows to 17, giving "a1:b2:c3:d4:e5:f6". An empty MAC is shown as is.
            if (!MAC.equals("")) {
                for (int i = 2; i < sb_mac.length(); i += 3) {
                    sb_mac.insert(i, ":");
                }
            }
            tv_wifi.setText("Wifi mac:" + sb_mac);
        }
        // Of the listeners built there, only the map-loaded callback is handed to the map, and
        // that callback starts positioning.
        setBaiduMapListener();


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView must receive the fragment's resume, pause and destroy calls to manage its
        // own lifecycle.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity執行onPause時執行mMapView. onPause ()，實現地圖生命周期管理
        mapView.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stopping here ends location requests while the fragment is not visible; the run task
        // starts the client again on demand.
        mLocationClient.stop();
    }
    @Override
    public void onDestroy() {
        // Teardown unregisters the receiver, drops any pending start of the location client,
        // destroys the map view and unlocks the host's footer.
        super.onDestroy();
        try {
            // 取消接收結果
            if (receiver != null) {
                if (getActivity() != null) {
                    getActivity().unregisterReceiver(receiver);
                }
            }
            // Without removing run, a queued post could start the location client after the
            // fragment is gone.
            if (run != null && handler != null) {
                handler.removeCallbacks(run);
            }
        } catch (Exception e) {
            if (MyApplication.inDebug) e.printStackTrace();
        }

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        ((MainPageActivity)listener).unLockFooter();

    }
    /**
     * Builds one listener object for each kind of map event, but passes only onMapLoadedCallback
     * to mBaiduMap.
     */
    private void setBaiduMapListener() {
        /**
         * 對地圖 Mapstatus 狀態改變監聽
         * 包含 OnMapStatusChangeListener() 三個相關監聽事件：
         * 回調 onMapStatusChangeFinish(MapStatus status)：
         * 當地圖狀態改變結束後會回調此方法,"status"參數為地圖變更結果的地圖狀態資訊。
         * 回調 onMapStatusChangeStart(MapStatus status)：
         * 當地圖狀態開始改變時會回調此方法，"status"參數為地圖變更當前的地圖狀態資訊。
         * 回調 onMapStatusChange(MapStatus status)：
         * 當地圖狀態發生變化時會回調此方法，"status"參數為地圖變更當前的地圖狀態資訊。
         */

        BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeFinish(MapStatus status) {

            }

            public void onMapStatusChangeStart(MapStatus status) {
            }

            public void onMapStatusChange(MapStatus status) {
            }
        };
        /**
         * 地圖點擊事件監聽
         */
        BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //地圖點擊事件回調函數，"latLng"參數為點擊的地圖經緯度坐標
            }
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi)
            {
                //地圖Poi點擊事件回調函數，"poi"參數為所點擊的Poi的詳細參數資訊
                return false;
            }


        };
        /**
         * 地圖載入完成回撥接口
         * public interface BaiduMap.OnMapLoadedCallback
         * 介面說明：
         * 當地圖載入完成時會回撥此介面.
         *
         */
        BaiduMap.OnMapLoadedCallback onMapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                System.out.println("地圖加載完畢");
                // Blocks the map and the save button until a marker is placed; the UI-thread task
                // in InitLocation or MyLocationListener hides it again.
                frameLayout_wait.setVisibility(View.VISIBLE);


                // InitLocation runs off the UI thread. setMarker is posted from there to the UI
                // thread.
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InitLocation();
                    }
                });
                try {
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        /**
         * 地圖雙擊事件監聽介面
         * setOnMapDoubleClickListener(BaiduMap.OnMapDoubleClickListener listener)
         */

        BaiduMap.OnMapDoubleClickListener onMapDoubleClickListener = new BaiduMap.OnMapDoubleClickListener() {
            @Override
            public void onMapDoubleClick(LatLng point) {
                //地圖雙擊事件回撥介面，"latLng"參數為所雙擊的地圖經緯度坐標
            }
        };

        /**
         * 地圖長按事件監聽
         * setOnMapLongClickListener(BaiduMap.OnMapLongClickListener listener)
         */

        BaiduMap.OnMapLongClickListener onMapLongClickListener = new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
            }
        };

        /**
         * 地圖 Marker 覆蓋物點擊事件監聽
         * setOnMarkerClickListener(BaiduMap.OnMarkerClickListener listener)
         * 回調參數 marker 者為被點擊的 marker。
         */

        BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        };

        /**
         * 定位圖層自定義點擊事件監聽
         * setOnMyLocationClickListener(BaiduMap.OnMyLocationClickListener listener)
         */

        BaiduMap.OnMyLocationClickListener onMyLocationClickListener = new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                return false;
            }
        };

        /**
         * 地圖截圖回撥介面
         * Snapshot(SnapshotReadyCallback callback):
         * 截圖回撥介面，用於保存地圖Snapshot
         * public interface BaiduMap.SnapshotReadyCallback:
         * onSnapshotReady(Bitmap snapshot):
         * bitmapSnapshot:動態給出截圖並回傳值。
         */
        BaiduMap.SnapshotReadyCallback snapshotReadyCallback = new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmapSnapshot) {
            }
        };

        mBaiduMap.setOnMapLoadedCallback(onMapLoadedCallback);
    }


    private LocationClient mLocationClient;
    private BDLocation location;
    private MyLocationListener mMyLocationListener;
    /**
     * Configures a single-shot, high-accuracy request that returns bd09ll coordinates. A
     * "gps_latlng" argument of the form "lat,lng" in WGS84 is parsed, kept as the station position
     * and converted to bd09 for the marker, so the client is never started. With no argument, or
     * on a parse error, the client is started and MyLocationListener takes over.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式，高精度
        /**
         * 百度：bd09
         * 火星：gcj02
         * GPS：wgs84
         */
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        option.setOpenGps(true); // 设置是否使用gps
        // 设置发起定位请求的间隔，0 代表单次定位
        option.setScanSpan(0);
        option.setIsNeedAddress(false); // 设置是否需要地址信息
        // Options must be set before start so the first fix already uses bd09ll and single-shot
        // mode.
        mLocationClient.setLocOption(option);
        String LatLng_GPS = getArguments().getString("gps_latlng");
        if (LatLng_GPS != null) {
            try {
                String[] latlng = LatLng_GPS.split(",");
                // These stay in WGS84 because sendSaveIntent sends them as they are; only the
                // marker uses the converted values. Example: "25.03,121.56" stores 25.03 and
                // 121.56.
                StationLatitude = Double.valueOf(latlng[0]);
                StationLongitude = Double.valueOf(latlng[1]);
                MapPosition position = MapPositionUtil.gps84_To_Bd09(StationLatitude, StationLongitude);
                final Double latBaidu = position.getLat();
                final Double lngBaidu = position.getLon();
                // If the fragment was detached while this thread ran, no marker is placed and the
                // overlay is left showing.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMarker(latBaidu, lngBaidu, 0, 0);
                            frameLayout_wait.setVisibility(View.GONE);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                mLocationClient.start();
            }
        } else {
            mLocationClient.start();
        }

    }





    /**
     * Shows progress and posts run to the handler created with the fragment, which then starts the
     * location client.
     */
    public void getGPSDate() {
        showWaitProgress(getActivity());   // 顯示 Progressing
        handler.post(run);
    }

    /**
     * Every call in this file passes LocationType 0, which selects the GPS icon. Types 2 and 3 and
     * any unknown type share the GSM icon, and StationRadius is not used. The map ends centred on
     * the point at zoom 17.
     */
    private void setMarker(Double LatBaidu, Double LngBaidu, int LocationType, float StationRadius) {
        // Clearing first removes the previous marker and any circle from DrawCircle, so at most
        // one marker from this method is on the map.
        mBaiduMap.clear();//清除圖層
        LatLng point = new LatLng(LatBaidu, LngBaidu);
        //自定義圖示
        BitmapDescriptor bitmap = null;
        switch (LocationType) {
            case 0:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gps_marker0);
                break;
            case 1:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.wifi_marker0);
                break;
            case 2:
            case 3:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
                break;
            case 4:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.bt_marker0);
                break;
            default:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
        }

        // The marker is draggable; the drag listener below turns its final position into the
        // coordinates to save.
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap)
                .zIndex(15)
                .draggable(true)
                .title("長按可拖曳");
        //在地圖上建立圖示
        marker = (Marker) mBaiduMap.addOverlay(option);

        /**
         * 地圖Mark拖曳事件監聽
         */
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

            public void onMarkerDrag(Marker marker) {
            }

            // The dropped position is converted from bd09 to WGS84 on a background thread. If the
            // conversion result is null, getLat throws and the catch keeps the map's own bd09
            // coordinates instead. The overlay is hidden on both paths.
            public void onMarkerDragEnd(final Marker marker) {
                frameLayout_wait.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MapPosition position = MapPositionUtil.bd09_To_Gps84(marker.getPosition().latitude, marker.getPosition().longitude);
                        try {
                            StationLatitude = position.getLat();
                            StationLongitude = position.getLon();

                            if(getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        frameLayout_wait.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            StationLatitude = marker.getPosition().latitude;
                            StationLongitude = marker.getPosition().longitude;

                            if(getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        frameLayout_wait.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }

            public void onMarkerDragStart(Marker marker) {
            }
        });


        // Recentres at zoom 17 on every placement, so a refresh or new fix moves the view to the
        // new marker.
        MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(17).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

    }

    /**
     * Keeps only the options of the most recent circle drawn.
     */
    OverlayOptions polygonOption;

    /**
     * The radius is cut to an int before use, so 35.8 becomes 35; the stroke is 5 wide in
     * ColorStroke.
     */
    public void DrawCircle(LatLng Point, float Round, int ColorRound, int ColorStroke) {
        polygonOption = new CircleOptions()
                .center(Point)
                .radius((int) Round)
                .fillColor(ColorRound)
                .stroke(new Stroke(5, ColorStroke));
        mBaiduMap.addOverlay(polygonOption);
    }


    /**
     * 實作定位SDK提供的回撥函式
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // When the fragment is detached, the fix is dropped: nothing is stored and the
                    // client is not stopped.
                    if (getActivity() != null) {

                    MapPosition position = MapPositionUtil.bd09_To_Gps84(location.getLatitude(), location.getLongitude());
                    try {
                        StationLatitude = position.getLat();
                        StationLongitude = position.getLon();
                    } catch (Exception e) {
                        e.printStackTrace();
                        StationLatitude = location.getLatitude();
                        StationLongitude = location.getLongitude();
                    }

                    // Stops after the first fix, so a later refresh needs run to start it again.
                    mLocationClient.stop();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The raw latitude and longitude are already bd09ll because of the
                            // coordinate type set in InitLocation, so the marker needs no
                            // conversion.
                            setMarker(location.getLatitude(), location.getLongitude(), 0, location.getRadius());
                            frameLayout_wait.setVisibility(View.GONE);
                        }
                    });
                    }
                }
            }).start();
        }
    }

    /**
     * run is posted by getGPSDate and click_refresh, and removed before each refresh and in
     * onDestroy, so one refresh leaves at most one start of the client pending from itself.
     */
    private Handler handler = new Handler();
    /**
     * Starts as an unstarted thread so the field is never null before the map loads.
     */
    private Thread thread = new Thread();
    private Runnable run = new Runnable() {
        public void run() {
            mLocationClient.start();
        }
    };

    /**
     * Footer page changes need no action in this fragment.
     */
    @Override
    public void onFooterBarChangePage() {

    }

    /**
     * Handles broadcasts only for the current user account. Return type 1 means success, and for
     * type 61 (the save in sendSaveIntent) the fragment closes via back. Types 2 and 3 are errors,
     * and for type 61 the parsed message is shown. Any other return type, including a missing one
     * (0), leaves the progress shown.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyApplication.log(TAG, "in BaiduMapOwnPositionFragment - UpdateReceiver");
            MyApplication.log(TAG, "intent=[" + intent + "]");

            String updateAccount = intent.getStringExtra("account");
            // A missing or different account returns early without hiding the progress.
            if (updateAccount == null || !updateAccount.equals(Gooson.getCurrentUserAccount())) return;

            switch (intent.getIntExtra("return_type", 0)) {
                case 1:
                    hideProgress();
                    if (intent.getIntExtra("type", 0) == 61)
                        getActivity().onBackPressed();
                    break;

                case 2:
                case 3:
                    hideProgress();
                    if (61 == intent.getIntExtra("type", 0)) {
                        String msg = intent.getStringExtra("message");
                        if (msg != null) {
                            // Uses the activity stored in onCreateView to reach MyApplication for
                            // turning the error code into text.
                            MyApplication tApp = (MyApplication) BaiduMapOwnPosition2.this.activity.getApplication();
                            showAlert(tApp.parseErrorCodeMessage(msg));
                        } else {
                            MyApplication.log(TAG, "RETURN_UPDATE_ERROR, msg=null");
                        }
                    } else {
                        MyApplication.log(TAG, "RETURN_UPDATE_ERROR");
                    }
                    break;
            }
        }
    }


    /**
     * Save checks in order: positioning still running, then a blank name, then a blank address.
     * Trimming makes whitespace-only input count as blank, yet the untrimmed text is what gets
     * sent. Cancel simply goes back.
     */
    private View.OnClickListener click_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save: {
                    // isShown is true only while the overlay and all its ancestors are visible.
                    if (frameLayout_wait.isShown()) {
                        showAlert(R.string.own_position_alert_positioning_please_wait);
                    } else if (ed_name.getText().toString().trim().equals("")) {         // 檢查有無輸入 name
                        showAlert(R.string.own_position_alert_please_enter_name);
                    } else if (ed_adress.getText().toString().trim().equals("")) {       // 檢查有無輸入 地址
                        showAlert(R.string.own_position_alert_please_enter_address);
                    } else
                        sendSaveIntent();
                    break;
                }
                case R.id.btn_cancel: {
                    getActivity().onBackPressed();
                    break;
                }
            }
        }
    };
    /**
     * Shows the overlay and drops any pending start of the location client. A background thread
     * then updates Wi-Fi on the UI thread and posts run to start a new fix. In argument-MAC mode,
     * the first refresh only registers the Wi-Fi listener and switches the mode; later refreshes
     * request a scan.
     */
    private View.OnClickListener click_refresh = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            frameLayout_wait.setVisibility(View.VISIBLE);
            if (run != null && handler != null)
                handler.removeCallbacks(run);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (wifiManager != null) {
                        // getActivity() is read from the background thread and is null once the
                        // fragment is detached, which makes this call throw.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isTopWifiSignalListenerStart) {
                                    wifiManager.getTopWifiSignal();
                                } else {
                                    isTopWifiSignalListenerStart = true;
                                    wifiManager.setOnTopWifiSignalListener(new WifiAdminManager.OnTopWifiSignalListener() {
                                        @Override
                                        public void onTopWifi(String SSID, String MAC, String RSSI) {
                                            tv_wifi.setText("Wifi name:" + SSID + "\nWifi mac:" + MAC + " (" + RSSI + ")");
                                            BaiduMapOwnPosition2.this.MAC = MAC;
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // Posting hands the start of the client to the handler's own thread rather
                    // than this background thread.
                    handler.post(run);
                }
            });
            thread.start();
        }
    };

    /**
     * Toggles between normal and satellite maps; the icon always shows the mode the next tap
     * switches to. On any exception the right button is cleared with a zero resource and no
     * listener.
     */
    View.OnClickListener clickMapSatelite = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
                    listener.setRightBtn(R.drawable.icon_map,  "", clickMapSatelite);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);

                } else {
                    listener.setRightBtn(R.drawable.icon_satelite,  "", clickMapSatelite);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }

                System.out.println("mBaiduMap.getMapType()..."+mBaiduMap.getMapType());
            } catch (Exception e) {
                e.printStackTrace();
                listener.setRightBtn(0,  "", null);
            }
        }
    };

    /**
     * Sends save action 61 with a login hash and timestamp from ApiAttr, the station number, name,
     * MAC and address. The reply arrives through UpdateReceiver, which hides the progress shown
     * here.
     */
    private void sendSaveIntent() {

        showWaitProgress(getActivity());    // 顯示 Progressing

        Intent intent = new Intent(getActivity(), UpdateIntentService.class);
        intent.putExtra("action", 61);
        ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(getActivity()));
        intent.putExtra("account", Gooson.getCurrentUserAccount());
        intent.putExtra("hash", attr.getHashData());
        intent.putExtra("timestamp", attr.getTimeStamp());
        intent.putExtra("login_account", Gooson.getLoginAccount());
        intent.putExtra("edit", true);
        // getInt returns 0 when "no" is absent, so the service then receives "0".
        intent.putExtra("no", String.valueOf(getArguments().getInt("no")));
        intent.putExtra("name", ed_name.getText().toString());
        // Colons from the formatted display are removed, so "a1:b2:c3:d4:e5:f6" is sent as
        // "a1b2c3d4e5f6".
        intent.putExtra("mac", MAC.replace(":",""));
        // Example: 25.033 and 121.565 give "25.033,121.565"; with no fix ever stored the string is
        // "0.0,0.0".
        intent.putExtra("gps_latlng", StationLatitude + "," + StationLongitude);
        intent.putExtra("address", ed_adress.getText().toString());
        getActivity().startService(intent);
    }

    /**
     * Boxed doubles written from the InitLocation, drag and location threads and read on the UI
     * thread in sendSaveIntent. Normally WGS84, they hold bd09 values only after a conversion
     * result was null.
     */
    Double StationLatitude = 0.0, StationLongitude = 0.0;

}
