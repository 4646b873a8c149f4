/*
 * Shows two reminder lists, medicine reminders and revisit reminders, loads them from the server
 * and lets the user toggle or reschedule each entry. initData clears both lists and starts one
 * background loader thread per list. Each loader parses the JSON reply into a fresh data list,
 * builds one row view per item and posts it to the handler, which appends it to the matching
 * LinearLayout with a divider between rows. Row controls change the entry in medicineList or
 * revisitList at the position stored in their tag, upload it on a new thread, and on success
 * restart that list's loader so the screen is rebuilt from the server. Errors and load completion
 * also go through the handler, so layout changes happen off the worker threads.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.DatePickerDialog;
import com.welvizo.angelcare.custom.TimePickerDialog;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.event.eventDataStruct;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the footer page-change callback so that switching pages reloads both lists.
 */
public class EventRemindFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener {
	public static final String TAG = "EventRemindFragment";

	/**
	 * Message codes for handler: the two ADD codes append a row, the CLEAR codes empty a list,
	 * LOAD_FINISH hides the progress dialog and UDPATE_ERROR shows an error dialog for the code or
	 * message carried in obj.
	 */
	private final int ADD_MEDICINE = 1;
	private final int ADD_REVISIT = 2;
	private final int CLEAR_MEDICINE = 3;
	private final int CLEAR_REVISIT = 4;
	private final int LOAD_FINISH = 5;
	private final int UDPATE_ERROR = 6;

	private MainPageActivity activity = null;
	private ProgressDialog pDialog = null;
	private LinearLayout list1 = null;
	private LinearLayout list2 = null;

	/**
	 * Backing data for the rows; row tags are indexes into these lists, so each list is replaced
	 * by its loader while its views are cleared and rebuilt in the same order.
	 */
	private ArrayList<eventDataStruct.Data> medicineList = null;
	private ArrayList<eventDataStruct.Data> revisitList = null;

	/**
	 * Current loader threads; starting a new load marks the old one finished so its late results
	 * are not posted.
	 */
	private UpdateMedicineThread udpateMedicineThread = null;
	private UpdateRevisitThread updateRevisitThread = null;

	private MainPageInterface listener;

	/**
	 * Flag values for the weekday fields; only TRUE is compared, when choosing weekday icon
	 * visibility.
	 */
	private final String FALSE = "0";
	private final String TRUE = "1";

	/**
	 * True until onStart and again after onPause; showMsg skips its dialog while it is set.
	 */
	private boolean isPause = true;

	/**
	 * Runs on the looper of the thread that created the fragment, so worker threads post views and
	 * errors here instead of touching the layout themselves. Every message is ignored once
	 * activity is null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (activity != null) {
				switch (msg.what) {
					case ADD_MEDICINE:
						if (msg.obj != null) {// add medicine
							try {
								// A divider goes before every row except the first, so n rows get
								// n-1 dividers.
								if (list1.getChildCount() > 0) {
									list1.addView(getDivier());
								}
								list1.addView((View) msg.obj);

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
						break;
					case ADD_REVISIT:
						if (msg.obj != null) {// add revisit
							if (list2.getChildCount() > 0) {
								list2.addView(getDivier());
							}
							list2.addView((View) msg.obj);
						}
						break;
					case CLEAR_MEDICINE:
						list1.removeAllViews();
						break;
					case CLEAR_REVISIT:
						list2.removeAllViews();
						break;
					case LOAD_FINISH:// hide progress bar
						hideProgress();
						break;
					case UDPATE_ERROR:
						// obj holds either a short code or the server's msg text; both are turned
						// into display text by parseErrorCodeMessage.
						if (getActivity() != null && msg.obj != null) {
							showMsg(((MyApplication) getActivity().getApplication()).parseErrorCodeMessage(msg.obj.toString()));
						}
						break;
					default:
						break;
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast requires the host to be MainPageActivity; the MainPageInterface cast is
		// guarded separately and a failure there only leaves listener null.
		this.activity = (MainPageActivity) activity;
		try {
			listener = (MainPageInterface) activity;
		} catch (ClassCastException e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		}

		// Reports this screen view to analytics under the name View_Remind.
		easyTracker.set("&cd", "View_Remind");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.event_list_new, container, false);

		list1 = (LinearLayout) v.findViewById(R.id.llMedicine);
		list2 = (LinearLayout) v.findViewById(R.id.llRevisit);

		listener.setHeaderTitle(getString(R.string.btn_menu_remind_event));
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Data is reloaded every time the fragment starts, and isPause is cleared only after the
		// load has been started.
		setTitleTextSize(R.id.eventRemind_medicSubTitle, R.id.eventRemind_revisitSubTitle);
		initData();
		isPause = false;
	}

	/**
	 * Applies the list item text size to each given view id; it needs getView(), so it can only
	 * run after onCreateView.
	 */
	private void setTitleTextSize(int... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
		// Registers this fragment with the host as the page currently shown.
		listener.setNowFragment(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	/**
	 * 這邊判斷到Page change後呼叫initData() 更新
	 */
	@Override
	public void onFooterBarChangePage() {
		initData();
	}

	private void showMsg(String msg) {
		// The progress is hidden even when the dialog itself is suppressed because the fragment is
		// paused or detached.
		hideProgress();
		if (activity != null && !isPause && !isDetached()) {
			new CustomDialog.Builder(activity).setTitle(getString(R.string.text_alert)).setMessage(msg)
					.setCenterButton(getString(R.string.btn_confirm), null).create().show();
		}
	}

	/**
	 * 清除畫面資料並且重新call api取回兩種類型資料
	 */
	private void initData() {
		// Both clear messages are queued before either loader starts, so old rows are removed
		// before new ones arrive. With no network the loaders are not started and error code 03 is
		// shown instead; otherwise each loader posts its own LOAD_FINISH.
		if (activity != null) {
			showWaitProgress(activity);

			handler.sendMessage(handler.obtainMessage(CLEAR_MEDICINE));
			handler.sendMessage(handler.obtainMessage(CLEAR_REVISIT));
			if (!Util.hasNet(getActivity())) {
				handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "03"));
			} else {
				initMedicRemind();
				initRevisitRemind();
			}

		}
	}

	/**
	 * Returns true when the button is not selected.
	 */
	private boolean isRepeat(Button btn) {
		return btn.isSelected() ? false : true;
	}

	/**
	 * 讓被選中的button改為false 顯示被選中的按鈕圖變成true 顯示被選中畫面
	 * @param btn 點選後需要變換
	 * @param repeat 需要回傳
	 * @param position tag
	 */
	private void setCycleRepeat(Button btn, boolean repeat, int position) {
		// The selection ends up as the opposite of repeat, and in both branches the tag is set to
		// position.
		if (repeat) { // 關閉
			btn.setSelected(false);
			btn.setTag(position);
		} else { // 開啟
			btn.setSelected(true);
			btn.setTag(position);
		}
	}

	private View getDivier() {
		ImageView v = new ImageView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
		);
		// 10dp converted to pixels for the current density, e.g. 20px at density 2.0, used for
		// both the top and bottom margin.
		lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
		lp.bottomMargin = lp.topMargin;
		v.setLayoutParams(lp);
		v.setImageResource(R.drawable.device_status_divider_h);
		return v;
	}

	/**
	 * 藥品提醒listView，inflate layout
	 *
	 * @param event
	 * @param position
	 * @return
	 */
	private View getMedicineView(final eventDataStruct.Data event, final int position) {
		// Called from UpdateMedicineThread, so the row is built on the worker thread and added to
		// the layout later by the handler.
		final View view = View.inflate(activity, R.layout.item_event_medicine, null);
		final ToggleButton schOn = (ToggleButton) view.findViewById(R.id.eventStatusToggle);
		TextView schTime = (TextView) view.findViewById(R.id.time);
		MyApplication.setTextSize(schTime, GlobalTextSize.REMIND_TEXT_XXL);

		//**將伺服器時間做轉換格式塞進去textview
		try {
			// Hour and minute arrive as strings, e.g. "7" and "5" become 07:05; a non-numeric
			// value shows 00:00 instead, while the row stays clickable.
			schTime.setText(String.format("%02d:%02d",
						  Integer.parseInt(event.getHour()),
						  Integer.parseInt(event.getMin())
					  ));

		} catch (NumberFormatException e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
			schTime.setText("00:00");
		}
		//**設定toggleButton顯示給目前狀態看
		schOn.setChecked(event.isOn_off());
		//**設定toggleButton 的tag為目前位置給後面處理更新位置使用
		schOn.setTag(position);
		schOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// For test accounts the toggle is flipped back and nothing is uploaded; otherwise
				// the entry at the tag position takes the new state and is uploaded.
				if (PrefConstant.isTestAccount(buttonView.getContext())) {
					// 不上傳
					schOn.setChecked(!isChecked); // 用reverse的
					showAlert(getString(R.string.alert_test_account));
				} else {
					if (buttonView.getTag() != null) {
						int position = Integer.parseInt(buttonView.getTag().toString());
						medicineList.get(position).setOn_off(((ToggleButton) buttonView).isChecked());
						uploadMedicineData(medicineList.get(position));
					}
				}

			}

		});

		// Each weekday icon shows only when its flag is "1"; w1 holds the server's week7 value
		// because the loader shifts the days by one slot.
		view.findViewById(R.id.w1).setVisibility(event.week1.equals(TRUE) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.w2).setVisibility(event.week2.equals(TRUE) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.w3).setVisibility(event.week3.equals(TRUE) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.w4).setVisibility(event.week4.equals(TRUE) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.w5).setVisibility(event.week5.equals(TRUE) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.w6).setVisibility(event.week6.equals(TRUE) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.w7).setVisibility(event.week7.equals(TRUE) ? View.VISIBLE : View.GONE);

		// Clicking the row opens the time dialog for the entry at this index in medicineList.
		view.setTag(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (PrefConstant.isTestAccount(v.getContext())) {
					// 不上傳
					showAlert(getString(R.string.alert_test_account));
				} else {
					if (v.getTag() != null) {
						showSelectTimeDialog(Integer.parseInt(v.getTag().toString()), medicineList);
					}
				}
			}
		});

		return view;
	}
	
	/**
	 * 設定複診提醒listview並且inflate
	 *
	 * @param event
	 * @param position
	 * @return
	 */
	private View getRevisitView(final eventDataStruct.Data event, final int position) {
		// Built on UpdateRevisitThread like getMedicineView; the time and date texts open pickers
		// and the toggle uploads the on/off state.
		final View view = View.inflate(activity, R.layout.item_event_revisit, null);
		final ToggleButton impOn = (ToggleButton) view.findViewById(R.id.eventStatusToggle);
		TextView impTime = (TextView) view.findViewById(R.id.time);
		TextView impType = (TextView) view.findViewById(R.id.eventType);
		MyApplication.setTextSize(impTime, GlobalTextSize.REMIND_TEXT_XXL);
		MyApplication.setTextSize(impType, GlobalTextSize.REMIND_TEXT_XL);

		//**設定toggleButton顯示給目前狀態看

		impOn.setChecked(event.on_off);
		//**設定toggleButton 的tag為目前位置給後面處理更新位置使用
		impOn.setTag(position);

		impOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (PrefConstant.isTestAccount(buttonView.getContext())) {
					// 不上傳
					impOn.setChecked(!isChecked); // 用reverse的
					showAlert(getString(R.string.alert_test_account));
				} else {
					// The analytics event is sent only for real accounts, before the upload.
					sendEventToGA("View_Remind", "Click_Remind_Switch");
					if (buttonView.getTag() != null) {
						int position = Integer.parseInt(buttonView.getTag().toString());
						revisitList.get(position).setOn_off(((ToggleButton) buttonView).isChecked());
						uploadRevisitData(position, revisitList);
					}
				}

			}

		});

		// The click listener is attached only after both hour and minute parse; when either fails
		// the text shows 00:00 and the time cannot be changed from this row.
		try {
			int hour = Integer.parseInt(event.getHour());
			int min = Integer.parseInt(event.getMin());
			impTime.setText(String.format("%02d:%02d", hour, min));
			impTime.setTag(position);
			impTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PrefConstant.isTestAccount(v.getContext())) {
						// 不上傳
						showAlert(getString(R.string.alert_test_account));
					} else {
						if (v.getTag() != null) {
							final int position = Integer.parseInt(v.getTag().toString());
							if (activity != null && !isDetached()) {
								// The entry's getSec() is passed to the dialog; the chosen moment
								// replaces only hour and minute, read through Calendar in the
								// device time zone.
								TimePickerDialog dialog = new TimePickerDialog(getActivity(), getString(R.string.ramind_revisit_time), null,
										new TimePickerDialog.onClickListener() {

											@Override
											public boolean onClick(long timeMill) {
												sendEventToGA("View_Remind", "Click_Remind_Time");
												Calendar cal = Calendar.getInstance();
												cal.setTimeInMillis(timeMill);
												revisitList.get(position).setHour(cal.get(Calendar.HOUR_OF_DAY) + "");
												revisitList.get(position).setMin(cal.get(Calendar.MINUTE) + "");
												uploadRevisitData(position, revisitList);
												return true;
											}
										}, revisitList.get(position).getSec());
								dialog.show();
							}
						}
					}
				}
			});
		} catch (NumberFormatException e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
			impTime.setText("00:00");
		}

		try {
			// Same rule as for the time: the date picker is attached only when year, month and day
			// all parse, zero-padded to 4, 2 and 2 digits; otherwise today's date is shown and
			// cannot be edited here.
			String format = String.format("%04d/%02d/%02d",
						  Integer.parseInt(event.getYear()),
						  Integer.parseInt(event.getMon()),
						  Integer.parseInt(event.getDay())
			);
			impType.setText(format);
			impType.setTag(position);
			impType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PrefConstant.isTestAccount(v.getContext())) {
						// 不上傳
						showAlert(getString(R.string.alert_test_account));
					} else {
						if (v.getTag() != null) {
							final int position = Integer.parseInt(v.getTag().toString());
							if (activity != null && !isDetached()) {
								DatePickerDialog dialog = new DatePickerDialog(getActivity(), getString(R.string.ramind_revisit_time), null,
										new DatePickerDialog.onClickListener() {

											@Override
											public boolean onClick(long timeMill) {
												Calendar cal = Calendar.getInstance();
												cal.setTimeInMillis(timeMill);
												revisitList.get(position).setYear(cal.get(Calendar.YEAR) + "");
												// Calendar.MONTH counts from 0, so 1 is added to
												// store months as 1 to 12.
												revisitList.get(position).setMon((cal.get(Calendar.MONTH) + 1) + "");
												revisitList.get(position).setDay(cal.get(Calendar.DAY_OF_MONTH) + "");
												uploadRevisitData(position, revisitList);
												return true;
											}
										}, revisitList.get(position).getSec());
								dialog.show();
							}
						}
					}
				}
			});

		} catch (NumberFormatException e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
			String dateValue = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
			impType.setText(dateValue);
		}
		return view;
	}

	/**
	 * 啟動執行緒呼叫ApiHandler.getMedicRemind取回藥品提醒資料
	 */
	private void initMedicRemind() {
		// Marks the running loader finished before replacing it; the old thread still completes
		// its network call, but its results are dropped.
		if (udpateMedicineThread != null && udpateMedicineThread.isRunning()) {
			udpateMedicineThread.finishThread();
		}
		udpateMedicineThread = new UpdateMedicineThread();
		udpateMedicineThread.start();
	}

	private void initRevisitRemind() {
		if (updateRevisitThread != null && updateRevisitThread.isRunning()) {
			updateRevisitThread.finishThread();
		}
		updateRevisitThread = new UpdateRevisitThread();
		updateRevisitThread.start();
	}

	/**
	 * Kept in a field so the dialog callback can call setWeekChange on the same dialog.
	 */
	TimePickerDialog timePickerDialog = null;

	/**
	 * 藥品提醒設定畫面
	 *
	 * @param position
	 * @param list
	 */
	private void showSelectTimeDialog(final int position, final List<eventDataStruct.Data> list) {
		if (activity != null && !isDetached()) {
			// The selected entry goes to the dialog serialized in a Bundle under "data"; the
			// callback receives a Data object from the dialog and uploads that one.
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", list.get(position));

			timePickerDialog = new TimePickerDialog(getActivity(), getString(R.string.ramind_medic_time), null,
					new TimePickerDialog.onClickMedicListener() {

						@Override
						public boolean onClick(long timeMill, eventDataStruct.Data data) {
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(timeMill);
							// All date and time fields of that object are overwritten from the
							// chosen moment, with the month raised by one because Calendar counts
							// months from 0.
							data.setYear(cal.get(Calendar.YEAR) + "");
							data.setMon(cal.get(Calendar.MONTH) + 1 + "");
							data.setDay(cal.get(Calendar.DAY_OF_MONTH) + "");
							data.setHour(cal.get(Calendar.HOUR_OF_DAY) + "");
							data.setMin(cal.get(Calendar.MINUTE) + "");
							timePickerDialog.setWeekChange();
							uploadMedicineData(data);
							return true;
						}
					}, list.get(position).getSec(), position, bundle);
			timePickerDialog.show();
		}
	}
	
	//**上傳醫療資料到server端成功後會呼叫initMedicRemind();同步更新資料
	private void uploadMedicineData(final eventDataStruct.Data data) {
		// Shows progress, then uploads on a new thread. An empty reply posts code 01, a reply that
		// is not a JSON array holding an object posts 02, and a status other than "0" posts the
		// server msg; on "0" the medicine list is reloaded and that load's LOAD_FINISH hides the
		// progress.
		if (activity != null) {
			showWaitProgress(activity);
			if (!Util.hasNet(getActivity())) {
				handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "03"));
			} else {
				new Thread() {
					@Override
					public void run() {
						String strResult = ApiHandler.updateMedicRemind(getActivity(),
								PrefConstant.getLastLoginAccount(getActivity()), // 使用者名稱
								Gooson.getCurrentUserAccount(), // 被看顧者名稱
								PrefConstant.getLastLoginPw(getActivity()), // 隨機碼，上次登入存的
								data);

						if (strResult.equals("")) {
							handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "01"));
						} else {
							try {
								JSONObject obj = new JSONArray(strResult).getJSONObject(0);
								if (obj.optString("status").equals("0")) {
									initMedicRemind();
								} else {
									handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, obj.optString("msg")));
								}
							} catch (JSONException e) {
								if (MyApplication.inDebug) {
									e.printStackTrace();
								}
								handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "02"));
							}
						}
					}
				}.start();
			}

		}
	}

	/**
	 * Same flow as uploadMedicineData, but the entry is read from list at position inside the
	 * worker thread and success reloads the revisit list.
	 */
	private void uploadRevisitData(final int position, final List<eventDataStruct.Data> list) {
		if (activity != null) {
			showWaitProgress(activity);
			if (!Util.hasNet(getActivity())) {
				handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "03"));
			} else {
				new Thread() {
					@Override
					public void run() {
						String strResult = ApiHandler.updateRevisitRemind(getActivity(),
								PrefConstant.getLastLoginAccount(getActivity()), // 使用者名稱
								Gooson.getCurrentUserAccount(), // 被看顧者名稱
								PrefConstant.getLastLoginPw(getActivity()), // 隨機碼，上次登入存的
								list.get(position));

						if (strResult.equals("")) {
							handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "01"));
						} else {
							try {
								JSONObject obj = new JSONArray(strResult).getJSONObject(0);
								if (obj.optString("status").equals("0")) {
									initRevisitRemind();
								} else {
									handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, obj.optString("msg")));
								}
							} catch (JSONException e) {
								if (MyApplication.inDebug) {
									e.printStackTrace();
								}
								handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "02"));
							}
						}
					}
				}.start();
			}

		}
	}

	/**
	 * Loads the medicine reminders once per start; isRun is checked before each state change and
	 * post, so after finishThread the thread stops adding items and posting messages.
	 */
	class UpdateMedicineThread extends Thread {
		private boolean isRun = true;

		public UpdateMedicineThread() {
		}

		public void finishThread() {
			this.isRun = false;
		}

		public boolean isRunning() {
			return isRun;
		}

		@Override
		public void run() {
			if (isRun) {
				String result = ApiHandler.getMedicRemind(getActivity(), PrefConstant.getLastLoginAccount(getActivity()), // 帳號
						Gooson.getCurrentUserAccount(), // 被看顧者名稱
						PrefConstant.getLastLoginPw(getActivity()) // 隨機碼
				);

				// An empty reply posts an error without LOAD_FINISH; showMsg hides the progress in
				// that case.
				if (result.equals("")) {
					if (isRun) {
						handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "01"));
					}
				} else {
					try {
						JSONObject obj = new JSONArray(result).getJSONObject(0);
						if (obj.optString("status").equals("0")) {
							JSONArray arr = obj.getJSONArray("Data");
							if (isRun) {
								// A new list is assigned before rows are added, so each row's tag
								// i indexes this list.
								medicineList = new ArrayList<eventDataStruct.Data>();
								if (isRun) {
									handler.sendMessage(handler.obtainMessage(CLEAR_MEDICINE));
								}
								// An empty Data array shows a placeholder row instead of entries.
								if (arr.length() == 0) {
									View noDataView = View.inflate(activity, R.layout.item_event_medicine_nodata, null);
									if (isRun) {
										handler.sendMessage(handler.obtainMessage(ADD_MEDICINE, noDataView));
									}
								} else {
									for (int i = 0; isRun && i < arr.length(); i++) {
										JSONObject item = arr.getJSONObject(i);
										eventDataStruct.Data data = new eventDataStruct.Data();
										data.setTeam(item.optString("team"));
										data.setHour(item.optString("hour"));
										data.setMin(item.optString("min"));
										// Server days are shifted by one slot: week7 is stored
										// first, then week1 to week6 follow in order.
										data.setWeek1(item.optString("week7")); // 日
										data.setWeek2(item.optString("week1")); // 一
										data.setWeek3(item.optString("week2")); // 二
										data.setWeek4(item.optString("week3")); // 三
										data.setWeek5(item.optString("week4")); // 四
										data.setWeek6(item.optString("week5")); // 五
										data.setWeek7(item.optString("week6")); // 六
										data.setsid(item.optInt("s_id"));
										// Any on_off value other than "N", including a missing key
										// that optString returns as an empty string, counts as on.
										data.setOn_off((!item.optString("on_off").equals("N")) ? true : false);

										// Type 1 marks medicine entries; revisit entries use 2.
										data.setEvent_type(1);
										if (isRun) {
											medicineList.add(data);
											handler.sendMessage(handler.obtainMessage(ADD_MEDICINE, getMedicineView(data, i)));
										}
									}
								}
							}
						} else {
							if (isRun) {
								handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, obj.optString("msg")));
							}
						}
					} catch (JSONException e) {
						if (MyApplication.inDebug) {
							e.printStackTrace();
						}
						if (isRun) {
							handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "02"));
						}
					}
					// Sent after success, after an error status and after a parse failure, as long
					// as this loader is still current.
					if (isRun) {
						handler.sendMessage(handler.obtainMessage(LOAD_FINISH));
					}
				}
			}
		}
	}

	/**
	 * Revisit counterpart of UpdateMedicineThread; it also reads year, month and day but no
	 * weekday flags.
	 */
	class UpdateRevisitThread extends Thread {
		private boolean isRun = true;

		public UpdateRevisitThread() {
		}

		public void finishThread() {
			this.isRun = false;
		}

		public boolean isRunning() {
			return isRun;
		}

		@Override
		public void run() {
			if (isRun) {
				String result = ApiHandler.getRevisitList(getActivity(), PrefConstant.getLastLoginAccount(getActivity()),
						// 帳號
						Gooson.getCurrentUserAccount(), // 被看顧者名稱
						PrefConstant.getLastLoginPw(getActivity()) // 隨機碼
				);

				if (result.equals("")) {
					if (isRun) {
						handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "01"));
					}
				} else {
					try {
						JSONObject obj = new JSONArray(result).getJSONObject(0);
						if (obj.optString("status").equals("0")) {
							JSONArray arr = obj.getJSONArray("Data");
							if (isRun) {
								// Here the clear is posted before the new list is assigned, unlike
								// the medicine loader; both happen before any row is posted.
								handler.sendMessage(handler.obtainMessage(CLEAR_REVISIT));
							}
							if (isRun) {
								revisitList = new ArrayList<eventDataStruct.Data>();
							}
							if (arr.length() == 0) {
								View noDataView = View.inflate(activity, R.layout.item_event_revisit_nodata, null);
								if (isRun) {
									handler.sendMessage(handler.obtainMessage(ADD_REVISIT, noDataView));
								}
							} else {
								for (int i = 0; isRun && i < arr.length(); i++) {
									JSONObject item = arr.getJSONObject(i);
									eventDataStruct.Data data = new eventDataStruct.Data();
									data.setTeam(item.optString("team"));
									data.setYear(item.optString("year"));
									data.setMon(item.optString("mon"));
									data.setDay(item.optString("day"));
									data.setHour(item.optString("hour"));
									data.setMin(item.optString("min"));
									data.setsid(item.optInt("s_id"));
									data.setOn_off((!item.optString("on_off").equals("N")) ? true : false);
									data.setEvent_type(2);

									// The list entry and its row are added under separate isRun
									// checks.
									if (isRun) {
										revisitList.add(data);
									}
									if (isRun) {
										handler.sendMessage(handler.obtainMessage(ADD_REVISIT, getRevisitView(data, i)));
									}
								}
							}
						} else {
							if (isRun) {
								handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, obj.optString("msg")));
							}
						}
					} catch (JSONException e) {
						if (MyApplication.inDebug) {
							e.printStackTrace();
						}
						if (isRun) {
							handler.sendMessage(handler.obtainMessage(UDPATE_ERROR, "02"));
						}
					}
					if (isRun) {
						handler.sendMessage(handler.obtainMessage(LOAD_FINISH));
					}
				}
			}
		}
	}
}
