/*
 * Each test starts a fresh app process, seeds the stub BackendServer with the watch's reports or
 * history, logs in, and then opens one map screen directly. A screen is opened through a main-page
 * grid handler, a fragment swap or an explicit intent. The phone's own state (last GPS fix, Wi-Fi
 * scan, serving cell) is injected through Robolectric shadows before login, so the screen reads it
 * when it first loads. Assertions check on-screen text, the markers and circles a Baidu MapView
 * draws (through PositionJobsTest.drawn), the last URL a WebView loaded, and records the stub
 * server stored. The helpers find views from main's window, so each test must assign main before
 * calling them.
 */
package com.welvizo.angelcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.MapView;
import com.welvizo.angelcare_cn_kiss.R;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import server.BackendServer;

/** Map screens no menu reaches, each run from the route that creates it. */
@RunWith(RobolectricTestRunner.class)
public class MapDormantTest {
    /**
     * The stub backend for this process; its request log is cleared before each test so only the
     * test's own calls remain.
     */
    private BackendServer server;
    /**
     * Set by each test from Drive.login; view, text, screen and label all read through it, so it
     * must be assigned before any of them runs.
     */
    private MainPageActivity main;

    @Before
    public void freshProcess() {
        // Resets the app process before reading Drive.server(), so the server handle belongs to
        // the new process.
        Drive.freshProcess();
        server = Drive.server();
        server.requests.clear();
    }

    @Test
    public void ownPositionTabsShowThePhonesPlaceAndTheWifiAndCellsAround() {
        // The fix must exist before login so the position screen finds it on its first read.
        phoneAt(25.0418, 121.5437);
        // A single scan result of -70 dBm at 2412 MHz, which the Wi-Fi tab is expected to list
        // verbatim.
        shadowOf((WifiManager) Drive.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("CafeNet", "aa:bb:cc:dd:ee:01", "", -70, 2412)));
        GsmCellLocation cell = new GsmCellLocation();
        // Only the CID of this cell appears on the GSM tab, as asserted below.
        cell.setLacAndCid(10241, 52337);
        TelephonyManager phone = (TelephonyManager) Drive.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCellLocation(cell);
        shadowOf(phone).setNetworkOperator("46001");
        main = (MainPageActivity) Drive.login();

        // the warm-setting label, behind the privacy terms
        main.clickWarmSettingGridButton(label(R.string.warm_setting_position));
        // Lets the privacy-terms dialog show before its checkbox is looked up.
        Drive.settle(300);
        ((CheckBox) Drive.dialog().findViewById(R.id.cb_agree)).setChecked(true);
        Drive.dialog().findViewById(R.id.buttonRight).performClick();
        // Long settle so the location read and the address lookup both finish before the text is
        // checked.
        Drive.settle(2500);
        // map tab: the phone's GPS fix in Baidu coordinates, with its address
        assertEquals(main.getString(R.string.text_at) + "Lat 25.045194, Lng 121.553946\n121.55394564037334 , 25.04519380556125",
                text(R.id.position_text));
        // A GPS fix draws the GPS marker and a green circle stroke.
        assertEquals(Arrays.asList("gps_marker0", "circle 00ff00"), PositionJobsTest.drawn((MapView) view(R.id.mapview)));

        tapLater(R.id.warm_setting_own_position_wifi_Btn);
        // The Wi-Fi tab prints its three headers, then one line per field of each scanned network.
        assertTrue(screen(), screen().contains("SSID\nMAC\nRSSI\nCafeNet\naa:bb:cc:dd:ee:01\n-70\n"));
        tapLater(R.id.warm_setting_own_position_gsm_Btn);
        assertTrue(screen(), screen().contains("CID\nRSSI\n52337\n"));
    }

    @Test
    public void historyRecordsListEachKindAndOpenTheirPlaces() {
        // Location type 1 with a radius, history kind sos; this row is expected first on the
        // default tab.
        server.device("/stub/position", "account", "watch01", "latitude", "25.0330", "longitude", "121.5654", "location_type", "1",
                "radius", "120", "location", "Xinyi", "event", "SOS", "history", "sos", "time", "2026-12-01 09:30:00");
        server.device("/stub/position", "account", "watch01", "latitude", "25.0400", "longitude", "121.5600", "location_type", "0",
                "location", "Park", "event", "left", "history", "leavehome", "time", "2026-12-01 10:30:00");
        // Geofence and call records come from a separate history stub with their own field names
        // (datatime, start_time, end_time, duration).
        server.device("/stub/history", "account", "watch01", "kind", "geofence", "latitude", "25.05", "longitude", "121.55",
                "location_type", "gps", "datatime", "2026-12-01 11:00:00", "note", "out");
        server.device("/stub/history", "account", "watch01", "kind", "call", "start_time", "2026-12-01 12:00:00",
                "end_time", "2026-12-01 12:05:00", "duration", "300");
        main = (MainPageActivity) Drive.login();
        // No menu reaches this fragment, so the test swaps it into the main page's centre
        // directly.
        main.changeCenterFragment(new HistoryRecordFragment(), HistoryRecordFragment.class.getName(), true);
        Drive.settle(1500);
        assertTrue(screen(), screen().contains(main.getString(R.string.history_record_time) + "\n2026-12-01 09:30:00\n"));

        // an SOS row opens its place
        Activity popup = openRow(0);
        assertEquals(Arrays.asList(main.getString(R.string.pop_title_sos), "2026-12-01 09:30:00"),
                Arrays.asList(Drive.text(popup, R.id.historyType), Drive.text(popup, R.id.historyTime)));
        // The popup marks a type-1 report the same way as the rescue screen: Wi-Fi marker and
        // orange circle stroke.
        assertEquals(Arrays.asList("wifi_marker0", "circle ea6000"), PositionJobsTest.drawn((MapView) popup.findViewById(R.id.mapview)));

        tab(R.id.historyRecordCallBtn);
        // Call rows show start and end cut to minutes and the duration as sent (300).
        assertTrue(screen(), screen().contains("2026-12-01 12:00\n2026-12-01 12:05\n300\n"));

        // a geofence row opens its place too, with its time
        tab(R.id.historyRecordGeofenceBtn);
        assertTrue(screen(), screen().contains(main.getString(R.string.history_record_geofence) + "\n2026-12-01 11:00:00\n"));
        popup = openRow(0);
        assertEquals(main.getString(R.string.pop_title_geofence), Drive.text(popup, R.id.historyType));
        assertEquals("2026-12-01 11:00:00", Drive.text(popup, R.id.historyTime));
        // The address is the reverse geocode of the converted point, not the raw 25.05/121.55.
        assertEquals("Lat 25.053437, Lng 121.560216", Drive.text(popup, R.id.historyAddress));

        // after the activity tab, the leave-home tab shows only its own header
        tab(R.id.historyRecordActivityBtn);
        tab(R.id.historyRecordLeaveHomeBtn);
        // Leave-home rows reuse the SOS/fall box; the activity box must be hidden again after the
        // activity tab was shown.
        assertEquals(View.GONE, view(R.id.historyItemActivityBox).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.historyItemSosAndFallBox).getVisibility());
        assertTrue(screen(), screen().contains("\n2026-12-01 10:30:00\n"));
    }

    @Test
    public void oldRescueScreenOnGoogleMapsPinsThePlaceAndShowsItsTimes() {
        server.device("/stub/position", "account", "watch01", "latitude", "25.0330", "longitude", "121.5654", "location_type", "1",
                "radius", "120", "event", "SOS", "time", "2026-12-01 09:30:00");
        main = (MainPageActivity) Drive.login();
        // Map type 0 makes the screen use the WebView page below instead of a Baidu MapView.
        Gooson.setMapType(0);
        main.changeCenterFragment(new PositionRescueFragment(), PositionRescueFragment.class.getName(), true);
        // Lets the fragment start its fetch service and receive the seeded report.
        run();
        WebView web = (WebView) view(R.id.mapView);
        // Before the page reports it has finished, only the page itself has been loaded and no pin
        // script has been sent.
        assertEquals("file:///android_asset/map.html", shadowOf(web).getLastLoadedUrl());
        pageLoaded(web);
        // After loading, the screen calls the pin script with latitude, longitude, radius 120 and
        // the icon file. The longitude may carry extra digits, hence the \d* in the pattern.
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().matches("javascript:drewWifiPin\\(25\\.033,121\\.565\\d*,120,'file:///android_asset/.*/b\\.png'\\)"));
        // The watch time is reformatted with slashes and cut to minutes; the server time is the
        // current clock, so only its leading "20" is checked.
        assertTrue(text(R.id.track_time), text(R.id.track_time).startsWith(main.getString(R.string.text_watch_time)
                + " : 2026/12/01 09:30\n" + main.getString(R.string.text_server_time) + " : 20"));
    }

    @Test
    public void oldActiveAreaOnGoogleMapsPinsTheDaysPointsAndListsThem() {
        // Both points are dated today so they fall in the day the page shows by default.
        server.device("/stub/track", "account", "watch01", "latitude", "25.0330", "longitude", "121.5654", "location_type", "0",
                "electricity", "80", "time", today() + " 08:00");
        // Location type 9 is not one of the known kinds.
        server.device("/stub/track", "account", "watch01", "latitude", "25.0400", "longitude", "121.5600", "location_type", "9",
                "electricity", "70", "time", today() + " 09:00");
        openOldActiveArea();
        WebView web = (WebView) view(R.id.mapView);
        pageLoaded(web);
        Drive.settle(2500); // pins come one a second, last to first
        // the point of unknown type still gets a pin, so the first point keeps index 0
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(
                "javascript:drewClickablePin\\(25\\.033, 121\\.5654, 0\\.0, 'file:///android_asset/.*/g1\\.png', 0, 2, 0\\)"));
        // The info text numbers points from 1.
        assertTrue(text(R.id.position_text), text(R.id.position_text).startsWith("1) "));

        view(R.id.imgSideBar).performClick();
        Drive.settle(800);
        ListView list = (ListView) view(R.id.active_listview);
        assertEquals(3, list.getCount()); // "show all" and both points: their times are read
        // Row 0 is the show-all entry, so list position 2 is the second point.
        list.performItemClick(null, 2, 2);
        Drive.settle(500);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(
                "javascript:drewClickablePin\\(25\\.04, 121\\.56, 0\\.0, 'file:///android_asset/.*/r2\\.png', 1, 999, 9\\)"));
        // The row's text ends with the point's own longitude and latitude, longitude first.
        assertTrue(text(R.id.position_text), text(R.id.position_text).startsWith("2) ")
                && text(R.id.position_text).endsWith("\n121.56 25.04"));
    }

    @Test
    public void oldActiveAreaLeftAsItsListOpensStaysClosed() {
        server.device("/stub/track", "account", "watch01", "latitude", "25.0330", "longitude", "121.5654", "location_type", "0",
                "electricity", "80", "time", today() + " 08:00");
        openOldActiveArea();
        // Opens the side list; back is pressed before its delayed fill runs.
        view(R.id.imgSideBar).performClick();
        main.onBackPressed(); // before the list fills, half a second later
        Drive.settle(800);
        // After the pending fill has had time to run, the page must not have come back.
        assertFalse(main.getNowFragment() instanceof ActiveAreaFragment);
    }

    @Test
    public void googleHistoryPopupPinsTheRecord() {
        main = (MainPageActivity) Drive.login();
        // The popup is started by hand with every extra as a string, as its caller would pass
        // them.
        Intent intent = new Intent(main, HistoryRecordGoogleMapActivity.class);
        intent.putExtra("lat", "25.0330");
        intent.putExtra("lon", "121.5654");
        intent.putExtra("address", "Xinyi");
        intent.putExtra("time", "2026/12/01 09:30");
        intent.putExtra("type", main.getString(R.string.pop_title_sos));
        // Location type 2 is drawn as a GSM pin.
        intent.putExtra("location_type", "2");
        intent.putExtra("radius", "");
        Activity popup = Drive.open(intent);
        WebView web = (WebView) popup.findViewById(R.id.mapView);
        assertEquals(main.getString(R.string.pop_title_sos), Drive.text(popup, R.id.historyType));
        assertEquals("2026/12/01 09:30", Drive.text(popup, R.id.historyTime));
        // a GSM pin with the default radius of 100 m, as no radius came
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:drewGsmPin(25.033,121.5654,100,"));
        // The pin call is made before the page finishes; once it has, the last call is the
        // road-map setup.
        pageLoaded(web);
        assertEquals("javascript:setupMapRoad()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void ownPositionActivitySavesThePhonesPlaceWithTheStrongestWifi() {
        phoneAt(25.0418, 121.5437);
        shadowOf((WifiManager) Drive.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("CafeNet", "aa:bb:cc:dd:ee:01", "", -70, 2412),
                ShadowScanResult.newInstance("ParkNet", "aa:bb:cc:dd:ee:02", "", -40, 2437)));
        main = (MainPageActivity) Drive.login();
        // Opens the single-place editor for slot 2 with its title and address prefilled.
        Intent intent = new Intent(main, BaiduMapOwnPosition3.class);
        intent.putExtra("title", "Park");
        intent.putExtra("address", "Daan Park");
        intent.putExtra("no", 2);
        Activity editor = Drive.open(intent);
        Drive.settle(1000);
        // Of the two scanned networks, the one at -40 dBm wins over -70 dBm.
        assertEquals("Wifi name:ParkNet\nWifi mac:aa:bb:cc:dd:ee:02 (-40)", Drive.text(editor, R.id.tv_wifi));
        assertEquals(Arrays.asList("gps_marker0"), PositionJobsTest.drawn((MapView) editor.findViewById(R.id.mapview)));

        editor.findViewById(R.id.btn_save).performClick();
        // The save goes out through a service, so services must run before the store is read.
        run();
        java.util.Map<String, String> place = server.store().list("watch01", "wifi").get(0);
        // The MAC is stored without its colons.
        assertEquals(Arrays.asList("2", "Park", "aabbccddee02", "Daan Park"),
                Arrays.asList(place.get("no"), place.get("title"), place.get("mac"), place.get("address")));
        String[] latlng = place.get("gps_latlng").split(",");
        assertEquals(25.0418, Double.parseDouble(latlng[0]), 1e-5); // back in the watch's WGS-84
        assertEquals(121.5437, Double.parseDouble(latlng[1]), 1e-5);
        // Saving closes the editor.
        assertTrue(editor.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static String today() {
        // Same yyyy-MM-dd form as the track times the server stubs carry.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    /** The web map page has loaded, as the browser engine reports it. */
    private static void pageLoaded(WebView web) {
        // Robolectric's WebView never loads the page, so the client's onPageFinished is called by
        // hand with the last URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        Drive.settle(500);
    }

    private void phoneAt(double lat, double lng) {
        // Location permissions are granted first so reading the last fix is not refused.
        shadowOf(Drive.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is timestamped now; unlike the helper in PositionJobsTest, it sets no accuracy.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) Drive.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A grid button with this label, as the grids make them. */
    private View label(int text) {
        // The view is not attached to any window; only its item_text carries the label passed to
        // the click handler.
        View b = main.getLayoutInflater().inflate(R.layout.item_grid_button, null);
        ((TextView) b.findViewById(R.id.item_text)).setText(text);
        return b;
    }

    /** Taps a tab a moment after the last tap (the tabs ignore taps less than half a second apart). */
    private void tapLater(int id) {
        try {
            // Real wall-clock sleep, not looper time, so the gap counts as real time between taps.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        view(id).performClick();
        Drive.settle(1500);
    }

    private void tab(int id) {
        view(id).performClick();
        Drive.settle(1000);
    }

    /** Taps a history row and returns the popup it opens. */
    private Activity openRow(int position) {
        ListView list = (ListView) view(R.id.historyRecordList);
        View row = list.getChildAt(position);
        // A row shows one of two boxes depending on its kind; only the visible one gets the tap.
        for (int box : new int[] {R.id.historyItemSosAndFallBox, R.id.historyItemActivityBox})
            if (row.findViewById(box).getVisibility() == View.VISIBLE) row.findViewById(box).performClick();
        Drive.settle(300);
        // awaitNext returns the activity that the tap started from main.
        return Drive.awaitNext(main);
    }

    /** Logs in and opens the old active-area page on Google Maps, as the active-records grid does. */
    private void openOldActiveArea() {
        main = (MainPageActivity) Drive.login();
        Gooson.setMapType(0);
        main.OnActiveRecordsGridButtonClick(label(R.string.btn_active_area));
        // Services must run so the page's track fetch completes before assertions.
        run();
    }

    private void run() {
        Drive.settle(300);
        // Settles first so queued service starts exist, runs them, then settles so their results
        // reach the UI.
        Drive.runAllServices();
        Drive.settle(1000);
    }

    private View view(int id) {
        // Throws an AssertionError naming the resource entry, so a failing test says which view is
        // missing instead of hitting a null.
        View v = Drive.topmost(main.getWindow().getDecorView(), id);
        if (v == null) throw new AssertionError("no view " + main.getResources().getResourceEntryName(id));
        return v;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String screen() {
        // All texts of the main window in one string; assertions depend on the "\n" between texts.
        return Drive.texts(main.getWindow().getDecorView());
    }
}
