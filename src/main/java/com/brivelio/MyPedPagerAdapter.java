/*
 * Builds the pedometer chart pages: every page receives all records, and the page index picks
 * which item slot of each record is plotted, steps, distance or calories. getCount sizes the pager
 * from the item count of the first record, at least three. getItem scans the chosen slot for the
 * vertical range, adds a stored goal line for the first two pages, and packs range, unit text,
 * line and records into the fragment's argument Bundle. setPrimaryItem tracks the fragment in
 * front for getCurrentPage.
 */
package com.brivelio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.PrefConstant;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class MyPedPagerAdapter extends FragmentStatePagerAdapter {
    private Page     currentPage;
    private int maxItemsPerOnePage=10;
    private ArrayList<DataObject> dataList;
    private int dataType=-1;

    public MyPedPagerAdapter(FragmentManager fm, ArrayList<DataObject> dataList, int dataType) {
        super(fm);
        this.dataList = dataList;
        this.dataType = dataType;
        if(dataList!=null)
            this.maxItemsPerOnePage = dataList.size();
    }

    @Override
    public Fragment getItem(int page) {
        Page p = Page.getInstance();

        Bundle b;

        String unitName = "";
        float minH     = Float.MAX_VALUE;
        float maxH     = Float.MIN_VALUE;
        int   divH     = 9;
        // Every page gets the whole record list, wrapped in a one-element outer list when there
        // are records, so the page index never selects records here.
        ArrayList          dat  = getPageData();
        ArrayList          extra    = null;
        ArrayList<DataObject> list = null;

        if(dat.size()>0){
            list = (ArrayList)dat.get(0);
        }else{
            minH = 0;
            maxH = 80;
        }

        b = new Bundle();
        switch (dataType){

            // Only dataType 4 has a branch; any other type leaves the unit text empty and extra
            // null.
            case 4: // pedometer: page 0 steps, page 1 distance, page 2 calories
                if(dat.size()>0) {
                    for (DataObject o : list) {
                        // The page index picks the item slot, page 0 slot 0, page 1 slot 1, page 2
                        // slot 2, and the unit text ends up taken from the last record scanned.
                        switch (page){
                            case 0:
                                unitName = o.getItems()[0].getUnit();
                                minH = Math.min(minH, o.getItems()[0].getValue());
                                maxH = Math.max(maxH, o.getItems()[0].getValue());

                                // Rebuilt for every record but always from the same stored value,
                                // so the copy from the last record is the one kept.
                                extra = getExtraData(
                                        new MyCanvas.ExtraLine(PrefConstant.getMeasureStepCount(MyApplication.getAppContext()), 0xFFFF6666)
                                );
                                break;

                            case 1:
                                unitName= o.getItems()[1].getUnit();
                                minH = Math.min(minH, o.getItems()[1].getValue());
                                maxH = Math.max(maxH, o.getItems()[1].getValue());

                                extra = getExtraData(
                                        new MyCanvas.ExtraLine(PrefConstant.getMeasureDistance(MyApplication.getAppContext()), 0xFFFF6666)
                                );
                                break;

                            // Page 2 adds no goal line, so extra stays null and its range comes
                            // from the records alone.
                            case 2:
                                unitName= o.getItems()[2].getUnit();
                                minH = Math.min(minH, o.getItems()[2].getValue());
                                maxH = Math.max(maxH, o.getItems()[2].getValue());
                                break;
                        }

                    }
                }else{
                    // Without records the unit text comes from string resources per page and the
                    // range keeps its 0 to 80 fallback, since no goal line is built here.
                    switch (page){
                        case 0:
                            unitName = MyApplication.getAppContext().getString(R.string.text_unit_step);
                            break;

                        case 1:
                            unitName = MyApplication.getAppContext().getString(R.string.chart_step_unit);
                            break;

                        case 2:
                            unitName = MyApplication.getAppContext().getString(R.string.text_unit_calories);
                            break;

                    }
                }
                // Widens the range so the goal line stays visible, e.g. steps 2000..6500 with a
                // goal of 8000 give 2000..8000.
                if(extra!=null){
                    if(extra.size()>0){
                        for (MyCanvas.ExtraLine o : (ArrayList<MyCanvas.ExtraLine>)extra.get(0)) {
                            minH = Math.min(minH, o.val);
                            maxH = Math.max(maxH, o.val);
                        }
                    }
                }
                break;
        }

        // A flat series, such as every record at 500, becomes 0..1000.
        if(minH == maxH){
            minH =0;
            maxH = 2* maxH;
        }

        b.putInt("page", page);
        b.putInt("dataType", dataType);
        b.putFloat("minH", minH);
        b.putFloat("maxH", maxH);
        b.putInt("divH", divH);
        b.putString("unit", unitName);
        b.putString("noDataHint", MyApplication.getAppContext().getString(R.string.text_no_data));
        if (extra != null)
            b.putParcelableArrayList("extra", extra);
        b.putParcelableArrayList("data", dat);
        p.setArguments(b);
        return p;


    }

    @Override
    public int getCount() {
        // At least three pages even with no records; with records it follows the item count of the
        // first record, e.g. four items give four pages.
        int itemCount = 3;
        if(dataList==null || dataList.size()<1){
            return 3;
        }else{
            itemCount = dataList.get(0).getItems().length;
        }
        return Math.max(itemCount, 3);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setCurrentPage((Page) object);
    }

    /**
     * Copies the list container but not the records; returns an empty outer list when there are
     * none.
     */
    public ArrayList<?> getPageData() {
        ArrayList<ArrayList<DataObject>> data;
        ArrayList<DataObject>            dat;

        data = new ArrayList<ArrayList<DataObject>>();

        if(dataList!=null && dataList.size()>0) {
            dat = new ArrayList<DataObject>(dataList);
            data.add(dat);
        }
        return data;
    }

    public ArrayList getExtraData(MyCanvas.ExtraLine... extra) {
        ArrayList<MyCanvas.ExtraLine> dat  = new ArrayList<MyCanvas.ExtraLine>();
        for (int i = 0; i < extra.length; i++)
            dat.add(extra[i]);

        ArrayList data = new ArrayList();
        data.add(dat);
        return data;
    }

    /**
     * Returns null when there are no records; the page argument is ignored because every page
     * holds the same list.
     */
    public DataObject getPageLastData(int page){
        DataObject o = null;
        ArrayList<?> pData = getPageData();
        if(pData!=null && pData.size()>0) {
            ArrayList<DataObject> items = (ArrayList) getPageData().get(0);
            o = items.get(items.size() - 1);
        }
        return o;
    }


    public Page getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Page currentPage) {
        this.currentPage = currentPage;
    }
}
