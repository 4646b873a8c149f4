/*
 * Chart fragment: each instance inflates the chart layout, hands its argument Bundle, built by the
 * pager adapters, to the chart view as the view's tag, and forwards selectLastData to that view.
 */
package com.brivelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvizo.angelcare_cn_kiss.R;

public class Page extends Fragment {


    public static Page getInstance() {
        Page p = new Page();

        return p;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private MyCanvas canvas;


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chart, container, false);

        Bundle b = getArguments();
        canvas = (MyCanvas) v.findViewById(R.id.chart);
        canvas.setTag(b);

        // The software layer is set only from Honeycomb on, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return v;
    }


    /**
     * Needs onCreateView to have run first, since canvas is set only there.
     */
    public void selectLastData(){
        canvas.selectLastData();
    }
}
