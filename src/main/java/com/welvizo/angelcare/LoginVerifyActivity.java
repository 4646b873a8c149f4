/*
 * Displays the login verification layout and has no input handling of its own.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.os.Bundle;

import com.welvizo.angelcare_cn_kiss.R;

public class LoginVerifyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_verify);
	}
}
