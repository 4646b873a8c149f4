/*
 * Fragment that inflates a layout holding a ViewPager and, on every start, fills it with a single
 * child fragment of MeasureChartFragmentUr through a PagerAdapter on the child fragment manager.
 * The host must be a MainPageActivity, which serves as the listener for header buttons and is also
 * kept in a static field for footer navigation. Page changes are only logged.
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

public class MeasureChartFragmentUrViewPager extends BaseFragment {

	/**
	 * Static, so it holds the activity of the most recently attached instance.
	 */
	static Activity activity;
	View view;
	static ViewPager pager;
	MainPageInterface listener = null;
	TextView bgTextDate;
	TextView bgTextValue;
	LinearLayout bgValueParent;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is any other activity.
		listener = (((MainPageActivity) activity));
		MeasureChartFragmentUrViewPager.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is no view, and BgInitialisePaging, which reads view, then has
		// nothing to search.
		if (container == null) {
			return null;
		} else {
			view = (LinearLayout) inflater.inflate(R.layout.measure_viewpager_detail_ur, container, false);
			// Sets the right header button with code 0, empty text and no click listener.
			listener.setRightBtn(0,"", null);
			return view;
		}
	}

	// 初始化翻页组件
	private void BgInitialisePaging() {
		List<Fragment> fragments = new ArrayList<Fragment>();

		// Only one page is created, so the pager never has another page to swipe to.
		fragments.add(Fragment.instantiate(getActivity(), MeasureChartFragmentUr.class.getName()));
		PagerAdapter mPagerAdapter = new PagerAdapter(
				getChildFragmentManager(), fragments);

		pager = (ViewPager) view.findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// 获得当前的PAGE

				System.out.println("pager.getCurrentItem()..." + arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		pager.setAdapter(mPagerAdapter);

	}

	
	//右Btn的Click Listener
	private View.OnClickListener setRightBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("getUpdateCodecode2...66");
			new dialogOutputData(activity, 66);
		}
	};
	/*******
	 * Footbar textview click respond
	 */
	public void onFooterBarChangePage(){
		// Backs out of the current screen first, then puts a new instance of this fragment in the
		// center under the "chart" tag.
		activity.onBackPressed();
		((MainPageActivity) activity).changeCenterFragment(
				new MeasureChartFragmentUrViewPager(), "chart", true);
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

		// Runs on every start, so each return to the foreground builds a new adapter and child
		// fragment list.
		BgInitialisePaging();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	public interface TestListener {
		void testChange();
	}

}
