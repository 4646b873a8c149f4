/*
 * Three tests drive the geofence screen of a logged-in member through its UI and check both the
 * rows shown and the fence records the backend store holds for watch01. Each test starts with
 * process statics and the store reset. member and open, shared with WarmSettingJobsTest, log in
 * and bring up the screen. Saves reach the store only after settleServices runs the services the
 * app queued. The list learns of an edit only when the create screen's result is handed back to
 * main with receiveResult. tap and drag send raw MotionEvents to the map's first child, placed in
 * pixels from its centre.
 */
package com.welvizo.angelcare;

import static com.welvizo.angelcare.WarmSettingJobsTest.alertText;
import static com.welvizo.angelcare.WarmSettingJobsTest.member;
import static com.welvizo.angelcare.WarmSettingJobsTest.open;
import static com.welvizo.angelcare.WarmSettingJobsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.TextPlaces;
import java.util.Map;
import kankan.wheel.widget.WheelView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import com.welvizo.angelcare_cn_kiss.R;
import server.BackendServer;

/** Geofences, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceJobsTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // Statics such as the cached preferences, Gooson and the database helper would otherwise
        // carry over from an earlier test in the same sandbox.
        Drive.freshProcess();
        // The store is reset to its seed state and the request log is cleared, so request counts
        // start from zero in each test.
        server = Drive.server();
    }

    @Test
    public void fenceListShowsTheFencesAndTogglesDeletesAndEditsThem() {
        // Fence 1 is enabled and fence 2 is disabled, so the two toggles must show opposite
        // states.
        server.store().add("watch01", "geofence", "no", "1", "title", "Home", "fromtime", "08:00", "totime", "18:00",
                "week", "1,3,5", "points", "(25.0,121.0),(25.2,121.0),(25.2,121.2)", "enable", "1");
        server.store().add("watch01", "geofence", "no", "2", "title", "Park", "fromtime", "06:30", "totime", "07:45",
                "week", "6,7", "points", "(24.0,120.0),(24.0,120.4),(24.4,120.4),(24.4,120.0)", "enable", "0");
        Activity main = member(server);
        View screen = open(main, R.string.geo_fence, "WarmSettingGeoFence");

        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // With fences listed, both create buttons are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.create_btn1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.create_btn2).getVisibility());
        View home = row(list, 0), park = row(list, 1);
        assertEquals("Home", text(home, R.id.name));
        assertEquals("08:00", text(home, R.id.start));
        assertEquals("18:00", text(home, R.id.end));
        assertTrue(((ToggleButton) home.findViewById(R.id.toggle)).isChecked());
        assertEquals("Park", text(park, R.id.name));
        assertFalse(((ToggleButton) park.findViewById(R.id.toggle)).isChecked());
        // the first fence is on the map; a tap on a row's front shows that one
        assertCentre(map(main, R.id.mapFragment), 25.1333, 121.0667);
        park.findViewById(R.id.front).performClick();
        assertCentre(map(main, R.id.mapFragment), 24.2, 120.2);

        // the toggle saves at once
        home.findViewById(R.id.toggle).performClick();
        settleServices();
        // Only enable changes; the title check guards against the toggle's save overwriting the
        // other fields.
        assertEquals("0", fence(1).get("enable"));
        assertEquals("Home", fence(1).get("title"));

        row(list, 1).findViewById(R.id.del).performClick();
        settleServices();
        assertEquals(1, server.store().list("watch01", "geofence").size());
        assertEquals(1, list.getCount());
        // After the delete leaves one fence, create_btn2 reappears, while it stayed hidden with
        // two fences.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.create_btn2).getVisibility());

        row(list, 0).findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GeoFenceCreate.class.getName(), edit.intent.getComponent().getClassName());
        // The controller is kept so that the screen can later be taken through pause, stop,
        // restart, start and resume.
        ActivityController<GeoFenceCreate> screenOfEdit = Robolectric.buildActivity(GeoFenceCreate.class, edit.intent).setup().visible();
        Drive.settle(1000);
        Activity create = screenOfEdit.get();
        assertEquals("Home", text(create.getWindow().getDecorView(), R.id.name));
        assertEquals("08:00", text(create.getWindow().getDecorView(), R.id.start));
        // Week children are indexed from 0 for day 1, so stored week "1,3,5" checks child 2 (day
        // 3) and leaves child 1 (day 2) unchecked.
        assertTrue(((ToggleButton) week(create).getChildAt(2)).isChecked());
        assertFalse(((ToggleButton) week(create).getChildAt(1)).isChecked());

        ((TextView) create.findViewById(R.id.name)).setText("Home and garden");
        // the user leaves the screen and comes back: the edit stays
        screenOfEdit.pause().stop().restart().start().resume();
        Drive.settle(300);
        assertEquals("Home and garden", text(create.getWindow().getDecorView(), R.id.name));
        create.findViewById(R.id.btn_save).performClick();
        settleServices();
        assertEquals("Home and garden", fence(1).get("title"));
        // Editing only the name must save the points and week unchanged.
        assertEquals("(25.0,121.0),(25.2,121.0),(25.2,121.2)", fence(1).get("points"));
        assertEquals("1,3,5", fence(1).get("week"));
        // main only refreshes its list when it receives the create screen's result; without this
        // call the row would still read "Home".
        shadowOf(main).receiveResult(edit.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        settleServices();
        assertEquals("Home and garden", text(row(list, 0), R.id.name));
    }

    @Test
    public void newFenceFromSuggestionTapsAndDragIsSavedAndListed() {
        Activity main = member(server);
        View screen = open(main, R.string.geo_fence, "WarmSettingGeoFence");
        // With no fences the list is hidden, which is the reverse of the first test.
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
        screen.findViewById(R.id.create_btn1).performClick();
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        Activity create = Drive.open(start.intent);
        View form = create.getWindow().getDecorView();

        ((TextView) form.findViewById(R.id.name)).setText("School");
        pickTime(create, R.id.start, 8, 15);
        pickTime(create, R.id.end, 11, 0);
        assertEquals("08:15", text(form, R.id.start));
        assertEquals("11:00", text(form, R.id.end));
        // Children 0 and 2 are days 1 and 3, and they are saved as "1,3".
        week(create).getChildAt(0).performClick();
        week(create).getChildAt(2).performClick();

        // address search: suggestions, one picked moves the map there
        AutoCompleteTextView search = (AutoCompleteTextView) form.findViewById(R.id.search);
        search.requestFocus();
        // Without this line, Robolectric's activity would not report the search field as focused
        // even after requestFocus.
        shadowOf(create).setCurrentFocus(search); // Robolectric's activity reports only a focus set so
        search.setText("Taipei 101");
        Drive.settle(500);
        // The search text must yield three suggestions, and the first one begins with the searched
        // name.
        assertEquals(3, search.getAdapter().getCount());
        assertTrue(search.getAdapter().getItem(0).toString().startsWith("Taipei 101"));
        // Picking suggestion 0 directly through the listener moves the map there.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Drive.settle(300);
        MapView map = map(create, R.id.mapFragment);
        LatLng place = TextPlaces.place("Taipei 101"); // where the search stand-in puts that name
        assertCentre(map, place.latitude, place.longitude);

        // vertices: two taps, reset, then three taps and a drag of the first
        tap(map, -60, -60);
        tap(map, 60, -60);
        // Reset drops the first two taps, so only the three taps that follow become vertices.
        create.findViewById(R.id.btn_reset).performClick();
        tap(map, -60, -60);
        tap(map, 60, -60);
        tap(map, 0, 60);
        // The press starts 12 px above the first vertex's tap point (-60,-60) and ends at
        // (-120,-120).
        drag(map, -60, -60 - 12, -120, -120);
        create.findViewById(R.id.btn_save).performClick();
        settleServices();

        Map<String, String> saved = fence(1);
        assertEquals("School", saved.get("title"));
        assertEquals("08:15", saved.get("fromtime"));
        assertEquals("11:00", saved.get("totime"));
        assertEquals("1,3", saved.get("week"));
        assertEquals("1", saved.get("enable"));
        // Points are stored as "(lat,lng),(lat,lng),..."; splitting on "),(" leaves parentheses
        // only on the first and last pieces, and point strips them.
        String[] points = saved.get("points").split("\\),\\(");
        assertEquals(3, points.length);
        // taps at (-60,-60), (60,-60), (0,60) px from the centre; the first dragged to (-120,-120)
        LatLng dragged = point(points[0]), second = point(points[1]), third = point(points[2]);
        // The second and third taps are 60 px apart horizontally (x 60 and x 0), so this
        // difference is the longitude span of 60 px.
        double px60 = second.longitude - third.longitude;
        assertEquals(place.latitude, third.latitude, 0.01);
        // The dragged vertex is at x -120, which is 120 px, or two spans, left of the third vertex
        // at x 0.
        assertEquals(third.longitude - 2 * px60, dragged.longitude, px60 / 10);
        // Second and third are 120 px apart vertically (y -60 and y 60); dragged at y -120 is 60
        // px, half that gap, beyond the second.
        assertEquals(second.latitude + (second.latitude - third.latitude) / 2, dragged.latitude, px60 / 10);

        assertTrue(create.isFinishing());
        shadowOf(main).receiveResult(start.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        settleServices();
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(1, list.getCount());
        assertEquals("School", text(row(list, 0), R.id.name));
        // Once a fence exists, the empty-state create button is hidden again.
        assertEquals(View.GONE, screen.findViewById(R.id.create_btn1).getVisibility());
    }

    @Test
    public void fenceNeedsThreePoints() {
        Activity main = member(server);
        View screen = open(main, R.string.geo_fence, "WarmSettingGeoFence");
        screen.findViewById(R.id.create_btn2).performClick();
        Activity create = Drive.open(shadowOf(main).getNextStartedActivityForResult().intent);
        ((TextView) create.findViewById(R.id.name)).setText("Market");
        MapView map = map(create, R.id.mapFragment);
        tap(map, -60, -60);
        tap(map, 60, -60);
        // The request count is taken before saving, so the test can check that a two-point fence
        // sends nothing to the backend.
        int sent = server.requests.size();
        create.findViewById(R.id.btn_save).performClick();
        Drive.settle(300);
        // Saving with fewer than three vertices shows the fence_check_marker alert, and the screen
        // stays open.
        assertEquals(create.getString(R.string.fence_check_marker), alertText());
        assertEquals(sent, server.requests.size());
        assertFalse(create.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, String> fence(int no) {
        // Matches on the stored "no" field; fails the test when no fence has that number.
        for (Map<String, String> f : server.store().list("watch01", "geofence"))
            if (f.get("no").equals(String.valueOf(no))) return f;
        throw new AssertionError("no fence " + no);
    }

    /**
     * The first settle lets the click queue its service, runAllServices runs it as the system
     * would, and the last settle lets the results reach the screen.
     */
    private static void settleServices() {
        Drive.settle(300);
        Drive.runAllServices();
        Drive.settle(1000);
    }

    private static View row(ListView list, int position) {
        // A ListView's children cover only the visible rows, so the position is shifted by the
        // first visible one; the assertion fails for a row scrolled off screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        return row;
    }

    private static ViewGroup week(Activity create) {
        return (ViewGroup) create.findViewById(R.id.week);
    }

    private static MapView map(Activity activity, int fragment) {
        // The map lives inside a fragment, so it is reached through the fragment manager rather
        // than the activity's own view tree.
        View v = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(fragment).getView();
        return (MapView) v.findViewById(R.id.mapview);
    }

    private static void assertCentre(MapView map, double lat, double lng) {
        // Compared to within 0.001 degrees, which absorbs the rounding in the expected centroid
        // values.
        LatLng c = map.getMap().getMapStatus().target;
        assertEquals(lat, c.latitude, 0.001);
        assertEquals(lng, c.longitude, 0.001);
    }

    /** The time picker of a start/end button: wheels turned to hour:minute (AM), then confirmed. */
    private static void pickTime(Activity create, int button, int hour, int minute) {
        // The settle lets the picker dialog open before its wheels are looked up.
        create.findViewById(button).performClick();
        Drive.settle(1500);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.apm)).setCurrentItem(0, true);
        ((WheelView) d.findViewById(R.id.hour)).setCurrentItem(hour, true);
        ((WheelView) d.findViewById(R.id.minute)).setCurrentItem(minute, true);
        Drive.settle(1000);
        // The settle before this click lets the wheel changes take effect, so the confirmed time
        // matches them.
        d.findViewById(R.id.button_yes).performClick();
        Drive.settle(300);
    }

    /** A finger tap at (dx, dy) pixels from the map's centre. */
    private static void tap(MapView map, float dx, float dy) {
        // Events go to the map's first child, the surface that handles touches; positions are
        // measured from its centre.
        View surface = map.getChildAt(0);
        float x = surface.getWidth() / 2f + dx, y = surface.getHeight() / 2f + dy;
        touch(surface, MotionEvent.ACTION_DOWN, x, y);
        touch(surface, MotionEvent.ACTION_UP, x, y);
        Drive.settle(100);
    }

    /** A finger pressed at (dx, dy) from the centre and moved to (tx, ty). */
    private static void drag(MapView map, float dx, float dy, float tx, float ty) {
        View surface = map.getChildAt(0);
        float cx = surface.getWidth() / 2f, cy = surface.getHeight() / 2f;
        touch(surface, MotionEvent.ACTION_DOWN, cx + dx, cy + dy);
        // The press, a midway move, the end move and the release form one gesture, so the map sees
        // it as a drag rather than a tap.
        touch(surface, MotionEvent.ACTION_MOVE, cx + (dx + tx) / 2, cy + (dy + ty) / 2);
        touch(surface, MotionEvent.ACTION_MOVE, cx + tx, cy + ty);
        touch(surface, MotionEvent.ACTION_UP, cx + tx, cy + ty);
        Drive.settle(100);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        // The event is recycled right after dispatch, so nothing may keep a reference to it.
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static LatLng point(String text) {
        // Removing parentheses turns "(25.0,121.0" into "25.0,121.0"; the first number is the
        // latitude and the second is the longitude.
        String[] ll = text.replace("(", "").replace(")", "").split(",");
        return new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
    }
}
