/*
 * Supplies one page per entry in Gooson's user account array and creates each page by position
 * through FooterFragment.newInstance. The Fragment-based constructor places the pages in the
 * parent's child fragment manager.
 */
package com.welvizo.angelcare.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvizo.angelcare.Gooson;

public class FooterFragmentPagerAdapter extends FragmentPagerAdapter {

	public FooterFragmentPagerAdapter(Fragment parent) {
		this(parent.getChildFragmentManager());
	}

	public FooterFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
			return FooterFragment.newInstance(index);
    }

	@Override
	public int getCount() {
			return Gooson.getUserAccountArray().size();
	}
}
