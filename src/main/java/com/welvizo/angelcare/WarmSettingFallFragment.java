/*
 * Lets the user edit fall-detection settings: an on/off switch, a sensitivity level picked in a
 * spinner, and up to three phone numbers. loadData fills the views from a per-account cached JSON
 * array and remembers the level. onUpdateFinish starts a background thread that fetches the
 * "fallConfig" parameter list and posts it to updateHandler, which builds the spinner adapter and
 * reapplies that level. The save listener copies the current view values into an intent for
 * UpdateIntentService. The views are created in onCreateView, so loadData, the handler and the
 * listeners all depend on it having run first.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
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

/**
 * Fall detection setting fragment in Warm setting mode.
 */
public class WarmSettingFallFragment extends WarmSettingMeasureSuperFragment {

	TextView updateTime = null;
	CheckBox cbSwitch = null;
	Spinner spSensitive = null;
	EditText etPhone1 = null;
	EditText etPhone2 = null;
	EditText etPhone3 = null;
	/**
	 * Sensitivity index last read from the cache by loadData; updateHandler reapplies it after
	 * swapping in a new adapter.
	 */
	int level = 0;

	/**
	 * Message codes for updateHandler: UPDATE_FALL carries the fetched list, SHOW_MSG carries
	 * alert text.
	 */
	private final int UPDATE_FALL = 1;
	private final int SHOW_MSG = 9;

	@Override
	public void onStart() {
		super.onStart();
		MyApplication.log("WARM", "in onStart()");
		setTitleTextSize(R.id.fall_switch_text);
		setTextSubSize(R.id.cbSwitch);

	}

	/**
	 * Uses getView(), so it only works after onCreateView has returned, as it has by onStart.
	 */
	private void setTitleTextSize(int... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM);
		}
	}

	private void setTextSubSize(int... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}

	/**
	 * Fetch the fall sensitivity list from the server in a background thread
	 * and post the result (or an error message) to the update handler.
	 */
	private void updateFallList() {

		Thread updateThread = new Thread() {

			@Override
			public void run() {

				// Each failure becomes an error-code message: no network gives "03", an empty
				// response "01", and a non-"0" status passes the server's msg field as the code.
				if (!Util.hasNet(activity)) {
					updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication) activity
							.getApplicationContext()).parseErrorCodeMessage("03")));
				} else {
					String data = ApiHandler.getSysParamList(getActivity(),
							PrefConstant.getLastLoginAccount(activity), Gooson.getCurrentUserAccount(),
							PrefConstant.getLastLoginPw(activity), "fallConfig");

					if (data.equals("")) {
						updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication) activity
								.getApplicationContext()).parseErrorCodeMessage("01")));

					} else {
						try {

							// Only the first element of the response array is read, and its
							// "status" must be exactly "0" for the list to be used.
							JSONObject obj = new JSONArray(data).getJSONObject(0);

							if (!obj.optString("status").equals("0")) {
								updateHandler.sendMessage(updateHandler.obtainMessage(SHOW_MSG, ((MyApplication) activity
										.getApplicationContext()).parseErrorCodeMessage(obj.optString("msg"))));
							} else {

								// The handler casts this payload to a list of maps and binds each
								// map's "name" and "value" entries to the spinner row.
								updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_FALL, getSysParamList(obj)));
							}
						} catch (JSONException e) {
							if (MyApplication.inDebug)
								e.printStackTrace();
							// A response that is not a JSON array with an object at index 0 ends
							// here with error code "02".
							showAlert(((MyApplication) activity.getApplicationContext()).parseErrorCodeMessage("02"));
						}
					}
				}
			}
		};
		updateThread.start();
	}

	/**
	 * Handler for messages.
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_MSG:
				if (msg.obj != null)
					showAlert(msg.obj.toString());
				break;
			case UPDATE_FALL:
				if (msg.obj != null) {
					// The cached level is applied once the adapter exists, because a new adapter
					// resets the selection.
					int index = level;
					spSensitive.setAdapter(new SimpleAdapter(activity, (ArrayList<HashMap<String, Object>>) msg.obj,
							R.layout.spinner_item, new String[] { "name", "value" }, new int[] { R.id.name, R.id.value }));
					// Passing false applies the level without animation; the index is not
					// checked against the size of the new list.
					spSensitive.setSelection(index, false);
				}
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		easyTracker.set("&cd", "View_Warm_Fall");
		easyTracker.send(MapBuilder.createAppView().build());

		try {
			// If the host is not a MainPageActivity, activity stays null and loadData only logs.
			this.activity = (MainPageActivity) activity;
		} catch (ClassCastException e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_warm_setting_fall, container, false);

		updateTime = (TextView) v.findViewById(R.id.text_update_time);
		cbSwitch = (CheckBox) v.findViewById(R.id.cbSwitch);
		spSensitive = (Spinner) v.findViewById(R.id.spSenditive);

		spSensitive.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				sendEventToGA("View_Warm_Fall", "Click_Sensitive_Level");
				// Position 0 disables the phone fields and any other position enables them, so
				// whichever of this listener and the switch fires last decides their state.
				if (position == 0)
					setPhoneEnable(false);
				else
					setPhoneEnable(true);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		etPhone1 = (EditText) v.findViewById(R.id.etPhone1);
		etPhone2 = (EditText) v.findViewById(R.id.etPhone2);
		etPhone3 = (EditText) v.findViewById(R.id.etPhone3);

		etPhone1.addTextChangedListener(phoneWatcher);
		etPhone2.addTextChangedListener(phoneWatcher);
		etPhone3.addTextChangedListener(phoneWatcher);

		// Each phone field accepts at most 15 characters; phoneWatcher separately strips
		// characters that are not allowed.
		etPhone1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		etPhone2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		etPhone3.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

		cbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sendEventToGA("View_Warm_Fall", "Click_Fall_Switch");
				setPhoneEnable(isChecked);
				if (isChecked)
					cbSwitch.setText(R.string.fall_switch_on);
				else
					cbSwitch.setText(R.string.fall_switch_off);
			}
		});

		return v;
	}

	private void setPhoneEnable(boolean enabled) {
		if (enabled) {
			etPhone1.setEnabled(true);
			etPhone2.setEnabled(true);
			etPhone3.setEnabled(true);
		} else {
			etPhone1.setEnabled(false);
			etPhone2.setEnabled(false);
			etPhone3.setEnabled(false);
		}
	}

	@Override
	void loadData(String account) {

		if (activity != null) {

			// The cache key is "warm_setting_fall_" plus the account; a last-modified value of 0
			// means nothing is cached, and the views keep their current contents.
			long lastModify = Util.getCatchDataLastModify(activity, "warm_setting_fall_" + account);

			if (lastModify == 0)
				MyApplication.log("WARM", "warm call file haven't been modify");
			else {
				updateTime.setText(getString(R.string.update_time) + "("
						+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(lastModify)) + ")");

				String data = Util.readDataFromCatch(activity, "warm_setting_fall_" + account);

				MyApplication.log("WARM", "load data[" + data + "]");

				try {

					JSONObject obj = new JSONArray(data).getJSONObject(0);

					etPhone1.setText(obj.optString("Phone1"));
					etPhone2.setText(obj.optString("Phone2"));
					etPhone3.setText(obj.optString("Phone3"));

					// The switch is on only when FallSwitch is exactly "on". setChecked fires the
					// listener only when the state actually changes, so the text and field state
					// are also set explicitly below.
					cbSwitch.setChecked(obj.optString("FallSwitch").equals("on"));
					if (cbSwitch.isChecked())
						cbSwitch.setText(R.string.fall_switch_on);
					else
						cbSwitch.setText(R.string.fall_switch_off);

					setPhoneEnable(cbSwitch.isChecked());

					// A missing Level reads as "0", an empty one as 0, and a non-numeric one falls
					// to 0 in the catch; for example "2" selects index 2 and stores level = 2.
					String sens = obj.optString("Level", "0");
					try {
						spSensitive.setSelection(level = sens.equals("") ? 0 : Integer.parseInt(sens));
					} catch (NumberFormatException e) {
						if (MyApplication.inDebug)
							e.printStackTrace();
						spSensitive.setSelection(level = 0);
					}

				} catch (JSONException e) {
					if (MyApplication.inDebug)
						e.printStackTrace();
				}
			}
		} else
			MyApplication.log("WARM", "activity is null..");
	}

	@Override
	int getUpdateCode() {
		return 43;
	}

	@Override
	int getEditCode() {
		// This code is also the "action" extra of the intent the save listener sends.
		return 44;
	}

	@Override
	String getPageTitle() {
		return getString(R.string.fall_setting);
	}

	@Override
	View.OnClickListener getSaveEvent() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sendEventToGA("View_Warm_Fall", "Click_Save");
				
				// Without a network the alert is shown and no service call is made.
				if (!Util.hasNet(activity)) {
					showAlert(R.string.alert_no_network);
				} else {
					// call update service to save the fall settings.
					showWaitProgress(getActivity());
					Intent intent = new Intent(activity, UpdateIntentService.class);
					intent.putExtra("action", getEditCode());

					// ApiAttr is built from the login account and the stored password, and it
					// supplies the hash and timestamp extras.
					ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));

					intent.putExtra("account", Gooson.getCurrentUserAccount());
					intent.putExtra("hash", attr.getHashData());
					intent.putExtra("timestamp", attr.getTimeStamp());
					intent.putExtra("login_account", Gooson.getLoginAccount());
					intent.putExtra("uuid", Gooson.getDeviceIMEI());

					intent.putExtra("edit", true);
					intent.putExtra("edit_fall_switch", cbSwitch.isChecked() ? "on" : "off");
					// The level is sent as the spinner position, for example position 2 as "2",
					// matching how loadData reads Level as an index.
					intent.putExtra("edit_fall_level", "" + spSensitive.getSelectedItemPosition());
					intent.putExtra("edit_fall_p1", etPhone1.getText().toString());
					intent.putExtra("edit_fall_p2", etPhone2.getText().toString());
					intent.putExtra("edit_fall_p3", etPhone3.getText().toString());

					activity.startService(intent);
				}
			}
		};
	}

	@Override
	void onUpdateFinish() {
		// Each time the superclass reports an update as finished, the sensitivity list is fetched
		// again.
		updateFallList();
	}
	
	@Override
	boolean showInfoButton(){
		return false;
	}

	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable e) {

			// The first character may be a digit or '+', and later ones only digits. Only one bad
			// character is deleted per pass, but the deletion calls afterTextChanged again, so a
			// paste of "+1-2a" is cleaned in two passes to "+12".
			if (e.length() > 0) {

				if ((e.charAt(0) > '9' || e.charAt(0) < '0') && e.charAt(0) != '+') {
					e.delete(0, 1);
					return;
				}

				for (int i = 1; i < e.length(); i++) {
					if (e.charAt(i) > '9' || e.charAt(i) < '0') {
						e.delete(i, i + 1);
						return;
					}
				}
			}
		}
	};
}
