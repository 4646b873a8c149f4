/*
 * Edits a single lower-limit value, building on WarmSettingMeasureSuperFragment. loadData fills
 * the field and the last-update label from a locally cached JSON file for the account. The save
 * listener validates the input, shows a progress indicator and sends the new limit to
 * UpdateIntentService with the edit action code, always pairing it with a fixed upper value of
 * "100".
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

public class WarmSettingMeasureBoFragment extends WarmSettingMeasureSuperFragment {

	private final String TAG = "WARM";
	TextView updateTime = null;
	EditText etBoL = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Sets the Analytics screen name ("&cd") and sends an app view each time the fragment
		// attaches.
		easyTracker.set("&cd", "View_Warm_Measure_BO");
	    easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_warm_setting_measure_bo, container, false);
		updateTime = (TextView) v.findViewById(R.id.text_update_time);
		etBoL = (EditText) v.findViewById(R.id.etBoL);
		
		// 限制輸入長度頂多5個字元
		etBoL.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		
		// Size is set in pixels from the app's medium text size so it matches the labels set to
		// TextSize.M below.
		etBoL.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		
		MyApplication.setTextSize(v.findViewById(R.id.tvSubtitle), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvTips_bo1), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tvTips_bo4), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tvTips_bo5), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tvTips_bo6), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tvTips_bo7), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tvTips_bo8), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tvTips_bo9), TextSize.S);
		return v;
	}

	@Override
	void loadData(String account) {
		String filename = "warm_setting_bo_";
		if (activity != null) {
			// The cache file name is the prefix plus the account; a last-modified time of 0 counts
			// as no cached data and leaves the field and label untouched.
			long lastModify = Util.getCatchDataLastModify(activity, filename + account);
			if (lastModify == 0) {
				MyApplication.log(TAG, "warm bp file haven't been modify");
			} else {
				// The label shows the update_time text followed by the time in yyyy/MM/dd HH:mm:ss
				// inside parentheses.
				String lastUpdateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(lastModify));
				updateTime.setText(getString(R.string.update_time) + "(" + lastUpdateStr + ")");
				String data = Util.readDataFromCatch(activity, filename + account);
				MyApplication.log(TAG, "load data[" + data + "]");
				try {
					// Only the first object in the cached array is used: [{"downlimit":"90"}]
					// shows 90, and a missing key shows empty text. An empty array or invalid JSON
					// throws JSONException, caught below, and the field keeps its value.
					JSONArray jArry = new JSONArray(data);
					JSONObject obj = jArry.getJSONObject(0);
					String bpdD = obj.optString("downlimit", "");
					etBoL.setText(bpdD);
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
		return 33;
	}

	@Override
	int getEditCode() {
		// Sent as the service action when saving.
		return 34;
	}
	
	@Override
	String getPageTitle() {
		return getString(R.string.measure_remind_bo);
	}

	@Override
	View.OnClickListener getSaveEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEventToGA("View_Warm_Measure_BO", "Click_Save");
				// Checks run in order, network first and then empty input, each showing its own
				// alert and sending nothing.
				if (!Util.hasNet(activity)) {
					showAlert(R.string.alert_no_network);
				} else if (etBoL.getText().toString().equals("")) {
					showAlert(R.string.alert_warm_bo_notinput);
				} else {
					int boL = getInt(etBoL);
					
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
					intent.putExtra("edit_bo_u", "100"); // only save lower limit
					// Typing 95 sends edit_bo_u "100" and edit_bo_d "95".
					intent.putExtra("edit_bo_d", boL+"");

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
