/*
 * Robolectric tests that log in and open each position feature through the main page's grid. The
 * features are rescue position, SMS commands to the watch, active area, own Wi-Fi positions,
 * device status and the history popup behind a safety message. Each test seeds the stub
 * BackendServer with device reports or stored records, taps a grid button by tag, runs the started
 * services, and asserts on text, map drawing and the requests the server logged. drawn renders a
 * Baidu MapView onto a shadow canvas and lists marker icons and circle strokes in drawing order;
 * MapDormantTest calls it too. requests filters the shared request log by path, so asserted counts
 * depend on the log being cleared in freshProcess.
 */
package com.welvizo.angelcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.welvizo.angelcare_cn_kiss.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kankan.wheel.widget.WheelView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSmsManager;
import server.BackendServer;

/** Positions and maps from the app's start: rescue position, SMS commands, active area, own positions, device status, history popup. */
@RunWith(RobolectricTestRunner.class)
public class PositionJobsTest {
    /**
     * Fixed when the class loads; track reports dated with it count as today's.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private BackendServer server;
    /**
     * Assigned by each test's login; every view helper reads from this activity's window.
     */
    private Activity main;

    @Before
    public void freshProcess() {
        Drive.freshProcess();
        server = Drive.server();
        // Clearing after the fresh process leaves only this test's requests for the count and
        // lookups below.
        server.requests.clear();
    }

    // ------------------------------------------------------------------ 1 rescue position

    @Test
    public void rescuePositionShowsTheWatchsLastPlaceAndFollowsRefresh() {
        // Type 1 with radius 150: a Wi-Fi-located report with an event text.
        server.device("/stub/position", "account", "watch01", "latitude", "25.0330", "longitude", "121.5654",
                "location_type", "1", "radius", "150", "location", "Taipei 101", "event", "SOS", "time", "2026-12-01 09:30:00");
        main = Drive.login();
        // Grid tag 3 opens the rescue position screen.
        openGrid("3");

        String at = main.getString(R.string.text_at);
        // the address is the Baidu reverse geocode of the point converted to Baidu coordinates
        assertEquals("Grandma Lin" + at + "Lat 25.036387, Lng 121.575597\nSOS", text(R.id.position_text));
        // The watch time is shown exactly as sent, after a full-width colon.
        assertTrue(text(R.id.track_time), text(R.id.track_time).startsWith(main.getString(R.string.text_watch_time) + "：2026-12-01 09:30:00\n"));
        assertEquals(Arrays.asList("wifi_marker0", "circle ea6000"), drawn(map()));
        // The map opens at zoom level 17.
        assertEquals(17f, map().getMap().getMapStatus().zoom, 0f);

        view(R.id.btn_right).performClick(); // satellite toggle in the header
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map().getMap().getMapType());
        view(R.id.btn_right).performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map().getMap().getMapType());

        // the watch moves and reports a GPS fix; the user refreshes
        server.device("/stub/position", "account", "watch01", "latitude", "25.0478", "longitude", "121.5170",
                "location_type", "0", "event", "", "time", "2026-12-01 10:00:00");
        view(R.id.btn_refresh).performClick();
        runServices();
        // The new report's event is empty, so the address line is followed by an empty event line.
        assertEquals("Grandma Lin" + at + "Lat 25.050807, Lng 121.527418\n", text(R.id.position_text));
        assertTrue(text(R.id.track_time).contains("2026-12-01 10:00:00"));
        // No radius came with this GPS fix, so its circle has zero size.
        assertEquals(Arrays.asList("gps_marker0", "circle 00ff00 r=0"), drawn(map()));

        // the test account may not text the watch
        view(R.id.btn_startGPS).performClick();
        Drive.settle(300);
        // The default account is a test account: a dialog shows and no SMS screen is started.
        assertEquals(main.getString(R.string.alert_test_account), dialogText(R.id.dialog_content));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Exactly two fetches, one on opening and one on refresh, with no timed polling for this
        // watch.
        assertEquals(2, requests("/API/AppGetSOSLocation.html").size()); // type 1 watches are not polled
    }

    @Test
    public void rescuePositionMarksEachLocationTypeItsOwnWay() {
        main = Drive.login();
        // For example, row {"2", "28", ...} shows that data type 28 draws the "p" marker and a
        // purple stroke even though location type 2 alone draws the GSM marker.
        String[][] reports = { // location_type, data type -> marker and circle stroke
                {"0", "1", "gps_marker0", "circle 00ff00 r=0"},
                {"1", "1", "wifi_marker0", "circle ea6000"},
                {"2", "1", "gsm_marker0", "circle 910782"},
                {"3", "1", "gsm_marker0", "circle 910782"},
                {"4", "1", "bt_marker0", "circle 036eb7"},
                {"2", "28", "p", "circle be66d0"},
                {"7", "1", "gsm_marker0", "circle 00ff00"}};
        // The first report opens the screen; each later one is fetched through refresh on the
        // already open screen.
        for (int i = 0; i < reports.length; i++) {
            server.device("/stub/position", "account", "watch01", "latitude", "25.0330", "longitude", "121.5654",
                    "location_type", reports[i][0], "radius", "300", "type", reports[i][1]);
            if (i == 0) {
                openGrid("3");
            } else {
                view(R.id.btn_refresh).performClick();
                runServices();
            }
            // The message names the type pair, so a failure tells which row of the table broke.
            assertEquals("type " + reports[i][0] + "/" + reports[i][1], Arrays.asList(reports[i][2], reports[i][3]), drawn(map()));
        }
    }

    @Test
    public void rescuePositionWithoutAnyReportSaysNoData() {
        main = Drive.login();
        openGrid("3");
        assertEquals(main.getString(R.string.text_position_no_data), text(R.id.position_text));
        assertEquals(main.getString(R.string.text_position_no_data), text(R.id.track_time));
        // With no report, the map draws neither marker nor circle.
        assertEquals(new ArrayList<String>(), drawn(map()));
    }

    @Test
    public void rescuePositionOfAPollingWatchFollowsItAndAPushRefreshesIt() {
        // A watch of type 85, cared for by a separate nurse account, so the test follows it
        // instead of the default watch.
        server.device("/stub/watch", "account", "watch85", "imei", "356938035643817", "phone", "0912888777", "name", "Grandpa Wu",
                "type", "85");
        server.store().addAccount("nurse", "pw1", "n@example.com", "Nurse", "", true);
        server.store().care("nurse", "watch85");
        server.device("/stub/position", "account", "watch85", "latitude", "25.0330", "longitude", "121.5654", "event", "first");
        main = Drive.loginAs("nurse", "pw1");
        openGrid("3");
        // The position text ends with the report's event text.
        assertTrue(text(R.id.position_text).endsWith("\nfirst"));

        server.device("/stub/position", "account", "watch85", "latitude", "25.0331", "longitude", "121.5655", "event", "moved");
        Drive.settle(5200); // the screen asks again every 5 s for this watch type
        runServices();
        assertTrue(text(R.id.position_text), text(R.id.position_text).endsWith("\nmoved"));

        // the server pushes "rescue position changed" (type 10): the open map fetches at once
        server.device("/stub/position", "account", "watch85", "latitude", "25.0332", "longitude", "121.5656", "event", "pushed");
        // The broadcast uses the push action and the app's own package, so only the app's receiver
        // gets it.
        Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(main.getPackageName());
        // Type 10 for watch85 with an empty message.
        push.putExtra("message_string", "{\"type\":10,\"account\":\"watch85\",\"message\":\"\"}");
        main.sendBroadcast(push);
        Drive.settle(300);
        runServices();
        assertTrue(text(R.id.position_text), text(R.id.position_text).endsWith("\npushed"));
    }

    // ------------------------------------------------------------------ 2 SMS commands

    @Test
    public void locateNowTextsTheWatchTheGpsCommand() {
        // The nurse account is not the test account, so it is allowed to text the watch.
        nurse();
        main = Drive.loginAs("nurse", "pw1");
        openGrid("3");
        view(R.id.btn_startGPS).performClick();
        Drive.settle(300);
        // The locate-now button starts the SMS confirm screen.
        Activity sms = Drive.awaitNext(main);
        assertTrue(sms instanceof SmsStartGpsActivity);
        sms.findViewById(R.id.btn_confirm).performClick();
        Drive.settle(300);
        Drive.runAllServices(); // the watch's phone and IMEI come from the member info
        Drive.settle(500);

        // Robolectric's SmsManager shadow keeps the last text sent; nothing goes out.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0912345678", sent.getDestinationAddress());
        // The text must equal both the app's GPS format filled with the IMEI and the literal
        // string, which pins the format itself.
        assertEquals(String.format(com.welvizo.angelcare.definition.Constant.FORMAT_SMS_GPS, "356938035643809", "1122"), sent.getText());
        assertEquals("#gPs#356938035643809#1122#", sent.getText());
        // The confirm dialog belongs to the SMS screen, whose hint it shows.
        assertEquals(sms.getString(R.string.hint_sms_sendout), dialogText(R.id.dialog_content));
    }

    @Test
    public void syncNowTextsTheWatchEvenAfterTheScreenWasLeftAndResumed() {
        nurse();
        main = Drive.loginAs("nurse", "pw1");
        openGrid("8"); // care settings
        // Care settings' grid button tagged "0" opens the hardware screen.
        View hardware = Drive.topmost(main.getWindow().getDecorView(), R.id.gridView).findViewWithTag("0");
        hardware.performClick();
        Drive.settle(500);
        // Runs the hardware screen's fetch so its sync button can act.
        Drive.runAllServices();
        Drive.settle(500);
        view(R.id.btnSynNow).performClick();
        // Robolectric does not launch the started intent, so it is read back and built by hand
        // below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SmsStartSycActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SmsStartSycActivity> sync = Robolectric.buildActivity(SmsStartSycActivity.class, intent).setup();
        sync.get().findViewById(R.id.btn_confirm).performClick();
        Drive.settle(200);
        shadowOf(Drive.app()).clearStartedServices(); // the user leaves before the reply comes
        // A full pause-to-resume cycle; the second confirm must still send the SMS after the first
        // one's services were dropped.
        sync.pause().stop().restart().start().resume();
        sync.get().findViewById(R.id.btn_confirm).performClick();
        Drive.settle(200);
        Drive.runAllServices();
        Drive.settle(500);

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull("no SMS sent", sent);
        assertEquals("0912345678", sent.getDestinationAddress());
        // The sync command has the same shape as the GPS one, with a different keyword.
        assertEquals("#sYc#356938035643809#1122#", sent.getText());
        assertEquals(main.getString(R.string.sync_hint_sms_sendout), dialogText(R.id.dialog_content));
    }

    @Test
    public void smsScreensCloseTheWaitWhenTheWatchsInfoCannotBeFetched() {
        nurse();
        main = Drive.loginAs("nurse", "pw1");
        // Puts the server offline so the member-info fetch fails.
        MainPageJobsTest.offline();
        for (Class<? extends Activity> screen : Arrays.asList(SmsStartGpsActivity.class, SmsStartSycActivity.class)) {
            // Both SMS screens are built from bare intents, since their confirm buttons fetch the
            // watch info themselves.
            Activity sms = Robolectric.buildActivity(screen, new Intent(main, screen)).setup().get();
            sms.findViewById(R.id.btn_confirm).performClick();
            Drive.settle(200);
            Drive.runAllServices();
            Drive.settle(500);
            // The failure shows the error dialog.
            assertEquals(main.getString(R.string.error_msg_03), dialogText(R.id.dialog_content));
            // No progress dialog may stay showing once the fetch has failed.
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                assertFalse(screen.getSimpleName(), d instanceof android.app.ProgressDialog && d.isShowing());
        }
    }

    // ------------------------------------------------------------------ 3 active area

    @Test
    public void activeAreaShowsTheDaysTrackListsItsPointsAndSearchesADay() {
        track("25.0330", "121.5654", "0", "80", TODAY + " 08:00");
        track("25.0400", "121.5600", "1", "70", TODAY + " 09:00");
        // Three of today's points with location types 0, 1 and 2.
        track("25.0500", "121.5500", "2", "60", TODAY + " 10:00");
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DATE, -3);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(earlier.getTime());
        // A fourth point three days back, found only through the date search below.
        track("24.1477", "120.6736", "1", "50", day + " 15:30");
        main = Drive.login();
        openGrid("4");
        Drive.settle(3500); // the markers come one a second, last to first

        String battery = main.getString(R.string.text_electric);
        // The month format comes from resources, so the expected text is built with it.
        String month = new SimpleDateFormat(main.getString(R.string.format_timeToMonth)).format(at(TODAY + " 08:00"));
        // Point 1 is the earliest; the coordinates are the watch's own, longitude first.
        assertEquals("1) " + month + "　" + battery + ":80%\n121.5654,25.033", text(R.id.position_text));
        // Drawn last to first, each marker numbered by its point: type 2 draws GSM, type 1 Wi-Fi,
        // type 0 GPS.
        assertEquals(Arrays.asList("gsm_marker3", "wifi_marker2", "gps_marker1"), drawn(map()));

        view(R.id.imgSideBar).performClick();
        Drive.settle(800);
        ListView list = (ListView) view(R.id.active_listview);
        assertEquals(4, list.getCount()); // "show all" and one row per point
        // Row 2 is point 2, since row 0 is show all.
        list.performItemClick(null, 2, 2);
        Drive.settle(300);
        String month2 = new SimpleDateFormat(main.getString(R.string.format_timeToMonth)).format(at(TODAY + " 09:00"));
        // the coordinates stay the watch's own (not the map's converted ones) once the address arrives
        assertEquals("2) " + month2 + "　" + battery + ":70%\n121.56,25.04\n" + main.getString(R.string.text_location)
                + ":Lat 25.043430, Lng 121.570195", text(R.id.position_text));
        // Picking a row draws only that point's marker.
        assertEquals(Arrays.asList("wifi_marker2"), drawn(map()));

        // search another day through the header's search button and the date wheels
        view(R.id.btn_search).performClick();
        Drive.settle(400);
        android.app.Dialog picker = Drive.dialog();
        WheelView year = picker.findViewById(R.id.wheelYear);
        // Moves the year wheel by the year difference, which is 0 unless three days back lies in
        // the previous year.
        year.setCurrentItem(year.getCurrentItem() + earlier.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
        RemindJobsTest.scroll((WheelView) picker.findViewById(R.id.wheelMonth), earlier.get(Calendar.MONTH));
        ((WheelView) picker.findViewById(R.id.wheelDay)).setCurrentItem(earlier.get(Calendar.DATE) - 1);
        picker.findViewById(R.id.button_yes).performClick();
        runServices();
        Drive.settle(800);
        // The search request carries the chosen day.
        assertEquals(day, requests("/API/AppGetSearchActiveRegionByDate.html").get(0).get("searchDate"));
        // Show all plus the single point found on that day.
        assertEquals(2, list.getCount());
        assertEquals(new ArrayList<String>(), drawn(map())); // nothing drawn until a row is picked
        list.performItemClick(null, 1, 1);
        Drive.settle(300);
        // Markers are numbered within the searched day, so this one is 1.
        assertEquals(Arrays.asList("wifi_marker1"), drawn(map()));
        assertTrue(text(R.id.position_text), text(R.id.position_text).contains("\n120.6736,24.1477\n"));
    }

    @Test
    public void activeAreaListLeavesOutAnUndatedPointAndOpensTheRowsOwnPoint() {
        track("25.0330", "121.5654", "0", "80", TODAY + " 08:00");
        // This time cannot be parsed, so the point gets no list row.
        track("25.0400", "121.5600", "1", "70", TODAY + " 09h00"); // the watch sent a time no one can read
        track("25.0500", "121.5500", "2", "60", TODAY + " 10:00");
        main = Drive.login();
        openGrid("4");
        view(R.id.imgSideBar).performClick();
        Drive.settle(800);
        ListView list = (ListView) view(R.id.active_listview);
        // Show all plus the two readable points.
        assertEquals(3, list.getCount());
        list.performItemClick(null, 2, 2); // the row of point 3
        Drive.settle(300);
        // The row's own point opens: the list skips point 2, so row 2 is point 3.
        assertTrue(text(R.id.position_text), text(R.id.position_text).startsWith("3) "));
        assertEquals(Arrays.asList("gsm_marker3"), drawn(map()));
    }

    @Test
    public void activeAreaWithoutTrackSaysNoData() {
        main = Drive.login();
        openGrid("4");
        // The empty track shows the generic no_data text.
        assertEquals(main.getString(R.string.no_data), text(R.id.position_text));
        assertEquals(new ArrayList<String>(), drawn(map()));
    }

    // ------------------------------------------------------------------ 4 own positions

    @Test
    public void ownPositionsAreAddedFromThePhonesPlaceAndWifiEditedAndDeleted() {
        nurse();
        // Slot 1 is taken before login, so the list shows it and a new place gets slot 2.
        server.store().add("watch01", "wifi", "no", "1", "title", "Home", "mac", "001122334455", "gps_latlng", "25.0330,121.5654",
                "address", "No. 7 Xinyi Rd");
        phoneAt(25.0418, 121.5437);
        wifiAround(ShadowScanResult.newInstance("CafeNet", "aa:bb:cc:dd:ee:01", "", -70, 2412),
                ShadowScanResult.newInstance("ParkNet", "aa:bb:cc:dd:ee:02", "", -40, 2437));
        main = Drive.loginAs("nurse", "pw1");
        openGrid("5");
        // A row shows title, address, then the MAC with colons added and the stored latitude and
        // longitude.
        assertEquals("Home\nNo. 7 Xinyi Rd\nmac-00:11:22:33:44:55 | 25.0330,121.5654\n", Drive.texts(row(1)));

        // add: the phone's place and the strongest Wi-Fi around
        view(R.id.btn_right).performClick();
        // Long settle so the editor reads the phone's fix and the Wi-Fi scan.
        Drive.settle(1500);
        // Of the two networks, the strongest (-40 dBm) is picked.
        assertEquals("Wifi name:ParkNet\nWifi mac:aa:bb:cc:dd:ee:02 (-40)", text(R.id.tv_wifi));
        Drive.type(main, R.id.ed_name, "Park");
        Drive.type(main, R.id.ed_adress, "Daan Park");
        view(R.id.btn_save).performClick();
        runServices();
        Map<String, String> saved = requests("/API/AppSetMemberWifi.html").get(0);
        // Slot 2 is the first free one; the MAC is sent without colons.
        assertEquals("2", saved.get("no"));
        assertEquals("aabbccddee02", saved.get("mac"));
        String[] latlng = saved.get("gps_latlng").split(",");
        assertEquals(25.0418, Double.parseDouble(latlng[0]), 1e-5); // stored in the watch's WGS-84
        assertEquals(121.5437, Double.parseDouble(latlng[1]), 1e-5);
        runServices(); // back on the list, which loads again
        // The new row for slot 2 shows the phone's latitude.
        assertTrue(Drive.texts(row(2)), Drive.texts(row(2)).startsWith("Park\nDaan Park\nmac-aa:bb:cc:dd:ee:02 | 25.0418"));

        // edit the first place
        row(1).performClick();
        Drive.settle(1500);
        assertEquals("Home", text(R.id.ed_name));
        // An existing place shows only its stored MAC, not a scanned network.
        assertEquals("Wifi mac:00:11:22:33:44:55", text(R.id.tv_wifi));
        Drive.type(main, R.id.ed_name, "Old home");
        view(R.id.btn_save).performClick();
        runServices();
        Map<String, String> edited = requests("/API/AppSetMemberWifi.html").get(1);
        // The edit keeps slot, MAC and coordinates. The latitude goes out as 25.033, its trailing
        // zero dropped, and the title is sent under "name".
        assertEquals(Arrays.asList("1", "Old home", "001122334455", "25.033,121.5654"),
                Arrays.asList(edited.get("no"), edited.get("name"), edited.get("mac"), edited.get("gps_latlng")));
        // Lets the list load again after the edit.
        runServices();

        // delete it
        assertTrue(Drive.texts(row(1)).startsWith("Old home\n"));
        // Delete then confirm in the dialog.
        row(1).findViewById(R.id.img_delete).performClick();
        Drive.settle(300);
        Drive.dialog().findViewById(R.id.buttonRight).performClick();
        // One pass sends the delete; the second reloads the list.
        runServices();
        runServices();
        assertEquals("1", requests("/API/AppDelMemberWifi.html").get(0).get("no"));
        assertEquals(1, server.store().list("watch01", "wifi").size());
        // Rows are tagged by slot, so slot 1's row is gone while slot 2's remains.
        assertNull(row(1));
        assertNotNull(row(2));
    }

    @Test
    public void ownPositionsStopAtFiveAndTakeTheFirstFreeSlot() {
        nurse();
        // Slots 1, 2, 4 and 5 are filled, so the first free slot is 3.
        for (int no : new int[] {1, 2, 4, 5})
            server.store().add("watch01", "wifi", "no", "" + no, "title", "P" + no, "mac", "", "gps_latlng", "", "address", "A" + no);
        phoneAt(25.0418, 121.5437);
        main = Drive.loginAs("nurse", "pw1");
        openGrid("5");
        view(R.id.btn_right).performClick();
        Drive.settle(1500);
        Drive.type(main, R.id.ed_name, "Third");
        Drive.type(main, R.id.ed_adress, "Somewhere");
        view(R.id.btn_save).performClick();
        runServices();
        assertEquals("3", requests("/API/AppSetMemberWifi.html").get(0).get("no"));
        runServices();

        // With slot 3 filled all five slots are used, and adding shows the full alert.
        view(R.id.btn_right).performClick(); // five places now
        Drive.settle(300);
        assertEquals(main.getString(R.string.own_position_alert_groups_full), dialogText(R.id.dialog_content));
    }

    // ------------------------------------------------------------------ 5 device status

    @Test
    public void deviceStatusShowsTheWatchsLastReport() {
        // Switched on 26 h 3 min ago, so standby reads 1 day 02:03:ss, or 02:04 if a minute ticks
        // before it is computed; the regex allows both.
        String on = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - (26 * 60 + 3) * 60000L));
        server.device("/stub/status", "account", "watch01", "time_on", on, "time_off", "2026-01-01 22:00", "off_type", "2",
                "time_sync", "2026-12-12 08:05", "FW", "1.2.3");
        // Battery and position come from the track report, not the status report.
        server.device("/stub/track", "account", "watch01", "latitude", "25.0330", "longitude", "121.5654", "electricity", "60");
        main = Drive.login();
        openGrid("1");

        assertEquals(on, text(R.id.text_value_time_on));
        assertEquals("2026-01-01 22:00", text(R.id.text_value_time_off));
        assertTrue(text(R.id.text_value_standby_time), text(R.id.text_value_standby_time).matches("1" + main.getString(R.string.unit_day) + "02:0[34]:\\d\\d"));
        assertEquals(main.getString(R.string.user_status_off_type_2), text(R.id.text_value_off_type));
        assertEquals("2026-12-12 08:05", text(R.id.text_value_sync));
        // The battery shows with a percent sign.
        assertEquals("60%", text(R.id.text_value_elec));
        assertEquals("121.5755966782385 , 25.036387403840852", text(R.id.text_value_gps_loc)); // in Baidu coordinates
        // The address is the reverse geocode of the converted point.
        assertEquals("Lat 25.036387, Lng 121.575597", text(R.id.text_value_location));
        assertEquals("1.2.3", text(R.id.text_value_fw));
    }

    @Test
    public void deviceStatusWithoutOrWithUnreadablePositionShowsNoPlace() {
        main = Drive.login();
        openGrid("1");
        String none = main.getString(R.string.no_data);
        // With no status report, off type, position and address show no_data and standby stays
        // empty.
        assertEquals(Arrays.asList(none, none, none, ""), Arrays.asList(text(R.id.text_value_off_type),
                text(R.id.text_value_gps_loc), text(R.id.text_value_location), text(R.id.text_value_standby_time)));

        // a 0,0 fix, then an unreadable one (shown again from the cache on the next visit)
        for (String[] place : new String[][] {{"0", "0", "2.0"}, {"25.0N", "121.5E", "2.1"}, {"25.0N", "121.5E", "2.2"}}) {
            // Each pass changes FW, which proves the status was fetched again on that visit.
            server.device("/stub/status", "account", "watch01", "location_lat", place[0], "location_lon", place[1], "FW", place[2]);
            // Leaves the page so reopening it triggers a fresh fetch.
            main.onBackPressed();
            Drive.settle(300);
            openGrid("1");
            assertEquals(none, text(R.id.text_value_gps_loc));
            assertEquals(none, text(R.id.text_value_location));
            assertEquals(place[2], text(R.id.text_value_fw));
        }
    }

    // ------------------------------------------------------------------ 6 history popup

    @Test
    public void safeMessageOpensItsRecordOnTheMap() {
        server.device("/stub/message", "kind", "safe", "account", "watch01", "to", "test", "service", "1", "title", "SOS",
                "content", "SOS pressed", "flag", "20", "latitude", "25.0330", "longitude", "121.5654", "place", "Xinyi",
                "note", "", "station_radius", "200", "location_type", "1", "watch_time", "2026-12-01 09:30:00");
        server.device("/stub/message", "kind", "safe", "account", "watch01", "to", "test", "service", "1", "title", "Fall",
                "content", "Fell", "flag", "21", "latitude", "24.1477", "longitude", "120.6736", "place", "Taichung",
                "note", "", "station_radius", "", "location_type", "gps", "watch_time", "2026-12-01 11:00:00");
        main = Drive.login();
        // the server pushes "SOS" (type 3): the app fetches the safety messages
        Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(main.getPackageName());
        // Type 3 for watch01 with an empty message.
        push.putExtra("message_string", "{\"type\":3,\"account\":\"watch01\",\"message\":\"\"}");
        main.sendBroadcast(push);
        runServices();
        // The safe-message icon opens the message list activity.
        view(R.id.icon_notification_safe).performClick();
        Drive.settle(300);
        Activity safe = Drive.awaitNext(main);
        ListView rows = (ListView) Drive.topmost(safe.getWindow().getDecorView(), R.id.list);
        assertEquals(2, rows.getCount());

        // the SOS, located by Wi-Fi within 200 m
        int sos = Drive.texts(rows.getChildAt(0)).contains("SOS pressed") ? 0 : 1;
        rows.performItemClick(rows.getChildAt(sos), sos, sos);
        Drive.settle(300);
        Activity popup = Drive.awaitNext(safe);
        assertTrue(popup instanceof HistoryRecordBaiduMapActivity);
        assertEquals(Arrays.asList(safe.getString(R.string.pop_title_sos), "Lat 25.036387, Lng 121.575597"),
                Arrays.asList(Drive.text(popup, R.id.historyType), Drive.text(popup, R.id.historyAddress)));
        // Only the year is checked for the record time.
        assertTrue(Drive.text(popup, R.id.historyTime), Drive.text(popup, R.id.historyTime).startsWith("2026"));
        MapView map = (MapView) popup.findViewById(R.id.mapview);
        assertEquals(Arrays.asList("wifi_marker0", "circle ea6000"), drawn(map));
        popup.findViewById(R.id.satelliteBtn).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());
        // Close finishes the popup.
        popup.findViewById(R.id.btn_close).performClick();
        assertTrue(popup.isFinishing());

        // the fall came with no radius and a location type in words: its place still shows
        rows.performItemClick(rows.getChildAt(1 - sos), 1 - sos, 1 - sos);
        Drive.settle(300);
        popup = Drive.awaitNext(safe);
        // The fall's address is also built from converted coordinates.
        assertEquals(Arrays.asList(safe.getString(R.string.pop_title_fall), "Lat 24.150681, Lng 120.683908"),
                Arrays.asList(Drive.text(popup, R.id.historyType), Drive.text(popup, R.id.historyAddress)));
        // The assertion expects a GSM marker with a zero-size green circle for this report.
        assertEquals(Arrays.asList("gsm_marker0", "circle 00ff00 r=0"), drawn((MapView) popup.findViewById(R.id.mapview)));
    }

    // ------------------------------------------------------------------ helpers

    private void nurse() {
        // A non-test account linked to watch01, which the SMS and own-position tests need.
        server.store().addAccount("nurse", "pw1", "n@example.com", "Nurse", "", true);
        server.store().care("nurse", "watch01");
    }

    /** Taps a button of the main page's grid (tags count from 0) and lets its screen load. */
    private void openGrid(String tag) {
        // Grid tags are strings counted from 0.
        Drive.topmost(main.getWindow().getDecorView(), R.id.gridView).findViewWithTag(tag).performClick();
        Drive.settle(500);
        runServices();
    }

    private void runServices() {
        // Settles so queued service starts exist, runs them all, then settles so results reach the
        // UI.
        Drive.settle(200);
        Drive.runAllServices();
        Drive.settle(800);
    }

    private void track(String lat, String lng, String type, String battery, String time) {
        // Every point gets radius 100; only the location type, battery and time vary.
        server.device("/stub/track", "account", "watch01", "latitude", lat, "longitude", lng, "location_type", type,
                "radius", "100", "electricity", battery, "time", time);
    }

    private static Date at(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
        } catch (java.text.ParseException e) {
            // A malformed expected time fails the test at once.
            throw new AssertionError(e);
        }
    }

    private void phoneAt(double lat, double lng) {
        shadowOf(Drive.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Accuracy of 20 m, which MapDormantTest's helper does not set.
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) Drive.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void wifiAround(ScanResult... results) {
        shadowOf((WifiManager) Drive.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
    }

    private View view(int id) {
        View v = Drive.topmost(main.getWindow().getDecorView(), id);
        // Fails with the resource entry name instead of returning null.
        if (v == null) throw new AssertionError("no view " + main.getResources().getResourceEntryName(id));
        return v;
    }

    private String text(int id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Reads from the topmost dialog that Drive.dialog returns.
        return ((android.widget.TextView) Drive.dialog().findViewById(id)).getText().toString();
    }

    /** The own-position list's row of a slot. */
    private View row(int no) {
        // findViewWithTag boxes the int, so rows must be tagged with an Integer slot number;
        // returns null when that slot has no row.
        return view(R.id.create_btns).findViewWithTag(no);
    }

    private MapView map() {
        return (MapView) view(R.id.mapview);
    }

    private List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        // Copies matches under the list's lock, since the server can add requests while it is
        // being read.
        synchronized (server.requests) {
            for (Map<String, String> r : server.requests) if (path.equals(r.get("path"))) found.add(r);
        }
        return found;
    }

    /**
     * Pulls the drawable name out of each "drawable/<name> at (" entry in the shadow canvas
     * description.
     */
    private static final Pattern ICON = Pattern.compile("drawable/(\\w+) at \\(");

    /**
     * What the map draws, in drawing order: the icon of each marker, and each circle
     * as "circle" with its stroke colour (and "r=0" when it has no size).
     */
    static List<String> drawn(MapView map) {
        // A bitmap of the map view's own size, so the draw lays out as on screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> out = new ArrayList<String>();
        Matcher m = ICON.matcher(shadow.getDescription());
        while (m.find()) out.add(m.group(1));
        // each circle is drawn twice: filled, then its stroke
        for (int i = 1; i < shadow.getCirclePaintHistoryCount(); i += 2) {
            org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent c = shadow.getDrawnCircle(i);
            // For example, a stroke of 0xFF00FF00 masked to 0x00FF00 becomes "circle 00ff00", and
            // "circle 00ff00 r=0" when its radius is 0.
            out.add("circle " + String.format("%06x", c.paint.getColor() & 0xFFFFFF) + (c.radius == 0 ? " r=0" : ""));
        }
        return out;
    }
}
