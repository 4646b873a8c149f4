/*
 * Shows the user's saved own positions as tappable rows and lets the user add, edit or delete
 * them; each row holds a slot number from 1 to 5, a title, an address, a Wi-Fi MAC and an optional
 * GPS point. Loading and deleting are asynchronous: sendLoadIntent and sendDelIntent start
 * UpdateIntentService with action 60 or 62, and UpdateReceiver handles the broadcast whose type
 * matches. After a load result, loadData rebuilds the rows from the JSON cached under
 * "own_position_" plus the account, not from the broadcast itself. Adding and editing both open
 * BaiduMapOwnPosition2 in the main activity's center area with a slot number.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.own_position_util.WifiAdmin;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理自家Wi-Fi的清單.
 *
 */
public class OwnPositionListFragment2 extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener {
	/**
	 * Set by casting in onAttach, so the host activity must be a MainPageActivity or attaching
	 * throws ClassCastException.
	 */
	private MainPageActivity listener = null;
	private View view;
	private static final String TAG = "OwnPositionListFragment2";
	private CustomDialog.Builder builder;
	private LayoutInflater layoutInflater;

	private LinearLayout create_btns;
	private FrameLayout frame_instructions;
	private TextView tv_instructions;

	/**
	 * Height of the activity's fragment_container, read in onCreateView; the instructions frame
	 * gets at least half of it and each row at least a fifth, e.g. 1000 gives 500 and 200.
	 */
	private int container_height;

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		listener = (MainPageActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_own_position_list, container, false);
		listener.setRightBtn(R.drawable.icon_add,"", ClickAddPositionInfoEvent);

		try {
			// Only a thrown exception, such as a missing container view, falls back to 1000; a
			// container not yet laid out reports 0, which sets no real minimum.
			container_height = getActivity().findViewById(R.id.fragment_container).getHeight();
		} catch (Exception e) {
			container_height = 1000;
		}

		create_btns = (LinearLayout)view.findViewById(R.id.create_btns);
		frame_instructions = (FrameLayout)view.findViewById(R.id.frame_instructions);
		frame_instructions.setMinimumHeight(container_height/2);
		tv_instructions = (TextView)view.findViewById(R.id.tv_instructions);
		MyApplication.setTextSize(tv_instructions, GlobalTextSize.TEXT_LIST_ITEM);
		// The instructions string is parsed as HTML, and LinkMovementMethod makes the links in it
		// respond to taps.
		tv_instructions.setText(Html.fromHtml(getString(R.string.own_position_instructions)));
		tv_instructions.setMovementMethod(LinkMovementMethod.getInstance());

		listener.setHeaderTitle(getString(R.string.warm_setting_position));
		layoutInflater = LayoutInflater.from(getActivity());

		try {
			// The null check stops a recreated view from registering a second receiver while this
			// instance still holds one; onDestroy unregisters it.
			if(receiver == null) {
				IntentFilter myinte=new IntentFilter("forground");
				receiver=new UpdateReceiver();
				getActivity().registerReceiver(receiver, myinte);
			}
		} catch (Exception e) {
			if (MyApplication.inDebug) e.printStackTrace();
		}

		WifiAdmin wifiAdmin = new WifiAdmin(getActivity());
		wifiAdmin.openWifi();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start requests fresh data from the service; the rows are refreshed only when
		// UpdateReceiver gets the type 60 result.
		sendLoadIntent();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if(receiver != null && getActivity() != null)
				getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			if (MyApplication.inDebug) e.printStackTrace();
		}
	}

	@Override
	public void onFooterBarChangePage() {
		// Switching footer pages reloads the list the same way onStart does.
		showWaitProgress(getActivity());
		sendLoadIntent();
	}
	
	private View.OnClickListener ClickAddPositionInfoEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//test account handle
			if (PrefConstant.isTestAccount(v.getContext())) {
				showAlert(getString(R.string.alert_test_account));
			} else {

				// Slot 1 is used when no list has been loaded yet.
				int add_item_no = 1;

				if(item_view_collection != null) {

					// Five rows mean all slots 1..5 are taken, so no new position can be added.
					if(item_view_collection.size() >= 5) {
						showAlert(R.string.own_position_alert_groups_full);
						return;
					}

					//find the first available no
					int nos [] = new int[item_view_collection.size()];
					for(int i=0; i<item_view_collection.size(); i++) {
						try {
							nos[i] = (Integer) item_view_collection.get(i).getTag();
						} catch (Exception e) {
							nos[i] = -1;
						}
					}

					// Slot numbers run 1..5, so slot n is stored at index n-1, and the first -1
					// left marks the lowest free slot. A tag that is not 1..5, including the -1
					// set when a tag is not an Integer, is skipped.
					int compare_nos[] = {-1,-1,-1,-1,-1};
                    for(int no:nos) {
                        if (no >= 1 && no <= 5) compare_nos[no-1] = no;
                    }


					// Worked example: row tags 1, 2 and 4 give {1,2,-1,4,-1}, so the new position
					// gets slot 3.
					for(int i=0; i<compare_nos.length; i++) {
						if(compare_nos[i] == -1) {
							add_item_no = (i+1);
							break;
						}
					}

				}


				listener.lockFooter();
				// Only the slot number is passed, so the map screen starts with no title, address,
				// MAC or GPS, unlike the edit path in loadData.
				Fragment p = new BaiduMapOwnPosition2();
				Bundle b = new Bundle();
				b.putInt("no", add_item_no);
				p.setArguments(b);
				listener.changeCenterFragment(p, BaiduMapOwnPosition2.class.getName(), true);
			}
		}
	};

	/**
	 * Rows currently shown in create_btns, each tagged with its slot number. It stays null until a
	 * load succeeds; the add handler reads it to find a free slot, and loadData reads it to remove
	 * the old rows.
	 */
	private ArrayList<View> item_view_collection;
	
	private void loadData(String account) {
		if (getActivity() == null) return;

		//Check was last modify time
		long lastModify = Util.getCatchDataLastModify(getActivity(), "own_position_" + account);
		// A zero time means the cache was never written, so the method returns before any existing
		// rows are touched.
		if(lastModify==0) {
			MyApplication.log(TAG, "own position file haven't been modify");
			return;
		}
		
		//Clean Scroll view than add init data
		if(item_view_collection != null) {
			// Only the previous rows are removed, so other children of create_btns, such as the
			// instructions, stay in place.
			for(View view : item_view_collection) {
				create_btns.removeView(view);
			}
		}

		String data_json = Util.readDataFromCatch(getActivity(), "own_position_" + account);
		MyApplication.log(TAG, "load data[" + data_json + "]");

		try {
			// The cached JSON is expected to be an array whose first object has "status", "msg"
			// and a "data" array of entries; status "0" means success.
			JSONArray data_arr = new JSONArray(data_json);
			JSONObject data = data_arr.getJSONObject(0);
			if(data.optString("status").equals("0")) {
				item_view_collection = new ArrayList<View>();
				JSONArray arr = data.getJSONArray("data");
				for(int i=0; i<arr.length(); i++) {
					data = arr.getJSONObject(i);
					final int info_no = data.optInt("no", 0);
					// Entries with a missing or zero "no" are skipped, so each row shown has a
					// real slot number.
					if(info_no == 0) continue; //ignore 0
					final String title = data.optString("title", "");
					final String mac = data.optString("mac", "");
					final String gps_latlng = data.optString("gps_latlng", "");
					final String address = data.optString("address", "");

					View item_view = layoutInflater.inflate(R.layout.list_item_own_position, null, false);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					item_view.setMinimumHeight(container_height/5);
					item_view.setLayoutParams(lp);
					item_view.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							//test account handle
							if (PrefConstant.isTestAccount(v.getContext())) {
								showAlert(getString(R.string.alert_test_account));
							} else {
								listener.lockFooter();
								Fragment p = new BaiduMapOwnPosition2();
								Bundle b = new Bundle();
								b.putInt("no", info_no);
								b.putString("title", title);
								b.putString("address", address);
                                // The key is added only when the point is not blank, so the map
                                // screen receives no "gps_latlng" key when there is no point.
                                if(!gps_latlng.trim().equals("")) b.putString("gps_latlng", gps_latlng);
								b.putString("mac", mac);
								p.setArguments(b);

								listener.changeCenterFragment(p, BaiduMapOwnPosition2.class.getName(), true);
							}
						}
					});

					// Adds a colon after every two characters: "aabbccddeeff" becomes
					// "aa:bb:cc:dd:ee:ff", with j stepping 2, 5, 8, 11, 14 as the buffer grows by
					// one on each insert.
					StringBuffer sb = new StringBuffer(mac);

					if(!mac.equals("")) {
						for(int j=2; j<sb.length(); j=j+3) {
							sb.insert(j, ":");
						}
					}

					ImageView img_delete = (ImageView) item_view.findViewById(R.id.img_delete);
					img_delete.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							//test account handle
							if (PrefConstant.isTestAccount(view.getContext())) {
								showAlert(getString(R.string.alert_test_account));
							} else {
								// Confirming sends a delete request for this row's slot; the list
								// refreshes only after the service replies.
								builder = new CustomDialog.Builder(getActivity(), R.style.CustomDialogTheme1);
								CustomDialog dialog = builder.setTitle(getString(R.string.app_name))
										.setMessage(getString(R.string.own_position_alert_delete_position))
										.setRightButton(getString(R.string.btn_confirm),
												new CustomDialogInterface.onClickListener() {

													@Override
													public boolean onClick() {
														sendDelIntent(info_no);
														return true;
													}
												})
										.setLeftButton(getString(R.string.btn_cancel),
												new CustomDialogInterface.onClickListener() {

													@Override
													public boolean onClick() {
														return true;
													}
												}).create();
								dialog.setCancelable(true);
								dialog.show();
							}
						}
					});
					TextView tv = (TextView)item_view.findViewById(R.id.tv_name_value);
					tv.setText(title);

					TextView tv_address_value = (TextView)item_view.findViewById(R.id.tv_address_value);
					tv_address_value.setText(address);

					tv = (TextView)item_view.findViewById(R.id.tv_mac_address);
					tv.setText("mac-" + sb + " | " + gps_latlng);

					// The slot number in the tag is what the add handler reads back to find free
					// slots.
					item_view.setTag(info_no);
					item_view_collection.add(item_view);
				}

				if(item_view_collection != null) {
					for(int i=0; i<item_view_collection.size(); i++) {
						// Inserting at index i puts the rows at the top of create_btns, in JSON
						// order and ahead of its other children.
						create_btns.addView(item_view_collection.get(i), i);
					}
				}

			} else {
				// A failed status shows the server message after it is mapped by
				// parseErrorCodeMessage; the rows removed above are not rebuilt.
				showAlert(((MyApplication)getActivity().getApplicationContext()).parseErrorCodeMessage(data.optString("msg")));
			}

		} catch (Exception e) {
			// Parse errors are only printed, so any rows removed earlier stay removed.
			e.printStackTrace();
		}
	}
	
	/**
	 * Action 60 asks the service to fetch and cache this account's positions. The hash and
	 * timestamp come from the login account and last login password, while "account" is the
	 * current user account, which UpdateReceiver also matches.
	 */
	private void sendLoadIntent() {
		showWaitProgress(getActivity());
		Intent intent = new Intent(getActivity(), UpdateIntentService.class);
		intent.putExtra("action", 60);
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(getActivity()));
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		getActivity().startService(intent);
	}
	
	/**
	 * Same credentials as sendLoadIntent, plus the edit flag and the slot number as a string,
	 * under action 62.
	 */
	private void sendDelIntent(int info_no) {
		showWaitProgress(getActivity());
		Intent intent = new Intent(getActivity(), UpdateIntentService.class);
		intent.putExtra("action", 62);
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(getActivity()));
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		
		intent.putExtra("edit", true);
		intent.putExtra("no", String.valueOf(info_no));
		getActivity().startService(intent);
	}

	private UpdateReceiver receiver = null;

	/**
	 * Ignores broadcasts for any account other than the current user. For type 60, return types 1,
	 * 2 and 3 all reload from the cache, and 2 and 3 also show the service message if one is
	 * present. Any other return type leaves the progress shown.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, android.content.Intent intent) {
			String updateAccount = intent.getStringExtra("account");
			if (updateAccount != null && updateAccount.equals(Gooson.getCurrentUserAccount())) {
				int updateType = intent.getIntExtra("type", 0);
				if (updateType == 60) {
					int return_type = intent.getIntExtra("return_type", 0);
					switch(return_type) {
						case 1:
							loadData(Gooson.getCurrentUserAccount());
							hideProgress();
							break;
						case 2:
						case 3:
							loadData(Gooson.getCurrentUserAccount());
							hideProgress();
							String msg = intent.getStringExtra("message");
							if(msg != null) {
								showAlert(((MyApplication)OwnPositionListFragment2.this.getActivity().getApplication()).parseErrorCodeMessage(msg));
							}
							break;
						default:
							break;
					}
				} else if (updateType == 62) {
					if(getActivity() == null) return;
					
					int return_type = intent.getIntExtra("return_type", 0);
					switch(return_type) {
					case 1:
						try {
							showWaitProgress(getActivity());
							// After a successful delete, the list is fetched again with action 60
							// rather than edited locally, so the rows change only after that
							// second round trip.
							sendLoadIntent();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2:
					case 3:
						// A failed delete redraws from the existing cache and shows the service
						// message if there is one.
						loadData(Gooson.getCurrentUserAccount());
						hideProgress();
						String msg_fav = intent.getStringExtra("message");
						if(msg_fav != null) {
							showAlert(((MyApplication)OwnPositionListFragment2.this.getActivity().getApplication()).parseErrorCodeMessage(msg_fav));
						}
						break;
					}
				}
			}
		};
	}
}
