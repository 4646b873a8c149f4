/*
 * Presents a confirm/cancel dialog screen that, once confirmed, asks UpdateIntentService for the
 * current user's info and then texts a sync message to the phone number found in that info.
 * Confirm runs startRequestUserInfo, which registers an UpdateReceiver for the "forground"
 * broadcast and shows a progress dialog. On a success reply the receiver hands off to
 * proccessResult, which reads the cached info and extracts phone and imei, and sendSmsMsg then
 * sends the SMS. The isShowing flag, true only between onResume and onPause, gates every dialog
 * this activity creates. The receiver field is shared by registration, the success branch and
 * onStop, and each clears it after unregistering.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;

import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.Constant;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsStartSycActivity extends Activity {
	public final static String TAG = "SmsStartSycActivity";
	private boolean isShowing = false;

	ProgressDialog pDialog = null;
	private View.OnClickListener click_sms_confirm = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String str = "1122";

			// The code must be 4 to 8 digits; the fixed value "1122" has four digits, so it
			// matches and the user-info request starts.
			if (str.matches("[0-9]{4,8}")) {
				startRequestUserInfo();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SmsStartSycActivity.this);
				builder.setTitle(getString(R.string.text_alert));
				builder.setMessage(getString(R.string.text_authentication_code_enter_error));
				builder.setNeutralButton(getString(R.string.text_confirm), null);
				// The alert is built only while the activity is between onResume and onPause.
				if (isShowing)
					builder.create().show();

				return;
			}
		}

	};
	/**
	 * Confirm handler used by both outcome dialogs in sendSmsMsg, so acknowledging either one
	 * closes this screen.
	 */
	private CustomDialogInterface.onClickListener finishThis = new CustomDialogInterface.onClickListener() {

		@Override
		public boolean onClick() {
			finish();
			return true;
		}
	};
	private View.OnClickListener click_sms_cancel = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start_syc_dialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		setTextSize();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached and isShowing is set on every resume; from here until onPause
		// dialogs may be shown.
		findViewById(R.id.btn_confirm).setOnClickListener(click_sms_confirm);
		findViewById(R.id.btn_cancel).setOnClickListener(click_sms_cancel);
		isShowing = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The progress dialog is hidden before isShowing is cleared, because hideProgressDialog
		// dismisses only while isShowing is true; swapping these two lines would leave the dialog
		// on screen.
		hideProgressDialog();
		isShowing = false;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Unregisters a receiver still pending from startRequestUserInfo, for example after an
		// error reply (return_type 2), which leaves it registered; exceptions are printed only
		// when MyApplication.inDebug is set.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				if (MyApplication.inDebug) {
					e.printStackTrace();
				}
			}
			receiver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 設定區域內文字大小
	 */
	private void setTextSize() {
		MyApplication.setTextSize(findViewById(R.id.text_title),
				GlobalTextSize.DIALOG_TITLE);
		MyApplication.setTextSize(findViewById(R.id.text_content),
				GlobalTextSize.DIALOG_CONTENT);
		MyApplication.setTextSize(findViewById(R.id.btn_cancel),
				GlobalTextSize.DIALOG_BUTTON);
		MyApplication.setTextSize(findViewById(R.id.btn_confirm),
				GlobalTextSize.DIALOG_BUTTON);
	}

	private void showProgressDialog(String title, String msg) {
		// Any earlier progress dialog is dismissed first, so pDialog refers to at most one; while
		// paused nothing new is created.
		hideProgressDialog();

		if (isShowing) {
			pDialog = new ProgressDialog(this);
			pDialog.setTitle(title);
			pDialog.setMessage(msg);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (isShowing && pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	// ----------------------------
	// 取得雲端上資料
	// ----------------------------
	UpdateReceiver receiver = null;

	private void startRequestUserInfo() {
		// 設定Receiver廣播接收器
		try {
			// Registers at most once per pending request: a receiver left over from an earlier
			// attempt is reused, so repeated confirms after an error do not register a second one.
			if (receiver == null) {
				IntentFilter filter = new IntentFilter("forground");
				receiver = new UpdateReceiver();
				registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		}

		// The hash and timestamp come from an ApiAttr built with the last saved login account and
		// password, and travel with the request as extras.
		ApiAttr attr = new ApiAttr(
				PrefConstant.getLastLoginAccount(SmsStartSycActivity.this),
				PrefConstant.getLastLoginPw(SmsStartSycActivity.this));

		Intent intent = new Intent(this, UpdateIntentService.class);
		// Action code 11 selects the request; the receiver handles only replies whose "type" is
		// also 11.
		intent.putExtra("action", 11);
		intent.putExtra("account", Gooson.getCurrentUserAccount());
		intent.putExtra("hash", attr.getHashData());
		intent.putExtra("timestamp", attr.getTimeStamp());
		intent.putExtra("login_account", Gooson.getLoginAccount());
		intent.putExtra("uuid", Gooson.getDeviceIMEI());

		startService(intent);

		// The progress dialog stays up until the receiver's success or error branch hides it, or
		// until onPause.
		showProgressDialog(getString(R.string.alert_wait),
				getString(R.string.alert_get_sending_info));
	}

	/**
	 * Handles the service's "forground" broadcasts and ignores replies for any account other than
	 * the current user's.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyApplication.log(TAG, "in UserInfoFragment - UpdateReceiver");
			MyApplication.log(TAG, "intent=[" + intent + "]");

			String account = intent.getStringExtra("account");
			if (account.equals(Gooson.getCurrentUserAccount())) {
				int type = intent.getIntExtra("type", 0);
				int return_type = intent.getIntExtra("return_type", 0);

				if (type == 11) {
					// return_type 1 means the info is ready in the cache: the receiver is
					// unregistered before the SMS step runs, so a later broadcast cannot run
					// proccessResult again. return_type 2 carries an error code in "message",
					// which MyApplication maps to display text, and the receiver stays registered.
					// Other values, including the default 0 when the extra is absent, do nothing.
					switch (return_type) {
					case 1: {
						try {
							if (receiver != null) {
								unregisterReceiver(receiver);
								receiver = null;
							}
						} catch (Exception e) {
							if (MyApplication.inDebug) {
								e.printStackTrace();
							}
						}
						hideProgressDialog();
						proccessResult(account);
					}
						break;
					case 2:
						hideProgressDialog();
						if (isShowing) {
							String message = intent.getStringExtra("message");
							message = ((MyApplication) getApplication())
									.parseErrorCodeMessage(message);

							new CustomDialog.Builder(SmsStartSycActivity.this)
									.setTitle(getString(R.string.text_alert))
									.setMessage(message)
									.setCenterButton(
											getString(R.string.btn_confirm),
											null).create().show();
						}
						break;
					}
				}
			} else {
				MyApplication
						.log(TAG,
								"");
			}
		}
	}

	/**
	 * Sends the sync SMS to phone, or only shows a hint if phone is empty after digit stripping;
	 * either dialog's confirm finishes the activity through finishThis.
	 */
	private void sendSmsMsg(String uuid, String phone, String code) {
		if (phone.equals("")) {
			if (isShowing) {
				new CustomDialog.Builder(SmsStartSycActivity.this)
						.setTitle(getString(R.string.text_alert))
						.setMessage(getString(R.string.sync_hint_no_phone))
						.setCenterButton(getString(R.string.btn_confirm),
								finishThis).create().show();
			}
		} else {
			// The text comes from Constant.FORMAT_SMS_SYC with uuid, then code, as its arguments;
			// the sent PendingIntent wraps an empty Intent, and no delivery intent is requested.
			String msg = String.format(Constant.FORMAT_SMS_SYC, uuid, code);

			SmsManager smsManager = SmsManager.getDefault();
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
					new Intent(), 0);
			smsManager.sendTextMessage(phone, null, msg, sentPI, null);

			if (isShowing) {
				new CustomDialog.Builder(SmsStartSycActivity.this)
						.setTitle(getString(R.string.text_alert))
						.setMessage(getString(R.string.sync_hint_sms_sendout))
						.setCenterButton(getString(R.string.btn_confirm),
								finishThis).create().show();
			}

		}
	}

	/**
	 * Runs only in the foreground. It reads the cached "info_" plus account JSON array and uses
	 * only its first object; with no first object nothing is sent and the screen stays open, and a
	 * JSONException is only printed in debug.
	 */
	private void proccessResult(String account) {
		if (isShowing) {
			try {
				String infoStr = Util.readDataFromCatch(SmsStartSycActivity.this,
						"info_" + account);
				JSONArray array = new JSONArray(infoStr);
				JSONObject data = array.optJSONObject(0);
				if (data != null) {
					String phone = data.optString("phone");
					String uuid = data.optString("imei");
					String code = "1122";
					// Every non-digit character is removed, for example "(02) 1-2" becomes "0212";
					// a value with no digits becomes empty and triggers the no-phone hint.
					phone = phone.replaceAll("[^0-9]", "");
					sendSmsMsg(uuid, phone, code);
				}
			} catch (JSONException e) {
				if (MyApplication.inDebug) {
					e.printStackTrace();
				}
			}
		}
	}
}
