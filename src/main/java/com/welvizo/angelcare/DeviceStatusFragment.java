/*
 * Shows the current user's device status: on and off times, standby duration, why the device went
 * off, sync time, battery level, GPS position with a looked-up address, and firmware. On start it
 * first renders whatever is cached under "status_" plus the account, then starts
 * UpdateIntentService with action 21 behind a wait dialog. The service answers with a "forground"
 * broadcast that UpdateReceiver handles: on success it re-reads the cache, on error it shows a
 * dialog. The receiver is registered in onResume and unregistered in onDestroyView, and refresh or
 * a footer page change repeats the service request.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatusFragment extends BaseFragment implements 
													FooterBarFragment.OnFooterPageChangeListener {
	/**
	 * Off-type codes as the device reports them; setOffType switches on the same literal values 1,
	 * 2 and 3.
	 */
	public static final int VALUE_OFFTYPE_LOW_BATTERY = 2;
	public static final int VALUE_OFFTYPE_TIMER_SETTING = 3;
	public static final int VALUE_OFFTYPE_USER_OPERATE = 1;
	final String TAG = "DEVICE";
	Activity activity = null;
	MainPageInterface listener = null;
	TableLayout device_status_table;
	TextView 
	standby_time = null, // 待機時間
			tvTimeOn = null, tvTimeOff = null, tvOffType = null,
			tvSync = null, tvElec = null, tvLocation = null, tvFw = null,tvgps=null, updateInfoTime = null;
	ImageView battery = null,batteryImage = null;

	/**
	 * Non-null only while registered with the activity, so onResume never registers twice and
	 * onDestroyView clears it so the next onResume registers a fresh one.
	 */
	UpdateReceiver receiver = null;

	/**
	 * Records the screen view with analytics, then takes the host as MainPageInterface; a host
	 * that does not implement it leaves listener null and is only logged.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		easyTracker.set("&cd", "View_Device_State");
		easyTracker.send(MapBuilder.createAppView().build());
		
		try {
			listener = (MainPageInterface) activity;
		} catch (ClassCastException e) {
			MyApplication.log(TAG, "class[" + activity.toString() + "]must implements MainPageInterface");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver != null && activity != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is not attached here because the fragment manager adds it to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_device_status, container,
				false);
		updateInfoTime    = (TextView) v.findViewById(R.id.text_update_time_info);
		// 待機時間
		standby_time = (TextView)v.findViewById(R.id.text_value_standby_time);
		tvTimeOn   = (TextView) v.findViewById(R.id.text_value_time_on);
		tvTimeOff  = (TextView) v.findViewById(R.id.text_value_time_off);
		tvOffType  = (TextView) v.findViewById(R.id.text_value_off_type);
		tvSync     = (TextView) v.findViewById(R.id.text_value_sync);
		tvElec     = (TextView) v.findViewById(R.id.text_value_elec);
		tvgps		   =(TextView) v.findViewById(R.id.text_value_gps_loc); 
		tvLocation = (TextView) v.findViewById(R.id.text_value_location);
		tvFw       = (TextView) v.findViewById(R.id.text_value_fw);
		battery    = (ImageView) v.findViewById(R.id.image_elec);
		batteryImage=(ImageView) v.findViewById(R.id.batteryImage);
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// activity is set in onAttach; cached data is drawn first so the screen is filled at once,
		// and the service request then brings newer data.
		if (activity != null) {
			setTextSize();
			if (listener != null) {
				listener.setHeaderTitle(getString(R.string.btn_menu_device_info));
			}
			loadDeviceStatusData(Gooson.getCurrentUserAccount());
			sendUpdateIntent(21);
		}
	}

	public void onResume() {
		super.onResume();
		
		listener.setNowFragment(this);
		
		// The filter action must match the action the service broadcasts with, or no update ever
		// reaches this screen.
		if(receiver == null){
			IntentFilter filter = new IntentFilter("forground");
			receiver = new UpdateReceiver();
			activity.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Only requests new data; the views change later, when UpdateReceiver gets the success
	 * broadcast and reloads the cache.
	 */
	public void refresh(){
		sendUpdateIntent(21);
	}
	
	/**
	 * Looks the views up through the activity, so it only works once this fragment's view is in
	 * the activity hierarchy, as it is by onStart.
	 */
	private void setTextSize(){
		setLabelTextSize(
				R.id.text_label_1, R.id.text_label_2, 
				R.id.text_label_3, R.id.text_label_4, 
				R.id.text_label_5, R.id.text_label_7, 
				R.id.text_label_8, R.id.text_label_9, 
				R.id.text_label_10, R.id.text_label_13,
				R.id.text_label_14);
		setLabelTextSize(
				R.id.text_value_time_on, R.id.text_value_time_off, 
				R.id.text_value_off_type, R.id.text_value_sync,
				R.id.text_value_elec, R.id.text_value_location, 
				R.id.text_value_wify_loc, R.id.text_value_gps_loc,
				R.id.text_value_fw, R.id.text_value_standby_time);
	}
	private void setLabelTextSize(int...resId){
		for(int i=0;i<resId.length;i++){
			MyApplication.setTextSize(activity.findViewById(resId[i]),GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}
	/**
	 * The hash and timestamp come from ApiAttr built from the login account and the last login
	 * password, while "account" is the user being viewed, which may differ; UpdateReceiver filters
	 * the reply by that same account.
	 */
	private void sendUpdateIntent(int updateCode){
		showWaitProgress(getActivity());
		Intent mpintent = new Intent(activity, UpdateIntentService.class);
		mpintent.putExtra("action", updateCode);
		
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
		mpintent.putExtra("account", Gooson.getCurrentUserAccount());
		mpintent.putExtra("hash", attr.getHashData());
		mpintent.putExtra("timestamp", attr.getTimeStamp());
		mpintent.putExtra("login_account", Gooson.getLoginAccount());
		mpintent.putExtra("uuid", Gooson.getDeviceIMEI());
		activity.startService(mpintent);
	}

	private void loadDeviceStatusData(String account) {
		if (activity != null) {
			// A value of 0 means nothing is cached yet, so every view keeps its layout default
			// until the service reply arrives.
			long lastModify = Util.getCatchDataLastModify(activity,"status_"+ account);
			if (lastModify == 0) {
				MyApplication.log(TAG, "info file haven't been modify");
			} else {
				updateInfoTime.setText(getString(R.string.update_time)
								+ "("
								+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
										.format(new Date(lastModify)) + ")");

				String data = Util.readDataFromCatch(activity, "status_"+ account);
				MyApplication.log(TAG, "load data["	+ data + "]");
				JSONObject obj;
				try {
					// The cache holds a JSON array and only its first object is shown; an empty
					// array throws JSONException, caught below, leaving the remaining views
					// unchanged.
					JSONArray arr = new JSONArray(data);
					obj = arr.getJSONObject(0);
					Log.e("DeviceStatusFragment", data);
					tvTimeOn.setText(obj.optString("time_on",
							getString(R.string.no_data)));
					tvTimeOff.setText(obj.optString("time_off",
							getString(R.string.no_data)));
					
					//設定待機時間
					try{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						
						// Standby is only shown when time_on is later than time_off, that is, the
						// device is on; a missing or malformed time throws ParseException and
						// leaves the standby text as it was. Example: 1 day 2 h 5 min since
						// time_on, the loop removes one 86400000 ms day, leaving 7500000 ms, shown
						// as 1 day plus "02:05:00".
						if (sdf.parse(obj.optString("time_on")).getTime()>sdf.parse(obj.optString("time_off")).getTime()) {
							//待機剩下毫秒
							long Stand_Msec = (new Date(System.currentTimeMillis())).getTime()-sdf.parse(obj.optString("time_on")).getTime();
							long d = 1000*60*60*24;
							int Stand_Day = 0;
							while(true){
								if(Stand_Msec > d){
									Stand_Msec = Stand_Msec-d;
									Stand_Day++;
								}
								else
									break;
							}
							// the remainder is a duration, so it is formatted without a time zone offset
							SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
							hms.setTimeZone(TimeZone.getTimeZone("UTC"));
							standby_time.setText(Stand_Day+this.getString(R.string.unit_day) + hms.format(Stand_Msec));
						}
						else{
							standby_time.setText("");
						}
					}catch(ParseException e){
						e.printStackTrace();
					}
					
					// A missing field gives "-1", which fails the digits-only check in setOffType
					// and so shows no_data.
					setOffType(obj.optString("off_type", "-1"));
					tvSync.setText(obj.optString("time_sync",
							getString(R.string.no_data)));
					// -1 marks a missing value. Icons: above 75 is battery_5, above 50 battery_4,
					// above 25 battery_3, above 0 battery_2, and 0 or -1 battery_1; for example 60
					// gives battery_4.
					int percent = obj.optInt("electricity", -1);
					
					if(percent > 75){
						batteryImage.setImageDrawable(getResources().getDrawable(R.drawable.battery_5));
					}else if(percent > 50){
						batteryImage.setImageDrawable(getResources().getDrawable(R.drawable.battery_4));
					}else if(percent > 25){
						batteryImage.setImageDrawable(getResources().getDrawable(R.drawable.battery_3));
					}else if(percent > 0){
						batteryImage.setImageDrawable(getResources().getDrawable(R.drawable.battery_2));
					}else{
						batteryImage.setImageDrawable(getResources().getDrawable(R.drawable.battery_1));
					}
					
					// Besides the icon, a drawn bar is shown; for missing data it is drawn at 0,
					// which leaves it empty.
					if (percent == -1) {
						tvElec.setText(getString(R.string.no_data));
						battery.setImageBitmap(getBattaryImage(0));
					} else {
						tvElec.setText(percent + "%");
						battery.setImageBitmap(getBattaryImage(percent));
					}				
					// optString returns "" for an absent key, so both coordinates must be present
					// to try a position.
					if(!obj.optString("location_lat").equals("") && !obj.optString("location_lon").equals("")){
						double lat = 0, lon = 0;
						try {
							lat = Double.valueOf( obj.optString("location_lat", "0"));
							lon = Double.valueOf( obj.optString("location_lon", "0"));
						} catch (NumberFormatException e) {
							lat = lon = 0; // not a number: shown as no fix
						}
						// 0,0 is treated as having no position fix.
						if(lat==0 && lon==0){
							tvLocation.setText( getString(R.string.no_data));
							tvgps		.setText( getString(R.string.no_data));
						}else{
							// The device sends GPS coordinates, which are converted to Baidu's
							// coordinate system before the reverse lookup; the text shows
							// longitude first, then latitude.
							double converterBaiduLat = 0,converterBaiduLng = 0;
							LatLng converterPoint = new LatLng(lat,lon);
				            //轉成百度經緯度
							CoordinateConverter converter  = new CoordinateConverter();
				            converter.from(CoordinateConverter.CoordType.GPS);
				            converter.coord(converterPoint);
				            LatLng convertPoints=converter.convert();
							converterBaiduLat = convertPoints.latitude ;
							converterBaiduLng = convertPoints.longitude;
			/*析出地址*/	getAddress(converterBaiduLat, converterBaiduLng);
							
							tvgps	.setText(converterBaiduLng+" , "+converterBaiduLat);
						}						
						// Firmware is shown in both branches, whether or not a position exists.
						tvFw  .setText( obj.optString("FW", getString(R.string.no_data)));
						
					}
					else{
						tvgps	.setText( getString(R.string.no_data));
						tvLocation.setText( getString(R.string.no_data));
						tvFw	 .setText( obj.optString("FW", getString(R.string.no_data)));
					}
				} catch (JSONException e) {
					if(MyApplication.inDebug){
						e.printStackTrace();
					}
				}
			}
		} else {
			MyApplication.log(TAG, "activity is null..");
		}
	}
	
	//將經緯度轉換位址（地址、郵遞區號、縣市等資料
	private String getAddress(double lat,double lng){
		// A new GeoCoder is made for each call; its callback writes the address into tvLocation,
		// catching any error such as a null result. The return value is always null and the caller
		// ignores it.
		GeoCoder coder = GeoCoder.newInstance();
		ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
		//給中心座標
		reverseCode=reverseCode.location(new LatLng(lat,lng)); 
		coder.reverseGeoCode(reverseCode);

	System.out.println("latalaltalatlaaltaltalat1"+lat+", "+lng);
					coder.setOnGetGeoCodeResultListener(
							new OnGetGeoCoderResultListener() {
				@Override
				public void onGetReverseGeoCodeResult(
						ReverseGeoCodeResult result) {
					try {
						tvLocation.setText(result.getAddress());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					try {
						tvLocation.setText(result.getAddress());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		return null;
	} 
	/**
	 * Only digit strings are parsed, so empty or negative values show no_data; 1 to 3 get their
	 * own strings, and 0 or anything above 3 shows the "other" string.
	 */
	private void setOffType(String type) {
		if (!type.matches("[0-9]+")) {
			tvOffType.setText(getString(R.string.no_data));
		} else {
			switch (Integer.parseInt(type)) {
			case -1:
				tvOffType.setText(getString(R.string.no_data));
				break;
			case 1:
				tvOffType.setText(getString(R.string.user_status_off_type_1));
				break;
			case 2:
				tvOffType.setText(getString(R.string.user_status_off_type_2));
				break;
			case 3:
				tvOffType.setText(getString(R.string.user_status_off_type_3));
				break;
			default:
				tvOffType.setText(getString(R.string.user_status_off_type_other));
				break;
			}
		}
	}
	
	/**
	 * Draws a battery as a bitmap sized from the large text size. Example squareWidth 30: headW
	 * 10, bitmap 112 by 38, body from l=12 to r=110 and t=2 to b=36.
	 */
	private Bitmap getBattaryImage(int persent){
		int squareWidth = MyApplication.textSizePxL;
		int padding=2;
		int headW = (int)(squareWidth/3f);
		Bitmap bit = Bitmap.createBitmap(squareWidth*3+headW+padding*6, squareWidth + padding*4, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.DKGRAY);
		Paint p  = new Paint();
		p.setColor(Color.WHITE);
		int l = headW+padding;
		int t = padding;
		int r = bit.getWidth() - padding;
		int b = bit.getHeight() - padding;
		//head 
		canvas.drawRect(0, 0, headW, headW, p);
		canvas.drawRect(0, bit.getHeight()-headW, headW, bit.getHeight(), p);
		canvas.drawRect(padding, l, l, b-headW, p);
		canvas.drawRect(l, t, r, b, p);
		
		// Fill colour is green above 90, orange above 60, otherwise red.
		if(persent > 90) 	p.setColor(Color.rgb(165, 194, 106));
		else if(persent > 60) 	p.setColor(Color.rgb(255, 150, 0));
		else p.setColor(Color.rgb(204, 68, 40));
		
		// The fill is anchored at the right edge and its left side moves left as the percentage
		// rises. Example above at 50%: (110-12-4)*50/100 = 47, so the fill spans x 61 to 108 and y
		// 4 to 34.
		if(persent > 0){
			canvas.drawRect(
					l + padding 
						+ ((r - l - 4) * (100 - persent) / 100f), 4,
					r - padding, b - padding,p);
		}
		return bit;
	}
	
	/**
	 * Ignores broadcasts without an account or for another account, and anything but type 21.
	 * return_type 1 reloads the cache; 2 or 3 show the service message; any other value leaves the
	 * wait dialog open. Exceptions are printed only in debug builds.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String updateAccount = intent.getStringExtra("account");
			if (updateAccount != null
					&& updateAccount.equals(Gooson.getCurrentUserAccount())) {
				try {
					switch (intent.getIntExtra("type", 0)) {
					case 21:
						switch (intent.getIntExtra("return_type", 0)) {
						case 1:
							hideProgress();
							loadDeviceStatusData(updateAccount);
							break;
						case 2:
						case 3:
							hideProgress();
							if (21 == intent.getIntExtra("type", 0)) {
								String msg = intent.getStringExtra("message");
								// No dialog is built when there is no message or the fragment is
								// detached from its activity.
								if(msg != null && !isDetached()){
									new CustomDialog.Builder(activity)
									.setTitle(getString(R.string.text_alert))
									.setMessage(((MyApplication)activity.getApplication()).parseErrorCodeMessage(msg))
									.setCenterButton(
											getString(R.string.btn_confirm),
											null)
									.create().show();
								}
							}
						default:
							break;
						}
						break;
					}
				} catch (Exception e) {
					if(MyApplication.inDebug){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Switching pages in the footer asks the service for fresh status.
	 */
	@Override
	public void onFooterBarChangePage() {
		refresh();
	}
}
