/*
 * Shows the home page as a ViewPager of grid buttons, with a row of dot images that marks the
 * current page. The host activity must implement MainPageInterface, which receives the page title
 * and right-button settings in onStart. On every resume the fragment shows a progress dialog and
 * posts a runnable that, after 500 ms, dismisses the dialog and rebuilds the pager adapter.
 * onPause cancels that pending runnable and closes the dialog, so neither outlives the pause.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.view.GridButtonFragmentPagerAdapter;
import com.welvizo.angelcare_cn_kiss.R;

public class MainPageFragment extends BaseFragment {

	ViewPager gridPager = null;
	TableRow row = null;
	MainPageInterface listener = null;
	private ProgressDialog pDialog = null;
	private Handler handler = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    easyTracker.set("&cd", "View_Main_Fragment");
	    easyTracker.send(MapBuilder.createAppView().build());
		try {
			// If the activity does not implement the interface, the cast fails, the failure is
			// logged only in debug builds, and listener stays null, which makes onStart and
			// onResume skip their listener work.
			listener = (MainPageInterface) activity;
		} catch (ClassCastException e) {
			if (MyApplication.inDebug)
				MyApplication.log(this.getClass().getName(), "class[" + activity.toString()
						+ "]must implements OnFooterPageChangeListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_main_page, container, false);

		row = (TableRow) v.findViewById(R.id.pageHintRow);
		gridPager = (ViewPager) v.findViewById(R.id.pager_grid);
		gridPager.setVisibility(View.VISIBLE);
		// The adapter is built here so the pager has content before the delayed rebuild in
		// onResume runs.
		initiate();
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing null removes every pending callback and message, including the delayed runnable
		// posted in onResume.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (listener != null) {
            listener.setPageTitle(getString(R.string.text_home_page));
            listener.setRightBtn(0, "", null);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listener != null) {
            // Any dialog still open is closed before a new one is shown, so two dialogs never
            // stack.
            if (pDialog != null && pDialog.isShowing() && isDetached() == false)
				pDialog.dismiss();
			if (isDetached() == false)
				pDialog = ProgressDialog.show((Activity) listener,
						getString(R.string.app_name),
						getString(R.string.alert_wait));
        }
		// A new Handler is created on each resume, and onPause clears whichever one is current.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached() == false)
					pDialog.dismiss();
				initiate();
            }
        }, 500);// 0.5秒後執行Runnable中的run()
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void initiate() {
		initiateButtonFieldPager();
	}

	private void initiateButtonFieldPager() {
		// Each call installs a new adapter and listener on the same pager, so calling initiate
		// again replaces the pages instead of adding more.
		gridPager.setAdapter(new GridButtonFragmentPagerAdapter(this));
		gridPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The remainder of dividing by 1 is 0 for every position, so the selected dot is
				// always the first child of the row.
				int calPos = position % 1;
				setOnPage(calPos);
			}

		});
	}

	/**
	 * Resets the dots to the outline image and then fills the one at position; the row must have a
	 * child ImageView at that index.
	 */
	private void setOnPage(int position) {
		for (int i = 0; i < 1; i++) {
			((ImageView) row.getChildAt(i))
					.setImageResource(R.drawable.bg_pager_mainpage_circle);
		}
		((ImageView) row.getChildAt(position))
				.setImageResource(R.drawable.bg_pager_mainpage_circle_fill);
	}

}
