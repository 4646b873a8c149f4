/*
 * Base activity that gives subclasses shared progress, alert and message dialogs. Every helper
 * first checks isFinishing, so nothing is shown on an activity that is closing. The single pdialog
 * field holds the current progress dialog, so showProgress can dismiss the previous one before
 * showing the next.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare_cn_kiss.R;

/**
 * 此類別的用途 : SuperActivity, 是此專案用來繼承Activity的超級類別,這個類別的建立目的主要是為了
 * 將經常使用又會影響UI控制的唯並抽取出來,讓所有的Activity來繼承,進而實現同步的功能-> 也就是如果Activity之間有相同的功能, 只要加入該功能到此Activity中就好了
 */

public class SuperActivity extends Activity {
	private ProgressDialog pdialog = null;

	public void showProgress(int resid) {
		showProgress(getString(resid));
	}

	public void showProgress(String msg) {
		if (!isFinishing()) {
			// Dismisses any current progress dialog before the reference is replaced, so at most
			// one tracked dialog stays on screen.
			hideProgress();

			pdialog = ProgressDialog.show(this, getString(R.string.text_alert),
					msg);
		}
	}

	public void hideProgress() {
		if (!isFinishing()) {
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}
		}
	}

	public void showAlert(int resid) {
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.text_alert)).setMessage(resid)
					.setNeutralButton(R.string.btn_confirm, null).create()
					.show();
		}
	}

	/**
	 * Shows a CustomDialog in the CustomDialogTheme1 style whose center confirm button runs
	 * centerButtonListener; the overload below passes no listener.
	 */
	public void showMsg(String msg, View.OnClickListener centerButtonListener) {
		if (!isFinishing()) {
			CustomDialog customDialog = new CustomDialog(this,
					R.style.CustomDialogTheme1);
			customDialog.setTitle(getString(R.string.text_alert));
			customDialog.setMessage(msg);
			customDialog.setCenterButton(getString(R.string.btn_confirm), null,
					centerButtonListener);
			customDialog.show();
		}
	}

	public void showMsg(String msg) {
		if (!isFinishing()) {
			CustomDialog customDialog = new CustomDialog(this,
					R.style.CustomDialogTheme1);
			customDialog.setTitle(getString(R.string.text_alert));
			customDialog.setMessage(msg);
			customDialog.setCenterButton(getString(R.string.btn_confirm), null);
			customDialog.show();
		}
	}
}
