/*
 * Shows a grid of measurement categories as icon buttons and passes every tap to the hosting
 * MainPageActivity. onAttach logs an analytics screen view and keeps the host, and onStart sets
 * the header title and clears the right button. Each onResume shows a wait dialog and posts a 500
 * ms task that closes it and builds the grid through initiate(). onPause cancels that pending task
 * and closes the dialog, so the grid is only built while the page stays resumed.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.view.GridButtonAdapter;
import com.welvizo.angelcare_cn_kiss.R;

public class WarmSettingMeasureFragment extends BaseFragment 
implements FooterBarFragment.OnFooterPageChangeListener{
	/**
	 * Stays null when the host is not a MainPageActivity; onStart, onResume and the click listener
	 * all check it before use.
	 */
	MainPageActivity activity=null;
	private ProgressDialog pDialog=null;
	private Handler handler=null;
	GridView grid = null;
	/**
	 * Fractions of the screen's short side (width) and long side (height) shared across three
	 * columns and three rows of buttons.
	 */
	private float spaceH=0.8f;
	private float spaceV=0.6f;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		easyTracker.set("", "View_Warm_Measure");
		easyTracker.send(MapBuilder.createAppView().build());
		try{
			// If the cast fails, activity stays null and onStart and onResume do nothing beyond
			// their super calls.
			this.activity=(MainPageActivity)activity;
		}catch(ClassCastException e){
			if(MyApplication.inDebug)e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater
			,ViewGroup container
			,Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_measure_catagory, container, false);
		grid = (GridView)v.findViewById(R.id.gridView);
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(activity!=null){
			activity.setHeaderTitle(getString(R.string.measure_remind));
			activity.setRightBtn(0, "", null);
		}
		
	}
	@Override
	public void onResume(){
		super.onResume();
		if(activity!=null){
			activity.setNowFragment(this);
			// Closes a dialog left over from an earlier resume, so only one wait dialog is shown
			// at a time.
			if(pDialog!=null && 
					pDialog.isShowing() && !this.isDetached()) pDialog.dismiss();
			if(!this.isDetached())
				pDialog=ProgressDialog.show(activity, getString(R.string.app_name), getString(R.string.alert_wait));
			
			/* Delay 0.5 sec */
			handler = new Handler();
			// This task is removed in onPause, so pausing within 500 ms means no grid is built
			// until the next resume, which posts a fresh task and adapter.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if(!isDetached()) pDialog.dismiss();
					try{
						// getActivity() is null once the fragment has left its host, and then the
						// grid is not built.
						if(getActivity()!=null){
							initiate();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, 500);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}
	
	private void initiate(){
		int itemRes = R.layout.item_grid_button_2; 
		// width
		int itemW = (int) (MyApplication.screenSizePxS*spaceH/3);
		// height
		int itemH = (int) (MyApplication.screenSizePxL*spaceV/3);
		
		// Seven labels, the last two empty, are passed alongside five icons; GridButtonAdapter
		// decides how they are paired.
		String[] btnText=new String[]{
				getString(R.string.measure_remind_bp)
				,getString(R.string.measure_remind_bg)
				,getString(R.string.sport_info)
				,getString(R.string.weight_info)
				,getString(R.string.measure_remind_bo)
				,"","",
		};
		int[] btnIconRes=new int[]{
				 R.drawable.icon_24
				,R.drawable.icon_25
				,R.drawable.icon_26
				,R.drawable.icon_27
				,R.drawable.icon_28
		};
		grid.setAdapter(new GridButtonAdapter(activity.getLayoutInflater(),
				btnText,
				btnIconRes,
				itemRes, itemW, itemH, clickEvent));
	}
	
	/**
	 * A single listener serves every grid button; the host tells them apart from the clicked view.
	 */
	private View.OnClickListener clickEvent=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(activity!=null) 
				activity.clickWarmSettingMeasureGridButton(v);
		}
	};
	
	
	/**
	 * Changing the footer page needs no action on this page.
	 */
	@Override
	public void onFooterBarChangePage() {
	}
}
