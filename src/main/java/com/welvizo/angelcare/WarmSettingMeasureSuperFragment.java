/*
 * Provides the shared behaviour of the warm-setting pages, which each supply a fetch code, an edit
 * code, a title, a save listener and a loader for cached data. onStart sets the header and save
 * button, shows the cached data for the current account, then calls sendUpdateIntent, which starts
 * UpdateIntentService with login extras and the fetch code. Results come back as broadcasts with
 * action "forground" to UpdateReceiver. That receiver is registered in onAttach and unregistered
 * in onDestroy. A finished edit triggers a new fetch, a finished fetch reloads the page, and a
 * failure shows an alert. JSON helpers turn server arrays into lists of string maps.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class WarmSettingMeasureSuperFragment extends BaseFragment 
implements FooterBarFragment.OnFooterPageChangeListener{
	final String TAG="WARM";
	
	MainPageActivity activity=null;
	MainPageInterface listener;
	/**
	 * Registered at most once per fragment instance, because onAttach checks it for null first.
	 */
	UpdateReceiver receiver=null;
	/**
	 * Runtime class name of the concrete page, filled in onAttach and handed to RecordInfo by the
	 * info button.
	 */
	private String subClassName;
	
	/* overwrite by subtype */
	abstract int getEditCode();
	/**
	 * Sent as the "action" of sendUpdateIntent and compared with the "type" extra of result
	 * broadcasts; getEditCode is compared the same way.
	 */
	abstract int getUpdateCode();
	abstract String getPageTitle();
	/**
	 * Returning null means the page gets no save button.
	 */
	abstract View.OnClickListener getSaveEvent();
	abstract void loadData(String account);
	abstract void onUpdateFinish();
	abstract boolean showInfoButton();
	
	/**
	 * Returns 0 when the text is empty, not a number or too large for an int. For example "12"
	 * gives 12, while "" or "abc" gives 0.
	 */
	public int getInt(EditText et){
		int i;
		try{
			i=Integer.valueOf(et.getText().toString());
		}catch(Exception e){
			i=0;
		}
		return i;
	}
	
	@Override
	public void onFooterBarChangePage() {
		// Switching footer pages requests fresh data for the current account.
		sendUpdateIntent();
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		if(receiver==null){
			try{
				IntentFilter filter=new IntentFilter("forground");
				receiver=new UpdateReceiver();
				activity.registerReceiver(receiver,filter);
			}catch(Exception e){
				if(MyApplication.inDebug)e.printStackTrace();
			}
		}
		
		try{
			this.activity=(MainPageActivity)activity;
			// Both fields are set only when the host implements both types; otherwise the cast
			// fails before one or both are assigned.
			listener = (MainPageInterface)activity;
		}catch(ClassCastException e){
			if(MyApplication.inDebug)e.printStackTrace();
		}
		
		subClassName = getClass().getName();
	}
	@Override
	public void onStart() {
		super.onStart();
		if(activity!=null){
			activity.setHeaderTitle(getPageTitle());
			View.OnClickListener saveEvent=getSaveEvent();
			boolean showInfoButton=showInfoButton();
			// null listener gives an empty right button; test accounts see the save icon, but
			// tapping it only shows an alert; other accounts get the subclass listener.
			if(saveEvent==null){
				activity.setRightBtn(0, "", saveEvent);
			}else{
				if(PrefConstant.isTestAccount(getActivity())){
					activity.setRightBtn(R.drawable.icon_btn_save, "",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showAlert(getString(R.string.alert_test_account));
						}
					});
				}else{
					activity.setRightBtn(R.drawable.icon_btn_save, "", saveEvent);
				}
			}
			if(showInfoButton){
				activity.setInfoBtn(R.drawable.record_info_btn_bg_selector, infoButtonClickListener);
			}
			
			// Cached data is shown first, so the form is filled while the network fetch started on
			// the next line is still running.
			loadData(Gooson.getCurrentUserAccount());
			sendUpdateIntent();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		listener.setNowFragment(this);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			if(receiver!=null && activity!=null) activity.unregisterReceiver(receiver);
		}catch(Exception e){
			if(MyApplication.inDebug)e.printStackTrace();
		}
	}
	
	/**
	 * Locale.equals compares language and country exactly. zh_TW gives "itemName", zh_CN or bare
	 * zh gives "itemNameCn", ja_JP or bare ja gives "itemNameJp", and anything else, such as
	 * zh_HK, gives "itemNameEn".
	 */
	public String getSysParamNameKey(){
		String r="itemName";
		
		if(Locale.getDefault().equals(Locale.TAIWAN)){
			r="itemName";
		}else if(Locale.getDefault().equals(Locale.CHINA)
				|| Locale.getDefault().equals(Locale.CHINESE)){
			r="itemNameCn";
		}else if(Locale.getDefault().equals(Locale.JAPAN)
				|| Locale.getDefault().equals(Locale.JAPANESE)){
			r="itemNameJp";
		}else{
			r="itemNameEn";
		}
		
		return r;
	}
	
	/**
	 * Each "SysParameter" element needs an "id" object with "itemNo", or a JSONException is
	 * thrown. The localized name and the value fall back to "" when absent.
	 */
	public ArrayList<HashMap<String, String>> getSysParamList(JSONObject jsonObj) throws JSONException{
		String nameKey = getSysParamNameKey();
		
		ArrayList<HashMap<String, String>> r = new ArrayList<HashMap<String, String>>();
		
		JSONArray sysArray = jsonObj.getJSONArray("SysParameter");
		for(int i=0;i<sysArray.length();i++){
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("itemNo", sysArray.getJSONObject(i).getJSONObject("id").getString("itemNo"));
			m.put("name", sysArray.getJSONObject(i).optString(nameKey));
			m.put("value", sysArray.getJSONObject(i).optString("value"));
			r.add(m);
			MyApplication.log(TAG,"add["+m.get("name")+"]");
		}
		return r;
	}
	/**
	 * Reads the "pr" array; missing start or end times become "00:00" and other missing fields
	 * become "".
	 */
	public ArrayList<HashMap<String, String>> getTrackingWifiList(JSONObject jsonObj) throws JSONException{
		ArrayList<HashMap<String, String>> r = new ArrayList<HashMap<String, String>>();
		
		JSONArray paramArray = jsonObj.getJSONArray("pr");
		for(int i=0;i<paramArray.length();i++){
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("value", paramArray.getJSONObject(i).optString("value"));
			m.put("startTime", paramArray.getJSONObject(i).optString("startTime", "00:00"));
			m.put("endTime", paramArray.getJSONObject(i).optString("endTime", "00:00"));
			m.put("weekly", paramArray.getJSONObject(i).optString("weekly"));
			m.put("autochangeStatus", paramArray.getJSONObject(i).optString("autochangeStatus"));
			r.add(m);
			MyApplication.log(TAG,"add["+m.get("value")+"]");
		}
		return r;
	}
	
	/**
	 * Same mapping as getTrackingWifiList, applied to the "gps" array.
	 */
	public ArrayList<HashMap<String, String>> getTrackingGpsList(JSONObject jsonObj) throws JSONException{
		ArrayList<HashMap<String, String>> r = new ArrayList<HashMap<String, String>>();
		
		JSONArray paramArray = jsonObj.getJSONArray("gps");
		for(int i=0;i<paramArray.length();i++){
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("value", paramArray.getJSONObject(i).optString("value"));
			m.put("startTime", paramArray.getJSONObject(i).optString("startTime", "00:00"));
			m.put("endTime", paramArray.getJSONObject(i).optString("endTime", "00:00"));
			m.put("weekly", paramArray.getJSONObject(i).optString("weekly"));
			m.put("autochangeStatus", paramArray.getJSONObject(i).optString("autochangeStatus"));
			r.add(m);
			MyApplication.log(TAG,"add["+m.get("value")+"]");
		}
		return r;
	}
	
	private class UpdateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			MyApplication.log(TAG,"intent=["+intent+"]");
			String updateAccount = intent.getStringExtra("account");
			// Drops results without an account or for a different account than the one now
			// selected, so another user's data never lands on this page.
			if(updateAccount==null || !Gooson.getCurrentUserAccount().equals(updateAccount)){
				MyApplication.log(TAG,"");
				return;
			}
			
			// return_type 1 is success and 2 is failure; anything else, including a missing extra
			// (0), is ignored.
			int returnType = intent.getIntExtra("return_type", 0);
			switch(returnType){
			case 1:
				int updateType = intent.getIntExtra("type",0);
				// A finished save starts a fetch, and that fetch's result then reloads the form.
				// The chain is save, then edit result, then sendUpdateIntent, then update result,
				// then loadData.
				if(updateType == getEditCode()){
					/* edit action finish, call update intent */
					hideProgress();
					if(activity!=null){
						Toast.makeText(activity, getString(R.string.alert_warm_setting_update_finish), Toast.LENGTH_SHORT).show();
						sendUpdateIntent();
					}
				}else if(updateType == getUpdateCode()){
					hideProgress();
					loadData(Gooson.getCurrentUserAccount());
					onUpdateFinish();
				}
				break;
			// The failure message goes through parseErrorCodeMessage before being shown; the alert
			// and onUpdateFinish are skipped when activity is null.
			case 2:
				hideProgress();
				if(activity!=null){
					showAlert(((MyApplication)activity.getApplication())
							.parseErrorCodeMessage(intent.getStringExtra("message"))
							);
					
					onUpdateFinish();
				}
				break;
			}
		}
	}
	
	/* do net operate */
	public void sendUpdateIntent(){
		// The wait progress shown here is hidden by UpdateReceiver when a success or failure
		// result arrives. The hash and timestamp come from ApiAttr, built from the login account
		// and the last login password.
		showWaitProgress(getActivity());
		
		Intent serviceIntent = new Intent(activity, UpdateIntentService.class);
		serviceIntent.putExtra("action", getUpdateCode());
		ApiAttr attr = new ApiAttr(
				Gooson.getLoginAccount(),
				PrefConstant.getLastLoginPw(activity));
		serviceIntent.putExtra("account",
				Gooson.getCurrentUserAccount());
		serviceIntent.putExtra("hash",
				attr.getHashData());
		serviceIntent.putExtra("timestamp",
				attr.getTimeStamp());
		serviceIntent.putExtra("login_account",
				Gooson.getLoginAccount());
		serviceIntent.putExtra("uuid",
				Gooson.getDeviceIMEI());
		activity.startService(serviceIntent);
	}
	
	/**
	 * Same request as sendUpdateIntent, but with fixed action 57 instead of getUpdateCode().
	 */
	public void sendVoicemailUpdateIntent(){
		showWaitProgress(getActivity());
		
		Intent serviceIntent = new Intent(activity, UpdateIntentService.class);
		serviceIntent.putExtra("action", 57);
		ApiAttr attr = new ApiAttr(
				Gooson.getLoginAccount(),
				PrefConstant.getLastLoginPw(activity));
		serviceIntent.putExtra("account",
				Gooson.getCurrentUserAccount());
		serviceIntent.putExtra("hash",
				attr.getHashData());
		serviceIntent.putExtra("timestamp",
				attr.getTimeStamp());
		serviceIntent.putExtra("login_account",
				Gooson.getLoginAccount());
		serviceIntent.putExtra("uuid",
				Gooson.getDeviceIMEI());
		activity.startService(serviceIntent);
	}
	
	/**
	 * Opens RecordInfo and tells it which concrete page opened it.
	 */
	private View.OnClickListener infoButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), RecordInfo.class);
			intent.putExtra("subClassName", subClassName);
			startActivity(intent);
		}
	};
}
