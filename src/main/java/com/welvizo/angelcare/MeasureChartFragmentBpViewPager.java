/*
 * Shows three blood-pressure pages in a swipeable pager. The two chart fragments and the web page
 * fragment are created once per instance and kept in fields. In onActivityCreated they are
 * attached to the layout's ViewPager through a PagerAdapter on the child fragment manager. Chart
 * range queries are answered with null, and surface-listener requests are answered with the first
 * chart page. A static activity lets onFooterBarChangePage replace the shown fragment with a new
 * pager.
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

import com.brivelio.MyCanvas;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.List;

public class MeasureChartFragmentBpViewPager extends BaseFragment implements MeasureChartListInterface,MyCanvas.SurfaceListener {
	View view;
	TextView bgTextValue;
	LinearLayout bgValueParent;
	TextView bgTextDate;
	
	boolean PageTrun=false;
	ViewPager pager;
	MeasureChartFragmentBp measureChartFragmentBp;
	MeasureChartFragmentBpPage2 measureChartFragmentBpPage2;
	MeasureChartFragmentBpPage3 measureChartFragmentBpPage3;
	/**
	 * Static so that onFooterBarChangePage can use it; the last instance to attach sets it.
	 */
	static Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MeasureChartFragmentBpViewPager.activity = activity;
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates even when container is null, unlike MeasureChartFragmentBgViewPager.
		view = (LinearLayout) inflater.inflate(
				R.layout.measure_viewpager_detail_bp, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BpInitialisePaging();
	}

	private void BpInitialisePaging() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Each page is created only if its field is null, so a later onActivityCreated on the same
		// instance reuses the same fragment objects.
		if(measureChartFragmentBp==null)
			measureChartFragmentBp=new MeasureChartFragmentBp();
		if(measureChartFragmentBpPage2==null)
			measureChartFragmentBpPage2=new MeasureChartFragmentBpPage2();
		if(measureChartFragmentBpPage3==null)
			measureChartFragmentBpPage3=new MeasureChartFragmentBpPage3();
			
			
		fragments.add(measureChartFragmentBp);
		fragments.add(measureChartFragmentBpPage2);
		fragments.add(measureChartFragmentBpPage3);
		
		// Pages are handed in order: chart, second chart, web page.
		PagerAdapter mPagerAdapter = new PagerAdapter(
				getChildFragmentManager(), fragments);
		
		pager = (ViewPager) view.findViewById(R.id.viewpager);
		// Every callback is empty; page changes trigger nothing here.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		pager.setAdapter(mPagerAdapter);
		// With three pages, a limit of 2 keeps all of them alive while swiping.
		pager.setOffscreenPageLimit(2);
		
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
	 * Needs the activity to be a MainPageActivity. It presses back first, then shows a new pager
	 * passed with "chart" and true.
	 */
	public static void onFooterBarChangePage() {
		activity.onBackPressed();
		
			final MainPageActivity main = (MainPageActivity) activity;
			main.changeCenterFragment(new MeasureChartFragmentBpViewPager(),
					"chart", true);
		
		
		
	}

	@Override
	public long[] getShowRange() {
		// Both range getters return null, so callers get no range from this fragment.
		return null;
	}

	@Override
	public long[] getShowRangeChart() {
		return null;
	}

	@Override
	public MyCanvas.SurfaceClickListener setSurfaceListener(MyCanvas.SurfaceClickListener listener) {
		// Ignores the listener argument and always returns the first chart page as the click
		// listener.
		return measureChartFragmentBp;
	}
	
	
	

}
