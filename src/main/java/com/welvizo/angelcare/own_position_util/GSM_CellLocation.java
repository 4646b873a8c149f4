/*
 * Collects the cells the telephony service reports and passes them to one OnGSMListeners as five
 * parallel string lists, where index i in every list describes the same cell. GSM, WCDMA and LTE
 * entries are read from getAllCellInfo; other cell types are skipped. When that adds nothing, the
 * serving GSM cell from getCellLocation and the network operator code are used instead. The
 * PhoneStateListener is only registered and unregistered here; reacting to its callbacks is left
 * to whoever supplied it.
 */
package com.welvizo.angelcare.own_position_util;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone cells around the phone (serving cell first). Each query reports parallel lists of
 * MCC, MNC, LAC (TAC on LTE), cell id and signal (dBm) to OnGSMListeners. The given
 * PhoneStateListener is registered for cell and signal changes.
 */
public class GSM_CellLocation {

	public interface OnGSMListeners {
		void onGsmParam(ArrayList<String> MCC, ArrayList<String> MNC, ArrayList<String> LAC,
				ArrayList<String> CELL_ID, ArrayList<String> RSSI);
	}

	private final TelephonyManager telephonyManager;
	private final PhoneStateListener phoneStateListener;
	private OnGSMListeners gsmListeners;

	public GSM_CellLocation(Context context, PhoneStateListener listener) {
		telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = listener;
	}

	public void setOnGSMListeners(OnGSMListeners listeners) {
		gsmListeners = listeners;
	}

	public void register_GsmLocation_Listener() {
		if (telephonyManager == null || phoneStateListener == null) return;
		try {
			// Listens for both cell changes and signal strength. A missing permission is only
			// printed.
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void unregister_GsmLocation_Listener() {
		if (telephonyManager == null || phoneStateListener == null) return;
		// LISTEN_NONE drops both events registered above.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/** Reads the cells and reports them. */
	public void GsmLocation() {
		// Without a listener nothing is read.
		if (telephonyManager == null || gsmListeners == null) return;
		ArrayList<String> mcc = new ArrayList<String>();
		ArrayList<String> mnc = new ArrayList<String>();
		ArrayList<String> lac = new ArrayList<String>();
		ArrayList<String> cid = new ArrayList<String>();
		ArrayList<String> rssi = new ArrayList<String>();
		try {
			// A null result skips the loop and falls through to the fallback below.
			List<CellInfo> cells = telephonyManager.getAllCellInfo();
			if (cells != null) {
				for (CellInfo info : cells) {
					if (info instanceof CellInfoGsm) {
						CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
						add(mcc, mnc, lac, cid, rssi, id.getMcc(), id.getMnc(), id.getLac(), id.getCid(),
								((CellInfoGsm) info).getCellSignalStrength().getDbm());
					} else if (info instanceof CellInfoWcdma) {
						CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
						add(mcc, mnc, lac, cid, rssi, id.getMcc(), id.getMnc(), id.getLac(), id.getCid(),
								((CellInfoWcdma) info).getCellSignalStrength().getDbm());
					} else if (info instanceof CellInfoLte) {
						CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
						// LTE has no LAC or GSM cell id, so the TAC and the CI fill those slots.
						add(mcc, mnc, lac, cid, rssi, id.getMcc(), id.getMnc(), id.getTac(), id.getCi(),
								((CellInfoLte) info).getCellSignalStrength().getDbm());
					}
				}
			}
			// The fallback runs whenever no GSM, WCDMA or LTE entry was added, including when
			// getAllCellInfo returned null or an empty list.
			if (cid.isEmpty()) {
				// Phones that give no cell list still give the serving GSM cell
				CellLocation location = telephonyManager.getCellLocation();
				String operator = telephonyManager.getNetworkOperator();
				// The operator string holds the 3-digit MCC followed by the MNC, so at least 5
				// characters are required. Example: "12345" gives MCC "123" and MNC "45".
				if (location instanceof GsmCellLocation && operator != null && operator.length() >= 5) {
					GsmCellLocation gsm = (GsmCellLocation) location;
					mcc.add(operator.substring(0, 3));
					mnc.add(operator.substring(3));
					lac.add(String.valueOf(gsm.getLac()));
					cid.add(String.valueOf(gsm.getCid()));
					// The fallback has no signal value, so RSSI gets "" to keep all five lists the
					// same length.
					rssi.add("");
				}
			}
		} catch (SecurityException e) {
			// A permission failure keeps whatever was collected so far, and the listener is still
			// called below.
			e.printStackTrace();
		}
		// Reached on every call that passed the early return, even with five empty lists when no
		// cell was found.
		gsmListeners.onGsmParam(mcc, mnc, lac, cid, rssi);
	}

	private static void add(ArrayList<String> mcc, ArrayList<String> mnc, ArrayList<String> lac,
			ArrayList<String> cid, ArrayList<String> rssi, int vMcc, int vMnc, int vLac, int vCid, int vDbm) {
		// All five lists grow together, so their indexes stay aligned.
		mcc.add(value(vMcc));
		mnc.add(value(vMnc));
		lac.add(value(vLac));
		cid.add(value(vCid));
		rssi.add(value(vDbm));
	}

	// Unknown fields are Integer.MAX_VALUE
	private static String value(int v) {
		// Example: an unknown LAC of 2147483647 becomes "", while a dBm of -85 becomes "-85".
		return v == Integer.MAX_VALUE ? "" : String.valueOf(v);
	}
}
