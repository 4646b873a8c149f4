/*
 * Lets the user request a password recovery by entering a username or an email address. A click on
 * the send button passes the text to sendOutEmailToFindBackPw. That method checks for empty input
 * and for a network connection, then makes the API call on a new thread. The worker thread cannot
 * touch views, so it reports every outcome through the handler, which runs on the thread that
 * created the activity. The handler hides the progress indicator and shows a dialog, and clicking
 * that dialog finishes the activity.
 */
package com.welvizo.angelcare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginForgotPwActivity extends SuperActivity {
	private EditText forgotpw_input_email_edittext;
	private Button forgotpw_send_btn;

	/**
	 * Message codes the worker thread sends to the handler; with ACTION_SHOW_MSG, the text to show
	 * travels in Message.obj.
	 */
	private final int ACTION_SUCCESS = 0;
	private final int ACTION_SHOW_MSG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		setAction();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setLayout() {
		setContentView(R.layout.activity_login_forgot_pw);
		forgotpw_input_email_edittext = (EditText) findViewById(R.id.forgotpw_input_email_edittext);
		forgotpw_send_btn = (Button) findViewById(R.id.forgotpw_send_btn);
	}

	private void setAction() {
		forgotpw_send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendOutEmailToFindBackPw(forgotpw_input_email_edittext
						.getText().toString());
			}
		});
	}

	/**
	 * The default constructor binds this handler to the looper of the thread that creates the
	 * activity, so showMsg and hideProgress run there even when a background thread posts the
	 * message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				// The progress indicator is hidden before either dialog appears, and both dialogs
				// close the screen when clicked.
				hideProgress();
				switch (msg.what) {
				case ACTION_SUCCESS:
					showMsg(getString(R.string.alert_pw_send),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
					break;
				case ACTION_SHOW_MSG:
					showMsg(msg.obj.toString(),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
					break;
				default:
					break;
				}
			}
		}
	};

	private void sendOutEmailToFindBackPw(final String usernameOrEmail) {
		// Empty input only raises an alert; no progress is shown and no request is made.
		if (usernameOrEmail.equals("")) {
			showAlert(R.string.alert_column_not_fill);
		} else {
			showProgress(R.string.alert_checking);
			// Without a network the failure message is sent at once, so the handler hides the
			// progress indicator shown just above.
			if (!Util.hasNet(this)) {
				handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG,getString(R.string.alert_no_network)));
			} else {
				new Thread() {
					@Override
					public void run() {
						String feedback = "";
						if (usernameOrEmail
								.matches("^[_a-z0-9-]+([.][_a-z0-9-]+)*@[a-z0-9-]+([.][a-z0-9-]+)*$")) {
							feedback = ApiHandler.FindPasswordBackByEMail(
									getApplicationContext(), usernameOrEmail);
						} else {
							feedback = ApiHandler.FindPasswordBackByUserName(
									getApplicationContext(), usernameOrEmail);
						}
						// An empty reply from the API call is reported as a failed update rather
						// than being parsed.
						if (feedback.equals("")) {
							handler.sendMessage(handler
									.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_update_failed)));
						} else {
							JSONObject obj;
							try {
								// The reply must be a JSON array whose first object carries
								// "status" and "msg"; only a status of "0" counts as success.
								obj = new JSONArray(feedback).getJSONObject(0);
								if (obj.optString("status").equals("0")) {
									handler.sendMessage(handler
											.obtainMessage(ACTION_SUCCESS));
								} else {
									// On any other status, "msg" holds an error code that
									// MyApplication turns into readable text.
									String errorCode = obj.optString("msg");
									handler.sendMessage(handler
											.obtainMessage(
													ACTION_SHOW_MSG,
													((MyApplication) getApplication())
															.parseErrorCodeMessage(errorCode)));
								}
							} catch (JSONException e) {
								// A reply that is not an array, or has no first object, is shown
								// as a lost connection.
								if (MyApplication.inDebug)
									e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(
										ACTION_SHOW_MSG,
										getString(R.string.alert_lost_connection)));
							}
						}
					}
				}.start();
			}
		}
	}

	@Override
	protected void onStart() {
		// Text sizes are applied on every start, before the superclass runs its own onStart.
		setTitleTextSize(R.id.forgotpw_send_btn);
		super.onStart();
	}

	/**
	 * Applies the list-item text size to the view behind each given id; setTextSubSize below does
	 * the same with the sub-item size.
	 */
	private void setTitleTextSize(int... rid) {
		for (int i = 0; i < rid.length; i++) {
			MyApplication.setTextSize(findViewById(rid[i]),
					GlobalTextSize.TEXT_LIST_ITEM);
		}
	}

	private void setTextSubSize(int... rid) {
		for (int i = 0; i < rid.length; i++) {
			MyApplication.setTextSize(findViewById(rid[i]),
					GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}
}
