/*
 * Forwards result broadcasts from UpdateMsgIntentService to a ReceiverListener. Only broadcasts
 * whose KEY_UPDATE_TYPE equals the type fixed at construction are forwarded. Each callback is
 * tagged with the account the receiver was built with. Registering and unregistering the receiver
 * is left to the caller.
 */
package com.welvizo.angelcare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvizo.angelcare.MyApplication;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

	private final String TAG = "receiver";

	/** 要更新的類型 (message type) */
	private int updateType = -1;
	/** 要更新的帳號 */
	private String updateAccount = "";

	/** 接收更新結果的事件 */
	ReceiverListener listener = null;

	public static interface ReceiverListener {
		public void onUpdateFinish(String account);
		public void onUpdateError(String account, String msg);
		public void onUpdateResponseError(String account, String msg);
	}

	public UpdateBroadcastReceiver(String account, int updateType, ReceiverListener listener) {
		updateAccount = account;
		this.updateType = updateType;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MyApplication.log(TAG, "UpdateBroadcastReceiver - intent=[" + intent + "]");

		// A broadcast without the type extra reads as 0.
		int type = intent.getIntExtra(UpdateMsgIntentService.KEY_UPDATE_TYPE, 0);
		// 確認是要更新的類型
		if (updateType == type) {
			switch (intent.getIntExtra(UpdateMsgIntentService.KEY_RETURN_TYPE, 0)) {
				case UpdateMsgIntentService.RETURN_UPDATE_FINISH:
					// Reports the account given to the constructor, not the KEY_ACCOUNT extra in
					// the broadcast, so a result for another account of the same type also reaches
					// this listener.
					listener.onUpdateFinish(updateAccount);
				break;

				case UpdateMsgIntentService.RETURN_UPDATE_ERROR:
					String msg = intent.getStringExtra(UpdateMsgIntentService.KEY_MSG);
					listener.onUpdateError(updateAccount, msg);
				break;

				case UpdateMsgIntentService.RETURN_UPDATE_RESPONSE_ERROR:
					String responseCode = intent.getStringExtra(UpdateMsgIntentService.KEY_MSG);
					listener.onUpdateResponseError(updateAccount, responseCode);
				break;

				// Covers RETURN_PROGRESS and broadcasts with no return-type extra, since both read
				// as 0.
				default:
					MyApplication.log(TAG, "return progress");
				break;
			}
		}
	}
}
