/*
 * Supplies the pages of the button grid to a pager nested inside a parent fragment. Each page is
 * built with GridButtonFieldFragment.newInstance, and the page count comes from that class.
 */
package com.welvizo.angelcare.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.welvizo.angelcare.MyApplication;

public class GridButtonFragmentPagerAdapter extends FragmentPagerAdapter {
	public static final String TAG = "GRID_FRAG";
	
	public GridButtonFragmentPagerAdapter(Fragment parent) {
		// Uses the parent's child fragment manager, so the pages belong to that fragment rather
		// than to the activity.
		super(parent.getChildFragmentManager());
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Fragment getItem(int index) {
		MyApplication.log(TAG, "in getItem("+index+")");
		GridButtonFieldFragment f = GridButtonFieldFragment.newInstance(index);
		return f;
	}

	@Override
	public int getCount() {
		return GridButtonFieldFragment.totalPageCount;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	
	
}
