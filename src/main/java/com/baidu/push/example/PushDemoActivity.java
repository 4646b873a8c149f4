/*
 * Starts the push service with the API key read from this app's manifest meta-data. This happens
 * when the activity opens, and the activity then closes at once without showing anything, or when
 * other code calls the static method directly. If the package or its meta-data bundle is missing,
 * the lookup returns null, and that null is handed to the push manager unchanged.
 */
package com.baidu.push.example;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.welvizo.angelcare.MyApplication;

/**
 * 百度推送的启动：以api key登录推送服务，绑定结果由MyPushMessageReceiver接收，
 * 并保存channel_id和user_id。api key取自manifest中application的meta-data "api_key"。
 */
public class PushDemoActivity extends Activity {
	private static final String TAG = PushDemoActivity.class.getSimpleName();
	public static final String META_API_KEY = "api_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateDisplay();
		// The activity exists only to run the call above, so it finishes in the same onCreate.
		finish();
	}

	/**
	 * Starts (or restarts) the push binding with the application context.
	 */
	public static void updateDisplay() {
		Context context = MyApplication.getAppContext();
		// getAppContext stays null until MyApplication.onCreate has run; in that case push is not
		// started and only an error is logged.
		if (context == null) {
			MyApplication.logE(TAG, "no application context, push not started");
			return;
		}
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, getMetaValue(context, META_API_KEY));
	}

	/**
	 * The application's meta-data value of that name, or null when absent.
	 */
	private static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// An application with no meta-data at all has a null bundle, so it is checked before
			// the lookup.
			return ai.metaData == null ? null : ai.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			MyApplication.logE(TAG, "package not found: " + e.getMessage());
			return null;
		}
	}
}
