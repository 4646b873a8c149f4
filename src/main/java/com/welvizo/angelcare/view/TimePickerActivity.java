/*
 * Dialog-styled screen that lets the user pick a time of day on three wheels and returns it to the
 * caller. The wheels are AM/PM, a 12-hour hour, and minutes in steps of five. The caller's extras
 * carry the title under KEY_TITLE. On confirm, those same extras come back with the time in
 * milliseconds under "datetime" and RESULT_OK. The back key and the cancel button return
 * RESULT_CANCELED.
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

import java.util.Calendar;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class TimePickerActivity extends Activity {
	public static final String KEY_TITLE = "title";
	private static final String TAG = "TimePickerActivity";
	
	private Bundle myBundle;
	String hourStr[], minuteStr[];
	/**
	 * Loaded when the activity object is built, so the application context must already exist by
	 * then.
	 */
	String apmStr[] = MyApplication.getAppContext().getResources().getStringArray(R.array.ampm);
	int curApmIndex, curHourIndex, curMinuteIndex;

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		setContentView(R.layout.dialog_select_time);
		
		// Extras are required. Without them getExtras returns null and the next line throws.
		myBundle = getIntent().getExtras();
		setTitle(myBundle.getString(KEY_TITLE));
 
		final WheelView apm = (WheelView) findViewById(R.id.apm);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(apmStr, 2);
		apm.setAdapter(adapter);
		apm.setCyclic(false);
		
		final WheelView hour = (WheelView) findViewById(R.id.hour);
		hourStr = new String[12];
		for (int i = 0; i < hourStr.length; i++) {
			if (i == 0) {
				// Index 0 stands for 12 o'clock, matching Calendar.HOUR, which reports 12 as 0.
				hourStr[i] = "12" + getString(R.string.hour);
			} else {
				hourStr[i] = i + getString(R.string.hour);
			}
		}
		adapter = new ArrayWheelAdapter<String>(hourStr, hourStr.length);
		hour.setAdapter(adapter);
		hour.setCyclic(true);

		final WheelView minute = (WheelView) findViewById(R.id.minute);
		minuteStr = new String[12];
		for (int i = 0; i < minuteStr.length; i++) {
			// Index i means i * 5 minutes, so index 5 reads 25 and the last index, 11, reads 55.
			minuteStr[i] = i * 5 + getString(R.string.minute);
		}
		adapter = new ArrayWheelAdapter<String>(minuteStr, minuteStr.length);
		minute.setAdapter(adapter);
		minute.setCyclic(true);
		
		Calendar calendar = Calendar.getInstance();
		curApmIndex = calendar.get(Calendar.AM_PM);
		curHourIndex = calendar.get(Calendar.HOUR);
		// The minute wheel always opens at 0. At 3:40 PM, the wheels start at PM, 3 and 0.
		curMinuteIndex = 0;
		apm.setCurrentItem(curApmIndex);
		hour.setCurrentItem(curHourIndex);
		minute.setCurrentItem(curMinuteIndex);
		OnWheelScrollListener mListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			// Whichever wheel stops, all three indices are refreshed. ButtonOnClick reads only
			// these fields.
			public void onScrollingFinished(WheelView wheel) {
				curApmIndex = apm.getCurrentItem();
				curHourIndex = hour.getCurrentItem();
				curMinuteIndex = minute.getCurrentItem();
			}
		};
		apm.addScrollingListener(mListener);
		hour.addScrollingListener(mListener);
		minute.addScrollingListener(mListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		MyApplication.setTextSize(findViewById(R.id.date_title), GlobalTextSize.DIALOG_TITLE);
		MyApplication.setTextSize(findViewById(R.id.button_yes), GlobalTextSize.DIALOG_BUTTON);
		MyApplication.setTextSize(findViewById(R.id.button_no), GlobalTextSize.DIALOG_BUTTON);
	}
	/**
	 * When given a String, this overload wins over Activity.setTitle(CharSequence), so the text
	 * goes to the layout's title view.
	 */
	private void setTitle(String title) {
		TextView dateTitle = (TextView) findViewById(R.id.date_title);
		dateTitle.setText(title);
	}
	
	public void ButtonOnClick(View v) {
		Intent intent = getIntent();
		Calendar calendar;
		switch (v.getId()) {
			case R.id.button_yes:
			Log.e(TAG, apmStr[curApmIndex] + hourStr[curHourIndex] + minuteStr[curMinuteIndex]);
			calendar = Calendar.getInstance();
			// Only the time fields change, so the date stays today. For example, PM, hour index 3
			// and minute index 5 give 3:25 PM today.
			calendar.set(Calendar.AM_PM, curApmIndex);
			calendar.set(Calendar.HOUR, curHourIndex);
			calendar.set(Calendar.MINUTE, curMinuteIndex * 5);
			calendar.set(Calendar.SECOND, 0);
			returnResult(calendar);
			break;
			
		case R.id.button_no:
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		}
	}
	
	private void returnResult(Calendar calendar){
		Intent intent = getIntent();
		myBundle.putLong("datetime", calendar.getTimeInMillis());
		intent.putExtras(myBundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
