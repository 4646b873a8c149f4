/*
 * Drives the app under Robolectric through push deliveries and checks what each one causes. Each
 * test resets the process and the shared BackendServer, logs in and runs queued services, then
 * sends a GCM broadcast or a Baidu pass-through message. It then checks the server requests that
 * followed, the counters on screen, the posted notification and the page that notification's
 * content intent opens. The static helpers do the delivery, settling and notification lookup, and
 * count reads the server's request log. A push must be delivered and settled before notification()
 * can find its notification.
 */
package com.welvizo.angelcare;

import static com.welvizo.angelcare.MainPageJobsTest.now;
import static com.welvizo.angelcare.MainPageJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.welvizo.angelcare_cn_kiss.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import server.BackendServer;

/** Push: GCM registration and messages, Baidu push messages, their notifications and deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MainPageJobsTest.SystemCopiesStartedIntents.class)
public class PushJobsTest {
    /**
     * Request log and failure list shared with Drive; count() reads each logged request's "path"
     * entry.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Reset the process before reading the server so no login or current account carries over,
        // then empty the logs so every count in a test starts at zero.
        Drive.freshProcess();
        server = Drive.server();
        server.requests.clear();
        server.failing.clear();
    }

    @Test
    public void gcmTokenArrivingWhileLoggedInRefreshesTheLoginOnce() {
        Drive.login();
        Drive.runAllServices();
        // Baseline taken after the login's own services have run, so the asserts below measure
        // only what each token causes.
        int logins = count("/AppLoginCN.html");

        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-2"));
        assertEquals("token-2", Gooson.getRegistrationId());
        // The first new token re-sends the login exactly once.
        assertEquals(logins + 1, count("/AppLoginCN.html"));

        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-3"));
        assertEquals("token-3", Gooson.getRegistrationId());
        // A second token in the same session stores the new id but does not log in again, so the
        // count stays at baseline plus one.
        assertEquals(logins + 1, count("/AppLoginCN.html"));
    }

    @Test
    public void gcmAlarmNotifiesRefreshesSafeMessagesAndItsTapOpensThatPersonsRescuePage() {
        // Adds a second watch cared for by the logged-in account, which stays unshown (watch01 is
        // current) so the alarm concerns someone else.
        server.device("/stub/watch", "account", "watch02", "password", "5678", "name", "Grandpa Wu", "care", "test");
        Activity main = Drive.login();
        Drive.runAllServices();
        assertEquals("watch01", Gooson.getCurrentUserAccount());
        assertEquals("", Drive.text(main, R.id.tvNote2_count));
        // Cleared so the single AppGetMsgSafe request asserted below can only come from the push.
        server.requests.clear();
        server.device("/stub/message", "kind", "safe", "account", "watch02", "title", "SOS", "content", "Help me", "flag", "20");

        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "3").putExtra("account", "watch02")
                .putExtra("message", "SOS"));

        assertEquals(1, count("/API/AppGetMsgSafe.html"));
        assertEquals("1", Drive.text(main, R.id.tvNote2_count));
        // The text is gcm_message_3 formatted with the watch's display name, not its account, and
        // notification() matches it against EXTRA_TEXT.
        Notification alarm = notification(main.getString(R.string.gcm_message_3, "Grandpa Wu"));
        Intent open = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(MainPageActivity.PAGE_POSITION_RESCUE, open.getIntExtra("page", 0));

        // The saved intent is reopened from a cold start, so the deep link alone must switch the
        // current account to watch02 and show the rescue page.
        Drive.freshProcess(); // the app's process is killed
        // Dropping earlier starts leaves the loop below only the services started by opening the
        // link, each UpdateMsgIntentService needing an account extra.
        shadowOf(Drive.app()).clearStartedServices();
        Activity opened = Drive.open(open);

        assertEquals("watch02", Gooson.getCurrentUserAccount());
        assertTrue(now(opened) instanceof BaiduMapRescuePosition);
        assertEquals("Grandpa Wu", MainPageJobsTest.footerName(opened));
        for (Intent started : shadowOf(Drive.app()).getAllStartedServices())
            if (started.getComponent().getClassName().endsWith("UpdateMsgIntentService"))
                assertNotNull(started.getStringExtra("account"));
    }

    @Test
    public void deviceSystemAndHistoryPushesOpenTheirPagesForTheirPerson() {
        server.device("/stub/watch", "account", "watch02", "password", "5678", "name", "Grandpa Wu", "care", "test");
        server.device("/stub/status", "account", "watch02", "FW", "2.4.1");
        server.device("/stub/history", "account", "watch02", "kind", "geofence", "latitude", "25.05", "longitude", "121.55",
                "datatime", "2026-12-01 11:00:00", "createTime", "2026-12-01 11:00:05");
        server.device("/stub/history", "account", "watch02", "kind", "nonmovement", "createTime", "2026-12-01 14:00:00");
        Activity main = Drive.login();
        Drive.runAllServices();

        // Types 13, 20, 15 and 14 each open a different page for watch02; tapNotification opens
        // the page and runs its services before these asserts.
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "13").putExtra("account", "watch02"));
        Activity opened = tapNotification(main.getString(R.string.gcm_message_13, "Grandpa Wu"));
        assertEquals("watch02", Gooson.getCurrentUserAccount());
        assertTrue(now(opened) instanceof DeviceStatusFragment);
        assertEquals("2.4.1", Drive.text(opened, R.id.text_value_fw));

        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "20").putExtra("account", "watch02"));
        opened = tapNotification(main.getString(R.string.gcm_message_20, "Grandpa Wu"));
        assertTrue(now(opened) instanceof UserInfoFragment);
        assertEquals("Grandpa Wu", Drive.text(opened, R.id.text_userinfo_name));

        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "15").putExtra("account", "watch02"));
        opened = tapNotification(main.getString(R.string.gcm_message_15, "Grandpa Wu"));
        assertTrue(now(opened) instanceof HistoryRecordFragment);
        // A history row's text ends in a newline after the record's createTime.
        assertTrue(Drive.texts(opened.findViewById(R.id.historyRecordList)).contains("2026-12-01 11:00:05\n"));
        // Opening the geofence history made exactly one geofence search.
        assertEquals(1, count("/API/AppSearchGeofence.html"));

        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "14").putExtra("account", "watch02"));
        opened = tapNotification(main.getString(R.string.gcm_message_14, "Grandpa Wu"));
        assertTrue(now(opened) instanceof HistoryRecordFragment);
        assertTrue(Drive.texts(opened.findViewById(R.id.historyRecordList)).contains("2026-12-01 14:00:00\n"));

        // Baidu sends the type as a JSON number, and its notification text uses the raw account id
        // in place of the display name.
        baidu("{\"type\":14,\"account\":\"watch02\"}");
        opened = tapNotification(main.getString(R.string.gcm_message_14, "watch02"));
        assertTrue(now(opened) instanceof HistoryRecordFragment);
        assertTrue(Drive.texts(opened.findViewById(R.id.historyRecordList)).contains("2026-12-01 14:00:00\n"));
    }

    @Test
    public void pushForTheShownPersonRefreshesTheOpenDevicePage() {
        Activity main = Drive.login();
        Drive.runAllServices();
        tap(MainPageJobsTest.gridButton(main, R.string.btn_menu_device_info));
        Drive.runAllServices();
        // Baseline after the device page has loaded, so the next assert isolates the
        // push-triggered status refresh.
        int before = count("/API/AppGetStatus.html");

        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "1").putExtra("account", "watch01"));

        assertEquals(before + 1, count("/API/AppGetStatus.html"));
        // The refresh of the open page happens alongside a notification rather than replacing it.
        assertTrue(!notifications().isEmpty());
    }

    @Test
    public void baiduPushMessagesNotifyAndRefreshTheSafeMessages() {
        Activity main = Drive.login();
        Drive.runAllServices();
        server.requests.clear();
        server.device("/stub/message", "kind", "safe", "account", "watch01", "title", "SOS", "content", "Found", "flag", "22");

        baidu("{\"type\":4,\"account\":\"watch01\",\"message\":\"located\"}");
        // baidu() does not run services, so the started message fetch is run and settled here.
        Drive.runAllServices();
        Drive.settle(300);

        // notification() throws when nothing matches, so this call is itself the assertion.
        notification(main.getString(R.string.gcm_message_4, "watch01"));
        assertEquals(1, count("/API/AppGetMsgSafe.html"));
        assertEquals("1", Drive.text(main, R.id.tvNote2_count));
    }

    @Test
    public void forcedLogoutPushLogsOutWhicheverPersonIsShown() {
        server.store().addAccount("anna0001", "annapass1", "anna@mail.example", "Anna", "0911222333", true);
        server.store().care("anna0001", "watch01");
        server.device("/stub/watch", "account", "watch02", "password", "5678", "name", "Grandpa Wu", "care", "anna0001");
        Activity main = Drive.loginAs("anna0001", "annapass1");
        Drive.runAllServices();
        // Switches the shown person to watch02, so the logout below must act although the push
        // names the login account, not a watch.
        tap(main.findViewById(R.id.down_button_right));
        assertEquals("watch02", Gooson.getCurrentUserAccount());
        server.requests.clear();

        baidu("{\"type\":21,\"account\":\"anna0001\"}");
        Drive.runAllServices();

        assertEquals(1, count("/AppLogout.html"));
        assertTrue(!Gooson.isNowLogin());
        assertTrue(main.isFinishing());
        assertEquals(EasyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Notification expired = notification(main.getString(R.string.gcm_message_21));
        // The expired-login notification deep-links with the PUSH_MSG_EXPIRED_TOKEN page value.
        assertEquals(MainPageActivity.PUSH_MSG_EXPIRED_TOKEN, shadowOf(expired.contentIntent).getSavedIntent().getIntExtra("page", 0));
    }

    // ------------------------------------------------------------------ helpers

    /** GCM delivers an intent to the app's GCM receiver; the service it starts runs. */
    static void gcm(Intent intent) {
        // The receiver is reached by category and must see the sender permission granted.
        intent.addCategory(Drive.app().getPackageName());
        shadowOf(Drive.app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        Drive.app().sendBroadcast(intent);
        // Settle, run the services the receiver started, then settle again so their results reach
        // the UI.
        Drive.settle(300);
        Drive.runAllServices();
        Drive.settle(500);
    }

    /** The Baidu push service delivers a pass-through message. */
    static void baidu(String message) {
        // setPackage keeps the broadcast inside this app, and the JSON travels in the
        // "message_string" extra.
        Drive.app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .setPackage(Drive.app().getPackageName()).putExtra("message_string", message));
        Drive.settle(500);
    }

    /** Taps the notification that shows this text: its page opens; the services it starts run. */
    static Activity tapNotification(String text) {
        // The PendingIntent's saved intent is started directly, standing in for the user's tap.
        Activity opened = Drive.open(shadowOf(notification(text).contentIntent).getSavedIntent());
        Drive.runAllServices();
        Drive.settle(1000);
        return opened;
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) Drive.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Copied into a new list so callers get a snapshot of the posted notifications.
        return new ArrayList<>(shadowOf(nm).getAllNotifications());
    }

    /** The notification on the status bar that shows this text. */
    static Notification notification(String text) {
        for (Notification n : notifications()) {
            // Only EXTRA_TEXT is compared, so titles are ignored and the first notification with
            // matching text wins.
            CharSequence shown = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown != null && text.contentEquals(shown)) return n;
        }
        // The message includes how many notifications were posted, to help when the text differs.
        throw new AssertionError("no notification " + text + " among " + notifications().size());
    }

    int count(String path) {
        int n = 0;
        // Reads under the list's own lock; a request counts only when its path matches exactly.
        synchronized (server.requests) {
            for (java.util.Map<String, String> r : server.requests) if (path.equals(r.get("path"))) n++;
        }
        return n;
    }
}
