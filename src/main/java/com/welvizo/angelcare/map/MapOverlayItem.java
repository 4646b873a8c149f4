/*
 * Extends a map OverlayItem with a circle radius in meters, the circle colour (red unless
 * setRadius(float, int) changes it), a type code and a pin path string. MapMarkerLayer reads the
 * radius and colour to draw the circle around the selected item.
 */
package com.welvizo.angelcare.map;

import android.graphics.Color;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MapOverlayItem extends OverlayItem
{
	/**
	 * A radius of 0 makes MapMarkerLayer skip the circle.
	 */
	private float mRadius = 0;
	private int mRadiusColor = Color.RED;
	/**
	 * Stays -1 unless the five-argument constructor supplies a type.
	 */
	private int mType = -1;
	private String pinPath;
	
	public MapOverlayItem(GeoPoint point, String title, String snippet)
	{
		super(point, title, snippet);
	}
	
	public MapOverlayItem(GeoPoint point, String title, String snippet, float radius)
	{
		super(point, title, snippet);
		mRadius = radius;
	}

	public MapOverlayItem(GeoPoint point, String title, String snippet, float radius, int aType)
	{
		super(point, title, snippet);
		mRadius = radius;
		mType = aType;
	}

	/**
	 * set radius in meters
	 * @param radius
	 */
	public void setRadius(float radius)
	{
		mRadius = radius;
	}

	/**
	 * get radius in meters
	 */
	public float getRadius()
	{
		return mRadius;
	}
	
	public void setRadius(float radius, int color)
	{
		mRadius = radius;
		mRadiusColor = color;
	}
	
	public int getRadiusColor()
	{
		return mRadiusColor;
	}
	
	 /**
     * @param pinPath the pinPath to set
     */
    public void setPinPath(String pinPath)
    {
        this.pinPath = pinPath;
    }

    /**
     * @return the pinPath
     */
    public String getPinPath()
    {
        return pinPath;
    }
	
	public int getType()
	{
		return mType;
	}
}
