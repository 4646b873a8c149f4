// Stand-in for the GCM client library's GCMBroadcastReceiver: the manifest receiver of the c2dm
// intents, which passes each one on to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMRegistrar.startGCMIntentService(context, new Intent(intent));
	}
}
