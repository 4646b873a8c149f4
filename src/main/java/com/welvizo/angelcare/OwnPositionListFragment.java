/*
 * Shows a table of either Wi-Fi access points (SSID, MAC, RSSI) or GSM cells (CID, RSSI), chosen
 * by the POSITION_TYPE_TAG argument that OwnPositionFragment sets. onCreateView reads that type,
 * then initView adds header columns to li_Box and fills infoList from parallel string lists in the
 * arguments. While the fragment is resumed, a local receiver listens for the matching change
 * action, rebuilds infoList from the broadcast extras and notifies MyAdapter, whose rows read
 * infoList by position. getSOSApiDate separately starts UpdateIntentService with account, hash and
 * timestamp extras.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class OwnPositionListFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener{
    private static final String TAG = "OwnPositionListFragment";
    private View view;
    private ListView own_position_List;
    private TextView tvUpdateTime = null;
    private LinearLayout li_Box;
    MainPageInterface listener = null;
    private UpdateReceiver updateReceiver = null;
    Activity activity = null;
    /**
     * Width 0 with weight 1, so every header column gets an equal share of li_Box; the same params
     * object is reused for each header view.
     */
    LinearLayout.LayoutParams lp;
    private MyAdapter adapter;
    /**
     * Rows shown by MyAdapter. Updates replace the whole list instead of mutating it, and the
     * adapter reads this field on each call, so it always sees the current list.
     */
    private ArrayList<Info> infoList;
    private static final int WIFI_TAG = 1;
    private static final int GSM_TAG = 2;
    /**
     * Table type from the arguments. 1 means Wi-Fi and 2 means GSM; any other value builds no
     * header and sets no adapter.
     */
    private int TAB_TAG = 0;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (MainPageActivity) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_warm_setting_own_position_list, container, false);
        activity = getActivity();
        li_Box = (LinearLayout)view.findViewById(R.id.li_Box);
        own_position_List = (ListView)view.findViewById(R.id.own_position_List);
        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Arguments are required here, because a null getArguments() would throw. getInt returns 0
        // when the key is absent.
        TAB_TAG = getArguments().getInt(OwnPositionFragment.POSITION_TYPE_TAG);
            initView();
        return view;
    }
    private void initView(){
        // The wait indicator shown here is hidden in onResume, after the update receiver is
        // registered.
        showWaitProgress(activity);
        // The adapter reads infoList only when the ListView queries it, which happens after
        // setAdapter and after infoList is filled below.
        adapter = new MyAdapter();
        infoList = new ArrayList<>();
        switch (TAB_TAG){
            case WIFI_TAG:
                // Three equal header columns for the Wi-Fi table, each styled with
                // history_table_title.
                TextView tv1 = new TextView(activity);
                tv1.setGravity(Gravity.CENTER);
                tv1.setLayoutParams(lp);
                tv1.setText("SSID");
                tv1.setTextAppearance(activity, R.style.history_table_title);
                li_Box.addView(tv1);
                TextView tv2 = new TextView(activity);
                tv2.setGravity(Gravity.CENTER);
                tv2.setLayoutParams(lp);
                tv2.setText("MAC");
                tv2.setTextAppearance(activity, R.style.history_table_title);
                li_Box.addView(tv2);
                TextView tv3 = new TextView(activity);
                tv3.setGravity(Gravity.CENTER);
                tv3.setLayoutParams(lp);
                tv3.setText("RSSI");
                tv3.setTextAppearance(activity, R.style.history_table_title);
                li_Box.addView(tv3);
                 ArrayList<String> SSID_List = getArguments().getStringArrayList("SSID_List");
                 ArrayList<String> MAC_List = getArguments().getStringArrayList("MAC_List");
                 ArrayList<String> RSSI_List = getArguments().getStringArrayList("RSSI_List");
                infoList = new ArrayList<>();
                // SSID_List sets the row count, so MAC_List and RSSI_List need at least as many
                // entries. For example, SSIDs [a, b], MACs [m1, m2] and RSSIs [-40, -70] give rows
                // (a, m1, -40) and (b, m2, -70). A null SSID_List leaves the table empty.
                if(SSID_List != null){
                    for (int i=0;i<SSID_List.size();i++){
                        infoList.add(new Info(SSID_List.get(i),MAC_List.get(i),RSSI_List.get(i)));
                    }
                }
                own_position_List.setAdapter(adapter);
                break;
            case GSM_TAG:
                // Two header columns for the GSM table, CID and RSSI.
                TextView tv4 = new TextView(activity);
                tv4.setGravity(Gravity.CENTER);
                tv4.setLayoutParams(lp);
                tv4.setText("CID");
                tv4.setTextAppearance(activity, R.style.history_table_title);
                li_Box.addView(tv4);
                TextView tv5 = new TextView(activity);
                tv5.setGravity(Gravity.CENTER);
                tv5.setLayoutParams(lp);
                tv5.setText("RSSI");
                tv5.setTextAppearance(activity, R.style.history_table_title);
                li_Box.addView(tv5);
                 ArrayList<String> CELL_ID_list = getArguments().getStringArrayList("CELL_ID_list");
                 ArrayList<String> RSSI_list = getArguments().getStringArrayList("RSSI_list");
                infoList = new ArrayList<>();
                // CELL_ID_list sets the row count, so RSSI_list must be at least as long; row i
                // pairs the cell id and RSSI at index i.
                if(CELL_ID_list != null){
                    for (int i=0;i<CELL_ID_list.size();i++){
                        infoList.add(new Info(CELL_ID_list.get(i),RSSI_list.get(i)));
                    }
                }
                own_position_List.setAdapter(adapter);
                break;
            default:
                break;
        }


    }
    @Override
    public void onStart() {
        super.onStart();
        // Both table types set the same header title; any other type leaves the header unchanged.
        switch (TAB_TAG){
            case WIFI_TAG:
                listener.setHeaderTitle(getString(R.string.own_position_title));
                break;
            case GSM_TAG:
                listener.setHeaderTitle(getString(R.string.own_position_title));
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Builds an explicit intent for UpdateIntentService. The action extra is 27, the account is
     * taken from Gooson.getUserAccountArray() at Gooson.CurrentUserIndex, and the hash and
     * timestamp come from an ApiAttr built from the login account and the last stored password.
     */
    public void getSOSApiDate(){
        Intent SOSIntent = new Intent(getActivity().getApplicationContext(), UpdateIntentService.class);
        SOSIntent.putExtra("action", 27);
        ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(getActivity()));
        SOSIntent.putExtra("account",(String)Gooson.getUserAccountArray().get(Gooson.CurrentUserIndex));
        SOSIntent.putExtra("hash", attr.getHashData());
        // The hash and timestamp are read from the same ApiAttr instance, so they belong together.
        SOSIntent.putExtra("timestamp", attr.getTimeStamp());
        SOSIntent.putExtra("login_account", Gooson.getLoginAccount());
        getActivity().startService(SOSIntent);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The filter gets only the action that matches this table's type; for any other type it
        // stays empty and the receiver never fires.
        IntentFilter filter = new IntentFilter();
        switch (TAB_TAG){
            case WIFI_TAG:
                filter.addAction(OwnPositionFragment.WIFI_CHANGE_TAG);
                break;
            case GSM_TAG:
                filter.addAction(OwnPositionFragment.GSM_CHANGE_TAG);
                break;
            default:
                break;
        }
        updateReceiver = new UpdateReceiver();
        // Registered on every resume with a new receiver and unregistered in onPause, so updates
        // arrive only while the fragment is resumed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, filter);
        hideProgress();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the same instance that onResume registered.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onFooterBarChangePage() {

    }
    /**
     * Turns each Info in infoList into a row of own_position_list_item, filling two or three text
     * columns depending on TAB_TAG.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        public MyAdapter() {
            myInflater = LayoutInflater.from(getActivity());
        }
        @Override
        public int getCount() {
            return infoList.size();
        }
        @Override
        public Object getItem(int position) {
            return infoList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The ViewHolder fields that get filled depend on TAB_TAG. TAB_TAG is set once in
            // onCreateView, so recycled rows always match the current table type.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = myInflater.inflate(R.layout.own_position_list_item, null);
                viewHolder.li_own_positionBox = (LinearLayout)convertView.findViewById(R.id.li_own_positionBox);
                switch (TAB_TAG){
                    case WIFI_TAG:
                        viewHolder.tv_ssid = (TextView)convertView.findViewById(R.id.tv1);
                        viewHolder.tv_mac = (TextView)convertView.findViewById(R.id.tv2);
                        viewHolder.tv_rssi= (TextView)convertView.findViewById(R.id.tv3);
                        break;
                    case GSM_TAG:
                        // GSM rows reuse the tv1 and tv2 views for CID and RSSI; tv3 is not looked
                        // up for this type.
                        viewHolder.tv_cid= (TextView)convertView.findViewById(R.id.tv1);
                        viewHolder.tv_rssi = (TextView)convertView.findViewById(R.id.tv2);
                        break;
                    default:
                        break;
                }
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // position comes from the ListView and stays within getCount(), which is
            // infoList.size().
            Info info= infoList.get(position);
            switch (TAB_TAG){
                case WIFI_TAG:
                    // In the Wi-Fi table the RSSI view is forced visible before the three columns
                    // are filled from the row's Info.
                    viewHolder.tv_rssi.setVisibility(View.VISIBLE);
                    viewHolder.tv_ssid.setText(info.getSSid());
                    viewHolder.tv_mac.setText(info.getMac());
                    viewHolder.tv_rssi.setText(info.getRssi());
                    break;
                case GSM_TAG:
                    viewHolder.tv_cid.setText(info.getCid());
                    viewHolder.tv_rssi.setText(info.getRssi());
                    break;

                default:
                    break;
            }

            return convertView;
        }
    }
    /**
     * One table row. The Wi-Fi constructor leaves cid null, and the GSM constructor leaves ssid
     * and mac null.
     */
    private class Info{
        public String ssid;
        public String mac;
        public String rssi;
        public String cid;
        public Info(String ssid, String mac, String rssi){
            this.ssid = ssid;
            this.mac = mac;
            this.rssi = rssi;
        }
        public Info(String cid, String rssi){
            this.cid = cid;
            this.rssi = rssi;
        }
        public String getSSid(){
            return ssid;
        }
        public String getMac(){
            return mac;
        }
        public String getRssi(){
            return rssi;
        }
        public String getCid(){
            return cid;
        }

    }

    /**
     * Caches row views in the convertView tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout li_own_positionBox;
        TextView tv_ssid,tv_mac,tv_rssi;
        TextView tv_cid;
    }
    /**
     * Rebuilds the table when OwnPositionFragment broadcasts new scan results; only the action in
     * the onResume filter reaches it.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extras keys must match those the sender uses: "CELL_ID_list" and "RSSI_list" for
            // GSM, but "SSID_List", "MAC_List" and "RSSI_List" for Wi-Fi.
            if(action.equals(OwnPositionFragment.GSM_CHANGE_TAG)) {
                ArrayList<String> CELL_ID_list = intent.getExtras().getStringArrayList("CELL_ID_list");
                ArrayList<String> RSSI_list = intent.getExtras().getStringArrayList("RSSI_list");
                // LocalBroadcastManager delivers on the main thread, so replacing infoList and
                // notifying the adapter here runs on the same thread as the ListView.
                infoList = new ArrayList<>();
                if (CELL_ID_list != null) {
                    for (int i=0; i<CELL_ID_list.size(); i++){
                        infoList.add(new Info(CELL_ID_list.get(i),RSSI_list.get(i)));
                    }
                }
                adapter.notifyDataSetChanged();
            }
            else if(action.equals(OwnPositionFragment.WIFI_CHANGE_TAG)) {
                ArrayList<String> SSID_List = intent.getExtras().getStringArrayList("SSID_List");
                ArrayList<String> MAC_List = intent.getExtras().getStringArrayList("MAC_List");
                ArrayList<String> RSSI_List = intent.getExtras().getStringArrayList("RSSI_List");
                System.out.println("2134435");
                infoList = new ArrayList<>();
                // As in initView, SSID_List sets the row count and a null list clears the table,
                // since infoList was already replaced with an empty list.
                if (SSID_List != null) {
                    for (int i=0; i<SSID_List.size(); i++) {
                        System.out.println("RSSI_List.get(i) ="+RSSI_List.get(i));
                        infoList.add(new Info(SSID_List.get(i), MAC_List.get(i), RSSI_List.get(i)));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
