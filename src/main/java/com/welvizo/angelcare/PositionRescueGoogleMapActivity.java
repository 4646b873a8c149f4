/*
 * Shows a rescue position on a map page that is loaded into a WebView and driven through
 * javascript: URLs. refreshMap reads a PositionRescueData from the interface supplied by
 * setPositionRescueInterface and resets the map. For location types 0 to 3 it parses the
 * coordinates and starts a worker thread that posts a GeoPoint to handlerMap. The handler reloads
 * the map page; once the page has loaded, it applies the stored road or satellite mode, centres on
 * the point and draws a pin chosen by location type. changMapSatellite stores the chosen mode in
 * PrefConstant and applies it to the page straight away.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.welvizo.angelcare.map.IPositionMapActivity;
import com.welvizo.angelcare.map.MapMarkerLayer;
import com.welvizo.angelcare.map.PositionRescueData;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.List;

public class PositionRescueGoogleMapActivity extends MapActivity implements IPositionMapActivity 

{
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private static final String TAG = "PositionMapActivity";
	
	private WebView mapView;
	final public static String MAP_URL = "file:///android_asset/map.html";
	
	private MapController mapController;

	private List<Overlay> mapOverlays;
	private MapMarkerLayer markerlayer;
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread. WebView calls made
	 * here are therefore on the UI thread, even though the point is posted from a worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerMap = new Handler()
	{
		@Override
		public void handleMessage(final Message msg) {
			if (msg == null ) return;
			
			// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees back; for example,
			// 22500000 becomes 22.5.
			final double lat = ((GeoPoint)msg.obj).getLatitudeE6() / 1E6;
			final double lon = ((GeoPoint)msg.obj).getLongitudeE6() / 1E6;
			
			// Centring and pin drawing wait for onPageFinished because the page's JavaScript
			// functions exist only after MAP_URL has loaded. The client is installed before
			// loadUrl so that it sees this load.
			mapView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					
					if (PrefConstant.getMapDisplayMode(PositionRescueGoogleMapActivity.this)
                            == PrefConstant.satelliteMode) {
                        mapView.loadUrl("javascript:setupMapSatellite()");
                    } else {
                        mapView.loadUrl("javascript:setupMapRoad()");
                    }
					
					final String imgPath = "'file:///android_asset/" + getResources().getString(R.string.subpath);
                    
					String key = "javascript:centerAt(" + lat + "," + lon + ")";
					
					mapView.loadUrl(key);
					
					// posData is read when the page finishes loading, not when the message was
					// posted, so it reflects the most recent refreshMap. Types 2 and 3 share the
					// GSM pin, and any other type draws no pin.
					switch (posData.getLocationType())
					{
						case 0:
							key = "javascript:drewGpsPin(" + lat + "," + lon + "," + imgPath + "/g.png')";
							mapView.loadUrl(key);
							break;
							
						case 1:
							key = "javascript:drewWifiPin(" + lat + "," + lon + "," + posData.getStationRadius() + "," + imgPath + "/b.png')";
							mapView.loadUrl(key);
							break;
							
						case 2:
						case 3:
							key = "javascript:drewGsmPin(" + lat + "," + lon + "," + posData.getStationRadius() + "," + imgPath + "/r.png')";
							mapView.loadUrl(key);
							break;
					}
		
				}
			});
			
			mapView.loadUrl(MAP_URL);
		}
	};
	
	private PositionRescueData posData = null;
	private PositionRescueFragment.PositionRescueInterface positionRescueInterface = null;
	
	private ImageView scaleImageView = null;

	/**
	 * Must be called before refreshMap, which returns false while this interface is null.
	 */
	@Override
	public void setPositionRescueInterface(PositionRescueFragment.PositionRescueInterface rescueInterface) {
		positionRescueInterface = rescueInterface;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		setContentView(R.layout.map_view_google_positionrescue);
		
		mapView = (WebView)findViewById(R.id.mapView);
		mapView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript has to be on for the javascript: URLs that reset the map, set its mode,
		// centre it and draw pins.
		mapView.getSettings().setJavaScriptEnabled(true);
		
		scaleImageView = (ImageView)findViewById(R.id.imageScale);
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();        
	}   
	
	/**
	 * Returns false only when the interface or its data is missing. It returns true even if
	 * coordinate parsing fails and nothing is drawn.
	 */
	@Override
	public boolean refreshMap()
	{
		if (positionRescueInterface == null) return false;
		
		posData = positionRescueInterface.getPositionRescue();
		
		if (posData == null) return false;
		
		posData.getName();
		posData.getEvent();
		
		// Sent to whatever page is loaded now, before the handler or the default branch reloads
		// MAP_URL.
		mapView.loadUrl("javascript:resetMap()");
		switch (posData.getLocationType())
		{
			case 0:
				try
				{
					// Float.parseFloat throws NumberFormatException on text that is not a number.
					// The catch below then prints the trace in debug builds only, and nothing
					// further is drawn. For example, "22.5" becomes 22500000 microdegrees.
					final int geolat = (int) (Float.parseFloat(posData.getGpsLatitude()) * 1E6);
					final int geolon = (int) (Float.parseFloat(posData.getGpsLongitude()) * 1E6);
					
					// The GeoPoint is built and posted from a new thread, and handlerMap carries
					// it back to the UI thread.
					new Thread()
					{
			            @Override
			            public void run()
			            {
			            	GeoPoint pt = null;
			            	if (null == pt)
			            	{
				            	pt = new GeoPoint((int)(geolat), (int)(geolon));
			            	}
			            	Message msg = new Message();
			    			msg.obj = pt;
			    			msg.what = 0;
			    			handlerMap.sendMessage(msg);
			            }
			        }.start();
				}
				catch (NumberFormatException ex)
				{
					if (MyApplication.inDebug) ex.printStackTrace();
				}
				break;
				
			case 1:
			case 2:
			case 3:
				try
				{
					// Types 1 to 3 take the station coordinates instead of the GPS ones, with the
					// same microdegree scaling.
					final int geolat = (int) (Float.parseFloat(posData.getStationLatitude()) * 1E6);
					final int geolon = (int) (Float.parseFloat(posData.getStationLongitude()) * 1E6);
					
					new Thread()
					{
                        @Override
                        public void run()
                        {
                            GeoPoint pt = null;
                            if (null == pt)
                            {
                                pt = new GeoPoint((int)(geolat), (int)(geolon));
                            }
                            Message msg = new Message();
                            msg.obj = pt;
                            msg.what = posData.getLocationType();
                            handlerMap.sendMessage(msg);
                        }
					}.start();
				}
				catch (NumberFormatException ex)
				{
					if (MyApplication.inDebug) ex.printStackTrace();
				}
				break;
				
			// For any other type the page is reloaded and only the display mode is applied, with
			// no centring and no pin.
			default:
				mapView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						
						if (PrefConstant.getMapDisplayMode(PositionRescueGoogleMapActivity.this)
                                == PrefConstant.satelliteMode) {
                            mapView.loadUrl("javascript:setupMapSatellite()");
                        } else {
                            mapView.loadUrl("javascript:setupMapRoad()");
                        }
					}
				});
				
				mapView.loadUrl(MAP_URL);
				break;
		}
		
		return true;
	}

       @Override
	public void changMapSatellite(Boolean SatelliteStatus) {

        // Does nothing until onCreate has set mapView. The mode is stored before the JavaScript
        // call, so later page loads in the handler also pick it up.
        if(mapView != null) {
            if (SatelliteStatus) {
                PrefConstant.setMapModeIsSatellite(this);
                mapView.loadUrl("javascript:setupMapSatellite()");
            } else {
                PrefConstant.setMapModeIsStreet(this);
                mapView.loadUrl("javascript:setupMapRoad()");
            }
        }
    }

}
