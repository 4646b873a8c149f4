/*
 * Shows a date picker dialog with year, month and day wheels, starting from a time in milliseconds
 * held in a Calendar. onStart builds the layout and the wheel adapters each time the dialog
 * starts, then posts initWheel 200 ms later to move the wheels to the Calendar's date. When the
 * year or month wheel stops scrolling, setDay resizes the day wheel to that month's length and
 * keeps the chosen day within it. Both buttons pass the selected date in milliseconds to their
 * listener; returning true, or having no listener, dismisses the dialog.
 */
package com.welvizo.angelcare.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Calendar;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class DatePickerDialog extends Dialog {
	private static final String TAG = "DatePickerActivity";

	public static final String KEY_TITLE = "title";
	public static final String KEY_TIMEMILL = "datetime";
	public static final String KEY_DAY_SPAN = "dir";

	String[] dayArray;

	int curApmIndex;
	int curHourIndex;
	int curMinuteIndex;

	String[] apmStr = null;
	String[] hourStr;
	String[] minuteStr;

	WheelView yearWheel = null;
	WheelView monthWheel = null;
	WheelView dayWheel = null;
	String[] monthArr = null;

	/**
	 * With integer division 5 / 2 = 2, the year wheel spans from two years before the current year
	 * to two years after it.
	 */
	private int YEAR_NUM = 5;

	int thisYear = 0;

	private onClickListener clickCancelListener = null;
	private onClickListener clickConfirmListener = null;

	Calendar cal = null;
	String title = "";

	private Context context = null;

	public interface onClickListener {
		public boolean onClick(long timeMill);
	}

	public DatePickerDialog(Context context, int style) {
		super(context, style);
		this.context = context;
		// This constructor starts from the current time and sets no title or listeners, so both
		// buttons simply dismiss.
		cal = Calendar.getInstance();
	}

	public DatePickerDialog(Context context, String title, onClickListener cencelEvent,
			onClickListener onClickListener, long timeMill) {
		super(context, R.style.CustomDialogTheme1);
		MyApplication.log(TAG, "in constructor");
		this.context = context;
		this.title = title;
		this.clickCancelListener = cencelEvent;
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
		// The layout is set in onStart, so the wheels exist only after the dialog has started.
		// getNowday needs the dialog to be showing first.
		setContentView(R.layout.datetime_dialog);
		setTextSize(R.id.button_yes, GlobalTextSize.BUTTON);
		setTextSize(R.id.button_no, GlobalTextSize.BUTTON);

		findViewById(R.id.button_yes).setOnClickListener(clickConfirm);

		findViewById(R.id.button_no).setOnClickListener(clickCancel);

		setTitle(title);

		thisYear = Calendar.getInstance().get(Calendar.YEAR);

		monthArr = context.getResources().getStringArray(R.array.month);

		yearWheel = (WheelView) findViewById(R.id.wheelYear);
		yearWheel.setAdapter(new NumericWheelAdapter(thisYear - (YEAR_NUM / 2),thisYear + (YEAR_NUM / 2)));

		monthWheel = (WheelView) findViewById(R.id.wheelMonth);
		monthWheel.setAdapter(new ArrayWheelAdapter<String>(monthArr));
		monthWheel.setCyclic(true);

	
		dayAdapter = new NumericWheelAdapter(1, 31);
		dayWheel = (WheelView) findViewById(R.id.wheelDay);
		dayWheel.setAdapter(dayAdapter);
		monthWheel.setCyclic(true);
		dayWheel.setCyclic(true);
		
		yearWheel.addScrollingListener(scrollListener);
		monthWheel.addScrollingListener(scrollListener);

		apmStr = context.getResources().getStringArray(R.array.ampm);

		// The wheels are positioned from cal on a later main-thread pass through handler, not
		// during onStart itself.
		handler.postDelayed(initWheel, 200);
	}

	private void setTextSize(int id,  TextSize size) {
		MyApplication.setTextSize(findViewById(id), size);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	 OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
         public void onScrollingStarted(WheelView wheel) {
         }
         public void onScrollingFinished(WheelView wheel) {
        	 setDay();
         }
 };
 
	 Handler handler = new Handler();
	 Runnable initWheel = new Runnable() {
		 public void run() {
			 // The index is the year's offset from the first wheel year. Example: a cal year one
			 // after the current year gives 1 - (0 - 2) = 3, the fourth item.
			 yearWheel.setCurrentItem(cal.get(Calendar.YEAR)-(thisYear-YEAR_NUM/2),false);
			 monthWheel.setCurrentItem(cal.get(Calendar.MONTH), false);
			 dayAdapter.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			 // Days on the wheel start at 1, so day d sits at index d - 1.
			 dayWheel.setCurrentItem(cal.get(Calendar.DATE)-1, false);
		 }
	 };
	 NumericWheelAdapter dayAdapter = null;
	// 点击月份时 自动重设day的enum
	 int currentDay = 0;
    public void setDay(){   
    	
    	// Calendar months are 0-based, so current item + 1 is the month after the selected one.
    	// Setting day 1 of that month and then subtracting one day lands on the last day of the
    	// selected month. For the last wheel item, month 12 rolls over into the next year, and
    	// stepping back gives day 31.
    	cal.set(Integer.parseInt(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())),monthWheel.getCurrentItem()+1,1);
   	  	cal.add(Calendar.DATE, -1);
   	  	int dayMax = cal.get(Calendar.DATE);
   	  	// The day is read before the adapter's range shrinks, so the user's choice is not lost.
   	  	currentDay =Integer.parseInt(dayWheel.getAdapter().getItem(dayWheel.getCurrentItem()));
   	  	
   	  System.out.println("currentDay="+currentDay+" dayMax="+dayMax+" "+(currentDay!=dayMax));
   	  	
   	  	dayAdapter.setMaxValue(dayMax);
   	  	dayWheel.setCurrentItem(dayMax-1);
   	  	System.out.println("dayAdapter "+dayAdapter.getItem(dayWheel.getCurrentItem()));
   	  	// Clamping example: day 31 selected, then a 30-day month is chosen, so currentDay becomes
   	  	// 30 and the wheel moves to index 29.
   	  	if(currentDay>dayMax)
   	  		currentDay = dayMax;
	   	 dayWheel.setCurrentItem(currentDay-1,false);
   	  	System.out.println("dayAdapter "+dayAdapter.getItem(dayWheel.getCurrentItem()));
    }
  
	private void setTitle(String title) {
		TextView titleLabel = (TextView) findViewById(R.id.date_title);
		titleLabel.setText(title);
	}

	public Calendar getNowday() {
		int year = Integer.parseInt(yearWheel.getAdapter().getItem(yearWheel.getCurrentItem()));
		int month = monthWheel.getCurrentItem();
		int day = dayWheel.getCurrentItem()+1;
	
		// Only year, month and day change, so the result keeps the hour, minute, second and
		// millisecond of the time passed to the constructor.
		cal.set(year, month, day);
		return cal;
		
	}

	private long getNowTimeMill() {
		return getNowday().getTimeInMillis();
	}
	

	/**
	 * Cancel also passes the currently selected date to its listener.
	 */
	private View.OnClickListener clickCancel = new View.OnClickListener() {
		public void onClick(View v) {
				if (clickCancelListener != null) {
					if(clickCancelListener.onClick(getNowTimeMill())){
						dismiss();
					}	
				}else{
					dismiss();
				}
			}
	};

	private View.OnClickListener clickConfirm = new View.OnClickListener() {
		public void onClick(View v) {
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
