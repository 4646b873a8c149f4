/*
 * Robolectric tests that drive the app's warm-setting screens through its own UI against the
 * BackendServer. Most tests seed a settings map of the server's store for watch01, log in as a
 * caring account and open one setting's fragment. A fragment is opened either from the
 * warm-setting grid (open) or by handing MainPageActivity a grid cell built here (route). The
 * tests then check that the controls show the stored values, change some, press the header's save
 * button and read the same map back. The helpers after each click call Drive.runAllServices and
 * Drive.settle, so the app's background loads and saves have run before anything is asserted. The
 * nested Gallery and PlacesGeocoder answer for the media provider and the geocoder.
 */
package com.welvizo.angelcare;

import static com.welvizo.angelcare.Drive.clickLabel;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import kankan.wheel.widget.WheelView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.welvizo.angelcare_cn_kiss.R;
import server.BackendServer;

/** Warm settings, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WarmSettingJobsTest {
    /**
     * Taken again in setUp for each test. The tests hold the maps that store().settings returns
     * and read them after a save, so they expect these to be the maps the server itself writes to.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Runs before the server is taken, so every test starts from a new process and sees the
        // server that Drive hands out for it.
        Drive.freshProcess();
        server = Drive.server();
    }

    @Test
    public void warmSettingMenuOffersItsFiveSettingsAndOpensThem() {
        // Plain Drive.login is enough here because this test only opens screens and never saves.
        Activity main = Drive.login();
        clickLabel(main, main.getString(R.string.btn_menu_warm_setting));
        Drive.settle(1000);
        // The grid's texts are joined into one string, which also serves as the failure message
        // when a label is missing.
        String shown = Drive.texts(main.findViewById(R.id.gridView));
        for (int label : new int[] {R.string.hardware_setting, R.string.measure_remind, R.string.tracking_with_interval,
                R.string.geo_fence, R.string.photo_show_off})
            assertTrue(shown, shown.contains(main.getString(label)));
        // Call limits are not offered in the grid, which is why the call test reaches that screen
        // through route.
        assertFalse(shown.contains(main.getString(R.string.call_limit)));

        clickLabel(main, main.getString(R.string.tracking_with_interval));
        assertNotNull(fragment(main, "WarmSettingTrackingWithIntervalFragment"));
        assertEquals(main.getString(R.string.tracking_with_interval), Drive.text(main, R.id.text_title));
    }

    @Test
    public void hardwareSettingsShowTheWatchsAndSaveHardwareAndSyncTime() {
        // Seeds the stored values that the screen must show: Switch1 "off" gives an unchecked
        // cbSms, Switch4 "on" a checked cbSosLong, voiceMail "1" a checked cbVmail, Language "2"
        // the row named English, and Area "9" the time-zone row with value 9.
        Map<String, String> hw = server.store().settings("watch01", "hardware");
        hw.put("Switch1", "off");
        hw.put("Switch4", "on");
        hw.put("voiceMail", "1");
        hw.put("Language", "2");
        hw.put("Area", "9");
        // The sync-time spinner on the hardware screen reads call value1, not a hardware key, so
        // it is seeded in the "call" map.
        server.store().settings("watch01", "call").put("value1", "30");
        server.store().settings("watch01", "call").put("value3", "7");
        Activity main = member();
        View screen = open(main, R.string.hardware_setting, "WarmSettingHardwareFragment");

        assertFalse(((CheckBox) screen.findViewById(R.id.cbSms)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbSosLong)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbDisturb)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbVmail)).isChecked());
        assertEquals("English", selected(screen, R.id.spLanguage).get("name"));
        assertEquals("9", selected(screen, R.id.spTimeArea).get("value"));
        assertEquals("30", selected(screen, R.id.spSyncTime).get("value"));

        // Each click flips its box: cbSms goes on and cbVmail goes off, which after saving gives
        // Switch1 "on" and voiceMail "0".
        screen.findViewById(R.id.cbSms).performClick();
        screen.findViewById(R.id.cbVmail).performClick();
        select(screen, R.id.spSyncTime, "60");
        save(main);

        assertEquals("on", hw.get("Switch1"));
        assertEquals("0", hw.get("voiceMail"));
        assertEquals("2", hw.get("Language"));
        assertEquals("9", hw.get("Area"));
        // The sync time is saved into call value1 (30 becomes 60) while value3 keeps 7, so saving
        // the hardware screen touches only that key of the call settings.
        assertEquals("60", server.store().settings("watch01", "call").get("value1"));
        assertEquals("7", server.store().settings("watch01", "call").get("value3"));
        assertEquals(main.getString(R.string.alert_warm_setting_update_finish), ShadowToast.getTextOfLatestToast());

        // This button starts SmsStartSycActivity rather than opening a screen in the same
        // activity; the next started intent shows which activity it was.
        screen.findViewById(R.id.btnSynNow).performClick();
        assertEquals(SmsStartSycActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackingScheduleShowsBothModesAndSavesOneAtATime() {
        // The Pr keys feed the wifi row and the Gps keys feed the gps row. Weekly days are stored
        // as a JSON-like list of day numbers.
        Map<String, String> ac = server.store().settings("watch01", "autochange");
        ac.put("statusPr", "0");
        ac.put("valuePr", "15");
        ac.put("startTimePr", "07:30");
        ac.put("endTimePr", "21:00");
        ac.put("weeklyPr", "[1,3]");
        ac.put("statusGps", "1");
        ac.put("valueGps", "15");
        ac.put("startTimeGps", "09:00");
        ac.put("endTimeGps", "17:00");
        ac.put("weeklyGps", "[2]");
        Activity main = member();
        View screen = open(main, R.string.tracking_with_interval, "WarmSettingTrackingWithIntervalFragment");

        // Both spinners show the stored 15, and statusPr "0" and statusGps "1" give an off wifi
        // toggle and an on gps toggle.
        assertEquals("15", selected(screen, R.id.wifiSpn).get("value"));
        assertEquals("15", selected(screen, R.id.gpsSpn).get("value"));
        assertEquals("07:30", text(screen, R.id.wifiTimeStartBtn));
        assertEquals("21:00", text(screen, R.id.wifiTimeEndBtn));
        assertFalse(checked(screen, R.id.wifiToggleBtn));
        assertTrue(checked(screen, R.id.gpsToggleBtn));
        // a day that repeats is shown unselected
        assertFalse(screen.findViewById(R.id.btn2T1).isSelected());
        assertTrue(screen.findViewById(R.id.btn2T2).isSelected());
        assertFalse(screen.findViewById(R.id.btn2T3).isSelected());
        assertFalse(screen.findViewById(R.id.btnT2).isSelected());

        // Turning wifi on switches gps off, so the save below stores statusPr "1" and statusGps
        // "0", with one mode on at a time.
        screen.findViewById(R.id.wifiToggleBtn).performClick();
        assertFalse(checked(screen, R.id.gpsToggleBtn));
        // Deselecting day 2 in the wifi row adds it to the repeat list: [1,3] becomes [1,2,3]
        // after saving.
        screen.findViewById(R.id.btn2T2).performClick();
        // the picker opens at the button's time: confirming it unchanged keeps 07:30
        screen.findViewById(R.id.wifiTimeStartBtn).performClick();
        Drive.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        assertEquals("07:30", text(screen, R.id.wifiTimeStartBtn));
        // The gps interval row "0" is saved as valueGps "0", while valuePr stays at 15.
        select(screen, R.id.gpsSpn, "0");
        save(main);

        assertEquals("1", ac.get("statusPr"));
        assertEquals("0", ac.get("statusGps"));
        assertEquals("07:30", ac.get("startTimePr"));
        assertEquals("[1,2,3]", ac.get("weeklyPr"));
        assertEquals("15", ac.get("valuePr"));
        assertEquals("0", ac.get("valueGps"));
    }

    @Test
    public void trackingRefusesAnEndBeforeItsStart() {
        // An end of 21:30 before a start of 22:00, with the wifi mode on, must be refused before
        // anything is sent.
        Map<String, String> ac = server.store().settings("watch01", "autochange");
        ac.put("statusPr", "1");
        ac.put("startTimePr", "22:00");
        ac.put("endTimePr", "21:30");
        Activity main = member();
        open(main, R.string.tracking_with_interval, "WarmSettingTrackingWithIntervalFragment");
        // The request count before saving; an unchanged count afterwards shows that the refusal
        // happened in the app, with no server call.
        int sent = server.requests.size();
        save(main);
        assertEquals(main.getString(R.string.text_end_time_must_latery), alertText());
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void trackingWithoutTheFrequencyListsRefusesToSave() {
        // The password is changed after logging in, so the session the app holds no longer matches
        // the account on the server.
        Activity main = member();
        // the password changed elsewhere: the lists and the schedule cannot be loaded
        server.store().account("amy").password = "changed";
        View screen = open(main, R.string.tracking_with_interval, "WarmSettingTrackingWithIntervalFragment");
        // With the loads refused, the update time stays empty and the error_msg_09 alert is shown
        // and must be closed before saving.
        assertEquals("", text(screen, R.id.text_update_time));
        assertEquals(main.getString(R.string.error_msg_09), alertText());
        closeAlert();
        int sent = server.requests.size();
        save(main);
        // Saving without a loaded frequency list only alerts. Only the requests made after the
        // save are searched for the autochange setting path.
        assertEquals(main.getString(R.string.alert_warm_tracking_frequency_notinput), alertText());
        for (Map<String, String> r : server.requests.subList(sent, server.requests.size()))
            assertNotEquals("/API/AppSetSettingAutochange.html", r.get("path"));
    }

    @Test
    public void hardwareSettingsWithoutTheirListsRefuseToSave() {
        Activity main = member();
        // Same setup as the tracking case. Here the open's own alert is closed without checking
        // its text, and the save must fail with error_msg_01 and send no hardware setting request.
        server.store().account("amy").password = "changed";
        open(main, R.string.hardware_setting, "WarmSettingHardwareFragment");
        closeAlert();
        int sent = server.requests.size();
        save(main);
        assertEquals(main.getString(R.string.error_msg_01), alertText());
        for (Map<String, String> r : server.requests.subList(sent, server.requests.size()))
            assertFalse(r.get("path"), r.get("path").startsWith("/API/AppSetSettingHardware"));
    }

    @Test
    public void photoShowOffShowsTheServersPicturesAndUploadsAndDeletesThem() throws Exception {
        Drive.androidUrlContent();
        // putImage's result is stored as watch01's other1, which the screen shows as photo 1;
        // other2 stays unset, so image_2 keeps the placeholder.
        server.store().watch("watch01").info.put("other1", server.store().putImage(png(), "png"));
        Activity main = member();
        View screen = open(main, R.string.photo_show_off, "WarmSettingShowOffFragment");
        Drive.settle(1000);
        assertTrue(picture(screen, R.id.image_1));
        assertFalse(picture(screen, R.id.image_2));

        // photo 2 from the gallery
        File file = File.createTempFile("pick", ".png");
        Files.write(file.toPath(), png());
        Gallery.path = file.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        screen.findViewById(R.id.photo_2).performClick();
        Drive.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
        // The gallery button must start ACTION_PICK for a result. The test answers it itself with
        // a content URI, as the system picker would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The upload is expected to run as a service; after it, the server holds other2 and
        // image_2 shows a downloaded picture.
        Drive.runAllServices();
        Drive.settle(1500);
        assertNotNull(server.store().watch("watch01").info.get("other2"));
        assertTrue(picture(screen, R.id.image_2));

        // photo 1 deleted
        screen.findViewById(R.id.photo_1).performClick();
        Drive.settle(300);
        // Deleting photo 1 removes other1 on the server, and image_1 goes back to the placeholder.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn).performClick();
        Drive.runAllServices();
        Drive.settle(1500);
        assertNull(server.store().watch("watch01").info.get("other1"));
        assertFalse(picture(screen, R.id.image_1));
    }

    @Test
    public void callSettingsThroughTheMainPagesRouteShowAndSaveTheLimits() {
        // Where each value shows: value1 in the sync-time spinner, value2 in the GPS-rate spinner,
        // value3 as the call-limit text and value4 as the outgoing-call limit text.
        Map<String, String> call = server.store().settings("watch01", "call");
        call.put("value1", "15");
        call.put("value2", "10");
        call.put("value3", "12");
        call.put("value4", "80");
        Activity main = member();
        View screen = route(main, R.string.call_limit, "WarmSettingCallFragment");

        assertEquals("15", selected(screen, R.id.spSyncTime).get("value"));
        assertEquals("10", selected(screen, R.id.spGpsRate).get("value"));
        assertEquals("12", text(screen, R.id.tvCallLimit));
        assertEquals("80", text(screen, R.id.tvCallOutLimit));

        screen.findViewById(R.id.tvCallLimit).performClick();
        Drive.settle(300);
        Dialog values = ShadowDialog.getLatestDialog();
        ((WheelView) values.findViewById(R.id.wheelValue)).setCurrentItem(25, true);
        Drive.settle(1000);
        values.findViewById(R.id.button_yes).performClick();
        assertEquals("25", text(screen, R.id.tvCallLimit));
        select(screen, R.id.spSyncTime, "60");
        save(main);

        // Only the changed keys differ after saving: value1 60 from the spinner and value3 25 from
        // the wheel, while value2 10 and value4 80 are written back unchanged.
        assertEquals("60", call.get("value1"));
        assertEquals("10", call.get("value2"));
        assertEquals("25", call.get("value3"));
        assertEquals("80", call.get("value4"));
    }

    @Test
    public void fallSettingsThroughTheMainPagesRouteShowAndSaveSwitchLevelAndPhones() {
        // Only Phone1 is stored. Level "2" must select spinner position 2, so the stored level is
        // used as a position.
        Map<String, String> fall = server.store().settings("watch01", "fall");
        fall.put("FallSwitch", "on");
        fall.put("Level", "2");
        fall.put("Phone1", "+886912345678");
        Activity main = member();
        View screen = route(main, R.string.fall_setting, "WarmSettingFallFragment");

        assertTrue(((CheckBox) screen.findViewById(R.id.cbSwitch)).isChecked());
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spSenditive)).getSelectedItemPosition());
        assertEquals("+886912345678", text(screen, R.id.etPhone1));
        // An empty second phone field is still editable while the switch is on.
        assertTrue(screen.findViewById(R.id.etPhone2).isEnabled());

        ((TextView) screen.findViewById(R.id.etPhone2)).setText("0933222111");
        ((Spinner) screen.findViewById(R.id.spSenditive)).setSelection(1);
        save(main);

        assertEquals("on", fall.get("FallSwitch"));
        assertEquals("1", fall.get("Level"));
        assertEquals("+886912345678", fall.get("Phone1"));
        assertEquals("0933222111", fall.get("Phone2"));
    }

    @Test
    public void fallPhonesKeepDigitsAfterAnOptionalLeadingPlus() {
        Activity main = member();
        View screen = route(main, R.string.fall_setting, "WarmSettingFallFragment");
        // The phone field filters its text as it is set, so getText already shows the filtered
        // value.
        TextView phone = (TextView) screen.findViewById(R.id.etPhone3);
        // A plus counts only in front: in "(02)+12x3" the brackets, the inner plus and the x are
        // dropped, leaving "02123".
        phone.setText("(02)+12x3");
        assertEquals("02123", phone.getText().toString());
        phone.setText("+886 912-345");
        assertEquals("+886912345", phone.getText().toString());
        // Length is capped as well: 19 digits after the plus are cut to the first 14, giving 15
        // characters in all.
        phone.setText("+1234567890123456789");
        assertEquals("+12345678901234", phone.getText().toString());
    }

    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void leaveHomeAlertThroughTheMainPagesRouteOffersTheRangesSavesAndShowsWhatWasSaved() {
        Activity main = member();
        View screen = route(main, R.string.leave_home_setting, "WarmSettingLeaveHomeFragment");
        // Nothing is stored for leavehome beforehand, so the screen shows the radius the server
        // gives the watch and an empty start time.
        assertEquals("500", selected(screen, R.id.spRange).get("value")); // the watch's stored radius
        assertEquals("", text(screen, R.id.btnStart));

        // Saving with no address or times is stopped by the input alert.
        save(main);
        assertEquals(main.getString(R.string.alert_warm_setting_input_alert), alertText());
        closeAlert();

        // the map dialog opens and closes again
        screen.findViewById(R.id.btnMap).performClick();
        Drive.settle(1000);
        Dialog map = ShadowDialog.getLatestDialog();
        assertTrue(map.isShowing());
        map.findViewById(R.id.buttonLeft).performClick();
        Drive.settle(1000);
        assertFalse(map.isShowing());

        ((TextView) screen.findViewById(R.id.etAddress)).setText("Taipei 101");
        screen.findViewById(R.id.btnStart).performClick();
        Drive.settle(1500);
        // Each time picker is confirmed unchanged, so the start and end keep the times the pickers
        // opened with.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        screen.findViewById(R.id.btnEnd).performClick();
        Drive.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        select(screen, R.id.spRange, "1000");
        // btnT2 starts selected, so this click deselects it, and it is then saved as t2 "1". Day
        // 1, left selected, is saved as "0".
        screen.findViewById(R.id.btnT2).performClick();
        save(main);

        Map<String, String> leave = server.store().settings("watch01", "leavehome");
        assertEquals("Taipei 101", leave.get("address"));
        assertEquals("1000", leave.get("radius"));
        // These coordinates come from PlacesGeocoder's answer for "Taipei 101", not from the map
        // dialog.
        assertEquals("25.0336", leave.get("latitude"));
        assertEquals("121.5648", leave.get("longitude"));
        // The stored start holds more than the time; it ends with a space and the time shown on
        // the button.
        assertTrue(leave.get("start"), leave.get("start").endsWith(" " + text(screen, R.id.btnStart)));
        assertEquals("1", leave.get("t2"));
        assertEquals("0", leave.get("t1"));

        // reopened, the screen shows what was saved
        String start = text(screen, R.id.btnStart), end = text(screen, R.id.btnEnd);
        // Two back presses leave the setting and the warm-setting grid, so route reopens the
        // screen and loads it from the server again.
        main.onBackPressed();
        Drive.settle(600);
        main.onBackPressed();
        Drive.settle(600);
        screen = route(main, R.string.leave_home_setting, "WarmSettingLeaveHomeFragment");
        assertEquals(start + " ~ " + end, text(screen, R.id.btnStart) + " ~ " + text(screen, R.id.btnEnd));
        assertEquals("Taipei 101", text(screen, R.id.etAddress));
        assertEquals("1000", selected(screen, R.id.spRange).get("value"));
        // The saved days come back with the same inverted selection: t2 "1" is shown unselected
        // and t1 "0" selected.
        assertFalse(screen.findViewById(R.id.btnT2).isSelected());
        assertTrue(screen.findViewById(R.id.btnT1).isSelected());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the login screen as "amy" (not the test account, which may not save), caring for watch01. */
    private Activity member() {
        return member(server);
    }

    /**
     * Static so that tests of other classes can log in the same way against their own server. The
     * account is created, linked to watch01 and then logged into through the login screen.
     */
    static Activity member(BackendServer server) {
        server.store().addAccount("amy", "pw1234", "amy@example.com", "Amy", "0912000111", true);
        server.store().care("amy", "watch01");
        return Drive.loginAs("amy", "pw1234");
    }

    /** Opens a warm setting from the main grid's warm-setting button and returns its screen once loaded. */
    static View open(Activity main, int label, String tag) {
        clickLabel(main, main.getString(R.string.btn_menu_warm_setting));
        Drive.settle(700);
        clickLabel(main, main.getString(label));
        Drive.runAllServices();
        Drive.settle(1000);
        Fragment f = fragment(main, tag);
        // The tag doubles as the failure message, so a wrong tag or a screen that did not open is
        // named in the failure.
        assertNotNull(tag, f);
        return f.getView();
    }

    /** Opens a warm setting no grid offers through MainPageActivity's own route for its label. */
    static View route(Activity main, int label, String tag) {
        clickLabel(main, main.getString(R.string.btn_menu_warm_setting));
        Drive.settle(700);
        // A cell from the same grid-item layout, with no parent, carrying only its item_text.
        View cell = main.getLayoutInflater().inflate(R.layout.item_grid_button_2, null);
        ((TextView) cell.findViewById(R.id.item_text)).setText(label);
        ((MainPageActivity) main).clickWarmSettingGridButton(cell);
        Drive.settle(300);
        Drive.runAllServices();
        Drive.settle(1000);
        Fragment f = fragment(main, tag);
        assertNotNull(tag, f);
        return f.getView();
    }

    static Fragment fragment(Activity main, String tag) {
        // Expects a FragmentActivity, and gives null when no fragment carries the tag.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The header's save button, then the services it starts. */
    static void save(Activity main) {
        // The header's right button. The short settle comes before the services are run so that
        // any save work it posts can start first.
        main.findViewById(R.id.btn_right).performClick();
        Drive.settle(300);
        Drive.runAllServices();
        Drive.settle(1000);
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> selected(View screen, int spinner) {
        Object item = ((Spinner) screen.findViewById(spinner)).getSelectedItem();
        assertNotNull("nothing selected", item);
        return (Map<String, String>) item;
    }

    /** Picks the row with this value, as a tap in the spinner's list does. */
    @SuppressWarnings("unchecked")
    static void select(View screen, int spinner, String value) {
        Spinner sp = (Spinner) screen.findViewById(spinner);
        // A linear search on each row's "value". The short settle after setSelection gives the
        // selection listener time to run before the caller goes on.
        for (int i = 0; i < sp.getCount(); i++) {
            if (value.equals(((Map<String, String>) sp.getItemAtPosition(i)).get("value"))) {
                sp.setSelection(i);
                Drive.settle(100);
                return;
            }
        }
        // Fails with the missing value when no row matches, so a missing choice cannot pass
        // quietly.
        throw new AssertionError("no row " + value);
    }

    static String text(View screen, int id) {
        // Checked first so that a missing view fails with its id instead of a
        // NullPointerException.
        assertNotNull("no view " + id, screen.findViewById(id));
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean checked(View screen, int id) {
        // Expects a ToggleButton; any other view type fails with a ClassCastException.
        return ((ToggleButton) screen.findViewById(id)).isChecked();
    }

    /** The message of the alert shown last (the app's CustomDialog). */
    static String alertText() {
        // Only the latest dialog is read, and it must still be showing, so an alert that was
        // already closed does not count.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue("dialog closed", d.isShowing());
        return ((TextView) d.findViewById(R.id.dialog_content)).getText().toString();
    }

    static void closeAlert() {
        // Expects a CustomDialog to be open, and closes it with its centre button.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCenter).performClick();
        Drive.settle(100);
    }

    /** True when the image view shows a downloaded picture rather than the placeholder. */
    static boolean picture(View screen, int id) {
        android.graphics.drawable.Drawable d = ((ImageView) screen.findViewById(id)).getDrawable();
        // A null drawable counts as no picture, as does one made from the icon_people placeholder
        // resource.
        return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.icon_people;
    }

    static byte[] png() throws Exception {
        // An 8 by 8 RGB image, encoded as PNG by ImageIO, so that the bytes make a decodable
        // picture.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The device's picture gallery: every picture it is asked about is the file at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static and set by the test before the provider is registered, because Robolectric
         * creates the provider instance itself.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Expects a projection. It returns one row for any URI and selection: the DATA column
            // holds path and every other column holds "7".
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path : "7";
            c.addRow(row);
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes do nothing: insert gives null and delete and update report no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The device's geocoding service: one place it knows by name (Robolectric's own shadow answers only
     * the listener form; the blocking getFromLocationName the app calls would time out).
     */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            if ("Taipei 101".equals(name)) {
                Address a = new Address(Locale.getDefault());
                a.setLatitude(25.0336);
                a.setLongitude(121.5648);
                found.add(a);
            }
            return found;
        }
    }
}
