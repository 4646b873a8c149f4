/*
 * Shows one tracked account's recorded positions for a day on a Baidu map. It either animates the
 * markers one at a time or focuses on a point picked from a side list. When the map finishes
 * loading, or the footer bar changes page, the fragment asks UpdateIntentService for action 28;
 * the date search asks for action 58 with a start time. Replies come back as "forground"
 * broadcasts, and then showPoint, readActiveAreaData, updateMapMarkers and setMarker turn the
 * cached JSON into display arrays, marker options and a one-second Runnable that places the
 * markers. The shared isSearch flag picks the cache key, holds back the automatic animation and is
 * cleared once a search result has been handled.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.DatePickerDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.event.eventDataStruct;
import com.welvizo.angelcare.map.ActiveAreaData;
import com.welvizo.angelcare.map.IPositionMapActivity;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every per-point collection here is indexed by the point's position in the parsed server arrays:
 * activeAreaDataList, the display arrays, optionList and pointList. The list rows, the animation
 * cursor and showSinglePoint all depend on that shared index.
 */
public class BaiduMapActivityArea extends BaseFragment implements IPositionMapActivity, FooterBarFragment.OnFooterPageChangeListener {

    private final static String TAG = "BaiduMapActivityArea";

    private ImageButton sideBar;

    /**
     * Set in onAttach. Used for the header title, the search button and the map-type button.
     */
    private MainPageInterface listener;
    private PositionRescueFragment.PositionRescueInterface positionRescueInterface;

    private BaiduMap mBaiduMap;
    private MapView mapView;
    private View view;
    private RelativeLayout mapListView;
    private TextView PosistionAddress;
    private IActiveMapActivity mapActivity;
    /**
     * Holds the last marker placed by the animation or by showSinglePoint; each new placement
     * overwrites it.
     */
    private Marker marker;
    /**
     * Marker options and converted map coordinates, one per point, both rebuilt by setMarker.
     * updatePins reads them by pointIndex.
     */
    private ArrayList<OverlayOptions> optionList;
    private ArrayList<LatLng> pointList;
    /**
     * Result of the last showPoint call. It is null when nothing could be parsed and empty when
     * the server reported zero points.
     */
    private ArrayList<ActiveAreaData> activeAreaDataList;
    private ListView activeListView;
    private TextView tvListNoData;
    private ProgressBar activeListProgressBar;

    /**
     * Display values that updateMapMarkers derives from activeAreaDataList, with the -1 sentinels
     * replaced by readable values. The longitude and latitude lists keep the raw GPS values, and
     * those raw values are what the text shows.
     */
    private ArrayList<Integer> RadiusArray = new ArrayList<>();
    private ArrayList<String> TimeArray = new ArrayList<>();
    private ArrayList<String> ElectoricityArray = new ArrayList<>();
    private ArrayList<Integer> TypeArray = new ArrayList<>();
    private ArrayList<String> LocationArray = new ArrayList<>();
    private ArrayList<Double> LongitudeArray = new ArrayList<>();
    private ArrayList<Double> LatitudeArray = new ArrayList<>();

    /**
     * True from the moment a date is picked until showPoint has handled the search result. It
     * selects the search cache key and keeps setMarker from starting the animation.
     */
    private boolean isSearch = false ;
    private UpdateReceiver receiver;
    /**
     * Date of the last search, filled in the picker callback.
     */
    private eventDataStruct.Data searchTime;
    /**
     * The marker animation posted to handler. It is removed before each map clear or rebuild, so a
     * stale animation does not keep adding markers.
     */
    private Runnable updatePins;

    private Boolean RescuePositionOpen = true;
    private Handler handler = new Handler();
    /**
     * Animation cursor: the index of the next marker to add. It counts down from the last point to
     * 0, and the animation stops once it drops below 0.
     */
    private int pointIndex = 0;

    /**
     * Numbered marker icons, 22 for each location type. Point i uses icon i only when the whole
     * set has at most 22 points; otherwise every point takes the type's marker0 icon.
     */
    private static int[] GsmDrawableId = new int[]{
            R.drawable.gsm_marker1, R.drawable.gsm_marker2, R.drawable.gsm_marker3, R.drawable.gsm_marker4,
            R.drawable.gsm_marker5, R.drawable.gsm_marker6, R.drawable.gsm_marker7, R.drawable.gsm_marker8,
            R.drawable.gsm_marker9, R.drawable.gsm_marker10,R.drawable.gsm_marker11,R.drawable.gsm_marker12,
            R.drawable.gsm_marker13,R.drawable.gsm_marker14,R.drawable.gsm_marker15,R.drawable.gsm_marker16,
            R.drawable.gsm_marker17,R.drawable.gsm_marker18,R.drawable.gsm_marker19,R.drawable.gsm_marker20,
            R.drawable.gsm_marker21,R.drawable.gsm_marker22};

    private static int[] GpsDrawableId = new int[]{
            R.drawable.gps_marker1, R.drawable.gps_marker2, R.drawable.gps_marker3, R.drawable.gps_marker4,
            R.drawable.gps_marker5, R.drawable.gps_marker6, R.drawable.gps_marker7, R.drawable.gps_marker8,
            R.drawable.gps_marker9, R.drawable.gps_marker10,R.drawable.gps_marker11,R.drawable.gps_marker12,
            R.drawable.gps_marker13,R.drawable.gps_marker14,R.drawable.gps_marker15,R.drawable.gps_marker16,
            R.drawable.gps_marker17,R.drawable.gps_marker18,R.drawable.gps_marker19,R.drawable.gps_marker20,
            R.drawable.gps_marker21,R.drawable.gps_marker22};

    private static int[] WifiDrawableId = new int[]{
            R.drawable.wifi_marker1, R.drawable.wifi_marker2, R.drawable.wifi_marker3, R.drawable.wifi_marker4,
            R.drawable.wifi_marker5, R.drawable.wifi_marker6, R.drawable.wifi_marker7, R.drawable.wifi_marker8,
            R.drawable.wifi_marker9, R.drawable.wifi_marker10,R.drawable.wifi_marker11,R.drawable.wifi_marker12,
            R.drawable.wifi_marker13,R.drawable.wifi_marker14,R.drawable.wifi_marker15,R.drawable.wifi_marker16,
            R.drawable.wifi_marker17,R.drawable.wifi_marker18,R.drawable.wifi_marker19,R.drawable.wifi_marker20,
            R.drawable.wifi_marker21,R.drawable.wifi_marker22};

    /**
     * Action name used as a case label in UpdateReceiver.
     */
    static final String MAP_DATA_KEY = "map_data";

    /**
     * The host must be a MainPageActivity; any other host makes the cast throw ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (MainPageActivity) activity;
    }

    /**
     * Binds the views, registers UpdateReceiver for the service broadcasts, and hooks up the click
     * handlers and the map-loaded callback. No data is requested here; the first request waits
     * until the map reports that it has loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.baidu_map_activity_area, container, false);
        mapListView = (RelativeLayout) view.findViewById(R.id.list);
        PosistionAddress = (TextView) view.findViewById(R.id.position_text);
        MyApplication.setTextSize(PosistionAddress, GlobalTextSize.TEXT);
        sideBar = (ImageButton) view.findViewById(R.id.imgSideBar);
        // The progress bar, the empty-state text and the list are looked up inside the side panel,
        // not in the whole layout.
        activeListProgressBar = (ProgressBar) mapListView.findViewById(R.id.progress);
        tvListNoData = (TextView) mapListView.findViewById(R.id.list_text);
        activeListView = (ListView) mapListView.findViewById(R.id.active_listview);
        mapView = (MapView) view.findViewById(R.id.mapview);
        mBaiduMap = mapView.getMap();
        // The receiver stays registered from view creation until onDestroyView.
        IntentFilter filter = new IntentFilter("update_map");
        filter.addAction("update_map");
        filter.addAction("permission check error");
        filter.addAction("network error");
        filter.addAction("forground");
        receiver = new UpdateReceiver();
        getActivity().registerReceiver(receiver, filter);
        IntentFilter filter2 = new IntentFilter();
        setClickEvent();
        setBaiduMapListener();
        return view;
    }

    /**
     * The header is set up on every start, so the title, search button and map-type button come
     * back when the user returns to this page. The map type follows the saved display mode, where
     * 0 selects the normal map.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.setHeaderTitle(getString(R.string.btn_active_area));
            listener.setSearch(R.drawable.search_1, clickSearchBtn);
            if (PrefConstant.getMapDisplayMode(getActivity()) == 0) {
                listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
                setMapType(BaiduMap.MAP_TYPE_NORMAL);
            } else {
                listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
                setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            }
        }
        // Uses getView(), so it must run after onCreateView has returned the view.
        setTextSubSize(R.id.textGPS, R.id.textGSM, R.id.textWIFI);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    ;

    @Override
    public void onPause() {
        super.onPause();
    }

    ;

    @Override
    public void onStop() {
        super.onStop();
    }

    ;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered in onCreateView is unregistered with its view.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending marker posts are removed before the map view is destroyed, so a delayed run
        // cannot touch a dead map.
        if (updatePins != null && handler != null){
            handler.removeCallbacks(updatePins);
        }
        mapView.onDestroy();
    }

    ;

    /**
     * Stops the running animation and empties the map before asking for a fresh action-28 update,
     * so old markers are not shown while the new data loads.
     */
    @Override
    public void onFooterBarChangePage() {
        if (updatePins != null && handler != null) handler.removeCallbacks(updatePins);
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        sendUpdateIntent(28);
    }

    @Override
    public void setPositionRescueInterface(PositionRescueFragment.PositionRescueInterface tc) {
        positionRescueInterface = tc;
    }

    /**
     * Returns false and does no work; this fragment reloads through sendUpdateIntent and the
     * broadcast path instead.
     */
    @Override
    public boolean refreshMap() {
        return false;
    }

    /**
     * 在此無作用
     */
    @Override
    public void changMapSatellite(Boolean isSatellite) {

    }


    /**
     * Opens a date picker. On a pick it marks the fragment as searching, slides in the side list
     * and asks the service for action 58 with the chosen day's start time. The result arrives
     * through UpdateReceiver, the same way as a normal update.
     */
    View.OnClickListener clickSearchBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A fresh Data object for each search; its getSec() value is passed to the picker as
            // the initial time.
            searchTime = new eventDataStruct.Data();

            // The dialog needs an activity that is present and a fragment that is not detached.
            if(getActivity() != null && !isDetached()){
                new DatePickerDialog(getActivity(), getString(R.string.text_active_area_search), null,
                        new DatePickerDialog.onClickListener() {
                            @Override
                            public boolean onClick(long timeMill) {

                                showWaitProgress(getActivity());

                                // Set before the request, so that when the broadcast arrives
                                // readActiveAreaData reads the search cache key.
                                isSearch = true;

                                // The panel is opened here because showPoint refreshes the list
                                // only while the panel is visible, so the search result lands in
                                // it.
                                if (mapListView != null){
                                    if (mapListView.getVisibility() == View.GONE){
                                        mapListView.setVisibility(View.VISIBLE);
                                        mapListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
                                        hideSideBar();
                                    }
                                }

                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(timeMill);
                                searchTime.setYear(cal.get(Calendar.YEAR) + "");
                                // Calendar months start at 0, so 1 is added: March has MONTH 2 and
                                // is stored as "3".
                                searchTime.setMon((cal.get(Calendar.MONTH) + 1) + "");
                                searchTime.setDay(cal.get(Calendar.DAY_OF_MONTH) + "");
                                // Only the date part is kept. The chosen instant is formatted as
                                // yyyy/MM/dd, and GMTHandler.stringToTime, given 9 as its second
                                // argument, turns that string into the time_start value.
                                SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd");
                                Long time = GMTHandler.stringToTime(mFormat.format(cal.getTime()), 9);

                                // 發送查詢攜帶資訊
                                Intent intent = new Intent(getActivity(), UpdateIntentService.class);
                                // Same credentials as sendUpdateIntent; only the action and the
                                // time_start extra differ.
                                ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(getActivity()));
                                intent.putExtra("action", 58);
                                intent.putExtra("account", Gooson.getCurrentUserAccount());
                                intent.putExtra("hash", attr.getHashData());
                                intent.putExtra("timestamp", attr.getTimeStamp());
                                intent.putExtra("login_account", Gooson.getLoginAccount());
                                intent.putExtra("uuid", Gooson.getDeviceIMEI());
                                intent.putExtra("time_start", time);
                                getActivity().startService(intent);
                                return true;
                            }
                        }, searchTime.getSec().longValue()).show();
            }

        }
    };

    /**
     * Toggles between the normal and satellite map. The current mode is read from the saved
     * display mode and setMapType saves the new one, so each click flips the last saved choice.
     */
    View.OnClickListener clickMapSatelite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            if (PrefConstant.getMapDisplayMode(getActivity()) == 0) {
                listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
                setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            } else {
                listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
                setMapType(BaiduMap.MAP_TYPE_NORMAL);
            }
        }
    };

    /**
     * The side-bar button opens the list panel and the panel's own button closes it. A list row
     * either replays all points or shows a single one.
     */
    private void setClickEvent() {
        sideBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActiveListView();
            }
        });

        mapListView.findViewById(R.id.imgSideBar2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActiveListView();
            }
        });

        activeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApplication.log(TAG, "click item: " + position);
                if (activeAreaDataList != null){
                    System.out.println("onItemClick data.size=" + activeAreaDataList.size() + " position=" + position);
                    if (activeAreaDataList.size() > 0){
                        // Row 0 of the list is the "show all" entry. It restarts the animation
                        // from the last point on a cleared map. Rows from 1 onward carry the
                        // data index of their point.
                        if (position == 0){
                            // 點0依序顯示所有位置
                            if (updatePins != null && handler != null) {
                                handler.removeCallbacks(updatePins);
                            }
                            mBaiduMap.clear();
                            // With 5 points the cursor starts at 4. After a 1 s delay the replay
                            // adds the points labelled 5, 4, 3, 2 and 1, one per second.
                            pointIndex = optionList.size()-1;
                            handler.postDelayed(updatePins,1000);
                        } else {
                            // 點1~max顯示單一位置
                            if (updatePins != null && handler != null) {
                                handler.removeCallbacks(updatePins);
                            }
                            mBaiduMap.clear();
                            // The row's "index" entry, not its row position, gives the data index,
                            // because showListData skips points that have no valid time. If data
                            // index 1 has no time, row 2 holds index 2, so the row position minus
                            // 1 would pick the wrong point.
                            showSinglePoint((Integer) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("index"));
                        }
                    }
                }
            }
        });
    }

    private void setBaiduMapListener(){
        //百度地图各种事件的监听器，只有加载完成回调被设置

        // 地图状态改变的监听
        BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }
        };

        // 地图单击事件的监听
        BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        };

        // 地图加载完成后取得活動範圍資料
        BaiduMap.OnMapLoadedCallback onMapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                System.out.println("地圖加載完畢");
                sendUpdateIntent(28);
            }
        };

        // 地图双击事件的监听
        BaiduMap.OnMapDoubleClickListener onMapDoubleClickListener = new BaiduMap.OnMapDoubleClickListener() {
            @Override
            public void onMapDoubleClick(LatLng latLng) {

            }
        };

        // 地图长按事件的监听
        BaiduMap.OnMapLongClickListener onMapLongClickListener = new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {

            }
        };

        // Marker 点击事件的监听
        BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                return false;
            }
        };

        // 我的位置点击事件的监听
        BaiduMap.OnMyLocationClickListener onMyLocationClickListener = new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                return false;
            }
        };

        // 地图截图回调
        BaiduMap.SnapshotReadyCallback snapshotReadyCallback = new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {

            }
        };

        //设置地图加载完成监听
        mBaiduMap.setOnMapLoadedCallback(onMapLoadedCallback);
    }

    /**
     * Starts UpdateIntentService with the given action and the current user's credentials; the
     * reply comes back as a "forground" broadcast. The wait progress shown here is hidden later by
     * setMarker, by updateMapMarkers on an empty list, or by readActiveAreaData when it reports an
     * error.
     */
    private void sendUpdateIntent(int type) {
        showWaitProgress(getActivity());
        Intent intent = new Intent(getActivity(), UpdateIntentService.class);
        intent.putExtra("action", type);
        // The hash and the timestamp come from the same ApiAttr instance, so they are sent as a
        // matching pair.
        ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(getActivity()));
        intent.putExtra("account", Gooson.getCurrentUserAccount());
        intent.putExtra("hash", attr.getHashData());
        intent.putExtra("timestamp", attr.getTimeStamp());
        intent.putExtra("login_account", Gooson.getLoginAccount());
        intent.putExtra("uuid", Gooson.getDeviceIMEI());
        getActivity().startService(intent);

    }

    /**
     * Applies the map type and saves it as the display mode. Any other type value is ignored and
     * nothing is saved.
     */
    private void setMapType(int mapType) {
        switch (mapType) {
            case BaiduMap.MAP_TYPE_NORMAL:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//普通视图 此为2D图
                PrefConstant.setMapModeIsStreet(getActivity());
                break;
            case BaiduMap.MAP_TYPE_SATELLITE:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);//卫星图
                PrefConstant.setMapModeIsSatellite(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Loads the cached result for account and refreshes the text, the list and the markers. In
     * search mode the markers are rebuilt without starting the animation and the map is then
     * cleared, so the search result is reached only through the side list. The flag is cleared
     * last because readActiveAreaData and setMarker both read it.
     */
    private void showPoint(String account, boolean showMsg) {
        System.out.println("showPoint");
        activeAreaDataList = readActiveAreaData(account, showMsg);
        if (activeAreaDataList == null){
            PosistionAddress.setText(getString(R.string.text_active_area_no_data));
        } else {
            if (activeAreaDataList.size() == 0){
                PosistionAddress.setText(getString(R.string.text_active_area_no_data));
            }
            // The list is refreshed only while the panel is already open; otherwise it is built
            // the next time the side bar is tapped.
            if (mapListView.getVisibility() == View.VISIBLE){
                showActiveListView();
            }
        }

        if (!isSearch){
            updateMapMarkers(activeAreaDataList);
        } else{
            if (updatePins != null && handler != null) handler.removeCallbacks(updatePins);
            updateMapMarkers(activeAreaDataList);
            mBaiduMap.clear();
            isSearch = false;
        }
    }

    /**
     * Parses the cached reply: a JSON array whose first object holds status and, on success, a
     * count and seven parallel arrays of single-field objects. It returns null on an empty cache,
     * an error status or a JSON error before the list is created, and otherwise count items. A
     * missing field becomes -1, an empty address or 0.0 coordinates.
     */
    private ArrayList<ActiveAreaData> readActiveAreaData(String account, boolean showMsg) {
        String key;
        String dataList;
        // isSearch picks the key: for account "abc" a normal load reads activearea_abc and a
        // search reads activearea_search_abc.
        if(!isSearch){
            key = "activearea_" + account;
            dataList = Util.readDataFromCatch(getActivity(), key);
        }else {
            key = "activearea_search_" + account;
            dataList = Util.readDataFromCatch(getActivity(), key);
        }

        MyApplication.log(TAG, "[" + dataList + "]");
        ArrayList<ActiveAreaData> dataArray = null;

        // An empty cache counts as a failed update; showMsg decides whether the user is told.
        if (dataList.equals("")) {
            if (showMsg && !isDetached()) {
                showAlert(getString(R.string.alert_update_failed));
                hideProgress();
            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray(dataList);
                JSONObject obj = jsonArray.getJSONObject(0);
                Log.e("BauduMapActivityArea",dataList);
                // Status "1" marks a server error, and parseErrorCodeMessage turns its msg code
                // into text.
                if (obj.getString("status").equals("1")) {
                    String errorMsg = ((MyApplication) getActivity().getApplication()).parseErrorCodeMessage(obj.optString("msg"));
                    MyApplication.log(TAG, "error msg = [" + errorMsg + "]");
                    if (showMsg && !isDetached()) {
                        CustomDialog dialog = new CustomDialog.Builder(getActivity())
                                .setTitle(getString(R.string.text_alert))
                                .setMessage(errorMsg)
                                .setCenterButton(getString(R.string.btn_confirm), null).create();
                        dialog.show();
                        hideProgress();
                    }
                } else {
                    // count drives the loop, so each of the seven arrays must hold at least count
                    // objects. A missing count gives 0, which yields an empty list rather than
                    // null.
                    int count = obj.optInt("count", 0);
                    JSONArray radius = obj.getJSONArray("radius");
                    JSONArray time = obj.getJSONArray("time");
                    JSONArray electricity = obj.getJSONArray("electricity");
                    JSONArray type = obj.getJSONArray("type");
                    JSONArray location = obj.getJSONArray("location");
                    JSONArray longitude = obj.getJSONArray("longitude");
                    JSONArray latitude = obj.getJSONArray("latitude");
                    dataArray = new ArrayList<ActiveAreaData>();


                    for (int i = 0; i < count; i++) {
                        ActiveAreaData data = new ActiveAreaData();
                        data.setIndex(i);
                        data.setRadius(radius.getJSONObject(i).optInt("radius", -1));
                        try {
                            // Times are read as "yyyy-MM-dd HH:mm" in the default time zone. Any
                            // parse failure stores -1, which later shows as no data and keeps the
                            // point out of the side list.
                            data.setTimeMill(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time.getJSONObject(i).getString("time")).getTime());
                        } catch (Exception e) {
                            if (MyApplication.inDebug)
                                e.printStackTrace();
                            data.setTimeMill(-1L);
                        }
                        data.setElectricity(electricity.getJSONObject(i).optInt("electricity", -1));
                        data.setLocationType(type.getJSONObject(i).optInt("location_type", -1));
                        data.setAddress(location.getJSONObject(i).optString("location"));
                        data.setLongitude(longitude.getJSONObject(i).optDouble("longitude", 0f));
                        data.setLatitude(latitude.getJSONObject(i).optDouble("latitude", 0f));
                        dataArray.add(data);
                    }
                }
            } catch (JSONException e) {
                if (MyApplication.inDebug)
                    e.printStackTrace();

                if (showMsg && !isDetached()) {
                    showAlert(getString(R.string.alert_lost_connection));
                    hideProgress();
                }
            }
        }
        return dataArray;
    }

    /**
     * Rebuilds the display arrays from dataList, one entry per point in order, and then draws the
     * markers; a null list changes nothing. Sentinels become readable values: radius -1 becomes 0,
     * a -1 time or electricity becomes the no-data text, and electricity 85 becomes "85%".
     */
    public void updateMapMarkers(ArrayList<ActiveAreaData> dataList) {

        if (dataList != null) {
            RadiusArray = new ArrayList<>();
            TimeArray = new ArrayList<>();
            ElectoricityArray = new ArrayList<>();
            TypeArray = new ArrayList<>();
            LocationArray = new ArrayList<>();
            LongitudeArray = new ArrayList<>();
            LatitudeArray = new ArrayList<>();

            // The time text uses the localized format_timeToMonth pattern.
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_timeToMonth));
            Calendar cal = Calendar.getInstance();
            for (ActiveAreaData item : dataList) {
                if (item.getRadius() == -1)
                    RadiusArray.add(0);
                else
                    RadiusArray.add(item.getRadius());

                if (item.getTimeMill() == -1)
                    TimeArray.add(getString(R.string.no_data));
                else {
                    cal.setTimeInMillis(item.getTimeMill());
                    TimeArray.add(sdf.format(cal.getTime()));
                }

                if (item.getElectricity() == -1)
                    ElectoricityArray.add(getString(R.string.no_data));
                else
                    ElectoricityArray.add(item.getElectricity() + "%");

                if (item.getLocationType() == -1)
                    TypeArray.add(-1);
                else
                    TypeArray.add(item.getLocationType());

                if (item.getAddress().equals(""))
                    LocationArray.add(getString(R.string.no_data));
                else
                    LocationArray.add(item.getAddress());

                LongitudeArray.add(item.getLongitude());
                LatitudeArray.add(item.getLatitude());
            }

            // An empty list clears the map and reports no data instead of starting an empty
            // animation.
            if (LongitudeArray.size() == 0) {
                mBaiduMap.clear();
                hideProgress();
                Toast.makeText(view.getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();//顯示文字訊息
                PosistionAddress.setText(R.string.no_data);
            } else
                setMarker(LatitudeArray, LongitudeArray, TypeArray);
        }
    }


    /**
     * Converts each GPS coordinate to the map's coordinate system, picks an icon by location type
     * and builds one marker option per point, then creates updatePins to add the markers one by
     * one. Icons are numbered only when there are at most 22 points: 5 GPS points get gps_marker1
     * to gps_marker5, while 23 points all get gps_marker0. Types 2 and 3 and any other type share
     * the GSM icons.
     */
    private void setMarker(ArrayList<Double> LatitudeMarkerArray, ArrayList<Double> LongitudeMarkerArray, ArrayList<Integer> TypeMarkerArray) {
        optionList = new ArrayList<>();
        pointList = new ArrayList<>();
        mBaiduMap.clear();
        BitmapDescriptor bitmap = null;
        double lat = 0, lng = 0;
        int size = LatitudeMarkerArray.size();

        for (int i = 0; i < LatitudeMarkerArray.size(); i++) {
            lat = LatitudeMarkerArray.get(i);
            lng = LongitudeMarkerArray.get(i);

            LatLng point = new LatLng(lat, lng);
//  坐標變換
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(point);
            LatLng converterPoint = converter.convert();

            // pointList keeps the converted point, while LatitudeArray and LongitudeArray keep the
            // raw values shown in the text.
            pointList.add(converterPoint);

            switch (TypeMarkerArray.get(i)) {
                case 0:   //gps
                    if (size <= GpsDrawableId.length){
                        bitmap = BitmapDescriptorFactory.fromResource(GpsDrawableId[i]);
                    } else {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gps_marker0);
                    }
                    break;
                case 1:   //wifi
                    if (size <= WifiDrawableId.length){
                        bitmap = BitmapDescriptorFactory.fromResource(WifiDrawableId[i]);
                    } else {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.wifi_marker0);
                    }
                    break;
                case 2:    //gsm
                case 3:
                    if (size <= GsmDrawableId.length){
                        bitmap = BitmapDescriptorFactory.fromResource(GsmDrawableId[i]);
                    } else {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
                    }
                    break;
                default:
                    if (size <= GsmDrawableId.length){
                        bitmap = BitmapDescriptorFactory.fromResource(GsmDrawableId[i]);
                    } else {
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
                    }
                    break;

            }
            // zIndex 1000 - i gives earlier points the larger value: point 0 gets 1000 and point 4
            // gets 996.
            OverlayOptions option = new MarkerOptions()
                    .position(converterPoint)
                    .icon(bitmap)
                    .zIndex(1000-i)
                    .draggable(true);
            optionList.add(option);

        }

        // 從最後一點開始，每秒往前加一個標記
        pointIndex = optionList.size() - 1;
        // The earlier animation is removed before updatePins is replaced; otherwise its handle
        // would be lost while it kept reposting itself.
        if(updatePins != null && handler != null) {
            handler.removeCallbacks(updatePins);
        }
        updatePins = new Runnable() {
            @Override
            public void run() {
                // With 3 points the runs add indexes 2, 1 and 0. The next run sees -1 and does not
                // repost, which ends the animation. Markers are only ever added, so earlier ones
                // stay on the map.
                if (pointIndex >= 0) {
                    System.out.println("pointIndex = " + pointIndex);
                    marker = (Marker) (mBaiduMap.addOverlay(optionList.get(pointIndex)));
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(pointList.get(pointIndex))
                            .zoom(17)
                            .build();

                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
//改變地圖狀態
                    mBaiduMap.setMapStatus(mMapStatusUpdate);

                    String electric = ElectoricityArray.get(pointIndex);
                    String time = TimeArray.get(pointIndex);
                    Double lon = LongitudeArray.get(pointIndex);
                    Double lat = LatitudeArray.get(pointIndex);

                    // The text shows the 1-based number, the time and the electricity, then the
                    // raw longitude followed by the latitude.
                    PosistionAddress.setText((pointIndex + 1) + ") " + time + "　" + MyApplication.getAppContext().getString(R.string.text_electric) +
                            ":" + electric + "\n" + lon + "," + lat);

                    pointIndex--;

                    handler.postDelayed(this, 1000);
                }
            }
        };

        // In search mode the Runnable is built but not posted; the side list's show-all row starts
        // it later.
        if (!isSearch) {
            handler.postDelayed(updatePins, 1000);
        }
        hideProgress();
    }

    /**
     * Draws one marker for the given data index, centers the map on it at zoom 17 and shows its
     * details. It then starts a reverse geocode that adds an address line when the answer arrives.
     * The icon rule matches setMarker, so a point keeps the icon it had in the animation.
     */
    private void showSinglePoint(int position){
        System.out.println("position = " + position);
        double lat = LatitudeArray.get(position);
        double lng = LongitudeArray.get(position);

        LatLng point = new LatLng(lat, lng);
//  坐標變換
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(point);
        LatLng converterPoint = converter.convert();
        double converterlat = converterPoint.latitude;
        double converterlng = converterPoint.longitude;


        BitmapDescriptor bitmap = null;
        // size is the point count from the last setMarker run, and it decides between numbered
        // icons and marker0.
        int size = pointList.size();
        System.out.println("size = " + size);
        switch (TypeArray.get(position)) {
            case 0:   //gps
                if (size <= GpsDrawableId.length){
                    bitmap = BitmapDescriptorFactory.fromResource(GpsDrawableId[position]);
                } else {
                    bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gps_marker0);
                }
                break;
            case 1:   //wifi
                if (size <= WifiDrawableId.length){
                    bitmap = BitmapDescriptorFactory.fromResource(WifiDrawableId[position]);
                } else {
                    bitmap = BitmapDescriptorFactory.fromResource(R.drawable.wifi_marker0);
                }
                break;
            case 2:    //gsm
            case 3:
                if (size <= GsmDrawableId.length){
                    bitmap = BitmapDescriptorFactory.fromResource(GsmDrawableId[position]);
                } else {
                    bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
                }
                break;
            default:
                if (size <= GsmDrawableId.length){
                    bitmap = BitmapDescriptorFactory.fromResource(GsmDrawableId[position]);
                } else {
                    bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
                }
                break;

        }

        // zIndex 10 is enough because the list click clears the map before this single marker is
        // added.
        OverlayOptions option = new MarkerOptions()
                .position(converterPoint)
                .icon(bitmap)
                .zIndex(10)
                .draggable(true);

        marker = (Marker) (mBaiduMap.addOverlay(option));

        MapStatus mMapStatus = new MapStatus.Builder()
                .target(converterPoint)
                .zoom(17)
                .build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改變地圖狀態
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        String electric = ElectoricityArray.get(position);
        String time = TimeArray.get(position);
        PosistionAddress.setText((position + 1) + ") " + time + "　" + MyApplication.getAppContext().getString(R.string.text_electric) +
                ":" + electric + "\n" + lng + "," + lat);

        // The converted point is used for the geocode query, while the raw coordinates go into the
        // text.
        getAddress(converterlat, converterlng, lat, lng, position, electric, time);
    }

    /**
     * Applies the list sub-item text size to each of the given view ids.
     */
    private void setTextSubSize(int ... resId){
        for (int i = 0; i < resId.length; i++){
            MyApplication.setTextSize(getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM_SUB);
        }
    }

    //從側邊顯示列表
    private void showActiveListView(){
        // Even when the panel is already open, the list is rebuilt from the current data.
        sendEventToGA("View_Move_Area", "Click_Side_Bar");

        if (mapListView != null){
            if (mapListView.getVisibility() == View.GONE){
                mapListView.setVisibility(View.VISIBLE);
                mapListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
                hideSideBar();
            }
            showListData();
        }
    }

    /**
     * The panel is set to GONE, and the side-bar button shown again, only when the slide-out
     * animation ends, so the animation plays on a visible view.
     */
    private void hideActiveListView(){
        if (mapListView != null){
            if (mapListView.getVisibility() == View.VISIBLE){
                Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        if (mapListView != null){
                            mapListView.setVisibility(View.GONE);
                        }
                        showSideBar();
                    }
                });
                mapListView.startAnimation(ani);
            }
        }
    }

    // 填充Listview
    private void showListData(){
        // Shows the spinner, then fills the list 500 ms later. With data there is a leading "show
        // all" row, followed by one row per point with a valid time. Each row stores its data
        // index under "index", which onItemClick reads.
        if (activeListProgressBar != null){
            activeListProgressBar.setVisibility(View.VISIBLE);
        }

        // The delayed build reads activeAreaDataList when it runs, so it uses whatever data
        // showPoint stored last.
        handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                if (activeAreaDataList != null){
                    if (activeAreaDataList.size() == 0){
                        tvListNoData.setVisibility(View.VISIBLE);
                    } else {
                        tvListNoData.setVisibility(View.GONE);
                    }

                    String KEY_TITLE = "ItemTitle";
                    String KEY_CONTENT = "ItemText";
                    ArrayList<HashMap<String,Object>> listData = new ArrayList<HashMap<String,Object>>();

                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_timeToMonth));

                    if (activeAreaDataList.size() > 0){
                        ActiveAreaData data = activeAreaDataList.get(0);
                        HashMap<String,Object> map;

                        map = new HashMap<String, Object>();
                        map.put(KEY_TITLE, "");
                        map.put(KEY_CONTENT, getString(R.string.show_all));
                        listData.add(map);
                    }

                    for (int i = 0; i < activeAreaDataList.size(); i ++){
                        ActiveAreaData data = activeAreaDataList.get(i);
                        HashMap<String,Object> map;

                        map = new HashMap<String, Object>();
                        map.put(KEY_TITLE, (i + 1) + ".");
                        map.put("index", i);
                        // Points whose time is -1 get no row, so row numbers and data indexes can
                        // differ.
                        if (data.getTimeMill() > 0){
                            // The millisecond value is passed straight to format; SimpleDateFormat
                            // accepts a Number as a date.
                            map.put(KEY_CONTENT, sdf.format(data.getTimeMill()));
                            listData.add(map);
                        }
                    }
                    SimpleAdapter adapter=new SimpleAdapter(getActivity(), listData,
                            R.layout.active_area_listitem, new String[] {KEY_TITLE, KEY_CONTENT},
                            new int[] {R.id.listItemTitle,R.id.listItemText});

                    activeListView.setAdapter(adapter);

                }
                if (activeListProgressBar != null){
                    activeListProgressBar.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    private void hideSideBar(){
        if (sideBar != null){
            sideBar.setVisibility(View.GONE);
        }
    }

    private void showSideBar(){
        if (sideBar != null){
            sideBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a reverse geocode for the converted lat and lng on a new GeoCoder. When the answer
     * arrives, the address text is rewritten with the point's details plus the address, or plus
     * the no-area text when the address is null. The result reaches the screen only through the
     * listener; the returned value is null and showSinglePoint ignores it.
     */
    private String getAddress(double lat, double lng, final double gpsLat, final double gpsLng, final int position,
                              final String electric, final String time) {

        GeoCoder coder = GeoCoder.newInstance();
//搜索参数设置
        ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
        ReverseGeoCodeOption result = reverseCode.location(new LatLng(lat,lng));

        coder.reverseGeoCode(result);
        coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                try {
                    PosistionAddress.setText((position + 1) + ") " + time + "　" + MyApplication.getAppContext().getString(R.string.text_electric) +
                            ":" + electric + "\n" + gpsLng + "," + gpsLat + "\n" + getString(R.string.text_location) + ":" +
                            (result.getAddress() == null? getString(R.string.text_active_no_area_search) : result.getAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                try {
                    PosistionAddress.setText((position + 1) + ") " + time + "　" + MyApplication.getAppContext().getString(R.string.text_electric) +
                            ":" + electric + "\n" + gpsLng + "," + gpsLat + "\n" + getString(R.string.text_location) + ":" +
                            (geoCodeResult.getAddress() == null? getString(R.string.text_active_no_area_search) : geoCodeResult.getAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return null;
    }

    /**
     * Handles only "forground" broadcasts for the current user's account with type 28 or 58.
     * Return type 1 loads the new data. Types 2 and 3 first show the server message when one is
     * present, then still load whatever is cached; any other return type does nothing.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "forground":
                    String updateAccount = intent.getStringExtra("account");
                    // Replies for another account, or with no account, are dropped, so they cannot
                    // overwrite the current user's view.
                    if (updateAccount == null || !updateAccount.equals(Gooson.getCurrentUserAccount())) {
                        break;
                    }
                    int updateType = intent.getIntExtra("type", 0);
                    if(updateType == 28 || updateType == 58){
                        int returnType = intent.getIntExtra("return_type", 0);
                        switch (returnType) {
                            case 1:
                                System.out.println("onReceive");
                                showPoint(updateAccount, true);
                                break;
                            case 2:
                            case 3:
                                // For error replies the account comes from the current user index,
                                // not from the broadcast.
                                String account = Gooson.getUserAccountArray().get(Gooson.CurrentUserIndex);
                                String msg = intent.getStringExtra("message");

                                if (msg != null) {
                                    String errorMsg = ((MyApplication) getActivity().getApplication()).parseErrorCodeMessage(msg);
                                    showAlert(errorMsg);
                                } else {
                                    MyApplication.log(TAG, "RETURN_UPDATE_ERROR, msg=null");
                                }
                                showPoint(account, true);
                                break;
                        }
                    }
                    break;
                case "network error":
                case "permission check error":
                case MAP_DATA_KEY:
            }
        }
    }

}
