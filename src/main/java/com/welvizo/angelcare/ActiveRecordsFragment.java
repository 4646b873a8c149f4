/*
 * Shows the active-records category layout and, each time it starts, asks the host activity to set
 * the header title. The host receives events through ActiveRecordsListener, which it must
 * implement for the title to change.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvizo.angelcare_cn_kiss.R;

public class ActiveRecordsFragment extends Fragment {

	/**
	 * Implemented by the host activity: a callback for grid button clicks and one for setting the
	 * header title.
	 */
	public interface ActiveRecordsListener{
		public void OnActiveRecordsGridButtonClick(View v);
		public void setHeaderTitle(String title);
	}
	
	ActiveRecordsListener listener = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// A host that does not implement the listener leaves it null; the failure is logged
			// only in debug builds.
			listener = (ActiveRecordsListener)activity;
		}catch(ClassCastException e){
			if(MyApplication.inDebug){
				MyApplication.log(getClass().getName(), 
						"class[" + activity.toString() + "]must implements ActiveRecordsListener");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_active_catagory, container, false);
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// With a null listener the fragment still shows but leaves the title unchanged.
		if(listener != null){
			listener.setHeaderTitle(getString(R.string.btn_menu_active_records));
		}
	}
}
