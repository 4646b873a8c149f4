/*
 * Shows a Baidu map with a single draggable marker. onCreate inflates the layout, takes the
 * BaiduMap from the MapView and calls setMarker, which places the marker at the fixed
 * LatBaidu/LngBaidu coordinates and centres the camera there at zoom 12. Of the lifecycle
 * overrides, only onDestroy does more than call through to the superclass.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;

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
import com.baidu.mapapi.model.LatLng;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class PositionRescueBaiduMapActivity extends Activity{
	
	private static final String TAG = "BaiduPositionMapActivity";
	
	MapView mapView = null;
	BaiduMap mBaiduMap;
	Marker marker;
	/**
	 * Both constants are 0, so setMarker puts the marker and the camera centre at latitude 0,
	 * longitude 0.
	 */
	private static final double LatBaidu = 0,LngBaidu = 0;
	int radiusArray[] = {76,65,45,67,54};		
	Double longitudeArray[]={112.354468,110.354468,111.354468,113.354468,114.354468};
	Double latitudeArray[]={30.529005,31.529005,32.529005,29.529005,28.529005};
	private ArrayList<String> locationArray;
	private ArrayList<String> electricityArray;
	private ArrayList<String> timeArray;
	private ArrayList<Double> baiduLongitudeArray;
	private ArrayList<Integer> typeArray;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view_baidu_positionrescue);
		
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.mapview);
		
        //获取BaiduMap
        mBaiduMap = mapView.getMap();
		
        //调用设置标注点的方法
        setMarker();
    }

    /**
     * Builds the marker and the camera target from the same LatLng, so the map opens centred on
     * the marker. The overlay returned by addOverlay is cast to Marker and kept in the marker
     * field.
     */
    private void setMarker(){
		
      LatLng p1 = new LatLng(LatBaidu, LngBaidu);
		//设置marker图标
      BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.r);
		
      OverlayOptions option = new MarkerOptions()
		.position(p1)//设置位置坐标
        .icon(bitmap)//设置图标样式  
        .zIndex(15) //设置marker所在层级  
        .draggable(true); //设置手势拖拽 
		
       //在地图上添加marker，并显示
      marker = (Marker) mBaiduMap.addOverlay(option);
		
		//改变地图状态
      MapStatus mMapStatus = new MapStatus.Builder()
	  .target(p1)//地图目标中心点
      .zoom(12)//设置地图缩放级别
      .build();
		
      // The status is wrapped in an update and applied with setMapStatus, which jumps straight to
      // it rather than animating.
      MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		//改变地图状态
      mBaiduMap.setMapStatus(mMapStatusUpdate);
    }     
    
    @Override      
    public void onStart() 
    {
		super.onStart();            
    }   
    
    @Override      
    protected void onResume() 
    {      
		super.onResume();      
    }   
    
    @Override    
    protected void onDestroy() 
    {   
    	// The MapView is torn down before super.onDestroy, so its map resources are released while
    	// the activity is still intact.
    	mapView.onDestroy();
    	super.onDestroy();   
    }
    
    @Override    
    protected void onPause() 
    {   
    	super.onPause();   
    }
}
