/*
 * Drives the Bluetooth sync screen end to end under Robolectric: each test logs in against the
 * BackendServer fake, enables the shadow adapter, opens SyncBtDeviceActivity, picks a measure type
 * and a brand, then plays the meter by reading the app's frames from the socket's output sink and
 * writing replies into its input feeder. Results are checked as toasts and status text, in the
 * server store's gateway log, and in the measurement list reached from the main page. Calls to
 * heard and say must alternate in the protocol's order, and helpers settle the looper after
 * acting.
 */
package com.welvizo.angelcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.welvizo.angelcare.bluetooth.BluetoothChatFragment;
import com.welvizo.angelcare.bluetooth.BluetoothChatService;
import com.welvizo.angelcare.bluetooth.OserioWtFatFragment;
import com.welvizo.angelcare.bluetooth.TaidocBpFragment;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare_cn_kiss.R;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;

/**
 * Bluetooth meter sync (SyncBtDeviceActivity, started by its own intent: no menu opens it). Robolectric's
 * Bluetooth shadows are the meters: the test answers the app's commands on the connected socket's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSyncTest {
    /**
     * Toast text the upload tests wait for.
     */
    static final String UPLOADED = "已成功上傳一筆資料";
    /**
     * Status text in text_connectDetail once the socket link is up.
     */
    static final String CONNECTED = "成功連結設備";

    BackendServer server;
    MainPageActivity main;
    BluetoothAdapter adapter;
    ActivityController<SyncBtDeviceActivity> controller;
    SyncBtDeviceActivity sync;

    @Before
    public void loggedInWithAMeterNearby() {
        PrefConstant.sp = null; // a new process reads this app's preferences again
        // The server fake is set up before login, so the watch's IMEI is set before the app first
        // talks to it.
        server = Drive.server();
        // a debug build sends the IMEI "000000000000000": it is the cared-for watch's here
        server.store().watch("watch01").imei = "000000000000000";
        main = (MainPageActivity) Drive.login();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Both tests that need Bluetooth off switch it off again after this setup.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void leave() {
        // Restored for the next test, since one test turns gateway replies off.
        server.gateway().replies = true;
        // Skipped when no screen was opened or list() already destroyed it.
        if (controller != null && !sync.isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void bloodPressureFromATaiDocMeterReachesTheGatewayAndTheList() throws Exception {
        pairedTaiDoc();
        open(0);
        // Each paired row shows the device name and MAC on two lines.
        assertTrue(Drive.texts(sync.findViewById(R.id.pairedDeviceList)).contains("TD-3128\n00:11:22:33:44:55"));
        connect(0, TaidocBpFragment.class);
        // Connecting records the device in the local database, which gives it an _id.
        assertNotNull(Db.getInstance(sync).getBluetoothDeviceInfo("00:11:22:33:44:55").get("_id"));
        ShadowBluetoothSocket link = start(TaidocBpFragment.class);

        Calendar t = Calendar.getInstance();
        t.add(Calendar.HOUR_OF_DAY, -2);
        // Packs the date into 16 bits: year minus 2000 from bit 9 up, month in bits 5 to 8, day in
        // bits 0 to 4; for example month 5 adds 5<<5 = 160.
        int date = ((t.get(Calendar.YEAR) - 2000) << 9) | ((t.get(Calendar.MONTH) + 1) << 5) | t.get(Calendar.DAY_OF_MONTH);
        assertArrayEquals(taidoc(0xA3, 0x2B, 0, 0, 0, 0), heard(link)); // how many records?
        say(link, taidoc(0xA5, 0x2B, 1, 0, 0, 0));
        assertArrayEquals(taidoc(0xA3, 0x25, 0, 0, 0, 0), heard(link)); // time of record 0
        // Date goes low byte first, then minute, then hour.
        say(link, taidoc(0xA5, 0x25, date & 0xff, date >> 8, t.get(Calendar.MINUTE), t.get(Calendar.HOUR_OF_DAY)));
        assertArrayEquals(taidoc(0xA3, 0x26, 0, 0, 0, 0), heard(link)); // values of record 0
        // The second value, 100, is not among the fields asserted below.
        say(link, taidoc(0xA5, 0x26, 135, 100, 85, 72));
        uploaded();

        // First gateway record; blood pressure is stored with type 0x36 and the watch the IMEI
        // belongs to.
        Map<String, String> stored = server.store().gatewayLog.get(0);
        assertEquals("0x36 watch01 135 85 72", stored.get("type") + " " + stored.get("watch") + " "
                + stored.get("systolic") + " " + stored.get("diastolic") + " " + stored.get("heartbeat"));

        String row = list(R.string.btn_menu_manage_bp);
        // The list row shows the record's time as HH:mm, two hours back from the test's start.
        assertTrue(row, row.contains(String.format("%02d:%02d", t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE))));
        assertTrue(row, row.contains("135\n85\nPulse 72 bpm"));
    }

    @Test
    public void weightFromAFoundOserioScaleReachesTheGatewayAndTheList() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        SharedPreferences.Editor profile = main.getSharedPreferences("RPE_" + OserioWtFatFragment.class.getName(), 0).edit();
        // The keys, including "birghY", are read as they stand from the preferences file named
        // after the fragment class.
        profile.putInt("birghY", tomorrow.get(Calendar.YEAR) - 40) // 40 tomorrow, 39 today
                .putInt("birghM", tomorrow.get(Calendar.MONTH) + 1).putInt("birghD", tomorrow.get(Calendar.DAY_OF_MONTH))
                .putInt("tall", 1700).putInt("wt", 600).putInt("gen", 1).commit();
        open(3);
        click(R.id.btn_searchDevice);
        BluetoothDevice scale = device("66:77:88:99:AA:BB", "OSERIO-FLG");
        // The scan result reaches the screen as the found-device broadcast, sent from the activity
        // itself.
        sync.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scale));
        Drive.settle(300);
        // rename it
        onScreen(sync.getWindow().getDecorView(), R.id.btn_edit_info).performClick();
        Drive.settle(300);
        Drive.type(sync, R.id.dialog_edittext_1, "Bathroom scale");
        click(R.id.button_save);
        // Saving the dialog stores the new name as custom_name against the MAC.
        assertEquals("Bathroom scale", Db.getInstance(sync).getBluetoothDeviceInfo("66:77:88:99:AA:BB").get("custom_name"));
        assertTrue(Drive.texts(sync.findViewById(R.id.pairedDeviceList)).contains("Bathroom scale\n66:77:88:99:AA:BB"));

        connect(1, OserioWtFatFragment.class);
        // The transmission screen shows the custom name instead of the Bluetooth name.
        assertEquals("Bathroom scale", Drive.text(sync, R.id.text_deviceName));
        // Picks user 2, which the settings frame below carries as its first data byte.
        click(R.id.btn_role2);
        ShadowBluetoothSocket link = start(OserioWtFatFragment.class);
        // Byte 3 of an Oserio frame is the command.
        assertEquals(0x0A, heard(link)[3]); // handshake
        say(link, oserio(0x40));
        assertEquals(0x18, heard(link)[3]); // the time
        say(link, oserio(0x50));
        // user 2, 170 cm, female, 39 years
        assertArrayEquals(oserio(0x44, 2, 170, 1, 39), heard(link));
        Calendar t = Calendar.getInstance();
        t.add(Calendar.HOUR_OF_DAY, -1);
        // record 1 of 1: 65.2 kg, 22.3 % fat, BMI 22.6, BMR 1320 kcal, visceral 5, bone 3, muscle 40 %, body water 55 %, water 50 %
        say(link, oserio(0x42, 1, 1, t.get(Calendar.YEAR) - 2000, t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH),
                t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), 0, 652 >> 8, 652 & 0xff, 0, 223, 0, 226,
                1320 >> 8, 1320 & 0xff, 5, 3, 40, 55, 50));
        // The acknowledgement repeats command 0x42 with the record number.
        assertArrayEquals(oserio(0x42, 1), heard(link)); // acknowledged
        uploaded();

        Map<String, String> stored = server.store().gatewayLog.get(0);
        // Weight and fat reach the gateway as the frame's tenths, while BMI is stored in decimal
        // form; user, height, sex and age come from the settings frame.
        assertEquals("0x34 watch01 652 223 22.6 2 170 1 39", stored.get("type") + " " + stored.get("watch") + " "
                + stored.get("weight") + " " + stored.get("body_fat") + " " + stored.get("bmi") + " "
                + stored.get("userCode") + " " + stored.get("height") + " " + stored.get("sex") + " " + stored.get("age"));

        String row = list(R.string.btn_menu_manage_wt);
        // The row lists weight, BMI and fat in that order, each in decimal form.
        assertTrue(row, row.contains("65.2\n22.6\n22.3"));
    }

    @Test
    public void bluetoothLeftOffClosesTheScreenAfterTheNotice() {
        shadowOf(adapter).setEnabled(false);
        open(-1);
        // With the adapter off, opening the screen asks the system to enable Bluetooth through
        // startActivityForResult.
        ShadowActivity.IntentForResult ask = shadowOf(sync).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(sync).receiveResult(ask.intent, Activity.RESULT_CANCELED, null); // the user says no
        Drive.settle(300);
        // Refusing leads to a dialog with the not-available text.
        assertTrue(Drive.texts(Drive.dialog().getWindow().getDecorView()).contains(sync.getString(R.string.text_bt_not_available)));
        Drive.dialog().findViewById(R.id.buttonCenter).performClick();
        // The dialog's centre button finishes the activity.
        assertTrue(sync.isFinishing());
    }

    @Test
    public void aLostLinkEndsInTheCannotConnectNoticeWhenTheTimerRunsOut() throws Exception {
        pairedTaiDoc();
        open(0);
        connect(0, TaidocBpFragment.class);
        // The deadline below counts from before the link was made.
        long started = System.currentTimeMillis();
        ShadowBluetoothSocket link = start(TaidocBpFragment.class);
        heard(link);
        // Closing the feeder ends the socket's input stream, which the app treats as a dropped
        // link.
        link.getInputStreamFeeder().close(); // the meter switches off
        Drive.settle(1500);
        assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
        // The status no longer claims a live connection.
        assertNotEquals(CONNECTED, Drive.text(sync, R.id.text_connectDetail));
        while (System.currentTimeMillis() - started < 12000 && !(Drive.dialog() instanceof CustomDialog)) Drive.settle(100);
        assertTrue(Drive.texts(Drive.dialog().getWindow().getDecorView()).contains(sync.getString(R.string.text_bt_cant_connect_device)));
    }

    @Test
    public void aSilentGatewayGivesNoUploadedMessage() throws Exception {
        // The gateway still stores records but sends no reply.
        server.gateway().replies = false;
        pairedTaiDoc();
        open(0);
        connect(0, TaidocBpFragment.class);
        ShadowBluetoothSocket link = start(TaidocBpFragment.class);
        heard(link);
        say(link, taidoc(0xA5, 0x2B, 1, 0, 0, 0));
        heard(link);
        // Field values here are year offset 20, month 5, day 4, packed as in the first test.
        int date = (20 << 9) | (5 << 5) | 4; // 2020-05-04 08:30
        say(link, taidoc(0xA5, 0x25, date & 0xff, date >> 8, 30, 8));
        heard(link);
        say(link, taidoc(0xA5, 0x26, 120, 90, 80, 60));
        // Waits up to five seconds for the record to reach the gateway, then one more second so a
        // late toast would have shown.
        for (int i = 0; i < 50 && server.store().gatewayLog.isEmpty(); i++) Drive.settle(100);
        Drive.settle(1000);
        // The record was stored, so only the missing reply keeps the uploaded toast away.
        assertEquals("1", server.store().gatewayLog.get(0).get("stored"));
        assertNotEquals(UPLOADED, ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the sync screen by its intent and picks the measure type by its position (-1: none). */
    void open(int type) {
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window so views report sizes and positions.
        controller = Robolectric.buildActivity(SyncBtDeviceActivity.class, new Intent(main, SyncBtDeviceActivity.class))
                .setup().visible();
        sync = controller.get();
        Drive.settle(300);
        if (type < 0) return;
        // The measure type chooser is the latest AlertDialog; the argument is its item position.
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(type);
        Drive.settle(300);
    }

    /** Connect on the device row, then the brand by its position (0 TaiDoc, 1 Oserio). */
    void connect(int brand, Class<?> screen) {
        onScreen(sync.getWindow().getDecorView(), R.id.btn_connect).performClick();
        Drive.settle(300);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(brand);
        Drive.settle(800);
        // The brand's transmission screen is a fragment tagged with its class name.
        assertNotNull(sync.getSupportFragmentManager().findFragmentByTag(screen.getName()));
    }

    /** Start on the transmission screen; returns the meter's end of the link. */
    ShadowBluetoothSocket start(Class<?> screen) throws Exception {
        click(R.id.btn_start);
        // Polls for up to three seconds.
        for (int i = 0; i < 30 && !CONNECTED.equals(Drive.text(sync, R.id.text_connectDetail)); i++) Drive.settle(100);
        assertEquals(CONNECTED, Drive.text(sync, R.id.text_connectDetail));
        Object fragment = sync.getSupportFragmentManager().findFragmentByTag(screen.getName());
        // Reaches through private fields, from the fragment's chat service to its connected thread
        // to its socket, to get the socket the app actually opened.
        Object service = field(BluetoothChatFragment.class, "mChatService").get(fragment);
        Object thread = field(BluetoothChatService.class, "mConnectedThread").get(service);
        return shadowOf((BluetoothSocket) field(thread.getClass(), "mmSocket").get(thread));
    }

    /** The upload ends with the one-byte reply: the "uploaded" message. */
    void uploaded() {
        // Polls for up to five seconds.
        for (int i = 0; i < 50 && !UPLOADED.equals(ShadowToast.getTextOfLatestToast()); i++) Drive.settle(100);
        assertEquals(UPLOADED, ShadowToast.getTextOfLatestToast());
    }

    /** The measurement list of this menu item for the current person (main page → measurements → item → list). */
    String list(int item) {
        // Closes the sync screen so the main page is the one clicked next.
        controller.pause().stop().destroy();
        clickItem(main.getString(R.string.btn_menu_measure_records));
        clickItem(main.getString(item));
        // Background services are run after opening the item and again after the type button, each
        // followed by settling.
        Drive.runAllServices();
        onScreen(main.getWindow().getDecorView(), R.id.btn_showType).performClick();
        Drive.settle(500);
        Drive.runAllServices();
        Drive.settle(500);
        return Drive.texts(main.findViewById(R.id.list));
    }

    void click(int id) {
        sync.findViewById(id).performClick();
        Drive.settle(300);
    }

    /** A TaiDoc meter paired with the phone. */
    void pairedTaiDoc() {
        BluetoothDevice meter = device("00:11:22:33:44:55", "TD-3128");
        shadowOf(meter).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
    }

    BluetoothDevice device(String mac, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    /** What the app sent the meter (waits for it). */
    static byte[] heard(ShadowBluetoothSocket link) throws Exception {
        InputStream in = link.getOutputStreamSink();
        // Waits up to three seconds for any bytes.
        for (int i = 0; i < 30 && in.available() == 0; i++) Drive.settle(100);
        // Takes everything waiting, so two frames sent close together come back joined, and an
        // empty array means nothing arrived in time.
        byte[] b = new byte[in.available()];
        in.read(b);
        return b;
    }

    static void say(ShadowBluetoothSocket link, byte[] frame) throws Exception {
        link.getInputStreamFeeder().write(frame);
        link.getInputStreamFeeder().flush();
        Drive.settle(300);
    }

    /** TaiDoc frame: 51 CMD D0..D3 stop (A3 to the meter, A5 from it) SUM. */
    static byte[] taidoc(int stop, int cmd, int d0, int d1, int d2, int d3) {
        byte[] f = { 0x51, (byte) cmd, (byte) d0, (byte) d1, (byte) d2, (byte) d3, (byte) stop, 0 };
        // Byte addition wraps modulo 256: for taidoc(0xA3, 0x2B, 0, 0, 0, 0) the sum
        // 0x51+0x2B+0xA3 = 287 leaves 0x1F.
        for (int i = 0; i < 7; i++) f[7] += f[i];
        return f;
    }

    /** Oserio frame: EB 90 02 CMD LEN DATA SUM 03 (SUM of CMD, LEN and DATA). */
    static byte[] oserio(int cmd, int... data) {
        // Seven fixed bytes: three header bytes, command, length, sum and end marker.
        byte[] f = new byte[data.length + 7];
        f[0] = (byte) 0xEB;
        f[1] = (byte) 0x90;
        f[2] = 0x02;
        f[3] = (byte) cmd;
        f[4] = (byte) data.length;
        for (int i = 0; i < data.length; i++) f[5 + i] = (byte) data[i];
        // Sums command, length and data; for oserio(0x42, 1) that is 0x42+1+1 = 0x44.
        for (int i = 3; i < f.length - 2; i++) f[f.length - 2] += f[i];
        f[f.length - 1] = 0x03;
        return f;
    }

    void clickItem(String text) {
        View label = find(main.getWindow().getDecorView(), text);
        assertNotNull("no item " + text, label);
        ((View) label.getParent()).performClick();
        Drive.settle(500);
    }

    static View find(View v, String text) {
        // Only views with the item_text id are compared, so equal text elsewhere on the screen
        // does not match.
        if (v.getId() == R.id.item_text && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The view with this id that shows on the screen (a pager keeps its other pages beside it). */
    static View onScreen(View v, int id) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // A match must be shown and have its left edge from 0 up to one less than the root view's
        // width.
        if (v.getId() == id && v.isShown() && at[0] >= 0 && at[0] < v.getRootView().getWidth()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = onScreen(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared in that class, so each lookup names the
        // class that declares the field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
