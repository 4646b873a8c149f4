/*
 * A ViewPager whose swipe paging can be switched off, either on every page or only on chosen page
 * indices. Both touch hooks apply the same rule: when disabled with an index list, returning false
 * on a listed current page stops the swipe, while other pages behave normally.
 */
package com.welvizo.angelcare.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	private boolean isScrollable = true;
	private int[] index = null;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScrollable && index != null) {
			for (int i : index) {
				if (getCurrentItem() == i)
					return false;
			}
			return super.onInterceptTouchEvent(ev);
		}
		return isScrollable ? super.onInterceptTouchEvent(ev) : false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isScrollable && index != null) {
			for (int i : index) {
				if (getCurrentItem() == i)
					return false;
			}
			return super.onTouchEvent(ev);
		}
		return isScrollable ? super.onTouchEvent(ev) : false;
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	/**
	 * Leaves any earlier index list in place, so setScrollable(false) after setScrollable(false,
	 * 2) still blocks only page 2.
	 */
	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	public void setScrollable(boolean isScrollable, int... index) {
		this.isScrollable = isScrollable;
		this.index = index;
	}

}
