/*
 * Shows the recorded positions of the current account's device on a map hosted by a nested map
 * fragment, with a slide-in side list of the same points and a date search. initData draws cached
 * data at once through showLayout, then starts UpdateIntentService with code 28. UpdateReceiver,
 * registered in onResume, redraws from the cache when the service broadcasts a result for the
 * current account. A date picked from the search button sends code 58 and sets isSearch, which
 * makes the next showLayout read the search cache key and place markers instead of calling
 * refresh. The map side is reached through IActiveMapActivity and calls back through
 * ActiveAreaInterface, while the hosting activity is reached through MainPageInterface.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.DatePickerDialog;
import com.welvizo.angelcare.definition.ApiAttr;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.event.eventDataStruct;
import com.welvizo.angelcare.map.ActiveAreaData;
import com.welvizo.angelcare.map.ActiveMapFragment;
import com.welvizo.angelcare.service.UpdateIntentService;
import com.welvizo.angelcare.util.GMTHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveAreaFragment extends BaseFragment implements FooterBarFragment.OnFooterPageChangeListener {
    private static final String TAG = "ActiveArea";

    /**
     * Static, so one inflated view is shared by every instance of this fragment; onCreateView
     * detaches it from its old parent before inflating again.
     */
    private static View view = null;

    /**
     * Points shown on the map and in the side list; starts empty, then holds whatever
     * readActiveAreaData returns, which can be null.
     */
    private ArrayList<ActiveAreaData> data = new ArrayList<ActiveAreaData>();

    private TextView textView = null;

    private TextView tvUpdateTime = null;

    private IActiveMapActivity mapActivity = null;

    /**
     * Map type seen when the map was last bound; onResume compares it with Gooson.getMapType() to
     * detect a change made while the page was away.
     */
    private int MAP_TYPE = 0;

    boolean isPause = true;

    private eventDataStruct.Data searchTime;

    /**
     * Selects the search cache key and the marker path in showLayout; set when a date is picked
     * and cleared once a search result has been drawn.
     */
    private boolean isSearch = false;

    ImageButton sideBar = null;

    MainPageInterface listener = null;

    Activity activity = null;

    /**
     * Callbacks the map side uses to update the position text, drive the host's progress dialog,
     * react to a pin tap and obtain a pin drawable; installed in initiateMapActivity.
     */
    interface ActiveAreaInterface {
        void onChangeText(String text);

        void showLoadingDialog(String title, String msg);

        void hideLodingDialog();

        void clickPin(Object overlayItem);

        StateListDrawable getLeaveHomePin();
    }

    /**
     * Registered in onResume only while null, and unregistered in onDestroyView, which also nulls
     * it so the next onResume registers again.
     */
    UpdateReceiver receiver = null;

    private RelativeLayout mapListView = null;

    private ListView activeListView = null;

    private ProgressBar activeListProgressBar = null;
    private TextView tvListNoData = null;

    /**
     * Runs the delayed list build; onDestroyView clears its queue so no build runs after the view
     * is gone.
     */
    Handler handler = new Handler();

    /**
     * Keeps the activity for later use as a context and sends a screen view to analytics before
     * resolving the host listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        /** EasyTracker */
        easyTracker.set("", "View_Move_Area");
        /** Send a screen view. */
        easyTracker.send(MapBuilder.createAppView().build());
        try {
            // The host must implement MainPageInterface; if it does not, listener stays null and
            // the null-guarded calls below do nothing.
            listener = (MainPageInterface) activity;
        } catch (ClassCastException e) {
            if (MyApplication.inDebug) {
                MyApplication.log(getClass().getName(), "class[" + activity.toString() + "]must implements ActiveAreaListener");
            }
        }
    }

    /**
     * Tears down what onCreateView and onResume set up: pending posts, the broadcast receiver and
     * the nested map fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending list build posted by showListData.
        handler.removeCallbacksAndMessages(null);
        try {
            if (receiver != null && activity != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            if (MyApplication.inDebug) {
                e.printStackTrace();
            }
        }
        try {
            MyApplication.log(TAG, "in PositionRescueFragment() - onDestroyView()");
            // The map fragment is found by its layout id in the activity's manager; removing it
            // keeps the next inflation of this layout from meeting a fragment already registered
            // under that id. IllegalStateException, such as from committing after state was saved,
            // is swallowed.
            Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.my_map_fragment1);

            if (f != null) {
                MyApplication.log(TAG, "in PositionRescueFragment() - remove()");
                getActivity().getSupportFragmentManager().beginTransaction().remove(f).commit();
            }
        } catch (IllegalStateException e) {
            if (MyApplication.inDebug) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded first so a later onResume compares against the type in use when this view was
        // built.
        MAP_TYPE = Gooson.getMapType();

        // Take the shared static view out of any old parent first; if inflation below throws, that
        // detached view is used in its place.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {
            view = inflater.inflate(R.layout.fragment_active_area, container, false);
        } catch (InflateException e) {
            MyApplication.logE("InflateException", e.toString());

            if (MyApplication.inDebug) {
                e.printStackTrace();
            }
        }
        textView = (TextView) view.findViewById(R.id.position_text);
        sideBar = (ImageButton) view.findViewById(R.id.imgSideBar);
        sideBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActiveListView();

            }
        });
        tvUpdateTime = (TextView) view.findViewById(R.id.text_update_time);
        MyApplication.setTextSize(textView, GlobalTextSize.TEXT);
        // init list view
        mapListView = (RelativeLayout) view.findViewById(R.id.list);
        tvListNoData = (TextView) mapListView.findViewById(R.id.list_text);
        activeListView = (ListView) mapListView.findViewById(R.id.active_listview);
        // Row 0 is the show-all row added in showListData, so any other position p maps to data
        // index p - 1. With three points, row 0 animates circles up to index 2 and row 2 shows
        // point 1.
        activeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApplication.log(TAG, "click item: " + position);

                if (data != null) {
                    System.out.println("onItemClick data.size=" + data.size() + " position=" + position);

                    if (data.size() > 0) {
                        // The map link may not exist yet if the list is tapped before showLayout
                        // or onResume has bound it.
                        if (mapActivity == null) {
                            initiateMapActivity();
                        }
                        if (position == 0) {
                            mapActivity.startCircleAnimate(data.size() - 1);
                        } else {
                            mapActivity.showPoint(position - 1, true);
                        }
                    }
                }
            }
        });
        mapListView.findViewById(R.id.imgSideBar2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActiveListView();
            }
        });
        activeListProgressBar = (ProgressBar) mapListView.findViewById(R.id.progress);

        initData();
        return view;
    }

    private void showSideBar() {
        if (sideBar != null) {
            sideBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideSideBar() {
        if (sideBar != null) {
            sideBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the side list with a slide-in and hides the side bar button while it is open; the list
     * is rebuilt whether or not it was already open, which is how showLayout refreshes an open
     * panel.
     */
    private void showActiveListView() {
        /** EasyTracker */
        sendEventToGA("View_Move_Area", "Click_Side_Bar");
        if (mapListView != null) {
            if (mapListView.getVisibility() == View.GONE) {
                mapListView.setVisibility(View.VISIBLE);
                mapListView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_right));
                hideSideBar();
            }
            showListData();
        }
    }

    /**
     * The panel is set to GONE and the side bar button restored only when the slide-out ends, so
     * the animation stays visible; nothing happens if the panel is not open.
     */
    private void hideActiveListView() {
        if (mapListView != null && mapListView.getVisibility() == View.VISIBLE) {
            Animation ani = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mapListView != null) {
                        mapListView.setVisibility(View.GONE);
                    }
                    showSideBar();
                }
            });
            mapListView.startAnimation(ani);
        }
    }

    /**
     * Shows the spinner, then builds the adapter 500 ms later on the handler. Rows are a show-all
     * row with an empty title when any points exist, then one row titled by its 1-based index,
     * such as "1.", for each point whose time is positive; points with a zero or negative time get
     * no row.
     */
    private void showListData() {
        if (activeListProgressBar != null) {
            activeListProgressBar.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    // A null data skips the whole build, leaving the empty-state text and the
                    // adapter as they were; only the spinner is hidden.
                    if (data.size() == 0) {
                        tvListNoData.setVisibility(View.VISIBLE);
                    } else {
                        tvListNoData.setVisibility(View.GONE);
                    }
                    final String KEY_TITLE = "ItemTitle";
                    final String KEY_CONTENT = "ItemText";
                    final ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
                    // Row times use a pattern taken from string resources, so the shown form
                    // follows the localized string.
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_timeToMonth));
                    if (data.size() > 0) {
                        ActiveAreaData data2 = data.get(0);
                        final HashMap<String, Object> map = new HashMap<>();
                        map.put(KEY_TITLE, "");
                        map.put(KEY_CONTENT, getString(R.string.show_all));
                        listData.add(map);
                    }

                    for (int i = 0; i < data.size(); i++) {
                        final ActiveAreaData item = data.get(i);
                        final HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put(KEY_TITLE, (i + 1) + ".");
                        if (item.getTimeMill() > 0) {
                            System.out.println("gettimetimeitj...." + item.getTimeMill());
                            map.put(KEY_CONTENT, sdf.format(item.getTimeMill()));
                            listData.add(map);

                        }
                    }
                    SimpleAdapter adapter = new SimpleAdapter(activity, listData, R.layout.active_area_listitem, new String[]{KEY_TITLE, KEY_CONTENT}, new int[]{R.id.listItemTitle, R.id.listItemText});
                    activeListView.setAdapter(adapter);

                }
                if (activeListProgressBar != null) {
                    activeListProgressBar.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * Sets up the host header for this page: title, search button and a map-mode button whose icon
     * and map mode follow the saved display mode, where 0 gives the map icon and mapChange(false).
     * MAP_TYPE is refreshed only when a listener exists.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (listener != null) {
            listener.setHeaderTitle(getString(R.string.btn_active_area));
            listener.setSearch(R.drawable.search_1, clickSearchBtn);
            if (PrefConstant.getMapDisplayMode(getActivity()) == 0) {
                listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
                mapChange(false);
            } else {
                listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
                mapChange(true);
            }
            MAP_TYPE = Gooson.getMapType();
        }
        // getView() must already exist here, which holds because onStart runs after onCreateView.
        setTextSubSize(R.id.textGPS, R.id.textGSM, R.id.textWIFI);
    }

    /**
     * Apply the list-item text size, or below the sub-item size, to each view id given.
     */
    private void setTitleTextSize(int... resId) {
        for (int i = 0; i < resId.length; i++) {
            MyApplication.setTextSize((View) getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM);
        }
    }

    private void setTextSubSize(int... resId) {
        for (int i = 0; i < resId.length; i++) {
            MyApplication.setTextSize((View) getView().findViewById(resId[i]), GlobalTextSize.TEXT_LIST_ITEM_SUB);
        }
    }

    /**
     * Registers this page with the host and starts listening for service broadcasts, then either
     * reapplies the map mode and tells the host the map type changed, or, when it is unchanged,
     * rebinds mapActivity to the current map fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApplication.log(TAG, "in PositionRescueFragment() - in onResume()");
        listener.setNowFragment(this);

        try {
            if (receiver == null) {
                // The receiver listens for the action string shown here; an already registered
                // receiver is kept, so repeated resumes do not register twice.
                IntentFilter filter = new IntentFilter("forground");
                receiver = new UpdateReceiver();
                activity.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {

            if (MyApplication.inDebug) {
                e.printStackTrace();
            }
        }

        if (Gooson.getMapType() != MAP_TYPE) {
            MyApplication.log(TAG, "in PositionRescue onResume - map change");
            if (listener != null) {
                if (PrefConstant.getMapDisplayMode(getActivity()) == 0) {
                    listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
                    mapChange(false);
                } else {
                    listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
                    mapChange(true);
                }
                listener.onActiveAreaMapTypeChange();
            }
        } else {
            MyApplication.log(TAG, "in PositionRescue onResume - map not change");
            initiateMapActivity();
        }
    }

    /**
     * Reloads from cache and requests a new update each time the footer switches to this page.
     */
    @Override
    public void onFooterBarChangePage() {
        initData();
    }

    private void showProgressDialog(String title, String msg) {
        if (listener != null) {
            listener.showProgressDialog(title, msg);
        }
    }

    private void hideProgressDialog() {
        if (listener != null) {
            listener.hideProgressDialog();
        }
    }

    /**
     * Looks up the map fragment by id on every call and installs a new callback object on its
     * hosted activity; MAP_TYPE is refreshed so onResume sees no change until the type changes
     * again.
     */
    private void initiateMapActivity() {
        MAP_TYPE = Gooson.getMapType();

        MyApplication.log(TAG, "in initiateMapActivity()");

        ActiveMapFragment mapFragment = (ActiveMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.my_map_fragment1);
        mapActivity = (IActiveMapActivity) mapFragment.getHostedActivity();
        mapActivity.setActiveAreaInterface(new ActiveAreaInterface() {
            @Override
            public void onChangeText(String text) {
                if (textView != null) {
                    textView.setText(text);
                }
            }

            @Override
            public void showLoadingDialog(String title, String text) {
                showProgressDialog(title, text);
            }

            @Override
            public void hideLodingDialog() {
                hideProgressDialog();
            }

            @Override
            public void clickPin(Object overlayItem) {
                String snippet = "";
                String address = "";
                System.out.println("clickPin " + snippet + " " + address);
                // The detail dialog needs snippet to be one or more digits and the fragment to be
                // attached; the format string is filled with address and then snippet.
                if (snippet != null && snippet.matches("[0-9]+") && !isDetached()) {
                    CustomDialog builder = new CustomDialog.Builder(activity).setTitle(getString(R.string.alert_leavehome_detail)).setMessage(String.format(getString(R.string.leave_home_range) + "\n  " + getString(R.string.address) + "" + getString(R.string.range) + "" + getString(R.string.unit_m), address, snippet)).setCenterButton(getString(R.string.btn_confirm), null).create();
                    builder.show();
                }
            }

            // Returns a new, empty StateListDrawable on each call.
            @Override
            public StateListDrawable getLeaveHomePin() {
                final StateListDrawable sld = new StateListDrawable();
                return sld;
            }
        });
    }

    /**
     * Parses the cached service reply for account. The reply is a JSON array whose first object
     * carries a status; status "1" means failure, and its msg is turned into text by
     * parseErrorCodeMessage. Otherwise count rows are read from seven parallel arrays, entry i of
     * each being an object with one named field. Returns null for an empty cache, a failure status
     * or a parse error before any rows are read; with showMsg the matching alert is shown.
     */
    private ArrayList<ActiveAreaData> readActiveAreaData(String account, boolean showMsg) {
        String data = null;
        // Normal and search replies are cached under separate keys per account.
        if (!isSearch) {
            data = Util.readDataFromCatch(activity, "activearea_" + account);
        } else {
            data = Util.readDataFromCatch(activity, "activearea_search_" + account);
        }

        System.out.println("datadatatddtatdate222..." + data);

        MyApplication.log(TAG, "\ufffd\ufffd\ufffd\u02b0\u03f0\ufffd\ufffd\ufffd[" + data + "]");

        ArrayList<ActiveAreaData> list = null;
        if (data.equals("")) {
            if (showMsg && !isDetached()) {
                CustomDialog builder = new CustomDialog.Builder(activity).setTitle(getString(R.string.text_alert)).setMessage(getString(R.string.alert_update_failed)).setCenterButton(getString(R.string.btn_confirm), null).create();
                builder.show();
            }
        } else {
            try {
                JSONArray arr = new JSONArray(data);
                JSONObject obj = arr.getJSONObject(0);

                if (obj.getString("status").equals("1")) {
                    String errorMsg = ((MyApplication) activity.getApplication()).parseErrorCodeMessage(obj.optString("msg"));

                    MyApplication.log(TAG, "error msg = [" + errorMsg + "]");

                    if (showMsg && !isDetached()) {
                        System.out.println("errorMsg=================================" + errorMsg);
                        CustomDialog builder = new CustomDialog.Builder(activity).setTitle(getString(R.string.text_alert)).setMessage(errorMsg).setCenterButton(getString(R.string.btn_confirm), null).create();
                        builder.show();
                    }
                } else {
                    // A missing count gives 0 and so an empty, non-null list.
                    int count = obj.optInt("count", 0);
                    JSONArray radius = obj.getJSONArray("radius");
                    JSONArray time = obj.getJSONArray("time");
                    JSONArray elec = obj.getJSONArray("electricity");
                    JSONArray type = obj.getJSONArray("type");
                    JSONArray location = obj.getJSONArray("location");
                    JSONArray longitude = obj.getJSONArray("longitude");
                    JSONArray latitude = obj.getJSONArray("latitude");

                    // The list exists before the loop, so a JSONException thrown partway through
                    // returns the rows already added, together with the lost-connection alert.
                    list = new ArrayList<ActiveAreaData>();
                    System.out.println(count + "");
                    for (int i = 0; i < count; i++) {
                        ActiveAreaData active = new ActiveAreaData();

                        active.setIndex(i);
                        active.setRadius(radius.getJSONObject(i).optInt("radius", -1));
                        // This catch covers both a missing time entry and an unparsable string, so
                        // either one leaves the time at -1 instead of ending the loop; -1 later
                        // keeps the point out of the side list.
                        try {
                            System.out.println("Utilutilutil..." + time.getJSONObject(i).getString("time"));
                            // Parsed with pattern yyyy-MM-dd HH:mm in the device's default time
                            // zone; seconds are not part of the pattern.
                            active.setTimeMill(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time.getJSONObject(i).getString("time")).getTime());
                        } catch (Exception e) {
                            if (MyApplication.inDebug) {
                                e.printStackTrace();
                            }
                            active.setTimeMill(-1);
                        }
                        // Missing numeric fields fall back to -1, and missing coordinates below
                        // fall back to 0.0.
                        active.setElectricity(elec.getJSONObject(i).optInt("electricity", -1));
                        // Objects in the type array use the key location_type, not type.
                        active.setLocationType(type.getJSONObject(i).optInt("location_type", -1));
                        active.setAddress(location.getJSONObject(i).optString("location"));
                        active.setLongitude(longitude.getJSONObject(i).optDouble("longitude", 0.0));
                        active.setLatitude(latitude.getJSONObject(i).optDouble("latitude", 0.0));

                        list.add(active);
                    }
                }
            } catch (JSONException e) {
                if (MyApplication.inDebug) {
                    e.printStackTrace();
                }
                if (showMsg && !isDetached()) {
                    CustomDialog builder = new CustomDialog.Builder(activity).setTitle(getString(R.string.text_alert)).setMessage(getString(R.string.alert_lost_connection)).setCenterButton(getString(R.string.btn_confirm), null).create();
                    builder.show();
                }
            }
        }

        return list;
    }

    /**
     * Shows a wait indicator that UpdateReceiver hides when a result arrives, then asks
     * UpdateIntentService for updateCode. The hash and timestamp come from one ApiAttr built from
     * the login account and the last login password; account carries the current user account,
     * sent alongside login_account.
     */
    private void sendUpdateIntent(int updateCode) {
        showWaitProgress(getActivity());
        Intent intent = new Intent(activity, UpdateIntentService.class);
        intent.putExtra("action", updateCode);
        ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
        intent.putExtra("account", Gooson.getCurrentUserAccount());
        intent.putExtra("hash", attr.getHashData());
        intent.putExtra("timestamp", attr.getTimeStamp());
        intent.putExtra("login_account", Gooson.getLoginAccount());
        intent.putExtra("uuid", Gooson.getDeviceIMEI());

        activity.startService(intent);
    }

    /**
     * Shows the time as the last-update label followed by the time in parentheses, using a pattern
     * from string resources.
     */
    private void setUpdateTime(long timeMill) {
        tvUpdateTime.setText(getString(R.string.text_last_update) + ("(") + new SimpleDateFormat(getString(R.string.format_last_update_time)).format(new Date(timeMill)) + (")"));
    }

    /**
     * Redraws from the cache for account in this order: update time, points, side list if open,
     * then the map. showMsg is false for the silent first draw in initData and true when a
     * broadcast result arrives, so only fresh results raise alerts.
     */
    private void showLayout(String account, boolean showMsg) {
        System.out.println("showLayout");
        if (!isSearch) {
            setUpdateTime(Util.getCatchDataLastModify(activity, "activearea_" + account));
        } else {
            setUpdateTime(Util.getCatchDataLastModify(activity, "activearea_search_" + account));

        }
        if (mapActivity == null) {
            initiateMapActivity();
        }
        data = readActiveAreaData(account, showMsg);

        // Both null and empty data show the no-data text; otherwise the text is not changed here.
        if (data == null) {
            textView.setText(getString(R.string.text_active_area_no_data));
        } else {
            if (data.size() == 0) {
                textView.setText(getString(R.string.text_active_area_no_data));
            }
            if (mapListView.getVisibility() == View.VISIBLE) {
                showActiveListView();
            }
        }

        // A normal load hands the points to refresh; a search result stops the map and places
        // markers instead, then clears isSearch so the next load reads the normal cache again.
        if (!isSearch) {
            mapActivity.refresh(data, false);
        } else {
            mapActivity.stopMap();
            mapActivity.updateMapMarkers(data, true);

            isSearch = false;
        }
    }

    /**
     * Draws whatever is cached at once without alerts, then requests fresh data with code 28; the
     * reply comes back through UpdateReceiver.
     */
    public void initData() {
        System.out.println("initData");
        showLayout(Gooson.getCurrentUserAccount(), false);
        sendUpdateIntent(28);
    }

    /**
     * Reacts to service result broadcasts while registered between onResume and onDestroyView.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String updateAccount = intent.getStringExtra("account");

            // Broadcasts for any other account are only logged.
            if (updateAccount != null && updateAccount.equals(Gooson.getCurrentUserAccount())) {
                int updateType = intent.getIntExtra("type", 0);

                // 28: active area update, 58: active area search
                if (updateType == 28 || updateType == 58) {
                    int connectionType = intent.getIntExtra("return_type", 0);

                    // return_type 1 redraws from the refreshed cache with alerts on; 2 and 3 hide
                    // the progress and show the broadcast message, if any, after
                    // parseErrorCodeMessage; any other value leaves the progress showing.
                    switch (connectionType) {
                        case 1:
                            hideProgress();
                            System.out.println("onReceive");
                            showLayout(updateAccount, true);
                            break;
                        case 2:
                        case 3:
                            hideProgress();
                            String msg = intent.getStringExtra("message");
                            if (msg != null) {
                                showAlert(((MyApplication) activity.getApplication()).parseErrorCodeMessage(msg));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                MyApplication.log(TAG, "");
            }
        }
    }

    /**
     * Also called from onStart and onResume, so the analytics event is sent there too; the mode
     * change itself is skipped while no map is bound.
     */
    public void mapChange(Boolean status) {
        /** EasyTracker */
        sendEventToGA("View_Move_Area", "Click_Map_Switch");

        if (mapActivity != null) {
            mapActivity.changMapSatellite(status);
        }
    }

    /**
     * Passes the current flag to mapChange and then flips it, setting the icon for the next press.
     * With the flag starting true, the first press sets the satellite icon and calls
     * mapChange(true), leaving the flag false; the second sets the map icon and calls
     * mapChange(false).
     */
    View.OnClickListener clickMapSatelite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("UnusedAssignment") Button button = (Button) v;
            if (BaiduMapSatellite) {

                listener.setRightBtn(R.drawable.icon_satelite, "", clickMapSatelite);
                mapChange(BaiduMapSatellite);
                BaiduMapSatellite = false;
            } else {

                listener.setRightBtn(R.drawable.icon_map, "", clickMapSatelite);
                mapChange(BaiduMapSatellite);
                BaiduMapSatellite = true;
            }
        }
    };
    /**
     * Each press starts a fresh searchTime, whose getSec() seeds the picker. On a pick, the side
     * panel is opened, isSearch is set so the coming result takes the search cache and marker
     * path, and the chosen day is sent as time_start with code 58.
     */
    View.OnClickListener clickSearchBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchTime = new eventDataStruct.Data();
            if (activity != null && !isDetached()) {
                new DatePickerDialog(getActivity(), getString(R.string.text_active_area_search), null, new DatePickerDialog.onClickListener() {

                    @Override
                    public boolean onClick(long timeMill) {
                        isSearch = true;
                        if (mapListView != null && mapListView.getVisibility() == View.GONE) {
                            mapListView.setVisibility(View.VISIBLE);
                            mapListView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_right));
                            hideSideBar();
                        }
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(timeMill);
                        searchTime.setYear(cal.get(Calendar.YEAR) + "");
                        // Calendar months are 0-based, so 1 is added; the day is then formatted as
                        // yyyy/MM/dd and passed to GMTHandler.stringToTime with 9 to get
                        // time_start.
                        searchTime.setMon((cal.get(Calendar.MONTH) + 1) + "");
                        searchTime.setDay(cal.get(Calendar.DAY_OF_MONTH) + "");
                        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd");
                        Long time = GMTHandler.stringToTime((mFormat.format(cal.getTime())), 9);
                        Intent intent = new Intent(activity, UpdateIntentService.class);
                        ApiAttr attr = new ApiAttr(Gooson.getLoginAccount(), PrefConstant.getLastLoginPw(activity));
                        intent.putExtra("action", 58);
                        intent.putExtra("account", Gooson.getCurrentUserAccount());
                        intent.putExtra("hash", attr.getHashData());
                        intent.putExtra("timestamp", attr.getTimeStamp());
                        intent.putExtra("login_account", Gooson.getLoginAccount());
                        intent.putExtra("uuid", Gooson.getDeviceIMEI());
                        intent.putExtra("time_start", time);
                        activity.startService(intent);
                        return true;
                    }
                }, searchTime.getSec()).show();
            }
        }
    };
    /**
     * Toggle state read and flipped by clickMapSatelite.
     */
    Boolean BaiduMapSatellite = true;

    /**
     * Kept so that an alert arriving while one is open is appended to it rather than opening
     * another dialog.
     */
    CustomDialog alertDialog = null;

    /**
     * A new dialog is built while none is showing but is shown only if the fragment is attached;
     * any exception is swallowed and printed in debug builds.
     */
    @Override
    public void showAlert(String message) {
        try {
            if (activity != null) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.appendMessage(message);
                } else {
                    System.out.println("message==" + message);
                    alertDialog = new CustomDialog.Builder(activity).setTitle(getString(R.string.text_alert)).setMessage(message).setCenterButton(getString(R.string.btn_confirm), null).create();
                    if (!isDetached()) {
                        alertDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            if (MyApplication.inDebug) {
                e.printStackTrace();
            }
        }
    }
}
