/*
 * Runs the medicine and revisit reminder screens and the news list from login against the
 * BackendServer store, seeding rows and then comparing the screen with the maps the store holds
 * after each tap. The static helpers at the top, also imported by PickerRulesTest, find views with
 * Drive.topmost, skip list dividers, and read weekday marks. They also scroll wheels and click
 * dialog buttons with a settle after each, so the app's requests and list refreshes finish first.
 * Weekdays appear in two orders: rows and picker buttons run Sunday first, while the server keys
 * week1..week7 run Monday first, so marks and weeks each read one side in its own order. In the
 * pickers, a selected weekday button means a day without the reminder.
 */
package com.welvizo.angelcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.welvizo.angelcare_cn_kiss.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import kankan.wheel.widget.WheelView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

/** Medicine and revisit reminders and news, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {

    // ---- helpers (PickerRulesTest uses them too)

    /** A real account caring for the seed watch: the test account may look at reminders but not change them. */
    static BackendServer serverWithNurse() {
        BackendServer server = Drive.server();
        server.store().addAccount("nurse", "pw1", "nurse@example.com", "Nurse", "", true);
        // The seeded rows below are all stored under watch01, so the nurse is linked to that
        // watch.
        server.store().care("nurse", "watch01");
        return server;
    }

    /** Logs in with the login form (welcome → normal login → account and password) and returns the main page. */
    static MainPageActivity loginAsNurse() {
        Drive.freshProcess();
        return (MainPageActivity) Drive.loginAs("nurse", "pw1");
    }

    /** Taps a button of the main page's grid (tag = position) or of the grid shown in its centre. */
    static void gridButton(Activity main, String tag) {
        // topmost picks the grid on top, so after a first tap the next tag is looked up in the
        // grid that tap showed, and the settle gives the new screen time to appear.
        Drive.topmost(main.getWindow().getDecorView(), R.id.gridView).findViewWithTag(tag).performClick();
        Drive.settle(1500);
    }

    /** Main page → the reminders button (grid button 8). */
    static void openReminders(Activity main) {
        gridButton(main, "7");
    }

    /** The rows of a reminder list (llMedicine / llRevisit), without the dividers between them. */
    static List<View> rows(Activity main, int listId) {
        // Dividers are ImageView children and are dropped, so index i is the i-th reminder; any
        // other child, such as a no-data text, is kept.
        ViewGroup list = (ViewGroup) Drive.topmost(main.getWindow().getDecorView(), listId);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (!(list.getChildAt(i) instanceof ImageView)) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The weekday marks a medicine row shows (w1..w7 = Sunday..Saturday). */
    static String marks(View row) {
        int[] ids = {R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.w5, R.id.w6, R.id.w7};
        StringBuilder s = new StringBuilder();
        // Only visible marks count, joined with spaces and trimmed, so a row for Sunday and Monday
        // reads "Sun Mon" in the screen's Sunday-first order.
        for (int id : ids) if (row.findViewById(id).getVisibility() == View.VISIBLE) s.append(text(row, id)).append(' ');
        return s.toString().trim();
    }

    /** A server row's week1..week7 (Monday..Sunday) as one string. */
    static String weeks(Map<String, String> r) {
        StringBuilder s = new StringBuilder();
        // A missing key appends "null", so a row lacking any weekN key never matches a seven-digit
        // expectation.
        for (int i = 1; i <= 7; i++) s.append(r.get("week" + i));
        return s.toString();
    }

    static WheelView wheel(Dialog d, int id) {
        return (WheelView) d.findViewById(id);
    }

    static String shown(WheelView w) {
        // This returns the adapter's text for the current index, for example "31" when the day
        // wheel sits on the 31st.
        return w.getAdapter().getItem(w.getCurrentItem());
    }

    /** Scrolls a wheel to an item as a finger would: the wheel settles there and tells its listeners. */
    static void scroll(WheelView w, int index) {
        // Without the settle the animated scroll would not end before the next read, and dependent
        // wheels such as the day wheel would not yet have followed.
        w.setCurrentItem(index, true);
        Drive.settle(600);
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // The long settle covers the request a confirm sends and the list refresh that comes after
        // it.
        Drive.settle(1500);
    }

    // ---- job 1: medicine reminders

    @Test
    public void medicineReminderIsEditedInTheTimePickerAndSwitchedOff() {
        BackendServer server = serverWithNurse();
        // week1 (Monday) and week7 (Sunday) are set, which the row shows as "Sun Mon".
        Map<String, String> r = server.store().add("watch01", "medic", "s_id", "1", "team", "A", "hour", "7", "min", "5",
                "week1", "1", "week2", "0", "week3", "0", "week4", "0", "week5", "0", "week6", "0", "week7", "1", "on_off", "Y");
        MainPageActivity main = loginAsNurse();
        openReminders(main);

        View row = rows(main, R.id.llMedicine).get(0);
        assertEquals("07:05", text(row, R.id.time));
        assertEquals("Sun Mon", marks(row));
        assertTrue(((ToggleButton) row.findViewById(R.id.eventStatusToggle)).isChecked());

        row.performClick();
        Drive.settle(1000);
        Dialog d = Drive.dialog();
        assertEquals(main.getString(R.string.ramind_medic_time), text(d.getWindow().getDecorView(), R.id.date_title));
        // a selected day button is a day without the reminder
        assertFalse(d.findViewById(R.id.btnT1).isSelected());
        assertFalse(d.findViewById(R.id.btnT2).isSelected());
        assertTrue(d.findViewById(R.id.btnT7).isSelected());
        d.findViewById(R.id.btnT1).performClick(); // Sunday off
        d.findViewById(R.id.btnT7).performClick(); // Saturday on
        // The hour wheel's index is the hour, so index 9 saves hour "9" while the minute stays 5.
        scroll(wheel(d, R.id.hour), 9);
        click(d, R.id.button_yes);

        assertEquals("9", r.get("hour"));
        assertEquals("5", r.get("min"));
        // Sunday was switched off and Saturday on, so week1 (Monday) and week6 (Saturday) remain.
        assertEquals("1000010", weeks(r)); // Monday and Saturday, server order
        row = rows(main, R.id.llMedicine).get(0);
        assertEquals("09:05", text(row, R.id.time));
        assertEquals("Mon Sat", marks(row));

        // The toggle sends the switch on its own: the store's on_off turns to "N", and the row
        // looked up again shows it unchecked.
        row.findViewById(R.id.eventStatusToggle).performClick();
        Drive.settle(1500);
        assertEquals("N", r.get("on_off"));
        assertFalse(((ToggleButton) rows(main, R.id.llMedicine).get(0).findViewById(R.id.eventStatusToggle)).isChecked());
    }

    // ---- job 2: revisit reminders

    @Test
    public void revisitTimeDateAndSwitchAreSavedEachKeepingTheRest() {
        BackendServer server = serverWithNurse();
        // A year ahead of this one is seeded, and the row shows it as year/MM/dd with a
        // zero-padded month and day.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Map<String, String> r = server.store().add("watch01", "revisit", "s_id", "1", "team", "B", "year", "" + year,
                "mon", "3", "day", "9", "hour", "10", "min", "30", "on_off", "Y");
        MainPageActivity main = loginAsNurse();
        openReminders(main);

        View row = rows(main, R.id.llRevisit).get(0);
        assertEquals(year + "/03/09", text(row, R.id.eventType));
        assertEquals("10:30", text(row, R.id.time));

        // The revisit time view opens a time-only picker with no weekday buttons and five-minute
        // steps, so index 9 is 45.
        row.findViewById(R.id.time).performClick();
        Drive.settle(1000);
        Dialog d = Drive.dialog();
        assertNull(d.findViewById(R.id.btnT1));
        scroll(wheel(d, R.id.minute), 9); // 45
        click(d, R.id.button_yes);
        // Saving the time keeps the year, month and day as seeded.
        assertEquals(year + "-3-9 10:45", r.get("year") + "-" + r.get("mon") + "-" + r.get("day") + " " + r.get("hour") + ":" + r.get("min"));

        row = rows(main, R.id.llRevisit).get(0);
        assertEquals("10:45", text(row, R.id.time));
        row.findViewById(R.id.eventType).performClick();
        Drive.settle(1000);
        d = Drive.dialog();
        // The date picker opens on the stored year and day; day index 19 is the 20th, and saving
        // it keeps the 10:45 time.
        assertEquals("" + year, shown(wheel(d, R.id.wheelYear)));
        assertEquals("9", shown(wheel(d, R.id.wheelDay)));
        scroll(wheel(d, R.id.wheelDay), 19);
        click(d, R.id.button_yes);
        assertEquals(year + "-3-20 10:45", r.get("year") + "-" + r.get("mon") + "-" + r.get("day") + " " + r.get("hour") + ":" + r.get("min"));
        assertEquals(year + "/03/20", text(rows(main, R.id.llRevisit).get(0), R.id.eventType));

        // The switch on its own turns on_off to "N", as it does for medicine rows.
        rows(main, R.id.llRevisit).get(0).findViewById(R.id.eventStatusToggle).performClick();
        Drive.settle(1500);
        assertEquals("N", r.get("on_off"));
        assertFalse(((ToggleButton) rows(main, R.id.llRevisit).get(0).findViewById(R.id.eventStatusToggle)).isChecked());
    }

    @Test
    public void testAccountSeesRemindersButCannotChangeThem() {
        // No nurse is added, so Drive.login() below uses the default account, and with no revisit
        // row seeded the revisit list's only row is the no-data text.
        BackendServer server = Drive.server();
        Map<String, String> r = server.store().add("watch01", "medic", "s_id", "1", "hour", "8", "min", "0",
                "week1", "1", "week2", "1", "week3", "1", "week4", "1", "week5", "1", "week6", "1", "week7", "1", "on_off", "Y");
        Drive.freshProcess();
        MainPageActivity main = (MainPageActivity) Drive.login();
        openReminders(main);
        assertEquals(main.getString(R.string.enevt_remind_revisit_sub_title_nodata),
                ((TextView) rows(main, R.id.llRevisit).get(0)).getText().toString());

        ToggleButton toggle = (ToggleButton) rows(main, R.id.llMedicine).get(0).findViewById(R.id.eventStatusToggle);
        // Requests made before the tap are counted, so the loop below checks only the ones the tap
        // caused.
        int asked = server.requests.size();
        toggle.performClick();
        Drive.settle(1000);
        // The tap is refused: the toggle stays checked, the store keeps "Y", and a dialog shows
        // alert_test_account.
        assertTrue(toggle.isChecked());
        assertEquals("Y", r.get("on_off"));
        assertTrue(Drive.texts(Drive.dialog().getWindow().getDecorView()).contains(main.getString(R.string.alert_test_account)));
        // No request after the tap goes to the medicine reminder save path.
        for (int i = asked; i < server.requests.size(); i++)
            assertNotEquals("/API/AppSetMedicRemind.html", server.requests.get(i).get("path"));
    }

    // ---- job 4: news list and its detail popup

    @Test
    public void newsListOpensTheDetailPopupWhichShares() {
        BackendServer server = Drive.server();
        // One news item is seeded, so the list below has exactly one entry.
        server.store().addNews("Walk day", "A walk in the park", "2026-01-01", "2026-01-02", "");
        Drive.androidUrlContent();
        Drive.freshProcess();
        MainPageActivity main = (MainPageActivity) Drive.login();
        // ClickNewsInfo is called on the main page directly, not through a grid button.
        main.ClickNewsInfo();
        Drive.settle(2000);

        View root = main.getWindow().getDecorView();
        assertEquals(main.getString(R.string.text_title_newsInfo), text(root, R.id.text_title));
        ListView list = (ListView) Drive.topmost(root, R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Walk day", text(list, R.id.title));
        assertEquals("2026-01-01", text(list, R.id.startTime));
        assertEquals(160, ((BitmapDrawable) ((ImageView) Drive.topmost(list, R.id.adPic)).getDrawable()).getBitmap().getWidth());

        // Tapping the item's box starts a new activity, which awaitNext returns once it follows
        // main.
        Drive.topmost(list, R.id.newsItemBox).performClick();
        Activity popup = Drive.awaitNext(main);
        assertEquals("Walk day", Drive.text(popup, R.id.actionName));
        assertEquals("2026-01-02", Drive.text(popup, R.id.e_time));
        assertEquals("A walk in the park", Drive.text(popup, R.id.newsinfoDetailText));
        assertNotNull(((BitmapDrawable) ((ImageView) popup.findViewById(R.id.newsinfoAdImage)).getDrawable()).getBitmap());

        // Share starts a chooser, which shadowOf reads without launching anything, and the text to
        // share sits in the chooser's EXTRA_INTENT.
        popup.findViewById(R.id.newsinfoShareBtn).performClick();
        Intent chooser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds the title, the body, and the start and end dates joined with " -
        // ".
        assertTrue(shared, shared.contains("Walk day") && shared.contains("A walk in the park") && shared.contains("2026-01-01 - 2026-01-02"));
        popup.findViewById(R.id.btn_close).performClick();
        // The close button finishes the popup activity.
        assertTrue(popup.isFinishing());
    }
}
