/*
 * Gives ActivityHostFragment the position rescue activity to host: the Google map version when
 * Gooson.getMapType() is 0, the Baidu version otherwise.
 */
package com.welvizo.angelcare.map;

import android.app.Activity;

import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.PositionRescueBaiduMapActivity;
import com.welvizo.angelcare.PositionRescueGoogleMapActivity;

public class PositionMapFragment extends ActivityHostFragment
{
	@Override
	protected Class<? extends Activity> getActivityClass()
	{
		// map type 0 is Google, anything else is Baidu
		return (Gooson.getMapType() == 0)
				? PositionRescueGoogleMapActivity.class
				: PositionRescueBaiduMapActivity.class;
	}
}
