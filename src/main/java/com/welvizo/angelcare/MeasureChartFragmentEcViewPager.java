/*
 * Holds two child pages in a ViewPager, the ECG list page at index 0 and the chart page at index
 * 1, with two tab buttons that switch between them. onAttach keeps the host activity, and
 * onCreateView inflates the tabs and creates both child fragments. onActivityCreated then builds
 * the pager from those fragments, so this order is required. ECG data handed to getEcData is
 * forwarded to the list page, and the chart page is returned as the surface click listener.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelio.MyCanvas;
import com.welvizo.angelcare.custom.MyViewPager;
import com.welvizo.angelcare.db.data.ECGVO;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.List;

public class MeasureChartFragmentEcViewPager extends BaseFragment implements MeasureChartFragmentEc.convertChartLineDataListener, MyCanvas.SurfaceListener {
	private Activity activity;
	private Button BtnSubmit;
	private LinearLayout measure_dialog1, measure_dialog3;
	private TextView btn1, btn2, btnSelectTab;
	private MyViewPager viewpager;
	private MeasureChartFragmentEc measureChartFragmentEc;
	private MeasureChartFragmentEcPage2 measureChartFragmentEcPage2;
	View view;

	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with ClassCastException if the host activity is not a MainPageActivity.
		listener = (MainPageActivity) activity;
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {// 加载显示页面
		view = (LinearLayout) inflater.inflate(R.layout.measure_viewpager_detail_ec, container, false);

		btn1 = (TextView) view.findViewById(R.id.btn1);
		btn2 = (TextView) view.findViewById(R.id.btn2);
		btn1.setOnClickListener(btnListener);
		btn2.setOnClickListener(btnListener);
		MyApplication.setTextSize(btn1, GlobalTextSize.TEXT_LIST_ITEM);
		MyApplication.setTextSize(btn2, GlobalTextSize.TEXT_LIST_ITEM);
		
		// The child fragments are created here, before ecInitialisePaging uses them and before
		// getEcData can forward data.
		measureChartFragmentEc=new MeasureChartFragmentEc();
		measureChartFragmentEcPage2=new MeasureChartFragmentEcPage2();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ecInitialisePaging();
	}

	MainPageInterface listener = null;
	/**
	 * Builds a fresh dialog from its layout on each click, and the dialog's submit button only
	 * closes it.
	 */
	private View.OnClickListener setRightBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
		     LayoutInflater factory = LayoutInflater.from(activity);// 提示框  
		     AlertDialogViewOutputData = factory.inflate( R.layout.dialog_output_data_measure_chart, null);
		     BtnSubmit = (Button) AlertDialogViewOutputData.findViewById(R.id.btn_submit);
		     AlertDialogOutputData = new AlertDialog.Builder(activity).create();
		     AlertDialogOutputData.setContentView(AlertDialogViewOutputData);
		     BtnSubmit.setOnClickListener(new android.view.View.OnClickListener() {  
		        	public void onClick(View v) {  
		        		AlertDialogOutputData.dismiss();
		            }
		        });
		     AlertDialogOutputData.show();
			 }
		};
		
	/**
	 * btnSelectTab tracks the highlighted tab: the newly chosen tab is disabled and recoloured,
	 * while the previous one is re-enabled and set back to white. A tap on the tab already showing
	 * does nothing.
	 */
	private android.view.View.OnClickListener btnListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:
				if (viewpager != null && viewpager.getCurrentItem() != 0) {
					if (btnSelectTab != null) {
						btnSelectTab.setEnabled(true);
						btnSelectTab.setTextColor(getResources().getColor(R.color.main_text_color_white));
					}
					btnSelectTab = btn1;
					btnSelectTab.setTextColor(getResources().getColor(R.color.Rescue_position));
					btnSelectTab.setEnabled(false);
					viewpager.setCurrentItem(0);
				}
				break;
			case R.id.btn2:
				// The last page is taken as the pager's child-view count minus one; with both
				// pages loaded, that is index 1.
				if (viewpager != null && viewpager.getCurrentItem() != viewpager.getChildCount() - 1) {
					if (btnSelectTab != null) {
						btnSelectTab.setEnabled(true);
						btnSelectTab.setTextColor(getResources().getColor(R.color.main_text_color_white));
					}
					btnSelectTab = btn2;
					btnSelectTab.setTextColor(getResources().getColor(R.color.Rescue_position));
					btnSelectTab.setEnabled(false);
					viewpager.setCurrentItem(viewpager.getChildCount() - 1);
				}
				break;
			}
		}
	};

	protected AlertDialog AlertDialogOutputData,AlertDialogLayoutSuccess;
	private EditText emailEdit;
	private View AlerDialogViewLayoutSuccess,AlertDialogViewOutputData;

	// 邮箱验证规则
	private boolean checkEmail(String email) {
		String regex = "^[_a-z0-9-]+([.][_a-z0-9-]+)*@[a-z0-9-]+([.][a-z0-9-]+)*$";
		return email.matches(regex);
	}

	private void ecInitialisePaging() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		// List order fixes the page index: position 0 is the list page and position 1 is the chart
		// page.
		fragments.add(measureChartFragmentEcPage2);
		fragments.add(measureChartFragmentEc);

		PagerAdapter mPagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments);
		viewpager = (MyViewPager) view.findViewById(R.id.viewpager);
		viewpager.setScrollable(false);
		// The listener does nothing, so the tab highlight changes only through btnListener.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewpager.setAdapter(mPagerAdapter);
		// Just after setAdapter the current item is normally 0, so btn1 starts as the selected
		// tab. The other cases give the same style to the matching button.
		switch (viewpager.getCurrentItem()) {
		case 0:
			btnSelectTab = btn1;
			if (btnSelectTab != null) {
				btnSelectTab.setEnabled(false);
				btnSelectTab.setTextColor(getResources().getColor(R.color.Rescue_position));
			}
			break;
		case 1:
			btnSelectTab = btn2;
			if (btnSelectTab != null) {
				btnSelectTab.setEnabled(false);
				btnSelectTab.setTextColor(getResources().getColor(R.color.Rescue_position));
			}
			break;
		default:
			btnSelectTab = btn1;
			if (btnSelectTab != null) {
				btnSelectTab.setEnabled(false);
				btnSelectTab.setTextColor(getResources().getColor(R.color.Rescue_position));
			}
			break;
		}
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
	TextView bgTextDate,bgTextValue;
	LinearLayout bgValueParent;
	ArrayList<ECGVO> ecData;
	@Override
	public void getEcData(ArrayList<ECGVO> ecData) {
		this.ecData=ecData;
		// Only the list page receives the data here. measureChartFragmentEcPage2 stays null until
		// onCreateView has run.
		measureChartFragmentEcPage2.getEcData(ecData);
	}

	
	@Override
	public MyCanvas.SurfaceClickListener setSurfaceListener(MyCanvas.SurfaceClickListener listener) {
		return measureChartFragmentEc;
	}
}
