/*
 * Shows an advice web page in a WebView, loaded from the address stored in PrefConstant. Which of
 * two pages it loads depends on the value returned by PrefConstant.getMeasureBeforeX. The page is
 * chosen and loaded each time the view is created.
 */
package com.welvizo.angelcare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvizo.angelcare_cn_kiss.R;

public class MeasureChartFragmentBgPage3 extends Fragment{
	
	View view;
	String myURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container, no view is inflated and the fragment shows nothing.
		if(container == null) {
			return null;
		}
		// The layout's root must itself be a WebView, or this cast throws.
		view = (WebView)inflater.inflate(R.layout.measure_viewpager_detail_bg3, container, false);
		WebView mWebView = (WebView)view.findViewById(R.id.bg_webView1);
		// Lays the page out at its own width, zoomed out to fit the screen.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		System.out.println("PrefConstant.getMeasureBeforeX(getActivity())..." +  PrefConstant.getMeasureBeforeX(getActivity()));
		// Values above 2 load the high blood sugar page; 2 or less loads the hypoglycemia page.
		if (PrefConstant.getMeasureBeforeX(getActivity()) > 2) {
			myURL = PrefConstant.getAddress(getActivity()) + "/highbloodsugar.html";	
		} else {
			myURL = PrefConstant.getAddress(getActivity()) + "/hypoglycemia.html";		
		}
		mWebView.loadUrl(myURL);
		return this.view;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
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
	
}
