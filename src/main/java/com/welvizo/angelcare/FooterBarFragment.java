/*
 * Shows a swipeable footer pager with one page per entry held by Gooson, left and right buttons
 * that step between pages, and a progress bar driven by broadcasts. onAttach registers a receiver
 * for the "forground" action and keeps the host activity as the page-change listener. onCreateView
 * wires the pager and buttons, and may start UpdateMsgIntentService when the launching intent
 * carries "auto login". Selecting a page writes its index back through Gooson.setCurrentUserIndex,
 * updates the arrows and notifies the host. Broadcasts with return_type 0 advance the progress
 * bar, 2 and 3 hide it, and 1 reloads person data before refreshing the adapter or rebuilding the
 * pager.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welvizo.angelcare.custom.MyViewPager;
import com.welvizo.angelcare.service.UpdateMsgIntentService;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare.view.FooterFragmentPagerAdapter;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FooterBarFragment extends BaseFragment{

	/**
	 * Log tag for the receiver's progress and refresh messages.
	 */
	private final String TAG = "FOOTER";

	public interface OnFooterPageChangeListener
	{
		public void onFooterBarChangePage();
	}

	/**
	 * Set from the host activity in onAttach; onPageSelected calls it on every page change.
	 */
	OnFooterPageChangeListener listener = null;

	FooterFragmentPagerAdapter footerPagerAdapter = null;

	MyViewPager footerPager = null;
	Button btn_left = null;
	Button btn_right = null;

	ProgressBar updateProgress = null;

	/**
	 * Registered against the activity in onAttach and unregistered in onDestroyView.
	 */
	UpdateProgressReceiver receiver = null;
	/**
	 * Kept from onAttach because onCreateView and the receiver use it to read the launch intent,
	 * start the service and read cached data.
	 */
	Activity activity = null;
	
	public FooterBarFragment() {
		super();
	}

	@Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);

		this.activity = activity;

		// Registration happens before any view exists, which is why onReceive returns early while
		// updateProgress is null.
		try {
			if (receiver == null) {
				IntentFilter intentFilter = new IntentFilter("forground");
				receiver = new UpdateProgressReceiver();
				activity.registerReceiver(receiver, intentFilter);
			}
		} catch (Exception e) {
			if (MyApplication.inDebug) e.printStackTrace();
		}

		// A host that does not implement the interface only gets a debug log, and listener stays
		// null.
		try {
    		listener = (OnFooterPageChangeListener) activity;
        } catch (ClassCastException e) {
        	if(MyApplication.inDebug) MyApplication.log(getClass().getName(), "class["+activity.toString()+"]must implements OnFooterPageChangeListener");
        }
    }


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			// Exceptions here are swallowed, including the one unregisterReceiver throws for a
			// receiver that is not registered.
			if (receiver != null && activity != null) activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			if (MyApplication.inDebug) e.printStackTrace();
		}				
	}
	
	/**
	 * Used by the receiver after one person's data changes; unlike refreshFooterPage it keeps the
	 * existing adapter.
	 */
	public void refreshFooter(boolean needNoticePage) {
		if (needNoticePage) {
			footerPagerAdapter.notifyDataSetChanged();
		} else {
			footerPagerAdapter.notifyDataSetChanged();
		}
    }
	
	/**
	 * Rebuilds the footer pages from the current person list.
	 */
	public void refreshFooterPage()
	{    	
		// Replacing the adapter rebuilds every page; the receiver calls this after reloading the
		// whole person list.
		footerPagerAdapter = new FooterFragmentPagerAdapter(getChildFragmentManager());
		footerPager.setAdapter(footerPagerAdapter);
		footerPagerAdapter.notifyDataSetChanged();

		// Restores the stored index after the adapter swap; the receiver sets it to 0 first when
		// any account exists.
		footerPager.setCurrentItem(Gooson.getCurrentUserIndex());

		setFooterButtonVisibility(Gooson.getCurrentUserIndex());
	}

	/**
	 * unLockFooter undoes this, but recomputes the arrows from the current index rather than
	 * restoring their earlier state.
	 */
	public void lockFooter() {
		btn_left.setVisibility(View.INVISIBLE);
		btn_right.setVisibility(View.INVISIBLE);
		footerPager.setScrollable(false);
	}

	public void unLockFooter() {
		setFooterButtonVisibility(Gooson.getCurrentUserIndex());
		footerPager.setScrollable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.include_footer, container, false);
		
		footerPager = (MyViewPager) v.findViewById(R.id.pager);
		btn_left=(Button)v.findViewById(R.id.down_button_left);
		btn_right =(Button)v.findViewById(R.id.down_button_right);
		updateProgress = (ProgressBar) v.findViewById(R.id.progress);

		try {
			// Any failure while checking the flag or starting the service is printed, and the view
			// is still built.
			boolean isAutoLogin = activity.getIntent().getBooleanExtra("auto login", false);
			if (isAutoLogin) {
				Intent it = new Intent(activity, UpdateMsgIntentService.class);
				it.putExtra("userLogin", true);
				it.putExtra("action", 33);
				activity.startService(it);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//here, for first create footer,we must use getChildFragmentManager(),
		//or fragment'getParentFragment will return null
		footerPagerAdapter = new FooterFragmentPagerAdapter(getChildFragmentManager());

		footerPager.setAdapter(footerPagerAdapter);
		footerPager.setOnPageChangeListener(pageChangeListener);
		footerPager.setCurrentItem(Gooson.getCurrentUserIndex());

		btn_left.setOnClickListener(click_footer_left);
		btn_right.setOnClickListener(click_footer_right);

		setFooterButtonVisibility(Gooson.getCurrentUserIndex());
		
		return v;
	}
	
	/**
	 * Both arrow buttons only call setCurrentItem, so this is where a new index reaches Gooson,
	 * the arrows and the host.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() 
	{
		@Override
		public void onPageSelected(int position) {		
			Gooson.setCurrentUserIndex(position);
			FooterBarFragment.this.setFooterButtonVisibility(position);
			FooterBarFragment.this.listener.onFooterBarChangePage();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	
	}; 

	private View.OnClickListener click_footer_left=new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {			

			sendEventToGA("Footer_Bar", "Click_Change_User_Left");

			// Keeps the index at 0 or above; at page 0 this button is also hidden.
			if(footerPager.getCurrentItem() > 0)
			{
				footerPager.setCurrentItem(footerPager.getCurrentItem()-1);
			}
		}    	
	};

	private View.OnClickListener click_footer_right=new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) {			

			sendEventToGA("Footer_Bar", "Click_Change_User_Right");

			// With 3 pages only positions 0 and 1 can move right, to 1 and 2.
			if(footerPager.getCurrentItem() < footerPagerAdapter.getCount()-1)
			{
				footerPager.setCurrentItem(footerPager.getCurrentItem()+1);
			}
		}    	
	};

	/**
	 * With 3 pages: position 0 shows only the right arrow, 2 only the left, 1 both. A count of 0
	 * or 1 is checked first, so a single page shows neither arrow.
	 */
	private void setFooterButtonVisibility(int position)
	{
		if (footerPagerAdapter.getCount() <= 1) {
			btn_left.setVisibility(View.INVISIBLE);
			btn_right.setVisibility(View.INVISIBLE);
		} else if (position == 0)
		{
			btn_left.setVisibility(View.INVISIBLE);
			btn_right .setVisibility(View.VISIBLE);				
		} else if(position == footerPagerAdapter.getCount()-1)
		{
			btn_right.setVisibility(View.INVISIBLE);
			btn_left .setVisibility(View.VISIBLE);	
		}else
		{
			btn_left.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgressBar() {
		if (updateProgress != null) {
			updateProgress.setVisibility(View.INVISIBLE);
		}
	}

	private class UpdateProgressReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( updateProgress == null ) {
				return;
			}

			// A missing return_type reads as 0 and lands in the progress branch.
			int returnType = intent.getIntExtra("return_type",0);
			switch(returnType)
			{
				case 0:
					String updateAccount = intent.getStringExtra("account");
					int updateType = intent.getIntExtra("type", 0);

					int now = intent.getIntExtra("now", 0);
					int total = intent.getIntExtra("total", 0);

					MyApplication.log(TAG, String.format("update[%s] of [%s] - progress[%s/%s]",
							updateType,updateAccount, now, total));

					// A total of 0 leaves the bar untouched; now 3 of total 10 shows the bar at
					// 3/10, while now 0 sets the max but no progress.
					if (total > 0) {

						if (updateProgress != null) {
							updateProgress.setVisibility(View.VISIBLE);
							updateProgress.setMax(total);
						}

						if (now > 0) {
							if (updateProgress != null) {
								updateProgress.setProgress(now);
							}
						}
					}
					break;
				case 2:
				case 3:

					hideProgressBar();
					break;
				case 1:
					if (intent.getIntExtra("type", -1) == 11) {

						String account = intent.getStringExtra("account");

						// Reads the cached JSON saved under "info_" plus the account; only the
						// first array element supplies name and phone.
						String json = Util.readDataFromCatch(activity, "info_" + account);
						MyApplication.log(TAG, "load data[" + json + "]");

						try {

							JSONArray array = new JSONArray(json);

							JSONObject personJson = array.getJSONObject(0);

							String name = personJson.optString("name","");
							String phone = personJson.optString("phone", "");

							// An empty or missing name stops before any update and just hides the
							// bar.
							if (name.equals("")) {
								MyApplication.log(TAG, "no name");
								hideProgressBar();
								return;
							}

							boolean updateResult = Gooson.updateData(account, name, phone) > 0;
							MyApplication.log(TAG, "refresh footer[" + updateResult + "]");
							Gooson.ReadPersonFromDB();

							refreshFooter(false);

						} catch (JSONException e) {
							// A JSON error skips the update and refresh, but the bar is still
							// hidden below.
							if (MyApplication.inDebug) e.printStackTrace();
						}

						hideProgressBar();
					} else if (intent.getIntExtra("type", -1) == 33) {
						Gooson.ReadPersonFromDB();

						// With at least one account the selection resets to the first and login
						// state becomes true; the pager is rebuilt in either case.
						if (Gooson.getUserAccountArray().size() > 0) {
							Gooson.setCurrentUserIndex(0);
							Gooson.setLoginState(true);
						} else {
							MyApplication.log(TAG, getString(R.string.alert_account_no_caretarget));
						}

						refreshFooterPage();

						hideProgressBar();
					} else {
						hideProgressBar();
					}
					break;
				default:
					break;
			}
		}
	}
}
