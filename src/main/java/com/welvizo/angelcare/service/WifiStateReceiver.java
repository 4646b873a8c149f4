/*
 * Starts UpdateIntentService with the "wificonnect" flag set for every broadcast it receives. It
 * checks neither the action nor the Wi-Fi state and only logs the intent.
 */
package com.welvizo.angelcare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvizo.angelcare.MyApplication;

public class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication.log("WIFI_STATE", "in onRecieve - intent=[" + intent + "]");

        Intent i = new Intent(context, UpdateIntentService.class);
        i.putExtra("wificonnect",true);
        context.startService(i);
    }

}
