/*
 * Shows one stored location record on a Baidu map inside a narrowed, undimmed window. onCreate
 * sets up the map and buttons, then initMap reads coordinate, type and radius strings from the
 * launching intent's extras. It converts the point from GPS to Baidu coordinates, adds a marker
 * and an accuracy circle coloured by location type, and centres the map there at zoom 14. A
 * reverse geocode then fills the address text asynchronously. The MapView follows the activity's
 * resume, pause and destroy, and the interface callbacks do nothing here.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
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
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.map.IPositionMapActivity;
import com.welvizo.angelcare_cn_kiss.R;

public class HistoryRecordBaiduMapActivity extends Activity implements IPositionMapActivity, FooterBarFragment.OnFooterPageChangeListener {

	private Button btn_close;
	MapView mapView = null;// 引用mapView
	BaiduMap mBaiduMap;

	private boolean setSatellite = false;
	private Button satelliteBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Baidu SDK is initialised before setContentView because the layout inflates a
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidu_map_history);

		// 加载view
		mapView = (MapView) findViewById(R.id.mapview);
		// All marker, circle, camera and map-type changes go through this map object.
		mBaiduMap = mapView.getMap();

		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 取得地址时间類型文字元件
		historyAddress = (TextView) findViewById(R.id.historyAddress);
		// These text views are found before initMap runs, because initMap and the geocode callback
		// write into them.
		historyTime = (TextView) findViewById(R.id.historyTime);
		historyType = (TextView) findViewById(R.id.historyType);

		System.out.println("mBaiduMap.getMapType()" + mBaiduMap.getMapType());

		satelliteBtn = (Button) findViewById(R.id.satelliteBtn);
		satelliteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is a two-way toggle: a normal map becomes satellite, and any other type
				// goes back to normal.
				if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});

		// The window is narrowed to 99% of MyApplication.screenSizePxS, so 1080 px becomes (int)
		// 1069.2 = 1069. A dim amount of 0 leaves whatever is behind it undimmed.
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// 不变暗
		lp.dimAmount = 0.0f;
		// 改变窗口分辨率
		lp.width = (int) (MyApplication.screenSizePxS * 0.99f);
		getWindow().setAttributes(lp);
		// 接收上一頁資料
		initMap(getIntent().getExtras());

	}

	@Override
	protected void onResume() {
		// The map view's lifecycle is forwarded from the activity so that it pauses, resumes and
		// releases along with the screen.
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {

		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void changMapSatellite(Boolean status) {
	}

	@Override
	public void setPositionRescueInterface(PositionRescueFragment.PositionRescueInterface tc) {
	}

	@Override
	public void onFooterBarChangePage() {
	}

	@Override
	public boolean refreshMap() {
		return false;
	}

	@SuppressLint("HandlerLeak")
	Handler handlerSetAddress = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				Bundle bundle = (Bundle) msg.obj;
				historyType.setText(bundle.getString("type"));
				String time = bundle.getString("time");
				String address = bundle.getString("address");
				historyTime.setText(bundle.getString("time"));
				historyAddress.setText(address);
			}
		};
	};
	private TextView historyAddress;
	private TextView historyTime;
	private TextView historyType;
	private Thread thread = null;
	int location_type;
	Marker marker;

	/**
	 * 在地圖上定位的初始設定
	 * 
	 * @param bundle
	 */
	private void initMap(Bundle bundle) {

		// Missing or non-numeric coordinates throw here; the catch then shows a failure dialog
		// instead of crashing. A missing or non-numeric type or radius only falls back to the
		// default marker and no circle.
		try {
			Double LatBaidu = Double.valueOf(bundle.getString("lat"));
			Double LngBaidu = Double.valueOf(bundle.getString("lon"));

			System.out.println("LatBaidu....." + LatBaidu);
			System.out.println("LngBaidu....." + LngBaidu);
			// A value of -1 selects the default branch of the switch below when "location_type" is
			// missing or not a number. A radius of 0 gives a circle with no size.
			int BaiduLocationType = -1;
			int BaiduRadius = 0;
			try {
				BaiduLocationType = Integer.valueOf(bundle.getString("location_type"));
			} catch (NumberFormatException e) {
			}
			try {
				BaiduRadius = Integer.valueOf(bundle.getString("radius"));
			} catch (NumberFormatException e) {
			}

			BitmapDescriptor bitmap;

			LatLng point2 = new LatLng(LatBaidu, LngBaidu);

			int ColorStroke;
			int ColorRound;
			// Colours are ARGB with alpha 0xAA. Types 2 and 3 share the GSM icon. Any other type
			// also uses the GSM icon, but with type 0's green colours.
			switch (BaiduLocationType) {
			case 0:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gps_marker0);
				ColorStroke = 0xAA00FF00;
				ColorRound = 0xAAD7FFD7;
				break;

			case 1:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.wifi_marker0);
				ColorStroke = 0xAAEA6000;
				ColorRound = 0xAAFFB786;
				break;

			case 2:
			case 3:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gsm_marker0);
				ColorStroke = 0xAA910782;
				ColorRound = 0xAAFBA6F2;
				break;

			case 4:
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

			// The incoming point is treated as GPS coordinates and converted to Baidu's system.
			// Only the converted point is used for the marker, camera and geocode, while point2
			// serves only as input.
			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);

			converter.coord(point2);
			LatLng point = converter.convert();

			Double BaiduLat = point.latitude;
			Double BaiduLng = point.longitude;

			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(15).draggable(true);
			marker = (Marker) mBaiduMap.addOverlay(option);

			// 定位地图
			MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(14).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);

			// For type 0 the given radius is discarded. For example, type "0" with radius "150"
			// still yields a zero-radius circle.
			if (BaiduLocationType == 0) {
				BaiduRadius = 0;
			}

			// 畫圈圈
			DrawCircle(point, BaiduRadius, ColorRound, ColorStroke);

			// 取得旧的地址，時間，類型
			historyType.setText(bundle.getString("type"));

			historyTime.setText(bundle.getString("time"));
			// The address arrives later through the geocoder listener, so the null this call
			// returns is ignored.
			getAddress(BaiduLat, BaiduLng);
		} catch (Exception e) {
			e.printStackTrace();
			showMsg("定位失敗");
		}
	}

	/**
	 * Each call adds a new circle overlay with a stroke of width 5 in ColorStroke, and earlier
	 * overlays stay on the map.
	 */
	public void DrawCircle(LatLng Point, int Round, int ColorRound, int ColorStroke) {

		OverlayOptions polygonOption = new CircleOptions().center(Point).radius(Round).fillColor(ColorRound).stroke(new Stroke(5, ColorStroke));

		mBaiduMap.addOverlay(polygonOption);
	}

	/**
	 * 反向地址搜索
	 */
	private String getAddress(double StationLatitude, double StationLongitude) {

		// 创建地理编码检索实例
		GeoCoder coder = GeoCoder.newInstance();

		ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
		// location() returns the same option object, so the request carries the converted Baidu
		// coordinate.
		ReverseGeoCodeOption result = reverseCode.location(new LatLng(StationLatitude, StationLongitude));

		coder.reverseGeoCode(result);

		// Both callbacks write result.getAddress() into the address view. Any exception, such as
		// one from a null result, is printed, and the previous text is kept.
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				try {
					historyAddress.setText(result.getAddress());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				try {
					historyAddress.setText(result.getAddress());

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		// The method always returns null, and the address is only ever delivered through the
		// listener.
		return null;

	}

	/**
	 * Builds and shows a single-button alert with the given message, used by initMap when reading
	 * or placing the location fails.
	 */
	private void showMsg(String msg) {
		CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogTheme1);
		dialog.setTitle(getString(R.string.text_alert));
		dialog.setMessage(msg);

		// No click listener is passed for the confirm button.
		dialog.setCenterButton(getString(R.string.btn_confirm), null);
		dialog.show();
	}
}
