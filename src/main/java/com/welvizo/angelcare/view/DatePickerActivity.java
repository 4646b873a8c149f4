package com.welvizo.angelcare.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks a date and time. The result is returned as epoch milliseconds under KEY_TIMEMILL.
 */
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
    /**
     * Reads the AM/PM labels through the application context, because the activity's own context
     * is not attached during construction.
     */
    public DatePickerActivity(){
    	apmStr = MyApplication.getAppContext().getResources().getStringArray(R.array.ampm);
    }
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
			
            // Calendar.HOUR takes 0 to 11 within the chosen AM/PM half. The minute index counts
            // 5-minute steps, so index 3 gives 15 minutes.
            Calendar c = myCalendar[curDayIndex];
            // AM_PM index 0 maps to AM and 1 maps to PM.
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
        // Requires myBundle to be set before confirming.
        myBundle.putLong(KEY_TIMEMILL, c.getTimeInMillis());
        intent.putExtras(myBundle);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
