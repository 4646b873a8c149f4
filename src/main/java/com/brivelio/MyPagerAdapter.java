/*
 * Splits a list of DataObject records into pages of eight and builds one chart Page fragment per
 * page for a ViewPager. getCount sizes the pager and getPageData cuts out one page's slice.
 * getItem scans that slice for the vertical range to plot, widens it to include any threshold
 * lines built by getExtraData, and packs range, unit text, lines and records into the fragment's
 * argument Bundle. setPrimaryItem records the fragment the pager has in front so callers can reach
 * it through getCurrentPage. The records and data type are fixed at construction.
 */
package com.brivelio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.welvizo.angelcare.Gooson;
import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.PrefConstant;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
    private Page     currentPage;
    /**
     * Page size used by both getCount and getPageData, so changing it changes how records map to
     * pages and how many pages exist.
     */
    private int maxItemsPerOnePage=8;
    private ArrayList<DataObject> dataList;
    /**
     * Selects the branch in getItem, which sets the item slots that form the range, the unit
     * string and any threshold lines.
     */
    private int dataType=-1;

    public MyPagerAdapter(FragmentManager fm, ArrayList<DataObject> dataList, int dataType) {
        super(fm);
        this.dataList = dataList;
        this.dataType = dataType;
    }

    @Override
    public Fragment getItem(int page) {
        // A new fragment on every call; everything the chart needs travels in the Bundle set
        // below, so a page rebuilt by the adapter gets the same content.
        Page p = Page.getInstance();

        Bundle b;

        // minH starts at the largest float and maxH at Float.MIN_VALUE, the smallest positive
        // float, so the first compared value replaces both.
        float minH     = Float.MAX_VALUE;
        float maxH     = Float.MIN_VALUE;
        int   divH     = 9;
        // Either empty or a one-element list whose only entry is this page's slice, which is why
        // the code below reads get(0).
        ArrayList          dat  = getPageData(page);
        int                unit = 0;
        ArrayList          extra    = null;
        ArrayList<DataObject> list = null;

        if(dat.size()>0){
            list = (ArrayList)dat.get(0);
        }else{
            // With no records the range falls back to 0 to 80, though threshold lines added below
            // can still widen it.
            minH = 0;
            maxH = 80;
        }

        System.out.println("nnnnnn..." + page);

        b = new Bundle();
        switch (dataType){
            // Item slots 0 and 1 both feed the range, so records of this type need at least two
            // items; types 6 and 9 repeat this branch exactly.
            case 0: // blood pressure
                unit = R.string.chart_bp_unit;
                if(dat.size()>0) {
                    for (DataObject o : list) {
                        minH = Math.min(minH, o.getItems()[0].getValue());
                        minH = Math.min(minH, o.getItems()[1].getValue());

                        maxH = Math.max(maxH, o.getItems()[0].getValue());
                        maxH = Math.max(maxH, o.getItems()[1].getValue());
                    }
                }
                // The two line values come from stored preferences and are folded into the range
                // so they stay on screen, e.g. data 110..135 and a stored 140 raise maxH to 140.
                extra = getExtraData(
                        new MyCanvas.ExtraLine(PrefConstant.getMeasureSystolicUp(MyApplication.getAppContext()), 0xFFFF6666),
                        new MyCanvas.ExtraLine(PrefConstant.getMeasureDiastolicUp(MyApplication.getAppContext()), 0xFFFF6666));

                if(extra.size()>0){
                    for (MyCanvas.ExtraLine o : (ArrayList<MyCanvas.ExtraLine>)extra.get(0)) {
                        minH = Math.min(minH, o.val);
                        maxH = Math.max(maxH, o.val);
                    }
                }
                break;

            case 1: // blood glucose
                System.out.println("TYPE_BloodGlucose");
                // A unit type of 1 picks chart_bg_unit and any other value picks chart_bg_unit2;
                // type 5 repeats this branch.
                if (Gooson.getBgUnitType() == 1) {
                    unit = R.string.chart_bg_unit;
                } else {
                    unit = R.string.chart_bg_unit2;
                }
                if(dat.size()>0) {
                    for (DataObject o : list) {
                        minH = Math.min(minH, o.getItems()[0].getValue());
                        maxH = Math.max(maxH, o.getItems()[0].getValue());
                    }
                }
                break;


            // Slot 0 sets the main range and slot 1 a separate pulse range, each padded by 10
            // percent either way, e.g. pulse 60..80 is stored as 54..88.
            case 2: // blood oxygen with pulse
                unit = R.string.chart_bo_unit;
                if(dat.size()>0) {
                    float pulseMinH = Float.MAX_VALUE;
                    float pulseMaxH = Float.MIN_VALUE;
                    for (DataObject o : list) {
                        minH = Math.min(minH, o.getItems()[0].getValue());
                        maxH = Math.max(maxH, o.getItems()[0].getValue());
                    }
                    for (DataObject o : list) {
                        pulseMinH = Math.min(pulseMinH, o.getItems()[1].getValue());
                        pulseMaxH = Math.max(pulseMaxH, o.getItems()[1].getValue());
                    }
                    // A flat pulse series would give a zero-height range, so 72..72 becomes
                    // 0..144, then padding gives 0..158.4.
                    if(pulseMinH == pulseMaxH){
                        pulseMinH =0;
                        pulseMaxH = 2* pulseMaxH;
                    }

                    // Padding happens before the shared flat-range check below, so a flat oxygen
                    // series of 98 ends as 88.2..107.8 rather than 0..196.
                    minH = 0.9f* minH;
                    maxH = 1.1f* maxH;

                    b.putFloat("pulseMinH", 0.9f * pulseMinH);
                    b.putFloat("pulseMaxH", 1.1f * pulseMaxH);
                }

                break;

            // Weight, glucose and ECG use only slot 0 and add no threshold lines, so extra stays
            // null and no "extra" key is written for them.
            case 3: // weight
                unit = R.string.chart_wt_unit;
                if(dat.size()>0) {
                    for (DataObject o : list) {
                        minH = Math.min(minH, o.getItems()[0].getValue());
                        maxH = Math.max(maxH, o.getItems()[0].getValue());
                    }
                }
                break;

            case 4: // steps
                // Only slot 0 sets the range; one line built from the stored getMeasureDistance
                // value is added and folded in as in the blood pressure branch.
                unit = R.string.chart_step_unit;
                if(dat.size()>0) {
                    for (DataObject o : list) {
                        minH = Math.min(minH, o.getItems()[0].getValue());
                        maxH = Math.max(maxH, o.getItems()[0].getValue());
                    }
                }
                extra = getExtraData(
                        new MyCanvas.ExtraLine(PrefConstant.getMeasureDistance(MyApplication.getAppContext()), 0xFFFF6666)
                );
                if(extra.size()>0){
                    for (MyCanvas.ExtraLine o : (ArrayList<MyCanvas.ExtraLine>)extra.get(0)) {
                        minH = Math.min(minH, o.val);
                        maxH = Math.max(maxH, o.val);
                    }
                }
                break;
            case 5: // blood glucose
                System.out.println("TYPE_BloodGlucose2");
                if (Gooson.getBgUnitType() == 1) {
                    unit = R.string.chart_bg_unit;
                } else {
                    unit = R.string.chart_bg_unit2;
                }
                if(dat.size()>0) {
                    for (DataObject o : list) {
                        minH = Math.min(minH, o.getItems()[0].getValue());
                        maxH = Math.max(maxH, o.getItems()[0].getValue());
                    }
                }
                break;


            case 6: // blood pressure
                unit = R.string.chart_bp_unit;
                if(dat.size()>0) {
                    for (DataObject o : list) {
                        minH = Math.min(minH, o.getItems()[0].getValue());
                        minH = Math.min(minH, o.getItems()[1].getValue());

                        maxH = Math.max(maxH, o.getItems()[0].getValue());
                        maxH = Math.max(maxH, o.getItems()[1].getValue());
                    }
                }
                extra = getExtraData(
                        new MyCanvas.ExtraLine(PrefConstant.getMeasureSystolicUp(MyApplication.getAppContext()), 0xFFFF6666),
                        new MyCanvas.ExtraLine(PrefConstant.getMeasureDiastolicUp(MyApplication.getAppContext()), 0xFFFF6666));

                if(extra.size()>0){
                    for (MyCanvas.ExtraLine o : (ArrayList<MyCanvas.ExtraLine>)extra.get(0)) {
                        minH = Math.min(minH, o.val);
                        maxH = Math.max(maxH, o.val);
                    }
                }
                break;

            case 7: // ECG
                unit = R.string.chart_ecg_unit;
                if(dat.size()>0) {
                    for (DataObject o : list) {
                        minH = Math.min(minH, o.getItems()[0].getValue());
                        maxH = Math.max(maxH, o.getItems()[0].getValue());
                    }
                }
                break;

            case 9: // blood pressure
                unit = R.string.chart_bp_unit;
                if(dat.size()>0) {
                    for (DataObject o : list) {
                        minH = Math.min(minH, o.getItems()[0].getValue());
                        minH = Math.min(minH, o.getItems()[1].getValue());

                        maxH = Math.max(maxH, o.getItems()[0].getValue());
                        maxH = Math.max(maxH, o.getItems()[1].getValue());
                    }
                }
                extra = getExtraData(
                        new MyCanvas.ExtraLine(PrefConstant.getMeasureSystolicUp(MyApplication.getAppContext()), 0xFFFF6666),
                        new MyCanvas.ExtraLine(PrefConstant.getMeasureDiastolicUp(MyApplication.getAppContext()), 0xFFFF6666));

                if(extra.size()>0){
                    for (MyCanvas.ExtraLine o : (ArrayList<MyCanvas.ExtraLine>)extra.get(0)) {
                        minH = Math.min(minH, o.val);
                        maxH = Math.max(maxH, o.val);
                    }
                }
                break;

        }

        // Guards against a zero-height range: a single value or identical values, e.g. all 70,
        // become 0..140; if both are 0 the range stays 0..0.
        if(minH == maxH){
            minH =0;
            maxH = 2* maxH;
        }

        // These keys form the arguments that Page hands to its chart view as the view's tag.
        b.putInt("page", page);
        b.putInt("dataType", dataType);
        b.putFloat("minH", minH);
        b.putFloat("maxH", maxH);
        b.putInt("divH", divH);
        // The unit resource is resolved here, so the fragment receives text rather than a resource
        // id.
        b.putString("unit", MyApplication.getAppContext().getString(unit));
        b.putString("noDataHint", MyApplication.getAppContext().getString(R.string.text_no_data));
        if (extra != null)
            b.putParcelableArrayList("extra", extra);
        b.putParcelableArrayList("data", dat);
        p.setArguments(b);
        return p;


    }

    @Override
    public int getCount() {
        // An empty or null list still yields one page, for which getItem builds the fallback range
        // and the no-data hint.
        if(dataList==null || dataList.size()<1){
            return 1;
        }
        // Rounds up so a partial last page counts: 17 records at 8 per page give ceil(2.125) = 3
        // pages.
        return Math.max((int)Math.ceil(dataList.size()/(float)maxItemsPerOnePage), 1);
    }

    /**
     * Called by the pager with the fragment now in front; getCurrentPage returns it afterwards.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setCurrentPage((Page) object);
    }

    /**
     * Returns a new outer list each call, holding a new list with the page's records, or nothing
     * when there are no records; the records themselves are shared.
     */
    public ArrayList getPageData(int page) {
        ArrayList<ArrayList<DataObject>> data;
        ArrayList<DataObject>            dat;
        int                           from, to;

        data = new ArrayList<ArrayList<DataObject>>();

        if(dataList!=null && dataList.size()>0) {
            // page must be below getCount(). For page 2 of 17 records: from = 16, to = min(24, 17)
            // - 1 = 16, so subList(16, 17) yields the one remaining record.
            from = page * maxItemsPerOnePage;
            to = Math.min(from + maxItemsPerOnePage, dataList.size()) - 1;

            dat = new ArrayList<DataObject>(dataList.subList(from, to + 1));
            data.add(dat);
        }
        return data;
    }

    /**
     * Wraps the given lines in an inner list inside a one-element outer list, the same shape as
     * getPageData, so both are read with get(0); with no arguments the inner list is empty.
     */
    public ArrayList getExtraData(MyCanvas.ExtraLine... extra) {
        ArrayList<MyCanvas.ExtraLine> dat  = new ArrayList<MyCanvas.ExtraLine>();
        for (int i = 0; i < extra.length; i++)
            dat.add(extra[i]);

        ArrayList data = new ArrayList();
        data.add(dat);
        return data;
    }

    /**
     * Precondition: dataList must be non-empty, since getPageData then returns an empty outer list
     * and get(0) throws IndexOutOfBoundsException.
     */
    public DataObject getPageLastData(int page){
        ArrayList<DataObject> items = (ArrayList) getPageData(page).get(0);
        return items.get(items.size()-1);
    }


    public Page getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Page currentPage) {
        this.currentPage = currentPage;
    }
}
