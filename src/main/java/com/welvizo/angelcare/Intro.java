/*
 * Splash screen that shows the logo through Universal Image Loader and then routes the user. Only
 * onLoadingComplete navigates: 500 ms later it opens EasyLoginActivity when the stored first-use
 * flag is false, first clearing and destroying the image loader, or IntroViewPager when the flag
 * is true. A failed or cancelled logo load leaves the splash showing. Back and the menu key are
 * swallowed, so the timer is the only exit.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.welvizo.angelcare_cn_kiss.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class Intro extends BaseActivity {

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro);

		ImageView intro_logo = (ImageView) findViewById(R.id.intro_logo);
		// The singleton must be initialised with a configuration before displayImage is called on
		// it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getBaseContext()));
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.intro_logo, intro_logo, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Posted on a Handler created on the UI thread, so the redirect runs there after
				// the delay.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The IntroPage fragments set this flag to false when their close icon is
						// tapped, so later launches skip the guide.
						if (!PrefConstant.getFistUserInstructions(Intro.this)) {
							Intent intent = new Intent(Intro.this, EasyLoginActivity.class);
							// Clearing the task removes the splash from the back stack, so back
							// from the next screen does not return here.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							try {
								// The loader is torn down only on the login path; the guide path
								// keeps it.
								ImageLoader.getInstance().clearDiskCache();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().destroy();
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Intent intent = new Intent(Intro.this, IntroViewPager.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							try {
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 500);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {}
		});
	}

	/**
	 * Left empty so back does nothing on the splash.
	 */
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the menu key; all other keys go to the default handling.
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setLayoutTextSize() {
		
	}

	@Override
	public void clickBack() {
		
	}
}
