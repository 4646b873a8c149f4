/*
 * Shows the most recently cached position of the currently selected account on an embedded map
 * host and asks a background service for fresh data. onCreateView builds the views and connects to
 * the map fragment's hosted object by handing it a PositionRescueInterface, then calls refreshMap.
 * refreshMap shows the cache time, asks the map to refresh and starts UpdateIntentService with
 * code 27. The map host can call getPositionRescue back, which parses the cached JSON and fills
 * the text views, sometimes looking up an address on a worker thread. The parse writes
 * gpsCoordinatesNull, stationCoordinatesNull and searchAddress, and the callback reads them. Two
 * broadcast receivers, registered in onResume and unregistered in onDestroyView, take service
 * results and outside refresh requests.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.map.IPositionMapActivity;
import com.welvizo.angelcare.map.PositionMapFragment;
import com.welvizo.angelcare.map.PositionRescueData;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionRescueFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener {
	// refresh action
	public static final String ACTION_REFRESH = "PositionRescue_refresh";
	public static final String KEY_REFRESH_TYPE = "refresh_type";
	public static final int VALUE_REFRESH_STATION = 1;
	public static final int VALUE_REFRESH_GPS = 2;
	public static final int VALUE_REFRESH_SMSGPS = 3;
	private static final String TAG = "PositionRescue";

	// declare fragmentview,fragment,activity,update textview, etc
	private static View view = null;
	/**
	 * Set in initiateMapHostActivity; refreshMap, showLayout and mapChange call through it, so
	 * that method must run before any of them.
	 */
	private IPositionMapActivity mapActivity;
	/**
	 * Map type recorded at view creation and in onStart; onResume compares it with
	 * Gooson.getMapType() to detect a change.
	 */
	int MAP_TYPE = 0;
	private TextView textView;
	private TextView track_time;// 顯示追蹤時間
	private TextView tvUpdateTime = null;
	Activity activity = null;
	MainPageInterface listener = null;
	/**
	 * Null means not registered; onResume registers it and onDestroyView unregisters it and sets
	 * it back to null.
	 */
	UpdateReceiver updateReceiver = null;
	/**
	 * Keeps `receiver` from being registered twice, because onResume runs each time the fragment
	 * comes back.
	 */
	boolean refreshReceiverRegistered = false;
	Button handler_right_btn = null;

	// flag for gps,station and address
	boolean gpsCoordinatesNull = true;// 判斷map_mark是否有座標
	boolean stationCoordinatesNull = true;// 判斷map_station是否有座標
	/**
	 * Written by the address-lookup threads and read by the UI-thread runnables they post.
	 */
	String searchAddress = "";// 開線程爬對map_mark,map_station的address

	public static RadioButton Rad1;
	public static RadioButton Rad2;

	private RadioGroup.OnCheckedChangeListener ChoseMap = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};
	/**
	 * Passed to mapChange before it is flipped, so the first click shows the satellite icon and
	 * calls mapChange(true); the next click shows the map icon and calls mapChange(false).
	 */
	Boolean BaiduMapSatellite = true;
	View.OnClickListener clickMapSatelite = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;

			sendEventToGA("View_Rescue", "Click_Map_Switch");

			if (BaiduMapSatellite) {
				listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
				mapChange(BaiduMapSatellite);
				BaiduMapSatellite = false;
			} else {
				listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
				mapChange(BaiduMapSatellite);
				BaiduMapSatellite = true;
			}
		}
	};

	private View.OnClickListener click_refresh = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			sendEventToGA("View_Rescue", "Click_Refresh");
			refreshMap();
		}
	};

	private View.OnClickListener click_startGPS = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			sendEventToGA("View_Rescue", "Click_Locate_Now");

			// A test account gets an alert and the SMS GPS screen is not opened.
			if (PrefConstant.isTestAccount(getActivity())) {
				showAlert(getString(R.string.alert_test_account));
			} else {
				// GPS簡訊
				// 判斷當前頁面是否testmode，在進入下一個頁面。
				Intent intent = new Intent(getActivity(), SmsStartGpsActivity.class);
				PositionRescueFragment.this.startActivity(intent);
			}
		}
	};

	public interface PositionRescueInterface {
		void showLoadingDialog(String title, String msg);

		void hideLodingDialog();

		void showAlertDialog(String title, String msg);

		PositionRescueData getPositionRescue();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The screen name is set before the app-view hit is sent, so the hit is recorded under
		// "View_Rescue".
		easyTracker.set("&cd", "View_Rescue");
		easyTracker.send(MapBuilder.createAppView().build());

		this.activity = activity;

		// If the host does not implement MainPageInterface, the failure is only logged in debug
		// builds and listener stays null.
		try {
			listener = (MainPageInterface) activity;
		} catch (ClassCastException e) {
			if (MyApplication.inDebug)
				MyApplication.log(getClass().getName(), "class[" + activity.toString()
						+ "]must implements PositionRescueListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		MAP_TYPE = Gooson.getMapType();

		// 先把舊的view從parent移除
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container.
		view = inflater.inflate(R.layout.fragment_position_rescue, container,
				false);
		System.out.println("view......." + view);

		// 從view從找到id，對應到java
		textView = (TextView) view.findViewById(R.id.position_text);// 尋呼機位置
		track_time = (TextView) view.findViewById(R.id.track_time);// 追蹤時間
		tvUpdateTime = (TextView) view.findViewById(R.id.text_update_time);// refresh按鈕下方更新時間

		Rad1 = (RadioButton) view.findViewById(R.id.radio_1);
		Rad2 = (RadioButton) view.findViewById(R.id.radio_2);

		// 開button設定onclick listener
		view.findViewById(R.id.btn_refresh).setOnClickListener(click_refresh);
		view.findViewById(R.id.btn_startGPS)
				.setOnClickListener(click_startGPS);
		MyApplication.setTextSize(view
				.findViewById(R.id.btn_startGPS), GlobalTextSize.BUTTON);
		MyApplication.setTextSize(view.findViewById(R.id.position_text), GlobalTextSize.TEXT);

		// The map host has to be connected first, because refreshMap goes through showLayout to
		// mapActivity. The launch-intent account switch made in that method also takes effect
		// before the refresh.
		initiateMapHostActivity();

		refreshMap();// 更新頁面

		return view;
	}

	public void onStart() {
		super.onStart();

		if (listener != null) {
			listener.setHeaderTitle(getString(R.string.btn_position_rescue));

			// Display mode 0 gives the satellite icon and changMapSatellite(false); any other
			// value gives the map icon and true.
			if (PrefConstant.getMapDisplayMode(getActivity()) == 0) {
				listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
				mapChange(false);
			} else {
				listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
				mapChange(true);
			}
			MAP_TYPE = Gooson.getMapType();
		}

		// set content textsize
		setTextSubSize(R.id.textGPS, R.id.textGSM, R.id.textWIFI, R.id.btn_startGPS);
	}

	private void setTitleTextSize(int... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(getView().findViewById(resId[i]),
					GlobalTextSize.TEXT_LIST_ITEM);
		}
	}

	/**
	 * Applies the list sub-item text size to each id found in the fragment's own view.
	 */
	private void setTextSubSize(int... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(getView().findViewById(resId[i]),
					GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}

	public void onResume() {
		super.onResume();

		MyApplication.log(TAG, "in PositionRescueFragment() - in onResume()");
		// Registers this fragment as the host's current page.
		listener.setNowFragment(this);

		try {
			// The "forground" receiver delivers the service's results; the null check registers it
			// at most once per view.
			if (updateReceiver == null) {
				IntentFilter  intentFilter = new IntentFilter("forground");
				updateReceiver = new UpdateReceiver();
				activity.registerReceiver(updateReceiver, intentFilter);
			}	
		} catch (Exception e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
		
		// register refresh action
		try {
			if (!refreshReceiverRegistered) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ACTION_REFRESH);
				getActivity().registerReceiver(receiver, intentFilter);
				refreshReceiverRegistered = true;
			}
		} catch (Exception e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		}

		// The map type changed since it was recorded, so the satellite mode is applied again from
		// the stored display mode and the host is told.
		if (Gooson.getMapType() != MAP_TYPE) {
			MyApplication.log(TAG, "in PositionRescue onResume - map change");
			if(listener != null){
				if (PrefConstant.getMapDisplayMode(getActivity()) == 0) {
					listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
					mapChange(false);
				} else {
					listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
					mapChange(true);
				}				
				listener.onPositionRescueMapTypeChange();
			}
		} else {
			MyApplication.log(TAG, "in PositionRescue onResume - map not change");

		}
	}

	public void onPause() {
		super.onPause();

		MyApplication.log(TAG, "in PositionRescueFragment() - in onPause()");
	};

	public void onStop() {
		super.onStop();

		MyApplication.log(TAG, "in PositionRescueFragment() - in onStop()");
	};

	public void onDestroyView() {
		super.onDestroyView();

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException;
			// errors here are only printed in debug builds.
			if ((updateReceiver != null) && (activity != null)) {
					activity.unregisterReceiver(updateReceiver);
					updateReceiver=null;
			}
		} catch (IllegalArgumentException e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}catch (Exception e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
		
		// unregister refresh action
		try {
			// Unregisters without checking the flag; if it was never registered, the exception is
			// caught and the flag is left as it was.
			getActivity().unregisterReceiver(receiver);
			refreshReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		}

		MyApplication.log(TAG, "in PositionRescueFragment() - onDestroyView()");

		try {
			// Removes the map fragment found by id from the activity's fragment manager, so it is
			// not kept after this view is gone.
			Fragment f = getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.my_map_fragment1);
			if (f != null) {
				MyApplication.log(TAG,
						"in PositionRescueFragment() - remove()");
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(f).commit();
			}
		} catch (Exception e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
	}

	private void initiateMapHostActivity() {

		// The map fragment is found by id in the activity's fragment manager, and its hosted
		// object is cast to IPositionMapActivity.
		PositionMapFragment mapFragment = (PositionMapFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.my_map_fragment1);

		mapActivity = (IPositionMapActivity) mapFragment.getHostedActivity();
		// 設定PositionRescueInterface

		System.out.println("initiateMapHostActivity setPositionRescueInterface");
		// Dialog calls are passed to listener only when it is set; getPositionRescue reads the
		// cache and updates both text views.
		mapActivity.setPositionRescueInterface(new PositionRescueInterface() {

					@Override
					public void showLoadingDialog(String title, String msg) {
						if (listener != null)
							listener.showProgressDialog(title, msg);
					}

					@Override
					public void hideLodingDialog() {
						if (listener != null)
							listener.hideProgressDialog();
					}

					@Override
					public void showAlertDialog(String title, String msg) {
						if (listener != null)
							listener.showAlertDialog(title, msg);
					}

					@Override
					public PositionRescueData getPositionRescue() {

						// The data is shown only when both times are non-zero; the parser sets a
						// time to 0 when its field is empty.
						final PositionRescueData posData = getPositionRescueData(Gooson
								.getCurrentUserAccount());
						if (posData != null && posData.getWatchTimeMill() != 0
								&& posData.getServerTimeMill() != 0) {
							MyApplication.log(TAG,
									"position rescue data not null");
							final SimpleDateFormat sdf = new SimpleDateFormat(
									getString(R.string.format_timeToYear));
							// 如果沒有尋呼機地址資料，自己去爬地址
							if (posData.getAddress().trim().equals("")) {
								// 位置來源是gps，如果有經緯度就爬gps，如果沒有就爬gsm
								if (gpsCoordinatesNull == false) {

									// The address query runs on a worker thread, and the text
									// updates are posted back to the UI thread.
									new Thread() {

										@Override
										public void run() {
											// 查詢Google Map取得地址
											int nowmap = Gooson.getMapType();

											try {
												double lat = Double
														.valueOf(posData
																.getGpsLatitude());
												double lon = Double
														.valueOf(posData
																.getGpsLongitude());

												// The query is made only when the map type is 0. A
												// reply of "1" becomes an empty address; for any
												// other map type, or unparseable coordinates,
												// searchAddress keeps its previous value.
												if (nowmap == 0) {
													String address = ApiHandler
															.getGoogleQueryReturnAddress(
																	getActivity(),
																	lat, lon);
													searchAddress = "1".equals(address) ? ""
															: address;
												}
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
											// The fragment may be detached by the time the query
											// returns; getActivity() is then null and the update
											// is dropped.
											Activity hostActivity = getActivity();
											if (hostActivity == null) {
												return;
											}
											hostActivity.runOnUiThread(
													new Runnable() {

														// In this branch the times go only into track_time.
														// With name "Amy", text_at "at", address "X" and an
														// empty event, textView reads "Amy at X".
														@Override
														public void run() {
															// set 尋呼機位置
															textView.setText(!posData
																	.getEvent()
																	.trim()
																	.equals("") ? String
																	.format("%s %s %s\n%s",
																			posData.getName(),
																			getString(R.string.text_at),
																			searchAddress,
																			posData.getEvent())
																	: String.format(
																			"%s %s %s",
																			posData.getName(),
																			getString(R.string.text_at),
																			searchAddress));
															// set 追蹤時間
															track_time
																	.setText(String
																			.format("%s : %s\n%s : %s",
																					getString(R.string.text_watch_time),
																					sdf.format(new Date(
																							posData.getWatchTimeMill())),
																					getString(R.string.text_server_time),
																					sdf.format(new Date(
																							posData.getServerTimeMill()))));
														}
													});
										}
									}.start();// end thread
								} else if (stationCoordinatesNull == false) {
									new Thread() {

										@Override
										public void run() {
											int nowmap = Gooson.getMapType();
											try {
												double lat = Double
														.valueOf(posData
																.getStationLatitude());
												double lon = Double
														.valueOf(posData
																.getStationLongitude());
												if (nowmap == 0) {
													String address = ApiHandler
															.getGoogleQueryReturnAddress(
																	getActivity(),
																	lat, lon);
													searchAddress = "1".equals(address) ? ""
															: address;
												}

											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
											Activity hostActivity = getActivity();
											if (hostActivity == null) {
												return;
											}
											hostActivity.runOnUiThread(
													new Runnable() {

														@Override
														public void run() {
															// In the station branch textView also repeats both
															// times. With an event the result is "name at
															// address", the event, then "watch : t" and "server
															// : t" on separate lines.
															textView.setText(!posData
																	.getEvent()
																	.trim()
																	.equals("") ? String
																	.format("%s %s %s\n%s\n%s : %s\n%s : %s",
																			posData.getName(),
																			getString(R.string.text_at),
																			searchAddress,
																			posData.getEvent(),
																			getString(R.string.text_watch_time),
																			sdf.format(new Date(
																					posData.getWatchTimeMill())),
																			getString(R.string.text_server_time),
																			sdf.format(new Date(
																					posData.getServerTimeMill())))
																	: String.format(
																			"%s %s %s\n%s : %s\n%s : %s",
																			posData.getName(),
																			getString(R.string.text_at),
																			searchAddress,
																			getString(R.string.text_watch_time),
																			sdf.format(new Date(
																					posData.getWatchTimeMill())),
																			getString(R.string.text_server_time),
																			sdf.format(new Date(
																					posData.getServerTimeMill()))));
															track_time
																	.setText(String
																			.format("%s : %s\n%s : %s",
																					getString(R.string.text_watch_time),
																					sdf.format(new Date(
																							posData.getWatchTimeMill())),
																					getString(R.string.text_server_time),
																					sdf.format(new Date(
																							posData.getServerTimeMill()))));
														}
													});
										}
									}.start();// end thread
								}
							} else {// 已有地址資料可用
								// A cached address is used directly, so both views are set at once
								// without a thread.
								searchAddress = posData.getAddress();
								textView.setText(!posData.getEvent().trim()
										.equals("") ? String.format(
										"%s %s %s\n%s\n%s : %s\n%s : %s",
										posData.getName(),
										getString(R.string.text_at),
										searchAddress, posData.getEvent(),
										getString(R.string.text_watch_time),
										sdf.format(new Date(posData
												.getWatchTimeMill())),
										getString(R.string.text_server_time),
										sdf.format(new Date(posData
												.getServerTimeMill()))) : String
										.format("%s %s %s\n%s : %s\n%s : %s",
												posData.getName(),
												getString(R.string.text_at),
												searchAddress,
												getString(R.string.text_watch_time),
												sdf.format(new Date(posData
														.getWatchTimeMill())),
												getString(R.string.text_server_time),
												sdf.format(new Date(posData
														.getServerTimeMill()))));
								track_time.setText(String.format("%s : %s\n%s : %s",
										getString(R.string.text_watch_time),
										sdf.format(new Date(posData.getWatchTimeMill())),
										getString(R.string.text_server_time),
										sdf.format(new Date(posData.getServerTimeMill()))));
							}

						} else {// end of 如果有資料 - 沒有資料
							// With no data, both views show the same no-data text.
							textView.setText(getString(R.string.text_position_no_data));
							track_time.setText(getString(R.string.text_position_no_data));
							MyApplication.log(TAG,"position rescue data is null...");
						}
						// Returned even when the times are zero, so the map host receives whatever
						// the parse produced, null included.
						return posData;
					}

				});

		// A launch intent carrying "account" makes that account the current user; the extra is
		// then removed so the switch is applied only once.
		if (checkIfUpdateFromGCM()) {
			MyApplication.log(TAG, "update from gcm");
			String account = getActivity().getIntent().getStringExtra(
					"account");
			if (account != null) {

				Gooson.startGooson();

				// An index of -1, meaning the account is not in the list, leaves the current user
				// unchanged.
				int index = Gooson.getUserAccountArray().indexOf(account);
				MyApplication.logE(TAG, "index: " + index);
				if (index != -1) {
					Gooson.setCurrentUserIndex(index);
				}

				MyApplication.log(TAG, "account=[" + account + "], is update from GCM");
				getActivity().getIntent().removeExtra("account");
			} else {
				MyApplication.log(TAG, "account=null, do nothing");
			}

		} else {
			MyApplication.log(TAG, "no update from gcm.");
		}
	}

	/**
	 * True while the activity's launch intent still has an "account" extra.
	 */
	private boolean checkIfUpdateFromGCM() {
		Intent intent = getActivity().getIntent();

		MyApplication.log(TAG, "in checkIfUpdateFromGCM()");
		MyApplication.log(TAG, "intent=[" + intent + "]");

		if (intent.hasExtra("account")) {
			return true;
		}

		MyApplication.log(TAG, "not update from GCM");
		return false;
	}

	/**
	 * Shows when the cached file "position_<account>" was last modified, then asks the map to
	 * refresh.
	 */
	private void showLayout(String account) {

		setUpdateTime(Util.getCatchDataLastModify(activity, "position_"
				+ account));
		System.out.println("showLayout refreshMap");
		mapActivity.refreshMap();

	}

	// 從快取讀取定位資料
	private PositionRescueData getPositionRescueData(String account) {

		PositionRescueData prData = null;

		// The cache key is "position_" plus the account; an empty read means nothing is cached and
		// null is returned.
		String fileData = Util.readDataFromCatch(activity, "position_"
				+ account);
		MyApplication.log(TAG, "[" + account + "] positionrescue [" + fileData
				+ "]");

		if (fileData.equals("")) {
			return null;
		}

		try {
			// The cache holds a JSON array whose first object carries status, station, mark and
			// data.
			JSONObject main = new JSONArray(fileData).getJSONObject(0);

			// Status "1" is an error reply; its message is parsed but only logged, and null is
			// returned.
			if (main.optString("status").equals("1")) {
				// has error code
				MyApplication app = (MyApplication) activity.getApplication();
				String errorMsg = app.parseErrorCodeMessage(main
						.optString("msg"));
				MyApplication.log(TAG, "errorMsg=[" + errorMsg + "]");
				return null;
			}

			// A missing key makes getJSONArray throw, which returns null below; an empty array
			// gives a null object, which is skipped.
			JSONObject station = main.getJSONArray("station").optJSONObject(0);
			JSONObject gps = main.getJSONArray("mark").optJSONObject(0);
			JSONObject data = main.getJSONArray("data").optJSONObject(0);

			prData = new PositionRescueData();
			// Reset on every parse so coordinates from an earlier account or reply are not carried
			// over.
			gpsCoordinatesNull = true;
			stationCoordinatesNull = true;

			if (station != null) {
				// Runs of '-' collapse to one, so "--23.5" becomes "-23.5" before the range check.
				String lon = station.optString("longitude").replaceAll(
						"[-]+", "-");
				String lat = station.optString("latitude")
						.replaceAll("[-]+", "-");
				MyApplication.log(TAG, "station lat=[" + lat + "] lon=["
						+ lon + "]");
				if (!lon.equals("") && !lat.equals("")) {
					// 經緯度在有效範圍內才採用
					if ((!(Math.abs(Double.parseDouble(lon)) > 180.0))
							&& (!(Math.abs(Double.parseDouble(lat)) > 90.0))) {
						stationCoordinatesNull = false;
						prData.setStationLongitude(lon);
						prData.setStationLatitude(lat);
						// Radius must be all digits, otherwise 0: "12" gives 12, while "12a" and
						// "-5" give 0.
						prData.setStationRadius((station.optString("radius")
								.matches("[0-9]+")) ? Integer
								.parseInt(station.optString("radius")) : 0);
					}
				}
			}

			if (gps != null) {
				String lon = gps.optString("longitude").replaceAll("[-]+",
						"-");
				String lat = gps.optString("latitude").replaceAll("[-]+",
						"-");
				MyApplication.log(TAG, "station lat=[" + lat + "] lon=["
						+ lon + "]");
				if (!lon.equals("") && !lat.equals("")) {
					// 經緯度在有效範圍內才採用
					if ((!(Math.abs(Double.parseDouble(lon)) > 180.0))
							&& (!(Math.abs(Double.parseDouble(lat)) > 90.0))) {
						gpsCoordinatesNull = false;
						// Stores the raw strings, so here the dash collapsing affects only the
						// range check.
						prData.setGpsLongitude(gps.optString("longitude"));
						prData.setGpsLatitude(gps.optString("latitude"));
						prData.setGpsRadius((gps.optString("radius").matches("[0-9]+")) ? Integer
								.parseInt(gps.optString("radius")) : 0);
					}
				}
			}

			if (data != null) {
				prData.setType(data.optString("type"));
				// location_type defaults to -1 when it is missing.
				prData.setLocationType(data.optInt("location_type", -1));
				prData.setName(data.optString("name"));
				prData.setAddress(data.optString("location"));
				prData.setEvent(data.optString("event"));
				// Each time string is split into its digit groups, for example "7/8 9" gives
				// ["7","8","9"], before Util.getTimeMill; an empty value gives 0.
				prData.setWatchTimeMill((data.optString("watch_time")).equals("") ? 0 : Util.getTimeMill(data.optString("watch_time").split("[^\\d]+")));
				prData.setServerTimeMill((data.optString("server_time")).equals("") ? 0 : Util.getTimeMill(data.optString("server_time").split("[^\\d]+")));
			}

		} catch (JSONException e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
			return null;
		}

		return prData;
	}

	// 更新地圖並要求UpdateIntentService更新資料
	public void refreshMap() {
		// Cached data is shown first; the service's reply then arrives through UpdateReceiver with
		// type 27, which calls showLayout again.
		showLayout(Gooson.getCurrentUserAccount());
		sendUpdateIntent(27);// 開始取得watch資料
	}

	private void sendUpdateIntent(int updateCode) {

		// The progress shown here is hidden by UpdateReceiver when a return type 1, 2 or 3 arrives
		// for the current account.
		showWaitProgress(getActivity());

		// ApiAttr is built from the login account and the last login password; only its hash and
		// timestamp go into the intent.
		ApiAttr apiAttr = new ApiAttr(Gooson.getLoginAccount(),
				PrefConstant.getLastLoginPw(activity));
		Intent i = new Intent(activity, UpdateIntentService.class);
		i.putExtra("action", updateCode);
		// "account" is the selected user, and replies are matched on it; "login_account" is the
		// signed-in account.
		i.putExtra("account", Gooson.getCurrentUserAccount());
		i.putExtra("hash", apiAttr.getHashData());
		i.putExtra("timestamp", apiAttr.getTimeStamp());
		i.putExtra("login_account",
				Gooson.getLoginAccount());
		activity.startService(i);
	}

	// 更新(getpositionrescuedata)
	public void onFooterBarChangePage() {

		// Any footer page change reloads the data.
		refreshMap();
	}

	// 地圖類型(衛星、一般圖)
	public void mapChange(Boolean status) {
		System.out.println("mapChange changMapSatellite");
		// true turns satellite mode on and false turns it off, as onStart's display-mode handling
		// uses it.
		mapActivity.changMapSatellite(status);
	}

	// 更新時間顯示
	private void setUpdateTime(long timeMill) {
		// Shows text_last_update followed by the time in parentheses, in the
		// format_last_update_time pattern.
		tvUpdateTime.setText(getString(R.string.text_last_update) + "("
				+ new SimpleDateFormat(
						getString(R.string.format_last_update_time))
						.format(new Date(timeMill)) + ")");
	}

	// 接收更新結果
	private class UpdateReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			// Replies for any other account are ignored. Return type 1 with type 27 shows the
			// cached data again; 2 and 3 with type 27 show the parsed error message; any other
			// return type leaves the progress showing.
			String account = intent.getStringExtra("account");

			if ((account != null)
					&& (account.equals(Gooson.getCurrentUserAccount()))) {
				switch (intent.getIntExtra("return_type", 0)) {

				case 1:
					hideProgress();

					switch (intent.getIntExtra("type", 0)) {

					case 27:
						showLayout(account);
						break;

					}

					break;

				case 2:
					hideProgress();

					switch (intent.getIntExtra("type", 0)) {

					case 27:
						String value = intent.getStringExtra("message");
						if (value != null) {
							MyApplication app = (MyApplication) activity
									.getApplication();
							value = app.parseErrorCodeMessage(value);
							showAlert(value);
						}
						break;

					}

					break;

				case 3:
					hideProgress();

					switch (intent.getIntExtra("type", 0)) {

					case 27:
						String value = intent.getStringExtra("message");
						if (value != null) {
							MyApplication app = (MyApplication) activity
									.getApplication();
							value = app.parseErrorCodeMessage(value);
							showAlert(value);
						}
						break;
					}

					break;

				}

			}
		}
	}

	// refresh action
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Refreshes only when the broadcast's account is the current user.
		public void onReceive(Context context, Intent intent) {

			String refreshAccount = intent
					.getStringExtra("account");
			if (refreshAccount.equals(Gooson.getCurrentUserAccount())) {
				refreshMap();
			}
		}
	};
}
