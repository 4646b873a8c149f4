/*
 * Builds one page of a grid of icon buttons and passes each button click to the hosting activity.
 * A pager creates pages through newInstance, which stores the page index in the arguments.
 * onCreateView reads that index back, and getGridAdapter picks the adapter for that page, with
 * item sizes taken from the screen dimensions. Every button shares one clickEvent, which forwards
 * to the listener captured in onAttach.
 */
package com.welvizo.angelcare.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare_cn_kiss.R;

public class GridButtonFieldFragment extends Fragment {
	private final static String KEY_IDX="index";
	public final static String TAG = "FRAG";
	/**
	 * These are fractions of the screen's two dimensions, split over three items. For example,
	 * with screenSizePxS at 720, each item is 720 * 0.8 / 3 = 192 px wide.
	 */
	private float spaceH = 0.8f, spaceV = 0.6f;
	public final static int totalPageCount = 1;

	public static interface OnGridButtonClickListener{
		void clickGridButton(View view);
	}
	
	/**
	 * Stays null when the activity does not implement the interface, and clicks are then dropped.
	 */
	OnGridButtonClickListener listener = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails for an activity without the interface. The exception is caught so
		// attaching still succeeds, and it is logged only in debug mode.
		try{
			listener = (OnGridButtonClickListener) activity;		
		}catch(ClassCastException e){
			if(MyApplication.inDebug) MyApplication.log(this.getClass().getName(), 
					"class["+activity.toString()+"]must implements OnFooterPageChangeListener");
		}
	}
	
	private View.OnClickListener clickEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(listener!=null){
				listener.clickGridButton(v);
			}
		}
	};

	public static GridButtonFieldFragment newInstance(int index){
		GridButtonFieldFragment f = new GridButtonFieldFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_IDX, index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pager_mainpage, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);
		// The arguments are read without a null check, so this fragment must be created through
		// newInstance.
		int index = getArguments().getInt(KEY_IDX);
		gridView.setAdapter(getGridAdapter(inflater, index));

		return view;
	}
	private GridButtonAdapter getGridAdapter(LayoutInflater inflater, int pageIndex){
		MyApplication.log(TAG, "fragment, page=["+pageIndex+"]");
		// totalPageCount is 1, so every index maps to page 0. For example, 3 % 1 = 0, so
		// getPage1Adapter is always chosen.
		int page = pageIndex % totalPageCount;
		MyApplication.log(TAG, "fragment, in page=["+page+"]");
		switch (page) {
		case 0:
			return getPage1Adapter(inflater);
		default:
			return getPageNonAdapter(inflater);
		}
		
	}

	private GridButtonAdapter getPage1Adapter(LayoutInflater inflater){
		//get adapter
		int itemRes = R.layout.item_grid_button_2;
		int itemW = (int)(MyApplication.screenSizePxS * spaceH /3);
		int itemH = (int)(MyApplication.screenSizePxL * spaceV /3);
		// Labels and icons are matched by position, so an entry added to one array must go at the
		// same index in the other.
		String text[] = {
				getString(R.string.btn_menu_userdata),	getString(R.string.btn_menu_device_info), getString(R.string.btn_menu_measure_records),
				getString(R.string.btn_position_rescue),getString(R.string.btn_active_area),	getString(R.string.own_position_title),
				getString(R.string.btn_menu_fast_call),	getString(R.string.btn_menu_remind_event),getString(R.string.btn_menu_warm_setting)
		};
		int icons[] = { 
				R.drawable.icon_01, R.drawable.icon_02, R.drawable.icon_03, 
				R.drawable.icon_04, R.drawable.icon_05, R.drawable.icon_20, 
				R.drawable.icon_07, R.drawable.icon_08, R.drawable.icon_09 };
		GridButtonAdapter adapter = new GridButtonAdapter(inflater, text, icons, itemRes, itemW, itemH, clickEvent);
					
		return adapter;
	}

	private GridButtonAdapter getPageNonAdapter(LayoutInflater inflater){
		int itemRes = R.layout.item_grid_button;
		int itemW = (int)(MyApplication.screenSizePxS * spaceH /3);
		int itemH = (int)(MyApplication.screenSizePxL * spaceV /3);
		// Passes empty arrays, so this page has no buttons.
		GridButtonAdapter adapter = new GridButtonAdapter(inflater, new String[]{}, new int[]{}, new int[]{}, new int[]{}, itemRes, itemW, itemH, clickEvent);
		return adapter;		
	}

}
