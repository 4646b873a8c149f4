package com.welvizo.angelcare.own_position_util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the access points around the phone. Results go to OnWIFIListeners (every access point)
 * and to OnTopWifiSignalListener (the strongest one): at once from the last scan, and again when
 * the scan that was started delivers new results.
 */
public class WifiAdminManager {

	public interface OnWIFIListeners {
		void onWifiParam(ArrayList<String> ssid, ArrayList<String> mac, ArrayList<String> rssi);
	}

	public interface OnTopWifiSignalListener {
		void onTopWifi(String SSID, String MAC, String RSSI);
	}

	private final Context context;
	private final WifiManager wifiManager;
	private OnWIFIListeners wifiListeners;
	private OnTopWifiSignalListener topWifiSignalListener;
	private BroadcastReceiver scanReceiver;

	public WifiAdminManager(Context context) {
		// The application context is used, so the receiver is not tied to an activity.
		this.context = context.getApplicationContext();
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	public void setOnWIFIListeners(OnWIFIListeners listeners) {
		wifiListeners = listeners;
	}

	/** Sets the listener and reports the strongest access point right away. */
	public void setOnTopWifiSignalListener(OnTopWifiSignalListener listener) {
		topWifiSignalListener = listener;
		// The first report uses the last scan's results, which can be old or empty.
		getTopWifiSignal();
	}

	/** Starts a scan and reports every access point. */
	public void WifiScan() {
		startScan();
		// Reports the current results now; results of the new scan come through the receiver.
		reportAll();
	}

	/** Starts a scan and reports the strongest access point. */
	public void getTopWifiSignal() {
		startScan();
		reportTop();
	}

	private void startScan() {
		if (wifiManager == null) return;
		// At most one receiver is registered; scans started before results arrive share it.
		if (scanReceiver == null) {
			scanReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					// Ignores a broadcast that comes after this receiver was unregistered and
					// cleared.
					if (scanReceiver != this) return; // already handled
					// One shot: each receiver reports once and then removes itself.
					context.unregisterReceiver(this);
					scanReceiver = null;
					// Both listeners get the new results, whichever method started the scan.
					reportAll();
					reportTop();
				}
			};
			context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
		try {
			wifiManager.startScan();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private List<ScanResult> results() {
		List<ScanResult> list = null;
		try {
			if (wifiManager != null) list = wifiManager.getScanResults();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Never null; empty when results cannot be read.
		return list != null ? list : new ArrayList<ScanResult>();
	}

	private void reportAll() {
		if (wifiListeners == null) return;
		ArrayList<String> ssid = new ArrayList<String>();
		ArrayList<String> mac = new ArrayList<String>();
		ArrayList<String> rssi = new ArrayList<String>();
		for (ScanResult r : results()) {
			ssid.add(r.SSID);
			mac.add(r.BSSID);
			rssi.add(String.valueOf(r.level));
		}
		wifiListeners.onWifiParam(ssid, mac, rssi);
	}

	private void reportTop() {
		if (topWifiSignalListener == null) return;
		ScanResult top = null;
		for (ScanResult r : results()) {
			// The highest level (dBm, less negative is stronger) wins; on a tie the first one is
			// kept.
			if (top == null || r.level > top.level) top = r;
		}
		// No call at all when no access point was found.
		if (top != null) {
			topWifiSignalListener.onTopWifi(top.SSID, top.BSSID, String.valueOf(top.level));
		}
	}
}
