/*
 * Checks the wheel picker dialogs and the Sunday-first weekday buttons by reaching them through
 * the app's screens, importing RemindJobsTest's static helpers for seeding, login, grid taps,
 * wheel scrolling and dialog clicks. Most tests seed watch01 rows in the server store, log in as
 * the nurse, open a picker, move its wheels by index with scroll() and confirm with button_yes.
 * They then check the wheel adapters' item counts and shown items, or read the seeded map again,
 * which after the save holds the values the app sent. Two tests use the default login instead: one
 * for a chart's range dialog and one that builds a ValueDialog directly.
 */
package com.welvizo.angelcare;

import static com.welvizo.angelcare.RemindJobsTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;
import com.welvizo.angelcare.custom.ValueDialog;
import com.welvizo.angelcare_cn_kiss.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import kankan.wheel.widget.WheelView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

/** The rules of the wheel pickers (custom/*Dialog) and of the reminders' week order, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {

    @Test
    public void dayWheelOpensWithTheDaysOfTheDatesMonth() {
        BackendServer server = serverWithNurse();
        // Month 4 is April, so the day wheel opened on this date must list 30 days.
        Map<String, String> r = server.store().add("watch01", "revisit", "s_id", "1", "year", "" + Calendar.getInstance().get(Calendar.YEAR),
                "mon", "4", "day", "10", "hour", "9", "min", "0", "on_off", "Y");
        Dialog d = openRevisitDate();
        WheelView day = wheel(d, R.id.wheelDay);
        assertEquals(30, day.getAdapter().getItemsCount());
        // Index 29 is the thirtieth item, day 30, which button_yes saves alongside the unchanged
        // month.
        scroll(day, 29);
        click(d, R.id.button_yes);
        assertEquals("4-30", r.get("mon") + "-" + r.get("day"));
    }

    @Test
    public void dayWheelFollowsTheMonthAndLeapYears() {
        BackendServer server = serverWithNurse();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // January 31 is chosen so that the day must be pulled down when the month or year later
        // shrinks.
        Map<String, String> r = server.store().add("watch01", "revisit", "s_id", "1", "year", "" + thisYear,
                "mon", "1", "day", "31", "hour", "9", "min", "0", "on_off", "Y");
        Dialog d = openRevisitDate();
        WheelView year = wheel(d, R.id.wheelYear), month = wheel(d, R.id.wheelMonth), day = wheel(d, R.id.wheelDay);
        assertEquals("31", shown(day));

        // the wheel offers this year ± 2: at least one leap year and one common year
        int leap = 0, common = 0;
        // Indexes 0 to 4 cover the five offered years; leap ends as the last leap year's index and
        // common as the last other year's index.
        for (int i = 0; i < 5; i++) {
            int y = Integer.parseInt(year.getAdapter().getItem(i));
            if (new GregorianCalendar().isLeapYear(y)) leap = i;
            else common = i;
        }
        scroll(year, leap);
        // Month index 1 is February, so the month is the index plus one, and index 3 below is
        // April.
        scroll(month, 1); // February
        // In a leap year February has 29 days, and the chosen 31 is pulled down to 29.
        assertEquals(29, day.getAdapter().getItemsCount());
        assertEquals("29", shown(day));
        // Moving to a common year shrinks February to 28 days and pulls the day down to 28.
        scroll(year, common);
        assertEquals(28, day.getAdapter().getItemsCount());
        assertEquals("28", shown(day));
        // April allows 30 days, but the day stays at 28: the wheel only lowers a day that no
        // longer fits and does not restore 31.
        scroll(month, 3); // April
        assertEquals(30, day.getAdapter().getItemsCount());
        assertEquals("28", shown(day));
        click(d, R.id.button_yes);
        // The saved row takes the common year's item text as its year, with month 4 and day 28.
        assertEquals(year.getAdapter().getItem(common) + "-4-28", r.get("year") + "-" + r.get("mon") + "-" + r.get("day"));
    }

    @Test
    public void timeWheelsFollowTheTitle() {
        BackendServer server = serverWithNurse();
        server.store().add("watch01", "medic", "s_id", "1", "hour", "8", "min", "0", "on_off", "Y");
        // This revisit row gives the reminders screen a revisit row whose time view is tapped
        // further down.
        server.store().add("watch01", "revisit", "s_id", "1", "year", "2030", "mon", "1", "day", "2", "hour", "9", "min", "0");
        MainPageActivity main = loginAsNurse();

        // tracking with interval: one-minute wheel, the minute index is the minute
        gridButton(main, "8");
        gridButton(main, "2");
        TextView start = (TextView) Drive.topmost(main.getWindow().getDecorView(), R.id.wifiTimeStartBtn);
        start.performClick();
        Drive.settle(1000);
        Dialog d = Drive.dialog();
        assertEquals(60, wheel(d, R.id.minute).getAdapter().getItemsCount());
        assertNull(d.findViewById(R.id.btnT1));
        scroll(wheel(d, R.id.minute), 7);
        click(d, R.id.button_yes);
        assertTrue(start.getText().toString(), start.getText().toString().endsWith(":07"));

        // medicine reminder: five-minute wheel with the weekday buttons; revisit: five-minute wheel only
        main.onBackPressed();
        Drive.settle(500);
        main.onBackPressed();
        Drive.settle(500);
        openReminders(main);
        // Tapping a medicine row itself opens its picker, with twelve minute items (one every five
        // minutes) plus the weekday buttons.
        rows(main, R.id.llMedicine).get(0).performClick();
        Drive.settle(1000);
        d = Drive.dialog();
        assertEquals(12, wheel(d, R.id.minute).getAdapter().getItemsCount());
        assertNotNull(d.findViewById(R.id.btnT7));
        // button_no closes this picker without saving, so the medicine row stays as seeded.
        d.findViewById(R.id.button_no).performClick();
        // A revisit row opens its time picker from its time view, and index 7 on the five-minute
        // wheel is 7 × 5 = 35, the minute the store then holds.
        rows(main, R.id.llRevisit).get(0).findViewById(R.id.time).performClick();
        Drive.settle(1000);
        d = Drive.dialog();
        assertEquals(12, wheel(d, R.id.minute).getAdapter().getItemsCount());
        assertNull(d.findViewById(R.id.btnT1));
        scroll(wheel(d, R.id.minute), 7);
        click(d, R.id.button_yes);
        assertEquals("35", server.store().list("watch01", "revisit").get(0).get("min"));
    }

    @Test
    public void weekdaysMapBetweenServerMondayFirstAndScreenSundayFirst() {
        BackendServer server = serverWithNurse();
        List<Map<String, String>> seeded = new ArrayList<Map<String, String>>();
        for (int day = 1; day <= 7; day++) { // server week1 = Monday .. week7 = Sunday
            String[] kv = {"s_id", "" + day, "hour", "" + day, "min", "0", "week1", "0", "week2", "0", "week3", "0",
                    "week4", "0", "week5", "0", "week6", "0", "week7", "0", "on_off", "Y"};
            // This sets the value after the week key: kv pairs key and value, and week1's key sits
            // at index 6, so day 1 writes index 2 × 3 + 1 = 7 and day 7 writes index 19, week7's
            // value.
            kv[2 * (2 + day) + 1] = "1";
            // Each reminder has exactly one weekday and an hour equal to its day, and the maps are
            // kept so the saved row can be checked later.
            seeded.add(server.store().add("watch01", "medic", kv));
        }
        MainPageActivity main = loginAsNurse();
        openReminders(main);
        // Expected marks for rows 0 to 6, Monday first, in the server's week1..week7 order.
        int[] names = {R.string.week_mon, R.string.week_twu, R.string.week_thr, R.string.week_for, R.string.week_fri,
                R.string.week_set, R.string.week_sun};
        for (int i = 0; i < 7; i++)
            assertEquals(main.getString(names[i]), marks(rows(main, R.id.llMedicine).get(i)));

        // Sunday's reminder opened and saved as it is goes back as the server's week7
        rows(main, R.id.llMedicine).get(6).performClick();
        Drive.settle(1000);
        Dialog d = Drive.dialog();
        int[] buttons = {R.id.btnT1, R.id.btnT2, R.id.btnT3, R.id.btnT4, R.id.btnT5, R.id.btnT6, R.id.btnT7};
        // On screen btnT1 is Sunday, so only button 0 is unselected, because a selected button
        // marks a day without the reminder.
        for (int i = 0; i < 7; i++) assertEquals("button " + i, i != 0, d.findViewById(buttons[i]).isSelected());
        click(d, R.id.button_yes);
        // Confirming without changes writes the screen's Sunday back as week7 alone.
        assertEquals("0000001", weeks(seeded.get(6)));
    }

    @Test
    public void rangeEndMustFollowItsStart() {
        Drive.server();
        Drive.freshProcess();
        // Drive.login() uses the default account, which needs no seeded rows to open a chart.
        MainPageActivity main = (MainPageActivity) Drive.login();
        gridButton(main, "2"); // measurement records
        gridButton(main, "4"); // blood oxygen chart
        // topmost finds the range button of the chart now on top, and its dialog holds the start
        // and end dates.
        Drive.topmost(main.getWindow().getDecorView(), R.id.btn_range).performClick();
        Drive.settle(500);
        Dialog range = Drive.dialog();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        range.findViewById(R.id.start_time_day).performClick();
        Drive.settle(500);
        Dialog pick = Drive.dialog();
        assertEquals(main.getString(R.string.text_select_start_day), text(pick.getWindow().getDecorView(), R.id.date_title));
        // The year wheel offers this year ± 2, so index 4 is this year + 2, and index 0 below is
        // this year − 2.
        scroll(wheel(pick, R.id.wheelYear), 4); // two years ahead: after the end (today)
        click(pick, R.id.button_yes);
        assertEquals("" + (thisYear + 2), text(range.getWindow().getDecorView(), R.id.text_year_start));
        // With the start after the end, btn_confirm keeps the range dialog open and shows a dialog
        // with text_end_time_must_latery.
        click(range, R.id.btn_confirm);
        assertTrue(range.isShowing());
        assertTrue(Drive.texts(Drive.dialog().getWindow().getDecorView()).contains(main.getString(R.string.text_end_time_must_latery)));

        range.findViewById(R.id.start_time_day).performClick();
        Drive.settle(500);
        pick = Drive.dialog();
        scroll(wheel(pick, R.id.wheelYear), 0); // two years back
        click(pick, R.id.button_yes);
        assertEquals("" + (thisYear - 2), text(range.getWindow().getDecorView(), R.id.text_year_start));
        // A start two years back comes before the end, so the same confirm closes the range
        // dialog.
        click(range, R.id.btn_confirm);
        assertFalse(range.isShowing());
    }

    @Test
    public void valueWheelStartsAtItsValueAndWrapsRound() {
        Drive.server();
        Drive.freshProcess();
        MainPageActivity main = (MainPageActivity) Drive.login();
        // A one-element array lets the anonymous listener hand back the chosen value.
        final int[] got = new int[1];
        ValueDialog.onClickListener keep = new ValueDialog.onClickListener() {
            public boolean onClick(int value) { got[0] = value; return true; }
        };
        // as the call-limit screen opens it (WarmSettingCallFragment; no grid offers that screen)
        ValueDialog d = new ValueDialog(main, "limit", null, keep, 40, 200, 60);
        d.show();
        Drive.settle(500);
        assertEquals("60", shown(wheel(d, R.id.wheelValue)));
        click(d, R.id.button_yes);
        assertEquals(60, got[0]);

        d = new ValueDialog(main, "limit", null, keep, 40, 200, 40);
        d.show();
        Drive.settle(500);
        // Index −1 from the first value, 40, wraps round to the last, 200; button_yes hands that
        // to the listener and the dialog closes.
        scroll(wheel(d, R.id.wheelValue), -1); // one up from the first value
        click(d, R.id.button_yes);
        assertEquals(200, got[0]);
        assertFalse(d.isShowing());
    }

    /** Logs in as the nurse and opens the date picker of the first revisit reminder. */
    private static Dialog openRevisitDate() {
        // Tapping the eventType view of the first revisit row opens the date picker, and
        // Drive.dialog() returns it after the settle.
        MainPageActivity main = loginAsNurse();
        openReminders(main);
        rows(main, R.id.llRevisit).get(0).findViewById(R.id.eventType).performClick();
        Drive.settle(1000);
        return Drive.dialog();
    }
}
