/*
 * Opens three measurement parts directly rather than through menus: the walking chart fragment
 * placed into MainPageActivity by hand, the day-range picker built as its own activity, and the
 * export dialog constructed in code. Walking records are posted to the server's /stub/reading path
 * with today's date, so today's bar holds them. Dates picked in DatePickerActivity travel back to
 * SelectDayRangeActivity through Robolectric's recorded intents and results, and the chosen range
 * returns as millisecond extras.
 */
package com.welvizo.angelcare;

import static com.welvizo.angelcare.MeasureJobsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.brivelio.MyCanvasView;
import com.welvizo.angelcare.view.DatePickerActivity;
import com.welvizo.angelcare_cn_kiss.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import kankan.wheel.widget.WheelView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

/** The measurement parts nothing in the app starts yet, run through their own routes. */
@RunWith(RobolectricTestRunner.class)
public class MeasureDormantJobsTest {
    BackendServer server;

    @Before
    public void setUp() {
        Drive.freshProcess();
        server = Drive.server();
    }

    @Test
    public void walkingStatisticsShowStepsDistanceAndCaloriesOfATappedDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        // Two hourly records for today: 3000 steps at hour 0 carrying the 60 kg weight, and 1000
        // at hour 1, adding up to the 4,000 the day must show.
        server.device("/stub/reading", "account", "watch01", "kind", "walk", "date", today, "weight", "60", "hour", "0", "steps", "3000");
        server.device("/stub/reading", "account", "watch01", "kind", "walk", "date", today, "hour", "1", "steps", "1000");
        MainPageActivity main = (MainPageActivity) Drive.login();
        // The fragment goes in as the centre fragment under the tag "chart" and is made the
        // current one.
        main.setNowFragment(main.changeCenterFragment(new MeasureChartFragmentVs(), "chart", true));
        Drive.settle(300);
        Drive.runAllServices();
        Drive.settle(500);

        // Switching to the week view starts another download, which runAllServices then drives.
        main.findViewById(R.id.measure_chart_vs_week).performClick();
        Drive.settle(300);
        Drive.runAllServices();
        Drive.settle(500);
        // the week is drawn once the app's parsing thread is done: today's bar holds the day's steps
        for (int i = 0; i < 25 && !text(main.getWindow().getDecorView(), R.id.stepTextDate).equals("4,000"); i++) {
            Drive.settle(200);
            tapLastBar(main);
        }
        assertEquals("4,000", text(main.getWindow().getDecorView(), R.id.stepTextDate));
        // 1200 m shows as km with two decimals; the calorie line is 60 × 1.2 = 72, then 72 × 0.635
        // = 45.72.
        assertEquals("1.20km", text(main.getWindow().getDecorView(), R.id.distanceTextDate)); // 4000 steps of 30 cm
        assertEquals("45.72", text(main.getWindow().getDecorView(), R.id.burnTextDate)); // 60 kg x 1.2 km x 0.635
    }

    @Test
    public void dayRangePickerReturnsTheDaysPickedForStartAndEnd() {
        Activity range = Robolectric.buildActivity(SelectDayRangeActivity.class, new Intent()).setup().visible().get();
        range.findViewById(R.id.btn_confirm).performClick(); // nothing picked yet
        Drive.settle(200);
        // With no start picked, confirming shows a dialog holding the no_select_start_time text
        // instead of finishing.
        assertTrue(Drive.texts(Drive.dialog().getWindow().getDecorView()).contains(range.getString(R.string.no_select_start_time)));
        Drive.dialog().dismiss();

        // Wheel positions count days back from today, so the start is three days ago and the end
        // one day ago.
        pickDay(range, R.id.start_time_day, 3);
        pickDay(range, R.id.end_time_day, 1);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -3);
        // The start field shows only the day of the month, which is checked against today minus
        // three.
        assertEquals(String.valueOf(start.get(Calendar.DATE)), ((TextView) range.findViewById(R.id.text_day_start)).getText().toString());
        range.findViewById(R.id.btn_confirm).performClick();
        Drive.settle(200);
        Intent result = shadowOf(range).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, -1);
        // The extras are epoch milliseconds, and only their calendar day is compared; a missing
        // extra would read as 0 and fail.
        assertEquals(day.format(start.getTime()), day.format(result.getLongExtra(SelectDayRangeActivity.KEY_TIMEMILL_START, 0)));
        assertEquals(day.format(end.getTime()), day.format(result.getLongExtra(SelectDayRangeActivity.KEY_TIMEMILL_END, 0)));
    }

    @Test
    public void exportDialogAsksForAValidMailAddress() {
        MainPageActivity main = (MainPageActivity) Drive.login();
        // No show() call follows; the dialog is then reached through Drive.dialog().
        new dialogOutputData(main, 22);
        Drive.settle(200);
        View form = Drive.dialog().getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.emailEdit)).setText("not a mail");
        form.findViewById(R.id.btn_submit).performClick();
        // An address that is not in mail form keeps the first form page, measure_dialog1, visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.measure_dialog1).getVisibility());
        ((TextView) form.findViewById(R.id.emailEdit)).setText("ann@mail.com");
        form.findViewById(R.id.btn_submit).performClick();
        Drive.settle(200);
        // A valid address leads to a dialog carrying the success title.
        assertNotNull(Drive.dialog().findViewById(R.id.dialogOutputSuccessTitle));
    }

    /** Taps the day field, scrolls the day wheel back by some days in the picker and confirms. */
    private static void pickDay(Activity range, int field, int daysBack) {
        // Clicking the field must start DatePickerActivity; its intent is replayed into a real
        // instance that Robolectric builds.
        range.findViewById(field).performClick();
        Intent pick = shadowOf(range).getNextStartedActivity();
        assertEquals(DatePickerActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(DatePickerActivity.class, pick).setup().visible().get();
        ((WheelView) picker.findViewById(R.id.wheelDay)).setCurrentItem(daysBack, true);
        Drive.settle(500);
        picker.findViewById(R.id.button_yes).performClick();
        // Hands the picker's result code and intent back to the range activity, as
        // onActivityResult would receive them.
        shadowOf(range).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Drive.settle(200);
    }

    /** A tap (down and up in place) at the right end of the walking chart, then its next frame. */
    private static void tapLastBar(Activity main) {
        View scroll = main.findViewById(R.id.hScrollView);
        long now = SystemClock.uptimeMillis();
        // Two pixels in from the right edge at height 10 lands on the last bar of the scroll view.
        float x = scroll.getWidth() - 2;
        // A down and an up at the same point 50 ms apart form a tap, not a drag.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        MyCanvasView chart = (MyCanvasView) main.findViewById(R.id.myCanvas);
        // Bitmap.createBitmap rejects zero sizes, so a chart that is not yet measured is drawn on
        // 1×1; the draw gives the chart the frame the system would render after the tap.
        chart.draw(new Canvas(Bitmap.createBitmap(Math.max(chart.getWidth(), 1), Math.max(chart.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        Drive.settle(200);
    }
}
