/*
 * On confirm, asks UpdateIntentService for the current user's info and waits for a "forground"
 * broadcast. On success it reads the cached info JSON and sends an SMS built from
 * Constant.FORMAT_SMS_GPS with the device's imei and a code to the phone number found there.
 * Control runs from the confirm click to startRequestUserInfo, which registers UpdateReceiver,
 * starts the service and shows progress. From there it goes to the receiver's type-11 result, then
 * proccessResult, then sendSmsMsg, whose closing dialog finishes the activity. isShowing, true
 * between onResume and onPause, gates every dialog, and onStop unregisters the receiver.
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

public class SmsStartGpsActivity extends Activity {
    public static final String TAG = "SmsStartGpsActivity";

    /**
     * True between onResume and onPause; each dialog is shown only while it holds.
     */
    private boolean isShowing = false;
    /**
     * The single progress dialog, replaced each time showProgressDialog runs.
     */
    ProgressDialog pDialog = null;

    // ------------------------------------- 點擊事件 ----------------------------------

    private View.OnClickListener click_sms_confirm = new View.OnClickListener() {
        public void onClick(View v) {
            // A fixed code checked against a 4-to-8-digit pattern; the same literal is sent as the
            // auth value in proccessResult.
            String check = "1122";
            String regex = "[0-9]{4,8}";
            if (check.matches(regex)) {
                startRequestUserInfo();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(SmsStartGpsActivity.this);
                builder.setTitle(getString(R.string.text_alert));
                builder.setMessage(getString(R.string.text_authentication_code_enter_error));
                builder.setNeutralButton(getString(R.string.text_confirm), null);
                if (isShowing) {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    };

    /**
     * Button handler for the final messages; closing the activity once the user acknowledges the
     * outcome.
     */
    private CustomDialogInterface.onClickListener finishThis = new CustomDialogInterface.onClickListener() {
        @Override
        public boolean onClick() {
            finish();
            return true;
        }
    };

    private View.OnClickListener click_sms_cancel = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start_gps_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTextSize();
    }

    public void onResume() {
        super.onResume();
        // Listeners are attached on each resume, replacing any earlier ones.
        findViewById(R.id.btn_confirm).setOnClickListener(click_sms_confirm);
        findViewById(R.id.btn_cancel).setOnClickListener(click_sms_cancel);
        isShowing = true;
    }

    public void onPause() {
        super.onPause();
        // Called before isShowing is cleared, because hideProgressDialog only dismisses while the
        // flag is still true.
        hideProgressDialog();
        isShowing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering on stop keeps results from arriving after the screen leaves; the field is
        // nulled so the next request registers again.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                if (MyApplication.inDebug) e.printStackTrace();
            }
            receiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setTextSize() {
        MyApplication.setTextSize(findViewById(R.id.text_title), GlobalTextSize.DIALOG_TITLE);
        MyApplication.setTextSize(findViewById(R.id.text_content), GlobalTextSize.DIALOG_CONTENT);
        MyApplication.setTextSize(findViewById(R.id.btn_cancel), GlobalTextSize.DIALOG_BUTTON);
        MyApplication.setTextSize(findViewById(R.id.btn_confirm), GlobalTextSize.DIALOG_BUTTON);
    }

    private void showProgressDialog(String title, String message) {
        // Dismisses any earlier dialog first, so at most one progress dialog is open.
        hideProgressDialog();
        if (isShowing) {
            pDialog = new ProgressDialog(this);
            pDialog.setTitle(title);
            pDialog.setMessage(message);
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (isShowing && pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    // 先取得使用者資料,收到後再寄簡訊
    private void startRequestUserInfo() {
        try {
            // Registers only when none is held, so pressing confirm twice does not register a
            // second receiver.
            if (receiver == null) {
                IntentFilter filter = new IntentFilter("forground");
                receiver = new SmsStartGpsActivity.UpdateReceiver();
                registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            if (MyApplication.inDebug) e.printStackTrace();
        }
        // Built from the last saved login account and password; supplies the hash and timestamp
        // extras.
        ApiAttr apiAttr = new ApiAttr(PrefConstant.getLastLoginAccount(this), PrefConstant.getLastLoginPw(this));

        Intent intent = new Intent(SmsStartGpsActivity.this, UpdateIntentService.class);
        intent.putExtra("action", 11);
        intent.putExtra("account", Gooson.getCurrentUserAccount());
        intent.putExtra("hash", apiAttr.getHashData());
        intent.putExtra("timestamp", apiAttr.getTimeStamp());
        intent.putExtra("login_account", Gooson.getLoginAccount());
        intent.putExtra("uuid", Gooson.getDeviceIMEI());
        startService(intent);

        // Dismissed by UpdateReceiver when return type 1 or 2 arrives.
        showProgressDialog(getString(R.string.alert_wait), getString(R.string.alert_get_sending_info));
    }

    private void sendSmsMsg(String imei, String phone, String auth) {
        // An empty string can result from proccessResult stripping every non-digit; the user is
        // told there is no phone, and confirming that finishes the activity.
        if (phone.equals("")) {
            if (isShowing) {
                new CustomDialog.Builder(this)
                        .setTitle(getString(R.string.text_alert))
                        .setMessage(getString(R.string.hint_no_phone))
                        .setCenterButton(getString(R.string.btn_confirm), finishThis)
                        .create().show();
            }
        } else {
            String phoneNum = phone;
            String content = String.format(Constant.FORMAT_SMS_GPS, imei, auth);
            SmsManager smsManager = SmsManager.getDefault();
            // The sent-status PendingIntent wraps an empty Intent with request code 0.
            PendingIntent mPI = PendingIntent.getBroadcast(SmsStartGpsActivity.this, 0, new Intent(), 0);
            // No delivery intent is given, so the following message only confirms the text was
            // handed to SmsManager.
            smsManager.sendTextMessage(phoneNum, null, content, mPI, null);

            if (isShowing) {
                new CustomDialog.Builder(this)
                        .setTitle(getString(R.string.text_alert))
                        .setMessage(getString(R.string.hint_sms_sendout))
                        .setCenterButton(getString(R.string.btn_confirm), finishThis)
                        .create().show();
            }
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyApplication.log(TAG, "in UserInfoFragment - UpdateReceiver");
            MyApplication.log(TAG, "intent=[" + intent + "]");

            // Broadcasts for any account other than the current one are only logged.
            String updateAccount = intent.getStringExtra("account");

            if (updateAccount.equals(Gooson.getCurrentUserAccount())) {
                int updateType = intent.getIntExtra("type", 0);
                int returnType = intent.getIntExtra("return_type", 0);
                // Only update type 11 is handled: return type 1 means success and 2 means error,
                // and other values leave the progress dialog up.
                switch (updateType) {
                    case 11:
                        switch (returnType) {
                            case 1:
                                try {
                                    // Unregistering before processing keeps a repeated success
                                    // broadcast from sending a second SMS.
                                    if (receiver != null) {
                                        unregisterReceiver(receiver);
                                        receiver = null;
                                    }
                                } catch (Exception e) {
                                    if (MyApplication.inDebug) e.printStackTrace();
                                }
                                hideProgressDialog();
                                proccessResult(updateAccount);
                                break;
                            case 2:
                                hideProgressDialog();
                                if (isShowing) {
                                    new CustomDialog.Builder(SmsStartGpsActivity.this)
                                            .setTitle(getString(R.string.text_alert))
                                            .setMessage(((MyApplication) getApplication()).parseErrorCodeMessage(intent.getStringExtra("message")))
                                            .setCenterButton(getString(R.string.btn_confirm), null)
                                            .create().show();
                                }
                                break;
                        }
                        break; //end of case 11
                }
            } else {
                MyApplication.log(TAG, "");
            }
        }
    }

    /**
     * Non-null only while registered; cleared on success and in onStop.
     */
    UpdateReceiver receiver = null;

    /**
     * Reads the cached text stored under "info_" plus the account, parses it as a JSON array and
     * uses its first object. If the screen is not showing, the array is empty or the JSON is
     * invalid, nothing is sent and the activity stays open with progress already hidden.
     */
    private void proccessResult(String updateAccount) {
        if (isShowing) {
            try {
                String fileName = "info_" + updateAccount;
                String jsonString = Util.readDataFromCatch(this, fileName);
                JSONArray jsonArray = new JSONArray(jsonString);
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                if (jsonObject != null) {
                    // Keeps digits only; for example, "+1 (555) 010" becomes "1555010".
                    String phone = jsonObject.optString("phone").replaceAll("[^0-9]", "");
                    String imei = jsonObject.optString("imei");
                    String check = "1122";
                    sendSmsMsg(imei, phone, check);
                }
            } catch (JSONException e) {
                if (MyApplication.inDebug) e.printStackTrace();
            }
        }
    }
}
