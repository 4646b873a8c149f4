/*
 * Runs the sign-in screen. It restores a remembered account, checks that both fields are filled,
 * then shows a progress dialog and starts UpdateMsgIntentService with action code 33, while an
 * UpdateBroadcastReceiver registered for the "forground" action waits for the outcome. On success
 * the callback stores the auto-login and remember-me choices, marks Gooson as logged in and opens
 * MainPageActivity. On failure it maps the returned error code to an alert or, for code 3, resends
 * the verification mail up to three times. onStart skips the form when Gooson already reports a
 * login with auto-login on and at least one account loaded. The isPause flag stops dialogs from
 * being shown or dismissed while the screen is not in front, and holding the top logo still opens
 * a hidden server-address dialog.
 */
package com.welvizo.angelcare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.service.UpdateBroadcastReceiver;
import com.welvizo.angelcare.service.UpdateMsgIntentService;
import com.welvizo.angelcare.util.MyThread;
import com.welvizo.angelcare_cn_kiss.R;

/**
 * 使用者登入的Activity
 * <p>
 * 設定頁面元件並載入所有登入所需資料。
 */
public class LoginActivity extends BaseActivity {

    public static final String TAG = "LOGIN";

    /**
     * Used as the what of the message posted from requestToSendAuthEmail and as the case label in
     * handler, which turns it into the account-not-activated alert on the main thread.
     */
    private final int WAIT_CONFIRM = 7;
    /**
     * Counts failed resend attempts across the chain of threads started by requestToSendAuthEmail;
     * it is reset to 0 when the chain ends, so a later error starts a fresh set of three.
     */
    private int authMailTries = 0;
    private ToggleButton check_auto, check_remember;
    private EditText user_input_account, user_input_password;
    private Button btn_login, btn_goback, btn_forgot_password, btn_register_account;
    private ImageView secret_switch;

    /**
     * Where the finger first touched the logo; move and cancel events measure their distance from
     * this point to decide whether the long press still counts.
     */
    private PointF startPos;

    /**
     * Set while paused, stopped or handing off to MainPageActivity; showMsg, showLoginDialog,
     * hideSaveLoginInfoDialog and the success callback all return early when it is true.
     */
    private boolean isPause = false;
    private ProgressDialog pdialog = null;
    Thread t = null;
    /**
     * Timer for the hidden long press. It is replaced on each ACTION_DOWN and set to null when the
     * press ends or the dialog fires, and the running timer checks it before counting.
     */
    MyThread mThread = null;
    /**
     * Elapsed long-press ticks, incremented by the timer thread and reset by the touch listener or
     * when the dialog fires.
     */
    int count = 0;

    /**
     * Credentials from the last submitted login, copied here by click_Login as they are written to
     * preferences.
     */
    String account = "", pw = "";

    /**
     * Back goes to EasyLoginActivity and finishes this activity, so the login form is not left
     * underneath in the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(EasyLoginActivity.class);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findView();

        // Remember-me restores only the account text; the password field is never prefilled here.
        check_remember.setChecked(PrefConstant.getRememberMe(this));
        if (PrefConstant.getRememberMe(this))
            user_input_account.setText(PrefConstant.getLastLoginAccount(this));

        // Created on the main thread, so handleMessage runs there even though the long-press timer
        // posts to it from its own thread; the dialog is therefore built on the UI thread.
        final Handler handlerPort = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                View eView = View.inflate(LoginActivity.this, R.layout.dialog_hidden_setting, null);
                TextView nowAdd = (TextView) eView.findViewById(R.id.tvNowAddress);
                nowAdd.setText("" + PrefConstant.getAddress(LoginActivity.this));
                final EditText input = (EditText) eView.findViewById(R.id.et_input);
                input.setText("" + PrefConstant.getAddress(LoginActivity.this));

                final EditText etTimeout = (EditText) eView.findViewById(R.id.et_timeout);
                etTimeout.setText("" + PrefConstant.getConnectTimeoutSecond(LoginActivity.this));

                Spinner s = (Spinner) eView.findViewById(R.id.spinner1);
                // The selected position indexes base_test_url directly, so the spinner items and
                // that array must have the same order and length.
                s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        input.setText(getResources().getStringArray(R.array.base_test_url)[position]);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                dialog.setTitle("請輸入http://domainName:port").setView(eView)
                        .setPositiveButton("設定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                PrefConstant.setAddress(LoginActivity.this, input.getText().toString());
                                // The address is saved first, so if parseInt throws on a
                                // non-numeric or empty timeout, the new address is already stored
                                // while the timeout is not.
                                PrefConstant.setConnectTimeoutSecond(LoginActivity.this, Integer.parseInt(etTimeout.getText().toString()));
                                dialog.dismiss();
                            }
                        }).setNegativeButton("還原", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Puts both the address and the timeout back to the defaults kept by
                        // PrefConstant.
                        PrefConstant.resetAddress(LoginActivity.this);
                        PrefConstant.resetConnectTimeoutSecond(LoginActivity.this);
                        dialog.dismiss();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
        System.out.println("setOnTouchListener");
        // 長按標誌超過十秒開啟隱藏的伺服器設定
        secret_switch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        System.out.println("ACTION_DOWN");
                        // Records the press origin and restarts timing; any previous timer is
                        // stopped first so only one timer counts at a time.
                        startPos = new PointF();
                        startPos.set(event.getX(), event.getY());
                        if (mThread != null) mThread.setStop();
                        mThread = new MyThread(new MyThread.MyThreadListener() {
                            @Override
                            public void doInRun() {
                                // Each doInRun waits one second and then adds one tick, so count >
                                // 10 is first true on the eleventh tick. At that point the dialog
                                // is requested, count returns to 0, and the timer is stopped and
                                // cleared so it cannot fire twice.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    if (MyApplication.inDebug) e.printStackTrace();
                                }
                                // mThread is cleared when the press ends, so a tick whose sleep
                                // finishes after release is not counted.
                                if (mThread != null) {
                                    count++;
                                    System.out.println(count);
                                    if (count > 10) {
                                        handlerPort.sendEmptyMessage(1);
                                        count = 0;
                                        if (mThread != null) mThread.setStop();
                                        mThread = null;
                                    }
                                }
                            }
                        });
                        mThread.start();
                        return true;
                    // Lifting the finger breaks out to the shared stop-and-reset code after the
                    // switch.
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                    // Cancel and outside events go through the same distance test as moves, so a
                    // cancel close to the origin does not stop the timer.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE: {
                        // Small drift keeps the timer running. For example, moving 30 px across
                        // and 40 px down gives a distance of exactly 50, which is not below 50, so
                        // the press is dropped.
                        PointF dist = new PointF();
                        dist.set(startPos.x - event.getX(), startPos.y - event.getY());
                        // 手指仍在原處附近則繼續計時
                        if (dist.length() < 50) {
                            return true;
                        }
                        break;
                    }
                    // Other actions, such as extra pointers, are consumed without touching the
                    // timer.
                    default:
                        return true;
                }
                System.out.println("ACTION_UP");
                // Reached after ACTION_UP or a move of 50 px or more: the timer is stopped and
                // dropped and the tick count cleared, so the next press starts from zero.
                if (mThread != null) mThread.setStop();
                mThread = null;
                count = 0;
                return true;
            }
        });

        // Above API level 9 the main-thread StrictMode policy is replaced with one that permits
        // everything, so disk and network access on the UI thread triggers no StrictMode penalty.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setLayoutTextSize();
        // Started before onStart, which then reads Gooson.isNowLogin and its account list.
        Gooson.startGooson();
        isPause = false;
    }

    private void findView() {
        check_auto =  (ToggleButton) findViewById(R.id.check_auto);
		check_remember =  (ToggleButton) findViewById(R.id.check_remember);
        user_input_account = (EditText) findViewById(R.id.user_input_account);
        user_input_password = (EditText) findViewById(R.id.user_input_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_goback = (Button) findViewById(R.id.btn_goback);

        btn_forgot_password = (Button) findViewById(R.id.btn_forgot_password);
        btn_register_account = (Button) findViewById(R.id.btn_register_account);
        secret_switch = (ImageView) findViewById(R.id.login_top_logo);
    }

    /**
     * Click listeners are attached only here, not in onCreate. The auto-login branch sets isPause
     * before leaving, so dialog calls during the hand-off are ignored. When the user is logged in
     * with auto-login but has no accounts, the care-target table is cleared and the form is shown
     * normally.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Gooson.isNowLogin() && PrefConstant.getIsAutoLogin(this)) {
            if (Gooson.getUserAccountArray().size() > 0) {
                isPause = true;
                Gooson.setCurrentUserIndex(0);
                startActivity(MainPageActivity.class);
                finish();
            } else {
                Gooson.clearCareTargetTable();
                isPause = false;
                setClickEvent();
            }
        } else {
            isPause = false;
            setClickEvent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        easyTracker.set("&cd", "View_Login");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPause = true;
        // unregisterReceiver throws for a receiver that is no longer registered, for example when
        // an earlier onStop already removed it; the catch absorbs that.
        if (receiver != null){
            try {
                unregisterReceiver(receiver);
            } catch (Exception e){
                if (MyApplication.inDebug) e.printStackTrace();
            }
        }
    }

    /**
     * Each id goes through setTextSize below, which looks up the view and hands it to
     * MyApplication.setTextSize with the chosen size category.
     */
    @Override
    public void setLayoutTextSize() {
        setTextSize(R.id.user_input_account, GlobalTextSize.INPUT_FIELD);
        setTextSize(R.id.user_input_password, GlobalTextSize.INPUT_FIELD);
        setTextSize(R.id.check_auto, GlobalTextSize.LOGIN_CHECKBOX);
        setTextSize(R.id.check_remember, GlobalTextSize.LOGIN_CHECKBOX);
        setTextSize(R.id.btn_login, GlobalTextSize.BUTTON);
        setTextSize(R.id.btn_goback, GlobalTextSize.BUTTON);
        setTextSize(R.id.btn_forgot_password, GlobalTextSize.LOGIN_CHECKBOX);
        setTextSize(R.id.btn_register_account, GlobalTextSize.LOGIN_CHECKBOX);
    }

    @Override
    public void setTextSize(int id, TextSize size) {
        final View targetLayout = findViewById(id);
        MyApplication.setTextSize(targetLayout, size);
    }

    /**
     * 設定使用者按鍵動作
     */
    public void setClickEvent() {
        btn_login.setOnClickListener(click_Login);
        btn_goback.setOnClickListener(click_goback);
        btn_forgot_password.setOnClickListener(click_ForgotPw);
        btn_register_account.setOnClickListener(click_RegistAc);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu with no items.
        return true;
    }

    /**
     * The receiver is registered before the service starts, so a result broadcast cannot arrive
     * before anything is listening for it.
     */
    private View.OnClickListener click_Login = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginActivity.this.checkCanLogin()) {
                sendEventToGA("View_Login", "Click_Login");
                try {
                    // A failure to show the progress dialog is printed and ignored, so the login
                    // request still goes out.
                    showLoginDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                account = user_input_account.getText().toString();
                pw = user_input_password.getText().toString();
                // Account and password go only to preferences; the service intent below carries
                // neither, just the userLogin flag and the action code.
                PrefConstant.setLastLoginAccount(LoginActivity.this, account);
                PrefConstant.setLastLoginPw(LoginActivity.this, pw);

                initiateBroadcastReceiver(account);
                // Action code 33 here matches the code given to the receiver in
                // initiateBroadcastReceiver; change both together.
                Intent service = new Intent(LoginActivity.this, UpdateMsgIntentService.class);
                service.putExtra("userLogin", true);
                service.putExtra("action", 33);
                startService(service);
            } else {
                // Shown when either field is empty, and no service is started.
                showMsg(getString(R.string.alert_input_accpw));
            }
        }
    };

    private View.OnClickListener click_goback = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors onBackPressed, with an analytics event sent first.
            sendEventToGA("View_Login", "Click_goback");
            startActivity(EasyLoginActivity.class);
            finish();
        }
    };

    private View.OnClickListener click_ForgotPw = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendEventToGA("View_Login", "Click_Lost_Pw");
            // Opened on top without finishing, so Back from that screen returns to this form.
            startActivity(LoginForgotPwActivity.class);
        }
    };

    private View.OnClickListener click_RegistAc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendEventToGA("View_Login", "Click_Regret");

            try {
                new Intent();
                Intent i=new Intent();
                i.setClass(LoginActivity.this, LoginRegisterAcActivity.class);
                // Registration starts with FLAG_ACTIVITY_NEW_TASK, and this activity stays alive,
                // unlike on the go-back path.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            } catch (Exception e) {
                if (MyApplication.inDebug)
                    e.printStackTrace();
            }
        }
    };

    /**
     * 檢查Input Field are not empty
     *
     * @return 當使用者未輸入帳號與密碼時回傳 {@code false} ，反之回傳 {@code true}。
     */
    private boolean checkCanLogin() {
        // False when either field is exactly empty; whitespace-only input counts as filled in.
        return !(user_input_account.getText().toString().equals("") || user_input_password.getText().toString()
                .equals(""));
    }

    /**
     * 顯示登入結果資料。
     *
     * @param msg 登入結果
     */
    private void showMsg(String msg) {
        // Dropped while paused, so a result that arrives after the user left the screen is not
        // shown.
        if (isPause) return;
        CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogTheme1);
        dialog.setTitle(getString(R.string.text_alert));
        dialog.setMessage(msg);
        dialog.setCenterButton(getString(R.string.btn_confirm), null);
        dialog.show();
    }

    @Override
    public void startActivity(Class<?> newActivity) {
        // Overload used throughout to launch an activity by class with a plain explicit intent.
        startActivity(new Intent(LoginActivity.this, newActivity));
    }

    /**
     * Bound to the main thread at construction, so showMsg runs there when requestToSendAuthEmail
     * posts WAIT_CONFIRM from a worker thread.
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

    /**
     * 重新寄送驗證信。
     * <p>使用者帳號為未認證狀態才需重新寄送，失敗時會再次嘗試，共三次；之後仍提示帳號未認證。</P>
     *
     * @param account 使用者帳號
     */
    private void requestToSendAuthEmail(final String account) {
        // Each attempt runs on a new thread because the API call blocks. A result of "0" or the
        // third attempt ends the chain: fail, tries 1, retry; fail, tries 2, retry; fail, tries 3,
        // stop. Either way the user then sees the account-not-activated alert.
        new Thread() {
            @Override
            public void run() {
                String result = ApiHandler.SendAuthEmail(getApplicationContext(), account);
                // The increment runs only when the result is not "0", because || short-circuits.
                if (result.equals("0") || ++authMailTries >= 3) {
                    authMailTries = 0;
                    handler.sendMessage(handler.obtainMessage(WAIT_CONFIRM));
                } else {
                    requestToSendAuthEmail(account);
                }
            }
        }.start();
    }

    /**
     * 顯示使用者登入Dialog。
     *
     */
    private void showLoginDialog() {
        // Ignored while paused. Otherwise any earlier progress dialog is dismissed first, so only
        // one is on screen and pdialog refers to the visible one.
        if (isPause) return;
        hideSaveLoginInfoDialog();
        pdialog = new ProgressDialog(this);
        pdialog.setTitle(getString(R.string.text_alert));
        pdialog.setMessage(getString(R.string.alert_logining));
        pdialog.show();
    }

    /**
     * 隱藏使用者登入Dialog。
     *
     */
    private void hideSaveLoginInfoDialog() {
        // Also does nothing while paused, so a progress dialog that was up when the screen paused
        // is not dismissed by the login callbacks.
        if (isPause) return;
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
        pdialog = null;
    }

    UpdateBroadcastReceiver receiver = null;

    /**
     * 使用登入帳戶與Action Code來連接廣播接收器判斷登入時所需要執行的動作。
     *
     * @param useraccount 登入時使用帳戶。
     */
    private void initiateBroadcastReceiver(String useraccount) {
        // A receiver from an earlier attempt is unregistered first, so repeated login taps leave
        // at most one registered; the catch covers one already removed in onStop.
        if (receiver != null){
            try {
                unregisterReceiver(receiver);
            } catch (Exception e){
                if (MyApplication.inDebug) e.printStackTrace();
            }
        }
        // Keyed by the submitted account and action code 33, matching the service request made in
        // click_Login.
        receiver = new UpdateBroadcastReceiver(useraccount, 33,
                new UpdateBroadcastReceiver.ReceiverListener() {
                    @Override
                    public void onUpdateFinish(String userId) {
                        hideSaveLoginInfoDialog();
                        // A success that arrives while paused saves no settings and does not
                        // navigate.
                        if (isPause) return;

                        Gooson.ReadPersonFromDB();
                        //For Test
                        if (PrefConstant.getLastLoginAccount(LoginActivity.this).equals("test"))
                            PrefConstant.setTestAccount(LoginActivity.this, true);

                        // Auto-login and remember-me are stored only after a successful login, so
                        // a failed attempt keeps the previous settings.
                        PrefConstant.setIsAutoLogin(LoginActivity.this, check_auto.isChecked());
                        PrefConstant.setRememberMe(LoginActivity.this, check_remember.isChecked());

                        if (Gooson.getUserAccountArray().size() > 0)
                            Gooson.setCurrentUserIndex(0);
                        Gooson.setLoginState(true);

                        // for enable notifications
                        SharedPreferences prefs = getSharedPreferences("guider_angel_care_v2", 0);
                        prefs.edit().putBoolean("notificationsEnable", true).commit();

                        startActivity(MainPageActivity.class);
                        finish();
                    }

                    @Override
                    public void onUpdateError(String userId, String errMsg) {
                        hideSaveLoginInfoDialog();

                        // Codes are routed by length. A two-character code goes to MyApplication
                        // for its message. For four or six characters only the last two matter:
                        // "1002" gives substring(2) = "02", which Integer.valueOf reads as 2, so
                        // the wrong-password alert is shown. A suffix of 3 triggers the mail
                        // resend, and any other length or suffix shows nothing.
                        if (errMsg.length() == 2) {
                            showMsg(((MyApplication) getApplication()).parseErrorCodeMessage(errMsg));
                        } else if (errMsg.length() == 4) {
                            switch (Integer.valueOf(errMsg.substring(2))) {
                                case 1:
                                    showMsg(getString(R.string.alert_account_not_exist));
                                    break;
                                case 2:
                                    showMsg(getString(R.string.alert_pw_error));
                                    break;
                                case 3:
                                    requestToSendAuthEmail(userId);
                                    break;
                            }
                        } else if (errMsg.length() == 6) {
                            switch (Integer.valueOf(errMsg.substring(4))) {
                                case 1:
                                    showMsg(getString(R.string.alert_account_not_exist));
                                    break;
                                case 2:
                                    showMsg(getString(R.string.alert_pw_error));
                                    break;
                                case 3:
                                    requestToSendAuthEmail(userId);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onUpdateResponseError(String userId, String errMsg) {
                        // Transport failures always get the same connection-failed alert, whatever
                        // errMsg holds.
                        hideSaveLoginInfoDialog();
                        showMsg(getString(R.string.alert_connect_failed));
                    }
                });

        try {
            // Only broadcasts with the action "forground" reach this receiver.
            registerReceiver(receiver, new IntentFilter("forground"));
        } catch (Exception e){
            if (MyApplication.inDebug) e.printStackTrace();
        }
    }

    @Override
    public void clickBack() {
    }
}
