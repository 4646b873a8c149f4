/*
 * Edits one leave-home alert: a daily start and end time, an address with a radius picked from a
 * spinner, and seven day buttons that each switch repeat on or off. onStart fetches the radius
 * list on a background thread, which passes it to updateHandler to fill the spinner. loadData
 * fills the views from a cached JSON file, and the save listener checks the input, geocodes the
 * address and sends every value as an Intent extra to UpdateIntentService. Each day button keeps
 * its repeat state in its tag ("T" or "F"). A radius set before the list has arrived waits in
 * pendingRange until the adapter is installed.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvizo.angelcare.custom.TimePickerDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarmSettingLeaveHomeFragment extends WarmSettingMeasureSuperFragment{
	private TextView updateTime=null;
	private TextView tvTimeRange=null;
	private Button btnTimeStart = null;
	private TextView tvSymbolWave = null;
	private Button btnTimeEnd = null;

	private TextView tvAddress = null;
	private EditText etAddress = null;

	private TextView tvRange = null;
	private Spinner spRange = null;
	private Button btnMap = null;

	private TextView tvCycle = null;

	/**
	 * Filled in onCreateView in btnTId order, so index i is the day sent as extra
	 * "edit_leave_t"+(i+1) and read back from JSON key "t"+(i+1).
	 */
	private Button[] btnT = null;
	private int[] btnTId = {R.id.btnT1, R.id.btnT2, R.id.btnT3, R.id.btnT4, R.id.btnT5, R.id.btnT6, R.id.btnT7 };

	WarmSettingLeaveHomeMapFragmentDialog mapDialog = null;
	int dialogShowTimes = 0;

	public WarmSettingLeaveHomeFragment(){}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try{
			// If the host is not a MainPageActivity the exception is swallowed and activity keeps
			// its previous value, which is why later code checks activity for null.
			this.activity = (MainPageActivity)activity;

		}catch( ClassCastException e){
			if(MyApplication.inDebug) e.printStackTrace();
		}
	}

	@Override
	View.OnClickListener getSaveEvent() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: network first, then empty fields, then geocoding; each
				// failure shows one alert and sends nothing.
				if(!Util.hasNet(activity)){
					showAlert(R.string.alert_no_network);
				}else if(etAddress.getText().toString().equals("") || btnTimeStart.getText().toString().equals("") || btnTimeEnd.getText().toString().equals("")){
					showAlert(R.string.alert_warm_setting_input_alert);
				}else{
					// Index 0 is used as latitude and index 1 as longitude, both divided by 1E06
					// below, e.g. 25033000 becomes "25.033"; a null result means the address could
					// not be resolved.
					double axis[] = Util.getLongitudeLatitude(activity, getAddress());
					if (axis == null) {
						showAlert(R.string.alert_longilati_transform_address_error);
						return;
					}

					ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
					Intent urgentTntentService = new Intent(activity, UpdateIntentService.class);
					urgentTntentService.putExtra("action", getEditCode());
					urgentTntentService.putExtra("account", Gooson.getCurrentUserAccount());
					urgentTntentService.putExtra("hash", attr.getHashData());
					urgentTntentService.putExtra("timestamp", attr.getTimeStamp());
					urgentTntentService.putExtra("login_account", Gooson.getLoginAccount());
					urgentTntentService.putExtra("uuid", Gooson.getDeviceIMEI());
					// The trailing space lets dateStr + "08:30" form "yyyy-MM-dd 08:30", the shape
					// getFormatedTime accepts when the saved data is loaded again.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
					String dateStr = sdf.format(new Date());

					urgentTntentService.putExtra("edit", true);
					urgentTntentService.putExtra("edit_leave_number", "1");
					urgentTntentService.putExtra("edit_leave_start", dateStr + btnTimeStart.getText().toString());
					urgentTntentService.putExtra("edit_leave_end", dateStr + btnTimeEnd.getText().toString());

					urgentTntentService.putExtra("edit_leave_longi", "" + axis[1] / 1E06);
					urgentTntentService.putExtra("edit_leave_latit", "" + axis[0] / 1E06);
					urgentTntentService.putExtra("edit_leave_address", getAddress());
					// Sends "0" while the spinner has no rows yet.
					urgentTntentService.putExtra("edit_leave_range", "" + getLeaveHomeRange());

					// Each day is sent as "1" when its button tag is "T", otherwise "0".
					urgentTntentService.putExtra("edit_leave_t1", getRepeatCode(isRepeat(btnT[0])));
					urgentTntentService.putExtra("edit_leave_t2", getRepeatCode(isRepeat(btnT[1])));
					urgentTntentService.putExtra("edit_leave_t3", getRepeatCode(isRepeat(btnT[2])));
					urgentTntentService.putExtra("edit_leave_t4", getRepeatCode(isRepeat(btnT[3])));
					urgentTntentService.putExtra("edit_leave_t5", getRepeatCode(isRepeat(btnT[4])));
					urgentTntentService.putExtra("edit_leave_t6", getRepeatCode(isRepeat(btnT[5])));
					urgentTntentService.putExtra("edit_leave_t7", getRepeatCode(isRepeat(btnT[6])));

					activity.startService(urgentTntentService);

				}
			}
		};
	}

	private String getRepeatCode(boolean repeat){
		return repeat ? "1":"0";
	}

	private boolean isRepeat(String value){
		return value.equals("1");
	}

	private boolean isRepeat(Button btn){
		// Relies on the tag set by setCycleRepeat in onCreateView; a button with no tag would
		// throw here.
		return btn.getTag().equals("T");
	}

	/**
	 * The selected state is the inverse of repeat: a repeating day is unselected with black text,
	 * a day that is off is selected with dark gray text.
	 */
	private void setCycleRepeat(Button btn, boolean repeat){
		if(repeat){
			btn.setSelected(false);
			btn.setTextColor(Color.BLACK);
			btn.setTag("T");
		}else{
			btn.setSelected(true);

			btn.setTextColor(Color.DKGRAY);
			btn.setTag("F");
		}
	}

	@Override
	void onUpdateFinish() {

	}

	@Override
	void loadData(String account) {

		if (activity != null) {

			// A zero timestamp means no cached file for this account, so the views keep their
			// defaults.
			long lastModify = Util.getCatchDataLastModify(activity, UpdateIntentService.FILE_NAME_SETTING_LEAVEHOME + account);

			if (lastModify == 0)
				MyApplication.log("WARM", "warm leave home file haven't been modify");
			else {
				updateTime.setText(getString(R.string.update_time) + "("
						+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(lastModify)) + ")");

				String data = Util.readDataFromCatch(activity, UpdateIntentService.FILE_NAME_SETTING_LEAVEHOME + account);

				try {
					// Only the first object of the cached array is read.
					JSONObject obj = new JSONArray(data).getJSONObject(0);

					// A time that fails the pattern leaves the button text empty, which the save
					// check then rejects.
					btnTimeStart.setText(getFormatedTime(obj.optString("start")));
					btnTimeEnd.setText(getFormatedTime(obj.optString("end")));
					setAddress(obj.optString("address"));
					setRange(obj.optInt("radius"));
					// Missing "tN" keys give "", which isRepeat treats as off.
					for (int i = 0; i < btnT.length; i++)
						setCycleRepeat(btnT[i], isRepeat(obj.optString("t" + (i + 1))));

				} catch (JSONException e) {
					if (MyApplication.inDebug)
						e.printStackTrace();
				}
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public void onStart() {
		super.onStart();

		// The radius list is fetched again on every start.
		if(this.activity != null){
			this.activity.setHeaderTitle(getString(R.string.leave_home_setting));
			updateTimezoneAndLanguageList();
		}
	}

	private String getFormatedTime(String value){
		// A value in the exact form yyyy-MM-dd HH:mm yields just its HH:mm part after the space;
		// anything else, such as a value with seconds, yields "".
		return value.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d" ) == true ?value.split(" ")[1]:"";
	}

	@Override
	int getUpdateCode() {
		return UpdateIntentService.UPDATE_WARM_SETTING_LEAVEHOME;
	}

	@Override
	int getEditCode() {
		return 45;
	}

	@Override
	boolean showInfoButton() {
		return false;
	}

	@Override
	String getPageTitle() {
		return getString(R.string.leave_home_setting);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_warm_setting_leavehome, container, false);

		updateTime = (TextView)v.findViewById(R.id.text_update_time);
		tvTimeRange = (TextView)v.findViewById(R.id.tvTimeRange);
		btnTimeStart = (Button)v.findViewById(R.id.btnStart);
		tvSymbolWave = (TextView)v.findViewById(R.id.tvSymbolWave);
		btnTimeEnd = (Button)v.findViewById(R.id.btnEnd);

		tvAddress = (TextView)v.findViewById(R.id.tvAddress);
		etAddress = (EditText)v.findViewById(R.id.etAddress);
		tvRange = (TextView)v.findViewById(R.id.tvRange);
		spRange = (Spinner)v.findViewById(R.id.spRange);
		btnMap = (Button)v.findViewById(R.id.btnMap);
		tvCycle = (TextView)v.findViewById(R.id.tvCycle);

		// Every day starts off until loadData applies the cached state.
		btnT = new Button[btnTId.length];
		for(int i=0; i<btnTId.length; i++){
			btnT[i] = (Button)v.findViewById(btnTId[i]);
			setCycleRepeat(btnT[i], false);

			btnT[i].setOnClickListener(clickSwitchActive);
			btnT[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		}

		updateTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxXS);
		tvTimeRange.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		btnTimeStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		tvSymbolWave.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		btnTimeEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);

		tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		etAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		tvRange.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		btnMap.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		tvCycle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);

		btnMap.setOnClickListener(clickSwitchToMap);

		btnTimeStart.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The picker is only built while the fragment is attached to a host activity.
				if(activity != null && isDetached()==false) {
					TimePickerDialog pick = new TimePickerDialog(activity, getString(R.string.select_start_time), null, new TimePickerDialog.onClickListener() {
						public boolean onClick(long timeMill) {
							// Only the formatted HH:mm text is read on save, so the chosen day of
							// timeMill is dropped.
							btnTimeStart.setText(new SimpleDateFormat("HH:mm").format(new Date(timeMill)));
							btnTimeStart.setTag(timeMill);
							return true;
						}
					});
					pick.show();
				}
			}
		});

		btnTimeEnd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(activity != null && isDetached()==false) {
					TimePickerDialog pick = new TimePickerDialog(activity, getString(R.string.select_end_time), null, new TimePickerDialog.onClickListener() {
						public boolean onClick(long timeMill) {
							btnTimeEnd.setText(new SimpleDateFormat("HH:mm").format(new Date(timeMill)));
							btnTimeEnd.setTag(timeMill);
							return true;
						}
					});
					pick.show();
				}
			}
		});
		return v;
	}

	OnClickListener clickSwitchActive = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tap flips the day between on and off.
			setCycleRepeat((Button)v, !isRepeat((Button)v));

		}
	};

	private  int getLeaveHomeRangeIndex(String value){
		// Returns 0 when the list is not loaded or no row's "value" equals the text, so an unknown
		// radius selects the first row.
		for(int i=0; rangeList!=null && i<rangeList.size(); i++){
			if(rangeList.get(i).get("value").equals(value)){
				return i;
			}
		}

		return 0;
	}

	private  int getLeaveHomeRange(){
		// Until the geoRange list has loaded the spinner has no row, and 0 is reported.
		if(spRange.getSelectedItem() == null) return 0;
		// The selected row is a map from the adapter; its "value" entry must be an integer string
		// or parseInt throws.
		return Integer.parseInt((String)((HashMap<String, String>)spRange.getSelectedItem()).get("value"));
	}

	OnClickListener clickSwitchToMap = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A dialog already held by the child manager under tag "dialog" is reused, so repeated
			// taps never add a second one.
			if(getChildFragmentManager().findFragmentByTag("dialog") != null){
				mapDialog = (WarmSettingLeaveHomeMapFragmentDialog)getChildFragmentManager().findFragmentByTag("dialog");
				mapDialog.setShowsDialog(true);
			}else {
				mapDialog = new WarmSettingLeaveHomeMapFragmentDialog();
				mapDialog.setCancelable(false);
				mapDialog.setTitle(getString(R.string.text_alert));
				mapDialog.setLeftButton(getString(R.string.btn_cancel), null);
				// Confirm copies the address and radius chosen in the dialog back into this page;
				// cancel changes nothing.
				mapDialog.setRightButton(getString(R.string.btn_confirm), new WarmSettingLeaveHomeMapFragmentDialog.onClickListener() {
					@Override
					public boolean onClick() {
						setAddress(mapDialog.getAddress());
						setRange(mapDialog.getRange());
						return true;
					}
				});

				// The dialog opens with the current address and radius.
				mapDialog.setAddress(getAddress(), getRange());
				mapDialog.show(getChildFragmentManager(), "dialog");
			}

		}
	};

	private String getAddress(){
		return etAddress == null ? "":etAddress.getText().toString();
	}

	private int getRange(){
		return spRange == null ? 0:getLeaveHomeRange();
	}

	private void setAddress(String addr){
		etAddress.setText(addr);

	}

	private void setRange(int value){
		// Before the list arrives the spinner has no rows, so the value is kept in pendingRange
		// and applied when UPDATE_GEO installs the adapter.
		pendingRange = rangeList == null ? Integer.valueOf(value) : null;
		spRange.setSelection(getLeaveHomeRangeIndex("" + value));
	}

	private final int UPDATE_GEO = 1;
	ArrayList<HashMap<String, String>> rangeList=null;
	private Integer pendingRange = null;

	private final int SHOW_MSG = 9;
	Handler updateHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case UPDATE_GEO:

					if(msg.obj !=null) {
						// Keeps the current position across a new adapter, unless a radius set
						// earlier is waiting in pendingRange.
						int lastSelectRange = spRange.getSelectedItemPosition();
						rangeList = (ArrayList<HashMap<String, String>>)msg.obj;
						if(pendingRange != null) lastSelectRange = getLeaveHomeRangeIndex("" + pendingRange);
						pendingRange = null;
						spRange.setAdapter(new SimpleAdapter(activity, rangeList, R.layout.spinner_item, new String[]{"name", "value"}, new int[]{R.id.name, R.id.value}));
						// Passing false selects the row without animation.
						spRange.setSelection(lastSelectRange, false);
					}


					break;
				case SHOW_MSG:
					// Shows the message text sent by the fetch thread.
					if(msg.obj != null) showAlert(msg.obj.toString());
					break;
			}
		}
	};

	private void updateTimezoneAndLanguageList(){
		// The fetch runs off the handler's thread, and every result, data or error, goes back
		// through updateHandler so that only that thread touches the views.
		Thread updateThread = new Thread(){
			@Override
			public void run(){
				// Each failure posts a SHOW_MSG: no network uses code "03", an empty response
				// "01", a JSON error "02", and a status other than "0" the server's "msg".
				if(Util.hasNet(activity) == false){
					updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage("03")));

				}else{
					String data = ApiHandler.getSysParamList(getActivity(), PrefConstant.getLastLoginAccount(activity), Gooson.getCurrentUserAccount(), PrefConstant.getLastLoginPw(activity), "geoRange");

					if(data.equals("")) {
						updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage("01")));
					}else {

						try{
							JSONObject obj = new JSONArray(data).getJSONObject(0);

							if(obj.optString("status").equals("0") == false){
								updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage(obj.optString("msg"))));

							}else{
								// On success the parsed list goes to UPDATE_GEO as the message
								// object.
								updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_GEO, getSysParamList(obj)));

							}

						}catch(JSONException e){
							if (MyApplication.inDebug) e.printStackTrace();
							updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage("02")));
						}
					}
				}
			}
		};

		updateThread.start();
	}

}
