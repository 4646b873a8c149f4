/*
 * Hosts a map activity in a fragment, choosing the Google map activity when Gooson.getMapType()
 * returns 0 and the Baidu one for any other value.
 */
package com.welvizo.angelcare.map;

import android.app.Activity;

import com.welvizo.angelcare.ActiveAreaBaiduMapActivity;
import com.welvizo.angelcare.ActiveAreaGoogleMapActivity;
import com.welvizo.angelcare.Gooson;

public class ActiveMapFragment extends ActivityHostFragment {
	@Override
	protected Class<? extends Activity> getActivityClass() {
		return Gooson.getMapType() == 0 ? ActiveAreaGoogleMapActivity.class : ActiveAreaBaiduMapActivity.class;
	}

}
