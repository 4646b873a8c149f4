package com.welvizo.angelcare.map;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A fragment that shows an Activity inside it. The activity named by getActivityClass() is made
 * and created when the fragment's view is made, as a child of the fragment's activity, and its
 * window's decor view becomes the fragment's view. The hosted activity then follows the
 * fragment's life cycle (start, resume, pause, stop, destroy). It must be declared in the
 * manifest.
 *
 * The activity is made with Instrumentation's public newActivity/callActivityOn* calls, the same
 * job LocalActivityManager did before it was deprecated.
 */
public abstract class ActivityHostFragment extends Fragment {

	private static final String KEY_STATE = "hostedActivityState";
	private static final String ACTIVITY_ID = "hosted";

	/**
	 * One Instrumentation drives every life cycle call of the hosted activity.
	 */
	private final Instrumentation instrumentation = new Instrumentation();
	private Activity hostedActivity = null;
	/**
	 * State saved by the hosted activity; read back in onCreate and handed to its onCreate once.
	 */
	private Bundle hostedState = null;

	protected abstract Class<? extends Activity> getActivityClass();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			hostedState = savedInstanceState.getBundle(KEY_STATE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity is made once per fragment and kept until onDestroy, so a later onCreateView
		// reuses it with its state.
		if (hostedActivity == null) {
			hostedActivity = createHostedActivity();
		}
		View wd = hostedActivity.getWindow().getDecorView();
		// A decor view kept from an earlier view of this fragment is still in its old parent
		ViewParent parent = wd.getParent();
		// A view that still has a parent cannot be added to another, so it is taken out first.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(wd);
		}
		wd.setVisibility(View.VISIBLE);
		wd.setFocusableInTouchMode(true);
		if (wd instanceof ViewGroup) {
			((ViewGroup) wd).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		return wd;
	}

	private Activity createHostedActivity() {
		Activity parent = getActivity();
		Class<? extends Activity> cls = getActivityClass();
		Intent intent = new Intent(parent, cls);
		ActivityInfo info;
		try {
			// Fails when the activity is not declared in the manifest; the manifest entry also
			// supplies the label and theme.
			info = parent.getPackageManager().getActivityInfo(new ComponentName(parent, cls), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(cls.getName() + " is not declared in the manifest", e);
		}
		Activity activity;
		try {
			// The fragment's activity is passed as the parent, so the hosted one is a child
			// activity under the id ACTIVITY_ID.
			activity = instrumentation.newActivity(cls, parent.getBaseContext(), null,
					parent.getApplication(), intent, info, info.loadLabel(parent.getPackageManager()),
					parent, ACTIVITY_ID, null);
		} catch (java.lang.InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// The manifest theme must be set before onCreate so views inflated there use it; 0 means
		// no theme is declared.
		if (info.getThemeResource() != 0) {
			activity.setTheme(info.getThemeResource());
		}
		instrumentation.callActivityOnCreate(activity, hostedState);
		// Cleared so that saved state is never applied to a second activity.
		hostedState = null;
		return activity;
	}

	/** The hosted activity, or null before the fragment has made its view. */
	public Activity getHostedActivity() {
		return hostedActivity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The life cycle calls do nothing until onCreateView has made the activity.
		if (hostedActivity != null) instrumentation.callActivityOnStart(hostedActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hostedActivity != null) instrumentation.callActivityOnResume(hostedActivity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With no hosted activity no state is written, and a restore then creates it with null
		// state.
		if (hostedActivity != null) {
			Bundle state = new Bundle();
			instrumentation.callActivityOnSaveInstanceState(hostedActivity, state);
			outState.putBundle(KEY_STATE, state);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (hostedActivity != null) instrumentation.callActivityOnPause(hostedActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (hostedActivity != null) instrumentation.callActivityOnStop(hostedActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (hostedActivity != null) {
			instrumentation.callActivityOnDestroy(hostedActivity);
			hostedActivity = null;
		}
	}
}
