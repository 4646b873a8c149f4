/*
 * Shows and edits a sport reminder setting: three numeric targets, a start and end time, an on/off
 * toggle and seven weekday buttons. loadData fills the views from two cached JSON responses keyed
 * by login account, and posts an error message to the handler when either response's status isn't
 * "0". Each weekday's state is kept both in a sportWeek string ("0" or "1") and in its button's
 * selected flag, where a not-selected button means the day is on; the weekday listener keeps the
 * two in step. The save listener checks network, blank fields and time order, then starts
 * UpdateIntentService twice, once for the targets and once for the time, toggle and weekdays.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.TimePickerDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare.event.eventDataStruct;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare.view.SettingsToggleButton;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarmSettingMeasureSportFragment extends
		WarmSettingMeasureSuperFragment {

	/**
	 * Root view inflated in onCreateView; every findViewById lookup in this fragment goes through
	 * it.
	 */
	private View v;
	TextView updateTime = null;
	EditText etStepDistance = null;
	EditText etTargetDistance = null;
	EditText etTargetStep = null;

	// time need
	public Button sportTimeStartBtn;
	public Button sportTimeEndBtn;
	/**
	 * Filled by splitting the start button's text on ":" at save time, so index 0 is the hour and
	 * index 1 the minute.
	 */
	public String[] sportStartTime;
	public String[] sportEndTime;
	/**
	 * Last hour and minute picked in the time dialog, written by its callback just before the
	 * chosen button's text is set.
	 */
	public int hour;
	public int min;

	// weekly need
	public Button btnT1, btnT2, btnT3, btnT4, btnT5, btnT6, btnT7;
	/**
	 * Whichever time button opened the picker; the dialog callback reads it later, so it must be
	 * set before the dialog is shown.
	 */
	private Button selectTimeClick;
	/**
	 * Holds the clicked day's flag before it is toggled; at view creation it is still "0", so
	 * every weekday button starts out shown as off.
	 */
	private String selectWeekClick = "0";
	private final String FALSE = "0";
	private final String TRUE = "1";
	/**
	 * Day flags are "1" when on and "0" when off; save turns their positions into a list such as
	 * "[1,3]".
	 */
	private String sportWeek1 = FALSE;
	private String sportWeek2 = FALSE;
	private String sportWeek3 = FALSE;
	private String sportWeek4 = FALSE;
	private String sportWeek5 = FALSE;
	private String sportWeek6 = FALSE;
	private String sportWeek7 = FALSE;
	private String sportWeekData;

	public SettingsToggleButton sportToggleBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast to MainPageActivity is inside the try, so an activity of another type leaves
		// the activity field unset instead of crashing.
		try {
			easyTracker.set("&cd", "View_Warm_Measure_Sport");
			easyTracker.send(MapBuilder.createAppView().build());
			this.activity = (MainPageActivity) activity;
		} catch (ClassCastException e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		v = inflater.inflate(R.layout.fragment_warm_setting_measure_sport,
				container, false);
		updateTime = (TextView) v.findViewById(R.id.text_update_time);
		etStepDistance = (EditText) v.findViewById(R.id.etStepDistance);
		etTargetDistance = (EditText) v.findViewById(R.id.etTargetDistance);
		etTargetStep = (EditText) v.findViewById(R.id.etTargetStep);
		
		// Each input accepts at most 5 characters.
		etStepDistance.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		etTargetDistance.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		etTargetStep.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

		sportTimeStartBtn = (Button) v.findViewById(R.id.sportTimeStartBtn);
		sportTimeEndBtn = (Button) v.findViewById(R.id.sportTimeEndBtn);

		btnT1 = (Button) v.findViewById(R.id.btnT1);
		btnT2 = (Button) v.findViewById(R.id.btnT2);
		btnT3 = (Button) v.findViewById(R.id.btnT3);
		btnT4 = (Button) v.findViewById(R.id.btnT4);
		btnT5 = (Button) v.findViewById(R.id.btnT5);
		btnT6 = (Button) v.findViewById(R.id.btnT6);
		btnT7 = (Button) v.findViewById(R.id.btnT7);

		sportToggleBtn = (SettingsToggleButton) v
				.findViewById(R.id.sportToggleBtn);

		MyApplication.setTextSize(v.findViewById(R.id.tv1), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv2), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv3), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv4), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv5), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv6), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv1Unit), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv2Unit), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv3Unit), TextSize.M);
		// The inputs and time buttons take the pixel size textSizePxM, the same M size that
		// setTextSize applies to the labels above.
		etStepDistance.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);
		etTargetDistance.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);
		etTargetStep.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);
		sportTimeStartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);
		sportTimeEndBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);

		setClickEvent();
		return v;
	}

	public void setClickEvent() {

		btnT1.setOnClickListener(new trackingWeekListener());
		btnT1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		// The ternary turns the "0"/"1" string into the boolean that setCycleRepeat expects; false
		// leaves the button selected, which displays the day as off.
		setCycleRepeat(btnT1, (selectWeekClick.equals(TRUE) ? true : false));

		btnT2.setOnClickListener(new trackingWeekListener());
		btnT2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT2, (selectWeekClick.equals(TRUE) ? true : false));

		btnT3.setOnClickListener(new trackingWeekListener());
		btnT3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT3, (selectWeekClick.equals(TRUE) ? true : false));

		btnT4.setOnClickListener(new trackingWeekListener());
		btnT4.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT4, (selectWeekClick.equals(TRUE) ? true : false));

		btnT5.setOnClickListener(new trackingWeekListener());
		btnT5.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT5, (selectWeekClick.equals(TRUE) ? true : false));

		btnT6.setOnClickListener(new trackingWeekListener());
		btnT6.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT6, (selectWeekClick.equals(TRUE) ? true : false));

		btnT7.setOnClickListener(new trackingWeekListener());
		btnT7.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
		setCycleRepeat(btnT7, (selectWeekClick.equals(TRUE) ? true : false));

		// Both time buttons share one listener class that uses the view id to tell them apart.
		sportTimeStartBtn.setOnClickListener(new trackingTimeListener());
		sportTimeEndBtn.setOnClickListener(new trackingTimeListener());

		sportToggleBtn.setOnClickListener(new trackingOpenListener());

	}

	/**
	 * Flips the button's repeat state, then returns "1" or "0" for the new state, so the select
	 * argument only comes back unchanged if the exception path is taken.
	 */
	private String setWeek(String select, View v) {
		try {
			// Passing the opposite of isRepeat toggles the day; setCycleRepeat stores the inverse
			// in the selected flag, so isRepeat reads back the value just set.
			setCycleRepeat(((Button) v), isRepeat((Button) v) ? false : true);
			if (isRepeat(((Button) v))) {
				select = TRUE;
			} else {
				select = FALSE;
			}
		} catch (NumberFormatException e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
		return select;
	}

	@Override
	void loadData(String loginAccount) {
		// Nothing loads until onAttach has stored the activity.
		if (activity != null) {
			long time = Util.getCatchDataLastModify(activity,
					"warm_setting_sport_" + loginAccount);
			long timeTime = Util.getCatchDataLastModify(activity,
					"warm_setting_sport_time_" + loginAccount);

			// A last-modified time of 0 for both cache entries means nothing has been cached, so
			// the views keep their current values.
			if (time == 0 && timeTime == 0) {
				MyApplication.log("WARM", "warm bp file haven't been modify");
			} else {
				// The shown time comes only from the targets entry, even when just the time entry
				// was written.
				updateTime.setText(getString(R.string.update_time) + "("
						+ (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
								.format(new Date(time)) + ")");

				String data = Util.readDataFromCatch(activity,
						"warm_setting_sport_" + loginAccount);
				String timeData = Util.readDataFromCatch(activity,
						"warm_setting_sport_time_" + loginAccount);
				MyApplication.log("WARM", "load data[" + data + "]");
				MyApplication.log("WARM", "load timeData[" + timeData + "]");

				JSONArray array;
				try {
					// Only the first object of each cached array is used; a missing or malformed
					// entry throws JSONException and skips the rest of the update.
					array = new JSONArray(data);
					JSONObject obj = array.getJSONObject(0);
					array = new JSONArray(timeData);
					JSONObject timeObj = array.getJSONObject(0);
					// The time response is checked before the targets response, so when both
					// failed only the time response's message reaches the alert.
					if(!timeObj.optString("status").equals("0"))
					{
						//if status is error
						handler.sendMessage(handler.obtainMessage(UDPATE_ERROR,((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage(timeObj.optString("msg"))));
					}
					else if(!obj.optString("status").equals("0"))
					{
						//if status is error
						handler.sendMessage(handler.obtainMessage(UDPATE_ERROR,((MyApplication)activity.getApplicationContext()).parseErrorCodeMessage(obj.optString("msg"))));
					}
					else
					{
						
						etStepDistance.setText(obj.optString("StepRange", ""));
						etTargetDistance.setText(obj.optString("Distance", ""));
						etTargetStep.setText(obj.optString("StepCount", ""));
						// time
						sportTimeStartBtn.setText(timeObj.optString(
								"startTime", "00:00"));
						sportTimeEndBtn.setText(timeObj.optString("endTime",
								"00:00"));

						// Only a "1" turns the toggle on; "0", a missing key or any other value
						// leaves it off.
						if (timeObj.optString("nonmovementStatus", "0")
								.equals("0")) {
							sportToggleBtn.setChecked(false);
						} else if (timeObj.optString("nonmovementStatus", "0")
								.equals("1")) {
							sportToggleBtn.setChecked(true);
						} else {

							sportToggleBtn.setChecked(false);
						}

						// set weekly
						sportWeekData = timeObj.optString("weekly");

						// All seven days are cleared first so days from an earlier load don't
						// remain on.
						sportWeek1 = FALSE;
						setCycleRepeat(btnT1, (sportWeek1.equals(TRUE) ? true
								: false));
						sportWeek2 = FALSE;
						setCycleRepeat(btnT2, (sportWeek2.equals(TRUE) ? true
								: false));
						sportWeek3 = FALSE;
						setCycleRepeat(btnT3, (sportWeek3.equals(TRUE) ? true
								: false));
						sportWeek4 = FALSE;
						setCycleRepeat(btnT4, (sportWeek4.equals(TRUE) ? true
								: false));
						sportWeek5 = FALSE;
						setCycleRepeat(btnT5, (sportWeek5.equals(TRUE) ? true
								: false));
						sportWeek6 = FALSE;
						setCycleRepeat(btnT6, (sportWeek6.equals(TRUE) ? true
								: false));
						sportWeek7 = FALSE;
						setCycleRepeat(btnT7, (sportWeek7.equals(TRUE) ? true
								: false));

						// Scans the weekly string one character at a time and only digits 1 to 7
						// count, so "[1,3]" turns on days 1 and 3 and ignores the brackets and
						// comma; a missing key gives an empty string and no days.
						for (int i = 0; i < timeObj.optString("weekly").length(); i++) {
							String weekDay = sportWeekData.substring(i, i + 1);

							if (weekDay.equals("1")) {
								sportWeek1 = TRUE;
								setCycleRepeat(btnT1,
										(sportWeek1.equals(TRUE) ? true : false));
							}
							if (weekDay.equals("2")) {
								sportWeek2 = TRUE;
								setCycleRepeat(btnT2,
										(sportWeek2.equals(TRUE) ? true : false));
							}

							if (weekDay.equals("3")) {
								sportWeek3 = TRUE;
								setCycleRepeat(btnT3,
										(sportWeek3.equals(TRUE) ? true : false));
							}
							if (weekDay.equals("4")) {
								sportWeek4 = TRUE;
								setCycleRepeat(btnT4,
										(sportWeek4.equals(TRUE) ? true : false));
							}
							if (weekDay.equals("5")) {
								sportWeek5 = TRUE;
								setCycleRepeat(btnT5,
										(sportWeek5.equals(TRUE) ? true : false));
							}
							if (weekDay.equals("6")) {
								sportWeek6 = TRUE;
								setCycleRepeat(btnT6,
										(sportWeek6.equals(TRUE) ? true : false));
							}
							if (weekDay.equals("7")) {
								sportWeek7 = TRUE;
								setCycleRepeat(btnT7,
										(sportWeek7.equals(TRUE) ? true : false));
							}

						}
					}

				} catch (JSONException e) {
					if (MyApplication.inDebug)
						e.printStackTrace();
				}
			}
		} else {
			MyApplication.log("WARM", "activity is null..");
		}
	}

	@Override
	void onUpdateFinish() {
		// do nothing
	}

	@Override
	String getPageTitle() {
		return getString(R.string.sport_info);
	}

	@Override
	int getEditCode() {
		// The superclass uses this code and getUpdateCode to tell edit requests from update
		// requests; the save listener also sends it as the "action" extra.
		return 38;
	}

	@Override
	int getUpdateCode() {
		return 37;
	}

	@Override
	View.OnClickListener getSaveEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEventToGA("View_Warm_Measure_Sport", "Click_Save");
				// Both time buttons must read "HH:MM" with numeric parts, because the hour and
				// minute are passed to Integer.parseInt below.
				sportStartTime = sportTimeStartBtn.getText().toString()
						.split(":");
				sportEndTime = sportTimeEndBtn.getText().toString().split(":");

				// Checks run in order: network first, then blank inputs, then time order.
				if (!Util.hasNet(activity)) {
					showAlert(R.string.alert_no_network);
				} else if (etStepDistance.getText().toString().equals("")
						|| etTargetDistance.getText().toString().equals("")
						|| etTargetStep.getText().toString().equals("")) {

					// edittext is blank
					showAlert(R.string.alert_warm_sport_notinput);

				} else if (!sportToggleBtn.isChecked()
						|| (!(Integer.parseInt(sportStartTime[0]) > Integer
								.parseInt(sportEndTime[0])) && !((Integer
								.parseInt(sportStartTime[0]) == Integer
								.parseInt(sportEndTime[0])) && (Integer
								.parseInt(sportStartTime[1]) > Integer
								.parseInt(sportEndTime[1]))))) {

					// The wait progress is shown before either service request starts, and nothing
					// in this class hides it.
					showWaitProgress(getActivity());
					Intent intent = new Intent(activity,
							UpdateIntentService.class);
					intent.putExtra("action", getEditCode());
					// One hash and timestamp are made and reused by both requests.
					ApiAttr api = new ApiAttr(Gooson.getLoginAccount(),
							PrefConstant.getLastLoginPw(activity));

					intent.putExtra("account", Gooson.getCurrentUserAccount());
					intent.putExtra("hash", api.getHashData());
					intent.putExtra("timestamp", api.getTimeStamp());
					intent.putExtra("login_account", Gooson.getLoginAccount());
					intent.putExtra("uuid", Gooson.getDeviceIMEI());
					intent.putExtra("edit", true);

					intent.putExtra("edit_sport_step",
							etStepDistance.getText().toString());
					intent.putExtra("edit_sport_t_dist",
							etTargetDistance.getText().toString());
					intent.putExtra("edit_sport_t_count",
							etTargetStep.getText().toString());

					Intent intentSportTime = new Intent(activity,
							UpdateIntentService.class);
					// The second request carries the start and end time, the toggle as "1" or "0"
					// and the weekday list; unlike the first it sends no uuid.
					intentSportTime.putExtra("action", 56);
					intentSportTime.putExtra("account",
							Gooson.getCurrentUserAccount());
					intentSportTime.putExtra("hash", api.getHashData());
					intentSportTime.putExtra("timestamp", api.getTimeStamp());
					intentSportTime.putExtra("login_account",
							Gooson.getLoginAccount());
					intentSportTime.putExtra("edit", true);
					intentSportTime.putExtra("startTime",
							sportTimeStartBtn.getText().toString());
					intentSportTime.putExtra("endTime",
							sportTimeEndBtn.getText().toString());
					intentSportTime.putExtra("status",
							sportToggleBtn.isChecked() ? "1" : "0");

					// set weekly
					String[] temp = { sportWeek1, sportWeek2, sportWeek3,
							sportWeek4, sportWeek5, sportWeek6, sportWeek7 };

					StringBuffer weekly = new StringBuffer();
					// Builds one-based day numbers separated by commas, for example days 1 and 3
					// on gives "1,3".
					for (int i = 0; i < temp.length; i++) {
						if (temp[i].equals("1")) {
							weekly.append(i + 1).append(",");
						}
					}
					// Drops the trailing comma; with no day on the buffer stays empty and "[]" is
					// sent.
					if (weekly.length() > 0)
						weekly.deleteCharAt(weekly.length() - 1);

					System.out.println("sportWeekChecked==["
							+ weekly.toString() + "]");
					intentSportTime.putExtra("weekly", "[" + weekly.toString() + "]");

					// The targets request is started before the time request.
					activity.startService(intent);
					activity.startService(intentSportTime);
				} else {
					showAlert(R.string.text_end_time_must_latery);
				}
			}
		};
	}

	private class trackingTimeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Records which button was clicked so the dialog callback knows which text to replace.
			switch (v.getId()) {
			case R.id.sportTimeStartBtn:
				selectTimeClick = sportTimeStartBtn;
				break;
			case R.id.sportTimeEndBtn:
				selectTimeClick = sportTimeEndBtn;
				break;
			}

			TimePickerDialog timeDialog;
			eventDataStruct.Data timeData;
			try {
				timeData = new eventDataStruct.Data();
				try {
					// The current "HH:MM" text seeds the picker; if it can't be split, the error
					// is printed and the dialog still opens with whatever timeData holds.
					timeData.setHour(selectTimeClick.getText().toString()
							.split(":")[0]);
					timeData.setMin(selectTimeClick.getText().toString()
							.split(":")[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The dialog is only built while the fragment has its activity and isn't detached.
				if(activity != null && !isDetached()){
				
				timeDialog = new TimePickerDialog(getActivity(),
						getString(R.string.sport_info), null,
						new TimePickerDialog.onClickListener() {

							@Override
							public boolean onClick(long time) {
								sendEventToGA("View_Warm_Measure_Sport", "Click_Time");
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(time);
								hour = cal.get(Calendar.HOUR_OF_DAY);
								min = cal.get(Calendar.MINUTE);

								// Formats with two digits each, so hour 7 and minute 5 become
								// "07:05", which the save check can split and parse.
								selectTimeClick.setText(String.format("%02d:%02d",
										hour, min));
								return true;
							}
						}, timeData.getSec().longValue());
                
				timeDialog.show();
				}
			} catch (NumberFormatException e) {
				if (MyApplication.inDebug)
					e.printStackTrace();
				// A NumberFormatException here resets the clicked time button to "00:00".
				selectTimeClick.setText("00:00");
			}
		}
	}

	public class trackingWeekListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each case saves the day's old flag into selectWeekClick, then stores the flag that
			// setWeek returns after toggling the button.
			switch (v.getId()) {
			case R.id.btnT1:
				selectWeekClick = sportWeek1;
				sportWeek1 = setWeek(selectWeekClick, v);
				break;
			case R.id.btnT2:
				selectWeekClick = sportWeek2;
				sportWeek2 = setWeek(selectWeekClick, v);
				break;
			case R.id.btnT3:
				selectWeekClick = sportWeek3;
				sportWeek3 = setWeek(selectWeekClick, v);
				break;
			case R.id.btnT4:
				selectWeekClick = sportWeek4;
				sportWeek4 = setWeek(selectWeekClick, v);
				break;
			case R.id.btnT5:
				selectWeekClick = sportWeek5;
				sportWeek5 = setWeek(selectWeekClick, v);
				break;
			case R.id.btnT6:
				selectWeekClick = sportWeek6;
				sportWeek6 = setWeek(selectWeekClick, v);
				break;
			case R.id.btnT7:
				selectWeekClick = sportWeek7;
				sportWeek7 = setWeek(selectWeekClick, v);
				break;
			}

		}
	}

	private class trackingOpenListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The toggle's state is read at save time and in loadData; this listener only prints
			// it.
			if (sportToggleBtn.isChecked()) {
				sportToggleBtn.setChecked(true);
				System.out.println("on");
			} else {
				System.out.println("off");
			}

		}

	}

	/**
	 * Repeat is stored inverted: a not-selected button means the day is on.
	 */
	private boolean isRepeat(Button btn) {
		return btn.isSelected() ? false : true;
	}

	/**
	 * Writes the inverse of aBoolean into the selected flag, matching how isRepeat reads it.
	 */
	private void setCycleRepeat(Button btn, boolean aBoolean) {
		if (aBoolean) {
			btn.setSelected(false);
		} else {
			btn.setSelected(true);
		}
	}

	@Override
	boolean showInfoButton() {
		return false;
	}
	
	/**
	 * The only message code loadData posts; the handler ignores any other code.
	 */
	private final int UDPATE_ERROR = 1;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * fragment, and shows the alert only while the activity is set and a message text is present.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (activity != null) {
				switch (msg.what) {
				case UDPATE_ERROR:
					if (msg.obj != null) {
						showAlert(msg.obj.toString());
					}
					break;

				default:
					break;
				}
			}
		}
	};
}
