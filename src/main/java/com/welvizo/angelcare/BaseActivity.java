/*
 * Abstract FragmentActivity base that its subclasses share for pause tracking, swapping fragments
 * into the fragment_container, showing custom dialogs and progress spinners, and sending Google
 * Analytics events through an EasyTracker. onCreate must run first, because it fetches the tracker
 * that onPause, onDestroy and the sendEventToGA overloads use, and it installs a parser on the
 * default exception reporter. changeCenterFragment keeps the last "chart" and "list" fragments in
 * fields, so opening one pops the other's back-stack entry. It also clears the back-button flag
 * and sets it again through a delayed Handler check. Subclasses supply their own text sizing and
 * back handling.
 */
package com.welvizo.angelcare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.Arrays;

/**
 * The base activity for activity lifecycle support.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Set false in onStart and true in onPause, so subclasses can tell whether the activity is
	 * between those two callbacks.
	 */
	protected boolean isPause = false;
	/**
	 * The single progress dialog this activity tracks; showProgress and showWaitProgress replace
	 * it and hideProgress dismisses it.
	 */
	ProgressDialog updatingProgress = null;

	/**
	 * Last fragments passed to changeCenterFragment with the tag "chart" or "list"; each is
	 * cleared when the other kind replaces it.
	 */
	Fragment chart = null, list = null;

	EasyTracker easyTracker = null;

	Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	// 阻止Double Click
	public boolean BACK_BUTTON_IS_AVAILABLE = true;
	/**
	 * Counts changeCenterFragment calls since the last delayed check; each check resets it to
	 * zero.
	 */
	private int BACK_BUTTON_PRESSED_INDEX = 0;
	/**
	 * Handler on the thread that creates the activity, used for the 500 ms back-button re-enable
	 * check.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		easyTracker = EasyTracker.getInstance(this);

		// Only a default handler that is an ExceptionReporter gets the parser below, so crash
		// reports carry the full stack trace text; any other handler is left untouched.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (uncaughtExceptionHandler instanceof ExceptionReporter) {
			ExceptionReporter reporter = (ExceptionReporter) uncaughtExceptionHandler;
			reporter.setExceptionParser(new AnalyticsExceptionParser());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;

		// Clears the tracker's "&cd" (screen name) field so later hits are not sent under this
		// screen.
		easyTracker.set("&cd", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		easyTracker.set("&cd", null);
	}

	public abstract void setLayoutTextSize();

	public abstract void clickBack();

	public void setHeaderTitle(String title) {
		TextView txtHeaderTitle = (TextView) findViewById(R.id.text_title);
		txtHeaderTitle.setText(title);
	}

	protected Fragment changeCenterFragment(Fragment frag, String tagName,
			boolean isAddToBackStack) {
		// Back stays disabled until a 500 ms check sees no further call. With one call the index
		// is 1, so after 500 ms the run finds 1, resets it and re-enables back. With two quick
		// calls the index is 2, so the first run resets it to 0 and posts itself again, and the
		// flag returns to true once a later run finds the index at most 1.
		BACK_BUTTON_IS_AVAILABLE = false;

		BACK_BUTTON_PRESSED_INDEX++;
		Runnable run = new Runnable() {

			@Override
			public void run() {
				if (BACK_BUTTON_PRESSED_INDEX > 1) {
					BACK_BUTTON_PRESSED_INDEX = 0;
					handler.postDelayed(this, 500);
				} else {
					BACK_BUTTON_PRESSED_INDEX = 0;
					BACK_BUTTON_IS_AVAILABLE = true;
				}
			}
		};
        handler.postDelayed(run, 500);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MyApplication.log("BASE", "begin remove fragment");

		// Replace whatever is in the fragment_container view with this
		// fragment, and add the transaction to the back stack if needed
		ft.replace(R.id.fragment_container, frag, tagName);
		// Remembers the fragment by tag so the next switch to the other tag knows which entry to
		// pop.
		if (tagName.equals("chart")) {
			chart = frag;
		} else if (tagName.equals("list")) {
			list = frag;
		}

		// Switching between chart and list pops the other's named back-stack entry and any entries
		// above it, and nulls the field so that pop is not repeated.
		if (tagName.equals("list") && chart != null) {
			fm.popBackStack("chart", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			chart = null;
		} else if (tagName.equals("chart") && list != null) {
			fm.popBackStack("list", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			list = null;
		}

		// The entry is named with tagName, which is the name the popBackStack calls above look up.
		if (isAddToBackStack)
			ft.addToBackStack(tagName);
		MyApplication.log("BASE",
				"finish add fragment[" + frag.getClass().getName() + "]");
		ft.commit();
		MyApplication.log("BASE", "finish commit()");
		return frag;
	}

	public void removeAllBackFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public String getActivityName() {
		return getClass().getName();
	}

	public void setTextSize(int resId, TextSize textSize) {
		MyApplication.setTextSize(findViewById(resId), textSize);
	}

	public void startActivity(Class<?> act) {
		startActivity(new Intent(this, act));
	}

	public void showCustomDialog(String title, String msg, boolean isCancel,
			String btn1, CustomDialogInterface.onClickListener clickEvent1, String btn2,
			CustomDialogInterface.onClickListener clickEvent2, String btn3,
			CustomDialogInterface.onClickListener clickEvent3) {
		CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogTheme1);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(isCancel);
		dialog.setLeftButton(btn1, clickEvent1);
		dialog.setCenterButton(btn2, clickEvent2);
		dialog.setRightButton(btn3, clickEvent3);
		dialog.show();
	}

	public void showCustomDialog(String title, String msg, boolean isCancel,
			String btn1, CustomDialogInterface.onClickListener clickEvent1, String btn2,
			CustomDialogInterface.onClickListener clickEvent2) {
		CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogTheme1);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(isCancel);
		dialog.setLeftButton(btn1, clickEvent1);
		dialog.setRightButton(btn2, clickEvent2);
		dialog.show();
	}

	public void showCustomDialog(String title, String msg, boolean isCancel,
			String btn, CustomDialogInterface.onClickListener clickEvent) {
		CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogTheme1);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(isCancel);
		dialog.setCenterButton(btn, clickEvent);
		dialog.show();
	}

	public void showAlert(String message) {

		CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogTheme1);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(message);
		dialog.setCancelable((true));
		dialog.setCenterButton(getString(R.string.btn_confirm), null);

		// Skips showing while the activity is finishing, since the dialog needs a live window.
		if (!isFinishing())
			dialog.show();
	}

	public void popWebPage(String url) {
		try {
			// Hands the URL to whatever app handles ACTION_VIEW; if none does, or starting fails,
			// the exception is printed and ignored.
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			this.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void sendEventToGA(String category, String label) {
		// Action is fixed to "Btn_Click" and the value is left null; the other overloads take them
		// as arguments.
		easyTracker.send(MapBuilder.createEvent(category, "Btn_Click", label, // label
				null) // value
				.build());
	}

	protected void sendEventToGA(String category, String action, String label) {
		easyTracker.send(MapBuilder.createEvent(category, action, label, // label
				null) // value
				.build());
	}

	protected void sendEventToGA(String category, String action, String label,
			Long Value) {
		easyTracker.send(MapBuilder.createEvent(category, action, label, // label
				Value) // value
				.build());
	}

	/**
	 * Formats a crash as thread name, message, localized message, cause and the whole stack trace
	 * joined by Arrays.toString, one field per line.
	 */
	public class AnalyticsExceptionParser implements ExceptionParser {

		@Override
		public String getDescription(String threadName, Throwable t) {
			String description = "threadName = " + threadName + "\ngetMessage()= "
					+ t.getMessage() + "\ngetLocalizedMessage()="
					+ t.getLocalizedMessage() + "\ngetCause()="
					+ t.getCause() + "\ngetStackTrace()="
					+ Arrays.toString(t.getStackTrace());

			return description;
		}

	}

	public void showWaitProgress() {
		try {
			// Dismisses any dialog still showing before the reference is replaced, so only one
			// progress dialog is tracked; any exception here is swallowed.
			hideProgress();
			if (!this.isFinishing()) {
				updatingProgress = ProgressDialog.show(this,
						getString(R.string.app_name),
						getString(R.string.alert_wait));
			}
		} catch (Exception e) {
		}
	}

	public void showProgress(String title, String msg) {
		try {
			hideProgress();
			if (!this.isFinishing()) {
				updatingProgress = ProgressDialog.show(this, title, msg);
			}
		} catch (Exception e) {
		}
	}

	public void hideProgress() {
		try {
			// Does nothing when the activity is finishing, when no dialog was ever shown, or when
			// it is already dismissed.
			if (!this.isFinishing() && updatingProgress != null
					&& updatingProgress.isShowing()) {
				updatingProgress.dismiss();
			}
		} catch (Exception e) {
		}
	}

}
