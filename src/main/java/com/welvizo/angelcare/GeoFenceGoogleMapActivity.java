/*
 * Shows the points of one selected geofence in a JavaScript-enabled WebView that loads a local
 * HTML page, and does all drawing by loading javascript: URLs into that page. On each resume,
 * refreshMap pulls fence data from the interface given to setGeoFenceInterface. When the page
 * finishes loading, the points of the selected fence go through a handler message delayed by 500
 * ms to setMarkers. setMarkers turns them into one comma-separated string for the page's
 * setMarkers function. setGeoFenceInterface must be called before the fragment resumes, or
 * refreshMap returns false and nothing loads.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvizo.angelcare.map.GeoFenceData;
import com.welvizo.angelcare.map.IGeoFenceMapActivity;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class GeoFenceGoogleMapActivity extends BaseFragment implements IGeoFenceMapActivity {
    public static final String MAP_URL = "file:///android_asset/fence2.html";
    private static final int HANDLER_SET_MARKER = 0;

    private GeoFenceData posData = null;
    private WebView mapView;
    private WarmSettingGeoFenceFragment.GeoFenceInterface geoFenceInterface = null;
    /**
     * Index into the fence list, set from outside through setSelectedFenceIndex and capped at the
     * last fence when the page finishes loading.
     */
    private int selectedFenceIndex = 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.map_view_google_positionrescue, container,
                false);
        mapView = (WebView) v.findViewById(R.id.mapView);
        mapView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Required because markers, map mode and resets are all driven by javascript: URLs loaded
        // into this view.
        mapView.getSettings().setJavaScriptEnabled(true);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the page, so markers are redrawn from fresh data each time the
        // fragment returns to the foreground.
        refreshMap();
    }

    @Override
    public void setCreateFenceInterface(GeoFenceCreate.CreateFenceInterface tc) {

    }


    @Override
    public void setGeoFenceInterface(WarmSettingGeoFenceFragment.GeoFenceInterface tc) {
        this.geoFenceInterface = tc;
    }

    @Override
    public boolean refreshMap() {
        // Returns false when no interface is set or it yields null, and true once the page has
        // been asked to load, even with an empty fence list.
        if (this.geoFenceInterface != null) {
            posData = geoFenceInterface.getGeoFence();
            if (posData != null) {
                if (posData.getData().size() > 0) {
                    System.out.println("map refreshMap22222222222222222貼心設定 -> 電子圍籬");
                    // The client is replaced on each refresh and reads the posData field when
                    // loading ends, not when the client was created.
                    mapView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            ArrayList<GeoFenceData.Data> dat = posData.getData();
                            if (dat.size() > 0) {
                                // Capping example: with 3 fences and an index of 5, the index
                                // becomes 2, so the last fence is drawn.
                                selectedFenceIndex = selectedFenceIndex > dat
                                        .size() - 1 ? dat.size() - 1
                                        : selectedFenceIndex;

                                // Give the page time to initialise before drawing the markers
                                handlerMap
                                        .sendMessageDelayed(
                                                handlerMap
                                                        .obtainMessage(
                                                                HANDLER_SET_MARKER,
                                                                dat.get(selectedFenceIndex)
                                                                        .getPoints()),
                                                500);
                            }
                        }
                    });
                    mapView.loadUrl(MAP_URL);
                } else {
                    // With an empty list the page still loads, but this branch attaches no client,
                    // so it sends no points.
                    mapView.loadUrl(MAP_URL);
                }
                return true;
            }
        }
        return false;

    }

    @Override
    public void getMarkers() {

    }

    @Override
    public void changMapSatellite(Boolean SatelliteStatus) {

        if (mapView != null) {
            if (SatelliteStatus) {
                // The chosen mode is saved to preferences before the page is switched.
                PrefConstant.setMapModeIsSatellite(getActivity());
                mapView.loadUrl("javascript:setupMapSatellite()");
            } else {
                PrefConstant.setMapModeIsStreet(getActivity());
                mapView.loadUrl("javascript:setupMapRoad()");
            }
        }
    }

    @Override
    public void setMarkers(ArrayList<GeoFenceData.Point> data) {
        // Calls the page's setEnable(false) before the points are sent.
        mapView.loadUrl("javascript:setEnable(false)");
        String dat = "javascript:setMarkers('";
        // Example: points (25.0, 121.5) and (25.1, 121.6) become
        // javascript:setMarkers('25.0,121.5,25.1,121.6'), with commas between the pairs and none
        // at the end.
        for (int i = 0; i < data.size(); i++) {
            GeoFenceData.Point p = data.get(i);
            dat += p.lat() + "," + p.lng();
            if (i < data.size() - 1)
                dat += ",";
        }
        dat += "')";
        System.out.println(dat);
        mapView.loadUrl(dat);
    }

    @Override
    public void clearMarkers() {
        mapView.loadUrl("javascript:resetMap()");
    }

    @Override
    public void setSelectedFenceIndex(int index) {
        this.selectedFenceIndex = index;
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerMap = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            switch (msg.what) {
                case HANDLER_SET_MARKER:
                    // The unchecked cast holds because onPageFinished only posts this code with
                    // the fence's point list as obj.
                    setMarkers((ArrayList<GeoFenceData.Point>) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void search(String keyword) {

    }


    @Override
    public void searchSuggest(String keyword) {

    }
}
