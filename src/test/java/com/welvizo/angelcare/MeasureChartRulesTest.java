/*
 * Checks under Robolectric the rules behind the measurement charts and lists: colour bands from
 * server-sent and fixed limits, the glucose unit chosen in the reminder settings, the trend
 * sentence, the one-week window, the ECG pulse range and the steps list. Each test seeds readings
 * in one of two ways: through the gateway helpers of MeasureJobsTest, or by posting to the
 * server's /stub/reading device path. It then logs in, opens the screen from the menu, and reads
 * either the chart's data Bundle or the text of the views. setUp gives every test a fresh process
 * and its server, so readings and settings do not carry across tests.
 */
package com.welvizo.angelcare;

import static com.welvizo.angelcare.MeasureJobsTest.RED;
import static com.welvizo.angelcare.MeasureJobsTest.bg;
import static com.welvizo.angelcare.MeasureJobsTest.bp;
import static com.welvizo.angelcare.MeasureJobsTest.clickInChart;
import static com.welvizo.angelcare.Drive.clickLabel;
import static com.welvizo.angelcare.MeasureJobsTest.openMeasure;
import static com.welvizo.angelcare.MeasureJobsTest.shown;
import static com.welvizo.angelcare.MeasureJobsTest.text;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import com.brivelio.DataObject;
import com.welvizo.angelcare_cn_kiss.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

/** The rules the charts and lists rest on: limits and colours, units, ranges, trend. */
@RunWith(RobolectricTestRunner.class)
public class MeasureChartRulesTest {
    /**
     * Colour a point gets when it crosses no limit; MeasureJobsTest expects the same value for a
     * normal pulse.
     */
    static final int YELLOW = 0xfffcce01;
    BackendServer server;

    @Before
    public void setUp() {
        Drive.freshProcess();
        server = Drive.server();
    }

    @Test
    public void bloodPressureColoursFollowTheLimitsTheServerSends() throws Exception {
        // The limit is stored in watch01's bp settings before login, so it is already on the
        // server when the chart opens.
        server.store().settings("watch01", "bp").put("bpsUplimit", "170");
        // Readings are sent oldest first, and the chart keeps points oldest first, so
        // points.get(0) is the 175 reading of the 8th.
        bp(2025, 3, 8, 8, 0, 175, 80, 70);
        bp(2025, 3, 9, 8, 0, 165, 80, 70);
        bp(2025, 3, 10, 8, 0, 145, 80, 70);
        bp(2025, 3, 11, 8, 0, 120, 80, 70);
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bp);
        List<DataObject> points = points(main);
        // The first item of each point carries the colour checked here; 175 crosses the user's
        // 170, so red outranks the fixed bands that 165 and 145 fall into.
        assertEquals(RED, points.get(0).getItems()[0].getColor()); // above the user's limit
        assertEquals(0xffc10e75, points.get(1).getItems()[0].getColor()); // above 160
        assertEquals(0xffff6600, points.get(2).getItems()[0].getColor()); // above 140
        // 120 crosses none of the limits, so it keeps the plain yellow.
        assertEquals(YELLOW, points.get(3).getItems()[0].getColor());
    }

    @Test
    public void glucoseIsComparedWithThePreMealLimitInTheUnitShown() throws Exception {
        bg(2025, 3, 10, 7, 0, 70); // 7.0 mmol/L = 126 mg/dL, below the 130 mg/dL limit
        bg(2025, 3, 11, 7, 0, 75); // 7.5 mmol/L = 135 mg/dL, above it
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bg);
        List<DataObject> points = points(main);
        // In the default unit, 7.0 mmol/L stays under the limit and 7.5 goes over it.
        assertEquals(YELLOW, points.get(0).getItems()[0].getColor());
        assertEquals(RED, points.get(1).getItems()[0].getColor());

        // the unit chosen on the glucose reminder screen
        for (int i = 0; i < 2; i++) {
            // Two backs leave the glucose chart and the measurement menu, so the settings label
            // becomes clickable.
            main.onBackPressed();
            Drive.settle(300);
        }
        clickLabel(main, main.getString(R.string.btn_menu_warm_setting));
        Drive.settle(800);
        clickLabel(main, main.getString(R.string.measure_remind));
        Drive.settle(800);
        clickLabel(main, main.getString(R.string.measure_remind_bg));
        // Lets the reminder screen's services run so its radio group is shown before its second
        // button is clicked.
        Drive.runAllServices();
        ((RadioButton) ((ViewGroup) shown(main.findViewById(R.id.fragment_container), R.id.bg_radio)).getChildAt(1)).performClick();
        // Three backs unwind the reminder screens opened above.
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            Drive.settle(300);
        }
        openMeasure(main, R.string.btn_menu_manage_bg);
        // 7.5 mmol/L × 18 = 135, now shown with one decimal under chart_bg_unit.
        assertEquals("135.0" + main.getString(R.string.chart_bg_unit), text(main.findViewById(R.id.fragment_container), R.id.bgTextValue));
        points = points(main);
        // The stored value is converted too; the colours below match those before the switch,
        // because the limit is compared in the unit shown.
        assertEquals(126f, points.get(0).getItems()[0].getValue(), 0.01f);
        assertEquals(YELLOW, points.get(0).getItems()[0].getColor());
        assertEquals(RED, points.get(1).getItems()[0].getColor());
    }

    @Test
    public void trendSentenceTellsFallingReadingsFromRisingOnes() throws Exception {
        bp(2025, 3, 8, 8, 0, 180, 110, 70);
        bp(2025, 3, 9, 8, 0, 170, 105, 70);
        bp(2025, 3, 10, 8, 0, 160, 100, 70);
        bp(2025, 3, 11, 8, 0, 150, 95, 70);
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bp);
        // Systolic falls 180→150 and diastolic 110→95 day by day, which must pick
        // listitem_bp_text3.
        assertEquals(main.getString(R.string.listitem_bp_text3), text(main.findViewById(R.id.fragment_container), R.id.bpTextValue2));
    }

    @Test
    public void chartStartsWithTheWeekEndingAtTheNewestReading() throws Exception {
        bp(2025, 3, 3, 8, 0, 120, 80, 70); // 8 days before the newest: left out
        bp(2025, 3, 4, 8, 0, 121, 80, 70);
        bp(2025, 3, 11, 8, 0, 122, 80, 70);
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_bp);
        List<DataObject> points = points(main);
        // March 4 is exactly seven days before March 11 and is kept; March 3 is eight days before
        // and is dropped, leaving 2 points with 121 first.
        assertEquals(2, points.size());
        assertEquals(121f, points.get(0).getItems()[0].getValue(), 0f);
    }

    @Test
    public void ecgPulseChartSpansThePulsesOnly() {
        ecg("2025-03-11 08:00:00", "01**Normal**fine", "64");
        ecg("2025-03-12 08:00:00", "01**Normal**fine", "96");
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_ec);
        // btn2 switches the ECG screen from its list to its pulse chart.
        shown(main.findViewById(R.id.fragment_container), R.id.btn2).performClick();
        Drive.settle(300);
        // The chart keeps its scale in its tag Bundle; minH and maxH equal the lowest and highest
        // pulse, 64 and 96, with no margin.
        Bundle chart = (Bundle) shown(main.findViewById(R.id.fragment_container), R.id.chart).getTag();
        assertEquals(64f, chart.getFloat("minH"), 0f);
        assertEquals(96f, chart.getFloat("maxH"), 0f);
    }

    @Test
    public void ecgResultWithoutPartsIsListedWholeAsAbnormal() {
        ecg("2025-03-11 08:00:00", "Unreadable", "70");
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_ec);
        ListView list = (ListView) main.findViewById(R.id.ecListView);
        View row = list.getChildAt(0);
        // "Unreadable" has no ** separators, so the whole string becomes the list text.
        assertEquals("Unreadable", text(row, R.id.ecListViewResult));
        row.findViewById(R.id.MyListItem).performClick();
        Drive.settle(300);
        // ecg() builds the check number as "C" plus the pulse, so "C70" in the dialog ties it to
        // this record.
        assertTrue(Drive.texts(Drive.dialog().getWindow().getDecorView()).contains("C70")); // its check number
    }

    @Test
    public void stepsListKeepsEveryRecordDatedByItsStart() {
        steps("2025-03-01 08:00", "2025-03-01 12:00", "3000");
        steps("2025-03-01 13:00", "2025-03-01 20:00", "2000");
        steps("2025-03-02 08:00", "2025-03-02 20:00", "6000");
        Activity main = Drive.login();
        openMeasure(main, R.string.btn_menu_manage_pd);
        clickInChart(main, R.id.btn_showType);
        Drive.settle(300);
        ListView rows = (ListView) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("list")
                .getView().findViewById(R.id.list);
        // Two records start on March 1, yet all three rows remain, so records are not merged per
        // day.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("6000", text(rows.getChildAt(0), R.id.textValueStep));
        // Rows come newest first; each label is the start time, a line break, then the start date
        // in yyyy/MM/dd.
        assertEquals("08:00\n2025/03/02", text(rows.getChildAt(0), R.id.textLabelDay));
        assertEquals("13:00\n2025/03/01", text(rows.getChildAt(1), R.id.textLabelDay));
    }

    // ------------------------------------------------------------------ helpers

    /** The points of the chart on screen. */
    @SuppressWarnings("unchecked")
    static List<DataObject> points(Activity main) {
        // shown() gives null when no chart is visible, so this line throws then.
        Bundle tag = (Bundle) shown(main.findViewById(R.id.fragment_container), R.id.chart).getTag();
        ArrayList<?> data = tag.getParcelableArrayList("data");
        // Only the first series is returned; an empty data list yields a new empty list instead of
        // an index error.
        return data.isEmpty() ? new ArrayList<DataObject>() : (List<DataObject>) data.get(0);
    }

    /**
     * Posts an ECG record for watch01 whose ecgTime and time are the same string and whose check
     * number is "C" followed by the pulse.
     */
    void ecg(String time, String result, String pulse) {
        server.device("/stub/reading", "account", "watch01", "kind", "ecg", "ecgTime", time, "result", result, "puls", pulse,
                "checkno", "C" + pulse, "time", time);
    }

    /**
     * Posts a steps record for watch01 with a fixed distance of 2 and 90 calories, so tests vary
     * only start, end and step count.
     */
    void steps(String start, String end, String count) {
        server.device("/stub/reading", "account", "watch01", "kind", "steps", "start", start, "end", end, "step", count,
                "dist", "2", "cal", "90");
    }
}
