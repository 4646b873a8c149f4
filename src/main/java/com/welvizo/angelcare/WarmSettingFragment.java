/*
 * Shows the warm-setting menu as a grid of icon buttons. On each resume the fragment registers
 * itself with the activity as the current fragment and shows a wait dialog. After 500 ms it
 * dismisses the dialog and builds the grid through initiate. A footer page change rebuilds the
 * grid as well, and button clicks are passed to the activity's clickWarmSettingGridButton.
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

/**
 * Fragment showing the warm setting menu grid.
 */
public class WarmSettingFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener {

	MainPageActivity activity = null;
	GridView grid = null;
	private ProgressDialog pDialog = null;

	/**
	 * Fractions of the short and long screen sides that the grid uses, each split over three
	 * columns or three rows.
	 */
	private float spaceH = 0.8f;
	private float spaceV = 0.6f;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		easyTracker.set("&cd", "View_Warm_Setting");
		easyTracker.send(MapBuilder.createAppView().build());

		try {
			this.activity = (MainPageActivity) activity;
		} catch (ClassCastException e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_measure_catagory, container, false);
		grid = (GridView) v.findViewById(R.id.gridView);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (activity != null) {
			activity.setHeaderTitle(getString(R.string.warm_setting));
			activity.setRightBtn(0, "", null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (activity != null) {
			activity.setNowFragment(this);

			// A dialog left showing by an earlier resume is dismissed first, so the dialogs do not
			// stack.
			if (pDialog != null && pDialog.isShowing() && !isDetached()) {
				pDialog.dismiss();
			}

			if (!isDetached()) {
				pDialog = ProgressDialog.show(activity, getString(R.string.app_name), getString(R.string.alert_wait));
			}

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (!isDetached()) {
						pDialog.dismiss();
					}
					try {
						// getActivity can be null again by the time the delayed task runs, and
						// then the grid is not built.
						if (getActivity() != null) {
							initiate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);
		}
	}

	/**
	 * initiate grid view.
	 */
	private void initiate() {

		// for size and layout
		int itemRes = R.layout.item_grid_button_2;
		// For example, a 1080 px short side gives 1080 * 0.8 / 3 = 288 px per item, and a 1920 px
		// long side gives 1920 * 0.6 / 3 = 384 px.
		int itemW = (int) (((float) MyApplication.screenSizePxS * spaceH) / 3);
		int itemH = (int) (((float) MyApplication.screenSizePxL * spaceV) / 3);
		
		System.out.println("getUserTypeArray3 = ..." + Gooson.getUserTypeArray().get(Gooson.getCurrentUserIndex()));
		
			String[] btnText = { getString(R.string.hardware_setting), getString(R.string.measure_remind),
					getString(R.string.tracking_with_interval), getString(R.string.geo_fence),
					getString(R.string.photo_show_off), "", "","" };
			int[] btnIconRes = { R.drawable.icon_12, R.drawable.icon_10,
					R.drawable.icon_11, R.drawable.icon_20,
					R.drawable.icon_14, R.drawable.icon_31 };
		grid.setAdapter(new GridButtonAdapter(activity.getLayoutInflater(), btnText, btnIconRes, itemRes,
				itemW, itemH, clickEvent));
	}

	private View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The click is dropped if the host was not a MainPageActivity.
			if (activity != null)
				activity.clickWarmSettingGridButton(v);
		}
	};

	@Override
	public void onFooterBarChangePage() {
		initiate();
	}
}
