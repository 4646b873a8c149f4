/*
 * Picks an ARGB color for a measurement value, keyed by a type string. Each type tests thresholds
 * from the highest down, and the first one the value exceeds decides the color. Some limits come
 * from PrefConstant for the given activity and others are fixed numbers. Step count and distance
 * are compared as a fraction of a PrefConstant value, and unknown types get the default color.
 */
package com.brivelio;

import android.app.Activity;

import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.PrefConstant;

public class CircleColor{
	/**
	 * type is matched exactly and case-sensitively, and it must not be null because equals is
	 * called on it.
	 */
	public static int getColor(Activity activity, String type,float val)
	{
		int color;
		if(type.equals("systolic"))
		{
			// The PrefConstant limit is tested before 160 and 140, so 150 with a limit of 180
			// takes the over-140 color.
			if(val>PrefConstant.getMeasureSystolicUp(activity))
				color = 0xffc00000;
			else if(val>160)
				color = 0xffc10e75;
			else if(val>140)
				color = 0xffff6600;
			else
				color = 0xfffcce01;
		}
		else if(type.equals("diastolic"))
		{
			if(val>PrefConstant.getMeasureDiastolicUp(activity))
				color = 0xffc00000;
			else if(val>99)
				color = 0xffc10e75;
			else if(val>89)
				color = 0xffff6600;
			else
				color = 0xfffcce01;
		}
		else if(type.equals("glucose"))
		{
			// The stored limit is in mg/dL, on the scale of the chart's limit line. Unit type 0
			// (mmol/L) divides it by 18.
			float bgmax = PrefConstant.getMeasureBeforeMealUp(activity);
			if(Gooson.getBgUnitType()==0)
				bgmax = bgmax/18;
			
			if(val >bgmax)
				color = 0xffc00000;
			else
				color = 0xfffcce01;
		}
		else if(type.equals("oximeter_bo"))
		{
			if(val>89)
				color = 0xff000000;
			else
				color = 0xffc00000;
		}
		else if(type.equals("pulse"))
		{
			// 60 and 100 themselves count as in range.
			if(val>100 || val < 60)
				color = 0xffc00000;
			else
				color = 0xfffcce01;
		}
		else if(type.equals("bmi"))
		{
			if(val>29.9)
				color = 0xffc00000;
			else if(val>24.9)
				color = 0xffc10e75;
			else if(val>18.5)
				color = 0xfffcce01;
			else
				color = 0xffc00000;
		}
		else if(type.equals("stepCount"))
		{
			int stepCount = PrefConstant.getMeasureStepCount(activity);
			float value = val/stepCount;
			System.out.println("val/stepCount="+val+"/"+stepCount+"="+value);
			// The value is a fraction of the stored step value: 7500 against 10000 gives 0.75,
			// which lands in the middle band.
			if(value>0.99)
				color = 0xfffcce01;
			else if(value>0.25)
				color = 0xffff6600;
			else
				color = 0xffc00000;
		}
		else if(type.equals("stepDist"))
		{
			int stepDist = PrefConstant.getMeasureDistance(activity);
			float value = val/stepDist;
			if(value>0.99)
				color = 0xfffcce01;
			else if(value>0.25)
				color = 0xffff6600;
			else
				color = 0xffc00000;
		}
		else if(type.equals("stepCalo"))
			color = 0xfffcce01;
		else if(type.equals("ECG"))
			color = 0xfffcce01;
		else
			color = 0xfffcce01;
		
		return color;
	}
}
