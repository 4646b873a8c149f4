/*
 * Shows one history record as a pin on a map page loaded from the app's assets into a WebView,
 * with the record's type, time and a looked-up address beside it. onCreate wires the close and
 * road/satellite buttons, then initMap loads the page and, on a worker thread, turns the intent's
 * string coordinates into microdegrees and posts them to handlerMap one second later. handlerMap
 * fills the labels, calls the page's JavaScript to draw a pin chosen by the location type, and
 * starts a second thread that reverse-geocodes the point and reports back through the same
 * handler.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare_cn_kiss.R;

/**
 * Shows a history record's location on a web map inside a WebView.
 */
public class HistoryRecordGoogleMapActivity extends MapActivity {
	private static final String TAG = "HistoryRecordGoogleMapActivity" ;
	/**
	 * Message code for "address is ready"; it shares handlerMap's what values with location types,
	 * so a location_type of 4 would reach this case instead of drawing a pin.
	 */
	private static final int SETADDRESS = 4;
	
	private WebView mapView;
	String PintsString;
	private TextView historyAddress, historyTime, historyType;
	/**
	 * Written by the geocoding thread before it posts SETADDRESS, then read by handlerMap on the
	 * UI thread.
	 */
	private String address ;
	public static final String MAP_URL = "file:///android_asset/map.html";
	private Button btn_close,satelliteBtn;
	/**
	 * True means the next tap switches to satellite; it starts true because the page is set to
	 * road view whenever it finishes loading.
	 */
	private boolean setSatellite = true;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_map_popup_google);
		mapView = (WebView) findViewById(R.id.mapView);
		mapView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mapView.getSettings().setJavaScriptEnabled(true);;
		historyAddress = (TextView)findViewById(R.id.historyAddress);
		historyTime = (TextView)findViewById(R.id.historyTime);
		historyType = (TextView)findViewById(R.id.historyType);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		satelliteBtn = (Button) findViewById(R.id.satelliteBtn);
		satelliteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(setSatellite){
					mapView.loadUrl("javascript:setupMapSatellite()");
					setSatellite=false;
				}else{
					mapView.loadUrl("javascript:setupMapRoad()");
					setSatellite=true;
				}
			}
		});
		
		initMap(getIntent().getExtras());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is 99% of the stored screen size, truncated: 1080 px gives 1069.
		lp.width = (int) (MyApplication.screenSizePxS * 0.99f);
		getWindow().setAttributes(lp);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	
	@SuppressLint("HandlerLeak")
	Handler handlerMap = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SETADDRESS:
				MyApplication.log(TAG, "Get google api return , map setting address");
				historyAddress.setText(address);
				break;
			
			default:
				Bundle b = (Bundle) msg.obj;
				if (b != null) {
					String drewPin = "";
					String assetsPath = "'file:///android_asset/"+HistoryRecordGoogleMapActivity.this.getResources().getString(R.string.subpath);
					// Undo initMap's microdegree scaling: 25033000 becomes 25.033.
					final double lat = b.getLong("lat") / 1E6;
					final double lon = b.getLong("lng") / 1E6;
					int radius = b.getInt("radius");
					historyType.setText(b.getString("type"));
					historyTime.setText(b.getString("time"));
					// get google api return address
					new Thread() {
						public void run() {
							try {
								address = ApiHandler.getGoogleQueryReturnAddress(HistoryRecordGoogleMapActivity.this, lat, lon);
								// A result of "1" or "" shows the no-data text; a result of only
								// spaces matches neither branch and leaves the label as it was.
								// Any exception, including one from a null result, is only
								// printed.
								if (!address.equals("1") && !address.trim().equals("")) {
									Message msg = new Message();
									msg.what = SETADDRESS;
									handlerMap.sendMessage(msg);
								} else if (address.equals("1") || address.equals("")) {
									HistoryRecordGoogleMapActivity.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											historyAddress.setText(getString(R.string.no_data));
											
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
					
					// msg.what is the record's location type
					switch (msg.what) {
					case 0:
						drewPin = "javascript:drewGpsPin(" + lat + "," + lon+","+assetsPath+"/g.png')";
						break;
					case 1:
						radius = b.getInt("radius");
						drewPin = "javascript:drewWifiPin(" + lat + "," + lon + "," + radius+","+assetsPath+"/b.png')";
						break;

					case 2:
					case 3:
						radius = b.getInt("radius");
						drewPin = "javascript:drewGsmPin(" + lat + "," + lon + "," + radius+","+assetsPath+"/r.png')";
						break;
					}
				
					mapView.loadUrl(drewPin);
					System.out.println(drewPin);
				}
				break;
			}
		}
	};
	
	
	private void initMap(final Bundle bundle) {
		mapView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page load, so the map always starts in road view, matching
				// setSatellite's initial true.
				mapView.loadUrl("javascript:setupMapRoad()");

			}
		});
		mapView.loadUrl(MAP_URL);
		
		// With no extras the page loads but no pin is ever drawn.
		if (bundle != null) {
			new Thread() {
				public void run() {
					GeoPoint latlon = null;
					String s = bundle.getString("lat");
					System.out.println("ssssss=" + s);
					if (latlon == null)
						latlon = new GeoPoint((int) (Double.valueOf(bundle.getString("lat")) * 1E6), (int) (Double.valueOf(bundle.getString("lon")) * 1E6));
					int radius = 100;
					try {
						// A missing radius also throws NumberFormatException, so it falls back to
						// 100 like a malformed one.
						radius = Integer.parseInt(bundle.getString("radius"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					System.out.println(radius);
					// The converted values go into the activity's own extras bundle, which becomes
					// the message object read in handlerMap.
					Bundle b = HistoryRecordGoogleMapActivity.this.getIntent().getExtras();
					b.putLong("lat", latlon.getLatitudeE6());
					b.putLong("lng", latlon.getLongitudeE6());
					b.putInt("radius", radius);
					b.putString("type", bundle.getString("type"));
					b.putString("time", bundle.getString("time"));
					b.putString("address", bundle.getString("address"));
					// The what value is the record's location type; the one-second delay spaces
					// the pin-drawing JavaScript from the page load started above, which nothing
					// here waits for.
					handlerMap.sendMessageDelayed(handlerMap.obtainMessage(Integer.parseInt(bundle.getString("location_type")), b), 1000);
				}
			}.start();

			
		}
	}
}
