/*
 * Lets the user edit a saved own position: its name, its address, the strongest nearby Wi-Fi's
 * MAC, and a point on a Baidu map. When the map finishes loading, a one-shot location fix starts.
 * MyLocationListener passes the fix through ApiHandler.getBd2toWgs on a worker thread, stores the
 * result in StationLatitude/StationLongitude, and drops a draggable marker at the raw Baidu point;
 * dragging the marker repeats the conversion. Save packs the fields into an action-61 Intent for
 * UpdateIntentService. UpdateReceiver waits for the "forground" reply and either closes the screen
 * or shows the error.
 */
package com.welvizo.angelcare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.own_position_util.WifiAdminManager;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONObject;

public class BaiduMapOwnPosition3 extends BaseActivity {
	private static final String TAG = "BaiduMapRescuePosition2";
	/**
	 * Assigned from the MapView in onCreate before setBaiduMapListener runs; every map call here
	 * (type, clear, overlays, camera) goes through this field.
	 */
	static BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	MapView mapView = null;
	private MyLocationListener mMyLocationListener;
	private EditText ed_adress, ed_name;
	private Button btn_cancel, btn_save;
	private TextView tv_wifi;
	private WifiAdminManager wifiManager;
	/**
	 * Set by the top-Wi-Fi callback and null until it fires, in which case sendSaveIntent sends an
	 * empty MAC.
	 */
	private String MAC;
	UpdateReceiver updateReceiver = null;
	Boolean RescuePositionOpen = true;
	/**
	 * Non-null after registration; onCreate checks it to avoid registering twice and onDestroy
	 * uses it to unregister.
	 */
	private UpdateReceiver receiver = null;

	private View.OnClickListener click_btn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				onBackPressed();
				break;
			case R.id.btn_save:
				// Both fields are trimmed, so whitespace-only text counts as empty; only the first
				// missing field is reported, name before address.
				if (ed_name.getText().toString().trim().equals("")) {
					showAlert(getString(R.string.own_position_alert_please_enter_name));
				} else if (ed_adress.getText().toString().trim().equals("")) {
					showAlert(getString(R.string.own_position_alert_please_enter_address));
				} else {
					sendSaveIntent();
				}
				break;

			default:
				break;
			}
		}
	};
	// 刷新按鈕
	private View.OnClickListener click_refresh = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The progress shown here is hidden by the location listener once the restarted client
			// delivers a fix.
			showWaitProgress();
			if (run != null && handler != null) {
				// Drops any not-yet-run restart so repeated taps queue a single location start.
				handler.removeCallbacks(run);
			}
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (wifiManager != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The Wi-Fi scan is requested on the UI thread; its result arrives
								// through the OnTopWifiSignalListener set in onCreate.
								wifiManager.getTopWifiSignal();
							}
						});
					}
					// handler was created on the UI thread, so run (and mLocationClient.start)
					// executes there even though it is posted from this worker thread.
					handler.post(run);
				}
			});
			thread.start();
		}
	};
	// 切換地圖模式
	View.OnClickListener clickMapSatelite = new View.OnClickListener() {
		@Override
		public void onClick(View arg) {
			try {
				if (mBaiduMap.getMapType() == 1) {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
				System.out.println("mBaiduMap.getMapType()..."
						+ mBaiduMap.getMapType());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Converted coordinates sent on save; they stay 0.0 until a fix or drag, so an early save
	 * sends "0.0,0.0".
	 */
	Double StationLatitude = 0.0;
	Double StationLongitude = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map_own_position2);

		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_adress = (EditText) findViewById(R.id.ed_adress);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_wifi = (TextView) findViewById(R.id.tv_wifi);

		btn_save.setOnClickListener(click_btn);
		btn_cancel.setOnClickListener(click_btn);

		findViewById(R.id.btn_refresh).setOnClickListener(click_refresh);

		// getExtras returns null when the activity is started without extras; callers must supply
		// title, address and the int "no" read later by sendSaveIntent.
		Bundle extras = getIntent().getExtras();
		String title = extras.getString("title");
		String address = extras.getString("address");

		ed_name.setText(title);
		ed_adress.setText(address);

		mapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mapView.getMap();

		// ---updateReceiver
		try {
			if (receiver == null) {
				IntentFilter filter = new IntentFilter("forground");
				receiver = new UpdateReceiver();
				registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			// Registration failures are only printed in debug builds and otherwise ignored.
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		}

		wifiManager = new WifiAdminManager(this);
		wifiManager
				.setOnTopWifiSignalListener(new WifiAdminManager.OnTopWifiSignalListener() {

					@Override
					public void onTopWifi(String SSID, String MAC, String RSSI) {

						// Shows all three values and keeps the MAC for sendSaveIntent, replacing
						// any earlier one.
						tv_wifi.setText("Wifi name:" + SSID + "\nWifi mac:"
								+ MAC + " (" + RSSI + ")");
						BaiduMapOwnPosition3.this.MAC = MAC;
					}
				});

		// The map-loaded callback registered there is what starts the first location fix.
		setBaiduMapListener();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping here means no fixes arrive while hidden; refresh or another map load starts the
		// client again.
		mLocationClient.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (receiver != null && this != null) {
				// Unregisters and cancels the pending restart before the map view is destroyed;
				// errors are printed only in debug builds.
				unregisterReceiver(receiver);
			}
			if (run != null && handler != null) {
				handler.removeCallbacks(run);
			}
		} catch (Exception e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		}
		mapView.onDestroy();
	}

	/**
	 * Builds callbacks for map events, but only onMapLoaded is registered with mBaiduMap, so the
	 * first fix waits until the map is displayed.
	 */
	private void setBaiduMapListener() {
		// 地圖狀態數據更新監聽器
		BaiduMap.OnMapStatusChangeListener msChange = new BaiduMap.OnMapStatusChangeListener() {

			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * 
			 * @param status
			 *            地图状态改变开始时的地图状态
			 */
			@Override
			public void onMapStatusChangeStart(MapStatus status) {

			}

			/**
			 * 地图状态变化中
			 * 
			 * @param status
			 *            当前地图状态
			 */
			@Override
			public void onMapStatusChange(MapStatus status) {

			}

			/**
			 * 地图状态改变结束
			 * 
			 * @param status
			 *            地图状态改变结束后的地图状态
			 */
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {

			}
		};
		// 地圖點擊事件
		BaiduMap.OnMapClickListener mapClick = new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {

			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param mapPoi
			 *            点击的 poi 信息
			 */
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
		};
		// 地图初始完成后的事件，也即waiting结束，显示出来后的第一个事件
		BaiduMap.OnMapLoadedCallback onMapLoaded = new BaiduMap.OnMapLoadedCallback() {

			/**
			 * 地图加载完成回调函数
			 */
			@Override
			public void onMapLoaded() {
				System.out.println("地圖加載完畢");
				showWaitProgress();
				// InitLocation runs off the UI thread; it configures the client and starts it.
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
		// 地图双击事件监听接口(回调函数)
		BaiduMap.OnMapDoubleClickListener mapDoubleClick = new BaiduMap.OnMapDoubleClickListener() {

			/**
			 * 地图双击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			@Override
			public void onMapDoubleClick(LatLng point) {
			}
		};
		// 地图长按事件监听接口(回调函数)
		BaiduMap.OnMapLongClickListener mapLongClick = new BaiduMap.OnMapLongClickListener() {

			/**
			 * 地图长按事件回调函数
			 * 
			 * @param point
			 *            长按的地理坐标
			 */
			@Override
			public void onMapLongClick(LatLng point) {
			}
		};
		// 標記物點擊事件
		BaiduMap.OnMarkerClickListener markerClick = new BaiduMap.OnMarkerClickListener() {

			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * 
			 * @param marker
			 *            被点击的 marker
			 */
			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}
		};
		// 定位圖標點擊事件
		BaiduMap.OnMyLocationClickListener myLocationClick = new BaiduMap.OnMyLocationClickListener() {

			@Override
			public boolean onMyLocationClick() {
				return false;
			}
		};
		// 快照回調函數
		BaiduMap.SnapshotReadyCallback snapshotReady = new BaiduMap.SnapshotReadyCallback() {

			/**
			 * 截屏回調接口，snapshot：截取地圖畫面的屏幕圖片 實現截取當前地圖畫面
			 */
			@Override
			public void onSnapshotReady(Bitmap bmp) {
			}
		};
		mBaiduMap.setOnMapLoadedCallback(onMapLoaded);
	}

	private void InitLocation() {
		// The options stay on mLocationClient, so later restarts through run reuse high accuracy,
		// bd09ll output and single-fix mode.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setOpenGps(true);
		option.setScanSpan(0);// 只定位一次
		option.setIsNeedAddress(false);// 不需要地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			// Conversion needs a network call, so it runs on a new thread rather than in the
			// location callback.
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject obj = ApiHandler.getBd2toWgs(
							BaiduMapOwnPosition3.this, location.getLatitude(),
							location.getLongitude());
					try {
						// A null or incomplete reply throws here (NullPointerException or
						// JSONException), and the catch falls back to the raw bd09ll values.
						StationLatitude = Double.valueOf(obj.getString("Lat"));
						StationLongitude = Double.valueOf(obj
								.getString("Lng"));
					} catch (Exception e) {
						e.printStackTrace();
						StationLatitude = location.getLatitude();
						StationLongitude = location.getLongitude();
					}
					// The marker is placed at the raw Baidu coordinates because the map draws in
					// bd09ll, while StationLatitude/StationLongitude hold the converted values
					// that are sent on save. The map is changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setMarker(location.getLatitude(), location.getLongitude(),
									0, location.getRadius());
						}
					});
					// Stopping after each fix lets a later start produce a fresh one.
					mLocationClient.stop();
					hideProgress();
				}
			}).start();
		}
	}

	/**
	 * Holds the most recently added marker; each setMarker call replaces it after clearing the
	 * map.
	 */
	static Marker marker;
	private Handler handler = new Handler();
	private Thread thread = new Thread();
	/**
	 * Same restart path as the refresh button, without the Wi-Fi scan.
	 */
	public void getGPSDate() {
		showWaitProgress();
		handler.post(run);
	}
	/**
	 * Restarts the location client with the options set in InitLocation; posted by refresh and
	 * getGPSDate, and removed before each refresh and on destroy.
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			mLocationClient.start();
		}
	};

	// 定位到當前位置
	private void setMarker(Double LatBaidu, Double LngBaidu, int LocationType,
			float StationRadius) {
		// Clearing removes the previous marker and any circle, so at most one marker is shown.
		mBaiduMap.clear();
		LatLng point = new LatLng(LatBaidu, LngBaidu);
		BitmapDescriptor bitmap = null;
		// Type chooses the icon: 0 GPS, 1 Wi-Fi, 2 or 3 cell, 4 Bluetooth, anything else the cell
		// icon; the location listener passes 0.
		switch (LocationType) {
		case 0:// 默認的自己定位
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gps_marker0);
			break;
		case 1:// 如果是wifi定位
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.wifi_marker0);
			break;
		case 2:// 基站定位
		case 3:
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gsm_marker0);
			break;
		case 4:
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.bt_marker0);
			break;
		default:
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gsm_marker0);
			break;
		}
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap)
				.zIndex(15).draggable(true).title("長按可拖曳");

		marker = (Marker) mBaiduMap.addOverlay(option);
		// Registered again on every setMarker call, replacing the previous drag listener.
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(final Marker marker) {
				// Only the stored coordinates change; the marker itself stays at the dragged
				// bd09ll position.
				showWaitProgress();
				new Thread(new Runnable() {

					@Override
					public void run() {
						JSONObject obj = ApiHandler.getBd2toWgs(
								BaiduMapOwnPosition3.this, marker.getPosition().latitude,
								marker.getPosition().longitude);
						try {
							// On any failure the raw marker position is kept instead; progress is
							// hidden on both paths.
							StationLongitude = Double.valueOf(obj
									.getString("Lng"));
							StationLatitude = Double.valueOf(obj
									.getString("Lat"));
							hideProgress();
						} catch (Exception e) {
							e.printStackTrace();
							StationLatitude = marker.getPosition().latitude;
							StationLongitude = marker.getPosition().longitude;
							hideProgress();
						}
					}
				}).start();
			}

			@Override
			public void onMarkerDragStart(Marker marker) {
			}
		});
		// Centers the camera on the new point at zoom 17.
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(17f)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	OverlayOptions polygonOption;

	public void DrawCircle(LatLng Point, float Round, int ColorRound,
			int ColorStroke) {
		// The radius is truncated to an int, so 120.7 becomes 120; the stroke width is 5. The next
		// setMarker clear removes the circle.
		polygonOption = new CircleOptions()
				.center(Point)
				.radius((int) Round)
				.fillColor(ColorRound) // 填充顏色
				.stroke(new Stroke(5, ColorStroke)); // 邊框顏色
		mBaiduMap.addOverlay(polygonOption);
	}

	private void sendSaveIntent() {
		showWaitProgress();
		// 初始化service
		Intent intent = new Intent(this, UpdateIntentService.class);
		intent.putExtra("action", 61);

		// The hash and timestamp come from one ApiAttr built from the login account and last saved
		// password, so both belong to the same request.
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(),
				PrefConstant.getLastLoginPw(this));

		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());

		intent.putExtra("login_account", Gooson.getLoginAccount());

		intent.putExtra("edit", true);
		// Bundle.getInt returns 0 when "no" is missing, which is sent as "0".
		intent.putExtra("no",
				String.valueOf(getIntent().getExtras().getInt("no")));
		intent.putExtra("name", ed_name.getText().toString());
		// Colons are removed, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		intent.putExtra("mac", MAC == null ? "" : MAC.replace(":", ""));
		// Sent as "lat,lng" in the converted coordinates, e.g. 22.5 and 114.1 give "22.5,114.1".
		intent.putExtra("gps_latlng", StationLatitude + ","
				+ StationLongitude);
		intent.putExtra("address", ed_adress.getText().toString());
		startService(intent);

	}

	// Broadcast Receiver for receive update from UpdateIntentService
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyApplication.log(TAG, "in BaiduMapOwnPositionFragment - UpdateReceiver");
			MyApplication.log(TAG, "intent=[" + intent + "]");
			// 检查是否属于目前的 user
			String updateAccount = intent.getStringExtra("account");
			// Broadcasts for any other account are ignored, so the progress stays shown until a
			// matching reply arrives.
			if (updateAccount != null
					&& updateAccount.equals(Gooson.getCurrentUserAccount())) {
				// do action based on return type
				int return_type = intent.getIntExtra("return_type", 0);

				// 1 means success and leaves the screen for type 61; 2 or 3 are errors shown for
				// type 61. A missing return_type defaults to 0 and, like any other value, does
				// nothing.
				switch (return_type) {
				case 1:
					hideProgress();

					if (61 == intent.getIntExtra("type", 0)) {
						onBackPressed();
					}
					break;

				case 2:
				case 3:
					hideProgress();

					if (61 == intent.getIntExtra("type", 0)) {
						String msg = intent.getStringExtra("message");
						if (msg != null) {
							// The service's message is turned into user text by MyApplication
							// before being shown.
							showAlert(((MyApplication)getApplication()).parseErrorCodeMessage(msg));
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
	}

	@Override
	public void setLayoutTextSize() {
		return;
	}

	@Override
	public void clickBack() {
		return;
	}
}
