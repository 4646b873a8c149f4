/*
 * Shows the current account's newest urine test as eleven labelled lines, plus its test time. The
 * data comes from a cached JSON file whose first element holds a "Data" array, and the record with
 * the greatest "urinTime" string is picked. The page is redrawn on resume, when the footer bar
 * changes page, and when a "forground" broadcast carries return_type 1 and type 66 for the account
 * shown. The receiver is registered in onResume and unregistered in onPause.
 */
package com.welvizo.angelcare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Second urine page: the newest urine test of the current person, from the list that
 * MeasureChartFragmentUr downloads (action 66, cache warm_setting_ur_&lt;account&gt;).
 */
public class MeasureChartFragmentUrPage2 extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener
{
	/* the items of a record, in the order the list page reads them */
	private static final String[] ITEMS = { "wbc", "ket", "sg", "uro", "ph", "nit", "bil", "glu", "blo", "vc", "pro" };

	private TextView urTextValue;
	private TextView urTextDate;
	private UpdateReceiver updateReceiver = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (container == null)
		{
			// Without a container no view is built; the text fields then stay null and showNewest
			// returns early.
			return null;
		}
		View view = inflater.inflate(R.layout.measure_chart_detail_ur, container, false);
		urTextValue = (TextView) view.findViewById(R.id.urTextValue);
		urTextDate = (TextView) view.findViewById(R.id.urTextDate);
		MyApplication.setTextSize(urTextValue, GlobalTextSize.HOME_PAGE_RUNNER);
		MyApplication.setTextSize(urTextDate, GlobalTextSize.HOME_PAGE_RUNNER);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (updateReceiver == null)
			updateReceiver = new UpdateReceiver();
		// Registered on every resume and removed on every pause, so broadcasts are handled only
		// between the two.
		getActivity().registerReceiver(updateReceiver, new IntentFilter("forground"));
		showNewest(Gooson.getCurrentUserAccount());
	}

	@Override
	public void onPause()
	{
		getActivity().unregisterReceiver(updateReceiver);
		super.onPause();
	}

	/**
	 * Shows the record with the latest urinTime; "" in both fields when there is none.
	 */
	private void showNewest(String account)
	{
		if (getActivity() == null || urTextValue == null)
			return;
		JSONObject newest = null;
		try
		{
			JSONArray data = new JSONArray(Util.readDataFromCatch(getActivity(),
					UpdateIntentService.FILE_NAME_MEASURE_SETTING_UR + account)).getJSONObject(0).getJSONArray("Data");
			for (int i = 0; i < data.length(); i++)
			{
				JSONObject item = data.getJSONObject(i);
				// Times are compared as strings, which orders them correctly only when all share
				// one fixed-width format. On equal times the earlier record is kept, and a missing
				// time reads as "" and loses to any non-empty one.
				if (newest == null || item.optString("urinTime").compareTo(newest.optString("urinTime")) > 0)
					newest = item;
			}
		}
		catch (Exception e)
		{
			// A missing file, bad JSON or an empty outer array ends up here; a record already
			// picked before the error is still shown.
			MyApplication.log(getClass().getName(), "no urine data for [" + account + "]");
		}
		if (newest == null)
		{
			urTextValue.setText("");
			urTextDate.setText("");
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : ITEMS)
		{
			if (sb.length() > 0)
				sb.append('\n');
			// Each line is the upper-cased key, a space and the value, for example "PH " followed
			// by the pH; a missing key leaves the value empty.
			sb.append(key.toUpperCase()).append(' ').append(newest.optString(key));
		}
		urTextValue.setText(sb.toString());
		urTextDate.setText(newest.optString("urinTime"));
	}

	@Override
	public void onFooterBarChangePage()
	{
		showNewest(Gooson.getCurrentUserAccount());
	}

	private class UpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String updateAccount = intent.getStringExtra("account");
			// Broadcasts for another account, another return_type or another type are ignored.
			if (updateAccount != null && updateAccount.equals(Gooson.getCurrentUserAccount())
					&& intent.getIntExtra("return_type", 0) == 1 && intent.getIntExtra("type", 0) == 66)
			{
				showNewest(updateAccount);
			}
		}
	}
}
