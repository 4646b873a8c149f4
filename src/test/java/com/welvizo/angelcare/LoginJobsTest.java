/*
 * Drives the app's start, welcome, login, registration and password-recovery screens under
 * Robolectric and checks both what each screen shows and what reached the backend server's request
 * log and store. Each test begins from a fresh process in setUp, seeds accounts or failure codes
 * on the server where it needs them, then walks the screens with tap, Drive.type and
 * Drive.awaitNext, pausing with Drive.settle after each step. Dialog results are read and closed
 * by dialogMessage, and request parameters are read back with lastRequest, which scans the
 * server's shared request list while holding its lock.
 */
package com.welvizo.angelcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.baidu.push.example.MyPushMessageReceiver;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvizo.angelcare_cn_kiss.R;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import server.BackendServer;
import server.Store;

/** Start, login and account jobs, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Server handle for the current test; setUp rebinds it after the process reset so every helper
     * reads the same server.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        Drive.freshProcess();
        server = Drive.server();
        // Requests left by earlier tests would otherwise satisfy lastRequest or raise the counted
        // mail tries.
        server.requests.clear();
    }

    @Test
    public void loginAfterAnUpgradeFromAnOldDatabaseKeepsThePersons() {
        // Deletes first so a database left by another test cannot be reused, then builds a
        // version-11 schema with the two old tables, so the login below has to bring that schema
        // up to date and still list the person.
        Drive.app().deleteDatabase("angel_care_2_0");
        SQLiteDatabase old = Drive.app().openOrCreateDatabase("angel_care_2_0", 0, null);
        old.execSQL("create table careTarget (_id integer primary key autoincrement, user_account text not null, account text not null, name text not null, phone text not null, timestamp text not null, data text not null)");
        old.execSQL("create table measure_bg (_id integer primary key autoincrement, account text not null, time integer not null, bg integer not null)");
        old.setVersion(11);
        old.close();
        Activity main = Drive.login();
        // footerName belongs to MainPageJobsTest; it reads the name on the footer's current page.
        assertEquals("Grandma Lin", MainPageJobsTest.footerName(main));
    }

    @Test
    public void personsReadAgainInANewProcessAreListedOnce() {
        Drive.login();
        // A second fresh process after the login keeps the stored persons in the database; reading
        // them again must not add a second copy of the one person already known.
        Drive.freshProcess();
        Gooson.ReadPersonFromDB();
        assertEquals(Arrays.asList("Grandma Lin"), Gooson.getUserNameArray());
    }

    @Test
    public void splashShowsLogoThenIntroOnFirstRunThenWelcome() {
        // The launcher intent is the one a home-screen tap uses, and the second start at the end
        // reuses it.
        Intent launcher = Drive.app().getPackageManager().getLaunchIntentForPackage(Drive.app().getPackageName());
        Activity splash = Drive.open(launcher);
        assertTrue(splash instanceof Intro);
        assertNotNull(((ImageView) splash.findViewById(R.id.intro_logo)).getDrawable());

        // On first run the splash moves on to the intro pager, which must hold four pages with one
        // indicator dot each.
        Activity intro = Drive.awaitNext(splash);
        assertTrue(intro instanceof IntroViewPager);
        View root = intro.getWindow().getDecorView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) root.findViewById(R.id.viewGroup);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // Tapping the third dot (index 2) must move the pager to page 2; the pause comes before
        // the current item is read.
        dots.getChildAt(2).performClick();
        Drive.settle(300);
        assertEquals(2, pager.getCurrentItem());

        // Drive.topmost picks the close button from the decor view; closing the intro must clear
        // the first-run flag, which is why the second launch goes straight to the welcome screen.
        Drive.topmost(root, R.id.intro_close).performClick();
        assertTrue(Drive.awaitNext(intro) instanceof EasyLoginActivity);
        assertFalse(PrefConstant.getFistUserInstructions(Drive.app()));

        // the next start skips the intro
        assertTrue(Drive.awaitNext(Drive.open(launcher)) instanceof EasyLoginActivity);
    }

    @Test
    public void welcomeOpensWhereToBuyAndLogsInStraightAwayWithAutoLogin() {
        Activity welcome = Drive.welcome();
        // The where-to-buy button opens the url_wherebuy string with ACTION_VIEW; the intent is
        // taken from the shadow's queue of started activities.
        tap(welcome, R.id.btn_where_buy);
        Intent buy = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(welcome.getString(R.string.url_wherebuy), buy.getDataString());

        Drive.login(); // the test account turns auto login on
        welcome = Drive.welcome();
        // With auto login stored, the welcome screen starts the main page with the extra named
        // "auto login" set and finishes itself.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("auto login", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void testAccountButtonLogsInWithThePushIds() {
        Activity main = Drive.login();
        assertTrue(main instanceof MainPageActivity);
        assertTrue(Drive.texts(main.getWindow().getDecorView()).contains("Grandma Lin"));
        // lastRequest gives the latest login call; its parameters must carry the account and both
        // push identifiers held by the push receiver.
        Map<String, String> login = lastRequest("/AppLoginCN.html");
        assertEquals("test", login.get("userAccount"));
        assertEquals(MyPushMessageReceiver.User_ID, login.get("baidu_userid"));
        assertEquals(MyPushMessageReceiver.Channel_ID, login.get("baidu_channelid"));
        assertTrue(PrefConstant.isTestAccount(Drive.app()));
        assertTrue(PrefConstant.getIsAutoLogin(Drive.app()));
    }

    @Test
    public void qrLoginScansTheWatchThenAsksItsPassword() throws Exception {
        Activity welcome = Drive.welcome();
        tap(welcome, R.id.btn_easy_login);
        Activity scanner = Drive.awaitNext(welcome);
        assertTrue(scanner instanceof CaptureActivity);
        cover(welcome); // the full-screen scanner is on top

        // CaptureActivity keeps its camera in a private field named camera; reflection reaches it
        // so the Robolectric shadow can feed preview frames.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Parameters parameters = camera.getParameters();
        // A 320 x 240 preview fixes the frame size: 320*240 luma bytes plus half as many chroma
        // bytes, 115200 in all.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]); // nothing in view yet
        assertFalse(scanner.isFinishing());
        // A frame carrying a QR code of the watch's number must finish the scanner; cover and
        // uncover around the scan replay the welcome screen's stop and restart.
        shadowOf(camera).invokePreviewCallback(qrFrame("356938035643809", 320, 240));
        Drive.settle(300);
        assertTrue(scanner.isFinishing());
        uncover(welcome);

        // The password prompt follows the scan; its right button sends the login, services run,
        // and the main page opens with the scanned text as the account.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((TextView) ask.findViewById(R.id.et_pw)).setText("1234");
        ask.findViewById(R.id.buttonRight).performClick();
        Drive.settle(300);
        Drive.runAllServices();
        Drive.settle(500);
        Activity main = Drive.awaitNext(welcome);
        assertTrue(main instanceof MainPageActivity);
        assertEquals("356938035643809", lastRequest("/AppLoginCN.html").get("userAccount"));
        assertTrue(Drive.texts(main.getWindow().getDecorView()).contains("Grandma Lin"));
    }

    @Test
    public void loginScreenRemembersTheAccountAndLeavesAutoLoginOff() {
        // The last argument true leaves the account activated, and caring for watch01 gives it a
        // person to show on the main page.
        server.store().addAccount("grandson", "pw123456", "son@mail.example", "Grand Son", "0911222333", true);
        server.store().care("grandson", "watch01");
        Activity login = loginScreen();
        Drive.type(login, R.id.user_input_account, "grandson");
        Drive.type(login, R.id.user_input_password, "pw123456");
        // Only remember is ticked; auto login must stay off, which is why the second start below
        // stays on the welcome screen instead of jumping to the main page.
        tap(login, R.id.check_remember);
        assertFalse(((CompoundButton) login.findViewById(R.id.check_auto)).isChecked());
        Activity main = submit(login);
        assertTrue(main instanceof MainPageActivity);
        assertTrue(Drive.texts(main.getWindow().getDecorView()).contains("Grandma Lin"));
        assertEquals("grandson", lastRequest("/AppLoginCN.html").get("userAccount"));

        // the next start stays on the welcome screen; the login screen shows the remembered account
        login = loginScreen();
        // The remembered account is filled into the account field on the next visit.
        assertEquals("grandson", Drive.text(login, R.id.user_input_account));
        // Go back returns to the welcome screen.
        tap(login, R.id.btn_goback);
        assertTrue(Drive.awaitNext(login) instanceof EasyLoginActivity);
    }

    @Test
    public void loginScreenShowsWhyItFails() {
        Activity login = loginScreen();
        // Three failures in order: both fields empty, an unknown account, then a known account
        // with a wrong password.
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.alert_input_accpw), dialogMessage());

        Drive.type(login, R.id.user_input_account, "nobody");
        Drive.type(login, R.id.user_input_password, "whatever");
        assertNull(submit(login));
        assertEquals(login.getString(R.string.alert_account_not_exist), dialogMessage());

        // Only the account changes; the password field keeps its earlier text, which does not
        // match the test account's password.
        Drive.type(login, R.id.user_input_account, "test");
        assertNull(submit(login));
        assertEquals(login.getString(R.string.alert_pw_error), dialogMessage());
    }

    @Test
    public void notActivatedAccountGetsItsActivationMailAgain() {
        // The last argument false leaves the account not activated; login must refuse it and mail
        // the activation again to the stored address.
        server.store().addAccount("newcomer", "pw123456", "new@mail.example", "New Comer", "0911000111", false);
        server.store().care("newcomer", "watch01");
        Activity login = loginScreen();
        Drive.type(login, R.id.user_input_account, "newcomer");
        Drive.type(login, R.id.user_input_password, "pw123456");
        assertNull(submit(login));
        assertEquals(login.getString(R.string.alert_account_not_active), dialogMessage());
        // mails is the server's mail log in order, so its last entry is the mail just sent.
        Map<String, String> mail = server.store().mails.get(server.store().mails.size() - 1);
        assertEquals("new@mail.example", mail.get("to"));
        assertEquals("activation", mail.get("kind"));

        // the mail cannot be sent again: three tries, then the same notice
        server.failing.put("/AppSendAuthMail.html", 500);
        assertNull(submit(login));
        assertEquals(login.getString(R.string.alert_account_not_active), dialogMessage());
        // Counts both submits together: 1 send before the failure was set plus 3 tries against the
        // 500 answer, 4 in all.
        int tries = 0;
        synchronized (server.requests) {
            for (Map<String, String> r : server.requests) if ("/AppSendAuthMail.html".equals(r.get("path"))) tries++;
        }
        assertEquals(1 + 3, tries);
        server.failing.clear();

        // The server's activate path marks the account active, after which the same login goes
        // through.
        server.device("/stub/activate", "account", "newcomer"); // the link in the mail is followed
        assertTrue(submit(login) instanceof MainPageActivity);
    }

    @Test
    public void registerChecksTheFieldsThenRegistersAndSendsTheActivationMail() {
        Activity register = registerScreen();
        // fillRegistration fills every field with valid values; only the account and the mail
        // differ between calls.
        fillRegistration(register, "grandpa01", "grandpa@mail.example");
        tap(register, R.id.register_license_checkbox);
        tap(register, R.id.register_accept_btn);
        // The summary dialog repeats the entered account before anything is sent.
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(summary).getMessage().toString().contains("grandpa01"));
        summary.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "confirm"
        Drive.settle(300);
        assertEquals(register.getString(R.string.alert_check_active_mail), dialogMessage());
        // The store must hold the new account with its mail and name, not yet activated, and the
        // latest mail must name the account.
        Store.Account added = server.store().account("grandpa01");
        assertEquals("grandpa@mail.example", added.email);
        assertEquals("Grandpa Wang", added.name);
        assertFalse(added.activated);
        assertEquals("grandpa01", server.store().mails.get(server.store().mails.size() - 1).get("account"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerRefusesEmptyFieldsBadMailsAndTakenAccounts() {
        Activity register = registerScreen();
        // With no field filled the first complaint is about the account.
        tap(register, R.id.register_accept_btn);
        assertEquals(register.getString(R.string.register_account), dialogMessage());

        // A mail text of this shape must be refused with the format message before any summary is
        // shown.
        fillRegistration(register, "grandpa01", "Grandpa@Mail");
        tap(register, R.id.register_license_checkbox);
        tap(register, R.id.register_accept_btn);
        assertEquals(register.getString(R.string.alert_format_error_email), dialogMessage());

        // Seeding the same account with another mail makes the backend refuse the registration;
        // the stored mail must stay as it was.
        server.store().addAccount("grandpa01", "pw123456", "other@mail.example", "", "", true);
        fillRegistration(register, "grandpa01", "grandpa@mail.example");
        tap(register, R.id.register_accept_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "confirm"
        Drive.settle(300);
        assertEquals(register.getString(R.string.alert_account_has_been_registered), dialogMessage());
        assertEquals("other@mail.example", server.store().account("grandpa01").email);
    }

    @Test
    public void forgotPasswordMailsItByEmailOrByAccount() {
        Activity login = loginScreen();
        // forgotPassword takes a mail or an account text; the request carries it as email or as
        // account, as the two lastRequest checks show.
        assertEquals(login.getString(R.string.alert_pw_send), forgotPassword(login, "test@mail.example"));
        assertEquals("test@mail.example", lastRequest("/AppForgetPw.html").get("email"));
        assertEquals(login.getString(R.string.alert_pw_send), forgotPassword(login, "test"));
        assertEquals("test", lastRequest("/AppForgetPw.html").get("account"));
        List<Map<String, String>> mails = server.store().mails;
        // Both sends produce a mail, and the one asked for by account still goes to that account's
        // stored address.
        assertEquals(2, mails.size());
        assertEquals("password", mails.get(1).get("kind"));
        assertEquals("test@mail.example", mails.get(1).get("to"));

        // An unknown account shows the app's own message for code 05; an empty text is stopped
        // with the fill-in message.
        assertEquals(((MyApplication) Drive.app()).parseErrorCodeMessage("05"), forgotPassword(login, "nobody"));
        assertEquals(login.getString(R.string.alert_column_not_fill), forgotPassword(login, ""));
    }

    @Test
    public void hiddenServerSwitchSetsAndResetsTheAddress() {
        Activity login = loginScreen();
        // holdForHiddenDialog keeps a finger on the login logo until the hidden server dialog
        // opens; it first shows the default address.
        AlertDialog setting = holdForHiddenDialog(login);
        assertEquals("http://api.example:8087", ((TextView) setting.findViewById(R.id.tvNowAddress)).getText().toString());
        ((Spinner) setting.findViewById(R.id.spinner1)).setSelection(1); // the second test server
        Drive.settle(300);
        ((TextView) setting.findViewById(R.id.et_timeout)).setText("3");
        // The positive button stores the second spinner entry's address and the 3-second connect
        // timeout in PrefConstant.
        setting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Drive.settle(300);
        assertEquals("http://api.example:8084", PrefConstant.getAddress(login));
        assertEquals(3, PrefConstant.getConnectTimeoutSecond(login));

        // nothing answers there: the login reports the failed connection and the spinner goes away
        Drive.type(login, R.id.user_input_account, "test");
        Drive.type(login, R.id.user_input_password, "test");
        // Nothing answers on the chosen address, so no main page opens and the app's message for
        // code 01 is shown.
        assertNull(submit(login));
        assertEquals(((MyApplication) Drive.app()).parseErrorCodeMessage("01"), dialogMessage());

        holdForHiddenDialog(login).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // reset
        Drive.settle(300);
        assertEquals("http://api.example:8087", PrefConstant.getAddress(login));
        // After the reset the default address is back and the same login reaches the main page.
        assertTrue(submit(login) instanceof MainPageActivity);
    }

    @Test
    public void holdingTheWelcomeLogoTogglesDebugMode() {
        Activity welcome = Drive.welcome();
        // Read first because holding the logo flips debug mode rather than only turning it on.
        boolean before = MyApplication.inDebug;
        press(welcome.findViewById(R.id.login_top_logo));
        // press sends a down event and never an up, so the hold never ends; the loop polls every
        // 100 ms for up to 15 seconds of wall time until the flag flips.
        for (long end = System.currentTimeMillis() + 15000; MyApplication.inDebug == before && System.currentTimeMillis() < end; )
            Drive.settle(100);
        assertEquals(!before, MyApplication.inDebug);
    }

    @Test
    public void registerScreenShowsMemberTermsAndPrivacyPolicy() {
        Activity register = registerScreen();
        tap(register, R.id.register_member_license_textview);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        // The terms dialog's view is a WebView filled through loadDataWithBaseURL; the privacy
        // dialog loads a URL instead.
        WebView page = (WebView) shadowOf(terms).getView();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("AngelCare服务条款"));
        terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        tap(register, R.id.register_private_license_textview);
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        assertEquals("http://privacy.example:8080/angelcare/PrivacyPolicy.html",
                shadowOf((WebView) shadowOf(privacy).getView()).getLastLoadedUrl());
    }

    @Test
    public void loginWithOnePushIdMissingSaysSoAndBindsAgain() {
        Activity welcome = Drive.welcome();
        MyPushMessageReceiver.User_ID = null; // the push service's bind answer carried no user id
        tap(welcome, R.id.btn_test_account);
        Drive.runAllServices();
        Drive.settle(500);
        // A missing push id must stop the login before any login request is sent.
        assertEquals(welcome.getString(R.string.login_error), dialogMessage());
        assertNull(lastRequest("/AppLoginCN.html"));
        tap(welcome, R.id.btn_test_account); // bound again meanwhile: the next try goes through
        Drive.runAllServices();
        Drive.settle(500);
        assertTrue(Drive.awaitNext(welcome) instanceof MainPageActivity);
    }

    // ------------------------------------------------------------------ helpers

    private static Activity loginScreen() {
        // Reaches the login screen as a user does, through the welcome screen's normal login
        // button; registerScreen and forgotPassword build on it.
        Activity welcome = Drive.welcome();
        tap(welcome, R.id.btn_normal_login);
        return Drive.awaitNext(welcome);
    }

    private static Activity registerScreen() {
        Activity login = loginScreen();
        tap(login, R.id.btn_register_account);
        return Drive.awaitNext(login);
    }

    /** Opens the forgot-password screen, sends the text and returns the answer shown. */
    private static String forgotPassword(Activity login, String accountOrMail) {
        // Each call opens a new forgot-password screen from the same login screen, so one test can
        // send several texts.
        tap(login, R.id.btn_forgot_password);
        Activity forgot = Drive.awaitNext(login);
        Drive.type(forgot, R.id.forgotpw_input_email_edittext, accountOrMail);
        tap(forgot, R.id.forgotpw_send_btn);
        return dialogMessage();
    }

    private static void fillRegistration(Activity register, String account, String mail) {
        // Password, check, name and phone get fixed valid values.
        Drive.type(register, R.id.register_account_edittext, account);
        Drive.type(register, R.id.register_password_edittext, "pw123456");
        Drive.type(register, R.id.register_password_check_edittext, "pw123456");
        Drive.type(register, R.id.register_realname_edittext, "Grandpa Wang");
        Drive.type(register, R.id.register_phone_number_edittext, "+886911222333");
        Drive.type(register, R.id.register_e_mail_edittext, mail);
    }

    /** Taps login on the login screen and runs the login; the main page it opened, or null. */
    private static Activity submit(Activity login) {
        // Services run and the started-activity queue is read once; if the login started nothing
        // the result is null, which the failure tests assert.
        tap(login, R.id.btn_login);
        Drive.runAllServices();
        Drive.settle(500);
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : Drive.open(next);
    }

    private static void tap(Activity activity, int id) {
        // Every tap is followed by a 300 ms settle before the next check.
        activity.findViewById(id).performClick();
        Drive.settle(300);
    }

    /** Puts a finger on the view and keeps it there. */
    private static void press(View view) {
        // Only ACTION_DOWN is sent, with downTime and eventTime at the same instant at point (5,
        // 5) in the view, so hold timers on the view keep running.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    /** Holds the login screen's logo until the hidden server dialog opens (a little over ten seconds). */
    private static AlertDialog holdForHiddenDialog(Activity login) {
        // Remembers the latest dialog before pressing, so one left from earlier is not taken for
        // the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        press(login.findViewById(R.id.login_top_logo));
        // Polls every 100 ms for up to 15 seconds of wall time; the first newer dialog that is
        // showing is returned, otherwise an AssertionError ends the test.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            Drive.settle(100);
            AlertDialog now = ShadowAlertDialog.getLatestAlertDialog();
            if (now != null && now != before && now.isShowing()) return now;
        }
        throw new AssertionError("no hidden setting dialog");
    }

    /**
     * Waits (up to ten seconds) until the screen's work is done and a dialog other than a progress
     * dialog is on top; returns its message and closes it with its button as the user does.
     */
    private static String dialogMessage() {
        // Polling stops at the first showing dialog that is not a ProgressDialog; after 10 seconds
        // the assertion below fails if none shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) break;
            Drive.settle(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog != null && dialog.isShowing());
        String message;
        // App-styled dialogs hold their text in dialog_content and close with buttonCenter; others
        // are read as AlertDialog messages and closed with the neutral button when one exists.
        TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
        if (content != null) {
            message = content.getText().toString();
            dialog.findViewById(R.id.buttonCenter).performClick();
        } else {
            message = shadowOf((AlertDialog) dialog).getMessage().toString();
            Button ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
            if (ok != null) ok.performClick();
        }
        // Settles after closing so the next step starts with the dialog gone.
        Drive.settle(300);
        return message;
    }

    private Map<String, String> lastRequest(String path) {
        // Keeps overwriting last, so the latest matching request wins; null when none matched.
        Map<String, String> last = null;
        // Holding the list's monitor keeps any writer that synchronizes on the same list from
        // changing it during the loop.
        synchronized (server.requests) {
            for (Map<String, String> r : server.requests) if (path.equals(r.get("path"))) last = r;
        }
        return last;
    }

    private static void cover(Activity activity) {
        // Pause then stop, the order Android uses when another activity covers this one; uncover
        // replays restart, start and resume.
        Instrumentation instrumentation = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
    }

    private static void uncover(Activity activity) {
        Instrumentation instrumentation = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        Drive.settle(300);
    }

    /** An NV21 camera frame whose Y plane shows a QR code of the text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 layout: width*height luma bytes, then width*height/2 interleaved chroma bytes; for
        // 320 x 240 that is 76800 + 38400 = 115200.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the frame is grey-scale; the loop below overwrites the first
        // width*height bytes.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) frame[y * width + x] = (byte) (code.get(x, y) ? 16 : 235);
        return frame;
    }
}
