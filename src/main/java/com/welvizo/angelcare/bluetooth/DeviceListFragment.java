/*
 * Lists the Bluetooth devices already bonded to the phone, adds nearby unbonded ones found by a
 * discovery scan, and lets the user rename or pick a device for the measurement type set through
 * setMeasureType. onCreateView registers mReceiver for found and discovery-finished broadcasts and
 * gets the default adapter. If Bluetooth is off it asks the user to turn it on, and
 * onActivityResult then fills the list through setupPairedDevice. Every row is a string map in
 * pairedDeviceList, which the fragment, the receiver and DeviceAdapter all share, so additions
 * show after notifyDataSetChanged. saveMesureDeviceInfo writes records to Db, and the host
 * activity is driven through DeviceListListener.
 */
package com.welvizo.angelcare.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.MeasureDevice;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class DeviceListFragment extends Fragment{
    // Debugging
    private static final String TAG = "DeviceListActivity";
    private static final boolean D = true;
    /**
     * Row map picked by the edit button; saveMesureDeviceInfo reads its _id, name and mac when
     * those arguments are null.
     */
    HashMap<String, String> nowEditDeviceMap;
    ListView pairedListView;
    private BluetoothAdapter mBtAdapter;
    DeviceAdapter deviceAdapter;
    /**
     * Backing list of every row shown: bonded devices come from setupPairedDevice and found ones
     * from mReceiver. DeviceAdapter is given this same list object.
     */
    private ArrayList<HashMap<String, String>> pairedDeviceList = null;
    /**
     * Request code that onActivityResult matches for the enable-Bluetooth prompt; connect clicks
     * reuse it.
     */
    private final int REQUEST_ENABLE_BT = 3;
    TextView text_hint;
    View searchRow = null;
    Button btn_search;
    /**
     * Measurement types selectable through setMeasureType; saveMesureDeviceInfo maps each one to a
     * single module flag on the saved MeasureDevice.
     */
    public static final int DEVICE_TYPE_BP=0;
    public static final int DEVICE_TYPE_BG=1;
    public static final int DEVICE_TYPE_BO=2;
    public static final int DEVICE_TYPE_WT=3;
    public static final int DEVICE_TYPE_BF = 4;

    /**
     * Holds DEVICE_TYPE_BP until setMeasureType is called.
     */
    int deviceType = 0;
    /**
     * Keys of each row map. KEY_PAIRED holds the string true or false, which getView uses to pick
     * the row layout.
     */
    public static final String KEY_INDEX = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_MAC = "mac";
    public static final String KEY_CUSTOM_NAME = "cname";
    public static final String KEY_PAIRED = "paired";
    public static final String KEY_TYPE = "type";
    boolean isShowHint=true;
    /**
     * Callbacks the host activity implements to show dialogs and the device-brand choice; each
     * call site checks listener for null first.
     */
    public interface DeviceListListener{
        void showDeviceNameEditView(String title);
        void hideDeviceNameEditView();
        void showProgressDialog(String title,String message);
        void hideProgressDialog();
        void showAlertDialog(String title, String message, CustomDialogInterface.onClickListener listener);
        void showSelectDeviceBrand(int type,String mac,String device_id,String custom_name);
    }
    /**
     * Stays null when the activity does not implement DeviceListListener, which turns every dialog
     * and navigation call into a no-op.
     */
    DeviceListListener listener = null;

    public void setMeasureType(int type){
        deviceType = type;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("TEST", "in MainPageFragment() - onAttach()");

        // A failed cast is only logged, leaving listener null.
        try{
            //設置若沒有 implements 它時就先轉型一次 , 看看可不可行
            listener = (DeviceListListener)activity;
        }catch(ClassCastException e){
            if(MyApplication.inDebug) Log.d(this.getClass().getName(), "class["+activity.toString()+"]must implements DeviceListListener");
        }
    }

    /**
     * Applies the app-wide text size to the child view with the given id.
     */
    private void setTextSize(View v, int resId, TextSize textSize){
        MyApplication.setTextSize(v.findViewById(resId), textSize);
    }

    /**
     * Setup order matters: the receiver is registered before any scan can start, and
     * pairedListView and text_hint are bound before setupPairedDevice fills them.
     */
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View v=inflater.inflate(R.layout.fragment_device_pair, container, false);

        setTextSize(v, R.id.text_paired_device, GlobalTextSize.TITLE);
        setTextSize(v, R.id.text_no_paired_device_hint, GlobalTextSize.TEXT);
        setTextSize(v, R.id.btn_searchDevice, GlobalTextSize.TEXT);
        setTextSize(v, R.id.text_search_near_device, GlobalTextSize.TEXT);
        setTextSize(v, R.id.text_paired_device, GlobalTextSize.TEXT);

        searchRow = v.findViewById(R.id.search_row);

        pairedListView = (ListView)v.findViewById(R.id.pairedDeviceList);

        // A fresh list is made for each view creation, so rows from an earlier view are dropped.
        pairedDeviceList=new ArrayList<HashMap<String,String>>();
        text_hint=(TextView)v.findViewById(R.id.text_no_paired_device_hint);

        btn_search=(Button)v.findViewById(R.id.btn_searchDevice);
       // The button stays disabled until mReceiver sees ACTION_DISCOVERY_FINISHED, so a scan
       // cannot be restarted from here while one runs.
       btn_search.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                doDiscovery();
                v.setEnabled(false);
            }

        });

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Both actions go to the same receiver, which tells them apart by action string; it stays
        // registered until onDestroy.
        getActivity().registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        getActivity().registerReceiver(mReceiver, filter);


        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();


        // If the adapter is null, then Bluetooth is not supported
        if (mBtAdapter == null) {
            // Without an adapter the screen has nothing to show, so confirming the alert closes
            // the host activity.
            if(listener !=null)
                listener.showAlertDialog(getString(R.string.text_alert), getString(R.string.text_bt_not_available), new CustomDialogInterface.onClickListener() {
                    @Override
                    public boolean onClick() {
                        getActivity().finish();
                        return true;
                    }
                });
        }else{
            // The list is filled at once, even while the enable prompt shows. onActivityResult
            // fills it again on success, and the contains check stops equal rows from doubling.
            if (!mBtAdapter.isEnabled()) {
                Intent enableIntent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
            setupPairedDevice();
        }

        return v;
    }



    public void onResume(){
        super.onResume();
    }

    /**
     * Only REQUEST_ENABLE_BT is handled; a refusal shows the not-available alert, and confirming
     * it closes the activity.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        if(D)Log.d(TAG, "onActivityResult " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case REQUEST_ENABLE_BT: //user chose yes or no for BT on
                if(resultCode==Activity.RESULT_OK){
                    setupPairedDevice();
                }else{
                    if(listener !=null)listener.showAlertDialog(getString(R.string.text_alert), getString(R.string.text_bt_not_available), new CustomDialogInterface.onClickListener() {
                        @Override
                        public boolean onClick() {
                            getActivity().finish();
                            return true;
                        }
                    });
                }
                break;
        }
    }


    /**
     * Builds one row per bonded device, merging the name and address from Bluetooth with the
     * custom name and _id that Db holds for that address. Example: two bonded devices give two
     * rows marked paired true and hide the hint, while none shows the hint.
     */
    private void setupPairedDevice(){
        Set<BluetoothDevice> pairedDevices=mBtAdapter.getBondedDevices();
        if(pairedDevices.size()>0){
            for(BluetoothDevice device:pairedDevices){
                HashMap<String,String> info= Db.getInstance(getActivity()).getBluetoothDeviceInfo(device.getAddress());
                HashMap<String,String> newMap=new HashMap<String, String>();
                newMap.put(KEY_CUSTOM_NAME, info.get("custom_name"));
                newMap.put(KEY_NAME, device.getName());
                newMap.put(KEY_MAC, device.getAddress());
                newMap.put(KEY_PAIRED, "true");
                newMap.put(KEY_INDEX, info.get("_id"));
                // List.contains compares maps by content, so calling this again adds nothing for a
                // device whose row is unchanged.
                if(!pairedDeviceList.contains(newMap)) pairedDeviceList.add(newMap);
            }
            text_hint.setVisibility(View.GONE);

        }else{
            text_hint.setVisibility(View.VISIBLE);
        }

        // A new adapter is set on each call, wrapping the same pairedDeviceList.
        deviceAdapter = new DeviceAdapter(getActivity(),pairedDeviceList);
        pairedListView.setAdapter(deviceAdapter);
    }

    /**
     * Cancels any running scan and unregisters the receiver registered in onCreateView.
     */
    public void onDestroy(){
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if(mBtAdapter!=null)mBtAdapter.cancelDiscovery();
        // Unregister broadcast listeners
        getActivity().unregisterReceiver(mReceiver);

    }

    /**
     * Handles the two broadcasts registered in onCreateView: it appends newly found devices and
     * resets the search controls when the scan ends.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Bonded devices are skipped because setupPairedDevice already lists them; unnamed
                // devices are skipped and logged.
                if(device.getBondState()!=BluetoothDevice.BOND_BONDED){
                    if(device.getName()!=null){
                        boolean hasAdded=false;
                        // Duplicates are checked by MAC only, since discovery can report the same
                        // device more than once.
                        for(HashMap<String,String> h:pairedDeviceList){
                            if(h.get(KEY_MAC).equals(device.getAddress())){
                                hasAdded=true;
                                break;
                            }
                        }
                        if(!hasAdded){
                            HashMap<String,String> info= Db.getInstance(getActivity()).getBluetoothDeviceInfo(device.getAddress());
                            HashMap<String,String> newMap=new HashMap<String, String>();
                            newMap.put(KEY_NAME, device.getName());
                            newMap.put(KEY_MAC, device.getAddress());
                            newMap.put(KEY_CUSTOM_NAME, info.get("custom_name"));
                            newMap.put(KEY_PAIRED, "false");
                            newMap.put(KEY_INDEX, info.get("_id"));
                            // The row is marked paired false so getView uses the search layout;
                            // notifyDataSetChanged redraws the list.
                            pairedDeviceList.add(newMap);
                            deviceAdapter.notifyDataSetChanged();

                        }else{
                            Log.d(TAG,"\ufffd]\ufffd\u01a4w\ufffd[\ufffdL");
                        }
                    }else{
                        Log.d(TAG,"\ufffdo\ufffd\ufffd\ufffd\u0164\ufffd]\ufffd\u01a6W\ufffdr\ufffdOnull, \ufffdi\ufffd\u09b3\ufffdI\ufffd\ufffd\ufffdD, \ufffd\ufffd\ufffd\ufffd\ufffd|||");
                    }
                }

                // When discovery is finished, hide the search row
            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Hides the progress row and re-enables the search button that was disabled on
                // click.
                searchRow.setVisibility(View.GONE);
                btn_search.setEnabled(true);
            }
        }

    };

    /**
     * Shows the search row and starts discovery, cancelling a scan already running before
     * startDiscovery is called again. Results arrive through mReceiver.
     */
    private void doDiscovery() {
        if (D) Log.d(TAG, "doDiscovery()");

        searchRow.setVisibility(View.VISIBLE);
        // Request discover from BluetoothAdapter
        if(mBtAdapter.isDiscovering()) mBtAdapter.cancelDiscovery();
        mBtAdapter.startDiscovery();
    }

    /**
     * Writes a device record for the current measurement type. A null id, name or mac falls back
     * to the row picked by the edit button, while custom_name is used as given. Example: after
     * editing a row, a call with null, null, null and a new custom name saves that row's _id, name
     * and mac with the new name.
     */
    public void saveMesureDeviceInfo(String id, String name, String mac, String custom_name){
        if(nowEditDeviceMap!=null){
            if(id == null)  id=nowEditDeviceMap.get(KEY_INDEX);
            if(name == null)  name=nowEditDeviceMap.get(KEY_NAME);
            if(mac == null)  mac=nowEditDeviceMap.get(KEY_MAC);
        }
            MeasureDevice md=new MeasureDevice();
            md.setDeviceName(name);
            md.setDeviceMac(mac);
            md.setCustomName(custom_name);
            // Last use time is the current local time in the yyyy-MM-dd HH:mm:ss pattern.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            md.setLastUseTime(time);

        // Only the flag for the current deviceType is set; a value outside the five constants sets
        // none.
        switch(deviceType){
            case DEVICE_TYPE_BP:
                md.setDeviceModuleBp(true);
                break;
            case DEVICE_TYPE_BG:
                md.setDeviceModuleBg(true);
                break;
            case DEVICE_TYPE_BO:
                md.setDeviceModuleBo(true);
                break;
            case DEVICE_TYPE_WT:
                md.setDeviceModuleWt(true);
                break;
            case DEVICE_TYPE_BF:
                md.setDeviceModuleBf(true);
                break;
        }

        // The returned value becomes the row's _id below and is logged.
        long re=Db.getInstance(getActivity()).insertOrReplaceBluetoothDevice(id,md);


        // nowEditDeviceMap keeps the last row chosen through the edit button and is not cleared,
        // so only a later save for the same MAC updates that row.
        if(nowEditDeviceMap!=null && mac!=null && mac.equals(nowEditDeviceMap.get(KEY_MAC))){
            // The next save of this row passes this value back as id, either through the fallback
            // above or from the connect click.
            nowEditDeviceMap.put(KEY_INDEX, re+"");
            nowEditDeviceMap.put(KEY_CUSTOM_NAME, custom_name);
            deviceAdapter.notifyDataSetChanged();
        }
        Log.d(TAG, "insert or replace, result - ["+re+"]");
    }










    /**
     * Renders the rows of pairedDeviceList. Each row's edit and connect buttons carry their
     * position as a tag, which the shared click listeners parse back to find the row.
     */
    class DeviceAdapter extends BaseAdapter{
        private ArrayList<HashMap<String,String>> list=null;
        private Context context=null;
        /**
         * Remembers the clicked row in nowEditDeviceMap so a later saveMesureDeviceInfo can fill
         * in missing fields, then asks the host to show the rename view.
         */
        private View.OnClickListener click_editInfo=new View.OnClickListener(){
            public void onClick(View v){
                nowEditDeviceMap=list.get(Integer.parseInt(v.getTag().toString()));

                if(listener !=null)listener.showDeviceNameEditView(nowEditDeviceMap.get(KEY_NAME));
            }
        };

        /**
         * Stops discovery first. If Bluetooth is off, it only asks to enable it; otherwise it
         * saves the row for the current type and hands the device to the host to choose a brand.
         */
        private View.OnClickListener click_connect=new View.OnClickListener(){
            public void onClick(View v){
                if(mBtAdapter.isDiscovering()){
                    mBtAdapter.cancelDiscovery();
                }

                if(!mBtAdapter.isEnabled()){
                    Intent enableIntent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                }else {
                    int pos = Integer.parseInt(v.getTag().toString());
                    String name = list.get(pos).get(KEY_NAME);
                    String address = list.get(pos).get(KEY_MAC);
                    String cname = list.get(pos).get(KEY_CUSTOM_NAME);
                    // Saving before the listener call records the device and its use time even
                    // when no listener is set.
                    saveMesureDeviceInfo(list.get(pos).get(KEY_INDEX), name, address, cname);
                    if(listener !=null)
                        listener.showSelectDeviceBrand(deviceType,address,name,cname);
                }
            }
        };

        public DeviceAdapter( Context context,ArrayList<HashMap<String,String>> list ){
            this.context=context;
            this.list=list;
        }

        /**
         * Removes an equal map if one is present, then appends newData, so an existing row moves
         * to the end.
         */
        public void updateList(HashMap<String, String> newData){
            list.remove(newData);
            list.add(newData);
        }

        public int getCount(){
            return list.size();
        }
        public Object getItem(int position){
            return getView(position,null,null);
        }
        public long getItemId(int id){
            return 0;
        }


        /**
         * A new row view is inflated on each call, with the layout chosen by KEY_PAIRED.
         */
        public View getView(int position,View convertView,ViewGroup parent){
            View v;
            HashMap<String,String> item = list.get(position);

            if(item.get(KEY_PAIRED).equals("true")){
                v =View.inflate(context, R.layout.item_list_measure_device,null);
            }else{
                v =View.inflate(context, R.layout.item_list_measure_device_search,null);
            }

            TextView dSeq = (TextView)v.findViewById(R.id.text_seq);
            // Sequence numbers are 1-based: position 0 shows 1.
            dSeq.setText(""+(position+1));
            MyApplication.setTextSize(dSeq, GlobalTextSize.TEXT_LIST_ITEM);

            TextView dName = (TextView)v.findViewById(R.id.device_name);
            // An empty custom name falls back to the Bluetooth name.
            dName.setText((item.get(KEY_CUSTOM_NAME).equals("") ? item.get(KEY_NAME) : item.get(KEY_CUSTOM_NAME)));
            MyApplication.setTextSize(dName, GlobalTextSize.TITLE);

            TextView dMac = (TextView)v.findViewById(R.id.device_mac);
            dMac.setText(item.get(KEY_MAC));
            MyApplication.setTextSize(dMac, GlobalTextSize.TEXT_LIST_ITEM_SUB);

                Button editInfoButton=(Button)v.findViewById(R.id.btn_edit_info);
                MyApplication.setTextSize(editInfoButton, GlobalTextSize.TEXT_LIST_ITEM);
                editInfoButton.setOnClickListener(click_editInfo);
                // The tag is the position boxed as an Integer; the click listeners parse its
                // toString back to an int.
                editInfoButton.setTag(position);

                Button connectButton=(Button)v.findViewById(R.id.btn_connect);
                MyApplication.setTextSize(connectButton, GlobalTextSize.TEXT_LIST_ITEM);
                connectButton.setTag(position);
                connectButton.setOnClickListener(click_connect);


            return v;
        }



    }

}
