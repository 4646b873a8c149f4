/*
 * Shows activity pins on a local HTML map in a WebView and sends a text summary of the chosen
 * point to the fragment. refresh loads the page, and 200 ms after the load finishes it applies the
 * saved satellite or road mode and calls updateMapMarkers. updateMapMarkers turns the data into
 * static parallel lists and MapOverlayItems with pin image paths, then a Runnable on the static
 * handler draws pins one per second from the last item down to the first. Pin taps come back from
 * JavaScript through JavascriptInterfacex to the handler, then to onMapTap, which stops the
 * animation and shows that item's text. The lists, the handler and the callback are static, so the
 * static handlers and the bridge can reach the most recent data.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.map.ActiveAreaData;
import com.welvizo.angelcare.map.MapOverlayItem;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActiveAreaGoogleMapActivity extends MapActivity implements IActiveMapActivity {

	/**
	 * Page that the javascript: calls below expect to define setupMapSatellite, setupMapRoad,
	 * resetMap and drewClickablePin.
	 */
	private static final String MAP_URL = "file:///android_asset/map.html";
	private static final String TAG = "ActiveMapActivity";

	private static final int itemClick = 1;
	private static final int itemClick_NoAdress = 2;
	/**
	 * Replaced on each updateMapMarkers pass; the static lists below are parallel, one entry per
	 * data item at the same index.
	 */
	private static List<MapOverlayItem> mOverlayItems;
	private static boolean isClickOnPin = false;
	private static ArrayList<String> timeArray;
	private static ArrayList<String> locationArray;
	private static ArrayList<Double> longitudeArray;
	private static ArrayList<Double> latitudeArray;
	private static ArrayList<String> electricityArray;
	private static Resources resource;
	
	private ArrayList<Integer> typeArray;
	private ArrayList<Integer> radiusArray;
	private int pinCount;
	private int animateIndex = 0;
	/**
	 * Cleared before each page load and set only after the page finishes, so marker updates are
	 * ignored until the page's scripts can be called.
	 */
	private boolean pageFinished = false;
	private WebView mapView;
	
	/**
	 * Static so the static onChangeText methods can deliver text; set through
	 * setActiveAreaInterface.
	 */
	private static ActiveAreaFragment.ActiveAreaInterface activeAreaInterface = null;

	@Override
	public void setActiveAreaInterface(ActiveAreaFragment.ActiveAreaInterface activeAreaInterface){
		ActiveAreaGoogleMapActivity.activeAreaInterface = activeAreaInterface;
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_google_activearea);
		
		mapView = (WebView) findViewById(R.id.mapView);
		mapView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mapView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The page reaches onMarkClick and test2 through the object name JSInterface.
		mapView.addJavascriptInterface(new JavascriptInterfacex(this),"JSInterface");	//  引入JS接口	
		// Kept statically so the static text builders can read string resources without an
		// activity instance.
		resource = getResources();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the pin animation and any page still loading once the activity leaves the
		// foreground.
		removeAllCallbacks();
	}

	@Override
	public void removeAllCallbacks() {
		handler.removeCallbacks(updatePins);
		mapView.stopLoading();
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onLowMemory() {
		System.out.println("onLowMemory");
		super.onLowMemory();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void changMapSatellite(Boolean SatelliteStatus) {
		if (mapView != null) {
			if (SatelliteStatus)
			{
				// The choice is saved so the next refresh applies the same mode after the page
				// reloads.
				PrefConstant.setMapModeIsSatellite(this);
				 mapView.loadUrl("javascript:setupMapSatellite()");
			} else {
				PrefConstant.setMapModeIsStreet(this);
				 mapView.loadUrl("javascript:setupMapRoad()");
			}
		}
	}

	@Override
	public void stop() {
		 finish();
	}
	
	@Override
	public void refresh(final ArrayList<ActiveAreaData> data, final boolean isMapSearch) {
		System.out.println("refresh");
		// A new client is built on each refresh so the callback captures that call's data and
		// search flag.
		WebViewClient webViewClient = new WebViewClient() {   
	           //该函数在加载完毕时被回调  
			 @Override
			 public void onPageFinished(WebView view, String url) {   
				 Handler handler = new Handler();

 				// Waits 200 ms after the page reports finished before calling its scripts.
 				handler.postDelayed(new Runnable() {
 					
 					@Override
 					public void run() {
 						// display mode 1 is satellite
 						if(PrefConstant.getMapDisplayMode(ActiveAreaGoogleMapActivity.this) == 1)
 						{
 							 mapView.loadUrl("javascript:setupMapSatellite()");
 						}
 						else
 						{
 							 mapView.loadUrl("javascript:setupMapRoad()");
 						}
 						// Must be set before updateMapMarkers, which returns at once while this
 						// flag is false.
 						pageFinished = true;
 						updateMapMarkers(data, isMapSearch);
 					}
 				}, 200);
 				
           } 
       };  
		mapView.setWebViewClient(webViewClient); 
		// Markers are drawn from onPageFinished, so calling updateMapMarkers before the page
		// finishes has no effect.
		pageFinished = false;
		mapView.loadUrl(MAP_URL);
	}

	@Override
	public void addAllOverlayItem() {
	}

	@Override
	public void updateMapMarkers(final ArrayList<ActiveAreaData> data, final boolean isMapSearch) {
		System.out.println("updateMapMarkers");
		// Before the page is ready, or with null data, the previous lists and pins stay as they
		// were.
		if(!pageFinished){
			return;
		}
		
		if(!pageFinished || data == null){
			return;
		}
		
		mOverlayItems = new ArrayList<MapOverlayItem>();
		if (data != null) {
			pinCount = data.size();
			radiusArray = new ArrayList<Integer>();
			timeArray = new ArrayList<String>();
			electricityArray = new ArrayList<String>();
			typeArray = new ArrayList<Integer>();
			locationArray = new ArrayList<String>();
			longitudeArray = new ArrayList<Double>();
			latitudeArray = new ArrayList<Double>();
			
			// One formatter and one Calendar are reused for every item's time.
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_timeToMonth));
			Calendar cal = Calendar.getInstance();
			
			// -1 marks a missing value
			for(ActiveAreaData item : data){
				
				if(item.getRadius() == -1){
					radiusArray.add(0);
				}else{
					radiusArray.add(item.getRadius());
				}
				
				if(item.getTimeMill() == -1L){
					timeArray.add(getString(R.string.no_data));
				}else{
					cal.setTimeInMillis(item.getTimeMill());
					timeArray.add(sdf.format(cal.getTime()));
				}
				
				// Electricity 85 becomes "85%", and -1 becomes the no_data string.
				if(item.getElectricity() == -1){
					electricityArray.add(getString(R.string.no_data));
				}else{
					electricityArray.add(item.getElectricity() + "%");
				}
				
				if(item.getLocationType() == -1){
					typeArray.add(-1);
				}else{
					typeArray.add(item.getLocationType());
				}
				
				// getAddress() must not return null, since equals is called on it.
				if(item.getAddress().equals("")){
					locationArray.add(getString(R.string.no_data));
				}else{
					locationArray.add(item.getAddress());
				}
				
				longitudeArray.add(item.getLongitude());
				latitudeArray.add(item.getLatitude());
			}
		}else{
			return;
		}
		// The path opens with a single quote that each pinFile closes, so the pin path reaches
		// JavaScript as a string literal.
		String assetsPath = "'file:///android_asset/" + resource.getString(R.string.subpath);
		for (int i = 0; i < pinCount; i++) {
			// Degrees become integer microdegrees, e.g. 22.543096 becomes 22543096; the cast
			// truncates toward zero.
			int geolat = (int) (latitudeArray.get(i) * 1e6);
			int geolon = (int) (longitudeArray.get(i) * 1e6);
			float radius = radiusArray.get(i);
			GeoPoint point = new GeoPoint(geolat, geolon);
			MapOverlayItem overlayitem = new MapOverlayItem(point,
					timeArray.get(i), locationArray.get(i), radius, typeArray.get(i));
			String pinFile = "";
			
			if(!isMapSearch){
				// Type 0 gets a g pin, type 1 a b pin, and every other type, -1 included, an r
				// pin. In normal mode the name carries the 1-based position, e.g. type 1 at i = 2
				// gives '…/b3.png'.
				switch (typeArray.get(i)) {
				case 0:
					pinFile = assetsPath + "/g" + (i + 1) + ".png'";
					break;
				case 1:
					pinFile = assetsPath + "/b" + (i + 1) + ".png'";
					break;
				case 2:
				case 3:
				default:
					pinFile = assetsPath + "/r" + (i + 1) + ".png'";
					break;
				}
			}else{
				// Search mode uses one unnumbered image per type, such as '…/b.png'.
				switch (typeArray.get(i)) {
				case 0:
					pinFile = assetsPath + "/g" + ".png'";
					break;
				case 1:
					pinFile = assetsPath + "/b" + ".png'";
					break;
				case 2:
				case 3:
				default:
					pinFile = assetsPath + "/r" + ".png'";
					break;
				}
			}
			
			// items of an unknown location type get the GSM pin, so pins keep the data indexes
			overlayitem.setPinPath(pinFile);
			mOverlayItems.add(overlayitem);
		}

		// The text starts on the last item, because the animation starts there.
		if(pinCount > 0){
			onChangeText(pinCount - 1);
		}
		// With no data this is -1, so the Runnable does nothing.
		animateIndex = pinCount - 1;
		
		if (handler != null)
		handler.removeCallbacks(updatePins);
		
		// Each run draws the pin at animateIndex, then steps down and runs again after one second
		// until the index goes below 0.
		updatePins = new Runnable() {
			@Override
			public void run() {
				if (animateIndex >= 0) {

					if (mOverlayItems.size() > animateIndex) {
						final GeoPoint point = mOverlayItems.get(animateIndex)
								.getPoint();
						final double lat = point.getLatitudeE6() / 1.0e6;
						final double lng = point.getLongitudeE6() / 1.0e6;

						final MapOverlayItem item = mOverlayItems.get(animateIndex);
						String pinPath = item.getPinPath();
						// The sixth argument counts up as the index goes down; with 5 pins, index
						// 4 gets 1 and index 0 gets 5.
						String drewClickablePin = String.format("javascript:drewClickablePin(%s, %s, %s, %s, %s, %s, %s)",
								lat, lng, item.getRadius(), pinPath, animateIndex, (pinCount - animateIndex), item.getType());
						mapView.loadUrl(drewClickablePin);
						System.out.println(drewClickablePin);
					}
					// After a pin tap, isClickOnPin stays true until startCircleAnimate or
					// showPoint clears it.
					if (!isClickOnPin) {
						onChangeText(animateIndex);
					}
					animateIndex -= 1;
					// After index 0 is drawn the next run sees -1 and stops reposting.
					handler.postDelayed(this, 1000);
				}
			}
		};
		
		// In search mode pins are prepared but not animated; only the last item's text is shown.
		if(!isMapSearch){
			handler.postDelayed(updatePins, 1000);
		}
		System.out.println("updatePins start!");
	}

	@Override
	public void startCircleAnimate(int index) {

		MyApplication.log(TAG, "in startCircleAnimate");

		// Needs updateMapMarkers to have run, since mOverlayItems is read here; the map is cleared
		// and drawing restarts from index downward after one second.
		if (mOverlayItems.size() > index) {
			isClickOnPin = false;

			mapView.loadUrl("javascript:resetMap()");
			MyApplication.log(TAG, "markerlayer.removeAll()");
			animateIndex = index;
			if(handler != null){
				handler.removeCallbacks(updatePins);
			}
			handler.postDelayed(updatePins, 1000);
		}

	}

	@Override
	public void showPoint(final int index, final boolean isItemClick) {
		
		// Clears the map and draws only the pin at index, passing 999 as the order argument in
		// place of the animation count.
		if (mOverlayItems.size() > index) {
			isClickOnPin = false;
			mapView.loadUrl("javascript:resetMap()");
			MyApplication.log(TAG, "markerlayer.removeAll()");
			animateIndex = index;

			GeoPoint point = mOverlayItems.get(index).getPoint();
			final double lat = point.getLatitudeE6() / 1.0e6;
			final double lng = point.getLongitudeE6() / 1.0e6;
			

			if (mOverlayItems.size() > index) { 
				MapOverlayItem item = mOverlayItems.get(index);

				String pinPath = item.getPinPath();
				String drewClickablePin = String.format("javascript:drewClickablePin(%s, %s, %s, %s, %s, %s, %s)",
						lat, lng, item.getRadius(), pinPath, index, 999, item.getType());
				mapView.loadUrl(drewClickablePin);
				System.out.println(drewClickablePin);
			}

			// An item click shows the text with an empty address first, then again once the lookup
			// returns.
			if (!isItemClick) {
				onChangeText(index);
			} else {
				onChangeText(index, true, "");
				new Thread() {
					@Override
					public void run() {
						String address = ApiHandler.getGoogleQueryReturnAddress(ActiveAreaGoogleMapActivity.this, lat, lng);
						// A null, "1" or blank lookup result becomes the no_data string.
						final String result = (address == null || address.equals("1") || address.trim().equals("")) ? getString(R.string.no_data) : address;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onChangeText(index, true, result);
							}
						});
					}
				}.start();
			}

			// Cancels any pending animation step so the single pin stays alone on the map.
			if (handler != null) {
				handler.removeCallbacks(updatePins);
			}
		}
	}

	/**
	 * Static, so it holds only the activity passed in; the WebView calls its annotated methods
	 * from a non-UI thread.
	 */
	public static class JavascriptInterfacex {
		
		private Activity activity;

		public JavascriptInterfacex(Activity activiy){
			this.activity = activiy;
		}
		
		@JavascriptInterface
		public void onMarkClick(int index) {
			System.out.println(index);
			// Passing the tap through the handler moves its handling off the bridge thread.
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = index;
			handler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void test2(String message) {
			System.out.println(message);
			// Shows any message the page sends as a short toast.
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * what 0 is a pin tap and what 2 shows the plain text. For 2, a missing or non-Integer obj
	 * falls back to index 0.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				onMapTap(msg.arg1);
			} else if (msg.what == 2){
				int index = 0;
				try {
					index = (Integer) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				onChangeText(index);
			}
			super.handleMessage(msg);
		}
	};
	//利用handler更新UI信息
	private static Runnable updatePins = null;

	/**
	 * Marks that a pin was tapped and stops the animation; indexes outside 0 to size−1, or a null
	 * list, are ignored.
	 */
	public static void onMapTap(int index)
	{
		System.out.println("onMapTap");
		MyApplication.log(TAG, "tap map: " + index);
		isClickOnPin = true;
		if (handler != null) {
			handler.removeCallbacks(updatePins);
		}
		if ((locationArray != null) && (index < locationArray.size()) && (index > -1)) {
			onChangeText(index);
		}
	}

	/**
	 * Shows the item's text at once with an empty address, then starts a lookup whose result is
	 * posted back through the handler.
	 */
	private static void onChangeText(int index) {
		MyApplication.log(TAG, "onChangeText index: " + index);
		final String location = locationArray.get(index);
		String electric = electricityArray.get(index);
		final String time = MyApplication.fixTimeFormat(timeArray.get(index), " ");
		String lon = longitudeArray.get(index).toString();
		String lat = latitudeArray.get(index).toString();
		final Double Dub_lon = Double.valueOf(lon);
		final Double Dub_lat = Double.valueOf(lat);
		
		// The text shows without an address first; the lookup's result is shown through the
		// handler once it arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the application context, since this static method has no activity.
				String address = ApiHandler.getGoogleQueryReturnAddress(MyApplication.getAppContext(), Dub_lat, Dub_lon);
				final String result = (address == null || address.equals("1") || address.trim().equals("")) ? resource.getString(R.string.no_data) : address;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onChangeText(index, true, result);
					}
				});
			}
		}).start();
		
		// Runs before the lookup can finish, so the empty-address text normally appears first.
		onChangeText(index, true, "");
	}
	
	/**
	 * The index must be valid in all four lists. Text reaches the fragment only with a callback
	 * set and isItemClick true, as "n) time    electric:x", then the address on a second line and
	 * "lon lat" on a third.
	 */
	private static void onChangeText(int index, boolean isItemClick, String googleSearchAddress) {
		
		MyApplication.log(TAG, "onChangeText index: " + index);
		String electric = electricityArray.get(index);
		String time = MyApplication.fixTimeFormat(timeArray.get(index), " ");
		String lon = longitudeArray.get(index).toString();
		String lat = latitudeArray.get(index).toString();
		if(activeAreaInterface != null && isItemClick){					
			activeAreaInterface.onChangeText(new StringBuilder().append(index + 1).append(") ")
					.append(time).append("    ").append(resource.getString(R.string.text_electric)).append(":")
					.append(electric).append("\n").append(resource.getString(R.string.text_location)).append(":")
					.append(googleSearchAddress).append("\n").append(lon).append(" ").append(lat).toString());
		}
	}
	
	@Override
	public void addLeaveHomeData() {
	}

	@Override
	public void stopMap() {
		if(mapView != null){
			// Clears the page's map.
			mapView.loadUrl("javascript:resetMap()");
		}
	}
}
