/*
 * Shows an information page for the screen that opened it. The caller passes a class name in the
 * subClassName extra, and onResume matches it against groups of measurement chart, list and
 * warning-setting fragment classes, or the geofence screen. The match picks a URL string resource,
 * which is loaded into a JavaScript-enabled WebView. The close button finishes the activity.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.welvizo.angelcare_cn_kiss.R;

@SuppressLint("SetJavaScriptEnabled")
public class RecordInfo extends Activity{

    private String subClassName;
    private WebView webView;
    private Button close_btn;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras that include a subClassName string, because
        // onResume calls equals on it.
        subClassName = getIntent().getExtras().getString("subClassName");
        // Inflated with no parent, so the full-screen layout params are given here rather than
        // taken from the layout root.
        setContentView(LayoutInflater.from(this).inflate(R.layout.record_info_window,null,false),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        close_btn = (Button) findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installing a WebViewClient makes links open inside this WebView instead of being handed
        // to another app; the empty onPageFinished adds nothing to that.
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {

            }
        });

        // Each branch matches the fully qualified names of one kind's chart, list and
        // warning-setting fragments. A name that matches no branch leaves url null, and nothing is
        // loaded.
        String url = null;
        if (subClassName.equals(MeasureChartFragmentBp.class.getName())
                ||subClassName.equals(MeasureListFragmentBp.class.getName())
                || subClassName.equals(WarmSettingMeasureBpFragment.class.getName())) {
            url = getString(R.string.info_window_url_bp);
        }else if (subClassName.equals(MeasureChartFragmentBg.class.getName())
                ||subClassName.equals(MeasureListFragmentBg.class.getName())
                || subClassName.equals(WarmSettingMeasureBgFragment.class.getName())){
            url = getString(R.string.info_window_url_bg);
        }else if (subClassName.equals(MeasureChartFragmentBo.class.getName())
                ||subClassName.equals(MeasureListFragmentBo.class.getName()) || subClassName.equals(WarmSettingMeasureBoFragment.class.getName())){
            url = getString(R.string.info_window_url_bo);
        }else if (subClassName.equals(MeasureChartFragmentWt.class.getName()) ||subClassName.equals(MeasureListFragmentWt.class.getName())
                || subClassName.equals(WarmSettingMeasureWtFragment.class.getName())){
            url = getString(R.string.info_window_url_wt);
        }else if(subClassName.equals(GeoFenceCreate.class.getName())){
            url = getString(R.string.info_window_url_geoFence);
            // Only the geofence page replaces the close button's background.
            close_btn.setBackgroundResource(R.drawable.geofence_info_close_btn_bg_selector);
        }

        // Runs on every resume, so the page is reloaded each time the activity returns to the
        // foreground.
        if(url != null && !url.isEmpty()){
            webView.loadUrl(url);
        }
    }
}
