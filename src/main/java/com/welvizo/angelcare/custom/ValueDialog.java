/*
 * Shows a single cyclic number wheel from minValue to maxValue and reports the chosen number to
 * confirm or cancel listeners. selectStr holds the current choice as text: it starts as
 * selectValue, is replaced only when a scroll on the wheel comes to rest, and both buttons parse
 * it back to an int. onStart builds the wheel and posts initWheel, which moves the wheel to
 * selectValue 200 ms later.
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
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Calendar;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class ValueDialog extends Dialog{
	public static final String KEY_TITLE = "title" ;
	private static final String TAG = "DatePickerActivity" ;

	int curValueIndex ;

	String[] valueStr = null ;

	WheelView valueWheel = null ;

	/**
	 * Receives the selected number; returning true lets the dialog dismiss, false keeps it open.
	 */
	public interface onClickListener{
		public boolean onClick(int value) ;
	}

	private onClickListener clickCancelListener = null , clickConfirmListener = null ;
	
    Calendar cal = null ;
    int minValue = 0 , maxValue = 0 , selectValue = 0 ;
	String title = "" ;
    
	public ValueDialog(Context context, String title, onClickListener cencelEvent,
			onClickListener confirmEvent , int minValue , int maxValue , int selectValue)
	{
		super(context, R.style.CustomDialogTheme1);
		MyApplication.log(TAG, "in constructor") ;
		this.title = title ;
		clickCancelListener = cencelEvent ;
		clickConfirmListener = confirmEvent ;
		this.minValue = minValue ;
		this.maxValue = maxValue ;
		this.selectValue = selectValue ;
		selectStr = ""+selectValue ;
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();

		MyApplication.log(TAG, "in onStart") ;

		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (MyApplication.screenSizePxS * 0.9f);
        getWindow().setAttributes(lp);
		
		setContentView(R.layout.value_dialog);
		findViewById(R.id.button_yes).setOnClickListener(clickConfirm) ;
	    findViewById(R.id.button_no).setOnClickListener(clickCancel) ;
	    setTitle(title) ;
	    
	    // The range includes both ends, and setCyclic lets scrolling past maxValue wrap back to
	    // minValue.
	    adapter = new NumericWheelAdapter(minValue, maxValue) ;
	    valueWheel = (WheelView)findViewById(R.id.wheelValue) ;
	    valueWheel.addScrollingListener(scrollListener);
	    valueWheel.setAdapter(adapter) ;
	    valueWheel.setCyclic(true) ;
	    
	    handler.postDelayed(initWheel, 200) ;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

    private View.OnClickListener clickCancel = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
        	if(clickCancelListener!=null)
        	{
        		// Cancel reports the same selectStr value as confirm, so the caller sees the
        		// current wheel choice either way.
        		if(clickCancelListener.onClick(Integer.parseInt(selectStr)))
        		{
        			dismiss() ;
        		}
        	}
        	else
        	{
        		dismiss() ;
        	}
        }
    };	
    
    private View.OnClickListener clickConfirm = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
        	if(clickConfirmListener!=null)
        	{
        		if(clickConfirmListener.onClick(Integer.parseInt(selectStr)))
        		{
        			dismiss() ;
        		}
        	}
        	else
        	{
        		dismiss() ;
        	}
        }
    };	


    private void setTitle(String title)
    {
    	((TextView)findViewById(R.id.date_title)).setText(title) ;
    }
    
    NumericWheelAdapter adapter = null ;
    
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        	// The value is the adapter text at the settled index, so until a scroll finishes the
        	// buttons still report the previous value, and with no scroll at all they report
        	// selectValue.
        	selectStr=  adapter.getItem(wheel.getCurrentItem()) ;
        }
    };

    
    String selectStr = "" ;

    
    Handler handler = new Handler() ;

    
    Runnable initWheel = new Runnable() {
		
		@Override
		public void run() {

	        // The index counts from minValue: with minValue 30 and selectValue 60 the wheel goes
	        // to index 30.
	        valueWheel.setCurrentItem(selectValue-minValue, false) ;
			
		}
	} ;
	



}
