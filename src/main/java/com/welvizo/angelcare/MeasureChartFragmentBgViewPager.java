/*
 * Shows three chart pages in a swipeable pager. The pages are MeasureChartFragmentBg,
 * MeasureChartFragmentBgPage2 and MeasureChartFragmentBgPage3, each built by class name and placed
 * on the ViewPager from the inflated layout. Paging is set up in onActivityCreated and reads the
 * view field, so onCreateView must have inflated it first. The attached activity and the pager are
 * held in static fields. This lets the static onFooterBarChangePage go back and put a fresh
 * instance of this fragment into the main page without any instance reference.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.List;

public class MeasureChartFragmentBgViewPager extends BaseFragment {
	View view;
	TextView bgTextValue;
	LinearLayout bgValueParent;
	TextView bgTextDate;
	/**
	 * Static so that onFooterBarChangePage can reach it; it holds whichever instance attached
	 * last.
	 */
	static Activity activity;
	static ViewPager pager;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MeasureChartFragmentBgViewPager.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no UI is created and view is never assigned.
		if (container == null) {
			return null;
		}
		view = (LinearLayout) inflater.inflate(R.layout.measure_viewpager_detail_bg, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BgInitialisePaging();
	}
	
	private void BgInitialisePaging() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		
		// Fragment.instantiate builds each page through its no-argument constructor. The order of
		// the list is the page order, so index 0 is shown first.
		fragments.add(Fragment.instantiate(getActivity(), MeasureChartFragmentBg.class.getName()));
		fragments.add(Fragment.instantiate(getActivity(), MeasureChartFragmentBgPage2.class.getName()));
		fragments.add(Fragment.instantiate(getActivity(), MeasureChartFragmentBgPage3.class.getName()));
		// The child fragment manager makes the pages nested fragments of this one rather than of
		// the activity.
		PagerAdapter mPagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments);
		
		pager = (ViewPager) view.findViewById(R.id.viewpager);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// Only logs the selected index; switching pages changes no state.
				System.out.println("pager.getCurrentItem()..." + position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		pager.setAdapter(mPagerAdapter);
		// A limit of 2 on each side covers all three pages, so none of them is destroyed while the
		// user swipes between them.
		pager.setOffscreenPageLimit(2);
		
	}
	
	public interface TestListener {
		void testChange();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Needs onAttach to have run and the activity to be a MainPageActivity. The back press happens
	 * first, then a new pager instance is passed to changeCenterFragment with "chart" and true.
	 */
	public static void onFooterBarChangePage() {
		activity.onBackPressed();
		
		MainPageActivity main = (MainPageActivity) activity;
		main.changeCenterFragment(new MeasureChartFragmentBgViewPager(), "chart", true);
	}
	
}
