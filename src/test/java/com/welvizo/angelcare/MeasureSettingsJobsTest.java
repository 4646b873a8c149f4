/*
 * Drives the measure reminder settings screens (blood pressure, blood glucose, blood oxygen,
 * weight, sport) through the app's menus for a logged-in account, checking each against the
 * BackendServer store. Each test may seed a settings map for watch01, open the screen with open(),
 * read and type field text, press save(), and then read the store's map for that watch and kind.
 * reopen() then walks back and opens the screen again, to show that the saved values load once
 * more. The helpers settle the looper and run queued services after each step, so fields are read
 * only after each screen's download or upload has run.
 */
package com.welvizo.angelcare;

import static com.welvizo.angelcare.Drive.clickLabel;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.TextView;
import com.welvizo.angelcare_cn_kiss.R;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

/** The measure reminder settings: each loads what the server holds, saves, and shows it again. */
@RunWith(RobolectricTestRunner.class)
public class MeasureSettingsJobsTest {
    /**
     * Each test gets its own instance, and setUp runs before each one, so the account and its care
     * link are built again for every test.
     */
    BackendServer server;
    Activity main;

    @Before
    public void setUp() {
        Drive.freshProcess();
        server = Drive.server();
        // The account must care for watch01 (next line), since every settings map read below is
        // keyed by that watch.
        server.store().addAccount("ann", "pw1234", "ann@mail.example", "Ann", "0912111222", true);
        server.store().care("ann", "watch01");
        main = Drive.loginAs("ann", "pw1234");
    }

    @Test
    public void bloodPressureLimitsAreSavedAndShownAgain() {
        // Only the systolic limit is changed before opening, so the diastolic field keeps showing
        // 90.
        server.store().settings("watch01", "bp").put("bpsUplimit", "135");
        open(R.string.measure_remind_bp);
        assertEquals("135", field(R.id.etUpperLimitBps));
        assertEquals("90", field(R.id.etUpperLimitBpd));
        type(R.id.etUpperLimitBps, "150");
        type(R.id.etUpperLimitBpd, "95");
        // One save sends both fields, and the store's bp map then holds both typed values as
        // strings.
        save();
        Map<String, String> bp = server.store().settings("watch01", "bp");
        assertEquals("150", bp.get("bpsUplimit"));
        assertEquals("95", bp.get("bpdUplimit"));
        // Reopening runs the screen's download again, so these checks read what the server
        // returned, not the text typed above.
        reopen(R.string.measure_remind_bp);
        assertEquals("150", field(R.id.etUpperLimitBps));
        assertEquals("95", field(R.id.etUpperLimitBpd));
    }

    @Test
    public void bloodGlucoseLimitsAreShownInTheChosenUnitAndSavedInMgPerDl() {
        open(R.string.measure_remind_bg);
        assertEquals("7.2", field(R.id.etBeforeHeight)); // 130 mg/dL in mmol/L
        assertEquals("06:00", field(R.id.btnBreadfastFrom));
        ((RadioButton) ((android.view.ViewGroup) view(R.id.bg_radio)).getChildAt(1)).performClick(); // mg/dL
        Drive.settle(200);
        // After the switch the same limit reads 130, the value the store keeps, so the 7.2 above
        // is only its mmol/L display.
        assertEquals("130", field(R.id.etBeforeHeight));
        type(R.id.etBeforeHeight, "126");
        save();
        // The value is typed in mg/dL and saved as "126", and beforeMealDown, never edited, still
        // goes up as "70" in the same map.
        assertEquals("126", server.store().settings("watch01", "bg").get("beforeMealUp"));
        assertEquals("70", server.store().settings("watch01", "bg").get("beforeMealDown"));
        reopen(R.string.measure_remind_bg);
        assertEquals("126", field(R.id.etBeforeHeight));
        // Saving also stores the limit locally through PrefConstant, as the integer 126, not only
        // on the server.
        assertEquals(126, PrefConstant.getMeasureBeforeMealUp(main)); // the charts' limit
    }

    @Test
    public void bloodOxygenLowerLimitIsSavedAndShownAgain() {
        open(R.string.measure_remind_bo);
        assertEquals("90", field(R.id.etBoL));
        type(R.id.etBoL, "93");
        save();
        // Only the lower limit was typed, and uplimit still goes up as "100" with it.
        assertEquals("93", server.store().settings("watch01", "bo").get("downlimit"));
        assertEquals("100", server.store().settings("watch01", "bo").get("uplimit"));
        reopen(R.string.measure_remind_bo);
        assertEquals("93", field(R.id.etBoL));
    }

    @Test
    public void weightProfileAndTargetsAreSavedAndShownAgain() {
        open(R.string.weight_info);
        assertEquals("58", field(R.id.etTargetWeight));
        ((RadioButton) view(R.id.rbFemale)).performClick();
        type(R.id.etYear, "70");
        type(R.id.etTargetWeight, "55");
        save();
        Map<String, String> wt = server.store().settings("watch01", "weight");
        // The female radio button is stored as sex "1", while years and weightT carry the typed
        // text unchanged.
        assertEquals("1", wt.get("sex"));
        assertEquals("70", wt.get("years"));
        assertEquals("55", wt.get("weightT"));
        reopen(R.string.weight_info);
        assertTrue(((RadioButton) view(R.id.rbFemale)).isChecked());
        assertEquals("70", field(R.id.etYear));
        assertEquals("55", field(R.id.etTargetWeight));
    }

    @Test
    public void sportTargetsAndInactivityAlarmAreSavedAndShownAgain() {
        open(R.string.sport_info);
        assertEquals("6000", field(R.id.etTargetStep));
        assertEquals("08:00", field(R.id.sportTimeStartBtn));
        // Unselected here means Monday is included: on these weekday buttons a selected one marks
        // a day left out, as the checks after the reload confirm.
        assertFalse(view(R.id.btnT2).isSelected()); // Monday is in the default weekdays
        // Only the picker's title is checked here, and dismissing it leaves the start time as it
        // was.
        view(R.id.sportTimeStartBtn).performClick(); // the time picker is titled for this screen
        Drive.settle(300);
        assertTrue(Drive.texts(Drive.dialog().getWindow().getDecorView()).contains(main.getString(R.string.sport_info)));
        Drive.dialog().dismiss();

        type(R.id.etStepDistance, "70");
        type(R.id.etTargetStep, "8000");
        // This switches the inactivity alarm on, which the store records as nonmovementStatus "1"
        // and the reload shows checked.
        view(R.id.sportToggleBtn).performClick();
        view(R.id.btnT2).performClick(); // Monday off
        view(R.id.btnT7).performClick(); // Saturday on
        // One save sends both maps: the step range and count under pedometer, and the alarm under
        // nonmovement.
        save();
        assertEquals("70", server.store().settings("watch01", "pedometer").get("StepRange"));
        assertEquals("8000", server.store().settings("watch01", "pedometer").get("StepCount"));
        Map<String, String> alarm = server.store().settings("watch01", "nonmovement");
        assertEquals("1", alarm.get("nonmovementStatus"));
        assertEquals("[1,3,4,5,7]", alarm.get("weekly"));
        reopen(R.string.sport_info);
        assertEquals("8000", field(R.id.etTargetStep));
        assertTrue(((Checkable) view(R.id.sportToggleBtn)).isChecked());
        // After the reload Monday's button is selected (left out) and Saturday's is not, matching
        // the two taps made before saving.
        assertTrue(view(R.id.btnT2).isSelected());
        assertFalse(view(R.id.btnT7).isSelected());
    }

    // ------------------------------------------------------------------ helpers

    /** Main page → warm settings → measure reminders → the screen, with its download. */
    void open(int label) {
        // Each tap is followed by a settle, so the next label is looked up only after the previous
        // screen has been shown.
        clickLabel(main, main.getString(R.string.btn_menu_warm_setting));
        Drive.settle(800);
        clickLabel(main, main.getString(R.string.measure_remind));
        Drive.settle(800);
        clickLabel(main, main.getString(label));
        // runAllServices lets the screen's settings download run, so fields read after open() hold
        // the server's values.
        Drive.runAllServices();
        Drive.settle(300);
    }

    void reopen(int label) {
        // Three back presses, one for each of the three labels open() taps, return to the main
        // page before the path is walked again.
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            Drive.settle(300);
        }
        open(label);
    }

    /** The header's save button, then the edit and the fetch after it. */
    void save() {
        // The first settle lets the click queue its work, and runAllServices then runs the upload
        // and the refetch before the last settle.
        main.findViewById(R.id.btn_right).performClick();
        Drive.settle(300);
        Drive.runAllServices();
        Drive.settle(300);
    }

    View view(int id) {
        // Views are looked up only under fragment_container, through MeasureJobsTest.shown.
        return MeasureJobsTest.shown(main.findViewById(R.id.fragment_container), id);
    }

    String field(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * This sets the text directly, without key events or focus changes.
     */
    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }
}
