/*
 * Lists and edits up to two geofence slots for the currently selected account, with each fence
 * drawn on a map fragment that this fragment finds by id and drives through IGeoFenceMapActivity.
 * The screen loads in onCreateView: it wires the create buttons, hands the map fragment a
 * GeoFenceInterface callback, then asks the map to refresh and starts UpdateIntentService with
 * action 51. Results come back as "forground" broadcasts to UpdateReceiver, which is registered in
 * onResume and unregistered in onDestroyView. On success, action 51 triggers a map refresh. Edit
 * (52) and delete (53) are followed by a fresh 51 fetch. The callback's getGeoFence reads the
 * cached JSON, shows or hides the create buttons and the swipe list, and builds list rows that
 * send toggle, edit and delete actions back through the same service.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.map.GeoFenceData;
import com.welvizo.angelcare.map.IGeoFenceMapActivity;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare.view.SettingsToggleButton;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarmSettingGeoFenceFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener {

	private final static String TAG = "GeoFence";
	/**
	 * Kept static so that the next onCreateView can detach the previous root from its old parent
	 * before inflating a new one.
	 */
	private static View view = null;
	public static final String ACTION_REFRESH = "GeoFence_refresh";
	/**
	 * Shared by both the create and the edit screen, so any RESULT_OK from either one causes a
	 * refetch in onActivityResult.
	 */
	public static final int REQUEST_CODE = 0;
	/**
	 * Passed as the "action" extra to GeoFenceCreate; ACTION_CREATE below is the other value sent.
	 */
	public static final int ACTION_UPDATE = 1;
	public static final int ACTION_CREATE = 2;

	private GeoFenceData posData;
	private IGeoFenceMapActivity mapActivity;
	private SwipeListView list;
	private SimpleAdapter adapter;
	private RelativeLayout create_btn1, create_btn2;

	/**
	 * Map type recorded at view creation and in onStart; onResume compares it with Gooson's
	 * current type to decide whether to reapply the display mode.
	 */
	int MAP_TYPE = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		easyTracker.set("&cd", "View_GeoFence");
		easyTracker.send(MapBuilder.createAppView().build());
		this.activity = activity;
		try {
			// If the activity does not implement MainPageInterface, listener stays null, and most
			// callers below check for that before use.
			listener = (MainPageInterface) activity;
		} catch (ClassCastException e) {
			if(MyApplication.inDebug)
			MyApplication.log(this.getClass().getName(), "class[" + activity.toString() + "]must implements PositionRescueListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initiateMapHostActivity must run before refreshMap and before onStart's mapChange,
		// because both of those use mapActivity.
		MAP_TYPE = Gooson.getMapType();
		if (view != null) {
			ViewGroup vp = (ViewGroup) view.getParent();

			if (vp != null) {
				vp.removeView(view);

			}
		}
		try {
			view = inflater.inflate(R.layout.fragment_warm_setting_geo_fence, container, false);
		} catch (InflateException e) {
			if(MyApplication.inDebug)
			e.printStackTrace();
		}
		// The same handler is attached to each container and to the btn_create button inside it,
		// so a tap on either one creates a fence in that slot.
		CreateNewHandler h = new CreateNewHandler();
		create_btn1 = (RelativeLayout) view.findViewById(R.id.create_btn1);
		create_btn1.setOnClickListener(h);
		create_btn1.findViewById(R.id.btn_create).setOnClickListener(h);
		create_btn2 = (RelativeLayout) view.findViewById(R.id.create_btn2);
		create_btn2.setOnClickListener(h);
		create_btn2.findViewById(R.id.btn_create).setOnClickListener(h);
		list = (SwipeListView) view.findViewById(R.id.list);

		initiateMapHostActivity();
		refreshMap();
		return view;
        
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with REQUEST_CODE and RESULT_OK trigger a reload; cancelled create or edit
		// screens leave the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
				sendUpdateIntent();
				break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (listener != null) {
			listener.setHeaderTitle(getString(R.string.btn_Geofence));
			// Display mode 0 shows the map icon and a non-satellite map; any other value shows the
			// satellite icon and the satellite map.
			if (PrefConstant.getMapDisplayMode(getActivity()) == 0) {
				listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
				mapChange(false);
			} else {
				listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
				mapChange(true);

			}

			MAP_TYPE = Gooson.getMapType();
		}

	}
	
	public interface GeoFenceInterface{
		public void showLoadingDialog(String title, String msg);
		public void hideLodingDialog();
		public void showAlertDialog(String title, String msg);
		public GeoFenceData getGeoFence();
	}

	@Override
	public void onResume() {
		super.onResume();
		listener.setNowFragment(this);

		try {
			// The null check keeps repeated resumes from registering a second receiver;
			// onDestroyView clears the field so the next view registers again.
			if (updateReceiver == null) {
				IntentFilter filter = new IntentFilter("forground");
				updateReceiver = new UpdateReceiver();
				activity.registerReceiver(updateReceiver, filter);
			}
		} catch (Exception e) {
			if(MyApplication.inDebug)
			e.printStackTrace();
		}

		if (Gooson.getMapType() != MAP_TYPE) {
			if (listener != null) {
				if (PrefConstant.getMapDisplayMode(activity) == 0) {
					listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
					mapChange(false);
				} else {
					listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
					mapChange(true);
				}

			}
		}
		// Collapses any swiped row so that stale delete and edit buttons are not left exposed
		// after returning to the screen.
		list.closeOpenedItems();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			if (updateReceiver != null) {
				// Setting the field to null after unregistering lets onResume know that a new
				// receiver is needed.
				activity.unregisterReceiver(updateReceiver);
				updateReceiver = null;
			}

		} catch (IllegalArgumentException e) {
			if(MyApplication.inDebug)
			e.printStackTrace();
		} catch (Exception e) {
			if(MyApplication.inDebug)
			e.printStackTrace();
		}

		try {
			// The map fragment is removed along with this view; the next onCreateView finds it
			// again by R.id.mapFragment.
			Fragment fragment = (getActivity().getSupportFragmentManager().findFragmentById(R.id.mapFragment));
			if (fragment != null)
				getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		} catch (Exception e) {
			if(MyApplication.inDebug)
			e.printStackTrace();
		}
	}

	/**
	 * Casts the map fragment to IGeoFenceMapActivity, gives it the dialog and data callbacks, then
	 * applies any account selection that arrived through an "account" intent extra.
	 */
	private void initiateMapHostActivity() {
		mapActivity = (IGeoFenceMapActivity)getActivity().getSupportFragmentManager().findFragmentById(R.id.mapFragment);

		mapActivity.setGeoFenceInterface(new GeoFenceInterface() {

			@Override
			public void showLoadingDialog(String title, String msg) {
				if(listener != null)
					listener.showProgressDialog(title, msg);				
			}

			@Override
			public void hideLodingDialog() {
				if(listener != null)
					listener.hideProgressDialog();		
			}

			@Override
			public void showAlertDialog(String title, String msg) {
				if(listener != null)
					listener.showAlertDialog(title, msg);		

			}

			@Override
			public GeoFenceData getGeoFence(){
				// Re-reads the cache on every call, so posData always holds the parsed list that
				// the row positions and click handlers index into.
				posData = getGeoFenceData(Gooson.getCurrentUserAccount());				
				
				// Empty or unreadable data shows both create buttons, hides the list and clears
				// the map markers.
				if(posData == null || posData.getLength()==0){
					MyApplication.log(TAG, "geofence data is null...");
					create_btn1.setVisibility(View.VISIBLE);
					create_btn2.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
					mapActivity.clearMarkers();
					
				}else{
					MyApplication.log(TAG, "geofence data not null");
					if (posData.getLength() < 1) {
						create_btn1.setVisibility(View.VISIBLE);
						create_btn2.setVisibility(View.VISIBLE);
					} else if (posData.getLength() < 2) {
						// With exactly one fence, the free slot's button stays visible. For
						// example, an existing fence numbered 1 hides create_btn1 and shows
						// create_btn2, since create_btn1 creates fence number 1.
						if (posData.getData().get(0).getNo() == 1) {
							create_btn1.setVisibility(View.GONE);
							create_btn2.setVisibility(View.VISIBLE);
						} else {
							create_btn1.setVisibility(View.VISIBLE);
							create_btn2.setVisibility(View.GONE);
						}
					} else {
						create_btn1.setVisibility(View.GONE);
						create_btn2.setVisibility(View.GONE);
					}
					
					ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
					// Only the first two fences become rows, matching the two create slots.
					for (int i = 0; i < Math.min(2, posData.getData().size()); i++) {
						HashMap<String, Object> sub = new HashMap<String, Object>();

						GeoFenceData.Data dat = posData.getData().get(i);
						sub.put("no", dat.getNo());
						sub.put("title", dat.getTitle());
						sub.put("start", dat.getStart());
						sub.put("startHour", dat.getStartHour());
						sub.put("startMin", dat.getStartMin());
						sub.put("end", dat.getEnd());
						sub.put("endHour", dat.getEndHour());
						sub.put("endMin", dat.getEndMin());
						sub.put("week", dat.getWeek());
						sub.put("points", dat.getPoints());
						sub.put("enable", dat.getEnable());
						data.add(sub);
					}
					// If the fragment is detached, getActivity is null and no adapter can be
					// built, so the button visibility is updated but the list is left unchanged.
					if(getActivity() == null) 	return posData;
					// Layout id 0 and empty key arrays are passed because getView below does all
					// the binding from the row's HashMap itself.
					adapter = new SimpleAdapter(getActivity(), data, 0, new String[] {}, new int[] {}) {

						@Override
						public View getView(int position, View view, ViewGroup parent) {
							GeoFenceViewHolder holder;
							// Recycled rows reuse the holder stored in the view's tag; only newly
							// inflated rows look up their child views.
							if (view == null) {
								view = getActivity().getLayoutInflater().inflate(R.layout.list_item_geo_fence, null);
								holder = new GeoFenceViewHolder();

								holder.name = (TextView) view.findViewById(R.id.name);
								holder.startLabel = (TextView) view.findViewById(R.id.startLabel);
								holder.endLabel = (TextView) view.findViewById(R.id.endLabel);
								holder.start = (TextView) view.findViewById(R.id.start);
								holder.end = (TextView) view.findViewById(R.id.end);
								holder.week = (LinearLayout) view.findViewById(R.id.week);
								holder.toggle = (SettingsToggleButton) view.findViewById(R.id.toggle);
								holder.del = (Button) view.findViewById(R.id.del);
								holder.edit = (Button) view.findViewById(R.id.edit);
								holder.front = (LinearLayout) view.findViewById(R.id.front);

								view.setTag(holder);
							} else {
								holder = (GeoFenceViewHolder) view.getTag();
							}

							// Listeners and position tags are reset on every bind because recycled
							// row views may have belonged to another position.
							ListItemHandler h = new ListItemHandler();
							HashMap<String, Object> dat = (HashMap<String, Object>) getItem(position);
							holder.name.setText((String) dat.get("title"));
							holder.start.setText((String) dat.get("start"));
							holder.end.setText((String) dat.get("end"));
							
							holder.toggle.setChecked((Boolean) dat.get("enable"));
							holder.toggle.setOnClickListener(h);
							holder.toggle.setTag(position);
							holder.del.setOnClickListener(h);
							holder.del.setTag(position);
							holder.edit.setOnClickListener(h);
							holder.edit.setTag(position);
							holder.front.setOnClickListener(h);
							// Weekday cells are matched by their 1-based index. For example, a
							// week list [1, 3] gives children 0 and 2 a gray background, and the
							// others get 0xffdcdcdc.
							for (int i = 0; i < holder.week.getChildCount(); i++) {
								View child = holder.week.getChildAt(i);
								if (child instanceof TextView) {
									if (((ArrayList<Integer>) dat.get("week")).indexOf(i + 1) > -1) {
										((TextView) child).setTextColor(getActivity().getResources().getColor(R.color.main_text_color));
										((TextView) child).setBackgroundColor(Color.GRAY);
									} else {
										((TextView) child).setTextColor(getActivity().getResources().getColor(R.color.main_text_color));
										((TextView) child).setBackgroundColor(0xffdcdcdc);
									}
								}
							}
							return view;
						}
					};
					list.setVisibility(View.VISIBLE);
					list.setAdapter(adapter);
					list.setSwipeListViewListener(new SwipeListViewHandler());
				}
				
				
				
				return posData;
			}
		});

		// The "account" extra is removed after use, so the switch to that account happens only
		// once per launch intent.
		if (checkIfUpdateFromGCM()) {
			MyApplication.log(TAG, "update from gcm");
			String account = getActivity().getIntent().getStringExtra("account");

			if (account != null) {
				Gooson.startGooson();
				// Selects the account only if it is in Gooson's list; an index of -1 leaves the
				// current user unchanged.
				int index = Gooson.getUserAccountArray().indexOf(account);
				MyApplication.logE(TAG, "index: " + index);
				if (index != -1)
					Gooson.setCurrentUserIndex(index);

				MyApplication.log(TAG, "account=[" + account + "], is update from GCM");
				getActivity().getIntent().removeExtra("account");
			} else {
				MyApplication.log(TAG, "account=null, do nothing");
			}
		} else {
			MyApplication.log(TAG, "no update from gcm.");
		}
	}

	/**
	 * Asks the map to redraw from what it already has, then requests fresh data; the success
	 * broadcast for action 51 triggers a second redraw.
	 */
	public void refreshMap() {

		showLayout(Gooson.getCurrentUserAccount());
		sendUpdateIntent();
	}

	private GeoFenceData getGeoFenceData(String account) {
		// Cache entries are keyed per account, so switching users reads a different stored
		// response.
		String origin = Util.readDataFromCatch(activity, "warm_setting_geo_fence_" + account);
		GeoFenceData data = null;
		// An empty cache string leaves data null, which getGeoFence treats the same way as no
		// fences.
		if (origin.equals("")) {

		} else {
			try {
				// Only the first object of the top-level array is used; status "1" marks an error
				// reply whose parsed message is printed, and null is returned.
				JSONObject obj = (new JSONArray(origin)).getJSONObject(0);
				if (obj.optString("status").equals("1")) {
					MyApplication app = (MyApplication) activity.getApplication();
					String message;
					message = app.parseErrorCodeMessage(obj.optString("msg"));
					System.out.println(message);
				} else {
					JSONArray arr = obj.getJSONArray("data");

					data = new GeoFenceData();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject subObj = arr.getJSONObject(i);

						// Missing fields fall back to defaults: no 0, times "00:00", enable 0. A
						// malformed element throws JSONException and discards the whole list.
						data.add(new GeoFenceData.Data(subObj.optInt("no", 0), subObj.optString("title"), subObj.optString("fromtime", "00:00"), subObj
								.optString("totime", "00:00"), subObj.optString("week"), subObj.optString("points"), subObj.optInt("enable", 0)));
					}
				}
			} catch (JSONException e) {
				if(MyApplication.inDebug)
				e.printStackTrace();
				data = null;
			}
		}

		return data;
	}

	private boolean checkIfUpdateFromGCM() {
		if (getActivity().getIntent().hasExtra("account")) {
			return true;
		} else {
			MyApplication.log(TAG, "not update from GCM");
			return false;
		}
	}

	private void showLayout(String account) {
		mapActivity.refreshMap();
	}

	private void sendUpdateIntent() {
		// The wait dialog stays up until UpdateReceiver gets a return_type of 1, 2 or 3 and calls
		// hideProgress.
		this.showWaitProgress(activity);
		// The hash and timestamp come from the login account and the last login password, and
		// every request below sends both.
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
		Intent intent = new Intent(activity, UpdateIntentService.class);
		intent.putExtra("action", 51);
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		activity.startService(intent);
	}

	/**
	 * Sends the whole fence again with only the enable flag changed to the toggle's state;
	 * position indexes posData as loaded by getGeoFence.
	 */
	private void sendEditIntent(int position, boolean checked) {
		this.showWaitProgress(activity);
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
		Intent intent = new Intent(activity, UpdateIntentService.class);
		intent.putExtra("action", 52);
		intent.putExtra("edit", true);
		intent.putExtra("login_account", Gooson.getLoginAccount());
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("hash", attr.getHashData());
		GeoFenceData.Data dat = posData.getData().get(position);

		String weekVal = "";
		ArrayList<Integer> weekData = dat.getWeek();
		// Joins weekdays with commas, so [1, 3, 5] becomes "1,3,5"; an empty list sends "".
		for (int i = 0; i < weekData.size(); i++) {
			weekVal += String.valueOf(weekData.get(i));
			if (i < weekData.size() - 1)
				weekVal += ",";
		}

		String points = "";
		ArrayList<GeoFenceData.Point> pt = dat.getPoints();
		// Markers are joined the same way, using each Point's toString.
		for (int i = 0; i < pt.size(); i++) {
			points += pt.get(i).toString();
			if (i < pt.size() - 1)
				points += ",";
		}
		intent.putExtra("edit_fence_no", String.valueOf(dat.getNo()));
		intent.putExtra("edit_fence_name", String.valueOf(dat.getTitle()));
		intent.putExtra("edit_fence_start", String.valueOf(dat.getStart()));
		intent.putExtra("edit_fence_end", String.valueOf(dat.getEnd()));
		intent.putExtra("edit_fence_week", weekVal);
		intent.putExtra("edit_fence_markers", points);
		intent.putExtra("edit_fence_enable", String.valueOf(checked ? 1 : 0));
		activity.startService(intent);

	}

	private void sendDELIntent(int position) {
		this.showWaitProgress(activity);
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
		Intent intent = new Intent(activity, UpdateIntentService.class);
		intent.putExtra("action", 53);
		intent.putExtra("edit", true);
		intent.putExtra("login_account", Gooson.getLoginAccount());
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("hash", attr.getHashData());

		// Only the fence number is needed to delete; the row position is mapped to it through
		// posData.
		intent.putExtra("edit_fence_no", String.valueOf(posData.getData().get(position).getNo()));
		activity.startService(intent);
	}

	// -----------------------------------------------------------------------------------
	// UI Handler
	// -----------------------------------------------------------------------------------

	/**
	 * Footer Bar Listener
	 */
	@Override
	public void onFooterBarChangePage() {
		// Closes swiped rows and reloads when the footer bar changes page, in the same way as the
		// first display.
		list.closeOpenedItems();
		refreshMap();
	}

	public void mapChange(Boolean status) {
		mapActivity.changMapSatellite(status);
	}

	/**
	 * Flips after each click. Starting from true, the first click shows the satellite icon and
	 * calls mapChange(true), then stores false so the next click switches back.
	 */
	Boolean bMapSatellite = true;
	View.OnClickListener clickMapSatelite = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Button btn = (Button) v;
			sendEventToGA("View_Rescue", "Click_Map_Switch"); // send event

			if (bMapSatellite) {
				listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
				mapChange(bMapSatellite);
				bMapSatellite = false;
			} else {
				listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
				mapChange(bMapSatellite);
				bMapSatellite = true;
			}
		}
	};

	class ListItemHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// For a test account no request is sent; the toggle has already flipped on click, so
			// it is set back to its previous state.
			if (PrefConstant.isTestAccount(view.getContext())) {
				showAlert(getString(R.string.alert_test_account));
				if (v.getId() == R.id.toggle) {
					((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked() ? true : false);
				}
			} else {
				list.closeOpenedItems();
				switch (v.getId()) {
				case R.id.toggle:
					sendEditIntent((Integer) v.getTag(), ((ToggleButton) v).isChecked());
					break;
				case R.id.del:
					sendDELIntent((Integer) v.getTag());
					break;
				case R.id.edit:
					// The map is told which slot is being edited before GeoFenceCreate opens with
					// that fence's parcel and ACTION_UPDATE.
					mapActivity.setSelectedFenceIndex((Integer) v.getTag());
					Intent intent = new Intent(getActivity(), GeoFenceCreate.class);
					intent.putExtra("data", (Parcelable) posData.getData().get((Integer) v.getTag()));
					intent.putExtra("action", ACTION_UPDATE);
					startActivityForResult(intent, REQUEST_CODE);
					break;
				}
			}

		}
	}

	class SwipeListViewHandler implements SwipeListViewListener {

		@Override
		public void onOpened(int position, boolean toRight) {
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
		}

		@Override
		public void onListChanged() {
		}

		@Override
		public void onMove(int position, float x) {
		}

		@Override
		public void onStartOpen(int position, int action, boolean right) {
		}

		@Override
		public void onStartClose(int position, boolean right) {
		}

		@Override
		public void onClickFrontView(int position) {
			System.out.println("Front " + position);
			// Tapping a row's front view shows only that fence's points on the map.
			mapActivity.setMarkers(posData.getData().get(position).getPoints());
		}

		@Override
		public void onClickBackView(int position) {
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
		}

		@Override
		public int onChangeSwipeMode(int position) {
			// Returns the same value for every position.
			return -1;
		}

		@Override
		public void onChoiceChanged(int position, boolean selected) {
		}

		@Override
		public void onChoiceStarted() {
		}

		@Override
		public void onChoiceEnded() {
		}

		@Override
		public void onFirstListItem() {
		}

		@Override
		public void onLastListItem() {
		}
	}

	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String updateAccount = intent.getStringExtra("account");

			// Broadcasts for any other account, or with no account, are ignored, so a reply that
			// arrives after switching users does not touch this screen.
			if (updateAccount == null || !updateAccount.equals(Gooson.getCurrentUserAccount())) {
				// do nothing
				return;
			} else {
				int returnType = intent.getIntExtra("return_type", 0);
				switch (returnType) {
				case 1:
					// if success, check the type and update adapter and ui

					hideProgress();
					// After an edit (52) or a delete (53) succeeds, the list is fetched again with
					// action 51; the success of that fetch then refreshes the map.
					switch (intent.getIntExtra("type", 0)) {
					case 51:
						showLayout(updateAccount);
					break;
					case 52:
					case 53:
						sendUpdateIntent();
					break;
					}
				break;
				case 2:
				// Both failure types hide the wait dialog. An alert appears only when a "message"
				// extra is present; it is mapped to display text by parseErrorCodeMessage.
				case 3: {
					hideProgress();
					String data = intent.getStringExtra("message");
					if (data != null) {
						MyApplication app = (MyApplication) activity.getApplication();
						String message = app.parseErrorCodeMessage(data);
						showAlert(message);
					}
				}
				break;
				}
			}
		}

	}

	UpdateReceiver updateReceiver = null;;

	BroadcastReceiver receiver = null;

	Button handler_right_btn = null;

	Activity activity = null;

	MainPageInterface listener = null;

	/**
	 * Caches one row's child views in its tag so that getView skips findViewById on recycled rows.
	 */
	public class GeoFenceViewHolder {
		public TextView name;
		public TextView startLabel;
		public TextView endLabel;
		public TextView start;
		public TextView end;
		public LinearLayout week;
		public SettingsToggleButton toggle;
		public Button del;
		public Button edit;
		public LinearLayout front;
	}

	private class CreateNewHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Test accounts only see an alert; no create screen is opened.
			if (PrefConstant.isTestAccount(view.getContext())) {
				showAlert(getString(R.string.alert_test_account));
			}else{
				// Starts at 1, so a view matching neither case below goes to the second slot.
				int no = 1;
				switch (v.getId()) {
				case R.id.create_btn1:
					no = 0;
					break;
				case R.id.create_btn2:
					no = 1;
					break;
					
				default:
					// Taps on the inner btn_create carry that button's id, so the slot is read
					// from the enclosing container's id.
					switch (((View)v.getParent()).getId()) {
					case R.id.create_btn1:
						no = 0;
						break;
					case R.id.create_btn2:
						no = 1;
						break;
					}
					break;
				}
				mapActivity.setSelectedFenceIndex(no);
							Intent intent = new Intent(activity, GeoFenceCreate.class);
							intent.putExtra("action", ACTION_CREATE);
							// The map gets a 0-based slot, but GeoFenceCreate receives the 1-based
							// fence number; create_btn1 gives index 0 and number 1.
							intent.putExtra("no", no+1);
							startActivityForResult(intent, REQUEST_CODE);
			}
		}
	}
}
