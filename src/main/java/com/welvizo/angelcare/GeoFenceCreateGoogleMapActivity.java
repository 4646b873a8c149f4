/*
 * Lets the user draw a geofence on a map page loaded into a WebView from the app's assets. Java
 * drives the page through javascript: URLs, and the page calls back through JavascriptInterfacex,
 * registered as "JSInterface". onCreateView sets up the WebView, and onStart loads the page. After
 * the page finishes loading and a 500 ms delay, editing is enabled and refreshMap sends the host's
 * fence points. getMarkers asks the page for the points, and the page answers through report,
 * which forwards them to the host.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvizo.angelcare.map.GeoFenceData;
import com.welvizo.angelcare.map.IGeoFenceMapActivity;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class GeoFenceCreateGoogleMapActivity extends BaseFragment implements
		IGeoFenceMapActivity {
	public static final String MAP_URL = "file:///android_asset/fence2.html";
	/**
	 * Static so the static nested bridge class can reach the host.
	 */
	private static GeoFenceCreate.CreateFenceInterface createFenceInterface = null;
	private GeoFenceData.Data posData = null;

	private WebView mapView;
	private int selectedFenceIndex = 0;
	@SuppressLint("HandlerLeak")
	private Handler handlerMap = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					setMarkers((ArrayList<GeoFenceData.Point>) msg.obj);
					break;
				}
			}
		};
	};

	public GeoFenceCreateGoogleMapActivity() {

	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map_view_google_positionrescue,
				container, false);
		mapView = (WebView) v.findViewById(R.id.mapView);
		mapView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mapView.getSettings().setJavaScriptEnabled(true);
		mapView.addJavascriptInterface(
				new JavascriptInterfacex(getActivity()), "JSInterface");
		return v;
	}

	public void onStart() {
		super.onStart();
		// The client is set before loadUrl so onPageFinished fires for this load.
		mapView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, String url) {
			
				// Waits 500 ms after the page finishes before calling its functions, then enables
				// editing and draws the fence.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mapView.loadUrl("javascript:setEnable(true)");
						refreshMap(); // 刷新各个点
					}
				}, 500);
			}

		});

		mapView.loadUrl(MAP_URL);
	}

	@Override
	public void setGeoFenceInterface(WarmSettingGeoFenceFragment.GeoFenceInterface tc) {

	}

	@Override
	public void setCreateFenceInterface(GeoFenceCreate.CreateFenceInterface tc) {
		createFenceInterface = tc;
	}

	@Override
	public boolean refreshMap() {
		boolean flg = false;
		if (createFenceInterface != null) {
			posData = createFenceInterface.getGeoFence();
			if (posData != null) {
				System.out.println("map refreshMap11111111111111");
				flg = true;

				handlerMap.sendMessageDelayed(
						handlerMap.obtainMessage(0, posData.getPoints()), 500);
			}
		}
		return flg;
	}

	@Override
	public void changMapSatellite(Boolean SatelliteStatus) {
		if (mapView == null)
			return;

		// Saves the chosen mode as a preference and switches the page's map layer to match.
		if (SatelliteStatus) {
			PrefConstant.setMapModeIsSatellite(getActivity());
			mapView.loadUrl("javascript:setupMapSatellite()");
		} else {
			PrefConstant.setMapModeIsStreet(getActivity());
			mapView.loadUrl("javascript:setupMapRoad()");
		}
	}

	public void setMarkers(ArrayList<GeoFenceData.Point> data) {
		// Builds a flat lat,lng,lat,lng list inside a quoted string. Example: (22.1, 114.2) and
		// (22.3, 114.4) give javascript:setMarkers('22.1,114.2,22.3,114.4').
		String dat = "javascript:setMarkers('";
		for (int i = 0; i < data.size(); i++) {
			GeoFenceData.Point p = data.get(i);
			dat += p.lat() + "," + p.lng();
			if (i < data.size() - 1)
				dat += ",";
		}
		dat += "')";
		System.out.println(dat);
		mapView.loadUrl(dat);

	}

	public void setSelectedFenceIndex(int index) {
		selectedFenceIndex = index;
	}

	public void clearMarkers() {
		mapView.loadUrl("javascript:resetMap()");
	}

	public void getMarkers() {
		// The points come back later, when the page calls report.
		mapView.loadUrl("javascript:getMarkers()");
	}

	/**
	 * Bridge called from the map page's JavaScript.
	 */
	public static class JavascriptInterfacex {
		private Activity activity;

		public JavascriptInterfacex(Activity activiy) {
			this.activity = activiy;
		}

		@JavascriptInterface
		public void report(String markers) {
			if (createFenceInterface != null)
				createFenceInterface.reportMarkers(markers);
		}

		@JavascriptInterface
		public void geoCoderReport(String search) {
			if (createFenceInterface != null)
				createFenceInterface.reportSearch(search);
		}
	}

	 @Override
	 public void search(String keyWord) {
		 System.out.println("map search");
		 System.out.println(TextUtils.htmlEncode(keyWord));
		 // escape for use inside a single-quoted JS string literal
		 String escaped = keyWord.replace("\\", "\\\\").replace("'", "\\'")
				 .replace("\n", "\\n").replace("\r", "\\r");
		 String dat = "javascript:codeAddress('"+escaped+"')";
		 System.out.println(dat);
		 mapView.loadUrl(dat);
	 }

	@Override
	public void searchSuggest(String keyWord) {

	}
}
