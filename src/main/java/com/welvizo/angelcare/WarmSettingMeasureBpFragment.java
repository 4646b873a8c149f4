/*
 * Edits two upper-limit values, bps and bpd, building on WarmSettingMeasureSuperFragment. loadData
 * fills both fields and the last-update label from a cached JSON file for the account. The save
 * listener requires both fields and then sends them to UpdateIntentService with the edit action
 * code. Lower limits can't be edited here and are always sent as "0".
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
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarmSettingMeasureBpFragment extends WarmSettingMeasureSuperFragment {

	TextView updateTime = null;
	EditText etBpsUp = null;
	EditText etBpdUp = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Sets the Analytics screen name ("&cd") and sends an app view on every attach.
		easyTracker.set("&cd", "View_Warm_Measure_BP");
	    easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_warm_setting_measure_bp, container, false);
		updateTime = (TextView) v.findViewById(R.id.text_update_time);
		etBpsUp = (EditText) v.findViewById(R.id.etUpperLimitBps);
		etBpdUp = (EditText) v.findViewById(R.id.etUpperLimitBpd);
		// 限制輸入長度頂多5個字元
		etBpsUp.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		etBpdUp.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		
		MyApplication.setTextSize(v.findViewById(R.id.tvSubTitle), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvBps), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvBpd), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvBpdDesc), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tvBpdUnit), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tvBpsDesc), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tvBpsUnit), TextSize.S);
		// Pixel sizes come from the app's medium text size, matching the labels set to TextSize.M
		// above.
		etBpsUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		etBpdUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		return v;
	}
	
	private final String TAG = "WARM";
	
	@Override
	void loadData(String account) {
		String filename = "warm_setting_bp_";
		if (activity != null) {
			// The cache file is the prefix plus the account; a last-modified time of 0 means
			// nothing is cached, so the fields and label stay as inflated.
			long lastModify = Util.getCatchDataLastModify(activity, filename + account);
			if (lastModify == 0) {
				MyApplication.log(TAG, "warm bp file haven't been modify");
			} else {
				// The label shows the update_time text with the time in yyyy/MM/dd HH:mm:ss in
				// parentheses.
				String lastUpdateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(lastModify));
				updateTime.setText(getString(R.string.update_time) + "(" + lastUpdateStr + ")");
				String data = Util.readDataFromCatch(activity, filename + account);
				MyApplication.log(TAG, "load data[" + data + "]");
				try {
					// Only the first array object is read:
					// [{"bpsUplimit":"140","bpdUplimit":"90"}] fills 140 and 90, and a missing key
					// gives empty text. An empty array or invalid JSON throws JSONException,
					// caught below, and the fields keep their values.
					JSONArray jArry = new JSONArray(data);
					JSONObject obj = jArry.getJSONObject(0);
					String bpsU = obj.optString("bpsUplimit", "");
					String bpdU = obj.optString("bpdUplimit", "");
					etBpsUp.setText(bpsU);
					etBpdUp.setText(bpdU);
				} catch (JSONException e) {
					if (MyApplication.inDebug)
						e.printStackTrace();
				}
			}
		}else{
			MyApplication.log(TAG, "activity is null..");
		}
	}

	@Override
	int getUpdateCode() {
		return 29;
	}

	@Override
	int getEditCode() {
		// Sent as the service action when saving.
		return 30;
	}
	
	@Override
	String getPageTitle() {
		return getString(R.string.measure_remind_bp);
	}

	@Override
	View.OnClickListener getSaveEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEventToGA("View_Warm_Measure_BP", "Click_Save");
				// Network is checked first, then both fields; if either is empty, an alert is
				// shown and nothing is sent.
				if (!Util.hasNet(activity)) {
					showAlert(R.string.alert_no_network);
				} else if (etBpsUp.getText().toString().equals("") || etBpdUp.getText().toString().equals("")) {
					showAlert(R.string.alert_warm_bp_notinput);
				} else {
					// Values are parsed and then turned back into strings, so input "0140" is sent
					// as "140".
					int bpsU = Integer.parseInt(etBpsUp.getText().toString());
					int bpdU = Integer.parseInt(etBpdUp.getText().toString());
					
					showWaitProgress(getActivity());
					
					Intent intent = new Intent(activity, UpdateIntentService.class);
					intent.putExtra("action", getEditCode());

					// The account extra comes from getCurrentUserAccount, while login_account and
					// the hash and timestamp from ApiAttr use getLoginAccount with the saved
					// password.
					ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
					// basic info
					intent.putExtra("account", Gooson.getCurrentUserAccount());
					intent.putExtra("hash", attr.getHashData());
					intent.putExtra("timestamp", attr.getTimeStamp());
					intent.putExtra("login_account", Gooson.getLoginAccount());
					intent.putExtra("uuid", Gooson.getDeviceIMEI());

					// settings
					intent.putExtra("edit", true);
					// Entering 140 and 90 gives edit_bps_u "140" and edit_bpd_u "90", and both _d
					// extras are "0".
					intent.putExtra("edit_bps_u", bpsU+"");
					intent.putExtra("edit_bps_d", 0+"");
					intent.putExtra("edit_bpd_u", bpdU+"");
					intent.putExtra("edit_bpd_d", 0+"");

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
