package com.welvizo.angelcare.own_position_util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Switches the phone's Wi-Fi on, so that the own-position screens can scan access points.
 */
public class WifiAdmin {
	private final WifiManager wifiManager;

	public WifiAdmin(Context context) {
		// The application context is used, so no activity is held.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Enables Wi-Fi when it is off. */
	public void openWifi() {
		// Does nothing when the service is missing or Wi-Fi is already on.
		if (wifiManager != null && !wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}
}
