/*
 * Edits weight settings: gender, year, height, weight, body fat and target weight and fat.
 * loadData fills the form from the cached JSON stored under "warm_setting_wt_" plus the account,
 * and shows when that cache was last modified. The save listener checks the network and requires
 * all six fields. It then sends the form to UpdateIntentService with edit code 36. The base class
 * handles the results: after a finished edit it fetches again with code 35 and calls loadData, so
 * the form shows the stored values.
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
import android.widget.RadioGroup;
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

public class WarmSettingMeasureWtFragment extends WarmSettingMeasureSuperFragment{
	TextView updateTime=null;
	RadioGroup genderGroup=null;
	EditText etYear=null;
	EditText etHeight=null;
	EditText etWeight=null;
	EditText etFat=null;
	EditText etTargetWeight=null;
	EditText etTargetFat=null;
	
	@Override
	public void onAttach(Activity activity){
		// super.onAttach already registers the receiver and sets activity; this cast repeats that
		// assignment after logging the screen view.
		super.onAttach(activity);
		try{
			easyTracker.set("", "View_Warm_Measure_Weight");
			easyTracker.send(MapBuilder.createAppView().build());
			this.activity=(MainPageActivity)activity;
		}catch(ClassCastException e){
			if(MyApplication.inDebug)e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater
			,ViewGroup container
			,Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_warm_setting_measure_wt, container, false);
		updateTime = (TextView)v.findViewById(R.id.text_update_time);
		genderGroup = (RadioGroup)v.findViewById(R.id.rgGender);
		etYear = (EditText)v.findViewById(R.id.etYear);
		etHeight = (EditText)v.findViewById(R.id.etHeight);
		etWeight = (EditText)v.findViewById(R.id.etWeight);
		etFat = (EditText)v.findViewById(R.id.etFat);
		etTargetWeight = (EditText)v.findViewById(R.id.etTargetWeight);
		etTargetFat = (EditText)v.findViewById(R.id.etTargetFat);
		
		// Each field stops accepting input at five characters, so "172.5" fits but "1000.5" stops
		// at "1000.".
		etYear.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(5) });
		etHeight.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(5) });
		etWeight.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(5) });
		etFat.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(5) });
		etTargetWeight.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(5) });
		etTargetFat.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(5) });
		
		// Labels tv1 to tv7 use the medium size and the unit labels tv2Unit to tv7Unit the small
		// size.
		MyApplication.setTextSize(v.findViewById(R.id.tv1), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv2), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv3), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv4), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv5), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv6), TextSize.M);
		MyApplication.setTextSize(v.findViewById(R.id.tv7), TextSize.M);
		
		MyApplication.setTextSize(v.findViewById(R.id.tv2Unit), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tv3Unit), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tv4Unit), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tv5Unit), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tv6Unit), TextSize.S);
		MyApplication.setTextSize(v.findViewById(R.id.tv7Unit), TextSize.S);
		
		
		// COMPLEX_UNIT_PX makes textSizePxM count as raw pixels, with no further density scaling.
		etYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		etHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		etWeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		etFat.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		etTargetWeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		etTargetFat.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxM);
		
		return v;
	}
	
	@Override
	void loadData(String account){
		if(activity!=null){
			// A result of 0 counts as no cached data, and the form is left as it was.
			long lastModify = Util.getCatchDataLastModify(activity,"warm_setting_wt_"+account);
			if(lastModify==0){
				MyApplication.log(TAG,"warm bp file haven't been modify");
				return;
			}
			
			/* show last update time */
			updateTime.setText(new StringBuilder(String.valueOf(getString(R.string.update_time)))
						.append("(")
						.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(lastModify)))
						.append(")")
						.toString());
			
			String data=Util.readDataFromCatch(activity, "warm_setting_wt_"+account);
			MyApplication.log(TAG,"load data["+data+"]");
			try {
				// Only the first element of the cached array is used. Bad JSON or an empty array
				// throws JSONException, which is caught, and the fields stay unchanged.
				JSONObject obj=new JSONArray(data).getJSONObject(0);
				
				// A missing "sex" or "0" selects male; any other value selects female.
				if(obj.optString("sex","0").equals("0")){
					genderGroup.check(R.id.rbMale);
				}else{
					genderGroup.check(R.id.rbFemale);
				}
				
				// Missing keys leave a field empty, and the save check then blocks saving until it
				// is filled.
				etYear.setText(obj.optString("years", ""));
				etHeight.setText(obj.optString("height", ""));
				etWeight.setText(obj.optString("weight", ""));
				etFat.setText(obj.optString("bodyfat", ""));
				etTargetWeight.setText(obj.optString("weightT", ""));
				etTargetFat.setText(obj.optString("bodyfatT", ""));
			} catch (JSONException e) {
				if(MyApplication.inDebug)e.printStackTrace();
			}
			
		}else{
			MyApplication.log(TAG,"activity is null..");
		}
	}
	
	@Override
	int getUpdateCode(){return 35;}
	@Override
	int getEditCode(){return 36;}
	@Override
	String getPageTitle(){return getString(R.string.weight_info);}
	@Override
	View.OnClickListener getSaveEvent(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendEventToGA("View_Warm_Measure_Weight", "Click_Save");
				// Without a network no request is sent and no progress is shown.
				if(!Util.hasNet(activity)){
					showAlert(R.string.alert_no_network);
					return;
				}
				
				// Only emptiness is checked; values are sent as typed strings with no parsing or
				// range check.
				if(etYear.getText().toString().equals("")
						||etHeight.getText().toString().equals("")
						||etWeight.getText().toString().equals("")
						||etFat.getText().toString().equals("")
						||etTargetWeight.getText().toString().equals("")
						||etTargetFat.getText().toString().equals("")
						){
							showAlert(R.string.alert_warm_wt_notinput);
							return;
				}
				
				/* send edit request */
				showWaitProgress(getActivity());
				
				Intent i = new Intent(activity, UpdateIntentService.class);
				i.putExtra("action", getEditCode());
				/* add login info */
				ApiAttr attr = new ApiAttr(
						Gooson.getLoginAccount(),
						PrefConstant.getLastLoginPw(activity));
				i.putExtra("account",
						Gooson.getCurrentUserAccount());
				i.putExtra("hash",
						attr.getHashData());
				i.putExtra("timestamp",
						attr.getTimeStamp());
				i.putExtra("login_account",
						Gooson.getLoginAccount());
				i.putExtra("uuid",
						Gooson.getDeviceIMEI());
				
				/* add edit info */
				i.putExtra("edit", true);
				// "0" is sent only when male is checked, so "1" is sent for female and also when
				// nothing is checked.
				i.putExtra("edit_w_g",
						genderGroup.getCheckedRadioButtonId()==R.id.rbMale?
								"0":"1");
				i.putExtra("edit_w_y",
						etYear.getText().toString());
				i.putExtra("edit_w_h",
						etHeight.getText().toString());
				i.putExtra("edit_w_w",
						etWeight.getText().toString());
				i.putExtra("edit_w_f",
						etFat.getText().toString());
				i.putExtra("edit_w_w_t",
						etTargetWeight.getText().toString());
				// The target body fat goes under the "edit_w_b" key.
				i.putExtra("edit_w_b",
						etTargetFat.getText().toString());
				activity.startService(i);
			}
		};
	}
	@Override
	void onUpdateFinish() {}
	@Override
	boolean showInfoButton() {
		return true;
	}
	

}
