/*
 * Lists the current account's urine test records. Creating the view, and each footer page change,
 * starts UpdateIntentService with action 66 and a SHA-256 hash built from a key, a millisecond
 * timestamp and the JSON request. A receiver, registered only between onResume and onPause, waits
 * for the service's broadcast. For return type 1 with type 66 it parses the cached
 * "warm_setting_ur_" file for that account into records and fills the list. For return type 2 it
 * shows an error alert. When a load finds no records, the RecordInfo instructions screen opens, at
 * most once per fragment instance.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureChartFragmentUr extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener
{
	View					view;
	private ListView		UrListView;
	int						isFirst			= 0;
	private TextView		UrTitleTime;

	/**
	 * Set in onAttach by casting the activity. It stays null when the activity does not implement
	 * MainPageInterface.
	 */
	private MainPageInterface	listener;

	UpdateReceiver updateReceiver = null;
    Context context = getActivity();

    /**
     * Cleared the first time the instructions screen is launched and never set back, so each
     * fragment instance opens it at most once.
     */
    private boolean first_show_Instructions = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without a container no view is built and no update request is sent.
		if (container == null)
		{
			return null;
		}
		view = (LinearLayout) inflater.inflate(R.layout.measure_viewpager_detail_ur_list, container, false);
		// The request goes out before the views are looked up. Results arrive later by broadcast,
		// and the receiver is registered in onResume, which runs after onCreateView.
		sendUpdateUrIntent();

		UrTitleTime = (TextView) view.findViewById(R.id.urTitleTime);

		UrListView = (ListView) view.findViewById(R.id.urListView);

		listener.setPageTitle(getString(R.string.btn_menu_manage_ur));
		MyApplication.setTextSize(UrTitleTime, GlobalTextSize.HOME_PAGE_RUNNER);
		return view;

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			this.listener = (MainPageInterface) activity;
		}
		catch (ClassCastException e)
		{
			if (MyApplication.inDebug)
			{
				e.printStackTrace();
			}
		}

	}

    /**
     * Rebuilt on each parse. UrinTimeString holds each record's time at the same index, and both
     * go to the list adapter.
     */
    ArrayList<UrineArrayList> UrineData = null;
	String[] UrinTimeString;

	private void getJSONMeasureSetingUR(String account)
	{
        UrineData= new ArrayList<UrineArrayList>();
		String data = Util.readDataFromCatch(getActivity(), "warm_setting_ur_" + account);
        System.out.println("datadfaf" + data);

		try
		{
            // Expects an array whose first object has a "Data" array and a "Rows" count. The loop
            // trusts Rows, so a Rows value larger than Data's length throws at getJSONObject and
            // ends in the catch.
            JSONArray JSONData = new JSONArray(data).getJSONObject(0).getJSONArray("Data");
            int JSONi = new JSONArray(data).getJSONObject(0).getInt("Rows");
            for(int i=0;i<JSONi;i++){
                // Every field is read with getString, so one missing key aborts the whole parse
                // into the catch, which shows an empty list.
                JSONObject jsonObject = JSONData.getJSONObject(i);
                UrineArrayList urineArrayList = new UrineArrayList();
                urineArrayList.setUrinTime(jsonObject.getString("urinTime"));
                urineArrayList.setWbc(jsonObject.getString("wbc"));
                urineArrayList.setKet(jsonObject.getString("ket"));
                urineArrayList.setSg(jsonObject.getString("sg"));
                urineArrayList.setUro(jsonObject.getString("uro"));
                urineArrayList.setPh(jsonObject.getString("ph"));
                urineArrayList.setNit(jsonObject.getString("nit"));
                urineArrayList.setBil(jsonObject.getString("bil"));
                urineArrayList.setGlu(jsonObject.getString("glu"));
                urineArrayList.setBlo(jsonObject.getString("blo"));
                urineArrayList.setVc(jsonObject.getString("vc"));
                urineArrayList.setPro(jsonObject.getString("pro"));
                urineArrayList.setTypeid(jsonObject.getString("typeid"));
                UrineData.add(urineArrayList);

            }
            UrinTimeString = new String[UrineData.size()];
            for(int i =0;i<UrineData.size();i++){
                UrinTimeString[i] = UrineData.get(i).getUrinTime();
            }
			System.out.println("urintimestringurintimestring:..."+ UrinTimeString.length);
            UrListView.setAdapter(new MeasureChartFragmentUrListViewAdapter(getActivity(), UrinTimeString, UrineData));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
            UrinTimeString = new String[0];
            UrListView.setAdapter(new MeasureChartFragmentUrListViewAdapter(getActivity(), UrinTimeString, null));
		}
        // The instructions open only when the load found no records and they have not been shown
        // yet. A first empty load launches RecordInfo, and later empty loads do nothing.
        if((UrineData!=null && UrineData.size()!=0) || !first_show_Instructions){

        } else {
            first_show_Instructions = false;

            try
            {
                Intent infoIntent = new Intent();
                infoIntent.setClass(getActivity(), RecordInfo.class);
                // Passes this fragment's class name to RecordInfo as "subClassName".
                infoIntent.putExtra("subClassName", getClass().getName());
                startActivity(infoIntent);
            }
            catch (Exception e)
            {
                if (MyApplication.inDebug)
                {
                    e.printStackTrace();
                }
            }
        }
	}

	private void showMsg(String msg)
	{
		CustomDialog dialog = new CustomDialog(getActivity(), R.style.CustomDialogTheme1);
		dialog.setTitle(getString(R.string.text_alert));
		dialog.setMessage(msg);
		dialog.setCenterButton(getString(R.string.btn_confirm), null);
		dialog.show();
	}
	
	/**
	 * Written by getDataHash. The "timestamp" extra must be put after the hash is computed, so the
	 * two use the same time.
	 */
	String TimeStamp;

	private void sendUpdateUrIntent()
	{
		// startService returns at once, so the progress indicator is hidden right after the
		// request is queued, not when the result arrives.
		showWaitProgress(getActivity());
		Intent intent = new Intent(getActivity(), UpdateIntentService.class);
		
		intent.putExtra("action", 66);
        String Gkey = "AAAAAAAAZZZZZZZZZZZZ999999999";
        String AppDataJson = "{\"account\":\""+Gooson.getCurrentUserAccount()+"\",\"timeStamp\":\"\"}";
        // Computing the hash also sets TimeStamp, which the next line reads, so these two steps
        // must stay in this order.
        String DataHash = getDataHash(Gkey,AppDataJson.toString());

		intent.putExtra("timestamp", TimeStamp);
		intent.putExtra("hash", DataHash);
        intent.putExtra("Gkey", "1");
        intent.putExtra("json",AppDataJson.toString());
		intent.putExtra("account", Gooson.getCurrentUserAccount());

		getActivity().startService(intent);


		hideProgress();
	}

	/**
	 * Joins the key, the current time in milliseconds and the JSON. It hashes the result's
	 * platform-default-charset bytes with SHA-256 and returns upper-case hex. If hashing throws,
	 * it returns an empty string.
	 */
	public String getDataHash(String Gkey,String AppDataJson){
        String DataHash = "";

        TimeStamp = String.valueOf(new Date().getTime());

        String DataStructure = Gkey + TimeStamp + AppDataJson;


        MessageDigest shaCode;
        try {
            shaCode = MessageDigest.getInstance("SHA-256");
            byte data[] = DataStructure.getBytes();
            shaCode.update(data);
            DataHash = byte2Hex(shaCode.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return DataHash;
    }

    /**
     * Masking with 0xFF maps each byte to 0–255, so negative bytes do not sign-extend. Single
     * digits are padded, so 0x0A gives "0a", and uppercasing gives "0A". A 32-byte digest gives 64
     * characters.
     */
    private static String byte2Hex(byte[] data) { // 二進位轉字串
        String hexString = "";
        for(int i=0;i<data.length;i++){
            String stmp = Integer.toHexString(data[i] & 0xFF);
            if(stmp.length()==1) hexString+="0"+stmp;
            else hexString += stmp;
        }
        return hexString.toUpperCase();
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(updateReceiver);
		super.onPause();
	}

	@Override
	public void onResume()
	{
        // The same receiver instance is reused on every resume.
        if(updateReceiver==null)
            updateReceiver = new UpdateReceiver();

        // Only broadcasts with the action "forground" reach the receiver.
        IntentFilter filter = new IntentFilter("forground");
        getActivity().registerReceiver(updateReceiver, filter);
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	private class UpdateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			String updateAccount = intent.getStringExtra("account");

			// Broadcasts with no account, or one that differs from the current user, are logged
			// and ignored.
			if(updateAccount==null || !Gooson.getCurrentUserAccount().equals(updateAccount)){
				MyApplication.log(getClass().getName(), "user account error");
				return;
			}

			int returnType = intent.getIntExtra("return_type", 0);
			int updateType = intent.getIntExtra("type", 0);

			// Return type 1 parses only when the update type is 66. Type 2 shows the parsed error
			// message. Any other value is ignored.
			switch(returnType){
				case 1:
					if( updateType == 66){
                        getJSONMeasureSetingUR(updateAccount);
					}
					break;
				case 2:
					if(getActivity()!=null)
						showAlert(((MyApplication)getActivity().getApplication())
								.parseErrorCodeMessage(intent.getStringExtra("message")));
					hideProgress();
					break;
			}
		}


	}
	@Override
	public void onFooterBarChangePage()
	{
		// Changing the footer page sends a fresh request, and the result comes back through the
		// receiver.
		sendUpdateUrIntent();
		isFirst = 0;
	}


}
