/*
 * Wraps the system LocationManager for the GPS provider and turns each Location into latitude and
 * longitude strings for one OnGPSListeners. Two separate LocationListener instances, one for
 * continuous updates and one for a single request, both pass their fixes to report. All callbacks
 * are delivered on the main looper. listenerExist tracks only the continuous registration.
 */
package com.welvizo.angelcare.own_position_util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The phone's own GPS position. Fixes go to OnGPSListeners as latitude and longitude strings,
 * both from the continuous listener (setGPSListener) and from a single request
 * (locationServiceInitial).
 */
public class GPSManager {

	public interface OnGPSListeners {
		void onGPSParam(String lat, String Long, String Address, String GPS_status);
	}

	/**
	 * Both values go to requestLocationUpdates: updates come no more often than 5000 ms apart and
	 * only after 5 m of movement.
	 */
	private static final long MIN_TIME = 5000;
	private static final float MIN_DISTANCE = 5;

	private final LocationManager locationManager;
	private OnGPSListeners gpsListeners;
	private boolean listenerExist = false;

	private final LocationListener updatesListener = new PositionListener();
	/**
	 * Kept apart from updatesListener, so the single request and the continuous updates are
	 * separate registrations with the system.
	 */
	private final LocationListener singleListener = new PositionListener();

	public GPSManager(Context context) {
		// The application context is used, and locationManager may be null; the public methods
		// that use it return early in that case.
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** True when the GPS provider is switched on. */
	public static boolean getGpsStatus(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void setOnGPSListeners(OnGPSListeners listeners) {
		gpsListeners = listeners;
	}

	/** Reports the last known fix at once, and asks for one new fix. */
	public void locationServiceInitial() {
		if (locationManager == null) return;
		try {
			Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// A cached fix is reported before the new request is made, so the listener may be
			// called twice: once now and again when the fresh fix arrives.
			if (last != null) report(last);
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, singleListener, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			// A missing permission or an absent GPS provider is only printed. No new fix is
			// reported then.
			e.printStackTrace();
		}
	}

	/** Starts the continuous GPS updates. */
	public void setGPSListener() {
		if (locationManager == null) return;
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE,
					updatesListener, Looper.getMainLooper());
			// Set only after the request returns without an exception, so a failed request leaves
			// the flag as it was.
			listenerExist = true;
		} catch (SecurityException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/** Stops the continuous updates and any pending single request. */
	public void rmoveGPSListener() {
		if (locationManager == null) return;
		locationManager.removeUpdates(updatesListener);
		locationManager.removeUpdates(singleListener);
		listenerExist = false;
	}

	public boolean isGPSListenerExist() {
		return listenerExist;
	}

	private void report(Location location) {
		if (gpsListeners == null) return;
		// "1" when the provider is enabled and "0" otherwise. The address argument is always "" in
		// this class.
		String status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0";
		gpsListeners.onGPSParam(String.valueOf(location.getLatitude()),
				String.valueOf(location.getLongitude()), "", status);
	}

	private class PositionListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
