/*
 * Google map screen for a leave-home area. An address, typed or pushed in through
 * setAddressAndRange, is geocoded with Android's Geocoder into a GeoPoint. The map is then
 * cleared, centred on the point and given one marker with a radius circle of the current range,
 * plus an invisible tappable view anchored at the point. Tapping that view offers a list of radii,
 * and picking one sets range and draws again. Edits are geocoded in a Runnable posted to the
 * handler, which then hands the point to refreshMap through a FINISH_GENERATE_POINT message.
 */
package com.welvizo.angelcare.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapLeaveHomeGoogleActivity extends MapActivity implements MapLeaveHomeInterface {
	public static final String CHANGE_REMIND = "BABY_ANGEL_CHANGE_REMIND";
	public static final int FormRemind = 0;
	public static final int FormAlarm = 1;

	public static final String TAG = "map";
	private MapView mapView = null;
	private MapController mapController;
	private List<Overlay> mapOverlays;
	private EditText inputAddress = null;

	private String address = "";
	private int range = 0;

	private MapMarkerLayer markerlayer;

	private TextWatcher inputAddressWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			address = inputAddress.getText().toString();
			checkCanRefresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_google_leavehome);
		// findView has to run before setAction and iniMap, because both use the views it looks up.
		findView();
		setAction();
		iniMap();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void iniMap() {
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapOverlays = mapView.getOverlays();
		// A single marker layer is reused across redraws; cleanPean empties it each time.
		markerlayer = new MapMarkerLayer(getResources().getDrawable(R.drawable.r), this);
	}

	private void findView() {
		mapView = (MapView) findViewById(R.id.mapView);
		inputAddress = (EditText) findViewById(R.id.inputAddress);
	}

	private void setAction() {
		setAddressWatcher();
	}

	private void setAddressWatcher() {
		inputAddress.addTextChangedListener(inputAddressWatcher);
	}

	private void removeAddressWatcher() {
		inputAddress.removeTextChangedListener(inputAddressWatcher);
	}

	/**
	 * Asks for at most one geocoder match and returns null when there is none or the lookup throws
	 * IOException. The error dialog appears only when showHint is true.
	 */
	public GeoPoint addressMoveGP(String input, boolean showHint) {
		GeoPoint gp = null;
		Geocoder geocoder = new Geocoder(this, java.util.Locale.getDefault());
		List<Address> addresses = null;
		try {
			addresses = geocoder.getFromLocationName(input, 1);
		} catch (IOException e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
			if (showHint) {
				new CustomDialog.Builder(this).setTitle(getString(R.string.text_alert))
						.setMessage(getString(R.string.alert_longilati_transform_address_error))
						.setCenterButton(getString(R.string.btn_confirm), null).create().show();
			}
		}
		if (addresses != null && !addresses.isEmpty()) {
			Address add = addresses.get(0);
			// Scales to millionths of a degree and truncates, e.g. latitude 39.9 becomes 39900000.
			double geolat = add.getLatitude() * 1E6;
			double geolon = add.getLongitude() * 1E6;
			gp = new GeoPoint((int) geolat, (int) geolon);
		}
		return gp;
	}

	final int FINISH_GENERATE_POINT = 111;
	/**
	 * The handler has no explicit Looper, so it uses the creating thread's. The posted Runnable
	 * and the FINISH_GENERATE_POINT message both run on that thread, one after the other.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_GENERATE_POINT:
				if (msg.obj != null) {
					GeoPoint geoPoint = (GeoPoint) msg.obj;
					refreshMap(geoPoint);
				}
				break;
			}
		}
	};

	private void checkCanRefresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// An empty address skips geocoding, and null points are never sent, so the map
				// keeps its last drawing.
				if (!address.equals("")) {
					GeoPoint geoPoint = addressMoveGP(address, false);
					if (geoPoint != null) {
						handler.sendMessage(handler.obtainMessage(FINISH_GENERATE_POINT, geoPoint));
					}
				}
			}
		});
	}

	/**
	 * Removes every overlay and marker and resets zoom to 14 before a new point is drawn.
	 */
	private void cleanPean() {
		markerlayer.removeAll();
		mapOverlays.clear();
		mapController = mapView.getController();
		mapController.setZoom(14);
	}

	private void refreshMap(GeoPoint point) {
		cleanPean();
		showPointOnMap(point);
	}

	View clickView = null;

	/**
	 * Geocodes the current address directly; showHint decides whether a geocoding error shows a
	 * dialog.
	 */
	private void refreshMap(boolean showHint) {
		MyApplication.log(TAG, "refresh address=[" + address + "] range=[" + range + "]");
		if (!address.equals("")) {
			cleanPean();
			GeoPoint point = addressMoveGP(address, showHint);
			showPointOnMap(point);
		}
	}

	private void showPointOnMap(GeoPoint point) {
		if (point != null) {
			mapController.animateTo(point);

			MapOverlayItem overlayitem = new MapOverlayItem(point, "name", "event", range);
			overlayitem.setRadius(range, getResources().getColor(R.color.radius_leavehome));
			MyApplication.log(TAG, "range=[" + range + "]");
			// range is divided by ten with integer division before Util.mapCalculateSpan, e.g. 500
			// becomes 50 and any range below 10 becomes 0.
			int span = Util.mapCalculateSpan(range / 10);
			mapController.zoomToSpan(span, span);
			markerlayer.addOverlayItem(overlayitem);
			// The layer goes back into the overlay list that cleanPean cleared, so the map shows
			// this one layer.
			mapOverlays.add(markerlayer);
			mapView.invalidate();
			// Removing the previous view keeps only one tappable view, at the newest point.
			if (clickView != null) {
				mapView.removeView(clickView);
			}
			clickView = new View(this);
			clickView.setOnClickListener(clickPin);
			// Anchors the view at the geo point, centred horizontally with its bottom on the
			// point.
			MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					point, 0, 0, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			mapView.addView(clickView, lp);

		} else {
			MyApplication.log(TAG, "point = null");
		}
	}

	View.OnClickListener clickPin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String[] ListStr = getResources().getStringArray(R.array.leave_home_radius_value);
			new AlertDialog.Builder(MapLeaveHomeGoogleActivity.this)
					.setItems(ListStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Parsing is the same as in the Baidu screen: "500m" gives 500.
							range = Integer.valueOf(ListStr[which].replaceAll("[^0-9]+", ""));
							refreshMap(true);
						}
					}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		}
	};

	@Override
	public void setAddressAndRange(String address, int range) {
		this.address = address;
		this.range = range;
		// The watcher is detached so setText does not start a second geocode; refreshMap(true)
		// then draws once and shows errors.
		removeAddressWatcher();
		inputAddress.setText(address);
		setAddressWatcher();
		refreshMap(true);
	}

	@Override
	public double[] getLongitudeAndLatitude() {
		// Reads the stored address; getAddress reads the live text field.
		return Util.getLongitudeLatitude(this, address);
	}

	@Override
	public String getAddress() {
		return inputAddress.getText().toString();
	}

	@Override
	public int getRange() {
		return range;
	}
}
