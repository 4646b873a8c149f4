/*
 * Holds one measurement value with its format, unit, type and the color CircleColor picks for it;
 * x and y are plain settable coordinates.
 */
package com.brivelio;

import android.app.Activity;

public class DataObjectItem{
	private float val = 0;
	private float x = 0;
	private float y = 0;
	private int color;
	private String format;
	
	private String unit;
	private String type;
	
	/**
	 * This constructor leaves unit and type null, so getUnit and getType return null.
	 */
	public DataObjectItem(Activity activity, String type, String format, float val)
	{
		this.format = format;
		this.val = val;
		// The color is fixed here from the value, and only setColor changes it later.
		this.color = CircleColor.getColor(activity, type, val);
	}

	public DataObjectItem(Activity activity, String type, String format, float val, String unit)
	{
		this.format = format;
		this.val = val;
		this.unit = unit;
		this.type = type;
		this.color = CircleColor.getColor(activity, type, val);
	}
	
	public float getValue()
	{
		return val;
	}
	
	public String getUnit()
	{
		return unit;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public void setColor(int c) {
		this.color = c;
	}

	public int getColor() {
		return this.color;
	}

	public String getFormat() {
		return this.format;
	}
}
