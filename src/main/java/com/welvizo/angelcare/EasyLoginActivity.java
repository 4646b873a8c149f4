/*
 * Runs the welcome screen, offering QR login, normal login, a test account and a purchase link.
 * The QR button opens CaptureActivity, and a later "get_qr_code" broadcast carrying an imei opens
 * a password dialog that leads to easyLogin. easyLogin saves the credentials, registers an
 * UpdateBroadcastReceiver on "forground" and starts UpdateMsgIntentService with action 33. The
 * receiver's callbacks then either show an error or open MainPageActivity. The shared isPause flag
 * stops dialogs from appearing while the screen is not in front, and holding the top logo long
 * enough toggles MyApplication.inDebug.
 */
package com.welvizo.angelcare;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.service.UpdateBroadcastReceiver;
import com.welvizo.angelcare.service.UpdateMsgIntentService;
import com.welvizo.angelcare.util.MyThread;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.File;

public class EasyLoginActivity extends BaseActivity {

	public static final String TAG = "LOGIN";

	private ImageView login_top_logo;
	/**
	 * Message code for handler, sent once the auth-mail resend attempts end.
	 */
	private final int WAIT_CONFIRM = 7;
	/**
	 * Counts failed resend requests in requestToSendAuthEmail; it is reset to 0 on success or
	 * after the third try.
	 */
	private int authMailTries = 0;
	/**
	 * The listener for the login in progress; each easyLogin replaces it, and onStop unregisters
	 * it.
	 */
	UpdateBroadcastReceiver receiver = null;
	/**
	 * Set by onPause, onStop and the auto-login path; while true, showMsg, showLoginDialog,
	 * hideSaveLoginInfoDialog and onUpdateFinish do nothing.
	 */
	private boolean isPause = false;
	private ProgressDialog pdialog = null;
	/**
	 * The counting thread for the current logo press; set to null on release so that late ticks
	 * add nothing.
	 */
	private MyThread mThread = null;
	private PointF startPos;
	/**
	 * Seconds counted during one press; reset on release and after the toggle.
	 */
	private int count = 0;

	private QRcodeReceiver QRcodeReceiver_2;
	private EasyLoginReceiver easyLoginReceiver;
	private NoNetworkReceiver noNetworkReceiver;
	
	private static Context context;
	
	/**
	 * A what of -1 toggles debug mode and removes the logo listener, so the toggle happens at most
	 * once per activity instance; any other what only logs the cache image path when it decodes.
	 */
	final Handler handlerSet = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {

				if (login_top_logo != null)
					login_top_logo.setOnTouchListener(null);
				boolean inDebug = MyApplication.inDebug;
				MyApplication.inDebug = !inDebug;

			} else {
				File file = new File(getApplication().getCacheDir(),
						"app_main.png");
				if (file != null) {
					Bitmap b = BitmapFactory.decodeFile(file.getPath());
					if (b != null) {
						MyApplication.logE("file.getPath()",
								file.getAbsolutePath());
					}
				}
			}
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_askhardware);
		context = this;
		login_top_logo = (ImageView) findViewById(R.id.login_top_logo);
		setOnTouch();
		setLayoutTextSize();

		Gooson.startGooson();

		// Registered until onDestroy: the scanner's answer comes while CaptureActivity covers this
		// screen, i.e. after onStop.
		QRcodeReceiver_2 = new QRcodeReceiver();
		registerAppReceiver(QRcodeReceiver_2, new IntentFilter("get_qr_code"));

		isPause = false;
	}

	/**
	 * ACTION_DOWN records the start point and starts a counting thread. A move under 50 px keeps
	 * it running, while a longer move, a cancel or an outside event falls through to the ACTION_UP
	 * branch, which stops it.
	 */
	private void setOnTouch() {
		if (login_top_logo != null)
			login_top_logo.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					System.out.println(event.getAction());

					switch (event.getAction()) // Switch on the Movement Action
					{

					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE: {

						// Example: start (100,100), now (130,140) gives a distance of 50, which is
						// not under 50, so the press is cancelled.
						PointF dist = new PointF();
						dist.set(startPos.x - event.getX(), startPos.y
								- event.getY());
						// a small movement keeps the long press going
						if (dist.length() < 50) {
							return true;
						}
					}
					// Reached by a real release or by fall-through from the branch above.
					case MotionEvent.ACTION_UP: {
						System.out.println("ACTION_UP");

						if (mThread != null)
							mThread.setStop();
						mThread = null;
						count = 0;

						break;
					}
					case MotionEvent.ACTION_DOWN: {

						System.out.println("ACTION_DOWN");

						startPos = new PointF();
						startPos.set(event.getX(), event.getY());

						// A previous thread is stopped before replacement so only one counter
						// runs.
						if (mThread != null)
							mThread.setStop();

						mThread = new MyThread(new MyThread.MyThreadListener() {

							@Override
							public void doInRun() {

								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {

									if (MyApplication.inDebug)
										e.printStackTrace();
								}

								if (mThread != null) {
									count++;
									System.out.println(count);
									// Each doInRun call sleeps about a second and adds one; the
									// eleventh call (count 11) sends -1 to handlerSet.
									if (count > 10) {
										handlerSet.sendEmptyMessage(-1);
										count = 0;
										if (mThread != null) {
											mThread.setStop();
										}
										mThread = null;
									}
								}
							}
						});

						mThread.start();
						break;
					}
					}
					return true;
				}
			});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// An existing session with auto-login and at least one stored account skips this screen
		// and opens MainPageActivity at account index 0.
		if (Gooson.isNowLogin() && PrefConstant.getIsAutoLogin(this)) {
			if (Gooson.getUserAccountArray().size() > 0) {
				// Set before finishing so that late callbacks show no dialog.
				isPause = true;
				Gooson.setCurrentUserIndex(0);
				Intent pageIntent = new Intent(this, MainPageActivity.class);
				pageIntent.putExtra("auto login", true);
				startActivity(pageIntent);
				finish();
			} else {
				// A login state with no stored accounts clears the care-target table and shows the
				// buttons instead.
				Gooson.clearCareTargetTable();
				isPause = false;
				setClickEvent();
			}
		} else {
			isPause = false;
			setClickEvent();
		}

		// Registered on every start and unregistered in onStop, so these alerts only arrive while
		// the screen is started.
		try {
			IntentFilter filter = new IntentFilter("easyLogin");
			easyLoginReceiver =  new EasyLoginReceiver();
			registerAppReceiver(easyLoginReceiver, filter);
			
			filter = new IntentFilter("noNetwork");
			noNetworkReceiver = new NoNetworkReceiver();
			registerAppReceiver(noNetworkReceiver, filter);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter) {
		// From Android 13 the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(r, filter);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		// A welcome screen view is sent to analytics on every pause.
		easyTracker.set("&cd", "View_Welcome");
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onStop() {
		super.onStop();
		isPause = true;
		// unregisterReceiver throws if the receiver is not registered; that exception is caught
		// here and in the later steps.
		if (receiver != null)
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				if (MyApplication.inDebug)
					e.printStackTrace();
			}

		if (easyLoginReceiver != null){
			try {
				unregisterReceiver(easyLoginReceiver);
			} catch (Exception e) {
				if (MyApplication.inDebug)
					e.getStackTrace();
			}			
		}

		if (noNetworkReceiver != null){
			try {
				unregisterReceiver(noNetworkReceiver);
			} catch (Exception e) {
				if (MyApplication.inDebug){
					e.getStackTrace();
				}
			}	
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// QRcodeReceiver_2 lives from onCreate to onDestroy, unlike the receivers released in
		// onStop.
		if (QRcodeReceiver_2 != null) {
			try {
				unregisterReceiver(QRcodeReceiver_2);
			} catch (Exception e) {
				if (MyApplication.inDebug){
					e.getStackTrace();
				}
			}			
		}
	}

	@Override
	public void setLayoutTextSize() {
		setTextSize(R.id.btn_easy_login, GlobalTextSize.BUTTON);
		setTextSize(R.id.btn_normal_login, GlobalTextSize.BUTTON);
		setTextSize(R.id.btn_where_buy, GlobalTextSize.BUTTON);
		setTextSize(R.id.btn_test_account, GlobalTextSize.BUTTON);
	}

	@Override
	public void setTextSize(int id, TextSize textSize) {
		MyApplication.setTextSize(findViewById(id), textSize);
	}

	/**
	 * Reads "imei" from the extras and shows a password dialog. Confirm rejects an empty password
	 * or a missing network with an alert, and otherwise calls easyLogin with the imei as the
	 * account.
	 */
	class QRcodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle b = intent.getExtras();
			final String imei = b.getString("imei");

			final View pwView = View.inflate(EasyLoginActivity.this,
					R.layout.dialog_easy_login_input_pw, null);

			final CustomDialog dialog = new CustomDialog.Builder(
					EasyLoginActivity.this, R.style.CustomDialogTheme1)
					.setView(pwView)
					.setTitle(getString(R.string.hint_input_pw))
					.setLeftButton(getString(R.string.btn_cancel), null)
					.setRightButton(getString(R.string.btn_confirm),
							new CustomDialogInterface.onClickListener() {

								@Override
								public boolean onClick() {

									EditText et_pw = (EditText) pwView
											.findViewById(R.id.et_pw);
									String pw = et_pw.getText().toString();
									if (pw.equals("")) {
										showMsg(getString(R.string.hint_input_pw));
									} else if (!Util.hasNet(EasyLoginActivity.this)) {
										showMsg(getString(R.string.alert_no_network));
									} else {
										easyLogin(imei, pw);
									}
									return true;
								}
							}).create();
			dialog.show();
		}
	}
	
	/**
	 * An "easyLogin" broadcast means the login failed: the progress dialog is closed and the
	 * login_error alert shown.
	 */
	class EasyLoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (pdialog != null)
				pdialog.dismiss();
			CustomDialog dialog = new CustomDialog(
					EasyLoginActivity.this,
					R.style.CustomDialogTheme1);
			dialog.setTitle(getString(R.string.text_alert));
			dialog.setMessage(getString(R.string.login_error));
			dialog.setCenterButton(getString(R.string.btn_confirm),null);
			dialog.show();
		}
		
	}
	
	/**
	 * Same pattern as EasyLoginReceiver, with the no-network alert.
	 */
	class NoNetworkReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (pdialog != null)
				pdialog.dismiss();
			CustomDialog dialog = new CustomDialog(
					EasyLoginActivity.this,
					R.style.CustomDialogTheme1);
			dialog.setTitle(getString(R.string.text_alert));
			dialog.setMessage(getString(R.string.alert_no_network));
			dialog.setCenterButton(getString(R.string.btn_confirm),null);
			dialog.show();
		}
		
	}

	/**
	 * Called from onStart on every path that stays on this screen, so the listeners are set again
	 * on each start.
	 */
	public void setClickEvent() {
		findViewById(R.id.btn_easy_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendEventToGA("View_Welcome", "Click_QR");
						Intent i = new Intent(EasyLoginActivity.this,
								CaptureActivity.class);
						i.putExtra("description", getString(R.string.easylogin_qrcode_desc));
						startActivity(i);
					}
				});

		findViewById(R.id.btn_normal_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendEventToGA("View_Welcome", "Click_Use_Normal");
						startActivity(LoginActivity.class);
						finish();
					}
				});

		findViewById(R.id.btn_test_account).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendEventToGA("View_Welcome", "Click_test_account");
						// The account name "test" is checked again in onUpdateFinish to set the
						// test-account preferences.
						easyLogin("test", "test");
					}
				});

		findViewById(R.id.btn_where_buy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						sendEventToGA("View_Welcome", "Click_Buy");
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setData(Uri.parse(getString(R.string.url_wherebuy)));
						startActivity(it);
					}
				});
	}

	private void showMsg(final String msg) {
		// Messages raised while paused are dropped, not queued.
		if (!isPause) {
			CustomDialog dialog = new CustomDialog(EasyLoginActivity.this,
					R.style.CustomDialogTheme1);
			dialog.setTitle(getString(R.string.text_alert));
			dialog.setMessage(msg);
			dialog.setCenterButton(getString(R.string.btn_confirm),null);
			dialog.show();
		}

	}

	/**
	 * The receiver is registered before the service starts so a broadcast sent back by the service
	 * finds a listener. Action 33 matches the type given to the receiver.
	 */
	public void easyLogin(String account, String pw) {
		showLoginDialog();

		PrefConstant.setLastLoginAccount(this, account);
		PrefConstant.setLastLoginPw(this, pw);

		initiateBroadcastReceiver(account);

		Intent intent = new Intent(this, UpdateMsgIntentService.class);
		intent.putExtra("userLogin", true);
		intent.putExtra("action", 33);
		startService(intent);
	}
	
	@Override
	public void clickBack() {
		
	}

	@Override
	public void startActivity(Class<?> act) {
		startActivity(new Intent(this, act));
	}

	/**
	 * Each retry starts a new thread. Example: three failures raise authMailTries to 1, 2, then 3,
	 * which stops the loop, so at most three requests are made. On "0" the increment is skipped by
	 * short-circuit. Both endings post WAIT_CONFIRM to handler.
	 */
	private void requestToSendAuthEmail(final String userAccount) {
		new Thread() {
			public void run() {
				// send resend email request to server
				// show msg on success or after the third try, else run again
				String response = ApiHandler.SendAuthEmail(
						getApplicationContext(), userAccount);
				if (response.equals("0") || ++authMailTries >= 3) {
					authMailTries = 0;
					handler.sendMessage(handler.obtainMessage(WAIT_CONFIRM));
				} else {
					requestToSendAuthEmail(userAccount);
				}
			}
		}.start();
	}

	/**
	 * Created with the activity during field setup, so handleMessage runs on the main thread,
	 * where showMsg can touch the UI.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WAIT_CONFIRM:
				showMsg(getString(R.string.alert_account_not_active));
				break;
			}
		}
	};

	/** SHOWING DIALOG WHEN LOGINING */
	private void showLoginDialog() {
		// Any earlier progress dialog is closed first, so pdialog refers to the only one shown.
		if (!isPause) {

			hideSaveLoginInfoDialog();

			pdialog = new ProgressDialog(this);
			pdialog.setTitle(getString(R.string.text_alert));
			pdialog.setMessage(getString(R.string.alert_logining));
			pdialog.show();
		}
	}

	private void hideSaveLoginInfoDialog() {
		// While paused, the dialog stays open and the reference is kept.
		if (!isPause) {
			if (pdialog != null && pdialog.isShowing())
				pdialog.dismiss();
			pdialog = null;
		}
	}

	private void initiateBroadcastReceiver(final String account) {
		// Dropping the previous receiver keeps one login listener when easyLogin is called again.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				if (MyApplication.inDebug)
					e.printStackTrace();
			}
		}

		receiver = new UpdateBroadcastReceiver(account,
				33,
				new UpdateBroadcastReceiver.ReceiverListener() {

					@Override
					public void onUpdateResponseError(String errorCode,
							String type) {

						hideSaveLoginInfoDialog();

						showMsg(getString(R.string.alert_connect_failed));
					}

					@Override
					public void onUpdateFinish(String type) {
						hideSaveLoginInfoDialog();
						if (!isPause) {

							Gooson.ReadPersonFromDB();
							// The account is rejected only when there are no stored accounts and
							// Gooson reports no person.
							if (Gooson.getUserAccountArray().size() <= 0
									&& !Gooson.getIsPersonExist()) {
								showMsg(getString(R.string.alert_account_no_caretarget));
							} else {
								Gooson.setCurrentUserIndex(0);
								Gooson.setLoginState(true);
								// For the test account, auto-login is turned on and remember-me
								// turned off.
								if (PrefConstant.getLastLoginAccount(
										EasyLoginActivity.this)
										.equals("test")) {

									PrefConstant.setTestAccount(
											EasyLoginActivity.this, true);
									PrefConstant.setIsAutoLogin(
											EasyLoginActivity.this, true);
									PrefConstant.setRememberMe(
											EasyLoginActivity.this, false);

								}

							// Notifications are switched on in this preference file on every
							// successful login.
							SharedPreferences prefs = getSharedPreferences(
									"guider_angel_care_v2", 0);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean(
									"notificationsEnable", true);
							editor.commit();


								startActivity(MainPageActivity.class);
								finish();
							}
						}

					}

					@Override
					public void onUpdateError(String account, String errorCode) {
						hideSaveLoginInfoDialog();

						// A 2-character code is handed to the application's parser. For 4
						// characters the last two are read as a number: "0102" gives 2, a wrong
						// password. Codes of other lengths show nothing.
						if (errorCode.length() == 2)
							showMsg(((MyApplication) getApplication())
									.parseErrorCodeMessage(errorCode));
						else if (errorCode.length() == 4) {
							switch (Integer.valueOf(errorCode.substring(2))) {
							case 1:
								showMsg(getString(R.string.alert_account_not_exist));
								break;
							case 2:
								showMsg(getString(R.string.alert_pw_error));
								break;
							case 3:
								// The account is not activated; the auth mail is requested and the
								// not-active alert follows.
								requestToSendAuthEmail(account);
								break;

							}
						}
					}
				});
		try {
			registerAppReceiver(receiver, new IntentFilter("forground"));
		} catch (Exception e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
	}

}
