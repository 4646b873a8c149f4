/*
 * Shows the measurement-category menu: a grid of labelled icon buttons whose clicks are forwarded
 * to the host activity through MeasureRecordsListener. The same listener receives the page and
 * header titles when the fragment starts. On each resume it shows a wait dialog, and half a second
 * later it dismisses the dialog and builds the grid adapter. This relies on onAttach having stored
 * the activity and onCreateView having found the grid.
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

public class MeasureRecordsFragment extends BaseFragment{
	/** defind fileds ***/
	MeasureRecordsListener listener = null;
	/**
	 * Host activity stored in onAttach; initiate uses it for the layout inflater.
	 */
	Activity activity = null;
	ProgressDialog pDialog = null;
	
	GridView grid = null;
	/**
	 * Shares of the short and long screen sides that the grid items cover, split over three.
	 */
	private float spaceH = 0.8f,spaceV = 0.6f;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.activity = activity;
		
		easyTracker.set("&cd", "View_Measure");
		easyTracker.send(MapBuilder.createAppView().build());
		
		try{
			// If the host does not implement the interface, listener stays null and grid clicks
			// are dropped.
			listener = (MeasureRecordsListener)activity;
		}catch (ClassCastException e){
			if(MyApplication.inDebug)
				MyApplication.log(this.getClass().getName(), "class["+activity.toString()+"]must implements MeasureRecordsListener" );
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_measure_catagory,container,false);
		
		grid = (GridView)v.findViewById(R.id.gridView);
		
		return v;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		// Uses listener and casts the host to MainPageActivity, so both must hold by onStart.
		// setRightBtn is given 0, an empty label and no handler.
		listener.setPageTitle(getString(R.string.btn_menu_measure_records));
		listener.setHeaderTitle(getString(R.string.btn_menu_measure_records));
		((MainPageActivity)activity).setRightBtn(0,"",null);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if(activity != null){
			// Any dialog from an earlier resume is dismissed first, so only one is shown at a
			// time.
			if(pDialog != null && pDialog.isShowing() && !this.isDetached())
				pDialog.dismiss();
			
			if(!this.isDetached()){
				pDialog = ProgressDialog.show(activity, getString(R.string.app_name), getString(R.string.alert_wait));
			}
			
			Handler handler = new Handler();
			// After 500 ms the dialog is dismissed and the grid is built, but the grid is built
			// only while the fragment still has an activity. Any exception from initiate is
			// printed rather than thrown.
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					if(!isDetached()){
						pDialog.dismiss();
					}
					try{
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
	
	/*** initiate ***/
	private void initiate(){
		// grid item size is a fraction of the screen, three items per row/column
		int 
		     itemRes = R.layout.item_grid_button_2,
			itemW = (int)((MyApplication.screenSizePxS*spaceH)/3f),
			itemH = (int)((MyApplication.screenSizePxL*spaceV)/3f);
		// Nine labels against seven icons: the last two labels are empty.
		String[] btnText = new String[]{
				getString(R.string.btn_menu_manage_bp),getString(R.string.btn_menu_manage_bg)
				,getString(R.string.btn_menu_manage_pd),getString(R.string.btn_menu_manage_wt)
				,getString(R.string.btn_menu_manage_bo),getString(R.string.btn_menu_manage_ec)
				,getString(R.string.btn_menu_manage_ur),"",""
			};
		int[] btnIconRes = new int[]{
				 R.drawable.icon_15,R.drawable.icon_16
				,R.drawable.icon_19,R.drawable.icon_18
				,R.drawable.icon_17,R.drawable.icon_22
				,R.drawable.icon_23
			};
		
		// Example: with a 1080 px short side and a 1920 px long side, items are 288 px wide and
		// 384 px tall.
		grid.setAdapter(new GridButtonAdapter(
			 activity.getLayoutInflater()
			,btnText
			,btnIconRes
			,itemRes
			,itemW,itemH,clickEvent));
	}
	
	/*** events ***/
	/*** grid click ***/
	private View.OnClickListener clickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// The listener receives the clicked view itself, with no position index.
			if(listener != null){
				 listener.clickMeasureRecordsGridButton(v);
			}	
		}
	};
	
	/*** interface ***/
	public interface MeasureRecordsListener{
		/**
		 * Implemented by the host activity: onStart calls the two title setters, and each grid
		 * click calls clickMeasureRecordsGridButton.
		 */
		public void setPageTitle(String title);
		public void setHeaderTitle(String title);
		public void clickMeasureRecordsGridButton(View v);
	}
}
