/*
 * Shows one of three message lists (person, safe or system) in a popup window. The window
 * background is a white rounded panel with a triangular pointer whose tip sits at the
 * caller-supplied x and y. onStart picks the list by comparing the title extra with three string
 * resources, loads up to 20 rows from Db into the matching adapter, and records each shown row id
 * in listItemId. The scroll listener pages more rows in at the bottom or top when scrolling stops,
 * and trims 20 rows from the opposite end once more than 100 are held. Item clicks mark unread
 * rows read, save them, send a "forground" broadcast and may open a map screen or show an alert.
 */
package com.welvizo.angelcare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvizo.angelcare.adapter.PersonListAdapter;
import com.welvizo.angelcare.adapter.SafeListAdapter;
import com.welvizo.angelcare.adapter.SystemListAdapter;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.db.Db;
import com.welvizo.angelcare.db.data.MessagePerson;
import com.welvizo.angelcare.db.data.MessageSafe;
import com.welvizo.angelcare.db.data.MessageSystem;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PopListActivity extends BaseActivity {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTANT
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String TAG = "pop";
    /**
     * Intent extra keys. TITLE holds the popup heading, which also selects the list shown. START_X
     * and START_Y give the pointer tip position in pixels, and START_Y also becomes the content's
     * top margin.
     */
    public static final String TITLE = "title";
    public static final String START_X = "x";
    public static final String START_Y = "Y";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // VARIABLE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private final int PAGE_PERSON = 0;
    /**
     * Page codes stored in nowPage; the scroll listener switches on them to pick which add*Data
     * method to call.
     */
    private final int PAGE_SYSTEM = 1;
    private final int PAGE_SAFE = 2;
    /**
     * Only the adapter matching nowPage is created in onStart; the other two stay null.
     */
    private SafeListAdapter safeAdapter = null;
    private SystemListAdapter systemAdapter = null;
    private PersonListAdapter personAdapter = null;

    /**
     * Points at whichever of the three adapters onStart chose, so onResume can refresh it without
     * knowing the page. It stays null when the title matches none of the three strings.
     */
    private BaseAdapter adapter = null;
    private View rootView = null;
    private int nowPage = PAGE_PERSON;
    /**
     * onScroll refreshes firstItem, itemCount and totalCount on every callback, and
     * onScrollStateChanged reads them once scrolling goes idle.
     */
    private int firstItem = 0;
    private int itemCount = 0;
    private int totalCount = 0;
    private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            try {
                // Acts only once scrolling has stopped and the list reports rows, so nothing is
                // queried mid-fling or for an empty list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && totalCount > 0) {
                    // Bottom reached: e.g. 20 rows with the first visible at 12 and 8 visible
                    // gives 12 + 8 = 20 >= 20, so the next page is appended. When every row fits
                    // on screen, this branch wins over the top check.
                    if (firstItem + itemCount >= totalCount) {
                        switch (nowPage) {
                            case PAGE_PERSON:
                                addPersonData(true);
                                break;
                            case PAGE_SYSTEM:
                                addSystemData(true);
                                break;
                            case PAGE_SAFE:
                                addSafeData(true);
                                break;
                        }
                    } else if (firstItem == 0) {
                        // The first row is visible but the last is not, so rows before the current
                        // first item are loaded.
                        switch (nowPage) {
                            case PAGE_PERSON:
                                addPersonData(false);
                                break;
                            case PAGE_SYSTEM:
                                addSystemData(false);
                                break;
                            case PAGE_SAFE:
                                addSafeData(false);
                                break;
                        }
                    }

                }

            } catch (Exception e) {
                // Any exception from paging, such as one from a null adapter, is swallowed; the
                // stack trace is printed only in debug builds.
                if (MyApplication.inDebug) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Only caches positions; loading waits for the idle state above.
            firstItem = firstVisibleItem;
            itemCount = visibleItemCount;
            totalCount = totalItemCount;


        }
    };
    /**
     * loadSystemList passes this as the anchor in place of a timestamp, while the safe and person
     * loads pass the current time.
     */
    private final long GET_LAST_20_DATA = -1;
    /**
     * listDataCount is both the page size asked of Db and the number of rows dropped when
     * trimming. maxDataCount is the count above which trimming starts. For example, 100 rows plus
     * a new page of 20 gives 120, which is cut back to 100.
     */
    private final int listDataCount = 20;
    private final int maxDataCount = 100;
    ListView list = null;
    /**
     * Ids of the rows the adapter currently holds. It is used to skip rows a query returns again,
     * and is kept in step with every add and remove, so it holds at most 120 entries after an
     * append.
     */
    ArrayList<Long> listItemId = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // LIFE CYCLE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because onStart and the load methods look up views through it.
        rootView = View.inflate(this, R.layout.pop_list, null);
        setContentView(rootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setup runs here rather than in onCreate, so it is redone each time the activity becomes
        // visible again, including a fresh list load.
        list = rootView.findViewById(R.id.list);
        list.setOnScrollListener(scrollEvent);

        int x = getIntent().getIntExtra(START_X, 0);
        int y = getIntent().getIntExtra(START_Y, 0);
        // The panel inset and pointer size come from the app's large and extra-large text sizes in
        // pixels, so they scale with text size.
        int margin = MyApplication.textSizePxL;
        int triHei = MyApplication.textSizePxXL;
        Bitmap bit = getFbStyleBackground(x, y, margin, triHei);
        // The drawn bitmap replaces the window background, so the panel and pointer are painted
        // behind the views rather than as a view.
        getWindow().setBackgroundDrawable(new BitmapDrawable(bit));

        /// set layout params
        LinearLayout contentField = (LinearLayout) rootView.findViewById(R.id.content);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The content is inset by one and a half margins with integer division. For example,
        // margin 30 gives 30 + 15 = 45 px on the left, right and bottom, placing it inside the
        // panel edges drawn at margin. Its top margin is the raw y of the pointer tip.
        int listMargin = margin + margin / 2;
        lp.setMargins(listMargin, y, listMargin, listMargin);
        contentField.setLayoutParams(lp);


        ((TextView) rootView.findViewById(R.id.title)).setText(getIntent().getStringExtra(TITLE));


        /************ 防止點擊底下view會關閉 ***********/
        rootView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // A tap landing on the root, outside the content panel, finishes the activity.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reset before loading so ids from an earlier onStart are not carried into the new list.
        listItemId = new ArrayList<Long>();

        //fill list data
        String title = ((TextView) rootView.findViewById(R.id.title)).getText().toString();
        // The title is compared with localized strings. A title matching none of them loads
        // nothing and leaves the adapter and click listener unset.
        if(title.equals(getString(R.string.text_personal_msg))){
            nowPage = PAGE_PERSON;
            loadPersonList();
            // Assigned after the load, because loadPersonList is what creates personAdapter.
            adapter = personAdapter;
        }
        else if(title.equals(getString(R.string.text_safe_msg))){
            nowPage = PAGE_SAFE;
            loadSafeList();
            adapter = safeAdapter;
        }
        else if(title.equals(getString(R.string.text_system_msg))){
            nowPage = PAGE_SYSTEM;
            loadSystemList();
            adapter = systemAdapter;
        }
    }


    /**
     * The empty body means a clickBack call on this activity does nothing.
     */
    @Override
    public void clickBack() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the current rows each time the activity resumes, for example after returning
        // from a map screen.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // SYSTEM METHOD
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setLayoutTextSize() {
        MyApplication.setTextSize(rootView.findViewById(R.id.title), GlobalTextSize.HEADER_TITLE);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // METHOD
    ////////////////////////////////////////////////////////////////////////////////////////////////


    private Bitmap getFbStyleBackground(int startX, int startY, int margin, int triHei) {
        // Draws a white, shadowed panel the size of the screen, with the short side as width and
        // the long side as height. A triangle points up at (startX, startY) with base width triHei
        // and height triHei/2·√3. For example, triHei 40 puts the base about 34.6 px below the
        // tip, spanning startX−20 to startX+20. The panel body spans margin to width−margin
        // horizontally and runs from that base line down to height−margin, with quadratic curves
        // one margin wide at each corner.
        int hei = MyApplication.screenSizePxL;
        int wid = MyApplication.screenSizePxS;
        float sqrt3 = 1.732050807f;

        // ARGB_4444 halves the memory of a full-screen ARGB_8888 bitmap at the cost of colour
        // depth. Pixels outside the path stay transparent.
        Bitmap bit = Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bit);
        Path path = new Path();
        path.moveTo(startX, startY);//頂點
        float y = startY + triHei / 2f * sqrt3;
        path.lineTo(startX + triHei / 2f, y);//右下點
        // The panel's top edge runs along the triangle's base line, so the pointer joins it
        // without a gap.
        path.lineTo(wid - margin * 2, y);
        path.quadTo(wid - margin, y, wid - margin, margin + y);//右上弧
        path.lineTo(wid - margin, hei - margin * 2);
        path.quadTo(wid - margin, hei - margin, wid - margin * 2, hei - margin);//右下弧
        path.lineTo(margin * 2, hei - margin);
        path.quadTo(margin, hei - margin, margin, hei - margin * 2);//左下弧
        path.lineTo(margin, margin + y);
        path.quadTo(margin, y, margin * 2, y);//左上弧
        path.lineTo(startX - triHei / 2f, y);//左下點
        // Closing the path draws the last edge from the left base point back to the tip.
        path.close();

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        // The shadow is drawn into the bitmap itself, 3 px below the outline with blur radius 5.
        p.setShadowLayer(5, 0, 3, Color.BLACK);
        p.setDither(true);
        p.setAntiAlias(true);
        canvas.drawPath(path, p);
        return bit;

    }

    private void loadSafeList() {
        // Fetches up to 20 safe messages anchored at the current time. Each row id is printed to
        // standard output and recorded in listItemId. A null result leaves safeAdapter null and
        // the list without an adapter or click listener.
        ArrayList<MessageSafe> data = Db.getInstance(this).getMsgSafeData(Gooson.getLoginAccount(), System.currentTimeMillis(), true, listDataCount);
        if (data != null) {
            for (MessageSafe ms : data) {
                System.out.print(ms.getRowId() + ", ");
                listItemId.add(ms.getRowId());
            }
            System.out.println();
            safeAdapter = new SafeListAdapter(PopListActivity.this, data);
            ListView list = rootView.findViewById(R.id.list);
            list.setAdapter(safeAdapter);
            list.setOnItemClickListener(click_safeItem);
        }
    }

    //切換到google map 軌跡畫面
    private void switchToGoogleMapPopup(MessageSafe data, String title) {
        // Packs the message's coordinates, address, type title, location type and radius as
        // strings, plus its time formatted with the format_timeToYear pattern, then opens the
        // Google map history screen. A missing activity is caught and only traced in debug builds.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("lat", data.getLatitude());
            bundle.putString("lon", data.getLongitude());
            bundle.putString("address", data.getAddress());
            // getTimeMill is read as epoch milliseconds by Date. The pattern comes from resources,
            // so the shown format can differ per locale.
            bundle.putString("time", new SimpleDateFormat(getString(R.string.format_timeToYear)).format(new Date(data.getTimeMill())));
            bundle.putString("type", title);
            bundle.putString("location_type", data.getLocationType());
            bundle.putString("radius", data.getStation_radius());
            Intent intent = new Intent(PopListActivity.this, HistoryRecordGoogleMapActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (MyApplication.inDebug) {
                e.printStackTrace();
            }
        }
    }

    //切換到baidu map 軌跡畫面
    private void switchToBaiduMapPopup(MessageSafe data, String title) {

        // Uses the same bundle keys as the Google version, then logs the address at error level
        // before opening the Baidu map history screen.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("lat", data.getLatitude());
            bundle.putString("lon", data.getLongitude());
            bundle.putString("location_type", data.getLocationType());
            bundle.putString("address", data.getAddress());
            bundle.putString("time", new SimpleDateFormat(getString(R.string.format_timeToYear)).format(new Date(data.getTimeMill())));
            bundle.putString("type", title);
            bundle.putString("radius", data.getStation_radius());
            Log.e("switchToBaiduMapPopup", data.getAddress());
            Intent intent = new Intent(PopListActivity.this, HistoryRecordBaiduMapActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (MyApplication.inDebug) {
                e.printStackTrace();
            }
        }
    }

    private void loadSystemList() {


        // Unlike the other two loads, this one passes GET_LAST_20_DATA as the anchor instead of a
        // timestamp.
        ArrayList<MessageSystem> data = Db.getInstance(this).getMsgSystemData(Gooson.getLoginAccount(), GET_LAST_20_DATA, true, listDataCount);
        if (data != null) {
            for (MessageSystem ms : data) {
                System.out.print(ms.getRowId() + ", ");
                listItemId.add(ms.getRowId());
            }
            System.out.println();
            systemAdapter = new SystemListAdapter(PopListActivity.this, data);
            list.setAdapter(systemAdapter);
            list.setOnItemClickListener(click_systemItem);
        }
    }

    private void loadPersonList() {
        // Person messages are looked up by the current user account, while safe and system
        // messages use the login account.
        ArrayList<MessagePerson> data = Db.getInstance(this).getMsgPersonData(Gooson.getCurrentUserAccount(), System.currentTimeMillis(), true, listDataCount);
        if (data != null) {
            for (MessagePerson ms : data) {
                System.out.print(ms.getRowId() + ", ");
                listItemId.add(ms.getRowId());
            }
            System.out.println();
            personAdapter = new PersonListAdapter(PopListActivity.this, data);
            list.setAdapter(personAdapter);
            list.setOnItemClickListener(click_personItem);
        }
    }

    /**
     * Extends the safe list by one page. With loadNext true, it queries from the last item's
     * message time, appends each row whose id is new, and then drops the first 20 rows if more
     * than 100 are held. With loadNext false, it queries from the first item's time, prepends new
     * rows, and drops 20 from the bottom. The boolean passed to Db follows the same direction.
     */
    private void addSafeData(boolean loadNext) {
        if (loadNext) {
//載入下一頁資料
            MessageSafe lastItem = safeAdapter.getItem(safeAdapter.getCount() - 1);
            // The scroll listener calls this only when the list reports rows, so getCount() - 1
            // points at the last loaded row.
            if (lastItem != null) {
                ArrayList<MessageSafe> data = Db.getInstance(this).getMsgSafeData(Gooson.getLoginAccount(), lastItem.getMsgTimeMill(), true, listDataCount);
                if (data != null) {
                    for (MessageSafe item : data) {
                        // The query is anchored on the boundary item, so rows already shown can
                        // come back; the id check keeps them from appearing twice.
                        if (!listItemId.contains(item.getRowId())) {
                            safeAdapter.addItem(item);
                            listItemId.add(item.getRowId());
                        }
                    }
                    safeAdapter.notifyDataSetChanged();
                    // Only a hint to the VM to collect after the batch; paging does not depend on
                    // it.
                    System.gc();
                }
            }
//刪除舊資料
            if (safeAdapter.getCount() > maxDataCount) {
                for (int i = 0; i < listDataCount; i++) {
                    listItemId.remove(Long.valueOf(safeAdapter.getItem(0).getRowId()));
                    safeAdapter.removeFirstItem();
                }
            }
        } else {
//載入上一頁資料
            MessageSafe firstItem = safeAdapter.getItem(0);
            if (firstItem != null) {
                ArrayList<MessageSafe> data = Db.getInstance(this).getMsgSafeData(Gooson.getLoginAccount(), firstItem.getMsgTimeMill(), false, listDataCount);
                if (data != null) {
                    for (MessageSafe item : data) {
                        if (!listItemId.contains(item.getRowId())) {
                            // Each new row goes to the front of the adapter.
                            safeAdapter.addFirstItem(item);
                            listItemId.add(item.getRowId());
                        }
                    }
                    safeAdapter.notifyDataSetChanged();
                    System.gc();
                }
//刪除舊資料
                if (safeAdapter.getCount() > maxDataCount) {
                    for (int i = 0; i < listDataCount; i++) {
                        listItemId.remove(Long.valueOf(safeAdapter.getItem(safeAdapter.getCount() - 1).getRowId()));
                        safeAdapter.removeItem();
                    }

                }
            }
        }
    }

    /**
     * Same paging as addSafeData, anchored on each boundary item's edit time and queried with the
     * login account.
     */
    private void addSystemData(boolean loadNext) {
        if (loadNext) {
//載入下一頁資料
            MessageSystem lastItem = systemAdapter.getItem(systemAdapter.getCount() - 1);
            if (lastItem != null) {
                ArrayList<MessageSystem> data = Db.getInstance(this).getMsgSystemData(Gooson.getLoginAccount(), lastItem.getEdit_time(), true, listDataCount);
                if (data != null) {
                    for (MessageSystem item : data) {
                        if (!listItemId.contains(item.getRowId())) {
                            systemAdapter.addItem(item);
                            listItemId.add(item.getRowId());
                        }
                    }
                    systemAdapter.notifyDataSetChanged();
                    System.gc();
                }
            }

//刪除舊資料
            if (systemAdapter.getCount() > maxDataCount) {
                for (int i = 0; i < listDataCount; i++) {
                    listItemId.remove(Long.valueOf(systemAdapter.getItem(0).getRowId()));
                    systemAdapter.removeFirstItem();
                }
            }
        } else {
//載入上一頁資料
            MessageSystem firstItem = systemAdapter.getItem(0);
            if (firstItem != null) {
                ArrayList<MessageSystem> data = Db.getInstance(this).getMsgSystemData(Gooson.getLoginAccount(), firstItem.getEdit_time(), false, listDataCount);
                if (data != null) {
                    for (MessageSystem item : data) {
                        if (!listItemId.contains(item.getRowId())) {
                            systemAdapter.addFirstItem(item);
                            listItemId.add(item.getRowId());
                        }
                    }
                    systemAdapter.notifyDataSetChanged();
                    System.gc();
                }
            }
//刪除舊資料
            if (systemAdapter.getCount() > maxDataCount) {
                for (int i = 0; i < listDataCount; i++) {
                    listItemId.remove(Long.valueOf(systemAdapter.getItem(systemAdapter.getCount() - 1).getRowId()));
                    systemAdapter.removeItem();
                }

            }
        }
    }

    /**
     * Same paging again for person messages, anchored on getTime and queried with the current user
     * account.
     */
    private void addPersonData(boolean loadNext) {
        if (loadNext) {
//載入下一頁資料
            MessagePerson lastItem = personAdapter.getItem(personAdapter.getCount() - 1);
            if (lastItem != null) {
                ArrayList<MessagePerson> data = Db.getInstance(this).getMsgPersonData(Gooson.getCurrentUserAccount(), lastItem.getTime(), true, listDataCount);
                if (data != null) {
                    for (MessagePerson item : data) {
                        if (!listItemId.contains(item.getRowId())) {
                            personAdapter.addItem(item);
                            listItemId.add(item.getRowId());
                        }
                    }
                    personAdapter.notifyDataSetChanged();
                    System.gc();
                }
            }
//刪除舊資料
            if (personAdapter.getCount() > maxDataCount) {
                for (int i = 0; i < listDataCount; i++) {
                    listItemId.remove(Long.valueOf(personAdapter.getItem(0).getRowId()));
                    personAdapter.removeFirstItem();
                }
            }
        } else {
//載入上一頁資料
            MessagePerson firstItem = personAdapter.getItem(0);
            if (firstItem != null) {
                ArrayList<MessagePerson> data = Db.getInstance(this).getMsgPersonData(Gooson.getCurrentUserAccount(), firstItem.getTime(), false, listDataCount);
                if (data != null) {

                    for (MessagePerson item : data) {
                        if (!listItemId.contains(item.getRowId())) {
                            personAdapter.addFirstItem(item);
                            listItemId.add(item.getRowId());
                        }
                    }
                    personAdapter.notifyDataSetChanged();
                    System.gc();
                }
            }
//刪除舊資料
            if (personAdapter.getCount() > maxDataCount) {
                for (int i = 0; i < listDataCount; i++) {
                    listItemId.remove(Long.valueOf(personAdapter.getItem(personAdapter.getCount() - 1).getRowId()));
                    personAdapter.removeItem();
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CLASS VARIABLE EVENT
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private AdapterView.OnItemClickListener click_safeItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            MessageSafe msg = safeAdapter.getItem(position);
            // Here "1" marks an unread message. The row is flipped to "0" and saved, and a
            // "forground" broadcast is sent with type 36 for safe messages. System messages send
            // type 37 and person messages send type 35.
            if (msg.getIsRead().equals("1")) {
                msg.setIsRead("0");
                Db.getInstance(PopListActivity.this).updateMsgSafe(safeAdapter.getItem(position));
                Intent intent = new Intent("forground");
                intent.putExtra("return_type", 1);
                intent.putExtra("type", 36);
                sendBroadcast(intent);
            }

            // Each flag group opens the Baidu map history screen with its own title; any other
            // flag only marks the row read.
            String flag = safeAdapter.getItem(position).getFlag();
            if (flag.equals("20") || flag.equals("22") || flag.equals("30") || flag.equals("24")) {//SOS
                if (Gooson.getMapType() == 0)
                    switchToBaiduMapPopup(safeAdapter.getItem(position), getString(R.string.pop_title_sos));
                else
                    switchToBaiduMapPopup(safeAdapter.getItem(position), getString(R.string.pop_title_sos));
            } else if (flag.equals("21") || flag.equals("23") || flag.equals("25") || flag.equals("31")) {//SOS mean->fall
                if (Gooson.getMapType() == 0)
                    switchToBaiduMapPopup(safeAdapter.getItem(position), getString(R.string.pop_title_fall));
                else
                    switchToBaiduMapPopup(safeAdapter.getItem(position), getString(R.string.pop_title_fall));
            } else if (flag.equals("32")) {//寵物離開安全圍欄
                if (Gooson.getMapType() == 0)
                    switchToBaiduMapPopup(safeAdapter.getItem(position), getString(R.string.pop_title_leavehome));
                else
                    switchToBaiduMapPopup(safeAdapter.getItem(position), getString(R.string.pop_title_leavehome));
            }
        }
    };
    private AdapterView.OnItemClickListener click_systemItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // Same unread handling as safe rows, except the row is redrawn at once through
            // notifyDataSetChanged.
            MessageSystem msg = systemAdapter.getItem(position);
            if (msg.getIsRead().equals("1")) {
                msg.setIsRead("0");
                Db.getInstance(PopListActivity.this).updateMsgSystem(
                        systemAdapter.getItem(position));
                systemAdapter.notifyDataSetChanged();
                System.gc();
                Intent intent = new Intent("forground");
                intent.putExtra("return_type", 1);
                intent.putExtra("type", 37);
                sendBroadcast(intent);
            }
            // getUserIndex returning -1 shows an alert that the edited user is not in the care
            // list. The alert appears only while isPause, inherited from BaseActivity, is false.
            if (Gooson.getUserIndex(systemAdapter.getItem(position).getEdited()) == -1 && !isPause) {
                new CustomDialog.Builder(PopListActivity.this)
                        .setTitle(getString(R.string.text_alert))
                        .setMessage("[" + systemAdapter.getItem(position).getEditedName() + "]" + getString(R.string.alert_not_in_your_carelist))
                        .setCenterButton(getString(R.string.btn_confirm), null)
                        .create().show();
            }
        }
    };

    private AdapterView.OnItemClickListener click_personItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

            MessagePerson msg = personAdapter.getItem(position);
            // Person rows keep their unread marker "1" in viewStatus rather than isRead.
            if (msg.getViewStatus().equals("1")) {
                msg.setViewStatus("0");
                Db.getInstance(PopListActivity.this).updateMsgPerson(
                        personAdapter.getItem(position));
                personAdapter.notifyDataSetChanged();
                System.gc();

                Intent intent = new Intent("forground");
                intent.putExtra("return_type", 1);
                intent.putExtra("type", 35);
                sendBroadcast(intent);
            }

            // Unlike the system handler, this alert does not check isPause, so it is shown
            // whenever the recipient is not found.
            if (Gooson.getUserIndex(personAdapter.getItem(position).getToUser()) == -1) {
                new CustomDialog.Builder(PopListActivity.this)
                        .setTitle(getString(R.string.text_alert))
                        .setMessage("[" + personAdapter.getItem(position).getToUserName() + "]" + getString(R.string.alert_not_in_your_carelist))
                        .setCenterButton(getString(R.string.btn_confirm), null)
                        .create().show();
            }

        }

    }; //click_personItem end
}
