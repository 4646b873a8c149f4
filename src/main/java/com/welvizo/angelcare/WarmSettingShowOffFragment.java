/*
 * Shows three photos of the current account and lets the user replace each one through the camera.
 * refresh opens a wait dialog and starts UpdateIntentService with code 46 plus login credentials.
 * Two broadcast receivers, registered on the host activity in onAttach and unregistered in
 * onDestroy, listen for this fragment's own actions. On action_refresh the reply text is parsed as
 * a JSON array, and the three picture URLs are fetched on worker threads whose Handlers post each
 * bitmap back to its ImageView. On action_updateDone the page refreshes again.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.BitmapHandler;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;

public class WarmSettingShowOffFragment extends WarmSettingMeasureSuperFragment {
    private ImageView image_1;
    private ImageView image_2;
    private ImageView image_3;

    private Button photo_1;
    private Button photo_2;
    private Button photo_3;
    /**
     * Action handled by RefreshReceiver, whose intent carries the reply text in the "feedBack"
     * extra.
     */
    public static final String action_refresh="WarmSettingShowOffFragment_refresh";
    /**
     * Action handled by UpdateReceiver, which logs the "result" extra and then calls refresh
     * again.
     */
    public static final String action_updateDone= "WarmSettingShowOffFragment_updateDone";
    private BaseActivity activity;
    /**
     * The receivers are kept in fields so that onDestroy can unregister the same instances; null
     * means registration has not been attempted yet.
     */
    UpdateReceiver receiver = null;
    RefreshReceiver reFreshReceiver = null;
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, the exception is printed only in debug builds, and activity and
            // listener keep their previous values.
            this.activity = (MainPageActivity) activity;
            listener = (MainPageInterface) activity;
        } catch (ClassCastException e) {
            if (MyApplication.inDebug)
                e.printStackTrace();
        }

        // The null checks stop a second onAttach of the same instance from registering a receiver
        // twice.
        if (receiver == null) {
            try{
                IntentFilter filter = new IntentFilter(action_updateDone);
                receiver = new UpdateReceiver();
                this.activity.registerReceiver(receiver, filter);
            }catch(Exception e){
                if (MyApplication.inDebug)
                    e.printStackTrace();
            }
        }

        if (reFreshReceiver == null) {
            try{
                IntentFilter filter = new IntentFilter(action_refresh);
                reFreshReceiver = new RefreshReceiver();
                this.activity.registerReceiver(reFreshReceiver, filter);
            }catch(Exception e){
                if (MyApplication.inDebug)
                    e.printStackTrace();
            }
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.fragment_warm_setting_show_off_photo,
                container, false);

        photo_1=(Button)v.findViewById(R.id.photo_1);
        image_1=(ImageView)v.findViewById(R.id.image_1);
        photo_2=(Button)v.findViewById(R.id.photo_2);
        image_2=(ImageView)v.findViewById(R.id.image_2);
        photo_3=(Button)v.findViewById(R.id.photo_3);
        image_3=(ImageView)v.findViewById(R.id.image_3);

        // A test account gets an alert instead of the camera. Otherwise the host opens the camera
        // with the slot value it returns for this photo; the other two buttons do the same for
        // their own slots.
        photo_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PrefConstant.isTestAccount(getActivity())){
                    showAlert(getString(R.string.alert_test_account));
                }else
                    listener.takeCamera(listener.getSwitchShowOffPhoto_1());
            }
        });

        photo_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PrefConstant.isTestAccount(getActivity())){
                    showAlert(getString(R.string.alert_test_account));
                }else
                    listener.takeCamera(listener.getSwitchShowOffPhoto_2());
            }
        });

        photo_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PrefConstant.isTestAccount(getActivity())){
                    showAlert(getString(R.string.alert_test_account));
                }else
                    listener.takeCamera(listener.getSwitchShowOffPhoto_3());
            }
        });
        // Fetching starts as soon as the view exists, and the images are filled in later by the
        // broadcast handled in RefreshReceiver.
        refresh();
        return v;
    }

    MainPageInterface listener=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
        // setTextSize calls getView, which already returns the inflated view here because onStart
        // runs after onCreateView.
        if(activity!=null){
            activity.setHeaderTitle(getString(R.string.photo_show_off));
            setTextSize(R.id.photo_title,R.id.photo_1,R.id.photo_2,R.id.photo_3);
        }
    }

    /**
     * set "TextSize" for the components, inputed by IDs.
     */
    private void setTextSize(int ... resId) {
        // Each id is looked up in this fragment's view and given the list-item text size.
        for(int i=0; i<resId.length; i++)
            MyApplication.setTextSize(getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister is wrapped because Android throws IllegalArgumentException for a
        // receiver that was never registered, for example when registration failed in onAttach.
        if(receiver!=null && activity!=null){
            try{
                activity.unregisterReceiver(receiver);
            }catch(Exception e){
                if (MyApplication.inDebug)
                    e.printStackTrace();
            }
        }

        if(reFreshReceiver!=null && activity!=null){
            try{
                activity.unregisterReceiver(reFreshReceiver);
            }catch(Exception e){
                if (MyApplication.inDebug)
                    e.printStackTrace();
            }
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyApplication.log("result",intent.getExtras().getString("result").toString());
            refresh();
        }
    }


    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        Log.e("feedBack", intent.getExtras().getString("feedBack").toString());

            try{
                // Everything before the first '[' is dropped, so a reply like OK[{"msg":"x"}]
                // becomes [{"msg":"x"}]. If there is no '[', indexOf gives -1, subSequence throws,
                // and the catch leaves the images unchanged.
                JSONArray jsonRespArr = new JSONArray((String) intent.getExtras().getString("feedBack").subSequence(intent.getExtras().getString("feedBack").indexOf("["),intent.getExtras().getString("feedBack").length()));
                // Only the first object is read, and its three URL fields fill image_1, image_2
                // and image_3 in that order.
                downloadImage(jsonRespArr.getJSONObject(0).getString("other_pic1_url").toString(), image_1);
                downloadImage(jsonRespArr.getJSONObject(0).getString("other_pic2_url").toString(), image_2);
                downloadImage(jsonRespArr.getJSONObject(0).getString("other_pic3_url").toString(), image_3);
                Log.e("msg", jsonRespArr.getJSONObject(0).getString("msg").toString());
            }catch(Exception e){

                 }
            // Runs whether or not parsing succeeded, so the wait dialog opened by refresh is
            // closed either way.
            hideProgress();
        }
    }

    @Override
    void loadData(String account) {

    }

    /**
     * Same code that refresh passes to sendUpdateIntent.
     */
    @Override
    int getUpdateCode() {
        return 46;
    }

    @Override
    boolean showInfoButton(){
        return false;
    }

    /**
     * Code 45 is only returned here; nothing in this class sends it.
     */
    @Override
    int getEditCode() {
        return 45;
    }

    @Override
    String getPageTitle() {
        return getString(R.string.leave_home_setting);
    }

    @Override
    View.OnClickListener getSaveEvent() {
        return null;
    }

    @Override
    void onUpdateFinish() {

    }

    /**
     * Each call opens a wait dialog, which RefreshReceiver closes with hideProgress once the reply
     * broadcast arrives.
     */
    public void refresh() {
      showWaitProgress(getActivity());
      sendUpdateIntent(46);
    }

    private void downloadImage(final String urlStr, final ImageView im) {
        // A no-argument Handler binds to the looper of the calling thread. Because downloadImage
        // is called from onReceive on the main thread, handleMessage may update the ImageView.
        final Handler getPic = new Handler() {

            public void handleMessage(Message msg) {
                if (msg != null) {
                    MyApplication.log(getClass().getName(), "url=[" + urlStr + "]");
                    MyApplication.log(getClass().getName(), "msg !=null, msg.obj=[" + msg.obj + "]");
                    // A null obj means the stream was null or the fetch or decode threw, so the
                    // placeholder icon is shown instead.
                    if (msg.obj == null) {
                        im.setImageResource(R.drawable.icon_people);
                    } else {
                        im.setImageBitmap((Bitmap) msg.obj);
                    }
                } else {
                    MyApplication.log(getClass().getName(), "msg = null");
                }
            }
        };


        Thread t = new Thread() {
            @Override
            public void run() {
                // The message is sent even on failure, with obj left null, so the view gets either
                // the bitmap or the placeholder.
                Message msg = new Message();
                try {
                    URL url = new URL(urlStr);
                    InputStream is = (InputStream) url.getContent();
                    if (is != null) {
                        System.gc();
                        InputStream is1 = new BitmapHandler.FlushedInputStream(is);
                        msg.obj = BitmapFactory.decodeStream(is1);
                        is1.close();
                        System.gc();
                    }
                } catch (Exception e) {
                    if (MyApplication.inDebug)
                        e.printStackTrace();
                }
                getPic.sendMessage(msg);
            }
        };
        t.start();
    }

    private void sendUpdateIntent(int updateCode) {
        final Intent intent = new Intent(activity, UpdateIntentService.class);
        intent.putExtra("action", updateCode);
        // hash and timestamp come from an ApiAttr built from the login account and the stored last
        // login password. The current user's account and the login account are sent as separate
        // extras.
        final ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));

        intent.putExtra("account",Gooson.getCurrentUserAccount());
        intent.putExtra("hash", attr.getHashData());
        intent.putExtra("timestamp", attr.getTimeStamp());
        intent.putExtra("login_account", Gooson.getLoginAccount());
        intent.putExtra("uuid", Gooson.getDeviceIMEI());


        activity.startService(intent);
        MyApplication.log("SHOWOFF", "sendUpdateIntent, account=[" + Gooson.getCurrentUserAccount() + "]");
    }
}
