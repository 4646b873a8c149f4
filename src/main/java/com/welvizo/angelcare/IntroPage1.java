/*
 * One page of the intro guide shown by IntroViewPager. Its close icon opens EasyLoginActivity
 * through the static IntroViewPager.activity, finishes the guide with a fade, and clears the
 * stored first-use flag that Intro checks, so later launches go straight to login.
 */
package com.welvizo.angelcare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvizo.angelcare_cn_kiss.R;

public class IntroPage1 extends Fragment {
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		}

		view = (LinearLayout) inflater.inflate(R.layout.intro_page1, container, false);
		((ImageView) view.findViewById(R.id.intro_close)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IntroViewPager.activity, EasyLoginActivity.class);
				try {
					IntroViewPager.activity.startActivity(intent);
					IntroViewPager.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					IntroViewPager.activity.finish();
					// The flag is stored last; if an earlier step throws, it stays set and the
					// guide shows again next launch.
					PrefConstant.setFistUserInstructions(IntroViewPager.activity, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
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
