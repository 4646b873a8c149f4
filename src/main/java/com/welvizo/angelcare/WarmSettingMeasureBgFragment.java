/*
 * Edits the current account's blood glucose reminder settings: six limits typed into edits and six
 * meal times picked through buttons. LIMIT_KEYS and etLimits are matched by index, as are
 * TIME_KEYS and btnTimes, so their orders must stay aligned with each other and with the extras
 * sent on save. loadData fills the page from the cached settings file and stores the before-meal
 * upper limit for the charts. The save listener converts the limits back to whole mg/dL, checks
 * network, limits and times, then starts UpdateIntentService with edit code 32. Switching the unit
 * converts the values already typed in place.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.TimePickerDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare.event.eventDataStruct;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reminder setting page for blood glucose: lower and upper limits before meals, after meals and
 * before sleep, and the three meal times. The server keeps limits in mg/dL; they are shown
 * in the unit chosen here (Gooson.getBgUnitType(): 0 mmol/L, 1 mg/dL).
 */
public class WarmSettingMeasureBgFragment extends WarmSettingMeasureSuperFragment {

	private final String TAG = "WARM";

	/* server keys, in the order of the edits below */
	private static final String[] LIMIT_KEYS = { "beforeMealUp", "beforeMealDown", "afterMealUp",
			"afterMealDown", "bedTimeUp", "bedTimeDown" };
	/**
	 * Start and end pairs for each meal, matched by index to btnTimes and to the save extras from
	 * KEY_EDIT_BREAKFAST_S to KEY_EDIT_DINNER_E.
	 */
	private static final String[] TIME_KEYS = { "breakfastStart", "breakfastEnd", "lunchStart",
			"lunchEnd", "dinnerStart", "dinnerEnd" };

	TextView updateTime = null;
	EditText[] etLimits = null;
	Button[] btnTimes = null;
	TextView tvBeforeMealUnit = null;
	TextView tvAfterMealUnit = null;
	RadioGroup unitGroup = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		easyTracker.set("&cd", "View_Warm_Measure_BG");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_warm_setting_measure_bg, container, false);
		updateTime = (TextView) v.findViewById(R.id.text_update_time);
		etLimits = new EditText[] {
				(EditText) v.findViewById(R.id.etBeforeHeight),
				(EditText) v.findViewById(R.id.etBeforeLow),
				(EditText) v.findViewById(R.id.etAfterHeight),
				(EditText) v.findViewById(R.id.etAfterLow),
				(EditText) v.findViewById(R.id.etBeforeSleepHeight),
				(EditText) v.findViewById(R.id.etBeforeSleepLow) };
		btnTimes = new Button[] {
				(Button) v.findViewById(R.id.btnBreadfastFrom),
				(Button) v.findViewById(R.id.btnBreadfastTo),
				(Button) v.findViewById(R.id.btnLunchFrom),
				(Button) v.findViewById(R.id.btnLunchTo),
				(Button) v.findViewById(R.id.btnDinnerFrom),
				(Button) v.findViewById(R.id.btnDinnerTo) };
		// The picker title for each time button, by index, so both breakfast buttons share the
		// breakfast title, and so on.
		final int[] timeTitles = { R.string.breakfast_time, R.string.breakfast_time, R.string.lunch_time,
				R.string.lunch_time, R.string.dinner_time, R.string.dinner_time };
		tvBeforeMealUnit = (TextView) v.findViewById(R.id.tvBeforeMealUnit);
		tvAfterMealUnit = (TextView) v.findViewById(R.id.tvAfterMealUnit);
		unitGroup = (RadioGroup) v.findViewById(R.id.bg_radio);

		for (EditText et : etLimits) {
			// Input is capped at five characters, enough for "400" in mg/dL or "22.2" in mmol/L.
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
			et.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		}
		for (int i = 0; i < btnTimes.length; i++) {
			btnTimes[i].setOnClickListener(new TimeClick(btnTimes[i], timeTitles[i]));
			MyApplication.setTextSize(btnTimes[i], TextSize.M);
		}

		MyApplication.setTextSize(v.findViewById(R.id.tvSubTitleBg), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvBeforeMeal), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvAfterMeal), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvBeforeSleep), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvChangeUnitTitle), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvMealtime1), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvMealtime2), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvMealtime3), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvBeforeMealDesc), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tvAfterMealDesc), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.unit_text), TextSize.S);
		MyApplication.setTextSize(tvBeforeMealUnit, TextSize.S);
		MyApplication.setTextSize(tvAfterMealUnit, TextSize.S);

		// The two choices of bg_radio are, in order, mmol/L (unit type 0) and mg/dL (type 1).
		((RadioButton) unitGroup.getChildAt(Gooson.getBgUnitType() == Gooson.mg_dl ? 1 : 0)).setChecked(true);
		showUnit();
		// The listener is attached only after the initial check above, so that check does not
		// trigger a unit conversion.
		unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's position selects the unit: position 1 is mg/dL, and any
				// other is mmol/L.
				int type = (group.indexOfChild(group.findViewById(checkedId)) == 1) ? Gooson.mg_dl : Gooson.mmol_L;
				// Re-selecting the current unit changes nothing, so the typed values are not
				// rounded again.
				if (type == Gooson.getBgUnitType()) {
					return;
				}
				sendEventToGA("View_Warm_Measure_BG", "Click_Change_Unit");
				// The limits typed so far are kept: they are re-shown in the new unit.
				String[] limits = new String[etLimits.length];
				for (int i = 0; i < etLimits.length; i++) {
					// Values are read while the old unit is still set, so they are converted from
					// it: "5.5" mmol/L becomes "99" mg/dL, and "126" mg/dL is shown as "7.0" after
					// switching back.
					limits[i] = toServerValue(etLimits[i]);
				}
				Gooson.setBgUnitType(type);
				showUnit();
				for (int i = 0; i < etLimits.length; i++) {
					// Fields that were empty or not a number are left empty after the switch.
					etLimits[i].setText(limits[i] == null ? "" : toDisplayValue(limits[i]));
				}
			}
		});
		return v;
	}

	private void showUnit() {
		String unit = getString(Gooson.getBgUnitType() == Gooson.mg_dl ? R.string.listitem_bg_unit : R.string.listitem_bg_unit2);
		tvBeforeMealUnit.setText(unit);
		tvAfterMealUnit.setText(unit);
	}

	/**
	 * A server limit (mg/dL) in the chosen unit: mg/dL without decimals, mmol/L with one.
	 */
	private String toDisplayValue(String serverValue) {
		try {
			float v = Float.parseFloat(serverValue);
			if (Gooson.getBgUnitType() == Gooson.mg_dl) {
				// "%.0f" rounds to whole mg/dL, for example 99.6 is shown as "100".
				return String.format("%.0f", v);
			}
			// One mmol/L is taken as 18 mg/dL, so "100" becomes 100 / 18 = 5.55…, shown as "5.6".
			// An empty or non-numeric server value gives "".
			return String.format("%.1f", v / 18f);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * The typed limit in whole mg/dL, or null when empty or not a number.
	 */
	private String toServerValue(EditText et) {
		try {
			// An empty field makes parseFloat throw, which gives null. A value in mmol/L is
			// multiplied by 18, for example "5.6" becomes 100.8.
			float v = Float.parseFloat(et.getText().toString().trim());
			if (Gooson.getBgUnitType() != Gooson.mg_dl) {
				v = v * 18f;
			}
			// Math.round on a float gives an int, so the server always gets a whole number; 100.8
			// becomes "101", so a value shown as "5.6" can come back one higher than it was
			// stored.
			return String.valueOf(Math.round(v));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private class TimeClick implements View.OnClickListener {
		private Button button;
		private int title;

		TimeClick(Button button, int title) {
			this.button = button;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			// Clicks that arrive after the fragment has lost its host are ignored.
			if (activity == null || isDetached()) {
				return;
			}
			// The picker starts from the button's "HH:mm", or from now when it has none.
			eventDataStruct.Data timeData = new eventDataStruct.Data();
			// A button showing "07:30" splits into hour "07" and minute "30"; any other text,
			// including an empty label, gives the dialog no preset.
			String[] hm = button.getText().toString().split(":");
			if (hm.length == 2) {
				timeData.setHour(hm[0]);
				timeData.setMin(hm[1]);
			}
			new TimePickerDialog(getActivity(), getString(title), null, new TimePickerDialog.onClickListener() {
				@Override
				public boolean onClick(long timeMill) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(timeMill);
					// The picked time is written back zero-padded, for example 7:05 becomes
					// "07:05", which both the save check and the next click parse.
					button.setText(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
					return true;
				}
			}, timeData.getSec().longValue()).show();
		}
	}

	@Override
	void loadData(String account) {
		String filename = "warm_setting_bg_";
		if (activity != null) {
			// A last-modified time of 0 is taken as no cached settings, and the fields keep what
			// they show.
			long lastModify = Util.getCatchDataLastModify(activity, filename + account);
			if (lastModify == 0) {
				MyApplication.log(TAG, "warm bg file haven't been modify");
			} else {
				String lastUpdateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(lastModify));
				updateTime.setText(getString(R.string.update_time) + "(" + lastUpdateStr + ")");
				String data = Util.readDataFromCatch(activity, filename + account);
				MyApplication.log(TAG, "load data[" + data + "]");
				try {
					// Only the first object of the cached array is read; a missing key falls back
					// to "", which toDisplayValue shows as an empty field.
					JSONObject obj = new JSONArray(data).getJSONObject(0);
					for (int i = 0; i < etLimits.length; i++) {
						etLimits[i].setText(toDisplayValue(obj.optString(LIMIT_KEYS[i], "")));
					}
					for (int i = 0; i < btnTimes.length; i++) {
						btnTimes[i].setText(obj.optString(TIME_KEYS[i], ""));
					}
					// The charts colour readings above this limit.
					try {
						// A missing key stores 0; an empty or decimal value such as "140.5"
						// throws, and the stored limit is not touched.
						PrefConstant.setMeasureBeforeMealUp(activity, Integer.parseInt(obj.optString("beforeMealUp", "0")));
					} catch (NumberFormatException e) {
						MyApplication.log(TAG, "beforeMealUp is not a number");
					}
				} catch (JSONException e) {
					// A malformed cache leaves the fields set before the failing call as they are.
					if (MyApplication.inDebug)
						e.printStackTrace();
				}
			}
		} else {
			MyApplication.log(TAG, "activity is null..");
		}
	}

	@Override
	int getUpdateCode() {
		// Action code for fetching BG settings; 32 is the edit code sent on save.
		return 31;
	}

	@Override
	int getEditCode() {
		return 32;
	}

	@Override
	String getPageTitle() {
		return getString(R.string.measure_remind_bg);
	}

	@Override
	View.OnClickListener getSaveEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEventToGA("View_Warm_Measure_BG", "Click_Save");
				String[] limits = new String[etLimits.length];
				// All six limits are still converted, but one empty or non-numeric entry makes the
				// whole set fail the check.
				boolean limitsInput = true;
				for (int i = 0; i < etLimits.length; i++) {
					limits[i] = toServerValue(etLimits[i]);
					limitsInput = limitsInput && limits[i] != null;
				}
				boolean timesSelected = true;
				for (Button b : btnTimes) {
					// Accepts "7:05" or "07:05" but rejects an empty label or "7:5".
					timesSelected = timesSelected && b.getText().toString().matches("\\d{1,2}:\\d{2}");
				}

				// The checks run in this order, so only the first problem found is shown: network,
				// then limits, then times.
				if (!Util.hasNet(activity)) {
					showAlert(R.string.alert_no_network);
				} else if (!limitsInput) {
					showAlert(R.string.alert_warm_bg_notinput);
				} else if (!timesSelected) {
					showAlert(R.string.alert_warm_bg_mealtime_notselect);
				} else {
					showWaitProgress(getActivity());

					Intent intent = new Intent(activity, UpdateIntentService.class);
					intent.putExtra("action", getEditCode());

					// The hash and timestamp come from the login account and its last password,
					// while the edited account below is the current user and is sent separately.
					ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
					// basic info
					intent.putExtra("account", Gooson.getCurrentUserAccount());
					intent.putExtra("hash", attr.getHashData());
					intent.putExtra("timestamp", attr.getTimeStamp());
					intent.putExtra("login_account", Gooson.getLoginAccount());
					intent.putExtra("uuid", Gooson.getDeviceIMEI());

					// settings
					intent.putExtra("edit", true);
					// limits[0] to limits[5] follow LIMIT_KEYS, so the up and down values of each
					// period go to their matching extras.
					intent.putExtra(UpdateIntentService.KEY_EDIT_BEFORE_MEAL_UP, limits[0]);
					intent.putExtra(UpdateIntentService.KEY_EDIT_BEFORE_MEAL_DOWN, limits[1]);
					intent.putExtra(UpdateIntentService.KEY_EDIT_AFTER_MEAL_UP, limits[2]);
					intent.putExtra(UpdateIntentService.KEY_EDIT_AFTER_MEAL_DOWN, limits[3]);
					intent.putExtra(UpdateIntentService.KEY_EDIT_BEFORE_SLEEP_UP, limits[4]);
					intent.putExtra(UpdateIntentService.KEY_EDIT_BEFORE_SLEEP_DOWN, limits[5]);
					intent.putExtra(UpdateIntentService.KEY_EDIT_BREAKFAST_S, btnTimes[0].getText().toString());
					intent.putExtra(UpdateIntentService.KEY_EDIT_BREAKFAST_E, btnTimes[1].getText().toString());
					intent.putExtra(UpdateIntentService.KEY_EDIT_LUNCH_S, btnTimes[2].getText().toString());
					intent.putExtra(UpdateIntentService.KEY_EDIT_LUNCH_E, btnTimes[3].getText().toString());
					intent.putExtra(UpdateIntentService.KEY_EDIT_DINNER_S, btnTimes[4].getText().toString());
					intent.putExtra(UpdateIntentService.KEY_EDIT_DINNER_E, btnTimes[5].getText().toString());

					activity.startService(intent);
				}
			}
		};
	}

	@Override
	void onUpdateFinish() {
	}

	@Override
	boolean showInfoButton() {
		return true;
	}
}
