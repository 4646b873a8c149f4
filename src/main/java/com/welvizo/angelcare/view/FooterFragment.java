/*
 * Shows one name from Gooson's name list on a footer page, picked by the index that newInstance
 * stores in the fragment arguments. The name is read when the view is created and again on each
 * resume. While the page is resumed, a receiver on the "forground" broadcast replaces the text
 * with the name from the cached info of this page's account after a successful type 11 reply. The
 * receiver is registered in onResume and removed in onPause, so updates arrive only between those
 * two calls.
 */
package com.welvizo.angelcare.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * One footer page: the name of the care target at the page's index in the person list.
 */
public class FooterFragment extends Fragment {
	private static final String TAG = "FooterFragment";
	private static final String KEY_IDX = "index";

	/**
	 * Null until onCreateView runs; showName and the receiver check it before writing.
	 */
	private TextView text = null;
	private InfoReceiver receiver = null;

	public static Fragment newInstance(int index) {
		FooterFragment f = new FooterFragment();

		Bundle args = new Bundle();
		args.putInt(KEY_IDX, index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pager_footer, container, false);

		text = (TextView) view.findViewById(R.id.text);
		MyApplication.setTextSize(text, GlobalTextSize.TEXT_FOOTER);
		showName();

		return view;
	}

	/**
	 * The footer only notifies its adapter when a person's info changes, so the page reads the
	 * name again when it shows and when the person info download (type 11) finishes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showName();

		receiver = new InfoReceiver();
		// A new receiver is made on each resume; onPause unregisters it and drops the reference,
		// so at most one is live per page.
		getActivity().registerReceiver(receiver, new IntentFilter("forground"));
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Any exception here, such as unregistering a receiver that was never registered, is
			// swallowed and only printed in debug builds.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			if (MyApplication.inDebug) e.printStackTrace();
		}
		receiver = null;
	}

	private String getAccount() {
		int index = getArguments().getInt(KEY_IDX);
		ArrayList<String> accounts = Gooson.getUserAccountArray();
		// Accounts and names are matched to the page by list position; an index past the end gives
		// null, which never equals an intent's account, so such a page ignores every broadcast.
		return (accounts != null && index < accounts.size()) ? accounts.get(index) : null;
	}

	private void showName() {
		int index = getArguments().getInt(KEY_IDX);
		ArrayList<String> names = Gooson.getUserNameArray();
		if (text != null && names != null && index < names.size()) {
			text.setText(names.get(index));
		}
	}

	private class InfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a return_type of 1 together with type 11 passes; a missing extra falls to the
			// default 0 or -1 and is ignored.
			if (intent.getIntExtra("return_type", 0) != 1 || intent.getIntExtra("type", -1) != 11) {
				return;
			}
			String account = intent.getStringExtra("account");
			if (account == null || !account.equals(getAccount()) || text == null) {
				return;
			}
			try {
				// Reads the cache entry named "info_" plus the account as a JSON array and takes
				// the first object's name; an empty or missing name leaves the text as it was, and
				// any read or parse error is only logged.
				String name = new JSONArray(Util.readDataFromCatch(context, "info_" + account))
						.getJSONObject(0).optString("name", "");
				if (!name.equals("")) {
					text.setText(name);
				}
			} catch (Exception e) {
				MyApplication.log(TAG, "no person info for [" + account + "]");
			}
		}
	}
}
