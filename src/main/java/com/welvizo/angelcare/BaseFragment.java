/*
 * Base fragment that ties each fragment to its host. On attach it casts the activity to
 * MainPageActivity, fetches the EasyTracker and installs a crash-description parser. On resume it
 * registers itself as the current fragment and sets the header bar's back button. It keeps one
 * progress dialog and one alert builder so repeated calls do not stack dialogs, and it wraps
 * Analytics event sending. onAttach must run before sendEventToGA or onDetach, because only
 * onAttach sets easyTracker.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Arrays;

public class BaseFragment extends Fragment {

	/**
	 * Stays null when the host is not a MainPageActivity, in which case onResume skips
	 * setNowFragment.
	 */
	private MainPageInterface listener = null;

	ProgressDialog updatingProgress = null;
	/**
	 * Builder of the last alert; showAlert checks it so it does not open a second alert over one
	 * still showing.
	 */
	CustomDialog.Builder builder = null;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host of any other class throws ClassCastException here, which is printed and
			// leaves listener null.
			listener = (MainPageActivity) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("onAttach");
		
		easyTracker = EasyTracker.getInstance(activity);
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (uncaughtExceptionHandler instanceof ExceptionReporter) {
		  ExceptionReporter reporter =
		      (ExceptionReporter) uncaughtExceptionHandler;
		  reporter.setExceptionParser(new AnalyticsExceptionParser());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (listener != null) {
			listener.setNowFragment(this);
		}

		try {
			// The header bar sits in the activity's R.id.fragment_header slot; a failed cast or a
			// null activity is caught and printed.
			HeaderBarFragment headerBarFragment = (HeaderBarFragment) this
					.getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.fragment_header);

			if (headerBarFragment != null) {
				// The back button is hidden only on MainPageFragment and shown for every other
				// subclass.
				if (this instanceof MainPageFragment) {
					headerBarFragment.setBackButtonIsShow(false);
				} else {

					headerBarFragment.setBackButtonIsShow(true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a progress dialog left open so it does not outlive the fragment.
		this.hideProgress();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("onStop");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// Sets the tracker's screen field to "View_Device_State" when the fragment leaves its
		// activity.
		easyTracker.set("&cd", "View_Device_State");
	}

	public boolean isWaitProgressShowing(){
		return (updatingProgress == null) ? false : updatingProgress.isShowing();
	}
	
	public void showWaitProgress(Context context) {
		// Returns without change while a dialog is already showing, so repeated calls keep a
		// single spinner.
		if (updatingProgress == null || !updatingProgress.isShowing()) {
			try {
				this.hideProgress();
				// getActivity() is null once the fragment is detached; the resulting exception is
				// swallowed and no dialog appears. A null context is also skipped.
				if (!this.getActivity().isFinishing() && context != null) {
					updatingProgress = ProgressDialog.show(context,
							getString(R.string.app_name),
							getString(R.string.alert_wait));
				}
			} catch (Exception e) {
			}
		}
	}

	public void showProgress(Context context, String title, String msg) {
		try {
			this.hideProgress();
			if (!this.getActivity().isFinishing() && context != null) {
				updatingProgress = ProgressDialog.show(context, title, msg);
			}
		} catch (Exception e) {
		}
	}

	public void hideProgress() {
		try {
			// When detached, the exception from getActivity() is caught and the dialog is left as
			// it is.
			if (!this.getActivity().isFinishing() && updatingProgress != null
					&& updatingProgress.isShowing()) {
				updatingProgress.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public void showAlert(int msgId) {
		showAlert(getString(msgId));
	}
	
	public void showAlert(String msg) {
		// Apart from this detach check, any failure while building or showing is printed, and only
		// in debug builds.
		if (!isDetached()) {
			try{
				// A new alert is built only when none exists yet or the previous one is no longer
				// showing, so a message that arrives while an alert is open is dropped.
				if(builder == null) {
					builder = new CustomDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.text_alert))
							.setMessage(msg)
							.setCenterButton(getString(R.string.btn_confirm), null)
							.create().show();
				}else if(!builder.isShowing()){
					builder = new CustomDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.text_alert))
							.setMessage(msg)
							.setCenterButton(getString(R.string.btn_confirm), null)
							.create().show();
				}
			} catch (Exception e) {
				if (MyApplication.inDebug) {
					e.printStackTrace();
				}
			}
		}
	}
	
	EasyTracker easyTracker = null ;
	Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	/**
	 * Uses the easyTracker set in onAttach, with the action fixed to "Btn_Click" and a null value.
	 */
	protected void sendEventToGA(String category, String label) {
		easyTracker.send(MapBuilder.createEvent(category,
						"Btn_Click",
						label, // label
						null) // value
				.build());
	}

	protected void sendEventToGA(String category, String action, String label) {
		easyTracker.send(MapBuilder.createEvent(category,
						action,
						label, // label
						null) // value
				.build());
	}

	protected void sendEventToGA(String category, String action, String label,
			Long Value) {
		easyTracker.send(MapBuilder.createEvent(category,
						action,
						label, // label
						Value) // value
				.build());
	}

	/**
	 * Builds the same crash text as the activity's parser: thread name, messages, cause and full
	 * stack trace.
	 */
	public class AnalyticsExceptionParser implements ExceptionParser {
	
	    @Override
	    public String getDescription(String threadName, Throwable t) {
	    	String description = "threadName = " + threadName 
	    	+ "\ngetMessage()= " + t.getMessage()
	    	+ "\ngetLocalizedMessage()=" + t.getLocalizedMessage()
	    	+ "\ngetCause()=" + t.getCause()
	    	+ "\ngetStackTrace()=" + Arrays.toString(t.getStackTrace());
	    	
	        return description;
	    }
	    
	}
}
