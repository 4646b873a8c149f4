/*
 * Hosts a Baidu MapView from the layout and nudges its zoom controls away from the right edge, and
 * most map operations here have empty bodies. The working path is getAddress, which looks up an
 * address on a worker thread, stores it in addressMap by index, then builds a summary line on the
 * UI thread for the fragment callback. That summary reads the parallel electricity and time lists
 * at the same index, so those lists must already hold an entry for it.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.map.ActiveAreaData;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Baidu map
 * */
public class ActiveAreaBaiduMapActivity extends Activity {

	private static final String TAG = "BaiduActiveMapActivity";

	/**
	 * Maps a data index to its looked-up address, or to the no_data string when the lookup returns
	 * "1" or an empty string.
	 */
	private HashMap<Integer, String> addressMap;
	private ArrayList<Double> baiduLatitudeArray;
	private ArrayList<Double> baiduLongitudeArray;
	private ArrayList<String> electricityArray;
	private ArrayList<Double> latitudeArray;
	private ArrayList<String> locationArray;
	private ArrayList<Double> longitudeArray;
	private MapView mapView;
	private int pinCount;
	private ArrayList<Integer> radiusArray;
	private ArrayList<String> timeArray;
	private ArrayList<Integer> typeArray;
	private int currentRow = 0;
	private int animateIndex = 0;
	private Handler handler = new Handler();
	private boolean isClickOnPin = false;
	private boolean runfirst = false;

	/**
	 * Interface defined for updating text form map activity to fragment
	 */
	ActiveAreaFragment.ActiveAreaInterface activeAreaInterface = null;

	private Runnable updatePins = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_baidu_activearea);

		mapView = (MapView) findViewById(R.id.mapview);

		// controllers
		ZoomControls zoomControls = (ZoomControls) mapView.getChildAt(2);
		zoomControls.setPadding(0, 0, 120, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		System.out.println("stop");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the map view's own resources before the activity itself is torn down.
		mapView.onDestroy();
		super.onDestroy();
	}

	public void startCircleAnimate(int index) {
	}

	public void showPoint(int index) {
	}

	public void addAllOverlayItem() {
	}

	public void refresh() {
	}

	public void refresh(ArrayList<ActiveAreaData> data, boolean isMapSearch) {
	}

	private void initiateLayer() {
	}

	public void updateMapMarkers(ArrayList<ActiveAreaData> data, boolean isMapSearch) {
	}

	private void getAddress(final int index, final double lat, final double lon){
		
		// The address lookup runs on a new thread so the network call does not block the UI
		// thread.
		new Thread(){
			@Override
			public void run() {
				final String address = ApiHandler.
						getBaiduQueryReturnAddress(ActiveAreaBaiduMapActivity.this, lat, lon);
				
				if(address.equals("1") || address.equals("")) {
					addressMap.put(index, getString(R.string.no_data));
				}else{
					addressMap.put(index, address);
				}
				
				// The fragment callback changes views, so the text is built and delivered on the
				// UI thread.
				ActiveAreaBaiduMapActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String electric = electricityArray.get(index);
						// Index must be valid in both electricityArray and timeArray, or get
						// throws IndexOutOfBoundsException.
						String time =  MyApplication.fixTimeFormat(timeArray.get(index), " ");
						String _address = address;
						
						if(activeAreaInterface!=null){	
							// Index is shown 1-based; for example, index 2 gives "3) " followed by
							// the time, the electricity, the address on a second line and
							// "lon,lat" on a third.
							activeAreaInterface.onChangeText(new StringBuilder()
								.append(index+1).append(") ")
								.append(time).append("\u3000")
								.append(getString(R.string.text_electric)).append(":")
								.append(electric).append("\n")
								.append(getString(R.string.text_location)).append(":")
								.append(_address).append("\n")
								.append(lon).append(",").append(lat)
								.toString());
						}
					}
				});
				
			}
		}.start();
	}

	public void changMapSatellite(Boolean SatelliteStatus) {
	}
}
