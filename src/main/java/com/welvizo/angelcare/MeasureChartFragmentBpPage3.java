/*
 * Shows a web page chosen from stored preferences. When the view is created, the layout's WebView
 * is set to fit the page width and is loaded with one of two pages under the configured address.
 * The choice depends on the stored getMeasureBeforeX value.
 */
package com.welvizo.angelcare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvizo.angelcare_cn_kiss.R;

public class MeasureChartFragmentBpPage3 extends Fragment {

    public View view;
    public WebView mWebView;
    public String myURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is created and the WebView is never loaded.
        if (container == null) {
            return null;
        }
        // The cast requires the layout root to be a WebView; setWebViewURL then finds bg_webView1
        // from it.
        view = (WebView) inflater.inflate(R.layout.measure_viewpager_detail_bg3, container, false);
        setWebViewURL();

        return view;
    }

    public void setWebViewURL() {
        System.out.println("getMeasureBeforeX2..." + PrefConstant.getMeasureBeforeX(getActivity()));
        mWebView = (WebView) view.findViewById(R.id.bg_webView1);
        // Wide viewport together with overview mode zooms out so the whole page width fits on
        // screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // Values above 3 load hypertension.html; 3 or less, for example exactly 3, load
        // hypotension.html.
        if (PrefConstant.getMeasureBeforeX(getActivity()) > 3) {

            mWebView.loadUrl(PrefConstant.getAddress(getActivity()) + "/hypertension.html");
        } else {
            mWebView.loadUrl(PrefConstant.getAddress(getActivity()) + "/hypotension.html");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
