/*
 * Hosts the leave-home map activity: the Google version when Gooson.getMapType() returns 0,
 * otherwise the Baidu version.
 */
package com.welvizo.angelcare.map;

import android.app.Activity;

import com.welvizo.angelcare.Gooson;

public class MapLeaveHomeFragment extends ActivityHostFragment {
	@Override
	protected Class<? extends Activity> getActivityClass() {
		return Gooson.getMapType() == 0 ? MapLeaveHomeGoogleActivity.class : MapLeaveHomeBaiduActivity.class;
	}
}
