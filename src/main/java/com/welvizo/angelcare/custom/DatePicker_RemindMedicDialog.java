/*
 * Shows a time picker dialog with hour and minute wheels filled from string arrays, starting from
 * a time given in milliseconds. onStart builds the layout and wheels each time the dialog starts,
 * then posts initWheel 200 ms later to set the wheels from the Calendar's hour of day and minute.
 * Confirm passes the selected "hour:minute" text to its listener and dismisses when the listener
 * returns true or is absent. Cancel dismisses without calling any listener.
 */
package com.welvizo.angelcare.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Calendar;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class DatePicker_RemindMedicDialog extends Dialog {
	private static final String TAG = "DatePicker_RemindMedicDialog";

	public static final String KEY_TITLE = "title";
	public static final String KEY_TIMEMILL = "datetime";
	public static final String KEY_DAY_SPAN = "dir";

	int curHourIndex;
	int curMinuteIndex;

	String[] hourArr;
	String[] minuteArr;

	WheelView HourWheel = null;
	WheelView MinuteWheel = null;

	int thisHour = 0;
	int thisMin = 0;
	private onClickListener clickConfirmListener = null;

	Calendar cal = null;
	String title = "";

	private Context context = null;

	public interface onClickListener {
		public boolean onClick(String timeMill);
	}

	/**
	 * cal is set only by the other constructor, yet onStart and initWheel both read it.
	 */
	public DatePicker_RemindMedicDialog(Context context, int style) {
		super(context, style);
		this.context = context;
	}

	public DatePicker_RemindMedicDialog(Context context, String title, onClickListener cencelEvent,
			onClickListener onClickListener, long timeMill) {
		super(context, R.style.CustomDialogTheme1);
		MyApplication.log(TAG, "in constructor");
		this.context = context;
		this.title = title;
		this.clickConfirmListener = onClickListener;
		cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMill);
	}
	@Override
	protected void onStart() {
		super.onStart();
		MyApplication.log(TAG, "in onStart");

		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.width = (int) (MyApplication.screenSizePxS * 0.90f);
		getWindow().setAttributes(lp);
		setContentView(R.layout.datetime_remind_medic_dialog);

		findViewById(R.id.button_yes).setOnClickListener(clickConfirm);

		findViewById(R.id.button_no).setOnClickListener(clickCancel);

		setTitle(title);

		thisHour = cal.get(Calendar.HOUR);
		thisMin = cal.get(Calendar.MINUTE);

		hourArr = context.getResources().getStringArray(R.array.hour_two);
		minuteArr = context.getResources().getStringArray(R.array.minute);

		HourWheel = (WheelView) findViewById(R.id.wheelHour);
		HourWheel.setAdapter(new ArrayWheelAdapter<String>(hourArr));
		HourWheel.setCyclic(true);

		MinuteWheel = (WheelView) findViewById(R.id.wheelMin);
		MinuteWheel.setAdapter(new ArrayWheelAdapter<String>(minuteArr));
		MinuteWheel.setCyclic(true);

		// Both scroll callbacks are empty, so scrolling changes nothing until a button is pressed.
		HourWheel.addScrollingListener(scrollListener);
		MinuteWheel.addScrollingListener(scrollListener);

		handler.postDelayed(initWheel, 200);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	 OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
         public void onScrollingStarted(WheelView wheel) {
         }
         public void onScrollingFinished(WheelView wheel) {
         }
 };
 
	 Handler handler = new Handler();
	 Runnable initWheel = new Runnable() {
		 public void run() {
			 // The wheel positions come straight from the time values: hour of day 0–23 and minute
			 // 0–59. Example: 14:05 selects item 14 of the hour array and item 5 of the minute
			 // array.
			 HourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY), false);
			 MinuteWheel.setCurrentItem(cal.get(Calendar.MINUTE), false);
		 }
	 };
	

  
	private void setTitle(String title) {
		TextView titleLabel = (TextView) findViewById(R.id.date_title);
		titleLabel.setText(title);
	}


	// selected time as "hour:minute"
	private String getNowTimeMill() {

		// Returns the array texts at the selected positions joined by a colon, not a millisecond
		// value.
		return hourArr[HourWheel.getCurrentItem()]+":"+minuteArr[MinuteWheel.getCurrentItem()];

	}
	

	private View.OnClickListener clickCancel = new View.OnClickListener() {
		public void onClick(View v) {
	
						// Closes the dialog without reading the selection.
						dismiss();
			}
	};

	private View.OnClickListener clickConfirm = new View.OnClickListener() {
		public void onClick(View v) {
				// A listener that returns false keeps the dialog open; with no listener, confirm
				// just dismisses.
				if (clickConfirmListener != null) {
					if(clickConfirmListener.onClick(getNowTimeMill())){
						dismiss();
					}	
				}else{
					dismiss();
				}
			
		}
	};
}
