/*
 * Hosts a Baidu MapView inside a fragment and draws one geofence from data supplied by a
 * GeoFenceInterface: a marker per point, a filled polygon through them, and the camera centred on
 * the points' average. refreshMap runs on every resume, fetches the fence list, clamps
 * selectedFenceIndex, then draws the selected fence at once and again through handlerMap 500 ms
 * later. Map lifecycle calls are forwarded to the MapView, and pending handler messages are
 * dropped before the view is destroyed.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.welvizo.angelcare.map.GeoFenceData;
import com.welvizo.angelcare.map.IGeoFenceMapActivity;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceBuiduMapActivity extends BaseFragment implements IGeoFenceMapActivity {

	MapView mapView = null;

	private BaiduMap mBaiduMap;
	View view;
	private WarmSettingGeoFenceFragment.GeoFenceInterface geoFenceInterface = null;
	/**
	 * Set by setSelectedFenceIndex; refreshMap lowers it to the last index when the list is
	 * shorter, e.g. 4 with 2 fences becomes 1.
	 */
	private int selectedFenceIndex = 0;
	private GeoFenceData posData = null;
	
	private Marker marker;
	
	/**
	 * One icon shared by every point marker.
	 */
	BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.r);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The SDK is initialised before inflating because the layout contains the MapView.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		view = inflater.inflate(R.layout.map_view_baidu_positionrescue, container, false);			
		mapView = (MapView) view.findViewById(R.id.mapview);

		mBaiduMap = mapView.getMap();
		
		return view;
	}
    
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Redraws on each resume; this does nothing until setGeoFenceInterface has supplied a
		// source.
		refreshMap();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Cleared first so a delayed draw cannot reach the map after onDestroy.
		handlerMap.removeCallbacksAndMessages(null);
		mapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void setCreateFenceInterface(GeoFenceCreate.CreateFenceInterface tc) {

	}

	@Override
	public void setGeoFenceInterface(WarmSettingGeoFenceFragment.GeoFenceInterface tc) {
		geoFenceInterface = tc;
	}

	@Override
	public boolean refreshMap() {

		// Returns false with no interface or no data, and true otherwise, even for an empty fence
		// list.
		if(geoFenceInterface == null){
			return false;
		}else{
			posData = geoFenceInterface.getGeoFence();

			if (posData == null)
				return false;
			else{
				if (posData.getData().size() > 0){
					System.out.println("map refreshMap22222222222222222貼心設定 -> 電子圍籬");
					ArrayList<GeoFenceData.Data> dat = posData.getData();					
					System.out.println("dat.size()..."+ dat.size());
					if (dat.size() > 0) {
						selectedFenceIndex = (selectedFenceIndex > dat.size() - 1) ? dat.size() - 1 : selectedFenceIndex;
						// Queues a second draw of the same point list 500 ms later through
						// handlerMap.
						handlerMap.sendMessageDelayed(handlerMap.obtainMessage(0, dat.get(selectedFenceIndex).getPoints()), 500);
					}
				}

				try{
					// Draws immediately; an empty fence list makes get throw here, the exception
					// is printed and nothing is drawn.
					setMarkers(posData.getData().get(selectedFenceIndex).getPoints());
				} catch (Exception e){
					e.printStackTrace();
				}

				return true;
			}
		}
	}
	
	@Override
	public void changMapSatellite(Boolean SatelliteStatus) {
		if(SatelliteStatus){
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		}
		else{
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		}
	}

	@Override
	public void setMarkers(ArrayList<GeoFenceData.Point> data) {
		// Removes earlier markers and polygons so each call shows only this fence.
		mBaiduMap.clear();

		//多边形
		List<LatLng> pts = new ArrayList<LatLng>();
		//地圖中點 為 經緯度增加後除以點的個數 
		double addLatPoint = 0;
		double addLngPoint = 0;
		
		for(int i=0;i < data.size();i++){
			LatLng getPoint = new LatLng(data.get(i).lat(), data.get(i).lng());
			pts.add(getPoint);

			//將點一個一個加起來
			addLatPoint += data.get(i).lat();
			addLngPoint += data.get(i).lng();
			OverlayOptions option = new MarkerOptions().position(getPoint).icon(bitmap).zIndex(17).draggable(false);
			// marker ends up holding only the last point added.
			marker = (Marker) mBaiduMap.addOverlay(option);
		}

		// The centre is the arithmetic mean, e.g. latitudes 25.0 and 25.2 give 25.1.
		addLatPoint = addLatPoint / data.size(); //加除後得到中心
		addLngPoint = addLngPoint / data.size(); 
		
		LatLng setCenter = new LatLng(addLatPoint, addLngPoint);
		MapStatus mMapStatus = new MapStatus.Builder().target(setCenter).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);        
		mBaiduMap.setMapStatus(mMapStatusUpdate);    

        //初始化多边形填充色
        OverlayOptions polygonOption = new PolygonOptions().points(pts).stroke(new Stroke(5, 0xAA5B9DFF)).fillColor(0xAADDE5FF);
        //在地图上添加多边形Option，用于显示
        mBaiduMap.addOverlay(polygonOption);
	}

	@Override
	public void setSelectedFenceIndex(int fenceIndex) {
		selectedFenceIndex = fenceIndex;
	}

	@Override
	public void clearMarkers() {
		mBaiduMap.clear();
	}
	
	@Override
	public void getMarkers() {
		
	}

	@Override
	public void search(String text) {

	}

    @Override
    public void searchSuggest(String keyWord) {

    }

	@SuppressLint("HandlerLeak")
	private Handler handlerMap = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg != null){
				switch (msg.what) {
					case 0:
					{
						// obj is the point list that refreshMap put into the message.
						setMarkers((ArrayList<GeoFenceData.Point>)msg.obj);
					}
					break;				
				default:
					break;
				}
			}
		}
	};

}
