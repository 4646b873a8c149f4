/*
 * Shows the care targets held in Gooson's parallel name, account and type arrays as a list. A tap
 * selects a target, and a long press removes one after confirmation. New targets are added either
 * by account and password in a dialog or by an IMEI that arrives in a QR-code broadcast. Network
 * calls run on worker threads and report to three Handlers built in onCreate: msg.obj null means
 * the call failed, 0 means success, and any other integer is a server error code. onCreate must
 * run before onStart, which posts to listRefreshHandler, and onCreateView must create the ListView
 * before that first refresh attaches the adapter.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.caretarget.CareTargetDataStruct;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.definition.TextSize;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the footer listener so that a footer page change makes the list redraw its
 * selected-row highlight.
 */
public class CareTargetManageFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener{

    public static final String TAG = "ctmanage";
    /**
     * Broadcast action the receiver filters on; a matching intent carrying an "imei" extra starts
     * the add-by-scan confirmation.
     */
    public static final String QRcode = "get_qr_code";
    /**
     * timeStamp is passed to insertCareTargetData for every newly inserted target; nowUserAccount
     * holds the account typed in the last manual add and only appears in the insert log line.
     */
    private String timeStamp = "", nowUserAccount = "";
    /**
     * Built lazily by the first listRefreshHandler run; later runs call updateData on it instead
     * of replacing it.
     */
    private careTargetListAdapter adapter = null;
    private ListView list;
    /**
     * Stays null when the host is not a MainPageActivity, because onAttach catches the
     * ClassCastException; onStart and several dialogs check for null, but onStop and refreshFooter
     * do not.
     */
    MainPageActivity activity = null;
    /**
     * Kept as a field so addCareHandler can dismiss it once the add request finishes, whether the
     * request succeeded or failed.
     */
    Dialog addUserDialog = null;
    /**
     * Registered at most once, in onStart, because of the null check there, and unregistered in
     * onDestroy.
     */
    private QRcodeReceiver QRcodeReceiver_2;

    /**
     * These Handlers are created on the main thread in onCreate, so their handleMessage runs
     * there, and worker threads can post results that touch views.
     */
    private Handler addCareHandler;
    private Handler removeCareHandler;
    private Handler listRefreshHandler;

    /**
     * Inflated again each time showCameraDialog runs, so each chooser gets fresh buttons.
     */
    private View selectDialog;
    String removeUserAcc = "";

    /**
     * The clicked view's tag must be a decimal string naming a row; for example, tag "3" asks to
     * delete row 3. A non-numeric tag throws NumberFormatException.
     */
    View.OnClickListener click_delete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteUser(Integer.parseInt(v.getTag().toString()));
        }
    };

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        easyTracker.set("&cd", "View_Care_Manage");
        easyTracker.send(MapBuilder.createAppView().build());

        try{
            this.activity = (MainPageActivity) activity;

        }catch(ClassCastException e){
            if(MyApplication.inDebug)
                e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_care_target_manage, container, false);

        // Applies the app's large text size to the add button in the inflated layout.
        MyApplication.setTextSize(v.findViewById(R.id.btn_add), TextSize.L);

        list = (ListView)v.findViewById(R.id.careTarget_list);

        //set list event

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Making the tapped row current lets notifyDataSetChanged re-run getView, which
                // highlights the row whose account matches the current user, and the footer then
                // shows the same target.
                Gooson.setCurrentUserIndex(position);
                sendEventToGA("View_Care_Manage", "Click_Item");
                if(position == 0){
                    adapter.notifyDataSetChanged();
                    refreshFooter();
                }else{
                    adapter.notifyDataSetChanged();
                    refreshFooter();
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                sendEventToGA("View_Care_Manage", "Long_Click_Remove");
                // A target whose account equals the login account cannot be removed. Without a
                // network a hint is shown instead. Otherwise deleteUser asks for confirmation and
                // checks the network again.
                if(((String)Gooson.getUserAccountArray().get(position)).equals(Gooson.getLoginAccount())) {
                    showHintDialog(getString(R.string.cannot_delete_yourself));
                } else if(!Util.hasNet(getActivity()))
                    showHintDialog(getString(R.string.alert_no_network));
                else{
                    deleteUser(position);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire and change the selection.
                return true;
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity != null) {
            activity.setHeaderTitle(getString(R.string.text_title_caretarget_mng));
            activity.setRightBtn(R.drawable.icon_add, "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The network check runs before the add-type chooser opens, so neither
                            // add path starts offline from here.
                            if(!Util.hasNet(getActivity()))
                                showHintDialog(getString(R.string.alert_no_network));
                            else {
                                showCameraDialog();
                                sendEventToGA("View_Care_Manage", "Click_Add_Care");

                            }
                        }
                    });


            //forcelly become the first function to updata users' information
            listRefreshHandler.sendEmptyMessage(1);

            // Any exception while registering is swallowed, leaving the receiver field set even if
            // registration failed.
            try {

                // for qrcode
                if (QRcodeReceiver_2 == null) {
                    IntentFilter filter_qrcode = new IntentFilter(QRcode);
                    QRcodeReceiver_2 = new QRcodeReceiver();
                    activity.registerReceiver(QRcodeReceiver_2, filter_qrcode);
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds all three result Handlers; each expects msg.obj to be null, 0, or a server error
        // code as an Integer.
        super.onCreate(savedInstanceState);

        addCareHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // The progress indicator and the manual-add dialog are cleared first, so they
                // close on both success and failure.
                hideProgress();
                if(addUserDialog != null && addUserDialog.isShowing())
                    addUserDialog.dismiss();

                // A null obj means the API call threw or returned null. For example, a server
                // "msg" of "12" arrives as Integer 12 and is turned into text by
                // parseErrorCodeMessage(12).
                if(msg.obj == null)
                    showHintDialog(getString(R.string.alert_connect_failed));
                else{
                    if((Integer)msg.obj == 0)
                        listRefreshHandler.sendEmptyMessage(1);
                    else {
                        showHintDialog(((MyApplication)activity.getApplication()).parseErrorCodeMessage((Integer) msg.obj));
                    }
                }
            }
        };

        removeCareHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // On success this removes whatever account is current. That is the deleted one,
                // because deleteUser set the current index to the chosen row before its thread
                // started. Gooson is then reloaded from the database, and the footer and list are
                // refreshed.
                if(msg != null) {
                    if(msg.obj == null)
                        showHintDialog(getString(R.string.alert_connect_failed));
                    else {
                        if((Integer)msg.obj == 0){

                            //update userTypeArray & userIconArray
                            Gooson.removeCareTarget(Gooson.getCurrentUserAccount());
                            Gooson.ReadPersonFromDB();
                            //update footer
                            refreshFooter();
                            //list reset
                            listRefreshHandler.sendEmptyMessage(1);
                        }else{
                            showHintDialog(((MyApplication)activity.getApplication()).parseErrorCodeMessage((Integer)msg.obj));
                        }
                    }
                }
                // Runs after every branch, so the progress indicator is hidden whatever the
                // result.
                hideProgress();
            }
        };

        listRefreshHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Builds an icon list parallel to the type array. Every type value, 0 or any
                // other, maps to the same drawable, so the icon list always has the same length as
                // the type list.
                ArrayList<Integer> userIconArray = new ArrayList<Integer>();

                for(int i = 0; i < Gooson.getUserTypeArray().size(); i++){
                    int userTypeValue = (Integer)(Gooson.getUserTypeArray().get(i));
                    switch (userTypeValue){
                        case 0: userIconArray.add(R.drawable.ic_launcher1);break;
                        default: userIconArray.add(R.drawable.ic_launcher1);
                    }
                }

                // The first run attaches a new adapter to the list created in onCreateView; later
                // runs hand the adapter the current Gooson lists and redraw.
                if(adapter == null) {
                    adapter = new careTargetListAdapter(activity, Gooson.getUserNameArray(),
                            Gooson.getUserAccountArray(),
                            userIconArray);
                    list.setAdapter(adapter);
                }else{
                    adapter.updateData(Gooson.getUserNameArray(), Gooson.getUserAccountArray(), userIconArray);
                    adapter.notifyDataSetChanged();
                }

                //update current status
                try {
                    // Each refresh resets the selection to the first row and updates the footer. A
                    // missing footer fragment, or one of another type, ends up in the catch.
                    Gooson.setCurrentUserIndex(0);
                    ((FooterBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_footer)).
                            refreshFooterPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    @Override
    public void onDestroy() {

        // Unregistering a receiver that was never registered throws, and that exception is caught
        // here.
        try {
            // unregister receivers
            activity.unregisterReceiver(QRcodeReceiver_2);

        } catch (Exception e) {
            if(MyApplication.inDebug)
                e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the header's right button so its add listener does not outlive this fragment's
        // visible period.
        activity.setRightBtn(0,"",null);
    }

    /**
     * Builds the manual-add dialog. Save reads both text fields and passes them, in order, to
     * saveUser(account, pw). The dialog stays open until addCareHandler dismisses it.
     */
    private void showAddByUserDialog(){

        addUserDialog = new Dialog(activity);
        addUserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addUserDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        addUserDialog.setContentView(R.layout.dialog_add_caretarget);

        EditText editText1 = (EditText)addUserDialog.findViewById(R.id.dialog_edittext_1);
        EditText editText2 = (EditText)addUserDialog.findViewById(R.id.dialog_edittext_2);

        MyApplication.setTextSize(editText1, GlobalTextSize.TEXT);
        MyApplication.setTextSize(editText2, GlobalTextSize.TEXT);
        MyApplication.setTextSize(addUserDialog.findViewById(R.id.textView01), GlobalTextSize.TEXT);
        MyApplication.setTextSize(addUserDialog.findViewById(R.id.textView02), GlobalTextSize.TEXT);
        MyApplication.setTextSize(addUserDialog.findViewById(R.id.button_save), GlobalTextSize.TEXT);
        MyApplication.setTextSize(addUserDialog.findViewById(R.id.button_cancel), GlobalTextSize.TEXT);

        addUserDialog.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                if(!Util.hasNet(activity))
                    showHintDialog(getString(R.string.alert_no_network));
                else
                    saveUser(((EditText)addUserDialog.findViewById(R.id.dialog_edittext_1)).getText().toString(),
                         ((EditText)addUserDialog.findViewById(R.id.dialog_edittext_2)).getText().toString());
            }});
        addUserDialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                if(addUserDialog != null && addUserDialog.isShowing())
                    addUserDialog.dismiss();
            }});
        // The dialog is shown only while attached; the window size is set after show.
        if(!isDetached())
            addUserDialog.show();

        /* Set the width & height of dialog */
        WindowManager.LayoutParams params = addUserDialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is 90% of MyApplication.screenSizePxS; for example, 1080 px gives (int)(1080 ×
        // 0.9) = 972 px.
        params.width = (int)(MyApplication.screenSizePxS * 0.9f);

        addUserDialog.getWindow().setAttributes(params);
    }

    /**
     * =====================================
     * Camera dialog
     */
    private void showCameraDialog(){

        // Chooser with two buttons: cameraBtn opens the QR scanner and galleryBtn opens the manual
        // account and password dialog.
        selectDialog = View.inflate(activity, R.layout.dialog_take_qr, null);
        Button btnQrcode = (Button)selectDialog.findViewById(R.id.cameraBtn);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSizePxM is applied as raw pixels, with no
        // scaling.
        btnQrcode.setTextSize(0, MyApplication.textSizePxM);
        Button btnManual = (Button)selectDialog.findViewById(R.id.galleryBtn);
        btnManual.setTextSize(0, MyApplication.textSizePxM);

        if(!isDetached()) {
            CustomDialog dialog = new CustomDialog.Builder(activity)
                    .setTitle(getString(R.string.alert_select_add_type))
                    .setView(selectDialog)
                    .setButtonClickEvent(btnQrcode, new CustomDialogInterface.onClickListener() {
                        @Override
                        public boolean onClick() {
                            switchToQRcodeActivity();
                            return true;
                        }
                    })
                    .setButtonClickEvent(btnManual, new CustomDialogInterface.onClickListener() {
                        @Override
                        public boolean onClick() {
                            showAddByUserDialog();
                            return true;
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * add one care target by account & pw
     * @param account
     * @param pw
     */
    private void saveUser(String account, String pw){
        // Rejects an account already known to Gooson before the empty-field check. If neither
        // applies, the add request runs on a worker thread using the last-login credentials from
        // PrefConstant.
        nowUserAccount = account;

        if(Gooson.checkIfUserExist(account))
            showHintDialog(getString(R.string.alert_user_exist));
        else if(account.equals("") || pw.equals(""))
            showHintDialog(getString(R.string.alert_column_not_fill));
        else{
            showWaitProgress(getActivity());
            // msg.obj stays null when AddCareTarge throws or returns null; addCareHandler reports
            // that case as a connection failure.
            new Thread(){
                public void run(){

                    Message msg = new Message();

                    CareTargetDataStruct returnData = null;
                    List<CareTargetDataStruct.list> returnList = new ArrayList<CareTargetDataStruct.list>();
                    try {
                        returnData = ApiHandler.AddCareTarge(getActivity(), PrefConstant.getLastLoginAccount(activity),
                                                                            PrefConstant.getLastLoginPw(activity),
                                                                            account, pw,
                                                                            Gooson.getRegistrationId());
                    } catch (Exception e) {
                        if(MyApplication.inDebug)
                            e.printStackTrace();

                    }

                    if(returnData != null) {
                        // Status "0" means success. Each returned entry is inserted if its account
                        // is unknown, with the typed password and its type parsed as an integer;
                        // otherwise its name and phone are updated.
                        if(returnData.getString("status").equals("0")){//succesfully
                            //save data to db
                            returnList = returnData.getList("list");
                            for(int n = 0; n < returnList.size(); n++){
                                if(!Gooson.checkIfUserExist(returnList.get(n).account)){
                                    MyApplication.log(TAG, "nowAccount = ["+ nowUserAccount + "] not exist, insert");
                                    Gooson.insertCareTargetData(
                                            Gooson.getLoginAccount(),
                                            returnList.get(n).account,
                                            returnList.get(n).name,
                                            returnList.get(n).phone,
                                            timeStamp,
                                            pw,
                                            Integer.parseInt(returnList.get(n).type));
                                }else{
                                    updateUserInfoToDB(returnList.get(n).account, returnList.get(n).name, returnList.get(n).phone);
                                }
                            }

                            // When exactly one user id exists after the inserts, index 0 is made
                            // current so a target is selected.
                            if(Gooson.getUserIdArray().size() == 1){
                                Gooson.setCurrentUserIndex(0);
                            }

                            // Reloads Gooson's arrays from the database before the handler
                            // rebuilds the list from them.
                            Gooson.ReadPersonFromDB();
                            msg.obj = 0;

                        }else     //other
                            msg.obj = Integer.valueOf(returnData.getString("msg"));

                    }
                    // The message is always sent, even when msg.obj is null, so the progress
                    // indicator and dialog are always cleared.
                    addCareHandler.sendMessage(msg);
                }}.start();
        }

    }

    /**
     * add one care target by scan results
     * @param gImei
     */
    private void saveUser(String gImei){
        // Scan variant. The IMEI from the QR broadcast is sent instead of an account and password,
        // and new targets are stored with an empty password. It does not check for existing or
        // empty input before calling the API.
        showWaitProgress(getActivity());
        new Thread(){
            public void run(){

                Message msg = new Message();

                CareTargetDataStruct returnData = null;
                List<CareTargetDataStruct.list> returnList = new ArrayList<CareTargetDataStruct.list>();
                try {
                    returnData = ApiHandler.AddCareTarge(getActivity(),
                            PrefConstant.getLastLoginAccount(activity), PrefConstant.getLastLoginPw(activity),
                            gImei, Gooson.getRegistrationId());
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Uses the same result handling as the manual path: "0" stores or updates every
                // returned entry, and any other status passes the numeric "msg" code on.
                if(returnData != null) {
                    if(returnData.getString("status").equals("0")){//succesfully
                        //save data to db
                        returnList = returnData.getList("list");
                        for(int n = 0; n < returnList.size(); n++){
                            if(!Gooson.checkIfUserExist(returnList.get(n).account)){
                                MyApplication.log(TAG, "nowAccount = ["+ nowUserAccount + "] not exist, insert");
                                Gooson.insertCareTargetData(Gooson.getLoginAccount(),
                                        returnList.get(n).account,
                                        returnList.get(n).name,
                                        returnList.get(n).phone,
                                        timeStamp,
                                        "",
                                        Integer.parseInt(returnList.get(n).type));
                            }else{
                                updateUserInfoToDB(returnList.get(n).account, returnList.get(n).name, returnList.get(n).phone);
                            }
                        }

                        // As in the manual path, a single remaining user id becomes the current
                        // selection.
                        if(Gooson.getUserIdArray().size() == 1){
                            Gooson.setCurrentUserIndex(0);
                        }

                        Gooson.ReadPersonFromDB();
                        msg.obj = 0;

                    }else     //other
                        msg.obj = Integer.valueOf(returnData.getString("msg"));

                }
                addCareHandler.sendMessage(msg);
            }}.start();

    }

    /**
     * Shows a one-button alert only while the activity exists, is not finishing, and the fragment
     * is attached; callers run on the main thread.
     */
    private void showHintDialog(String msg){

        //Hint dialog

        if (activity != null && !activity.isFinishing() && !isDetached()) {
            CustomDialog dialog = new CustomDialog(activity, R.style.CustomDialogTheme1);
            dialog.setTitle(getString(R.string.text_alert));
            dialog.setMessage(msg);
            dialog.setCenterButton(getString(R.string.btn_confirm), null);

            dialog.show();
        }
    }

    /**
     * Row adapter over three lists indexed by position. getCount uses nameList, so accList must be
     * at least that long; a short icon list is handled in getView.
     */
    class careTargetListAdapter extends BaseAdapter {
        private ArrayList<String> nameList = null, accList = null;
        private ArrayList<Integer> typeIconResourceList = null;
        private Context context = null;

        public careTargetListAdapter(Context context, ArrayList<String> nameList, ArrayList<String> accList, ArrayList<Integer> typeIconResourceList){
            this.nameList = nameList;
            this.accList = accList;
            this.typeIconResourceList = typeIconResourceList;
            this.context = context;
        }

        /**
         * Keeps the given list references; the caller must call notifyDataSetChanged afterwards
         * for the ListView to redraw.
         */
        public void updateData(ArrayList<String> nameList, ArrayList<String> accList, ArrayList<Integer> typeIconResourceList){
            this.nameList = nameList;
            this.accList = accList;
            this.typeIconResourceList = typeIconResourceList;
        }

        @Override
        public int getCount() {
            return nameList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns a freshly built row view rather than a data object.
            return getView(position, null, null);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers get no distinct id per row.
            return 0;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            // Inflates a new row every time, ignoring the recycled view, so no state carries over
            // between rows.
            View view = android.view.View.inflate(this.context, R.layout.item_caretarget_manage_list, null);
            ((TextView)view.findViewById(R.id.text_userName)).setText(nameList.get(position));
            ((TextView)view.findViewById(R.id.text_userAccount)).setText(accList.get(position));
            // If the icon list has no entry for this position, the catch shows icon_user_no
            // instead.
            try{
                ((ImageView)view.findViewById(R.id.img_type)).setImageResource(typeIconResourceList.get(position));
            }catch(Exception e){        //no type icon available, fall back to the default icon

                ((ImageView)view.findViewById(R.id.img_type)).setImageResource(R.drawable.icon_user_no);
            }

            ((TextView)view.findViewById(R.id.text_userName)).setTextSize(0, MyApplication.textSizePxL);

            // Highlights the row whose account equals the current user's; the check is skipped
            // when there is no current account.
            if(Gooson.getCurrentUserAccount() != null && accList != null)
                view = setCheckIconVisible(Gooson.getCurrentUserAccount().equals(accList.get(position)), view);

            return view;
        }

        private View setCheckIconVisible(boolean isVisible, View v){
            if(isVisible)
                v.setBackgroundResource(R.drawable.list_item_default_selected);
            else
                v.setBackgroundResource(R.drawable.list_item_default);

            return v;
        }
    }

    /**
     * Checks the network, asks for confirmation, then checks the network again when confirm is
     * pressed, because the connection may drop while the dialog is open.
     */
    private void deleteUser(final int position){

        if(!Util.hasNet(activity)) {
            if (!isDetached())
                showHintDialog(getString(R.string.alert_no_network));
        }else{
            if(!isDetached()){

                CustomDialog dialog = new CustomDialog.Builder(activity)
                        .setTitle(getString(R.string.text_alert))
                        .setMessage(getString(R.string.delete_device_check))
                        .setLeftButton(getString(R.string.btn_cancel), null)
                        .setRightButton(getString(R.string.btn_confirm), new CustomDialogInterface.onClickListener() {
                            @Override
                            public boolean onClick() {
                                if(!Util.hasNet(activity))
                                    showHintDialog(getString(R.string.alert_no_network));
                                else{
                                    // Setting the current index here is what tells both
                                    // RemoveCareTarge and removeCareHandler which account to
                                    // remove.
                                    Gooson.setCurrentUserIndex( position);
                                    showWaitProgress(getActivity());

                                    new Thread(){
                                        public void run(){

                                            CareTargetDataStruct returnData = null;

                                            Message msg = new Message();

                                            // The result message is posted only when activity is
                                            // non-null at the time the worker runs.
                                            if(activity != null) {
                                                try {

                                                    returnData = ApiHandler.RemoveCareTarge(getActivity(),
                                                            Gooson.getLoginAccount(),
                                                            PrefConstant.getLastLoginPw(activity),
                                                            Gooson.getCurrentUserAccount(),
                                                            Gooson.getRegistrationId());

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if(returnData != null){
                                                    // Status "0" becomes 0. Any other status becomes the
                                                    // integer in "msg", which removeCareHandler turns
                                                    // into a message.
                                                    if(returnData.getString("status").equals("0")){
                                                        msg.obj = 0;
                                                    }else{
                                                        msg.obj = Integer.valueOf(returnData.getString("msg"));
                                                    }

                                                }
                                                removeCareHandler.sendMessage(msg);
                                            }
                                        }}.start();
                                }
                                return true;
                            }
                        })
                        .create();
                dialog.show();
            }
        }

    }

    /**
     * update user's info (name & phone number)
     * @param account
     * @param nameStr
     * @param phoneNumberStr
     */
    private void updateUserInfoToDB(String account, String nameStr, String phoneNumberStr){

        // Called from the saveUser worker threads. It writes the new name and phone, reloads
        // Gooson from the database, then selects index 0 when only one user id remains.
        MyApplication.log(TAG, "update account["+account+"] name=[" + nameStr + "] phone=[" + phoneNumberStr + "]");
        Gooson.updateData(account, nameStr, phoneNumberStr);
        Gooson.ReadPersonFromDB();

        if(Gooson.getUserIdArray().size() == 1){
            Gooson.setCurrentUserIndex(0);
        }

    }

    /**
     * update footer bar page
     */
    private void refreshFooter(){
        ((FooterBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_footer)).
                refreshFooterPage();
    }

    @Override
    public void onFooterBarChangePage() {
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * ================================================================================
     * QR CODE
     * ================================================================================
     * */

    private void switchToQRcodeActivity(){
        // Launches CaptureActivity; nothing is returned here. The QRcodeReceiver handles any
        // broadcast with the get_qr_code action.
        if(activity  != null){
            try{
                // goto scan activity
                Intent intent = new Intent();
                // An ActivityNotFoundException from the launch is caught, so the tap simply does
                // nothing.
                intent.setClass(activity, CaptureActivity.class);
                startActivity(intent);
            }catch (ActivityNotFoundException e){
                if(MyApplication.inDebug)
                    e.printStackTrace();
            }

        }
    }

    class QRcodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {

            // Reads the "imei" extra, then asks for confirmation. The network is checked at
            // confirm time before saveUser(imei) starts the add request.
            final String imei = intent.getExtras().getString("imei");
            if(!isDetached()) {

                CustomDialog dialog = new CustomDialog.Builder(activity)
                        .setTitle(getString(R.string.add_device))
                        .setMessage(getString(R.string.add_device_check))
                        .setRightButton(getString(R.string.btn_confirm), new CustomDialogInterface.onClickListener() {
                            @Override
                            public boolean onClick() {
                                if (!Util.hasNet(activity))
                                    showHintDialog(getString(R.string.alert_no_network));
                                else
                                    saveUser(imei);
                                return true;
                            }
                        })
                        .setLeftButton(getString(R.string.btn_cancel), null)
                        .create();
                dialog.show();
            }
        }
    }
}
