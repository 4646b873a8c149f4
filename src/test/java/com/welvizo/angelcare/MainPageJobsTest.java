/*
 * Drives the main page and the screens reached from it, namely message pop-ups, care-target
 * management, person info, the settings panel and fast call, under Robolectric, then checks screen
 * state against the backend server's store and request log. Tests seed watches, messages and
 * failures through server.device, server.store() and server.failing, log in through Drive, and run
 * started services with Drive.runAllServices before reading results. The ContextImpl shadow copies
 * each started service intent, and the MediaStore provider registered in setUp answers gallery and
 * camera lookups from a static picture list. openSettings saves the settings request in a static
 * field that closeSettings later answers, so the two must be called in that order.
 */
package com.welvizo.angelcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.welvizo.angelcare.custom.MyViewPager;
import com.welvizo.angelcare.db.data.MessagePerson;
import com.welvizo.angelcare.db.data.MessageSafe;
import com.welvizo.angelcare_cn_kiss.R;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import server.BackendServer;

/** Main page, care targets, person info, settings panel, fast call and messages, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MainPageJobsTest.SystemCopiesStartedIntents.class)
public class MainPageJobsTest {

    /**
     * startService hands the system a copy of the intent, as Android's binder call does (Robolectric
     * keeps the caller's object, which MainPageActivity changes and starts again for each message kind).
     */
    @Implements(className = "android.app.ContextImpl")
    public static class SystemCopiesStartedIntents extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // The copy takes the intent's action, data, component and extras as they are now, so
            // each recorded start keeps the state it had when started.
            return super.startService(new Intent(service));
        }
    }

    /**
     * Shared by the instance helpers anna and count; setUp rebinds it for each test.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        Drive.freshProcess();
        server = Drive.server();
        server.requests.clear();
        // Failure codes are cleared as well, so a 500 set by an earlier test cannot reach this
        // one.
        server.failing.clear();
        MediaStore.pictures.clear();
        org.robolectric.Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    // ------------------------------------------------------------------ job 1: main page

    @Test
    public void mainPageShowsBadgesAPagePerPersonAndTheGridRoutes() {
        // A second watch cared for by the test account, then one person, one safe and two system
        // messages, one per watch, which the badges count as 1, 1 and 2.
        server.device("/stub/watch", "account", "watch02", "password", "5678", "imei", "356938035643817",
                "phone", "0922333444", "name", "Grandpa Wu", "type", "1", "care", "test");
        server.device("/stub/message", "kind", "person", "account", "watch01", "to", "test", "title", "Hi", "content", "Lunch?");
        server.device("/stub/message", "kind", "safe", "account", "watch01", "service", "SOS", "title", "SOS", "content", "Help", "flag", "20");
        server.device("/stub/message", "kind", "system", "account", "watch01", "Action", "1", "Function", "0");
        server.device("/stub/message", "kind", "system", "account", "watch02", "Action", "1", "Function", "0");

        // Logging in and running services delivers the seeded messages; the badge texts are read
        // after the settle.
        Activity main = Drive.login();
        Drive.runAllServices();
        Drive.settle(500);

        assertEquals("1", Drive.text(main, R.id.tvNote1_count));
        assertEquals("1", Drive.text(main, R.id.tvNote2_count));
        assertEquals("2", Drive.text(main, R.id.tvNote3_count));

        MyViewPager footer = (MyViewPager) main.findViewById(R.id.pager);
        // One footer page per cared person, two here; on the first page the left arrow is
        // INVISIBLE.
        assertEquals(2, footer.getAdapter().getCount());
        assertEquals("Grandma Lin", footerName(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.down_button_left).getVisibility());

        tap(gridButton(main, R.string.btn_menu_userdata));
        assertTrue(now(main) instanceof UserInfoFragment);
        Drive.runAllServices();
        Drive.settle(300);
        assertEquals("Grandma Lin", Drive.text(main, R.id.text_userinfo_name));

        // The right arrow moves to the second person: the current account, the footer name and the
        // open person info page all switch to watch02.
        tap(main.findViewById(R.id.down_button_right));
        assertEquals("watch02", Gooson.getCurrentUserAccount());
        assertEquals("Grandpa Wu", footerName(main));
        Drive.runAllServices();
        Drive.settle(300);
        assertEquals("Grandpa Wu", Drive.text(main, R.id.text_userinfo_name));

        // Each grid label paired with the fragment it must open; the loop backs out to the grid
        // before each tap, allowing 600 ms for the back step.
        Object[][] routes = {
                {R.string.btn_menu_device_info, DeviceStatusFragment.class},
                {R.string.btn_menu_measure_records, MeasureRecordsFragment.class},
                {R.string.btn_position_rescue, BaiduMapRescuePosition.class},
                {R.string.btn_active_area, BaiduMapActivityArea.class},
                {R.string.btn_menu_remind_event, EventRemindFragment.class},
                {R.string.btn_menu_warm_setting, WarmSettingFragment.class}};
        for (Object[] route : routes) {
            main.onBackPressed();
            Drive.settle(600);
            tap(gridButton(main, (Integer) route[0]));
            assertEquals(route[1], now(main).getClass());
        }
        main.onBackPressed();
        Drive.settle(600);
        tap(gridButton(main, R.string.own_position_title));
        assertEquals(OwnPositionListFragment2.class, now(main).getClass());
        main.onBackPressed();
        Drive.settle(600);
        // With GPS off the own-position button must show the open-GPS notice instead of its list.
        shadowOf((android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        tap(gridButton(main, R.string.own_position_title));
        assertTrue(dialogText().contains(main.getString(R.string.own_position_alert_open_gps)));

        // The settings icon starts SettingActivity; only the intent's class is checked here.
        tap(main.findViewById(R.id.icon_setting));
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
    }

    @Test
    public void mainPageWithoutLoginSendsToWelcomeAndLoadsNothing() {
        // Without a login the main page must finish, send the user to the welcome screen and start
        // no service whose class name contains UpdateMsg; the class name doubles as the assertion
        // message.
        Activity main = Drive.open(new Intent(Drive.app(), MainPageActivity.class));

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EasyLoginActivity.class.getName(), next.getComponent().getClassName());
        for (Intent started : shadowOf(Drive.app()).getAllStartedServices())
            assertTrue(started.getComponent().getClassName(), !started.getComponent().getClassName().contains("UpdateMsg"));
    }

    @Test
    public void mainPageWithNoPersonOpensCareTargetManagement() {
        // A new activated account with no cared watch: the main page must open care-target
        // management and show the no-user notice.
        server.store().addAccount("solo1234", "solopass1", "solo@mail.example", "Solo", "0911000111", true);

        Activity main = Drive.loginAs("solo1234", "solopass1");

        assertTrue(now(main) instanceof CareTargetManageFragment);
        assertTrue(dialogText().contains(main.getString(R.string.alert_no_user)));
    }

    // ------------------------------------------------------------------ job 2: message pop-ups

    @Test
    public void messagePopUpsListEveryPersonsMessagesAndATapMarksReadAndOpensThePlace() {
        // The person message comes from watch02 and the safe message, with coordinates and a
        // place, from watch01, so the lists gather messages of every cared person.
        server.device("/stub/watch", "account", "watch02", "password", "5678", "name", "Grandpa Wu", "care", "test");
        server.device("/stub/message", "kind", "person", "account", "watch02", "to", "test", "title", "Walk",
                "content", "Out for a walk", "tousername", "Test User");
        server.device("/stub/message", "kind", "safe", "account", "watch01", "service", "SOS", "title", "SOS",
                "content", "Help me", "flag", "20", "latitude", "25.0330", "longitude", "121.5654", "place", "Taipei 101");
        Activity main = Drive.login();
        Drive.runAllServices();
        Drive.settle(500);
        assertEquals("1", Drive.text(main, R.id.tvNote1_count));

        tap(main.findViewById(R.id.icon_notification_personal));
        Activity personal = Drive.awaitNext(main);
        assertEquals(main.getString(R.string.text_personal_msg), Drive.text(personal, R.id.title));
        ListView list = (ListView) personal.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Out for a walk", ((MessagePerson) list.getAdapter().getItem(0)).getContent());
        // Tapping the row marks it read and empties the person badge; the loop checks that no
        // showing dialog says the person is outside the care list.
        tapRow(list, 0);
        assertEquals("", Drive.text(main, R.id.tvNote1_count));
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) { // the person is one of the user's
            assertFalse(d.isShowing() && Drive.texts(d.getWindow().getDecorView()).contains(main.getString(R.string.alert_not_in_your_carelist)));
        }

        assertEquals("1", Drive.text(main, R.id.tvNote2_count));
        tap(main.findViewById(R.id.icon_notification_safe));
        Activity safe = Drive.awaitNext(main);
        list = (ListView) safe.findViewById(R.id.list);
        // The safe row opens the history map with the message's latitude and place in the extras
        // lat and address.
        assertEquals("Help me", ((MessageSafe) list.getAdapter().getItem(0)).getContent());
        tapRow(list, 0);
        assertEquals("", Drive.text(main, R.id.tvNote2_count));
        Intent map = shadowOf(safe).getNextStartedActivity();
        assertEquals(HistoryRecordBaiduMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("25.0330", map.getStringExtra("lat"));
        assertEquals("Taipei 101", map.getStringExtra("address"));
    }

    @Test
    public void safeMessagesPageOnTheirMessageTime() {
        // Twenty-five safe messages with times rising with i, so Battery 24 is the newest.
        for (int i = 0; i < 25; i++) {
            server.device("/stub/message", "kind", "safe", "account", "watch01", "flag", "13", "title", "Battery",
                    "content", "Battery " + i, "time", String.format("2020-01-01 10:%02d", i),
                    "datatime", String.format("2020-01-01 09:%02d", i));
        }
        Activity main = Drive.login();
        Drive.runAllServices();
        Drive.settle(500);
        tap(main.findViewById(R.id.icon_notification_safe));
        ListView list = (ListView) Drive.awaitNext(main).findViewById(R.id.list);
        // The first page shows 20 rows; scrolling to the last row loads the other 5, and row 24
        // holds Battery 0, the oldest, so rows run newest first.
        assertEquals(20, list.getAdapter().getCount());

        scrollTo(list, list.getAdapter().getCount() - 1);

        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Battery 0", ((MessageSafe) list.getAdapter().getItem(24)).getContent());
    }

    @Test
    public void messageListKeepsAtMostAHundredRowsAndTrimsWithoutLosingRows() {
        // 130 person messages one minute apart: message i gets hour i/60 and minute i%60, so m0 is
        // the oldest and m129, at 02:09, the newest.
        for (int i = 0; i < 130; i++) {
            server.device("/stub/message", "kind", "person", "account", "watch01", "to", "test", "title", "Note",
                    "content", "m" + i, "time", String.format("2020-01-01 %02d:%02d:00", i / 60, i % 60));
        }
        Activity main = Drive.login();
        Drive.runAllServices();
        Drive.settle(500);
        tap(main.findViewById(R.id.icon_notification_personal));
        ListView list = (ListView) Drive.awaitNext(main).findViewById(R.id.list);
        // Six scrolls to the bottom load older pages until the oldest, m0, is the last row.
        for (int i = 0; i < 6; i++) scrollTo(list, list.getAdapter().getCount() - 1);
        assertEquals("m0", lastContent(list));
        // Scrolling back to the top must trim the list to at most 100 rows; the assertions expect
        // rows m108 down to m20 to remain, and a further scroll to the bottom brings older rows
        // back down to m1.
        scrollTo(list, 10);
        scrollTo(list, 0);
        assertTrue(list.getAdapter().getCount() <= 100);
        assertEquals("m108", ((MessagePerson) list.getAdapter().getItem(0)).getContent());
        assertEquals("m20", lastContent(list));

        scrollTo(list, list.getAdapter().getCount() - 1);

        assertEquals("m1", lastContent(list));
    }

    // ------------------------------------------------------------------ job 3: care targets

    @Test
    public void careTargetsListTapMakesCurrentAndAddByAccountChecksThePassword() {
        // anna seeds an ordinary account caring for watch01; watch02 exists with password 5678 but
        // is not yet cared for.
        anna();
        server.device("/stub/watch", "account", "watch02", "password", "5678", "name", "Grandpa Wu");
        Activity main = Drive.loginAs("anna0001", "annapass1");
        ListView list = openCareTargets(main);
        assertEquals(1, list.getAdapter().getCount());

        // A wrong watch password must be refused with the error 07 text and leave the list at one
        // row.
        addByAccount(main, "watch02", "0000");
        assertTrue(dialogText().contains(main.getString(R.string.error_msg_07)));
        assertEquals(1, list.getAdapter().getCount());

        // Renaming watch01 on the server before the good add shows the list is read again after
        // adding: row 0 then carries the new name.
        server.store().watch("watch01").info.put("name", "Lin Mei");
        addByAccount(main, "watch02", "5678");
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(server.store().account("anna0001").cares.contains("watch02"));
        assertEquals("Lin Mei", ((TextView) list.getChildAt(0).findViewById(R.id.text_userName)).getText().toString());
        assertEquals("Grandpa Wu", ((TextView) list.getChildAt(1).findViewById(R.id.text_userName)).getText().toString());

        // Tapping row 1 makes watch02 the current person and moves the footer to it.
        tapRow(list, 1);
        assertEquals("watch02", Gooson.getCurrentUserAccount());
        assertEquals("Grandpa Wu", footerName(main));
    }

    @Test
    public void careTargetAddedByScanningItsQrCodeAsksOnceEachTime() throws Exception {
        anna();
        server.device("/stub/watch", "account", "watch02", "password", "5678", "imei", "356938035643817", "name", "Grandpa Wu");
        server.device("/stub/watch", "account", "watch03", "password", "9012", "imei", "356938035643825", "name", "Aunt Mei");
        Activity main = Drive.loginAs("anna0001", "annapass1");
        ListView list = openCareTargets(main);

        // Two scans in turn, each through the add menu's camera button; cover and uncover replay
        // the main page being hidden by the scanner.
        for (String imei : new String[] {"356938035643817", "356938035643825"}) {
            tap(main.findViewById(R.id.btn_right));
            tap(Drive.topmost(Drive.dialog().getWindow().getDecorView(), R.id.cameraBtn));
            Activity capture = Drive.awaitNext(main);
            assertTrue(capture instanceof CaptureActivity);
            cover(main);
            scan(capture, imei);
            uncover(main);
            int asks = 0;
            android.app.Dialog ask = null;
            // Counts the showing dialogs that ask to add the device: exactly one per scan, so the
            // second scan may neither leave the first prompt open nor open two.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && Drive.texts(d.getWindow().getDecorView()).contains(main.getString(R.string.add_device_check))) {
                    asks++;
                    ask = d;
                }
            }
            assertEquals(1, asks);
            tap(Drive.topmost(ask.getWindow().getDecorView(), R.id.buttonRight));
        }
        // watch01 plus the two scanned watches, with one add request for each scan.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, count("/API/AppAddCareTarget.html"));
    }

    @Test
    public void careTargetLongPressAsksThenDeletesWithoutSelectingIt() {
        anna();
        server.device("/stub/watch", "account", "watch02", "password", "5678", "name", "Grandpa Wu", "care", "anna0001");
        Activity main = Drive.loginAs("anna0001", "annapass1");
        ListView list = openCareTargets(main);
        assertEquals(2, list.getAdapter().getCount());

        // A long press on row 1 asks to delete without changing the current person, which stays
        // watch01; confirming removes watch02 from the list, the server's care list and the footer
        // pages.
        longPress(list, 1);
        assertEquals("watch01", Gooson.getCurrentUserAccount());
        assertTrue(dialogText().contains(main.getString(R.string.delete_device_check)));
        tap(Drive.topmost(Drive.dialog().getWindow().getDecorView(), R.id.buttonRight));

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("[watch01]", String.valueOf(server.store().account("anna0001").cares));
        assertEquals(1, ((MyViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void careTargetTheLoginAccountCannotBeDeleted() {
        // Logged in as the watch itself, row 0 is the login account; a long press must show the
        // cannot-delete notice and send no delete request.
        Activity main = Drive.loginAs("watch01", "1234");
        ListView list = openCareTargets(main);
        assertEquals("watch01", ((TextView) list.getChildAt(0).findViewById(R.id.text_userAccount)).getText().toString());

        longPress(list, 0);

        assertTrue(dialogText().contains(main.getString(R.string.cannot_delete_yourself)));
        assertEquals(0, count("/API/AppDelCareTarget.html"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void careTargetAddWithoutNetworkSaysSo() {
        anna();
        Activity main = Drive.loginAs("anna0001", "annapass1");
        openCareTargets(main);
        // offline clears the network after the list is open, so the add button itself must report
        // no network and send nothing.
        offline();

        tap(main.findViewById(R.id.btn_right));

        assertTrue(dialogText().contains(main.getString(R.string.alert_no_network)));
        assertEquals(0, count("/API/AppAddCareTarget.html"));
    }

    // ------------------------------------------------------------------ job 4: person info

    @Test
    public void personInfoShowsTheWatchAndEditsTheInfo() {
        anna();
        // info is the server's live map for watch01; the puts seed fields before login and the
        // later gets read what the edit wrote.
        java.util.Map<String, String> info = server.store().watch("watch01").info;
        info.put("sex", "2");
        info.put("address", "No. 7 Lane 3");
        info.put("personName1", "Son");
        info.put("personPhone1", "0933111222");
        info.put("familyName1", "Daughter");
        info.put("familyPhone1", "0933444555");
        Activity main = Drive.loginAs("anna0001", "annapass1");

        openPersonInfo(main);
        assertEquals("Grandma Lin", Drive.text(main, R.id.text_userinfo_name));
        // Sex code 2 is shown as the female string; the edit's male radio later stores 1.
        assertEquals(main.getString(R.string.female), Drive.text(main, R.id.text_userinfo_sex));
        assertEquals("No. 7 Lane 3", Drive.text(main, R.id.text_userinfo_address));
        assertEquals("356938035643809", Drive.text(main, R.id.text_userinfo_imei));
        assertEquals("0912345678", Drive.text(main, R.id.text_userinfo_mobile));
        assertEquals("Son", Drive.text(main, R.id.text_name_sos_1));
        assertEquals("0933111222", Drive.text(main, R.id.text_phone_sos_1));
        assertEquals("0933444555", Drive.text(main, R.id.text_phone_family_1));

        // The user-info title opens the edit dialog; its right button saves, and services run
        // before the server map is checked.
        tap(main.findViewById(R.id.text_title_user_info));
        android.app.Dialog edit = Drive.dialog();
        ((TextView) edit.findViewById(R.id.et_name)).setText("Lin Mei");
        ((TextView) edit.findViewById(R.id.et_address)).setText("No. 9 Road 1");
        ((android.widget.RadioButton) edit.findViewById(R.id.radioMale)).setChecked(true);
        tap(edit.findViewById(R.id.buttonRight));
        Drive.runAllServices();
        Drive.settle(500);

        assertEquals("Lin Mei", info.get("name"));
        assertEquals("1", info.get("sex"));
        assertEquals("No. 9 Road 1", info.get("address"));
        // The finish notice shows first; running services again brings the new name to the page
        // and the footer.
        assertTrue(dialogText().contains(main.getString(R.string.msg_user_info_update_finish)));
        Drive.runAllServices();
        Drive.settle(500);
        assertEquals("Lin Mei", Drive.text(main, R.id.text_userinfo_name));
        assertEquals(main.getString(R.string.male), Drive.text(main, R.id.text_userinfo_sex));
        assertEquals("Lin Mei", footerName(main));
    }

    @Test
    public void personInfoEditsTheSosAndFamilyPhones() {
        anna();
        Activity main = Drive.loginAs("anna0001", "annapass1");
        openPersonInfo(main);
        java.util.Map<String, String> info = server.store().watch("watch01").info;

        // Same flow for the SOS and family titles; the assertions below expect each edit to land
        // in the second slot of its kind.
        for (int title : new int[] {R.id.text_title_phone_sos, R.id.text_title_phone_family}) {
            tap(main.findViewById(title));
            android.app.Dialog edit = Drive.dialog();
            ((TextView) edit.findViewById(R.id.et_name_2)).setText(title == R.id.text_title_phone_sos ? "Doctor" : "Nephew");
            ((TextView) edit.findViewById(R.id.et_phone_2)).setText(title == R.id.text_title_phone_sos ? "+886911000222" : "0955666777");
            tap(edit.findViewById(R.id.buttonRight));
            Drive.runAllServices();
            Drive.settle(500);
            assertTrue(dialogText().contains(main.getString(R.string.msg_phone_update_finish)));
            Drive.runAllServices();
            Drive.settle(500);
        }

        assertEquals("Doctor", info.get("personName2"));
        assertEquals("+886911000222", info.get("personPhone2"));
        assertEquals("Nephew", info.get("familyName2"));
        assertEquals("0955666777", info.get("familyPhone2"));
        assertEquals("+886911000222", Drive.text(main, R.id.text_phone_sos_2));
        assertEquals("Nephew", Drive.text(main, R.id.text_name_family_2));
    }

    @Test
    public void personPhotosComeFromGalleryOrCameraAndFamilyPhotosCanBeDeleted() throws Exception {
        anna();
        Activity main = Drive.loginAs("anna0001", "annapass1");
        openPersonInfo(main);
        java.util.Map<String, String> info = server.store().watch("watch01").info;

        // a gallery picture that has no file: nothing to upload
        Intent pick = choosePhoto(main, R.id.image_userIcon, R.id.galleryBtn);
        // The gallery pick targets Images.Media.EXTERNAL_CONTENT_URI; a picture whose path is null
        // yields the btn_menu_active_99 notice and starts no service.
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        pickFromGallery(main, pick, null);
        assertTrue(dialogText().contains(main.getString(R.string.btn_menu_active_99)));
        assertEquals(0, Drive.runAllServices().size());

        pick = choosePhoto(main, R.id.image_userIcon, R.id.galleryBtn);
        // A picture with a file is uploaded through a service and stored as photo.
        pickFromGallery(main, pick, picture("portrait.jpg"));
        Drive.runAllServices();
        Drive.settle(500);
        assertNotNull(info.get("photo"));
        assertTrue(dialogText().contains(main.getString(R.string.msg_photo_upload_finish)));
        Drive.dialog().dismiss();

        // the backend fails: the upload says so
        server.failing.put("/UploadPhoto", 500);
        pick = choosePhoto(main, R.id.image_userIcon, R.id.galleryBtn);
        pickFromGallery(main, pick, picture("portrait.jpg"));
        Drive.runAllServices();
        Drive.settle(500);
        assertTrue(dialogText().contains(main.getString(R.string.error_msg_02)));
        server.failing.clear();

        // The camera way opens IMAGE_CAPTURE for the first family box; the taken picture becomes
        // family1, and the box's delete button removes it again.
        Intent capture = choosePhoto(main, R.id.photo_box_1, R.id.cameraBtn);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        takePicture(main, capture, picture("family.jpg"));
        Drive.runAllServices();
        Drive.settle(500);
        assertNotNull(info.get("family1"));

        tap(main.findViewById(R.id.photo_box_1));
        tap(Drive.topmost(Drive.dialog().getWindow().getDecorView(), R.id.deleteBtn));
        Drive.runAllServices();
        Drive.settle(500);
        assertNull(info.get("family1"));
    }

    @Test
    public void personInfoIsReadOnlyForTheTestAccount() {
        Activity main = Drive.login();
        openPersonInfo(main);
        // Request count before the taps; each of the five edit targets must only show the
        // test-account notice, so no service starts and the count stays the same.
        int before = server.requests.size();

        for (int id : new int[] {R.id.text_title_user_info, R.id.text_title_phone_sos, R.id.text_title_phone_family,
                R.id.image_userIcon, R.id.photo_box_2}) {
            tap(main.findViewById(id));
            assertTrue(dialogText().contains(main.getString(R.string.alert_test_account)));
            Drive.dialog().dismiss();
        }

        assertEquals(0, Drive.runAllServices().size());
        assertEquals(before, server.requests.size());
    }

    @Test
    public void personEditErrorsCloseTheWaitAndSayWhy() {
        anna();
        Activity main = Drive.loginAs("anna0001", "annapass1");
        openPersonInfo(main);

        // the backend answers with an error code: this watch was taken off anna's list meanwhile
        server.store().uncare("anna0001", "watch01");
        // saveInfoAs asserts the wait dialog shows; each case then checks it is gone once the
        // error notice is up.
        saveInfoAs(main, "Lin Mei");
        assertTrue(dialogText().contains(main.getString(R.string.error_msg_08)));
        assertTrue(!waiting());
        // Restores the care link before the next case.
        server.store().care("anna0001", "watch01");

        // the backend fails (HTTP 500)
        server.failing.put("/API/AppEditMember.html", 500);
        saveInfoAs(main, "Lin Mei");
        assertTrue(dialogText().contains(main.getString(R.string.alert_other_error)));
        assertTrue(!waiting());
        server.failing.clear();

        // no network
        offline();
        saveInfoAs(main, "Lin Mei");
        assertTrue(dialogText().contains(main.getString(R.string.error_msg_03)));
        assertTrue(!waiting());
        // None of the three failed saves changed the stored name.
        assertEquals("Grandma Lin", server.store().watch("watch01").info.get("name"));
    }

    // ------------------------------------------------------------------ job 5: settings panel

    @Test
    public void settingsShowTheVersionAndEditMyAccount() {
        anna();
        Activity main = Drive.loginAs("anna0001", "annapass1");
        Activity setting = openSettings(main);
        // The version line starts with the setting_version label; the rest is not checked.
        assertTrue(Drive.text(setting, R.id.tvVersion).startsWith(setting.getString(R.string.setting_version)));

        tap(setting.findViewById(R.id.tvMyAccount));
        Drive.runAllServices();
        Drive.settle(500);
        android.app.Dialog account = Drive.dialog();
        TextView name = (TextView) account.findViewById(R.id.etName);
        assertEquals("Anna", name.getText().toString());
        assertEquals("anna@mail.example", ((TextView) account.findViewById(R.id.etEmail)).getText().toString());
        assertEquals("0911222333", ((TextView) account.findViewById(R.id.etPhone)).getText().toString());
        // Fields open disabled; Edit enables them and Save sends the new name.
        assertTrue(!name.isEnabled());

        tap(account.findViewById(R.id.btnEdit));
        assertTrue(name.isEnabled());
        name.setText("Anna Chen");
        tap(account.findViewById(R.id.btnSave));
        Drive.runAllServices();
        Drive.settle(500);

        assertEquals("Anna Chen", server.store().account("anna0001").name);
        assertTrue(dialogText().contains(setting.getString(R.string.alert_edit_success)));
    }

    @Test
    public void settingsChangePasswordChecksTheOldOneHereFirst() {
        anna();
        Activity main = Drive.loginAs("anna0001", "annapass1");
        Activity setting = openSettings(main);
        tap(setting.findViewById(R.id.tvMyAccount));
        Drive.runAllServices();
        tap(Drive.dialog().findViewById(R.id.btnEditPw));
        android.app.Dialog pw = Drive.dialog();

        // A wrong old password is caught on the device: the notice shows and no service runs.
        changePassword(pw, "wrongpass", "annapass22");
        assertTrue(dialogText().contains(setting.getString(R.string.alert_old_pw_error)));
        assertEquals(0, Drive.runAllServices().size());

        changePassword(pw, "annapass1", "annapass22");
        Drive.runAllServices();
        Drive.settle(500);

        assertEquals("annapass22", server.store().account("anna0001").password);
        // A good change updates both the server's password and the stored last-login password.
        assertEquals("annapass22", PrefConstant.getLastLoginPw(Drive.app()));
        assertTrue(dialogText().contains(setting.getString(R.string.alert_pw_edit_success)));
    }

    @Test
    public void settingsPasswordChangeTheBackendFailsOnSaysSo() {
        anna();
        Activity main = Drive.loginAs("anna0001", "annapass1");
        Activity setting = openSettings(main);
        tap(setting.findViewById(R.id.tvMyAccount));
        Drive.runAllServices();
        tap(Drive.dialog().findViewById(R.id.btnEditPw));
        // With a 500 on the set-password path the wait dialog shows until services run, then
        // closes with the failed notice while the stored password stays unchanged.
        server.failing.put("/API/AppSetMyPw.html", 500);

        changePassword(Drive.dialog(), "annapass1", "annapass22");
        assertTrue(waiting());
        Drive.runAllServices();
        Drive.settle(500);

        assertTrue(!waiting());
        assertTrue(dialogText().contains(setting.getString(R.string.alert_pw_edit_failed)));
        assertEquals("annapass1", PrefConstant.getLastLoginPw(Drive.app()));
    }

    @Test
    public void settingsSwitchMapFastCallNotificationsAndOpenTheLinks() {
        anna();
        Activity main = Drive.loginAs("anna0001", "annapass1");
        Activity setting = openSettings(main);
        Drive.runAllServices();
        java.util.Map<String, String> push = server.store().account("anna0001").push;

        // radio_2 and radio_1 switch Gooson's map type between its two constants.
        tap(setting.findViewById(R.id.radio_2));
        assertEquals(Gooson.MAP_TYPE_BAIDU, Gooson.getMapType());
        tap(setting.findViewById(R.id.radio_1));
        assertEquals(Gooson.MAP_TYPE_GOOGLE, Gooson.getMapType());

        // Both switches write to the guider_angel_care_v2 preferences; the reads default to true,
        // so only a stored false passes.
        tap(setting.findViewById(R.id.setting_switch));
        assertTrue(!setting.getSharedPreferences("guider_angel_care_v2", 0).getBoolean("fastCallOut", true));

        // Turning notifications off empties the account's push map on the server; turning them on
        // again sends the receiver's user id.
        tap(setting.findViewById(R.id.notifications_switch));
        Drive.runAllServices();
        Drive.settle(500);
        assertTrue(!setting.getSharedPreferences("guider_angel_care_v2", 0).getBoolean("notificationsEnable", true));
        assertTrue(push.isEmpty());
        tap(setting.findViewById(R.id.notifications_switch));
        Drive.runAllServices();
        assertEquals(com.baidu.push.example.MyPushMessageReceiver.User_ID, push.get("baidu_userid"));

        // FAQ and About open their string resource URLs.
        tap(setting.findViewById(R.id.tvFaq));
        assertEquals(setting.getString(R.string.url_faq), shadowOf(setting).getNextStartedActivity().getDataString());
        tap(setting.findViewById(R.id.tvAboutUs));
        assertEquals(setting.getString(R.string.url_aboutus), shadowOf(setting).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsLogoutTellsTheBackendAndReturnsToWelcome() {
        anna();
        Activity main = Drive.loginAs("anna0001", "annapass1");
        Activity setting = openSettings(main);
        Drive.runAllServices();

        // Logout makes one logout request and empties the push map; once its result reaches the
        // main page, that page finishes and starts the welcome screen.
        tap(setting.findViewById(R.id.tvLogout));
        Drive.runAllServices();
        Drive.settle(500);
        closeSettings(main, setting);

        assertEquals(1, count("/AppLogout.html"));
        assertTrue(server.store().account("anna0001").push.isEmpty());
        assertTrue(!Gooson.isNowLogin());
        assertTrue(main.isFinishing());
        assertEquals(EasyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAccountPartsAreBlockedForTheTestAccount() {
        Activity main = Drive.login();
        Activity setting = openSettings(main);
        Drive.runAllServices();

        // Each of the three is blocked with the test-account notice; the panel stays open,
        // notifications stay on and no service starts.
        for (int id : new int[] {R.id.tvMyAccount, R.id.tvCareTargetManage, R.id.notifications_switch}) {
            tap(setting.findViewById(id));
            assertTrue(dialogText().contains(setting.getString(R.string.alert_test_account)));
            Drive.dialog().dismiss();
        }
        assertTrue(!setting.isFinishing());
        assertTrue(((android.widget.CompoundButton) setting.findViewById(R.id.notifications_switch)).isChecked());
        assertEquals(0, Drive.runAllServices().size());
    }

    // ------------------------------------------------------------------ job 6: fast call

    @Test
    public void fastCallCallsTheCurrentPersonOrLetsOneBeChosen() {
        anna();
        server.device("/stub/watch", "account", "watch02", "password", "5678", "phone", "0922333444", "name", "Grandpa Wu", "care", "anna0001");
        Activity main = Drive.loginAs("anna0001", "annapass1");

        // With fast call out on, the button dials the current person's phone directly.
        tap(gridButton(main, R.string.btn_menu_fast_call));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0912345678", call.getDataString());

        Activity setting = openSettings(main);
        // Toggling setting_switch turns fast call out off; the panel's result reaches the main
        // page, after which the button offers a chooser.
        tap(setting.findViewById(R.id.setting_switch));
        setting.onBackPressed();
        Drive.settle(800);
        closeSettings(main, setting);
        Drive.runAllServices();

        tap(gridButton(main, R.string.btn_menu_fast_call));
        android.app.AlertDialog choose = (android.app.AlertDialog) Drive.dialog();
        ListView persons = choose.getListView();
        // watch02's row is expected last in the chooser; clicking it dials that watch's phone.
        int wu = persons.getAdapter().getCount() - 1;
        assertTrue(persons.getAdapter().getItem(wu).toString().contains("Grandpa Wu"));
        persons.performItemClick(persons.getAdapter().getView(wu, null, persons), wu, wu);
        Drive.settle(500);
        call = shadowOf(main).getNextStartedActivity();
        assertEquals("tel:0922333444", call.getDataString());
    }

    @Test
    public void fastCallIsBlockedForTheTestAccount() {
        Activity main = Drive.login();

        tap(gridButton(main, R.string.btn_menu_fast_call));

        assertTrue(dialogText().contains(main.getString(R.string.alert_test_account)));
        // The blocked call starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    static void openPersonInfo(Activity main) {
        // Services run after opening so the page holds the backend's data before a test reads it.
        tap(gridButton(main, R.string.btn_menu_userdata));
        assertTrue(now(main) instanceof UserInfoFragment);
        Drive.runAllServices();
        Drive.settle(500);
    }

    void saveInfoAs(Activity main, String name) {
        // Closes every shown dialog except wait dialogs, so the notice left by the previous case
        // is gone before the edit dialog opens and dialogText later reads only new text.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !(d instanceof android.app.ProgressDialog)) d.dismiss();
        tap(main.findViewById(R.id.text_title_user_info));
        android.app.Dialog edit = Drive.dialog();
        ((TextView) edit.findViewById(R.id.et_name)).setText(name);
        tap(edit.findViewById(R.id.buttonRight));
        // Checked right after the tap, before services run: the wait dialog must show while the
        // save is pending.
        assertTrue(waiting());
        Drive.runAllServices();
        Drive.settle(500);
    }

    /** A wait dialog is on screen. */
    static boolean waiting() {
        // True when any shown dialog that is still showing is a ProgressDialog.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof android.app.ProgressDialog) return true;
        return false;
    }

    /** Taps a photo, then the dialog's camera or gallery button; returns the intent it opens. */
    static Intent choosePhoto(Activity main, int photo, int way) {
        tap(main.findViewById(photo));
        tap(Drive.topmost(Drive.dialog().getWindow().getDecorView(), way));
        // peek leaves the intent queued; pickFromGallery and takePicture remove it with
        // getNextStartedActivity before delivering their result.
        return shadowOf(main).peekNextStartedActivityForResult().intent;
    }

    /** The device's media store: the pictures the gallery and the camera app keep (newest first). */
    public static class MediaStore extends android.content.ContentProvider {
        /**
         * Paths in insertion order; the entry at index i has _id i+1, and a null entry is a
         * picture without a file.
         */
        static final java.util.List<String> pictures = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[] {"_id", "_data"});
            // Answers every query with all pictures, newest first, whatever the uri, columns,
            // selection and order.
            for (int i = pictures.size() - 1; i >= 0; i--) rows.addRow(new Object[] {i + 1, pictures.get(i)});
            return rows;
        }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Stores nothing; returns the id the next added picture will get, size + 1.
            return android.content.ContentUris.withAppendedId(uri, pictures.size() + 1);
        }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    /** The gallery returns a picture kept at this path (null: a picture without a file). */
    static void pickFromGallery(Activity main, Intent pick, String path) {
        shadowOf(main).getNextStartedActivity();
        // After the add the new picture's id equals the list size, so the result URI points at it:
        // adding null first and a path second makes the second pick return .../media/2.
        MediaStore.pictures.add(path);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/" + MediaStore.pictures.size())));
        Drive.settle(500);
    }

    /** The camera app takes a picture; it is the newest in the media store. */
    static void takePicture(Activity main, Intent capture, String path) {
        shadowOf(main).getNextStartedActivity();
        MediaStore.pictures.add(path);
        // The result carries no data; the picture just added is the newest in the store.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Drive.settle(500);
    }

    /** A JPEG picture on the device's storage. */
    static String picture(String name) throws Exception {
        java.io.File file = new java.io.File(Drive.app().getExternalFilesDir(null), name);
        // A 64 x 48 RGB image with an orange rectangle, written as JPEG into the app's external
        // files directory; its absolute path is returned.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.ORANGE);
        g.fillRect(8, 8, 40, 30);
        g.dispose();
        javax.imageio.ImageIO.write(image, "jpg", file);
        return file.getAbsolutePath();
    }

    static void changePassword(android.app.Dialog pw, String old, String pwNew) {
        ((TextView) pw.findViewById(R.id.etOld)).setText(old);
        ((TextView) pw.findViewById(R.id.etNew)).setText(pwNew);
        ((TextView) pw.findViewById(R.id.etNewCheck)).setText(pwNew);
        // The new password goes into both new and check fields, so only the old one can be wrong.
        tap(pw.findViewById(R.id.buttonRight));
    }

    /** An account "anna0001" (not the test account) caring for watch01. */
    void anna() {
        // Activated account (last argument true) with one cared watch.
        server.store().addAccount("anna0001", "annapass1", "anna@mail.example", "Anna", "0911222333", true);
        server.store().care("anna0001", "watch01");
    }

    /** Settings → care-target management, as the user opens it; returns its list. */
    static ListView openCareTargets(Activity main) {
        // Opens settings, taps care-target management, then answers the panel's request on the
        // main page, which must then show the management fragment.
        Activity setting = openSettings(main);
        tap(setting.findViewById(R.id.tvCareTargetManage));
        closeSettings(main, setting);
        assertTrue(now(main) instanceof CareTargetManageFragment);
        return (ListView) main.findViewById(R.id.careTarget_list);
    }

    /**
     * Request of the latest openSettings; closeSettings answers it.
     */
    private static Intent settingsRequest;

    static Activity openSettings(Activity main) {
        tap(main.findViewById(R.id.icon_setting));
        // peek leaves the intent queued, so Drive.awaitNext can still open the panel after it is
        // saved.
        settingsRequest = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity setting = Drive.awaitNext(main);
        assertTrue(setting instanceof SettingActivity);
        return setting;
    }

    /** The settings panel has finished: its result reaches the main page. */
    static void closeSettings(Activity main, Activity setting) {
        assertTrue(setting.isFinishing());
        // Hands the finished panel's result code and intent to the main page for the saved
        // request.
        shadowOf(main).receiveResult(settingsRequest, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        Drive.settle(800);
    }

    static void addByAccount(Activity main, String account, String pw) {
        // In the add menu the gallery button leads to add-by-account; two edit fields take the
        // watch account and password.
        tap(main.findViewById(R.id.btn_right));
        tap(Drive.topmost(Drive.dialog().getWindow().getDecorView(), R.id.galleryBtn));
        android.app.Dialog add = Drive.dialog();
        ((TextView) add.findViewById(R.id.dialog_edittext_1)).setText(account);
        ((TextView) add.findViewById(R.id.dialog_edittext_2)).setText(pw);
        tap(add.findViewById(R.id.button_save));
        // A longer settle than tap's own, for the add request and the list update.
        Drive.settle(1000);
    }

    /** A finger held on a row until the long press fires, then lifted. */
    static void longPress(ListView list, int position) {
        // getChildAt counts visible rows only, so the position is shifted by the first visible
        // one.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] base = new int[2];
        list.getLocationInWindow(base);
        // Coordinates are relative to the list: the row's window offset minus the list's, plus
        // half the row; a list at y 100 and a 72-high row at y 244 give y 180.
        float x = at[0] - base[0] + row.getWidth() / 2f, y = at[1] - base[1] + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 1000 ms passes Android's default long-press timeout of 500 ms before the up
        // event, which keeps the same downTime.
        Drive.settle(1000);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        Drive.settle(800);
    }

    /** The camera sees a QR code of this text. */
    static void scan(Activity capture, String text) throws Exception {
        java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) field.get(capture);
        // Uses the camera's current preview size, so the frame matches whatever size the capture
        // screen set.
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Same NV21 build as qrFrame in LoginJobsTest: neutral chroma 128, luma 16 for set modules
        // and 235 for the rest.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 16 : 235);
        shadowOf(camera).invokePreviewCallback(frame);
        Drive.settle(500);
    }

    /** Another screen covers the activity (it pauses and stops), and later uncovers it. */
    static void cover(Activity activity) {
        android.app.Instrumentation in = ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation();
        in.callActivityOnPause(activity);
        in.callActivityOnStop(activity);
    }

    static void uncover(Activity activity) {
        android.app.Instrumentation in = ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation();
        in.callActivityOnRestart(activity);
        in.callActivityOnStart(activity);
        in.callActivityOnResume(activity);
        // Uncover waits 800 ms, longer than LoginJobsTest's version.
        Drive.settle(800);
    }

    /** The device loses its network. */
    static void offline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) Drive.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Leaves the shadow ConnectivityManager with no active network info.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** How many requests the backend got on this path. */
    int count(String path) {
        // Same locked scan as lastRequest, counting every match instead of keeping the last.
        int n = 0;
        synchronized (server.requests) {
            for (java.util.Map<String, String> r : server.requests) if (path.equals(r.get("path"))) n++;
        }
        return n;
    }

    static void tapRow(ListView list, int position) {
        // Builds the row view from the adapter and clicks by position and id, so the row need not
        // be on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        Drive.settle(800);
    }

    /** Scrolls the list as a finger would, until it rests with this row in view. */
    static void scrollTo(ListView list, int position) {
        list.smoothScrollToPosition(position);
        // Waits up to 40 x 200 ms, 8 seconds, for the row to enter the visible range, then 1 more
        // second for any page load it triggers.
        for (int i = 0; i < 40 && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()); i++)
            Drive.settle(200);
        Drive.settle(1000);
    }

    static String lastContent(ListView list) {
        return ((MessagePerson) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent();
    }

    static void tap(View view) {
        // Fails on a missing view by assertion rather than by NullPointerException.
        assertNotNull(view);
        view.performClick();
        Drive.settle(800);
    }

    /** The home grid's button with this label. */
    static View gridButton(Activity main, int label) {
        // Searches fragment_container for the item_text label and returns its parent, the view the
        // tests click.
        View found = find(main.findViewById(R.id.fragment_container), main.getString(label));
        if (found == null) throw new AssertionError("no grid button " + main.getString(label));
        return (View) found.getParent();
    }

    private static View find(View view, String text) {
        // Depth-first through children in order; the first match wins.
        if (view.getId() == R.id.item_text && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = find(((ViewGroup) view).getChildAt(i), text);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    static Fragment now(Activity main) {
        // The cast holds only for a MainPageActivity.
        return ((MainPageActivity) main).getNowFragment();
    }

    /** The name the footer's current page shows. */
    static String footerName(Activity main) {
        // The footer fragment's child fragments hold the pages; the one that has a view and whose
        // index argument equals the pager's current item supplies the name, and null comes back
        // when none matches.
        MyViewPager pager = (MyViewPager) main.findViewById(R.id.pager);
        List<Fragment> pages = ((MainPageActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_footer).getChildFragmentManager().getFragments();
        for (Fragment f : pages) {
            if (f != null && f.getView() != null && f.getArguments().getInt("index") == pager.getCurrentItem())
                return ((TextView) f.getView().findViewById(R.id.text)).getText().toString();
        }
        return null;
    }

    /** The text of the dialogs on screen. */
    static String dialogText() {
        // Joins the text of every showing dialog, so contains checks pass whichever dialog holds
        // the text.
        StringBuilder out = new StringBuilder();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) out.append(Drive.texts(d.getWindow().getDecorView()));
        return out.toString();
    }
}
