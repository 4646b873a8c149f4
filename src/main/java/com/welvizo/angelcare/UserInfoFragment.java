/*
 * Shows a cared-for person's profile, three SOS contacts and three family contacts, and lets the
 * user edit them or retake photos. Display data always comes from cached files read by
 * loadCatchInfoData and loadCachPhoneData. refresh() shows that cache first and then starts
 * UpdateIntentService with action codes 11, 13 and 12 to fetch fresh data. UpdateReceiver,
 * registered in onResume for "forground" broadcasts, ignores other accounts and either reloads the
 * cache that matches the reported type or, after an edit or upload, requests the changed data
 * again. The SOS and family edit dialogs share editView and the etName/etPhone fields, so a save
 * handler reads whichever dialog was inflated last.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.BitmapHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener {

	/**
	 * Log tag used by the logging calls in this class; sendUpdateIntent writes the same text as a
	 * literal.
	 */
	final String TAG = "USER_INFO";

	/**
	 * Host activity, stored in onAttach and used as the Context for services, receivers, dialogs
	 * and cache reads; most entry points return early while it is null.
	 */
	Activity activity = null;
	/**
	 * Host cast to MainPageInterface; it stays null when the host does not implement that
	 * interface.
	 */
	MainPageInterface listener = null;
	/**
	 * Main-thread handler that onStart uses to delay the first refresh.
	 */
	Handler handler = new Handler();
	/**
	 * Bitmap decoded from the cached icon file; each loadUserImage call that finds the file
	 * replaces it.
	 */
	Bitmap photo = null;

	/**
	 * Labels showing the cache file's last-modified time; both phone labels show the same time
	 * because they read one shared file.
	 */
	private TextView t_update_info;
	private TextView t_update_sosphone;
	private TextView t_update_familyphone;

	/**
	 * Profile values filled from the cached info JSON; showEditInfoDialog seeds its inputs from
	 * their displayed text.
	 */
	private TextView tvName = null;
	private TextView tvGender = null;
	private TextView tvAddress = null;
	private TextView tvImei = null;
	private TextView tvMobile = null;

	/**
	 * SOS and family numbers as displayed, reduced to '+' and digits by loadCachPhoneData.
	 */
	private TextView tvSos1 = null;
	private TextView tvSos2 = null;
	private TextView tvSos3 = null;
	private TextView tvFamily1 = null;
	private TextView tvFamily2 = null;
	private TextView tvFamily3 = null;

	/**
	 * Names as displayed, already shortened by getTrueLengthStr; the edit dialogs copy this
	 * shortened text.
	 */
	private TextView tvSosName1 = null;
	private TextView tvSosName2 = null;
	private TextView tvSosName3 = null;
	private TextView tvFamilyName1 = null;
	private TextView tvFamilyName2 = null;
	private TextView tvFamilyName3 = null;

	/**
	 * Each box opens the camera for family slot 1, 2 or 3; the image views show pictures fetched
	 * by downloadImage.
	 */
	private RelativeLayout photo_box_1, photo_box_2, photo_box_3;
	private ImageView photo_name_family_1, photo_name_family_2,
			photo_name_family_3;

	/**
	 * Person's own icon; tapping it opens the camera with the user switch code.
	 */
	ImageView imgIcon = null;

	/**
	 * Root view of the edit dialog most recently inflated; every show*Dialog call replaces it.
	 */
	private View editView = null;

	/**
	 * Inputs of the profile dialog, rebound on each showEditInfoDialog call and read by
	 * click_saveEditInfo.
	 */
	private EditText etEditName = null;
	private RadioGroup rgGender = null;
	private EditText etEditMobile = null;
	private EditText etEditAddress = null;
	/**
	 * Inputs shared by the SOS and family dialogs; the last dialog shown owns them.
	 */
	private EditText etName1 = null;
	private EditText etName2 = null;
	private EditText etName3 = null;
	private EditText etPhone1 = null;
	private EditText etPhone2 = null;
	private EditText etPhone3 = null;

	/**
	 * Cancel handler; it only returns true, the same value every save handler here returns.
	 */
	private CustomDialogInterface.onClickListener click_cancelEdit = new CustomDialogInterface.onClickListener() {

		@Override
		public boolean onClick() {

			return true;
		}
	};
	/**
	 * Sends the edited profile with action 14; UpdateReceiver answers a type 14 success with a
	 * message and a fresh action 11 request.
	 */
	private CustomDialogInterface.onClickListener click_saveEditInfo = new CustomDialogInterface.onClickListener() {

		@Override
		public boolean onClick() {
			String name = etEditName.getText().toString();
			// Any checked id other than radioMale, including none checked, becomes 2, matching the
			// "1"/"2" codes that getGenderStr decodes.
			int gender = rgGender.getCheckedRadioButtonId() == R.id.radioMale ? 1
					: 2;
			String phone = etEditMobile.getText().toString();
			String address = etEditAddress.getText().toString();
			// The progress indicator stays up until UpdateReceiver gets a return_type 1, 2 or 3
			// broadcast and calls hideProgress.
			showWaitProgress(getActivity());
			// Every request carries the hash and timestamp from an ApiAttr built from the login
			// account and the last login password.
			ApiAttr tmp = new ApiAttr(Gooson.getLoginAccount(),
					PrefConstant.getLastLoginPw(activity));

			Intent map = new Intent(activity, UpdateIntentService.class);
			map.putExtra("action", 14);
			map.putExtra("edit", true);

			// "account" is the person being viewed and "login_account" the signed-in user;
			// UpdateReceiver matches replies against the viewed account.
			map.putExtra("account", Gooson.getCurrentUserAccount());
			map.putExtra("hash", tmp.getHashData());
			map.putExtra("timestamp", tmp.getTimeStamp());
			map.putExtra("login_account", Gooson.getLoginAccount());

			map.putExtra("edit_name", name);
			// Gender is sent as the string "1" or "2".
			map.putExtra("edit_gender", "" + gender);
			map.putExtra("edit_phone", phone);
			map.putExtra("edit_ader", address);
			activity.startService(map);

			return true;
		}
	};
	// Keeps only digits, allowing a leading '+'
	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable e) {
			// An empty field needs no check.
			if (e.length() > 0) {
				// A leading character that is not a digit or '+' is dropped; editing the Editable
				// re-runs afterTextChanged, so "ab1" becomes "b1" and then "1".
				if (e.charAt(0) > '9'
						|| (e.charAt(0) < '0' && e.charAt(0) != '+')) {
					e.delete(0, 1);
				} else {
					// Deletes the first non-digit after position 0, one per pass, so a later '+'
					// is removed too: "12+3" has '+' at index 2 and becomes "123".
					for (int i = 1; i < e.length() - 1; i++) {
						if (e.charAt(i) > '9' || e.charAt(i) < '0') {
							e.delete(i, i + 1);
							break;
						}
					}
				}
			}
		}
	};
	// Limits names to 12 single-byte or 6 multi-byte characters
	private TextWatcher nameWatcher = new TextWatcher() {
		// Text captured in onTextChanged and classified in afterTextChanged; one watcher instance
		// serves all three name fields, so this holds whichever field changed last.
		private CharSequence s = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			this.s = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable e) {
			if (e.length() > 0) {
				// Equal byte and char counts mean every character encodes in one byte: "John" has
				// 4 of each and gets the 12 limit, while one multi-byte character such as a CJK
				// ideograph switches the whole name to the 6 limit.
				if (("" + s).getBytes().length == s.length()) {
					if (e.length() > 12) {
						// The deletion re-triggers the watcher, and the shorter text then passes
						// the length test.
						e.delete(12, e.length());
					}
				} else {
					if (e.length() > 6) {
						e.delete(6, e.length());
					}
				}
			}
		}
	};
	/**
	 * Sends the three SOS names and numbers with action 15; a success reply re-requests phone data
	 * with action 13.
	 */
	private CustomDialogInterface.onClickListener click_saveSosPhone = new CustomDialogInterface.onClickListener() {

		@Override
		public boolean onClick() {

			String sosPhone1 = etPhone1.getText().toString();
			String sosPhone2 = etPhone2.getText().toString();
			String sosPhone3 = etPhone3.getText().toString();
			String sosName1 = etName1.getText().toString();
			String sosName2 = etName2.getText().toString();
			String sosName3 = etName3.getText().toString();

			Intent map = new Intent(activity, UpdateIntentService.class);
			map.putExtra("action", 15);
			map.putExtra("edit", true);

			showWaitProgress(getActivity());
			ApiAttr tmp = new ApiAttr(Gooson.getLoginAccount(),
					PrefConstant.getLastLoginPw(activity));
			map.putExtra("account", Gooson.getCurrentUserAccount());
			map.putExtra("hash", tmp.getHashData());
			map.putExtra("timestamp", tmp.getTimeStamp());
			map.putExtra("login_account", Gooson.getLoginAccount());

			// These keys are the same for the family save; only the action code, 15 or 16,
			// separates SOS from family.
			map.putExtra("edit_n1", sosName1);
			map.putExtra("edit_sp1", sosPhone1);
			map.putExtra("edit_n2", sosName2);
			map.putExtra("edit_sp2", sosPhone2);
			map.putExtra("edit_n3", sosName3);
			map.putExtra("edit_sp3", sosPhone3);
			activity.startService(map);
			return true;
		}
	};
	/**
	 * Family-contact save; it reads the shared fields like the SOS save but sends action 16.
	 */
	private CustomDialogInterface.onClickListener click_saveFamilyPhone = new CustomDialogInterface.onClickListener() {

		@Override
		public boolean onClick() {
			String familyPhone1 = etPhone1.getText().toString();
			String familyPhone2 = etPhone2.getText().toString();
			String familyPhone3 = etPhone3.getText().toString();
			String familyName1 = etName1.getText().toString();
			String familyName2 = etName2.getText().toString();
			String familyName3 = etName3.getText().toString();
			showWaitProgress(getActivity());
			Intent map = new Intent(activity, UpdateIntentService.class);
			map.putExtra("action", 16);
			map.putExtra("edit", true);

			ApiAttr tmp = new ApiAttr(Gooson.getLoginAccount(),
					PrefConstant.getLastLoginPw(activity));
			map.putExtra("account", Gooson.getCurrentUserAccount());
			map.putExtra("hash", tmp.getHashData());
			map.putExtra("timestamp", tmp.getTimeStamp());
			map.putExtra("login_account", Gooson.getLoginAccount());

			map.putExtra("edit_n1", familyName1);
			map.putExtra("edit_sp1", familyPhone1);
			map.putExtra("edit_n2", familyName2);
			map.putExtra("edit_sp2", familyPhone2);
			map.putExtra("edit_n3", familyName3);
			map.putExtra("edit_sp3", familyPhone3);
			activity.startService(map);
			return true;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The screen name is set before the app-view hit is built so that the hit carries it.
		easyTracker.set("&cd", "View_Care_Info");
		easyTracker.send(MapBuilder.createAppView().build());
		try {
			// A host without MainPageInterface is only logged, and listener stays null.
			listener = (MainPageInterface) activity;
		} catch (ClassCastException e) {

			MyApplication.log(TAG, "class[" + activity.toString()
					+ "]must implements MainPageInterface");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The receiver from onResume is removed only here, so it keeps receiving while the
		// fragment is merely paused; clearing the field lets a later onResume register a new one.
		if (receiver != null && activity != null) {
			try {
				activity.unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
				// Unregister failures are printed only in debug builds.
				if (MyApplication.inDebug)
					e.printStackTrace();
			}
		}

	}

	@Override
	public void onFooterBarChangePage() {
		// Switching to this page through the footer reloads the cache and requests all three data
		// sets again.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the page, binds its views and wires click handlers; test accounts get an alert
		// instead of the camera or an edit dialog.
		View v = inflater.inflate(R.layout.fragment_user_info, container,
				false);

		t_update_info = (TextView) v.findViewById(R.id.text_update_time_info);
		t_update_sosphone = (TextView) v
				.findViewById(R.id.text_update_time_sosphone);
		t_update_familyphone = (TextView) v
				.findViewById(R.id.text_update_time_familyphone);
		tvSos1 = (TextView) v.findViewById(R.id.text_phone_sos_1);
		tvSos2 = (TextView) v.findViewById(R.id.text_phone_sos_2);
		tvSos3 = (TextView) v.findViewById(R.id.text_phone_sos_3);
		tvFamily1 = (TextView) v.findViewById(R.id.text_phone_family_1);
		tvFamily2 = (TextView) v.findViewById(R.id.text_phone_family_2);
		tvFamily3 = (TextView) v.findViewById(R.id.text_phone_family_3);
		tvSosName1 = (TextView) v.findViewById(R.id.text_name_sos_1);
		tvSosName2 = (TextView) v.findViewById(R.id.text_name_sos_2);
		tvSosName3 = (TextView) v.findViewById(R.id.text_name_sos_3);
		tvFamilyName1 = (TextView) v.findViewById(R.id.text_name_family_1);
		tvFamilyName2 = (TextView) v.findViewById(R.id.text_name_family_2);
		tvFamilyName3 = (TextView) v.findViewById(R.id.text_name_family_3);

		photo_name_family_1 = (ImageView) v
				.findViewById(R.id.photo_name_family_1);
		photo_name_family_2 = (ImageView) v
				.findViewById(R.id.photo_name_family_2);
		photo_name_family_3 = (ImageView) v
				.findViewById(R.id.photo_name_family_3);

		tvName = (TextView) v.findViewById(R.id.text_userinfo_name);
		tvGender = (TextView) v.findViewById(R.id.text_userinfo_sex);
		tvAddress = (TextView) v.findViewById(R.id.text_userinfo_address);
		tvImei = (TextView) v.findViewById(R.id.text_userinfo_imei);
		tvMobile = (TextView) v.findViewById(R.id.text_userinfo_mobile);

		imgIcon = (ImageView) v.findViewById(R.id.image_userIcon);
		// takeCamera receives a switch code from the host that identifies which photo is being
		// replaced.
		imgIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PrefConstant.isTestAccount(v.getContext())) {
					showAlert(getString(R.string.alert_test_account));
				} else {
					sendEventToGA("View_Care_Info", "Click_Edit_Self_Photo");
					listener.takeCamera(listener.getSwitchCodeUser());
				}

			}
		});

		photo_box_1 = (RelativeLayout) v.findViewById(R.id.photo_box_1);
		photo_box_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PrefConstant.isTestAccount(v.getContext())) {
					showAlert(getString(R.string.alert_test_account));
				} else {
					sendEventToGA("View_Care_Info", "Click_Edit_Family_Photo");
					listener.takeCamera(listener.getSwitchCodeFamily_1());
				}

			}
		});
		photo_box_2 = (RelativeLayout) v.findViewById(R.id.photo_box_2);
		photo_box_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PrefConstant.isTestAccount(v.getContext())) {
					showAlert(getString(R.string.alert_test_account));
				} else {
					sendEventToGA("View_Care_Info", "Click_Edit_Family_Photo");
					listener.takeCamera(listener.getSwitchCodeFamily_2());
				}

			}
		});
		photo_box_3 = (RelativeLayout) v.findViewById(R.id.photo_box_3);
		photo_box_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PrefConstant.isTestAccount(v.getContext())) {
					showAlert(getString(R.string.alert_test_account));
				} else {
					sendEventToGA("View_Care_Info", "Click_Edit_Family_Photo");
					listener.takeCamera(listener.getSwitchCodeFamily_3());
				}
			}
		});

		v.findViewById(R.id.text_title_user_info).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						sendEventToGA("View_Care_Info", "Click_Edit_Self_Info");
						// This click has no test-account check of its own because
						// showEditInfoDialog makes it; isDetached keeps a dialog from opening
						// after the fragment leaves its activity.
						if (!isDetached())
							showEditInfoDialog();
					}
				});
		v.findViewById(R.id.text_title_phone_sos).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (PrefConstant.isTestAccount(v.getContext())) {
							showAlert(getString(R.string.alert_test_account));
						} else {
							sendEventToGA("View_Care_Info", "Click_Edit_Alarm_Call");
							if (!isDetached())
								showEditSosPhoneDialog();
						}
					}
				});
		v.findViewById(R.id.text_title_phone_family).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (PrefConstant.isTestAccount(v.getContext())) {
							showAlert(getString(R.string.alert_test_account));
						} else {
							sendEventToGA("View_Care_Info", "Click_Edit_Family_Call");
							if (!isDetached())
								showEditFamilyPhoneDialog();
						}
					}
				});
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (activity != null) {
			// The views are looked up through activity.findViewById, so they must already be
			// attached to the activity's hierarchy, which holds by onStart.
			setTextSize();
			if (listener != null) {
				listener.setHeaderTitle(getString(R.string.btn_menu_userdata));
			}
			// refresh runs 200 ms later; loadUserImage decodes to imgIcon's width and height,
			// which stay 0 until layout has run.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					refresh();
				}
			}, 200);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tells the host which fragment is current.
		listener.setNowFragment(this);
		// A non-null receiver means one is already registered, so later resumes register nothing
		// new.
		if (receiver == null) {
			try {
				// The action string must match the sender's exactly, including its spelling.
				IntentFilter filter = new IntentFilter("forground");
				receiver = new UpdateReceiver();
				activity.registerReceiver(receiver, filter);
			} catch (Exception e) {
				if (MyApplication.inDebug)
					e.printStackTrace();
			}
		}
	}

	public void refresh() {
		// The cache is shown first so the page fills at once; replies to the three requests arrive
		// in UpdateReceiver, which then reloads from the cache.
		loadCatchInfoData(Gooson.getCurrentUserAccount());
		loadCachPhoneData(Gooson.getCurrentUserAccount());

		sendUpdateIntent(11);
		sendUpdateIntent(13);
		sendUpdateIntent(12);

	}

	private void setTextSize() {
		// Section titles get TEXT_LIST_ITEM2 and labels and values get TEXT_LIST_ITEM_SUB.
		setTitleTextSize(R.id.text_title_user_info, R.id.text_title_phone_sos,
				R.id.text_title_phone_family);
		setLabelTextSize(R.id.text_label_name, R.id.text_label_gender,
				R.id.text_label_address, R.id.text_label_imei,
				R.id.text_label_mobile, R.id.text_label_phone_sos_1,
				R.id.text_label_phone_sos_2, R.id.text_label_phone_sos_3);
		setLabelTextSize(R.id.text_userinfo_name, R.id.text_userinfo_sex,
				R.id.text_userinfo_address, R.id.text_userinfo_imei,
				R.id.text_userinfo_mobile, R.id.text_name_sos_1,
				R.id.text_name_sos_2, R.id.text_name_sos_3,
				R.id.text_name_family_1, R.id.text_name_family_2,
				R.id.text_name_family_3, R.id.text_phone_sos_1,
				R.id.text_phone_sos_2, R.id.text_phone_sos_3,
				R.id.text_phone_family_1, R.id.text_phone_family_2,
				R.id.text_phone_family_3);

	}

	private void setTitleTextSize(int... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(activity.findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM2);
		}
	}

	private void setLabelTextSize(int... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(activity.findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}

	/**
	 * Builds and starts a service request for one action code; only these requests add "uuid" from
	 * Gooson.getDeviceIMEI, and the save handlers omit it.
	 */
	private void sendUpdateIntent(int updateCode) {
		Intent intent = new Intent(activity, UpdateIntentService.class);
		intent.putExtra("action", updateCode);

		// A new ApiAttr is built for each request, so the hash and timestamp always come from the
		// current login values.
		ApiAttr tmp = new ApiAttr(Gooson.getLoginAccount(),
				PrefConstant.getLastLoginPw(activity));
		MyApplication.log("USER_INFO", "hash=[" + tmp.getHashData() + "]");
		MyApplication.log("USER_INFO",
				"timestamp=[" + tmp.getTimeStamp() + "]");
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", tmp.getHashData());
		intent.putExtra("timestamp", tmp.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());

		intent.putExtra("uuid", Gooson.getDeviceIMEI());

		activity.startService(intent);
	}

	/**
	 * Sets a text size in pixels; the view at resId must be a TextView or a subclass such as
	 * RadioButton, or the cast throws.
	 */
	private void setTextSizeL(View root, int resId) {
		((TextView) root.findViewById(resId)).setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
	}

	private void showEditInfoDialog() {

		// The info title's click handler calls this with no test-account check, so test accounts
		// are stopped here.
		if (PrefConstant.isTestAccount(getActivity())) {
			showAlert(getString(R.string.alert_test_account));
			return;
		}
		if (activity == null)
			return;
		editView = View.inflate(activity, R.layout.dialog_edit_user_info, null);
		etEditName = (EditText) editView.findViewById(R.id.et_name);
		rgGender = (RadioGroup) editView.findViewById(R.id.radioGender);
		etEditMobile = (EditText) editView.findViewById(R.id.et_mobile);
		etEditAddress = (EditText) editView.findViewById(R.id.et_address);

		etEditName.setText(tvName.getText());
		// Compares the displayed gender with the localized male string; any other text, including
		// an empty one, selects female.
		rgGender.check(tvGender.getText()
				.toString()
				.equals(getString(R.string.male)) ? R.id.radioMale
				: R.id.radioFemale);
		etEditMobile.setText(tvMobile.getText().toString());
		// Each dialog inflates new EditTexts, so each one gets its watchers exactly once.
		etEditMobile.addTextChangedListener(phoneWatcher);
		etEditAddress.setText(tvAddress.getText().toString());
		setTextSizeL(editView, R.id.text_label_name);
		setTextSizeL(editView, R.id.text_label_gender);
		setTextSizeL(editView, R.id.radioMale);
		setTextSizeL(editView, R.id.radioFemale);
		setTextSizeL(editView, R.id.text_label_mobile);
		setTextSizeL(editView, R.id.text_label_address);
		etEditName.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		etEditMobile.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		etEditAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);

		// Checked after the view is built, so a detach while building stops the dialog from being
		// shown.
		if (!isDetached()) {
			new CustomDialog.Builder(activity, R.style.CustomDialogTheme1)
					.setView(editView)
					.setTitle(getString(R.string.edit_user_info))
					.setLeftButton(getString(R.string.btn_cancel),
							click_cancelEdit)
					.setRightButton(getString(R.string.btn_confirm),
							click_saveEditInfo).create().show();
		}
	}

	private void showEditSosPhoneDialog() {
		// Builds and shows the SOS dialog, seeded from the displayed SOS numbers and names.
		if (activity == null)
			return;
		if (isDetached())
			return;
		editView = View.inflate(activity, R.layout.dialog_edit_sos_phone, null);

		etName1 = (EditText) editView.findViewById(R.id.et_name_1);
		etName2 = (EditText) editView.findViewById(R.id.et_name_2);
		etName3 = (EditText) editView.findViewById(R.id.et_name_3);

		etPhone1 = (EditText) editView.findViewById(R.id.et_phone_1);
		etPhone2 = (EditText) editView.findViewById(R.id.et_phone_2);
		etPhone3 = (EditText) editView.findViewById(R.id.et_phone_3);

		// Watchers are attached before setText, so seeded values are filtered too: a 13-character
		// ASCII name shown as 12 characters plus "..." is cut to its first 12 characters in the
		// field.
		etName1.addTextChangedListener(nameWatcher);
		etName2.addTextChangedListener(nameWatcher);
		etName3.addTextChangedListener(nameWatcher);
		etPhone1.addTextChangedListener(phoneWatcher);
		etPhone2.addTextChangedListener(phoneWatcher);
		etPhone3.addTextChangedListener(phoneWatcher);

		etPhone1.setText(tvSos1.getText().toString());
		etPhone2.setText(tvSos2.getText().toString());
		etPhone3.setText(tvSos3.getText().toString());

		etName1.setText(tvSosName1.getText().toString());
		etName2.setText(tvSosName2.getText().toString());
		etName3.setText(tvSosName3.getText().toString());
		setTextSizeL(editView, R.id.label_title_1);
		setTextSizeL(editView, R.id.label_title_2);
		setTextSizeL(editView, R.id.label_title_3);
		if (!isDetached()) {
			new CustomDialog.Builder(activity, R.style.CustomDialogTheme1)
					.setView(editView)
					.setTitle(getString(R.string.edit_sos_phone))
					.setLeftButton(getString(R.string.btn_cancel),
							click_cancelEdit)
					.setRightButton(getString(R.string.btn_confirm),
							click_saveSosPhone).create().show();
		}
	}

	private void showEditFamilyPhoneDialog() {
		// Same as the SOS dialog except for the layout, the seeded values and the save handler.
		if (activity == null)
			return;

		if (isDetached())
			return;

		editView = View.inflate(activity, R.layout.dialog_edit_family_phone,
				null);

		etName1 = (EditText) editView.findViewById(R.id.et_name_1);
		etName2 = (EditText) editView.findViewById(R.id.et_name_2);
		etName3 = (EditText) editView.findViewById(R.id.et_name_3);

		etPhone1 = (EditText) editView.findViewById(R.id.et_phone_1);
		etPhone2 = (EditText) editView.findViewById(R.id.et_phone_2);
		etPhone3 = (EditText) editView.findViewById(R.id.et_phone_3);

		etName1.addTextChangedListener(nameWatcher);
		etName2.addTextChangedListener(nameWatcher);
		etName3.addTextChangedListener(nameWatcher);
		etPhone1.addTextChangedListener(phoneWatcher);
		etPhone2.addTextChangedListener(phoneWatcher);
		etPhone3.addTextChangedListener(phoneWatcher);

		etPhone1.setText(tvFamily1.getText().toString());
		etPhone2.setText(tvFamily2.getText().toString());
		etPhone3.setText(tvFamily3.getText().toString());
		etName1.setText(tvFamilyName1.getText().toString());
		etName2.setText(tvFamilyName2.getText().toString());
		etName3.setText(tvFamilyName3.getText().toString());
		setTextSizeL(editView, R.id.label_title_1);
		setTextSizeL(editView, R.id.label_title_2);
		setTextSizeL(editView, R.id.label_title_3);

		if (!isDetached()) {
			new CustomDialog.Builder(activity, R.style.CustomDialogTheme1)
					.setView(editView)
					.setTitle(getString(R.string.edit_family_phone))
					.setLeftButton(getString(R.string.btn_cancel),
							click_cancelEdit)
					.setRightButton(getString(R.string.btn_confirm),
							click_saveFamilyPhone).create().show();
		}
	}

	private void loadCatchInfoData(String account) {
		// Reads the cached "info_<account>" file; a last-modified time of 0 counts as no cache,
		// and the views stay as they were.
		if (activity == null) {
			MyApplication.log(TAG, "activity is null..");
			return;
		}
		long lastModify = Util.getCatchDataLastModify(activity, "info_"
				+ account);
		if (lastModify == 0) {
			MyApplication.log(TAG, "info file haven't been modify");
		} else {
			try {
				// Formatted with the device's default locale and time zone; a formatting exception
				// is printed and the JSON is still read.
				t_update_info.setText(getString(R.string.update_time) + "("
						+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
								.format(new Date(lastModify)) + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String data = Util.readDataFromCatch(activity, "info_" + account);
			MyApplication.log(TAG, "load data[" + data + "]");
			try {
				// Expects a JSON array whose first object holds name, phone, sex, address and
				// imei; a missing key gives "", and a parse failure leaves every view unchanged.
				JSONObject obj = new JSONArray(data).getJSONObject(0);

				String name = obj.optString("name", "");
				String phone = obj.optString("phone", "");
				String gender = obj.optString("sex", "");

				tvName.setText(name);
				tvGender.setText(getGenderStr(gender));
				tvAddress.setText(obj.optString("address", ""));
				tvImei.setText(obj.optString("imei", ""));
				tvMobile.setText(phone);

				// Uses the current account instead of the parameter; the two are equal when called
				// from UpdateReceiver, because it drops broadcasts for other accounts.
				loadUserImage(Gooson.getCurrentUserAccount());
			} catch (JSONException e) {
				if (MyApplication.inDebug)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Maps "1" to male and "2" to female; any other value shows as empty.
	 */
	private String getGenderStr(String value) {
		return (value.equals("1") ? getString(R.string.male) : value
				.equals("2") ? getString(R.string.female) : "");
	}

	private void loadUserImage(String account) {
		// Decodes the cached "info_icon_<account>" file to imgIcon's current size; without the
		// file the default launcher icon is shown.
		File f = Util.getCatchFile(activity, "info_icon_" + account);
		MyApplication.log(TAG, "load fila path=[" + f.getAbsolutePath() + "]");
		if (f.exists()) {
			photo = Util.decodeBitmap(f, imgIcon.getWidth(),
					imgIcon.getHeight());
			imgIcon.setImageBitmap(photo);
		} else {
			imgIcon.setImageResource(R.drawable.ic_launcher1);
			MyApplication.log(TAG, "icon file not exist...");
		}
	}

	private void loadCachPhoneData(String account) {
		if (activity == null) {
			MyApplication.log(TAG, "activity is null..");
			return;
		}
		// The SOS and family sections share one "userphone_<account>" file, so one timestamp feeds
		// both labels.
		long lastModify = Util.getCatchDataLastModify(activity, "userphone_"
				+ account);
		if (lastModify == 0) {
			MyApplication.log(TAG, "file haven't been modify");
		} else {
			t_update_sosphone.setText(getString(R.string.update_time) + "("
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.format(new Date(lastModify)) + ")");
			t_update_familyphone.setText(getString(R.string.update_time) + "("
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.format(new Date(lastModify)) + ")");
			String data = Util.readDataFromCatch(activity, "userphone_"
					+ account);
			MyApplication.log(TAG, "load data[" + data + "]");
			// Cached but empty data clears all twelve phone and name views.
			if (data.equals("")) {
				tvSos1.setText("");
				tvSos2.setText("");
				tvSos3.setText("");
				tvFamily1.setText("");
				tvFamily2.setText("");
				tvFamily3.setText("");
				tvSosName1.setText("");
				tvSosName2.setText("");
				tvSosName3.setText("");
				tvFamilyName1.setText("");
				tvFamilyName2.setText("");
				tvFamilyName3.setText("");

			} else {
				try {
					JSONObject obj = new JSONArray(data).getJSONObject(0);
					new JSONArray();

					// getJSONArray throws when familyIconList is missing, which skips every update
					// below because it runs before the first setText.
					JSONArray familyPic = obj.getJSONArray("familyIconList");

					// Removes every character except '+' and digits, so "(02) 1234-5678" becomes
					// "0212345678".
					tvSos1.setText(obj.optString("personPhone1", "").replaceAll("[^+0123456789]+", ""));
					tvSos2.setText(obj.optString("personPhone2", "").replaceAll("[^+0123456789]+", ""));
					tvSos3.setText(obj.optString("personPhone3", "").replaceAll("[^+0123456789]+", ""));
					tvFamily1.setText(obj.optString("familyPhone1", "").replaceAll("[^+0123456789]+", ""));
					tvFamily2.setText(obj.optString("familyPhone2", "").replaceAll("[^+0123456789]+", ""));
					tvFamily3.setText(obj.optString("familyPhone3", "").replaceAll("[^+0123456789]+", ""));

					// Names are shortened for display only; the cache keeps the full text.
					tvSosName1.setText(getTrueLengthStr(obj.optString("personName1", "")));
					tvSosName2.setText(getTrueLengthStr(obj.optString("personName2", "")));
					tvSosName3.setText(getTrueLengthStr(obj.optString("personName3", "")));
					tvFamilyName1.setText(getTrueLengthStr(obj.optString("familyName1", "")));
					tvFamilyName2.setText(getTrueLengthStr(obj.optString("familyName2", "")));
					tvFamilyName3.setText(getTrueLengthStr(obj.optString("familyName3", "")));

					// optString returns "" for a missing index; new URL("") then throws inside
					// downloadImage, and the slot shows icon_people.
					downloadImage(familyPic.optString(0), photo_name_family_1);
					downloadImage(familyPic.optString(1), photo_name_family_2);
					downloadImage(familyPic.optString(2), photo_name_family_3);

				} catch (JSONException e) {
					if (MyApplication.inDebug)
						e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Fetches and decodes an image on a new thread; the Handler, created on the calling main
	 * thread, applies the result on that thread.
	 */
	private void downloadImage(final String urlStr, final ImageView im) {
		final Handler getPic = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					MyApplication.log(getClass().getName(), "url=[" + urlStr
							+ "]");
					MyApplication.log(getClass().getName(), "msg !=null, msg.obj=["
							+ msg.obj + "]");
					if (msg.obj == null) {
						im.setImageResource(R.drawable.icon_people);
					} else {
						im.setImageBitmap((Bitmap) msg.obj);
					}
				} else {
					MyApplication.log(getClass().getName(), "msg = null");
				}
			}
		};
		new Thread() {
			public void run() {
				// The message is sent even when the fetch fails; its obj is then null and the
				// handler shows icon_people.
				Message msg = new Message();

				try {
					URL url = new URL(urlStr);

					InputStream is = (InputStream) url.getContent();
					if (is != null) {
						System.gc();
						is = new BitmapHandler.FlushedInputStream(is);
						// decodeStream returns null for undecodable data, which also leads to the
						// icon_people placeholder.
						msg.obj = BitmapFactory.decodeStream(is);

						is.close();
						System.gc();
					}
				} catch (Exception e) {
					if (MyApplication.inDebug)
						e.printStackTrace();
				}

				getPic.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Applies the nameWatcher byte test for display: "Christopherson" has 14 ASCII characters and
	 * becomes "Christophers...", and a non-ASCII name keeps 6 characters before "...".
	 */
	private String getTrueLengthStr(String str) {

		if (str.getBytes().length == str.length()) {
			if (str.length() > 12) {
				str = str.substring(0, 12) + "...";
			}
		} else {
			if (str.length() > 6) {
				str = str.substring(0, 6) + "...";
			}
		}
		return str;
	}

	/**
	 * Non-null while registered; onResume and onDestroy test it to decide whether to register or
	 * unregister.
	 */
	UpdateReceiver receiver = null;

	/**
	 * Handles service results for the viewed account only: return_type 2 or 3 is a failure, 1 a
	 * success routed by "type".
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String updateAccount = intent.getStringExtra("account");
			if (updateAccount == null)
				return;
			if (!updateAccount.equals(Gooson.getCurrentUserAccount()))
				return;

			// Missing extras default to 0 and -1, which match no branch, so such broadcasts are
			// ignored.
			int returnType = intent.getIntExtra("return_type", 0);
			int updateType = intent.getIntExtra("type", -1);
			if (returnType == 2 || returnType == 3) {

				// Runs for background refresh replies as well, so any reply also closes a progress
				// indicator opened by a save.
				hideProgress();
				if (updateType != 12) {
					String message = intent.getStringExtra("message");
					// The "message" extra is mapped through parseErrorCodeMessage before it is
					// shown; a failure of the icon request 12 stays silent.
					message = ((MyApplication) activity.getApplication())
							.parseErrorCodeMessage(message);
					showAlert(message);
				}
			} else if (returnType == 1) {
				hideProgress();
				switch (updateType) {
				// 使用者資訊
				case 11:
					loadCatchInfoData(updateAccount);
					break;
				// 電話號碼
				case 13:
					MyApplication.log(TAG, "--- 更新使用者電話");
					loadCachPhoneData(updateAccount);
					break;
				case 12:
					MyApplication.log(TAG, "--- 更新使用者資訊的icon");
					loadUserImage(updateAccount);
					break;
				// Each completed edit re-requests what it changed: 14 and 17 request info (11),
				// and 15 and 16 request phone data (13).
				case 14:
					MyApplication.log(TAG, "--- 使用者資訊編輯完畢");
					showAlert(getString(R.string.msg_user_info_update_finish));

					sendUpdateIntent(11);
					break;
				case 15:
					MyApplication.log(TAG, "--- SOS電話編輯完畢");
					showAlert(getString(R.string.msg_phone_update_finish));
					sendUpdateIntent(13);//get phone
					break;
				case 16:
					MyApplication.log(TAG, "--- 親情電話編輯完畢");
					showAlert(getString(R.string.msg_phone_update_finish));
					sendUpdateIntent(13);//get phone
					break;
				case 17:
					MyApplication.log(TAG, "--- 使用者照片上傳完畢");
					showAlert(getString(R.string.msg_photo_upload_finish));
					sendUpdateIntent(11);

					break;
				// Family photo uploads (18 to 20) and type 50 request phone data after 4000 ms and
				// 2000 ms; that data carries familyIconList, which holds the family picture URLs.
				case 18:
				case 19:
				case 20:
					MyApplication.log(TAG, "--- 親情照片上傳完畢");
					// onReceive runs on the main thread here, so this Handler posts the delayed
					// request back to that thread.
					final Handler scheduledTasks = new Handler();
					scheduledTasks.postDelayed(new Runnable() {
						public void run() {
							MyApplication.log(TAG, "update after 2 seconds");
							sendUpdateIntent(13);
						}
					}, 4000);
					break;
				case 50:

					final Handler scheduledTasks2 = new Handler();
					scheduledTasks2.postDelayed(new Runnable() {

						@Override
						public void run() {
							MyApplication.log(TAG, "update after 2 seconds");
							sendUpdateIntent(13);
						}
					}, 2000);
					break;
				}
			}
		}
	}
}
