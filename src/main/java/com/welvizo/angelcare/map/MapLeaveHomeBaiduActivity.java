/*
 * Baidu map screen for a leave-home area. It holds an address text field and a radius, and exposes
 * them through MapLeaveHomeInterface so a host can push values in and read them back. A
 * TextWatcher copies each edit into address. setAddressAndRange stores both values, fills the
 * field with the watcher detached, and calls refreshMap. Tapping a pin opens a list of radii from
 * a string array, and the chosen radius replaces range.
 */
package com.welvizo.angelcare.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.List;

public class MapLeaveHomeBaiduActivity extends Activity implements MapLeaveHomeInterface {
	public static final String CHANGE_REMIND = "BABY_ANGEL_CHANGE_REMIND";
	public static final int FormRemind = 0;
	public static final int FormAlarm = 1;
	public static final String TAG = "map";
	private MapView mapView = null;
	private List<Overlay> mapOverlays;
	private EditText inputAddress = null;

	private String address = "";
	private int range = 0;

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
		setContentView(R.layout.map_view_baidu_leavehome);
		inputAddress = (EditText) findViewById(R.id.inputAddress);
		mapView = (MapView) findViewById(R.id.mapView);
		// Takes the MapView's third child as its ZoomControls and pads it 120 pixels in from the
		// right edge.
		ZoomControls zoomControls = (ZoomControls) mapView.getChildAt(2);
		zoomControls.setPadding(0, 0, 120, 0);
		setAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The MapView is destroyed before the activity's own teardown.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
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

	private void checkCanRefresh() {

	}

	View clickView = null;

	private void refreshMap(boolean showHint) {
		MyApplication.log(TAG, "refresh address=[" + address + "] range=[" + range + "]");
		if (!address.equals("")) {

		}
	}

	View.OnClickListener clickPin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String[] ListStr = getResources().getStringArray(R.array.leave_home_radius_value);
			new AlertDialog.Builder(MapLeaveHomeBaiduActivity.this)
					.setItems(ListStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Every non-digit run is removed before parsing, e.g. "500m" gives 500
							// and "1.5km" gives 15; an item with no digits throws
							// NumberFormatException.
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
		// The watcher is detached while the text is set, so afterTextChanged does not fire for
		// this change made in code.
		removeAddressWatcher();
		inputAddress.setText(address);
		setAddressWatcher();
		refreshMap(true);
	}

	@Override
	public double[] getLongitudeAndLatitude() {
		// Uses the stored address field, which the watcher keeps in step with typed text;
		// getAddress instead reads the text field directly.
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
