/*
 * Shows a dialog of year, month, day, hour and minute wheels and hands the chosen moment to a
 * confirm listener as a date-time string. The constructor only stores the title, the listener and
 * a Calendar seeded from the given milliseconds. onStart inflates the layout, fills the wheels
 * from that year and from string-array resources, then posts initWheel to move them to the current
 * date and time. A finished scroll on the year or month wheel runs setDay to fit the day range,
 * and the confirm button reads all five wheels through getNowTimeMill.
 */
package com.welvizo.angelcare.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Calendar;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

// 提醒用户再次回访
public class DatePicker_RemindRevisitDialog extends Dialog {
    public static final String KEY_TITLE = "title";
    public static final String KEY_TIMEMILL = "datetime";
    public static final String KEY_DAY_SPAN = "dir";
    private static final String TAG = "DatePickerActivity";
    /**
     * The selected date-time string goes to the listener, and the dialog closes only if it returns
     * true, so a listener can reject a choice and keep the dialog open; with no listener the
     * dialog just closes.
     */
    private View.OnClickListener clickConfirm = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (clickConfirmListener != null) {
                if (clickConfirmListener.onClick(getNowTimeMill())) {
                    dismiss();
                }
            } else {
                dismiss();
            }

        }
    };
    private View.OnClickListener clickCancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Receives the text built by getNowTimeMill; returning true lets the dialog dismiss.
     */
    public interface onClickListener {
        boolean onClick(String timeMill);
    }

    WheelView yearWheel = null;
    WheelView monthWheel = null;
    WheelView dayWheel = null;
    WheelView HourWheel = null;
    WheelView MinuteWheel = null;

    String[] monthArr = null;

    /**
     * Years on one side of thisYear that the year wheel offers, so the wheel holds YEAR_NUM + 1
     * entries either way.
     */
    private int YEAR_NUM = 5;
    int thisYear = 0;
    int thisHour = 0;
    int thisMin = 0;

    private onClickListener clickConfirmListener = null;

    /**
     * Seeded in the constructor, then overwritten by setDay and getNowday, so after any scroll it
     * no longer holds the constructor's time.
     */
    Calendar cal = null;
    String title = "";
    private Context context = null;
    boolean futureYear = false;

    String[] dayArray;
    String[] hourArr;
    String[] minuteArr;

    public DatePicker_RemindRevisitDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

    }

    int curDayIndex;
    int curHourIndex;
    int curMinuteIndex;
    int curApmIndex;

    public DatePicker_RemindRevisitDialog(Context context, String title,
                                          onClickListener cencelEvent, onClickListener confirmEvent,
                                          long timeMill, boolean futureYear) {
        super(context, R.style.CustomDialogTheme1);
        MyApplication.log(TAG, "in constructor");
        this.context = context;
        this.title = title;
        clickConfirmListener = confirmEvent;
        cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMill);
        this.futureYear = futureYear;

    }

    @Override
    protected void onStart() {
        super.onStart();

        MyApplication.log(TAG, "in onStart");

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (MyApplication.screenSizePxS * 0.9f);
        getWindow().setAttributes(lp);

        setContentView(R.layout.datetime_remind_revisit_dialog);
        findViewById(R.id.button_yes).setOnClickListener(clickConfirm);
        findViewById(R.id.button_no).setOnClickListener(clickCancel);

        setTitle(title);

        thisYear = cal.get(Calendar.YEAR);
        monthArr = context.getResources().getStringArray(R.array.month);
        yearWheel = ((WheelView) findViewById(R.id.wheelYear));
        // With futureYear the wheel runs from thisYear up to thisYear + 5, otherwise from thisYear
        // - 5 up to thisYear; thisYear comes from the constructor's milliseconds, not from the
        // clock.
        if (futureYear)
            ((WheelView) findViewById(R.id.wheelYear))
                    .setAdapter(new NumericWheelAdapter(thisYear, thisYear
                            + YEAR_NUM));
        else
            ((WheelView) findViewById(R.id.wheelYear))
                    .setAdapter(new NumericWheelAdapter(thisYear - YEAR_NUM,
                            thisYear));

        monthWheel = ((WheelView) findViewById(R.id.wheelMonth));
        monthWheel.setAdapter(new ArrayWheelAdapter<String>(monthArr));
        monthWheel.setCyclic(true);


        // Starts at 1..31 so any month fits; setDay and initWheel later shrink the upper bound
        // through setMaxValue.
        dayAdapter = new NumericWheelAdapter(1, 31);
        dayWheel = ((WheelView) findViewById(R.id.wheelDay));
        dayWheel.setAdapter(dayAdapter);


        thisHour = cal.get(Calendar.HOUR);
        thisMin = cal.get(Calendar.MINUTE);

        hourArr = context.getResources().getStringArray(R.array.hour_two);
        minuteArr = context.getResources().getStringArray(R.array.minute);

        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);

        yearWheel.addScrollingListener(scrollListener);
        monthWheel.addScrollingListener(scrollListener);

        HourWheel = ((WheelView) findViewById(R.id.wheelHour));
        HourWheel.setAdapter(new ArrayWheelAdapter<String>(hourArr));
        HourWheel.setCyclic(true);

        MinuteWheel = ((WheelView) findViewById(R.id.wheelMin));
        MinuteWheel.setAdapter(new ArrayWheelAdapter<String>(minuteArr));
        MinuteWheel.setCyclic(true);


        // Early placement while the layout is still being built; initWheel overrides each of these
        // positions 200 ms later.
        Calendar c = Calendar.getInstance();
        if (futureYear)
            yearWheel.setCurrentItem(YEAR_NUM - thisYear + c.get(Calendar.YEAR), false);
        else
            yearWheel.setCurrentItem(0, false);
        if (c.get(Calendar.MONTH) == 0)
            monthWheel.setCurrentItem(1, false);

        if (c.get(Calendar.DAY_OF_MONTH) - 1 == 0)
            dayWheel.setCurrentItem(1, false);

        if (c.get(Calendar.HOUR) == 0)
            HourWheel.setCurrentItem(1, false);

        if (c.get(Calendar.MINUTE) == 0)
            MinuteWheel.setCurrentItem(1, false);

        // the wheels get their final positions once the layout has settled
        handler.postDelayed(initWheel, 200);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Setting cal to day 1 of the next month index and stepping back one day yields the last day:
     * month index 1 becomes day 1 of index 2, minus one gives 28 or 29. Index 11 + 1 rolls into
     * January of the next year through Calendar's lenient handling, still giving 31.
     */
    public void setDay() {
        // first day of the following month minus one day gives the last day of the selected month
        cal.set(Integer.parseInt((String) yearWheel.getAdapter().getItem(
                yearWheel.getCurrentItem())), monthWheel.getCurrentItem() + 1,
                1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        int dayMax = cal.get(Calendar.DAY_OF_MONTH);
        currentDay = Integer.parseInt((String) dayWheel.getAdapter().getItem(
                dayWheel.getCurrentItem()));
        // Only acts when the chosen day differs from the month's last day; day 31 with April
        // selected gives dayMax 30, the range shrinks to 1..30 and the wheel lands on index 29.
        if (currentDay != dayMax) {
            dayAdapter.setMaxValue((int) dayMax);
            dayWheel.setCurrentItem((int) dayMax - 1);
            if (currentDay > (int) dayMax)
                currentDay = (int) dayMax;
            dayWheel.setCurrentItem(currentDay - 1, false);
        }
    }

    private void setTitle(String title) {
        ((TextView) findViewById(R.id.date_title)).setText(title);
    }

    /**
     * setDay runs once a scroll has come to rest, so the day range follows the final year or month
     * rather than each step.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            setDay();

        }
    };

    Handler handler = new Handler();
    /**
     * Moves every wheel to the clock's current date and time rather than the constructor's value;
     * the day range is set from getActualMaximum before the day index so that index stays inside
     * the adapter.
     */
    Runnable initWheel = new Runnable() {

        @Override
        public void run() {

            Calendar cal = Calendar.getInstance();
            // Wheel index is the year minus the first year of the range: with futureYear the range
            // starts at thisYear, so index 0; otherwise it starts at thisYear - 5, so a current
            // year equal to thisYear lands on index 5.
            if (futureYear)
                yearWheel.setCurrentItem(0, false);
            else
                yearWheel.setCurrentItem(YEAR_NUM - thisYear
                        + cal.get(Calendar.YEAR), false);
            monthWheel.setCurrentItem(cal.get(Calendar.MONTH), false);
            dayAdapter.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1, false);
            HourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY), false);
            MinuteWheel.setCurrentItem(cal.get(Calendar.MINUTE), false);
        }
    };

    /**
     * The month wheel index matches Calendar's zero-based MONTH, and the day index is shifted by
     * one because the day wheel starts at 1; the hour and minute fields of cal are left as they
     * were.
     */
    public Calendar getNowday() {
        String year = ((String) yearWheel.getAdapter().getItem(
                yearWheel.getCurrentItem()));
        int month = (monthWheel.getCurrentItem());
        int day = dayWheel.getCurrentItem() + 1;
        cal.set(Integer.parseInt(year), month, day);
        return cal;
    }

    /**
     * Joins the date text from GMTHandler with the hour and minute array entries at the wheels'
     * indices and a literal seconds field, giving "<date> 09:30:00" when those entries are "09"
     * and "30".
     */
    private String getNowTimeMill() {
        String search_day = "";

        search_day = GMTHandler.timeToString(getNowday().getTimeInMillis(),1) + " " +
                hourArr[HourWheel.getCurrentItem()] + ":" +
                minuteArr[MinuteWheel.getCurrentItem()] + ":" + "00";

        return  search_day ;
    }

    NumericWheelAdapter dayAdapter = null;
    int currentDay = 0;
}
