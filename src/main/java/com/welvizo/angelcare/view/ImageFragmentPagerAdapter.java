/*
 * Turns a list of drawable resource ids into pager pages, one ImageFragment per list entry, in
 * list order.
 */
package com.welvizo.angelcare.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ImageFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The list is kept by reference, not copied. Null means no pages: getCount returns 0 and
	 * getItem returns null.
	 */
	ArrayList<Integer> imageIdList = null;

	public ImageFragmentPagerAdapter(Fragment parent, ArrayList<Integer> imageIds) {
		super(parent.getChildFragmentManager());
		this.imageIdList = imageIds;
	}
	
	public ImageFragmentPagerAdapter(FragmentManager fm,  ArrayList<Integer> imageIds) {
		super(fm);
		this.imageIdList = imageIds;
	}

	@Override
	public Fragment getItem(int index) {
		return imageIdList==null?null:ImageFragment.newInstance(index, imageIdList.get(index));
	}

	@Override
	public int getCount() {
		return imageIdList==null?0:imageIdList.size();
	}

}
