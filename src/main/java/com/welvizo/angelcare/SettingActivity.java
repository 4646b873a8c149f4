/*
 * Shows a settings panel that slides in from the right over the activity. It lets the user edit
 * account details and the password, open care-target management, pick the map type, toggle fast
 * call and notifications, log out, and open the FAQ and about pages. Requests are not made here:
 * each action starts UpdateIntentService or UpdateMsgIntentService with an action code and account
 * extras. Replies come back as "forground" broadcasts, which UpdateReceiver (registered in
 * onStart, unregistered in onStop) turns into alerts, dialog refreshes or logout. The back key, a
 * tap on the panel, care-target navigation and logout all first run hideContentView. Its slide-out
 * animation ends by running a stored callback, which may finish the activity with RESULT_OK and a
 * KEY_FINISH_TYPE extra instead of the RESULT_CANCELED set in onCreate.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.service.UpdateMsgIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare.view.SettingsToggleButton;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	public final static String TAG = "SETTING";

	/**
	 * Extra key in the result Intent. logout() stores FINISH_TYPE_LOGOUT under it and the
	 * care-target click stores FINISH_TYPE_TO_CARE_TARGET, each with RESULT_OK.
	 */
	public final static String KEY_FINISH_TYPE = "type";
	public final static int FINISH_TYPE_LOGOUT = 1;
	public final static int FINISH_TYPE_CLOSE_ACTIVITY = 3;
	public final static int FINISH_TYPE_TO_CARE_TARGET = 9;	// 跳至關心對象管理

	public final static int REQUEST_CODE_SETTING = 2;

	/**
	 * Created in onCreate. Every message it gets hides the progress dialog first, and
	 * ACTION_SHOW_MSG messages then show their obj text in a dialog, so one posted message both
	 * ends a wait and reports an error.
	 */
	private Handler handler;

	/**
	 * Inflated and added to the window only on the first showContentView call; later onStart calls
	 * reuse it and just replay the slide-in.
	 */
	private View contentView = null;
	/**
	 * Message.what code for the handler. The message obj must carry the text to show, since
	 * handleMessage calls toString on it.
	 */
	private final int ACTION_SHOW_MSG = 88;

	/**
	 * Created lazily in onStart and kept across stop/start cycles, so the same instance is
	 * registered and unregistered each time.
	 */
	private UpdateReceiver receiver = null;

	private CheckBox text_check;

	interface hideContenViewInterface {
		void onFinish();
	};
	/**
	 * Callback for the running hide animation. The animation listener reads this field when the
	 * animation ends rather than capturing the argument, so a later hideContentView call replaces
	 * any action still pending.
	 */
	hideContenViewInterface afterHideAction = null;

	/**
	 * Set once showEditAccountDialog has built the dialog; the receiver refreshes or re-enables
	 * the dialog fields only while this is true.
	 */
	private boolean isEditAccountDialogShowing = false;
	private CustomDialog dialog = null;
	/**
	 * Content view of the latest account dialog, replaced on each showEditAccountDialog call;
	 * setMyAccountData and the receiver both write into it.
	 */
	private View dialogView = null;

	/**
	 * New password kept from the Save click until the receiver reports a type 3 success, when it
	 * becomes the stored last login password; until then the old one is still used for hashing.
	 */
	private String newPw = "";

	final int TYPE_TEXT = 0;
	final int TYPE_TITLE = 3;
	final int TYPE_SELECT_MAP = 1;
	final int TYPE_FASTCALL = 2;

	// 我的帳號內的手機號碼只能輸入數字
	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		// Keeps the phone field to an optional leading '+' followed by digits. Each call deletes
		// at most one bad character, and deleting from the Editable makes Android call this method
		// again, so any remaining bad characters go one per call. Example: pasting "+8a-1" first
		// removes 'a' to give "+8-1", and the next call removes '-' to give "+81".
		@Override
		public void afterTextChanged(Editable e) {
			MyApplication.log(TAG, "in afterTextChanged");
			// Empty text needs no check.
			if (e.length() > 0) {
				// 第1個字, 只能是數字, 或是+號
				if(e.charAt(0) > '9' || (e.charAt(0) < '0' && e.charAt(0) != '+')) {
					e.delete(0, 1);
					MyApplication.log(TAG, "in afterTextChanged - e.delete(0, 1);");
				} else {
					// 之後的每一個字只能為數字
					boolean isContinue = true;
					// The loop stops after one deletion because the characters after it have
					// shifted left by one index.
					for (int i = 1; i < e.length() && isContinue; i++) {
						if( e.charAt(i) > '9' || e.charAt(i) < '0') {
							e.delete(i, i + 1);
							MyApplication.log(TAG, "in afterTextChanged - e.delete(" + i + ", " + (i + 1) + ");");
							isContinue = false;
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default result: closing by back key or a tap on the panel reports cancel, and only
		// logout() and the care-target click overwrite it with RESULT_OK.
		setResult(RESULT_CANCELED);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Progress is hidden for every message, even one with an unknown what code.
				hideProgress();
				if (msg != null) {
					switch (msg.what) {
					// 顯示訊息
					case ACTION_SHOW_MSG:
						showMsg(msg.obj.toString());
						break;
					default:
						break;
					}
				}
			}
		};
	}

	@Override
	protected void onStart() {
		// Replays the slide-in on every start, not only the first.
		showContentView();
		super.onStart();
		if (null == receiver) {
			receiver = new UpdateReceiver();
		}
		try {
			// 註冊廣播接收器
			IntentFilter filter = new IntentFilter("forground");
			// Registration failures are ignored and only printed in debug builds; onStop tolerates
			// unregistering a receiver that is not registered in the same way.
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			if(MyApplication.inDebug) {
				e.printStackTrace();
			}
		}

		// Sets the tap-to-close listener and asks UpdateMsgIntentService for fresh data each time
		// the screen starts.
		setClickEvent();
		updateInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen as "View_System" to Google Analytics on each resume.
		easyTracker.set("&cd", "View_System");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onBackPressed() {
		// Back plays the slide-out animation before finishing instead of finishing at once.
		hideContentViewAndFinish();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Throws if the receiver is not registered, for example when registering in onStart
			// failed; the exception is caught and only printed in debug builds.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			if(MyApplication.inDebug) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void clickBack() {
	}

	@Override
	public void setLayoutTextSize() {
		// Dereferences contentView, so it works only after showContentView has inflated it.
		MyApplication.setTextSize(contentView.findViewById(R.id.runner), GlobalTextSize.HOME_PAGE_RUNNER);
	}

	private boolean isUsingTestAccount() {
		// Test accounts are blocked from account editing, care-target management and the
		// notification switch, each of which shows alert_test_account instead.
		return PrefConstant.isTestAccount(this);
	}
	
	private void showContentView() {
		if (contentView == null) {
			// Everything in this block runs once per activity instance: listeners, initial values
			// and text sizes are set before the view is added to the window.
			contentView = View.inflate(this, R.layout.activity_setting_new, null);
			contentView.findViewById(R.id.tvMyAccount).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						sendEventToGA("View_System", "Click_My_Account");
						if (isUsingTestAccount()) {
							showAlert(getString(R.string.alert_test_account));
						} else {
							showEditAccountDialog();
						}
					}
				});
			contentView.findViewById(R.id.tvCareTargetManage).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isUsingTestAccount()) {
							showAlert(getString(R.string.alert_test_account));
						} else {
							// The result is set and the activity finished only after the slide-out
							// ends, so the animation is not cut off.
							hideContentView(new hideContenViewInterface() {
								@Override
								public void onFinish() {
									sendEventToGA("View_System", "Click_Care_Manger");						
									Intent intent = new Intent();
									intent.putExtra(KEY_FINISH_TYPE, FINISH_TYPE_TO_CARE_TARGET);
									setResult(RESULT_OK, intent);
									finish();					
								}
							});
						}
					}
				});
			TextView text_map = (TextView) contentView.findViewById(R.id.setting_mapSetting);
			RadioButton text_radio_1 = (RadioButton) contentView.findViewById(R.id.radio_1);
			RadioButton text_radio_2 = (RadioButton) contentView.findViewById(R.id.radio_2);
			MyApplication.setTextSize(text_map, GlobalTextSize.TEXT);
			MyApplication.setTextSize(text_radio_1, GlobalTextSize.TEXT);
			MyApplication.setTextSize(text_radio_2, GlobalTextSize.TEXT);
			// Radio buttons are set from the stored map type before the listener below is
			// attached, so this initial state neither sends an analytics event nor writes the map
			// type back. Type 1 checks radio_2 and any other value checks radio_1.
			if (Gooson.getMapType() == 1) {
				text_radio_1.setChecked(false);
				text_radio_2.setChecked(true);
			} else {
				text_radio_1.setChecked(true);
				text_radio_2.setChecked(false);
			}
			RadioGroup map = (RadioGroup) contentView.findViewById(R.id.radio_map);
			map.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// radio_1 stores map type 0 and radio_2 stores 1, matching the mapping used
					// for the initial state above.
					if (group.getCheckedRadioButtonId() == R.id.radio_1) {
						sendEventToGA("View_System", "Click_Defult_Map");
						Gooson.setMapType(0);
					} else {
						sendEventToGA("View_System", "Click_Baidu_Map");
						Gooson.setMapType(1);
					}
				}
			});

			TextView view = (TextView) contentView.findViewById(R.id.setting_directCall);
			text_check = (CheckBox) contentView.findViewById(R.id.setting_switch);
			// Fast call defaults to on when the preference has never been written. The listener is
			// attached after setChecked, so loading the value does not save it again.
			SharedPreferences settings = getSharedPreferences("guider_angel_care_v2", Activity.MODE_PRIVATE);
			text_check.setChecked(settings.getBoolean("fastCallOut", true));
			text_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					sendEventToGA("View_System", "Click_Fast_Call");
					SharedPreferences settings = getSharedPreferences("guider_angel_care_v2", Activity.MODE_PRIVATE);
					// commit writes synchronously, so the new value is on disk before the listener
					// returns.
					settings.edit().putBoolean("fastCallOut", isChecked).commit();
				}
			});

			// 設置訊息提示開關初始狀態
			SettingsToggleButton notifications_switch = (SettingsToggleButton) contentView.findViewById(R.id.notifications_switch);
			// Notifications default to on when the key is absent.
			notifications_switch.setChecked(settings.getBoolean("notificationsEnable", true));
			// 改變訊息提示狀態
			notifications_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					sendEventToGA("View_System", "Click_notifications_switch");
					SharedPreferences settings = getSharedPreferences("guider_angel_care_v2", Activity.MODE_PRIVATE);
					// 進行測試帳號檢查
					if (isUsingTestAccount()) {
						// A refused change puts the switch back to the stored value, so the switch
						// matches what was saved.
						showAlert(getString(R.string.alert_test_account));
						buttonView.setChecked(settings.getBoolean("notificationsEnable", true));
					} else if (!Util.hasNet(SettingActivity.this)) {
						handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_no_network)));
						buttonView.setChecked(settings.getBoolean("notificationsEnable", true));
					} else {
						// The preference is saved before the request is sent. Turning on starts
						// UpdateMsgIntentService with no progress dialog. Turning off sends
						// UpdateIntentService a request with the ApiAttr hash and timestamp and
						// shows a progress dialog that the receiver hides when the reply arrives.
						settings.edit().putBoolean("notificationsEnable", isChecked).commit();
						if (isChecked) {
							Intent intent = new Intent(SettingActivity.this, UpdateMsgIntentService.class);
							intent.putExtra("userLogin", true);
							intent.putExtra("action", 402);
							startService(intent);
						} else {
							ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(SettingActivity.this));
							Intent intent = new Intent(SettingActivity.this, UpdateIntentService.class);
							intent.putExtra("edit", true);
							intent.putExtra("action", 401);
							intent.putExtra("login_account", Gooson.getLoginAccount());
							intent.putExtra("account",  Gooson.getLoginAccount());
							intent.putExtra("hash", attr.getHashData());
							intent.putExtra("timestamp", attr.getTimeStamp());
							startService(intent);
							showProgress(getString(R.string.app_name), getString(R.string.alert_data_saving));
						}
					}
				}
			});

			// 登出按鈕按下
			contentView.findViewById(R.id.tvLogout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The panel slides out before the network check. The actual logout() runs only
					// when UpdateReceiver gets a success broadcast of type 4, not here.
					hideContentView(new hideContenViewInterface() {
						@Override
						public void onFinish() {
							sendEventToGA("View_System", "Click_Logout");
							if (!Util.hasNet(SettingActivity.this)) {
								// Without a network the message goes through the handler, which
								// hides any progress and shows alert_no_network; no request is
								// sent.
								handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_no_network)));
							} else {
								ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(SettingActivity.this));
								Intent intent = new Intent(SettingActivity.this, UpdateIntentService.class);
								intent.putExtra("action", 4);
								intent.putExtra("login_account", Gooson.getLoginAccount());
								intent.putExtra("account", Gooson.getLoginAccount());
								intent.putExtra("hash", attr.getHashData());
								intent.putExtra("timestamp", attr.getTimeStamp());
								intent.putExtra("edit", true);
								startService(intent);
								showProgress(getString(R.string.app_name), getString(R.string.logouting));
							}
						}
					});
				}
			});
			contentView.findViewById(R.id.tvFaq).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendEventToGA("View_System", "Click_QA");
					// popWebPage comes from the base class and is given the FAQ URL string
					// resource.
					popWebPage(getString(R.string.url_faq));
				}
			});
			contentView.findViewById(R.id.tvAboutUs).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendEventToGA("View_System", "Click_About_Us");
					popWebPage(getString(R.string.url_aboutus));
				}
			});
			
			// 顯示目前版本
			TextView tvVer = (TextView) contentView.findViewById(R.id.tvVersion);
			// Label text plus the versionName from PackageManager; a NameNotFoundException leaves
			// the label as laid out.
			try {
				if(tvVer == null) {
					MyApplication.log(TAG, "tvVer = null");
				} else {
					tvVer.setText(getString(R.string.setting_version)+ 
						getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
					tvVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
				}
			} catch (PackageManager.NameNotFoundException e) {
				if(MyApplication.inDebug) {
					e.printStackTrace();
				}
			}

			MyApplication.setTextSize(contentView.findViewById(R.id.tvMyAccount), GlobalTextSize.TEXT_LIST_ITEM_SUB);
			MyApplication.setTextSize(contentView.findViewById(R.id.tvCareTargetManage), GlobalTextSize.TEXT_LIST_ITEM_SUB);
			MyApplication.setTextSize(contentView.findViewById(R.id.setting_directCall), GlobalTextSize.TEXT_LIST_ITEM_SUB);
			MyApplication.setTextSize(contentView.findViewById(R.id.tvFaq), GlobalTextSize.TEXT_LIST_ITEM_SUB);
			MyApplication.setTextSize(contentView.findViewById(R.id.tvAboutUs), GlobalTextSize.TEXT_LIST_ITEM_SUB);
			MyApplication.setTextSize(contentView.findViewById(R.id.tvLogout), GlobalTextSize.TEXT_LIST_ITEM_SUB);
			MyApplication.setTextSize(contentView.findViewById(R.id.tvNotifications), GlobalTextSize.TEXT_LIST_ITEM_SUB);
			
			// Added on top of the activity's existing content and filling it, which lets the panel
			// slide in and out over it.
			addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Each call makes the panel visible and starts the slide-in from the right, whether the
		// view was just created or reused.
		contentView.setVisibility(View.GONE);
		Animation aniIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		contentView.setVisibility(View.VISIBLE);
		contentView.startAnimation(aniIn);
	}

	/**
	 * Shared close path: the back key and a tap on the panel both slide out and then finish,
	 * leaving the result as set earlier.
	 */
	public void hideContentViewAndFinish() {
		hideContentView(new hideContenViewInterface() {
			@Override
			public void onFinish() {
				finish();
			}
		});
	}

	/**
	 * Fills the account dialog from the cached JSON stored under "myacc_" plus the login account.
	 * The cache must hold a JSON array whose first object has name, email and phone. An empty
	 * string leaves the fields untouched, a JSON error is ignored, and nothing happens until
	 * dialogView exists.
	 */
	private void setMyAccountData() {
		if(dialogView != null) {
			String data = Util.readDataFromCatch(this, "myacc_"+Gooson.getLoginAccount());
			try {
				if (!data.equals("")) {
					JSONArray array = new JSONArray(data);
					JSONObject obj = array.getJSONObject(0);
					((EditText)dialogView.findViewById(R.id.etName)).setText(obj.optString("name"));
					((EditText)dialogView.findViewById(R.id.etEmail)).setText(obj.optString("email").matches(".+?@r.r+") ? "" : obj.optString("email"));
					((EditText)dialogView.findViewById(R.id.etPhone)).setText(obj.optString("phone"));
					// 我的帳號內的手機號碼只能輸入數字
					((EditText)dialogView.findViewById(R.id.etPhone)).addTextChangedListener(phoneWatcher);
				}
			} catch (JSONException e) {
				if(MyApplication.inDebug) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a fresh account dialog each time. The fields are filled from the cache at once, and
	 * an action 1 request is sent so that the receiver's type 1 success can refill them while the
	 * dialog is up. The Edit, Save and change-password buttons inside the view get CustomDialog
	 * click handlers; the Close button gets a null listener.
	 */
	private void showEditAccountDialog() {
		dialogView = View.inflate(this, R.layout.dialog_my_account, null);

		TextView lbl1 = (TextView)dialogView.findViewById(R.id.tvLbl1);
		TextView lbl2 = (TextView)dialogView.findViewById(R.id.tvLbl2);
		TextView lbl3 = (TextView)dialogView.findViewById(R.id.tvLbl3);
		EditText etName = (EditText)dialogView.findViewById(R.id.etName);
		EditText etEmail = (EditText)dialogView.findViewById(R.id.etEmail);
		EditText etPhone = (EditText)dialogView.findViewById(R.id.etPhone);
		// Must follow the inflate above, since setMyAccountData writes into dialogView.
		setMyAccountData();
		
		lbl1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		lbl2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		lbl3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		etName.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		etEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		etPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		
		// 發動取得用戶資料的動作
		ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(this));
		// The hash and timestamp come from ApiAttr built from the login account and last login
		// password; every request to UpdateIntentService in this class carries both.
		Intent intent = new Intent(SettingActivity.this, UpdateIntentService.class);
		intent.putExtra("action", 1);
		intent.putExtra("account", Gooson.getLoginAccount());
		intent.putExtra("hash", attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		startService(intent);
		
		dialog = new CustomDialog.Builder(this)
			.setTitle(getString(R.string.alert_my_account))
			.setView(dialogView)
			.setButtonClickEvent(dialogView.findViewById(R.id.btnEditPw), new CustomDialogInterface.onClickListener() {
				// Opens a second dialog for changing the password, and always returns false to
				// CustomDialog whatever happens inside.
				@Override
				public boolean onClick() {
					// 開啟修改密碼dialog,並進行相關事項-------------------------------
					// check有無網路
					if (!Util.hasNet(SettingActivity.this)) {
						showAlert(getString(R.string.alert_no_network));
					} else {
						final View pwView = View.inflate(SettingActivity.this, R.layout.dialog_change_pw, null);
						final EditText etNew = (EditText)pwView.findViewById(R.id.etNew);
						final EditText etNewCheck = (EditText)pwView.findViewById(R.id.etNewCheck);
						final EditText etOld = (EditText)pwView.findViewById(R.id.etOld);

						etNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
						etNewCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
						etOld.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);

						TextView lbl1 = (TextView)pwView.findViewById(R.id.tvLbl1);
						TextView lbl2 = (TextView)pwView.findViewById(R.id.tvLbl2);
						TextView lbl3 = (TextView)pwView.findViewById(R.id.tvLbl3);
						lbl1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
						lbl2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
						lbl3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxS);
						
						if(!isPause)
						new CustomDialog.Builder(SettingActivity.this)
							.setTitle(getString(R.string.alert_my_account_pw))
							.setView(pwView)
							.setRightButton(getString(R.string.btn_save), new CustomDialogInterface.onClickListener() {
								// Returns true only when the request has been sent or a field is
								// missing from the layout (the value named dialogCloseAble). Every
								// validation failure returns false and shows an alert.
								@Override
								public boolean onClick() {
									boolean dialogCloseAble = false;
									// 檢查狀態的正確性
									// 1. 所有的edit text不能有空值,
									// 2. 舊密碼不能出錯
									// 3. 新密碼的兩個地方不能不同
									// 4. 送出至後台
									// 5. 如有錯誤, 則跳出錯誤訊息
									if( etNew != null && etNewCheck != null && etOld != null) {
										// Checks run in order and stop at the first failure: any
										// empty field, then an old password different from the
										// stored last login password, then a new password outside
										// 8 to 12 characters, then the two new entries differing.
										// Example: "abc12345" (8) passes the length check, while
										// "abc123456789x" (13) fails.
										String newStr = etNew.getText().toString();
										String newStrCheck = etNewCheck.getText().toString();
										String oldStr = etOld.getText().toString();
										if( "".equals(newStr) || "".equals(newStrCheck) || "".equals(oldStr) ) {
											showAlert( getString(R.string.alert_column_not_fill));
										} else if(!PrefConstant.getLastLoginPw(SettingActivity.this).equals(oldStr)) {
											showAlert( getString(R.string.alert_old_pw_error) );
											// Only the wrong field is cleared, so the user retypes
											// just that one.
											etOld.setText("");
										} else if(newStr.length() < 8 || newStr.length() > 12) {
											showAlert( getString(R.string.alert_pw_length_description) );
										} else if(!newStr.equals(newStrCheck)){
											showAlert( getString(R.string.alert_pw_check_input_error) );
											etNewCheck.setText("");
										} else {
											showWaitProgress();
											// 發動修改密碼的更新動作
											newPw = newStr;	// 將新的密碼做一份暫存, 待修改成功後才改掉Last Login Password
											// The hash is still built from the old stored
											// password, since the change is not confirmed yet; the
											// receiver hides the wait progress when the reply
											// arrives.
											ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(SettingActivity.this));
											Intent intent = new Intent(SettingActivity.this, UpdateIntentService.class);
											intent.putExtra("action", 3);
											intent.putExtra("hash", attr.getHashData());
											intent.putExtra("timestamp", attr.getTimeStamp());
											intent.putExtra("account", Gooson.getLoginAccount());
											intent.putExtra("login_account", Gooson.getLoginAccount());
											intent.putExtra("edit", true);
											intent.putExtra("pw_old", oldStr);
											intent.putExtra("pw_new", newStr);
											startService(intent);
											dialogCloseAble = true;
										}
									} else {
										dialogCloseAble = true;
									}
									return dialogCloseAble;
								}
							})
							.setLeftButton(getString(R.string.btn_cancel), null)
							.create()
							.show();
					}
					// ---------------------------------------------------------
					return false;
				}
			})
			.setButtonClickEvent(dialogView.findViewById(R.id.btnEdit), new CustomDialogInterface.onClickListener() {
				@Override
				public boolean onClick() {
					// 開啟編輯按鈕---------------------------------------------
					// 1. check有無網路
					// 2. 將edit Text更改為可編輯
					// 3. 將編輯按鈕Gone, 儲存按鈕Visible
				if (!Util.hasNet(SettingActivity.this)) {
					// Without a network the fields stay read-only. Otherwise they become editable
					// and Save replaces Edit; a save reverses this, and a failed save reported by
					// the receiver restores the editable state.
					showAlert(getString(R.string.alert_no_network));
				} else {
					((EditText)dialogView.findViewById(R.id.etName)).setEnabled(true);
					((EditText)dialogView.findViewById(R.id.etEmail)).setEnabled(true);
					((EditText)dialogView.findViewById(R.id.etPhone)).setEnabled(true);
					dialogView.findViewById(R.id.btnEdit).setVisibility(View.GONE);
					dialogView.findViewById(R.id.btnSave).setVisibility(View.VISIBLE);
				}
					// ---------------------------------------------------------
					return false;
				}
			})
			.setButtonClickEvent(dialogView.findViewById(R.id.btnSave), new CustomDialogInterface.onClickListener() {
				@Override
				public boolean onClick() {
					// 開啟儲存按鈕-------------------------------
					// 1. 檢查text有無空值
					// 2. 檢查email的地址格式是否有誤
					// 3. 將editText的值送至後台
					// -----------------------------------------
					// 1.
					EditText etName = (EditText)dialogView.findViewById(R.id.etName);
					// The views are looked up from dialogView again, so they belong to the latest
					// dialog.
					EditText etEmail = (EditText)dialogView.findViewById(R.id.etEmail);
					EditText etPhone = (EditText)dialogView.findViewById(R.id.etPhone);
					String name = etName.getText().toString();
					String email = etEmail.getText().toString();
					String phone = etPhone.getText().toString();
					
					// Every field must be non-empty, then the email must match ".+?@.+", meaning
					// at least one character on each side of an '@': "x@y" passes, while "@y" and
					// "x@" fail.
					if( name.equals("") || email.equals("") || phone.equals("") ) {
						showAlert(getString(R.string.alert_my_account_input_err));
					} else
					// 2. ------
					if(!email.matches(".+?@.+")) {
						showAlert(getString(R.string.alert_email_format_error));
					} else {
						// 3.
						dialogView.findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
						// The form is locked and Edit restored before the reply arrives; a type 2
						// failure broadcast unlocks it again.
						dialogView.findViewById(R.id.btnSave).setVisibility(View.GONE);
						showWaitProgress();
						
						etName.setEnabled(false);
						etEmail.setEnabled(false);
						etPhone.setEnabled(false);
						ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(SettingActivity.this));
						Intent intent = new Intent(SettingActivity.this, UpdateIntentService.class);
						intent.putExtra("action", 2);
						intent.putExtra("hash", attr.getHashData());
						intent.putExtra("timestamp", attr.getTimeStamp());
						intent.putExtra("account", Gooson.getLoginAccount());
						intent.putExtra("login_account", Gooson.getLoginAccount());
						intent.putExtra("edit", true);
						intent.putExtra("my_name", ((EditText)etName).getText().toString());
						intent.putExtra("my_email", ((EditText)etEmail).getText().toString());
						intent.putExtra("my_phone", ((EditText)etPhone).getText().toString());
						startService(intent);
					}
					return false;
				}
			})
			.setCenterButton(getString(R.string.alert_close), null)
			.create();
		// The dialog is shown only while the activity is not paused, but the showing flag is set
		// either way.
		if(!isPause) dialog.show();
		isEditAccountDialogShowing = true;
	}

	/**
	 * Stores the callback and plays the slide-out; when it ends, the panel is set GONE and the
	 * callback runs. With no contentView nothing is animated and the callback never runs.
	 */
	private void hideContentView(hideContenViewInterface hideInterface) {
		afterHideAction = hideInterface;
		if (contentView != null) {
			Animation aniOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			aniOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					contentView.setVisibility(View.GONE);
					if (afterHideAction != null) {
						afterHideAction.onFinish();
					}
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationStart(Animation arg0) {}
			});
			// Kept visible so the animation plays; the end listener hides it.
			contentView.setVisibility(View.VISIBLE);
			contentView.startAnimation(aniOut);
		}
	}
	
	private void setClickEvent() {
		// Taps on the panel that no child view consumes close the screen.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideContentViewAndFinish();
			}
		});
	}

	/**
	 * Asks UpdateMsgIntentService for action 33 with the userLogin flag. A failure to start the
	 * service is swallowed and printed only in debug builds.
	 */
	private void updateInfo() {
		try {
			Intent intent = new Intent(SettingActivity.this, UpdateMsgIntentService.class);
			intent.putExtra("userLogin", true);
			intent.putExtra("action", 33);
			startService(intent);
		} catch (Exception e) {
			if(MyApplication.inDebug) {
				e.printStackTrace();
			}
		}
	}

	private void toActivity(Class<?> to) {
		// Starts the given activity without extras or flags.
		Intent intent = new Intent(this, to);
		startActivity(intent);
	}

	/**
	 * Run when the receiver gets a type 4 success. Turns off auto login and the test-account flag,
	 * sets the Gooson login state to false, and returns RESULT_OK with FINISH_TYPE_LOGOUT to the
	 * caller.
	 */
	private void logout() {
		hideProgress();
		Toast.makeText(this, getString(R.string.logou_success), Toast.LENGTH_SHORT).show();
		PrefConstant.setIsAutoLogin(SettingActivity.this, false);
		PrefConstant.setTestAccount(SettingActivity.this, false);
		Gooson.setLoginState(false);
		Intent intent = new Intent();
		intent.putExtra(KEY_FINISH_TYPE, FINISH_TYPE_LOGOUT);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void showMsg(String msg) {
		// Skipped while the activity is finishing, so no dialog is opened for an activity that is
		// closing.
		if(!isFinishing()) {
			CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogTheme1);
			dialog.setTitle(getString(R.string.text_alert));
			dialog.setMessage(msg);
			dialog.setCenterButton(getString(R.string.btn_confirm), null);
			dialog.show();
		}
	}

	/**
	 * Handles replies from the update services, acting only when the "account" extra equals the
	 * current login account. return_type 1 is success and 2 or 3 failure. Within each, the "type"
	 * extra picks the request: 1 user info, 2 account edit, 3 password change, and on success 4
	 * logout. Both branches hide the progress dialog first.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyApplication.log(TAG, "in UserInfoFragment - UpdateReceiver");
			MyApplication.log(TAG, "intent=[" + intent + "]");
			// Broadcasts without an account extra are only logged.
			if( !intent.hasExtra("account") ) {
				MyApplication.log(TAG, "no KEY_ACCOUNT, no action");
			} else {    
				String updateAccount = intent.getStringExtra("account");
				if(!updateAccount.equals(Gooson.getLoginAccount())) {
					MyApplication.log(TAG, "not current account...");
				} else {
					switch( intent.getIntExtra("return_type", 0) ) {
					case 1:
						hideProgress();
						switch ( intent.getIntExtra("type", 0) ) {
						case 1:	//getUserInfo
							// Refreshes the fields only once the account dialog has been opened.
							if(isEditAccountDialogShowing) {
								setMyAccountData();
							}
							break;
						case 2: // editAccount
							// Needs dialogView, since it rewrites the email field after the
							// success alert.
							showAlert(getString(R.string.alert_edit_success));
							// email為r@r.r這類預設值時, 轉為空string
							((EditText)dialogView.findViewById(R.id.etEmail)).setText(
								((EditText)dialogView.findViewById(R.id.etEmail)).getText().toString().trim().matches(".+?@r.r+") ? "" : 
								((EditText)dialogView.findViewById(R.id.etEmail)).getText().toString().trim()
							);
							break;
						case 3:
							// Only now does newPw replace the stored last login password, so later
							// requests hash with the new one.
							showAlert(getString(R.string.alert_pw_edit_success));
							// 成功修改whole app的password
							PrefConstant.setLastLoginPw(SettingActivity.this, newPw);

							break;
						case 4:
							logout();
							break;
						default:
							break;
						}
						break;
					case 2:
					case 3:
						// Failure branch: for types 1 and 2, shows the server message after
						// MyApplication.parseErrorCodeMessage has turned it into text.
						hideProgress();

						// for 失敗時
						switch ( intent.getIntExtra("type", 0) ) {
						case 1:	//getUserInfo
							showAlert(((MyApplication)getApplication()).parseErrorCodeMessage(intent.getStringExtra("message")));
							break;
						case 2:
							showAlert(getString(R.string.alert_edit_failed)+", " + ((MyApplication)getApplication()).parseErrorCodeMessage(intent.getStringExtra("message")));
 
							// Puts the form back into the editing state so the user can correct
							// the fields and save again.
							if(isEditAccountDialogShowing) {
								((EditText)dialogView.findViewById(R.id.etName)).setEnabled(true);
								((EditText)dialogView.findViewById(R.id.etEmail)).setEnabled(true);
								((EditText)dialogView.findViewById(R.id.etPhone)).setEnabled(true);
								dialogView.findViewById(R.id.btnEdit).setVisibility(View.GONE);
								dialogView.findViewById(R.id.btnSave).setVisibility(View.VISIBLE);
							}
							break;
						case 3:
							// newPw is left as is and the stored password does not change when the
							// change fails.
							showAlert(getString(R.string.alert_pw_edit_failed));
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
