/*
 * Dialog-styled activity for picking a date and time on four wheels: day, AM/PM, hour in 12-hour
 * form, and minute in 5-minute steps. onCreate builds one Calendar and one label for each of 100
 * days counted from today, then fills the wheels. A single scroll listener copies all four wheel
 * positions into the cur*Index fields when any scroll ends. Confirm sets the chosen time on the
 * chosen day's Calendar and returns its epoch millis under KEY_TIMEMILL with RESULT_OK; cancel
 * returns RESULT_CANCELED.
 */
package com.welvizo.angelcare.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class DatePickerActivity extends Activity {
    private static final String TAG = "DatePickerActivity";
    private static final int MAX_DAY_COUNT = 100;
    private Calendar[] myCalendar = new Calendar[MAX_DAY_COUNT];
    String[] apmStr = null;
    String[] dayArray;
    String[] hourStr;
    String[] minuteStr;
    int curDayIndex 	= 0;
    int curApmIndex 	= 0;
    int curHourIndex 	= 0;
    int curMinuteIndex 	= 0;
    private Bundle myBundle;
    public static final String KEY_TIMEMILL = "datetime";
    public static final String KEY_DAY_SPAN = "dir";
    public static final String KEY_TITLE = "title";
    public DatePickerActivity(){
    	// Runs before onCreate, so the AM/PM labels come from the application context rather than
    	// the activity.
    	apmStr = MyApplication.getAppContext().getResources().getStringArray(R.array.ampm);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setContentView(R.layout.dialog_select_time_readmision);

        // getExtras() is used without a null check, so the starting Intent must carry extras.
        myBundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.date_title)).setText(myBundle.getString(KEY_TITLE));

        // MAX_DAY_COUNT days from today, back in time for KEY_DAY_SPAN -1, ahead otherwise.
        int dir = myBundle.getInt(KEY_DAY_SPAN, 1) < 0 ? -1 : 1;
        // Day labels are month/day followed by the short weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd E");
        dayArray = new String[MAX_DAY_COUNT];
        for (int i = 0; i < MAX_DAY_COUNT; i++) {
            myCalendar[i] = Calendar.getInstance();
            // Each Calendar keeps the current time of day; only the date moves, and the time
            // fields are overwritten on confirm.
            myCalendar[i].add(Calendar.DATE, dir * i);
            dayArray[i] = sdf.format(myCalendar[i].getTime());
        }
        final WheelView day = (WheelView) findViewById(R.id.wheelDay);
        day.setAdapter(new ArrayWheelAdapter<String>(dayArray, dayArray.length));
        day.setCyclic(false);

        final WheelView apm = (WheelView) findViewById(R.id.apm);
        apm.setAdapter(new ArrayWheelAdapter<String>(apmStr, 2));
        apm.setCyclic(false);

        final WheelView hour = (WheelView) findViewById(R.id.hour);
        hourStr = new String[12];
        for (int i = 0; i < hourStr.length; i++) {
            // Index 0 is 12 o'clock, as Calendar.HOUR counts it.
            hourStr[i] = (i == 0 ? 12 : i) + getString(R.string.hour);
        }
        hour.setAdapter(new ArrayWheelAdapter<String>(hourStr, hourStr.length));
        hour.setCyclic(true);

        final WheelView minute = (WheelView) findViewById(R.id.minute);
        minuteStr = new String[12];
        for (int i = 0; i < minuteStr.length; i++) {
            minuteStr[i] = i * 5 + getString(R.string.minute);
        }
        minute.setAdapter(new ArrayWheelAdapter<String>(minuteStr, minuteStr.length));
        minute.setCyclic(true);

        Calendar now = Calendar.getInstance();
        curDayIndex = 0;
        // The wheels start at the current time, with the minute rounded down to a 5-minute step.
        // Example: 14:37 gives PM, hour index 2 and minute index 7.
        curApmIndex = now.get(Calendar.AM_PM);
        curHourIndex = now.get(Calendar.HOUR);
        curMinuteIndex = now.get(Calendar.MINUTE) / 5;
        day.setCurrentItem(curDayIndex);
        apm.setCurrentItem(curApmIndex);
        hour.setCurrentItem(curHourIndex);
        minute.setCurrentItem(curMinuteIndex);
        OnWheelScrollListener listener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                // All four wheels are read whichever one scrolled, so the fields match the whole
                // selection after every finished scroll.
                curDayIndex = day.getCurrentItem();
                curApmIndex = apm.getCurrentItem();
                curHourIndex = hour.getCurrentItem();
                curMinuteIndex = minute.getCurrentItem();
            }
        };
        day.addScrollingListener(listener);
        apm.addScrollingListener(listener);
        hour.addScrollingListener(listener);
        minute.addScrollingListener(listener);

        MyApplication.setTextSize(findViewById(R.id.date_title), GlobalTextSize.DIALOG_TITLE);
        MyApplication.setTextSize(findViewById(R.id.button_yes), GlobalTextSize.DIALOG_BUTTON);
        MyApplication.setTextSize(findViewById(R.id.button_no), GlobalTextSize.DIALOG_BUTTON);
    }

    /**
     * Dispatches on the button's view id.
     */
    public void ButtonOnClick(View v) {
        switch (v.getId()) {
        	
        case R.id.button_yes:
        	Log.e(TAG, dayArray[curDayIndex] + apmStr[curApmIndex]+hourStr[curHourIndex]+minuteStr[curMinuteIndex]);
        	
        	String str = "[0-9]{1,2}";
			Pattern pattern = Pattern.compile(str);
			Matcher matcher = pattern.matcher(dayArray[curDayIndex]);
			if(matcher.find())
			{
				matcher.find(matcher.end());
			}
			
            // Changes the stored Calendar for that day in place.
            Calendar c = myCalendar[curDayIndex];
            // Together AM_PM and HOUR give a 24-hour time: PM with hour index 2 and minute index 7
            // make 14:35.
            c.set(Calendar.AM_PM, curApmIndex);
            c.set(Calendar.HOUR, curHourIndex);
            c.set(Calendar.MINUTE, curMinuteIndex * 5);
            c.set(Calendar.SECOND, 0);
            returnResult(c);
            break;
            
        case R.id.button_no:
            Intent datePickerActivity = getIntent();
            setResult(Activity.RESULT_CANCELED, datePickerActivity);
            finish();
            break;
        }
    }

    private void returnResult(Calendar c) {
        Intent intent = this.getIntent();
        // Writes into the bundle taken from the starting extras, so the result also carries back
        // KEY_TITLE and KEY_DAY_SPAN.
        myBundle.putLong(KEY_TIMEMILL, c.getTimeInMillis());
        intent.putExtras(myBundle);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
