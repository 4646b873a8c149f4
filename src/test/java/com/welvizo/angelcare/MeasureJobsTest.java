/*
 * Drives the measurement jobs from login onward under Robolectric. Blood pressure, glucose and
 * weight readings enter as binary gateway packets over a socket; other readings are key/value
 * posts to the server's /stub/reading path. Each test then opens a screen from the measurement
 * menu and checks text, background colours, chart data or the requests the server recorded.
 * openMeasure and clickInChart wrap navigation in settle pauses, runAllServices for downloads, and
 * surfaces, which gives each visible MyCanvas its surface callbacks and a frame. The static
 * helpers and RED are also imported by the other measurement test classes, so changing them
 * changes those tests too.
 */
package com.welvizo.angelcare;

import static com.welvizo.angelcare.Drive.clickLabel;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.brivelio.MyCanvas;
import com.welvizo.angelcare.definition.Gateway;
import com.welvizo.angelcare_cn_kiss.R;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import server.BackendServer;

/**
 * The measurement jobs from the app's start: readings come in as a meter or watch sends them
 * (gateway packets, the stand-in's /stub/reading), the user opens the screens from the menus.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {
    /**
     * Device id that upload() puts in every gateway packet.
     */
    static final String IMEI = "356938035643809";
    /**
     * Colour of a reading past a limit, shared with MeasureChartRulesTest.
     */
    static final int RED = 0xffc00000;
    BackendServer server;

    @Before
    public void setUp() {
        Drive.freshProcess();
        server = Drive.server();
    }

    @Test
    public void measurementMenuListsTheSevenKindsAndOpensThem() {
        Activity main = Drive.login();
        clickLabel(main, main.getString(R.string.btn_menu_measure_records));
        Drive.settle(1000);
        String grid = Drive.texts(main.findViewById(R.id.fragment_container));
        // Expected menu order; the newline appended to each label keeps it from matching as the
        // start of a longer label.
        int[] kinds = {R.string.btn_menu_manage_bp, R.string.btn_menu_manage_bg, R.string.btn_menu_manage_pd,
                R.string.btn_menu_manage_wt, R.string.btn_menu_manage_bo, R.string.btn_menu_manage_ec, R.string.btn_menu_manage_ur};
        int at = -1;
        for (int kind : kinds) {
            // indexOf gives -1 for a missing label, which fails next > at just as a label out of
            // order does.
            int next = grid.indexOf(main.getString(kind) + "\n");
            assertTrue(main.getString(kind), next > at);
            at = next;
        }
        clickLabel(main, main.getString(R.string.btn_menu_manage_ur));
        // Clicking a kind puts its chart fragment under the "chart" tag; urine's is a view-pager
        // fragment.
        assertTrue(chart(main) instanceof MeasureChartFragmentUrViewPager);
    }

    @Test
    public void bloodPressureChartShowsTheNewestReadingTheTrendAndTheAdvice() throws Exception {
        bp(2025, 3, 8, 8, 0, 150, 95, 70);
        bp(2025, 3, 9, 8, 0, 155, 96, 72);
        bp(2025, 3, 10, 8, 0, 160, 97, 74);
        // The newest reading, 20:30 on the 11th, is the one the header shows.
        bp(2025, 3, 11, 20, 30, 165, 99, 110);
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bp);
        View screen = main.findViewById(R.id.fragment_container);
        assertEquals("165/99" + main.getString(R.string.chart_bp_unit), text(screen, R.id.bpTextValue));
        assertEquals("2025-03-11 20:30", text(screen, R.id.bpTextDate));
        assertEquals(RED, background(screen, R.id.bpValueParent)); // above the 140/90 limits
        assertEquals(RED, background(screen, R.id.rl_bpPulse)); // pulse 110 is outside 60-100
        // Four rising systolic readings pick the first trend sentence, listitem_bp_text1.
        assertEquals(main.getString(R.string.listitem_bp_text1), text(screen, R.id.bpTextValue2));

        // the advice page is chosen by the readings above the limit (8 > 3): the stand-in's page
        ((MainPageActivity) main).onBackPressed();
        // The advice page is checked after leaving and reopening the chart, on the topmost web
        // view with that id.
        Drive.settle(300);
        openMeasure(main, R.string.btn_menu_manage_bp);
        WebView advice = (WebView) Drive.topmost(main.findViewById(R.id.fragment_container), R.id.bg_webView1);
        assertEquals(PrefConstant.getAddress(main) + "/hypertension.html", shadowOf(advice).getLastLoadedUrl());
    }

    @Test
    public void bloodGlucoseChartMarksReadingsAboveThePreMealLimitAndAdvises() throws Exception {
        // Tenths of mmol/L: 8.0, 8.5 and 9.0.
        bg(2025, 3, 9, 7, 0, 80);
        bg(2025, 3, 10, 7, 0, 85);
        bg(2025, 3, 11, 7, 0, 90);
        // The limit is stored in mg/dL; 9.0 mmol/L is 162 mg/dL, above it.
        server.store().settings("watch01", "bg").put("beforeMealUp", "140"); // mg/dL: 7.8 mmol/L
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bg);
        View screen = main.findViewById(R.id.fragment_container);
        // With no unit chosen, the value shows in mmol/L with one decimal under chart_bg_unit2.
        assertEquals("9.0" + main.getString(R.string.chart_bg_unit2), text(screen, R.id.bgTextValue));
        assertEquals("2025-03-11 07:00", text(screen, R.id.bgTextDate));
        assertEquals(RED, background(screen, R.id.bgValueParent));
        assertEquals(main.getString(R.string.listitem_bg_text2), text(screen, R.id.bgTextValue2)); // 2 high, rising

        ((MainPageActivity) main).onBackPressed();
        Drive.settle(300);
        // A fourth reading of 9.5 arrives between leaving and reopening, and the advice then
        // becomes the high-blood-sugar page.
        bg(2025, 3, 12, 7, 0, 95);
        openMeasure(main, R.string.btn_menu_manage_bg);
        WebView advice = (WebView) Drive.topmost(main.findViewById(R.id.fragment_container), R.id.bg_webView1);
        assertEquals(PrefConstant.getAddress(main) + "/highbloodsugar.html", shadowOf(advice).getLastLoadedUrl());
    }

    @Test
    public void bloodOxygenChartShowsOxygenAndPulseOfTheNewestReading() {
        reading("bo", "2025-03-10 08:00", "oxygen", "97", "heartbeat", "70");
        // The newer reading wins: 88 % oxygen and pulse 80.
        reading("bo", "2025-03-11 08:00", "oxygen", "88", "heartbeat", "80");
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bo);
        View screen = main.findViewById(R.id.fragment_container);
        assertTrue(text(screen, R.id.boTextValue).contains("88"));
        assertTrue(text(screen, R.id.boTextPulse).contains("80"));
        assertEquals("2025-03-11 08:00", text(screen, R.id.boTextDate));
        assertEquals(RED, background(screen, R.id.boValueParent)); // 88 % is low
        // Pulse 80 is in range, so its box gets the yellow that MeasureChartRulesTest calls
        // YELLOW.
        assertEquals(0xfffcce01, background(screen, R.id.boPulseValueParent));
    }

    @Test
    public void weightChartShowsWeightBmiAndBodyFat() throws Exception {
        // Arguments are in tenths and in weight, fat, bmi order: 65.2 kg, 25.1 % fat, BMI 23.9.
        weight(2025, 3, 11, 7, 30, 652, 251, 239);
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_wt);
        View screen = main.findViewById(R.id.fragment_container);
        assertTrue(text(screen, R.id.wtTextValue), text(screen, R.id.wtTextValue).contains("65.2"));
        assertTrue(text(screen, R.id.bmiTextValue), text(screen, R.id.bmiTextValue).contains("23.9"));
        assertTrue(text(screen, R.id.fatTextValue), text(screen, R.id.fatTextValue).contains("25.1"));
        assertEquals("2025-03-11 07:30", text(screen, R.id.wtTextDate));
    }

    @Test
    public void stepsChartHasStepsDistanceAndCaloriesPages() {
        // One steps record with distance 4 and 150 calories; the first page shows the steps.
        reading("steps", "2025-03-11 08:00", "start", "2025-03-11 08:00", "end", "2025-03-11 20:00",
                "step", "5000", "dist", "4", "cal", "150");
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_pd);
        View screen = main.findViewById(R.id.fragment_container);
        assertTrue(text(screen, R.id.pedTextValue), text(screen, R.id.pedTextValue).contains("5000"));
        assertEquals("2025-03-11 08:00", text(screen, R.id.stepTextDate)); // dated by its start
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Three pages, one each for steps, distance and calories, and each writes its value into
        // pedTextValue.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        Drive.settle(300);
        assertTrue(text(screen, R.id.pedTextValue), text(screen, R.id.pedTextValue).contains("4"));
        pager.setCurrentItem(2);
        Drive.settle(300);
        assertTrue(text(screen, R.id.pedTextValue), text(screen, R.id.pedTextValue).contains("150"));
    }

    @Test
    public void ecgListMarksAbnormalResultsAndTheChartShowsThePulse() {
        // A result is three parts joined by **; the list shows the middle part and the dialog the
        // last.
        reading("ecg", "2025-03-11 08:00", "ecgTime", "2025-03-11 08:00:00", "result", "01**\\u6b63\\u5e38\\u5fc3\\u7535\\u56fe**fine",
                "puls", "72", "checkno", "A1");
        reading("ecg", "2025-03-12 08:00", "ecgTime", "2025-03-12 08:00:00", "result", "07**Sinus tachycardia**Heart beats too fast",
                "puls", "120", "checkno", "A2");
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_ec);
        View screen = main.findViewById(R.id.fragment_container);
        ListView list = (ListView) screen.findViewById(R.id.ecListView);
        assertEquals(2, list.getChildCount());
        // Rows are newest first, so row 0 is the 12th's tachycardia reading.
        View abnormal = list.getChildAt(0);
        assertEquals("Sinus tachycardia", text(abnormal, R.id.ecListViewResult));
        // The exclamation mark shows for the abnormal result and is gone for the other.
        assertEquals(View.VISIBLE, abnormal.findViewById(R.id.ImageExclamation).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ImageExclamation).getVisibility());
        abnormal.findViewById(R.id.MyListItem).performClick();
        Drive.settle(300);
        assertTrue(Drive.texts(Drive.dialog().getWindow().getDecorView()).contains("Heart beats too fast"));
        Drive.dialog().dismiss();

        screen.findViewById(R.id.btn2).performClick(); // the chart tab
        Drive.settle(300);
        // The chart tab shows the newest ecgTime as sent, seconds included.
        assertEquals("2025-03-12 08:00:00", text(screen, R.id.ecTextDate));
        assertTrue(text(screen, R.id.ecTextValue).startsWith("120"));
    }

    @Test
    public void urineListOpensTheElevenValuesOfATest() {
        // The eleven values are distinct strings, so each can be found in the dialog text.
        reading("urine", "2025-03-11 08:00", "urinTime", "2025-03-11 08:00:00", "wbc", "W1", "ket", "K2", "sg", "1.015",
                "uro", "0.2", "ph", "6.5", "pro", "P6", "nit", "N7", "bil", "B8", "glu", "G9", "blo", "B10", "vc", "V11", "typeid", "1");
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_ur);
        ListView list = (ListView) main.findViewById(R.id.urListView);
        assertEquals(1, list.getChildCount());
        assertEquals("2025-03-11 08:00:00", text(list.getChildAt(0), R.id.urListViewTime));
        list.getChildAt(0).findViewById(R.id.MyListItem).performClick();
        Drive.settle(300);
        String detail = Drive.texts(Drive.dialog().getWindow().getDecorView());
        for (String v : new String[] {"W1", "K2", "1.015", "0.2", "6.5", "P6", "N7", "B8", "G9", "B10", "V11"})
            assertTrue(v + " in " + detail, detail.contains(v));
    }

    @Test
    public void dayMonthAndCustomRangeAskTheServerForThatRangeAndRedraw() throws Exception {
        // Dates are relative to now, so the day and month ranges each hold exactly one reading.
        Calendar now = Calendar.getInstance();
        Calendar old = (Calendar) now.clone();
        old.add(Calendar.DATE, -40);
        // 00:01 today falls inside today's 00:00–23:59 range at whatever hour the test runs.
        bp(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), 0, 1, 130, 85, 70);
        // Forty days back always falls before the first of the current month, since no month
        // exceeds 31 days, so every range here leaves it out.
        bp(old.get(Calendar.YEAR), old.get(Calendar.MONTH) + 1, old.get(Calendar.DATE), 8, 0, 120, 80, 70);
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bp);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

        clickInChart(main, R.id.btn_showDay);
        // lastRequest returns the parameters of the newest AppGetBPData call, so each assert
        // checks the range just requested.
        assertEquals(day.format(now.getTime()) + " 00:00", lastRequest("/API/AppGetBPData.html").get("Start"));
        assertEquals(day.format(now.getTime()) + " 23:59", lastRequest("/API/AppGetBPData.html").get("End"));
        assertEquals(1, points(main));

        clickInChart(main, R.id.btn_showMonth);
        // The month range starts at 00:00 on the first of the current month.
        assertEquals(new SimpleDateFormat("yyyy-MM-01 00:00").format(now.getTime()), lastRequest("/API/AppGetBPData.html").get("Start"));
        assertEquals(1, points(main));

        // the custom range: from the first of the month, as the picker opens, to today
        clickInChart(main, R.id.btn_range);
        Drive.dialog().findViewById(R.id.btn_confirm).performClick();
        Drive.settle(300);
        // Downloads run before surfaces, so the redraw sees the new data.
        Drive.runAllServices();
        surfaces(main.getWindow().getDecorView());
        assertEquals(new SimpleDateFormat("yyyy-MM-01 00:00").format(now.getTime()), lastRequest("/API/AppGetBPData.html").get("Start"));
        assertEquals(day.format(now.getTime()) + " 23:59", lastRequest("/API/AppGetBPData.html").get("End"));
        assertEquals(1, points(main));
    }

    @Test
    public void chartSwitchesToTheListOfReadingsNewestFirstAndBack() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -2);
        // Two days ago and yesterday at 09:00, both inside the week the chart starts with.
        bp(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), 9, 0, 118, 78, 66);
        c.add(Calendar.DATE, 1);
        bp(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), 9, 0, 150, 95, 70);
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bp);
        clickInChart(main, R.id.btn_showType);
        Drive.runAllServices();
        Drive.settle(500);
        Fragment list = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("list");
        assertTrue(list instanceof MeasureListFragmentBp);
        ListView rows = (ListView) list.getView().findViewById(R.id.list);
        // Newest first: yesterday's 150 comes before the 118 of two days ago.
        assertEquals(2, rows.getChildCount());
        assertEquals("150", text(rows.getChildAt(0), R.id.textValueBps));
        assertEquals("118", text(rows.getChildAt(1), R.id.textValueBps));
        // 150 is past the 140 systolic limit, so its cell turns red.
        assertEquals(RED, background(rows.getChildAt(0), R.id.textValueBps));

        // The list fragment has its own btn_showType, which switches back to the chart.
        list.getView().findViewById(R.id.btn_showType).performClick();
        Drive.settle(500);
        assertTrue(chart(main) instanceof MeasureChartFragmentBpViewPager);
    }

    @Test
    public void infoPageOpensFromTheButtonAndByItselfWhenThereIsNoData() {
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bo); // no readings: the info page comes by itself
        // getNextStartedActivity consumes the queued intent, so the next call below sees the info
        // button's intent.
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordInfo.class.getName(), shown.getComponent().getClassName());
        Activity info = Drive.open(shown);
        assertEquals(main.getString(R.string.info_window_url_bo), shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());

        // Even with no data, the info button opens the info page and names the chart class in
        // subClassName.
        clickInChart(main, R.id.info_btn);
        assertEquals(MeasureChartFragmentBo.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("subClassName"));
    }

    @Test
    public void anotherPersonChosenInTheFooterReloadsTheChart() throws Exception {
        // A second watch that the logged-in account cares for, so the footer can switch to it.
        server.store().addWatch("watch02", "1234", "356938035643810", "0912000111", "Grandpa Lin", 1);
        server.store().care("test", "watch02");
        bp(2025, 3, 11, 8, 0, 121, 81, 71);
        // bp() always sends the IMEI that belongs to watch01 here, so watch02's reading is posted
        // by account instead.
        server.device("/stub/reading", "account", "watch02", "kind", "bp", "systolic", "142", "diastolic", "92",
                "heartbeat", "75", "time", "2025-03-12 09:15");
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bp);
        assertEquals("121/81" + main.getString(R.string.chart_bp_unit), text(main.findViewById(R.id.fragment_container), R.id.bpTextValue));

        // The right footer button moves to the next person cared for.
        main.findViewById(R.id.fragment_footer).findViewById(R.id.down_button_right).performClick();
        Drive.settle(500);
        Drive.runAllServices();
        Drive.settle(500);
        surfaces(main.getWindow().getDecorView());
        assertEquals("watch02", Gooson.getCurrentUserAccount());
        assertTrue(chart(main) instanceof MeasureChartFragmentBpViewPager); // re-added as the chart
        assertEquals("142/92" + main.getString(R.string.chart_bp_unit), text(main.findViewById(R.id.fragment_container), R.id.bpTextValue));
    }

    // ------------------------------------------------------------------ helpers

    /** A blood-pressure meter's reading, uploaded to the gateway as the app's gateway packet. */
    static void bp(int y, int mo, int d, int h, int mi, int sys, int dia, int pulse) throws Exception {
        // Each value is cast to a byte, so values above 127 travel as negative bytes and values
        // above 255 lose their high bits; 175 goes out as 0xAF.
        upload(Gateway.TYPE_UPLOAD_BP, y, mo, d, h, mi, (byte) sys, (byte) dia, (byte) pulse);
    }

    /** A glucose meter's reading in tenths of mmol/L. */
    static void bg(int y, int mo, int d, int h, int mi, int tenths) throws Exception {
        // A leading byte 1, then the tenths as a big-endian 16-bit number: 75 becomes 0x00, 0x4B.
        upload(Gateway.TYPE_UPLOAD_BG, y, mo, d, h, mi, (byte) 1, (byte) (tenths >> 8), (byte) tenths);
    }

    /** A scale's reading: weight, fat and BMI in tenths. */
    static void weight(int y, int mo, int d, int h, int mi, int weight, int fat, int bmi) throws Exception {
        // Weight, fat and BMI are big-endian 16-bit tenths (652 = 0x02, 0x8C); the other bytes are
        // the same in every packet.
        upload(Gateway.TYPE_UPLOAD_WT, y, mo, d, h, mi, (byte) 1, (byte) 165, (byte) 1, (byte) 70,
                (byte) (weight >> 8), (byte) weight, (byte) (fat >> 8), (byte) fat, (byte) (bmi >> 8), (byte) bmi,
                (byte) 0x05, (byte) 0x14, (byte) 10, (byte) 3, (byte) 0x01, (byte) 0x90, (byte) 0x01, (byte) 0xF4, (byte) 0x01, (byte) 0xF4);
    }

    private static void upload(byte type, int y, int mo, int d, int h, int mi, byte... values) throws Exception {
        // The body is the 7-byte time followed by the values.
        byte[] data = new byte[7 + values.length];
        // Year in two big-endian bytes (2025 = 0x07, 0xE9), then month 1–12, day, hour, minute and
        // 0 seconds.
        byte[] time = {(byte) (y >> 8), (byte) y, (byte) mo, (byte) d, (byte) h, (byte) mi, 0};
        System.arraycopy(time, 0, data, 0, 7);
        System.arraycopy(values, 0, data, 7, values.length);
        // One socket per reading, closed by try-with-resources after the reply.
        try (Socket s = new Socket("gateway.example", 5152)) {
            // The body goes out inside Gateway.getPacket along with the IMEI and a fixed second
            // id.
            s.getOutputStream().write(Gateway.getPacket(type, IMEI, "460001234567890", data));
            // The first byte of the reply must be 6; end of stream (-1) or any other byte fails
            // the test.
            assertEquals(6, s.getInputStream().read());
        }
    }

    /** A reading that the watch reports (the stand-in's device path). */
    void reading(String kind, String time, String... kv) {
        // Six fixed entries (account, kind and time pairs) come first; after them kv must hold
        // keys and values alternately.
        String[] all = new String[kv.length + 6];
        all[0] = "account"; all[1] = "watch01"; all[2] = "kind"; all[3] = kind; all[4] = "time"; all[5] = time;
        System.arraycopy(kv, 0, all, 6, kv.length);
        server.device("/stub/reading", all);
    }

    /** Opens a measurement from the menu, lets its downloads run and its charts draw. */
    static void openMeasure(Activity main, int label) {
        // Each call goes through the measurement menu first, so it works again after backing out
        // of a chart.
        clickLabel(main, main.getString(R.string.btn_menu_measure_records));
        Drive.settle(800);
        clickLabel(main, main.getString(label));
        Drive.settle(300);
        // Downloads queued by the chart run here, and surfaces then lets the charts draw the
        // result.
        Drive.runAllServices();
        Drive.settle(300);
        surfaces(main.getWindow().getDecorView());
    }

    /** Clicks a button of the (visible) chart and lets the new range download and draw. */
    static void clickInChart(Activity main, int id) {
        // shown() skips hidden subtrees, so when both list and chart exist only the visible button
        // is clicked; a hidden one gives null and throws.
        shown(main.findViewById(R.id.fragment_container), id).performClick();
        Drive.settle(300);
        Drive.runAllServices();
        surfaces(main.getWindow().getDecorView());
    }

    static Fragment chart(Activity main) {
        // Null when no fragment holds the "chart" tag.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("chart");
    }

    /** The points the first chart on screen shows. */
    static int points(Activity main) {
        // Charts are gathered in view-tree order from visible parts only, so get(0) is the first
        // chart shown, and it throws when none is visible.
        List<MyCanvas> charts = new ArrayList<>();
        collect(main.findViewById(R.id.fragment_container), charts);
        ArrayList<?> data = ((android.os.Bundle) charts.get(0).getTag()).getParcelableArrayList("data");
        // Counts only the first series in the chart's data Bundle; an empty list gives 0.
        return data.isEmpty() ? 0 : ((List<?>) data.get(0)).size();
    }

    Map<String, String> lastRequest(String path) {
        Map<String, String> last = null;
        // Iterates while holding the lock of server.requests, so code that locks the same list
        // cannot add an entry mid-loop.
        synchronized (server.requests) {
            // Each match overwrites the last, so the newest matching request wins; the result is
            // null if the path was never called.
            for (Map<String, String> r : server.requests) if (path.equals(r.get("path"))) last = r;
        }
        return last;
    }

    /** Lets each chart's surface come as the system would: created, a frame drawn, changed. */
    static void surfaces(View root) {
        List<MyCanvas> charts = new ArrayList<>();
        collect(root, charts);
        for (MyCanvas c : charts) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(c)).getFakeSurfaceHolder();
            // The callbacks are copied before each loop, so a callback that adds or removes
            // callbacks cannot break the iteration.
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
            // onDraw is called directly on a bitmap of at least 1×1, since Bitmap.createBitmap
            // rejects zero sizes before layout.
            c.onDraw(new Canvas(Bitmap.createBitmap(Math.max(c.getWidth(), 1), Math.max(c.getHeight(), 1), Bitmap.Config.ARGB_8888)));
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks()))
                cb.surfaceChanged(holder, 0, c.getWidth(), c.getHeight());
        }
        Drive.settle(300);
    }

    static void collect(View v, List<MyCanvas> out) {
        // A hidden or gone view ends the walk for its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof MyCanvas) out.add((MyCanvas) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The first view with this id on screen (in a shown part of the tree). */
    static View shown(View root, int id) {
        // Same pre-order walk as collect: an invisible root hides everything below it, and the
        // first match found depth first is returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view Drive.topmost returns is not a TextView.
        return ((TextView) Drive.topmost(root, id)).getText().toString();
    }

    static int background(View root, int id) {
        // Works only for a plain ColorDrawable background; any other background type throws.
        return ((ColorDrawable) Drive.topmost(root, id).getBackground()).getColor();
    }
}
