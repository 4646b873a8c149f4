/*
 * Runs a three-tab "own position" screen (map, Wi-Fi, GSM) that swaps a child fragment into
 * own_position_fragment_container. Wi-Fi scan results come from WifiAdminManager and cell data
 * from GSM_CellLocation. Their listener callbacks store the latest lists in fields and rebroadcast
 * them locally under WIFI_CHANGE_TAG or GSM_CHANGE_TAG, so an open OwnPositionListFragment can
 * refresh. Rescans are triggered by system Wi-Fi broadcasts registered while resumed and by
 * phone-state callbacks in GsmReceiver; the first scans are posted one second after the view is
 * built. Opening a list tab packs the stored lists and POSITION_TYPE_TAG into the new fragment's
 * arguments, and TAB_TAG makes a rebuilt view reopen the last tab.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvizo.angelcare.own_position_util.GSM_CellLocation;
import com.welvizo.angelcare.own_position_util.WifiAdminManager;
import com.welvizo.angelcare.util.FastDoubleClickCheck;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class OwnPositionFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener{
    private static final String TAG = "OwnPositionFragment";
    private View view;
    /**
     * Set in onAttach by casting the host activity to MainPageActivity; each tab click uses it to
     * reset the header's right button.
     */
    MainPageInterface listener = null;
    UpdateReceiver updateReceiver = null;
    Activity activity = null;
    /**
     * Selected tab, one of MAP_TAG, WIFI_TAG or GSM_TAG. It starts at MAP_TAG (0), so a first-time
     * view opens the map, and onCreateView switches on it to pick the initial child.
     */
    private int TAB_TAG = 0;
    /**
     * Argument key that OwnPositionListFragment reads to choose its layout; the WIFI_TAG value 1
     * and GSM_TAG value 2 here must match the constants of the same names in that class.
     */
    public  static final String POSITION_TYPE_TAG = "position_type";
    private static final int MAP_TAG = 0;
    private static final int WIFI_TAG = 1;
    private static final int GSM_TAG = 2;
    private Button warm_setting_own_position_map_Btn;
    private Button warm_setting_own_position_wifi_Btn;
    private Button warm_setting_own_position_gsm_Btn;
    /**
     * Button of the tab being shown; it is disabled so the visible tab cannot be reopened by
     * pressing it again.
     */
    private Button btnSelectTab;
    /**
     * Local broadcast actions; OwnPositionListFragment builds its IntentFilter from these same
     * constants, so renaming them here is enough to keep both sides in step.
     */
    public static final String WIFI_CHANGE_TAG = "ownPosition_wifi_change";
    public static final String GSM_CHANGE_TAG = "ownPosition_gsm_change";
    private WifiAdminManager wifiManager;
    private GSM_CellLocation gsm_CellLocation;
    /**
     * Latest scan results as parallel lists: index i of SSID_List, MAC_List and WIFI_RSSI_list
     * describe the same access point, and likewise CELL_ID_list and GSM_RSSI_list for one cell.
     * They stay null until the first callback, and a list tab opened before then passes nulls,
     * which the list fragment shows as an empty table.
     */
    private ArrayList<String> SSID_List;
    private ArrayList<String> MAC_List;
    private ArrayList<String> WIFI_RSSI_list;
    private ArrayList<String> CELL_ID_list;
    private ArrayList<String> GSM_RSSI_list;
    private  WifiReceiver wifiReceiver;
    private GsmReceiver gsmReceiver;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity type.
        listener = (MainPageActivity) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_warm_setting_own_position, container, false);
        activity = getActivity();
        warm_setting_own_position_map_Btn = (Button)view.findViewById(R.id.warm_setting_own_position_map_Btn);
        warm_setting_own_position_wifi_Btn = (Button)view.findViewById(R.id.warm_setting_own_position_wifi_Btn);
        warm_setting_own_position_gsm_Btn = (Button)view.findViewById(R.id.warm_setting_own_position_gsm_Btn);
        warm_setting_own_position_map_Btn.setOnClickListener(new ClickEvent());
        warm_setting_own_position_wifi_Btn.setOnClickListener(new ClickEvent());
        warm_setting_own_position_gsm_Btn.setOnClickListener(new ClickEvent());
        // All three buttons start enabled; only the selected one is disabled after the switch
        // below.
        warm_setting_own_position_map_Btn.setEnabled(true);
        warm_setting_own_position_wifi_Btn.setEnabled(true);
        warm_setting_own_position_gsm_Btn.setEnabled(true);

        // The receiver is handed to GSM_CellLocation, and its callbacks read the gsm_CellLocation
        // field assigned on the next line, so both exist before any scan is started.
        gsmReceiver = new GsmReceiver();
        wifiManager = new WifiAdminManager(activity);
        gsm_CellLocation = new GSM_CellLocation(activity,gsmReceiver);
        gsm_CellLocation.setOnGSMListeners(new GSM_CellLocation.OnGSMListeners() {
            @Override
            public void onGsmParam(ArrayList<String> MCC_list, ArrayList<String> MNC_list, ArrayList<String> LAC_list, ArrayList<String> CELL_ID_list, ArrayList<String> RSSI_list) {
                // Kept for later tab switches, which copy these fields into new arguments; the
                // broadcast below updates a GSM list that is already open.
                OwnPositionFragment.this.CELL_ID_list = CELL_ID_list;
                OwnPositionFragment.this.GSM_RSSI_list = RSSI_list;

                Intent intent = new Intent(GSM_CHANGE_TAG);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("CELL_ID_list",CELL_ID_list);
                bundle.putStringArrayList("RSSI_list",RSSI_list);
                intent.putExtras(bundle);
                // LocalBroadcastManager delivers only to receivers registered in this app process,
                // here the UpdateReceiver of an open OwnPositionListFragment.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });
        wifiManager.setOnWIFIListeners(new WifiAdminManager.OnWIFIListeners() {
            @Override
            public void onWifiParam(ArrayList<String> ssid_list, ArrayList<String> mac_list, ArrayList<String> rssi_list) {
                // Stored for the next Wi-Fi tab opening, then broadcast with keys "SSID_List",
                // "MAC_List" and "RSSI_List". Note the capital L, unlike the GSM keys above.
                OwnPositionFragment.this.SSID_List = ssid_list;
                OwnPositionFragment.this.MAC_List = mac_list;
                OwnPositionFragment.this.WIFI_RSSI_list = rssi_list;
                Intent intent = new Intent(WIFI_CHANGE_TAG);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("SSID_List",ssid_list);
                bundle.putStringArrayList("MAC_List",mac_list);
                bundle.putStringArrayList("RSSI_List",rssi_list);
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        // The Handler posts to the thread running onCreateView, the main thread. After 1000 ms it
        // starts one GSM read and one Wi-Fi scan, whose results arrive through the two listeners
        // registered above.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gsm_CellLocation.GsmLocation();
                wifiManager.WifiScan();
            }
        },1000);



        //选中显示的页面
        switch(TAB_TAG){
            // On a first view TAB_TAG is MAP_TAG. On a rebuilt view it is the last tab clicked,
            // and the Wi-Fi and GSM bundles carry whatever the listeners stored last.
            case MAP_TAG:
                btnSelectTab = warm_setting_own_position_map_Btn;
                // needBack is false, so tab changes replace the child without adding back-stack
                // entries.
                changeCenterFragment(new BaiduMapOwnPosition(),"BaiduMapOwnPosition", null, false);
                break;
            case WIFI_TAG:
                btnSelectTab = warm_setting_own_position_wifi_Btn;
                Bundle wifi_bundle = new Bundle();
                wifi_bundle.putStringArrayList("SSID_List",SSID_List);
                wifi_bundle.putStringArrayList("MAC_List",MAC_List);
                wifi_bundle.putStringArrayList("RSSI_List",WIFI_RSSI_list);
                wifi_bundle.putInt(POSITION_TYPE_TAG, WIFI_TAG);//OwnPositionWifiListFragment
                changeCenterFragment(new OwnPositionListFragment(),"OwnPositionWifiListFragment", wifi_bundle, false);
                break;
            case GSM_TAG:
                btnSelectTab = warm_setting_own_position_gsm_Btn;
                Bundle gsm_bundle = new Bundle();
                gsm_bundle.putStringArrayList("CELL_ID_list",CELL_ID_list);
                gsm_bundle.putStringArrayList("RSSI_list",GSM_RSSI_list);
                gsm_bundle.putInt(POSITION_TYPE_TAG, GSM_TAG);
                changeCenterFragment(new OwnPositionListFragment(),"OwnPositionGsmListFragment", gsm_bundle, false);
                break;
            default:
                break;
        }

        // Disables the button chosen in the switch, mirroring what ClickEvent does on a tab click.
        btnSelectTab.setEnabled(false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The GSM listener is registered here and unregistered in onPause, so cell updates arrive
        // only while the fragment is resumed; the null check covers a resume without a built view.
        if(gsm_CellLocation != null) gsm_CellLocation.register_GsmLocation_Listener();
        IntentFilter filter = new IntentFilter();
        // Any of these four system actions triggers a new Wi-Fi scan through WifiReceiver.
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        wifiReceiver = new WifiReceiver();
        // A new receiver is created and registered on every resume, and onPause unregisters that
        // same instance, so registrations never pile up.
        activity.registerReceiver(wifiReceiver, filter);
    }
    @Override
    public void onPause() {
        super.onPause();
        if(gsm_CellLocation != null) gsm_CellLocation.unregister_GsmLocation_Listener();
        // Must pair with the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(wifiReceiver);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onFooterBarChangePage() {

    }
//可以用来改变中间内容
    private Fragment changeCenterFragment(Fragment f, String id, Bundle b, boolean needBack) {
        // Uses the activity's support FragmentManager to replace whatever sits in
        // own_position_fragment_container with f under tag id, then returns f.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MyApplication.log("BASE", "begin remove fragment");
        if(b != null) {
            // Arguments are attached before the transaction; every caller passes a newly created
            // fragment, so it is not yet added when setArguments runs.
            f.setArguments(b);
        }
        ft.replace(R.id.own_position_fragment_container, f, id);
        if(needBack) {
            // Adds a back-stack entry only when needBack is true; every call in this class passes
            // false.
            ft.addToBackStack(id);
        }
        MyApplication.log("OwnPositionFragment", "finish add fragment[" + f.getClass().getName() + "]");
        // commit() only schedules the transaction; the new child's views are created later on the
        // main thread, not by the time this method returns.
        ft.commit();
        MyApplication.log("OwnPositionFragment", "finish commit()");
        return f;
    }
    /**
     * Handles all three tab buttons by view id. For each tab it updates TAB_TAG and btnSelectTab,
     * disables only that button, and shows the matching child.
     */
    private class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Runs on every click, including clicks that the double-click check below rejects.
            listener.setRightBtn(0, "", null);
            // When FastDoubleClickCheck reports a fast repeat click, the click changes nothing
            // else.
            if (!FastDoubleClickCheck.isFastDoubleClick()) {
                switch (view.getId()) {
                    case R.id.warm_setting_own_position_map_Btn:
                        TAB_TAG = MAP_TAG;
                        warm_setting_own_position_map_Btn.setEnabled(false);
                        warm_setting_own_position_wifi_Btn.setEnabled(true);
                        warm_setting_own_position_gsm_Btn.setEnabled(true);
                        btnSelectTab = warm_setting_own_position_map_Btn;
                        changeCenterFragment(new BaiduMapOwnPosition(), "BaiduMapOwnPosition", null, false);
                        break;
                    case R.id.warm_setting_own_position_wifi_Btn:
                        TAB_TAG = WIFI_TAG;
                        warm_setting_own_position_map_Btn.setEnabled(true);
                        warm_setting_own_position_wifi_Btn.setEnabled(false);
                        warm_setting_own_position_gsm_Btn.setEnabled(true);
                        btnSelectTab = warm_setting_own_position_wifi_Btn;
                        // The list fragment starts from a snapshot of the lists stored so far.
                        // Later results reach it through the WIFI_CHANGE_TAG broadcast sent by
                        // onWifiParam.
                        Bundle wifi_bundle = new Bundle();
                        wifi_bundle.putStringArrayList("SSID_List",SSID_List);
                        wifi_bundle.putStringArrayList("MAC_List",MAC_List);
                        wifi_bundle.putStringArrayList("RSSI_List",WIFI_RSSI_list);
                        wifi_bundle.putInt(POSITION_TYPE_TAG, WIFI_TAG);

                        changeCenterFragment(new OwnPositionListFragment(), "OwnPositionGsmListFragment", wifi_bundle, false);
                        break;
                    case R.id.warm_setting_own_position_gsm_Btn:
                        TAB_TAG = GSM_TAG;
                        warm_setting_own_position_map_Btn.setEnabled(true);
                        warm_setting_own_position_wifi_Btn.setEnabled(true);
                        warm_setting_own_position_gsm_Btn.setEnabled(false);
                        btnSelectTab = warm_setting_own_position_gsm_Btn;
                        // Same pattern as Wi-Fi, using the GSM keys "CELL_ID_list" and "RSSI_list"
                        // that OwnPositionListFragment reads.
                        Bundle gsm_bundle = new Bundle();
                        gsm_bundle.putStringArrayList("CELL_ID_list",CELL_ID_list);
                        gsm_bundle.putStringArrayList("RSSI_list",GSM_RSSI_list);
                        gsm_bundle.putInt(POSITION_TYPE_TAG, GSM_TAG);
                        changeCenterFragment(new OwnPositionListFragment(), "OwnPositionGsmListFragment", gsm_bundle, false);
                        break;
                    default:
                        break;
                }

            }
        }
    }
    /**
     * Receives the system Wi-Fi and connectivity actions registered in onResume.
     */
    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("999999990 = "+intent.getAction());
            // Starts a new scan on every matching broadcast; the results come back through
            // onWifiParam, which stores and rebroadcasts them.
            wifiManager.WifiScan();
        }
    }

    /**
     * Phone-state callbacks given to GSM_CellLocation. A change in cell location or in signal
     * strength both re-read cell data through GsmLocation, whose results arrive in onGsmParam.
     */
    private class GsmReceiver extends PhoneStateListener {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            System.out.println("grtjyj3234");
            gsm_CellLocation.GsmLocation();
        }
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            System.out.println("555555555jhmm");
            gsm_CellLocation.GsmLocation();
        }

    }
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
