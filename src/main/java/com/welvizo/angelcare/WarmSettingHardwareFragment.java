/*
 * Shows and edits a watch's hardware settings: on/off switches, time zone, language and a
 * sync-time choice, sent through a settings service. Each start runs a worker thread that fetches
 * three server parameter lists and posts them to updateHandler, which fills the three spinners on
 * the handler's thread. loadData reads cached settings into the checkboxes and into the
 * stored-value fields, which the handler uses again once the lists arrive, so either may run
 * first. The save listener turns the current choices into two UpdateIntentService intents, one for
 * these hardware settings and one for the sync time plus three call values kept from the cache.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are found in onCreateView, and the text-size helpers in onStart use getView, so
 * neither works before the layout is inflated.
 */
public class WarmSettingHardwareFragment extends WarmSettingMeasureSuperFragment {

	/**
	 * Shows when the cached settings were last written; loadData sets it only when a cache
	 * timestamp exists.
	 */
	TextView updateTime = null;
	CheckBox cbSms = null;
	CheckBox cbSosLong = null;
	CheckBox cbFamilyLong = null;
	CheckBox cbDisturb = null;
	CheckBox cbSosSms = null;
	CheckBox cbVmail = null;
	Spinner spTimeArea = null;
	Spinner spLanguage = null;
	Button btnSynNow;
	Spinner spSyncTime = null;
	private TableRow tr_sos_sms_cb, tr_sosl_cb, tr_fml_cb, tr_sos_sms_desc,
			tr_sosl_desc, tr_fml_desc;
	/**
	 * Values read from the call-settings cache by loadData; the save sends them back unchanged in
	 * the second intent. If the cache is never parsed, these "0" defaults are what the save sends.
	 */
	String syncTimeValue = "0", tvCallLimitValue = "0", tvCallOutLimitValue = "0",
			gpsRateValue = "0";
	private TableLayout tb_sp;
	/**
	 * Sync-time rows, written by the worker thread and read by the handler and by loadData. It
	 * stays null until the "returnTime" list arrives with status "0".
	 */
	ArrayList<HashMap<String, String>> syncMap = null;

	/**
	 * The analytics screen name is sent before the cast. If the activity is not a
	 * MainPageActivity, the cast fails silently and activity keeps its old value.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			easyTracker.set("&cd", "View_Warm_Hardware");
			easyTracker.send(MapBuilder.createAppView().build());
			this.activity = (MainPageActivity) activity;
		} catch (ClassCastException e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_warm_setting_hardware,
				container, false);

		updateTime = (TextView) v.findViewById(R.id.text_update_time);

		// Each checkbox and spinner listener only reports an analytics event; no setting changes
		// until save. Calls to setChecked in loadData also fire these listeners whenever the state
		// actually changes.
		cbSms = (CheckBox) v.findViewById(R.id.cbSms);
		cbSms.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
					                             boolean isChecked) {
						sendEventToGA("View_Warm_Hardware",
								"Click_Read_Message");
					}
				});
		cbSosLong = (CheckBox) v.findViewById(R.id.cbSosLong);
		cbSosLong.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
					                             boolean isChecked) {
						sendEventToGA("View_Warm_Hardware",
								"Click_Longclick_Sos");
					}
				});
		cbFamilyLong = (CheckBox) v.findViewById(R.id.cbFamilyLong);
		cbFamilyLong.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
					                             boolean isChecked) {
						sendEventToGA("View_Warm_Hardware",
								"Click_LongClick_Family");
					}
				});
		cbDisturb = (CheckBox) v.findViewById(R.id.cbDisturb);
		cbDisturb.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
					                             boolean isChecked) {
						sendEventToGA("View_Warm_Hardware",
								"Click_Let_Me_Alone");
					}
				});
		cbSosSms = (CheckBox) v.findViewById(R.id.cbSosSms);
		cbSosSms.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
					                             boolean isChecked) {
						sendEventToGA("View_Warm_Hardware",
								"Click_Sos_Message");
					}
				});
		cbVmail = (CheckBox) v.findViewById(R.id.cbVmail);
		cbVmail.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
					                             boolean isChecked) {
						sendEventToGA("View_Warm_Hardware",
								"Click_Voice_Mail");
					}
				});

		spTimeArea = (Spinner) v.findViewById(R.id.spTimeArea);
		spTimeArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView adapterView, View view,
			                           int position, long id) {
				sendEventToGA("View_Warm_Hardware", "Click_Time_Zone");
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
		});
		spLanguage = (Spinner) v.findViewById(R.id.spLanguage);
		spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView adapterView, View view,
			                           int position, long id) {
				sendEventToGA("View_Warm_Hardware", "Click_Language");
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
		});

		// Test accounts get an alert; otherwise sync is done in SmsStartSycActivity rather than
		// here.
		btnSynNow = (Button) v.findViewById(R.id.btnSynNow);
		btnSynNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PrefConstant.isTestAccount(getActivity())) {
					showAlert(getString(R.string.alert_test_account));
				} else {
					Intent intent =
							new Intent(getActivity(), SmsStartSycActivity.class);
					startActivity(intent);
				}
			}
		});

		spSyncTime = (Spinner) v.findViewById(R.id.spSyncTime);
		spSyncTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView adapterView, View view,
			                           int position, long id) {

				sendEventToGA("View_Warm_Communicate", "Click_Sys_Time");
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {

			}
		});

		// Checkbox labels get the medium app size and the two long-press descriptions get the
		// small size; onStart then applies the list-item sizes to the separate text views.
		cbSosLong.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);
		cbFamilyLong.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);
		cbDisturb.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);
		cbSosSms.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);
		cbVmail.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				MyApplication.textSizePxM);

		TextView tv = (TextView) v.findViewById(R.id.cbSosLongDesc);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);

		tv = (TextView) v.findViewById(R.id.cbFamilyLongDesc);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);

		return v;
	}

	/**
	 * Runs on every start, so the time zone, language and sync lists are fetched again each time
	 * the fragment becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		MyApplication.log("WARM", "in onStart()");

		setTitleTextSize(R.id.cbSosLongText, R.id.cbFamilyLongText,
				R.id.cbDisturbText, R.id.cbSosSmsText, R.id.cbVmailText,
				R.id.spTimeArea_text, R.id.spLanguage_text, R.id.tvSubTitle1,
				R.id.tvSubNowTitle);

		setTextSubSize(R.id.cbSosLongDesc, R.id.cbFamilyLongDesc,
				R.id.cbDisturbDesc, R.id.cbSosSmsDesc, R.id.cbVmailDesc,
				R.id.tvSubNow_desc);

		updateTimezoneAndLanguageList();
	}

	/**
	 * Applies the list-item title size to each given view id in turn; any id missing from the
	 * layout passes null to MyApplication.setTextSize.
	 */
	private void setTitleTextSize(int... resId) {
		for (int i = 0; i < resId.length; ++i) {
			MyApplication.setTextSize(getView().findViewById(resId[i]),
					GlobalTextSize.TEXT_LIST_ITEM);
		}
	}

	/**
	 * Same as setTitleTextSize, but uses the smaller sub-item size for description lines.
	 */
	private void setTextSubSize(int... resId) {
		for (int i = 0; i < resId.length; ++i) {
			MyApplication.setTextSize(getView().findViewById(resId[i]),
					GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}

	/**
	 * Returns the row whose "value" (what the save sends) equals itemNo, or 0 when none does, so an
	 * unknown value selects the first row; a row without "value" throws.
	 */
	private int getItemNoIndex(ArrayList<HashMap<String, String>> map,
	                           String itemNo) {
		for (int i = 0; i < map.size(); i++) {
			if (map.get(i).get("value").toString().equals(itemNo)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * update spTimeArea & spLanguage
	 */
	private void updateTimezoneAndLanguageList() {

		// Network calls run off the calling thread; the results reach the spinners only through
		// updateHandler messages.
		Thread updateThread = new Thread() {
			@Override
			public void run() {

				try {

					// The fragment may already be detached by the time the thread runs; in that
					// case nothing is fetched or posted.
					if (getActivity() != null) {
						// Without a network the error text for code "03" is shown and no request
						// is made.
						if (!Util.hasNet(activity)) {
							updateHandler.sendMessage(updateHandler
									.obtainMessage(SHOW_MSG,
											(
													(MyApplication) activity.getApplicationContext())
													.parseErrorCodeMessage("03")));
						} else {
							// The three requests run one after another with the same credentials
							// and differ only in the parameter name: time zones, languages and
							// sync times.
							@SuppressWarnings("static-access") String
									result = ApiHandler.getSysParamList(
									getActivity(),
									PrefConstant.getLastLoginAccount(activity),
									Gooson.getCurrentUserAccount(),
									PrefConstant.getLastLoginPw(activity),
									"timeZoneString");
							@SuppressWarnings("static-access") String
									result2 = ApiHandler.getSysParamList(
									getActivity(),
									PrefConstant.getLastLoginAccount(activity),
									Gooson.getCurrentUserAccount(),
									PrefConstant.getLastLoginPw(activity),
									"language");
							@SuppressWarnings("static-access") String
									result3 = ApiHandler.getSysParamList(
									getActivity(),
									PrefConstant.getLastLoginAccount(activity),
									Gooson.getCurrentUserAccount(),
									PrefConstant.getLastLoginPw(activity),
									"returnTime");

							// All three replies must be non-empty before any is parsed. If even
							// one is empty, none of the spinners is filled and the message for
							// code "01" is shown.
							if (!result3.equals("") && !result.equals("") &&
									!result2.equals("")) {
								try {
									// Each reply is a JSON array whose first object carries
									// "status". Only "0" counts as success; any other status turns
									// its "msg" into an alert, and the next reply is still
									// processed.
									JSONObject parent =
											new JSONArray(result)
													.getJSONObject(0);

									if (!parent.optString("status").equals(
											"0")) {
										updateHandler.sendMessage(updateHandler
												.obtainMessage(SHOW_MSG,
														(
																(MyApplication) activity
																		.getApplicationContext())
																.parseErrorCodeMessage(
																		parent.optString(
																				"msg"))));
									} else {
										updateHandler.sendMessage(
												updateHandler.obtainMessage(
														UPDATE_TIMEZONE,
														getSysParamList(
																parent)));
									}

									parent =
											new JSONArray(result2)
													.getJSONObject(0);

									if (!parent.optString("status").equals(
											"0")) {
										updateHandler.sendMessage(updateHandler
												.obtainMessage(SHOW_MSG,
														(
																(MyApplication) activity
																		.getApplicationContext())
																.parseErrorCodeMessage(
																		parent.optString(
																				"msg"))));
									} else {
										updateHandler.sendMessage(
												updateHandler.obtainMessage(
														UPDATE_LANGUAGE,
														getSysParamList(
																parent)));
									}
									parent =
											new JSONArray(result3)
													.getJSONObject(0);

									if (!parent.optString("status").equals(
											"0")) {
										updateHandler.sendMessage(updateHandler
												.obtainMessage(SHOW_MSG,
														(
																(MyApplication) activity
																		.getApplicationContext())
																.parseErrorCodeMessage(
																		parent.optString(
																				"msg"))));
									} else {
										// Kept in the field as well as posted, so loadData can
										// select the cached sync time once the list exists.
										syncMap =
												getSysParamList(parent);
										updateHandler.sendMessage(updateHandler
												.obtainMessage(
														UPDATE_SYNCTIME,
														syncMap));
									}
								} catch (JSONException e) {
									// A parse failure in any reply stops the remaining ones and
									// maps to error code "02".
									if (MyApplication.inDebug) {
										e.printStackTrace();
									}
									showAlert((
											(MyApplication) activity
													.getApplicationContext())
											.parseErrorCodeMessage("02"));
								}
							} else {
								updateHandler.sendMessage(updateHandler
										.obtainMessage(SHOW_MSG,
												(
														(MyApplication) activity
																.getApplicationContext())
														.parseErrorCodeMessage(
																"01")));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		updateThread.start();

	}

	/**
	 * Caches the name TextView of a reused drop-down row in the row's tag, so recycled views skip
	 * another findViewById.
	 */
	public class Holder {

		public View t1;

		public Holder(View t1) {
			this.t1 = t1;
		}

	}

	/**
	 * The *Value fields hold the device's stored codes from the cache; the *Index fields hold the
	 * matching spinner positions found by getValueIndex.
	 */
	private int languageValue = 0, areaValue = 0, languageIndex = 0,
			areaIndex = 0;

	/**
	 * Message codes for updateHandler; the worker thread tags each posted result with one of them.
	 */
	private final int UPDATE_TIMEZONE = 0, UPDATE_LANGUAGE = 1,
			UPDATE_SYNCTIME = 2, SHOW_MSG = 9;
	/**
	 * Created without an explicit looper, so it handles messages on the thread that built the
	 * fragment; the worker thread's results touch views only here.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_TIMEZONE:
					if (msg.obj != null) {

						final ArrayList<HashMap<String, String>> obj =
								(ArrayList<HashMap<String, String>>) msg.obj;
						// Closed rows use watch_setup_spinner_item with both "name" and "value",
						// while drop-down rows use spinner_item and show only "name", with an
						// empty string when the row has none.
						spTimeArea.setAdapter(
								new SimpleAdapter(activity, obj,
										R.layout.watch_setup_spinner_item,
										new String[]{"name", "value"},
										new int[]{R.id.name, R.id.value}) {
									@Override
									public View getDropDownView(int position,
									                            View convertView,
									                            ViewGroup parent) {

										View view = convertView;
										Holder holder;

										if (convertView == null) {
											LayoutInflater vi =
													getActivity()
															.getLayoutInflater();
											view = vi.inflate(
													R.layout.spinner_item,
													null);

											holder =
													new Holder(view
															.findViewById(
																	R.id.name));

											view.setTag(holder);

										} else {
											holder = (Holder) view.getTag();
										}

										String text = obj.get(position)
												.get("name");

										((TextView) holder.t1).setText(
												text == null ? "" : text);

										return view;
									}
								});

						MyApplication.log("WARM",
								"area index=[" + areaIndex + "]");

						// Once the new list is in place, the time zone code that loadData stored
						// is looked up again, so a value cached before the list arrived is still
						// shown. For example, with areaValue 8 and rows whose values are "0", "8",
						// "9", position 1 is selected.
						if (areaIndex >= 0 &&
								areaIndex <= spTimeArea.getCount()) {
							areaIndex =
									getValueIndex(spTimeArea, areaValue);
							spTimeArea.setSelection(areaIndex, false);
						}
					}
					break;
				case UPDATE_LANGUAGE:
					if (msg.obj != null) {
						final ArrayList<HashMap<String, String>> obj =
								(ArrayList<HashMap<String, String>>) msg.obj;
						// The adapter and getDropDownView read the same posted list, so the names
						// in the drop-down match the rows the spinner selects.
						spLanguage.setAdapter(
								new SimpleAdapter(activity,
										(ArrayList<HashMap<String, String>>) msg
												.obj,
										R.layout.watch_setup_spinner_item,
										new String[]{"name", "value"},
										new int[]{R.id.name, R.id.value}) {
									@Override
									public View getDropDownView(int position,
									                            View convertView,
									                            ViewGroup parent) {
										View view = convertView;
										Holder holder;

										if (convertView == null) {
											LayoutInflater vi =
													getActivity()
															.getLayoutInflater();
											view = vi.inflate(
													R.layout.spinner_item,
													null);

											holder =
													new Holder(view
															.findViewById(
																	R.id.name));

											view.setTag(holder);

										} else {
											holder = (Holder) view.getTag();
										}

										String text = obj.get(position)
												.get("name");

										((TextView) holder.t1).setText(
												text == null ? "" : text);

										return view;
									}
								});

						MyApplication.log("WARM",
								"languageIndex=[" + languageIndex + "]");

						// Same re-selection as for the time zone, using languageValue from
						// loadData.
						if (languageIndex >= 0 &&
								languageIndex <= spLanguage.getCount()) {
							languageIndex =
									getValueIndex(spLanguage, languageValue);
							spLanguage.setSelection(languageIndex, false);
						}
					}
					break;
				case UPDATE_SYNCTIME:
					if (msg.obj != null) {
						// Uses the syncMap field, which holds the same list the worker thread just
						// posted.
						final ArrayList<HashMap<String, String>> obj = syncMap;

						spSyncTime
								.setAdapter(new SimpleAdapter(activity, obj,
										R.layout.call_limit_spinner_item,
										new String[]{"name", "value"},
										new int[]{R.id.name, R.id.value}) {
									@Override
									public View getDropDownView(int position,
									                            View convertView,
									                            ViewGroup parent) {
										View view = convertView;
										Holder holder;

										if (convertView == null) {
											LayoutInflater vi =
													getActivity()
															.getLayoutInflater();
											view = vi.inflate(
													R.layout.spinner_item,
													null);

											holder =
													new Holder(view
															.findViewById(
																	R.id.name));

											view.setTag(holder);

										} else {
											holder = (Holder) view.getTag();
										}

										String text = obj.get(position)
												.get("name");

										((TextView) holder.t1).setText(
												text == null ? "" : text);

										return view;
									}
								});

						// If syncTimeValue matches no "value" the first row is selected, because
						// getItemNoIndex returns 0 when nothing matches.
						try {
							// syncTimeValue comes from loadData's call cache and is "0" until that
							// cache is read.
							spSyncTime
									.setSelection(getItemNoIndex(syncMap,
											syncTimeValue), false);
							System.out.println("iiiiiiiiiiiii=" +
									getItemNoIndex(syncMap, syncTimeValue));
						} catch (Exception e) {
							if (MyApplication.inDebug) {
								e.printStackTrace();
							}
						}
					}
					break;
				// Shows error text built from server codes or from "msg"; a null object shows
				// nothing.
				case SHOW_MSG:
					if (msg.obj != null) {
						showAlert(msg.obj.toString());
					}
					break;
			}
		}
	};

	/**
	 * Reads the hardware cache and the call cache for the given account. A zero last-modified time
	 * means no hardware cache, and then nothing is read and the views keep their current state.
	 */
	@Override
	void loadData(String account) {
		if (activity != null) {
			long date =
					Util.getCatchDataLastModify(activity, "warm_setting_hardware_" + account);
			Util.getCatchDataLastModify(activity, "warm_setting_call_" + account);

			if (date == 0) {
				MyApplication
						.log("WARM", "warm bp file haven't been modify");
			} else {
				// The timestamp is formatted with the device's default locale and time zone.
				updateTime.setText(getString(R.string.update_time) + "(" +
						new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
								.format(new Date(date)) + ")");

				String result = Util.readDataFromCatch(activity,
						"warm_setting_hardware_" + account);
				String result2 =
						Util.readDataFromCatch(activity,
								"warm_setting_call_" + account);

				MyApplication.log("WARM", "load data[" + result + "]");
				try {
					// Switch1 to Switch5 map, in order, to the five checkboxes, and the save sends
					// them back as v1 to v5. Only "on", in any letter case, checks a box; a
					// missing key gives "" and leaves it unchecked.
					JSONObject obj = (new JSONArray(result)).getJSONObject(0);

					cbSms.setChecked(
							isCheckStr(obj.optString("Switch1")));
					cbSosLong.setChecked(
							isCheckStr(obj.optString("Switch2")));
					cbFamilyLong.setChecked(
							isCheckStr(obj.optString("Switch3")));
					cbDisturb.setChecked(
							isCheckStr(obj.optString("Switch4")));
					cbSosSms.setChecked(
							isCheckStr(obj.optString("Switch5")));
					// Voice mail uses "1" and "0" instead of on/off, and the save writes it in the
					// same form.
					cbVmail.setChecked(obj.optString("voiceMail", "0")
							.equals("1"));

					String lan = obj.optString("Language", "0");
					String area = obj.optString("Area", "0");

					// Language must be exactly one digit and Area one or more digits, and both
					// must pass. For example, Language "2" and Area "31" give 2 and 31, but
					// Language "12" fails, so both fields keep their previous values.
					if (lan.matches("[0-9]") & area.matches("[0-9]+")) {
						languageValue = Integer.parseInt(lan);
						areaValue = Integer.parseInt(area);
					} else {
						MyApplication.log("WARM",
								"lan=[" + lan + "] & area=[" + area +
										"] not match");
					}

					MyApplication.log("WARM", "area value=[" + areaValue + "]");
					MyApplication.log("WARM",
							"language value=[" + languageValue + "]");

					// If the lists have not loaded yet, getValueIndex finds no row and returns 0;
					// the handler later selects the right row from areaValue and languageValue.
					if (areaValue >= 0 &&
							areaValue <= spTimeArea.getCount()) {
						areaIndex = getValueIndex(spTimeArea, areaValue);
						spTimeArea.setSelection(areaIndex, false);
					} else {
						areaIndex = 0;
					}

					if (languageValue >= 0 &&
							languageValue <= spLanguage.getCount()) {
						languageIndex =
								getValueIndex(spLanguage, languageValue);
						spLanguage.setSelection(languageIndex, false);
					} else {
						languageIndex = 0;
					}

					// The call cache supplies the sync time (value1) and three values (value2 to
					// value4) that this page does not edit but must resend on save. A missing
					// value3 or value4 becomes an empty string.
					obj =
							(new JSONArray(result2)).getJSONObject(0);
					syncTimeValue = obj.optString("value1", "0");
					System.out.println(obj.optString("value2", "1"));
					gpsRateValue = obj.optString("value2", "1");
					tvCallLimitValue = obj.optString("value3");
					System.out.println(obj.optString("value3"));
					tvCallOutLimitValue = obj.optString("value4");
					System.out.println(obj.optString("value4"));

					try {

						// Before the worker thread has stored syncMap, getItemNoIndex throws on
						// the null list. That is caught here, and the handler selects
						// syncTimeValue once the list arrives.
						if (syncTimeValue.matches("[0-9]+")) {
							try {
								spSyncTime.setSelection(
										getItemNoIndex(syncMap, syncTimeValue),
										false);
							} catch (Exception e) {
								if (MyApplication.inDebug) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e1) {
						if (MyApplication.inDebug) {
							e1.printStackTrace();
						}
					}
				} catch (JSONException e) {
					if (MyApplication.inDebug) {
						e.printStackTrace();
					}
				}
			}
		} else {
			MyApplication.log("WARM", "activity is null..");
		}
	}

	/**
	 * Matches the "on"/"off" strings that the save listener sends for the switches.
	 */
	private boolean isCheckStr(String s) {
		return s.equalsIgnoreCase("on");
	}

	/**
	 * Returns the first position whose row "value" parses to the given integer, or 0 if none does.
	 * Rows whose value is missing or not numeric throw inside the loop, are caught and skipped.
	 * For example, rows "a", "5", "7" with value 7 give position 2.
	 */
	private int getValueIndex(Spinner sp, int value) {
		if (sp != null) {
			for (int i = 0; i < sp.getCount(); i++) {
				try {
					if (value == Integer.valueOf((String) ((HashMap<String, String>)
							sp.getItemAtPosition(i)).get("value"))) {
						return i;
					}
				} catch (Exception e) {
					if (MyApplication.inDebug) {
						e.printStackTrace();
					}
				}
			}
		}

		return 0;
	}

	@Override
	int getUpdateCode() {
		return 39;
	}

	/**
	 * Passed as the "action" extra of the hardware-settings intent in the save listener.
	 */
	@Override
	int getEditCode() {
		return 40;
	}

	@Override
	String getPageTitle() {
		return getString(R.string.hardware_setting);
	}

	/**
	 * Checks, in order: test account, network, then that every spinner has a selected row. A
	 * spinner whose list never arrived has no selection, so the save is refused with error code
	 * "01" before any intent is built.
	 */
	@Override
	View.OnClickListener getSaveEvent() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEventToGA("View_Warm_Hardware", "Click_Save");
				if (PrefConstant.isTestAccount(getActivity())) {
					showAlert(getString(R.string.alert_test_account));
				} else if (!Util.hasNet(activity)) {
					showAlert(R.string.alert_no_network);
				} else if (spTimeArea.getSelectedItem() == null
						|| spLanguage.getSelectedItem() == null
						|| spSyncTime.getSelectedItem() == null) {
					showAlert(((MyApplication) activity.getApplicationContext())
							.parseErrorCodeMessage("01"));
				} else {
					// The progress shown here is not closed in this listener; onUpdateFinish is
					// empty here.
					showWaitProgress(getActivity());

					Intent intent =
							new Intent(activity, UpdateIntentService.class);
					intent.putExtra("action", getEditCode());
					// One ApiAttr supplies the hash and timestamp for both intents, so they carry
					// the same credentials.
					ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(),
							PrefConstant.getLastLoginPw(activity));
					intent.putExtra("account", Gooson.getCurrentUserAccount());
					intent.putExtra("hash", attr.getHashData());
					intent.putExtra("timestamp", attr.getTimeStamp());
					intent.putExtra("login_account", Gooson.getLoginAccount());
					intent.putExtra("uuid", Gooson.getDeviceIMEI());
					intent.putExtra("edit", true);

					// Each setting is sent as a name "nK" with a value "vK". Switches go as
					// "on"/"off", to match isCheckStr when the cache is read back.
					intent.putExtra("n1", "n1");
					intent.putExtra("v1", cbSms.isChecked() ? "on" : "off");
					intent.putExtra("n2", "n2");
					intent.putExtra("v2", cbSosLong.isChecked() ? "on" : "off");
					intent.putExtra("n3", "n3");
					intent.putExtra("v3", cbFamilyLong.isChecked() ? "on" :
							"off");
					intent.putExtra("n4", "n4");
					intent.putExtra("v4", cbDisturb.isChecked() ? "on" : "off");
					intent.putExtra("n5", "n5");
					intent.putExtra("v5", cbSosSms.isChecked() ? "on" : "off");
					intent.putExtra("n6", "n6");
					// The spinner value is read from the selected row's "value" key; the save is
					// refused above while any spinner has no selected item.
					intent.putExtra("v6", (String) ((HashMap) spTimeArea
							.getSelectedItem()).get("value"));
					intent.putExtra("n7", "n7");
					intent.putExtra("v7", (String) ((HashMap) spLanguage
							.getSelectedItem()).get("value"));
					intent.putExtra("voiceMail", cbVmail.isChecked() ? "1" :
							"0");

					// The second intent uses action 42 and resends the sync time from its spinner,
					// together with the three call values kept from loadData, so the save does not
					// overwrite settings that this page does not show.
					Intent intent23 = new Intent(activity,
							UpdateIntentService.class);
					intent23.putExtra("action", 42);
					intent23.putExtra("account",
							Gooson.getCurrentUserAccount());
					intent23.putExtra("hash", attr.getHashData());
					intent23.putExtra("timestamp", attr.getTimeStamp());
					intent23.putExtra("login_account",
							Gooson.getLoginAccount());
					intent23.putExtra("uuid", Gooson.getDeviceIMEI());
					intent23.putExtra("edit", true);

					intent23.putExtra("n1", "n1");
					intent23.putExtra("v1", (String) ((HashMap) spSyncTime
							.getSelectedItem()).get("value"));
					intent23.putExtra("n2", "n2");
					intent23.putExtra("v2", gpsRateValue);
					intent23.putExtra("n3", "n3");
					intent23.putExtra("v3", tvCallLimitValue);
					intent23.putExtra("n4", "n4");
					intent23.putExtra("v4", tvCallOutLimitValue);

					// The two intents are started one after the other, and nothing here waits for
					// the first to finish before the second starts.
					activity.startService(intent);
					activity.startService(intent23);
				}
			}
		};
	}

	@Override
	void onUpdateFinish() {

	}

	/**
	 * Returning false tells the superclass not to show an info button for this page.
	 */
	@Override
	boolean showInfoButton() {
		return false;
	}

}
