/*
 * Shows the device's own position on a Baidu map inside a fragment, and can also plot a cached
 * rescue-position record for the current account. Once the map reports it has loaded, a GPS
 * callback is registered and the location service is started through a posted Runnable. Each fix
 * is converted to Baidu coordinates, drawn as a marker with an accuracy circle, and
 * reverse-geocoded into the address text view. The map instance, root view and last marker are
 * static, so the static drawing helpers act on the map of the most recently created view. The GPS
 * listener is removed in onPause and restored in onResume; the satellite button in the header
 * toggles the map type.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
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
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.map.IPositionMapActivity;
import com.welvizo.angelcare.own_position_util.GPSManager;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;
import org.json.JSONException;

public class BaiduMapOwnPosition extends BaseFragment implements IPositionMapActivity,FooterBarFragment.OnFooterPageChangeListener{
    private static final String TAG = "BaiduMapRescuePosition";
    private IPositionMapActivity mapActivity;
    /**
     * Static so the static setMarker and DrawCircle can reach it; it is reassigned on every
     * onCreateView, so all drawing goes to the newest map.
     */
    static BaiduMap mBaiduMap = null;
    MapView mapView = null;
    private TextView tvUpdateTime = null;
    static View view = null;
    MainPageInterface listener = null;
    private TextView PosistionAddress;
    private PositionRescueFragment.PositionRescueInterface positionRescueInterface = null;
    UpdateReceiver updateReceiver = null;
    Boolean RescuePositionOpen = true;
    Activity activity = null;

    /**
     * Built in onCreateView, so lifecycle methods that use it (onResume, onPause, refresh) rely on
     * the view having been created first.
     */
    private GPSManager gpsManager;
    private ProgressBar activeListProgressBar;

    /**
     * 刷新
     */
    private View.OnClickListener click_refresh = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only when GPS is enabled; otherwise nothing happens and no progress is shown.
            // The progress shown here is hidden by the GPS callback in getGPSDate.
            if (GPSManager.getGpsStatus(activity)) {
                showWaitProgress(getActivity());
                // The listener is dropped and any queued start of the location service is
                // cancelled, so that only one start of the service is pending.
                gpsManager.rmoveGPSListener();
                if (run != null && handler != null)
                    handler.removeCallbacks(run);
                handler.post(run);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainPageActivity; any other host makes this cast throw a
        // ClassCastException.
        this.listener = (MainPageActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header's right button starts with the satellite icon, matching the normal map type
        // the map opens with; clickMapSatelite swaps both icon and type together.
        listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
        // The Baidu SDK has to be initialised before the layout containing the MapView is inflated
        // on the next line.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        view = inflater.inflate(R.layout.baidu_map_own_position, container, false);
        activity = getActivity();
        PosistionAddress = (TextView) view.findViewById(R.id.position_text);
        MyApplication.setTextSize(PosistionAddress, GlobalTextSize.TEXT);
        view.findViewById(R.id.btn_refresh).setOnClickListener(click_refresh);

        // Overwritten in onStart, which runs after onCreateView, so own_position_title is what the
        // user finally sees.
        listener.setHeaderTitle(getString(R.string.btn_menu_position_rescue));

        mapView = (MapView) view.findViewById(R.id.mapview);
        mBaiduMap = mapView.getMap();
        gpsManager = new GPSManager(activity);
        // Registers the load callback, which is what first starts GPS work.
        setBaiduMapListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        listener.setHeaderTitle(getString(R.string.own_position_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // If no GPS listener is present (for example after onPause removed it), any pending
        // service start is cancelled before the listener is attached again.
        if (!gpsManager.isGPSListenerExist()) {
            if (run != null && handler != null)
                handler.removeCallbacks(run);
            gpsManager.setGPSListener();
        }
    }

    ;

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops GPS updates while the fragment is not visible; onResume attaches the listener
        // again.
        gpsManager.rmoveGPSListener();

    }

    ;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a queued location-service start so it cannot run after the map is destroyed.
        if (run != null && handler != null)
            handler.removeCallbacks(run);
        mapView.onDestroy();

    }

    ;

    @Override
    public void onFooterBarChangePage() {

    }

    @Override
    public void setPositionRescueInterface(PositionRescueFragment.PositionRescueInterface tc) {
        this.positionRescueInterface = tc;
    }

    @Override
    public void changMapSatellite(Boolean status) {
        System.out.println("gogochangMapSatellite");

    }

    /**
     * 背景地圖點擊監聽
     */
    private void setBaiduMapListener() {
        BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手勢操作地圖，設置地圖狀態等操作導致地圖狀態開始改變。
             * @param status 地圖狀態改變開始時的地圖狀
             */
            public void onMapStatusChangeStart(MapStatus status) {
            }

            /**
             * 地圖狀態變化中
             * @param status 當前地圖狀態
             */
            public void onMapStatusChange(MapStatus status) {
            }

            /**
             * 地圖狀態改變結束
             * @param status 地圖狀態改變結束後的地圖狀態
             */
            public void onMapStatusChangeFinish(MapStatus status) {

            }
        };
        /**
         * 地圖單擊事件監聽
         */
        BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
            /**
             * 地圖單擊事件回調函數
             * @param point 點擊的地理坐標
             */
            @Override
            public void onMapClick(LatLng point) {
            }

            /**
             * 地圖內 Poi 單擊事件回調函數
             * @param poi 點擊的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        };
        /**
         * 地圖加載完成回調接口
         */
        BaiduMap.OnMapLoadedCallback mapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
            /**
             * 地圖加載完成回調函數
             */
            @Override
            public void onMapLoaded() {
                System.out.println("地圖加載完畢");
                getGPSDate();
                // 地圖加載完成後才能進行地圖操作
            }
        };
        /**
         * 地圖雙擊事件監聽
         */
        BaiduMap.OnMapDoubleClickListener mapDoubleClickListener = new BaiduMap.OnMapDoubleClickListener() {
            /**
             * 地圖雙擊事件回調函數
             * @param point 雙擊的地理坐標
             */
            public void onMapDoubleClick(LatLng point) {
            }
        };
        /**
         * 地圖長按事件監聽
         */
        BaiduMap.OnMapLongClickListener mapLongClickListener = new BaiduMap.OnMapLongClickListener() {
            /**
             * 地圖長按事件回調函數
             * @param point 長按的地理坐標
             */
            public void onMapLongClick(LatLng point) {
            }
        };
        /**
         * 點擊 Marker 的出發事件
         */
        BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
            /**
             * 當有 Marker 覆蓋物被點擊時，通過 return 的狀態值來判斷是否攔截了該點擊事件。
             * @param marker 被點擊的 marker。
             */
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        };
        /**
         * 定位圖層點擊事件監聽者
         */
        BaiduMap.OnMyLocationClickListener myLocationClickListener = new BaiduMap.OnMyLocationClickListener() {
            /**
             * 地圖內定位圖層被點擊的回調函數
             */
            public boolean onMyLocationClick() {
                return false;
            }
        };
        /**
         *截取地圖快照回調
         */
        BaiduMap.SnapshotReadyCallback snapshotReadyCallback = new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {


            }
        };
        // Of the listeners built above, only the load callback is attached, so GPS work starts
        // once the map is ready to take overlays.
        mBaiduMap.setOnMapLoadedCallback(mapLoadedCallback);
    }

    /**
     * 默認：GPS level 0
     */
    public void getGPSDate() {
        // Sets the fix callback first and then posts run, so the callback is in place before the
        // location service starts reporting.
        gpsManager.setOnGPSListeners(new GPSManager.OnGPSListeners() {
            @Override
            public void onGPSParam(final String lat, final String Long, String Address, String GPS_status) {
                try {
                    // All map and view work for a fix is posted to handler, which belongs to the
                    // thread that constructed the fragment.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            showWaitProgress(getActivity());
                            // Coordinates arrive as strings and are parsed into the shared fields;
                            // the values are latitude and longitude as the GPS reports them.
                            StationLatitude = Double.valueOf(lat);
                            StationLongitude = Double.valueOf(Long);
                            System.out.println("StationLatitude = " + StationLatitude);
                            System.out.println("StationLongitude = " + StationLongitude);
                            LatLng gpsLatLng = new LatLng(StationLatitude, StationLongitude);
                            // Converts the raw GPS coordinates into Baidu's coordinate system,
                            // since the map places markers in its own coordinates.
                            CoordinateConverter converter = new CoordinateConverter();
                            converter.from(CoordType.GPS);
                            converter.coord(gpsLatLng);
                            final LatLng point = converter.convert();
                            final double converterBaiduLat = point.latitude;
                            final double converterBaidulng = point.longitude;
                            // Skips drawing only when both raw values are exactly 0.0; a fix such
                            // as (0.0, 121.5) is still drawn.
                            if (!(StationLatitude.equals(0.0)) || !(StationLongitude.equals(0.0))) {
                                try {
                                    // Type 0 selects the GPS icon and colours, and radius 5 draws
                                    // a small circle around the fix.
                                    setMarker(converterBaiduLat, converterBaidulng, 0, 5);
                                    // Empty name, times and event mean the address line ends up as
                                    // the "at" text, the resolved address, then longitude and
                                    // latitude.
                                    getAddress(converterBaiduLat, converterBaidulng, "", "", "", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs in the same posted task, so the progress covers parsing,
                            // drawing and issuing the geocode request but not the geocode reply.
                            hideProgress();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts the location service through the same Runnable that refresh and onResume cancel,
        // so they can withdraw a start that has not yet run.
        handler.post(run);
    }

    /**
     * Instance fields holding the last raw fix; readRescuePositionData declares locals of the same
     * names that hide these.
     */
    Double StationLatitude = 0.0, StationLongitude = 0.0;
    private Handler handler = new Handler();
    /**
     * Kept as one shared instance so removeCallbacks(run) can find and cancel it.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            gpsManager.locationServiceInitial();
        }
    };

    /**
     * Redraws the whole overlay layer for one position. LocationType picks the icon and the colour
     * pair, and StationRadius becomes the circle radius.
     */
    private static void setMarker(Double LatBaidu, Double LngBaidu, int LocationType, int StationRadius) {
        // Clears every overlay first, so there is only one marker and one circle on the map after
        // each call.
        mBaiduMap.clear();
        LatLng p1 = new LatLng(LatBaidu, LngBaidu);
        BitmapDescriptor bitmap = null;
        int ColorStroke, ColorRound;
        // Types 2 and 3 share the cell-station style; unknown types fall to default, which uses
        // the cell icon with the GPS colours.
        switch (LocationType) {
            case 0://GPS
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gps_marker0);
                ColorStroke = 0xAA00FF00;
                ColorRound = 0xAAD7FFD7;
                break;
            case 1://WIFI
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.wifi_marker0);
                ColorStroke = 0xAAEA6000;
                ColorRound = 0xAAFFB786;
                break;
            case 2://基站
            case 3://基站
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
                ColorStroke = 0xAA910782;
                ColorRound = 0xAAFBA6F2;
                break;
            case 4://藍牙
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.bt_marker0);
                ColorStroke = 0xAA036EB7;
                ColorRound = 0xAA8ED0FD;
                break;
            default:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
                ColorStroke = 0xAA00FF00;
                ColorRound = 0xAAD7FFD7;
                break;
        }

        // zIndex 15 keeps the marker above the circle drawn afterwards; the marker can be dragged
        // but no drag listener is set here.
        OverlayOptions option = new MarkerOptions()
                .position(p1).icon(bitmap).zIndex(15).draggable(true);
        marker = (Marker) mBaiduMap.addOverlay(option);
        // Centres on the point at zoom 17 each time, discarding whatever pan or zoom the user had.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(p1)
                .zoom(17)
                .build();
        //	 定義MapStatusUpdate對象，以便描述地圖狀態將要發生的變化
        MapStatusUpdate mMapStatusUpdate = com.baidu.mapapi.map.MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改變地圖狀態
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        DrawCircle(p1, StationRadius, ColorRound, ColorStroke);
    }

    /**
     * Holds the marker from the latest setMarker call; setMarker replaces it after clearing the
     * map.
     */
    static Marker marker;

    View.OnClickListener clickMapSatelite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Each tap flips between normal and satellite; the icon shown is the one for the
                // type the next tap switches to.
                if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
                    listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
                System.out.println("mBaiduMap.getMapType()..." + mBaiduMap.getMapType());
            } catch (Exception e) {
                e.printStackTrace();
                // If the toggle fails, the right header button is replaced with no icon and no
                // click handler, so it cannot be tapped again.
                listener.setRightBtn(0, "", null);

            }
        }
    };

    /**
     * Adds a filled circle with a 5-pixel stroke without clearing the map, so callers that need a
     * single circle must clear first, as setMarker does.
     */
    public static void DrawCircle(LatLng Point, int Round, int ColorRound, int ColorStroke) {
        // 用CircleOptions配置圓形覆蓋物
        OverlayOptions polygonOption = new CircleOptions()
                .center(Point)//圓心
                .radius(Round)//半徑
                .fillColor(ColorRound)//填充顔色
                .stroke(new Stroke(5, ColorStroke));//邊框寬和邊框顔色
        // 添加到地圖
        mBaiduMap.addOverlay(polygonOption);
    }


    private void showLayout(String account) {

    }

    protected boolean isRouteDisplayed() {

        return false;
    }

    @Override
    public boolean refreshMap() {
        return false;
    }

    /**
     * Reacts to update broadcasts: success with type 27 reloads the cached rescue position, and
     * error results for type 27 are only logged.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type;
            int return_type;
            String updateAccount;
            String msg;

            MyApplication.log(TAG, "in UserInfoFragment - UpdateReceiver");
            MyApplication.log(TAG, "intent=[" + intent + "]");

            updateAccount = intent.getStringExtra("account");
            // Ignores broadcasts without an account or for any account other than the signed-in
            // one.
            if (updateAccount == null ||
                    (!updateAccount.equals(Gooson.getCurrentUserAccount())))
                return;


            return_type = intent.getIntExtra("return_type", 0);

            // return_type 1 means success, 2 and 3 are error results; any other value, including
            // the default 0 for a missing extra, is ignored.
            switch (return_type) {
                case 2:
                case 3:
                    type = intent.getIntExtra("type", 0);
                    // For type 27 errors only a null message is logged; a present message is read
                    // but not shown.
                    if (27 == type) {
                        msg = intent.getStringExtra("message");

                        if (msg == null)
                            MyApplication.log(TAG, "RETURN_UPDATE_ERROR, msg=null");


                    } else {
                        MyApplication.log(TAG, "RETURN_UPDATE_ERROR");
                    }
                    break;
                case 1:
                    // 更新成功，讀取救援定位資料
                    type = intent.getIntExtra("type", 0);
                    if (type == 27) {
                        System.out.println("updateAccount = " + updateAccount);
                        readRescuePositionData(updateAccount);
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * 讀取暫存的資料
     *
     * @param account
     */
    private void readRescuePositionData(String account) {
        // Reads the cached record for the account, shows its text, marker and circle, then asks
        // for the street address. Shows progress for the whole call and hides it at the end.
        showWaitProgress(getActivity());
        String DataWatchTime = null, DataServerTime = null, DataName = null, DataEvent = null;
        int DataLocationType = 0;
        // The cache key is "position_" plus the account, e.g. "position_abc" for account "abc".
        String data = Util.readDataFromCatch(getActivity(), "position_" + account);
        MyApplication.log(TAG, "[" + data + "]");
        int StationRadius = 0;
        Double StationLatitude = 0.0, StationLongitude = 0.0;
        // The dialog only warns; execution continues, and the empty string then fails JSON parsing
        // below, so the no-data text is set and no marker is drawn.
        if (data.equals("") && !isDetached()) {
            //无数据时 提示更新失败
            final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            CustomDialog dialog = builder.setTitle(getString(R.string.text_alert))
                    .setMessage(getString(R.string.alert_update_failed))
                    .setCenterButton(getString(R.string.btn_confirm), null)
                    .create();
            dialog.show();
        }
        try {
            // The record is an array whose first object holds "station", "mark" and "data", each a
            // string that itself parses as a JSON array whose first element is read.
            String Station = new JSONArray(data).getJSONObject(0).getString("station");
            String Mark = new JSONArray(data).getJSONObject(0).getString("mark");
            String Data = new JSONArray(data).getJSONObject(0).getString("data");
            StationLatitude = new JSONArray(Station).getJSONObject(0).getDouble("latitude");
            StationLongitude = new JSONArray(Station).getJSONObject(0).getDouble("longitude");
            StationRadius = new JSONArray(Station).getJSONObject(0).getInt("radius");
            // Results discarded, but getString throws when a key is missing, so a missing field
            // aborts parsing here; values read before it keep their parsed values.
            new JSONArray(Mark).getJSONObject(0).getString("latitude");
            new JSONArray(Mark).getJSONObject(0).getString("longitude");
            DataName = new JSONArray(Data).getJSONObject(0).getString("name");
            DataLocationType = new JSONArray(Data).getJSONObject(0).getInt("location_type");
            new JSONArray(Data).getJSONObject(0).getString("location");
            DataEvent = new JSONArray(Data).getJSONObject(0).getString("event");
            new JSONArray(Data).getJSONObject(0).getString("type");
            DataWatchTime = new JSONArray(Data).getJSONObject(0).getString("watch_time");
            DataServerTime = new JSONArray(Data).getJSONObject(0).getString("server_time");
        } catch (JSONException e) {
            if (MyApplication.inDebug)
                e.printStackTrace();
            // Any parse failure leaves latitude and longitude at 0.0 unless they were read before
            // the failure, which decides whether a marker is drawn below.
            PosistionAddress.setText(getString(R.string.text_position_no_data));
        }
        LatLng gpsLatLng = new LatLng(StationLatitude, StationLongitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.GPS);
        converter.coord(gpsLatLng);
        final LatLng point = converter.convert();
        final double converterBaiduLat = point.latitude;
        final double converterBaidulng = point.longitude;
        // Same rule as for live fixes: only a record with both coordinates exactly 0.0 is skipped.
        if (!(StationLatitude.equals(0.0)) || !(StationLongitude.equals(0.0))) {
            // Shows name, event, converted longitude and latitude, watch time and server time; the
            // geocode reply later replaces this text.
            PosistionAddress.setText(DataName + getString(R.string.text_at) + "\n" + DataEvent + " | " + converterBaidulng + " , " + converterBaiduLat + "\n" + getString(R.string.text_watch_time) + "：" + DataWatchTime + "\n" + getString(R.string.text_server_time) + "：" + DataServerTime);
            setMarker(converterBaiduLat, converterBaidulng, DataLocationType, StationRadius);
            // Passes the record's name, times and event, though the reply text uses only the name
            // and event.
            getAddress(converterBaiduLat, converterBaidulng, DataName, DataWatchTime, DataServerTime, DataEvent);
        }
        hideProgress();
    }

    /**
     * 地理反編碼 獲取實時地址
     */
    private String getAddress(double StationLatitude, double StationLongitude, final String DataName, final String DataWatchTime, final String DataServerTime, final String DataEvent) {
        // 創建地理編碼檢索實例
        GeoCoder coder = GeoCoder.newInstance();
        // 地理反編碼
        ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
        // Starts an asynchronous reverse geocode of the converted point; the text view is updated
        // only from the listener.
        ReverseGeoCodeOption result = reverseCode.location(new LatLng(StationLatitude, StationLongitude));
        coder.reverseGeoCode(result);
        coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // 地理反編碼
                try {
                    // Replaces the text with name, the "at" text, address, then event followed
                    // directly by longitude and latitude; exceptions, for example getString on a
                    // detached fragment, are printed and the old text stays.
                    PosistionAddress.setText(DataName + getString(R.string.text_at) + result.getAddress() + "\n" + DataEvent + StationLongitude + " , " + StationLatitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // 地理編碼獲取經緯的地址
                try {
                    PosistionAddress.setText(DataName + getString(R.string.text_at) + result.getAddress() + "\n" + DataEvent + StationLongitude + " , " + StationLatitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Always returns null; the address is delivered only through the listener writing
        // PosistionAddress.
        return null;
    }
}
